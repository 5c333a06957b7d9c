package engine.core.settings;

/**
 * The screen that the launcher found: the canvas size that the game draws at, and the device's
 * screen.
 */
public final class AppSettings
{
	public static boolean useMultipleScreens = false;
	public static int canvasWidth;
	public static int canvasHeight;
	public static int screenWidth;
	public static int screenHeight;
	public static double screenInches;
}
