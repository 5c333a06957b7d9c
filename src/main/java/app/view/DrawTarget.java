package app.view;

import android.graphics.Canvas;

/**
 * MIDP graphics over an Android canvas.
 */
public class DrawTarget {

	public Canvas canvas;

	public DrawTarget(Canvas canvas) {
		this.canvas = canvas;
		canvas.save();
	}

	/**
	 * Replaces the clip: the canvas goes back to its saved state, then clips to the rectangle.
	 */
	public void setClip(int x, int y, int width, int height) {
		canvas.restore();
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
	}
}
