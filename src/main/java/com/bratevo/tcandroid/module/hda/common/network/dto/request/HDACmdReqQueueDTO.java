/*
 * Pairs an int device id with a string payload, storing both exactly as passed without checks.
 */
package com.bratevo.tcandroid.module.hda.common.network.dto.request;

public class HDACmdReqQueueDTO {

    public int hdaDevId;
    public String jsonStr;

    public HDACmdReqQueueDTO(int hdaDevId, String jsonStr){
        this.hdaDevId = hdaDevId;
        this.jsonStr = jsonStr;
    }
}
