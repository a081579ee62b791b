/*
 * Defines the command, property, widget, event and acknowledgement codes of a protocol as enums,
 * along with a string size and a header constant. Each enum's convert1 turns an integer code into
 * a constant by matching ordinals, so a constant's position in its enum is its code. RUI_CMD and
 * RUI_SET_PROPERTIES also map a few codes outside their ordinal range onto existing constants. A
 * code with no match yields null, so every caller of convert1 must handle null.
 */
package com.bratevo.tcandroid.module.tcl.data;

public class Rui
{
    static int CMD_SIZE_STRING = 64;

    /**
     * 0xA55A is 42330, which exceeds Short.MAX_VALUE, so the cast keeps the bit pattern but the
     * stored value is -23206; widening it back to int sign-extends it to 0xFFFFA55A.
     */
    static final short CMD_HEADER_VALUE = (short)0xA55A;


    /**
     * Codes are ordinals, so adding, removing or reordering a constant changes the code of every
     * constant after it.
     */
    public enum RUI_CMD
    {
        CMD_Dummy,
        CMD_Launch,
        CMD_Heartbeat,
        CMD_Message,
        CMD_StartPage,
        CMD_PageBackground,
        CMD_SetPage,
        CMD_Signal,
        CMD_GetValue,
        CMD_CGtkLabel,
        CMD_CGtkImage,
        CMD_CGtkButton,
        CMD_CGtkMultiButton,
        CMD_CGtkList,
        CMD_CGtkProgress,
        CMD_CGtkHScale,
        CMD_CGtkScroll,
        CMD_AddChild,
        CMD_SetValue,
        CMD_SetContent,
        CMD_GtkButton,
        CMD_GtkLabel,
        CMD_GtkEntry,
        CMD_GtkFrame,
        CMD_GtkProgressBar,
        CMD_CGtkHKey,
        CMD_SetHKey,
        CMD_ActivateHKey,
        CMD_Notification,
        CMD_OpenKeyboard,
        CMD_ReturnKeyboard,
        CMD_DevCmd,
        CMD_Handshake,
        CMD_CloseModule,
        CMD_END;

        /**
         * Code 80 is checked first and gives CMD_CloseModule. Every other code is matched by a
         * linear search over ordinals, so 0 to 34 resolve; 33 also gives CMD_CloseModule and 34
         * gives CMD_END. Anything else, negatives included, returns null.
         */
        public static RUI_CMD convert1(int value)
        {
            if (value == 80)
            {
                return CMD_CloseModule;
            }

            for (RUI_CMD v : values())
            {
                if (v.ordinal() == value)
                {
                    return v;
                }
            }
            return null;
        }
    }


    public enum RUI_SET_PROPERTIES
    {
        PDUMMY,
        PTEXT,
        PVISIBLE,

        PPOSITION,

        PIMAGE_NORMAL,
        PIMAGE_PRESSED,
        PIMAGE,
        PIMAGE_BACKGROUND,
        PIMAGE_ITEM,
        PIMAGE_SELECTED,

        PSELECTED_CHILD,
        PSTATE,
        PPROGRESS,

        PRECTSIZE,

        PFONT_STRING,
        POFFSET,
        PHALIGN,
        PVALIGN,
        PDIRECTION,
        PMODE,

        PBACKONTOP,
        PLISTDATASTART,
        PLISTDATAEND,
        PLISTDATAPRINT,
        PISLIST,

        PNORMAL_STATE,
        PHIGHLIGHT_STATE,
        PDISABLED_STATE,

        PFONT_FAMILY,
        PFONT_SIZE,
        PBOLD,
        PITALICS,
        PFONT_COLOR,
        PDROPSHADOW_ACTIVATE,
        PDROPSHADOW_COLOR,
        PLISTCLEAR,
        PLOCK,
        PUNLOCK,
        PEND,
        PLAY_BEEP,

        PIMAGE_MAIN_BGIMG_CURRENT,
        PIMAGE_MAIN_BGIMG_DISPLAYED,
        PIMAGE_MAIN_BGIMG_DEFAULT,
        PIMAGE_MAIN_BGIMG_QUEUED,

