/*
 * Builds the yes/no dialog that asks whether to resend a confirmation, using the layout of the
 * purchase confirmation screen. It stores the dialog in IapManager.instance.progressDialog and
 * wires Yes to ResendYesListener and No and the Back key to the exit listeners. run() never calls
 * show(); ToastRunnable shows progressDialog once that field is non-null.
 */
package com.solsatra.android2d.iap;

import android.content.Context;
import android.content.res.Configuration;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.utils.AndroidHelper;

import game.core.dialog.GameDialog;

final class ConfirmRunnable extends Thread {

    /**
     * Read by ResendYesListener, which runs execute on this same profile when Yes is pressed.
     */
    final PurchaseProfile confirmation;

    ConfirmRunnable(final PurchaseProfile profile) {
        confirmation = profile;
    }

    @Override
    public final void run() {
        String message = AndroidHelper.getString(R.string.cnt_resend_confirmation_india);
        final String yesLabel = AndroidHelper.getString(R.string.btn_yes);
        final String noLabel = AndroidHelper.getString(R.string.btn_no);
        String displayMessage;
        // For Thai only, "|" characters are removed from the message; every other language shows
        // the text unchanged.
        if (IapManager.instance.language != null && IapManager.instance.language.equalsIgnoreCase("th")) {
            displayMessage = message.replace("|", "");
        } else {
            displayMessage = message;
        }
        final int orientation = AndroidHelper.getContext().getResources().getConfiguration().orientation;
        // The visible text height is capped at 10 lines in portrait and 7 otherwise; longer text
        // scrolls.
        final int lines = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 10 : 7;
        IapManager.instance.progressDialog = null;
        // The new dialog replaces any earlier one in the shared field, so listeners that act on
        // progressDialog act on this dialog.
        IapManager.instance.progressDialog = new GameDialog(IapManager.instance.activity);
        IapManager.instance.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        IapManager.instance.progressDialog.setContentView(R.layout.layout_osconfirmation);
        // Not cancelable, so only the Yes, No and Back handlers wired below can close it.
        IapManager.instance.progressDialog.setCancelable(false);
        IapManager.instance.progressDialog.setTitle(null);
        final Button btnNo = (Button) IapManager.instance.progressDialog.findViewById(R.id.button1);
        final Button btnYes = (Button) IapManager.instance.progressDialog.findViewById(R.id.button2);
        final TextView tv = (TextView) IapManager.instance.progressDialog.findViewById(R.id.textView1);
        final LinearLayout layout = (LinearLayout) IapManager.instance.progressDialog.findViewById(R.id.TextLayout);
        IapManager.instance.progressDialog.findViewById(R.id.buttonLayout);
        final Display display = ((WindowManager) AndroidHelper.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final int width = display.getWidth();
        final ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // On wide landscape screens the text area is set to 70% of the screen width. For example,
        // a width of 1280 gives 896; a width of 700 or less keeps the layout's own width.
        if (width > 700 && AndroidHelper.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = width * 70 / 100;
        }
        tv.setMaxLines(lines);
        tv.setTextSize(18.0f);
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv.setText(displayMessage);
        btnYes.setText(yesLabel);
        btnNo.setText(noLabel);
        // Button roles follow the layout ids: button2 is Yes and button1 is No.
        btnYes.setOnClickListener(new ResendYesListener(this));
        btnNo.setOnClickListener(new ExitButtonListener(this));
        IapManager.instance.progressDialog.setOnKeyListener(new ExitKeyListener(this));
    }
}
