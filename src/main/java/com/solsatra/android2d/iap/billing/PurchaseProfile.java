/*
 * Holds one billing profile's settings as plain fields: price, currency, URLs, proxy, SMS details
 * and UI strings. UI texts live in a key-to-string table. Each set*Text method writes one key
 * through addText, and the matching get*Text method reads it back through getText. Subclasses must
 * supply execute. They may override onPrepare, hasPendingPurchase, handleResponseCode,
 * onConfigured and getExtraParam, whose defaults do nothing or return false or null.
 */
package com.solsatra.android2d.iap.billing;

import com.solsatra.android2d.iap.BillingBase;
import com.solsatra.android2d.iap.carrier.ItemData;

import java.util.Hashtable;

public abstract class PurchaseProfile implements BillingBase
{
    public String alias;
    public String billingType;
    public String buttonLabelA;
    public String buttonLabelB;
    private String carrier;
    public String catalogId;
    private String confirmationHint;
    public String currency;
    public String deviceId;
    public int flowCode;
    /**
     * Hashtable rejects null keys and values, so putExtra skips nulls instead of passing them in.
     */
    private Hashtable<String, String> extras;
    public String footer;
    public String formattedPrice;
    public String gameName;
    private String notifyText;
    public String price;
    public String profileId;
    public String proxyPort;
    public String proxyServer;
    public String serverNumber;
    public String sessionKey;
    private String smsNumber;
    private String smsText;
    public String tnc;
    /**
     * UI strings keyed by names such as "purchase_confirm" and "ok"; filled through addText and
     * read through getText.
     */
    private Hashtable<String, String> texts;
    public String type;
    public String url;
    public String vendor;

    /**
     * Every String field starts as "", except catalogId, which stays null until setCatalogId runs;
     * flowCode starts at 0.
     */
    public PurchaseProfile()
    {
        extras = new Hashtable<String, String>();
        billingType = "";
        price = "";
        currency = "";
        formattedPrice = "";
        tnc = "";
        type = "";
        flowCode = 0;
        profileId = "";
        carrier = "";
        url = "";
        proxyServer = "";
        proxyPort = "";
        serverNumber = "";
        alias = "";
        deviceId = "";
        sessionKey = "";
        vendor = "";
        gameName = "";
        smsText = "";
        smsNumber = "";
        notifyText = "";
        texts = new Hashtable<String, String>();
        confirmationHint = "";
        footer = "";
        buttonLabelA = "";
        buttonLabelB = "";
    }

    /**
     * True for any non-null string other than ""; a string of spaces such as " " counts as not
     * empty.
     */
    public static boolean isNotEmpty(String s)
    {
        return s != null && !s.equals("");
    }

    public static int getDefaultErrorCode()
    {
        return -1;
    }

    /**
     * A null key or value is dropped silently, so calling setOkText(null) leaves any earlier "ok"
     * text in place.
     */
    public final void addText(String key, String value)
    {
        if(key != null && value != null)
            texts.put(key, value);
    }

    public final void applyResponse(ItemData itemdata)
    {
    }

    /**
     * Returns null when no text was stored under this key.
     */
    public final String getAboveButtonsText()
    {
        return getText("purchase_confirm_above_buttons");
    }

    public final String getBackWp8Text()
    {
        return getText("back_wp8");
    }

    public final String getBelowButtonsText()
    {
        return getText("purchase_confirm_below_buttons");
    }

    public final String getBillingType()
    {
        return billingType;
    }

    public final String getCarrier()
    {
        return carrier;
    }

    public final String getConfirmText()
    {
        return getText("purchase_confirm");
    }

    public final String getConfirmWp8Text()
    {
        return getText("confirm_wp8");
    }

    /**
     * confirmationHint and notifyText are plain fields, not entries of the text table, so getText
     * never returns them.
     */
    public final String getConfirmationHint()
    {
        return confirmationHint;
    }

    public final String getCurrency()
    {
        return currency;
    }

    public final String getDirectConfirmText()
    {
        return getText("direct_iap_purchase_confirm");
    }

    public final int getFlowCode()
    {
        return flowCode;
    }

    public String getExtraParam()
    {
        return null;
    }

    public final String getHintWp8Text()
    {
        return getText("hint_wp8");
    }

    public final String getLaterText()
    {
        return getText("later");
    }

    public final String getNotifyText()
    {
        return notifyText;
    }

    public final String getOkText()
    {
        return getText("ok");
    }

    public final String getPhoneAccountNotificationWp8Text()
    {
        return getText("phone_account_notification_wp8");
    }

    public final String getPrice()
    {
        return price;
    }

    public final String getProfileId()
    {
        return profileId;
    }

    public final String getSendSmsWp8Text()
    {
        return getText("send_sms_wp8");
    }

