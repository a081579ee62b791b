/*
 * Holds one input port's status: device identity, port, HDA id, input type and info, audio level
 * and audio-sensing value. It also has isMic and detectingAudio flags, which neither constructor
 * sets, so they stay false until assigned directly.
 */
package com.bratevo.tcandroid.module.hda.status.input;

public class HDAInputStatusDTO
{
    // Input
    public String inputName = "";
    public String deviceName = "";
    public String macID = "";
    public int port;
    public int hdaID;
    public String inputType = "";
    public String inputInfo = "";
    public int inputAudio;
    public boolean isMic = false;
    public int audioSensing;
    public boolean detectingAudio = false;


    /**
     * Full form that sets every field except isMic and detectingAudio.
     */
    public HDAInputStatusDTO(String inInputName, String inDeviceName, String inMacID, int inPort, int inHdaID, String inInputType, String inInputInfo, int inInputAudio, int inAudioSensing){
        this.inputName = inInputName;
        this.deviceName = inDeviceName;
        this.macID = inMacID;
        this.port = inPort;
        this.hdaID = inHdaID;
        this.inputType = inInputType;
        this.inputInfo = inInputInfo;
        this.inputAudio = inInputAudio;
        this.audioSensing = inAudioSensing;
    }

    /**
     * Short form that takes the MAC before the device name, the reverse of the full constructor's
     * order, so swapped arguments compile silently. port, hdaID and inputAudio stay 0.
     */
    public HDAInputStatusDTO(String inInputName, String inMacID, String inDeviceName, String inInputInfo, String inInputType, int inAudioSensing) {
        this.inputName = inInputName;
        this.macID = inMacID;
        this.deviceName = inDeviceName;
        this.inputInfo = inInputInfo;
        this.inputType = inInputType;
        this.audioSensing = inAudioSensing;
    }

    @Override
    public String toString() {
        return "HDAInputStatusDTO{" +
                "inputName='" + inputName + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", macID='" + macID + '\'' +
                ", port=" + port +
                ", hdaID=" + hdaID +
                ", inputType='" + inputType + '\'' +
                ", inputInfo='" + inputInfo + '\'' +
                ", inputAudio=" + inputAudio +
                ", isMic=" + isMic +
                ", audioSensing=" + audioSensing +
                ", detectingAudio=" + detectingAudio +
                '}';
    }
}
