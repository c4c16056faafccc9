// Stand-in for the RH aggregator SDK's logger: i and d only in debug mode, e always, tag "RHSDK".
package com.solnevio.rhsdk.utils;

import android.util.Log;

public class RHLogger {

	private static final String TAG = "RHSDK";
	public static boolean DEBUG_MODES = false;
	private static RHLogger instance;

	private RHLogger() {
	}

	public static RHLogger getInstance() {
		if (instance == null) {
			instance = new RHLogger();
		}
		return instance;
	}

	public void i(String msg) {
		if (DEBUG_MODES) {
			Log.i(TAG, msg);
		}
	}

	public void d(String msg) {
		if (DEBUG_MODES) {
			Log.d(TAG, msg);
		}
	}

	public void e(String msg) {
		Log.e(TAG, msg);
	}
}
