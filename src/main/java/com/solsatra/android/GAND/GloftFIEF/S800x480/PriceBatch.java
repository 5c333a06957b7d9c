package com.solsatra.android.GAND.GloftFIEF.S800x480;

import java.util.Vector;

/**
 * A list of price objects, as the config gives them.
 */
public final class PriceBatch
{
    Vector entries = new Vector();

    /**
     * Appends, so repeated calls accumulate. A null array throws.
     */
    final void parse(final ProductInfo[] prices) {
        for (int i = 0; i < prices.length; ++i) {
            this.entries.addElement(prices[i]);
        }
    }
}
