/*
 * Thin wrappers over ProgressDialog: show opens an indeterminate, cancellable dialog, setText lets
 * a later step reuse that same dialog, and dismiss closes it.
 */
package com.test.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One cancellable progress dialog, kept open across the steps of a login.
 */
public class ProgressUtil {

	public static ProgressDialog show(Context context, String title, String message,
			DialogInterface.OnCancelListener onCancel) {
		return ProgressDialog.show(context, title, message, true, true, onCancel);
	}

	public static void setText(ProgressDialog dialog, String title, String message,
			DialogInterface.OnCancelListener onCancel) {
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Swaps the cancel listener, so a cancel reaches only the handler of the current step.
		dialog.setOnCancelListener(onCancel);
	}

	public static void dismiss(ProgressDialog dialog) {
		dialog.dismiss();
	}
}
