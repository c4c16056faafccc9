// Stand-in for the RH aggregator SDK's activity-lifecycle callback: only the members the plug-in overrides.
package com.solnevio.rhsdk;

import android.content.Intent;

public class ActivityCallbackAdapter {

	public void onCreate() {
	}

	public void onResume() {
	}

	public void onRestart() {
	}

	public void onBackPressed() {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
