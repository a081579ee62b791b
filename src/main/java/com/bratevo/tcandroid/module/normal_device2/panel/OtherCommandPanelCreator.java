/*
 * Builds a two-column, three-row grid of six text buttons inside a ConstraintLayout container,
 * lined up with a given background view, and binds each cell, lettered A to F, to the page button
 * whose ui_id is that letter. addPanel must run setOutLine, initViews and updateViews in that
 * order: the views are created and chained by id first, then initViews tags them with letters that
 * the visibility pass reads, and updateViews replaces each tag with a button id. A touch stores
 * that id in btn_id, and the base class gesture detector then calls runModule, which beeps and
 * runs the matching button. ActionText swaps in temporary text and color, and UIHandler later puts
 * the original name and white back.
 */
package com.bratevo.tcandroid.module.normal_device2.panel;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.normal_device2.data.PanelDTO;

import java.util.ArrayList;

public class OtherCommandPanelCreator extends PanelCreator implements View.OnTouchListener {

    /**
     * Id of the page button last pressed, read from the view tag on ACTION_DOWN; while it is still
     * -1, runModule does nothing.
     */
    private int btn_id = -1;

    private View background;
    private View mRootView;
    private TextView mTextViewA, mTextViewB, mTextViewC, mTextViewD, mTextViewE, mTextViewF;
    /**
     * Holds the six cells in grid order: index i sits in column i%2 and row i/2, so 0 and 1 form
     * the top row and 4 and 5 the bottom row.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();

    private Context context;

    @Override
    public void addPanel(NormalDeviceMainModule2 Main, ViewGroup container, View background, PanelDTO panelInfo, int panelType) {
        // The base setup stores pMain, panelInfo and panelType and builds the gesture detector;
        // every step below relies on these.
        super.addPanel(Main, container, panelInfo, panelType);

        this.context = Main.getActivity();
        this.background = background;

        // Order matters: setOutLine fills textViews, initViews needs all six of them, and
        // updateViews overwrites the letter tags that initViews' visibility pass reads.
        setOutLine(container);
        initViews(panelType);
        updateViews();

        log.d("[hsmith] addPanel panelInfo.isOdd : " + panelInfo.isOdd);

    }

    private void setOutLine(ViewGroup container) {
        for(int i = 0; i < 6; i++) {
            TextView textView = new TextView(pMain.getContext());
            // Each view needs an id before the second loop, because neighbouring cells are chained
            // to each other by id.
            textView.setId(ViewCompat.generateViewId());
            textView.setMaxLines(2);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
            if(layoutParams == null) {
                // A size of 0 is match-constraints in ConstraintLayout, so each cell stretches
                // between the constraints set below and the six cells share the background's area.
                layoutParams = new ConstraintLayout.LayoutParams(0, 0);
            } else  {
                layoutParams.width = 0;
                layoutParams.height = 0;
            }
            textView.setLayoutParams(layoutParams);

            if(panelInfo.isOdd)
                textView.setBackgroundResource(R.drawable.selector_btn3);
            else
                textView.setBackgroundResource(R.drawable.selector_btn);

            textView.setGravity(Gravity.CENTER);

            textViews.add(textView);
        }

        // Second pass: every id now exists, so each cell can refer to the neighbour to its right
        // or below it.
        for(int i = 0; i < 6; i++) {
            TextView textview = textViews.get(i);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) textview.getLayoutParams();

            // Column: an even index pins to the background's left edge and to the next cell, and
            // an odd index to the previous cell and the background's right edge; for i = 3 that
            // gives leftToRight of view 2 and rightToRight of the background.
            if(i%2 == 0) {
                params.leftToLeft = background.getId();
                params.rightToLeft = textViews.get(i + 1).getId();
            } else if(i%2 == 1) {
                params.leftToRight = textViews.get(i - 1).getId();
                params.rightToRight = background.getId();
            }

            // Row: i/2 picks the row, and the middle row (i = 2, 3) is chained between the cells
            // two places before and after it, so i = 3 sits below view 1 and above view 5.
            if(i/2 == 0) {
                params.topToTop = background.getId();
                params.bottomToTop = textViews.get(i + 2).getId();
            } else if(i/2 == 1) {
                params.topToBottom = textViews.get(i - 2).getId();
                params.bottomToTop = textViews.get(i + 2).getId();
            } else if(i/2 == 2) {
                params.topToBottom = textViews.get(i - 2).getId();
                params.bottomToBottom = background.getId();
            }

            container.addView(textview);
        }

    }

    // Restores a button's original text and color once no text macro is running; otherwise checks again later
    private Handler UIHandler = new Handler() {
        // msg.what carries the button id, so each button has its own queue of pending restores.
        // While a text macro is running, the restore is pushed back another 1500 ms and tried
        // again.
        public void handleMessage(android.os.Message msg) {
            int buttonId = msg.what;

            log.print("OtherControl UIHandler, buttonId : " + buttonId);

            for (TC_CoreModel.Pages_Buttons button : panelInfo.page.buttons) {
                if (button.id == buttonId) {
                    if (pMain.mCore.IsTextMacroStat() == false) {
                        // Clears any restore still queued for the same id, so the button is not
                        // restored a second time.
                        if (UIHandler.hasMessages(buttonId)) {
                            UIHandler.removeMessages(buttonId);
                        }

                        // The color goes back to white rather than to a saved value, because
                        // ActionText saves only the name.
                        button.color = Color.WHITE;
                        button.name = button.originName;

                        updateViews();
                    } else {
                        Message message = UIHandler.obtainMessage(buttonId);
                        UIHandler.sendMessageDelayed(message, 1500);
                    }

                    break;

                }

            }

        }

    };

    /**
     * Shows text in color on the button with the given id and schedules its restore 1500 ms later;
     * an unknown id changes nothing, and false is returned either way.
     */
    public boolean ActionText(int buttonId, String text, int color) {
        log.print("ActionText, nButtonID : " + buttonId + ", text : " + text + ", color : " + color);

        for (TC_CoreModel.Pages_Buttons button : panelInfo.page.buttons) {
            if (button.id == buttonId) {
                // originName is saved only when no restore is pending, so two quick calls keep the
                // name from before the first call rather than the first call's text.
                if (!UIHandler.hasMessages(buttonId)) {
                    button.originName = button.name;
                }
                button.name = text;
                button.color = color;

                pMain.SetUiRunnable(new Runnable() {
                    @Override
                    public void run() {
                        updateViews();
                    }
                });

                // Any pending restore is replaced, so the 1500 ms wait restarts from the latest
                // call.
                if (UIHandler.hasMessages(buttonId)) {
                    UIHandler.removeMessages(buttonId);
                }

                Message message = UIHandler.obtainMessage(buttonId);
                UIHandler.sendMessageDelayed(message, 1500);

                break;

            }

        }

        return false;
    }

