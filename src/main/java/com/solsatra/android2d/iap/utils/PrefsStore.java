package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.BillingBase;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billing.PurchaseProfile;

/**
 * Keeps purchase state in private SharedPreferences. Slots are indexes into keyNames, and
 * non-empty values are encrypted with deviceKey before writing.
 */
public final class PrefsStore implements BillingBase
{
    public static void putPref(String key,String value)
    {
        try
        {
            Context context = AndroidHelper.getContext();
            SharedPreferences prefs = context.getSharedPreferences(AndroidHelper.getString(R.string.k_RmsPrefsName), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();

            // null and "" are written unencrypted. commit() writes synchronously, and any failure
            // is swallowed, so a write can be lost silently.
            edit.putString(key,value != null && !value.equals("") ? TeaCipher.encryptHex(value, PrefsStore.deviceKey()) : value);
            edit.commit();
        }
        catch(Exception localException)
        {
        }
    }

    /**
     * Each value is followed by ";", so {"a","b"} becomes "a;b;" and null becomes "". The string
     * is encrypted twice: encryptDefault here, then deviceKey in putPref.
     */
    public static void saveArray(String[] paramArray)
    {
        String str1 = "";
        if (paramArray != null)
        {
            for (int i = 0; i < paramArray.length; i++)
            {
                str1 = str1 + paramArray[i] + ";";
            }
        }
        PrefsStore.putPref(keyNames[19], TeaCipher.encryptDefault(str1));
    }

    public static void saveProfile(PurchaseProfile profile)
    {
        PrefsStore.saveIndexed(profile.billingType, 20);
        PrefsStore.saveIndexed(profile.footer, 21);
        PrefsStore.saveIndexed(profile.url, 22);
        PrefsStore.saveIndexed(profile.buttonLabelA, 23);
        PrefsStore.saveIndexed(profile.proxyServer, 24);
        PrefsStore.saveIndexed(profile.proxyPort, 25);
        PrefsStore.saveIndexed(profile.gameName, 26);
        // A decimal comma becomes a point, so "1,99" is stored as "1.99".
        PrefsStore.saveIndexed(profile.price != null ? profile.price.replace(',', '.') : profile.price, 8);
    }

    /**
     * Returns "" for a missing key, an empty value or any failure, and otherwise the decrypted
     * value.
     */
    public static String getPref(String key)
    {
        String str = "";
        try
        {
            Context localContext = AndroidHelper.getContext();
            SharedPreferences prefs = localContext.getSharedPreferences(AndroidHelper.getString(R.string.k_RmsPrefsName), Context.MODE_PRIVATE);
            String str1 = prefs.getString(key, str);
            if (str1 != null && !str1.equals(str))
            {
                return TeaCipher.decryptHex(str1, PrefsStore.deviceKey());
            }
            return str;
        }
        catch (Exception localException)
        {
        }
        return str;
    }

    public static void savePrice(String price)
    {
        PrefsStore.putPref(PrefsStore.keyNames[8], price);
    }

    public static void saveProfileId(String profileId)
    {
        PrefsStore.putPref(PrefsStore.keyNames[9], profileId);
    }

    public static void saveCurrency(String currency)
    {
        PrefsStore.putPref(PrefsStore.keyNames[13], currency);
    }

    public static void saveEncryptedSlot18(String amount)
    {
        PrefsStore.putPref(PrefsStore.keyNames[18], TeaCipher.encryptDefault(amount));
    }

    public static void saveItemName(String details)
    {
        PrefsStore.putPref(PrefsStore.keyNames[11], details);
    }

    public static void savePurchaseId(String purchaseId)
    {
        PrefsStore.putPref(PrefsStore.keyNames[34], purchaseId);
    }

    public static String getSlot(int slot)
    {
        return PrefsStore.getPref(PrefsStore.keyNames[slot]);
    }

    public static void saveFlowCode(int flowCode)
    {
        PrefsStore.putPref(PrefsStore.keyNames[40], "" + flowCode);
    }

    /**
     * Every stored value depends on this key, so changing how it is derived makes earlier values
     * decrypt differently.
     */
    private static String deviceKey()
    {
        String str1 = IapManager.getJadValue(AndroidHelper.getString(R.string.k_kdefaultKey));
        String str2 = "";
        try
        {
            if (IapManager.getFlavor() != 2) {
                str2 = DeviceInfo.getIdentifier("IMEI");
            } else {
                str2 = DeviceInfo.getIdentifier("HDIDFV");
            }
            if (str2 != null && str2.equals("")) {
                str1 = str2;
            }
            // The key is cut to at most 16 characters.
            if (str1.length() > 16) {
                str1 = str1.substring(0, 16);
            }
            return str1;
        }
        catch (Exception e)
        {
        }
        return str1;
    }

    /**
     * Returns -1 when the slot is missing or not a number.
     */
    public static int getSlot2AsInt()
    {
        String str = PrefsStore.getPref(PrefsStore.keyNames[2]);
        if ((str == null) || (str.length() == 0)) {
            return -1;
        }
        try
        {
            return Integer.parseInt(str);
        }
        catch (Exception localException) {}
        return -1;
    }

    /**
     * Returns the text before the first '_', or null when there is none or the value starts with
     * '_'.
     */
    public static String getSlot7Prefix()
    {
        String str1 = PrefsStore.getPref(PrefsStore.keyNames[7]);
        if (str1 != null)
        {
            int i = str1.indexOf('_');
            if (i > 0)
            {
                String str2 = str1.substring(0, i);
                return str2;
            }
        }
        return null;
    }

    public static String getPriceOrEmpty()
    {
        String str = PrefsStore.getPref(PrefsStore.keyNames[8]);
        if (str == null) {
            return "";
        }
        return str;
    }

    public static String getSlot13OrEmpty()
    {
        String str = PrefsStore.getPref(PrefsStore.keyNames[13]);
        if (str == null) {
            return "";
        }
        return str;
    }

    public static long getEncryptedSlot18AsLong()
    {
        String str1 = PrefsStore.getPref(PrefsStore.keyNames[18]);
        if ((str1 == null) || (str1.length() == 0)) {
            return 0L;
        }
        // Undoes the extra encryptDefault layer from saveEncryptedSlot18. A missing or non-numeric
        // value gives 0.
        String str2 = TeaCipher.decryptDefault(str1);
        try
        {
            return Long.parseLong(str2);
        }
        catch (Exception localException) {}
        return 0L;
    }

    public static boolean isSlot0Set()
    {
        String str = PrefsStore.getPref(PrefsStore.keyNames[0]);
        return (str != null) && (str.equals("1"));
    }

    public static boolean isWapPending()
    {
        String str = PrefsStore.getPref(PrefsStore.keyNames[4]);
        return (str != null) && (str.equals("1"));
    }

    public static String getDeviceKeyOrEmpty()
    {
        String str = PrefsStore.getPref(PrefsStore.keyNames[1]);
        if (str == null) {
            return "";
        }
        return str;
    }

    public static boolean isSlot5Set()
    {
        String str = PrefsStore.getPref(PrefsStore.keyNames[5]);
        return (str != null) && (str.equals("1"));
    }

    public static boolean isDemoAvailable()
    {
        boolean bool = false;
        try
        {
            Context localContext = AndroidHelper.getContext();
            SharedPreferences localSharedPreferences = localContext.getSharedPreferences(AndroidHelper.getString(R.string.k_DemoPrefsName), 0);
            bool = localSharedPreferences.getBoolean(AndroidHelper.getString(R.string.k_DemoRecord), true);
        }
        catch (Exception localException) {}
        // The record defaults to true, so the demo counts as available only once false is stored.
        // Any failure counts as unavailable.
        return !bool;
    }

    public static String getSlot11OrNull()
    {
        String str = PrefsStore.getPref(PrefsStore.keyNames[11]);
        if (str == "") {
            return null;
        }
        return str;
    }

    public static String getSlot15OrNull()
    {
        String str = PrefsStore.getPref(PrefsStore.keyNames[15]);
        if (str == "") {
            return null;
        }
        return str;
    }

    public static void incrementSlot17()
    {
        int i = PrefsStore.getSlot17Int();

        i++;
        // An empty slot reads as 1, so the first increment stores 2.
        PrefsStore.putPref(PrefsStore.keyNames[17], "" + (i));
    }

    public static int getSlot17Int()
    {
        String str = PrefsStore.getPref(PrefsStore.keyNames[17]);
        return str != "" ? AndroidHelper.toInt(str) : 1;
    }

    public static String getPurchaseIdOrNull()
    {
        String str = PrefsStore.getPref(PrefsStore.keyNames[34]);
        if (str == "") {
            return null;
        }
        return str;
    }

    /**
     * The session's cached transaction key and device token (slots 41 and 42).
     */
    public static void setTransactionKey(String key)
    {
        PrefsStore.saveIndexed(key, 41);
    }

    public static void setDeviceToken(String token)
    {
        PrefsStore.saveIndexed(token, 42);
    }

    /**
     * The Amazon account of the purchase (slot 27), or "".
     */
    public static String getAmazonUserId()
    {
        return PrefsStore.getSlot(27);
    }

    /**
     * The number that the purchase SMS was sent from (slot 35), or "".
     */
    public static String getSavedMsisdn()
    {
        return PrefsStore.getSlot(35);
    }

    /**
     * The purchase SMS that were sent (slot 37), as SmsResultReceiver counts them.
     */
    public static int getLaunchCount()
    {
        return Math.max(0, AndroidHelper.toInt(PrefsStore.getSlot(37)));
    }

    /**
     * A negative stored count is taken as 0 before adding 1.
     */
    public static void markSmsSent()
    {
        PrefsStore.saveIndexed(String.valueOf(getLaunchCount() + 1), 37);
    }

    /**
     * slot must be a valid index into keyNames.
     */
    public static void saveIndexed(String value, int slot)
    {
        PrefsStore.putPref(PrefsStore.keyNames[slot], value);
    }
}
