package com.bratevo.tcandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bratevo.tcandroid.TCApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder for SharedPreferences access. Writes default to the NAME_SETUP file, and
 * every write, remove or clear made through this class also bumps KEY_PREF_BACKUP_UPDATE_SEQ in
 * the file it wrote to.
 */
public class SetupPreferencesManager {

    //region static field...
    private static final String TAG = SetupPreferencesManager.class.getSimpleName();

    public static final String NAME_SETUP = "prefSetup";
    public static final String NAME_DISCLOSURE = "prefDisclosure";
    public static final String NAME_INTERCOM_MODE = "prefIntercomMode";
    public static final String NAME_INTERCOM_NAME = "prefIntercomName";
    public static final String NAME_RINGTONE = "prefRingTone";

    private static final String RCSETUP_PACKAGE_NAME="com.bratevo.tcandroid.rcsetup";
    private static final String TCANDROID_PACKAGE_NAME="com.bratevo.tcandroid";

    private static final String KEY_RINGTONE_ID = "ringToneId";
    private static final String KEY_RINGTONE_LEVEL = "ringToneVolume";

    public static final String KEY_INIT_DISCLOSURE_BACKGROUND_LOCATION = "initDisclosureBackgroundLocation";

    public static final String KEY_VOICE_ASSISTANT = "voiceAssistant";
    public static final String VOICE_ASSISTANT_ALEXA = "Alexa";

    public static final String KEY_ALEXA_LANGUAGE = "alexaLanguage";
    public static final String KEY_ALEXA_WAKE_TYPE = "alexaWakeType";
    public static final String WAKE_TYPE_PUSH_TO_TALK = "Push To Talk";
    public static final String WAKE_TYPE_WAKE_WORD = "Wake Word";
    public static final String WAKE_TYPE_NONE = "None";
    public static final String WAKE_TYPE_BOTH = "Both";
    public static final String DEFAULT_ALEXA_WAKE_TYPE = WAKE_TYPE_BOTH;
    public static final String KEY_ALEXA_NOTIFICATION_VOLUME_V1 = "alexaNotificationVolume";
    public static final String KEY_ALEXA_NOTIFICATION_VOLUME_V2 = "alexaNotificationVolume2";
    public static final int DEFAULT_ALEXA_NOTIFICATION_VOLUME = 50;
    public static final String KEY_ALEXA_VOICE_VOLUME_V1 = "alexaVoiceVolume";
    public static final String KEY_ALEXA_VOICE_VOLUME_V2 = "alexaVoiceVolume2";
    public static final int DEFAULT_ALEXA_VOICE_VOLUME = 50;
    public static final String KEY_ALEXA_AUDIO_CUE = "alexaAudioCue";
    public static final boolean DEFAULT_ALEXA_AUDIO_CUE = true;

    public static final String KEY_FAKE_MAC_ADDRESS = "fakeMacAddress";

    public static final String KEY_BRIGHTNESS_LEVEL = "brightnessLevel";
    public static final int DEFAULT_BRIGHTNESS_LEVEL = 5;
    public static final int DEFAULT_BRIGHTNESS_LEVEL_MAX = 10;
    public static final String KEY_NIGHT_MODE_BRIGHTNESS_LEVEL = "nightModeBrightnessLevel";
    public static final int DEFAULT_NIGHT_MODE_BRIGHTNESS_LEVEL = 5;
    public static final int DEFAULT_NIGHT_MODE_BRIGHTNESS_LEVEL_MAX = 10;

    public static final String KEY_MIC_ENABLED = "micEnabled";
    public static final String KEY_MIC_BACKLIGHT_BRIGHTNESS_LEVEL = "micBacklightBrightnessLevel";
    public static final int DEFAULT_MIC_BACKLIGHT_BRIGHTNESS_LEVEL = 10;
    public static final int DEFAULT_MIC_BACKLIGHT_BRIGHTNESS_LEVEL_MAX = 10;

