package app.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * MIDP graphics over an Android canvas.
 */
public class DrawTarget {

	public Canvas canvas;

	/**
	 * The current colour, for the game library's drawing calls.
	 */
	public final Paint paint = new Paint();

	private final Rect clip = new Rect();

	public DrawTarget(Canvas canvas) {
		this.canvas = canvas;
		// This save gives the first setClip a state to restore. Without it, restore would
		// outnumber save and the canvas would throw.
		canvas.save();
		paint.setColor(0xFF000000);
	}

	/**
	 * Replaces the clip: the canvas goes back to its saved state, then clips to the rectangle.
	 */
	public void setClip(int x, int y, int width, int height) {
		// Restoring first makes the clip a replacement: clipRect alone could only narrow the clip
		// already set.
		canvas.restore();
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
	}

	/**
	 * MIDP colours are RGB and opaque.
	 */
	public void setColor(int rgb) {
		// Alpha is forced to opaque, so any alpha bits the game passes are ignored.
		paint.setColor(0xFF000000 | rgb);
	}

	public int getClipX() {
		// Every getter refills the shared rect, so each call reads the clip as it is now.
		canvas.getClipBounds(clip);
		return clip.left;
	}

	public int getClipY() {
		canvas.getClipBounds(clip);
		return clip.top;
	}

	public int getClipWidth() {
		canvas.getClipBounds(clip);
		return clip.width();
	}

	public int getClipHeight() {
		canvas.getClipBounds(clip);
		return clip.height();
	}
}
