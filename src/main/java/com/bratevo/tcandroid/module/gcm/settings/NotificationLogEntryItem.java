package com.bratevo.tcandroid.module.gcm.settings;

import android.content.Context;

import com.bratevo.tcandroid.module.gcm.PushDbAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 
 * @brief 리스트뷰에서 push 메세지 로그 정보를 가지고 있는 아이템에 해당
 */
public class NotificationLogEntryItem implements NotificationLogItem {

	/** 
	 * @brief push 메세지 로그 정보를 가져오는 context
	 */
	private final Context mContext;
	/** 
	 * @brief push 메세지의 고유 아이디
	 */
	private final long mPushId;
	/** 
	 * @brief BS에서 받은 push 메세지에 포함된 날짜 및 시간
	 */
	private final Date mDate;
	/** 
	 * @brief push 서버에서 보내준 날짜 및 시간
	 */
	private final Date mBsDate;
	/** 
	 * @brief push 메세지의 타이틀
	 */
	private final String mTitleStr;
	/** 
	 * @brief push 메세지 내용
	 */
	private final String mBodyStr;
	/** 
	 * @brief push 메세지의 icon 문자열
	 */
	private final String mIconStr;
	/** 
	 * @brief push 리스트가 속한 타입
	 */
	private final PushDbAdapter.PushLogItemListType mListType;
	/** 
	 * @brief 아카이브 여부
	 */
	private final boolean mFArchive;
	/** 
	 * @brief push 메세지의 종류
	 */
	private final int mPushType;
	
	/** 
	 * @brief 새로운 push 로그 메세지 아이템을 생성한다. 
	 * @param context push 로그 메세지 아이템을 생성하려고 하는 Activity 인스턴스의 context
	 * @param pushId push 메세지의 고유 아이디
	 * @param date BS에서 받은 push 메세지에 포함된 날짜 및 시간
	 * @param bsDate push 서버에서 보내준 날짜 및 시간
	 * @param titleStr push 메세지의 타이틀
	 * @param bodyStr push 메세지 내용
	 * @param iconStr push 메세지의 icon 문자열
	 * @param listType push 리스트가 속한 타입
	 * @param FArchive 아카이브 여부
	 * @param pushType push 메세지의 종류
	 */
	public NotificationLogEntryItem(Context context, long pushId, Date date, Date bsDate, String titleStr, String bodyStr, String iconStr, PushDbAdapter.PushLogItemListType listType, boolean FArchive, int pushType) {
		// The context is held for the whole life of the item and is used only for icon lookup.
		mContext = context;
		mPushId = pushId;
		mDate = date;
		mBsDate = bsDate;
		mTitleStr = titleStr;
		mBodyStr = bodyStr;
		mIconStr = iconStr;
		mListType = listType;
		mFArchive = FArchive;
		mPushType = pushType;
	}

	@Override
	public boolean isSection() {
		return false;
	}
	
	/** 
	 * @brief push 메세지의 아이디를 반환한다. 
	 * @return push 메세지의 고유 아이디
	 */
	public long getId() {
		return mPushId;
	}
	
	/** 
	 * @brief BS가 받은 push 메세지의 날짜를 반환한다. 
	 * @return BS가 받은 push 메세지의 날짜
	 */
	public Date getDate() {
		return mDate;
	}
	
	/**
	 * @return BS에서 보낸 push 메세지의 날짜
	 */
	public Date getBsDate() {
		return mBsDate;
	}
	
	/** 
	 * @brief BS가 받은 push 메세지의 날짜를 문자열 형태로 반환한다. 
	 * @return BS가 받은 push 메세지의 날짜
	 */
	public String getDateStr() {
		return getDateStr(mDate);
	}
	
	/**
	 * @brief BS에서 보낸 push 메세지의 날짜를 문자열 형태로 반환한다.
	 * @return BS에서 보낸 push 메세지의 날짜
	 */
	public String getBsDateStr() {
		return getDateStr(mBsDate);
	}
	
	/** 
	 * @brief 리스트 타입에 맞춘 날짜 출력 문자열을 반환한다. 
	 * @param date 출력 문자열을 반환하고자 하는 날짜
	 * @return 서버에서 보낸 날짜에 대한 출력 문자열
	 */
	public String getDateStr(Date date) {
		SimpleDateFormat dateFormat;
		
		// Today and Yesterday show only the time, such as "3:05 PM". Older groups add the month
		// name and day before "at". Locale.US keeps English month names and AM/PM whatever the
		// device language.
		switch (mListType) {
		case TODAY:
		case YESERDAY:
			dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
			break;
			
		case THIS_WEEK:
		case THIS_MONTH:
		case OTHER:
		// Any list type not named above falls back to the long format.
		default:
			dateFormat = new SimpleDateFormat("MMMM d 'at' h:mm a", Locale.US);
			break;
		}
		return dateFormat.format(mBsDate);
	}
	
	/** 
	 * @brief push 메세지의 타이틀을 반환한다. 
	 * @return push 메세지의 타이틀
	 */
	public String getTitleStr() {
		return mTitleStr;
	}
	
	/** 
	 * @brief push 메세지의 타입을 문자열 형태로 반환한다. 
	 * @return push 메세지의 타입
	 */
	public String getTypeStr() {
		// Types 1 to 3 get their own names. Any other value, including 0 or a negative one, stays
		// "Push Notification".
		String typeStr = "Push Notification";
		
		switch (mPushType) {
		case 1:
			typeStr = "Geo-Fence Notification";
			break;
			
		case 2:
			typeStr = "NFC Notification";
			break;
			
		case 3:
			typeStr = "Intercom Notification";
			break;
		}
		
		return typeStr;
	}
	
	/** 
	 * @brief push 메세지의 내용를 반환한다. 
	 * @return push 메세지의 내용
	 */
	public String getBodyStr() {
		return mBodyStr;
	}
	
	/** 
	 * @brief push 메세지의 icon 문자열을 반환한다. 
	 * @return push 메세지의 icon 문자열
	 */
	public String getIconStr() {
		return mIconStr;
	}
	
	/** 
	 * @brief push 메세지의 icon 아이디를 반환한다. 
	 * @return push 메세지의 icon 아이디
	 */
	public int getIconId() {
		int iconId;
		
		// This uses the same type numbers as getTypeStr, so the two switches must change together.
		switch (mPushType) {
		case 1:
			// getIdentifier finds drawables by name at runtime and returns 0 if none exists. A
			// renamed drawable is not caught when building.
			iconId = mContext.getResources().getIdentifier("list_icon_geo_settings", "drawable", mContext.getPackageName());
			break;
			
		case 2:
			iconId = mContext.getResources().getIdentifier("list_icon_nfc_settings", "drawable", mContext.getPackageName());
			break;
			
		case 3:
			iconId = mContext.getResources().getIdentifier("list_icon_notification_log", "drawable", mContext.getPackageName());
			break;
			
		default:
			iconId = mContext.getResources().getIdentifier("list_icon_notification", "drawable", mContext.getPackageName());
			break;
		}
		
		return iconId;
	}
	
	boolean getFArchive() {
		return mFArchive;
	}
	
}
