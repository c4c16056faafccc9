// Stand-in for the RH aggregator SDK's login token handed to the game: the fields the plug-in sets.
package com.solnevio.rhsdk.bean;

public class UToken {

	private boolean success;
	private String activeTime;
	private String createTime;
	private String suid;
	private String uid;
	private String udid;
	private String token;
	private String openRealNameAuth;
	private String realNameAuthStatus;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(String activeTime) {
		this.activeTime = activeTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSuid() {
		return suid;
	}

	public void setSuid(String suid) {
		this.suid = suid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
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

	/** Lists every field except the token. */
	@Override
	public String toString() {
		return "UToken{success=" + success + ", activeTime=" + activeTime + ", createTime=" + createTime
				+ ", suid=" + suid + ", uid=" + uid + ", udid=" + udid
				+ ", openRealNameAuth=" + openRealNameAuth + ", realNameAuthStatus=" + realNameAuthStatus + "}";
	}
}
