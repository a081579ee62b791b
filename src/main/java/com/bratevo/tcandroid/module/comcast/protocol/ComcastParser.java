/*
 * Decodes an error reply body into a ComcastErrorDTO. The body holds a 4-byte error code at offset
 * 0, a 2-byte message length at offset 4, and the message text from offset 6.
 */
package com.bratevo.tcandroid.module.comcast.protocol;

import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.comcast.dto.ComcastErrorDTO;
import com.bratevo.tcandroid.rtp.audio.RtpAudioParser;
import com.bratevo.tcandroid.utils.Logger;

public class ComcastParser extends RtpAudioParser {

    private static final Logger log = new Logger(ComcastParser.class.getSimpleName(), Logger.Levels.DEBUG);

    public static void parseError(byte[] dataBody, ComcastErrorDTO dto) {
        // A body shorter than the 6-byte header is rejected and the DTO is left untouched, so the
        // DTO keeps whatever values it held before.
        if (dataBody == null || dataBody.length < 6) {
            log.print("parseError() invalid body length : " + (dataBody == null ? -1 : dataBody.length));
            return;
        }

        byte[] errorCode = new byte[4];
        System.arraycopy(dataBody, 0, errorCode, 0, errorCode.length);
        int nError = DBParser.ByteToInt(errorCode);
        log.print("parseError() errorCode : " + nError);

        // Detail Message
        byte[] byteDetailMessageLength = new byte[2];
        System.arraycopy(dataBody, 4, byteDetailMessageLength, 0, byteDetailMessageLength.length);
        int detailMessageLength = DBParser.ByteToShort(byteDetailMessageLength);
        log.print("parseError() detailMessageLength : " + detailMessageLength);
        // Clamps the declared length to the bytes actually present. A 10-byte body that declares
        // 20 copies 4 bytes, and a negative length copies none.
        detailMessageLength = Math.max(0, Math.min(detailMessageLength, dataBody.length - 6));

        byte[] byteDetailMessage = new byte[detailMessageLength];
        System.arraycopy(dataBody, 6, byteDetailMessage, 0, byteDetailMessage.length);
        String detailMessage = DBParser.ByteToString(byteDetailMessage);
        log.print("parseError() detailMessage : " + detailMessage);

        dto.setErrorCode(nError);
        dto.setDetailMessage(detailMessage);
    }
}
