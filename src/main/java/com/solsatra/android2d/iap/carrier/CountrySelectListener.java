package com.solsatra.android2d.iap.carrier;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the operator spinner consistent with the chosen country.
 */
final class CountrySelectListener implements AdapterView.OnItemSelectedListener {
    CountrySelectListener(AutodetectDialog autodetectDialog) {
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Caches the country first, so getRepoList below returns the operators for the new
        // country.
        PurchaseManager.setCachedKey(PurchaseManager.type.getSelectedItem().toString());
        // Null on the first callback if it fires before the operator spinner has been assigned.
        if (PurchaseManager.packages != null) {
            PurchaseManager.fillSpinner(PurchaseManager.packages, PurchaseManager.getRepoList());
            PurchaseManager.packages.setSelection(0);
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
