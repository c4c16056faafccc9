/*
 * Sends the current role's name, level, server and money, with the logged-in user's token, to the
 * exit statistics endpoint, and passes the result to an optional listener. The constructor only
 * stores the role and listener. Nothing is sent until start builds the form and hands it to
 * HttpUtils.post with a callback.
 */
package com.solnevio.sdk.task;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.bean.RoleInfo;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.listener.UploadPlayInfoListener;
import com.solnevio.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadPlayInfoTask implements BaseTask {
    private UploadPlayInfoListener mListener;
    private RoleInfo mRoleInfo;

    public UploadPlayInfoTask(RoleInfo roleInfo, UploadPlayInfoListener listener) {
        this.mRoleInfo = roleInfo;
        this.mListener = listener;
    }

    public void start() {
        Map<String, String> params = new HashMap<>();
        params.put("roleName", this.mRoleInfo.getRoleName());
        // The numeric level and money become strings by appending an empty string; the key is sent
        // as roleLever, spelled as it stands.
        params.put("roleLever", this.mRoleInfo.getRoleLevel() + "");
        params.put("roleServer", this.mRoleInfo.getRoleServer());
        params.put("roleMoney", this.mRoleInfo.getRoleMoney() + "");
        params.put("extra", "");
        // The token is looked up from the username held in Consts at the moment start runs.
        params.put("token", Utils.getTokenByUserName(Consts.CUR_USERNAME));
        HttpUtils.post(Api.EXIT_STAT_URL, params, new HttpListener() {
            public void onSuccess(JSONObject jo, String msg) {
                super.onSuccess(jo, msg);
                if (mListener != null) {
                    mListener.onSuccess(msg);
                }
            }

            public void onFailure(String resultActionCode, String errorInfo) {
                super.onFailure(resultActionCode, errorInfo);
                if (mListener != null) {
                    mListener.onFailure(errorInfo);
                }
            }

            // An exception is passed to the listener's onFailure, so callers handle one failure
            // path.
            public void onExcetion(String msg) {
                super.onExcetion(msg);
                if (mListener != null) {
                    mListener.onFailure(msg);
                }
            }
        });
    }
}
