/*
 * Builds a panel of three buttons and lays them out inside the bounds of previousView. In
 * landscape they form a vertical chain; in portrait a horizontal one. Each button is tagged with a
 * fixed button id (279, 278, 280). That tag then drives hiding, disabling, text lookup in the
 * page's button list, and later dispatch. On ACTION_DOWN the touched button's id is stored in
 * btn_id before the event goes to gestureDetector. runModule looks that id up in
 * panelInfo.page.buttons and passes the match to pMain.RunModule. The three build steps in
 * addPanel must run in order: create, then init, then add to the root.
 */
package com.bratevo.tcandroid.module.normal_device2.panel;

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

/*************************************************
    Channel panel.
               
 */
public class ChannelPanelCreator extends PanelCreator implements View.OnTouchListener {
    /**
     * Holds the three buttons in creation order. Index 0 becomes plus, 1 prev and 2 minus, and the
     * layout chain follows this same order.
     */
    private ArrayList<TextView> views = new ArrayList<>();

    //icon 버튼 3개
    private TextView mTextViewPlus;
    private TextView mTextViewPrev;
    private TextView mTextViewMinus;

    @Override
    public void addPanel(NormalDeviceMainModule2 pMain, ViewGroup rootView, View previousView, PanelDTO panelInfo, int pagePanelColumnSize) {
        super.addPanel(pMain, rootView, previousView, panelInfo, pagePanelColumnSize);

        //step 1. create view
        createView(previousView);

        //step 2. init views
        initViews(pagePanelColumnSize);

        //step 3. add panel
        addViews(rootView);
    }

    private void createView(View previousView) {
        //3개의 버튼 생성
        for(int i = 0; i < 3; i++) {
            // Size 0,0 plus the chain constraints below make each button's length come from the
            // weights set later in setWeight.
            TextView textView = new TextView(pMain.getContext());

            //0 = match constraints, 크기는 체인 가중치로 결정
            ConstraintLayout.LayoutParams layoutParam = new ConstraintLayout.LayoutParams(0, 0);

            // Each view gets a generated id before any constraints are set, because the second
            // loop links each button to its neighbours by id.
            textView.setId(ViewCompat.generateViewId());
            textView.setLayoutParams(layoutParam);
            textView.setBackgroundResource(R.drawable.selector_btn3);
            textView.setMaxLines(2);
            textView.setGravity(Gravity.CENTER);
            views.add(textView);
        }

        //추가한 버튼들 위치 잡기
        for(int i = 0; i < views.size(); i++) {
            ConstraintLayout.LayoutParams layoutParam = (ConstraintLayout.LayoutParams)views.get(i).getLayoutParams();

            // Landscape pins left and right to previousView so the buttons are centered
            // horizontally, and chains them top to bottom. Portrait pins top and bottom and chains
            // them left to right.
            if(TCApp.isOrientationLandscape()) {
                //좌우엔 잡지 않는다, 중앙점 맞춰주기
                layoutParam.leftToLeft = previousView.getId();
                layoutParam.rightToRight = previousView.getId();

                // With three views, index 0 attaches to previousView's start edge and to view 1,
                // index 2 attaches to view 1 and to previousView's end edge, and index 1 links
                // both neighbours. That forms a single chain filling previousView.
                if(i == 0) {
                    layoutParam.topToTop = previousView.getId();
                    layoutParam.bottomToTop = views.get(i + 1).getId();
                } else if( i == views.size() - 1) {
                    layoutParam.topToBottom = views.get(i - 1).getId();
                    layoutParam.bottomToBottom = previousView.getId();
                } else {
                    //중간
                    layoutParam.topToBottom = views.get(i - 1).getId();
                    layoutParam.bottomToTop = views.get(i + 1).getId();
                }
                layoutParam.constrainedHeight = true;       //오우 가중치설정을 위해서 이렇게 해야한다
                layoutParam.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
            } else {
                //상하엔 잡지 않는다.
                layoutParam.topToTop = previousView.getId();
                layoutParam.bottomToBottom = previousView.getId();

                if(i == 0) {
                    layoutParam.leftToLeft = previousView.getId();
                    layoutParam.rightToLeft = views.get(i + 1).getId();
                } else if( i == views.size() - 1) {
                    layoutParam.leftToRight = views.get(i - 1).getId();
                    layoutParam.rightToRight = previousView.getId();
                } else {
                    //중간
                    layoutParam.leftToRight = views.get(i - 1).getId();
                    layoutParam.rightToLeft = views.get(i + 1).getId();
                }
                layoutParam.constrainedWidth = true;
                layoutParam.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
            }
        }
    }

