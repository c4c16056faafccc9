/*
 * Carries the logged-in user from LoginTask.loginSuccess to LoginListener.onSuccess. Most fields
 * come from same-named keys in the login response's data object. The exceptions are nickname, read
 * from 'niceName', and the two real-name fields, copied from Consts after LoginTask stores them.
 * Nickname, email and mobile have setters only, so the game cannot read them back.
 */
package com.solnevio.sdk.bean;

public class UserBean {
    private String userName;
    private String token;
    private String uid;
    private String nickname;
    private String email;
    /**
     * Server strings as given; optString makes them '' when the key is missing.
     */
    private String activeTime;
    private String createdTime;
    private String mobile;
    /**
     * Not set by LoginTask, so it stays null on that path.
     */
    private String password;
    /**
     * Copied from Consts.OPEN_REALNAME_AUTH, which LoginTask sets from the response before it
     * builds this bean.
     */
    private String openRealNameAuth;
    private String realNameAuthStatus;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOpenRealNameAuth() {
        return openRealNameAuth;
    }

    public void setOpenRealNameAuth(String openRealNameAuth) {
        this.openRealNameAuth = openRealNameAuth;
    }

    public String getRealNameAuthStatus() {
        return realNameAuthStatus;
    }

    public void setRealNameAuthStatus(String realNameAuthStatus) {
        this.realNameAuthStatus = realNameAuthStatus;
    }
}
