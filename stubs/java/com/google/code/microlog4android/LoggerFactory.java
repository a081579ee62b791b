// Stand-in for com.google.code.microlog4android.LoggerFactory (microlog4android logging library; no registry
// serves it): one root logger.
package com.google.code.microlog4android;

public final class LoggerFactory {
    private static final Logger ROOT = new Logger("");

    private LoggerFactory() {
    }

    public static Logger getLogger() {
        return ROOT;
    }
}