    public static final String KEY_CAMERA_LED_STATUS = "cameraLedStatus";
    public static final String KEY_CAMERA_LED_BRIGHTNESS_LEVEL = "cameraLedBrightnessLevel";
    public static final int DEFAULT_CAMERA_LED_BRIGHTNESS_MAX_LEVEL = 10;
    public static final int DEFAULT_CAMERA_LED_BRIGHTNESS_LEVEL = 2;
    public static final boolean DEFAULT_CAMERA_LED_STATUS = false;


    public static final String KEY_INTERCOM_NAME = "intercomName";
    public static final String DEFAULT_INTERCOM_NAME = "Intercom";

    public static final String KEY_INTERCOM_MONITOR_ENABLED = "intercomMonitorEnabled";
    public static final boolean DEFAULT_INTERCOM_MONITOR_ENABLED = false;

    public static final String KEY_INTERCOM_VIDEO_ENABLED = "intercomVideoEnabled";
    public static final boolean DEFAULT_INTERCOM_VIDEO_ENABLED = false;

    public static final String KEY_INTERCOM_DOOR_STATION_ENABLED = "intercomDoorStationEnabled";
    public static final boolean DEFAULT_INTERCOM_DOOR_STATION_ENABLED = false;

    public static final String KEY_INTERCOM_ENABLED = "intercomEnabled";
    public static final boolean DEFAULT_INTERCOM_ENABLED = false;

    public static final String KEY_TIME_OFFSET = "timeOffset";
    public static final String KEY_TIME_OFFSET_TCANDROID = "timeOffsetTCAndroid";

    static final String KEY_APPLE_TV_SIRI_LEVEL = "appleTvSiriLevel";
    static final int DEFAULT_APPLE_TV_SIRI_MAX_LEVEL = 10;
    private static final int DEFAULT_APPLE_TV_SIRI_LEVEL = DEFAULT_APPLE_TV_SIRI_MAX_LEVEL - 3; // 70%
    static final String KEY_BUTTON_SOUND_LEVEL = "buttonSoundLevel";
    static final int DEFAULT_BUTTON_SOUND_MAX_LEVEL = 10;
    static final int DEFAULT_BUTTON_SOUND_LEVEL = DEFAULT_BUTTON_SOUND_MAX_LEVEL / 2; // 50%
    static final String KEY_INTERCOM_CALL_LEVEL = "intercomCallLevel";
    static final int DEFAULT_INTERCOM_CALL_MAX_LEVEL = 10;
    static final int DEFAULT_INTERCOM_CALL_LEVEL = DEFAULT_INTERCOM_CALL_MAX_LEVEL - 3; // 70%
    static final String KEY_INTERCOM_ALERT_LEVEL = "intercomAlertLevel";
    static final int DEFAULT_INTERCOM_ALERT_MAX_LEVEL = 10;
    static final int DEFAULT_INTERCOM_ALERT_LEVEL = DEFAULT_INTERCOM_ALERT_MAX_LEVEL - 3; // 70%
    static final String KEY_DOOR_STATION_ALERT_LEVEL = "doorStationAlertLevel";
    static final int DEFAULT_DOOR_STATION_ALERT_MAX_LEVEL = 10;
    static final int DEFAULT_DOOR_STATION_ALERT_LEVEL = DEFAULT_DOOR_STATION_ALERT_MAX_LEVEL - 3; // 70%

    public static final String KEY_INTERCOM_ALERT_URI = "intercomAlertUri";
    static final String KEY_INTERCOM_ALERT_TITLE = "intercomAlertTitle";
    static final String KEY_INTERCOM_ALERT_RAW = "intercomAlertRaw";
    static final String KEY_DOOR_STATION_ALERT_URI = "doorStationAlertUri";
    static final String KEY_DOOR_STATION_ALERT_TITLE = "doorStationAlertTitle";
    static final String KEY_DOOR_STATION_ALERT_RAW = "doorStationAlertRaw";

