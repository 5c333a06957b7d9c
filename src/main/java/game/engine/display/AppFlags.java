package game.engine.display;

/**
 * Device flags: set by the launcher when the device model, resolution or firmware is in its
 * optimisation lists.
 */
public final class AppFlags
{
	public static boolean optimizeForDevice = false;

	/**
	 * The second flag has no reader in this program.
	 */
	public static void setFlags(boolean optimize, boolean other)
	{
		// Only the first flag is stored.
		optimizeForDevice = optimize;
	}
}
