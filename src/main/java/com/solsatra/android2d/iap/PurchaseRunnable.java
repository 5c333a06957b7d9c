/*
 * Builds the purchase confirmation dialog for the item named by IapManager.instance.itemId and
 * itemIndex and stores it in IapManager.instance.progressDialog. The layout comes from
 * getConfirmationLayout, with a payment-method selection variant for WAP billing. It fills the
 * message and button texts from the item's PurchaseProfile and wires Confirm to
 * RadioConfirmListener, Cancel and Back to the cancel listeners, and the terms button to
 * TncClickListener. run() never calls show(); ToastRunnable shows progressDialog once it is set.
 */
package com.solsatra.android2d.iap;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.CatalogItem;

import game.core.dialog.GameDialog;

final class PurchaseRunnable extends Thread {

    /**
     * RadioConfirmListener reads this value and passes it on to beginBilling when the user
     * confirms.
     */
    final long delayMillis;

    /**
     * The index and key given here are used only to look up the billing type. The item itself
     * comes from the shared IapManager.instance fields, which BillingRunnable also writes.
     */
    PurchaseRunnable(final int index, final String key, final long delay) {
        itemIndex = index;
        itemKey = key;
        this.delayMillis = delay;
    }
    private int itemIndex;
    private String itemKey;

