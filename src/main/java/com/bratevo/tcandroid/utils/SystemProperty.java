/*
 * Reads and writes Android system properties through reflection on android.os.SystemProperties. It
 * falls back to a private "property" file in internal storage when a system read comes back empty
 * or a system write cannot be verified, and TCCore.MODEL is set with isEindhoven false. One lazily
 * created instance serializes every blocking get and set on a single fair lock. The non-blocking
 * variants run those same calls on a new thread per request and hand the Result to an optional
 * callback. A broadcast receiver turns setprop intents into non-blocking writes and, on success,
 * informs change listeners, routing them through a Handler when the write finished off the main
 * thread.
 */
package com.bratevo.tcandroid.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 시스템 속성을 제어하기 위한 클래스
 */
public class SystemProperty {
    private static final String TAG = "SystemProperty";
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    /**
     * Invoked once per non-blocking get or set, on the worker thread that performed it, with the
     * Result whether or not it succeeded.
     */
    public interface OnCompletedListener {
        void onCompleted(@NonNull Result result);
    }

    /**
     * values is the written value split by convertValueStringArrayToList, so it is null when the
     * value was null and a one-element list for a plain value.
     */
    public interface OnChangedListener {
        void onChanged(String key, List<String> values);
    }

    //region Property String Keys
    public static final String PROP_CAMERA_LED_BRIGHT = "urc.hw.camera.led.brightness";
    public static final String PROP_CAMERA_LED_COUNT = "urc.hw.camera.led.blink.count";
    public static final String PROP_CAMERA_LED_ON = "urc.hw.camera.led.blink.on";
    public static final String PROP_CAMERA_LED_OFF = "urc.hw.camera.led.blink.off";
    public static final String PROP_AI_LED_RAMP = "urc.hw.ai.led.pattern.ramp";
    public static final String PROP_AI_LED_TIME = "urc.hw.ai.led.pattern.time";
    public static final String PROP_AI_LED_COLOR = "urc.hw.ai.led.pattern.color";
    public static final String PROP_AI_LED_BRIGHTNESS = "urc.hw.ai.led.brightness";
    public static final String PROP_AI_LED_COUNT = "urc.hw.ai.led.count";

    public static final String PERSIST_INIT_SVC_ALEXAAPP = "init.svc.alexaapp";
    public static final String PERSIST_SYS_ALEXAVOICE_ENABLED = "persist.sys.alexavoice.enabled";
    public static final String KEY_PERSIST_URC_CONFIG_KLOG = "persist.urc.config.klog";
    public static final String KEY_PERSIST_URC_CONFIG_AEC_DEBUG = "persist.urc.config.aec.debug";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_OS_NS = "persist.urc.cfg.itc.os.ns";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_OS_AGC = "persist.urc.cfg.itc.os.agc";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_OS_AEC = "persist.urc.cfg.itc.os.aec";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_LPF = "persist.urc.cfg.itc.lpf";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_LPF_VALUE = "persist.urc.cfg.itc.lpf.value";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_VAD_VALUE = "persist.urc.cfg.itc.vad.value";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_BUF_COUNT = "persist.urc.cfg.itc.buf.count";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_FRM_COUNT = "persist.urc.cfg.itc.frm.count";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_AEP_NS = "persist.urc.cfg.itc.aep.ns";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_AEP_AGC = "persist.urc.cfg.itc.aep.agc";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_AEP_AEC = "persist.urc.cfg.itc.aep.aec";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_AEP_CNG = "persist.urc.cfg.itc.aep.cng";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_AEP_TYPE = "persist.urc.cfg.itc.aep.type";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_APP_AEP = "persist.urc.cfg.itc.app.aep";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_AEC_GAIN = "persist.urc.cfg.itc.aec.gain";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_AEC_IN_GAIN = "persist.urc.cfg.itc.aecingain";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_MIC_GAIN = "persist.urc.cfg.itc.mic.gain";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_SPEAKER_GAIN = "persist.urc.cfg.itc.spk.gain";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_DEBUG_LOG = "persist.urc.cfg.itc.debug.log";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_DEBUG_UI = "persist.urc.cfg.itc.debug.ui";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_TEST = "persist.urc.config.inter.test";
    public static final String KEY_PERSIST_URC_CONFIG_INTERCOM_EDIT = "persist.urc.config.inter.edit";

