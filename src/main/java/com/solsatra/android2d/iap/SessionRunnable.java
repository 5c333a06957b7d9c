/*
 * Runnable wrapper whose only step is IapManager.retryPendingSms.
 */
package com.solsatra.android2d.iap;

final class SessionRunnable implements Runnable {

    @Override
    public final void run() {
        IapManager.retryPendingSms();
    }
}
