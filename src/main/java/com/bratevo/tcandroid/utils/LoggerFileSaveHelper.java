/*
 * Writes the app's log lines to rotating files in an internal log directory, controlled by four
 * "persist.urc.log.*" system properties read through SystemProperty. Property callbacks and log()
 * callers only enqueue LogData items. A single LogThread drains the queues, applies state-changing
 * events, and then writes or drops each item. The thread is started on demand only after
 * startSave() has first set mIsInitialized. It stops and closes the file once saving is off and
 * both queues are empty. Files roll over past MAX_LENGTH, and the oldest file is deleted when the
 * directory total exceeds MAX_TOTAL_LENGTH.
 */
package com.bratevo.tcandroid.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bratevo.tcandroid.TCApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LoggerFileSaveHelper {
	private static final String TAG = LoggerFileSaveHelper.class.getSimpleName();

	/**
	 * Kinds of queued item: LOG for caller messages, SYSTEM for notices the writer makes itself,
	 * and the rest for state changes the writer thread applies when it reaches them.
	 */
	private enum Event {
		START,
		STOP,
		LOG,
		DEBUG_ENABLE,
		DEBUG_DISABLE,
		SET_TAGS,
		CLEAR_TAGS,
		SET_KEYWORDS,
		CLEAR_KEYWORDS,
		SYSTEM
	}

	public enum Level {
		V,
		D,
		I,
		W,
		E
	}

	/**
	 * Holder idiom: class initialisation creates the instance once, on the first getInstance()
	 * call, without explicit locking.
	 */
	private static class Singleton {
		private final static LoggerFileSaveHelper instance = new LoggerFileSaveHelper();
	}

	public static LoggerFileSaveHelper getInstance() {
		return Singleton.instance;
	}

	/**
	 * Read and written on the writer thread; when true, every written or dropped line is echoed to
	 * Logcat as well.
	 */
	private boolean DEBUG = false;
	private final File DIR = StorageHelper.getInternalLogDir();
	private final String PREFIX = "Logger_";
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes; a file rolls over only once its length is already above
	 * this, so it can end up one line past the limit.
	 */
	private final long MAX_LENGTH = 10 * 1024 * 1024;
	/**
	 * Summed over every regular file in DIR; 100 MiB. Exceeding it deletes one file per rollover.
	 */
	private final long MAX_TOTAL_LENGTH = 100 * 1024 * 1024;
	/**
	 * Second resolution, so two rollovers in the same second reuse one name, and the append-mode
	 * open just continues that file.
	 */
	private final SimpleDateFormat mFileDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

	/**
	 * Selects the RandomAccessFile path (saveLog2) over the buffered writer path (saveLog1);
	 * nothing shown changes it.
	 */
	private boolean mIsRaf = true;
	private String mFileName;
	private File mFile;
	private FileOutputStream mFos;
	private OutputStreamWriter mOsw;
	private BufferedWriter mBw;
	private RandomAccessFile mRaf;

	private final ArrayList<String> mTags = new ArrayList<>();// Tags to save to file. When both tags and keywords are empty, every log is saved. This class's own logs are always saved.
	private final ArrayList<String> mKeywords = new ArrayList<>();// Keywords to save to file. When both tags and keywords are empty, every log is saved. This class's own logs are always saved.
	private boolean mIsSave = false;// When false, only this class's own logs and system events are written to file; other queued logs are dropped.
	private boolean mIsAdd = false;// When false, log() does not queue messages.
	private boolean mIsInitialized = false;
	private LogThread mLogThread;
	/**
	 * Notices created by the writer thread itself (new file, deleted file); drained before
	 * mQueueEvent.
	 */
	private final ConcurrentLinkedQueue<LogData> mQueueSystem = new ConcurrentLinkedQueue<>();
	/**
	 * Caller messages and state events, kept in arrival order so a START or STOP takes effect
	 * exactly between the messages queued around it.
	 */
	private final ConcurrentLinkedQueue<LogData> mQueueEvent = new ConcurrentLinkedQueue<>();

	/**
	 * Maps property changes to events; for save and debug only a first value equal to "true",
	 * ignoring case, turns the feature on, and a null or empty list turns it off or clears the
	 * filter.
	 */
	private final SystemProperty.OnChangedListener mOnChangedListener = new SystemProperty.OnChangedListener() {
		@Override
		public void onChanged(final String key, final List<String> values) {
			Log.d(TAG, "SystemProperty changed key: " + key + ", values: " + values);

			if ("persist.urc.log.save".equals(key)) {
				if (values == null || values.isEmpty()) {
					stopSave();
				} else if (Boolean.TRUE.toString().equalsIgnoreCase(values.get(0))) {
					startSave();
				} else {
					stopSave();
				}
			} else if ("persist.urc.log.tags".equals(key)) {
				if (values == null || values.isEmpty()) {
					clearTags();
				} else {
					setTags(values);
				}
			} else if ("persist.urc.log.keywords".equals(key)) {
				if (values == null || values.isEmpty()) {
					clearKeywords();
				} else {
					setKeywords(values);
				}
			} else if ("persist.urc.log.debug".equals(key)) {
				if (values == null || values.isEmpty()) {
					setDebug(false);
				} else if (Boolean.TRUE.toString().equalsIgnoreCase(values.get(0))) {
					setDebug(true);
				} else {
					setDebug(false);
				}
			}
		}
	};

	/**
	 * One queued item; time, pid and tid are taken at construction, so they reflect the calling
	 * thread, not the writer thread.
	 */
	private static class LogData {
		/**
		 * Each item has its own formatter, because SimpleDateFormat is not thread-safe.
		 */
		private final SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
		long time = System.currentTimeMillis();
		int pid = android.os.Process.myPid();
		int tid = android.os.Process.myTid();

		Level level = Level.D;
		String tag = LoggerFileSaveHelper.TAG;
		String message;
		Event event = Event.LOG;

//		For Event.SET_TAGS, Event.SET_KEYWORDS
		Object obj;

		LogData() {
		}

		LogData(final Level level, final String tag, final String message) {
			this.level = level;
			this.tag = tag;
			this.message = message;
		}

		/**
		 * Produces "<time> <pid>-<tid>/<package> <level>/<tag>: <message>" plus a newline; this
		 * whole string is what keyword filtering searches.
		 */
		String toLogString() {
			return logDateFormat.format(new Date(time)) + " " + pid + "-" + tid + "/" + TCApp.getInstance().getPackageName() + " " + level.name() + "/" + tag + ": " + message + "\n";
		}
	}

	/**
	 * Reads the four properties asynchronously; a failed read only logs. For debug and save, only
	 * "true" acts, so anything else keeps the defaults (off).
	 */
	private LoggerFileSaveHelper() {
		SystemProperty.getInstance().addOnChangedListener(mOnChangedListener);

		SystemProperty.getInstance().getNonBlocking("persist.urc.log.tags", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(final SystemProperty.Result result) {
				if (!result.isSuccess) {
					Log.d(TAG, "Property get failed. key: " + result.key + ", error: " + result.error);
					return;
				}

				loadTags(result.value);
			}
		});
		SystemProperty.getInstance().getNonBlocking("persist.urc.log.keywords", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(final SystemProperty.Result result) {
				if (!result.isSuccess) {
					Log.d(TAG, "Property get failed. key: " + result.key + ", error: " + result.error);
					return;
				}

				loadKeywords(result.value);
			}
		});
		SystemProperty.getInstance().getNonBlocking("persist.urc.log.debug", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(final SystemProperty.Result result) {
				if (!result.isSuccess) {
					Log.d(TAG, "Property get failed. key: " + result.key + ", error: " + result.error);
					return;
				}

				if (Boolean.TRUE.toString().equalsIgnoreCase(result.value)) {
					setDebug(true);
				}
			}
		});
		SystemProperty.getInstance().getNonBlocking("persist.urc.log.save", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(final SystemProperty.Result result) {
				if (!result.isSuccess) {
					Log.d(TAG, "Property get failed. key: " + result.key + ", error: " + result.error);
					return;
				}

				if (Boolean.TRUE.toString().equalsIgnoreCase(result.value)) {
					startSave();
				}
			}
		});
	}

	private void loadTags(final String tagString) {
		Log.d(TAG, "loadTags tagString: " + tagString);
		if (TextUtils.isEmpty(tagString)) {
			Log.d(TAG, "loadTags tag is empty.");
			return;
		}

		// Accepts the "[a, b]" form of a list's toString(): "[Foo, Bar]" gives Foo and Bar, but
		// "Foo,Bar" stays the single token "Foo,Bar".
		String temp = tagString;
		if (tagString.startsWith("[") && tagString.endsWith("]")) {
			temp = tagString.substring(1, tagString.length()-1);
		}
		String[] token = temp.split(", ");
		List<String> list = new ArrayList<>();
		for (String _token : token) {
			if (!TextUtils.isEmpty(_token)) {
				list.add(_token);
			}
		}

		setTags(list);
	}

	private void loadKeywords(final String keywordString) {
		Log.d(TAG, "loadKeywords keywordString: " + keywordString);
		if (TextUtils.isEmpty(keywordString)) {
			Log.d(TAG, "loadKeywords keyword is empty.");
			return;
		}

		// Same parsing as loadTags: outer brackets stripped, split on comma plus space, empty
		// tokens dropped.
		String temp = keywordString;
		if (keywordString.startsWith("[") && keywordString.endsWith("]")) {
			temp = keywordString.substring(1, keywordString.length() - 1);
		}
		String[] token = temp.split(", ");
		List<String> list = new ArrayList<>();
		for (String _token : token) {
			if (!TextUtils.isEmpty(_token)) {
				list.add(_token);
			}
		}

		setKeywords(list);
	}

	/**
	 * The list is handed over by reference and copied into mTags only on the writer thread.
	 * Queueing before starting the thread means the running thread sees the item before it checks
	 * whether to exit.
	 */
	private void setTags(final List<String> tags) {
		LogData logData = new LogData();
		logData.message = "Set tags. tags: " + tags.toString();
		logData.event = Event.SET_TAGS;
		logData.obj = tags;

		mQueueEvent.add(logData);

		if (startLogThread(mIsInitialized)) {
			Log.d(TAG, "setTags startLogThread");
		}
	}

	private void setKeywords(final List<String> keywords) {
		LogData logData = new LogData();
		logData.message = "Set keywords. keywords: " + keywords.toString();
		logData.event = Event.SET_KEYWORDS;
		logData.obj = keywords;

		mQueueEvent.add(logData);

		if (startLogThread(mIsInitialized)) {
			Log.d(TAG, "setKeywords startLogThread");
		}
	}

	private void clearTags() {
		LogData logData = new LogData();
		logData.message = "Clear tags.";
		logData.event = Event.CLEAR_TAGS;

		mQueueEvent.add(logData);

		if (startLogThread(mIsInitialized)) {
			Log.d(TAG, "clearTags startLogThread");
		}
	}

	private void clearKeywords() {
		LogData logData = new LogData();
		logData.message = "Clear keywords.";
		logData.event = Event.CLEAR_KEYWORDS;

		mQueueEvent.add(logData);

		if (startLogThread(mIsInitialized)) {
			Log.d(TAG, "clearKeywords startLogThread");
		}
	}

	/**
	 * Synchronized on the instance, like the writer's exit check, so a thread that is leaving
	 * can't miss a restart. Passing false (not yet initialised) leaves events queued until
	 * startSave() runs.
	 */
	private synchronized boolean startLogThread(final boolean initialized) {
		if (!initialized) {
			return false;
		}

		if (mLogThread == null || mLogThread.getState() == Thread.State.TERMINATED) {
			mIsInitialized = initialized;

			mLogThread = new LogThread();
			mLogThread.start();

			return true;
		}

		return false;
	}

	private void startSave() {
		// Set on the caller side right away, so log() accepts messages before the writer has
		// processed START.
		mIsAdd = true;

		LogData logData = new LogData();
		logData.message = "Start save.";
		logData.event = Event.START;

		mQueueEvent.add(logData);

		// Passes true unconditionally: this is the only call that can first set mIsInitialized and
		// launch the writer.
		if (startLogThread(true)) {
			Log.d(TAG, "startSave startLogThread");
		}
	}

	private void stopSave() {
		// Later log() calls are refused at once, while messages already queued ahead of STOP are
		// still written.
		mIsAdd = false;

		LogData logData = new LogData();
		logData.message = "Stop save.";
		logData.event = Event.STOP;

		mQueueEvent.add(logData);

		if (startLogThread(mIsInitialized)) {
			Log.d(TAG, "stopSave startLogThread");
		}
	}

	private void setDebug(final boolean debug) {
		LogData logData = new LogData();
		logData.message = (debug ? "Enable " : "Disable ") + "Debug.";
		logData.event = debug ? Event.DEBUG_ENABLE : Event.DEBUG_DISABLE;

		mQueueEvent.add(logData);

		if (startLogThread(mIsInitialized)) {
			Log.d(TAG, "setDebug: " + debug + " startLogThread");
		}
	}

	/**
	 * Has no effect until saving has started, and again once stopSave() has been called.
	 */
	public void log(final Level level, final String tag, final String message) {
		if (!mIsAdd) {
			return;
		}

		// Timestamp and thread ids are captured here, on the caller's thread.
		LogData logData = new LogData(level, tag, message);

		mQueueEvent.add(logData);

		if (startLogThread(mIsInitialized)) {
			Log.d(TAG, "log startLogThread");
		}
	}

	/**
	 * Case-insensitive substring test; a null list gives false and empty entries are skipped, e.g.
	 * entry "net" matches "NetworkManager".
	 */
	private boolean isContained(final List<String> list, final String message) {
		if (list == null) {
			return false;
		}

		for (String _list : list) {
			if (TextUtils.isEmpty(_list)) {
				continue;
			}
			if (message.toLowerCase().contains(_list.toLowerCase())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Polls the queues once a second instead of blocking, and retries a failed write by leaving
	 * the item at the head.
	 */
	private class LogThread extends Thread {
		@Override
		public void run() {
			while (true) {
				LogData logData;
				// System notices go first, so a "Generate new file" notice is written right after
				// the line that triggered the rollover.
				if (!mQueueSystem.isEmpty()) {
					logData = mQueueSystem.peek();
				} else {
					logData = mQueueEvent.peek();
				}
				if (logData == null) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						Log.d(TAG, printStackTrace(e));
					}
				} else {
					// State events take effect before the save decision, so a START item is itself
					// written under the new state.
					if (logData.event == Event.START) {
						mIsSave = true;
					} else if (logData.event == Event.DEBUG_ENABLE) {
						DEBUG = true;
					} else if (logData.event == Event.DEBUG_DISABLE) {
						DEBUG = false;
					} else if (logData.event == Event.SET_TAGS) {
						mTags.clear();

						List<String> list = (List<String>) logData.obj;
						if (list != null) {
							mTags.addAll(list);
						}
					} else if (logData.event == Event.CLEAR_TAGS) {
						mTags.clear();
					} else if (logData.event == Event.SET_KEYWORDS) {
						mKeywords.clear();

						List<String> list = (List<String>) logData.obj;
						if (list != null) {
							mKeywords.addAll(list);
						}
					} else if (logData.event == Event.CLEAR_KEYWORDS) {
						mKeywords.clear();
					}

					// Items tagged with this class's TAG, which includes every state event by
					// default, and SYSTEM notices are written even while saving is off. Doing so
					// opens a file if none is open.
					if (mIsSave || TAG.equals(logData.tag) || logData.event == Event.SYSTEM) {
						// Items are peeked and removed only after success, so a failed write is
						// retried with the same item after a one-second pause.
						if (saveLog(logData)) {
							if (logData.event == Event.SYSTEM) {
								mQueueSystem.poll();
							} else {
								mQueueEvent.poll();
							}
						} else {
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								Log.d(TAG, printStackTrace(e));
							}
						}
					} else {
						// Saving is off and the item isn't this class's own, so it is discarded
						// without a retry.
						mQueueEvent.poll();

						if (DEBUG) {
							Log.d(TAG, "No Save. log: " + logData.toLogString());
						}
					}

					// Runs after the STOP line has been written, so the stop notice ends up in the
					// file it closes.
					if (logData.event == Event.STOP) {
						mIsSave = false;
						closeLogFile();
					}
				}

//				Exit this thread, if conditions are satisfied.
				synchronized (LoggerFileSaveHelper.this) {
					// Held under the same lock as startLogThread; clearing mLogThread here lets
					// the next enqueuing call start a fresh thread.
					if (!mIsSave && mQueueEvent.isEmpty() && mQueueSystem.isEmpty()) {
						closeLogFile();
						mLogThread = null;
						break;
					}
				}
			}
		}

		/**
		 * With no tags and no keywords, everything passes. Otherwise a keyword match on the
		 * formatted line or a tag match on the tag is enough.
		 */
		private boolean isContainedKeywordOrTag(final String message, final String tag) {
			if (mKeywords.isEmpty() && mTags.isEmpty()) {
				return true;
			}

			if (isContained(mKeywords, message)) {
				return true;
			}

			if (isContained(mTags, tag)) {
				return true;
			}

			return false;
		}

		/**
		 * Picks the file with the smallest lastModified as the deletion target while summing
		 * lengths. For example, 11 files of 10 MiB (110 MiB) remove just the oldest one.
		 */
		private void deleteOldFile() {
			File[] files = DIR.listFiles();
			if (files == null) {
				return;
			}

			long totalLength = 0;
			File deleteTargetFile = null;
			for (File file : files) {
				if (file.isFile()) {
					totalLength += file.length();
					if (deleteTargetFile == null || deleteTargetFile.lastModified() > file.lastModified()) {
						deleteTargetFile = file;
					}
				}
			}
			Log.d(TAG, "deleteOldFile totalLength: " + totalLength + ", deleteTargetFile: " + deleteTargetFile);

			// Only true when at least one file exists, so deleteTargetFile is non-null here.
			if (totalLength > MAX_TOTAL_LENGTH) {
				deleteTargetFile.delete();

				LogData logData = new LogData();
				logData.message = "Delete old file. file: " + deleteTargetFile;
				logData.event = Event.SYSTEM;
				mQueueSystem.add(logData);
			}
		}

		/**
		 * Closes from the outermost writer inward and syncs the random-access descriptor before
		 * closing, so bytes reach storage. Each step has its own catch so one failure doesn't skip
		 * the rest. All fields are then nulled so the next save reopens.
		 */
		private void closeLogFile() {
			try {
				if (mBw != null) {
					mBw.close();
				}
			} catch (Exception e) {
				Log.d(TAG, printStackTrace(e));
			}
			try {
				if (mOsw != null) {
					mOsw.close();
				}
			} catch (Exception e) {
				Log.d(TAG, printStackTrace(e));
			}
			try {
				if (mFos != null) {
					mFos.close();
				}
			} catch (Exception e) {
				Log.d(TAG, printStackTrace(e));
			}
			try {
				if (mRaf != null) {
					mRaf.getFD().sync();
					mRaf.close();
				}
			} catch (Exception e) {
				Log.d(TAG, printStackTrace(e));
			}
			mFile = null;
			mFos = null;
			mOsw = null;
			mBw = null;
			mRaf = null;
		}

		/**
		 * Keeps the current file until it exceeds MAX_LENGTH. It prunes old files before opening
		 * the new one, so the new file isn't counted.
		 */
		private void generateLogFile1() {
			if (mFile != null && mFile.length() <= MAX_LENGTH) {
				return;
			}

			deleteOldFile();

			// Built as DIR + "/Logger_" + timestamp + ".log", one name per rollover.
			mFileName = DIR + "/" + PREFIX + mFileDateFormat.format(new Date(System.currentTimeMillis())) + ".log";

			try {
				closeLogFile();

				mFile = new File(mFileName);
				mFos = new FileOutputStream(mFile, true);
				if (Build.VERSION.SDK_INT >= 19) {
					mOsw = new OutputStreamWriter(mFos, StandardCharsets.UTF_8);
				} else {
					mOsw = new OutputStreamWriter(mFos, Charset.forName("UTF-8"));
				}
				mBw = new BufferedWriter(mOsw);
			} catch (Exception e) {
				Log.d(TAG, printStackTrace(e));
				closeLogFile();
				return;
			}

			LogData logData = new LogData();
			logData.message = "Generate new file name: " + mFileName;
			logData.event = Event.SYSTEM;
			mQueueSystem.add(logData);
		}

		/**
		 * Same rollover as generateLogFile1, but the length comes from the open RandomAccessFile;
		 * if reading it throws, no new file is made and the write attempt then fails.
		 */
		private void generateLogFile2() {
			try {
				if (mRaf != null && mRaf.length() <= MAX_LENGTH) {
					return;
				}
			} catch (Exception e) {
				Log.d(TAG, printStackTrace(e));
				return;
			}

			deleteOldFile();

			mFileName = DIR + "/" + PREFIX + mFileDateFormat.format(new Date(System.currentTimeMillis())) + ".log";

			try {
				closeLogFile();

				mRaf = new RandomAccessFile(mFileName, "rw");
			} catch (Exception e) {
				Log.d(TAG, printStackTrace(e));
				closeLogFile();
				return;
			}

			LogData logData = new LogData();
			logData.message = "Generate new file name: " + mFileName;
			logData.event = Event.SYSTEM;
			mQueueSystem.add(logData);
		}

		/**
		 * Returns false only when writing threw, which tells run() to keep the item and retry.
		 */
		private boolean saveLog(final LogData logData) {
			return mIsRaf?saveLog2(logData):saveLog1(logData);
		}

		private boolean saveLog1(final LogData logData) {
			try {
				String log = logData.toLogString();

				String tag = logData.tag;
				// A filtered-out line counts as handled (true), so it is removed rather than
				// retried.
				if (!TAG.equals(tag) && !isContainedKeywordOrTag(log, tag)) {
					return true;
				}

				DIR.mkdirs();

				generateLogFile1();

				if (DEBUG || TAG.equals(tag)) {
					Log.d(TAG, "log: " + log);
				}

				mBw.write(log);
				mBw.flush();

				return true;
			} catch (Exception e) {
				Log.d(TAG, printStackTrace(e));
			}

			return false;
		}

		private boolean saveLog2(final LogData logData) {
			try {
				String log = logData.toLogString();

				String tag = logData.tag;
				if (!TAG.equals(tag) && !isContainedKeywordOrTag(log, tag)) {
					return true;
				}

				DIR.mkdirs();

				generateLogFile2();

				if (DEBUG || TAG.equals(tag)) {
					Log.d(TAG, "log: " + log);
				}

				// Seeking to the end makes "rw" mode append, so reopening an existing name never
				// overwrites earlier lines.
				mRaf.seek(mRaf.length());
				if (Build.VERSION.SDK_INT >= 19) {
					mRaf.write(log.getBytes(StandardCharsets.UTF_8));
				} else {
					mRaf.write(log.getBytes(Charset.forName("UTF-8")));
				}

				return true;
			} catch (Exception e) {
				Log.d(TAG, printStackTrace(e));
			}

			return false;
		}
	}

	/**
	 * Returns the stack trace as text, or an empty string for null or if formatting throws.
	 */
	public String printStackTrace(final Throwable throwable) {
		try {
			if (throwable != null) {
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				throwable.printStackTrace(printWriter);

				printWriter.close();
				stringWriter.close();

				return stringWriter.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
}
