// Stand-in for Apache Cordova 2.x's Plugin: the host (DroidGap.exec) hands in cordova and webView.
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public abstract class Plugin {

	public CordovaInterface cordova;
	public CordovaWebView webView;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	// Hands a result to the page's callback for callbackId.
	public void success(PluginResult result, String callbackId) {
		this.webView.loadUrl("javascript:cordova.callbackSuccess('" + callbackId + "',{status:"
				+ result.getStatus().ordinal() + ",message:" + result.getMessage()
				+ ",keepCallback:" + result.getKeepCallback() + "});");
	}
}
