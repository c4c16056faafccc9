// Small working replacement for com.ijunhai.sdk.common.util.SdkInfo: holds the game id the channel
// stand-in (ChannelInterface.init) loads from the app's channel.properties.
package com.ijunhai.sdk.common.util;

public class SdkInfo {

    private static SdkInfo instance;

    private String gameId;

    private SdkInfo() {
    }

    public static synchronized SdkInfo getInstance() {
        if (instance == null) {
            instance = new SdkInfo();
        }
        return instance;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}
