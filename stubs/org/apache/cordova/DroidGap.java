// Stand-in for Apache Cordova 2.x's DroidGap: the activity that shows the app's page in appView
// with its splash screen and loading dialog, and that runs the page's plugin calls (exec).
package org.apache.cordova;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.HashMap;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class DroidGap extends Activity implements CordovaInterface {

	protected CordovaWebView appView;
	private ProgressDialog spinnerDialog;
	private final Handler handler = new Handler();
	private final HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();

	public Activity getActivity() {
		return this;
	}

	public void setIntegerProperty(String name, int value) {
		this.getIntent().putExtra(name, value);
	}

	public void setStringProperty(String name, String value) {
		this.getIntent().putExtra(name, value);
	}

	// Shows url in appView, with the splash screen for time ms.
	public void loadUrl(String url, int time) {
		Intent props = this.getIntent();
		appView = new CordovaWebView(this);
		appView.setBackgroundColor(props.getIntExtra("backgroundColor", Color.BLACK));
		CordovaWebViewClient client = new CordovaWebViewClient(this) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				spinnerDialog.dismiss();
			}
		};
		client.setWebView(appView);
		appView.setWebViewClient(client);
		appView.setWebChromeClient(new CordovaChromeClient(this));
		this.setContentView(appView);

		final Dialog splashDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
		ImageView splash = new ImageView(this);
		splash.setImageResource(props.getIntExtra("splashscreen", 0));
		splashDialog.setContentView(splash);
		splashDialog.show();
		handler.postDelayed(new Runnable() {
			public void run() {
				splashDialog.dismiss();
			}
		}, time);

		// This stub always shows the spinner, with the whole loadingPageDialog text as its
		// message. Cordova shows it only when that property is set and splits title from message
		// at a comma.
		spinnerDialog = ProgressDialog.show(this, null, props.getStringExtra("loadingPageDialog"), true);
		handler.postDelayed(new Runnable() {
			public void run() {
				// On timeout this stub only stops loading and closes the spinner; Cordova also
				// reports the timeout through the client's onReceivedError.
				if (spinnerDialog.isShowing()) {
					appView.stopLoading();
					spinnerDialog.dismiss();
				}
			}
		}, props.getIntExtra("loadUrlTimeoutValue", 20000));
		appView.loadUrl(url);
	}

	// Runs a page's call of action on the plugin that res/xml/config.xml names service.
	public PluginResult exec(String service, String action, JSONArray args, String callbackId) {
		Plugin plugin = plugins.get(service);
		if (plugin == null) {
			try {
				XmlResourceParser xml = this.getResources().getXml(
						this.getResources().getIdentifier("config", "xml", this.getPackageName()));
				while (plugin == null && xml.next() != XmlResourceParser.END_DOCUMENT) {
					if ("plugin".equals(xml.getName()) && service.equals(xml.getAttributeValue(null, "name"))) {
						plugin = (Plugin) Class.forName(xml.getAttributeValue(null, "value")).newInstance();
					}
				}
			} catch (Exception e) {
				return new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION, e.toString());
			}
			if (plugin == null) {
				return new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
			}
			plugin.cordova = this;
			plugin.webView = appView;
			plugins.put(service, plugin);
		}
		return plugin.execute(action, args, callbackId);
	}
}
