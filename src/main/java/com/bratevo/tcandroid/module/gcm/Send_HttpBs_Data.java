/*
 * Extends ITCData.Send_Bs_Data with three public string fields: sUniqueId, sProfileFolder and
 * sBsMac.
 */
package com.bratevo.tcandroid.module.gcm;

import com.bratevo.tcandroid.data.ITCData;

public class Send_HttpBs_Data extends ITCData.Send_Bs_Data{
    public String sUniqueId;
    public String sProfileFolder;
    public String sBsMac;

    public Send_HttpBs_Data(){}
}
