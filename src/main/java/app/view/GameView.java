/*
 * A View that hands drawing, touch, key and window-focus events to a GameDelegate, which holds all
 * the behavior; onPause and onResume do nothing.
 */
package app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.FocusHelper;

public final class GameView extends View {

	private GameDelegate delegate;

	public GameView(Context context, GameDelegate delegate) {
		super(context);
		this.delegate = delegate;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		delegate.onDraw(canvas);
	}

	/**
	 * This is not an Android callback, so key events reach the delegate only when something calls
	 * it explicitly.
	 */
	public final boolean onKeyEvent(KeyEvent keyEvent) {
		return delegate.onKeyEvent(keyEvent);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		return delegate.onTouchEvent(motionEvent);
	}

	@Override
	public final void onWindowFocusChanged(boolean flag) {
		// The raw focus flag first goes through FocusHelper.adjustFocus, and only the result is
		// forwarded.
		boolean focus = FocusHelper.adjustFocus(flag);
		delegate.onWindowFocusChanged(focus);
	}

	public static void onPause() {
	}

	public static void onResume() {
	}
}
