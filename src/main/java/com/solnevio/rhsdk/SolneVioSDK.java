/*
 * Bridges the game-facing RHSDK layer to the PJSDK channel SDK through one lazily created
 * singleton that tracks a single SDKState shared by every entry point. initSDK reads channel keys
 * from SDKParams, starts PJSDK initialization on the main thread and registers activity lifecycle
 * and logout hooks. Login, pay, role reporting, real-name checks and the exit dialog each gate on
 * that state, call PJSDK, and turn its listener callbacks back into numeric RHSDK.onResult codes
 * or dedicated RHSDK callbacks. Callbacks move the state forward on success and back to
 * StateInited or StateDefault on failure, so a failed step can be retried.
 */
package com.solnevio.rhsdk;

import android.content.Intent;
import android.util.Log;

import com.solnevio.rhsdk.bean.PayParams;
import com.solnevio.rhsdk.bean.SDKParams;
import com.solnevio.rhsdk.bean.UToken;
import com.solnevio.rhsdk.bean.UserExtraData;
import com.solnevio.rhsdk.interfaces.GameExitDialogListener;
import com.solnevio.rhsdk.ui.GameExitDialog;
import com.solnevio.rhsdk.utils.RHLogger;
import com.solnevio.rhsdk.utils.SDKTools;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.RoleInfo;
import com.solnevio.sdk.bean.UserBean;
import com.solnevio.sdk.listener.InitListener;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.listener.LogoutListener;
import com.solnevio.sdk.listener.PayListener;
import com.solnevio.sdk.listener.RealNameListener;
import com.solnevio.sdk.listener.SplashListener;
import com.solnevio.sdk.listener.UploadPlayInfoListener;

public class SolneVioSDK {
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SolneVioSDK instance = null;
	private SDKState state = SDKState.StateDefault;
	private int appID;
	private String appKey;
	/**
	 * Set when login or getRealName arrives before init has succeeded; the init success callback
	 * reads it to run the deferred login.
	 */
	private boolean loginAfterInit = false;
	private boolean showSplash = true;
	private Boolean DEBUG_MODES = false;
	private GameExitDialog mGameExitDialog; 
	/**
	 * Callers compare ordinal() values, so the declaration order is the lifecycle order; inserting
	 * or reordering constants changes which calls are allowed.
	 */
	enum SDKState {
		StateDefault, StateIniting, StateInited, StateLogin, StateLogined
	};
	
	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private SolneVioSDK() {
	}

	public static SolneVioSDK getInstance() {
		if (instance == null) {
			instance = new SolneVioSDK();
		}
		return instance;
	}

	/**
	 * Parameters must be parsed before the private initSDK runs, because it passes appID, appKey
	 * and showSplash to PJSDK.initialize.
	 */
	public void initSDK(SDKParams params) {
		parseSDKParams(params);
		initSDK();

	}

