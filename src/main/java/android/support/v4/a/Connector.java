package android.support.v4.a;

import app.net.HttpUrlConnection;
import app.net.HttpsUrlConnection;
import app.net.SocketConnection;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.ccbilling.CcBillingProvider;
import com.solsatra.android2d.iap.httpbilling.HttpBillingProvider;
import com.solsatra.android2d.iap.profile.amazon.AmazonBillingProfile;
import com.solsatra.android2d.iap.shenzhoufu.ShenzhoufuPayment;
import com.solsatra.android2d.iap.sms.SmsBilling;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.TeaCipher;
import com.solsatra.android2d.iap.wappaypal.WapPayPalProvider;
import com.solsatra.android2d.iap.webpay.WapCcBilling;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * J2ME's Connector: open opens a URL for reading and writing, by its scheme. And the billing's
 * helpers: createPurchaseProfile makes the payment profile of a billing type (null for a type that
 * the build has none for), newNonce a nonce, decryptMac the hash that a signature carries, gunzip
 * unpacks gzipped bytes.
 */
public final class Connector {
    /**
     * Every test runs with no early return, so if two resources hold the same string, the later
     * type's profile wins. An unmatched type gives null, and a null type throws.
     */
    public static PurchaseProfile createPurchaseProfile(String billingType) {
        PurchaseProfile profile = null;
        if (billingType.equals(AndroidHelper.getString(R.string.k_SMSBilling)))
            profile = new SmsBilling();
        if (billingType.equals(AndroidHelper.getString(R.string.k_UMPBilling)))
            profile = new com.solsatra.android2d.iap.sms2.SmsBilling();
        if (billingType.equals(AndroidHelper.getString(R.string.k_ShenzhoufuBilling)))
            profile = new ShenzhoufuPayment();
        if (billingType.equals(AndroidHelper.getString(R.string.k_WAPCCBilling)))
            profile = new WapCcBilling();
        if (billingType.equals(AndroidHelper.getString(R.string.k_WAPPayPalBilling)))
            profile = new WapPayPalProvider();
        if (billingType.equals(AndroidHelper.getString(R.string.k_WAPAmazonBilling)))
            profile = new AmazonBillingProfile();
        if (billingType.equals(AndroidHelper.getString(R.string.k_CCBilling)))
            profile = new CcBillingProvider();
        if (billingType.equals(AndroidHelper.getString(R.string.k_HTTPBilling)))
            profile = new HttpBillingProvider();
        // Only a matched profile learns its type string.
        if (profile != null)
            profile.setBillingType(billingType);
        return profile;
    }

    /**
     * A UUID's text is 36 characters with four hyphens, so the nonce is 32 hex digits.
     */
    public static String newNonce() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The hash that the mac carries, ciphered with the key; null without a key.
     */
    public static String decryptMac(String mac, String key) {
        // A null mac or key returns null before the cipher is reached.
        return mac == null || key == null ? null : TeaCipher.decryptHex(mac, key);
    }

    public static String gunzip(byte[] gzipped) throws IOException {
        // Bytes that are not in gzip format fail with an IOException from the GZIPInputStream
        // constructor.
        return AndroidHelper.readFully(new GZIPInputStream(new ByteArrayInputStream(gzipped)));
    }

    /**
     * The prefix tests are case-sensitive. Any URL that is neither "https:" nor "http:" goes to
     * the socket connection, unknown schemes included.
     */
    public static Object open(String url) throws IOException {
        if (url.startsWith("https:"))
            return new HttpsUrlConnection(url, 3);
        if (url.startsWith("http:"))
            return new HttpUrlConnection(url, 3);
        // socket://host:port
        return new SocketConnection(url);
    }
}
