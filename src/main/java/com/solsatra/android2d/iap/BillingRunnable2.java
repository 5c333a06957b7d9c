/*
 * Runs one billing start-up pass. With no network and crmMode off, it waits three seconds and then
 * either starts the purchase flow or clears a pending restore. Otherwise it refreshes the buffer
 * for some store platforms and loads the item store from the dynamic feed. When the store has
 * items it selects the current item and resumes billing. A failed load or any exception starts the
 * purchase flow.
 */
package com.solsatra.android2d.iap;

import android.os.SystemClock;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.carrier.ItemCatalog;
import com.solsatra.android2d.iap.carrier.OfflineCheck;
import com.solsatra.android2d.iap.carrier.PurchaseManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.PrefsStore;

final class BillingRunnable2 implements Runnable {
    
    private IapManager activity;

    private BillingRunnable2(IapManager iapmanager) {
    	this.activity = iapmanager;
    }

    /**
     * The byte argument is never read; this constructor only delegates to the private one.
     */
    BillingRunnable2(IapManager iapmanager, byte marker) {
        this(iapmanager);
    }

    @SuppressWarnings("static-access")
	public final void run() {
    	try {
	        PurchaseManager.resetState();
	        if (!DeviceInfo.isNetworkAvailable()) {
	            // When crmMode is set, the offline branch does nothing and control falls through
	            // to the feed load, even with no network.
	            if (!IapManager.crmMode) {
					try {
						// An interruption during the three-second wait is swallowed and the pass
						// goes on.
						Thread.sleep(3000L);
					} catch (Exception ex) {}
		            // A pending restore is consumed by clearing the flag instead of starting a
		            // purchase flow; either way the pass ends here.
		            if (!IapManager.pendingRestore) {
		                PurchaseManager.startPurchaseFlow();
		                return;
		            }
					IapManager.pendingRestore = false;
					return;
	            }
	        } else if (IapManager.storePlatform.equals(AndroidHelper.getString(R.string.k_IAPGoogleBilling)) || IapManager.storePlatform.equals(AndroidHelper.getString(R.string.k_IAPBlackBerryBilling)) || IapManager.storePlatform.equals(AndroidHelper.getString(R.string.k_IAPAmazonBilling)) || IapManager.storePlatform.equals(AndroidHelper.getString(R.string.k_IAPBazaarBilling)) || IapManager.storePlatform.equals(AndroidHelper.getString(R.string.k_IAPYandexBilling)) ) {
	            // Only the listed store-platform keys refresh the buffer when the network is up;
	            // any other platform goes straight to the feed load.
	            IapManager.updateBuffer();
	        }
	        // elapsedRealtime is monotonic, so this timestamp is unaffected by wall-clock changes.
	        IapManager.lastReachTime = SystemClock.elapsedRealtime();
	        // A false return from load means no store was loaded, which leads to the purchase flow
	        // at the else branch.
	        if (this.activity.storage.load(activity.dynamicFeedUrl)) {
	            if (!this.activity.storage.itemStore.items.isEmpty()) {
	                IapManager.currentItem = ItemCatalog.findItem(IapManager.getItemId(), IapManager.getItemList());
	                PurchaseManager.setPurchasing(false);
					IapManager.resumeBilling();
	                // Saves the loaded store's session token to indexed slot 48 after billing
	                // resumes.
	                PrefsStore.saveIndexed(activity.storage.itemStore.sessionToken, 48);
	            } else {
					// An empty item list is reported as result 11 with code -7, and billing is not
					// resumed.
					IapManager.setResult(11);
	                IapManager.setResultCode(-7);
				}
	            // The offline check update runs after every successful load, whether or not items
	            // were found.
	            if (IapManager.storePlatform.equals(AndroidHelper.getString(R.string.k_IAPGLShop))) {
	                OfflineCheck.update();
	            }
	        } else {
				PurchaseManager.startPurchaseFlow();
			}
        } catch (Exception ex) {
			// Any exception in the pass, including one thrown inside the feed load, ends in the
			// purchase flow.
			PurchaseManager.startPurchaseFlow();
		}
    }
}