    public final String getServerNumber()
    {
        return serverNumber;
    }

    public final String getSmsNumber()
    {
        return smsNumber;
    }

    public final String getSmsText()
    {
        return smsText;
    }

    /**
     * Returns null when the table is empty or lacks the key; for example, getConfirmText before
     * any setConfirmText gives null.
     */
    public final String getText(String key)
    {
        if(!texts.isEmpty() && texts.containsKey(key))
            return texts.get(key);
        else
            return null;
    }

    public boolean handleResponseCode()
    {
        return false;
    }

    public boolean hasPendingPurchase()
    {
        return false;
    }

    public void onConfigured(String s)
    {
    }

    public void onPrepare()
    {
    }

    /**
     * Uses the same null-skipping rule as addText, but writes to extras instead of texts.
     */
    public final void putExtra(String key, String value)
    {
        if(key != null && value != null)
            extras.put(key, value);
    }

    /**
     * Writes the same key that getAboveButtonsText reads; the below-buttons text uses its own key.
     */
    public final void setAboveButtonsText(String s)
    {
        addText("purchase_confirm_above_buttons", s);
    }

    public final void setAlias(String s)
    {
        alias = s;
    }

    public final void setBelowButtonsText(String s)
    {
        addText("purchase_confirm_below_buttons", s);
    }

    public final void setBillingType(String s)
    {
        billingType = s;
    }

    public final void setButtonLabelA(String s)
    {
        buttonLabelA = s;
    }

    public final void setButtonLabelB(String s)
    {
        buttonLabelB = s;
    }

    public final void setCarrier(String s)
    {
        carrier = s;
    }

    public final void setCatalogId(String s)
    {
        catalogId = s;
    }

    /**
     * Stored under "purchase_confirm"; setDirectConfirmText uses the separate key
     * "direct_iap_purchase_confirm".
     */
    public final void setConfirmText(String s)
    {
        addText("purchase_confirm", s);
    }

    public final void setConfirmationHint(String s)
    {
        confirmationHint = s;
    }

    public final void setCurrency(String s)
    {
        currency = s;
    }

    public final void setDeviceId(String s)
    {
        deviceId = s;
    }

    public final void setDirectConfirmText(String s)
    {
        addText("direct_iap_purchase_confirm", s);
    }

    public final void setFlowCode(int code)
    {
        flowCode = code;
    }

    /**
     * Subclasses start their purchase here; in AmazonBillingProfile the argument is the content id
     * sent with the request.
     */
    public abstract void execute(String s);

    public final void setFooter(String s)
    {
        footer = s;
    }

    public final void setFormattedPrice(String s)
    {
        formattedPrice = s;
    }

    public final void setGameName(String s)
    {
        gameName = s;
    }

    public final void setLaterText(String s)
    {
        addText("later", s);
    }

    public final void setNotifyText(String s)
    {
        notifyText = s;
    }

    public final void setOkText(String s)
    {
        addText("ok", s);
    }

    public final void setPrice(String s)
    {
        price = s;
    }

    public final void setProfileId(String s)
    {
        profileId = s;
    }

    public final void setProxyPort(String s)
    {
        proxyPort = s;
    }

    public final void setProxyServer(String s)
    {
        proxyServer = s;
    }

    public final void setServerNumber(String s)
    {
        serverNumber = s;
    }

    public final void setSessionKey(String s)
    {
        sessionKey = s;
    }

    public final void setSmsNumber(String s)
    {
        smsNumber = s;
    }

    public final void setSmsText(String s)
    {
        smsText = s;
    }

    public final void setTnc(String s)
    {
        tnc = s;
    }

    public final void setType(String s)
    {
        type = s;
    }

    public final void setUrl(String s)
    {
        url = s;
    }

    public final void setVendor(String s)
    {
        vendor = s;
    }

    public final void setOptionalHeader(String s) {}

    public final void setOptionalFooter(String s) {}

    /**
     * Debug summary of the main fields; the texts and extras tables are left out.
     */
    public String toString()
    {
        return (new StringBuilder("ProfID: '")).append(profileId).append("' BillingType: '").append(billingType).append("' Price: '").append(price).append("' Currency: '").append(currency).append("(' Formatted Price: '").append(formattedPrice).append(")' ").append("TNC: '").append(tnc).append("' ").append("URL: '").append(url).append("' ").append("Proxy Server: '").append(proxyServer).append("' ").append("Proxy Port: '").append(proxyPort).append("' ").append("Alias: '").append(alias).append("' ").append("ServerNumber: '").append(serverNumber).append("\n").toString();
    }

    public final void setTrimmedFlag(String s)
    {
        // The parsed value is not kept
        s.trim().equals("1");
    }
}
