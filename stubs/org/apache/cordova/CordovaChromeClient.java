// Stand-in for Apache Cordova 2.x's CordovaChromeClient.
package org.apache.cordova;

import android.webkit.WebChromeClient;

import org.apache.cordova.api.CordovaInterface;

/**
 * Overrides nothing, unlike Cordova's, which handles the page's JavaScript prompts.
 */
public class CordovaChromeClient extends WebChromeClient {

	protected CordovaInterface cordova;

	public CordovaChromeClient(CordovaInterface cordova) {
		this.cordova = cordova;
	}
}
