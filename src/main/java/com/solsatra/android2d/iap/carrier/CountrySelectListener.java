/*
 * Reacts to a country choice in the auto-detect dialog by storing it and rebuilding the operator
 * spinner from the new country's operator names.
 */
package com.solsatra.android2d.iap.carrier;

import android.view.View;
import android.widget.AdapterView;

final class CountrySelectListener implements AdapterView.OnItemSelectedListener {
    CountrySelectListener(AutodetectDialog autodetectDialog) {
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Caches the country first, so getOperatorNames below returns the operators for the new
        // country.
        PurchaseManager.selectCarrier(PurchaseManager.countrySpinner.getSelectedItem().toString());
        // Null until AutodetectDialog assigns the operator spinner, which it does just after
        // attaching this listener.
        if (PurchaseManager.operatorSpinner != null) {
            PurchaseManager.fillSpinner(PurchaseManager.operatorSpinner, PurchaseManager.getOperatorNames());
            // Moves back to the first operator, because the old position may not exist in the
            // refilled list.
            PurchaseManager.operatorSpinner.setSelection(0);
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
