/*
 * Cordova plugin that opens a URL in a fullscreen dialog that holds its own CordovaWebView. It
 * also closes that dialog, opens URLs in external apps, clears web caches and cache files, and
 * sends the task to the back. execute dispatches on the action name, while UI work is posted to
 * the activity's UI thread and execute returns at once. The showWebPage callback is kept open, so
 * any later dismissal of the dialog sends a close event with type 0 through sendUpdate. The web
 * view client keeps isLoading and the progress dialog up to date, and these decide what the back
 * key does.
 */
package com.lantaria.plugins;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.File;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubBrowser extends Plugin {

	protected static final String LOG_TAG = "SubBrowser";
	/**
	 * Sent as "type" in the close event, both in the close action's reply and from the dialog's
	 * dismiss listener.
	 */
	private static int CLOSE_EVENT = 0;
	/**
	 * Set by each showWebPage call and read by sendUpdate; it stays null until the first
	 * showWebPage call.
	 */
	private String browserCallbackId = null;
	private CordovaWebView webview = null;
	private boolean isLoading = false;
	/**
	 * Because it is static, every plugin instance shares one dialog, and execute's already-open
	 * check reads it.
	 */
	private static Dialog dialog;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult result = null;
		try {
			Status status = PluginResult.Status.OK;
			String data = "";
			if (action.equals("showWebPage")) {
				// The id is stored before the open check, so a call that is turned away still
				// becomes the target of later close events.
				this.browserCallbackId = callbackId;
				if (dialog != null && dialog.isShowing()) {
					result = new PluginResult(PluginResult.Status.ERROR,
							"ChildBrowser is already open");
				} else {
					// showWebPage only posts the work to the UI thread and returns an empty
					// string, so this path answers OK with the callback kept open for the close
					// event.
					data = showWebPage(args.getString(0));
					if (data.length() > 0) {
						result = new PluginResult(PluginResult.Status.ERROR,
								data);
					} else {
						result = new PluginResult(status, data);
						result.setKeepCallback(true);
					}
				}
			} else if (action.equals("close")) {
				// close the dialog
				closeDialog();
				// The reply carries the same type 0 object and releases this callback; the dismiss
				// listener separately sends one to the stored showWebPage callback.
				JSONObject obj = new JSONObject();
				obj.put("type", CLOSE_EVENT);
				result = new PluginResult(status, obj);
				result.setKeepCallback(false); // release status callback in JS
												// side
			} else if (action.equals("openExternal")) {
				data = openExternal(args.getString(0));
				if (data.length() > 0) {
					result = new PluginResult(PluginResult.Status.ERROR, data);
				} else {
					result = new PluginResult(status, data);
				}
			} else if (action.equals("clearCache")) {
				clearCache();
				result = new PluginResult(status, data);
			} else if (action.equals("moveToBack")) {
				moveToBack();
				result = new PluginResult(status, data);
			} else {
				result = new PluginResult(PluginResult.Status.INVALID_ACTION, data);
			}
		} catch (JSONException e) {
			// Raised when args has no element 0 for getString, or when a put fails.
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
		return result;
	}

	public String openExternal(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// Hands the URL to whichever app handles its scheme; for example, an http URL opens an
			// external browser.
			this.cordova.getActivity().startActivity(intent);
			return "";
		} catch (android.content.ActivityNotFoundException e) {
			Log.d(LOG_TAG, "ChildBrowser: Error loading url " + url + ":"
					+ e.toString());
			// If no app can handle the intent, the exception text becomes the error message that
			// execute returns.
			return e.toString();
		}
	}

	private void closeDialog() {
		if (dialog != null) {
			Log.d(LOG_TAG, "dialog dismiss");
			// Dismissal fires the listener set in showWebPage, which sends the close event.
			dialog.dismiss();
		}
	}

	public void clearCache() {
		Runnable runnable = new Runnable() {
			public void run() {
				// Builds a new web view with the same client setup as showWebPage and stores it in
				// the webview field; clearCache(true) through it also removes the on-disk cache
				// files.
				webview = new CordovaWebView(cordova.getActivity());
				webview.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				webview.setWebChromeClient(new SubChromeClient(cordova));
				SubBrowserClient client = new SubBrowserClient(cordova);
				client.setWebView(webview);
				webview.setWebViewClient(client);
				webview.setId(1);
				webview.getSettings().setLoadWithOverviewMode(true);
				webview.getSettings().setUseWideViewPort(true);
				webview.getSettings().setJavaScriptEnabled(true);

				webview.clearHistory();
				webview.clearFormData();
				webview.clearCache(true);
				
				// Afterwards, everything under the app's cache directory is removed, including
				// that directory itself.
				File root_dir = cordova.getActivity().getCacheDir();
				clearCacheDir(root_dir);
				Log.i(LOG_TAG, "clearCache");
			}
		};
		this.cordova.getActivity().runOnUiThread(runnable);
	}
	
	public void clearCacheDir(File dir) {
		// Null, missing and non-directory paths are left alone.
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return;
		}
		
		File[] files = dir.listFiles();
		// The walk is depth-first, so each subdirectory is emptied by its own recursive call
		// before that call deletes it.
		for(File file : files) {
			if (file.isDirectory()) {
				clearCacheDir(file);
				Log.i("OK", "clearCacheDir");
			} else {
				file.delete();
				Log.i("delete", "deleteFile");
			}
		}
		// A directory can only be deleted once it is empty, so this delete comes after the loop.
		dir.delete();
	}

	public void moveToBack() {
		Runnable runnable = new Runnable() {
			public void run() {
				// Moves the whole task behind other apps without finishing the activity, even when
				// this activity is not the root of the task.
				cordova.getActivity().moveTaskToBack(true);
				Log.i(LOG_TAG, "moveTaskToBack");
			}
		};
		this.cordova.getActivity().runOnUiThread(runnable);
	}

	public String showWebPage(final String url) {
		Runnable runnable = new Runnable() {
			public void run() {
				// Removes any dialog that is still around but not showing, because execute already
				// turned the call away if one was showing.
				closeDialog();
				dialog = new Dialog(cordova.getActivity(),
						android.R.style.Theme_NoTitleBar);
				dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// The dialog cannot be cancelled, so the back key is left to the key listener
				// below instead of closing the dialog.
				dialog.setCancelable(false);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						Log.d(LOG_TAG, "onDismiss");
						try {
							JSONObject obj = new JSONObject();
							obj.put("type", CLOSE_EVENT);
							// Passing false releases the showWebPage callback on the page side
							// after this event.
							sendUpdate(obj, false);
						} catch (JSONException e) {
							Log.d(LOG_TAG, "Should never happen");
						}
					}

				});
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Only the key release counts, so one press leads to one action, and
						// returning true consumes the key.
						if ((keyCode == KeyEvent.KEYCODE_BACK)
								&& (event.getAction() == KeyEvent.ACTION_UP)) {
							Log.d(LOG_TAG, "onBackKeyDown");
							// While a page is loading, back closes the progress dialog and the
							// browser dialog. Otherwise it calls the page's wxf_backKeyDown
							// function if the page defines one.
							if (isLoading) {
								progressDialog.dismiss();
								closeDialog();
								isLoading = false;
							} else {
								webview.loadUrl("javascript:if(typeof(wxf_backKeyDown)=='function'){wxf_backKeyDown()}");
								
							}
							return true;
						}
						return false;
					}

				});

				LinearLayout main = new LinearLayout(cordova.getActivity());
				main.setOrientation(LinearLayout.VERTICAL);
                
				// Stored in the field so the back-key handler can run script in it.
				webview = new CordovaWebView(cordova.getActivity());
				webview.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

				webview.setWebChromeClient(new SubChromeClient(cordova));
				SubBrowserClient client = new SubBrowserClient(cordova);
				client.setWebView(webview);
				webview.setWebViewClient(client);
				webview.setId(1);
				webview.getSettings().setLoadWithOverviewMode(true);
				webview.getSettings().setUseWideViewPort(true);
				// Loading starts before the dialog is shown; onPageStarted sets isLoading and
				// onPageFinished hides the progress dialog created below.
				webview.loadUrl(url);

				// 将WebView增加到布局当中
				main.addView(webview);

				// Copies the window attributes with width and height forced to fill the parent,
				// and applies them after show.
				LayoutParams lp = new LayoutParams();
				lp.copyFrom(dialog.getWindow().getAttributes());
				lp.width = LayoutParams.FILL_PARENT;
				lp.height = LayoutParams.FILL_PARENT;

				dialog.setContentView(main);
				dialog.show();
				dialog.getWindow().setAttributes(lp);
				// Indeterminate spinner shown over the browser dialog until onPageFinished, the
				// back key or the error alert dismisses it.
				progressDialog = ProgressDialog.show(dialog.getContext(),
						null, "正在加载，请稍等...", true);
			}
		};
		this.cordova.getActivity().runOnUiThread(runnable);
		// Returns before the runnable runs, so problems while building the dialog never reach
		// execute's result.
		return "";
	}

	private void sendUpdate(JSONObject obj, boolean keepCallback) {
		// Does nothing before the first showWebPage call, when no callback id has been stored.
		if (this.browserCallbackId != null) {
			PluginResult result = new PluginResult(PluginResult.Status.OK, obj);
			result.setKeepCallback(keepCallback);
			this.success(result, this.browserCallbackId);
		}
	}

	public class SubBrowserClient extends CordovaWebViewClient {
		public SubBrowserClient(CordovaInterface cordova) {
			super(cordova);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Set on every page start, including later navigations inside the dialog, so pressing
			// back during any load closes the dialog.
			isLoading = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			isLoading = false;
			// Checked because the spinner may already have been dismissed by an earlier finish or
			// by the back key.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d(LOG_TAG, description);
			Log.d(LOG_TAG, failingUrl);
			Log.d(LOG_TAG, "ErrorCode:" + errorCode);
			// Built on the browser dialog's context so it appears above that dialog. Pressing OK
			// dismisses the spinner and closes the dialog, and that dismissal sends the close
			// event.
			alertDialog = new AlertDialog.Builder(dialog.getContext()).create();
			alertDialog.setTitle("页面加载出错");
			alertDialog.setMessage(description);
			alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					closeDialog();
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}

	public class SubChromeClient extends CordovaChromeClient {
		public SubChromeClient(CordovaInterface cordova) {
			super(cordova);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

}
