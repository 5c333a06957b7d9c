/*
 * Turns a rule description held in a ProductInfo into a rule id, a numeric action type and a
 * params map, and keeps a list of impression values for that rule. parse must run first, because
 * it sets actionType and params. exportImpressions and loadImpressions then use them to choose the
 * string that names the impressions: the popup id for 6, the joined tags for 7 and 8, and the rule
 * id for 9. exportImpressions writes the current impressions out as a long array, and
 * loadImpressions replaces them from such a record. Every non-zero return of parse is -34, a
 * mismatched id in loadImpressions gives -33, and success is 0.
 */
package com.solsatra.android.GAND.GloftFIEF.S800x480;

import java.util.Vector;

public final class CrmRule
{
    /**
     * Set from the "id" entry by parse and empty before that; loadImpressions skips its id check
     * while it is empty.
     */
    private String ruleId;
    /**
     * Raw "type" text; null until parse reaches it.
     */
    private String type;
    /**
     * Receives one Limit for each "limit" entry that parse accepts.
     */
    private Vector limits;
    /**
     * Long values in insertion order; loadImpressions replaces the whole list, and
     * exportImpressions reads it without consuming it.
     */
    private Vector impressions;
    /**
     * Filled by parse: always crm_action_type, plus the key required by the action type (popup_id,
     * tags, item and quantity, or url).
     */
    public ProductInfo params;
    /**
     * Values 6 to 12 for the known type strings; an unrecognised type keeps the previous value,
     * which is 0 on a new rule, and parse goes on.
     */
    public int actionType;
    
    public CrmRule() {
        this.limits = new Vector();
        this.impressions = new Vector();
        this.ruleId = "";
        this.params = new ProductInfo();
        this.limits.removeAllElements();
    }
    
    /**
     * Requires "id", "type" and a valid "frequency", then checks each later field in order and
     * stops at the first problem. Values stored before a failure (ruleId, type, crm_action_type,
     * accepted limits) stay in place.
     */
    public final int parse(final ProductInfo productInfo) {
        if (productInfo.has("id")) {
            this.ruleId = productInfo.get("id").toString();
            if (productInfo.has("type")) {
                this.type = productInfo.get("type").toString();
                // Maps "popup" to 6 through "log_event" to 12; types 11 and 12 add no further
                // params in the switch below.
                if (this.type.equals("popup")) {
                    this.actionType = 6;
                }
                else if (this.type.equals("ad_non_game_popups")) {
                    this.actionType = 7;
                }
                else if (this.type.equals("ad_3rd_party")) {
                    this.actionType = 8;
                }
                else if (this.type.equals("give_object")) {
                    this.actionType = 9;
                }
                else if (this.type.equals("launch_url")) {
                    this.actionType = 10;
                }
                else if (this.type.equals("launch_store")) {
                    this.actionType = 11;
                }
                else if (this.type.equals("log_event")) {
                    this.actionType = 12;
                }
                // Stored before the remaining fields are checked, so it survives a later -34.
                this.params.putInt("crm_action_type", this.actionType);
                if (productInfo.has("frequency")) {
                    // The frequency must be digits with at most one decimal point.
                    boolean valid = true;
                    final String frequency = productInfo.get("frequency").toString();
                    if (frequency.length() > 0) {
                        int digits = 0;
                        int points = 0;
                        // Counts digits and points; any other character makes the two counts fall
                        // short of the length. "1.5" gives 2 + 1 = 3, so it is valid. "1.2.3" has
                        // 2 points and "1e5" sums to 2 of 3, so both are rejected.
                        for (int i = 0; i < frequency.length(); ++i) {
                            if (frequency.charAt(i) >= '0' && frequency.charAt(i) <= '9') {
                                ++digits;
                            }
                            else if (frequency.charAt(i) == '.') {
                                ++points;
                            }
                        }
                        if (points > 1 || points + digits != frequency.length()) {
                            valid = false;
                        }
                    }
                    else {
                        valid = false;
                    }
                    if (valid) {
                        // The parsed number is not kept.
                        Double.parseDouble(productInfo.get("frequency").toString());
                        // The limit list is optional; if it is absent or not an object array, no
                        // limits are added.
                        if (productInfo.has("limit") && productInfo.isObjectArray("limit")) {
                            try {
                                final ProductInfo[] objectArray = productInfo.getObjectArray("limit");
                                for (int j = 0; j < objectArray.length; ++j) {
                                    // Every entry needs integer "max" and "interval" entries, or
                                    // the whole parse fails.
                                    if (!objectArray[j].has("max") || !objectArray[j].isInteger("max") || !objectArray[j].has("interval") || !objectArray[j].isInteger("interval")) {
                                        return -34;
                                    }
                                    final Limit limit = new Limit(this, (byte)0);
                                    // These parsed values are discarded; an exception here or in
                                    // reading the array is caught below and turned into -34.
                                    Long.parseLong(objectArray[j].get("interval").toString());
                                    Long.parseLong(objectArray[j].get("max").toString());
                                    this.limits.addElement(limit);
                                }
                            }
                            catch (Exception ex) {
                                return -34;
                            }
                        }
                        // Types 11, 12 and unrecognised types need no extra field and go straight
                        // on to the pointcut check.
                        switch (this.actionType) {
                            case 6: {
                                if (productInfo.has("popup_id")) {
                                    this.params.put("popup_id", productInfo.get("popup_id").toString());
                                    break;
                                }
                                return -34;
                            }
                            case 7: {
                                if (productInfo.has("tags")) {
                                    String[] s;
                                    try {
                                        s = productInfo.getStringArray("tags");
                                    }
                                    catch (Exception ex2) {
                                        return -34;
                                    }
                                    // Joins the tags with "-" behind a "tags_" prefix: ["a","b"]
                                    // gives "tags_a-b", and an empty array gives "tags_".
                                    String s2 = "tags_";
                                    for (int length = s.length, k = 0; k < length; ++k) {
                                        if (k != 0) {
                                            s2 = new StringBuffer().append(s2).append("-").toString();
                                        }
                                        s2 = new StringBuffer().append(s2).append(s[k]).toString();
                                    }
                                    this.params.put("tags", s2);
                                    break;
                                }
                                return -34;
                            }
                            case 8: {
                                if (productInfo.has("tags")) {
                                    String[] s;
                                    try {
                                        s = productInfo.getStringArray("tags");
                                    }
                                    catch (Exception ex3) {
                                        return -34;
                                    }
                                    // The same join without a prefix: ["a","b"] gives "a-b", and
                                    // an empty array gives "".
                                    String s2 = "";
                                    for (int length2 = s.length, l = 0; l < length2; ++l) {
                                        if (l != 0) {
                                            s2 = new StringBuffer().append(s2).append("-").toString();
                                        }
                                        s2 = new StringBuffer().append(s2).append(s[l]).toString();
                                    }
                                    this.params.put("tags", s2);
                                    break;
                                }
                                return -34;
                            }
                            case 9: {
                                if (productInfo.has("item")) {
                                    this.params.put("item", productInfo.get("item").toString());
                                    // The quantity must be present and an integer; it is stored as
                                    // an Integer next to the item.
                                    if (productInfo.has("quantity") && productInfo.isInteger("quantity")) {
                                        this.params.put("quantity", new Integer(Integer.parseInt(productInfo.get("quantity").toString())));
                                        break;
                                    }
                                    return -34;
                                }
                                else {
                                    return -34;
                                }
                            }
                            case 10: {
                                if (productInfo.has("url")) {
                                    this.params.put("url", productInfo.get("url").toString());
                                    break;
                                }
                                return -34;
                            }
                        }
                        // Pointcuts are optional; when present, the array is read only to check
                        // that getObjectArray does not throw, and nothing from it is stored.
                        if (!productInfo.has("pointcuts") || !productInfo.isObjectArray("pointcuts")) {
                            return 0;
                        }
                        try {
                            productInfo.getObjectArray("pointcuts");
                            return 0;
                        }
                        catch (Exception ex4) {
                            return -34;
                        }
                    }
                    return -34;
                }
                return -34;
            }
            else {
                return -34;
            }
        }
        else {
            return -34;
        }
    }
    
