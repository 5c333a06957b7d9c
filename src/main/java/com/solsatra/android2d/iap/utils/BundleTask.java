package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.os.Bundle;

/**
 * Base for work that turns a Bundle into an Integer result off the UI thread.
 */
public abstract class BundleTask {
    private boolean busy;
    Context mContext;

    public BundleTask() {
        this.busy = false;
        this.mContext = null;
        this.busy = false;
    }

    /**
     * Runs on the worker thread started by execute, never on the UI thread.
     */
    protected abstract Integer processBundle(final Bundle bundle);

    /**
     * Runs processBundle with the bundle on a thread of its own.
     */
    public final void execute(final Bundle bundle) {
        // Each call starts a new thread, and nothing here stops two calls from running at once.
        new Thread(new BundleRunnable(this, bundle)).start();
    }
}
