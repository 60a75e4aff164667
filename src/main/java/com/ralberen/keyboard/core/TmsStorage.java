package com.ralberen.keyboard.core;

/**
 * Keeps the server time that the last answer carried ("time" or BaseBean.t), with the device time
 * at which it arrived.
 */
public class TmsStorage {

    private static volatile String serverTime;
    private static volatile long receivedAt;

    public static void update(String time) {
        serverTime = time;
        receivedAt = System.currentTimeMillis();
    }
}
