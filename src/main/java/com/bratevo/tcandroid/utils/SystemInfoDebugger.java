package com.bratevo.tcandroid.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.SystemSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Builds a one-off text snapshot of power, battery, Wi-Fi and memory state for logging.
 */
public class SystemInfoDebugger {

    private static final Logger log = new Logger("[SystemInfoDebugger]", Logger.Levels.DEBUG);

    private int calledCount = 0;
    private static SystemInfoDebugger instance = null;
    private SystemInfoDebugger(){}
    public synchronized static SystemInfoDebugger getInstance(){
        if(instance == null)
            instance = new SystemInfoDebugger();
        return instance;
    }

    public String getSystemInfo(){
        StringBuffer sb = new StringBuffer();
        long elapsedTime = SystemClock.elapsedRealtime() / 1000;

        // The report number starts at 0 and rises on each call. The elapsed time is whole seconds
        // since boot, including time spent asleep.
        sb.append("[SystemInfo #" + calledCount++ + "] elaspedTime : "+ elapsedTime + "seconds.")
                .append("\n<powerType> - " ).append(getPowerType())
                .append(", <batteryLevel> - " ).append(getBatteryLevel())
                .append(",\n<preferredList> - ").append(getPreferredList())
                .append(",\n<memoryInfo> - ").append(getMemoryInfo());

        return sb.toString();
    }

    private String getPowerType(){
        String powerType;
        try{
            int powerInt = TCApp.getInstance().getTCCore().mSystemSettings.powerType;
            // Only 1, 2 and 3 are named. Any other code is shown with its raw number.
            if(powerInt == 1)
                powerType = "POWER_BATT";
            else if(powerInt == 2)
                powerType = "POWER_AC";
            else if(powerInt == 3)
                powerType = "POWER_USB";
            else
                powerType = "UnKnown - " + powerInt;

        }catch (Exception e){
            e.printStackTrace();
            powerType = "UnKnown" + e.getMessage();
        }
        return powerType;
    }

    private String getBatteryLevel(){
        String batteryLevel = "";

        try{
            int level = SystemSettings.getBatteryLevel();
            batteryLevel = String.valueOf(level);
        }catch (Exception e){
            e.printStackTrace();
            batteryLevel = "Unknown - " + e.getMessage();
        }
        return batteryLevel;
    }

    private String getPreferredList(){
        String preferredList = "UnKnown";
        try{

            // Any mNetType other than 1 is reported as Ethernet, and only 1 queries Wi-Fi.
            if(1 != TCCore.MODEL.mNetType){
                preferredList = "Ethernet model.";
            }else{
                WifiManager wifiManager = (WifiManager)TCApp.getInstance().getSystemService(Context.WIFI_SERVICE);
                List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
                if(wifiConfigList != null){
                    // Network entries are appended with no separator between them.
                    preferredList = "";
                    for(WifiConfiguration config : wifiConfigList){
                        preferredList += "SSID : " + config.SSID;
                        preferredList += ", security : " + config.allowedKeyManagement.toString();
                        preferredList += ", networkId : " + config.networkId;

                    }
                }else{
                    preferredList = "wifi configs is null. wifiManager.getWifiState() : " + wifiManager.getWifiState();
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if(wifiInfo != null){
                    String ssid = wifiInfo.getSSID();
                    int rssi = wifiInfo.getRssi();
                    preferredList += "\nConnected Info >> SSID : " + ssid + ", RSSI : " + rssi;
                }else{
                    preferredList += ", wifiInfo is null.";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // On failure the message is appended to whatever text was built so far.
            preferredList += e.getMessage();
        }
        return preferredList;
    }

    private String getMemoryInfo(){
        String memoryInfo = "UnKnown";

        BufferedReader brBr = null;
        java.lang.Process pp = null;
        try {
            Runtime r = Runtime.getRuntime();

            // Each value keeps the text after the colon as-is, e.g. "MemTotal:    2048000 kB"
            // yields "    2048000 kB".
            pp = r.exec("cat /proc/meminfo");
            InputStream is = pp.getInputStream();

            InputStreamReader ir = new InputStreamReader(is);
            brBr = new BufferedReader(ir);
            String sTotal = "", sFree = "", sBuff = "", sCache = "";

            String temps;
            while ((temps = brBr.readLine()) != null) {
                String[] memStr = temps.split(":");
                if(memStr[0].equalsIgnoreCase("MemTotal")){
                    sTotal = memStr[1];
                }else if(memStr[0].equalsIgnoreCase("MemFree")){
                    sFree = memStr[1];
                }else if(memStr[0].equalsIgnoreCase("Buffers")){
                    sBuff = memStr[1];
                }else if(memStr[0].equalsIgnoreCase("Cached")){
                    sCache = memStr[1];
                    // The loop stops at Cached, so any field that appears after it in
                    // /proc/meminfo stays empty.
                    break; //Cached수치 확인하면 끝
                }
            }

            memoryInfo = "Total : " + sTotal;
            memoryInfo += ", Free : " + sFree;
            memoryInfo += ", Buffer : " + sBuff;
            memoryInfo += ", Cached : " + sCache;

        } catch (Exception e) {
            e.printStackTrace();
            memoryInfo += e.getMessage();
        } finally {
            if (brBr != null) {
                try {
                    brBr.close();
                } catch (IOException ignored) {
                }
            }
            if (pp != null) {
                pp.destroy();
            }
        }
        return memoryInfo;
    }

}
