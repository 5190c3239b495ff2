package com.calravel.exception;

import android.content.Context;
import android.util.Log;

import com.calravel.utils.DialogUtils;

/**
 * Reports an error of a user action: logs it and shows it in an error dialog.
 */
public final class ExceptionHandler {

	private static final String TAG = "ExceptionHandler";

	private ExceptionHandler() {
	}

	public static void handle(Context context, Throwable throwable) {
		// Logged before the dialog, so the error is recorded even if showing the dialog fails.
		Log.e(TAG, "Error", throwable);
		DialogUtils.showErrorDialog(context, throwable);
	}
}
