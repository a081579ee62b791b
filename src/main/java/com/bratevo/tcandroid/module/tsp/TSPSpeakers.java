/*
 * Shows and changes three speaker levels (center, rears and subwoofer), each as a row with minus
 * and plus buttons and a seek bar running from 0 to MAX_SPEAKER_LEVEL. On resume, a runnable
 * handed to pMain reads the device state into pMain.struTspInfo and sets which rows are enabled.
 * It then refreshes the page, or quits and shows a notice when no row is enabled. refreshPage
 * copies the levels into m_info, and showData applies them to the rows through pMain's UI
 * runnable. Releasing a button changes the shown level at once and queues a command thread that
 * rereads the device and steps its level by one, while a seek bar drag writes the dragged level
 * into struTspInfo and sends it at once.
 */
package com.bratevo.tcandroid.module.tsp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomEventWithScrollView;
import com.bratevo.tcandroid.module.tsp.data.ClassTSPSpeakersInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

/**
 * Acts as the touch listener for every button and the change listener for every seek bar wired in
 * registerEvent, and picks the action by view id.
 */
public class TSPSpeakers extends DefaultFragment implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The layout is inflated into the FrameLayout passed as parent, so inflate returns that
     * parent; this is the same FrameLayout onCreateView returns, and every findViewById lookup
     * searches it.
     */
    public View mRoot;

    /**
     * Rows are hidden with GONE when their speaker is not enabled; init looks them up again after
     * every rebuild.
     */
    private LinearLayout llCenter           = null;
    private LinearLayout llRears            = null;
    private LinearLayout llSubwoofer            = null;

    /**
     * After getData runs this is the same object as m_info; the row setters store the shown levels
     * in it and onTouch reads them back to step by one.
     */
    private ClassTSPSpeakersInfo info       = null;

    /**
     * Enable flags taken from SpeakerEnable[0], [1] and [2] by the onResume runnable. They start
     * false, so on a first build all rows stay hidden until the first device read.
     */
    public boolean isCenter                 = false;
    public boolean isRears                  = false;
    public boolean isSubwoofer              = false;

    /**
     * setListItemCount replaces the initial 5 with 3.8 in portrait or 3.5 in landscape each time
     * init runs.
     */
    private float _LIST_ITEM_COUNT         = 5;

    /**
     * refreshPage replaces this object each time, so a level stored here lasts only until the next
     * refresh.
     */
    ClassTSPSpeakersInfo m_info             = new ClassTSPSpeakersInfo();

    /**
     * Upper bound for all three levels: it is both the seek bar maximum set through m_info and the
     * cap osTouch checks before stepping a level up.
     */
    final int MAX_SPEAKER_LEVEL             = 30;

    /**
     * Owning module, which supplies the shared device state struTspInfo, the command link m_Comn,
     * the runnables and the command thread slot thTCPCmd.
     */
    private TSPMain                     pMain;

    public TSPSpeakers() {
    }

    /**
     * pMain must be set before the fragment is shown. The no-arg constructor, which the system
     * uses to restore the page, leaves it null, and such a page builds no view.
     */
    public TSPSpeakers(TSPMain parent) {
        this.pMain          = parent;
    }

    /**
     * Clears the parent, inflates the speakers layout into it and rebinds every view through init.
     * It is used for the first build and again on each configuration change, so the layout and the
     * sizes computed in init are taken afresh for the current orientation.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup parent) {
        // Without this clear, a rebuild would add a second copy of the layout next to the old one.
        parent.removeAllViewsInLayout();

        mRoot = inflater.inflate(R.layout.tsp_module_speakers, parent);

        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A page re-created without its module has no device to read.
        if (pMain == null)
            return null;
        // This wrapper stays the fragment's view across rebuilds; onConfigurationChanged refills
        // it through getView.
        FrameLayout view = new FrameLayout(getActivity());
        // Consumes every touch that no child takes, so touches on empty parts of the page do not
        // reach views beneath it.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        populateViewForOrientation(inflater, (ViewGroup) view);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pMain == null)
            return;
        // getView returns the FrameLayout made in onCreateView, which is cleared and refilled
        // here.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pMain == null)
            return;

        // When the runnable runs it reads the device state into struTspInfo; if that read returns
        // false, the flags and the page are left unchanged.
        pMain.setThreadRunnable(new Runnable() {
            public void run() {
                if(pMain.m_Comn.getTSPInfo(pMain.struTspInfo) == true) {
                    // Only a value of exactly 1 enables a row; any other value hides it.
                    isCenter    = (pMain.struTspInfo.SpeakerEnable[0] == 1) ? true : false;
                    isRears     = (pMain.struTspInfo.SpeakerEnable[1] == 1) ? true : false;
                    isSubwoofer = (pMain.struTspInfo.SpeakerEnable[2] == 1) ? true : false;

                    // With no speaker enabled, the page closes itself and pMain shows a notice in
                    // its place.
                    if(isCenter == true || isRears == true || isSubwoofer == true) {
                        refreshPage();
                    } else {
                        quit();
                        pMain.ShowNotiPage("No speaker adjustments are\ncurrently available.");
                    }
                }
            }
        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pMain == null)
            return;

        // Clears the module's reference to this page so the page is not used after its view is
        // gone.
        pMain.mTSPSpeakers = null;
    }

    /**
     * Runs after each inflate; every view reference and listener is taken again because the
     * rebuild replaced the views.
     */
    public void init() {
        setListItemCount();

        ((CustomEventWithScrollView) mRoot.findViewById(R.id.scroller)).setContainer(mRoot);

        llCenter    = (LinearLayout) mRoot.findViewById(R.id.ll_center);
        llRears     = (LinearLayout) mRoot.findViewById(R.id.ll_rears);
        llSubwoofer     = (LinearLayout) mRoot.findViewById(R.id.ll_subwoofer);

        setText();
        registerEvent();

        LinearLayout llMainContainer        = (LinearLayout) mRoot.findViewById(R.id.main_container);
        CustomEventWithScrollView scroller  = (CustomEventWithScrollView) mRoot.findViewById(R.id.scroller);

        // list height scales with the main bar height; portrait uses a taller list
        int _listHeight     = (int) (TCApp.getMainBarHeight() * (420.0/TCApp.REFERENCE_HEIGHT));
        if(TCApp.isOrientationLandscape()) {
            _listHeight = (int) (TCApp.getMainBarHeight() * (420.0/TCApp.REFERENCE_HEIGHT));
        } else {
            _listHeight = (int) (TCApp.getMainBarHeight() * (630.0/TCApp.REFERENCE_HEIGHT));
        }

        // Gives each direct child of main_container the same row height: the list height split
        // into layout_popup_list_count rows, less a padding given in dp and converted to pixels.
        // For example, if the main bar height equals TCApp.REFERENCE_HEIGHT, the portrait list is
        // 630 px; with a count of 5 each row is 126 px, and a 10 dp padding at density 2 leaves
        // 106 px.
        for(int i=0; i<llMainContainer.getChildCount(); i++) {
            View view = llMainContainer.getChildAt(i);

            int _lineHeight = _listHeight / getResources().getInteger(R.integer.layout_popup_list_count);
            float padding    = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.layout_popup_list_scroll_dms_padding),
                getResources().getDisplayMetrics());
            LinearLayout.LayoutParams params    = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.height = (int) (_lineHeight-padding);
        }

        scroller.setContainer(mRoot);

        // pMain is non-null here, because onCreateView and onConfigurationChanged reach init only
        // when it is set.
        setScreenInfoTitle(pMain.strTitle);
        setPageTitle("Speakers");

        // Fills the rows from whatever struTspInfo already holds; onResume fills them again after
        // reading the device.
        refreshPage();
    }

    /**
     * All three row titles get the bold font, yellow colour and the scaled size from
     * common_list_second_line_2_new.
     */
    private void setText() {
        TextView tvCenterTitle      		= (TextView) mRoot.findViewById(R.id.tv_center_title);
        TextView tvRearTitle      		    = (TextView) mRoot.findViewById(R.id.tv_rears_title);
        TextView tvSubwooferTitle           = (TextView) mRoot.findViewById(R.id.tv_subwoofer_title);

        tvCenterTitle.setTypeface(mFontBold);
        tvCenterTitle.setText("Center");
        tvCenterTitle.setTextColor(getResources().getColor(R.color.yellow));
        tvCenterTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_2_new))));
        tvRearTitle.setTypeface(mFontBold);
        tvRearTitle.setText("Rears");
        tvRearTitle.setTextColor(getResources().getColor(R.color.yellow));
        tvRearTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_2_new))));
        tvSubwooferTitle.setTypeface(mFontBold);
        tvSubwooferTitle.setText("Subwoofer");
        tvSubwooferTitle.setTextColor(getResources().getColor(R.color.yellow));
        tvSubwooferTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_2_new))));
    }

    /**
     * Points every button, including go back, at onTouch and every seek bar at onProgressChanged.
     * onTouch draws the pressed look itself and acts on ACTION_UP.
     */
    public void registerEvent() {
        ImageButton cancel  = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
        ImageButton minus   = (ImageButton) mRoot.findViewById(R.id.ibtn_center_minus);
        ImageButton plus    = (ImageButton) mRoot.findViewById(R.id.ibtn_center_plus);
        SeekBar seek        = (SeekBar)     mRoot.findViewById(R.id.sb_center_ctrl);
         
        ImageButton minus2   = (ImageButton) mRoot.findViewById(R.id.ibtn_rears_minus);
        ImageButton plus2    = (ImageButton) mRoot.findViewById(R.id.ibtn_rears_plus);
        SeekBar seek2        = (SeekBar)     mRoot.findViewById(R.id.sb_rears_ctrl);
        
        ImageButton subwooferminus  = (ImageButton) mRoot.findViewById(R.id.ibtn_subwoofer_minus);
        ImageButton subwooferplus   = (ImageButton) mRoot.findViewById(R.id.ibtn_subwoofer_plus);
        SeekBar subwooferseek       = (SeekBar)     mRoot.findViewById(R.id.sb_subwoofer_ctrl);

        cancel.setOnTouchListener(this);
        minus.setOnTouchListener(this);
        plus.setOnTouchListener(this);
        seek.setOnSeekBarChangeListener(this);
        
        minus2.setOnTouchListener(this);
        plus2.setOnTouchListener(this);
        seek2.setOnSeekBarChangeListener(this);

        subwooferminus.setOnTouchListener(this);
        subwooferplus.setOnTouchListener(this);
        subwooferseek.setOnSeekBarChangeListener(this);
    }

    /**
     * setData returns m_info, so after this call info and m_info refer to one object.
     */
    public void getData() {
        info    = (ClassTSPSpeakersInfo) setData();

        showData();
    }

    public void showData() {
        // View changes go through pMain.SetUiRunnable, because refreshPage is also reached from
        // the runnable queued in onResume.
        pMain.SetUiRunnable(new Runnable() {
            @Override public void run() {
                SeekBar seekCenter      = (SeekBar) mRoot.findViewById(R.id.sb_center_ctrl);
                SeekBar seekRears       = (SeekBar) mRoot.findViewById(R.id.sb_rears_ctrl);
                SeekBar seekSubwoofer       = (SeekBar) mRoot.findViewById(R.id.sb_subwoofer_ctrl);

                // Maximums are set before the progress because setProgress clamps to the seek
                // bar's current maximum.
                seekCenter.setMax(info.getCenterMaxNum());
                seekRears.setMax(info.getRearsMaxNum());
                seekSubwoofer.setMax(info.getSubwooferMaxNum());

                // setProgress inside these setters reports fromUser false to onProgressChanged, so
                // showing the device levels sends nothing back.
                setCenter(info.getCenterCurrentNum());
                setRears(info.getRearsCurrentNum());
                setSubwoofer(info.getSubwooferCurrentNum());
            }
        });
    }

    /**
     * Shows the module title, passed in from pMain.strTitle, in the normal font and light gray.
     */
    public void setScreenInfoTitle(String title) {
        TextView textView = (TextView) mRoot.findViewById(R.id.tv_screen_info_title);
        textView.setTypeface(mFontNormal);
        textView.setText(title);
        textView.setTextColor(getResources().getColor(R.color.light_gray));
        textView.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
    }

    public void setPageTitle(String title) {
        TextView textView = (TextView) mRoot.findViewById(R.id.tv_page_title);
        textView.setTypeface(mFontNormal);
        textView.setText(title);
        textView.setTextColor(getResources().getColor(R.color.light_gray));
        textView.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
    }

    /**
     * Stores value in info, moves the seek bar, and disables minus at the minimum or plus at the
     * maximum. The bound tests use equality: with min 0 and max 30, value 0 disables minus, 30
     * disables plus, and 15 enables both. A disabled button no longer passes touches to its
     * OnTouchListener.
     */
    private void setCenter(int value) {
        // A disabled speaker's row is hidden and its value is not stored.
        if(isCenter == false) {
            llCenter.setVisibility(View.GONE);
        } else {
            info.setCenterCurrentNum(value);
            llCenter.setVisibility(View.VISIBLE);
            ((SeekBar) mRoot.findViewById(R.id.sb_center_ctrl))   .setProgress(info.getCenterCurrentNum());

            ImageButton minus   = (ImageButton) mRoot.findViewById(R.id.ibtn_center_minus);
            ImageButton plus    = (ImageButton) mRoot.findViewById(R.id.ibtn_center_plus);

            if(info.getCenterCurrentNum() == info.getCenterMinNum()) {
                minus.setEnabled(false);
                plus.setEnabled(true);
            } else {
                if(info.getCenterCurrentNum() == info.getCenterMaxNum()) {
                    minus.setEnabled(true);
                    plus.setEnabled(false);
                } else {
                    minus.setEnabled(true);
                    plus.setEnabled(true);
                }
            }
        }
    }
    
    /**
     * Same steps as setCenter, for the rears row with its own bounds from info.
     */
    private void setRears(int value) {
        if(isRears == false) {
            llRears.setVisibility(View.GONE);
        } else {
            info.setRearsCurrentNum(value);
            llRears.setVisibility(View.VISIBLE);
            ((SeekBar) mRoot.findViewById(R.id.sb_rears_ctrl))   .setProgress(info.getRearsCurrentNum());

            ImageButton minus   = (ImageButton) mRoot.findViewById(R.id.ibtn_rears_minus);
            ImageButton plus    = (ImageButton) mRoot.findViewById(R.id.ibtn_rears_plus);

            if(info.getRearsCurrentNum() == info.getRearsMinNum()) {
                minus.setEnabled(false);
                plus.setEnabled(true);
            } else {
                if(info.getRearsCurrentNum() == info.getRearsMaxNum()) {
                    minus.setEnabled(true);
                    plus.setEnabled(false);
                } else {
                    minus.setEnabled(true);
                    plus.setEnabled(true);
                }
            }
        }
    }
    
    /**
     * Same steps as setCenter, for the subwoofer row with its own bounds from info.
     */
    private void setSubwoofer(int value) {
        if(isSubwoofer == false) {
            llSubwoofer.setVisibility(View.GONE);
        } else {
            info.setSubwooferCurrentNum(value);
            llSubwoofer.setVisibility(View.VISIBLE);
            ((SeekBar) mRoot.findViewById(R.id.sb_subwoofer_ctrl))   .setProgress(info.getSubwooferCurrentNum());

            ImageButton minus   = (ImageButton) mRoot.findViewById(R.id.ibtn_subwoofer_minus);
            ImageButton plus    = (ImageButton) mRoot.findViewById(R.id.ibtn_subwoofer_plus);

            if(info.getSubwooferCurrentNum() == info.getSubwooferMinNum()) {
                minus.setEnabled(false);
                plus.setEnabled(true);
            } else {
                if(info.getSubwooferCurrentNum() == info.getSubwooferMaxNum()) {
                    minus.setEnabled(true);
                    plus.setEnabled(false);
                } else {
                    minus.setEnabled(true);
                    plus.setEnabled(true);
                }
            }
        }
    }
    
    /**
     * Shows a pressed look on ACTION_DOWN and restores it on ACTION_UP, on ACTION_CANCEL, and on
     * ACTION_MOVE for the minus buttons and landscape go back. On ACTION_UP a minus or plus button
     * also steps its shown level by one. Each event is then passed to osTouch, and returning true
     * consumes it here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        case R.id.ibtn_go_back:
            // Go back uses different drawables in landscape and portrait.
            if(TCApp.isOrientationLandscape()) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton) v).setImageResource(R.drawable.button_go_back_press);
                } else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE) {
                    ((ImageButton) v).setImageResource(R.drawable.button_go_back_normal);
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageButton) v).setImageResource(R.drawable.button_go_back_normal);
                }
            } else {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton) v).setImageResource(R.drawable.button_cancel_press_l_p);
                } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageButton) v).setImageResource(R.drawable.button_cancel_normal_l_p);
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageButton) v).setImageResource(R.drawable.button_cancel_normal_l_p);
                }
            }
            break;
        case R.id.ibtn_center_minus:
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.list_minus_press);
            } else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE) {
                v.setBackgroundResource(R.drawable.list_minus_normal);
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.list_minus_normal);
                // Updates the shown level at once; the device is changed by the command thread
                // osTouch starts. Example: center shows 12 and minus is released, so the page
                // shows 11 while the thread sends the device's own center less one.
                setCenter(info.getCenterCurrentNum()-1);
            }
            break;
        case R.id.ibtn_center_plus:
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.list_plus_press);
            } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundResource(R.drawable.list_plus_normal);
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.list_plus_normal);
                setCenter(info.getCenterCurrentNum()+1);
            }
            break;
        case R.id.ibtn_rears_minus:
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.list_minus_press);
            } else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE) {
                v.setBackgroundResource(R.drawable.list_minus_normal);
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.list_minus_normal);
                setRears(info.getRearsCurrentNum()-1);
            }
            break;
        case R.id.ibtn_rears_plus:
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.list_plus_press);
            } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundResource(R.drawable.list_plus_normal);
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.list_plus_normal);
                setRears(info.getRearsCurrentNum()+1);
            }
            break;
        case R.id.ibtn_subwoofer_minus:
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.list_minus_press);
            } else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE) {
                v.setBackgroundResource(R.drawable.list_minus_normal);
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.list_minus_normal);
                setSubwoofer(info.getSubwooferCurrentNum()-1);
            }
            break;
        case R.id.ibtn_subwoofer_plus:
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.list_plus_press);
            } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundResource(R.drawable.list_plus_normal);
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.list_plus_normal);
                setSubwoofer(info.getSubwooferCurrentNum()+1);
            }
            break;
        }

        // Reached for every touch event on every wired view, including go back.
        osTouch(v, event);

        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Only changes made by the user's drag update a row; setProgress calls from the row
        // setters report fromUser false.
        if(fromUser == true) {
            switch (seekBar.getId()) {
            case R.id.sb_center_ctrl:
                // setCenter calls setProgress with this same progress, which reports no further
                // change.
                setCenter(progress);
                break;
            case R.id.sb_rears_ctrl:
                setRears(progress);
                break;	
            case R.id.sb_subwoofer_ctrl:
                setSubwoofer(progress);
                break;
            }
        }

        // Called for every change; osProgressChanged also ignores changes that did not come from
        // the user.
        osProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Chosen from the orientation each time init runs, so the count follows a rotation.
     */
    private void setListItemCount() {
        if(!TCApp.isOrientationLandscape()) {
          _LIST_ITEM_COUNT    = 3.8f;
        } else {
          _LIST_ITEM_COUNT    = 3.5f;
        }
    }

    /**
     * Hands out the m_info built by refreshPage; getData stores it in info.
     */
    public Object setData() {
        return m_info;
    }

    /**
     * This page has no list data, so this returns null.
     */
    public ArrayList<?> setArrayData() {
        return null;
    }

    /**
     * Touches are handled per view through onTouch, so nothing is done here.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
    }

    @Override
    public void updateView() {
    }

    /**
     * Only ACTION_UP leads to any work. Go back beeps and leaves the page; any other view starts a
     * command thread. That thread waits for the previous one, rereads the device into struTspInfo
     * and, if the level is above 0 for minus or below MAX_SPEAKER_LEVEL for plus, beeps, steps it
     * by one and sends it with conSetAVR under that speaker's code: 46 center, 49 rears, 53
     * subwoofer.
     */
    public void osTouch(final View v, MotionEvent event) {
        if(event.getAction() != MotionEvent.ACTION_UP &&
           event.getAction() != MotionEvent.ACTION_DOWN) {
        } else {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                if(v.getId() == R.id.ibtn_go_back) {
                    pMain.playBeep();
                    quit();
                } else {
                    // Only one command thread runs at a time. A tap that arrives while the
                    // previous command is still running is sent once that command has finished.
                    final Thread prevCmd = pMain.thTCPCmd;
                    // This check only logs; the waiting is done by the join inside the new thread.
                    if(pMain.isThreadAlive() == true) {
                        log.print("this.isThreadAlive() == true then wait!!");
                    }

                    // The new thread replaces prevCmd in thTCPCmd before it starts, so the next
                    // tap joins this one and commands run in tap order.
                    pMain.thTCPCmd = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            if(prevCmd != null) {
                                try {
                                    // If interrupted while waiting, this command is dropped and
                                    // nothing is sent.
                                    prevCmd.join();
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }
                            // The step starts from the device's level at the time the command
                            // runs, not from the shown level. The result of this read is not
                            // checked.
                            pMain.m_Comn.getTSPInfo(pMain.struTspInfo);

                            switch (v.getId()) {
                            case R.id.ibtn_center_minus:
                                // Center is stepped down only from 1 or more, so it never goes
                                // below 0; the plus cases stop at MAX_SPEAKER_LEVEL the same way.
                                if(pMain.struTspInfo.Center > 0) {
                                    pMain.playBeep();

                                    pMain.struTspInfo.Center --;
                                    pMain.m_Comn.conSetAVR(
                                        (byte) 46,
                                        pMain.struTspInfo.Center);
                                }
                                break;
                            case R.id.ibtn_center_plus:
                                if(pMain.struTspInfo.Center < MAX_SPEAKER_LEVEL) {
                                    pMain.playBeep();

                                    pMain.struTspInfo.Center ++;
                                    pMain.m_Comn.conSetAVR(
                                        (byte) 46,
                                        pMain.struTspInfo.Center);
                                }
                                break;
                            case R.id.ibtn_rears_minus:
                                if(pMain.struTspInfo.Rears > 0) {
                                    pMain.playBeep();

                                    pMain.struTspInfo.Rears --;
                                    pMain.m_Comn.conSetAVR(
                                        (byte) 49,
                                        pMain.struTspInfo.Rears);
                                }
                                break;
                            case R.id.ibtn_rears_plus:
                                if(pMain.struTspInfo.Rears < MAX_SPEAKER_LEVEL) {
                                    pMain.playBeep();

                                    pMain.struTspInfo.Rears ++;
                                    pMain.m_Comn.conSetAVR(
                                        (byte) 49,
                                        pMain.struTspInfo.Rears);
                                }
                                break;
                            case R.id.ibtn_subwoofer_minus:
                                if(pMain.struTspInfo.Subwoofer > 0) {
                                    pMain.playBeep();

                                    pMain.struTspInfo.Subwoofer --;
                                    pMain.m_Comn.conSetAVR(
                                        (byte) 53,
                                        pMain.struTspInfo.Subwoofer);
                                }
                                break;
                            case R.id.ibtn_subwoofer_plus:
                                if(pMain.struTspInfo.Subwoofer < MAX_SPEAKER_LEVEL) {
                                    pMain.playBeep();

                                    pMain.struTspInfo.Subwoofer ++;
                                    pMain.m_Comn.conSetAVR(
                                        (byte) 53,
                                        pMain.struTspInfo.Subwoofer);
                                }
                                break;
                            }

                        }
                    });
                    pMain.thTCPCmd.start();

                    log.print("*** set AVR **********************************************************");
                }
            }
        }
    }

    /**
     * Sends a dragged level on the calling thread, with no command thread and no reread. The
     * progress lies in 0..MAX_SPEAKER_LEVEL and fits a byte; it is written into struTspInfo and
     * sent with the same codes osTouch uses. Each user change reported during a drag sends one
     * command.
     */
    public void osProgressChanged(SeekBar seekBar, int progress,
        boolean fromUser) {
        if(fromUser == true) {
            int value   = progress;
            switch (seekBar.getId()) {
            case R.id.sb_center_ctrl:
                pMain.playBeep();
                pMain.struTspInfo.Center = (byte) value;
                pMain.m_Comn.conSetAVR(
                    (byte) 46,
                    pMain.struTspInfo.Center);
                break;
            case R.id.sb_rears_ctrl:
                pMain.playBeep();
                pMain.struTspInfo.Rears = (byte) value;
                pMain.m_Comn.conSetAVR(
                    (byte) 49,
                    pMain.struTspInfo.Rears);
                break;
            case R.id.sb_subwoofer_ctrl:
                pMain.playBeep();
                pMain.struTspInfo.Subwoofer = (byte) value;
                pMain.m_Comn.conSetAVR(
                    (byte) 53,
                    pMain.struTspInfo.Subwoofer);
                break;
            }

            log.print("*** set AVR **********************************************************");
        }
    }

    /**
     * Builds a fresh m_info from struTspInfo with the range 0..MAX_SPEAKER_LEVEL for each speaker
     * and passes it on through getData. An exception thrown during this call is logged, and the
     * rows keep what they showed.
     */
    public void refreshPage() {
        try {
            // A new object each time, so levels the setters stored in the previous one are
            // replaced by the device's.
            m_info = new ClassTSPSpeakersInfo();

            m_info.setCenterCurrentNum(pMain.struTspInfo.Center);
            m_info.setCenterMaxNum(MAX_SPEAKER_LEVEL);
            m_info.setCenterMinNum(0);

            m_info.setRearsCurrentNum(pMain.struTspInfo.Rears);
            m_info.setRearsMaxNum(MAX_SPEAKER_LEVEL);
            m_info.setRearsMinNum(0);
            
            m_info.setSubwooferCurrentNum(pMain.struTspInfo.Subwoofer);
            m_info.setSubwooferMaxNum(MAX_SPEAKER_LEVEL);
            m_info.setSubwooferMinNum(0);

            getData();
        } catch (Exception e) {
            log.print("OTSPSpeakersActivity::refreshPage() - error:" + e);
        }
    }
}