    @Override
    public final void run() {
        final CatalogItem storeItem = IapManager.instance.storage.itemStore.getItems(IapManager.instance.itemId.toLowerCase()).get(IapManager.instance.itemIndex);
        final PurchaseProfile confirmation = storeItem.getProfile();

        // Default texts come from the profile: the confirm text as the message, OK as the confirm
        // label and "later" as the cancel label.
        String rawMessage = confirmation.getConfirmText();
        String okLabel = confirmation.getOkText();
        String cancelLabel = confirmation.getLaterText();
        final String promptTitle = IapManager.instance.storage.itemStore.getText("tnc_title");
        final boolean needsOptions = IapManager.isWapBilling(IapManager.getBillingType(itemIndex, itemKey));
        AndroidHelper.getString(R.string.k_WAPCCBilling);
        // WAP billing swaps in the payment-selection title and generic OK/Cancel labels.
        if (needsOptions) {
            rawMessage = AndroidHelper.getString(R.string.title_payment_selection);
            okLabel = AndroidHelper.getString(R.string.btn_ok);
            cancelLabel = AndroidHelper.getString(R.string.btn_canel);
        }
        // In debug mode the button labels become the profile's send-SMS and back texts.
        if (IapManager.debugEnabled) {
            confirmation.getHintWp8Text();
            confirmation.getConfirmWp8Text();
            confirmation.getPhoneAccountNotificationWp8Text();
            okLabel = confirmation.getSendSmsWp8Text();
            cancelLabel = confirmation.getBackWp8Text();
        }
        // Removes "|" and turns the two-character sequence backslash-n into a real line break. For
        // example, "Buy|now\nOK" becomes "Buynow", a line break and "OK".
        rawMessage = rawMessage.replace("|", "");
        rawMessage = rawMessage.replace("\\n", System.getProperty("line.separator"));
        // If any text is null, no dialog is built; billing starts at once with zero delay for the
        // shared item.
        if (rawMessage == null || okLabel == null || cancelLabel == null) {
            IapManager.beginBilling(IapManager.instance.itemIndex, IapManager.instance.itemId, 0L);
            return;
        }
        int layoutId = IapManager.getConfirmationLayout(storeItem);
        final int orientation = AndroidHelper.getContext().getResources().getConfiguration().orientation;
        // Despite its name, this is a line count: 10 lines in portrait and 7 otherwise.
        final int maxLength = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 10 : 7;
        // The new dialog replaces any earlier one in the shared field, which the listeners later
        // cancel through that field.
        IapManager.instance.progressDialog = null;
        IapManager.instance.progressDialog = new GameDialog(IapManager.instance.activity);
        IapManager.instance.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        IapManager.instance.progressDialog.setContentView(layoutId);
        // Both "sp" layouts have a second text view. It shows the profile's below-buttons text,
        // and the main message becomes the above-buttons text.
        if (layoutId == R.layout.layout_osconfirmation_sp
                || layoutId == R.layout.layout_osconfirmation_sp_directiap) {
            final TextView tv = (TextView) IapManager.instance.progressDialog.findViewById(R.id.textView2);
            tv.setMaxLines(maxLength);
            tv.setTextSize(18.0f);
            tv.setMovementMethod(ScrollingMovementMethod.getInstance());
            String consentLabel = confirmation.getBelowButtonsText();
            rawMessage = confirmation.getAboveButtonsText();
            tv.setText(consentLabel);
        } else if (needsOptions) {
            IapManager.instance.progressDialog.setContentView(R.layout.layout_osselection_cc);
            IapManager.instance.progressDialog.findViewById(R.id.RadioGroup1);
            final RadioButton radioCC = (RadioButton) IapManager.instance.progressDialog.findViewById(R.id.RadioButton1);
            final RadioButton radioPayPal = (RadioButton) IapManager.instance.progressDialog.findViewById(R.id.RadioButton2);
            final RadioButton radioAmazon = (RadioButton) IapManager.instance.progressDialog.findViewById(R.id.RadioButton3);
            // Supported options are checked in the order PayPal, Amazon, then credit card. Because
            // a RadioGroup keeps one checked button, the last supported one wins. For example, an
            // item supporting PayPal and credit card starts with credit card selected.
            if (storeItem.supportsBilling(AndroidHelper.getString(R.string.k_WAPPayPalBilling))) {
                radioPayPal.setText("PayPal");
                radioPayPal.setChecked(true);
            } else {
                radioPayPal.setVisibility(View.GONE);
            }
            if (storeItem.supportsBilling(AndroidHelper.getString(R.string.k_WAPAmazonBilling))) {
                radioAmazon.setText("Amazon");
                radioAmazon.setChecked(true);
            } else {
                radioAmazon.setVisibility(View.GONE);
            }
            if (storeItem.supportsBilling(AndroidHelper.getString(R.string.k_WAPCCBilling))) {
                radioCC.setText(AndroidHelper.getString(R.string.credit_card));
                radioCC.setChecked(true);
                layoutId = R.layout.layout_osselection_cc;
            } else {
                radioCC.setVisibility(View.GONE);
                layoutId = R.layout.layout_osselection_cc;
            }
        }
        // Not cancelable, so only the wired buttons and the key listener can close the dialog.
        IapManager.instance.progressDialog.setCancelable(false);
        IapManager.instance.progressDialog.setTitle(null);
        final Button btnCancel = (Button) IapManager.instance.progressDialog.findViewById(R.id.button1);
        final Button btnConfirm = (Button) IapManager.instance.progressDialog.findViewById(R.id.button2);
        final TextView messageTv = (TextView) IapManager.instance.progressDialog.findViewById(R.id.textView1);
        final LinearLayout messageLayout = (LinearLayout) IapManager.instance.progressDialog.findViewById(R.id.TextLayout);
        final Display display = ((WindowManager) AndroidHelper.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final int screenWidth = display.getWidth();
        final ViewGroup.LayoutParams layoutParams = messageLayout.getLayoutParams();
        // On wide landscape screens, the Germany and direct-IAP layouts take 90% of the width and
        // the others 70%. For example, a width of 1280 gives 1152 or 896.
        if (screenWidth > 700 && AndroidHelper.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (layoutId == R.layout.osconfirmation_germany
                    || layoutId == R.layout.layout_osconfirmation_directiap
                    || layoutId == R.layout.layout_osconfirmation_sp_directiap) {
                layoutParams.width = screenWidth * 90 / 100;
            } else {
                layoutParams.width = screenWidth * 70 / 100;
            }
        }
        // Outside WAP billing, an item whose direct-IAP value is set and not "0" uses the
        // profile's direct confirm text, with "|" removed. This applies unless the layout is the
        // sp direct-IAP one or the text is empty.
        if (!needsOptions) {
            final String value = storeItem.getDirectIapValue();
            if (value != null && !value.equals("0")) {
                if (layoutId != R.layout.layout_osconfirmation_sp_directiap) {
                    final String customMessage = confirmation.getDirectConfirmText();
                    if (!TextUtils.isEmpty(customMessage)) {
                        rawMessage = customMessage.replace("|", "");
                    }
                }
            }
        }
        // The three layouts with a terms button show at most 5 lines; the others use the
        // orientation-based cap.
        if (layoutId == R.layout.osconfirmation_germany
                || layoutId == R.layout.layout_osconfirmation_directiap
                || layoutId == R.layout.layout_osconfirmation_sp_directiap) {
            messageTv.setMaxLines(5);
        } else {
            messageTv.setMaxLines(maxLength);
        }
        messageTv.setTextSize(18.0f);
        messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        messageTv.setText(rawMessage);
        btnConfirm.setText(okLabel);
        btnCancel.setText(cancelLabel);
        if (IapManager.debugEnabled) {
            IapManager.onSessionReset();
        }
        // The radio ids are passed even when no selection layout is shown; the listener checks
        // them only when needsOptions is true.
        btnConfirm.setOnClickListener(new RadioConfirmListener(this, needsOptions, R.id.RadioButton1, R.id.RadioButton2, R.id.RadioButton3));
        btnCancel.setOnClickListener(new CancelClickListener(this));
        IapManager.instance.progressDialog.setOnKeyListener(new CancelKeyListener2(this));
        // Only these three layouts contain btnTnC, so the lookup below is limited to them.
        if (layoutId == R.layout.osconfirmation_germany
                || layoutId == R.layout.layout_osconfirmation_directiap
                || layoutId == R.layout.layout_osconfirmation_sp_directiap) {
            final Button btnTnC = (Button) IapManager.instance.progressDialog.findViewById(R.id.btnTnC);
            final String value2 = storeItem.getDirectIapValue();
            // The button uses the "direct_iap_tnc_title" text when the item's direct-IAP value is
            // set and not "0" and that text is non-empty. Otherwise it uses "tnc_title".
            String btnTnCText = promptTitle;
            if (value2 != null && !value2.equals("0")) {
                btnTnCText = IapManager.instance.storage.itemStore.getText("direct_iap_tnc_title");
                if (TextUtils.isEmpty(btnTnCText)) {
                    btnTnCText = promptTitle;
                }
            }
            btnTnCText = btnTnCText.replace("|", "");
            btnTnC.setText(btnTnCText);
            // Clearing the flag here makes sure the first tap on the terms button opens its alert.
            IapManager.dialogShowing = false;
            btnTnC.setOnClickListener(new TncClickListener(this));
        }
    }
}
