/*
 * Runs one ProfileClient operation off the caller's thread, chosen by the static requestType that
 * start set: 0 create, 1 refresh, 2 delete custom template, 3 delete, 4 update, 5 merge, 6 set
 * field. The operation's return is stored in lastStatus. busy is then cleared before resultReady
 * is set, so takeResult reports a type only after the work ends. An unknown type does nothing but
 * still completes these steps.
 */
package com.solsatra.android.GAND.GloftFIEF.S800x480;

import com.solsatra.android.GAND.GloftFIEF.crm.GLLib;

final class RequestThread extends Thread
{
    private final ProfileClient owner;
    private Object[] args;
    
    RequestThread(final ProfileClient owner, final Object[] args) {
        this.owner = owner;
        this.args = args;
    }
    
    @Override
    public final void run() {
        // Reads the static type instead of args[0]; the two match because start copies one from
        // the other.
        switch (ProfileClient.requestType) {
            case 0: {
                ProfileClient.lastStatus = this.owner.createProfile((String)this.args[1]);
                break;
            }
            case 1: {
                ProfileClient.lastStatus = this.owner.refreshProfile();
                break;
            }
            case 6: {
                ProfileClient.lastStatus = this.owner.setField((ProductInfo)this.args[1], (String)this.args[2]);
                break;
            }
            case 4: {
                ProfileClient.lastStatus = this.owner.updateProfile((ProductInfo)this.args[1], (String)this.args[2]);
                break;
            }
            case 5: {
                ProfileClient.lastStatus = this.owner.mergeProfile((ProductInfo)this.args[1], (String)this.args[2]);
                break;
            }
            case 3: {
                ProfileClient.lastStatus = this.owner.deleteProfile();
                break;
            }
            case 2: {
                ProfileClient.lastStatus = this.owner.deleteCustomTemplateProfile();
                break;
            }
            default: {
                break;
            }
        }
        ProfileClient.busy = false;
        ProfileClient.resultReady = true;
        GLLib.log("oss: thread ended");
    }
}
