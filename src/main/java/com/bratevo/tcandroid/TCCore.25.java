package com.bratevo.tcandroid;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import com.bratevo.tcandroid.camera.CamService;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.DateTime;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.doorstation.DSUpdateService;
import com.bratevo.tcandroid.utils.CUtil;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.SetupPreferencesManager;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.TCTimeUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Timed work runs as Handler messages keyed by event id. Each id has at most one pending message,
 * because every SetTimer call removes earlier ones first.
 */
public class TCCore {

    private static final Logger  log = new Logger(TCCore.class.getSimpleName(), Logger.Levels.DEBUG);
    
    public static final ITCData.TCModel MODEL = new ITCData.TCModel();
    public static boolean        mbAppStoped = false;
    public static boolean        m_bDBDownloaded = false;
    public int                  mStartState = -1;
    
    private TCApp                mApp = null;
    public Activity             mActivity = null;
    private ServiceConnection   mConnection = null;
    public SystemSettings       mSystemSettings = null;
    public DBParser             mDBParser = null;
    public ITCData.Recv_Bs_Data  m_pRecvDMData = null;
    public ITCData.Recv_Bs_Data  m_pRecvBSData = null;
    public ITCData.Ip_Adapter_Info m_struAdaptInfo = null;
    public CUtil                 m_pUtil = null;
    boolean                     m_bWaitDelay = false;
    private TimerHandlerWorkThread timerHandlerWorkThread = null;
    public boolean               m_bSearchBSFlag = true;
    public long                  m_lSysTimeDiff = 0;
    public long                  lCCS_Time = 0;
    public boolean               m_bSyncTimeOK = false;

    private int                 m_nProtectCount = 0;
    private boolean             m_bProtectEvent = false;
    public int                   backOffDSUpdate = 0;
    public int                   intervalDSUpdate = 0;
    
    private TimerHandler        mHandler = null;

    public enum FlagMacro {
        BUSY_MACRO,
        BUSY_MACRO_REMOTE,
        SEND_BTN_STATE,
        SCENE_ACTION,
        IS_REQUEST
    }
    