    private void initViews(int pagePanelColumnSize) {
        // A guard so the index lookups below cannot go out of range. Returning early leaves the
        // buttons untagged and without text or listeners.
        if(views.size() < 3) {
            log.print("initViews error.");
            return;
        }

        //눈에 보이는 뷰들 초기화
        mTextViewPlus = views.get(0);
        mTextViewPrev = views.get(1);
        mTextViewMinus = views.get(2);

        // Tags must be set before the setters below, since each of them parses the tag back into a
        // button id.
        mTextViewPlus.setTag(Integer.valueOf(279));//set button id
        mTextViewPrev.setTag(Integer.valueOf(278));//set button id
        mTextViewMinus.setTag(Integer.valueOf(280));//set button id

        setVisibility();
        setEnabled();
        setWeight(pagePanelColumnSize);
        setMargin(pagePanelColumnSize);
        setTextParams(pagePanelColumnSize);
    }

    private void setVisibility() {
        for(TextView tv: views) {
            // INVISIBLE, not GONE, so a hidden button still takes its weighted share of the chain
            // and the other two keep their size and position.
            if (isHidden(Integer.valueOf(tv.getTag().toString()))) {//button id

                tv.setVisibility(View.INVISIBLE);
            } else {
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setEnabled() {
        for(TextView tv: views) {
            if (isDisable(Integer.valueOf(tv.getTag().toString()))) {//button id

                tv.setEnabled(false);
                tv.setClickable(false);
            } else {
                tv.setEnabled(true);
                tv.setClickable(true);
                // Only enabled buttons get this listener. A disabled button therefore never sets
                // btn_id and cannot trigger runModule.
                tv.setOnTouchListener(this);
            }
        }
    }

    /**
     * Weights split the chain length in proportion. For example, landscape with 3 columns gives
     * 116, 87 and 116 out of 319, so plus and minus each take about 36% of the height and prev
     * about 27%. Any column size other than 3 or 6 uses the third set.
     */
    private void setWeight(int pagePanelColumnSize) {
        if(TCApp.isOrientationLandscape()) {
            if(pagePanelColumnSize == 3) {
                ((ConstraintLayout.LayoutParams)mTextViewPlus.getLayoutParams()).verticalWeight = 116;
                ((ConstraintLayout.LayoutParams)mTextViewPrev.getLayoutParams()).verticalWeight = 87;
                ((ConstraintLayout.LayoutParams)mTextViewMinus.getLayoutParams()).verticalWeight = 116;
            } else if (pagePanelColumnSize == 6) {
                ((ConstraintLayout.LayoutParams)mTextViewPlus.getLayoutParams()).verticalWeight = 105;
                ((ConstraintLayout.LayoutParams)mTextViewPrev.getLayoutParams()).verticalWeight = 77;
                ((ConstraintLayout.LayoutParams)mTextViewMinus.getLayoutParams()).verticalWeight = 105;
            } else {
                //9panel 고려하기
                ((ConstraintLayout.LayoutParams)mTextViewPlus.getLayoutParams()).verticalWeight = 94;
                ((ConstraintLayout.LayoutParams)mTextViewPrev.getLayoutParams()).verticalWeight = 67;
                ((ConstraintLayout.LayoutParams)mTextViewMinus.getLayoutParams()).verticalWeight = 94;
            }
        } else {
            if(pagePanelColumnSize == 3) {
                ((ConstraintLayout.LayoutParams)mTextViewPlus.getLayoutParams()).horizontalWeight = 146;
                ((ConstraintLayout.LayoutParams)mTextViewPrev.getLayoutParams()).horizontalWeight = 116;
                ((ConstraintLayout.LayoutParams)mTextViewMinus.getLayoutParams()).horizontalWeight = 146;
            } else if (pagePanelColumnSize == 6) {
                ((ConstraintLayout.LayoutParams)mTextViewPlus.getLayoutParams()).horizontalWeight = 149;
                ((ConstraintLayout.LayoutParams)mTextViewPrev.getLayoutParams()).horizontalWeight = 118;
                ((ConstraintLayout.LayoutParams)mTextViewMinus.getLayoutParams()).horizontalWeight = 149;
            } else {
                //9panel 고려하기
                ((ConstraintLayout.LayoutParams)mTextViewPlus.getLayoutParams()).horizontalWeight = 125;
                ((ConstraintLayout.LayoutParams)mTextViewPrev.getLayoutParams()).horizontalWeight = 96;
                ((ConstraintLayout.LayoutParams)mTextViewMinus.getLayoutParams()).horizontalWeight = 125;
            }
        }
    }

    private void setMargin(int pagePanelColumnSize) {
        // Spacing between the buttons comes from the margins alone. In landscape the first two
        // have no bottom margin, so each gap equals the next button's top margin, pMargin. In
        // portrait the right margin is dropped the same way.
        int pMargin = getMargin(pagePanelColumnSize);

        if(TCApp.isOrientationLandscape()) {
            ((ConstraintLayout.LayoutParams)mTextViewPlus.getLayoutParams()).setMargins(pMargin, pMargin , pMargin , 0);
            ((ConstraintLayout.LayoutParams)mTextViewPrev.getLayoutParams()).setMargins(pMargin, pMargin , pMargin , 0);
            ((ConstraintLayout.LayoutParams)mTextViewMinus.getLayoutParams()).setMargins(pMargin, pMargin , pMargin , pMargin);
        } else {
            ((ConstraintLayout.LayoutParams)mTextViewPlus.getLayoutParams()).setMargins(pMargin, pMargin , 0 , pMargin);
            ((ConstraintLayout.LayoutParams)mTextViewPrev.getLayoutParams()).setMargins(pMargin, pMargin , 0 , pMargin);
            ((ConstraintLayout.LayoutParams)mTextViewMinus.getLayoutParams()).setMargins(pMargin, pMargin , pMargin , pMargin);
        }
    }

    private int getMargin(int pagePanelColumnSize) {
        int pMargin = 0;

        // 3 and 6 columns share the common margin. Every other size, including 9, uses the 9-panel
        // margin.
        if(pagePanelColumnSize == 3) {
            pMargin = (int)(pMain.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin));
        } else if (pagePanelColumnSize == 6) {
            pMargin = (int)(pMain.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin));
        } else {
            pMargin = (int)(pMain.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin_9panel));

        }

        return pMargin;
    }

