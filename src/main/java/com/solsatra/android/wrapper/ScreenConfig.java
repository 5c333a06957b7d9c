package com.solsatra.android.wrapper;

/**
 * Launcher configuration: written by Start, read by ScreenLauncher and the game canvas.
 */
public final class ScreenConfig
{
	/**
	 * The sensor may choose either landscape direction.
	 */
	public static String orientation = "sensorLandscape";
	public static boolean singleAxisAutoAlign = false;
	public static boolean autoAlign = false;
	public static boolean useRealScreenSize = false;

	/**
	 * Strings start empty, not null, so readers can test their length directly.
	 */
	public static String extraArgs = "";
	public static boolean useSplash;
	public static boolean debugLog;
	public static boolean useTracking;
	public static boolean useAds;
	public static boolean useCloudSave;
	public static boolean useSocial;
	public static boolean showLoading;
	public static boolean checkStorage;
	public static String platformCode = "";
	public static boolean useBeta;
	public static boolean useDemo;
	public static String gameCode = "";
	public static String productCode = "";
	public static String productVariantCode = "";
	public static boolean useDefaults;
	public static boolean useOverlay;
	public static String buildTag = "";
	public static boolean useVersionCheck;
	public static int launchMode;
	public static boolean useGameCenter;
	public static boolean usePush;
	public static boolean useVideo;
	public static boolean useRating;
	public static boolean enableLaunch;
	public static int defaultIndex;
	public static boolean restartPending;
	public static String pendingAction = "";
	public static String pendingData = "";
	public static boolean relaunch;
}
