package com.bratevo.tcandroid.utils;

import android.os.Handler;
import android.os.HandlerThread;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.log.LogDataDTO;
import com.bratevo.tcandroid.data.log.LogInfoDTO;
import com.bratevo.tcandroid.data.log.LoggingData;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * @brief Collects the logs that URC panels hand to MCS (the installers' management tool).
 *
 * Logger queues entries while the remote-logging window (MCS_LOG_DURATION) is open; this helper
 * batches them into LogInfoDTO (device id = the panel's MAC, LogMode = the mode's ordinal) and
 * stores each batch as a JSON file in <files>/log/mcs/, where MCS fetches them (MCS_CMD_REQ_GET_FILE
 * through CConnMCS). Must-send lines, stored crash traces (MCS_LOG_CRASHLIST, written by TCApp's
 * crash handler), crash traces of the app's other processes (multi-process preference
 * MCS_LOG_CRASHLIST) and the system's ANR trace are batched the same way.
 */
public class LoggerHelper {
	/** The ordinal is what is sent, so the order must stay. */
	public enum LogMode {
		Trace,
		Debug,
		Info,
		Warning,
		Error,
		Support
	}

	private static final String MCS_DIR = "mcs";
	private static final String ANR_TRACE = "/data/anr/traces.txt";
	private static final long SEND_INTERVAL_MS = 10 * 1000;
	private static final int MAX_QUEUE = 500;

	private static final class Singleton {
		private static final LoggerHelper instance = new LoggerHelper();
	}

	public static LoggerHelper getInstance() {
		return Singleton.instance;
	}

	private final List<LoggingData> mLogQueue = new ArrayList<LoggingData>();
	private final List<LoggingData> mMustQueue = new ArrayList<LoggingData>();
	private final List<LoggingData> mMustModeQueue = new ArrayList<LoggingData>();
	private final Handler mHandler;
	private boolean mTimerRunning = false;
	private long mLastANRTime = 0;
	private int mFileSeq = 0;

	private final Runnable mSendRunnable = new Runnable() {
		@Override
		public void run() {
			sendLogToMCS();
			synchronized (LoggerHelper.this) {
				if (mTimerRunning)
					mHandler.postDelayed(this, SEND_INTERVAL_MS);
			}
		}
	};

	private LoggerHelper() {
		HandlerThread thread = new HandlerThread("LoggerHelper");
		thread.start();
		mHandler = new Handler(thread.getLooper());
	}

	/** Sends the queued logs every 10 seconds until stopTimer. */
	public synchronized void startTimer() {
		if (mTimerRunning)
			return;
		mTimerRunning = true;
		mHandler.postDelayed(mSendRunnable, SEND_INTERVAL_MS);
	}

	public synchronized void stopTimer() {
		mTimerRunning = false;
		mHandler.removeCallbacks(mSendRunnable);
	}

	/** Queues a log entry; the oldest is dropped beyond 500. */
	public synchronized void pushLogInfo(LoggingData item) {
		if (item.timeStamp == null || item.timeStamp.length() == 0)
			item.timeStamp = now();
		mLogQueue.add(item);
		if (mLogQueue.size() > MAX_QUEUE)
			mLogQueue.remove(0);
	}

	public synchronized void addMustSendLog(String msg) {
		mMustQueue.add(new LoggingData(now(), msg, "MustSend", LogMode.Info.ordinal()));
	}

	public synchronized void addMustSendLog(String msg, LogMode logMode) {
		mMustModeQueue.add(new LoggingData(now(), msg, "MustSend", logMode.ordinal()));
	}

	/** Sends the entries Logger queued, one batch per log mode. */
	public void sendLogToMCS() {
		List<LoggingData> items;
		synchronized (this) {
			items = new ArrayList<LoggingData>(mLogQueue);
			mLogQueue.clear();
		}
		sendByMode(items);
	}

	public void sendCrashLogMustSendToMCS() {
		List<LoggingData> items;
		synchronized (this) {
			items = new ArrayList<LoggingData>(mMustQueue);
			mMustQueue.clear();
		}
		sendByMode(items);
	}

