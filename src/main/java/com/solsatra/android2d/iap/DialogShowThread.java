package com.solsatra.android2d.iap;

/**
 * Spins forever if IapManager.instance or its progressDialog is never set.
 */
final class DialogShowThread extends Thread {
    public final void run() {
        // Busy-waits until the progress dialog exists, then shows it
        do
            if(IapManager.instance != null && IapManager.instance.progressDialog != null )
            {
                IapManager.instance.progressDialog.show();
                return;
            }
        while(true);
    }
}
