package com.solsatra.android.GAND.GloftFIEF;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the program as Android would: launches Start, follows the activity that it starts, lets
 * the game run a moment and saves the screen as target/screen-WxH.png. The screen size comes from
 * -Dscreen=WxH (800x480 by default). -Dtap=X,Y taps that screen point after the first frames and
 * lets the game run 10 s more. Not part of the test suite: run it with -Dtest=RunGame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunGame {

	@Test
	public void run() throws Exception {
		String[] size = System.getProperty("screen", "800x480").split("x");
		// "800x480".split("x") gives {"800", "480"}, and a value without "x" fails at size[1].
		RuntimeEnvironment.setQualifiers("w" + size[0] + "dp-h" + size[1] + "dp-mdpi");

		// Robolectric decodes no sound: each plays for 200 ms, as long as the tone.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		Robolectric.buildActivity(Start.class).setup();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Resolving the intent follows an activity-alias to the activity named in targetActivity.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
		String target = info.targetActivity != null ? info.targetActivity : info.name;
		System.out.println("Start launched " + intent.getComponent().getClassName() + " -> " + target);

		// Focus is delivered as a shown window would receive it.
		Activity game = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent).setup().windowFocusChanged(true).get();
		// Robolectric has no display that draws the window: the screen is drawn here, a frame
		// every 50 ms.
		View screen = game.getWindow().getDecorView();
		// The bitmap is sized from the decor view that setup has laid out, 800 by 480 at the
		// default.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Without -Dtap, "".split(",") gives one empty element, so the tap branch never runs.
		String[] tap = System.getProperty("tap", "").split(",");
		// 40 frames of 50 ms make 2 s. With a tap, 240 frames make 2 s before it and 10 s after.
		for (int i = 0; i < (tap.length == 2 ? 240 : 40); i++) {
			if (i == 40 && tap.length == 2) {
				int x = Integer.parseInt(tap[0]);
				int y = Integer.parseInt(tap[1]);
				// The touch goes to the focused view, not to the decor view.
				View view = screen.findFocus();
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			}
			// The real sleep lets background threads advance, then idleFor moves the main looper's
			// clock by the same 50 ms and runs what is due.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			screen.draw(new Canvas(bitmap));
		}
		File file = new File("target/screen-" + size[0] + "x" + size[1] + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file.getAbsolutePath());
	}
}
