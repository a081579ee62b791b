package com.bratevo.tcandroid.network;

/**
 * BS로의 접근권한 변경이 일어났을때 호출되는 callback. 
 *
 */
public interface OnAccessChangeListener {

	/**
	 * Called on every access change; isAccess carries the state after the change.
	 */
	public void onAccessChanged(boolean isAccess);
	
}
