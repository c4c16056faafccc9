/*
 * Called by PJSDK.logout after the login flag is cleared and the floating view is hidden.
 */
package com.solnevio.sdk.listener;

public interface LogoutListener {
    void onLogout();
}
