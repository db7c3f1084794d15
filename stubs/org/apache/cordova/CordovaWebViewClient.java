// Stand-in for Apache Cordova 2.x's CordovaWebViewClient.
package org.apache.cordova;

import android.webkit.WebViewClient;

import org.apache.cordova.api.CordovaInterface;

/**
 * Overrides no page event, unlike Cordova's, which handles page start, finish and load errors.
 */
public class CordovaWebViewClient extends WebViewClient {

	protected CordovaInterface cordova;
	protected CordovaWebView appView;

	public CordovaWebViewClient(CordovaInterface cordova) {
		this.cordova = cordova;
	}

	public void setWebView(CordovaWebView view) {
		this.appView = view;
	}
}