    @Override
    void runModule() {
        // Called by the base gesture listener once per press; it beeps, then hands the first page
        // button whose id equals btn_id to pMain.RunModule.
        if (btn_id != -1) {
            pMain.mCore.PlayHapticBeep();

            for (TC_CoreModel.Pages_Buttons button : panelInfo.page.buttons) {
                if(button.id == btn_id) {
                    pMain.RunModule(button);
                    return;
                }
            }

        }

    }

    private void initViews(int panelType) {
        // If setOutLine did not produce six views, the letter fields and tags stay unset.
        if(textViews == null || textViews.size() < 6) {
            log.print("initViews error.");
            return;
        }

        mTextViewA = textViews.get(0);
        mTextViewB = textViews.get(1);
        mTextViewC = textViews.get(2);
        mTextViewD = textViews.get(3);
        mTextViewE = textViews.get(4);
        mTextViewF = textViews.get(5);

        // These letters match the buttons' ui_id values and are read by isHidden in setVisibility;
        // updateViews later replaces them with button ids.
        mTextViewA.setTag("A");
        mTextViewB.setTag("B");
        mTextViewC.setTag("C");
        mTextViewD.setTag("D");
        mTextViewE.setTag("E");
        mTextViewF.setTag("F");

        setVisibility();

        setMargin(panelType);

        setTextParams(mTextViewA, panelType);
        setTextParams(mTextViewB, panelType);
        setTextParams(mTextViewC, panelType);
        setTextParams(mTextViewD, panelType);
        setTextParams(mTextViewE, panelType);
        setTextParams(mTextViewF, panelType);

    }

    private void setVisibility() {
        for(TextView textview : textViews) {
            // A letter with no matching page button also counts as hidden, because isHidden
            // returns true when nothing matches. Hidden cells use INVISIBLE, so they keep their
            // place in the grid, and they get no touch listener.
            if(!isHidden((String) textview.getTag())) {
                textview.setVisibility(View.VISIBLE);
                textview.setClickable(true);
                textview.setOnTouchListener(this);
            } else {
                textview.setVisibility(View.INVISIBLE);
                textview.setClickable(false);
            }
        }
    }

