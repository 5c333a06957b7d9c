package com.solsatra.android.GAND.GloftFIEF.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.solsatra.android.GAND.GloftFIEF.Start;
import com.solsatra.android.GAND.GloftFIEF.crm.CrmTest;
import com.solsatra.android.GAND.GloftFIEF.crm.GameTest;
import com.solsatra.android2d.push.LegacyShim;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Push registration, started as Android starts the service, and a push message, in the app that
 * Start launches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

	private Application app;

	@Before
	public void launch() {
		GameTest.launchGame();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the service as Android does, with start id 1, and waits up to 10 s for slot 0 of
	 * lastResult to leave 1, the value this wait treats as unfinished.
	 */
	private ScreenConfig register() {
		ServiceController<ScreenConfig> service = Robolectric.buildService(ScreenConfig.class, new Intent(app, ScreenConfig.class));
		service.create().startCommand(0, 1);
		CrmTest.waitFor(() -> ScreenConfig.lastResult(0) != 1);
		return service.get();
	}

	@Test
	public void registrationSucceedsWithTheIdItStoredAndFailsWhenTheIdsDiffer() {
		ScreenConfig service = register();
		assertEquals(0, ScreenConfig.lastResult(0));
		// Once registered, the service stops itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Both ids are kept in the "GLPN" preferences, and registering succeeds while RandomUserID
		// and RegisteredUserID match.
		SharedPreferences prefs = app.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
		String id = prefs.getString("RandomUserID", null);
		assertNotNull(id);
		assertEquals(id, prefs.getString("RegisteredUserID", null));

		// A second start with the same stored id gives 0 again.
		register();
		assertEquals(0, ScreenConfig.lastResult(0));

		// commit writes at once, so the changed id is in place before the service reads it.
		prefs.edit().putString("RandomUserID", "player-2").commit();
		register();
		// The ids now differ, and registration gives -2.
		assertEquals(-2, ScreenConfig.lastResult(0));
	}

	@Test
	public void aPushMessageShowsWithItsIconAndItsTapStartsTheGameFromPush() {
		Intent message = new Intent().putExtra("title", "News").putExtra("body", "A new level").putExtra("offer", "gems");
		new LegacyShim().onReceive(app, message);

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
		// The icon is 48 px wide under this class's mdpi qualifier.
		assertEquals(48, NotificationImage.getIcon().getWidth());
		assertNotNull(notification.getLargeIcon());

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("gems", tap.getBundleExtra("pn_data_bundle").getString("offer"));
		// launchGame already started activities, so they are cleared and the next one read is the
		// one Start launches from the tap.
		shadowOf(app).clearNextStartedActivities();
		Robolectric.buildActivity(Start.class, tap).setup();
		Intent game = shadowOf(app).getNextStartedActivity();
		assertTrue(game.getBooleanExtra("START_FROM_PUSH", false));
		assertEquals("com.solsatra.android.GAND.GloftFIEF.GloftFIEF", game.getComponent().getClassName());
	}
}
