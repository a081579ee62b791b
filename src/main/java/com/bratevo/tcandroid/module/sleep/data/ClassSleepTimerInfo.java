/*
 * Mutable record of one sleep timer holding an id, an on/off flag, a time value and a content
 * string, each with a getter and setter. A fresh instance reads id -1, off, time 0 and content
 * null until its setters run.
 */
package com.bratevo.tcandroid.module.sleep.data;

public class ClassSleepTimerInfo {

    private int sleepTimerId = -1;
    private boolean isSleepTimerOn = false;
    private int sleepTime = 0;
    private String sleepTimerContent = null;

    public ClassSleepTimerInfo() {
    }

    public int getSleepTimerId() {
        return sleepTimerId;
    }

    public void setSleepTimerId(int sleepTimerId) {
        this.sleepTimerId = sleepTimerId;
    }

    public boolean isSleepTimerOn() {
        return isSleepTimerOn;
    }

    public void setSleepTimerOn(boolean sleepTimerOn) {
        isSleepTimerOn = sleepTimerOn;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public String getSleepTimerContent() {
        return sleepTimerContent;
    }

    public void setSleepTimerContent(String sleepTimerContent) {
        this.sleepTimerContent = sleepTimerContent;
    }
}
