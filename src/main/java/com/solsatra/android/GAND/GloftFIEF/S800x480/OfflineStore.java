package com.solsatra.android.GAND.GloftFIEF.S800x480;

import com.solsatra.android.GAND.GloftFIEF.crm.GLLib;

/**
 * Class responsible with the offline store.
 */
public final class OfflineStore {
    // Singleton instance.
    private static OfflineStore instance = null;
    // Is initialized.
    private boolean initialized = false;

    // Prices parser.
    private PricesParser pricesParser = new PricesParser();
    // Promotion store.
    private PromotionStore promotionStore = new PromotionStore();

    /**
     * Get singleton instance.
     *
     * @return Singleton instance.
     */
    public static OfflineStore getInstance() {
        // Lazily created on first call; there is no synchronization, so calls are expected from
        // one thread.
        if (instance == null) {
            instance = new OfflineStore();
        }

        return instance;
    }

    /**
     * Parses a store.
     *
     * @param store Store.
     *
     * @return Result status (0 mean success).
     */
    private int parseStore(ProductInfo store) {
        int status = 0;

        // Get items.
        if (store == null) {
            // A missing "offline_store" object is reported with this code rather than the parser's
            // missing-field code.
            status = -2147483622;
        } else {
            status = pricesParser.parse(store);
            if (status != 0) {
                GLLib.log("Offline Store failed to parse the items buffer.");
            } else {
                // Get promotion, if any. Its content is only checked, not stored.
                Object promotion = store.get("promotion");
                // Only presence is checked; status is never changed here, so the promotion cannot
                // make parsing fail.
                if (promotion != null) {
                    ProductInfo promotionProduct = (ProductInfo)promotion;
                    if (promotionProduct.get("end_date") != null && promotionProduct.get("description") == null) {
                    }
                }
                if (status != 0) {
                    GLLib.log("Offline Store failed to parse the promotion buffer.");
                }
            }
        }

        return status;
    }

    /**
     * Initializes the offline store.
     *
     * @param content Raw content.
     *
     * @returns int Result status (0 mean success).
     */
    public int init(String content) {
        if (initialized) {
            GLLib.log("Offline Store is already initialized.");
            // A second init is refused without touching the current parsers, so a loaded store is
            // never replaced.
            return -2147483645;
        }

        // Init parsers.
        pricesParser = new PricesParser();
        promotionStore = new PromotionStore();

        // Parse response.
        ProductInfo response = new ProductInfo(content);
        ProductInfo offlineStore = (ProductInfo)response.get("offline_store");
        int status = parseStore(offlineStore);
        if (status != 0) {
            GLLib.log("Offline Store failed to parse the buffer.");
        } else {
            // Set only on success, so init may be retried after a parse failure.
            initialized = true;
        }

        return status;
    }

    /**
     * Validates that an offline store has valid data.
     *
     * @param content Raw content.
     *
     * @returns int Result status (0 mean success).
     */
    public int validate(String content) {
        // Parse response
        ProductInfo response = new ProductInfo(content);
        ProductInfo offlineStore = (ProductInfo)response.get("offline_store");
        // Uses the same shared parser as init, so validating replaces the items held by that
        // parser.
        int status = parseStore(offlineStore);
        if (status != 0) {
            GLLib.log("Offline Store failed to parse the buffer.");
            // Any parse failure collapses to this single code; the detailed status is only logged.
            return -2147483622;
        } else {
            return 0;
        }
    }
}
