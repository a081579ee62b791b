/*
 * Builds a cross-shaped navigation pad of five image buttons (up, left, right, down and a centre
 * button) inside a ConstraintLayout panel, and turns touches on them into module runs. addPanel
 * first lays out the views in setOutLine, which ends by calling setWeight to choose between a pad
 * spanning the background and a narrower pad flanked by two effect views. initViews then attaches
 * this class as touch listener to each button that is not hidden or disabled. onTouch records the
 * touched button's tag in btn_id on ACTION_DOWN and passes every event to gestureDetector, and
 * runModule looks that id up among the page's buttons and runs the first match.
 */
package com.bratevo.tcandroid.module.normal_device2.panel;

import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.normal_device2.data.PanelDTO;

/**
 * The image buttons are the touch targets; their tags hold the ids that runModule compares with
 * hbtn_id.
 */
public class NavigationPanelCreator extends PanelCreator implements View.OnTouchListener {
    /**
     * Blank views filling the corners of the 3x3 grid: spaceView1 top-left, spaceView3 top-right,
     * spaceView7 bottom-left, spaceView9 bottom-right, so the arrows occupy the middle row and
     * column.
     */
    private View spaceView1, spaceView3, spaceView7, spaceView9;
    private ImageView mNaviUp, mNaviLeft, mNaviRight, mNaviDown, mNaviCtrl;
    /**
     * mainView has no content of its own; it is the box the grid is constrained to, and
     * setWeightCommonSettings decides whether it spans the background or sits between mViewLeft
     * and mViewRight.
     */
    private View mainView, mViewLeft, mViewRight;    //mainViewと、ナビ効果用の左右のView
    private View background;

    @Override
    public void addPanel(NormalDeviceMainModule2 pMain, ViewGroup pLayout, View background, PanelDTO panel, int type) {
        super.addPanel(pMain, pLayout, panel, type);
        // Stored before setOutLine runs, because setOutLine and setWeightCommonSettings read its
        // id and swap the mask65 drawable onto or off it.
        this.background = background;

        //ナビ丸を作成し、配置する
        setOutLine(pLayout);

        // Runs after the layout is built; in portrait it overrides the FIT_START and FIT_END scale
        // types set in setOutLine.
        initViews();
    }

