/*
 * Sends log messages to Android logcat, a local file helper and a remote collector reached through
 * LoggerHelper. The lowercase methods and print depend on the global TCCore flags m_bWriteLog and
 * m_bShowLog and on this instance's level. The uppercase methods write to the file helper and
 * logcat under the module tag without checking those flags, then queue the message remotely.
 * Remote queuing is skipped for non-URC models and happens only while the current UTC time is at
 * or before an end time stored in shared preferences. Once that time has passed, each call flushes
 * LoggerHelper and stops its timer instead.
 */
package com.bratevo.tcandroid.utils;

import android.util.Log;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.data.DateTime;
import com.bratevo.tcandroid.data.log.LoggingData;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

	private SimpleDateFormat sdf;
	private String tag;
	private Levels level;
	private boolean isDebugMode = false;
	private String module = "";

	public enum Levels {
		VERBOSE, DEBUG, INFO, WARNING, ERROR, OFF,
	}

	/**
	 * A null or empty tag is replaced by a default. The module starts equal to the tag, so the
	 * uppercase methods log under the same logcat tag until setModule changes it.
	 */
	public Logger(String tag, Levels level) {
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (tag == null || tag.isEmpty()) {
			tag = "TC Android" + "." + "Logger";
		}
		this.tag = tag;
		this.level = level;

		module = this.tag;
	}
	
	public void setModule(String m){
		module = m;
	}
	
	/**
	 * Gated by isDebugMode, which starts false.
	 */
	public void debug(String msg) {
		if (isDebugMode) {
			print(msg);
		}
	}

	/**
	 * Renders the stack trace into a string in memory and logs it at warning level. A null
	 * throwable, or a failure while writing, logs an empty message.
	 */
	public void printStackTrace(Throwable e) {
		String msg = "";
		try {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			if (e != null) {
				e.printStackTrace(printWriter);
			}
			printWriter.close();
			stringWriter.close();
			msg = stringWriter.toString();
		} catch (Exception oops) {
			oops.printStackTrace();
		}
		w(msg);
	}

	/**
	 * Each frame is logged separately at debug level, and the list starts with the getStackTrace
	 * call itself.
	 */
	public void printStackTraceElements() {
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		for (StackTraceElement element : ste) {
			d(element.toString());
		}
	}

	public void print(String msg) {
		// Writes directly to Microlog only when the method chosen below will not. That method
		// writes itself whenever m_bWriteLog is set, and it is reached only when logcat display is
		// on and the level is not OFF.
		if (TCCore.m_bWriteLog && (!TCCore.m_bShowLog || level == Levels.OFF)) {
			Microlog4android.logger.debug(msg);
		}
		if (!TCCore.m_bShowLog) {
			return;
		}
		// OFF falls to default, so nothing is shown.
		switch (level) {
		case VERBOSE:
			v(msg);
			break;
		case DEBUG:
			d(msg);
			break;
		case INFO:
			i(msg);
			break;
		case WARNING:
			w(msg);
			break;
		case ERROR:
			e(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Level is not a threshold here: a logger created with ERROR still prints d() output, and only
	 * OFF suppresses logcat and the file helper. The Microlog write happens before either check.
	 */
	public void e(String msg) {
		if (TCCore.m_bWriteLog) {
			Microlog4android.logger.debug(msg);
		}
		if (!TCCore.m_bShowLog) {
			return;
		}
		if (level == Levels.OFF) {
			return;
		}
		LoggerFileSaveHelper.getInstance().log(LoggerFileSaveHelper.Level.E, tag, msg);
		Log.e(tag, msg);
	}

	public void i(String msg) {
		if (TCCore.m_bWriteLog) {
			Microlog4android.logger.debug(msg);
		}
		if (!TCCore.m_bShowLog) {
			return;
		}
		if (level == Levels.OFF) {
			return;
		}
		LoggerFileSaveHelper.getInstance().log(LoggerFileSaveHelper.Level.I, tag, msg);
		Log.i(tag, msg);
	}

	public void d(String msg) {
		if (TCCore.m_bWriteLog) {
			Microlog4android.logger.debug(msg);
		}
		if (!TCCore.m_bShowLog) {
			return;
		}
		if (level == Levels.OFF) {
			return;
		}
		LoggerFileSaveHelper.getInstance().log(LoggerFileSaveHelper.Level.D, tag, msg);
		Log.d(tag, msg);
	}

	public void v(String msg) {
		if (TCCore.m_bWriteLog) {
			Microlog4android.logger.debug(msg);
		}
		if (!TCCore.m_bShowLog) {
			return;
		}
		if (level == Levels.OFF) {
			return;
		}
		LoggerFileSaveHelper.getInstance().log(LoggerFileSaveHelper.Level.V, tag, msg);
		Log.v(tag, msg);
	}

	public void w(String msg) {
		if (TCCore.m_bWriteLog) {
			Microlog4android.logger.debug(msg);
		}
		if (!TCCore.m_bShowLog) {
			return;
		}
		if (level == Levels.OFF) {
			return;
		}
		LoggerFileSaveHelper.getInstance().log(LoggerFileSaveHelper.Level.W, tag, msg);
		Log.w(tag, msg);
	}

	/**
	 * Ignores m_bShowLog, m_bWriteLog and level.
	 */
	public void V(String msg) {
		LoggerFileSaveHelper.getInstance().log(LoggerFileSaveHelper.Level.V, tag, msg);
		Log.v(module, "[MCS LOG] " + msg);
		sendToMCS(msg, LoggerHelper.LogMode.Trace);
	}
	public void D(String msg) {
		LoggerFileSaveHelper.getInstance().log(LoggerFileSaveHelper.Level.D, tag, msg);
		Log.d(module, "[MCS LOG] " + msg);
		sendToMCS(msg, LoggerHelper.LogMode.Debug);
	}

	public void I(String msg) {
		LoggerFileSaveHelper.getInstance().log(LoggerFileSaveHelper.Level.I, tag, msg);
		Log.i(module, "[MCS LOG] " + msg);
		sendToMCS(msg, LoggerHelper.LogMode.Info);
	}

	

	public void W(String msg) {
		LoggerFileSaveHelper.getInstance().log(LoggerFileSaveHelper.Level.W, tag, msg);
		Log.w(module, "[MCS LOG] " + msg);
		sendToMCS(msg, LoggerHelper.LogMode.Warning);
	}

	public void E(String msg) {
		LoggerFileSaveHelper.getInstance().log(LoggerFileSaveHelper.Level.E, tag, msg);
		Log.e(module, "[MCS LOG] " + msg);
		sendToMCS(msg, LoggerHelper.LogMode.Error);
	}

	

	public void sendBSCommInfo(int evtCode, String stateDescription) {
		// these event codes are not forwarded
		if (!(evtCode == 0xA4
				|| evtCode == 0x1109
				|| evtCode == 0x0FD7
				|| evtCode == 0x0FE0
				|| evtCode == 0x0FD6
				|| evtCode == 0x00A6
				|| evtCode == 0x0FC8
				|| evtCode == 0x10E1
				)) {
			// The code is printed in decimal, so code 0x10 with state "idle" becomes " [BS Comm]
			// 16 idle".
			sendToMCS(" [BS Comm] " + evtCode + " " + stateDescription,
					LoggerHelper.LogMode.Info);
		}
	}

	private void sendToMCS(String msg, LoggerHelper.LogMode logMode) {

		// If the model check throws, the error is printed and the duration check still runs.
		try {
			// only URC models send logs to MCS
			if(!TCCore.MODEL.bIsURCModel){
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Outside the window every call flushes and stops the timer. Inside it, the timer is
		// started before each item is pushed.
		if (!inSendingDuration()) {
			LoggerHelper.getInstance().sendLogToMCS();
			LoggerHelper.getInstance().stopTimer();
			return;
		}
		LoggerHelper.getInstance().startTimer();

		// The log mode is stored as its enum ordinal.
		LoggingData item = new LoggingData("", msg, module, logMode.ordinal());
		LoggerHelper.getInstance().pushLogInfo(item);
	}

	/**
	 * Must-send logs skip the duration window and depend only on the model check.
	 */
	public void sendToMCSMust(String msg) {
		if(!TCCore.MODEL.bIsURCModel){
			return;
		}
		Log.d(module, "[MCS][MustSend] >> " + msg);
		LoggerHelper.getInstance().addMustSendLog("[MCS][MustSend] " + msg);
	}
	
	public void sendToMCSMust(String msg, LoggerHelper.LogMode logMode) {
		if(!TCCore.MODEL.bIsURCModel){
			return;
		}
		Log.d(module, "[MCS][MustSendWithMode] >> " + msg);
		LoggerHelper.getInstance().addMustSendLog("[MCS][MustSend] " + msg, logMode);
	}

	/**
	 * Returns false when the preference is missing or cannot be parsed. The current UTC time is
	 * formatted and parsed again so that both dates are compared in the same seconds precision,
	 * and a time equal to the end time still counts as inside the window.
	 */
	private boolean inSendingDuration() {
		boolean bInDuration = false;
		try {
			String savedEndTime = SharedPreference.getSharedPreferenceByMultiProcess(
					TCApp.getInstance(), "MCS_LOG_DURATION");
			if (savedEndTime == null)
				bInDuration = false;
			else {
				Log.d(module, "[MCS] savedEndTime : " + savedEndTime);
				// compare end time
				Date currentDateObj = DateTime.LocalTimeToUTCTime(new Date(
						System.currentTimeMillis()));
				String current = sdf.format(currentDateObj);
				Date durationEnd = sdf.parse(savedEndTime);
				Date curDate = sdf.parse(current);
				if (curDate.compareTo(durationEnd) <= 0) {
					bInDuration = true;
				} else {
					bInDuration = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bInDuration;
	}
}
