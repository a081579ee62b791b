/*
 * Keeps geofence settings in a single SQLite table keyed by profile folder plus geofence ID, and
 * turns those rows into Play Services Geofence objects for monitoring. A lazily created singleton
 * holds one helper and one writable connection, so open must run before any other method, and
 * close ends use until open is called again. Settings items go in through insert and update, come
 * back through getItems, getItem and the two per-ID lookups, and getGeofences filters the stored
 * rows into monitorable regions. The nested helper creates the table and carries rows from schema
 * version 2 into version 3.
 */
package com.bratevo.tcandroid.module.gcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.bratevo.tcandroid.module.gcm.settings.GeofenceSettingsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 此SQLite geofence資料庫
 * 
 */
public class GeofenceDbAdapter {
	
	private static final String TAG = "GeofenceDbAdapter";
	private static final String DB_NAME = "geofence_db";
	private static final String DB_TABLE = "geofence_table";

	/* 資料庫索引鍵 */
	public static final String KEY_ID = "_id";
	public static final String KEY_PROFILE = "profile";
	public static final String KEY_GEOFENCE_ID = "geofence_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_EMPTY = "empty";
	public static final String KEY_TYPE = "direction_type";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_RADIUS = "radius";
	public static final String KEY_ENABLE = "enable";
	public static final String KEY_MAC = "mac";
	public static final String KEY_BS_MAC = "bs_mac";
	
	/**
	 * Both fields stay null until open and are reset to null by close; every query method
	 * dereferences mDb without a null check.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	private GeofenceDbAdapter() {
	}	
	
	/**
	 * Holder class: the JVM creates the instance the first time getInstance touches this class, so
	 * the adapter is built lazily and only once.
	 */
	private static class Singleton {
		private static final GeofenceDbAdapter instance = new GeofenceDbAdapter();
	}

	/**
	 * 取得單例
	 * @return GeofenceDbAdapter 物件
	 */
	public static GeofenceDbAdapter getInstance() {
		return Singleton.instance;
	}
	
