/*
 * Robolectric tests that start MainActivity and check what it first shows: the Cordova page on a
 * white background, a splash image and a loading dialog. start() builds a fresh activity for each
 * test and takes the first two dialogs it shows as splash and loading, so both tests depend on
 * that order. The timing checks idle just short of each delay and then up to it. These delays are
 * 5000 ms for the splash and 60000 ms for the loading timeout.
 */
package com.lantaria.WxAndroidOA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.time.Duration;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String PAGE = "file:///android_asset/www/index.html";

	private MainActivity activity;
	private Dialog splash;
	private ProgressDialog loading;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		splash = ShadowDialog.getShownDialogs().get(0);
		loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(1);
	}

	// The clock moves a few ms while the activity starts, so each delay is checked 100 ms early and when due.
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void startShowsPageSplashAndLoadingUntilPageFinishes() throws Exception {
		// The page is the first child of the content view; as a WebView it lets the shadow report
		// its background colour and last loaded URL.
		CordovaWebView page = (CordovaWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Color.WHITE, shadowOf(page).getBackgroundColor());
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
		// Opening the asset throws if www/index.html is not packaged, and that exception fails the
		// test through its throws clause.
		activity.getAssets().open("www/index.html").close();
		// Masking with FLAG_FULLSCREEN gives 0 only when the window is not full screen.
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals("正在加载，请稍等...", shadowOf(loading).getMessage().toString());
		assertTrue(loading.isShowing());

		// Robolectric's WebView loads nothing, so the page client's onPageFinished is called by
		// hand.
		shadowOf(page).getWebViewClient().onPageFinished(page, PAGE);
		assertFalse(loading.isShowing());
		// The finished page closes only the loading dialog, while the splash keeps its own timer:
		// at 4900 ms it is still shown, and 100 ms more reach the 5000 ms mark.
		idleFor(4900);
		assertTrue(splash.isShowing());
		idleFor(100);
		assertFalse(splash.isShowing());
	}

	@Test
	public void loadingDialogClosesWhenPageTimesOut() {
		// With no onPageFinished call, the loading dialog stays until its 60000 ms timeout: it is
		// shown at 59900 and gone at 60000.
		idleFor(59900);
		assertTrue(loading.isShowing());
		idleFor(100);
		assertFalse(loading.isShowing());
	}
}
