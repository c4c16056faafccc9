// Small working replacement for com.ijunhai.sdk.common.util.TimeUtil: only unixTime().
package com.ijunhai.sdk.common.util;

public class TimeUtil {

    /** Seconds since the epoch, as a String. */
    public static String unixTime() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }
}
