/*
 * Logs an exception with its stack trace at error level under one tag; a null message is logged as
 * the text "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
	private static final String TAG = "wellaren";

	private ErrorLogger() {
	}

	public static void log(Exception ex) {
		Log.e(TAG, String.valueOf(ex.getMessage()), ex);
	}
}
