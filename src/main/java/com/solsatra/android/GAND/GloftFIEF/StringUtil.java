/*
 * normalize returns its argument unchanged in every case, null included; the class adds this
 * method to the GameConfig settings.
 */
package com.solsatra.android.GAND.GloftFIEF;

public final class StringUtil extends GameConfig {
    public static String normalize(String input) {
        if (input != null && input.equals("")) {
            return input;
        }
        return input;
    }
}