    private static final boolean DEFAULT_ENABLE_LIGHT_SENSOR = false;
    public static final String KEY_ENABLE_LIGHT_SENSOR = "enableLightSensor";
    public static final String KEY_PREF_BACKUP_UPDATE_SEQ = "updateSeq";
    /**
     * Booleans go through the string setters, so they are stored as these literal strings rather
     * than as SharedPreferences booleans.
     */
    public static final String FALSE ="false";
    public static final String TRUE ="true";
    //endregion

    //region Singleton class...
    private Context mContext;

    /**
     * Holder idiom: the instance is built on the first getInstance() call, and JVM class
     * initialization makes that construction happen once even across threads.
     */
    private static class Singleton {
        private static final SetupPreferencesManager instance = new SetupPreferencesManager();
    }

    /**
     * TCApp.getInstance() must already return the application object when getInstance() is first
     * called, or mContext stays null and every method below fails into its catch.
     */
    private SetupPreferencesManager() {
        mContext = TCApp.getInstance();
    }

    public static SetupPreferencesManager getInstance() {
        return Singleton.instance;
    }
    //endregion

    public void setPreferencesString(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        setPreferencesString(map, NAME_SETUP);
    }

    public void setPreferencesString(Map<String, String> map) {
        setPreferencesString(map, NAME_SETUP);
    }

