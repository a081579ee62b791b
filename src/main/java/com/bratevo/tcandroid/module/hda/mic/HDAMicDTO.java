/*
 * Holds one microphone's state: level in dB, peak and phantom flags, phantom voltage, mute flag,
 * and the hdaid and micid strings, which start empty rather than null.
 */
package com.bratevo.tcandroid.module.hda.mic;

/**
 * HDA Mic 값들을 저장하는 DTO
 */
public class HDAMicDTO {
    public int micLevel;
    public boolean isPeak;
    public boolean isPhantom;
    public int phantomValue;
    public boolean isMute;
    public String hdaid = "", micid = "";

    public HDAMicDTO() {
    }

    public HDAMicDTO(int micLevel, boolean isPeak, boolean isPhantom, int phantomValue, boolean isMute) {
        this.micLevel = micLevel;
        this.isPeak = isPeak;
        this.isPhantom = isPhantom;
        this.phantomValue = phantomValue;
        this.isMute = isMute;
    }
}
