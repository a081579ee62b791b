// Stand-in for com.google.code.microlog4android.Logger (microlog4android logging library; no registry serves it):
// hands each message at or above its level to its appenders.
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.Appender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Logger {
    private final String name;
    private final List<Appender> appenders = new CopyOnWriteArrayList<>();
    private volatile Level level = Level.DEBUG;

    Logger(String name) {
        this.name = name;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void addAppender(Appender appender) {
        if (appender != null && !appenders.contains(appender)) {
            appenders.add(appender);
        }
    }

    public void debug(Object message) {
        log(Level.DEBUG, message, null);
    }

    public void info(Object message) {
        log(Level.INFO, message, null);
    }

    public void log(Level messageLevel, Object message, Throwable t) {
        if (level == Level.OFF || messageLevel.ordinal() < level.ordinal()) {
            return;
        }
        for (Appender appender : appenders) {
            appender.doLog(name, System.currentTimeMillis(), messageLevel, message, t);
        }
    }
}
