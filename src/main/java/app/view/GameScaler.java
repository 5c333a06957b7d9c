/*
 * Sizes a back buffer from the display or from an overriding canvas size. Subclasses render into
 * it through onRender, and it is copied to the screen with optional scale, offset and filtering.
 * Key and touch events go to handlers that are picked on first use by SDK level and, for touch, by
 * pointer methods found on the subclass through reflection. Focus changes are queued in
 * pendingEvents and applied by an EventLoop thread, which drives drawState and pauses or resumes
 * the engine. Configuration is held in static fields, so it is shared and outlives any instance.
 */
package app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.solsatra.android.wrapper.ScreenConfig;
import com.solsatra.android.wrapper.WrapperState;

import java.lang.reflect.Method;
import java.util.ArrayList;

import app.core.AppSettings;

/**
 * Base canvas that renders the game, optionally through a back buffer that is
 * scaled onto the screen, and dispatches key, touch and focus events.
 */
public abstract class GameScaler extends GameDelegate {
	public static GameScaler instance;

	/*
	 * USE_BACKBUFFER - if true, the game is rendered into a backbuffer canvas
	 * in onDraw() and subsequently copied/scaled onto the actual screen.
	 * 
	 * Turned off when no valid screen size is known to create the buffer.
	 */
	private static boolean useBackBuffer = true;
	
	/**
	 * Set by createTouchHandler from the subclass's Pointer_GetNumPointers, or to 1 when that
	 * lookup fails.
	 */
	public static int pointerCount = 1;
	
	private static boolean stopped = false;

	/**
	 * A value of -1 means unknown; getWidth and getHeight then fall back to the superclass.
	 */
	private static int screenWidth = -1;
	private static int screenHeight = -1;

	/**
	 * onDraw applies these to the canvas and the touch handler divides them out of touch
	 * coordinates, so the two always use the same values.
	 */
	static float scaleX = 1.0f;
	static float scaleY = 1.0f;

	private static boolean scaleEnabled = false;
	private static boolean keepAspectRatio = false;

	/**
	 * Stored in buffer units, because setViewport divides the screen offset by the current scale.
	 */
	static int offsetX = 0; // used to move things on the screen
	static int offsetY = 0;
	private static int bufferWidth = 0;
	private static int bufferHeight = 0;
	
	private static boolean useCustomBufferSize = false;

	/**
	 * Once set, detectScreenSize keeps the given size instead of reading the display's.
	 */
	private static boolean screenSizeOverridden = false;

	private static AppFlags backBuffer;
	private static Paint bitmapPaint = null; // filtered bitmap drawing
	
	/*
	 * drawState:
	 * 0 - no rendering
	 * 1 - skip one frame, then switch to 2
	 * 2 - render every frame
	 */
	public static int drawState = 0;

	/**
	 * These codes are reported to onKeyDown and onKeyUp in place of the platform's back and menu
	 * key codes.
	 */
	static int backKeyCode = -7;
	static int menuKeyCode = -8;
	/**
	 * When false, keys other than back and menu are not forwarded to the game, though the platform
	 * still receives them.
	 */
	static boolean passThroughKeys = true;

	private KeyEventHandler keyHandler;
	private TouchEventHandler touchHandler;

	private boolean running = false;
	private Method pointerMethod = null;
	
	boolean focused = false;
	
	public GameScaler() {
		instance = this;
		// The back buffer is sized here, so any setCanvasSize or setViewport call must come before
		// construction.
		detectScreenSize();
	}

	/**
	 * If true, backbuffer will be drawn with bitmap filtering (filter=true)
	 * 
	 * @param enable
	 */
	public static void setSmoothScaling(boolean enable) {
		if (enable) {
			if (bitmapPaint == null) {
				bitmapPaint = new Paint();
				bitmapPaint.setFilterBitmap(true);
			}
		} else {
			bitmapPaint = null;
		}
	}

	public static void disablePassThroughKeys(boolean disable) {
		passThroughKeys = !disable;
	}

	/**
	 * Resets the back key code to its default (-7). The argument is ignored.
	 */
	public static void setSoftKeyLeft(int keyCode) {
		backKeyCode = -7;
	}

	/**
	 * Resets the menu key code to its default (-8). The argument is ignored.
	 */
	public static void setSoftKeyRight(int keyCode) {
		menuKeyCode = -8;
	}

