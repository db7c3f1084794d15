/*
 * Robolectric tests for the SubBrowser plugin, driven through the activity's exec with callback id
 * SubBrowser1 as the page would. showWebPage is expected to open a browser dialog that holds a
 * WebView, plus a loading dialog. It must also keep the callback so that later events such as
 * close reach the page. close, openExternal, clearCache and moveToBack are checked on their own.
 * Page load events are fired by hand on the WebView's client, since Robolectric loads nothing.
 * closeBrowser() calls close after every test so that a browser a test opened gets shut.
 */
package com.lantaria.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import com.lantaria.WxAndroidOA.MainActivity;

import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubBrowserTest {

	private static final String URL = "http://oa.example.com/doc";

	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void closeBrowser() {
		exec("close");
	}

	private PluginResult exec(String action, String... args) {
		// Each string becomes one element of the JSON array; with no strings the array is empty,
		// which showWebPage must answer with JSON_EXCEPTION.
		return activity.exec("SubBrowser", action, new JSONArray(Arrays.asList(args)), "SubBrowser1");
	}

	// The browser dialog (index 0) and its loading dialog (index 1) that showWebPage opened last.
	private Dialog shown(int index) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// With shown dialogs [splash, loading, browser, browser loading] the size is 4, so index 0
		// gives position 2 and index 1 gives position 3; each later showWebPage moves both along
		// to its own pair.
		return dialogs.get(dialogs.size() - 2 + index);
	}

	private WebView page() {
		// Expects the plugin to give the WebView the id 1 inside the browser dialog.
		return (WebView) shown(0).findViewById(1);
	}

	private void back() {
		// Only the key's release is sent, so the browser must act on ACTION_UP.
		shown(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void showWebPageOpensBrowserWithLoadingDialogUntilPageFinishes() {
		PluginResult result = exec("showWebPage", URL);
		assertEquals(Status.OK, result.getStatus());
		// keepCallback true leaves the page's callback open for the close event sent later.
		assertTrue(result.getKeepCallback());
		assertEquals(URL, shadowOf(page()).getLastLoadedUrl());
		assertTrue(page().getSettings().getJavaScriptEnabled());
		assertEquals("正在加载，请稍等...", shadowOf((AlertDialog) shown(1)).getMessage().toString());

		shadowOf(page()).getWebViewClient().onPageFinished(page(), URL);
		// The finished page closes only the loading dialog and leaves the browser open.
		assertFalse(shown(1).isShowing());
		assertTrue(shown(0).isShowing());
	}

	@Test
	public void wrongCallsGiveErrorResults() {
		assertEquals(Status.JSON_EXCEPTION, exec("showWebPage").getStatus());
		assertEquals(Status.INVALID_ACTION, exec("print").getStatus());
		// A second showWebPage while this browser is still open must fail with the message checked
		// below.
		exec("showWebPage", URL);
		PluginResult result = exec("showWebPage", URL);
		assertEquals(Status.ERROR, result.getStatus());
		assertEquals("\"ChildBrowser is already open\"", result.getMessage());
	}

	@Test
	public void backKeyClosesBrowserWhileLoadingAndRunsPageScriptOnceLoaded() {
		exec("showWebPage", URL);
		// While the page has started but not finished, back closes both the browser and its
		// loading dialog.
		shadowOf(page()).getWebViewClient().onPageStarted(page(), URL, null);
		back();
		assertFalse(shown(0).isShowing());
		assertFalse(shown(1).isShowing());

		// Once the page has finished, back keeps the browser open and instead loads a javascript:
		// URL that calls wxf_backKeyDown only if the page defines it.
		exec("showWebPage", URL);
		shadowOf(page()).getWebViewClient().onPageFinished(page(), URL);
		back();
		assertTrue(shown(0).isShowing());
		assertEquals("javascript:if(typeof(wxf_backKeyDown)=='function'){wxf_backKeyDown()}",
				shadowOf(page()).getLastLoadedUrl());
	}

	@Test
	public void loadErrorShowsAlertWhoseButtonClosesBrowser() {
		exec("showWebPage", URL);
		// The error code and description are passed as the WebView would report them; the alert
		// must use the description as its message.
		shadowOf(page()).getWebViewClient().onReceivedError(page(), -2, "net::ERR_NAME_NOT_RESOLVED", URL);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("页面加载出错", shadowOf(alert).getTitle().toString());
		assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(alert).getMessage().toString());

		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An AlertDialog button dismisses through a message on the main looper, so the looper is
		// idled before both dialogs are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		assertFalse(shown(0).isShowing());
	}

	@Test
	public void closeDismissesBrowserAndSendsCloseEventToPage() {
		exec("showWebPage", URL);
		PluginResult result = exec("close");
		assertEquals(Status.OK, result.getStatus());
		// The JSON object {"type":0} is the close event, and keepCallback false ends the page's
		// callback.
		assertEquals("{\"type\":0}", result.getMessage());
		assertFalse(result.getKeepCallback());
		assertFalse(shown(0).isShowing());

		// Idling the looper lets posted work run before the app WebView's last URL is read. That
		// URL must name callback id SubBrowser1 and carry the event.
		shadowOf(Looper.getMainLooper()).idle();
		WebView app = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		String script = shadowOf(app).getLastLoadedUrl();
		assertTrue(script, script.contains("'SubBrowser1'") && script.contains("{\"type\":0}"));
	}

	@Test
	public void openExternalStartsViewIntentOrReportsMissingActivity() {
		assertEquals(Status.OK, exec("openExternal", URL).getStatus());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(URL, intent.getDataString());

		// checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
		// resolves the intent, and openExternal must report this as an ERROR whose message names
		// the exception.
		shadowOf(activity.getApplication()).checkActivities(true);
		PluginResult result = exec("openExternal", URL);
		assertEquals(Status.ERROR, result.getStatus());
		assertTrue(result.getMessage().contains("ActivityNotFoundException"));
	}

	@Test
	public void clearCacheDeletesCacheFolder() throws Exception {
		File cache = activity.getCacheDir();
		File sub = new File(cache, "web");
		sub.mkdirs();
		new File(sub, "page.html").createNewFile();
		new File(cache, "a.tmp").createNewFile();

		assertEquals(Status.OK, exec("clearCache").getStatus());
		// The cache folder itself, with its nested folder and files, must be gone, not just
		// emptied.
		assertFalse(cache.exists());
	}

	@Test
	public void moveToBackMovesTaskToBack() {
		assertEquals(Status.OK, exec("moveToBack").getStatus());
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}
}