	/**
	 * 開啟資料庫.
	 * （若資料庫無法開啟，則嘗試建立新資料庫）
	 * <p>
	 * 如果資料庫無法開啟，則嘗試建立新資料庫。如果無法建立，則
	 * 拋出一個 <code>SQLException</code>來表示故障
	 * 
	 * @param ctx - 內容
	 * @throws SQLException 如果資料庫無法開啟或建立
	 * @return GeofenceDbAdapter 本體（這樣它可以串接至初始化呼叫）
	 */
	public GeofenceDbAdapter open(Context ctx) throws SQLException {
		// The context is used only when no helper exists yet; later calls to open ignore the
		// argument until close clears the helper.
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(ctx);
		}
		// Repeated open calls reuse the same connection instead of opening another one, so open is
		// cheap to call before each use.
		if (mDb == null) {
			mDb = mDbHelper.getWritableDatabase();
		}
		return this;
	}

	/**
	 * 關閉資料庫
	 */
	public void close() {
		// Requires a prior open; called twice in a row, the second call dereferences a null mDb.
		mDb.close();
		mDb = null;
		mDbHelper.close();
		mDbHelper = null;
	}

	/**
	 * 插入geofence項目
	 * 
	 * @param item - geofence項目
	 * @return 新建立的row ID；-1（如果失敗）
	 */
	public long insert(GeofenceSettingsItem item) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PROFILE, item.getProfileFolder());
		initialValues.put(KEY_GEOFENCE_ID, item.getGeofenceId());
		initialValues.put(KEY_TITLE, item.getTitle());
		// Booleans are stored as integers 1 and 0; readers treat exactly 1 as true.
		initialValues.put(KEY_EMPTY, (item.getEmpty() ? 1 : 0));
		initialValues.put(KEY_TYPE, item.getGeofenceType());
		initialValues.put(KEY_ADDRESS, item.getAddress());
		initialValues.put(KEY_LATITUDE, item.getLatitude());
		initialValues.put(KEY_LONGITUDE, item.getLongitude());
		initialValues.put(KEY_RADIUS, item.getRadius());
		initialValues.put(KEY_ENABLE, (item.getEnable() ? 1 : 0));
		initialValues.put(KEY_MAC, item.getMac());
		initialValues.put(KEY_BS_MAC, item.getBsMac());

		// The table's primary key is (geofence_id, profile), so inserting a second row with the
		// same pair fails, and this returns -1 rather than replacing the row.
		long rowId = mDb.insert(DB_TABLE, null, initialValues);
		Log.i(TAG, "Insert rowId : " + rowId + ", values : " + initialValues);
		
		return rowId;
	}
	
	/**
	 * 插入多個geofence項目
	 * 
	 * @param items - geofence項目
	 * @return 各項目的row ID；null（如果items為null）
	 */
	public ArrayList<Long> insert(ArrayList<GeofenceSettingsItem> items) {
		// A null list gives null, while an empty list gives an empty result list.
		if (items == null) {
			return null;
		}
		
		ArrayList<Long> rowIds = new ArrayList<Long>();
		
		for (GeofenceSettingsItem item : items) {
			// Each result lines up by index with its input item, and a failed insert adds -1 in
			// that slot without stopping the loop.
			rowIds.add(insert(item));
		}
		
		return rowIds;
	}

	/**
	 * 更新item中的geofence
	 * 
	 * @param item - geofence項目
	 * @return 更新的資料列數
	 */
	public int update(GeofenceSettingsItem item) {
		// Profile and geofence ID are left out because they form the key used to find the row, so
		// update cannot move an item to another profile or ID.
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, item.getTitle());
		args.put(KEY_EMPTY, (item.getEmpty() ? 1 : 0));
		args.put(KEY_TYPE, item.getGeofenceType());
		args.put(KEY_ADDRESS, item.getAddress());
		args.put(KEY_LATITUDE, item.getLatitude());
		args.put(KEY_LONGITUDE, item.getLongitude());
		args.put(KEY_RADIUS, item.getRadius());
		args.put(KEY_ENABLE, (item.getEnable() ? 1 : 0));
		args.put(KEY_MAC, item.getMac());
		args.put(KEY_BS_MAC, item.getBsMac());
		
		// Matches on both key columns; if no such row exists, nothing is written and 0 is
		// returned.
		return mDb.update(DB_TABLE, args, KEY_PROFILE + "=? AND " + KEY_GEOFENCE_ID + "=?", new String [] {item.getProfileFolder(), String.valueOf(item.getGeofenceId())});
	}
	
	/**
	 * 從特定profile中刪除geofence
	 * 
	 * @param item - geofence項目
	 * @return 刪除的資料列數
	 */
	public int delete(GeofenceSettingsItem item) {
		String profileFolder = item.getProfileFolder();
		int geofenceId = item.getGeofenceId();
		return mDb.delete(DB_TABLE, KEY_PROFILE + "=? AND " + KEY_GEOFENCE_ID + "=?", new String [] {profileFolder, String.valueOf(geofenceId)});
	}
	
	/**
	 * 刪除資料表中的所有項目
	 * 
	 * @return number of deleted rows
	 */
	public int deleteAll() {
		// A null where clause removes every row in every profile.
		return mDb.delete(DB_TABLE, null, null);
	}

	/**
	 * 回傳資料庫中所有geofence的遊標
	 * 
	 * @return 游標指向所有的geofence
	 */
	public Cursor fetchAll() {
		// The caller owns the returned cursor and must close it; getGeofences is one caller and
		// closes it on every path.
		return mDb.rawQuery("SELECT * FROM " + DB_TABLE + ";", null);
	}
	
	/**
	 * 從geofence ID獲取bs_mac
	 * 
	 * @param geofenceId - geofence ID
	 * @return 與geofence ID相關聯的bs_mac
	 */
	public String getBsMacWithId(String geofenceId) {
		String bsMac = null;
		
		// Matches on geofence ID alone across all profiles and takes the first row returned; with
		// no match the method returns null.
		Cursor cursor = mDb.query(DB_TABLE, 
		        		new String[] {KEY_BS_MAC},
		        		KEY_GEOFENCE_ID + "=?",
		        		new String[] {geofenceId},
		        		null, 
		        		null, 
		        		null);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bsMac = cursor.getString(cursor.getColumnIndex(KEY_BS_MAC));
			}
			
			cursor.close();
		}
		
		return bsMac;
	}
	
	/**
	 * 從geofence ID獲取profile
	 * 
	 * @param geofenceId - geofence ID
	 * @return 與geofence ID相關聯的profile folder
	 */
	public String getProfileFolderWithId(String geofenceId) {
		String profile = null;
		
		Cursor cursor = mDb.query(DB_TABLE, 
				new String[] {KEY_PROFILE},
				KEY_GEOFENCE_ID + "=?",
				new String[] {geofenceId},
				null, 
				null, 
				null);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				profile = cursor.getString(cursor.getColumnIndex(KEY_PROFILE));
			}
			
			cursor.close();
		}
		
		return profile;
	}
	
	/**
	 * 回傳資料庫中給予 profile的所有geofence項目
	 * @param profileFolder - profile folder
	 * @return geofence的項目
	 */
	public List<GeofenceSettingsItem> getItems(String profileFolder) {
		// A null column list selects every column, so the column-index lookups below can resolve
		// every key.
		Cursor cursor = mDb.query(DB_TABLE, 
									null, 
									KEY_PROFILE + "=?", 
									new String[] {profileFolder},
									null, 
									null, 
									null);
		
		if (cursor != null) {
			
			// Stays null when the profile has no rows, so callers get null rather than an empty
			// list for an unknown profile.
			List<GeofenceSettingsItem> items = null;
			
			// Each row is rebuilt into an item with the same twelve fields, in the constructor
			// order that insert reads them.
			if (cursor.moveToFirst()) {
				items = new ArrayList<GeofenceSettingsItem>();
				
				do {
					int geofenceId = cursor.getInt(cursor.getColumnIndex(KEY_GEOFENCE_ID));
					String title = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
					boolean empty = (cursor.getInt(cursor.getColumnIndex(KEY_EMPTY)) == 1);
					int type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
					String address = cursor.getString(cursor.getColumnIndex(KEY_ADDRESS));
					double latitude = cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE));
					double longitude = cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE));
					float radius = cursor.getFloat(cursor.getColumnIndex(KEY_RADIUS));
					boolean enable = (cursor.getInt(cursor.getColumnIndex(KEY_ENABLE)) == 1);
					String mac = cursor.getString(cursor.getColumnIndex(KEY_MAC));
					String bsMac = cursor.getString(cursor.getColumnIndex(KEY_BS_MAC));
					String profile = cursor.getString(cursor.getColumnIndex(KEY_PROFILE));
					
					GeofenceSettingsItem item = new GeofenceSettingsItem(profile, geofenceId, title, empty, type, address, latitude, longitude, radius, enable, mac, bsMac);
					items.add(item);
				} while (cursor.moveToNext());
			}
			
			cursor.close();
			
			// The cursor is closed before returning on both the empty and non-empty paths.
			return items;
		}
		
		return null;
	}
	
	/**
	 * 從profile folder 和geofence ID來返回item
	 * 
	 * @param profileFolder - profile folder
	 * @param geofenceId - geofence ID
	 * @return item
	 */
	public GeofenceSettingsItem getItem(String profileFolder, int geofenceId) {
		// The primary key makes at most one row match; with no match, item stays null and null is
		// returned.
		Cursor cursor = mDb.query(DB_TABLE, 
										null, 
										KEY_PROFILE + "=? AND " + KEY_GEOFENCE_ID + "=?", 
										new String[] {profileFolder, String.valueOf(geofenceId)},
										null, 
										null, 
										null);
		
		if (cursor != null) {
			
			GeofenceSettingsItem item = null;
			
			if (cursor.moveToFirst()) {
				String profile = cursor.getString(cursor.getColumnIndex(KEY_PROFILE));
				int id = cursor.getInt(cursor.getColumnIndex(KEY_GEOFENCE_ID));
				String title = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
				boolean empty = (cursor.getInt(cursor.getColumnIndex(KEY_EMPTY)) == 1);
				int type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
				String address = cursor.getString(cursor.getColumnIndex(KEY_ADDRESS));
				double latitude = cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE));
				double longitude = cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE));
				float radius = cursor.getFloat(cursor.getColumnIndex(KEY_RADIUS));
				boolean enable = (cursor.getInt(cursor.getColumnIndex(KEY_ENABLE)) == 1);
				String mac = cursor.getString(cursor.getColumnIndex(KEY_MAC));
				String bsMac = cursor.getString(cursor.getColumnIndex(KEY_BS_MAC));

				item = new GeofenceSettingsItem(profile, id, title, empty, type, address, latitude, longitude, radius, enable, mac, bsMac);
			}
			
			cursor.close();
			
			return item;
		}

		return null;
	}
	
	/**
	 * 返回所有有效的geofence項目
	 * 
	 * @return geofence list
	 */
	public ArrayList<Geofence> getGeofences() {
		Cursor cursor = fetchAll();
		
		// An empty table skips the loop and reaches the null return below, whereas rows that all
		// fail the filter give an empty list.
		if (cursor != null && cursor.moveToFirst()) {
			ArrayList<Geofence> geofences = new ArrayList<Geofence>();
			
			do {
				String profile = cursor.getString(cursor.getColumnIndex(KEY_PROFILE));
				int geofenceId = cursor.getInt(cursor.getColumnIndex(KEY_GEOFENCE_ID));
				cursor.getString(cursor.getColumnIndex(KEY_TITLE));
				boolean empty = (cursor.getInt(cursor.getColumnIndex(KEY_EMPTY)) == 1);
				int type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
				cursor.getString(cursor.getColumnIndex(KEY_ADDRESS));
				double latitude = cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE));
				double longitude = cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE));
				float radius = cursor.getFloat(cursor.getColumnIndex(KEY_RADIUS));
				boolean enable = (cursor.getInt(cursor.getColumnIndex(KEY_ENABLE)) == 1);
				cursor.getString(cursor.getColumnIndex(KEY_MAC));
				cursor.getString(cursor.getColumnIndex(KEY_BS_MAC));
				
				Log.i(TAG, "[GCM][GeofenceDbAdapter][getGeofences] profile : " + profile + ", geofenceId : " + geofenceId + ", empty : " + empty + ", enable : " + enable + ", latitude : " + latitude + ", longitude : " + longitude + ", radius : " + radius);
				
				// A row is monitored only if it is not empty, is enabled, and has nonzero
				// latitude, longitude and radius; for example a row with latitude 0 but valid
				// longitude and radius is left out.
				if (!empty && enable && (latitude != 0) && (longitude != 0) && (radius != 0)) {
					// The request ID is the geofence ID as text, so transition events can be
					// mapped back to a profile or bs_mac through the per-ID lookups; the stored
					// direction_type value becomes the transition types and the region never
					// expires.
					Geofence geofence = new Geofence.Builder()
								.setRequestId(String.valueOf(geofenceId))
								.setCircularRegion(latitude, longitude, radius)
								.setExpirationDuration(Geofence.NEVER_EXPIRE)
								.setTransitionTypes(type)
								.build();
					
					geofences.add(geofence);
				}
			} while (cursor.moveToNext());
			
			cursor.close();
			return geofences;
		}
		
		// On the empty-table path the cursor is still open and must be closed here.
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}
	
	/**
	 * 建立簡單於資料庫的助手類別和管理版本
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		private DatabaseHelper(Context context) {
			// Schema version 3: SQLiteOpenHelper calls onCreate for a new file and onUpgrade when
			// the stored version is lower.
			super(context, DB_NAME, null, 3);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, "Create DB");
			// The composite primary key lets the same geofence ID appear once per profile, and
			// title and empty must always be non-null.
			db.execSQL("create table " + DB_TABLE + "(" +
					KEY_PROFILE + " text not null, " +
					KEY_GEOFENCE_ID + " integer not null, " +
					KEY_TITLE + " text not null, " +
					KEY_EMPTY + " integer not null, " +
					KEY_TYPE + " integer, " +
					KEY_ADDRESS + " text, " +
					KEY_LATITUDE + " real, " +
					KEY_LONGITUDE + " real, " +
					KEY_RADIUS + " real, " +
					KEY_ENABLE + " integer, " +
					KEY_MAC + " text, " + 
					KEY_BS_MAC + " text, " +
					"PRIMARY KEY (" + KEY_GEOFENCE_ID + ", " + KEY_PROFILE + ")" + 
					")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			Log.i(TAG, "Upgrade DB oldVersion : " + oldVersion + ", newVersion : " + newVersion);
			
			// Only the step from 2 to 3 is handled; any other version pair leaves the table
			// untouched.
			if (oldVersion == 2 && newVersion == 3) {
					
				ArrayList<GeofenceSettingsItem> geofenceItems = new ArrayList<GeofenceSettingsItem>();
								
				Cursor cursor = db.query(DB_TABLE, 
						null, 
						null, 
						null,
						null, 
						null, 
						null);
				
				if (cursor != null) {
					
					if (cursor.moveToFirst()) {
						do {
							// The version 2 rows are read with their _id column as the geofence
							// ID, so each item keeps its old row ID in the new geofence_id column.
							int geofenceId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
							String title = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
							boolean empty = (cursor.getInt(cursor.getColumnIndex(KEY_EMPTY)) == 1);
							int type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
							String address = cursor.getString(cursor.getColumnIndex(KEY_ADDRESS));
							double latitude = cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE));
							double longitude = cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE));
							float radius = cursor.getFloat(cursor.getColumnIndex(KEY_RADIUS));
							boolean enable = (cursor.getInt(cursor.getColumnIndex(KEY_ENABLE)) == 1);
							String mac = cursor.getString(cursor.getColumnIndex(KEY_MAC));
							String bsMac = cursor.getString(cursor.getColumnIndex(KEY_BS_MAC));
							String profile = cursor.getString(cursor.getColumnIndex(KEY_PROFILE));
							
							Log.i(TAG, "Upgrade geofenceId : " + geofenceId + 
									", title : " + title + 
									", empty : " + empty + 
									", type : " + type + 
									", address : " + address + 
									", latitude : " + latitude + 
									", longitude : " + longitude + 
									", radius : " + radius + 
									", mac : " + mac + 
									", bsMac : " + bsMac + 
									", profile : " + profile);
							
							// Rows with a null or empty profile are dropped because profile is
							// part of the new key and must not be null.
							if (profile != null && !profile.isEmpty()) { 
								GeofenceSettingsItem item = new GeofenceSettingsItem(profile, geofenceId, title, empty, type, address, latitude, longitude, radius, enable, mac, bsMac);
								geofenceItems.add(item);
							}
						} while (cursor.moveToNext());
					}
					
					cursor.close();
				}
				
		        // 刪除舊版本資料表，並重新建立
		        db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
		        // The rows have to be read into memory before the drop, because the new table
		        // replaces the old one and its data.
		        onCreate(db);
				
		        // Numeric fields are concatenated into the SQL text, while the five text fields
		        // are bound as parameters in the order of the question marks.
		        for (GeofenceSettingsItem geofenceItem : geofenceItems) {
		        	// 文字欄位以參數綁定，避免引號破壞SQL
		        	String sqlInsert = "INSERT INTO " + DB_TABLE + " (" + 
		        								KEY_PROFILE + ", " + 
		        								KEY_GEOFENCE_ID + ", " + 
		        								KEY_TITLE + ", " + 
		        								KEY_EMPTY + ", " + 
		        								KEY_TYPE + ", " + 
		        								KEY_ADDRESS + ", " + 
		        								KEY_LATITUDE + ", " + 
		        								KEY_LONGITUDE + ", " + 
		        								KEY_RADIUS + ", " + 
		        								KEY_ENABLE + ", " + 
		        								KEY_MAC + ", " + 
		        								KEY_BS_MAC + 
		        							")" +
		        					" VALUES " + 
		        					"(?, " +
		        					geofenceItem.getGeofenceId() + ", " + 
		        					"?, " + 
		        					(geofenceItem.getEmpty() ? 1 : 0) + ", " + 
		        					geofenceItem.getGeofenceType() + ", " + 
		        					"?, " + 
		        					geofenceItem.getLatitude() + ", " + 
		        					geofenceItem.getLongitude() + ", " + 
		        					geofenceItem.getRadius() + ", " + 
		        					(geofenceItem.getEnable() ? 1 : 0) + ", " + 
		        					"?, " + 
		        					"?" + 
		        				");";
		        	// String.valueOf turns a null profile or title into the text "null", which
		        	// passes the not-null columns; address, MAC and bs_mac are bound as they are
		        	// and may stay null.
		        	db.execSQL(sqlInsert, new Object[] {
		        			String.valueOf(geofenceItem.getProfileFolder()),
		        			String.valueOf(geofenceItem.getTitle()),
		        			geofenceItem.getAddress(),
		        			geofenceItem.getMac(),
		        			geofenceItem.getBsMac()});
		        }
			}
		}

	}
	
}
