/*
 * Stores received push notifications in a local SQLite table and reads them back for log and
 * archive lists. A caller opens the adapter and then builds one row in the shared mValues buffer:
 * createPush starts the row, addBsDate and the other add methods fill its columns, and insert or
 * update writes it. Each row carries an archive flag of 0 or 1, so every query, delete and trim
 * works on either the log list or the archive list. Dates are kept as "yyyy-MM-dd HH:mm:ss" text
 * in the device time zone, so SQLite can compare and order them both as strings and as date
 * values.
 */
package com.bratevo.tcandroid.module.gcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratevo.tcandroid.module.gcm.settings.NotificationLogEntryItem;
import com.bratevo.tcandroid.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PushDbAdapter {

	public static final String KEY_ID = "_id";
	public static final String KEY_DATE = "date";
	public static final String KEY_BS_DATE = "bs_date";
	public static final String KEY_TITLE = "title";
	public static final String KEY_BODY = "body";
	public static final String KEY_ICON = "icon";
	public static final String KEY_ARCHIVE = "archive";
	public static final String KEY_TYPE = "push_type";

	private static final String DB_TABLE = "push_table";

    private static final Logger log  = new Logger("GCM",Logger.Levels.DEBUG);

	private final Context mContext;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Holds the row being built between createPush and insert or update. Each createPush replaces
	 * it, so the add methods must run after createPush or they fail on a null buffer.
	 */
	private ContentValues mValues;


	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// Opens the database file push_db at schema version 2. Raising this number makes
			// onUpgrade run on existing installs.
			super(context, "push_db", null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// The date, bs_date and archive columns are not null. insert supplies archive itself,
			// but a row built without addBsDate is rejected by SQLite.
			String CREATE_TABLE = "create table " + DB_TABLE + "("
					+ KEY_ID + " integer primary key, "
					+ KEY_DATE + " integer not null, "
					+ KEY_BS_DATE + " integer not null, "
					+ KEY_TITLE + " text, "
					+ KEY_BODY + " text, "
					+ KEY_ICON + " text, "
					+ KEY_ARCHIVE + " integer not null, "
					+ KEY_TYPE + " integer"
					+ ")";
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards every stored push instead of migrating it, then recreates the
			// empty table.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(db);
		}
	}

	public enum PushLogItemListType {
		TODAY, YESERDAY, THIS_WEEK, THIS_MONTH, OTHER
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public PushDbAdapter(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * Open the push database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public PushDbAdapter open() throws SQLException {
		// open must run before any other method, because mDbHelper and mDb stay null until this
		// point. getWritableDatabase runs onCreate on first use.
		mDbHelper = new DatabaseHelper(mContext);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Starts a fresh row buffer, which drops any values left from the previous push, and stores
	 * the date as local-time text.
	 */
	public void createPush(Date date, int type) {
		mValues = new ContentValues();
		mValues.put(KEY_DATE, getDbStrFromDate(date));
		mValues.put(KEY_ID, type);
	}

	public void addBsDate(Date bsDate) {
		// A null date becomes the current time, so bs_date is always filled once this method runs.
		if (bsDate == null) {
			bsDate = new Date();
		}
        log.d("[GCM][PushDbAdapter]date --- " + getDbStrFromDate(bsDate) + "-- " + " now: " + getDbStrFromDate(new Date()));
		mValues.put(KEY_BS_DATE, getDbStrFromDate(bsDate));
	}

    public void addTitle(String title){
        mValues.put(KEY_TITLE, title);
    }

    public void addBody(String body){
        mValues.put(KEY_BODY, body);
    }

    public void addIcon(String icon){
        mValues.put(KEY_ICON, icon);
    }

    public void addType(int type){
        mValues.put(KEY_TYPE, type);
    }

	/**
	 * Forces archive to 0, so a new push always lands in the log list. Returns the new row id, or
	 * -1 when SQLite rejects the row, for example when bs_date was never added.
	 */
	public long insert() {
		mValues.put(KEY_ARCHIVE, 0);
		return mDb.insert(DB_TABLE, null, mValues);
	}

	/**
	 * Writes the current buffer over the row whose _id matches.
	 */
	public void update(long rowId) {
		mDb.update(DB_TABLE, mValues, KEY_ID + " = " + rowId, null);
	}

	/**
	 * Keeps at most 500 rows for each archive flag. Example: with 503 log rows, the subquery takes
	 * the 3 rows with the earliest bs_date and deletes them, leaving 500. Text order of bs_date
	 * matches time order because its fixed-width fields run from year down to second.
	 */
	public void checkTotalNum(boolean isArchive) {
		Cursor cursor = mDb.query(DB_TABLE, new String[] { KEY_ID }, KEY_ARCHIVE + " = " + (isArchive ? 1 : 0),
				null, null, null, null);
		int num = cursor.getCount();
		cursor.close();

		if (num > 500) {
			String query = KEY_ID + " in (select " + KEY_ID + " from " + DB_TABLE + " where " + KEY_ARCHIVE + " = "
					+ (isArchive ? 1 : 0) + " order by " + KEY_BS_DATE + " asc "
					+ "limit " + (num - 500) + " )";
			log.d("[GCM][PushDbAdapter]query = " + query);
			mDb.delete(DB_TABLE, query, null);
		}
        log.d("[GCM][PushDbAdapter]checkTotalNum = " + num);
	}

	/**
	 * Delete the push with the given rowId
	 * 
	 * @param rowId
	 *            id of push to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deletePush(long rowId) {
		return mDb.delete(DB_TABLE, KEY_ID + " = " + rowId, null) > 0;
	}

	public boolean deleteAll() {
		// The where clause "1" matches every row and still makes delete report how many rows it
		// removed.
		return mDb.delete(DB_TABLE, "1", null) > 0;
	}

	public boolean deleteNonArchive() {
		return mDb.delete(DB_TABLE, KEY_ARCHIVE + " = 0", null) > 0;
	}

	public boolean deleteArchive() {
		return mDb.delete(DB_TABLE, KEY_ARCHIVE + " = 1", null) > 0;
	}

	/**
	 * Return a Cursor over the pushes with the given archive flag
	 * 
	 * @return Cursor over the matching pushes
	 */
	public Cursor fetchAllPushes(boolean isArchive) {
		// Returns the rows in no particular order. The caller owns the cursor and must close it.
		return mDb.query(DB_TABLE, new String[] { KEY_ID, KEY_DATE, KEY_BS_DATE, KEY_TITLE, KEY_BODY, KEY_TYPE },
				KEY_ARCHIVE + " = " + (isArchive ? 1 : 0), null, null, null,
				null);
	}

	/**
	 * Return a Cursor positioned at the push that matches the given rowId
	 * 
	 * @param rowId
	 *            id of push to retrieve
	 * @return Cursor positioned to matching push, if found
	 */
	public Cursor fetchPush(long rowId) {
		Cursor cursor = mDb.query(
				DB_TABLE,
				new String[] { KEY_ID, KEY_DATE, KEY_BS_DATE, KEY_TITLE, KEY_BODY, KEY_TYPE }, KEY_ID + " = " + rowId,
				null, null, null, null);
		// If no row matches, the cursor is empty and moveToFirst returns false, so callers must
		// check before reading columns.
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Moves a push from the log list to the archive list by setting its flag to 1. Returns true
	 * only if a row with that id existed.
	 */
	public boolean updateArchive(long id) {
		ContentValues args = new ContentValues();
		args.put(KEY_ARCHIVE, 1);
		return mDb.update(DB_TABLE, args, KEY_ID + " = " + id, null) > 0;
	}

	/**
	 * Returns pushes with one archive flag that fall in one time bucket, newest bs_date first. The
	 * buckets do not overlap: each one after YESERDAY excludes today and yesterday, and THIS_MONTH
	 * and OTHER also exclude the current week.
	 */
	public ArrayList<NotificationLogEntryItem> getItems(boolean isArchive, PushLogItemListType type) {
		ArrayList<NotificationLogEntryItem> items = new ArrayList<>();

		String subTime;
		switch (type) {
			// date('now','localtime') yields today's date with no time part. Stored text starts
			// with the same date, so any time today compares at or after it.
			case TODAY: 	subTime = KEY_BS_DATE + " >= date('now','localtime')"; 					break;
			case YESERDAY: 	subTime = KEY_BS_DATE + " < date('now','localtime')" +
									" and " + KEY_BS_DATE + " >= date('now', '-1 days','localtime')"; 			break;
			// %W numbers weeks starting on Monday. Shifting both sides one day forward makes
			// Sunday start the week. The year prefix keeps equal week numbers from different years
			// apart.
			case THIS_WEEK: subTime = KEY_BS_DATE + " < date('now', '-1 days','localtime')" +
									" and strftime('%Y:%W'," + KEY_BS_DATE + ",'+1 days') == strftime('%Y:%W', 'now','+1 days','localtime')"; 	break;
			case THIS_MONTH: subTime = KEY_BS_DATE + " < date('now', '-1 days','localtime')" +
									" and strftime('%Y:%W'," + KEY_BS_DATE + ",'+1 days') != strftime('%Y:%W', 'now','+1 days','localtime') " +
									" and strftime('%Y:%m'," + KEY_BS_DATE + ") == strftime('%Y:%m', 'now','localtime')"; 	break;
			default: 		subTime = KEY_BS_DATE + " < date('now', '-1 days','localtime')" +
									" and strftime('%Y:%W'," + KEY_BS_DATE + ",'+1 days') != strftime('%Y:%W', 'now','+1 days','localtime') " +
									" and strftime('%Y:%m'," + KEY_BS_DATE + ") != strftime('%Y:%m', 'now','localtime')"; 	break;
		}

        log.d("[GCM][PushDbAdapter]archive = " + (isArchive ? 1 : 0) + " and " + subTime);
		Cursor cursor = mDb
				.query(DB_TABLE, new String[] { KEY_ID, KEY_DATE, KEY_BS_DATE, KEY_TITLE, KEY_BODY, KEY_ICON, KEY_ARCHIVE, KEY_TYPE },
						KEY_ARCHIVE + " = " + (isArchive ? 1 : 0)
                                + " and " + subTime,
						null, null, null, KEY_BS_DATE + " desc");

		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// The column indexes follow the projection order in the query above.
				long id = cursor.getLong(0);
				Date date = getDateFromDbStr(cursor.getString(1));
				Date bsDate = getDateFromDbStr(cursor.getString(2));
				String title = cursor.getString(3);
				String body = cursor.getString(4);
				String iconName = cursor.getString(5);
				boolean archive = (cursor.getInt(6) == 1);
                int type_ = cursor.getInt(7);
				// Passes both the bucket enum and the stored push_type value to the item.
				items.add(new NotificationLogEntryItem(mContext, id, date, bsDate, title, body, iconName, type, archive, type_));
			}
			cursor.close();
		}
		return items;
	}

	/**
	 * Uses the same text format as getDbStrFromDate but renders the time in GMT instead of the
	 * device zone.
	 */
	public String getGmtDbStrFromDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	public String getDbStrFromDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return format.format(date);
	}

	public String getDbStrFromTimeStamp(long timestamp) {
		// The timestamp is in seconds and is scaled to milliseconds. For example, 90 becomes 90000
		// ms.
		Date date = new Date(timestamp * 1000);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return format.format(date);
	}

	/**
	 * When the text cannot be parsed, returns the current time instead of throwing.
	 */
	public Date getDateFromDbStr(String dbStr) {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			date = format.parse(dbStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public Date stringToDate(String dateStr) {
		Date date = new Date();
		// The angle brackets in the pattern must appear literally in the input. Locale.US means
		// month names and AM/PM markers must be in English. Parse failure returns the current
		// time.
		SimpleDateFormat format = new SimpleDateFormat("<h:mm a, MMMM d, y>", Locale.US);
		try {
			date = format.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

}
