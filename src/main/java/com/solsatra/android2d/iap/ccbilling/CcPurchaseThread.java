/*
 * Opens the purchase URL with an ACTION_VIEW intent, then sets purchaseState to 2, records the
 * pending purchase in preferences and sets the IapManager result to 2.
 */
package com.solsatra.android2d.iap.ccbilling;

import android.content.Intent;
import android.net.Uri;

import engine.core.settings.AppSettings;

import com.solsatra.android2d.iap.BillingBase;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.PrefsStore;

final class CcPurchaseThread extends Thread {

    private String targetUrl;
    
    CcPurchaseThread(CcBillingProvider ccbillingprovider1, String url) {
        targetUrl = url;
    }

    @Override
    public final void run() {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(targetUrl));
        AndroidHelper.getContext().startActivity(intent);
        AppSettings.purchaseState = 2;
        // The entries written are the flag "1", the device key, the item index as text and the
        // item id, under keyNames indices 0, 1, 2 and 6.
        PrefsStore.putPref(BillingBase.keyNames[0], "1");
        PrefsStore.putPref(BillingBase.keyNames[1], IapManager.getDeviceKey());
        PrefsStore.putPref(BillingBase.keyNames[2], String.valueOf(IapManager.getItemIndex()));
        PrefsStore.putPref(BillingBase.keyNames[6], IapManager.getItemId());
        IapManager.setResult(2);
    }
}
