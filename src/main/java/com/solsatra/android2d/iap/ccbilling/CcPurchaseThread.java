package com.solsatra.android2d.iap.ccbilling;

import android.content.Intent;
import android.net.Uri;

import app.core.settings.AppSettings;

import com.solsatra.android2d.iap.BillingBase;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AppUtils;
import com.solsatra.android2d.iap.utils.PrefsStore;

/**
 * Opens the billing URL with ACTION_VIEW and records the purchase as pending in preferences.
 */
final class CcPurchaseThread extends Thread {

    private String targetUrl;
    
    CcPurchaseThread(CcBillingProvider ccbillingprovider1, String url) {
        targetUrl = url;
    }

    @Override
    public final void run() {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(targetUrl));
        AppUtils.getContext().startActivity(intent);
        // State is recorded only after startActivity returns; if it throws, nothing is saved and
        // the result stays unchanged.
        AppSettings.purchaseState = 2;
        PrefsStore.savePref(BillingBase.prefKeys[0], "1");
        PrefsStore.savePref(BillingBase.prefKeys[1], IapManager.getDeviceKey());
        PrefsStore.savePref(BillingBase.prefKeys[2], String.valueOf(IapManager.getTier()));
        PrefsStore.savePref(BillingBase.prefKeys[6], IapManager.getPurchaseData());
        IapManager.setResult(2);
    }
}
