package com.bratevo.tcandroid.module.gcm.settings;

/** 
 * @brief 리스트뷰에서 부제목을 나타내는 아이템에 해당
 */
public class NotificationLogSectionItem implements NotificationLogItem {

	private String mHeaderStr;
	
	/** 
     * @brief 새로운 부제목 아이템을 생성한다. 
	 * @param headerStr 새로 만드려는 부제목에 대한 문자열
	 */
	public NotificationLogSectionItem(String headerStr) {
		mHeaderStr = headerStr;
	}

	/** 
     * @brief 아이템 객체를 부제목에 대한 아이템을 나타내도록 표시한다. 
	 * @return 아이템 객체를 부제목에 대한 아이템을 나타내도록 사용될 경우 true 아닌 경우 false
	 */
	@Override
	public boolean isSection() {
		// Always true. The adapter uses it to pick the header layout and to cast to this class.
		return true;
	}
	
	/**
	 * Package-private. The list adapter reads it to show the header text.
	 */
	String getSectionTitle() {
		return mHeaderStr;
	}
	
}
