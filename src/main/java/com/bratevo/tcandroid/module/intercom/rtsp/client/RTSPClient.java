/*
 * Declares an empty RTSP client class that suppresses NewApi lint warnings.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.client;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class RTSPClient {

}
