/*
 * Exposes the channel's user operations to the framework by delegating each one to the SolneVioSDK
 * singleton, which holds all state.
 */
package com.solnevio.rhsdk;

import android.app.Activity;

import com.solnevio.rhsdk.bean.UserExtraData;
import com.solnevio.rhsdk.utils.Arrays;
import com.solnevio.rhsdk.utils.RHLogger;

public class SolneVioUser extends UserAdapter {
	
	/**
	 * Only these names report true from isSupportMethod.
	 */
	private String[] supportedMethods = { "login", "submitExtraData", "exit", "getRealName" };
			
    public SolneVioUser(Activity context) {    	
        // The activity argument is not used; initialization reads its keys from RHSDK's SDKParams.
        SolneVioSDK.getInstance().initSDK(RHSDK.getInstance().getSDKParams());
    }

    @Override
    public void login() {
    	SolneVioSDK.getInstance().login();
    }
    
    @Override
    public void submitExtraData(UserExtraData extraData) {
    	SolneVioSDK.getInstance().submitExtraData(extraData);
    	
    }

    @Override    
    public void exit() {
    	RHLogger.getInstance().d("SolneVioUser,exit");
    	SolneVioSDK.getInstance().exitSDK();
    }
   
    @Override
    public void getRealNameInfo(){
    	// The superclass method runs first, before the channel real-name flow starts.
    	super.getRealNameInfo();
    	SolneVioSDK.getInstance().getRealName();
    }
    
	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods, methodName);
	}
}
