package com.solsatra.android.GAND.GloftFIEF.S800x480;

/**
 * The codes of the profile requests, which ScreenInfo hands back with their answers.
 */
public final class RequestIds
{
    /**
     * Each code comes back to onResult with its answer, so the codes must stay distinct from one
     * another.
     */
    public static final int GET = 1;
    public static final int SET = 2;
    public static final int DELETE = 3;
}
