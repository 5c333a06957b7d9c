package com.solsatra.android2d.iap.carrier;

import com.solsatra.android2d.iap.utils.AndroidHelper;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that flattens the freemium feed into "type_field:value" lines and records base
 * amounts.
 */
public final class FreemiumFeedParser extends DefaultHandler {
    private static String feedText = "";
    private boolean inElement = false;
    private String textBuffer = null;
    private String baseAmountType = null;
    private String contentType = null;

    public static String getFeedText() {
        return feedText;
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void characters(char[] cArr, int i, int i2) {
        if (this.inElement) {
            // Text can arrive in several chunks and is concatenated.
            this.textBuffer += new String(cArr, i, i2);
        }
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void endElement(String str, String str2, String str3) {
        try {
            this.inElement = false;
            // Trim throws if no start set the buffer; the catch swallows it.
            this.textBuffer = this.textBuffer.trim();
            if (str2.equals("base_amount")) {
                long amount = AndroidHelper.parseLongSafe(this.textBuffer);
                // Non-positive or unparsable amounts are skipped.
                if (amount > 0) {
                    OfflineCheck.setTimestamp(this.baseAmountType, amount);
                    feedText += this.baseAmountType + "_" + str2 + ":" + amount + "\n";
                }
            } else if (str2.equals("ideal_tier") || str2.equals("hard_currency_type") || str2.equals("volume_calculate") || str2.equals("managed") || str2.equals("tracking_uid") || str2.equals("tier")) {
                if (this.textBuffer != null) {
                    feedText += this.contentType + "_" + str2 + ":" + this.textBuffer + "\n";
                }
            } else if (str2.equals("hard_currency_price")) {
                // Fractional prices are truncated; e.g. 4.99 gives 4.
                long price = (long) AndroidHelper.parseDoubleSafe(this.textBuffer);
                if (price > 0) {
                    feedText += this.contentType + "_" + str2 + ":" + price + "\n";
                }
            }
            this.textBuffer = "";
        } catch (Exception e) {
        }
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void startElement(String str, String str2, String str3, Attributes attributes) {
        if (this.inElement) {
            // A nested start discards the parent's text gathered so far.
            this.textBuffer = "";
        }
        this.inElement = true;
        if (str2.equals("freemium_feed")) {
            // A new feed element resets the accumulated text.
            feedText = "";
        } else if (str2.equals("base_amount")) {
            this.baseAmountType = attributes.getValue("type");
        } else if (str2.equals("content")) {
            this.contentType = attributes.getValue("type");
            feedText += this.contentType + "_id:" + attributes.getValue("id") + "\n";
        }
    }
}
