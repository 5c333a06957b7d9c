/*
 * Background watchdog that polls every 2 seconds. When more than 30 minutes have passed since
 * IapManager.startTime, the state is 10 or 11, and no restore is pending, it marks a restore as
 * pending, starts BillingRunnable2 on a new thread and restarts the timer. It sets IapManager.busy
 * to true when it starts.
 */
package com.solsatra.android2d.iap;

import java.util.Objects;

final class TimerThread extends Thread {

    @Override
    public final void run() {
        IapManager.busy = true;
        try {
            while (true) {
                // 1800000 ms is 30 minutes. The pendingRestore flag blocks a second launch until
                // something clears it, and resetting startTime means the next launch waits at
                // least another 30 minutes.
                if (System.currentTimeMillis() - IapManager.startTime > 1800000L &&
                        (IapManager.instance.state == 10 || IapManager.instance.state == 11) &&
                        !IapManager.pendingRestore) {
                    IapManager.pendingRestore = true;
                    new Thread(new BillingRunnable2(IapManager.instance, (byte) 0)).start();
                    IapManager.startTime = System.currentTimeMillis();
                }
                sleep(2000L);
            }
        } catch (Exception ex) {
        }
    }
}