    private void setTextParams(int pagePanelSize) {
        for(TextView tv: views) {
            // Text size is in raw pixels: the 9-panel size for a 9-panel page, otherwise the title
            // size.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (pagePanelSize == 9) ? pMain.normalTextSize9Panel : pMain.normalTitleSize);

            // The first page button whose hbtn_id equals this view's tag supplies the text. If
            // none matches, the button keeps no text.
            for(TC_CoreModel.Pages_Buttons btn: panelInfo.page.buttons) {
                if (btn.hbtn_id == Integer.valueOf(tv.getTag().toString())) {
                    setText(tv, btn);
                    break;
                }
            }
        }
    }

    private void addViews(ViewGroup rootView) {
        //add multiple views to container
        for(TextView tv: views) {
            // Views are added only after all constraints and params are set, so their ids and
            // links are already in place when they join rootView.
            rootView.addView(tv);
        }
    }

    /***********************************************
     onTouch - button
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN records which button was touched. Every event, including that one, is
        // passed to gestureDetector, and its result decides whether the touch is consumed.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: // touch
                btn_id = Integer.valueOf(v.getTag().toString());
                break;
            default:
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /***********************************************
     module
     command send to main.
     */
    @Override
    void runModule() {
        // btn_id of -1 means no button has been recorded. Once one has, the haptic beep plays
        // before the lookup, even if no page button matches.
        if(btn_id != -1) {
            pMain.mCore.PlayHapticBeep();
            // The first page button whose hbtn_id matches is sent to the main module. Duplicate
            // ids after it are ignored.
            for (TC_CoreModel.Pages_Buttons btn: panelInfo.page.buttons) {
                if(btn.hbtn_id == btn_id) {
                    pMain.RunModule(btn);
                    break;
                }
            }
        }
    }

}
