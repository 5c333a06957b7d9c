/*
 * Builds and shows an alert with the given message and a single OK button; OK and Back both record
 * result 10 and close it.
 */
package com.solsatra.android2d.iap;

import android.app.AlertDialog;

import com.solsatra.android2d.iap.utils.AndroidHelper;

final class MessageDialogThread extends Thread {
    private String message;

    MessageDialogThread(String text) {
        message = text;
    }

    public final void run() {
        AlertDialog alertdialog = (new android.app.AlertDialog.Builder(AndroidHelper.getContext())).create();
        // Back does not dismiss the dialog on its own; CancelKeyListener handles Back instead.
        alertdialog.setCancelable(false);
        alertdialog.setMessage(message);
        alertdialog.setButton("OK", new CancelButtonListener(this));
        alertdialog.setOnKeyListener(new CancelKeyListener(this));
        alertdialog.show();
    }
}
