/*
 * Groups three integers, id, type and value, all defaulting to zero.
 */
package com.bratevo.tcandroid.module.room.data;

public class VolumeCMD {
	public int id;
	public int type;
	public int value;

}