    public void setPreferencesString(String key, String value, String preferenceName) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        setPreferencesString(map, preferenceName);
    }

    public void setPreferencesString(Map<String, String> map, String preferenceName) {
        setPreferencesString(map, preferenceName, null);
    }

    public void setPreferencesString(Map<String, String> map, String preferenceName, String packageName) {
        Log.d(TAG, "preferences set " + map + ", preferenceName : " + preferenceName + ", packageName : " + packageName);
        try {
            SharedPreferences prefs;
            // A null packageName or this app's own package writes locally. Any other package goes
            // through createPackageContext; if that package is not installed, it throws, the catch
            // logs it and nothing is written.
            if (packageName == null || mContext.getPackageName().equals(packageName))
                prefs = mContext.getSharedPreferences(preferenceName, Context.MODE_MULTI_PROCESS);
            else {
                Context ctx = mContext.createPackageContext(packageName, 0);
                SharedPreferences prefsExternal = ctx.getSharedPreferences(preferenceName, Context.MODE_MULTI_PROCESS);
                prefs = prefsExternal;
            }
            SharedPreferences.Editor editor = prefs.edit();
            // A null value in the map is stored through putString(key, null), which
            // SharedPreferences treats as removing the key.
            for (String key : map.keySet())
                editor.putString(key, map.get(key));
            // commit() writes synchronously, so the data is on disk before the sequence read below
            // runs.
            editor.commit();
            // The same editor is reused, so the counter lands in the file just written, which may
            // be another package's file. The old value is read from that same file.
            updateSetupSeq(prefs, editor);
        } catch (Exception e) {
            Log.e(TAG, "preferences set " + map + " Exception : " + e);
            log.printStackTrace(e);
        }
    }

    /**
     * Always reads NAME_SETUP of this app's own package. Returns null when the key is absent or
     * the read throws.
     */
    public String getPreferencesString(String key) {
        String value = null;
        try {
            SharedPreferences prefs = mContext.getSharedPreferences(NAME_SETUP, Context.MODE_MULTI_PROCESS);
            value = prefs.getString(key, null);
        } catch (Exception e) {
            Log.e(TAG, "preferences get(" + key + ") Exception : " + e);
            e.printStackTrace();
        }
        return value;
    }

    /**
     * There is no package overload for reads, so this only sees files of the running package.
     */
    public String getPreferencesString(String key, String preferenceName) {
        String value = null;
        try {
            SharedPreferences prefs = mContext.getSharedPreferences(preferenceName, Context.MODE_MULTI_PROCESS);
            value = prefs.getString(key, null);
        } catch (Exception e) {
            Log.e(TAG, "preferences(" + preferenceName + ") get(" + key + ") Exception : " + e);
            e.printStackTrace();
        }
        return value;
    }

    public void removePreferences(String key) {
        removePreferences(key, NAME_SETUP, null);
    }

    public void removePreferences(String key, String preferenceName) {
        removePreferences(key, preferenceName, null);
    }

    public void removePreferences(String key, String preferenceName, String packageName) {
        Log.d(TAG, "preferences remove key : " + key + ", preferenceName : " + preferenceName + ", packageName : " + packageName);
        try {
            SharedPreferences prefs;
            if (packageName == null || mContext.getPackageName().equals(packageName))
                prefs = mContext.getSharedPreferences(preferenceName, Context.MODE_MULTI_PROCESS);
            else {
                Context ctx = mContext.createPackageContext(packageName, 0);
                SharedPreferences prefsExternal = ctx.getSharedPreferences(preferenceName, Context.MODE_MULTI_PROCESS);
                prefs = prefsExternal;
            }
            SharedPreferences.Editor editor = prefs.edit();
            // Removing a key that is absent still commits and still advances the sequence number.
            editor.remove(key);
            editor.commit();
            updateSetupSeq(prefs, editor);
        } catch (Exception e) {
            Log.e(TAG, "preferences remove(" + key + ") Exception : " + e);
            e.printStackTrace();
        }
    }

    /**
     * The clear is committed before updateSetupSeq runs. When the counter's source file is this
     * one, it reads 0 and the file ends up holding only updateSeq = 1.
     */
    private void clearPreferences() {
        try {
            SharedPreferences prefs;
            prefs = mContext.getSharedPreferences(NAME_SETUP, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
            updateSetupSeq(prefs, editor);
        } catch (Exception e) {
            Log.e(TAG, "preference clear Exception : " + e);
            e.printStackTrace();
        }
    }


    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
    private final String KEY_INTERCOM_NAME_NAME = "name";
    private final String KEY_INTERCOM_MODE_INTERCOM = "intercom";
    private final String KEY_INTERCOM_MODE_VIDEO = "video";
    private final String KEY_INTERCOM_BABY_MONITOR = "babyMonitor";
    private final String KEY_INTERCOM_DOOR_STATION = "doorStation";

    /**
     * Ignores the running package and always opens NAME_SETUP through a context for the tcandroid
     * package. Any failure returns defValue: a missing package, or a stored value that is not a
     * long, which throws ClassCastException.
     */
    public long getPreferencesLong(String key, long defValue) {
        long value = defValue;
        try {
            Context c = mContext.createPackageContext(TCANDROID_PACKAGE_NAME , 0);
            SharedPreferences prefs = c.getSharedPreferences(NAME_SETUP, Context.MODE_MULTI_PROCESS);
            value = prefs.getLong(key, defValue);
        } catch (Exception e) {
            Log.e(TAG, "preferences get(" + key + ") Exception : " + e);
            log.printStackTrace(e);
        }
        return value;
    }


    /**
     * The new value is the stored value plus one, e.g. stored 41 becomes 42. A missing counter
     * reads as 0 and becomes 1. The old value is read from prefs, the file being written.
     */
    private void updateSetupSeq(SharedPreferences prefs, SharedPreferences.Editor editor) {
        long updateSeqNo;
        try {
            long oldSeqNo = prefs.getLong(KEY_PREF_BACKUP_UPDATE_SEQ, 0);
            updateSeqNo = ++oldSeqNo;
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback keeps the value moving when the read fails. nanoTime is usually far larger
            // than any incremented count.
            updateSeqNo = System.nanoTime();
        }
        editor.putLong(KEY_PREF_BACKUP_UPDATE_SEQ, updateSeqNo);
        // Second commit. The caller's changes were already committed, so this one carries only the
        // counter.
        editor.commit();
    }
}
