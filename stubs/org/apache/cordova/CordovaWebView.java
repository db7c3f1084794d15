// Stand-in for Apache Cordova 2.x's CordovaWebView: a WebView with JavaScript on.
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

public class CordovaWebView extends WebView {

	public CordovaWebView(Context context) {
		super(context);
		this.getSettings().setJavaScriptEnabled(true);
	}
}
