/*
 * Shows the username and password produced by one-tap registration and lets the user send them to
 * a phone number. The constructor fills the two text views and wires the buttons. Close only
 * dismisses. Send first checks the typed number with FormVerifyUtils.checkMobile and calls
 * sendUserInfo only when that check passes.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.utils.FormVerifyUtils;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * - 一键注册 成功对话框
 */
public class QuickRegisterSuccessDialog extends BaseDialog {

    /**
     * userName and password are fixed by the constructor; mobile stays unset until a send tap
     * reads the phone field, just before sendUserInfo uses it.
     */
    private String userName,password,mobile;
    private EditText mPhoneEt;
    private TextView mUserNameTv, mPasswordTv;
    private TextView mSendTv;
    private ImageButton mClose;

    public QuickRegisterSuccessDialog(Context context, String username, String password) {
        super(context);
        Log.d("vendorsdk","一键快速注册弹框");
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(ResourceUtils.getLayoutId(context, "pj_dialog_quick_register_success"));
        this.userName = username;
        this.password = password;
        mUserNameTv = findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_username"));
        mPasswordTv = findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_password"));
        mPhoneEt = findViewById(ResourceUtils.getId(mContext,"pj_quick_regist_phone"));
        mSendTv = findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_send"));
        mClose = findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_close"));
        mUserNameTv.setText(username);
        mPasswordTv.setText(password);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mSendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is trimmed so spaces around the number do not fail the check. An empty
                // or invalid number only shows a toast and leaves the dialog open for another try.
                mobile = mPhoneEt.getText().toString().trim();
                if (FormVerifyUtils.checkMobile(mobile)){
                    sendUserInfo();
                }else {
                    Toast.makeText(mContext,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Posts userName, password and mobile as form parameters. The toast appears only from
     * onSuccess, but the dialog is dismissed as soon as the post is issued, without waiting for
     * the reply.
     */
    private void sendUserInfo() {
        Log.d("vendorsdk","一键注册的账号密码发送到指定手机号");
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        params.put("password", password);
        params.put("mobile", mobile);
        HttpUtils.post("https://uc.vendor.example/sms/sendUserInfo.do", params, new HttpListener() {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                Utils.showToast("账号信息已发送您的手机，请注意查收并保管！");
            }
        });
        dismiss();
    }
}
