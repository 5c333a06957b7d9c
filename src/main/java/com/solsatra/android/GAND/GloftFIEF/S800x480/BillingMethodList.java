package com.solsatra.android.GAND.GloftFIEF.S800x480;

import java.util.Vector;

/**
 * An item's billing methods.
 */
public final class BillingMethodList
{
    /**
     * A raw Vector, so callers cast each element back.
     */
    Vector methods = new Vector();
}
