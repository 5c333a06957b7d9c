package com.solsatra.android.GAND.GloftFIEF.crm;

import app.view.AppFlags;

/**
 * An off-screen image that sprites and tile layers draw into.
 */
final class Holder {
    AppFlags wrapped;

    static Holder create(int width, int height) {
        Holder holder = new Holder();
        // Every Holder wraps a fresh AppFlags of the given size.
        holder.wrapped = AppFlags.create(width, height);
        return holder;
    }
}
