// Stand-in for microlog4android (not obtainable): a logger that writes debug messages to Logcat under the tag "microlog".
package com.google.code.microlog4android;

import android.util.Log;

public class Logger {
	private static final String TAG = "microlog";

	public void debug(Object message) {
		Log.d(TAG, String.valueOf(message));
	}

	public void debug(Object message, Throwable t) {
		Log.d(TAG, String.valueOf(message), t);
	}
}
