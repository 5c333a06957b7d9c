/*
 * Holds a current and a pending PriceBatch; reset swaps both for new instances and drops any state
 * they held.
 */
package com.solsatra.android.GAND.GloftFIEF.S800x480;

public final class PriceBatches
{
    PriceBatch current;
    PriceBatch pending;
    
    public PriceBatches() {
        this.current = new PriceBatch();
        this.pending = new PriceBatch();
    }
    
    public final void reset() {
        new String();
        new String();
        this.current = new PriceBatch();
        this.pending = new PriceBatch();
    }
}