    private boolean SetSyncTime() {
        ITCData.URC_TIME_INFO       struTimeInfo = new ITCData.URC_TIME_INFO();
        byte[]                      lTmp = new byte[4];
        int                         i = 0;
        byte[] parameter = new byte[0];
        try {
            log.print("TimerHandlerWorkThread [SetSyncTime] Start");

            // The request has an empty payload and a 3000 ms timeout. On failure, timer 91 retries
            // after 1 s.
            if(1 != SendToBS(4054, parameter, parameter.length, true, 3000)) {
                log.print("TimerHandlerWorkThread [SetSyncTime] - Send Fail");
                SetTimer(91, 1000);
                return false;
            }
            
            // The busy flag is cleared as soon as the send succeeds, before the reply is
            // validated.
            setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);

            // Replies shorter than 16 bytes are rejected before any field is read.
            if(16 > m_pRecvBSData.nDataLen) {
                log.print("TimerHandlerWorkThread [SetSyncTime] - m_pRecvBSData.nDataLen < 16");
                return false;
            }

            // Reply layout, read in this order: time record, 4-byte bias, standard date, 4-byte
            // standard bias, daylight date, 4-byte daylight bias, 1-byte daylight flag. i advances
            // past each field, so reordering these reads shifts every later field.
            i = ReadByteToURCTimeInfo(m_pRecvBSData.byData, i, struTimeInfo);
            log.v("[SetSyncTime] wYear:" + struTimeInfo.wYear + " wMonth:" + struTimeInfo.wMonth + " wDay:" + struTimeInfo.wDay);
            log.v("[SetSyncTime] Hour:" + struTimeInfo.wHour + " Minute:" + struTimeInfo.wMinute + " Second:" + struTimeInfo.wSecond);

            
            ITCData.URC_TIME_ZONE_INFO struTimeZoneInfo = new ITCData.URC_TIME_ZONE_INFO();

            System.arraycopy(m_pRecvBSData.byData, i, lTmp, 0, 4);    //long
            struTimeZoneInfo.lBias = DBParser.ByteToLong(lTmp);
            i += 4;

            i = ReadByteToURCTimeInfo(m_pRecvBSData.byData, i, struTimeZoneInfo.struStandardDate);

            System.arraycopy(m_pRecvBSData.byData, i, lTmp, 0, 4);    //long
            struTimeZoneInfo.lStandardBias = DBParser.ByteToLong(lTmp);
            i += 4;

            i = ReadByteToURCTimeInfo(m_pRecvBSData.byData, i, struTimeZoneInfo.struDaylightDate);

            System.arraycopy(m_pRecvBSData.byData, i, lTmp, 0, 4);    //long
            struTimeZoneInfo.lDaylightBias = DBParser.ByteToLong(lTmp);
            i += 4;


            byte dst[] = new byte[1];
            System.arraycopy(m_pRecvBSData.byData, i, dst, 0, 1);    //byte
            // Java bytes are signed, so a flag value above 127 becomes negative here.
            int dayLightSaving = (int) dst[0];

            log.v("[SetSyncTime] lBias:" + struTimeZoneInfo.lBias);
            log.v("[SetSyncTime] StandardDate - wYear:" + struTimeZoneInfo.struStandardDate.wYear + " wMonth:" + struTimeZoneInfo.struStandardDate.wMonth + " wDay:" + struTimeZoneInfo.struStandardDate.wDay);
            log.v("[SetSyncTime] StandardDate - Hour:" + struTimeZoneInfo.struStandardDate.wHour + " Minute:" + struTimeZoneInfo.struStandardDate.wMinute + " Second:" + struTimeZoneInfo.struStandardDate.wSecond);
            log.v("[SetSyncTime] lBias:" + struTimeZoneInfo.lStandardBias);
            log.v("[SetSyncTime] DaylightDate - wYear:" + struTimeZoneInfo.struDaylightDate.wYear + " wMonth:" + struTimeZoneInfo.struDaylightDate.wMonth + " wDay:" + struTimeZoneInfo.struDaylightDate.wDay);
            log.v("[SetSyncTime] DaylightDate - Hour:" + struTimeZoneInfo.struDaylightDate.wHour + " Minute:" + struTimeZoneInfo.struDaylightDate.wMinute + " Second:" + struTimeZoneInfo.struDaylightDate.wSecond);
            log.v("[SetSyncTime] lBias:" + struTimeZoneInfo.lDaylightBias);
            log.v("[SetSyncTime] dayLightSaving:" + dayLightSaving);

            DateTime.setTimeZoneInfo(struTimeZoneInfo);
            
            log.v("[SetSyncTime] wYear:" + struTimeInfo.wYear + " wMonth:" + struTimeInfo.wMonth + " wDay:" + struTimeInfo.wDay);
            log.v("[SetSyncTime] Hour:" + struTimeInfo.wHour + " Minute:" + struTimeInfo.wMinute + " Second:" + struTimeInfo.wSecond);

            // A time of exactly 00:00:00 is rejected as empty, even when it is real midnight; the
            // caller gets false and the clock is left alone.
            if(struTimeInfo.wHour == 0 && struTimeInfo.wMinute == 0 && struTimeInfo.wSecond == 0) {
                log.E("[SetSyncTime] - struTimeInfo is all '0'");
                log.E("[SetSyncTime] wYear:" + struTimeInfo.wYear + " wMonth:" + struTimeInfo.wMonth + " wDay:" + struTimeInfo.wDay);
                return false;
            } else {
                // Years below 1000 are treated as an unset clock and rejected.
                if(struTimeInfo.wYear < 1000) {
                    log.E("[SetSyncTime] - struTimeInfo.wYear < 1000. struTimeInfo.wYear : " + struTimeInfo.wYear);
                    return false;
                } else {
                	String curTimeZone = TimeZone.getDefault().getID();
                	// the bias is subtracted from local time, so a negative bias means east of GMT
                	int signCh = '-';
                	long minute = struTimeZoneInfo.lBias;
                	if(minute < 0) {
                		signCh = '+';
                		minute = -minute;
                	}
                	// Worked examples: lBias -540 gives "GMT+09:00", lBias 300 gives "GMT-05:00",
                	// and lBias -330 gives "GMT+05:30".
                	String strGMTTimeZone = String.format("GMT%c%02d:%02d", signCh, minute / 60, minute % 60);
                	log.print("TimerHandlerWorkThread [SetSyncTime] curTimeZone : " + curTimeZone + ", gmtTimeZone : " + strGMTTimeZone);
                	
                	String timeOffset = SetupPreferencesManager.getInstance().getPreferencesString("timeOffset");
                	log.print("TimerHandlerWorkThread [SetSyncTime] timeOffset : " + timeOffset);
                	
                	// The old "timeOffset" key is dropped on every sync; the current offset lives
                	// under "timeOffsetTCAndroid".
                	if(timeOffset != null) {
                		SetupPreferencesManager.getInstance().removePreferences("timeOffset");					
                		log.d("TimerHandlerWorkThread [SetSyncTime] Remove TimeOffset");
                	}
                	
                	// Only URC models change system settings. Automatic time and zone are turned
                	// off first so the values set below are not overwritten by network time.
                	if (MODEL.bIsURCModel) {
                        Settings.Global.putInt(TCApp.getInstance().getContentResolver(), Settings.Global.AUTO_TIME, 0);
                        Settings.Global.putInt(TCApp.getInstance().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
                        
                        Calendar mrcal = Calendar.getInstance();
                      	// The base station offset is applied only when the device already uses a
                      	// GMT-offset id. A named zone is kept so its own daylight saving rules
                      	// stay in effect.
                      	if(curTimeZone.startsWith("GMT")) {
                    		mrcal.setTimeZone(TimeZone.getTimeZone(strGMTTimeZone));
                    	}
                    	// wMonth is 1-based and Calendar months are 0-based. Calendar.set does not
                    	// clear MILLISECOND, so the result keeps the current millisecond fraction.
                    	mrcal.set(struTimeInfo.wYear, struTimeInfo.wMonth-1, struTimeInfo.wDay, struTimeInfo.wHour, struTimeInfo.wMinute, struTimeInfo.wSecond);
                        AlarmManager am = (AlarmManager) TCApp.getInstance().getSystemService(Context.ALARM_SERVICE);
                        long baInfoTime = mrcal.getTimeInMillis();
                        long sysTime = System.currentTimeMillis();
                        long diffTime = sysTime - baInfoTime;
                        
                        log.d("TimerHandlerWorkThread [SetSyncTime] baseStationTimeMillis: " + baInfoTime + ", systemTimeMillis: " + sysTime + ", diffTimeMillis: " + diffTime);
                        // A GMT-offset zone that already matches gets a new time only when the
                        // drift exceeds 10 minutes (600000 ms). A GMT-offset zone that differs
                        // gets both zone and time unconditionally. A named zone is never replaced
                        // and gets a new time only past the 10-minute drift.
                        if(curTimeZone.startsWith("GMT")) {
                        	if(curTimeZone.equals(strGMTTimeZone)) {		// if timeZone is equal
                        		if(Math.abs(diffTime) > 10*60*1000) {
                        			am.setTime(baInfoTime);
                        			log.d("TimerHandlerWorkThread [SetSyncTime] case 1 setTime: " + baInfoTime);
                        		}                                	
                        	} else {		// if timeZone is not equal
                        		am.setTimeZone(strGMTTimeZone);
                                am.setTime(baInfoTime);
                                log.d("TimerHandlerWorkThread [SetSyncTime] case 2 setTime: " + baInfoTime + "setTimeZone: " + strGMTTimeZone);
                        	}
                        } else {
                        	if(Math.abs(diffTime) > 10*60*1000) {
                        		am.setTime(baInfoTime);
                        		log.d("TimerHandlerWorkThread [SetSyncTime] case 3 setTime: " + baInfoTime);
                        	}

                        }
                        
                	}
                	
                    // For non-URC models this calendar always uses the device default zone.
                    Calendar cal = Calendar.getInstance();
                    if(MODEL.bIsURCModel) {
                    	if(curTimeZone.startsWith("GMT")) {
                    		cal.setTimeZone(TimeZone.getTimeZone(strGMTTimeZone));
                    	}
                    }
                	cal.set(struTimeInfo.wYear, struTimeInfo.wMonth-1, struTimeInfo.wDay, struTimeInfo.wHour, struTimeInfo.wMinute, struTimeInfo.wSecond);
                    log.v("[SetSyncTime] mrx-10 Millis:" + cal.getTimeInMillis() + " " + 
                    		cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + " " +
                    		cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + " " +
                    		cal.getTimeZone().getID());

                    long baTime = cal.getTimeInMillis();
                    lCCS_Time = baTime;

                	// The offset is stored only while the base station time in seconds fits a
                	// signed 32-bit int; past that, nothing is persisted, but m_bSyncTimeOK is
                	// still set to true.
                	if(baTime/1000 < Integer.MAX_VALUE) {
	                    log.v("[SetSyncTime] SystemClock setCurrentTimeMillis:" + baTime);
	                    // offset of the system clock from the base station time
	                    m_lSysTimeDiff = System.currentTimeMillis() - baTime;
	                    
	                    SetupPreferencesManager.getInstance().setPreferencesString("timeOffsetTCAndroid", String.valueOf(m_lSysTimeDiff));
                	}
                    m_bSyncTimeOK = true;
                    
                    // time sync noti발생
                    com.bratevo.tcandroid.utils.TCTimeUtil.getInstance().onTimeTick();

                    return true;
                }
            }
        } catch (Exception e) {
            log.E("[SetSyncTime] Exception " + e.toString());
            e.printStackTrace();
            return true;
        } finally {
            log.print("TimerHandlerWorkThread [SetSyncTime] finally TIMER_SETCLOCKINFO");
            // This runs on every exit path, including the early returns and the send failure that
            // already queued timer 91, so timer 14 is always rescheduled immediately.
            SetTimer(14, 0);
        }
    }

    
    public void SetTimer(int eventID, int delayTime) {
        // Event 33 is dropped, not deferred, while m_bSearchBSFlag is set.
        if (33 == eventID) {
            if (m_bSearchBSFlag) {
                return;
            }
        }
        // Removing first means calling SetTimer again for the same id restarts its delay instead
        // of queuing a second message.
        KillTimer(eventID);
        Message mMessage = Message.obtain();
        mMessage.what = eventID;
        // With no handler the event is silently dropped.
        if (mHandler != null) mHandler.sendMessageDelayed(mMessage, delayTime);
    }

