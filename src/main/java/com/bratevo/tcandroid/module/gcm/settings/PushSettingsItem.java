/*
 * Converts one push-setting entry to and from a byte record: 4-byte id, 2-byte title length,
 * title, 2-byte message length, message, 1-byte checked flag. toByte writes each length as the
 * byte count plus one and follows each string with a zero byte, whereas parseData reads exactly
 * the length given.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import com.bratevo.tcandroid.module.gcm.GcmCommon;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PushSettingsItem {
    protected int mObjId;
    protected String mTitle;
    protected String mMessage;
    protected boolean mChecked;

    PushSettingsItem() {
    }

    PushSettingsItem(String tt, boolean check) {
        mTitle = tt;
        mChecked = check;
    }

    /**
     * Returns the offset just past the flag byte; a bounds failure throws before any out-of-range
     * read, though fields already parsed keep their new values. Only a flag byte of exactly 0x01
     * reads as checked.
     */
    public int parseData(byte[] temp, int offset) {
        int nOffset = offset;

        checkRange(temp, nOffset, 4 + 2);
        mObjId = GcmCommon.getDword(temp, nOffset);
        nOffset += 4;
        short titleLength = GcmCommon.getWord(temp, nOffset);
        nOffset += 2;
        checkRange(temp, nOffset, titleLength);
        checkRange(temp, nOffset + titleLength, 2);
        mTitle = GcmCommon.getString(temp, nOffset, titleLength);
        nOffset += titleLength;
        short messageLength = GcmCommon.getWord(temp, nOffset);
        nOffset += 2;
        checkRange(temp, nOffset, messageLength);
        checkRange(temp, nOffset + messageLength, 1);
        mMessage = GcmCommon.getString(temp, nOffset, messageLength);
        nOffset += messageLength;
        mChecked = (temp[nOffset] == (byte) 0x01);
        nOffset ++;

        return nOffset;
    }

    private static void checkRange(byte[] data, int offset, int length) {
        if (data == null || offset < 0 || length < 0 || offset > data.length - length) {
            throw new IndexOutOfBoundsException("offset = " + offset + ", length = " + length);
        }
    }

    /**
     * For title "ab" and message "c" the record is 14 bytes: id at 0..3, word 3 at 4, title at
     * 6..7, zero at 8, word 2 at 9, message at 11, zero at 12, flag at 13. mTitle and mMessage
     * must be non-null; the two-argument constructor leaves mMessage null.
     */
    public byte[] toByte() {
        try {
            byte[] tt = mTitle.getBytes("UTF-8");
            byte[] mg = mMessage.getBytes("UTF-8");
            byte[] temp = new byte[4 + 2 + tt.length + 1 + 2 + mg.length + 1 + 1];
            Arrays.fill(temp, (byte) 0x00);

            int nOffset = 0;
            GcmCommon.setDword(mObjId, temp, nOffset);
            nOffset += 4;
            GcmCommon.setWord(tt.length + 1, temp, nOffset);
            nOffset += 2;
            System.arraycopy(tt, 0, temp, nOffset, tt.length);
            nOffset += tt.length + 1;
            GcmCommon.setWord(mg.length + 1, temp, nOffset);
            nOffset += 2;
            System.arraycopy(mg, 0, temp, nOffset, mg.length);
            nOffset += mg.length + 1;
            temp[nOffset] = mChecked ? (byte) 0x01 : (byte) 0x00;

            return temp;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean getChecked() {
        return mChecked;
    }

    public void setChecked(boolean check) {
        mChecked = check;
    }

    @Override
    public String toString() {
        String str =  "id = " + mObjId + "\n";
        str += "title = " + mTitle + "\n";
        str += "message = " + mMessage + "\n";
        str += "checked = " + mChecked + "\n";
        return str;
    }
}
