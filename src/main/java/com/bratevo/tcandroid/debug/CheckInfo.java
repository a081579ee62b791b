package com.bratevo.tcandroid.debug;

/**
 * device check used
 */
class CheckInfo {
	/** 아이디*/
	int id = -1; //Button ID
	/** 체크 유무*/
	boolean isChecked = false; //check option
}
