package app.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A mutable image: a bitmap, white when created, and the graphics that draws into it.
 */
public final class AppFlags {

	public Bitmap bitmap;
	private DrawTarget graphics;

	private AppFlags(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static AppFlags create(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A new ARGB_8888 bitmap is transparent, but MIDP mutable images start white, so it is
		// filled with opaque white.
		bitmap.eraseColor(0xFFFFFFFF);
		return new AppFlags(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * One graphics per image, so a clip set on it holds until it is set again.
	 */
	public DrawTarget getGraphics() {
		// Made on first use, and then the same graphics is returned every time.
		if (graphics == null)
			graphics = new DrawTarget(new Canvas(bitmap));
		return graphics;
	}
}
