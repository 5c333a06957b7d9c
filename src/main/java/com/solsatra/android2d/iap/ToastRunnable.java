/*
 * Waits, without sleeping, until IapManager.instance and its progressDialog are both non-null,
 * then shows that dialog. It pairs with the runnables that build the dialog without showing it.
 */
package com.solsatra.android2d.iap;

final class ToastRunnable extends Thread {

    @Override
    public final void run() {
        while (IapManager.instance == null || IapManager.instance.progressDialog == null) {
        }
        IapManager.instance.progressDialog.show();
    }
}
