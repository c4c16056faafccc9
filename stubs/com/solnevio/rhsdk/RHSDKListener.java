// Stand-in for the RH aggregator SDK's game listener: the results RHSDK hands on to the game.
package com.solnevio.rhsdk;

import com.solnevio.rhsdk.bean.UToken;

public interface RHSDKListener {

	void onResult(int code, String msg);

	void onLoginResult(UToken token);

	void onLogout();

	void onRealNameResult(int code, String msg);

	void onSureQuit();

	void onCancelQuit();
}
