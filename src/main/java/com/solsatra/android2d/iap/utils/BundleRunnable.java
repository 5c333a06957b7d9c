/*
 * Runs a BundleTask's processBundle on a worker thread, then posts the integer result to the UI
 * thread of the task's Activity.
 */
package com.solsatra.android2d.iap.utils;

import android.app.Activity;
import android.os.Bundle;

final class BundleRunnable implements Runnable {
    private BundleTask target;
    private Bundle bundle;

    BundleRunnable(final BundleTask target, final Bundle bundle) {
        this.target = target;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        final int intValue = this.target.processBundle(this.bundle);
        // A null mContext drops the result; otherwise mContext has to be an Activity for this
        // cast.
        if (target.mContext != null) {
            ((Activity)target.mContext).runOnUiThread(new PostResultRunnable(target, intValue));
        }
    }
}