    public static final String PROXIMITY_ENABLE = "urc.hw.proximity.enable";
    public static final String PROXIMITY_THRESHOLD = "urc.hw.proximity.threshold";
    public static final String KEY_URC_HW_MODEL = "urc.hw.model";
    public static final String VOLD_AUDIO_RW_REG = "vold.audio.rw.reg";
    public static final String AVB_AUDIO_TYPE = "persist.avb.audio.type";
    public static final String KEY_PERSIST_URC_LOG_DEBUG = "persist.urc.log.debug";
    public static final String KEY_PERSIST_URC_LOG_SAVE = "persist.urc.log.save";
    public static final String KEY_PERSIST_URC_LOG_TAGS = "persist.urc.log.tags";
    public static final String KEY_PERSIST_URC_LOG_KEYWORDS = "persist.urc.log.keywords";

    public static final String KEY_THERMAL_PASSIVE = "urc.hw.thermal.passive";
    public static final String KEY_THERMAL_CRITICAL = "urc.hw.thermal.critical";
    public static final String KEY_RO_BUILD_VENDOR_VERSION = "ro.build.vendor.version";
    public static final String KEY_RO_BUILD_BOOT_VERSION = "ro.build.boot.version";
    public static final String KEY_RO_BUILD_SYSTEM_VERSION = "ro.build.system.version";

    public static final String KEY_ETHERNET_SPEED = "urc.hw.ethernet.speed";
    public static final String KEY_ETHERNET_DUPLEX = "urc.hw.ethernet.duplex";
    public static final String KEY_ETHERNET_AUTONEG = "urc.hw.ethernet.autoneg";

    public static final String VALUE_URC_HW_MODEL_TKP_9600 = "TKP-9600";
    public static final String VALUE_URC_HW_MODEL_TDC_9100 = "TDC-9100";

    public static final String VALUE_PROXIMITY_DISABLED = "0";
    public static final String VALUE_PROXIMITY_ENABLED = "1";

    public static final String VALUE_THERMAL_PASSIVE_MAX = "80000";
    public static final String VALUE_THERMAL_PASSIVE_MIN = "40000";

    public static final String VALUE_AVB_AUDIO_NONE = "0";
    public static final String VALUE_AVB_AUDIO_VOICE_AND_MEDIA = "1";
    public static final String VALUE_AVB_AUDIO_MEDIA_ONLY = "2";

    /**
     * Action handled by mReceiver; the sender puts the property name in the "key" extra and the
     * new value in the optional "value" extra.
     */
    public static final String ACTION_URC_TCANDROID_SETPROP = "action.urc.tcandroid.setprop";

    //endregion

    public static class Result {
        public boolean isSuccess;
        public String key;
        public String value;
        /**
         * True when the value was read from or written to system properties, false when the
         * property file was used instead.
         */
        public boolean isSystem;
        /**
         * Holds the exception message, or "Key is empty." for an empty key; set only when
         * isSuccess is false.
         */
        public String error;

        @NonNull @Override public String toString() {
            return super.toString()
                    + ", isSuccess: " + isSuccess
                    + ", key: " + key
                    + ", value: " + value
                    + ", isSystem: " + isSystem
                    + ", error: " + error;
        }
    }

    /**
     * Carries a key and value into and out of getInternal and setInternal, and serves as the
     * payload of MSG_NOTIFY_CHANGED messages.
     */
    public static class KeyValue {
        public String key;
        public String value;

        public KeyValue() { }

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * The JVM initializes this holder, and so builds the instance and registers the receiver, only
     * on the first getInstance call, and class initialization runs at most once even with
     * concurrent callers.
     */
    private static class Singleton {
        private static final SystemProperty instance = new SystemProperty();
    }

    private final int MSG_NOTIFY_CHANGED = 0;
    /**
     * Fair lock, so waiting threads acquire it roughly in arrival order; it serializes blocking
     * gets and sets within this process, while the FileLock in the file helpers guards the
     * property file against other processes.
     */
    private final ReentrantLock mLock = new ReentrantLock(true);
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * instance, which is where MSG_NOTIFY_CHANGED is later handled; that thread must have a looper
     * or construction throws.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * Copy-on-write storage lets listeners be added or removed while notifyChanged iterates,
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<OnChangedListener> mOnChangedListeners = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing key extra is null; setBlocking then fails with "Key is empty." and the
            // listener below only logs it.
            String key = intent.getStringExtra("key");
            log.d("BroadcastReceive key : " + key);