    public void SetTimer(int eventID, int delayTime, Bundle bundle) {
        KillTimer(eventID);
        Message mMessage = Message.obtain();
        mMessage.what = eventID;
        if(bundle != null) mMessage.setData(bundle);
        if (mHandler != null) mHandler.sendMessageDelayed(mMessage, delayTime);
    }

    public void SetTimer(int eventID, int delayTime, Object obj) {
        KillTimer(eventID);
        Message mMessage = Message.obtain();
        mMessage.what = eventID;
        mMessage.obj = obj;
        if (mHandler != null) mHandler.sendMessageDelayed(mMessage, delayTime);
    }

    public void SetTimer(int eventID, int delayTime, Object obj, Bundle bundle) {
    KillTimer(eventID);
    Message mMessage = Message.obtain();
    mMessage.what = eventID;
    mMessage.obj = obj;
        if(bundle != null) mMessage.setData(bundle);
        if (mHandler != null) mHandler.sendMessageDelayed(mMessage, delayTime);
    }

    public void SetRunnable (Runnable r) {
        if (mHandler != null) {
            // Removing first keeps at most one pending post of this same Runnable instance.
            mHandler.removeCallbacks(r);
            mHandler.post(r);
        }
    }

    public void SetRunnable (Runnable r,int delay) {
        if (mHandler != null) {
            mHandler.removeCallbacks(r);
            mHandler.postDelayed(r, delay);
        }
    }

