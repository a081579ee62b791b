package com.bratevo.tcandroid.module.gcm.settings;

/** 
 * @brief 리스트뷰에 보여주는 각 항목에 대해 섹션 여부를 가지고 있는 인터페이스
 */
public interface NotificationLogItem {
	/** 
	 * @brief 해당 아이템이 섹션인지를 반환
     * @return 해당 아이템이 섹션이면 true, 아니면 false
	 */
	boolean isSection();
}