    private void setMargin(int panelType) {
        int marginDimen = 0;

        // Panel types 3 and 6 share the common margin; any other type, such as 9, uses the 9-panel
        // margin.
        if(panelType == 3){
            marginDimen = (int)context.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin);
        }else if(panelType == 6){
            marginDimen = (int)context.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin);
        }else{
            marginDimen = (int)context.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin_9panel);
        }

        for(int i = 0; i < textViews.size(); i++) {
            ConstraintLayout.LayoutParams marginParams = (ConstraintLayout.LayoutParams) textViews.get(i).getLayoutParams();

            // Every cell takes a right and a top margin, left-column cells also a left margin and
            // bottom-row cells also a bottom margin, so each outer edge and each gap between cells
            // gets one margin width.
            marginParams.rightMargin = marginDimen;
            if(i%2 == 0) {
                marginParams.leftMargin = marginDimen;
            }

            marginParams.topMargin = marginDimen;
            if(i/2 == 2) {
                marginParams.bottomMargin = marginDimen;
            }

        }

    }

    private void setTextParams(TextView textViews, int panelType) {
        // The size is a pixel value, hence COMPLEX_UNIT_PX; only type 9 uses the 9-panel size.
        float fontSize = panelType == 9 ? pMain.normalTextSize9Panel : pMain.normalTitleSize;

        textViews.setTypeface(pMain.mFontNormal);
        textViews.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        textViews.setTextColor(context.getResources().getColor(R.color.white));

    }

    private void checkTestSize(TextView postTextView) {
        // Applies only to 9-panels in portrait, using the panelType stored by the base class.
        // Before the first layout the line count is unknown, so the check is posted to run after
        // layout, and text that wraps past one line switches to the portrait size. A view that has
        // already been laid out is not checked again.
        if (!TCApp.isOrientationLandscape() && panelType == 9) {
            if (!ViewCompat.isLaidOut(postTextView)) {
                postTextView.post(new Runnable() {
                    public void run() {
                        if (postTextView.getLineCount() > 1) {
                            postTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pMain.normalTextSize9PanelPortrait);
                        }
                    }
                });
            }
        }
    }

    private void updateViews() {
        // Matches each page button to the cell carrying its ui_id letter; buttons with any other
        // ui_id are skipped. The enabled state follows isDisable, which is true for hidden == 2.
        for (TC_CoreModel.Pages_Buttons button : panelInfo.page.buttons) {
            log.d("[hsmith] addPanel name : " + button.name + ", hidden : " + button.hidden
                    + ", hidden_text : " + button.hidden_text + ", index : " + button.idx + ", id : "
                    + button.id);

            if (button.ui_id.equals("A")) {
                setText(mTextViewA, button);

                checkTestSize(mTextViewA);

                if (isDisable(button.ui_id)) {
                    mTextViewA.setEnabled(false);
                } else {
                    mTextViewA.setEnabled(true);
                }
                // The tag becomes the button id, which onTouch casts back to Integer.
                mTextViewA.setTag(button.id);

            } else if (button.ui_id.equals("B")) {
                setText(mTextViewB, button);

                checkTestSize(mTextViewB);

                if (isDisable(button.ui_id)) {
                    mTextViewB.setEnabled(false);
                } else {
                    mTextViewB.setEnabled(true);
                }

                mTextViewB.setTag(button.id);
            } else if (button.ui_id.equals("C")) {
                setText(mTextViewC, button);

                checkTestSize(mTextViewC);

                if (isDisable(button.ui_id)) {
                    mTextViewC.setEnabled(false);
                } else {
                    mTextViewC.setEnabled(true);
                }

                mTextViewC.setTag(button.id);
            } else if (button.ui_id.equals("D")) {
                setText(mTextViewD, button);
                checkTestSize(mTextViewD);

                if (isDisable(button.ui_id)) {
                    mTextViewD.setEnabled(false);
                } else {
                    mTextViewD.setEnabled(true);
                }

                mTextViewD.setTag(button.id);
            } else if (button.ui_id.equals("E")) {
                setText(mTextViewE, button);

                checkTestSize(mTextViewE);

                if (isDisable(button.ui_id)) {
                    mTextViewE.setEnabled(false);
                } else {
                    mTextViewE.setEnabled(true);
                }

                mTextViewE.setTag(button.id);
            } else if (button.ui_id.equals("F")) {
                setText(mTextViewF, button);

                checkTestSize(mTextViewF);

                if (isDisable(button.ui_id)) {
                    mTextViewF.setEnabled(false);
                } else {
                    mTextViewF.setEnabled(true);
                }

                mTextViewF.setTag(button.id);
            }
        }
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The id is stored before the detector sees the event, so a runModule triggered by
                // this press reads the cell just pressed.
                btn_id = (Integer) v.getTag();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;

        }

        // Every event goes to the detector, which calls runModule through onShowPress or
        // onSingleTapUp.
        return gestureDetector.onTouchEvent(event);
    }

}
