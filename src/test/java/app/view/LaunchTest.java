package app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.solsatra.android.GAND.GloftFIEF.Start;
import com.solsatra.android.wrapper.ScreenConfig;
import com.solsatra.android.wrapper.ScreenLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplay;

import engine.core.settings.AppSettings;

/**
 * Start picks the viewport and scale for the screen and starts the game activity. In app.view, to
 * read the scale and viewport that the canvas got.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private Intent launch() {
		// setup runs Start through create, start and resume, which launches the game.
		Robolectric.buildActivity(Start.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-mdpi")
	public void startLaunchesTheGameActivityAtScaleOneOn800x480() {
		Intent intent = launch();
		assertEquals("com.solsatra.android.GAND.GloftFIEF.GloftFIEF", intent.getComponent().getClassName());
		// The launched name is an alias whose target is the crm activity.
		ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
		assertEquals("com.solsatra.android.GAND.GloftFIEF.crm.GloftFIEF", target.targetActivity);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, intent.getIntExtra("SCREEN_ORIENTATION", -1));
		assertEquals(800, AppSettings.canvasWidth);
		assertEquals(480, AppSettings.canvasHeight);
		// An 800x480 screen matches the canvas, so nothing is scaled or shifted.
		assertEquals(1.0f, GameScaler.scaleX, 0.001f);
		assertEquals(1.0f, GameScaler.scaleY, 0.001f);
		assertEquals(0, GameScaler.offsetX);
	}

	@Test
	@Config(qualifiers = "w1280dp-h720dp-mdpi")
	public void startStretchesTheSingle800x480EntryOver1280x720() {
		Intent intent = launch();
		assertEquals("com.solsatra.android.GAND.GloftFIEF.GloftFIEF", intent.getComponent().getClassName());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, intent.getIntExtra("SCREEN_ORIENTATION", -1));
		assertEquals(1280, AppSettings.screenWidth);
		assertEquals(720, AppSettings.screenHeight);
		// The only entry stretches unevenly: 1280 / 800 = 1.6 and 720 / 480 = 1.5.
		assertEquals(1.6f, GameScaler.scaleX, 0.001f);
		assertEquals(1.5f, GameScaler.scaleY, 0.001f);
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}

	@Test
	@Config(qualifiers = "w854dp-h480dp-mdpi")
	public void autoAlignTakesTheCanvasSizeFromItsTable() {
		launch();
		// A screen listed in the auto table takes its size as the canvas, so the scale stays 1.
		assertEquals(854, AppSettings.canvasWidth);
		assertEquals(480, AppSettings.canvasHeight);
		assertEquals(1.0f, GameScaler.scaleX, 0.001f);
		assertEquals(0, GameScaler.offsetX);
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void aPortraitScreenIsTurnedToTheLandscapeOrientation() {
		Intent intent = launch();
		// The portrait sizes are swapped, so the game always sees a landscape screen.
		assertEquals(800, AppSettings.screenWidth);
		assertEquals(480, AppSettings.screenHeight);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, intent.getIntExtra("SCREEN_ORIENTATION", -1));
	}

	@Test
	@Config(qualifiers = "w480dp-h791dp-mdpi")
	public void withBothAutoAlignModesAScreenOnlyInTheAutoTableTakesItsCanvasSize() {
		launch();
		Application app = RuntimeEnvironment.getApplication();
		// These are static settings, restored in finally so other tests see the defaults.
		ScreenConfig.singleAxisAutoAlign = true;
		ScreenConfig.orientation = "portrait";
		try {
			ScreenLauncher.launchGame(app.getPackageManager(), app.getSystemService(WindowManager.class).getDefaultDisplay());
		} finally {
			ScreenConfig.singleAxisAutoAlign = false;
			ScreenConfig.orientation = "sensorLandscape";
		}
		// The auto table gives a 480x791 portrait screen a 485x800 canvas.
		assertEquals(485, AppSettings.canvasWidth);
		assertEquals(800, AppSettings.canvasHeight);
	}

	/**
	 * A device whose hidden getRealSize fails.
	 */
	@Implements(Display.class)
	public static class ShadowFailingRealSize extends ShadowDisplay {
		@Implementation
		protected void getRealSize(Point size) {
			// Throwing here makes the launcher fall back to the display's reported size.
			throw new UnsupportedOperationException();
		}
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-mdpi", shadows = ShadowFailingRealSize.class)
	public void aFailingRealSizeLeavesTheDisplaysSize() {
		launch();
		assertEquals(800, AppSettings.screenWidth);
		assertEquals(480, AppSettings.screenHeight);
		assertEquals(1.0f, GameScaler.scaleX, 0.001f);
	}
}
