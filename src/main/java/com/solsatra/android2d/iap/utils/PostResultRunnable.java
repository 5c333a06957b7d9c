package com.solsatra.android2d.iap.utils;

/**
 * Runs on the UI thread with the task and the Integer that processBundle returned.
 */
final class PostResultRunnable implements Runnable {
    private BundleTask target;
    private Integer result;

    PostResultRunnable(final BundleTask target, final Integer result) {
        this.target = target;
        this.result = result;
    }

    @Override
    public final void run() {
        // The result is picked up here but not handed to any callback
        try {
            final BundleTask task = this.target;
            final BundleTask owner = this.target;
            final Integer value = this.result;
        }
        catch (Exception ex) {
        }
    }
}
