/*
 * Wraps one package-visible Vector, created empty when constructed.
 */
package com.solsatra.android.GAND.GloftFIEF.S800x480;

import java.util.Vector;

public final class ListHolder
{
    Vector items;
    
    public ListHolder() {
        this.items = new Vector();
    }
}
