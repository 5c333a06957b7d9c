/*
 * SAX handler that flattens a freemium feed into the static text returned by getFeedText, one
 * "prefix_field:value" line per recorded element. A content element sets the type that prefixes
 * the fields after it. A base_amount element's type attribute prefixes its amount, which is also
 * passed to OfflineCheck.setTimestamp. The text is shared by all instances and restarts at each
 * freemium_feed element.
 */
package com.solsatra.android2d.iap.carrier;

import com.solsatra.android2d.iap.utils.AndroidHelper;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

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
    public final void characters(char[] chars, int start, int length) {
        // Text is collected only while an element is open.
        if (this.inElement) {
            this.textBuffer += new String(chars, start, length);
        }
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void endElement(String uri, String localName, String qName) {
        try {
            this.inElement = false;
            this.textBuffer = this.textBuffer.trim();
            if (localName.equals("base_amount")) {
                long amount = AndroidHelper.parseLongSafe(this.textBuffer);
                // Only positive amounts are recorded; <base_amount type="x">120</base_amount>
                // yields the line x_base_amount:120.
                if (amount > 0) {
                    OfflineCheck.setTimestamp(this.baseAmountType, amount);
                    feedText += this.baseAmountType + "_" + localName + ":" + amount + "\n";
                }
            } else if (localName.equals("ideal_tier") || localName.equals("hard_currency_type") || localName.equals("volume_calculate") || localName.equals("managed") || localName.equals("tracking_uid") || localName.equals("tier")) {
                if (this.textBuffer != null) {
                    feedText += this.contentType + "_" + localName + ":" + this.textBuffer + "\n";
                }
            } else if (localName.equals("hard_currency_price")) {
                // The price is parsed as a double and truncated: 4.99 records 4, while 0.5 becomes
                // 0 and is dropped.
                long price = (long) AndroidHelper.parseDoubleSafe(this.textBuffer);
                if (price > 0) {
                    feedText += this.contentType + "_" + localName + ":" + price + "\n";
                }
            }
            // Any exception above skips this reset and drops only this element's line.
            this.textBuffer = "";
        } catch (Exception e) {
        }
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        // A child opening inside an open element discards the parent's text so far, so only leaf
        // text reaches endElement.
        if (this.inElement) {
            this.textBuffer = "";
        }
        this.inElement = true;
        if (localName.equals("freemium_feed")) {
            feedText = "";
        } else if (localName.equals("base_amount")) {
            this.baseAmountType = attributes.getValue("type");
        } else if (localName.equals("content")) {
            this.contentType = attributes.getValue("type");
            feedText += this.contentType + "_id:" + attributes.getValue("id") + "\n";
        }
    }
}
