package com.solsatra.android.GAND.GloftFIEF.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import com.solsatra.android.wrapper.WrapperState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.view.GameScaler;
import app.view.GameView;

/**
 * The game activity that Start launches hosts the canvas: keys, taps and window focus reach it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {

	/**
	 * Built fresh for each test by launchGame, which also replaces the static engine.
	 */
	private ActivityController<GloftFIEF> controller;
	private DisplayBridge canvas;
	/**
	 * The view that has focus in the game activity's window.
	 */
	private View view;

	@Before
	public void launch() {
		controller = GameTest.launchGame();
		// Read after launchGame, because it clears the static engine and the new game activity
		// sets a new one.
		canvas = GloftFIEF.engine;
		// The focused view is the one that gets the taps; the key test asserts it is a GameView.
		view = controller.get().getWindow().getDecorView().findFocus();
		// Drawing runs off the test thread, so this polls for up to 2 s for the first state.
		GameTest.waitForDrawState(1);
	}

	@After
	public void pause() {
		// Paused so that drawing stops before the next test launches its own game.
		controller.pause();
	}

	private void draw() {
		// The bitmap matches the 1280x720 screen of the configured qualifiers.
		view.draw(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)));
	}

	private void touch(int action, int x, int y) {
		// Down time, event time and meta state are all 0; only the action and position matter
		// here.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void key(Activity activity, int action, int code) {
		activity.dispatchKeyEvent(new KeyEvent(action, code));
	}

	@Test
	public void backAndMenuReachTheCanvasAsSoftKeysAndOtherKeysPassThrough() {
		Activity activity = controller.get();
		assertTrue(view instanceof GameView);
		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back arrives as soft key -7 and menu as -8; releasing a key sets keyCode back to 0.
		assertEquals(-7, canvas.keyCode);
		key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		assertEquals(0, canvas.keyCode);
		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		assertEquals(-8, canvas.keyCode);
		key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		// Any key other than back and menu arrives with its own Android code.
		assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, canvas.keyCode);
		// Back is taken by the canvas, so it must not finish the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aTapReachesTheCanvasInItsScaledCoordinatesOnlyWithFocus() {
		// The 800x480 canvas is stretched 1.6x1.5 over 1280x720.
		touch(MotionEvent.ACTION_DOWN, 640, 360);
		// A tap is taken where the last move left it, not at the UP's 0, 0: 960 / 1.6 = 600 and
		// 540 / 1.5 = 360.
		touch(MotionEvent.ACTION_MOVE, 960, 540);
		assertFalse(canvas.tapped);
		touch(MotionEvent.ACTION_UP, 0, 0);
		assertTrue(canvas.tapped);
		assertEquals(600, canvas.touchX);
		assertEquals(360, canvas.touchY);

		// Cleared so the unfocused tap below is checked on its own.
		canvas.tapped = false;
		// Without window focus, down and up must not register a tap.
		controller.windowFocusChanged(false);
		touch(MotionEvent.ACTION_DOWN, 640, 360);
		touch(MotionEvent.ACTION_UP, 640, 360);
		assertFalse(canvas.tapped);
	}

	@Test
	public void losingWindowFocusStopsDrawingAndRegainingItResumes() {
		controller.windowFocusChanged(false);
		// The drawing thread sees the focus change asynchronously, so wait for state 0.
		GameTest.waitForDrawState(0);
		draw();
		// A draw without focus must leave the state at 0.
		assertEquals(0, GameScaler.drawState);

		controller.windowFocusChanged(true);
		GameTest.waitForDrawState(1);
		// The first frame after a resume is skipped, and drawing then runs every frame.
		draw();
		assertEquals(2, GameScaler.drawState);
	}

	@Test
	public void pausingTheActivityStopsDrawingUntilItResumes() {
		controller.pause();
		draw();
		// After a pause a draw leaves the state at 1, and only a resume lets the next draw reach
		// 2.
		assertEquals(1, GameScaler.drawState);
		controller.resume();
		draw();
		assertEquals(2, GameScaler.drawState);
	}

	@Test
	public void theHostGivesTheWrapperTheWebViewsUserAgent() {
		// Cleared so a non-null value proves this launch set it.
		WrapperState.userAgent = null;
		Activity host = GameTest.launchGame().get();
		assertNotNull(WrapperState.userAgent);
		// Compared with the default user agent of a new WebView in the same host.
		assertEquals(new WebView(host).getSettings().getUserAgentString(), WrapperState.userAgent);
	}
}
