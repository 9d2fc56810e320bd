/*
 * Gives activities one cancelable progress dialog at a time and a keyboard-hiding helper.
 * processShow closes any dialog already up before building a new one, and its dismiss listener
 * clears the pd field. onPause dismisses whatever dialog is showing, so none stays up once the
 * activity leaves the foreground.
 */
package com.zenlevio.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class BaseActivity extends FragmentActivity {

    /**
     * The dialog now showing, or null once it has been dismissed; only processShow assigns it.
     */
    private ProgressDialog pd;

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here fires the dismiss listener, which clears pd.
        processDismiss();
    }

    protected void processShow(String... text) {
        // An earlier dialog still showing is closed, so only one is ever up.
        processDismiss();
        if (text != null && text.length > 0) {
            // Only the first argument is used and any others are ignored; the title is always
            // empty.
            pd = ProgressDialog.show(this, "", text[0]);
        } else {
            pd = ProgressDialog.show(this, "", getString(R.string.progress_title));
        }
        // The back key cancels the dialog, and the cancel listener below turns that into a
        // dismiss.
        pd.setCancelable(true);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field on dismiss makes later processDismiss calls do nothing, unless
                // a newer dialog has taken its place.
                if (pd == dialog) {
                    pd = null;
                }
            }
        });
        pd.show();
    }

    public void processDismiss() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * Any view attached to the window that holds the keyboard will do, because only its window
     * token is used.
     */
    protected void hiddenKeyboardPanel(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
