package engine.core.settings;

/**
 * The screen that the launcher found: the canvas size that the game draws at, and the device's
 * screen; and the billing's dialog and SMS states.
 */
public final class AppSettings
{
	/**
	 * This stays off unless the launcher sets it.
	 */
	public static boolean useMultipleScreens = false;
	/**
	 * Scale is screen over canvas. Example: 1280x720 over 800x480 gives 1.6 by 1.5.
	 */
	public static int canvasWidth;
	public static int canvasHeight;
	public static int screenWidth;
	public static int screenHeight;
	public static double screenInches;
	/** The billing's dialogs: 1 while one shows, 2 once it is closed. */
	public static int dialogMode;
	/** The purchase SMS: 1 while it is sent, 2 once that ended. */
	public static int smsSendState;
	/** The card purchase: 2 once the browser has it. */
	public static int purchaseState;
}
