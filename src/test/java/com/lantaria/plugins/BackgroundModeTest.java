/*
 * Robolectric tests for the APPBackgroundMode plugin, called through the activity's exec as the
 * page would, and for the BackgroundService it starts and stops. enable is expected to start the
 * service with an ACTION intent that resolves to BackgroundService. The service must then run in
 * the foreground with a notification and start again when destroyed while enabled. disable must
 * clear the static BackgroundService.isEnabled and stop the service. Because isEnabled is static
 * it outlives each test, so reset() sets it back to true after every test.
 */
package com.lantaria.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BackgroundModeTest {

	private MainActivity activity;
	private ShadowApplication app;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		app = shadowOf(activity.getApplication());
	}

	@After
	public void reset() {
		BackgroundService.isEnabled = true;
	}

	/**
	 * Both actions must answer OK with an empty string, which PluginResult keeps as the JSON text
	 * "" with its quotes.
	 */
	private void assertOk(String action) {
		PluginResult result = activity.exec("APPBackgroundMode", action, new JSONArray(), "APPBackgroundMode1");
		assertEquals(Status.OK, result.getStatus());
		assertEquals("\"\"", result.getMessage());
	}

	/**
	 * create() runs only onCreate, so the tests call onStartCommand and onBind by hand.
	 */
	private ServiceController<BackgroundService> service() {
		return Robolectric.buildService(BackgroundService.class, new Intent(BackgroundService.ACTION)).create();
	}

	@Test
	public void enableStartsBackgroundServiceInForeground() {
		assertOk("enable");
		Intent intent = app.getNextStartedService();
		assertEquals(BackgroundService.ACTION, intent.getAction());
		assertEquals(BackgroundService.class.getName(),
				activity.getPackageManager().resolveService(intent, 0).serviceInfo.name);

		BackgroundService service = service().get();
		// START_STICKY asks Android to restart the service after the system kills it.
		assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 1));
		assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertNotNull(notification.getSmallIcon());
		assertEquals("WxAndroidOA", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(BackgroundService.isEnabled);
		// onBind must hand back a LocalBinder whose getService gives this same instance, so a
		// bound caller reaches the running service.
		assertSame(service, ((BackgroundService.LocalBinder) service.onBind(intent)).getService());
	}

	@Test
	public void disableStopsServiceForGood() {
		ServiceController<BackgroundService> service = service();
		assertOk("disable");
		assertFalse(BackgroundService.isEnabled);
		assertEquals(BackgroundService.ACTION, app.getNextStoppedService().getAction());

		// After disable, destroying the service must leave its foreground state stopped and start
		// nothing again, unlike the enabled case below.
		service.destroy();
		assertTrue(shadowOf(service.get()).isForegroundStopped());
		assertNull(app.getNextStartedService());
	}

	@Test
	public void destroyedServiceStartsAgainWhileEnabled() {
		// While isEnabled is true, destroying the service must start it again, this time named by
		// its component class rather than by ACTION.
		service().destroy();
		assertEquals(BackgroundService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}
}
