package com.bratevo.tcandroid.data.log;

public class LoggingData {
    public String timeStamp;
    public String logMessage;
    public String module;
    public int logMode;

    /**
     * Leaves all three strings null and logMode at 0.
     */
    public LoggingData() {
    }

    public LoggingData(String time, String msg, String module, int mode) {
        this.timeStamp = time;
        this.logMessage = msg;
        this.module = module;
        this.logMode = mode;
    }
}
