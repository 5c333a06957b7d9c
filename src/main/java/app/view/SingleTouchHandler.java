/*
 * Turns single-pointer touch events into GameScaler's down, move and up hooks in game coordinates,
 * and consumes every event.
 */
package app.view;

import android.view.MotionEvent;

final class SingleTouchHandler implements TouchEventHandler {

	private GameScaler surface;
	private float lastX;
	private float lastY;
	private int action;

	SingleTouchHandler(GameScaler surface) {
		this.surface = surface;
		lastX = -1;
		lastY = -1;
		action = -1;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		// Removes the screen scale and then the viewport offset: x = 300 with scaleX 2 and offsetX
		// 50 gives 100.
		float x = motionEvent.getX() / GameScaler.scaleX - GameScaler.offsetX;
		float y = motionEvent.getY() / GameScaler.scaleY - GameScaler.offsetY;

		action = motionEvent.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			surface.onTouchDown((int) x, (int) y);
			lastX = x;
			lastY = y;
			break;
		// An up event reports the last down or move position rather than its own, or -1, -1 when
		// the surface lacks focus.
		case MotionEvent.ACTION_UP:
			if (surface.focused) {
				surface.onTouchUp((int) lastX, (int) lastY);
			}
			else {
				surface.onTouchUp(-1, -1);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			lastX = x;
			lastY = y;
			surface.onTouchMove((int) x, (int) y);
			break;
		default:
			break;
		}

		return true;
	}
}
