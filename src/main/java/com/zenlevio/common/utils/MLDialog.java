/*
 * Builds the app's plain dialogs and short toasts. The custom dialog is returned for the caller to
 * wire its buttons and show.
 */
package com.zenlevio.common.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.ui.R;

public class MLDialog {

	/**
	 * Shows a message dialog with a title and an OK button.
	 */
	public static void showDialog(Context context, int titleId, String message) {
		// The OK button has no listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(context)
				.setTitle(titleId)
				.setMessage(message)
				.setPositiveButton(R.string.button_ok, null)
				.show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the dialog_custom dialog with the message, not yet shown. The caller sets up
	 * R.id.btn_cancle and R.id.btn_ok.
	 */
	public static Dialog showDialogWithCustom(Context context, String message,
			DialogInterface.OnCancelListener cancelListener) {
		Dialog dialog = new Dialog(context);
		// This must come before setContentView, since window features cannot be requested once
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_custom);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		// The listener fires when the dialog is cancelled, such as by the back key, but not on a
		// plain dismiss().
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

}
