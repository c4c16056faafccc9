// Stand-in for the RH aggregator SDK, the program that loads the plug-in: only the members the plug-in
// and the example call.
package com.solnevio.rhsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solnevio.rhsdk.bean.SDKParams;
import com.solnevio.rhsdk.bean.UToken;

public class RHSDK {

	private static final String TAG = "RHSDK";
	private static RHSDK instance;

	private Activity context;
	private SDKParams sdkParams;
	private ActivityCallbackAdapter activityCallback;
	private RHSDKListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private RHSDK() {
	}

	public static RHSDK getInstance() {
		if (instance == null) {
			instance = new RHSDK();
		}
		return instance;
	}

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public SDKParams getSDKParams() {
		return sdkParams;
	}

	public void setSDKParams(SDKParams params) {
		this.sdkParams = params;
	}

	public void setSDKListener(RHSDKListener listener) {
		this.listener = listener;
	}

	public void runOnMainThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	public void setActivityCallback(ActivityCallbackAdapter callback) {
		this.activityCallback = callback;
	}

	public ActivityCallbackAdapter getActivityCallback() {
		return activityCallback;
	}

	public void onResult(int code, String msg) {
		Log.d(TAG, "onResult: " + code + " " + msg);
		if (listener != null) {
			listener.onResult(code, msg);
		}
	}

	public void onLoginResult(UToken token) {
		Log.d(TAG, "onLoginResult: " + token);
		if (listener != null) {
			listener.onLoginResult(token);
		}
	}

	public void onLogout() {
		Log.d(TAG, "onLogout");
		if (listener != null) {
			listener.onLogout();
		}
	}

	public void ongetRealNameResult(int code, String msg) {
		Log.d(TAG, "ongetRealNameResult: " + code + " " + msg);
		if (listener != null) {
			listener.onRealNameResult(code, msg);
		}
	}

	public void onSureQuitResult() {
		Log.d(TAG, "onSureQuitResult");
		if (listener != null) {
			listener.onSureQuit();
		}
	}

	public void onCancelQuitResult() {
		Log.d(TAG, "onCancelQuitResult");
		if (listener != null) {
			listener.onCancelQuit();
		}
	}
}
