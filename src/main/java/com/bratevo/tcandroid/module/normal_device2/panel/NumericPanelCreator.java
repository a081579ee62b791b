/*
 * Builds a keypad of twelve TextView buttons, three columns by four rows, inside a
 * ConstraintLayout panel and runs the page button that matches the key touched. addPanel creates
 * the views and chains them against background. initViews then gives each view a fixed tag id and
 * sets its clickability, margins, text size and text, and addViews attaches them to pLayout.
 * onTouch stores the tag of the touched key in btn_id and forwards events to gestureDetector, and
 * runModule looks btn_id up in panelInfo.page.buttons.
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
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.normal_device2.data.PanelDTO;

import java.util.ArrayList;

public class NumericPanelCreator extends PanelCreator implements View.OnTouchListener {

    private TextView mTextView1, mTextView2, mTextView3, mTextView4, mTextView5, mTextView6, mTextView7, mTextView8, mTextView9, mTextView0, mTextViewS, mTextViewE;
    /**
     * Keys in grid order: index i sits at column i % 3 and row i / 3, and every later step relies
     * on this order.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();

    @Override
    public void addPanel(NormalDeviceMainModule2 pMain, ViewGroup pLayout, View background, PanelDTO panel, int type) {
        super.addPanel(pMain, pLayout, background, panel, type);

        //viewを追加
        createViews(background);

        //各viewを個別設定
        initViews(type);

        //layoutに追加
        addViews(pLayout);
    }

    //3列4行のボタンを作成し、配置を設定する
    private void createViews(View background) {
        for (int i = 0; i < 12; i++) {
            // A 0 x 0 size means match-constraint, so each key's size comes from the chains built
            // in the next loop.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
            TextView textView = new TextView(pMain.getContext());
            textView.setId(ViewCompat.generateViewId());
            textView.setLayoutParams(layoutParams);
            textView.setBackgroundResource(R.drawable.selector_btn);
            textView.setMaxLines(2);
            textView.setGravity(Gravity.CENTER);
            //リストに保持
            textViews.add(textView);
        }

        // Second pass, because the neighbour ids at i - 1, i + 1, i - 3 and i + 3 exist only once
        // all twelve views are created. Example: i = 4 (column 1, row 1) links left to index 3,
        // right to index 5, top to index 1 and bottom to index 7, while i = 0 links its left and
        // top to background.
        for (int i = 0; i < textViews.size(); i++) {
            TextView textView = textViews.get(i);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();

            if (i % 3 == 0) {
                layoutParams.leftToLeft = background.getId();
                layoutParams.rightToLeft = textViews.get(i + 1).getId();
            } else if (i % 3 == 2) {
                layoutParams.leftToRight = textViews.get(i - 1).getId();
                layoutParams.rightToRight = background.getId();
            } else {
                layoutParams.leftToRight = textViews.get(i - 1).getId();
                layoutParams.rightToLeft = textViews.get(i + 1).getId();
            }

            if (i / 3 == 0) {
                layoutParams.topToTop = background.getId();
                layoutParams.bottomToTop = textViews.get(i + 3).getId();
            } else if (i / 3 == 3) {
                layoutParams.topToBottom = textViews.get(i - 3).getId();
                layoutParams.bottomToBottom = background.getId();
            } else {
                layoutParams.topToBottom = textViews.get(i - 3).getId();
                layoutParams.bottomToTop = textViews.get(i + 3).getId();
            }

            // Packed chains in both directions keep the keys together, and constrained width and
            // height keep each key within its constraints; setMargin supplies the gaps.
            layoutParams.constrainedWidth = true;
            layoutParams.constrainedHeight = true;
            layoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
            layoutParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
        }
    }

    private void initViews(int type) {
        // Guards the fixed indices 0 to 11 read below.
        if (textViews.size() < 12) {
            log.print("initViews error.");
            return;
        }
        //Viewを連番で格納
        mTextView1 = textViews.get(0);
        mTextView2 = textViews.get(1);
        mTextView3 = textViews.get(2);
        mTextView4 = textViews.get(3);
        mTextView5 = textViews.get(4);
        mTextView6 = textViews.get(5);
        mTextView7 = textViews.get(6);
        mTextView8 = textViews.get(7);
        mTextView9 = textViews.get(8);
        mTextViewS = textViews.get(9);
        mTextView0 = textViews.get(10);
        mTextViewE = textViews.get(11);
        //Viewに固有のタグを持たせる
        mTextView1.setTag(337);
        mTextView2.setTag(338);
        mTextView3.setTag(339);
        mTextView4.setTag(340);
        mTextView5.setTag(341);
        mTextView6.setTag(342);
        mTextView7.setTag(343);
        mTextView8.setTag(344);
        mTextView9.setTag(345);
        mTextViewS.setTag(346);
        mTextView0.setTag(336);
        mTextViewE.setTag(348);

        //各viewの表示設定
        setVisibility();
        //ボタンの配置調整を行う
        setMargin(type);
        //テキストの大きさ設定
        setTextParams(type);
    }

    private void setVisibility() {
        for (TextView textView : textViews) {
            // A hidden or disabled key stays in the grid but gets no listener, so touching it
            // never sets btn_id.
            if (isHiddenOrDisable((int) textView.getTag())) {
                textView.setClickable(false);
            } else {
                textView.setClickable(true);
                textView.setOnTouchListener(this);
            }
        }
    }

    private void setMargin(int type) {
        int margin_overall;
        int margin_inner;

        // Types 3 and 6 use the same margins; any other type, the 9-panel set, uses a smaller
        // outer margin and a 1 dp inner gap. dp values are converted to pixels before use.
        if (type == 3) {
            margin_overall = (int) pMain.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin);
            margin_inner = (int) ClassCommon.dpChangeToPx(2);
        } else if (type == 6) {
            margin_overall = (int) pMain.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin);
            margin_inner = (int) ClassCommon.dpChangeToPx(2);
        } else {
            //9パネルセットの場合の余白設定
            margin_overall = (int) pMain.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin_9panel);
            margin_inner = (int) ClassCommon.dpChangeToPx(1);
        }

        // The outer edges of the grid get margin_overall and the gaps between keys get
        // margin_inner. Example: i = 11 (column 2, row 3) gets left inner, right overall, top
        // inner and bottom overall.
        for (int i = 0; i < textViews.size(); i++) {
            TextView textView = textViews.get(i);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
            int temp = i % 3;

            if (temp == 0) {
                layoutParams.leftMargin = margin_overall;
            } else if (temp == 1) {
                layoutParams.leftMargin = margin_inner;
            } else if (temp == 2) {
                layoutParams.leftMargin = margin_inner;
                layoutParams.rightMargin = margin_overall;
            }
            temp = i / 3;
            if (temp == 0) {
                layoutParams.topMargin = margin_overall;
            } else if (temp == 1) {
                layoutParams.topMargin = margin_inner;
            } else if (temp == 2) {
                layoutParams.topMargin = margin_inner;
            } else if (temp == 3) {
                layoutParams.topMargin = margin_inner;
                layoutParams.bottomMargin = margin_overall;
            }
        }
    }


    /**
     * 各TextViewにテキストを設定する
     */
    private void setTextParams(int type) {
        float textsize = 0;
        // Sizes are applied with COMPLEX_UNIT_PX, so the pMain values are taken as pixels.
        if (type == 9) {
            //9パネルセットのテキストサイズ設定
            textsize = pMain.normalTextSize9Panel;
        } else {
            textsize = pMain.normalTitleSize;
        }

        for (TextView textView : textViews) {
            //テキストサイズ
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
            //全ボタンリストから一致データを取得
            for (TC_CoreModel.Pages_Buttons pb : panelInfo.page.buttons) {
                if (pb.hbtn_id == (int) textView.getTag()) {
                    setText(textView, pb);
                    break;
                }
            }
        }
    }

    private void addViews(ViewGroup pLayout) {
        for (TextView textView : textViews) {
            // Keys are added only after their constraints and margins are complete.
            pLayout.addView(textView);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The int cast holds because initViews tags every key with an int before
                // setVisibility registers this listener.
                btn_id = (int) v.getTag();
                break;
            default:
                break;
        }

        // Every event goes to the detector, and its result decides whether this listener keeps
        // receiving the gesture.
        result = gestureDetector.onTouchEvent(event);

        return result;
    }

    @Override
    void runModule() {
        // A btn_id of -1 means no button is pending. This matches on hbtn_id, the view tag, and runs
        // only the first match.
        if (btn_id != -1) {
            // The beep plays before the lookup, whether or not a match is found.
            pMain.mCore.PlayHapticBeep();
            for (TC_CoreModel.Pages_Buttons btn : panelInfo.page.buttons) {
                if (btn.hbtn_id == btn_id) {
                    pMain.RunModule(btn);
                    break;
                }
            }
        }
    }
}
