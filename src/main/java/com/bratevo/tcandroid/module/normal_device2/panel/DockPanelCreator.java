/*
 * Builds a dock strip of quick-bar buttons inside a container and turns touches on them into
 * module actions. addPanel reads sizes from resources, clears the container and hands the
 * quick_bar list to addDockView, which picks buttons by slot index and passes each to
 * setButtonByType to build the view for its btn_type. Each touchable view carries its hbtn_id as a
 * tag and uses this object as its touch listener. onTouch stores that id in btn_id on press, and
 * runModule later looks up the quick_bar button with that id and runs it, so runModule depends on
 * a prior press having set btn_id.
 */
package com.bratevo.tcandroid.module.normal_device2.panel;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.TC_CoreModel.Pages_Buttons;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.normal_device2.data.PanelDTO;
import com.bratevo.tcandroid.module.normal_device2.helper.NormalDevice2Utils;

import java.util.ArrayList;

public class DockPanelCreator extends PanelCreator implements View.OnTouchListener {

    /**
     * Filled in addPanel and read by setButtonByType for every view it creates, so addPanel must
     * run before any dock view is built.
     */
    private Context context;

    private View rootView;

    private LayoutInflater inflater;

    /**
     * Pixel size applied to text buttons; it is always taken from the portrait value, whatever the
     * orientation.
     */
    private float normalTextSize;

    /**
     * Both defaults of 5 are overwritten in addPanel by resource dimensions, which getDimension
     * returns as float pixels and the int cast truncates.
     */
    private int paddingTransport = 5;
    private int marginDockItem = 5;

    @Override
    public void addPanel(NormalDeviceMainModule2 pMain,ViewGroup container, PanelDTO panelInfo, int startIdx){
        super.addPanel(pMain, container, panelInfo, startIdx);

        // Must be set before addDockView, because setButtonByType builds every view with this
        // field rather than with the context passed to addDockView.
        this.context = pMain.getActivity();

        log.print("[dockPanel textSize] pMain.normalTextSize9Panel : " + pMain.normalTextSize9Panel
                + ", pMain.normalTextSize9PanelPortrait : " + pMain.normalTextSize9PanelPortrait);
        normalTextSize = pMain.normalTextSize9PanelPortrait;
        marginDockItem = (int)context.getResources().getDimension(R.dimen.normal_device_2_dock_inner_margin);

        // Transport padding depends on panelType: 6 and 9 have their own dimensions, and any other
        // value uses the default dimension.
        if(pMain.device2Info.panelType == 6 ){
            paddingTransport = (int)context.getResources().getDimension(R.dimen.normal_device_2_dock_transport_padding_6panel);
        }else if(pMain.device2Info.panelType == 9 ){
            paddingTransport = (int)context.getResources().getDimension(R.dimen.normal_device_2_dock_transport_padding_9panel);
        }else{
            paddingTransport = (int)context.getResources().getDimension(R.dimen.normal_device_2_dock_transport_padding);
        }

        // Clearing first means a repeated addPanel on the same container replaces the dock instead
        // of appending to it, and the landscape margin check in addDockView starts from zero
        // children.
        container.removeAllViews();

        addDockView(pMain.getContext(), panelInfo.quick_bar, container);
    }

    @Override
    void runModule() {
        // btn_id is written by onTouch on ACTION_DOWN; the check against -1 skips the beep and the
        // lookup when it holds -1.
        if (btn_id != -1) {
            pMain.mCore.PlayHapticBeep();
            // The first quick_bar entry whose hbtn_id matches is run; if none matches, the beep
            // has still played but nothing runs.
            for(Pages_Buttons button : panelInfo.quick_bar) {
                if(button.hbtn_id == btn_id) {
                    pMain.RunModule(button);
                    break;
                }
            }
        }
    }

    private void addDockView(Context context, ArrayList<Pages_Buttons> button_list, ViewGroup dockview){
        // With a null or empty list nothing is added, so the container stays empty after the clear
        // in addPanel.
        if(button_list == null || button_list.size() == 0){
            return;
        }

        // Place the first button found for each slot index 0..9, in slot order
        LinearLayout.LayoutParams param;
        for(int i = 0; i < 10; i++){
            // Buttons with the same idx after the first are ignored, and an idx outside 0..9 is
            // never placed; for example idx values 0, 2, 2, 5 produce three views in the order 0,
            // 2, 5.
            for(Pages_Buttons button : button_list){
                if(button.idx == i){
                    // Zero size along the dock's axis with weight 1 makes items share the length
                    // equally: side by side in landscape, stacked in portrait.
                    if(TCApp.isOrientationLandscape()){
                        param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    }else{
                        param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
                    }

                    param.topMargin = marginDockItem;
                    param.leftMargin = marginDockItem;
                    param.rightMargin = marginDockItem;
                    param.bottomMargin = marginDockItem;

                    // In landscape every item after the first placed drops its left margin, so neighbours are
                    // separated by one margin instead of two.
                    if(TCApp.isOrientationLandscape() && dockview.getChildCount() > 0){
                        param.leftMargin = 0;
                    }

                    log.print("[dockdev] addDockView >> [" + i + "]" + button.id + " | " + button.btn_type
                            + " | " + button.hbtn_id + " | " + button.name + " | " + button.idx
                            + " | " + param.leftMargin
                    );

                    // Every branch of setButtonByType adds exactly one child to dockview,
                    // including the empty placeholder, so getChildCount above counts each placed
                    // slot.
                    setButtonByType(dockview, button, param);

                    break;
                }
            }
        }
    }

