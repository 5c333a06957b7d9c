/*
 * Has no fields; both constructors take a CrmRule and ignore it.
 */
package com.solsatra.android.GAND.GloftFIEF.S800x480;

final class Limit
{
    private Limit(final CrmRule crmRule) {
    }
    
    Limit(final CrmRule crmRule, final byte b) {
        this(crmRule);
    }
}
