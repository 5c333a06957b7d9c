/*
 * Confirm-button handler for the purchase dialog. When selection mode is on, it maps the checked
 * radio button to a billing-type string and applies it to both the item's profile and the item. It
 * then starts billing for the shared item with the owner's delay and cancels the dialog.
 */
package com.solsatra.android2d.iap;

import android.view.View;
import android.widget.RadioGroup;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.CatalogItem;

final class RadioConfirmListener implements View.OnClickListener {

    private PurchaseRunnable owner;
    private boolean useRadio;
    /**
     * The layout ids of the credit-card, PayPal and Amazon radio buttons, compared against the
     * checked id.
     */
    private int ccId;
    private int paypalId;
    private int amazonId;

    RadioConfirmListener(final PurchaseRunnable pr, final boolean flag, final int radio1, final int radio2, final int radio3) {
        owner = pr;
        useRadio = flag;
        ccId = radio1;
        paypalId = radio2;
        amazonId = radio3;
    }

    @Override
    public final void onClick(final View v) {
        String billingType;
        // Only in selection mode is the checked radio read. If it matches none of the three ids
        // (getCheckedRadioButtonId returns -1 when none is checked), the billing type is left
        // unchanged.
        if (useRadio) {
            final CatalogItem storeItem = IapManager.instance.storage.itemStore.getItems(IapManager.instance.itemId.toLowerCase()).get(IapManager.instance.itemIndex);
            final PurchaseProfile confirmation = storeItem.getProfile();
            final RadioGroup radioGroup = (RadioGroup) IapManager.instance.progressDialog.findViewById(R.id.RadioGroup1);
            final int checkedId = radioGroup.getCheckedRadioButtonId();
            if (checkedId == ccId) {
                billingType = AndroidHelper.getString(R.string.k_WAPCCBilling);
                confirmation.setBillingType(billingType);
                storeItem.selectBillingType(billingType);
            } else if (checkedId == paypalId) {
                billingType = AndroidHelper.getString(R.string.k_WAPPayPalBilling);
                confirmation.setBillingType(billingType);
                storeItem.selectBillingType(billingType);
            } else if (checkedId == amazonId) {
                billingType = AndroidHelper.getString(R.string.k_WAPAmazonBilling);
                confirmation.setBillingType(billingType);
                storeItem.selectBillingType(billingType);
            }
        }
        // Billing starts before the dialog is cancelled, reading the same shared item index and id
        // used for the lookup above.
        IapManager.beginBilling(IapManager.instance.itemIndex, IapManager.instance.itemId, owner.delayMillis);
        IapManager.instance.progressDialog.cancel();
    }
}