	public void sendCrashLogMustWithMode() {
		List<LoggingData> items;
		synchronized (this) {
			items = new ArrayList<LoggingData>(mMustModeQueue);
			mMustModeQueue.clear();
		}
		sendByMode(items);
	}

	/** The crash traces TCApp's handler stored; the list is cleared once they are stored for MCS. */
	public void sendCrashLogToMCS() {
		TCApp app = TCApp.getInstance();
		if (app == null)
			return;
		Set<String> crashSet = SharedPreference.getSharedPreferenceSet(app, "MCS_LOG_CRASHLIST");
		if (crashSet == null || crashSet.isEmpty())
			return;
		List<String> lines = new ArrayList<String>(crashSet);
		if (store(LogMode.Error, lines, "Crash"))
			SharedPreference.putSharedPreferenceSet(app, "MCS_LOG_CRASHLIST", new HashSet<String>());
	}

	/** Crash traces that the app's other processes left in the multi-process preference. */
	public void sendCrashLogToMCSbyOtherApps() {
		TCApp app = TCApp.getInstance();
		if (app == null)
			return;
		String strCrash = SharedPreference.getSharedPreferenceByMultiProcess(app, "MCS_LOG_CRASHLIST");
		if (strCrash == null || strCrash.length() == 0)
			return;
		List<String> lines = new ArrayList<String>();
		lines.add(strCrash);
		if (store(LogMode.Error, lines, "CrashOtherApps"))
			SharedPreference.putSharedPreferenceByMultiProcess(app, "MCS_LOG_CRASHLIST", "");
	}

	/** The system's ANR trace, when it changed since the last time. */
	public void sendANRLogToMCS() {
		File anr = new File(ANR_TRACE);
		if (!anr.canRead() || anr.lastModified() <= mLastANRTime)
			return;
		String strTrace = FileHelper.readFile(anr);
		if (strTrace == null)
			return;
		List<String> lines = new ArrayList<String>();
		lines.add(strTrace);
		if (store(LogMode.Error, lines, "ANR"))
			mLastANRTime = anr.lastModified();
	}

	private void sendByMode(List<LoggingData> items) {
		if (items.isEmpty())
			return;
		for (LogMode mode : LogMode.values()) {
			LogInfoDTO info = newInfo(mode);
			int nIndex = 0;
			for (LoggingData item : items) {
				if (item.logMode == mode.ordinal())
					info.LogData.add(new LogDataDTO(nIndex++, item.timeStamp + " " + item.logMessage, item.module));
			}
			if (nIndex > 0)
				write(info);
		}
	}

	private boolean store(LogMode mode, List<String> lines, String module) {
		LogInfoDTO info = newInfo(mode);
		int nIndex = 0;
		for (String line : lines)
			info.LogData.add(new LogDataDTO(nIndex++, line, module));
		return write(info);
	}

	private LogInfoDTO newInfo(LogMode mode) {
		LogInfoDTO info = new LogInfoDTO();
		info.DeviceID = getDeviceID();
		info.LogMode = mode.ordinal();
		info.regDate = now();
		return info;
	}

	private synchronized boolean write(LogInfoDTO info) {
		File dir = new File(StorageHelper.getInternalLogDir(), MCS_DIR);
		if (!FileHelper.makeDirs(dir))
			return false;
		String strName = String.format(Locale.US, "mcs_%d_%03d.json", System.currentTimeMillis(), (mFileSeq++) % 1000);
		return FileHelper.writeFile(new File(dir, strName), new Gson().toJson(info).getBytes(StandardCharsets.UTF_8));
	}

	private static String getDeviceID() {
		try {
			TCCore core = TCApp.getInstance().getTCCore();
			if (core != null && core.m_bMyAddress != null)
				return DBParser.getMACID(core.m_bMyAddress).replace(":", "");
		} catch (Exception e) {
			// no core yet
		}
		return "";
	}

	/** UTC "yyyy-MM-dd HH:mm:ss", the form MCS_LOG_DURATION uses. */
	private static String now() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		return fmt.format(new Date());
	}
}
