package game.engine.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Game and JAD settings that the launcher writes before the game starts.
 */
public final class GameSettings
{
	public static Activity launcherActivity;
	/** The running game, which the warning screen releases and quits. */
	public static platform.compat.app.AppSettings gameInstance;
	/**
	 * This stays false until the launcher sets it.
	 */
	public static boolean launched = false;
	/**
	 * These start empty, not null, so readers can use them before the launcher writes them.
	 */
	public static String VERSION = "";
	public static String versionName = "";
	public static String igpCode;
	public static int qualityLevel;

	public static boolean useAccelerometer;
	public static boolean useVibration;
	public static boolean useKeyboard;
	public static boolean useTrackball;
	public static boolean useCamera;
	public static boolean useSound;
	public static boolean useMusic;
	public static boolean useOnlineScores;
	public static boolean useOnlineService;
	public static boolean useXplayer;
	public static boolean useNews;
	public static boolean useSocialLogin;
	public static boolean useSharing;
	public static boolean useWelcomeScreen;
	public static boolean igpEnabled;

	public static boolean iapEnabled;
	public static boolean iapShopEnabled;
	public static String iapMode = "";
	public static boolean iapSmsEnabled;
	public static boolean iapCarrierEnabled;
	public static boolean iapWapEnabled;
	public static String iapServer = "";
	public static boolean iapTestMode;
	public static boolean iapDebug;
	public static boolean iapRestore;
	public static boolean iapValidate;
	public static boolean iapCache;
	public static boolean iapSandbox;
	public static boolean iapPromo;

	/**
	 * A JAD attribute, kept as meta-data of the application in its manifest; null when it is not
	 * there.
	 */
	public static String getSetting(Context context, String key)
	{
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest has none. getString gives null for a value that
			// is not a string, such as a number-looking one.
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (Exception e) {
			return null;
		}
	}
}