    public void KillTimer(int eventID) {
        if (mHandler != null) mHandler.removeMessages(eventID);
    }

    public boolean isContainsTimer(int eventID) {
        if (mHandler != null) {
            return mHandler.hasMessages(eventID);
        }
        return false;
    }

    private void setWorkThreadEvent(int cmd, Object obj) {
        // (re)start the worker thread when it is not running
        if (timerHandlerWorkThread == null || timerHandlerWorkThread.getState() == Thread.State.NEW
                || timerHandlerWorkThread.getState() == Thread.State.TERMINATED) {
            timerHandlerWorkThread = new TimerHandlerWorkThread();
            timerHandlerWorkThread.setName(getClass().getSimpleName() + "TimerThread");
            // Priority 7 is above Thread.NORM_PRIORITY (5).
            timerHandlerWorkThread.setPriority(7);
            timerHandlerWorkThread.start();
        }
        ITCData.EventInfo eventInfo = new ITCData.EventInfo();
        eventInfo.cmd = cmd;
        eventInfo.obj = obj;
        timerHandlerWorkThread.setEvent(eventInfo);
    }
    
    public void startDSUpdateService(int Mentertime) {
        try {
            if (MODEL.bIsURCModel) {
                if (Mentertime <= 0) {
                    SetTimer(101, 0);
                } else {
                    // The argument is in minutes: 5 gives 300000 ms. Zero or negative fires
                    // immediately.
                    SetTimer(101, Mentertime * 60 * 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startDSUpdateService(boolean firstTime) {
        try {
            if (MODEL.bIsURCModel) {
                if(firstTime) {
                    // The delay doubles and adds 0 to 9 random seconds until it reaches
                    // intervalDSUpdate. The check runs before doubling, so one round can
                    // overshoot: with interval 60 and backoff 40 the next wait is 80 to 89 s, and
                    // the round after is clamped to 60.
                    if(backOffDSUpdate >= intervalDSUpdate) backOffDSUpdate = intervalDSUpdate;
                    else backOffDSUpdate = backOffDSUpdate * 2 + (int)(Math.random() * 10);

                    log.print("[startDSUpdateService] the next 'DS Update' will run after >>  " + backOffDSUpdate + " seconds.");
                    SetTimer(101, backOffDSUpdate*1000);
                    return;
                } else {
                    ArrayList<String> aPackageName = new ArrayList<String>();
                    ArrayList<String> aBrandName = new ArrayList<String>();
                    List<TC_CoreModel.DoorStationInfo> drs = mDBParser.getDoorStation();
                    // For model id 36872 the door station list is skipped, and only the demo entry
                    // is sent.
                    if(drs != null && MODEL.mID != 36872)
                    {
                        log.print("[startDSUpdateService] DoorStation size : " + drs.size());
                        for(TC_CoreModel.DoorStationInfo dr : drs) {
                            // Duplicate package names are skipped. aBrandName stays parallel to
                            // aPackageName by index, and a brand may be null.
                            if(aPackageName.indexOf(dr.package_name) == -1) {
                                log.print("[startDSUpdateService] DoorStation PackageName : " + dr.package_name);
                                log.print("[startDSUpdateService] DoorStation brandName : " + dr.brand);
                                log.print("[startDSUpdateService] DoorStation model : " + dr.model);
                                aPackageName.add(dr.package_name);
                                String szBrandName = null;
                                if (dr.brand != null) {
                                    szBrandName = dr.brand.toLowerCase();
                                }
                                aBrandName.add(szBrandName);
                            }
                        }
                    }

                    // The demo entry is always appended last, so the lists are never empty.
                    aPackageName.add("com.bratevo.tcandroid.demo");
                    aBrandName.add("tcandroiddemo2");

                    Intent svc = new Intent(mApp, DSUpdateService.class);
                    svc.putStringArrayListExtra("packageName", aPackageName);
                    svc.putStringArrayListExtra("brandName", aBrandName);
                    
                    mApp.startService(svc);
                    // Reschedules itself at the full interval; the catch path below does the same,
                    // so the cycle continues after a failure.
                    SetTimer(101, intervalDSUpdate*1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SetTimer(101, intervalDSUpdate*1000);
        }
    }

    private void subMicomDownload() {
        Intent intent = new Intent("com.bratevo.tcandroid.appication_cmd");
        intent.putExtra("COMMAND", 10005);
        mApp.sendBroadcast(intent);
    }

    public void resetProtectEvent() {
        m_nProtectCount = 0;
    }

    public boolean isProtectEvent() {
        return m_bProtectEvent;
    }

    public void Reboot(String val) {
        Reboot(0, val);
    }
    public void Reboot() {
        Reboot(0, null);
    }
    public void Reboot(int delay, String val) {
        // A later call replaces a pending reboot and restarts its delay; val travels as the
        // message object.
        SetTimer(102, delay,val);
    }

    public void SetCloseSocketCounter() {
        int sec = 30;
        if(m_bWaitDelay) sec = 90;
        // The delay is sec*100 ms: 3000 ms normally and 9000 ms when m_bWaitDelay is set.
        SetTimer(96, sec*100);
    }

    public void SetSyncDeviceCounter() {
        // Scheduled only when mStartState is 6; otherwise nothing happens.
        if(mStartState == 6) SetTimer(95, 1000*10);
    }

    public void bindCamServer(Activity activity) {
        if(mDBParser == null) return;
        log.print("bindCamServer mDBParser.m_pCameraService.byUseService : " + mDBParser.m_pCameraService.byUseService);
        // Binding happens only when the camera service is enabled; the activity is remembered only
        // in that case.
        if(mDBParser.m_pCameraService.byUseService != 0) {
            mActivity = activity;
            activity.bindService(new Intent(activity, CamService.class), mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    void RingToneTest() {
        log.print("Ringtone Test - m_bDBDownloaded: " + m_bDBDownloaded);
        if(MODEL.bIsURCModel) {
        }
    }

    public boolean SendDeviceStatus(int Ep, int Cmd, int IntercomStatus, int Value1, int ModuleId) {
        // In kiosk mode nothing is sent and success is reported.
        if (KioskHelper.getInstance().isKiosk()) return true;
        boolean ret = true;
        EventWait event = new EventWait();
        int ndataLen=0, nSize=19;
        byte[] pData = new byte[nSize];
        int sendsocket;

        if(m_pRecvDMData == null) {
            log.print("[Intercom] m_pRecvDMData == null");
            m_pRecvDMData = new ITCData.Recv_Bs_Data();
        }

        try {
            log.print("[Intercom] - Start CurrentIpAddress:" + m_struAdaptInfo.CurrentIpAddress + ", intercomStatus:" +IntercomStatus + ", cmd: " + Ep);
            // The reply fields are reset to -1 so that a stale reply from an earlier call cannot
            // be read as this one's result.
            m_pRecvDMData.nCmd = -1;
            DBParser.memset(m_pRecvDMData.byData, 4096);
            m_pRecvDMData.nDataLen = -1;
            DBParser.memset(pData,nSize);
            // Packet layout: "COMDEV" in bytes 0-5, bytes 6-7 zero, IPv4 address in bytes 8-11,
            // then the command fields. Ep 325 sends all 19 bytes, and any other Ep sends 17.
            System.arraycopy("COMDEV".getBytes(), 0, pData, 0, 6);
            System.arraycopy(DBParser.IntToByte2((int) DBParser.ipToInt2(m_struAdaptInfo.CurrentIpAddress)), 0, pData, 8, 4);
            
            if(Ep == 325){
                pData[12] = (byte)5;
                pData[13] = 0;
                pData[14] = 0;
                pData[15] = 0;
                pData[16] = (byte)IntercomStatus; //operation status
                pData[17] = (byte)Value1;   //control type
                pData[18] = (byte)ModuleId;  //module id
                ndataLen = nSize;
            }
           else {
                pData[12] = (byte)3;
                pData[13] = 0;
                pData[14] = (byte)Cmd;
                pData[15] = 0;
                
                switch(Cmd){
                    case 1:
                        pData[16] = (byte)Value1;
                        break;
                    case 2:
                        pData[16] = (byte)ModuleId; 
                        break;
                    default:
                        pData[16] = (byte)IntercomStatus; //operation status
                        break;
                } 
                ndataLen = 17;
            }           
            sendsocket = SendToDM(Ep, pData, ndataLen, true, 3000);
            if(1 == sendsocket) {
                // The reply is given 100 ms through await before it is checked.
                event.await(100);
                if(m_pRecvDMData == null) {
                    log.print("[Intercom][SendDeviceStatus] m_pRecvDMData is null.");
                    ret = false;
                }
                else {
                    log.print("[Intercom][SendNetworkStatus] m_pRecvDMData.nCmd:" + m_pRecvDMData.nCmd);
                    // 321 means acknowledged and 322 means rejected; anything else, including -1
                    // when no reply arrived, counts as failure.
                    if(322 == m_pRecvDMData.nCmd) {
                        log.print("[Intercom][SendDeviceStatus] - NACK");
                        ret = false;
                    }
                    else if(321 == m_pRecvDMData.nCmd) {
                        ret = true;
                    }
                    else {
                        log.print("[Intercom][SendDeviceStatus] - Unknown Command. Cmd=" + m_pRecvDMData.nCmd);
                        ret = false;
                    }
                }
            }
            else {
                log.print("[Intercom][SendDeviceStatus] - Send Fail");
                ret = false;
            }
        } catch (Exception e) {
            // a failure before the reply is checked is not reported as an error
            e.printStackTrace();
            log.print("[Intercom][SendDeviceStatus] - End");
            return true;
        }

        try {
            // The connection is closed only when the send returned a positive value. A close
            // failure still returns the reply result.
            if(sendsocket > 0) CloseDM();
        } catch (Exception e) {
            e.printStackTrace();
            log.print("[Intercom][SendDeviceStatus] - End");
            return ret;
        }
        if(ret) {
            log.print("[Intercom][SendDeviceStatus] - End");
        }

        return ret;
    }

    public static List<ApplicationInfo> checkForLaunchIntent() {
        log.print("[checkForLaunchIntent]  +++ ");
        PackageManager mPackageManager = TCApp.getInstance().getPackageManager();
        List<ApplicationInfo> listOfApp = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> newListOfApp = new ArrayList<ApplicationInfo>();

        for (ApplicationInfo app : listOfApp) {
            try {
                // When the app is stopping, the scan ends early and returns the apps collected so
                // far.
                if (TCCore.mbAppStoped) {
                    return newListOfApp;
                }

                // Only packages with a launch intent are kept.
                if(mPackageManager.getLaunchIntentForPackage(app.packageName) != null) {
                    newListOfApp.add(app);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        log.print("[checkForLaunchIntent]  --- " + newListOfApp.size());
        return newListOfApp;
    }


    public void ApplyPreferredAPList() {
        log.print("[ApplyPreferredAPList] Start");
        String fullpath = StorageHelper.getInternalDataDir() + "/aplist.dat";

        // The file is deleted only after a successful parse, so a failed parse leaves it for the
        // next attempt. A failed delete is only logged.
        if(1 == mDBParser.ParseAPListFile(fullpath)) {
            ArrayList<ITCData.PREFERRED_AP_OBJ> aps = mDBParser.getPreferredAPList();
            mSystemSettings.SetAddPreferredAP(aps);
            if(false == m_pUtil.DeleteFile(fullpath)) {
                log.print("delete file fail. path="+fullpath);
            }
        } else {
            log.print("Parse AP List Fail");
        }
    }
}
