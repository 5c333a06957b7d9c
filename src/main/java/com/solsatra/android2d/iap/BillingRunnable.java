/*
 * Records which catalog item is being bought and starts its purchase on a thread that owns a
 * Looper. The runnable looks up the item by key and index and reads its PurchaseProfile. When
 * required, it first gets a server verdict. It then stores the item's index, id, price, profile,
 * currency, amount and flow code in PrefsStore and calls onConfigured then execute on the profile.
 */
package com.solsatra.android2d.iap;

import android.os.Looper;

import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.carrier.PurchaseManager;
import com.solsatra.android2d.iap.utils.CatalogItem;
import com.solsatra.android2d.iap.utils.PrefsStore;

/**
 * Built with the item key, its index in that key's list, and an optional delay that replaces the
 * stored amount when positive.
 */
final class BillingRunnable implements Runnable {

    private String itemKey;
    private int itemIndex;
    private long delayMillis;

    BillingRunnable(final String key, final int index, final long delay) {
        itemKey = key;
        itemIndex = index;
        this.delayMillis = delay;
    }

    @Override
    public final void run() {
        // Gives this worker thread a Looper, so handlers created during execute can receive
        // messages. Looper.loop at the end then keeps the thread serving them.
        Looper.prepare();
        // The key is lowercased before lookup, and the index selects a position in the list
        // returned for that key.
        final CatalogItem item = IapManager.instance.storage.itemStore.getItems(itemKey.toLowerCase()).get(itemIndex);
        final PurchaseProfile confirmation = item.getProfile();
        final int flowCode = IapManager.instance.storage.itemStore.flowCode;
        // A server verdict is needed only when no purchase is already running and sandbox or CRM
        // mode is on. Otherwise the else branch stores the same data without any check.
        if (!PurchaseManager.isPurchasing() && (IapManager.useSandbox || IapManager.crmMode)) {
            int serverCode;
            // In CRM mode no request is sent; the profile's default error code is used as the
            // verdict.
            if (IapManager.crmMode) {
                serverCode = PurchaseProfile.getDefaultErrorCode();
            } else {
                serverCode = IapManager.sendValidation(item);
                // A verdict of -1000 stops here, before anything is stored and before Looper.loop,
                // so the thread ends.
                if (serverCode == -1000) {
                    return;
                }
            }
            // HTTP 403 or 429 from the server shows the server's message as a toast and abandons
            // the purchase.
            if (serverCode == 403 || serverCode == 429) {
                IapManager.showToast(IapManager.getServerMessage());
                return;
            }
            IapManager.instance.itemIndex = itemIndex;
            IapManager.instance.itemId = itemKey;
            PrefsStore.putPref(BillingBase.keyNames[2], String.valueOf(IapManager.instance.itemIndex));
            PrefsStore.putPref(BillingBase.keyNames[6], IapManager.instance.itemId);
            PrefsStore.savePrice(confirmation.getPrice());
            PrefsStore.saveProfileId(confirmation.getProfileId());
            PrefsStore.saveCurrency(confirmation.getCurrency());
            // A positive delay is stored in place of the amount. For example, a delay of 5000
            // stores "5000"; a delay of 0 stores getItemAmount for this item.
            PrefsStore.saveEncryptedSlot18((delayMillis > 0L) ? String.valueOf(delayMillis) : String.valueOf(IapManager.getItemAmount(itemIndex, itemKey)));
            PrefsStore.saveItemName(item.getDetails());
            PrefsStore.saveProfile(confirmation);
            PrefsStore.saveFlowCode(flowCode);
            // onConfigured receives the item id before execute starts the purchase with the same
            // id.
            confirmation.onConfigured(item.getId());
            confirmation.execute(item.getId());
        } else {
            IapManager.instance.itemIndex = itemIndex;
            IapManager.instance.itemId = itemKey;
            PrefsStore.putPref(BillingBase.keyNames[2], String.valueOf(IapManager.instance.itemIndex));
            PrefsStore.putPref(BillingBase.keyNames[6], IapManager.instance.itemId);
            PrefsStore.savePrice(confirmation.getPrice());
            PrefsStore.saveProfileId(confirmation.getProfileId());
            PrefsStore.saveCurrency(confirmation.getCurrency());
            PrefsStore.saveEncryptedSlot18((delayMillis > 0L) ? String.valueOf(delayMillis) : String.valueOf(IapManager.getItemAmount(itemIndex, itemKey)));
            PrefsStore.saveItemName(item.getDetails());
            PrefsStore.saveProfile(confirmation);
            PrefsStore.saveFlowCode(flowCode);
            confirmation.onConfigured(item.getId());
            confirmation.execute(item.getId());
        }
        Looper.loop();
    }
}
