/*
 * Defines the numeric codes used in Apple TV remote messages and a single send entry point.
 * Command values identify a message through a request's command number. AppleTvParser compares
 * InfoType and ErrorFlag values against decoded response fields, and Control lists the remote key
 * codes. send logs the command name and hands the request and listener to the shared
 * NetworkManager instance.
 */
package com.bratevo.tcandroid.module.appletv.protocol;

import com.bratevo.tcandroid.network.NetworkListener;
import com.bratevo.tcandroid.network.NetworkManager;
import com.bratevo.tcandroid.utils.Logger;

public class AppleTvProtocol {
    private static final Logger log = new Logger(AppleTvProtocol.class.getSimpleName(), Logger.Levels.DEBUG);

    //============================================================================================================
    // Commands
    //============================================================================================================
    public enum Command {
        /**
         * Values run consecutively from 8500. AppleTvRequest.getCommand maps a raw number back to
         * a constant by linear search, so the values must stay unique.
         */
        APPLE_REMOTE_ACK                (8500),
        APPLE_REMOTE_NACK               (8501),
        APPLE_REMOTE_GET_INFO           (8502),
        APPLE_REMOTE_SET_APPLE_TV       (8503),
        APPLE_REMOTE_SET_CONTROL        (8504),
        APPLE_REMOTE_START_SIRI         (8505),
        APPLE_REMOTE_CONTROL_ERROR      (8506);

        int value;

        Command(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    //============================================================================================================
    // Defines
    //============================================================================================================

    public enum InfoType {
        /**
         * Matched against the first response byte in parseGetInfoType, so each value must lie in
         * 0..127 to be reachable.
         */
        ADD_ACCESSORY       (0x01),
        APPLE_TV_LIST       (0x02);

        int value;

        InfoType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum Control {
        MENU                (0x01),
        PLAY_PAUSE          (0x02),
        TV_HOME             (0x03),
        SELECT              (0x04),
        ARROW_UP            (0x05),
        ARROW_RIGHT         (0x06),
        ARROW_DOWN          (0x07),
        ARROW_LEFT          (0x08),
        VOLUME_UP           (0x09),
        VOLUME_DOWN         (0x0A),
        SIRI                (0x0B),
        POWER               (0x0C),
        GENERIC             (0x0D),
        RESET               (0x62),
        FACTORY_DEFAULT     (0x63);

        int value;

        Control(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum ErrorFlag {
        /**
         * UNKNOWN (-1) is what parseErrorFlag returns for a response shorter than four bytes, so
         * real codes must not use -1.
         */
        UNKNOWN             (-1),
        FAIL                (0x01),
        NO_ADD_ACCESSORY    (0x02);

        int value;

        ErrorFlag(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    //============================================================================================================
    // Client
    //============================================================================================================

    public static void send(AppleTvRequest request, NetworkListener networkListener) {
        // getCommand() has to map to a known Command here, since name() is called on its result
        // before the request is handed on.
        log.print("send() AppleTvRequest command : " + request.getCommand().name());
        NetworkManager.getInstance().send(request, networkListener);
    }
}
