/*
 * Holds one push setting entry (numeric id, title, message and checked flag) and converts it to
 * and from a flat binary record. parseData reads the fields in the order toByte writes them: a
 * 4-byte id, a 2-byte length and the title bytes, a 2-byte length and the message bytes, then one
 * flag byte. GcmCommon does the integer and string coding, and after parsing the checked flag is
 * the only field a caller can change.
 */
package com.bratevo.tcandroid.module.setup.data;

import com.bratevo.tcandroid.module.gcm.GcmCommon;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PushSettingsItem {

    protected int mObjId;
    protected String mTitle;
    protected String mMessage;
    protected String mToken;
    protected boolean mChecked;

    public PushSettingsItem() {

    }

    PushSettingsItem(String title, boolean checked) {
        this.mTitle = title;
        this.mChecked = checked;
    }


    /*-------------------------------------------------------------------------
        Serialize / Deserialize
    -------------------------------------------------------------------------*/

    // Parse Data
    public int parseData(byte[] data, int offset){
        // DWORD
        mObjId = GcmCommon.getDword(data, offset);
        offset += 4;

        // WORD + bytes
        short titleLength = GcmCommon.getWord(data, offset);
        offset += 2;
        mTitle = GcmCommon.getString(data, offset, titleLength);
        // The stored length is skipped in full, so it covers the trailing zero byte that toByte
        // counts in it.
        offset += titleLength;

        // WORD + bytes
        short messageLength = GcmCommon.getWord(data, offset);
        offset += 2;
        mMessage = GcmCommon.getString(data, offset, messageLength);
        offset += messageLength;

        // BOOL
        mChecked = data[offset++] == 0x01;

        // The returned offset lies just past the flag byte, so several items packed back to back
        // can be parsed by passing it into the next call.
        return offset;
    }

    public byte[] toByte() {
        try {
            // Both mTitle and mMessage must be set first; the no-argument constructor leaves them
            // null.
            byte[] title = mTitle.getBytes("UTF-8");
            byte[] message = mMessage.getBytes("UTF-8");

            // DWORD + WORD + bytes + WORD + bytes + BOOL  + //
            byte[] result = new byte[4 + 2 + title.length + 1 + 2 + message.length + 1 + 1];
            // Each string gets one extra byte after its text, left as zero here, and its length
            // word counts it, so "ab" is written as length 3 followed by 'a', 'b', 0.
            Arrays.fill(result, (byte) 0);

            int offset = 0;

            // DWORD
            GcmCommon.setDword(mObjId, result, offset); offset += 4;

            // WORD + bytes
            int titleLength = title.length + 1;
            GcmCommon.setWord(titleLength, result, offset); offset += 2;
            System.arraycopy(title, 0, result, offset, title.length); offset += titleLength;

            // WORD + bytes
            int messageLength = message.length + 1;
            GcmCommon.setWord(messageLength, result, offset); offset += 2;
            System.arraycopy(message, 0, result, offset, message.length); offset += messageLength;

            // BOOL
            result[offset++] = (mChecked ? (byte) 0x01 : (byte) 0x00);

            return result;
        } catch (UnsupportedEncodingException e) {
            // Returns null instead of a record if UTF-8 is not available.
            e.printStackTrace();
            return null;
        }
    }
    /*-------------------------------------------------------------------------
        Getter / Setter
    -------------------------------------------------------------------------*/

    public String getTitle() {
        return mTitle;
    }

    public boolean getChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        this.mChecked = checked;
    }

    @Override
    public String toString() {
        return "id = " + mObjId + "\n"
                + "title = " + mTitle + "\n"
                + "message = " + mMessage + "\n"
                + "token = " + mToken + "\n"
                + "checked = " + mChecked + "\n";
    }

}
