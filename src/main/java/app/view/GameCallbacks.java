package app.view;

/**
 * A hook run after every frame that the canvas draws; none is set by default.
 */
public final class GameCallbacks {
	/**
	 * Static, so one hook serves every view. Null means no hook runs.
	 */
	public static Runnable callback = null;
}