    /**
     * Creates twelve views (five buttons, four corner spacers, mainView and two effect views),
     * gives each a generated id, and wires them into a 3x3 grid inside mainView. Every id exists
     * before any constraint refers to it, since constraints are expressed as ids.
     */
    private void setOutLine(ViewGroup pLayout) {
        mNaviUp = getBaseImageView();
        mNaviLeft = getBaseImageView();
        mNaviRight = getBaseImageView();
        mNaviDown = getBaseImageView();
        mNaviCtrl = getBaseImageView();
        spaceView1 = getBaseView();
        spaceView3 = getBaseView();
        spaceView7 = getBaseView();
        spaceView9 = getBaseView();

        mNaviUp.setImageResource(R.drawable.selector_navu_3l);
        mNaviUp.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mNaviLeft.setImageResource(R.drawable.selector_navl_3l);
        // Side arrows start aligned toward the outer edges; initViews in portrait and the
        // landscape branch of setWeight can switch them to FIT_CENTER.
        mNaviLeft.setScaleType(ImageView.ScaleType.FIT_START);
        mNaviRight.setImageResource(R.drawable.selector_navr_3l);
        mNaviRight.setScaleType(ImageView.ScaleType.FIT_END);
        mNaviDown.setImageResource(R.drawable.selector_navd_3l);
        mNaviDown.setScaleType(ImageView.ScaleType.FIT_CENTER);

        mNaviCtrl.setImageResource(R.drawable.selector_navs_3l);
        mNaviCtrl.setScaleType(ImageView.ScaleType.FIT_CENTER);


        // The two effect views show the navl and navr drawables as backgrounds; mainView gets a
        // background only in setWeightCommonSettings.
        mainView = new View(pMain.getContext());
        mainView.setId(ViewCompat.generateViewId());
        mViewLeft = new View(pMain.getContext());
        mViewLeft.setId(ViewCompat.generateViewId());
        mViewLeft.setBackgroundResource(R.drawable.navl);
        mViewRight = new View(pMain.getContext());
        mViewRight.setId(ViewCompat.generateViewId());
        mViewRight.setBackgroundResource(R.drawable.navr);

        //mainView
        ConstraintLayout.LayoutParams mainViewCurrentParams = (ConstraintLayout.LayoutParams) mainView.getLayoutParams();
        // A 0 x 0 size in ConstraintLayout means match-constraint, so mainView takes its height
        // from background's top and bottom; its horizontal constraints are set later in
        // setWeightCommonSettings.
        ConstraintLayout.LayoutParams mainViewParams = new ConstraintLayout.LayoutParams(0, 0);
        mainViewParams.topToTop = background.getId();
        mainViewParams.bottomToBottom = background.getId();
        mainView.setLayoutParams(mainViewParams);
        //viewLeft
        ConstraintLayout.LayoutParams viewLeftCurrentParams = (ConstraintLayout.LayoutParams) mViewLeft.getLayoutParams();
        ConstraintLayout.LayoutParams viewLeftParams = new ConstraintLayout.LayoutParams(0, 0);
        viewLeftParams.topToTop = background.getId();
        viewLeftParams.bottomToBottom = background.getId();
        mViewLeft.setLayoutParams(viewLeftParams);
        //viewRight
        ConstraintLayout.LayoutParams viewRightCurrentParams = (ConstraintLayout.LayoutParams) mViewRight.getLayoutParams();
        ConstraintLayout.LayoutParams viewRightParams = new ConstraintLayout.LayoutParams(0, 0);
        viewRightParams.topToTop = background.getId();
        viewRightParams.bottomToBottom = background.getId();
        mViewRight.setLayoutParams(viewRightParams);



        // Top row: spaceView1, mNaviUp and spaceView3 run from mainView's left edge to its right
        // edge, above the middle row; each cell is sized by its neighbours because every view uses
        // 0 x 0 params.
        ConstraintLayout.LayoutParams spaceView1CurrentParams = (ConstraintLayout.LayoutParams) spaceView1.getLayoutParams();
        spaceView1CurrentParams.leftToLeft = mainView.getId();
        spaceView1CurrentParams.rightToLeft = mNaviUp.getId();
        spaceView1CurrentParams.topToTop = mainView.getId();
        spaceView1CurrentParams.bottomToTop = mNaviLeft.getId();

        ConstraintLayout.LayoutParams mNaviUpCurrentParams = (ConstraintLayout.LayoutParams) mNaviUp.getLayoutParams();
        mNaviUpCurrentParams.leftToRight = spaceView1.getId();
        mNaviUpCurrentParams.rightToLeft = spaceView3.getId();
        mNaviUpCurrentParams.topToTop = mainView.getId();
        mNaviUpCurrentParams.bottomToTop = mNaviCtrl.getId();

        ConstraintLayout.LayoutParams spaceView3CurrentParams = (ConstraintLayout.LayoutParams) spaceView3.getLayoutParams();
        spaceView3CurrentParams.leftToRight = mNaviUp.getId();
        spaceView3CurrentParams.rightToRight = mainView.getId();
        spaceView3CurrentParams.topToTop = mainView.getId();
        spaceView3CurrentParams.bottomToTop = mNaviRight.getId();


        // Middle row: mNaviLeft, mNaviCtrl and mNaviRight link left to right between mainView's
        // edges, with mNaviCtrl held vertically between mNaviUp and mNaviDown.
        ConstraintLayout.LayoutParams mNaviLeftCurrentParams = (ConstraintLayout.LayoutParams) mNaviLeft.getLayoutParams();
        mNaviLeftCurrentParams.leftToLeft = mainView.getId();
        mNaviLeftCurrentParams.rightToLeft = mNaviCtrl.getId();
        mNaviLeftCurrentParams.topToBottom = spaceView1.getId();
        mNaviLeftCurrentParams.bottomToTop = spaceView7.getId();

        ConstraintLayout.LayoutParams mNaviCtrlCurrentParams = (ConstraintLayout.LayoutParams) mNaviCtrl.getLayoutParams();
        mNaviCtrlCurrentParams.leftToRight = mNaviLeft.getId();
        mNaviCtrlCurrentParams.rightToLeft = mNaviRight.getId();
        mNaviCtrlCurrentParams.topToBottom = mNaviUp.getId();
        mNaviCtrlCurrentParams.bottomToTop = mNaviDown.getId();

        ConstraintLayout.LayoutParams mNaviRightCurrentParams = (ConstraintLayout.LayoutParams) mNaviRight.getLayoutParams();
        mNaviRightCurrentParams.leftToRight = mNaviCtrl.getId();
        mNaviRightCurrentParams.rightToRight = mainView.getId();
        mNaviRightCurrentParams.topToBottom = spaceView1.getId();
        mNaviRightCurrentParams.bottomToTop = spaceView9.getId();




        // Bottom row mirrors the top: spaceView7, mNaviDown and spaceView9 span mainView's width
        // with their bottoms pinned to mainView's bottom.
        ConstraintLayout.LayoutParams spaceView7CurrentParams = (ConstraintLayout.LayoutParams) spaceView7.getLayoutParams();
        spaceView7CurrentParams.leftToLeft = mainView.getId();
        spaceView7CurrentParams.rightToLeft = mNaviDown.getId();
        spaceView7CurrentParams.topToBottom = mNaviLeft.getId();
        spaceView7CurrentParams.bottomToBottom = mainView.getId();

        ConstraintLayout.LayoutParams mNaviDownCurrentParams = (ConstraintLayout.LayoutParams) mNaviDown.getLayoutParams();
        mNaviDownCurrentParams.leftToRight = spaceView7.getId();
        mNaviDownCurrentParams.rightToLeft = spaceView9.getId();
        mNaviDownCurrentParams.topToBottom = mNaviCtrl.getId();
        mNaviDownCurrentParams.bottomToBottom = mainView.getId();

        ConstraintLayout.LayoutParams spaceView9CurrentParams = (ConstraintLayout.LayoutParams) spaceView9.getLayoutParams();
        spaceView9CurrentParams.leftToRight = mNaviDown.getId();
        spaceView9CurrentParams.rightToRight = mainView.getId();
        spaceView9CurrentParams.topToBottom = mNaviRight.getId();
        spaceView9CurrentParams.bottomToBottom = mainView.getId();

        // All twelve views go into the same pLayout, because ConstraintLayout resolves constraint
        // ids among sibling views.
        pLayout.addView(mainView);
        pLayout.addView(mNaviUp);
        pLayout.addView(mNaviLeft);
        pLayout.addView(mNaviRight);
        pLayout.addView(mNaviDown);
        pLayout.addView(mNaviCtrl);

        pLayout.addView(spaceView1);
        pLayout.addView(spaceView3);
        pLayout.addView(spaceView7);
        pLayout.addView(spaceView9);
        pLayout.addView(mViewLeft);
        pLayout.addView(mViewRight);

        // Runs once mainView, mViewLeft and mViewRight hold ConstraintLayout params, because
        // setWeightCommonSettings casts and edits those params in place.
        setWeight();
    }

