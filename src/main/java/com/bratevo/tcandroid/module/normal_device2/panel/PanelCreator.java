/*
 * Base for device-screen panels: addPanel stores the main module, panel data and type, and creates
 * a gesture detector whose listener calls the subclass's runModule once per press. The lookup
 * helpers find page buttons by ui_id and read their hidden code, where 1 means hidden and 2 means
 * disabled, and a ui_id with no matching button counts as both. setText draws a button's label and
 * color onto a TextView.
 */
package com.bratevo.tcandroid.module.normal_device2.panel;

import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.normal_device2.data.PanelDTO;
import com.bratevo.tcandroid.utils.Logger;

public abstract class PanelCreator {
    /**
     * The runtime subclass name, so each panel type logs under its own tag.
     */
    private final String TAG = getClass().getSimpleName();

    protected NormalDeviceMainModule2 pMain;
    protected Logger log;

    protected PanelDTO panelInfo;

    GestureDetectorCompat gestureDetector;
    int btn_id = -1;
    int panelType;

    /**
     * Pixel counts for 1 dp and 1.5 dp, truncated toward zero by the int cast.
     */
    int margin1DP = (int) ClassCommon.dpChangeToPx(1.0f);
    int margin1dot5DP = (int) ClassCommon.dpChangeToPx(1.5f);

    public void addPanel(NormalDeviceMainModule2 Main, ViewGroup container, PanelDTO panelInfo, int panelType) {
        log = new Logger(TAG, Logger.Levels.DEBUG);

        this.pMain = Main;
        this.panelInfo = panelInfo;
        this.panelType = panelType;
        gestureDetector = new GestureDetectorCompat(Main.getActivity(), new CustomGestureListener());

    }

    /**
     * Does the same setup as the overload above; backgroundView is not used here and is left to
     * subclasses.
     */
    public void addPanel(NormalDeviceMainModule2 Main, ViewGroup container, View backgroundView, PanelDTO panelInfo, int panelType) {
        log = new Logger(TAG, Logger.Levels.DEBUG);

        this.pMain = Main;
        this.panelInfo = panelInfo;
        this.panelType = panelType;
        gestureDetector = new GestureDetectorCompat(Main.getActivity(), new CustomGestureListener());

    }

    private class CustomGestureListener implements GestureDetector.OnGestureListener {
        /**
         * True once runModule has fired for the current press, and reset by onDown. Whichever of
         * onShowPress and onSingleTapUp comes first runs the module and the other is skipped, so a
         * press that reaches both still runs it once.
         */
        private boolean mIsCallbacked = true;

        @Override
        public boolean onDown(MotionEvent e) {
            mIsCallbacked = false;
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (!mIsCallbacked) {
                mIsCallbacked = true;
                runModule();
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!mIsCallbacked) {
                mIsCallbacked = true;
                runModule();
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }

    }

    abstract void runModule();

    /**
     * hidden == 1 means hidden. This overload compares the number's decimal text, so 3 matches
     * ui_id "3", and an unmatched id returns true.
     */
    public boolean isHidden(int uiId) {
        for (TC_CoreModel.Pages_Buttons button : panelInfo.page.buttons) {
            if (button.ui_id.equals(String.valueOf(uiId))) {
                return button.hidden != 1 ? false : true;
            }
        }

        return true;
    }

    public boolean isHiddenOrDisable(int uiId) {
        for (TC_CoreModel.Pages_Buttons button : panelInfo.page.buttons) {
            if (button.ui_id.equals(String.valueOf(uiId))) {
                // Code 2, disabled, also counts here.
                return button.hidden == 1 || button.hidden == 2 ? true : false;
            }
        }

        return true;
    }

    public boolean isHidden(String uiId) {
        for (TC_CoreModel.Pages_Buttons button : panelInfo.page.buttons) {
            if (button.ui_id.equals(uiId)) {
                return button.hidden != 1 ? false : true;
            }
        }

        return true;
    }

    public boolean isDisable(int uiId) {
        for (TC_CoreModel.Pages_Buttons button : panelInfo.page.buttons) {
            if (button.ui_id.equals(String.valueOf(uiId))) {
                // Only hidden == 2 counts as disabled, so a hidden button (1) reports false.
                return button.hidden != 2 ? false : true;
            }
        }

        return true;
    }

    public boolean isDisable(String uiId) {
        for (TC_CoreModel.Pages_Buttons button : panelInfo.page.buttons) {
            if (button.ui_id.equals(uiId)) {
                return button.hidden != 2 ? false : true;
            }
        }

        return true;
    }

    public void setText(TextView textView, TC_CoreModel.Pages_Buttons button) {
        // hidden_text == 1 keeps the button but leaves its label empty.
        textView.setText(button.hidden_text == 1 ? "" : button.name);

        // A color of 0 is treated as unset and drawn white.
        if (button.color == 0) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(button.color);
        }

        textView.setTypeface(pMain.mFontNormal);

        // These setters exist from API 23 (M); simple breaking without hyphenation wraps long
        // labels without inserting hyphens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            textView.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        }
    }

}
