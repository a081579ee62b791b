/*
 * Shows one page of up to six control panels (zones, microphones, sound transport or mic-setting
 * values) and turns touches on them into network commands. onCreateView picks which of six slot
 * layouts are open, then addView inflates one item per entry of volumeInfoList into the slot at
 * the same position and tags the item view with a ViewHolder. Click, repeat-touch and seek-bar
 * handlers read that tag and its index back into the shared volumeInfoList, then send commands
 * through HDANetworkUtils. Redraws go through updateVolumeLayout, which the public notify methods
 * call. isFixPanel, displayedCount and the host module's fields are read during view creation, so
 * they must be set before the view is built.
 */
package com.bratevo.tcandroid.module.hda.volume;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.NotificationHelper;
import com.bratevo.tcandroid.custom.IMinValueSupporter;
import com.bratevo.tcandroid.custom.NoSkipSeekBar;
import com.bratevo.tcandroid.custom.VerticalSeekBar;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.hda.common.component.RepeatTouchListener;
import com.bratevo.tcandroid.module.hda.common.network.HDANetworkUtils;
import com.bratevo.tcandroid.module.hda.common.network.dto.request.HDACMDReqChimeDTO;
import com.bratevo.tcandroid.module.hda.common.network.dto.request.HDACMDReqMICDTO;
import com.bratevo.tcandroid.module.hda.common.network.dto.request.HDACMDReqZoneDTO;
import com.bratevo.tcandroid.notification.NotificationType2BtnExtend;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps no zone state of its own: the DTO list and the host module are shared by reference, and
 * each item view's tag carries its ViewHolder.
 */
public class HDAVolumeFragment extends Fragment implements View.OnClickListener {
    private View root;
    /**
     * Entry i is drawn in slot i of layoutList, so this list must hold no more entries than
     * onCreateView opens slots; drag and step handlers write new levels straight into these DTOs.
     */
    public ArrayList<HDAVolumeInfoDTO> volumeInfoList;
    private ConstraintLayout layout1;
    private ConstraintLayout layout2;
    private ConstraintLayout layout3;
    private ConstraintLayout layout4;
    private ConstraintLayout layout5;
    private ConstraintLayout layout6;

    /**
     * Slots that receive item views, in the same order as volumeInfoList; rebuilt on every view
     * creation and scanned by the notify methods.
     */
    private ArrayList<ConstraintLayout> layoutList = new ArrayList<>();
    /**
     * Host module that supplies moduleType, font sizes, page size and mic topics; null after the
     * no-argument constructor, which makes onCreateView return no view.
     */
    private HDAVolumeModule pMain;

    /**
     * Set by the first "normal" item to start its marquee, so later normal items in this fragment
     * do not start one.
     */
    private boolean isPerformedMarquee = false;
    /**
     * When set before view creation, only slot 1 and, if the module has a second mic topic, slot 2
     * are used; it also renames "mic" items to "Microphone" in setDuckingInfo.
     */
    public boolean isFixPanel = false;
    /**
     * Read by setLayoutAlign in landscape: values 1 to 5 hide the slots after that count; the
     * default -1 hides nothing.
     */
    public int displayedCount = -1;

    /**
     * Indexed by a "ratio" item's volumeLevel, which therefore must stay in 0..4; for example
     * level 2 is shown and sent as "5:1".
     */
    public static final String[] COMP_RATIO = { "1:1", "2:1", "5:1", "10:1", "20:1" };

    /**
     * The system restores a page through this one; it then builds no view.
     */
    public HDAVolumeFragment() {
    }

    /**
     * Both arguments are kept as references, so level changes made by this fragment are seen by
     * whoever else holds the same list.
     */
    public HDAVolumeFragment(HDAVolumeModule p, ArrayList<HDAVolumeInfoDTO> list) {
        pMain = p;
        volumeInfoList = list;
    }

    /**
     * Builds the slot list from module mode and page size, hides unused slots, inflates the items,
     * then widens or narrows slots for two landscape modes.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A page re-created without its module has no zones to show.
        if (pMain == null)
            return null;

        root = inflater.inflate(R.layout.hda_volume_fragment, container, false);

        layout1 = root.findViewById(R.id.hda_volume_fragment_item1);
        layout2 = root.findViewById(R.id.hda_volume_fragment_item2);
        layout3 = root.findViewById(R.id.hda_volume_fragment_item3);
        layout4 = root.findViewById(R.id.hda_volume_fragment_item4);
        layout5 = root.findViewById(R.id.hda_volume_fragment_item5);
        layout6 = root.findViewById(R.id.hda_volume_fragment_item6);

        // Cleared first because the view can be created again on the same instance; without it
        // stale slots from an earlier view would be appended and indexed.
        layoutList.clear();
        layoutList.add(layout1);

        // Fixed panel: slot 2 joins only when micTopic2 exists; slots 3 to 6 are hidden and never
        // filled.
        if (isFixPanel) {
            if (pMain.micTopic2 != null) {
                layoutList.add(layout2);
            } else {
                layout2.setVisibility(View.GONE);
            }
            layout3.setVisibility(View.GONE);
            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.GONE);
        } else {
            layoutList.add(layout2);
            layoutList.add(layout3);
            layoutList.add(layout4);

            // Page size chooses four, five or six slots; for example countPerPage 5 keeps slots 1
            // to 5 and hides slot 6.
            if (pMain.countPerPage >= 5) {
                layoutList.add(layout5);
            } else {
                layout5.setVisibility(View.GONE);
            }
            if (pMain.countPerPage >= 6) {
                layoutList.add(layout6);
            } else {
                layout6.setVisibility(View.GONE);
            }
        }

        // Runs before items are added; it only changes visibility, so hidden slots stay in
        // layoutList and still receive their item if the list reaches them.
        setLayoutAlign();

        addView(inflater);

        // In landscape, the noise-setting mode shows three slots at one sixth of the width each
        // (0.16666667 is 1/6), and the mixer mode sets all six slots to one sixth.
        if(pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_NOISE){
            if(TCApp.isOrientationLandscape()){
                layout6.setVisibility(View.GONE);
                layout5.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                ((ConstraintLayout.LayoutParams)layout1.getLayoutParams()).matchConstraintPercentWidth = 0.16666667F;
                ((ConstraintLayout.LayoutParams)layout2.getLayoutParams()).matchConstraintPercentWidth = 0.16666667F;
                ((ConstraintLayout.LayoutParams)layout3.getLayoutParams()).matchConstraintPercentWidth = 0.16666667F;
            }
        }else{
            if(pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIXER){
                if(TCApp.isOrientationLandscape()) {
                    ((ConstraintLayout.LayoutParams) layout1.getLayoutParams()).matchConstraintPercentWidth = 0.16666667F;
                    ((ConstraintLayout.LayoutParams) layout2.getLayoutParams()).matchConstraintPercentWidth = 0.16666667F;
                    ((ConstraintLayout.LayoutParams) layout3.getLayoutParams()).matchConstraintPercentWidth = 0.16666667F;
                    ((ConstraintLayout.LayoutParams) layout4.getLayoutParams()).matchConstraintPercentWidth = 0.16666667F;
                    ((ConstraintLayout.LayoutParams) layout5.getLayoutParams()).matchConstraintPercentWidth = 0.16666667F;
                    ((ConstraintLayout.LayoutParams) layout6.getLayoutParams()).matchConstraintPercentWidth = 0.16666667F;
                }
            }
        }
        return root;
    }

    /**
     * Picks the item layout: a "sound" item uses the transport layout, with one landscape variant
     * and small or large portrait variants; any other type uses the small or large item layout by
     * device size.
     */
    private int getLayoutResID(HDAVolumeInfoDTO info){
        if("sound".equals(info.type)){
            if(TCApp.isOrientationLandscape()){
                return R.layout.hda_volume_item_transport;
            }else{
                if(HDACommonUtils.isSmallDevice()){
                    return R.layout.hda_volume_item_small_transport_port;
                }else{
                    return R.layout.hda_volume_item_large_transport_port;
                }
            }
        }

        if(HDACommonUtils.isSmallDevice()){
            return R.layout.hda_volume_item_small;
        }
        return R.layout.hda_volume_item_large;
    }

