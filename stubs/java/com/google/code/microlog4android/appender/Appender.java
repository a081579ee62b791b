// Stand-in for com.google.code.microlog4android.appender.Appender (microlog4android logging library; no
// registry serves it).
package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.Level;

public interface Appender {
    void doLog(String name, long time, Level level, Object message, Throwable t);
}
