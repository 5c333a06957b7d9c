/*
 * Looks up terms-and-conditions text for a profile in a table that loadTncText fills from an
 * embedded asset. Keys combine the profile's tncProfileSet, the delivery kind (http or psms) and a
 * lowercase language, with fallbacks to English and then to set 0. The support number and line
 * breaks are filled into the text that is found.
 */
package com.solsatra.android2d.iap.carrier;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;

import java.util.Hashtable;
import java.util.Locale;

public final class TncText {
    private static Hashtable<String, String> tncTable = new Hashtable<>();

    public static String getTncText(ItemData itemData) {
        String str;
        String str2 = itemData.deliveryType;
        String language = IapManager.getLanguage();
        String str3 = itemData.support;
        // Any delivery type other than http, in any letter case, counts as psms.
        if (str2.equalsIgnoreCase("http")) {
            str = "http";
        } else {
            str = "psms";
        }
        // Locale.US keeps the lowercasing independent of the device locale; Arabic falls back to
        // English text.
        String lowerCase = language.toLowerCase(Locale.US);
        if (lowerCase.equals("ar")) {
            lowerCase = "en";
        }
        // Lookup order for set 3, HTTP and French: 3_tnc_http_fr, 3_tnc_http_en, 0_tnc_http_fr,
        // then 0_tnc_http_en; null if none exists.
        String str4 = "" + itemData.tncProfileSet + "_tnc_" + str + "_" + lowerCase;
        if (tncTable.containsKey(str4)) {
            String str5 = tncTable.get(str4);
            if (str5 == null) {
                return null;
            }
            // The <support_number> placeholder becomes the profile's support value, and each
            // literal backslash-n becomes a line separator.
            return str5.replace("<support_number>", str3).replace("\\n", System.getProperty("line.separator"));
        }
        String str6 = "" + itemData.tncProfileSet + "_tnc_" + str + "_en";
        if (tncTable.containsKey(str6)) {
            String str7 = tncTable.get(str6);
            if (str7 == null) {
                return null;
            }
            return str7.replace("<support_number>", str3).replace("\\n", System.getProperty("line.separator"));
        }
        String str8 = "0_tnc_" + str + "_" + lowerCase;
        if (tncTable.containsKey(str8)) {
            String str9 = tncTable.get(str8);
            if (str9 == null) {
                return null;
            }
            return str9.replace("<support_number>", str3).replace("\\n", System.getProperty("line.separator"));
        }
        String str10 = tncTable.get("0_tnc_" + str + "_en");
        if (str10 == null) {
            return null;
        }
        return str10.replace("<support_number>", str3).replace("\\n", System.getProperty("line.separator"));
    }

    /**
     * Replaces the table only when the asset has text, splitting each line at its first ';' into
     * key and text. A line without ';' makes substring throw StringIndexOutOfBoundsException out
     * of this method, and a repeated key keeps its last text.
     */
    public static void loadTncText() {
        byte[] data = AndroidHelper.readAsset(IapManager.getJadValue(AndroidHelper.getString(R.string.k_EmbeddedTNCPath)), true);
        if (data != null) {
            String str = new String(data);
            if (!str.equals("")) {
                String[] split = str.split("\n");
                tncTable.clear();
                for (int i = 0; i < split.length; i++) {
                    int indexOf = split[i].indexOf(";");
                    tncTable.put(split[i].substring(0, indexOf), split[i].substring(indexOf + 1));
                }
            }
        }
    }
}
