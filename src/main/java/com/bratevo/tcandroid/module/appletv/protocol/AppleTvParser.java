/*
 * Decodes Apple TV response bytes into an info type, a setup code, device entries and an error
 * code, all read at fixed offsets. Byte 0 selects the info type. In an add-accessory response,
 * byte 1 chooses between a QR layout and a device-info layout. Both layouts hold a 4-byte value at
 * offset 2, a 2-byte length at 6, and that many bytes of text from 8. Each entry point checks
 * bounds with hasBytes first, and on short data it logs and leaves its outputs unchanged or stops
 * adding list items.
 */
package com.bratevo.tcandroid.module.appletv.protocol;

import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.appletv.dto.AppleTvInfoDTO;
import com.bratevo.tcandroid.module.appletv.dto.AppleTvQrCodeDTO;
import com.bratevo.tcandroid.rtp.audio.RtpAudioParser;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class AppleTvParser extends RtpAudioParser {
    private static final Logger log = new Logger(AppleTvParser.class.getSimpleName(), Logger.Levels.DEBUG);

    /**
     * True only when data holds length bytes starting at offset. The check is written as offset <=
     * data.length - length so the sum cannot overflow. Example: a 6-byte array passes (2, 4) but
     * fails (2, 6).
     */
    private static boolean hasBytes(byte[] data, int offset, int length) {
        return data != null && offset >= 0 && length >= 0 && offset <= data.length - length;
    }

    /**
     * Returns the InfoType whose value equals byte 0. It returns null for a null or empty array,
     * or for a byte that matches no type. The int value is compared with a signed byte, so only
     * values 0..127 can match.
     */
    public static AppleTvProtocol.InfoType parseGetInfoType(byte[] responseData) {
        if (!hasBytes(responseData, 0, 1)) {
            return null;
        }

        for (AppleTvProtocol.InfoType type : AppleTvProtocol.InfoType.values()) {
            if (type.getValue() == responseData[0]) {
                return type;
            }
        }

        return null;
    }

    public static boolean parseAddAccessory(byte[] responseData, AppleTvQrCodeDTO qrCodeDTO, AppleTvInfoDTO infoDTO) {
        // Byte 1 equal to 0x00 selects the QR layout. Any other value, or a response shorter than
        // two bytes, goes to parseInfo. The result says which DTO was targeted, but that DTO stays
        // unchanged if the data is too short.
        boolean hasQrCode = hasBytes(responseData, 1, 1) && responseData[1] == 0x00;

        if (hasQrCode) {
            parseQrCode(responseData, qrCodeDTO);
        } else {
            parseInfo(responseData, infoDTO);
        }

        return hasQrCode;
    }

    private static void parseQrCode(byte[] responseData, AppleTvQrCodeDTO qrCodeDTO) {
        // Needs bytes 2..7: a 4-byte setup code and a 2-byte payload length. The payload itself is
        // checked once its length is known.
        if (!hasBytes(responseData, 2, 6)) {
            log.print("parseQrCode() invalid response length");
            return;
        }

        // Server Setup Code parsing
        byte[] setupCodeByte = new byte[4];
        System.arraycopy(responseData, 2, setupCodeByte, 0, setupCodeByte.length);
        int setupCode = DBParser.ByteToInt(setupCodeByte);
        log.print("parseQrCode() setupCode : " + setupCode);

        // Server Setup Payload Length parsing
        byte[] setupPayloadLengthByte = new byte[2];
        System.arraycopy(responseData, 6, setupPayloadLengthByte, 0, setupPayloadLengthByte.length);
        int setupPayloadLength = DBParser.ByteToShort(setupPayloadLengthByte);
        log.print("parseQrCode() setupPayloadLength : " + setupPayloadLength);
        // A negative length, or one that runs past the end, fails here, so the array allocation
        // below never gets a bad size.
        if (!hasBytes(responseData, 8, setupPayloadLength)) {
            log.print("parseQrCode() invalid setupPayloadLength");
            return;
        }

        // Server Setup Payload parsing
        byte[] setupPayloadByte = new byte[setupPayloadLength];
        System.arraycopy(responseData, 8, setupPayloadByte, 0, setupPayloadByte.length);
        String setupPayload = DBParser.ByteToString(setupPayloadByte);
        log.print("parseQrCode() setupPayload : " + setupPayload);

        // Pads the number to eight digits, so 1234 becomes "00001234". Both setters run only after
        // every field has parsed, so a failed parse leaves the DTO untouched.
        qrCodeDTO.setSetupCode(String.format("%08d", setupCode));
        qrCodeDTO.setQrCode(setupPayload);
    }

    /**
     * Same byte layout as the QR branch, read as a device id and a name. The DTO is set only after
     * the name length is validated.
     */
    private static void parseInfo(byte[] responseData, AppleTvInfoDTO infoDTO) {
        if (!hasBytes(responseData, 2, 6)) {
            log.print("parseInfo() invalid response length");
            return;
        }

        // Server ID parsing
        byte[] idByte = new byte[4];
        System.arraycopy(responseData, 2, idByte, 0, idByte.length);
        int id = DBParser.ByteToInt(idByte);
        log.print("parseInfo() id : " + id);

        // Server Name Length parsing
        byte[] nameLengthByte = new byte[2];
        System.arraycopy(responseData, 6, nameLengthByte, 0, nameLengthByte.length);
        int nameLength = DBParser.ByteToShort(nameLengthByte);
        log.print("parseInfo() nameLength : " + nameLength);
        if (!hasBytes(responseData, 8, nameLength)) {
            log.print("parseInfo() invalid nameLength");
            return;
        }

        // Server Name parsing
        byte[] nameByte = new byte[nameLength];
        System.arraycopy(responseData, 8, nameByte, 0, nameByte.length);
        String name = DBParser.ByteToString(nameByte);
        log.print("parseInfo() name : " + name);

        infoDTO.setId(id);
        infoDTO.setName(name);
    }

    /**
     * Layout: bytes 1-2 hold the item count. Each item is a 4-byte id, a 2-byte name length, then
     * the name. Parsed items are appended to the caller's list, and entries already in it are
     * kept.
     */
    public static void parseTvList(byte[] responseData, ArrayList<AppleTvInfoDTO> items) {
        if (!hasBytes(responseData, 1, 2)) {
            log.print("parseTvList() invalid response length");
            return;
        }

        // Apple TV count parsing
        byte [] itemNumBytes = new byte[2];
        System.arraycopy(responseData, 1, itemNumBytes, 0, itemNumBytes.length);
        int itemNum = DBParser.ByteToShort(itemNumBytes);
        log.print("parseTvList() num : " + itemNum);

        // position marks the next unread byte and advances by 4, 2 and nameLength per item.
        // Example: one item with a 5-byte name starts at 3 and leaves position at 14.
        int position = 3;
        for (int i = 0; i < itemNum; i++) {
            // A truncated item stops the loop rather than failing the whole parse. Items already
            // added stay, so the list can hold fewer entries than the header count.
            if (!hasBytes(responseData, position, 6)) {
                log.print("parseTvList() truncated item : " + i);
                break;
            }

            // Server ID parsing
            byte[] idByte = new byte[4];
            System.arraycopy(responseData, position, idByte, 0, idByte.length);
            int id = DBParser.ByteToInt(idByte);
            log.print("parseTvList() id : " + id);
            position += idByte.length;

            // Server Name Length parsing
            byte[] nameLengthByte = new byte[2];
            System.arraycopy(responseData, position, nameLengthByte, 0, nameLengthByte.length);
            int nameLength = DBParser.ByteToShort(nameLengthByte);
            log.print("parseTvList() nameLength : " + nameLength);
            position += nameLengthByte.length;
            if (!hasBytes(responseData, position, nameLength)) {
                log.print("parseTvList() invalid nameLength");
                break;
            }

            // Server Name parsing
            byte[] nameByte = new byte[nameLength];
            System.arraycopy(responseData, position, nameByte, 0, nameByte.length);
            String name = DBParser.ByteToString(nameByte);
            log.print("parseTvList() name : " + name);
            position += nameByte.length;

            AppleTvInfoDTO info = new AppleTvInfoDTO();
            info.setId(id);
            info.setName(name);
            items.add(info);
        }
    }

    /**
     * Reads the first four bytes as an int error code. A shorter response yields UNKNOWN's value,
     * -1.
     */
    public static int parseErrorFlag(byte[] responseData) {
        if (!hasBytes(responseData, 0, 4)) {
            return AppleTvProtocol.ErrorFlag.UNKNOWN.getValue();
        }

        byte[] errorFlagByte = new byte[4];
        System.arraycopy(responseData, 0, errorFlagByte, 0, errorFlagByte.length);
        return DBParser.ByteToInt(errorFlagByte);
    }
}
