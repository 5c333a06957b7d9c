package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.os.Bundle;

public abstract class BundleTask {
    private boolean busy;
    Context mContext;

    public BundleTask() {
        this.busy = false;
        this.mContext = null;
        this.busy = false;
    }

    protected abstract Integer processBundle(final Bundle p0);
}
