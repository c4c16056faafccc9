// Stand-in for the RH aggregator SDK's user-plug-in base class: only the members the plug-in overrides.
package com.solnevio.rhsdk;

import com.solnevio.rhsdk.bean.UserExtraData;

public class UserAdapter {

	public void login() {
	}

	public void submitExtraData(UserExtraData extraData) {
	}

	public void exit() {
	}

	public void getRealNameInfo() {
	}

	public boolean isSupportMethod(String methodName) {
		return false;
	}
}
