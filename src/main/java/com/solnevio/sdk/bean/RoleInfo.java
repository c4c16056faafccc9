/*
 * Role snapshot the game passes to PJSDK.uploadPlayInfo, which hands it to UploadPlayInfoTask. All
 * four values are set once in the constructor and are only read afterwards.
 */
package com.solnevio.sdk.bean;

/**
 * 角色信息
 */
public class RoleInfo {
    private String roleName;
    private int roleLevel;
    private String roleServer;
    private int roleMoney;

    public RoleInfo(String roleName, int roleLevel, String roleServer, int roleMoney) {
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.roleServer = roleServer;
        this.roleMoney = roleMoney;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleServer() {
        return roleServer;
    }

    public int getRoleMoney() {
        return roleMoney;
    }
}
