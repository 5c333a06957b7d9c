/*
 * Declares the single abstract callback that subclasses implement to receive a Bundle.
 */
package com.solsatra.android2d.iap.utils;

import android.os.Bundle;

public abstract class BundleHandler {
    public abstract void handleBundle(final Bundle bundle);
}
