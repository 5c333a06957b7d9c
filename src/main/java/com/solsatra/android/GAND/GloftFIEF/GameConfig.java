/*
 * Public static settings that can be changed at run time: event and buffer limits, a retry count,
 * delays and timeouts in milliseconds, and debug and trial flags.
 */
package com.solsatra.android.GAND.GloftFIEF;

public class GameConfig {
    public static int maxEventsPerPackage = 99;
    public static int pollIntervalMs = 5000;
    public static int bufferSize = 20;
    public static int retryCount = 3;
    public static int timeoutMs = 30000;
    public static int shortDelayMs = 3000;
    public static boolean DEBUG = false;
    public static int pollDelayMs = 5000;
    public static boolean isTrial = false;
    public static boolean isDebugBuild = false;
}
