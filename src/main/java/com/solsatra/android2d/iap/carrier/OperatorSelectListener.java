/*
 * Operator spinner listener that does nothing on selection; the chosen operator is read only when
 * OK is pressed, in OkClickListener.
 */
package com.solsatra.android2d.iap.carrier;

import android.view.View;
import android.widget.AdapterView;

final class OperatorSelectListener implements AdapterView.OnItemSelectedListener {
    OperatorSelectListener(AutodetectDialog autodetectDialog) {
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