    /**
     * Returns a blank View with a fresh id and 0 x 0 params, so its size comes entirely from the
     * constraints set in setOutLine.
     */
    private View getBaseView() {
        View view = new View(pMain.getContext());
        view.setId(ViewCompat.generateViewId());
        ConstraintLayout.LayoutParams viewParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        viewParams = new ConstraintLayout.LayoutParams(0, 0);
        view.setLayoutParams(viewParams);
        return view;
    }

    /**
     * Builds an enabled, clickable ImageView with a fresh id and match-constraint size; if the
     * view already carried params, their width and height are zeroed rather than replaced.
     */
    private ImageView getBaseImageView() {

        ImageView imageView = new ImageView(pMain.getContext());
        imageView.setId(ViewCompat.generateViewId());
        imageView.setEnabled(true);
        imageView.setClickable(true);

        ConstraintLayout.LayoutParams imageViewParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        if (imageViewParams == null) {
            imageViewParams = new ConstraintLayout.LayoutParams(0, 0);
        } else {
            imageViewParams.width = 0;
            imageViewParams.height = 0;
        }
        imageView.setLayoutParams(imageViewParams);

        // No background, so only the selector image set later is drawn; foreground gravity is set
        // only from API 23 (M), the level at which View.setForegroundGravity exists.
        imageView.setBackground(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageView.setForegroundGravity(Gravity.CENTER);
        }

        return imageView;
    }

    //押されたボタンに対応するモジュールを実行する
    @Override
    void runModule() {

        // The beep plays as soon as an id is pending, before the lookup, so it sounds even when no
        // entry in panelInfo.page.buttons has that hbtn_id; the loop stops at the first match.
        if (btn_id != -1) {
            pMain.mCore.PlayHapticBeep();
            for (TC_CoreModel.Pages_Buttons btn : panelInfo.page.buttons) {
                if (btn.hbtn_id == btn_id) {
                    pMain.RunModule(btn);
                    break;
                }
            }
        }
    }

    private void initViews() {

        // Each button gets a fixed id that becomes its tag and is later compared with hbtn_id in
        // runModule.
        setButtonStatus(mNaviUp, 322);
        setButtonStatus(mNaviLeft, 320);
        setButtonStatus(mNaviRight, 321);
        setButtonStatus(mNaviDown, 323);
        setButtonStatus(mNaviCtrl, 324);

        // In portrait both side arrows are centred; this runs after setWeight, so it takes
        // precedence over the scale types set there and in setOutLine.
        if (!TCApp.isOrientationLandscape()) {
            //ナビパネルの画像調整
            mNaviLeft.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mNaviRight.setScaleType(ImageView.ScaleType.FIT_CENTER);

        }
    }

