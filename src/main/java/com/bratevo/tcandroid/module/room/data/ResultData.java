/*
 * Pairs any object with an integer id, defaulting to null and 0.
 */
package com.bratevo.tcandroid.module.room.data;

public class ResultData {
	public Object obj = null;
	public int id = 0;
}
