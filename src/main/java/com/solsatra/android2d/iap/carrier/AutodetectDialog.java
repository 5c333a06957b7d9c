package com.solsatra.android2d.iap.carrier;

import android.app.Dialog;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AppUtils;

/**
 * Builds the country/operator dialog and stores it in PurchaseManager statics, but does not show
 * it; ShowDialogThread posts the show to the UI thread.
 */
final class AutodetectDialog extends Thread {
    AutodetectDialog() {
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        PurchaseManager.dialog = new Dialog(IapManager.getActivity());
        PurchaseManager.dialog.setContentView(R.layout.layout_autodetect_country);
        PurchaseManager.dialog.setTitle(AppUtils.getText(R.string.cs_title));
        // Not cancelable, so the only exits are OK, Cancel and the Back handler, each of which
        // clears dialogOpen.
        PurchaseManager.dialog.setCancelable(false);
        ((TextView) PurchaseManager.dialog.findViewById(R.id.tvCountry)).setText(AppUtils.getText(R.string.cs_label_country));
        ((TextView) PurchaseManager.dialog.findViewById(R.id.tvOperator)).setText(AppUtils.getText(R.string.cs_label_operator));
        PurchaseManager.tierSpinner = (Spinner) PurchaseManager.dialog.findViewById(R.id.gdc_spin_autodetect_dialog_country);
        PurchaseManager.fillSpinner(PurchaseManager.tierSpinner, PurchaseManager.getPendingList());
        String repoString = PurchaseManager.getRepoString();
        if (repoString != null) {
            // indexOf returns -1 when the stored string is not in the pending list, and that -1 is
            // passed to setSelection.
            PurchaseManager.tierSpinner.setSelection(PurchaseManager.getPendingList().indexOf(repoString));
        }
        // Country listener is attached after the initial selection is set; Android still delivers
        // a first onItemSelected once the spinner lays out.
        PurchaseManager.tierSpinner.setOnItemSelectedListener(new CountrySelectListener(this));
        PurchaseManager.currencySpinner = (Spinner) PurchaseManager.dialog.findViewById(R.id.gdc_spin_autodetect_dialog_operator);
        // Operator list is filled from the current repo list; the country listener refills it
        // whenever the country changes.
        PurchaseManager.fillSpinner(PurchaseManager.currencySpinner, PurchaseManager.getRepoList());
        PurchaseManager.currencySpinner.setOnItemSelectedListener(new OperatorSelectListener(this));
        Button button = (Button) PurchaseManager.dialog.findViewById(R.id.cs_btn_autodetect_country_ok);
        button.setText(AppUtils.getText(R.string.cs_btn_ok));
        button.setOnClickListener(new OkClickListener(this));
        Button button2 = (Button) PurchaseManager.dialog.findViewById(R.id.cs_btn_autodetect_country_cancel);
        button2.setText(AppUtils.getText(R.string.cs_btn_cancel));
        button2.setOnClickListener(new CancelClickListener(this));
        PurchaseManager.dialog.setOnKeyListener(new DialogKeyListener(this));
    }
}
