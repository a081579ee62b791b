/*
 * Groups the constants used by the panel layout data, nested by kind so callers write
 * NormalDevice2Consts.GROUP.NAME. PANEL_TYPE enumerates panel kinds. PANEL_N_TYPE values are
 * column capacities: NormalDevice2DTO.panelType defaults to PANEL_3, and getPageCount compares
 * running column totals against it. The remaining groups hold per-button int tags; within this
 * class no tag value repeats across groups.
 */
package com.bratevo.tcandroid.module.normal_device2.data;

public class NormalDevice2Consts {

    /**
     * Single-letter string labels A through F, unlike every other group here, which holds int
     * values.
     */
    public static class OTHER_COMMAND_COMPONENT {
        public static final String A = "A";
        public static final String B = "B";
        public static final String C = "C";
        public static final String D = "D";
        public static final String E = "E";
        public static final String F = "F";
    }

    public static class COLORED_COMPONENT {
        public static final int TAG_NAV_A_YELLOW = 548;
        public static final int TAG_NAV_B_BLUE = 549;
        public static final int TAG_NAV_C_RED = 550;
        public static final int TAG_NAV_D_GREEN = 551;
    }

    public static class GUIDE_COMPONENT {
        public static final int TAG_NAV_GUIDE = 304;
        public static final int TAG_NAV_MENU = 305;
        public static final int TAG_NAV_INFO = 306;
        public static final int TAG_NAV_EXIT = 307;
    }

    public static class NAVIGATION_COMPONENT {
        public static final int TAG_NAV_LEFT = 320;
        public static final int TAG_NAV_RIGHT = 321;
        public static final int TAG_NAV_UP = 322;
        public static final int TAG_NAV_DOWN = 323;
        public static final int TAG_NAV_ENTER = 324;
    }

    public static class CHANNEL_COMPONENT {
        public static final int PREV = 278;
        public static final int CH_UP = 279;
        public static final int CH_DOWN = 280;
    }

    /**
     * TAG_KEYPAD_ENTER is 348, not 347, so keypad tags are not one contiguous run upward from 336.
     */
    public static class NUMERIC_COMPONENT{
        public static final int TAG_KEYPAD_0 = 336;
        public static final int TAG_KEYPAD_1 = 337;
        public static final int TAG_KEYPAD_2 = 338;
        public static final int TAG_KEYPAD_3 = 339;
        public static final int TAG_KEYPAD_4 = 340;
        public static final int TAG_KEYPAD_5 = 341;
        public static final int TAG_KEYPAD_6 = 342;
        public static final int TAG_KEYPAD_7 = 343;
        public static final int TAG_KEYPAD_8 = 344;
        public static final int TAG_KEYPAD_9 = 345;
        public static final int TAG_KEYPAD_SPECIAL = 346;
        public static final int TAG_KEYPAD_ENTER = 348;
    }

    public static class TRANSPORT_COMPONENT{
        public static final int PLAY = 288;
        public static final int STOP = 289;
        public static final int PAUSE = 291;
        public static final int REWIND = 292;
        public static final int FORWARD = 293;
        public static final int NEXT = 294;
        public static final int BACK = 295;
        public static final int RECORD = 296;
    }

    /**
     * Values run from 1 to 12 in sequence, with QUICK_BAR set apart at 99, so a range check of
     * 1..12 would leave QUICK_BAR out.
     */
    public static class PANEL_TYPE{
        public static final int NUMERIC_KEYPAD = 1;
        public static final int CHANNEL = 2;
        public static final int NAVIGATION = 3;
        public static final int GUIDE = 4;
        public static final int COLORED_BUTTON_ABCD = 5;
        public static final int COLORED_BUTTON_RGYB = 6;
        public static final int TRANSPORT = 7;
        public static final int OTHER_COMMANDS = 8;
        public static final int CUSTOM = 9;
        public static final int MOTION = 10;
        public static final int SPACER = 11;
        public static final int PAGE_BREAK = 12;
        public static final int QUICK_BAR = 99;
    }

    /**
     * Number of columns one page may hold. getPageCount starts a new page when adding a panel's
     * columnCount would go past the chosen value.
     */
    public static class PANEL_N_TYPE{
        public static final int PANEL_6 = 6;
        public static final int PANEL_3 = 3;
        public static final int PANEL_9 = 9;
    }

}
