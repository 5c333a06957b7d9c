/*
 * Terms-button handler for the purchase dialog. If no alert is showing, it sets dialogShowing and
 * reads the item's flow code. It then opens an alert titled with "tnc_title", passing
 * getFirstProductId and an OK or Exit label in the current language.
 */
package com.solsatra.android2d.iap;

import android.view.View;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.CatalogItem;

final class TncClickListener implements View.OnClickListener {

    TncClickListener(final PurchaseRunnable pr) {
    }

    @Override
    public final void onClick(final View v) {
        // The flag stops repeated taps from stacking alerts. OkClickListener and KeyListener clear
        // it when the alert closes.
        if (!IapManager.dialogShowing) {
            IapManager.dialogShowing = true;
            final CatalogItem item = IapManager.instance.storage.itemStore.getItems(IapManager.instance.itemId.toLowerCase()).get(IapManager.instance.itemIndex);
            final PurchaseProfile confirmation = item.getProfile();
            final int flowCode = confirmation.getFlowCode();
            String language = IapManager.getLanguage();
            // Arabic is replaced by English for the button label only.
            if (language.equalsIgnoreCase("AR")) {
                language = "EN";
            }
            final String okLabel = AndroidHelper.getStringForLanguage(R.string.btn_ok, language);
            String buttonLabel = okLabel;
            // Flow code 17 changes the button label from OK to Exit.
            if (flowCode == 17) {
                buttonLabel = AndroidHelper.getStringForLanguage(R.string.btn_exit, language);
            }
            IapManager.showAlertDialog(IapManager.getItemStore().getText("tnc_title"), IapManager.getFirstProductId(), buttonLabel);
        }
    }
}