            if (ACTION_URC_TCANDROID_SETPROP.equals(action)) {
                String value = intent.getStringExtra("value");
                log.d("BroadcastReceive value : " + value);
                final OnCompletedListener listener = new OnCompletedListener() {
                    @Override
                    public void onCompleted(@NonNull Result result) {
                        // This callback runs on the WriteThread, so notifyChanged reaches the
                        // listeners through mHandler rather than calling them directly.
                        if (!result.isSuccess) {
                            log.d("Property set failed. key: " + result.key + ", value: " + result.value + ", error: " + result.error);
                        } else {
                            notifyChanged(result.key, result.value);
                        }
                    }
                };

                // A missing "value" extra becomes a null write, which setToFile treats as removing
                // the key.
                if (value == null) {
                    setNonBlocking(key, null, listener);
                } else {
                    // Re-parsing gives lists a canonical form: "[1,2, 3]" splits into three items
                    // and is written as "[1, 2, 3]", while "[5]" is written as plain "5".
                    List<String> values = convertValueStringArrayToList(value);
                    if (values.size() > 1) {
                        log.d("Broadcast values : " + values.toString());
                        setNonBlocking(key, values.toString(), listener);
                    } else if (values.size() == 1) {
                        Log.d(TAG, "Broadcast values : " + values.get(0));
                        setNonBlocking(key, values.get(0), listener);
                    } else {
                        // Only a value made entirely of commas, such as ",", splits into an empty
                        // list, and it is written as null.
                        setNonBlocking(key, null, listener);
                    }
                }
            }
        } // onReceive 함수 종료
    }; // BroadcastReceiver 종료

    private SystemProperty() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_URC_TCANDROID_SETPROP);
        // only senders that may change the system settings (the system, the shell, privileged apps)
        TCApp.getInstance().registerReceiver(mReceiver, intentFilter, Manifest.permission.WRITE_SECURE_SETTINGS, null);
    }

    public void addOnChangedListener(OnChangedListener l) {
        mOnChangedListeners.add(l);
    }

    public void removeOnChangedListener(OnChangedListener l) {
        mOnChangedListeners.remove(l);
    }

    public void clearOnChangedListener() {
        mOnChangedListeners.clear();
    }

    /**
     * On the main thread each listener is called directly with the parsed list. On any other
     * thread, one message carrying the raw key and value is posted and the loop stops, because
     * handleMessage calls notifyChanged again on the handler's thread. If that thread is the main
     * one, every listener is reached there. With no listeners registered, nothing is posted.
     */
    public void notifyChanged(String key, String value) {
        List<String> values = convertValueStringArrayToList(value);
        for (OnChangedListener l : mOnChangedListeners) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                l.onChanged(key, values);
            } else {
                // 한 번만 전달하면 핸들러에서 모든 리스너에게 다시 알린다
                mHandler.sendMessage(mHandler.obtainMessage(MSG_NOTIFY_CHANGED, new KeyValue(key, value)));
                break;
            }
        }
    }

    /**
     * Strips one pair of surrounding brackets, turns ", " into ",", then splits on commas. "[a,
     * b]" gives [a, b], "x" gives [x], and "[]" gives one empty string. String.split drops
     * trailing empty items, and Arrays.asList returns a fixed-size list.
     */
    private List<String> convertValueStringArrayToList(String value) {
        if (value == null) {
            return null;
        }

        if (value.startsWith("[") && value.endsWith("]")) {
            value = value.substring(1, value.length() - 1);
        }
        String values = value.replace(", ", ",");
        return Arrays.asList(values.split(","));
    }

    public static SystemProperty getInstance() {
        return Singleton.instance;
    }

    //region Getter

    /**
     * 프로퍼티 읽기
     * 블로킹 상태의 메서드이므로 메인 스레드에서는 사용하지 않도록 한다.
     */
    public Result getBlocking(@NonNull String key) {
        // Locked before the try so the finally block only unlocks a lock this thread actually
        // holds.
        mLock.lock();

        Result result = new Result();
        try {
            result.key = key;

            // An empty or null key fails early without touching system properties or the file;
            // finally still releases the lock.
            if (TextUtils.isEmpty(key)) {
                result.error = "Key is empty.";
                result.isSuccess = false;
                return result;
            }

            KeyValue kv = new KeyValue();
            kv.key = key;
            // getInternal fills kv.value and reports through its return value which source
            // produced it.
            result.isSystem = getInternal(kv);
            result.value = kv.value;
            result.isSuccess = true;
        } catch (Exception e) {
            log.printStackTrace(e);

            result.error = e.getMessage();
            result.isSuccess = false;
        } finally {
            mLock.unlock();
        }

        return result;
    }

    /**
     * Each call starts a fresh thread; the listener, if any, runs on that thread rather than the
     * caller's.
     */
    public void getNonBlocking(String key, @Nullable OnCompletedListener listener) {
        new ReadThread(key, listener).start();
    }

    /**
     * SystemProperties을 통한 프로퍼티 읽기
     * 블로킹 상태의 메서드이므로 메인 스레드에서는 사용하지 않도록 한다.
     */
    public Result getBlockingFromSystem(@NonNull String key) {
        // Unlike getBlocking, this never consults the property file, so isSystem is always true on
        // success. An empty key makes getFromSystem throw, so the Result carries "key is empty."
        // with isSuccess false.
        mLock.lock();

        Result result = new Result();
        try {
            result.key = key;
            result.value = getFromSystem(key);
            result.isSuccess = true;
            result.isSystem = true;
        } catch (Exception e) {
            log.printStackTrace(e);

            result.error = e.getMessage();
            result.isSuccess = false;
        } finally {
            mLock.unlock();
        }

        return result;
    }

    /**
     * 프로퍼티 읽기 (SystemProperties, property 파일 순으로 읽는다.)
     * @param kv 키와 값을 담을 객체
     * @return 시스템 프로퍼티를 사용하여 읽었으면 true, property 파일에서 읽었으면 false
     * @throws Exception
     */
    private boolean getInternal(@NonNull KeyValue kv) throws Exception {
        // The file is consulted only when TCCore.MODEL is non-null, isEindhoven is false and the
        // system value is empty. An empty system value with "7" in the file gives kv.value "7" and
        // false. If both sources are empty, the result is still true, with kv.value holding the
        // file's value.
        kv.value = getFromSystem(kv.key);

        if (TCCore.MODEL != null && !TCCore.MODEL.isEindhoven) {
            if (TextUtils.isEmpty(kv.value)) {
                kv.value = getFromFile(kv.key);

                if (!TextUtils.isEmpty(kv.value)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * SystemProperties을 통한 프로퍼티 읽기
     * @param key 읽어들일 프로퍼티 키
     * @return 프로퍼티 값
     * @throws Exception
     */
    private String getFromSystem(@NonNull String key) throws Exception {
        if (TextUtils.isEmpty(key)) {
            throw new Exception("key is empty.");
        }

        String value = null;
        try {
            // The class is loaded by name and its static get(String) is invoked through
            // reflection; invoke ignores its first argument for a static method.
            Class<?> c = TCApp.getInstance().getClassLoader().loadClass("android.os.SystemProperties");
            Method method = c.getMethod("get", String.class);
            value = (String)method.invoke(c, key);
        } catch (Exception e) {
            log.printStackTrace(e);
        }

        Log.d(TAG, "getFromSystem() key: " + key + ", value: " + value);

        return value;
    }

    /**
     * 프로퍼티 파일에서 프로퍼티 읽기 (내부 저장소 경로의 property 파일)
     * @param key 읽어들일 프로퍼티 키
     * @return 프로퍼티 값
     * @throws Exception
     */
    private String getFromFile(@NonNull String key) throws Exception {
        if (TextUtils.isEmpty(key)) {
            throw new Exception("key is empty.");
        }

        String value = null;

        RandomAccessFile raf = null;
        FileLock lock = null;
        InputStream is = null;

        try {
            File dir = StorageHelper.getInternalDir();
            File file = new File(dir, "property");

            // A missing file means nothing has been stored, so null is returned without creating
            // the file.
            if (!file.exists()) {
                return null;
            }

            // Opened read-write because FileChannel.lock() takes an exclusive lock, which requires
            // a channel open for writing.
            raf = new RandomAccessFile(file.getPath(), "rw");

            FileChannel fc = raf.getChannel();
            // Blocks until no other process holds a lock on the file, so a rewrite by setToFile
            // elsewhere is never read half-done.
            lock = fc.lock();

            Properties props = new Properties();
            is = Channels.newInputStream(fc);
            props.load(is);

            value = props.getProperty(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        log.d("getFromFile() key: " + key + ", value: " + value);

        return value;
    }
    //endregion

    //region Setter
    /**
     * 프로퍼티 쓰기
     * 블로킹 상태의 메서드이므로 메인 스레드에서는 사용하지 않도록 한다.
     */
    public Result setBlocking(@NonNull String key, @Nullable String value) {
        mLock.lock();

        Result result = new Result();
        try {
            result.key = key;
            result.value = value;

            if (TextUtils.isEmpty(key)) {
                result.error = "Key is empty.";
                result.isSuccess = false;
                return result;
            }

            // setInternal returns false when the value went to the property file, so isSuccess can
            // be true while isSystem is false.
            result.isSystem = setInternal(new KeyValue(key, value));
            result.isSuccess = true;
        } catch (Exception e) {
            log.printStackTrace(e);

            result.error = e.getMessage();
            result.isSuccess = false;
        } finally {
            mLock.unlock();
        }

        // Runs after the lock is released and only for successful writes; the key and the
        // requested value, possibly null, are forwarded to mSystemSettings.sendToRCSetup under a
        // fixed message code.
        if(result.isSuccess && TCApp.getInstance().getTCCore() != null && TCApp.getInstance().getTCCore().mSystemSettings != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("key", key);
            bundle.putString("value", value);
            TCApp.getInstance().getTCCore().mSystemSettings.sendToRCSetup(156, bundle);
        }

        return result;
    }

    /**
     * Same one-thread-per-call pattern as getNonBlocking; mReceiver writes through this path.
     */
    public void setNonBlocking(String key, String value, @Nullable OnCompletedListener listener) {
        new WriteThread(key, value, listener).start();
    }

    /**
     * 프로퍼티 쓰기 (SystemProperties, property 파일 순으로 쓴다.)
     * @param kv 키와 값을 담은 객체
     * @return 시스템 프로퍼티를 사용하여 썼으면 true, property 파일에 썼으면 false
     * @throws Exception
     */
    private boolean setInternal(@NonNull KeyValue kv) throws Exception {
        // The file is written only when system verification fails and the model check passes, and
        // a failed file write throws, which setBlocking reports as isSuccess false. When
        // TCCore.MODEL is null or isEindhoven is true, a failed system write returns false without
        // an exception, so the Result still has isSuccess true.
        boolean isSuccess = setToSystem(kv.key, kv.value);

        if (TCCore.MODEL != null && !TCCore.MODEL.isEindhoven) {
            if (!isSuccess) {
                isSuccess = setToFile(kv.key, kv.value);

                if (!isSuccess) {
                    throw new Exception("Failed to set property. key: " + kv.key + ", value: " + kv.value);
                } else {
                    // false here means the value now lives in the property file, not that the
                    // write failed.
                    isSuccess = false;
                }
            }
        }

        return isSuccess;
    }

    /**
     * SystemProperties을 통한 프로퍼티 쓰기
     * @param key 쓰고자 하는 프로퍼티 키
     * @param value 쓰고자 하는 프로퍼티 값
     * @return 정상적으로 설정되었으면 true, 아니면 false
     * @throws Exception
     */
    private boolean setToSystem(@NonNull String key, @Nullable String value) throws Exception {
        log.d("setToSystem() key: " + key + ", value: " + value);

        if (TextUtils.isEmpty(key)) {
            throw new Exception("key is empty.");
        }

        try {
            // set is called by reflection with its errors swallowed, so success is judged only by
            // reading the property back below.
            Class<?> c = TCApp.getInstance().getClassLoader().loadClass("android.os.SystemProperties");
            Method method = c.getMethod("set", String.class, String.class);
            method.invoke(c, key, value);
        } catch (Exception e) {
            log.printStackTrace(e);
        }

        String getValue = getFromSystem(key);

        // When both the requested and the read-back value are empty, the write counts only if the
        // file holds no non-empty value for the key, so a stale file entry gets cleared by the
        // caller's fallback. Otherwise a non-null value must match the read-back exactly. For
        // example, setting "" while the system still returns "x" gives false, and a null value
        // gives true whatever is read back.
        if (TextUtils.isEmpty(value) && TextUtils.isEmpty(getValue)) {
            String value1 = getFromFile(key);

            if (!TextUtils.isEmpty(value1)) {
                return false;
            }
        } else {
            if (value != null && !value.equals(getValue)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 프로퍼티 파일에 프로퍼티 쓰기 (내부 저장소 경로의 property 파일)
     * @param key 쓰고자 하는 프로퍼티 키
     * @param value 쓰고자 하는 프로퍼티 값
     * @return 정상적으로 설정되었으면 true, 아니면 false
     * @throws Exception
     */
    private boolean setToFile(@NonNull String key, @Nullable String value) throws Exception {
        log.d("setToFile() key: " + key + ", value: " + value);

        if (TextUtils.isEmpty(key)) {
            throw new Exception("key is empty.");
        }

        boolean isSuccess = false;

        RandomAccessFile raf = null;
        FileLock lock = null;
        InputStream is = null;
        OutputStream os = null;

        try {
            File dir = StorageHelper.getInternalDir();
            // Opening in "rw" mode creates the file if it is absent, so exists() below is true
            // whenever the open succeeded.
            dir.mkdirs();
            File file = new File(dir, "property");

            raf = new RandomAccessFile(file.getPath(), "rw");

            FileChannel fc = raf.getChannel();
            // The exclusive lock is held across read, truncate and rewrite, so another process
            // never sees a partly written file.
            lock = fc.lock();

            Properties props = new Properties();

            if (file.exists()) {
                is = Channels.newInputStream(fc);
                // Loading leaves the channel position at the end of the old content.
                props.load(is);
            }

            // Truncating to zero also moves the file pointer back to 0, so store writes the merged
            // set from the start instead of after the old bytes.
            raf.setLength(0);
            os = Channels.newOutputStream(fc);

            if (value == null) { // value가 null이면 해당 키로 설정된 프로퍼티를 삭제
                props.remove(key);
            } else {
                props.setProperty(key, value);
            }

            // Properties.store rewrites every entry and adds a timestamp comment line, since no
            // comment text is given.
            props.store(os, null);
            // Forces the bytes to the storage device before finally releases the lock.
            raf.getFD().sync();

            isSuccess = true;
        } catch (Exception ex) {
            // Any failure leaves isSuccess false, which setInternal turns into an exception.
            ex.printStackTrace();
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return isSuccess;
    }
    //endregion

    //region Callback Handler
    private static class MyHandler extends Handler {
        /**
         * Holds the owner only weakly; a message that arrives after the instance has been
         * collected is dropped.
         */
        private WeakReference<SystemProperty> mRefs;

        public MyHandler(SystemProperty context) {
            mRefs = new WeakReference<SystemProperty>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            SystemProperty prop = mRefs.get();
            if (prop != null) {
                prop.handleMessage(msg);
            }
        }
    }

    /**
     * Re-runs notifyChanged on the handler's thread with the raw value, which is parsed again
     * there.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_NOTIFY_CHANGED:
                KeyValue kv = (KeyValue)msg.obj;
                notifyChanged(kv.key, kv.value);
                break;
        }
    }
    //endregion

    private class ReadThread extends Thread {
        private String key;
        private OnCompletedListener listener;

        ReadThread(String key, @Nullable OnCompletedListener listener) {
            this.key = key;
            this.listener = listener;
        }

        @Override
        public void run() {
            // getBlocking waits on the shared fair lock, so queued reads and writes finish in lock
            // order rather than in thread start order.
            Result result = SystemProperty.this.getBlocking(key);

            if (listener != null) {
                listener.onCompleted(result);
            }
        }
    }

    private class WriteThread extends Thread {
        private String key;
        private String value;
        private OnCompletedListener listener;

        WriteThread(String key, String value, @Nullable OnCompletedListener listener) {
            this.key = key;
            this.value = value;
            this.listener = listener;
        }

        @Override
        public void run() {
            // The listener runs on this worker thread after the lock is released and after any
            // forwarding to the system settings object.
            Result result = SystemProperty.this.setBlocking(key, value);

            if (listener != null) {
                listener.onCompleted(result);
            }
        }
    }
}