    /**
     * For each DTO, inflates its layout against its slot without attaching, fills a ViewHolder,
     * wires handlers by item type and module mode, tags the view, adds it to the slot and draws
     * its current state.
     */
    private void addView(LayoutInflater inflater) {

        for (int i = 0; i < volumeInfoList.size(); i++) {
            HDAVolumeInfoDTO info = volumeInfoList.get(i);

            // Inflating against the slot gives the item correct layout params, while attachToRoot
            // false defers adding it until the holder is ready.
            View zoneItem = inflater.inflate(getLayoutResID(info), layoutList.get(i), false);

            ViewHolder vh = new ViewHolder();
            vh.constraintRoot = zoneItem.findViewById(R.id.hda_volume_item_root);
            vh.guidelineMicValueLeft = zoneItem.findViewById(R.id.guideline_mic_value_left);

            vh.tvZoneName = zoneItem.findViewById(R.id.hda_volume_item_zonename);
            vh.constraintVolumeValue = zoneItem.findViewById(R.id.hda_volume_item_constraint_volume_value);
            vh.tvVolumeValue = zoneItem.findViewById(R.id.hda_volume_item_volume_value);
            vh.btnVolmueUp = zoneItem.findViewById(R.id.btn_hda_volume_item_up);
            vh.btnVolmueRepeat = zoneItem.findViewById(R.id.btn_hda_volume_item_repeat);
            vh.btnVolmueDown = zoneItem.findViewById(R.id.btn_hda_volume_item_down);
            vh.tvInputName = zoneItem.findViewById(R.id.hda_volume_item_inputname);
            vh.ivMute = zoneItem.findViewById(R.id.hda_volume_item_mute);
            vh.iv_hda_volume_mic_red = zoneItem.findViewById(R.id.iv_hda_volume_mic_red);
            vh.iv_hda_volume_mic_green = zoneItem.findViewById(R.id.iv_hda_volume_mic_green);

            vh.btnMicInfo = zoneItem.findViewById(R.id.btn_hda_volume_mic_info);
            vh.tvInputLevel = zoneItem.findViewById(R.id.hda_volume_item_inputlevel);

            // A seek bar exists only on large devices for non-sound items; otherwise
            // vh.hda_volume_seekbar stays null, which is why later seek-bar code is guarded by the
            // device-size check.
            if (!HDACommonUtils.isSmallDevice() && !"sound".equals(info.type)) {
                vh.hda_volume_seekbar = zoneItem.findViewById(R.id.hda_volume_seekbar);
                vh.hda_volume_seekbar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {
                        // On finger lift the current level is sent without the 250 ms throttle, so
                        // the final drag position is sent even if the throttle skipped it;
                        // returning false leaves normal seek-bar touch handling in place.
                        if (ev.getAction() == MotionEvent.ACTION_UP) {

                            if ("mic".equals(info.type) || "ducking_mic".equals(info.type)) {

                                // volumeLevel here was already updated by onProgressChanged during
                                // the drag; hdaid must be numeric or parseInt throws.
                                HDANetworkUtils.getInstance().sendCMDMICLevleStatus(
                                        Integer.parseInt(info.hdaid), info.zoneid,
                                        String.valueOf(info.volumeLevel));

                            } else {
                                if (pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_NOISE ||
                                        pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER ) {
                                    sendCMDMICSettings(info, pMain.moduleType);
                                }else {
                                    sendCMDVolume(vh);
                                }
                            }
                        }
                        return false;
                    }
                });
                vh.hda_volume_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Powered-off zones ignore slider movement entirely, so neither text nor
                        // commands change.
                        if ("off".equals(info.power)) {
                            return;
                        }

                        // Accepts user changes and also changes seen while a VerticalSeekBar
                        // reports tracking, so programmatic setProgress calls from
                        // updateVolumeLayout do not echo back as commands.
                        if (fromUser || ( (seekBar instanceof VerticalSeekBar) && ((VerticalSeekBar) seekBar).isSeekbarTracking())) {

                            // Writes into the shared list through vh.index, the same entry that
                            // the command senders read back.
                            volumeInfoList.get(vh.index).volumeLevel = progress;

                            if("mic".equals(info.type) || "ducking_mic".equals(info.type)){

                                // Mic progress is zero-based, so the seek bar's minimum is added
                                // back; for example a minimum of -20 and progress 25 give level 5.
                                volumeInfoList.get(vh.index).volumeLevel = progress + ((IMinValueSupporter) (vh.hda_volume_seekbar)).getMIN_VALUE();
                                setDuckingVolumeValue(vh, info);

                            } else {

                                // Mic-setting items show their value through
                                // setMICSettingValueText, which also maps "ratio" levels to
                                // COMP_RATIO text.
                                if (pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_NOISE ||
                                        pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER
                                ) {
                                    setMICSettingValueText(vh, info);

                                } else {

                                    // Levels under 100 get two leading spaces so "  7%" and "100%"
                                    // line up; a nonzero hda_advanced_volume_index preference
                                    // blanks the text.
                                    if (info.volumeLevel < 100) {
                                        if (HDACommonUtils.getPerferenceInt("hda_advanced_volume_index") == 0) {
                                            vh.tvVolumeValue.setText("  " + info.volumeLevel + "%");
                                        } else {
                                            vh.tvVolumeValue.setText("");
                                        }
                                    } else {
                                        if (HDACommonUtils.getPerferenceInt("hda_advanced_volume_index") == 0) {
                                            vh.tvVolumeValue.setText(info.volumeLevel + "%");
                                        } else {
                                            vh.tvVolumeValue.setText("");
                                        }
                                    }
                                }

                            }

                            // Moves the value label after the text changes so it tracks the thumb
                            // during the drag.
                            updateVolumePosition(vh, info.volumeLevel);

                            // Throttle commands while dragging
                            if (System.currentTimeMillis() - HDAVolumeModule.seekbarChangedTimestamp > 250) {
                                // The timestamp is a static field on HDAVolumeModule, so the 250
                                // ms window is shared by every item; changes inside the window are
                                // shown but not sent until the next allowed change or finger lift.
                                HDAVolumeModule.seekbarChangedTimestamp = System.currentTimeMillis();

                                if ("mic".equals(info.type) || "ducking_mic".equals(info.type)) {
                                    HDANetworkUtils.getInstance().sendCMDMICLevleStatus(
                                            Integer.parseInt(info.hdaid), info.zoneid,
                                            String.valueOf(info.volumeLevel));

                                } else {
                                    if(pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_NOISE ||
                                            pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER ) {
                                        sendCMDMICSettings(info, pMain.moduleType);
                                    }else {
                                        sendCMDVolume(vh);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }

            // Zone and value text take the module's small font; the value is then made bold on top
            // of the current typeface.
            HDACommonUtils.getInstance().setCommonTextView(vh.tvZoneName, pMain.normalFontSizeSmall);
            HDACommonUtils.getInstance().setCommonTextView(vh.tvVolumeValue, pMain.normalFontSizeSmall);
            vh.tvVolumeValue.setTypeface(vh.tvVolumeValue.getTypeface(), Typeface.BOLD);

            // Input names use the larger size-18 font only on large devices in landscape.
            if (HDACommonUtils.isSmallDevice() || !TCApp.isOrientationLandscape()) {
                HDACommonUtils.getInstance().setCommonTextView(vh.tvInputName, pMain.normalFontSizeSmall);
            } else {
                HDACommonUtils.getInstance().setCommonTextView(vh.tvInputName, pMain.normalFontSizeSmall18);
            }

            // For the two listed model IDs in landscape, the name texts are shifted up by 3 and 1
            // pixels.
            if((TCCore.MODEL.mID == 36873 || TCCore.MODEL.mID == 49672) && TCApp.isOrientationLandscape()){
                vh.tvZoneName.setTranslationY(-3.0F);
                vh.tvInputName.setTranslationY(-1.0F);
            }
            // Mic items share a gray panel with red and green indicator lights, an info button, an
            // input-level label and a bounded seek bar.
            if ("mic".equals(info.type) || "ducking_mic".equals(info.type)) {

                vh.constraintRoot.setBackgroundResource(R.drawable.graypanel85);
                vh.iv_hda_volume_mic_red.setVisibility(View.VISIBLE);
                vh.iv_hda_volume_mic_green.setVisibility(View.VISIBLE);

                // Mic-setting modules hide the info button; on small portrait layouts the red
                // light is re-anchored between the up button and the hidden info button.
                if(pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_NOISE || pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER){
                    vh.btnMicInfo.setVisibility(View.GONE);
                    if(!TCApp.isOrientationLandscape() && HDACommonUtils.isSmallDevice()){
                        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams)vh.iv_hda_volume_mic_red.getLayoutParams();
                        p.leftToRight = vh.btnVolmueUp.getId();
                        p.rightToLeft = vh.btnMicInfo.getId();
                        vh.iv_hda_volume_mic_red.setLayoutParams(p);
                    }

                }else{
                    vh.btnMicInfo.setVisibility(View.VISIBLE);
                }

                if ("mic".equals(info.type)) {
                    vh.btnMicInfo.setBackgroundResource(R.drawable.settings_button_selector);
                } else if ("ducking_mic".equals(info.type)) {

                    // A ducking mic that matches micTopic2 gets no info button; small portrait
                    // uses INVISIBLE so the button keeps its space, other layouts use GONE so it
                    // collapses.
                    if (pMain.isEqualMicInfo(pMain.micTopic2, info.hdaid, info.zoneid)) {
                        if(!TCApp.isOrientationLandscape() && HDACommonUtils.isSmallDevice()){
                            vh.btnMicInfo.setVisibility(View.INVISIBLE);
                        }else{
                            vh.btnMicInfo.setVisibility(View.GONE);
                        }
                    } else {
                        vh.btnMicInfo.setBackgroundResource(R.drawable.selector_mic_info);
                    }
                }

                // Landscape mic items take a left margin from the module, left-align the input
                // name and, on large devices, anchor the value label to a guideline.
                if(TCApp.isOrientationLandscape()){
                    ViewGroup.MarginLayoutParams micinfoLayoutParams = (ViewGroup.MarginLayoutParams)vh.btnMicInfo.getLayoutParams();
                    micinfoLayoutParams.leftMargin = pMain.micInfoPadding;
                    vh.btnMicInfo.setLayoutParams(micinfoLayoutParams);

                    vh.tvInputName.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

                    if(!HDACommonUtils.isSmallDevice()){
                        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams)vh.tvVolumeValue.getLayoutParams();
                        p.leftToLeft = vh.guidelineMicValueLeft.getId();
                        vh.tvVolumeValue.setLayoutParams(p);
                        vh.tvVolumeValue.setGravity(Gravity.TOP|Gravity.LEFT);
                    }

                }else{
                    // Small portrait: the input name is moved beside the green light and both name
                    // texts are limited to 26% width.
                    if(HDACommonUtils.isSmallDevice()){
                        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams)vh.tvInputName.getLayoutParams();
                        p.leftToRight = vh.iv_hda_volume_mic_green.getId();
                        p.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                        p.topToTop = vh.iv_hda_volume_mic_green.getId();
                        p.bottomToBottom = vh.iv_hda_volume_mic_green.getId();
                        p.matchConstraintPercentWidth = 0.26F;
                        vh.tvInputName.setLayoutParams(p);

                        ConstraintLayout.LayoutParams p1 = (ConstraintLayout.LayoutParams)vh.tvZoneName.getLayoutParams();
                        p1.matchConstraintPercentWidth = 0.26F;
                        vh.tvZoneName.setLayoutParams(p1);
                    }
                }

                // Mic items get the small font again here, which replaces the size-18 font chosen
                // above for large landscape.
                HDACommonUtils.getInstance().setCommonTextView(vh.tvInputName, pMain.normalFontSizeSmall);
                if(!HDACommonUtils.isSmallDevice()) {
                    // The seek-bar range is set here, before updateVolumeLayout sets progress
                    // relative to the minimum.
                    setProgressMinMax(info, vh);
                }
                vh.btnMicInfo.setOnClickListener(this);
                vh.tvInputLevel.setVisibility(View.VISIBLE);
                HDACommonUtils.getInstance().setCommonTextView(vh.tvInputLevel, pMain.normalFontSizeSmall12);
            }

            // Every handler finds its DTO with volumeInfoList.get(vh.index), so this index must
            // match the slot position.
            vh.index = i;

            vh.ivMute.setOnClickListener(this);
            // On transport items the up, repeat and down buttons act as chime play once, loop and
            // stop through onClick.
            if ("sound".equals(info.type)) {
                vh.btnVolmueUp.setOnClickListener(this);
                vh.btnVolmueRepeat.setOnClickListener(this);
                vh.btnVolmueDown.setOnClickListener(this);

            } else if ("normal".equals(info.type)) {
                // "normal" items are display-only: slider and volume buttons are hidden and the
                // info button opens the module's mic info notice.
                vh.constraintRoot.setBackgroundResource(R.drawable.graypanel85);
                if(!HDACommonUtils.isSmallDevice()) {
                    vh.hda_volume_seekbar.setVisibility(View.INVISIBLE);
                    vh.ivMute.setVisibility(View.GONE);
                }else{
                    // Small devices keep the mute view's space with INVISIBLE; in portrait the
                    // info button, down button, mute view and input name are chained so the info
                    // button sits between down and mute.
                    vh.ivMute.setVisibility(View.INVISIBLE);
                    if(TCApp.isOrientationLandscape()){
                        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams)vh.btnMicInfo.getLayoutParams();
                        p.leftToLeft = vh.constraintRoot.getId();
                        vh.btnMicInfo.setLayoutParams(p);
                    }else{
                        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams)vh.btnMicInfo.getLayoutParams();
                        p.leftToRight = vh.btnVolmueDown.getId();
                        p.rightToLeft = vh.ivMute.getId();
                        vh.btnMicInfo.setLayoutParams(p);

                        ConstraintLayout.LayoutParams p1 = (ConstraintLayout.LayoutParams) vh.btnVolmueDown.getLayoutParams();
                        p1.rightToLeft = vh.btnMicInfo.getId();
                        vh.btnVolmueDown.setLayoutParams(p1);

                        ConstraintLayout.LayoutParams p2 = (ConstraintLayout.LayoutParams) vh.ivMute.getLayoutParams();
                        p2.leftToRight = vh.btnMicInfo.getId();
                        p2.rightToLeft = vh.tvInputName.getId();
                        vh.ivMute.setLayoutParams(p2);

                        ConstraintLayout.LayoutParams p3 = (ConstraintLayout.LayoutParams) vh.tvInputName.getLayoutParams();
                        p3.leftToRight = vh.ivMute.getId();
                        vh.tvInputName.setLayoutParams(p3);
                    }
                }
                vh.btnMicInfo.setVisibility(View.VISIBLE);
                vh.btnMicInfo.setBackgroundResource(R.drawable.selector_mic_info);
                vh.btnMicInfo.setOnClickListener(this);

