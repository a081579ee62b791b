/*
 * Builds and parses the packets exchanged with the server, and converts fields to and from bytes.
 * A packet is a 4-byte little-endian length, a 2-byte id, variable arguments and a 1-byte
 * checksum; the length counts everything after itself. RequestPacketFormat validates an incoming
 * buffer through isCheckSum, which first checks the length against the buffer, then splits out the
 * id and arguments. RespnsePacketFormat does the reverse, filling in the length and the checksum.
 * The other helpers encode strings as URL-encoded text ended by a tab and numbers as little-endian
 * bytes, and convert bytes to hex or dotted-decimal text.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;

public class CommandFormat
{
    //----------------------------------------------------------------------
    // Length
    // Length는 Length 필드 뒤(ID, Parameter, CheckSum)의 길이를 나타낸다.
    public static final int COMMAND_FORMAT_LENGTH_SIZE = 4;
    /**
     * The length bytes sit at offsets 0 to 3, least significant first; the id follows at 4 and 5,
     * and arguments start at 6.
     */
    private static final int COMMAND_FORMAT_LENGTH_FIRST_POS = 0;
    private static final int COMMAND_FORMAT_LENGTH_SECOND_POS = 1;
    private static final int COMMAND_FORMAT_LENGTH_THREE_POS = 2;
    private static final int COMMAND_FORMAT_LENGTH_FOUR_POS = 3;

    //----------------------------------------------------------------------
    // ID
    // ID는 패킷의 Command를 나타낸다.
    public static final int COMMAND_FORMAT_ID_SIZE = 2;
    private static final int COMMAND_FORMAT_ID_FIRST_POS = 4;
    private static final int COMMAND_FORMAT_ID_SECOND_POS = 5;

    //----------------------------------------------------------------------
    // Parameter
    // Argument 가변 길이.
    private static final int COMMAND_FORMAT_ARGUMENTS_POS = COMMAND_FORMAT_ID_FIRST_POS + COMMAND_FORMAT_ID_SIZE;

    //----------------------------------------------------------------------
    // CheckSum
    // CheckSum은 Length, ID, Parameter를 더한 값의 하위 1Byte 값이다.
    public static final int COMMAND_FORMAT_CHECKSUM_SIZE = 1;

    //----------------------------------------------------------------------
    // Command Format Class
    //----------------------------------------------------------------------
    public static class PacketFormat
    {
        /**
         * RespnsePacketFormat reads mId[0] and mId[1] and treats null arguments as none.
         */
        public byte[] mId = null; // 2Byte
        public byte[] mArguments = null; // Argument 데이터 - 가변 길이

        public PacketFormat(byte[] id, byte[] arguments)
        {
            mId = id;
            mArguments = arguments;
        }
    }

    //----------------------------------------------------------------------
    // Length를 읽어서 Integer값으로 변경하다.
    public static int getLength(ByteBuffer packet)
    {
        int length = 0;
        // Little-endian, so bytes 03 00 00 00 give 3. A top byte of 0x80 or more makes the result
        // negative, which hasValidLength rejects.
        length = ((packet.get(COMMAND_FORMAT_LENGTH_FIRST_POS) & 0xff) << 0) | ((packet.get(COMMAND_FORMAT_LENGTH_SECOND_POS) & 0xff) << 8) | ((packet.get(COMMAND_FORMAT_LENGTH_THREE_POS) & 0xff) << 16) | ((packet.get(COMMAND_FORMAT_LENGTH_FOUR_POS) & 0xff) << 24);
        return length;
    }

    //----------------------------------------------------------------------
    // ID를 읽어온다.
    public static byte[] getId(ByteBuffer packet)
    {
        byte[] data = new byte[] { packet.get(COMMAND_FORMAT_ID_FIRST_POS), packet.get(COMMAND_FORMAT_ID_SECOND_POS) };
        return data;
    }

    //----------------------------------------------------------------------
    // Parameter를 읽어 온다.
    public static byte[] getArguments(ByteBuffer packet)
    {
        // Length - ID(2byte) - CheckSum(1byte)
        byte[] data = new byte[getLength(packet) - (COMMAND_FORMAT_ID_SIZE + COMMAND_FORMAT_CHECKSUM_SIZE)];
        // The argument count is the length minus the id and checksum, so a length of 3 gives an
        // empty array. Callers must validate the length first, as RequestPacketFormat does through
        // isCheckSum.
        int endPos = COMMAND_FORMAT_ARGUMENTS_POS + data.length;
        for(int i = 0, k = COMMAND_FORMAT_ARGUMENTS_POS; k < endPos; ++k, ++i)
            data[i] = packet.get(k);
        return data;
    }

    //----------------------------------------------------------------------
    // CheckSum을 비교한다.
    // 일치: true, 불일치: false
    public static boolean isCheckSum(ByteBuffer packet)
    {
        if(!hasValidLength(packet))
            return false;

        boolean isCheck = true;
        // The checksum is the last byte the length covers. Example: 03 00 00 00 01 02 06 has
        // length 3, so the checksum is at index 6 and indices 0 to 5 are summed.
        int endPos = COMMAND_FORMAT_LENGTH_SIZE + getLength(packet);
        int totalSize = endPos - COMMAND_FORMAT_CHECKSUM_SIZE;
        byte checkSum = packet.get(totalSize);
        byte totalBytes = 0;
        for(int i = 0; i < totalSize; ++i)
        {
            byte temp = packet.get(i);
            // Byte addition wraps and keeps only the low 8 bits; in the example 3+1+2 = 6 matches.
            totalBytes += temp;
        }

        if(checkSum != totalBytes)
            isCheck = false;
        return isCheck;
    }

    // Length 필드가 ID, CheckSum을 포함하고 버퍼 범위 안에 있는지 확인한다.
    private static boolean hasValidLength(ByteBuffer packet)
    {
        // The four length bytes must exist before getLength can read them.
        if(packet == null || packet.limit() < COMMAND_FORMAT_LENGTH_SIZE)
            return false;
        int length = getLength(packet);
        // Rejects negative lengths and any length too short for an id and a checksum.
        if(length < COMMAND_FORMAT_ID_SIZE + COMMAND_FORMAT_CHECKSUM_SIZE)
            return false;
        // The packet must end within the buffer's limit; bytes after the packet end but before the
        // limit are ignored.
        return length <= packet.limit() - COMMAND_FORMAT_LENGTH_SIZE;
    }

    //----------------------------------------------------------------------
    // Command Format Class : ReturnString
    // String데이터는 마지막 "\t"값은 무시하고, 또한 URLDecoder 변경 디코딩.
    //----------------------------------------------------------------------
    public static class ReturnString
    {
        public String mReturnString = null;
        /**
         * Counts the bytes consumed, including the trailing tab, so the caller can move on to the
         * next field.
         */
        public int mReturnStringBytesLength = 0;

        public ReturnString(String str, int length)
        {
            mReturnString = str;
            mReturnStringBytesLength = length;
        }
    }

    //--------------------------------------------------------------------
    // String데이터는 "\t"을 붙이고, 또한 URLEncoder 변경 데이터.
    // Client - Server간 String 데이터 변경할 경우
    //--------------------------------------------------------------------
    public static byte[] makeBytesForString(String str)
    {
        try
        {
            // Null and empty strings give just the tab; a string of only spaces also gives just
            // the tab after trimming.
            if((str == null) || (str != null && str.length() <= 0))
                return "\t".getBytes("UTF-8");
            // URLEncoder escapes a tab as %09 and a space as '+', so the only raw tab is the
            // terminator.
            return (URLEncoder.encode(str.trim(), "UTF-8") + "\t").getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static ReturnString makeStringForBytes(byte[] packet, int sPos)
    {
        ReturnString rs = new ReturnString(null, 0);

        // Scans from sPos for the first tab (0x09). If none is found, the result keeps a null
        // string and a length of 0.
        int totalBytesLength = packet.length;
        int countBytesLength = 0;
        for(int i = sPos; i < totalBytesLength; ++i)
        {
            ++countBytesLength;
            if(packet[i] != 0x09)
                continue;

            try
            {
                rs.mReturnStringBytesLength = countBytesLength;
                // Decodes the bytes before the tab. Example: 61 2B 62 09 at sPos gives length 4
                // and "a b", because '+' decodes to a space.
                rs.mReturnString = URLDecoder.decode(new String(packet, sPos, countBytesLength - 1, "UTF-8"), "UTF-8");
            }
            catch(UnsupportedEncodingException e)
            {
                e.printStackTrace();
                rs.mReturnStringBytesLength = countBytesLength;
                rs.mReturnString = new String(packet, sPos, countBytesLength - 1);
            }
            break;
        }
        return rs;
    }

    public static String makeNetworkStringForBytes(byte[] packet, int sPos, int iSize)
    {
        String strResult = null;
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < iSize; ++i)
        {
            if (i!=0)
                sb.append(".");
            sb.append(String.valueOf(packet[sPos++] & 0xff));
        }
        strResult = sb.toString();        
        return (strResult==null || (strResult!=null && strResult.length()<=0))? null : strResult.toString();
    }
    
    //--------------------------------------------------------------------
    // int(Integer) 데이터형 변경. Client - Server간 데이터 변경할 경우
    //--------------------------------------------------------------------
    public static byte[] makeBytesForInt(int data, int size)
    {
        // Writes size bytes, least significant first. Example: 0x01020304 with size 4 gives 04 03
        // 02 01, and with size 2 keeps only 04 03.
        byte[] result = new byte[size];
        for(int i = 0; i < size; ++i)
        {
            if(i == 0)
            {
                result[i] = (byte)data;
                continue;
            }
            result[i] = ((byte)(data >> 8 * i));
        }
        return result;
    }

    public static int makeIntForBytes(byte[] packet, int sPos, int iSize)
    {
        // Reverses makeBytesForInt: byte i is masked to 0 to 255 and shifted 8*i bits, so 34 12
        // with iSize 2 gives 0x1234.
        int nResult = 0;
        for(int i = 0; i < iSize; ++i)
        {
            if(i == 0)
            {
                nResult |= (packet[sPos + i] & 0xff);
                continue;
            }
            nResult |= ((packet[sPos + i] & 0xff) << (8 * i));
        }
        return nResult;
    }

    //--------------------------------------------------------------------
    // Long(64BIT) 데이터형 변경. Client - Server간 데이터 변경할 경우
    //--------------------------------------------------------------------
    public static byte[] makeBytesForLong(long data, int size)
    {
        byte[] result = new byte[size];
        for(int i = 0; i < size; ++i)
        {
            if(i == 0)
            {
                result[i] = (byte)data;
                continue;
            }
            result[i] = (byte)((data >> 8 * i) & 0xffL);
        }
        return result;
    }

    public static long makeLongForBytes(byte[] packet, int sPos, int iSize)
    {
        long nResult = 0;
        for(int i = 0; i < iSize; ++i)
        {
            if(i == 0)
            {
                // 0xffL widens each byte to an unsigned long before the shift, so bytes 4 to 7
                // reach the upper 32 bits.
                nResult |= (0xffL & packet[sPos + i]);
                continue;
            }
            nResult |= ((0xffL & packet[sPos + i]) << (8 * i));
        }
        return nResult;
    }

    //--------------------------------------------------------------------
    // byte[] 데이터 String형 16진수로 변경
    //--------------------------------------------------------------------
    public static byte[] makeBytesHexToByteArray(String hex)
    {
        byte[] nbyteBuffer = null;
        if(hex == null || (hex != null && hex.length() == 0))
            return nbyteBuffer;

        // Two hex digits make one byte, and the halving drops an odd final digit. Example: "0aff"
        // gives 0A FF.
        nbyteBuffer = new byte[hex.length() / 2];
        for(int i = 0; i < nbyteBuffer.length; ++i)
        {
            int pos = i * 2;
            nbyteBuffer[i] = (byte)Integer.parseInt(hex.substring(pos, pos + 2), 16);
        }
        return nbyteBuffer;
    }

    public static String makeStringByteArrayToHex(byte[] rawHex)
    {
        String strBuffer = null;
        if(rawHex == null || (rawHex != null && rawHex.length == 0))
            return strBuffer;

        StringBuffer sb = new StringBuffer(rawHex.length * 2);
        for(int i = 0; i < rawHex.length; i++)
        {
            // Prefixing a 0 and keeping the last two characters pads each byte to two lowercase
            // digits: 0x0a gives "0a", and 0xff gives "ff".
            String hex = "0" + Integer.toHexString((rawHex[i] & 0xff));
            sb.append(hex.substring(hex.length() - 2));
        }

        strBuffer = sb.toString();
        return strBuffer;
    }

    //--------------------------------------------------------------------
    // Request or Reponse Command Format
    //--------------------------------------------------------------------

    // 패킷 확인하고 id / argument 반환
    public static PacketFormat RequestPacketFormat(ByteBuffer packet)
    {
        // isCheckSum also validates the length field, so getArguments below reads only inside the
        // buffer.
        boolean checksum = isCheckSum(packet);
        if(checksum == false)
            return null;

        byte[] id = getId(packet);
        byte[] arguments = getArguments(packet);
        PacketFormat pf = new PacketFormat(id, arguments);
        return pf;
    }

    public static byte[] RespnsePacketFormat(PacketFormat packet)
    {
        if(packet == null)
            return null;

        // CheckSum Size + ID
        int totalBytesLength = COMMAND_FORMAT_CHECKSUM_SIZE + COMMAND_FORMAT_ID_SIZE;

        // 데이터가 있을경우 데이터를 더함.
        if(packet.mArguments != null)
            totalBytesLength += packet.mArguments.length; // ArgumentsData Length

        // The length counts the checksum, id and arguments. With no arguments it is 3, written as
        // 03 00 00 00.
        byte[] lengthN = makeBytesForInt(totalBytesLength, COMMAND_FORMAT_LENGTH_SIZE);
        byte[] data = new byte[totalBytesLength + COMMAND_FORMAT_LENGTH_SIZE];
        byte chk = 0;
        // One pass fills each slot by position and adds it to chk, so when the last slot is
        // reached chk holds the byte sum of all earlier slots. Example: id 01 02 with no arguments
        // gives 03 00 00 00 01 02 06. mId must hold at least 2 bytes.
        for(int i = 0, k = 0; data.length > k; ++k)
        {
            // Length
            if(k == 0)
                data[k] = lengthN[0];
            else if(k == 1)
                data[k] = lengthN[1];
            else if(k == 2)
                data[k] = lengthN[2];
            else if(k == 3)
                data[k] = lengthN[3];

            // ID
            else if(k == 4)
                data[k] = packet.mId[0];
            else if(k == 5)
                data[k] = packet.mId[1];

            // CheckSum
            else if(k == data.length - 1)
                data[k] = chk;

            // arguments
            else
            {
                // Arguments fill the slots from 6 up to the checksum in order, with i counting
                // them apart from k.
                data[k] = packet.mArguments[i];
                ++i;
            }
            chk += data[k];
        }
        return data;
    }
}
