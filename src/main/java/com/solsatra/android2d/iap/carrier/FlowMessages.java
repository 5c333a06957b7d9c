/*
 * Builds purchase-flow message text from a key/value table that loadFlowText fills from an
 * embedded asset. The table holds both per-operator lists of message keys and the templates those
 * keys name. formatMessageForLanguage picks a list by operator id and language, picks a key by
 * index, and fills the template with the item's name, price, bill type and related values. The two
 * formatMessage overloads only supply the default item type and the current language, and
 * getOperatorId maps a profile to the operator id that selects the list.
 */
package com.solsatra.android2d.iap.carrier;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;

import java.util.Hashtable;

public final class FlowMessages {
    /**
     * Filled only by loadFlowText and never cleared, so every format call returns an empty string
     * until a load has run.
     */
    private static Hashtable<String, String> messageTable = new Hashtable<>();

    public static String formatMessage(ItemData itemData, int index) {
        return formatMessageWithDefault(itemData, index, AndroidHelper.getString(R.string.k_ItemCash));
    }

    public static String formatMessageWithDefault(ItemData itemData, int index, String itemType) {
        return formatMessageForLanguage(itemData, index, itemType, IapManager.getLanguage());
    }

    /**
     * Returns the item's message at index, localized; empty string when no text exists. The loop
     * runs at most twice: a missing message 6 retries as message 1.
     */
    public static String formatMessageForLanguage(ItemData itemData, int index, String itemType, String language) {
        while (messageTable != null && itemData != null) {
            // Arabic falls back to English for messages 0 to 3, 6 and 7; other indexes stay
            // Arabic.
            if (language.equalsIgnoreCase("AR") && (index == 1 || index == 2 || index == 3 || index == 0 || index == 6 || index == 7)) {
                language = "EN";
            }
            // ARM uses the Arabic list for message 0 only.
            if (language.equalsIgnoreCase("ARM") && index == 0) {
                language = "AR";
            }
            int operatorId = itemData.operatorId;
            // Operator 18 reuses operator 8's messages 1 and 6 at low prices: a gamePrice of 49.0
            // switches to 8, while 50.5 keeps 18.
            if (operatorId == 18 && itemData.gamePrice <= 50.0f && (index == 1 || index == 6)) {
                operatorId = 8;
            }
            String lang;
            // Operators 20 and 27 force Polish and Thai for messages 1, 2, 3, 6 and 7, whatever
            // the caller's language; these checks see the id after the 18-to-8 change.
            if (operatorId == 20 && (index == 1 || index == 2 || index == 3 || index == 6 || index == 7)) {
                lang = "PL";
            } else {
                lang = language;
            }
            if (operatorId == 27 && (index == 1 || index == 2 || index == 3 || index == 6 || index == 7)) {
                lang = "TH";
            }
            String variant = "";
            itemType = itemType.toLowerCase();
            String priceText = ItemCatalog.getPrice(itemData, itemType) + " " + ItemCatalog.getCurrencyValue(itemData, itemType);
            // For real-money item types, the price-and-currency text is replaced by a name from
            // ItemCatalog.getNameForLang in the chosen language.
            if (ItemCatalog.isRealMoneyItem(itemType)) {
                priceText = ItemCatalog.getNameForLang(itemType, 0, lang);
            }
            // Writing the final language back means a retry from message 6 to 1 starts from the
            // already remapped, uppercase language.
            language = lang.toUpperCase();
            // Look up the message list: item type + language, then English, then the defaults of type 8
            String messageKeys = messageTable.get(operatorId + "_" + language);
            // Example: operator 13 in German tries 13_DE, 13_EN, 8_DE and then 8_EN; the result is
            // empty only when all four are missing.
            if (messageKeys == null) {
                messageKeys = messageTable.get(operatorId + "_EN");
                if (messageKeys == null) {
                    messageKeys = messageTable.get("8_" + language);
                    if (messageKeys == null) {
                        messageKeys = messageTable.get("8_EN");
                        if (messageKeys == null) {
                            return "";
                        }
                    }
                }
            }
            // An entry holds message keys separated by ';', picked by index; e.g. "a;b;c" with index 1
            // gives key "b".
            String[] split = messageKeys.split(";");
            // An index past the end of the list gives an empty string and does not fall back to
            // another list.
            if (index >= split.length) {
                return "";
            }
            String messageKey = split[index];
            // The chosen key is looked up in the same table, which therefore holds templates
            // alongside the lists.
            String template = messageTable.get(messageKey);
            if (template != null) {
                // Only operator 6 fills the variant: a gamePrice of 4.99 gives "1" and 5.01 gives
                // "2"; every other operator passes an empty string.
                if (operatorId == 6) {
                    variant = itemData.gamePrice > 5.0f ? "2" : "1";
                }
                String profileName = itemData.name;
                // pricePoint must be an integer string; a NumberFormatException from parseInt is
                // not caught here and reaches the caller.
                String localizedName = ItemCatalog.getLocalizedName(itemType, Integer.parseInt(itemData.pricePoint));
                String amount = Long.toString(ItemCatalog.getPrice(itemData, itemType));
                // The template receives six values in this fixed order: profile name, price text,
                // variant, bill type, localized name, bare price amount.
                String message = AndroidHelper.formatString(template, new String[]{profileName, priceText, variant, itemData.billType, localizedName, amount});
                if (index == 1 || index == 6) {
                    message = message.replace("|", "");
                }
                // Turns the two-character sequence backslash-n from the asset into real line
                // breaks, except in message 1 of flow 17, where it stays literal.
                if (index != 1 || itemData.flowId != 17) {
                    message = message.replace("\\n", System.getProperty("line.separator"));
                }
                return message;
            }
            // When the template is missing, only message 6 loops again as message 1; a second miss
            // returns empty.
            if (index != 6) {
                return "";
            }
            // No text for message 6: fall back to message 1
            index = 1;
        }
        // Reached when itemData is null.
        return "";
    }

