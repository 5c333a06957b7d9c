/*
 * Each method forwards to ScreenInfo or DisplayBridge only when WrapperState.resolutionFolder
 * contains "800x480". Otherwise the getters return null and the setters do nothing, so callers
 * must handle a null value. Every call checks the folder name again, so a change to
 * resolutionFolder takes effect on the next call. Value getters U, V, Z and Aa go to ScreenInfo,
 * with Z calling its getCredential. The getters X and Y, both flag setters, setScreenName and
 * initScreen go to DisplayBridge.
 */
package com.solsatra.android.GAND.GloftFIEF;

import com.solsatra.android.GAND.GloftFIEF.crm.DisplayBridge;
import com.solsatra.android.GAND.GloftFIEF.S800x480.ScreenInfo;
import com.solsatra.android.wrapper.WrapperState;

public class ScreenFacade {

    /**
     * A resolutionFolder of null throws NullPointerException here, as in every method below.
     */
    public static String getScreenValueU() {
        if (WrapperState.resolutionFolder.indexOf("800x480") >= 0) {
            return ScreenInfo.getScreenValueU();
        }
        return null;
    }

    public static String getScreenValueV() {
        if (WrapperState.resolutionFolder.indexOf("800x480") >= 0) {
            return ScreenInfo.getScreenValueV();
        }
        return null;
    }

    public static String getScreenValueX() {
        if (WrapperState.resolutionFolder.indexOf("800x480") >= 0) {
            return DisplayBridge.getScreenValueX();
        }
        return null;
    }

    public static String getScreenValueY() {
        if (WrapperState.resolutionFolder.indexOf("800x480") >= 0) {
            return DisplayBridge.getScreenValueY();
        }
        return null;
    }

    public static String getScreenValueZ() {
        if (WrapperState.resolutionFolder.indexOf("800x480") >= 0) {
            return ScreenInfo.getCredential();
        }
        return null;
    }

    public static String getScreenValueAa() {
        if (WrapperState.resolutionFolder.indexOf("800x480") >= 0) {
            return ScreenInfo.getScreenValueAa();
        }
        return null;
    }

    public static void setScreenFlagC(boolean enabled) {
        if (WrapperState.resolutionFolder.indexOf("800x480") >= 0) {
            DisplayBridge.setScreenFlagC(enabled);
        }
    }

    public static void setScreenFlagD(boolean enabled) {
        if (WrapperState.resolutionFolder.indexOf("800x480") >= 0) {
            DisplayBridge.setScreenFlagD(enabled);
        }
    }

    public static void setScreenName(String msg) {
        if (WrapperState.resolutionFolder.indexOf("800x480") >= 0) {
            DisplayBridge.setScreenName(msg);
        }
    }

    /**
     * Performs DisplayBridge's restoreAfterBilling step, and only for the 800x480 folder.
     */
    public static void initScreen() {
        if (WrapperState.resolutionFolder.indexOf("800x480") >= 0) {
            DisplayBridge.restoreAfterBilling();
        }
    }
}
