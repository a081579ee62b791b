/*
 * Callbacks for a click carrying an int code and for a close timeout.
 */
package com.bratevo.tcandroid.module.normal_device.data;

public interface OnNotiListener
{
	public void onNotiClicked(int code);
	public void onNotiCloseTimeOut();
}
