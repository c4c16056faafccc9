// Stand-in for a game built on the RH aggregator: does the host's part (context, params, listener,
// loading the plug-in as the aggregator does, forwarding the lifecycle), no more.
package com.solnevio.rhsdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.solnevio.rhsdk.ActivityCallbackAdapter;
import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.RHSDKListener;
import com.solnevio.rhsdk.SolneVioUser;
import com.solnevio.rhsdk.bean.SDKParams;
import com.solnevio.rhsdk.bean.UToken;

public class GameActivity extends Activity {

	private static final String TAG = "GameActivity";

	public SolneVioUser user;

	private final RHSDKListener listener = new RHSDKListener() {
		@Override public void onResult(int code, String msg) { print("onResult " + code + " " + msg); }
		@Override public void onLoginResult(UToken token) { print("onLoginResult " + token); }
		@Override public void onLogout() { print("onLogout"); }
		@Override public void onRealNameResult(int code, String msg) { print("onRealNameResult " + code + " " + msg); }
		@Override public void onSureQuit() { print("onSureQuit"); }
		@Override public void onCancelQuit() { print("onCancelQuit"); }
	};

	private static void print(String msg) {
		System.out.println(msg);
		Log.d(TAG, msg);
	}

	/** RHSDK's activity callback, or one doing nothing when none is set. */
	private static ActivityCallbackAdapter callback() {
		ActivityCallbackAdapter c = RHSDK.getInstance().getActivityCallback();
		return c != null ? c : new ActivityCallbackAdapter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("RH plug-in example");
		setContentView(text);
		RHSDK.getInstance().setContext(this);
		RHSDK.getInstance().setSDKParams(SDKParams.load(this, "developer_config.properties"));
		RHSDK.getInstance().setSDKListener(listener);
		user = new SolneVioUser(this);
		callback().onCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		callback().onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		callback().onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		callback().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		callback().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		callback().onDestroy();
	}

	@Override
	public void onBackPressed() {
		callback().onBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callback().onActivityResult(requestCode, resultCode, data);
	}
}
