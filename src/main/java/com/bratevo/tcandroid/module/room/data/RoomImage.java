/*
 * Holds an image's id, path and bitmap, defaulting to -1, null and null.
 */
package com.bratevo.tcandroid.module.room.data;

import android.graphics.Bitmap;

public class RoomImage {

	public int id = -1;
	public String path = null;
	public Bitmap bitmap = null;

	public RoomImage() {
	}
}
