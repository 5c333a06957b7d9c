package app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A displayable: what a GameView shows and hands its drawing, key, touch and focus events to.
 */
public abstract class GameDelegate {

	private GameView view;

	/**
	 * Builds the view that shows this displayable on the given activity.
	 */
	public final GameView createView(Context context) {
		// Each call replaces the view that the size and invalidate calls read.
		view = new GameView(context, this);
		return view;
	}

	/**
	 * Focus changes are ignored unless a subclass overrides this.
	 */
	public void setFocus(boolean focus) {
	}

	/**
	 * The view's size; 0 before the displayable is shown.
	 */
	public int getWidth() {
		return view == null ? 0 : view.getWidth();
	}

	public int getHeight() {
		return view == null ? 0 : view.getHeight();
	}

	/**
	 * postInvalidate can be called off the UI thread. Before createView there is nothing to
	 * redraw, so the call does nothing.
	 */
	public void postInvalidate() {
		if (view != null)
			view.postInvalidate();
	}

	protected abstract void onDraw(Canvas canvas);

	public abstract boolean onKeyEvent(KeyEvent event);

	public abstract boolean onTouchEvent(MotionEvent event);

	public abstract void onWindowFocusChanged(boolean focused);

	protected abstract void onSizeChanged(int width, int height);

	public abstract void onCanvasSizeChanged(int width, int height);
}