        KIOSK_BGIMG_BLUR,
        KIOSK_NOWPLAY_TEXT,
        KIOSK_CORE_AREA_COLOR,

        /**
         * Properties that UpdateData handles. Kept after the others so no earlier code moves;
         * their wire codes are their ordinals, 47 to 51.
         */
        PSTATE_INDEX,
        PIMAGE_STATE,
        PPOS_INDEX,
        PRESIZE_FILTER,
        PBACKGROUNDTOP;

        public static RUI_SET_PROPERTIES convert1(int value)
        {
            // Codes 100 to 103 map in order to the four main background image constants, whose
            // ordinals are 40 to 43, so both 100 and 40 give PIMAGE_MAIN_BGIMG_CURRENT.
            if (value >= 100 && value <= 103) {
                if (value == 100) {
                    return PIMAGE_MAIN_BGIMG_CURRENT;
                } else if (value == 101) {
                    return PIMAGE_MAIN_BGIMG_DISPLAYED;
                } else if (value == 102) {
                    return PIMAGE_MAIN_BGIMG_DEFAULT;
                } else {
                    return PIMAGE_MAIN_BGIMG_QUEUED;
                }
            }

            // Likewise 120 to 122 map to the three kiosk constants at ordinals 44 to 46; for
            // example, 121 gives KIOSK_NOWPLAY_TEXT, as does 45 through the loop below.
            if (value >= 120 && value <= 122)
            {
                if (value == 120)
                    return KIOSK_BGIMG_BLUR;
                else if (value == 121)
                    return KIOSK_NOWPLAY_TEXT;
                else
                    return KIOSK_CORE_AREA_COLOR;
            }

            // Any other value from 0 to 51 resolves by ordinal. Values from 52 to 99, from 104 to
            // 119, and above 122 return null.
            for (RUI_SET_PROPERTIES v : values())
            {
                if (v.ordinal() == value) return v;
            }
            return null;
        }
    }


    public enum RUI_WIDGETS
    {
        WIDGET_DUMMY,
        WIDGET_CBUTTON,
        WIDGET_CMULTIBUTTON,
        WIDGET_CLIST,
        WIDGET_CHSCALE,
        WIDGET_CSCROLL,
        WIDGET_VSCROLL,
        WIDGET_CLABEL,
        WIDGET_CIMAGE,
        WIDGET_CPROGRESS,
        WIDGET_VPROGRESS,

        WIDGET_BUTTON,
        WIDGET_LABEL,
        WIDGET_ENTRY,
        WIDGET_FRAME,
        WIDGET_PROGRESSBAR,
        WIDGET_UNDEFINED,

        WIDGET_CHKEY,
        WIDGET_CIRIND,
        WIDGET_CBATIND,
        WIDGET_CNETIND,
        WIDGET_CGESTURE,

        WIDGET_END;

        /**
         * This is a linear search over ordinals: 0 to 22 resolve, with 22 being WIDGET_END, and
         * any other code returns null.
         */
        public static RUI_WIDGETS convert1(int value)
        {
            for (RUI_WIDGETS v : values())
            {
                if (v.ordinal() == value) return v;
            }
            return null;
        }
    }


    public enum RUI_WIDGET_EVENTS
    {
        WIDGET_DUMMY,
        WIDGET_CLICK,
        WIDGET_PRESS,
        WIDGET_RELEASE,
        WIDGET_UPDATE;

        /**
         * Codes 0 to 4 resolve by ordinal, for example 1 to WIDGET_CLICK; other codes return null.
         */
        public static RUI_WIDGET_EVENTS convert1(int value)
        {
            for (RUI_WIDGET_EVENTS v : values())
            {
                if (v.ordinal() == value) return v;
            }
            return null;
        }
    }


    public enum RUI_ACK
    {
        ACK_TYPE_INT_DUMMY,
        ACK_TYPE_INT,
        CMD_TYPE_END;


        /**
         * Codes 0 to 2 resolve by ordinal, so 2 gives CMD_TYPE_END; other codes return null.
         */
        public static RUI_ACK convert1(int value)
        {
            for (RUI_ACK v : values())
            {
                if (v.ordinal() == value) {
                    return v;
                }
            }
            return null;
        }
    }
}