    /**
     * Parses the asset line by line, with the text before the first ';' as key and the rest as
     * value, so "k;a;b" stores key k with value "a;b". Lines without ';' are skipped, and a
     * repeated key keeps its last value.
     */
    public static void loadFlowText(boolean fromFilteredProfiles) {
        byte[] data = AndroidHelper.readAsset(IapManager.getJadValue(AndroidHelper.getString(R.string.k_EmbeddedFlowTextPath)), true);
        if (data != null) {
            for (String line : new String(data).split("\n")) {
                int indexOf = line.indexOf(';');
                if (indexOf != -1) {
                    messageTable.put(line.substring(0, indexOf), line.substring(indexOf + 1));
                }
            }
        }
        if (fromFilteredProfiles) {
            ItemData firstFilteredProfile = ProfileManager.getFirstFilteredProfile();
            if (firstFilteredProfile != null) {
                int operatorId = firstFilteredProfile.operatorId;
            }
        } else {
            ItemData profile = OfflineCheck.getProfile(0);
            if (profile != null) {
                int operatorId = profile.operatorId;
            }
        }
    }

    /**
     * Maps a profile to an operator id from its lowercased name and a "countryCode:network" key;
     * the first matching rule wins and 8 is the default. For example, an HTTP profile whose name
     * contains vodafone, with key 34:ES and a flowId other than 17, passes every earlier rule and
     * returns 9.
     */
    public static int getOperatorId(ItemData itemData) {
        try {
            String str = itemData.name.toLowerCase();
            String str2 = itemData.country.countryCode + ":" + itemData.country.network;
            // Open-market names are mapped only for the countries listed here; any other
            // open-market profile falls through to the rules below, so one with key 48:PL still
            // gets 20.
            if (str.indexOf("open market") != -1) {
                if (str2.equals("90:TR")) {
                    return 3;
                }
                if (str2.equals("33:FR")) {
                    return 6;
                }
                if (str2.equals("420:CZ")) {
                    return 19;
                }
                if (str2.equals("359:BG")) {
                    return 28;
                }
                if (str2.equals("381:RS")) {
                    return 29;
                }
                if (str2.equals("40:RO")) {
                    return 30;
                }
                if (str2.equals("36:HU")) {
                    return 31;
                }
                if (str2.equals("421:SK")) {
                    return 32;
                }
                if (str2.equals("387:BA")) {
                    return 33;
                }
                if (str2.equals("385:HR")) {
                    return 34;
                }
                if (str2.equals("386:SI")) {
                    return 35;
                }
                if (str2.equals("380:UA")) {
                    return 36;
                }
            }
            if (str2.equals("48:PL")) {
                return 20;
            }
            if (str2.equals("62:ID")) {
                return str.indexOf("telkomsel") != -1 ? 11 : 24;
            }
            if (str2.equals("61:AU") && str.indexOf("vodafone") != -1) {
                return 16;
            }
            if (str2.equals("55:BR")) {
                return 15;
            }
            if (str2.equals("46:SE")) {
                return 18;
            }
            if (str2.equals("94:LK")) {
                return 22;
            }
            if (str2.equals("7:RU") && str.indexOf("beeline") != -1) {
                return 8;
            }
            if (str2.equals("7:RU") && str.indexOf("megafon") != -1) {
                return 8;
            }
            if (str2.equals("7:RU") && str.indexOf("mts") != -1) {
                return 8;
            }
            if (str2.equals("420:CZ") && str.indexOf("t-mobile") != -1) {
                return 19;
            }
            if (str2.equals("59:DT") && str.indexOf("orange") != -1) {
                return 25;
            }
            if (str2.equals("44:GB") && str.indexOf("orange") != -1) {
                return 26;
            }
            if (str2.equals("44:GB") && str.indexOf("t-mobile") != -1) {
                return 26;
            }
            // deliveryType is compared case-sensitively, so "sms" skips this block.
            if (itemData.deliveryType.equals("SMS")) {
                if (str2.equals("49:DE") || str2.equals("43:AT")) {
                    return 2;
                }
                if (str2.equals("45:DK")) {
                    return 4;
                }
                if (str2.equals("91:IN")) {
                    return 7;
                }
                if (str2.equals("34:ES")) {
                    return 0;
                }
                if (str2.equals("44:GB") || str2.equals("353:IE")) {
                    return 10;
                }
                if (str2.equals("58:VE")) {
                    return 12;
                }
                if (str2.equals("389:MK")) {
                    return 21;
                }
                if (str2.equals("66:TH")) {
                    return 27;
                }
            }
            // Within 34:ES over HTTP, flow 17 takes precedence over the name checks.
            if (str2.equals("34:ES") && itemData.deliveryType.equals("HTTP")) {
                if (itemData.flowId == 17) {
                    return 17;
                }
                if (str.indexOf("movistar") != -1) {
                    return 13;
                }
                if (str.indexOf("vodafone") != -1) {
                    return 9;
                }
            }
            if (str2.equals("961:LB")) {
                return 37;
            }
        } catch (Exception e) {
        }
        // Also the result when a field read above is null, since the exception is swallowed.
        return 8;
    }
}