	public static void setCanvasSize(int width, int height) {
		screenSizeOverridden = true;
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * Reads the display size unless setCanvasSize overrode it, then checks that the back buffer
	 * matches. It is called from the constructor and on every canvas size change.
	 */
	private static void detectScreenSize() {
		Display display = null;

		Context context = WrapperState.getContext();
		if (context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			if (wm != null) {
				display = wm.getDefaultDisplay();

				if (display != null) {
					if (!screenSizeOverridden) {
						screenWidth = display.getWidth();
						screenHeight = display.getHeight();
					}
					String message = "orientation: " + display.getOrientation();
				} else {
					String message = "Can't detect screen size. display is null!!! Using default: " + screenWidth + "x"
							+ screenHeight;
				}
			} else {
				String message = "Can't detect screen size. windowManager is null!!! Using default: " + screenWidth
						+ "x" + screenHeight;
			}
		} else {
			String message = "Can't detect screen size. context is null!!! Using default: " + screenWidth + "x"
					+ screenHeight;
		}

		if (useBackBuffer) {
			// The buffer is rebuilt only when none exists or its size differs from the screen
			// size; a custom viewport uses bufferWidth by bufferHeight instead.
			if (backBuffer == null || screenWidth != backBuffer.getWidth() || (screenHeight != backBuffer.getHeight())) {
				if (screenWidth > 0 && screenHeight > 0) {
					String message = "Creating buffer " + screenWidth + ", " + screenHeight;
					if (backBuffer != null) {
						// The old bitmap is recycled before its reference is dropped, so its pixel
						// memory is released right away.
						backBuffer.bitmap.recycle();
						backBuffer.bitmap = null;
						backBuffer = null;
					}
					if (useCustomBufferSize)
						backBuffer = AppFlags.create(bufferWidth, bufferHeight);
					else
						backBuffer = AppFlags.create(screenWidth, screenHeight);
				} else {
					// With an unknown size, an existing buffer is kept. With no buffer at all,
					// buffering is switched off, and this class never switches it back on.
					if (backBuffer != null) {
						// do nothing.. the backbuffer is still good
					} else {
						String message = "Can not Creating buffer " + screenWidth + ", " + screenHeight + " ==> Not USE_BACKBUFFER";
						useBackBuffer = false;
					}
				}
			}
		}
	}
	/**
	 * getDeclaredMethod searches the runtime class only, not inherited methods. Any failure,
	 * including a missing setter after the counter was found, leaves pointerCount at 1.
	 */
	private TouchEventHandler createTouchHandler() {
		Method pointerMethod = null;
		Method pointerCurPointerMethod = null;
		try
		{
			Class<?> curClass = getClass();
			pointerMethod = curClass.getDeclaredMethod("Pointer_GetNumPointers");
			if (!pointerMethod.isAccessible())
	            pointerMethod.setAccessible(true);

			pointerCurPointerMethod = curClass.getDeclaredMethod("Pointer_SetCurrentPointer", int.class);
			if (!pointerCurPointerMethod.isAccessible())
				pointerCurPointerMethod.setAccessible(true);
			pointerCount = ((Integer) pointerMethod.invoke(this)).intValue();
		}
		catch (Exception e)
		{
			String message = "Exception get num pointer:" + e.toString();
			pointerCount = 1;
		}
		String message = "Num pointer:"+ pointerCount;
		TouchEventHandler res = null;
		// Multi-touch needs both a count other than 1 and the setter. Below API 5 (ECLAIR) single
		// touch is used anyway; APIs 5 to 7 get MultiTouchHandler, and API 8 (FROYO) and later get
		// ModernMultiTouchHandler.
		if (pointerCount != 1 && pointerCurPointerMethod != null) {
			int sdk = Integer.parseInt(Build.VERSION.SDK);

			if (sdk < Build.VERSION_CODES.ECLAIR) {
				res = new SingleTouchHandler(this);
			} else {
				if (sdk < Build.VERSION_CODES.FROYO)
					res = new MultiTouchHandler(this, pointerCurPointerMethod);
				else
					res = new ModernMultiTouchHandler(this, pointerCurPointerMethod);
			}
		} else {
			res = new SingleTouchHandler(this);
		}
		return res;
	}

	
	public static boolean supportsMultiTouch() {
		return false;
	}

	/**
	 * With keepAspectRatio set, setScale(2.0f, 1.5f) stores 1.5 on both axes. Every call turns
	 * scaling on.
	 */
	public static void setScale(float sx, float sy) {
		if (keepAspectRatio)
			sx = sy = Math.min(sx, sy);
		scaleX = sx;
		scaleY = sy;
		scaleEnabled = true;
	}

	public static void setScalingEnabled(boolean enable) {
		scaleEnabled = enable;
	}

	/**
	 * With keep set, later setScale calls apply the smaller scale to both axes.
	 */
	public static void setKeepAspectRatio(boolean keep) {
		keepAspectRatio = keep;
	}

	public static void setViewport(int x, int y, int width, int height) {

		// The offset is divided by the current scale, so setScale must come first. With scaleX 2,
		// x = 100 gives offsetX 50, which the scaled canvas draws at screen pixel 100. The new
		// buffer size takes effect at the next detectScreenSize.
		offsetX = (int) (x / scaleX);
		offsetY = (int) (y / scaleY);
		bufferWidth = width;
		bufferHeight = height;
		useCustomBufferSize = true;
	}

	protected static void onKeyRepeat() {
	}

	protected void onTouchDown(int x, int y) {
	}

	protected void onTouchMove(int x, int y) {
	}

	
	protected void onTouchUp(int x, int y) {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	protected abstract void onRender(DrawTarget graphics);
	
	@Override
	public final void setFocus(boolean focus) {
		// Only a real change is queued. focused is updated immediately, so repeated calls with the
		// same value stop here and never reach the queue.
		if (this.focused != focus) {
			synchronized (pendingEvents) {
				pendingEvents.add(new Boolean(focus));
			}
			 
			if (eventThreadRunning == false) {
				eventThreadRunning = true;
				new Thread(new EventLoop(this)).start();
			}
			 
			this.focused = focus;
		}
	 }

	@Override
	public final int getHeight() {
		return screenHeight == -1 ? super.getHeight() : screenHeight;
	}

	@Override
	public final int getWidth() {
		return screenWidth == -1 ? super.getWidth() : screenWidth;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// Nothing is drawn, and the frame callback does not run, while the app is paused or before
		// focus has been gained.
		if (AppSettings.paused || (drawState == 0))
			return;
		if (!useBackBuffer) {
			// Without a buffer, onRender runs in both state 1 and state 2, and drawState is not
			// advanced.
			onRender(new DrawTarget(canvas));
		} else {
			DrawTarget g = backBuffer.getGraphics();
			Canvas bufferCanvas = g.canvas;

			// State 1 skips rendering but still copies the buffer's previous contents to the
			// screen, then moves to state 2.
			if(drawState == 1) {
				drawState++;
			} else if (drawState != 0) {
				onRender(g);
			}

			if (scaleEnabled) {
				canvas.save();
				canvas.scale(scaleX, scaleY);
			}

			if (backBuffer != null && backBuffer.bitmap != null)
				canvas.drawBitmap(backBuffer.bitmap, offsetX, offsetY, bitmapPaint);

			if (scaleEnabled) {
				canvas.restore();
			}

			// Resets the clip to the whole buffer, so a clip set during onRender does not limit
			// the next frame.
			g.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
		}

		if (GameCallbacks.callback != null) {
			GameCallbacks.callback.run();
		}
	}

	protected void onKeyDown(int keyCode) {
	}

	protected void onKeyUp(int keyCode) {
	}

	@Override
	public final boolean onKeyEvent(KeyEvent event) {
		// Below API 5 (ECLAIR), LegacyKeyHandler is used because it avoids KeyEvent.startTracking.
		if (keyHandler == null) {
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR)
				keyHandler = new LegacyKeyHandler(this);
			else
				keyHandler = new ModernKeyHandler(this);
		}
		return keyHandler.onKeyEvent(event);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (touchHandler == null) {
			touchHandler = createTouchHandler();
		}
		return touchHandler.onTouchEvent(event);
	}

	@Override
	public final void onWindowFocusChanged(boolean windowFocused) {
		String message = "Canvas.onWindowFocusChanged: " + windowFocused;
		setFocus(windowFocused);
	}

	/**
	 * Triggers a repaint (call to onDraw) as soon as possible. Does not call
	 * onDraw directly
	 */
	public final void requestRedraw() {
		postInvalidate();
	}

	/**
	 * setFocus sets this when it starts an EventLoop; that loop clears it, under the queue lock,
	 * when the queue empties.
	 */
	public boolean eventThreadRunning = false;
	/**
	 * Holds focus changes in arrival order, with true meaning gained. Every access in this package
	 * locks on this list.
	 */
	public ArrayList<Boolean> pendingEvents = new ArrayList<Boolean>();
	
	@Override
	protected void onSizeChanged(int width, int height) {

	}
	
	@Override
	public final void onCanvasSizeChanged(int width, int height) {
		String message = "Canvas.onSizeChange: " + width + ", " + height;

		GameScaler.detectScreenSize();

		// swap width and height unless the reported size contradicts the
		// declared orientation
		int temp;
		// For example, with orientation "portrait", a reported size of 800 by 480 becomes 480 by
		// 800.
		if ((ScreenConfig.orientation.compareTo("sensorLandscape") == 0 && width < height)
				|| (ScreenConfig.orientation.compareTo("portrait") == 0 && width > height)) {
			temp = width;
			width = height;
			height = temp;
		}

		String sizeMessage = "Canvas.onSizeChange: " + width + ", " + height + " orientation:" + ScreenConfig.orientation;

		onSizeChanged(width, height);
	}

}