                vh.btnVolmueUp.setVisibility(View.INVISIBLE);
                vh.btnVolmueDown.setVisibility(View.INVISIBLE);
            } else {
                // Other item types step their level while up or down is held, through the shared
                // repeat listener.
                vh.btnVolmueUp.setOnTouchListener(repeatTouchListener);
                vh.btnVolmueDown.setOnTouchListener(repeatTouchListener);
            }

            if(pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_NOISE || pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER){
                if(!"mic".equals(info.type)){
                    vh.ivMute.setVisibility(View.INVISIBLE);
                    // On small portrait layouts the mute slot is reused as the "up" button
                    if(!TCApp.isOrientationLandscape() && HDACommonUtils.isSmallDevice()){
                        vh.btnVolmueUp.setVisibility(View.INVISIBLE);
                        vh.ivMute.setImageResource(R.drawable.selector_btn_vol_up);
                        vh.ivMute.setVisibility(View.VISIBLE);
                        vh.ivMute.setOnTouchListener(repeatTouchListener);
                    }
                }

                // Mic-setting seek bars take their range from the DTO so progress maps to
                // volumeMin..volumeMax.
                if(!HDACommonUtils.isSmallDevice()) {
                    ((IMinValueSupporter) (vh.hda_volume_seekbar)).setMIN_VALUE(info.volumeMin);
                    vh.hda_volume_seekbar.setMax(info.volumeMax);
                }
            }

            // The holder keeps the DTO and is stored as the view tag, so click handlers and the
            // notify methods can find it from the view tree.
            vh.info = info;
            zoneItem.setTag(vh);

            layoutList.get(i).addView(zoneItem);
            // Draws the initial state; the work is posted to the UI thread, so it runs after this
            // loop returns.
            updateVolumeLayout(vh, info);
        }
    }

    /**
     * Applies the DTO's min and max to mic and ducking-mic seek bars on large devices, only when
     * the bar supports a minimum value.
     */
    private void setProgressMinMax(HDAVolumeInfoDTO info, ViewHolder holder) {
        if (!HDACommonUtils.isSmallDevice()) {
            if ("ducking_mic".equals(info.type)) {
                if (holder.hda_volume_seekbar instanceof IMinValueSupporter) {
                    ((IMinValueSupporter) (holder.hda_volume_seekbar)).setMIN_VALUE(info.volumeMin);
                    holder.hda_volume_seekbar.setMax(info.volumeMax);
                }

            } else if ("mic".equals(info.type)) {
                if (holder.hda_volume_seekbar instanceof IMinValueSupporter) {
                    ((IMinValueSupporter) (holder.hda_volume_seekbar)).setMIN_VALUE(info.volumeMin);
                    holder.hda_volume_seekbar.setMax(info.volumeMax);
                }
            }
        }
    }

    /**
     * Turns a level into zero-based progress; for example level 5 with a minimum of -20 sets
     * progress 25.
     */
    private void updateMinSupportSeekbar(final HDAVolumeInfoDTO info, final ViewHolder hold) {
        if (info != null) {
            if(hold.hda_volume_seekbar instanceof IMinValueSupporter) {
                hold.hda_volume_seekbar.setProgress(info.volumeLevel - ((IMinValueSupporter) (hold.hda_volume_seekbar)).getMIN_VALUE());
            }
        }
    }

    /**
     * Redraws the item whose stored DTO has the same roomindex, using the given DTO for the
     * drawing; holder.info is not replaced, so a later notifyAllFragment redraws from the stored
     * DTO.
     */
    public void notifyFragmentItem(HDAVolumeInfoDTO dto) {

        if (layoutList == null) return;

        for (ConstraintLayout layout : layoutList) {

            // Slots with no item view have no children and are skipped.
            if (layout.getChildCount() == 1) {
                View view = layout.getChildAt(0);

                Object tag = view.getTag();

                if (tag != null && tag instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) tag;

                    if (holder.info.roomindex == dto.roomindex) {
                        updateVolumeLayout(holder, dto);
                    }
                }
            }
        }
    }

    /**
     * Redraws every filled slot from the DTO stored in its holder.
     */
    public void notifyAllFragment() {

        for (ConstraintLayout layout : layoutList) {

            if (layout.getChildCount() == 1) {
                View view = layout.getChildAt(0);

                Object tag = view.getTag();

                if (tag != null && tag instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) tag;

                    updateVolumeLayout(holder, holder.info);
                }

            }
        }
    }

    /**
     * Scales the portrait slider thumb to the bar's measured height once it is known; the pre-draw
     * listener removes itself only after a positive height, so it tries again on each draw until
     * then.
     */
    private void tempSetLargePortrait(NoSkipSeekBar seekBar, Resources res, float ratio, final HDAVolumeInfoDTO info){

        seekBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                if (seekBar != null && seekBar.getHeight() > 0) {

                    Drawable drawable;
                    // Muted items use the muted progress track and thumb images, unmuted items the
                    // normal ones.
                    if (info.isMute) {
                        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_slider_hda_m));
                        drawable = getResources().getDrawable(R.drawable.sliderthumb_m_half);

                    } else {
                        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_slider_hda));
                        drawable = getResources().getDrawable(R.drawable.sliderthumb_half);
                    }

                    // The thumb is a square of height × ratio; for example a 60-pixel bar with
                    // ratio 1 gives a 60×60 thumb and an offset of 16.
                    int h = (int) ((float) seekBar.getMeasuredHeight() * ratio);
                    Log.d("TAG", "[jdoe] thumb seekBar.getHeight() : " + seekBar.getHeight() + ", seekBar.getMeasuredHeight() : " + seekBar.getMeasuredHeight() + ", h : " + h);

                    // The cast requires the thumb resources to be bitmap drawables.
                    Bitmap bmp = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), h, h, true);
                    Drawable newSpinner = new BitmapDrawable(res, bmp);
                    newSpinner.setBounds(0, 0, newSpinner.getIntrinsicWidth(), newSpinner.getIntrinsicHeight());

                    seekBar.setThumb(newSpinner);
                    seekBar.setThumbOffset((int) (h * 0.27));

                    seekBar.updateThumb();

                    seekBar.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the current draw go ahead with the new thumb.
                return true;
            }
        });
    }

    /**
     * Looks up the holder on the clicked view's parent and then its grandparent, since some
     * buttons sit one level deeper, and returns if neither is tagged.
     */
    @Override
    public void onClick(View v) {
        View parent = (View) v.getParent();

        ViewHolder vh = (ViewHolder) parent.getTag();

        if (vh == null) {
            View parent2 = (View) v.getParent().getParent();
            vh = (ViewHolder) parent2.getTag();
            if (vh == null) {
                return;
            }
        }

        HDAVolumeInfoDTO info = volumeInfoList.get(vh.index);

        switch (v.getId()) {
            case R.id.hda_volume_item_mute: {

                // The mute view shows file info on transport items, toggles mic mute for mic
                // types, and toggles zone mute for the rest.
                if ("sound".equals(info.type)) {
                    showSoundFileInfo(String.valueOf(info.duration));
                }else {
                    if ("mic".equals(info.type) || "ducking_mic".equals(info.type)) {

                        HDANetworkUtils.getInstance().sendCMDMICMuteStatus(
                                Integer.parseInt(info.hdaid), info.zoneid);

                    }else {
                        sendCMDMute(vh);
                    }
                }
                break;
            }

            // Transport buttons map to chime play types: repeat to "loop", up to "once", down to
            // "stop".
            case R.id.btn_hda_volume_item_repeat: {

                sendCMDChime(vh, "loop");
                break;
            }

            case R.id.btn_hda_volume_item_up: {
                sendCMDChime(vh, "once");
                break;
            }

            case R.id.btn_hda_volume_item_down: {
                sendCMDChime(vh, "stop");
                break;
            }
            // The info button opens mic settings for "mic" items and the module's info notice for
            // ducking and normal items.
            case R.id.btn_hda_volume_mic_info: {
                if ("mic".equals(info.type)) {
                    clickSettings(vh);
                } else if ("ducking_mic".equals(info.type)
                        || "normal".equals(info.type)) {
                    pMain.showMicInfoNoti();
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Last sound-info notice shown, kept so play-time updates can reach it.
     */
    private NotificationType2BtnExtend soundProgressNoti = null;

    /**
     * Builds the notice text from the module's last announcement, for example "Affected Zones:
     * Lobby, Hall" then "Sound File Duration: 12 seconds", and shows it with an OK button only.
     */
    private void showSoundFileInfo(String duration_in_seconds) {

        StringBuffer sb = new StringBuffer();
        sb.append("Affected Zones: ");

        // Any missing part of the announcement leaves the zone list empty instead of failing.
        if (pMain.updatedAnnounce != null && pMain.updatedAnnounce.body != null
                && pMain.updatedAnnounce.body.affectedzone != null) {

            for (int i = 0; i < pMain.updatedAnnounce.body.affectedzone.size(); i++) {

                String roomname = pMain.updatedAnnounce.body.affectedzone.get(i).roomname;

                if (i > 0) sb.append(", ");

                sb.append(roomname);
            }
        }
        sb.append("\n");
        sb.append("Sound File Duration: ").append(duration_in_seconds).append(" seconds");

        Bundle bundle = new Bundle();
        bundle.putString("title", pMain.hdaDeviceName);
        bundle.putString("content", sb.toString());
        bundle.putString("btn_ok", "OK");
        bundle.putString("btn_no", null);
        bundle.putInt("nModuleUsing", 41);

        NotificationHelper.OnClickButtonListener listener = new NotificationHelper.OnClickButtonListener() {
            @Override
            public void OnClickNo() {

            }

            @Override
            public void OnClickYes() {

            }
        };
        soundProgressNoti = NotificationHelper.getInstance().ShowNoti2BtnExtend(bundle, 103, listener);
    }

    /**
     * Runs a background thread that, one second apart, posts four play-time updates to the
     * sound-info notice.
     */
    private void testUpdatePlayTime() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(1000);
                    testUpdatePlayTime("0:45", "-0:23", 40);

                    Thread.sleep(1000);
                    testUpdatePlayTime("0:46", "-0:22", 41);

                    Thread.sleep(1000);
                    testUpdatePlayTime("0:47", "-0:21", 42);

                    Thread.sleep(1000);
                    testUpdatePlayTime("0:48", "-0:20", 43);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Notice views must be touched on the UI thread, so the update is posted there and dropped if
     * no notice was shown.
     */
    private void testUpdatePlayTime(final String s1, final String s2, final int percent) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (soundProgressNoti != null) {
                    soundProgressNoti.updatePlayTime(s1, s2, 40);
                }
            }
        });
    }

    /**
     * Opens the module's mic settings for "mic" items; any exception is printed instead of
     * rethrown.
     */
    private void clickSettings(ViewHolder holder) {
        try {
            HDAVolumeInfoDTO info = volumeInfoList.get(holder.index);
            if ("mic".equals(info.type)) {
                pMain.showMicSettings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a full redraw of one item to the UI thread: slider look, power-off handling, value and
     * mute text, names, and label position.
     */
    private void updateVolumeLayout(final ViewHolder vh, final HDAVolumeInfoDTO info) {

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(!HDACommonUtils.isSmallDevice()) {
                        // Powered-off items get an empty track and a transparent thumb; landscape
                        // vertical bars must be told to refresh the thumb.
                        if ("off".equals(info.power)) {
                            vh.hda_volume_seekbar.setProgressDrawable(getResources().getDrawable(
                                    R.drawable.sliderwell_hda));
                            vh.hda_volume_seekbar.setThumb(new ColorDrawable(Color.TRANSPARENT));

                            if (TCApp.isOrientationLandscape()) {
                                ((VerticalSeekBar) (vh.hda_volume_seekbar)).updateThumb();
                            }

                        } else {
                            if (!"sound".equals(info.type) && !"normal".equals(info.type)) {

                                // Thumb sizing waits for layout: landscape vertical bars use a
                                // global-layout listener, portrait bars a pre-draw listener.
                                if (TCApp.isOrientationLandscape()) {
                                    setSeekberThumb((VerticalSeekBar) vh.hda_volume_seekbar, info, getResources(), 1);

                                } else {
                                    tempSetLargePortrait((NoSkipSeekBar) vh.hda_volume_seekbar, getResources(), 1, info);
                                }
                            }
                        }
                    }

                    // Changes the DTO itself: a null input name, or any item in the MIC or SOUND
                    // module, gets an empty input name.
                    if (info.inputName == null ||
                            pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC ||
                            pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_SOUND) {
                        info.inputName = "";
                    }

                    // Power off detaches mute and step handlers; powering on reattaches them only
                    // for plain volume items, below.
                    if ("off".equals(info.power)) {
                        info.inputName = "Off";
                        vh.ivMute.setOnClickListener(null);
                        vh.btnVolmueDown.setOnTouchListener(null);
                        vh.btnVolmueUp.setOnTouchListener(null);
                        vh.ivMute.setImageResource(R.drawable.selector_btn_unmute);
                        vh.tvVolumeValue.setText("");
                    }else{
                        if (!"sound".equals(info.type) && !"normal".equals(info.type)) {
                            if("mic".equals(info.type) || "ducking_mic".equals(info.type)) {

                                // setDuckingInfo also replaces the DTO's input name with
                                // "Phantom".
                                setDuckingInfo(vh, info);

                                if(!HDACommonUtils.isSmallDevice()) {
                                    // Progress is stored relative to the seek bar's minimum, the
                                    // reverse of the offset added while dragging.
                                    vh.hda_volume_seekbar.setProgress(info.volumeLevel - ((IMinValueSupporter) (vh.hda_volume_seekbar)).getMIN_VALUE());
                                }
                            } else {
                                if(pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_NOISE ||
                                        pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER ) {

                                    if(!HDACommonUtils.isSmallDevice()) {
                                        vh.hda_volume_seekbar.setProgress(info.volumeLevel - ((IMinValueSupporter) (vh.hda_volume_seekbar)).getMIN_VALUE());
                                    }
                                    setMICSettingValueText(vh, info);

                                } else {
                                    if (!HDACommonUtils.isSmallDevice()) {
                                        vh.hda_volume_seekbar.setProgress(info.volumeLevel);
                                    }
                                    if (info.volumeLevel < 100) {
                                        if (HDACommonUtils.getPerferenceInt("hda_advanced_volume_index") == 0) {
                                            vh.tvVolumeValue.setText("  " + info.volumeLevel + "%");
                                        } else {
                                            vh.tvVolumeValue.setText("");
                                        }
                                    } else {
                                        if (HDACommonUtils.getPerferenceInt("hda_advanced_volume_index") == 0) {
                                            vh.tvVolumeValue.setText(info.volumeLevel + "%");
                                        } else {
                                            vh.tvVolumeValue.setText("");
                                        }
                                    }

                                    if (info.isMute) {
                                        vh.ivMute.setImageResource(R.drawable.selector_btn_mute);
                                    } else {
                                        vh.ivMute.setImageResource(R.drawable.selector_btn_unmute);
                                    }

                                    vh.btnVolmueUp.setOnTouchListener(repeatTouchListener);
                                    vh.btnVolmueDown.setOnTouchListener(repeatTouchListener);
                                    vh.ivMute.setOnClickListener(HDAVolumeFragment.this);
                                }

                            }
                        }
                    }


                    // Transport items are titled "Transport"; on large portrait devices other
                    // items show "zone • input" in one line, except in the modules listed below.
                    if ("sound".equals(info.type)) {
                        vh.tvZoneName.setText("Transport");
                    } else {
                        if (!HDACommonUtils.isSmallDevice() && !TCApp.isOrientationLandscape()) {

                            // The joined title is skipped for sound, zone-select and mic-setting
                            // modules, and in the MIC module it is used only for "mic" items.
                            if (pMain.moduleType != HDAVolumeModule.MODULE_TYPE_VOLUME_SOUND_SELECT_ZONE &&
                                    pMain.moduleType != HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER &&
                                    pMain.moduleType != HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_NOISE &&
                                    (pMain.moduleType != HDAVolumeModule.MODULE_TYPE_VOLUME_MIC || "mic".equals(info.type)) &&
                                    pMain.moduleType != HDAVolumeModule.MODULE_TYPE_VOLUME_SOUND) {
                                if(HDACommonUtils.isUnSupportTextViewJustify()){
                                    HDACommonUtils.getInstance().setTextCutOffSingleLineJustify(vh.tvZoneName, info.zoneName + " \u2022 " + info.inputName);
                                }else{
                                    HDACommonUtils.getInstance().setTextCutOffSingleLine(vh.tvZoneName, info.zoneName + " \u2022 " + info.inputName);
                                }
                            } else {
                                HDACommonUtils.getInstance().setTextCutOffSingleLine(vh.tvZoneName, info.zoneName);
                            }

                        } else {
                            vh.tvZoneName.setText(info.zoneName);
                            vh.tvInputName.setText(info.inputName);

                            // "normal" items show their input name in one line and the first one
                            // in this fragment scrolls it once as a marquee.
                            if("normal".equals(info.type)){
                                Log.d("jdoe", "[jdoe] hda normal 111 "+info.inputName+", isPerformedMarquee : "+isPerformedMarquee);
                                vh.tvInputName.setSingleLine(true);

                                // Start the marquee only once, after the first layout pass
                                if(!isPerformedMarquee) {
                                    isPerformedMarquee = true;
                                    vh.tvInputName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    vh.tvInputName.setMarqueeRepeatLimit(1);
                                    // A marquee scrolls only while its view is selected, so
                                    // selection waits for the first layout pass and the listener
                                    // removes itself.
                                    vh.tvInputName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                        @Override
                                        public void onGlobalLayout() {
                                            vh.tvInputName.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                            vh.tvInputName.setSelected(true);
                                        }
                                    });
                                }
                            }
                        }
                        // Runs for every non-transport item, including powered-off ones.
                        updateVolumePosition(vh, info.volumeLevel);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "ratio" items show COMP_RATIO text, others the raw number; on large portrait devices leading
     * spaces pad the text, for example level 1 gives "   2:1" and level 3 gives "  10:1".
     */
    private void setMICSettingValueText(ViewHolder holder, HDAVolumeInfoDTO info){
        if (TCApp.isOrientationLandscape() || HDACommonUtils.isSmallDevice()) {
            if ("ratio".equals(info.type)) {
                holder.tvVolumeValue.setText(COMP_RATIO[info.volumeLevel]);
            } else {
                holder.tvVolumeValue.setText("" + info.volumeLevel);
            }
        } else {
            if ("ratio".equals(info.type)) {
                if (info.volumeLevel != 0 && info.volumeLevel != 3 && info.volumeLevel != 4) {
                    holder.tvVolumeValue.setText("   " + COMP_RATIO[(info.volumeLevel)]);
                } else {
                    holder.tvVolumeValue.setText("  " + COMP_RATIO[(info.volumeLevel)]);
                }
            } else {
                holder.tvVolumeValue.setText("   " + info.volumeLevel);
            }
        }
    }

    /**
     * Sets mic panel content: input name "Phantom", value text, mute icon and the two indicator
     * lights.
     */
    private void setDuckingInfo(final ViewHolder holder, final HDAVolumeInfoDTO info){

        if (TCApp.isOrientationLandscape()) {
            info.inputName = "  " + "Phantom";
        } else {
            info.inputName = "Phantom";
        }

        // On a fixed panel the "mic" item is renamed "Microphone" in the DTO.
        if(isFixPanel){
            if ("mic".equals(info.type)) {
                info.zoneName = "Microphone";
            }
        }

        // Small devices show the bare number, large devices the padded form from
        // setDuckingVolumeValue.
        if(HDACommonUtils.isSmallDevice()){
            holder.tvVolumeValue.setText(String.valueOf(info.volumeLevel));
        }else{
            setDuckingVolumeValue(holder, info);
        }

        if ("mic".equals(info.type) || "ducking_mic".equals(info.type)) {

            if (info.isMute) {
                holder.ivMute.setImageResource(R.drawable.selector_mic_mute);
            } else {
                holder.ivMute.setImageResource(R.drawable.selector_mic_unmute);
            }

            // The red light is on when peak reports "clipping", the green light when phantom is
            // "enabled".
            if ("clipping".equals(info.peak)) {
                holder.iv_hda_volume_mic_red.setImageResource(R.drawable.red_light_on);
            } else {
                holder.iv_hda_volume_mic_red.setImageResource(R.drawable.red_light_off);
            }
            if ("enabled".equals(info.phantom)) {
                holder.iv_hda_volume_mic_green.setImageResource(R.drawable.green_light_on);
            } else {
                holder.iv_hda_volume_mic_green.setImageResource(R.drawable.green_light_off);
            }

        } else {
            if (info.isMute) {
                holder.ivMute.setImageResource(R.drawable.selector_btn_mute);
            } else {
                holder.ivMute.setImageResource(R.drawable.selector_btn_unmute);
            }
        }
    }

    private void setDuckingVolumeValue(final ViewHolder holder, final HDAVolumeInfoDTO info){

        // Leading spaces keep the value visually aligned in portrait
        if (!TCApp.isOrientationLandscape()) {
            // Padding depends on type and value: ducking -6 gets 2 spaces, -3 gets 3, 4 gets 4, 6
            // gets 7; mic -15 gets 2, -5 gets 3, 5 gets 4, 10 gets 3, 12 gets 5.
            if (("ducking_mic".equals(info.type))) {
                if (info.volumeLevel == -6) {
                    holder.tvVolumeValue.setText("  " + info.volumeLevel);
                } else if (info.volumeLevel < 0) {
                    holder.tvVolumeValue.setText("   " + info.volumeLevel);
                } else if (info.volumeLevel < 6) {
                    holder.tvVolumeValue.setText("    " + info.volumeLevel);
                } else {
                    holder.tvVolumeValue.setText("       " + info.volumeLevel);
                }
            } else if ("mic".equals(info.type)) {
                if (info.volumeLevel < -10) {
                    holder.tvVolumeValue.setText("  " + info.volumeLevel);
                } else if (info.volumeLevel < 0) {
                    holder.tvVolumeValue.setText("   " + info.volumeLevel);
                } else if (info.volumeLevel < 10) {
                    holder.tvVolumeValue.setText("    " + info.volumeLevel);
                } else if (info.volumeLevel == 10) {
                    holder.tvVolumeValue.setText("   " + info.volumeLevel);
                } else {
                    holder.tvVolumeValue.setText("     " + info.volumeLevel);
                }
            }
        } else {
            // Landscape uses two spaces for every value.
            holder.tvVolumeValue.setText("  " + info.volumeLevel);
        }
    }

    // Moves the value label so that it follows the seek bar thumb
    private void updateVolumePosition(ViewHolder holder, float volumeLevel) {

        // The label position is a fraction of the container from progress over the seek bar's max;
        // small devices have no seek bar and are skipped.
        if(!HDACommonUtils.isSmallDevice()) {
            final float minV = ((IMinValueSupporter) (holder.hda_volume_seekbar)).getMIN_VALUE();
            final int max = holder.hda_volume_seekbar.getMax();

            // The level becomes zero-based progress, matching what the seek bar shows.
            volumeLevel = volumeLevel - ((IMinValueSupporter) (holder.hda_volume_seekbar)).getMIN_VALUE();

            if (TCApp.isOrientationLandscape()) {

                // Landscape sets the label's height fraction; for example min 0, max 100, level 50
                // gives 0.139 + 0.068 = 0.207.
                float percent = (float) ((float) volumeLevel * 0.278f / (float) max) + 0.068f;

                ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) holder.tvVolumeValue.getLayoutParams();
                constraintLayoutParams.matchConstraintPercentHeight = percent;
                holder.tvVolumeValue.setLayoutParams(constraintLayoutParams);

            } else {
                // Portrait sets the label width to 1.03 minus the fraction: level 50 of 100 gives
                // 0.45 and width 0.58; level 100 gives 0.9, clamped to 0.855, width 0.175;
                // fractions up to 0.018 become 0.
                float percent = (float) ((float) volumeLevel * 0.9f / (float) max);
                if(percent <= 0.018f){
                	percent = 0;
                }
                if(percent >= 0.855f ){
                	percent = 0.855f;
                }
                ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) holder.tvVolumeValue.getLayoutParams();

                constraintLayoutParams.matchConstraintPercentWidth = 1.03f - percent;
                holder.tvVolumeValue.setLayoutParams(constraintLayoutParams);
            }
            holder.tvVolumeValue.invalidate();
        }
    }

    /**
     * Views of one item plus its slot index and the DTO it was built with; hda_volume_seekbar
     * stays null on small devices and for transport items.
     */
    private class ViewHolder {
        public ConstraintLayout constraintRoot;
        public Guideline guidelineMicValueLeft;

        public TextView tvZoneName;
        public ConstraintLayout constraintVolumeValue;
        public TextView tvVolumeValue;
        public Button btnVolmueUp;
        public Button btnVolmueRepeat;
        public Button btnVolmueDown;
        public int index;
        public TextView tvInputName;
        public ImageView ivMute;
        public ImageView iv_hda_volume_mic_red;
        public ImageView iv_hda_volume_mic_green;
        public Button btnMicInfo;
        public TextView tvInputLevel;
        public SeekBar hda_volume_seekbar;
        public HDAVolumeInfoDTO info;
    }

    /**
     * Builds a zone command whose ctrl map comes from the DTO's toCtrlValue text, then sends the
     * JSON to the device numbered by hdaid.
     */
    private void sendCMD(ViewHolder holder) {
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                .setPrettyPrinting().create();

        HDAVolumeInfoDTO info = volumeInfoList.get(holder.index);

        HDACMDReqZoneDTO sendDTO = new HDACMDReqZoneDTO();

        sendDTO.zone.id = info.zoneid;
        java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
        }.getType();

        sendDTO.zone.ctrl = gson.fromJson(info.toCtrlValue().toString(), type);

        HDANetworkUtils.getInstance().sendCMD(Integer.parseInt(info.hdaid), gson.toJson(sendDTO));
    }

    /**
     * Sends a zone command with ctrl {"mute":"toggle"}; the device flips its own mute state, so
     * this does not depend on the local isMute.
     */
    private void sendCMDMute(ViewHolder holder) {
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                .setPrettyPrinting().create();

        HDAVolumeInfoDTO info = volumeInfoList.get(holder.index);

        HDACMDReqZoneDTO sendDTO = new HDACMDReqZoneDTO();

        sendDTO.zone.id = info.zoneid;

        Map<String, String> ctrlMap = new LinkedHashMap<>();

        ctrlMap.put("mute", "toggle");

        java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
        }.getType();

        // Map.toString gives {mute=toggle}; Gson's lenient reading accepts '=' as a name separator
        // and unquoted strings, turning it back into a map.
        sendDTO.zone.ctrl = gson.fromJson(ctrlMap.toString(), type);

        HDANetworkUtils.getInstance().sendCMD(Integer.parseInt(info.hdaid), gson.toJson(sendDTO));
    }


    /**
     * Sends the DTO's current level as an absolute zone volume, for example {"volume":"42"}.
     */
    private void sendCMDVolume(ViewHolder holder) {
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                .setPrettyPrinting().create();

        HDAVolumeInfoDTO info = volumeInfoList.get(holder.index);

        HDACMDReqZoneDTO sendDTO = new HDACMDReqZoneDTO();

        sendDTO.zone.id = info.zoneid;

        Map<String, String> ctrlMap = new LinkedHashMap<>();

        ctrlMap.put("volume", String.valueOf(info.volumeLevel));

        java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
        }.getType();

        sendDTO.zone.ctrl = gson.fromJson(ctrlMap.toString(), type);

        HDANetworkUtils.getInstance().sendCMD(Integer.parseInt(info.hdaid), gson.toJson(sendDTO));
    }

    /**
     * Sends a chime command for the item's zone id with play type once, loop or stop.
     */
    private void sendCMDChime(ViewHolder holder, String playType) {
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                .setPrettyPrinting().create();

        HDAVolumeInfoDTO info = volumeInfoList.get(holder.index);
        HDACMDReqChimeDTO sendDTO = new HDACMDReqChimeDTO();

        sendDTO.chime.id = info.zoneid;

        sendDTO.chime.play.type = playType;

        HDANetworkUtils.getInstance().sendCMD(Integer.parseInt(info.hdaid), gson.toJson(sendDTO));
    }

    /**
     * Routes a mic-setting change to the noise or limiter sender by module mode; any other mode
     * sends nothing.
     */
    private void sendCMDMICSettings(final HDAVolumeInfoDTO info, int moduleType) {
        if(moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_NOISE){
            sendCMDMICSupressSettings(info);

        }else if(moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER){
            sendCMDMICLimiterSettings(info);
        }
    }

    /**
     * Mic id and device number come from the module's mic status, not from the DTO; only "level"
     * and "time" items add a key, other types send an empty supress map.
     */
    private void sendCMDMICSupressSettings(final HDAVolumeInfoDTO info) {
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                .setPrettyPrinting().create();

        HDACMDReqMICDTO sendDTO = new HDACMDReqMICDTO();

        sendDTO.mic.id = pMain.micStatusInfo.body.micport;

        Map<String, String> ctrlMap = new LinkedHashMap<>();

        if("level".equals(info.type)){
            ctrlMap.put("level", String.valueOf(info.volumeLevel));
        }else if("time".equals(info.type)){
            ctrlMap.put("time", String.valueOf(info.volumeLevel));
        }

        java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {}.getType();

        sendDTO.mic.supress = gson.fromJson(ctrlMap.toString(), type);

        HDANetworkUtils.getInstance().sendCMD(Integer.parseInt(pMain.micStatusInfo.body.hdaid), gson.toJson(sendDTO));
    }

    /**
     * Limiter settings go in eqMic.limiter and the JSON is written without HTML escaping.
     */
    private void sendCMDMICLimiterSettings(final HDAVolumeInfoDTO info) {
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                .disableHtmlEscaping()
                .setPrettyPrinting().create();

        HDACMDReqMICDTO sendDTO = new HDACMDReqMICDTO();

        sendDTO.eqMic.id = pMain.micStatusInfo.body.micport;

        Map<String, String> ctrlMap = new LinkedHashMap<>();

        if("threshold".equals(info.type) || "attack".equals(info.type) || "time".equals(info.type) || "level".equals(info.type) ){
            // The item type is the key; for example a "threshold" item at 12 sends
            // {"threshold":"12"}.
            ctrlMap.put(info.type, String.valueOf(info.volumeLevel));
            java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {}.getType();
            sendDTO.eqMic.limiter = gson.fromJson(ctrlMap.toString(), type);

        }else if("ratio".equals(info.type)){
            // The ratio is written as quoted JSON because Map.toString would give {ratio=10:1},
            // where a lenient reader ends the unquoted value at the colon.
            String s = "{\"ratio\": \"" + COMP_RATIO[(int) info.volumeLevel] + "\"}";

            Type type = new TypeToken<Map<String, String>>() {}.getType();
            sendDTO.eqMic.limiter = gson.fromJson(s, type);
        }

        // Gson leaves out null fields by default, so clearing mic makes the command carry only
        // eqMic.
        sendDTO.mic = null;
        HDANetworkUtils.getInstance().sendCMD(Integer.parseInt(pMain.micStatusInfo.body.hdaid), gson.toJson(sendDTO));
    }

    /**
     * Sends a relative one-step change, "+" or "-", used by held up and down buttons on plain
     * zones.
     */
    private void sendCMDVolume(ViewHolder holder, boolean isUp) {
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                .setPrettyPrinting().create();

        HDAVolumeInfoDTO info = volumeInfoList.get(holder.index);

        HDACMDReqZoneDTO sendDTO = new HDACMDReqZoneDTO();

        sendDTO.zone.id = info.zoneid;

        Map<String, String> ctrlMap = new LinkedHashMap<>();

        if (isUp) {
            ctrlMap.put("volume", "+");
        } else {
            ctrlMap.put("volume", "-");
        }

        java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
        }.getType();

        sendDTO.zone.ctrl = gson.fromJson(ctrlMap.toString(), type);

        HDANetworkUtils.getInstance().sendCMD(Integer.parseInt(info.hdaid), gson.toJson(sendDTO));
    }

    /**
     * Sizes the landscape vertical slider thumb from the bar's measured width; the listener
     * removes itself on its first call, so a bar with no height at that moment keeps its old
     * thumb.
     */
    private void setSeekberThumb(final VerticalSeekBar seekBar, final HDAVolumeInfoDTO info, final Resources res, final float ratio) {
        seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (seekBar != null && seekBar.getHeight() > 0) {

                        Drawable drawable;
                        if (info.isMute) {
                            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_slider_hda_m));
                            drawable = res.getDrawable(R.drawable.sliderthumb_m_half);
                        } else {
                            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_slider_hda));
                            drawable = res.getDrawable(R.drawable.sliderthumb_half);
                        }

                        // For a vertical bar the width is its thickness; for example a width of 40
                        // gives a 40×40 thumb offset by 10.
                        int h = (int) ((float) seekBar.getMeasuredWidth() * ratio);

                        Bitmap bmp = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), h, h, true);
                        Drawable newSpinner = new BitmapDrawable(res, bmp);
                        newSpinner.setBounds(0, 0, newSpinner.getIntrinsicWidth(), newSpinner.getIntrinsicHeight());

                        seekBar.setThumb(newSpinner);
                        seekBar.setThumbOffset((int) (h * 0.27));

                        seekBar.updateThumb();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // [S] repeat update touch event

    private RepeatTouchListener repeatTouchListener = new RepeatTouchListener(400, 100, new View.OnClickListener() {
        // Called for the first press and again while held; the holder comes from the view's direct
        // parent only.
        @Override
        public void onClick(View v) {
            HDAVolumeFragment.ViewHolder vh = (HDAVolumeFragment.ViewHolder) ((View) v.getParent()).getTag();

            if (vh == null) {
                return;
            }

            HDAVolumeInfoDTO info = volumeInfoList.get(vh.index);

            switch (v.getId()) {
                case R.id.btn_hda_volume_item_up: {

                    // Mic up sends level + 1 without changing the DTO, so the shown value changes
                    // only after a later redraw; mic-setting items change locally within volumeMax
                    // first, plain zones step relatively.
                    if ("mic".equals(info.type) || "ducking_mic".equals(info.type)) {
                        if ((info.volumeLevel < info.volumeMax)) {

                            HDANetworkUtils.getInstance().sendCMDMICLevleStatus(
                                    Integer.parseInt(info.hdaid), info.zoneid,
                                    String.valueOf(info.volumeLevel + 1));
                        }
                    } else {
                        if (pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_NOISE ||
                                pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER) {

                            if ((info.volumeLevel < info.volumeMax)) {
                                info.volumeLevel = info.volumeLevel + 1;
                                sendCMDMICSettings(info, pMain.moduleType);
                            }
                        } else {
                            sendCMDVolume(vh, true);
                        }
                    }
                    break;
                }

                case R.id.btn_hda_volume_item_down: {

                    // Down mirrors up: mic levels stop at volumeMin, mic-setting items decrement
                    // locally before sending, plain zones send "-".
                    if ("mic".equals(info.type) || "ducking_mic".equals(info.type)) {
                        if ((info.volumeLevel > info.volumeMin)) {
                            HDANetworkUtils.getInstance().sendCMDMICLevleStatus(
                                    Integer.parseInt(info.hdaid), info.zoneid,
                                    String.valueOf(info.volumeLevel - 1));
                        }
                    } else {

                        if (pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_NOISE ||
                                pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER) {
                            if ((info.volumeLevel > info.volumeMin)) {
                                info.volumeLevel = info.volumeLevel - 1;
                                sendCMDMICSettings(info, pMain.moduleType);
                            }
                        } else {
                            sendCMDVolume(vh, false);
                        }
                    }
                    break;
                }

                case R.id.hda_volume_item_mute: {

                    // The mute view acts as the "up" button for mic settings modules
                    if (pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_NOISE ||
                            pMain.moduleType == HDAVolumeModule.MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER) {
                        // Bounded by volumeMax like the up button, and the DTO is changed before
                        // sending.
                        if ((info.volumeLevel < info.volumeMax)) {
                            info.volumeLevel = info.volumeLevel + 1;
                            sendCMDMICSettings(info, pMain.moduleType);
                        }
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }, new RepeatTouchListener.ActionUpListener() {
        // On release, pending queued network commands are dropped so no queued steps from the hold
        // are sent after it.
        @Override
        public void onActionUp() {
            try {
                HDANetworkUtils.getInstance().clearQueue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });
    // [E] repeat update touch event

    public void setLayoutAlign() {

        // Only landscape hides slots; for example displayedCount 3 hides slots 4 to 6, and -1 or 6
        // hides none.
        if(!TCApp.isOrientationLandscape()){
            return;
        }

        if (displayedCount == 1) {
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.GONE);
            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.GONE);

        } else if (displayedCount == 2) {
            layout3.setVisibility(View.GONE);
            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.GONE);

        } else if (displayedCount == 3) {
            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.GONE);

        } else if (displayedCount == 4) {
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.GONE);

        } else if (displayedCount == 5) {
            layout6.setVisibility(View.GONE);

        }
    }
}
