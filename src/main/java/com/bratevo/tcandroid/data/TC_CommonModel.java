package com.bratevo.tcandroid.data;

/**
 * @brief 파일 공통 헤더 구조부
 * 
 */
public class TC_CommonModel {
	public Header header;

	/**
	 * Common header carried by every model class extending TC_CommonModel.
	 */
	static public class Header {
		public String type;
		public int version;
		public int chksum;
		public int firmware;

	}

}
