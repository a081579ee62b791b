/*
 * Mutable holder pairing an intercom entry, a group, or both with a selection flag; each
 * constructor sets only the arguments it takes and leaves the other reference null, and isSelected
 * starts false.
 */
package com.bratevo.tcandroid.module.intercom.data;

import com.bratevo.tcandroid.data.TC_Model;

public class IntercomAudioBroadcastData {
    public TC_Model.IntercomInfo info;
    public TC_Model.IntercomGroup group;
    public boolean isSelected;

    public IntercomAudioBroadcastData(){

    }

    public IntercomAudioBroadcastData(TC_Model.IntercomInfo info) {
        this.info = info;
    }

    public IntercomAudioBroadcastData(TC_Model.IntercomGroup group) {
        this.group = group;
    }

    public IntercomAudioBroadcastData(TC_Model.IntercomInfo info, TC_Model.IntercomGroup group) {
        this.info = info;
        this.group = group;
    }
}
