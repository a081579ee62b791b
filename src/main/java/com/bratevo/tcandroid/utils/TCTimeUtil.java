/*
 * Keeps one shared snapshot of the current clock, corrected by the core's time offset, and formats
 * it for a status bar and a weather module. onTimeTick rebuilds the snapshot through
 * setCommonTimeInfo and then calls each registered listener. setLocalOnTimeNotify schedules that
 * tick for the start of the next minute on the main looper, and a tick does not schedule another
 * one. pStruSysTime and struTime stay null until the core reports a synced time, and while they
 * are null the string getters return empty strings.
 */
package com.bratevo.tcandroid.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DateNTimeNWeatherInfo;
import com.bratevo.tcandroid.data.ITCData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class TCTimeUtil
{
    private static final Logger log = new Logger("[TCTimeUtil]", Logger.Levels.DEBUG);

    /**
     * Created on the first getInstance call, which is synchronized on the class so only one
     * instance is ever built.
     */
    private static TCTimeUtil instance = null;
    /**
     * The only message code handleMessage reacts to.
     */
    private final int HANDLE_MESSAGE_REQ_LOCAL_ONTIME = 1;

    private Handler mHandler;
    /**
     * Calendar-derived fields with a 1-based month. Replaced on every setCommonTimeInfo call and
     * set back to null when that call bails out.
     */
    public ITCData.URC_TIME_INFO pStruSysTime = null;
    /**
     * Holds the same values as pStruSysTime: month 1 to 12, day of week 1 for Sunday to 7 for
     * Saturday, hour 0 to 23.
     */
    public ITCData.tm struTime = null;
    /**
     * Created on the first add. onTimeTick walks it in insertion order.
     */
    public ArrayList <IUpdateTimeListener> listeners = null;

    private TCTimeUtil() {
        mHandler = new MyHandler(this);
    }

    public static synchronized TCTimeUtil getInstance() {
        if(instance == null) {
            TCTimeUtil item = new TCTimeUtil();
            instance = item;
        }
        return instance;
    }

    /**
     * contains uses equals, so adding a listener that is already registered has no effect.
     */
    public synchronized void addUpdateStatusListener(IUpdateTimeListener listener){
        try {
            log.print("TCTime addUpdateStatusListener > " + listener);

            if(listeners == null) {
                listeners = new ArrayList<>();
            }

            if(!listeners.contains(listener)) {
                listeners.add(listener);
                log.print("TCTime addUpdateStatusListener is added. > " + listener);
            }
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public synchronized void removeUpdateStatusListener(IUpdateTimeListener listener){
        try {
            log.print("TCTime removeUpdateStatusListener > " + listener);

            if(listeners != null) {
                if(listeners.contains(listener)) {
                    listeners.remove(listener);
                    log.print("TCTime removeUpdateStatusListener is removed. > " + listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public void setLocalOnTimeNotify() {
        try {
            // The delay is the number of seconds left in the current minute. For example, at
            // tm_sec 45 it is 15, and the message fires 15000 ms later. If struTime is null this
            // line throws, and the catch runs a tick at once.
            int localUpdateSec = 60 - getInstance().struTime.tm_sec;
            log.print("TCTime setLocalOnTimeNotify localUpdateSec : " + localUpdateSec);

            // tm_sec 0 gives 60, which is out of range, so the tick runs now instead of a full
            // minute later.
            if(localUpdateSec > 0 && localUpdateSec < 60) {
                Message msg = mHandler.obtainMessage(HANDLE_MESSAGE_REQ_LOCAL_ONTIME);
                mHandler.sendMessageDelayed(msg, localUpdateSec * 1000);
            } else {
                onTimeTick();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onTimeTick();
        }
    }

    /**
     * Posts to the main looper and holds the util only weakly, so a queued message cannot keep it
     * reachable.
     */
    private static class  MyHandler extends Handler {
        private final WeakReference<TCTimeUtil> mWeakReference;

        MyHandler(TCTimeUtil instance) {
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                TCTimeUtil instance = mWeakReference.get();

                if (instance != null)
                    instance.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_MESSAGE_REQ_LOCAL_ONTIME:
                log.print("TCTime handleMessage() HANDLE_MESSAGE_REQ_LOCAL_ONTIME");
                onTimeTick();
                break;
        }
    }

    /**
     * The snapshot is rebuilt before the listeners run, so each onUpdateStatus call reads the
     * fresh values.
     */
    public void onTimeTick(){
        try {
            log.print("TCTime onTimeTick!!");

            setCommonTimeInfo();

            if(listeners != null) {
                log.print("TCTime onTimeTick!! > listeners.size() : " + listeners.size());

                for(IUpdateTimeListener item : listeners) {
                    item.onUpdateStatus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    public void setCommonTimeInfo() {
        log.print("TCTime setCommonTimeInfo start!");

        pStruSysTime = new ITCData.URC_TIME_INFO();

        //make a system time
        long lSysClock = System.currentTimeMillis();
        // m_lSysTimeDiff is subtracted from the device clock. For example, a diff of 5000 makes
        // the snapshot 5 s earlier than the device time.
        long systemTime = lSysClock - TCApp.getInstance().getTCCore().m_lSysTimeDiff;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(systemTime);
        pStruSysTime.wYear = cal.get(Calendar.YEAR);
        pStruSysTime.wMonth = cal.get(Calendar.MONTH) + 1; // 0 is January
        pStruSysTime.wDay = cal.get(Calendar.DAY_OF_MONTH);
        // b12hrs ends up true for hours 12 to 23 and false for hours 0 to 11.
        if(cal.get(Calendar.AM_PM) == Calendar.AM) {
            pStruSysTime.b12hrs = false;
        } else {
            pStruSysTime.b12hrs = true;
        }
        pStruSysTime.wHour = cal.get(Calendar.HOUR_OF_DAY);
        pStruSysTime.wMinute = cal.get(Calendar.MINUTE);
        pStruSysTime.wSecond = cal.get(Calendar.SECOND);
        pStruSysTime.wDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        // Built before the checks so that both structures can be cleared together when a check
        // fails.
        struTime = new ITCData.tm();

        // A year before 1971 leaves both structures null, so the getters and setTime4weatherModule
        // produce nothing.
        if (pStruSysTime.wYear < 1971) {
            pStruSysTime = null;
            struTime = null;

            log.print("TCTime setCommonTimeInfo wYear < 1971");
            return;
        }

        // Until the core marks its time as synced, no snapshot is published.
        if(!TCApp.getInstance().getTCCore().m_bSyncTimeOK) {
            pStruSysTime = null;
            struTime = null;

            log.print("TCTime setCommonTimeInfo m_bSyncTimeOK == false");
            return;
        }

        struTime.tm_year = pStruSysTime.wYear;
        struTime.tm_mon	= pStruSysTime.wMonth ;
        struTime.tm_wday = (pStruSysTime.wDayOfWeek);
        struTime.tm_mday = (pStruSysTime.wDay);
        struTime.tm_hour = (pStruSysTime.wHour);
        struTime.tm_min	= (pStruSysTime.wMinute);
        struTime.tm_sec	= (pStruSysTime.wSecond);

        log.print("TCTime setCommonTimeInfo fin.");
    }

    /**
     * Produces month name, space, day, comma, year. The result is empty when there is no snapshot
     * or the month is not positive.
     */
    public String getCurrDate4StatusBar() {
        String m_szCurrDate = "";
        if(struTime != null) {
            if(struTime.tm_mon > 0)
                m_szCurrDate = ClassCommon.getMonthName(struTime.tm_mon) + " "
                        + struTime.tm_mday + ", " + struTime.tm_year;
        }
        return m_szCurrDate;
    }

    public String getCurrTime4StatusBar() {
        if(struTime == null) {
            return "";
        }

        String m_szCurrTime = "";
        boolean bAm = false;
        boolean bModel12HourFormat = false;
        // URC models use the stored remote-control setting, and other models follow the device's
        // 24-hour system setting.
        if (TCCore.MODEL.bIsURCModel) {
            bModel12HourFormat = TCApp.getInstance().getTCCore().mSystemSettings.m_RCSetupData.m_bSet12Hour;
        } else {
            bModel12HourFormat = !DateFormat.is24HourFormat(TCApp.getInstance());
        }
        // display hour, kept apart so that struTime itself stays unchanged
        int nHour = struTime.tm_hour;
        // Examples: hour 13 with minute 5 gives 1:05 pm, hour 0 with minute 30 gives 12:30 am, and
        // hour 12 stays 12 pm. The hour is never zero-padded.
        if(bModel12HourFormat){
            //12 Hour Format
            if (nHour >= 12) {
                bAm = false;
                if (nHour > 12) {
                    nHour = nHour - 12;
                }

                // Minutes below 10 get a leading 0, so 7 becomes ":07".
                if (struTime.tm_min > 9) {
                    m_szCurrTime = (nHour) + ":" + (struTime.tm_min) + " " + (bAm ? "am" : "pm");
                } else {
                    m_szCurrTime = (nHour) + ":0" + (struTime.tm_min) + " " + (bAm ? "am" : "pm");
                }
            } else if (nHour == 0) {
                bAm = true;
                nHour = 12;

                if (struTime.tm_min > 9) {
                    m_szCurrTime = (nHour) + ":" + (struTime.tm_min) + " " + (bAm ? "am" : "pm");
                } else {
                    m_szCurrTime = (nHour) + ":0" + (struTime.tm_min) + " " + (bAm ? "am" : "pm");
                }
            } else {
                bAm = true;

                if (struTime.tm_min > 9) {
                    m_szCurrTime = (nHour) + ":" + (struTime.tm_min) + " " + (bAm ? "am" : "pm");
                } else {
                    m_szCurrTime = (nHour) + ":0" + (struTime.tm_min) + " " + (bAm ? "am" : "pm");
                }
            }
        } else {
            //Hour Format
            if (struTime.tm_min > 9) {
                // In 24-hour form, hour 9 with minute 7 gives 9:07.
                m_szCurrTime = (struTime.tm_hour) + ":" + (struTime.tm_min);
            } else {
                m_szCurrTime = (struTime.tm_hour) + ":0" + (struTime.tm_min);
            }
        }


        // A snapshot with no valid month yields an empty time as well.
        if (struTime.tm_mon <= 0)
            m_szCurrTime = "";

        log.print("TCTime setCommonTimeInfo m_szCurrTime : " + m_szCurrTime);

        return m_szCurrTime;
    }

    /**
     * Copies the snapshot into the weather-module holder. If pStruSysTime is null, the first call
     * throws, the exception is caught, and nothing is set.
     */
    public void setTime4weatherModule (DateNTimeNWeatherInfo m_2ndTimeNWeatherInfo) {
        try {
            m_2ndTimeNWeatherInfo.setHour(pStruSysTime.wHour);
            m_2ndTimeNWeatherInfo.setMin(struTime.tm_min);
            // am is true for hours 0 to 11.
            m_2ndTimeNWeatherInfo.setAm((pStruSysTime.wHour < 12) ? true : false);
            // Calendar's 1-based day of week (Sunday 1) is shifted to a 0-based index for
            // getDayName.
            m_2ndTimeNWeatherInfo.setDayOfWeek(ClassCommon.getDayName(struTime.tm_wday - 1, true));
            m_2ndTimeNWeatherInfo.setMonth(ClassCommon.getMonthName(struTime.tm_mon));
            m_2ndTimeNWeatherInfo.setDay(struTime.tm_mday - 1);
            m_2ndTimeNWeatherInfo.setYear(struTime.tm_year);
            m_2ndTimeNWeatherInfo.setMonth(struTime.tm_mon);
            m_2ndTimeNWeatherInfo.set12hrs(TCApp.getInstance().getTCCore().mSystemSettings.m_RCSetupData.m_bSet12Hour);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoked once per onTimeTick, after the snapshot has been rebuilt.
     */
    public interface IUpdateTimeListener{
        void onUpdateStatus();
    }
}
