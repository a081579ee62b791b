/*
 * Static helpers that inspect and rebuild encoded video buffers by turning them into hex text and
 * searching for the FLAG_CSD start code followed by a frame-type flag. The is* checks and get*
 * extractors first convert with byteArrayToHexString, then search with indexOfAligned, so only
 * matches that start on a byte boundary count. The get* methods also cut the text at each start
 * code with splitAligned and turn the chosen unit back into bytes with hexStringToByteArray. The
 * add* methods prepend one buffer to another, for example a stored parameter unit in front of a
 * frame. No state is shared besides the logger and the constant strings.
 */
package com.bratevo.tcandroid.module.intercom.codec;

import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CodecHelper {
    private static final String TAG = "CodecHelper";
    private static Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    /**
     * Lookup table indexed by a nibble value 0..15 to give its hex digit.
     */
    private static final String HEX_STRING = "0123456789ABCDEF";
    /**
     * Start-code prefix searched for in the hex text; each flag below is the hex of the byte that
     * is expected to follow it.
     */
    private static final String FLAG_CSD = "00000001";
    private static final String FLAG_SPS = "67";
    private static final String FLAG_PPS = "68";
    private static final String FLAG_IFRAME = "65";
    private static final String FLAG_PFRAME = "41";

    public static boolean isIFrame(byte[] data) {
        if (data == null) {
            log.d("isIFrame() data is null.");
            return false;
        }

        String hex = byteArrayToHexString(data);
        if (hex == null) {
            log.d("isIFrame() hex is null.");
            return false;
        }

        // True if the I-frame flag follows any byte-aligned start code anywhere in the buffer, not
        // only at the front; an empty buffer gives an empty string and so false.
        return indexOfAligned(hex, FLAG_CSD + FLAG_IFRAME, 0) >= 0;
    }

    public static boolean isSPS(byte[] data) {
        if (data == null) {
            log.d("isSPS() data is null.");
            return false;
        }

        String hex = byteArrayToHexString(data);
        if (hex == null) {
            log.d("isSPS() hex is null.");
            return false;
        }

        return indexOfAligned(hex, FLAG_CSD + FLAG_SPS, 0) >= 0;
    }

    public static boolean isPPS(byte[] data) {
        if (data == null) {
            log.d("isPPS() data is null.");
            return false;
        }

        String hex = byteArrayToHexString(data);
        if (hex == null) {
            log.d("isPPS() hex is null.");
            return false;
        }

        return indexOfAligned(hex, FLAG_CSD + FLAG_PPS, 0) >= 0;
    }

    public static byte[] getSPS(byte[] data) {
        if (data == null) {
            log.d("getSPS() data is null.");
            return null;
        }

        String hex = byteArrayToHexString(data);
        if (hex == null) {
            log.d("getSPS() hex is null.");
            return null;
        }

        // Without any aligned start code there is nothing to split, so null is returned.
        if (indexOfAligned(hex, FLAG_CSD, 0) >= 0) {

            String[] strAry = splitAligned(hex);

            // Scans from the end, so when several units begin with the SPS byte the last one wins:
            // for hex 0000000167AA0000000167BB the result is the bytes of 0000000167BB. A unit
            // runs up to the next start code, and the prefix is added back because splitAligned
            // strips it.
            for (int i = strAry.length - 1; i > -1; i--) {
                String str = strAry[i];
                if (str.startsWith("67")) {
                    return hexStringToByteArray(FLAG_CSD + str);
                }
            }
        }

        return null;
    }

    public static byte[] getPPS(byte[] data) {
        if (data == null) {
            log.d("getPPS() data is null.");
            return null;
        }

        String hex = byteArrayToHexString(data);
        if (hex == null) {
            log.d("getPPS() hex is null.");
            return null;
        }


        if (indexOfAligned(hex, FLAG_CSD, 0) >= 0) {

            String[] strAry = splitAligned(hex);

            // Same backwards search as getSPS, here for the last unit whose first byte is 68.
            for (int i = strAry.length - 1; i > -1; i--) {
                String str = strAry[i];
                if (str.startsWith("68")) {
                    return hexStringToByteArray(FLAG_CSD + str);
                }
            }
        }

        return null;
    }

    public static byte[] addSPS(byte[] sps, byte[] data) {
        if (sps == null && data == null) {
            log.d("addSPS() sps and data is null.");
            return null;
        }

        if (sps == null) {
            log.d("addSPS() sps is null.");
            return data;
        }

        if (data == null) {
            log.d("addSPS() data is null.");
            return sps;
        }


        // The result is a new array holding the prefix bytes and then the data bytes; when either
        // input is null the other array itself is returned, not a copy.
        byte[] ret = new byte[sps.length + data.length];
        System.arraycopy(sps, 0, ret, 0, sps.length);
        System.arraycopy(data, 0, ret, sps.length, data.length);

        return ret;
    }

    public static byte[] addPPS(byte[] pps, byte[] data) {
        if (pps == null && data == null) {
            log.d("addPPS() pps and data is null.");
            return null;
        }

        if (pps == null) {
            log.d("addPPS() pps is null.");
            return data;
        }

        if (data == null) {
            log.d("addPPS() data is null.");
            return pps;
        }


        // Same layout as addSPS: pps bytes first, then data.
        byte[] ret = new byte[pps.length + data.length];
        System.arraycopy(pps, 0, ret, 0, pps.length);
        System.arraycopy(data, 0, ret, pps.length, data.length);

        return ret;
    }

    public static String byteArrayToHexString(byte[] bytes) {
        //byte [] to hex
        if (bytes == null) {
            log.d("byteArrayToHexString() bytes is null.");
            return null;
        }

        char[] hexArray = HEX_STRING.toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives v=255 and the
            // digits F and F instead of a negative index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static byte[] hexStringToByteArray(String s) {
        //hex to byte []
        if (s == null) {
            log.d("byteArrayToHexString() s is null.");
            return null;
        }

        // Expects an even number of hex digits, two per output byte: "0000000167" gives the five
        // bytes 00, 00, 00, 01 and 67.
        int len = s.length();

        if (len < 2) {
            log.d("byteArrayToHexString() length < 2 (" + len + ")");
            return null;
        }

        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    private static int indexOfAligned(String hex, String pattern, int from) {
        int idx = hex.indexOf(pattern, from);
        // A hit at an odd offset straddles two bytes and is skipped: bytes 10 00 00 00 1F give hex
        // 100000001F, where 00000001 appears at index 1, is rejected, and the next search from
        // index 2 finds nothing, so -1 is returned.
        while (idx >= 0 && idx % 2 != 0) {
            idx = hex.indexOf(pattern, idx + 1);
        }
        return idx;
    }

    /**
     * Splits the hex text at each aligned start code and drops the codes themselves. A buffer that
     * starts with a start code yields an empty first element, and trailing empty elements are
     * removed, though at least one element is kept. For example, 0000000167AA0000000168BB00000001
     * becomes the three strings "", "67AA" and "68BB".
     */
    private static String[] splitAligned(String hex) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        int idx = indexOfAligned(hex, FLAG_CSD, 0);
        while (idx >= 0) {
            parts.add(hex.substring(start, idx));
            start = idx + FLAG_CSD.length();
            idx = indexOfAligned(hex, FLAG_CSD, start);
        }
        parts.add(hex.substring(start));
        int n = parts.size();
        while (n > 1 && parts.get(n - 1).isEmpty()) {
            n--;
        }
        return parts.subList(0, n).toArray(new String[0]);
    }

}