    /**
     * Returns null when there are no impressions; otherwise returns a record with an "id" chosen
     * by action type (other types get none) and the impressions as a long array.
     */
    public final ProductInfo exportImpressions() {
        if (this.impressions.size() == 0) {
            return null;
        }
        final ProductInfo productInfo = new ProductInfo();
        switch (this.actionType) {
            case 6: {
                productInfo.put("id", this.params.get("popup_id").toString());
                break;
            }
            case 9: {
                productInfo.put("id", this.ruleId);
                break;
            }
            case 7: {
                productInfo.put("id", this.params.get("tags").toString());
                break;
            }
            case 8: {
                productInfo.put("id", this.params.get("tags").toString());
                break;
            }
        }
        // Each pass takes the first element and the second loop appends them again in the same
        // order, so the list ends unchanged: [5, 7] gives the array {5, 7} and again the list [5,
        // 7].
        final long[] array = new long[this.impressions.size()];
        for (int i = 0; i < array.length; ++i) {
            // Each stored element must print as a long for this parse to succeed.
            array[i] = Long.parseLong(this.impressions.firstElement().toString());
            this.impressions.removeElementAt(0);
        }
        for (int j = 0; j < array.length; ++j) {
            this.impressions.addElement(new Long(array[j]));
        }
        productInfo.put("impressions", array);
        return productInfo;
    }
    
    /**
     * Checks the id only when the record has one and the rule has a non-empty ruleId; types other
     * than 6 to 9 skip the comparison. After that it always returns 0.
     */
    public final int loadImpressions(final ProductInfo productInfo) {
        if (productInfo.has("id") && this.ruleId.length() > 0) {
            switch (this.actionType) {
                case 6: {
                    if (!this.params.get("popup_id").toString().equals(productInfo.get("id").toString())) {
                        return -33;
                    }
                    break;
                }
                case 9: {
                    if (!this.ruleId.equals(productInfo.get("id").toString())) {
                        return -33;
                    }
                    break;
                }
                case 7: {
                    if (!this.params.get("tags").toString().equals(productInfo.get("id").toString())) {
                        return -33;
                    }
                    break;
                }
                case 8: {
                    if (!this.params.get("tags").toString().equals(productInfo.get("id").toString())) {
                        return -33;
                    }
                    break;
                }
            }
        }
        // Clears the list first so the record replaces the impressions instead of appending; a
        // record without an "impressions" array leaves it empty.
        while (!this.impressions.isEmpty()) {
            this.impressions.removeElementAt(0);
        }
        if (productInfo.has("impressions") && productInfo.isLongArray("impressions")) {
            try {
                final long[] longArray = productInfo.getLongArray("impressions");
                for (int i = 0; i < longArray.length; ++i) {
                    this.impressions.addElement(new Long(longArray[i]));
                }
            }
            catch (Exception ex) {}
        }
        return 0;
    }
}
