/*
 * Groups the Comcast command set. send passes a ComcastRequest and the caller's listener to the
 * shared NetworkManager, and the nested enums map command, remote-key and error names to their
 * integer codes. A ComcastRequest carries a Command as its numeric cmd. The error popup compares
 * ErrorCode values with the code held in its error DTO to choose its text.
 */
package com.bratevo.tcandroid.module.comcast.protocol;

import com.bratevo.tcandroid.network.NetworkListener;
import com.bratevo.tcandroid.network.NetworkManager;
import com.bratevo.tcandroid.utils.Logger;

public class ComcastProtocol {
    private static final String TAG = ComcastProtocol.class.getSimpleName();

    private static final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    public static void send(ComcastRequest request, NetworkListener networkListener) {

        // The log uses the request's Command name, so the request must hold a cmd that matches a
        // Command value before it is sent.
        log.print("send() ComcastRequest command : " + request.getCommand().name());

        NetworkManager.getInstance().send(request, networkListener);
    }

    /**
     * MDSC Command
     */
    public enum Command {
        /**
         * Values 8600 to 8603 are stored as the request's cmd by ComcastRequest.setCommand, and
         * getCommand maps them back by value.
         */
        URC_MDSC_ACK(8600),
        URC_MDSC_NACK(8601),

        URC_MDSC_SET_CTRL(8602),
        URC_MDSC_SET_VOICE_CTRL(8603),
        ;

        int value;

        Command(int nValue)
        {
            value = nValue;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * MDSC Control
     */
    public enum Control {
        CHANNEL_UP(0x117),
        CHANNEL_PREV(0x116),
        CHANNEL_DOWN(0x118),
        KEYPAD_1(0x151),
        KEYPAD_2(0x152),
        KEYPAD_3(0x153),
        KEYPAD_4(0x154),
        KEYPAD_5(0x155),
        KEYPAD_6(0x156),
        KEYPAD_7(0x157),
        KEYPAD_8(0x158),
        KEYPAD_9(0x159),
        KEYPAD_0(0x150),

        XFINITY(0x131),
        GUIDE(0x130),
        INFO(0x132),

        BACK(0x133),
        LEFT(0x140),
        RIGHT(0x141),
        UP(0x142),
        DOWN(0x143),
        SELECT(0x144),

        A(0x224),
        B(0x225),
        C(0x226),
        D(0x227),

        PLAY(0x120),
        PAUSE(0x123),
        REWIND(0x124),
        FORWARD(0x125),
        RECORD(0x128),
        MIC(0x30),
        REPLAY(0x127),
        LIVE(0x126),

        PAGE_UP(0x851),
        PAGE_DOWN(0x850),
        ;

        int value;

        Control(int nValue)
        {
            value = nValue;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * MDSC Error Code
     */
    public enum ErrorCode {
        /**
         * Each title is used as a popup heading. UNKNOWN_ERROR's title also covers any code other
         * than UNABLE_TO_CONNECT, with the actual code appended.
         */
        UNABLE_TO_CONNECT(100, "Unable to Connect"),
        UNKNOWN_ERROR(300, "Unknown Error");

        int value;
        String title;

        ErrorCode(int nValue, String title)
        {
            value = nValue;
            this.title = title;
        }

        public int getValue()
        {
            return value;
        }
        public String getTitle()
        {
            return title;
        }
    }
}