    private void setButtonByType(ViewGroup dockview, Pages_Buttons button, LinearLayout.LayoutParams param){

        // btn_type chooses the view: 0, 1, 4 and 7 give a text button, 2 an arrow image button, 3
        // a transport image, 5 and 6 a colored button, and any other value an empty view.
        switch (button.btn_type){
            case 0 :
            case 1 :
            case 4 :
            case 7 :
                log.print("[dockdev] button.btn_type : " + button.btn_type + " start " + param.leftMargin + " | " + button.name);
                // Text Button

                LinearLayout layout = new LinearLayout(context);
                layout.setLayoutParams(param);

                RelativeLayout container = new RelativeLayout(context);

                TextView textView = new TextView(context);
                textView.setTypeface(pMain.mFontNormal);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                textView.setText(button.name);
                textView.setTextColor(Color.WHITE);
                // setHyphenationFrequency exists only from API 23, so older devices keep their
                // default hyphenation.
                if(Build.VERSION.SDK_INT >= 23){
                    textView.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
                }
                textView.setMaxLines(2);
                textView.setGravity(Gravity.CENTER);

                // After addView the RelativeLayout has given the child its own default
                // RelativeLayout.LayoutParams, which is why the cast below holds and the size is
                // set on them afterwards.
                container.addView(textView);
                RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                textParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                textParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                // The button is added after the text so it is drawn over it and receives the
                // touches; its selector background covers the whole cell above the label.
                Button btn = new Button(context);
                btn.setBackground(context.getResources().getDrawable(R.drawable.selector_btn3));
                btn.setEnabled(true);
                btn.setClickable(true);

                // The boxed hbtn_id tag is what onTouch reads back into btn_id.
                btn.setTag(button.hbtn_id);
                btn.setOnTouchListener(this);
                container.addView(btn);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                layout.addView(container);
                dockview.addView(layout);

                log.print("[dockdev] button.btn_type : " + button.btn_type + " fin. " + dockview.getChildCount());
                break;
            case 2 :
                // Arrow Button
                ImageButton imageButton = new ImageButton(context);
                // Each of the five known ids picks its drawable and scale type; any other id
                // leaves the ImageButton with no image.
                if(button.hbtn_id == 322){
                    imageButton.setImageResource(R.drawable.selector_normal_navi_up);
                    imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }else if(button.hbtn_id == 320){
                    imageButton.setImageResource(R.drawable.selector_normal_navi_lt);
                    imageButton.setScaleType(ImageView.ScaleType.FIT_START);
                }else if(button.hbtn_id == 321){
                    imageButton.setImageResource(R.drawable.selector_normal_navi_rt);
                    imageButton.setScaleType(ImageView.ScaleType.FIT_END);
                }else if(button.hbtn_id == 323){
                    imageButton.setImageResource(R.drawable.selector_normal_navi_dn);
                    imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }else if(button.hbtn_id == 324){
                    imageButton.setImageResource(R.drawable.selector_normal_navi_ctr);
                    imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                // A null background leaves only the selector image visible, without the platform
                // button frame.
                imageButton.setBackground(null);

                imageButton.setTag(button.hbtn_id);
                imageButton.setOnTouchListener(this);
                imageButton.setLayoutParams(param);

                dockview.addView(imageButton);
                break;
            case 3 :
                // Transport Button
                ImageView btnTrans = new ImageView(context);
                // getResIdTransportImage picks the image from hbtn_id and panelType.
                btnTrans.setImageResource(getResIdTransportImage(button.hbtn_id));
                btnTrans.setBackgroundResource(R.drawable.selector_btn1);
                btnTrans.setEnabled(true);
                btnTrans.setClickable(true);

                btnTrans.setScaleType(ImageView.ScaleType.FIT_CENTER);
                btnTrans.setLayoutParams(param);
                // Padding shrinks the image inside the selector_btn1 background; its size was
                // chosen by panelType in addPanel.
                btnTrans.setPadding(paddingTransport, paddingTransport, paddingTransport, paddingTransport);

                btnTrans.setTag(button.hbtn_id);
                btnTrans.setOnTouchListener(this);
                dockview.addView(btnTrans);
                break;

            case 5 :
            case 6 :
                RelativeLayout colored_button_container = new RelativeLayout(context);
                colored_button_container.setBackground(context.getResources().getDrawable(R.drawable.selector_btn3));
                colored_button_container.setLayoutParams(param);
                colored_button_container.setClickable(true);
                colored_button_container.setFocusable(true);

                ImageView colored_button = new ImageView(context);
                // The same top and bottom padding is applied to the colored image and to the
                // corner overlay for type 5, so the two line up.
                int padding = (int) context.getResources().getDimension(R.dimen.normal_device_2_dock_inner_top_padding);
                colored_button.setPadding(0, padding, 0, padding);
                colored_button_container.addView(colored_button);
                RelativeLayout.LayoutParams btn_colored_params = (RelativeLayout.LayoutParams) colored_button.getLayoutParams();
                btn_colored_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                btn_colored_params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                // Both helper calls receive the hbtn_id; the second also gets this object as a
                // listener argument, which the other branches attach directly with
                // setOnTouchListener.
                NormalDevice2Utils.getInstance().setColoredButtonBackground(colored_button, button.hbtn_id);
                NormalDevice2Utils.getInstance().setActivateButton(colored_button_container, button.hbtn_id, this);

                // Only type 5 adds a second image inside the container, drawn above the colored
                // one because it is added later; type 6 shows the colored image alone.
                if (5 == button.btn_type) {
                    ImageView abcd_corner = new ImageView(context);
                    abcd_corner.setPadding(0, padding, 0, padding);
                    NormalDevice2Utils.getInstance().setABCDButtonBackground(abcd_corner, button.hbtn_id);
                    colored_button_container.addView(abcd_corner);
                    RelativeLayout.LayoutParams abcd_corner_params = (RelativeLayout.LayoutParams) abcd_corner.getLayoutParams();
                    abcd_corner_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    abcd_corner_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                dockview.addView(colored_button_container);

                break;
            default:
                // Empty placeholder
                View view = new View(context);
                // The empty view still gets the weighted params, so it keeps its slot's share of
                // the dock and the other buttons do not stretch into it.
                view.setLayoutParams(param);
                dockview.addView(view);
                break;
        }

    }

    /**
     * Returns a drawable for eight transport ids, each in a 6-panel, 9-panel or default variant
     * chosen by panelType; any other id returns -1.
     */
    private int getResIdTransportImage(int hbtn_id){
        int resIdImage = -1;
        switch (hbtn_id){
            case 292 :
                if(pMain.device2Info.panelType == 6) {
                    resIdImage = R.drawable.trn_rew_6;
                }else if(pMain.device2Info.panelType == 9) {
                    resIdImage = R.drawable.trn_rew_9;
                }else {
                    resIdImage = R.drawable.trn_rew_3;
                }
                break;

            case 293:
                if(pMain.device2Info.panelType == 6) {
                    resIdImage = R.drawable.trn_fwd_6;
                }else if(pMain.device2Info.panelType == 9){
                    resIdImage = R.drawable.trn_fwd_9;
                }else {
                    resIdImage = R.drawable.trn_fwd_3;
                }
                break;

            case 295 :
                if(pMain.device2Info.panelType == 6) {
                    resIdImage = R.drawable.trn_back_6;
                }else if(pMain.device2Info.panelType == 9){
                    resIdImage = R.drawable.trn_back_9;
                }else{
                    resIdImage = R.drawable.trn_back_3;
                }
                break;

            case 294 :
                if(pMain.device2Info.panelType == 6) {
                    resIdImage = R.drawable.trn_next_6;
                }else if(pMain.device2Info.panelType == 9){
                    resIdImage = R.drawable.trn_next_9;
                }else{
                    resIdImage = R.drawable.trn_next_3;
                }
                break;

            case 288 :
                if(pMain.device2Info.panelType == 6) {
                    resIdImage = R.drawable.trn_play_6;
                }else if(pMain.device2Info.panelType == 9){
                    resIdImage = R.drawable.trn_play_9;
                }else{
                    resIdImage = R.drawable.trn_play_3;
                }
                break;

            case 291 :
                if(pMain.device2Info.panelType == 6) {
                    resIdImage = R.drawable.trn_pause_6;
                }else if(pMain.device2Info.panelType == 9){
                    resIdImage = R.drawable.trn_pause_9;
                }else{
                    resIdImage = R.drawable.trn_pause_3;
                }
                break;

            case 289 :
                if(pMain.device2Info.panelType == 6) {
                    resIdImage = R.drawable.trn_stop_6;
                }else if(pMain.device2Info.panelType == 9){
                    resIdImage = R.drawable.trn_stop_9;
                }else{
                    resIdImage = R.drawable.trn_stop_3;
                }
                break;

            case 296 :
                if(pMain.device2Info.panelType == 6) {
                    resIdImage = R.drawable.trn_rec_6;
                }else if(pMain.device2Info.panelType == 9){
                    resIdImage = R.drawable.trn_rec_9;
                }else{
                    resIdImage = R.drawable.trn_rec_3;
                }
                break;
        }

        return resIdImage;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The tag was set from hbtn_id when the view was built, so the cast unboxes that
                // id; MOVE and UP leave btn_id unchanged.
                btn_id = (int) view.getTag();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        // Every event, not only the press, goes on to gestureDetector, and its result decides
        // whether this listener consumes the touch.
        return gestureDetector.onTouchEvent(event);
    }
}
