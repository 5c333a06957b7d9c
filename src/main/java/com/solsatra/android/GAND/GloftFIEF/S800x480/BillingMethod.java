package com.solsatra.android.GAND.GloftFIEF.S800x480;

/**
 * One way to pay for an item, with its prices and the prices they replace; invalid when the
 * config left out its type, name or price.
 */
public final class BillingMethod
{
    boolean valid = true;
    PriceBatch prices = new PriceBatch();
    PriceBatch replacedPrices = new PriceBatch();

    /**
     * Once invalid it stays invalid: nothing here sets it back.
     */
    final void setInvalid() {
        this.valid = false;
    }
}
