// Stand-in for com.google.code.microlog4android.Level (microlog4android logging library; no registry serves it).
package com.google.code.microlog4android;

public enum Level {
    TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF
}
