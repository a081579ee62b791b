/*
 * Loads the native library on class initialisation and exposes one native lookup returning an IP
 * string.
 */
package com.bratevo.tcandroid.module.ipcam.data;

public class IPCamProvision {
    static {
        System.loadLibrary("new_ipcamjni");
    }

    public native String getIPStringByMac(int authID, String encData);
}
