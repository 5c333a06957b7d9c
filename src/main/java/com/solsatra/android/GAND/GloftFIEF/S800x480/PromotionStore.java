package com.solsatra.android.GAND.GloftFIEF.S800x480;

/**
 * Promotion Store class.
 */
public final class PromotionStore {
}
