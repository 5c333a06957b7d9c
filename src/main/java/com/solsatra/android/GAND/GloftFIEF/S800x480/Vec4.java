/*
 * Holds four floats in a public array, all zero when constructed.
 */
package com.solsatra.android.GAND.GloftFIEF.S800x480;

public final class Vec4
{
    public float[] values;
    
    public Vec4() {
        this.values = new float[4];
    }
}
