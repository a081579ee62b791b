/*
 * Pairs a camera Bitmap with the DB index of the source it came from and a refresh sequence
 * number. Width and height fall back to 0 when no bitmap is held, and isSameIndexDB lets a caller
 * check which source a frame belongs to. Only the sequence can change after construction.
 */
package com.bratevo.tcandroid.module.ipcam.data;

import android.graphics.Bitmap;

/**
 *  IP cam 용 data setting class
 */

public class IPCamBitmap {
    private Bitmap bitmap;
    private int indexDB;                                              // 로컬 DB인지 활성화된 DISPLAY index 구별
    private int sequence;                                             // 현재 reflash 되는 순서

    public IPCamBitmap(Bitmap bitmap, int indexDB, int sequence) {
        this.bitmap = null;
        this.indexDB = -1;
        this.sequence = 0;

        this.bitmap = bitmap;
        this.indexDB = indexDB;
        this.sequence = sequence;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getIndexDB() {
        return indexDB;
    }

    public boolean isSameIndexDB(int id) {
        return indexDB == id;
    }

    public int getWidth() {
        if (bitmap == null) return 0;
        return bitmap.getWidth();
    }

    public int getHeight() {
        if (bitmap == null) return 0;
        return bitmap.getHeight();
    }

    public int getSequence() { return sequence; }
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
