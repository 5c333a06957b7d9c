/*
 * Builds the carrier auto-detect dialog, a non-cancelable window with a country spinner, an
 * operator spinner and OK and cancel buttons. All of these are kept in static fields of
 * PurchaseManager so the listener classes can reach them. Changing the country refills the
 * operator list through CountrySelectListener, and OK commits the operator through
 * OkClickListener. The cancel button and the back key both clear the selection. run only builds
 * and wires the dialog; ShowDialogThread shows it and needs PurchaseManager.dialog set first.
 */
package com.solsatra.android2d.iap.carrier;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;

final class AutodetectDialog extends Thread {
    AutodetectDialog() {
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        // Each run makes a fresh dialog and overwrites the shared reference, so the listeners and
        // ShowDialogTask act on whichever dialog was built last.
        PurchaseManager.dialog = new Dialog(IapManager.getActivity());
        PurchaseManager.dialog.setContentView(R.layout.layout_autodetect_country);
        PurchaseManager.dialog.setTitle(AndroidHelper.getString(R.string.cs_title));
        // Not cancelable, so the back key does not close it on its own; DialogKeyListener turns a
        // back release into the same steps as the cancel button.
        PurchaseManager.dialog.setCancelable(false);
        ((TextView) PurchaseManager.dialog.findViewById(R.id.tvCountry)).setText(AndroidHelper.getString(R.string.cs_label_country));
        ((TextView) PurchaseManager.dialog.findViewById(R.id.tvOperator)).setText(AndroidHelper.getString(R.string.cs_label_operator));
        PurchaseManager.countrySpinner = PurchaseManager.dialog.findViewById(R.id.gdc_spin_autodetect_dialog_country);
        PurchaseManager.fillSpinner(PurchaseManager.countrySpinner, PurchaseManager.getCarrierNames());
        String selectedCarrier = PurchaseManager.getSelectedCarrier();
        if (selectedCarrier != null) {
            // indexOf returns -1 when the stored string is not in the country list, and that -1 is
            // passed to setSelection.
            PurchaseManager.countrySpinner.setSelection(PurchaseManager.getCarrierNames().indexOf(selectedCarrier));
        }
        // CountrySelectListener refills the operator spinner on each country change, and it checks
        // operatorSpinner for null because that field is assigned only on the next line.
        PurchaseManager.countrySpinner.setOnItemSelectedListener(new CountrySelectListener(this));
        PurchaseManager.operatorSpinner = PurchaseManager.dialog.findViewById(R.id.gdc_spin_autodetect_dialog_operator);
        // Operator list is filled from the current operator names; the country listener refills it
        // whenever the country changes.
        PurchaseManager.fillSpinner(PurchaseManager.operatorSpinner, PurchaseManager.getOperatorNames());
        PurchaseManager.operatorSpinner.setOnItemSelectedListener(new OperatorSelectListener(this));
        Button okButton = PurchaseManager.dialog.findViewById(R.id.cs_btn_autodetect_country_ok);
        okButton.setText(AndroidHelper.getString(R.string.cs_btn_ok));
        okButton.setOnClickListener(new OkClickListener(this));
        Button cancelButton = PurchaseManager.dialog.findViewById(R.id.cs_btn_autodetect_country_cancel);
        cancelButton.setText(AndroidHelper.getString(R.string.cs_btn_cancel));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        PurchaseManager.dialog.setOnKeyListener(new DialogKeyListener(this));
    }
}