    /**
     * A hidden or disabled id leaves the view unclickable, with no tag and no listener, so onTouch
     * never receives its events; otherwise the tag stores the id for onTouch to read back.
     */
    public void setButtonStatus(ImageView imageView, int id) {

        if (isHiddenOrDisable(id)) {
            imageView.setClickable(false);
            return;
        }

        imageView.setTag(id);

        imageView.setOnTouchListener(this);
    }


    /**
     * Chooses the variant from panelType and orientation: the side effect is shown for panelType 3
     * in landscape and for any panelType other than 3 or 6 in portrait. panelType 6 always uses
     * the pad spanning the background.
     */
    private void setWeight() {
        if (panelType == 3) {
            if (TCApp.isOrientationLandscape()) {
                setWeightCommonSettings(true);
            } else {
                int paddingLeft = (int) pMain.getResources().getDimension(R.dimen.normal_device_2_panel_navigation_left_padding);
                int paddingTop = (int) pMain.getResources().getDimension(R.dimen.normal_device_2_panel_navigation_top_padding);
                // getDimension returns pixels, truncated to int; the same padding is applied on
                // the left and right, and on the top and bottom.
                mainView.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
                setWeightCommonSettings(false);
            }
        } else if (panelType == 6) {
            setWeightCommonSettings(false);
        } else {
            if (TCApp.isOrientationLandscape()) {
                // Landscape for the remaining types centres the side arrows as well, since there
                // the pad spans the background.
                mNaviLeft.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mNaviRight.setScaleType(ImageView.ScaleType.FIT_CENTER);
                setWeightCommonSettings(false);
            } else {
                setWeightCommonSettings(true);
            }
        }
    }

    /**
     * With the effect, mViewLeft, mainView and mViewRight form a horizontal chain across
     * background weighted 116:449:116, so mainView gets 449/681 of the width (about 66%) and each
     * side about 17%, and mask65 moves from background to mainView. Without it, mainView spans
     * background directly, the side views are GONE and mask65 sits on background.
     */
    private void setWeightCommonSettings(boolean showNaviEffect) {
        ConstraintLayout.LayoutParams mainViewCurrentParams = (ConstraintLayout.LayoutParams) mainView.getLayoutParams();
        ConstraintLayout.LayoutParams viewLeftCurrentParams = (ConstraintLayout.LayoutParams) mViewLeft.getLayoutParams();
        ConstraintLayout.LayoutParams viewRightCurrentParams = (ConstraintLayout.LayoutParams) mViewRight.getLayoutParams();

        if (showNaviEffect) {
            mainViewCurrentParams.horizontalWeight = 449;
            viewLeftCurrentParams.horizontalWeight = 116;
            viewRightCurrentParams.horizontalWeight = 116;
            viewLeftCurrentParams.leftToLeft = background.getId();
            viewLeftCurrentParams.rightToLeft = mainView.getId();
            mainViewCurrentParams.leftToRight = mViewLeft.getId();
            mainViewCurrentParams.rightToLeft = mViewRight.getId();
            viewRightCurrentParams.leftToRight = mainView.getId();
            viewRightCurrentParams.rightToRight = background.getId();
            mainView.setBackgroundResource(R.drawable.mask65);
            background.setBackground(null);
            mViewLeft.setVisibility(View.VISIBLE);
            mViewRight.setVisibility(View.VISIBLE);
        } else {
            // 681 equals 449 + 116 + 116, the sum of the three weights in the effect branch.
            mainViewCurrentParams.horizontalWeight = 681;
            viewLeftCurrentParams.horizontalWeight = 0;
            viewRightCurrentParams.horizontalWeight = 0;
            mainViewCurrentParams.leftToLeft = background.getId();
            mainViewCurrentParams.rightToRight = background.getId();
            mainView.setBackground(null);
            background.setBackgroundResource(R.drawable.mask65);

            mViewLeft.setVisibility(View.GONE);
            mViewRight.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN updates btn_id; the int cast holds because setButtonStatus
                // gives an int tag to every view it registers this listener on.
                btn_id = (int) v.getTag();
                break;
            default:
                break;
        }
        // Every event, including the down, is forwarded and the detector's result is returned; by
        // Android's touch rules, returning false on ACTION_DOWN stops the rest of that gesture
        // from reaching this listener.
        return gestureDetector.onTouchEvent(event);
    }
}
