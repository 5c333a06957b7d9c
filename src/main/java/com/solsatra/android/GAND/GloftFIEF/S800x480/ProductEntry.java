/*
 * Plain record of a type, an index, a value, an id and an extra string. Each constructor first
 * sets every string to "" and the index to 0, then copies in its arguments. Fields it does not
 * take therefore stay empty rather than null, and only the five-argument form sets extra.
 */
package com.solsatra.android.GAND.GloftFIEF.S800x480;

public final class ProductEntry
{
    String type;
    int index;
    String value;
    String id;
    String extra;
    
    public ProductEntry() {
        this.type = "";
        this.index = 0;
        this.value = "";
        this.id = "";
        this.extra = "";
    }
    
    public ProductEntry(final String type, final int index, final String value, final String id) {
        this.type = "";
        this.index = 0;
        this.value = "";
        this.id = "";
        this.extra = "";
        this.type = type;
        this.index = index;
        this.value = value;
        this.id = id;
    }
    
    public ProductEntry(final String type, final int index, final String value, final String id, final String extra) {
        this.type = "";
        this.index = 0;
        this.value = "";
        this.id = "";
        this.extra = "";
        this.type = type;
        this.index = index;
        this.value = value;
        this.id = id;
        this.extra = extra;
    }
}
