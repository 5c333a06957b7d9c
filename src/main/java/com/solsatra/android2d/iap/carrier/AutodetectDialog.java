package com.solsatra.android2d.iap.carrier;

import android.app.Dialog;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;

/**
 * Builds the country/operator dialog and stores it in PurchaseManager statics, but does not show
 * it; ShowDialogThread posts the show to the UI thread.
 */
final class AutodetectDialog extends Thread {
    AutodetectDialog() {
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        PurchaseManager.bdId = new Dialog(IapManager.getActivity());
        PurchaseManager.bdId.setContentView(R.layout.layout_autodetect_country);
        PurchaseManager.bdId.setTitle(AndroidHelper.getString(R.string.cs_title));
        // Not cancelable, so the only exits are OK, Cancel and the Back handler, each of which
        // clears dialogOpen.
        PurchaseManager.bdId.setCancelable(false);
        ((TextView) PurchaseManager.bdId.findViewById(R.id.tvCountry)).setText(AndroidHelper.getString(R.string.cs_label_country));
        ((TextView) PurchaseManager.bdId.findViewById(R.id.tvOperator)).setText(AndroidHelper.getString(R.string.cs_label_operator));
        PurchaseManager.type = (Spinner) PurchaseManager.bdId.findViewById(R.id.gdc_spin_autodetect_dialog_country);
        PurchaseManager.fillSpinner(PurchaseManager.type, PurchaseManager.getPendingList());
        String repoString = PurchaseManager.getRepoString();
        if (repoString != null) {
            // indexOf returns -1 when the stored string is not in the pending list, and that -1 is
            // passed to setSelection.
            PurchaseManager.type.setSelection(PurchaseManager.getPendingList().indexOf(repoString));
        }
        // Country listener is attached after the initial selection is set; Android still delivers
        // a first onItemSelected once the spinner lays out.
        PurchaseManager.type.setOnItemSelectedListener(new CountrySelectListener(this));
        PurchaseManager.packages = (Spinner) PurchaseManager.bdId.findViewById(R.id.gdc_spin_autodetect_dialog_operator);
        // Operator list is filled from the current repo list; the country listener refills it
        // whenever the country changes.
        PurchaseManager.fillSpinner(PurchaseManager.packages, PurchaseManager.getRepoList());
        PurchaseManager.packages.setOnItemSelectedListener(new OperatorSelectListener(this));
        Button button = (Button) PurchaseManager.bdId.findViewById(R.id.cs_btn_autodetect_country_ok);
        button.setText(AndroidHelper.getString(R.string.cs_btn_ok));
        button.setOnClickListener(new OkClickListener(this));
        Button button2 = (Button) PurchaseManager.bdId.findViewById(R.id.cs_btn_autodetect_country_cancel);
        button2.setText(AndroidHelper.getString(R.string.cs_btn_cancel));
        button2.setOnClickListener(new CancelClickListener(this));
        PurchaseManager.bdId.setOnKeyListener(new DialogKeyListener(this));
    }
}