	private void initSDK() {
		
		// Copies this SDK's flag into RHLogger's static switch, which affects every RHLogger user
		// in the process.
		if(DEBUG_MODES){
			RHLogger.DEBUG_MODES=true;
		}else{
			RHLogger.DEBUG_MODES = false;
		}
		
		// Set before the work is posted to the main thread, so a later login sees an init in
		// progress and schedules itself instead of calling PJSDK early.
		state = SDKState.StateIniting;
		RHLogger.getInstance().i("==appID=" + appID + "--appKey=" + appKey +"--showSplash="+showSplash);
		try {
			RHSDK.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					RHLogger.getInstance().i("=====onCreate=====initialize====getContext:" + RHSDK.getInstance().getContext());
					try {
						// Result codes for init are 1 on success and 2 on failure; the failure
						// path drops back to StateDefault so the next login or getRealName starts
						// init again.
						PJSDK.initialize(RHSDK.getInstance().getContext(), appID, appKey,showSplash,
								new InitListener() {
									@Override
									public void onSuccess(String msg) {
										state = SDKState.StateInited;
										RHLogger.getInstance().d("初始化成功");
										RHSDK.getInstance().onResult(1, "初始化成功");
										if (loginAfterInit) {
											// Cleared before calling login so that a later init
											// success does not trigger a second login.
											loginAfterInit = false;
											login();
										}
									}
	
									@Override
									public void onFailure(String msg) {
										state = SDKState.StateDefault;
										RHLogger.getInstance().d("初始化失败");
										RHSDK.getInstance().onResult(2, "初始化失败");
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Forwards host activity lifecycle events to PJSDK: the floating view is shown on
			// resume and restart, hidden on stop, and PJSDK is destroyed with the activity.
			RHSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
								
				@Override
				public void onCreate() {
					super.onCreate();
					RHLogger.getInstance().i("onCreate..");
				}

				@Override
				public void onResume() {
					super.onResume();
					Log.d("solnevio","onResume..");
					PJSDK.showFloatingView();					
				}
				
				@Override
				public void onRestart(){
					super.onRestart();
					Log.d("solnevio","onRestart..");
					PJSDK.showFloatingView();
					
				}

				// Does nothing here and does not call the superclass method.
				@Override
				public void onBackPressed() {
					
				}
				
				@Override
				public void onStop(){
					super.onStop();
					RHLogger.getInstance().i("onStop..");
					PJSDK.hideFloatingView();
				}

				@Override
				public void onActivityResult(int requestCode, int resultCode,
						Intent data) {
					super.onActivityResult(requestCode, resultCode, data);
					RHLogger.getInstance().i("onActivityResult..");
					PJSDK.onActivityResult(requestCode, resultCode, data);
				}
				
				@Override
				public void onPause() {
					super.onPause();
					RHLogger.getInstance().i("onPause..");
				}

				@Override
				public void onDestroy() {
					super.onDestroy();
					RHLogger.getInstance().i("onDestroy..");
					
					PJSDK.destroy();
				}

			});
			RHLogger.getInstance().d("YHSDK.getInstance().getContext():" + RHSDK.getInstance().getContext());
			// The splash and logout listeners are registered only when a context exists; without
			// one, PJSDK logouts are not reported to RHSDK.
			if (RHSDK.getInstance().getContext() != null) {
				PJSDK.setSplashListener(new SplashListener() {					
					@Override
					public void onSplashComplete() {
						RHLogger.getInstance().d("SPLASH GONE");						
					}
				});
				PJSDK.setLogoutListener(new LogoutListener() {
					@Override
					public void onLogout() {
						RHLogger.getInstance().d("登出成功");
						// A logout returns to StateInited rather than StateDefault, so the next
						// login goes straight to PJSDK without re-initializing.
						state = SDKState.StateInited;
						RHSDK.getInstance().onLogout();
					}
				});
			}
						
		} catch (Exception e) {
			state = SDKState.StateDefault;
			e.printStackTrace();
			RHSDK.getInstance().onResult(2, "初始化失败");
			RHLogger.getInstance().e("初始化失败=>" + e.getMessage());
		}
	}

	/**
	 * Reads the four PJ_ keys from the SDKParams; it is public, so calling it again replaces the
	 * values used by the next init.
	 */
	public void parseSDKParams(SDKParams params) {
		DEBUG_MODES= params.getBoolean("PJ_DEBUG_MODES");
		appID = params.getInt("PJ_AppID");
		appKey = params.getString("PJ_AppKey");
		showSplash=params.getBoolean("PJ_ShowSplash");
	}

	public void login() {
		// StateDefault and StateIniting both fall in this branch, so a login during an unfinished
		// init triggers another initSDK call.
		if (state.ordinal() < SDKState.StateInited.ordinal()) {
			// Before init has succeeded, initialization is started again, including while an
			// earlier init is still running; the login goes on once init succeeds.
			loginAfterInit = true;
			initSDK();
		} else if(!SDKTools.isNetworkAvailable(RHSDK.getInstance().getContext())){
			RHSDK.getInstance().onResult(0, "The network now is unavailable");
		}else{
			try {
				// Marks the login as in progress; success moves to StateLogined, while failure,
				// cancel or an exception return to StateInited.
				state = SDKState.StateLogin;
				RHLogger.getInstance().i("============login===============");
	            PJSDK.doLogin(new LoginListener() {
	            	
					@Override
					public void onSuccess(UserBean user) {
						super.onSuccess(user);
						state = SDKState.StateLogined;
						RHLogger.getInstance().i("Login success...");
						// Code 4 carries the user name, and onLoginResult follows with the full
						// token.
						RHSDK.getInstance().onResult(4,user.getUserName()+"");
						UToken token = new UToken();
						token.setSuccess(true);						
						token.setActiveTime(user.getActiveTime());
						token.setCreateTime(user.getCreatedTime());
						// The single PJSDK uid fills suid, uid and udid alike.
						token.setSuid(user.getUid());
						token.setUid(user.getUid());
						token.setUdid(user.getUid());
						token.setToken(user.getToken());
						token.setOpenRealNameAuth(user.getOpenRealNameAuth());
						token.setRealNameAuthStatus(user.getRealNameAuthStatus());
						RHSDK.getInstance().onLoginResult(token);						
					}
	
					@Override
					public void onFailure() {
						super.onFailure();						
						RHLogger.getInstance().i("Login onFailure...");
						RHSDK.getInstance().onResult(5,"Login onFailure...");
						state = SDKState.StateInited;
					}
					
					@Override
					public void onCancel() {
						super.onCancel();						
						RHLogger.getInstance().i("Login onCancel...");
						RHSDK.getInstance().onResult(5,"Login onCancel...");
						state = SDKState.StateInited;
						
					}
				});
			} catch (Exception e) {
				state = SDKState.StateInited;
				e.printStackTrace();
				RHSDK.getInstance().onResult(5, e.getMessage()+"Login onError...");
			}
		}
	}

	public void pay(PayParams params) {

		// Requires StateLogined, so pay is refused with code 2 until a login has succeeded, even
		// when init is done.
		if (state.ordinal() < SDKState.StateLogined.ordinal()) {
			RHSDK.getInstance().onResult(2, "The sdk is not inited.");
		}else if(!SDKTools.isNetworkAvailable(RHSDK.getInstance().getContext())){
			RHSDK.getInstance().onResult(0, "The network now is unavailable");
		}else{
			try {
				String productName = params.getProductName();
				float price = params.getPrice();
				String orderID = params.getOrderID();
				RHLogger.getInstance().i("ProductName:" + productName);
				RHLogger.getInstance().i("price:" + price);
				RHLogger.getInstance().i("remark:");
				RHLogger.getInstance().i("OrderID:" + orderID);
	            // The remark argument is always an empty string; outcomes map to 10 for success
	            // and 11 for failure, cancel or a thrown exception.
	            PJSDK.doPay(productName, price, "", orderID, new PayListener() {				
					@Override
					public void onPaySuccess() {
						RHSDK.getInstance().onResult(10, "pay success");
						RHLogger.getInstance().d("pay success");
					}
					
					@Override
					public void onPayFailure() {
						RHSDK.getInstance().onResult(11, "pay onPayFailure");
						RHLogger.getInstance().d("pay onPayFailure");
					}
					
					@Override
					public void onPayCancel() {
						RHSDK.getInstance().onResult(11, "pay cancelled.");
						RHLogger.getInstance().d("pay cancelled");
					}
				});			
			} catch (Exception e) {
				e.printStackTrace();				
				RHSDK.getInstance().onResult(11, e.getMessage()+"--pay error");
			}
		}
	}

	public void submitExtraData(UserExtraData data) {
		// The switch reads the data type first, so data must not be null when this method is
		// called.
		switch (data.getDataType()) {
		// only data type 3 is reported to the channel
		case 3:
			if (data != null) {
				try {
					// Role level and money are strings parsed with Integer.valueOf; a non-numeric
					// value such as "12a" throws NumberFormatException, which is only logged, with
					// no onResult call.
					RoleInfo roleInfo = new RoleInfo(data.getRoleName(),
									Integer.valueOf(data.getRoleLevel()),
									data.getServerName(), 
									Integer.valueOf(data.getMoneyNum()));
	                PJSDK.uploadPlayInfo(roleInfo, new UploadPlayInfoListener() {
					
						@Override
						public void onSuccess(String msg) {
							super.onSuccess(msg);
		                    RHLogger.getInstance().i("----------->>> 提交扩展数据成功："+msg);
		                    // Upload outcomes map to 25 for success and 26 for failure.
		                    RHSDK.getInstance().onResult(25,"--user info submit onSuccess--");
						}
						
						@Override
						public void onFailure(String msg) {
							super.onFailure(msg);
							RHLogger.getInstance().d("扩展参数提交失败" + msg);
							RHSDK.getInstance().onResult(26,"--user info submit onFailure--");
						}
					});					                   
				} catch (NumberFormatException e) {
					e.printStackTrace();
					RHLogger.getInstance().d("扩展参数提交失败" + e.getMessage());
				}
			}
			break;
		default:
			break;
		}	
	}
	
	public void getRealName() {
		// Before init this starts init with a deferred login, and before login it only calls
		// login; in both cases the real-name request is not sent, so the caller must call again
		// once logged in.
		if (state.ordinal() < SDKState.StateInited.ordinal()) {
			loginAfterInit = true;
			initSDK();
		} else if(!SDKTools.isNetworkAvailable(RHSDK.getInstance().getContext())){
			RHSDK.getInstance().onResult(0, "The network now is unavailable");
		}else if (state.ordinal() < SDKState.StateLogined.ordinal()) {
			login();
		}else{
			RHSDK.getInstance().getContext().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					RHLogger.getInstance().d("开始调用渠道的实名认证接口");
					PJSDK.doReportRealNameInfo(new RealNameListener() {						
						@Override
						public void onRealNameResult(int code, String msg) {
							RHLogger.getInstance().d("用户实名制返回:" + msg);
							// Codes -1 through 5 are forwarded unchanged to ongetRealNameResult;
							// any other code is logged and dropped.
							switch (code) {
							case 1:
								RHSDK.getInstance().ongetRealNameResult(1, msg);
								break;
							case 2:
								RHSDK.getInstance().ongetRealNameResult(2, msg);
								break;
							case 3:
								RHSDK.getInstance().ongetRealNameResult(3, msg);
								break;
							case 4:
								RHSDK.getInstance().ongetRealNameResult(4, msg);
								break;
							case 5:
								RHSDK.getInstance().ongetRealNameResult(5, msg);
								break;
							case 0:
								RHSDK.getInstance().ongetRealNameResult(0, msg);
								break;
							case -1:
								RHSDK.getInstance().ongetRealNameResult(-1, msg);
								break;
							default:
								break;
							}
						}
					});			
				}				
			});		
		}
	}
	
	public void exitSDK(){
		// The listener below dismisses this dialog through the field, so exitSDK must run before
		// either button callback fires.
		mGameExitDialog = new GameExitDialog(RHSDK.getInstance().getContext(), gameExitDialogListener);	
	}
	
	/**
	 * Created together with the instance, so it is available to exitSDK on every call.
	 */
	GameExitDialogListener gameExitDialogListener = new GameExitDialogListener() {
		/**
		 * 退出游戏
		 */
		@Override
		public void onSure() {
			RHLogger.getInstance().d("退出游戏成功");
			// Teardown order: close the dialog, hide and destroy PJSDK, notify the game, finish
			// the activity, then end the process with System.exit(0).
			mGameExitDialog.dismiss();
			PJSDK.hideFloatingView();
			PJSDK.destroy();
			RHSDK.getInstance().onSureQuitResult();
			RHSDK.getInstance().getContext().finish();
			System.exit(0);
		}

		/**
		 * 取消退出游戏
		 */
		@Override
		public void onCancel() {
			RHLogger.getInstance().d("取消退出游戏");
			mGameExitDialog.dismiss();
			RHSDK.getInstance().onCancelQuitResult();
		}

	};
}
