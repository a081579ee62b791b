/*
 * Writes a message to the SpeedTest debug logger with a tag prefix.
 */
package com.bratevo.tcandroid.utils;

public class TimeCheck {
    private static final Logger SPEED_LOG = new Logger("SpeedTest", Logger.Levels.DEBUG);

    public static void print(String msg) {
        SPEED_LOG.print("[SpeedTest] " + msg);
    }
}
