/*
 * Shows and controls one HDA microphone as a fragment: a seek bar sets its level, a mute icon
 * sends a mute command, and two lamps show peak and phantom power. loadData reads the device
 * record to find the connected device id and mic index, then subscribes to an MQTT topic built
 * from them. The listener builds a fresh HDAMicDTO from each mic status message and swaps it into
 * the volatile micInfo field. updateDatas pushes micInfo into the views on the UI thread, while
 * user drags on the seek bar change micInfo locally and send the new level. Sizes scale from a
 * 1024x600 reference, swapped in portrait.
 */
package com.bratevo.tcandroid.module.hda.mic;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.custom.NoSkipSeekBar;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.hda.announce.HDAAnnounceDTO;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.hda.common.network.HDANetworkUtils;
import com.bratevo.tcandroid.module.hda.common.network.dto.response.HDAMICStatusDTO;
import com.bratevo.tcandroid.module.hda.common.network.dto.response.HDAZoneStatusDTO;
import com.bratevo.tcandroid.module.hda.status.amplifier.HDAAmpStatusMQTTDTO;
import com.bratevo.tcandroid.module.hda.status.input.HDAInputStatusMQTTDTO;
import com.bratevo.tcandroid.utils.LoggerHelper;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

/**
 * HDA Mic 화면 모듈
 */
public class HDAMicroPhoneModule extends EventFragment {
    /**
     * Reference screen size in px; the underscore pair is not reassigned here, while
     * REFERENCE_WIDTH and REFERENCE_HEIGHT are reset by updateSizes to match the current
     * orientation.
     */
    public static int _REFERENCE_WIDTH = 1024;
    public static int _REFERENCE_HEIGHT = 600;
    public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
    public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

    private String mTopic;
    private int color = Color.WHITE;

    //HDA 정보
    private int nDeviceID = -1, nConDevID = -1, micIndex = -1;
    private String titleName = "Microphone";
    /**
     * Volatile because the MQTT listener replaces the whole object while UI code reads it; apart
     * from micLevel on a user drag, fields are not edited in place.
     */
    private volatile HDAMicDTO micInfo;
    public float normalFontSize, normalFontSizeSmall;
    /**
     * Used both as horizontal padding and as a leftward shift of the seek bar; it is 15 px at the
     * reference width, scaled in updateSizes.
     */
    public int seekbarTranslationSize;

    public int moduleWidth;
    private View rootView;
    //가이드라인
    private Guideline guideline_seekbar_top, guideline_seekbar_bottom, guideline_slider_tick_left, guideline_slider_tick_right;

    //뷰 UI 오브젝트
    private Button btnTitleLeft;
    private TextView tvTitle, tvTitleMicLevel, tvMicdbValue, tvPeak, tvPhantom;
    private ImageView ivPeak, ivPhantom, ivMute, ivSliderTick;
    private NoSkipSeekBar hda_seekbar_mark_horizontal;
    private ConstraintLayout micRoot, micMask, micBody, micMain, titlebarRoot;

    /**
     * Set true when a mic status message arrives; cleared in onDestroyView.
     */
    private boolean isLoadData = false;

    public HDAMicroPhoneModule() {
        super(ViewType.DEFAULT, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes must exist before onCreateView, which applies the font sizes and
        // seekbarTranslationSize.
        updateSizes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // An empty DTO gives level 0 and all flags false, so the views have values to show before
        // any MQTT message arrives.
        micInfo = new HDAMicDTO();

        color = TCApp.getCurrentMainMenuColor();
        rootView = inflater.inflate(R.layout.hda_mic_module_main, null);

        micRoot = rootView.findViewById(R.id.hda_mic_root_view);

        micMask = rootView.findViewById(R.id.hda_mic_winmask);
        micBody = rootView.findViewById(R.id.hda_mic_body);
        micMain = rootView.findViewById(R.id.layout_mic_main);

        //Title bar
        titlebarRoot = rootView.findViewById(R.id.hda_common_bottom_titlebar);
        btnTitleLeft = (Button) rootView.findViewById(R.id.title_left_button);
        tvTitle = rootView.findViewById(R.id.title_name);
        tvTitle.setTypeface(mFontNormal);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);

        //Title line 1
        tvTitleMicLevel = rootView.findViewById(R.id.tv_mic_level_title);
        HDACommonUtils.getInstance().setCommonTextView(tvTitleMicLevel, normalFontSize);
        tvMicdbValue = rootView.findViewById(R.id.tv_mic_level_value);
        HDACommonUtils.getInstance().setCommonTextView(tvMicdbValue, normalFontSizeSmall);

        //Title line 2
        ivPeak = rootView.findViewById(R.id.iv_mic_red_light);
        tvPeak = rootView.findViewById(R.id.tv_mic_peak);
        HDACommonUtils.getInstance().setCommonTextView(tvPeak, normalFontSizeSmall);
        ivPhantom = rootView.findViewById(R.id.iv_mic_green_light);
        tvPhantom = rootView.findViewById(R.id.tv_mic_phantom);
        HDACommonUtils.getInstance().setCommonTextView(tvPhantom, normalFontSizeSmall);

        //Seekbar
        hda_seekbar_mark_horizontal = rootView.findViewById(R.id.hda_seekbar_mark_horizontal);
        // Progress runs 0..32 and maps to -20..+12 dB as level = progress + MIN_VALUE; e.g.
        // progress 6 is -14 dB.
        hda_seekbar_mark_horizontal.setMIN_VALUE(-20);
        hda_seekbar_mark_horizontal.setMax(32);
        // Progress is set again after the first layout pass, once the bar has a size; the listener
        // removes itself so it runs only once.
        hda_seekbar_mark_horizontal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                hda_seekbar_mark_horizontal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (micInfo != null)
                    hda_seekbar_mark_horizontal.setProgress(micInfo.micLevel - hda_seekbar_mark_horizontal.getMIN_VALUE());
            }
        });
        // Equal padding on both sides plus the same shift to the left lines the track up with the
        // background art; on a 1024 px wide landscape screen both are 15 px.
        hda_seekbar_mark_horizontal.setPadding(seekbarTranslationSize, 0, seekbarTranslationSize, 0);
        hda_seekbar_mark_horizontal.setTranslationX(-1 * seekbarTranslationSize);

        //가이드라인
        guideline_seekbar_top = rootView.findViewById(R.id.guideline_seekbar_top);
        guideline_seekbar_bottom = rootView.findViewById(R.id.guideline_seekbar_bottom);
        guideline_slider_tick_left = rootView.findViewById(R.id.guideline_slider_tick_left);
        guideline_slider_tick_right = rootView.findViewById(R.id.guideline_slider_tick_right);

        //Mute
        ivMute = rootView.findViewById(R.id.iv_mic_mute);
        ivSliderTick = rootView.findViewById(R.id.iv_mic_slider_tick);

        // Non-breaking spaces stop a multi-word title from wrapping at its spaces.
        tvTitle.setText(titleName.replace(" ", "\u00a0"));

        // Order matters: views are configured first, then the current (still empty) micInfo is
        // drawn, then loadData subscribes for real values.
        initViewOptions();
        updateDatas();
        loadData();
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The reference size swaps with orientation, so sizes, constraints and the drawn data are
        // all rebuilt.
        updateSizes();
        initViewOptions();
        updateDatas();
    }

    private void initViewOptions() {
        TCApp.getStatusBar().setPageInfo(null);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(micRoot);
        // The mask width is fixed to moduleWidth; with the 578:263 ratio its height follows as
        // width*263/578.
        constraintSet.constrainWidth(R.id.hda_mic_winmask, moduleWidth);

        // Both orientations keep the same ratio; only the guideline percents that place the slider
        // tick and the seek bar band differ.
        if (TCApp.isOrientationLandscape()) {
            constraintSet.setDimensionRatio(R.id.hda_mic_winmask, "578:263");

            guideline_slider_tick_left.setGuidelinePercent(0.485f);
            guideline_slider_tick_right.setGuidelinePercent(0.491f);
            guideline_seekbar_top.setGuidelinePercent(0.3985965f);
            guideline_seekbar_bottom.setGuidelinePercent(0.61594737f);
        } else {
            constraintSet.setDimensionRatio(R.id.hda_mic_winmask, "578:263");

            guideline_slider_tick_left.setGuidelinePercent(0.4788f);
            guideline_slider_tick_right.setGuidelinePercent(0.4848f);
            guideline_seekbar_top.setGuidelinePercent(0.39759648f);
            guideline_seekbar_bottom.setGuidelinePercent(0.6149474f);
        }
        constraintSet.applyTo(micRoot);

        micBody.setBackgroundResource(R.drawable.in_remote_mic);
        titlebarRoot.setBackgroundResource(R.drawable.in_remote_mic);

        boolean isURCModel = TCCore.MODEL.bIsURCModel;

        // Set again on every initViewOptions call, including configuration changes, replacing the
        // earlier listener.
        hda_seekbar_mark_horizontal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                log.print("[devlog] hda fromUser : " + fromUser + ", progress : " + progress);

                // Only user drags send commands; setProgress from updateDatas arrives with
                // fromUser false, so incoming MQTT values are not sent back.
                if (fromUser) {
                    micInfo.micLevel = progress + hda_seekbar_mark_horizontal.getMIN_VALUE();
                    tvMicdbValue.setText(micInfo.micLevel + "dB");
                    try {
                        // The dB value, not raw progress, is sent. hdaid stays empty until the
                        // first MQTT message, so until then parseInt throws, the command is not
                        // sent and the exception is only printed.
                        HDANetworkUtils.getInstance().sendCMDMICLevleStatus(Integer.parseInt(micInfo.hdaid), String.valueOf(micIndex), String.valueOf(micInfo.micLevel));
                    } catch (Exception e) {
                        e.printStackTrace();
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

        ivMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCore.PlayHapticBeep();
                try {
                    // Only the command is sent; the icon changes when the next status message
                    // reports the new mute state, which is drawn at once because a mute change
                    // bypasses the 2-second hold.
                    HDANetworkUtils.getInstance().sendCMDMICMuteStatus(Integer.parseInt(micInfo.hdaid), String.valueOf(micIndex));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCore.PlayHapticBeep();
                quit();
            }
        });
    }

    @Override
    public void updateView() {
    }

    @Override
    public void handleWorkThread(int msgWhat, Object obj) {
    }

    @Override
    public void handleUIMessage(Message message) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLoadData = false;
        // State is reset and the listener and topic subscription are dropped so status messages no
        // longer reach this view.
        micInfo = new HDAMicDTO();
        HDANetworkUtils.getInstance().setMqttMsgListener(null);
        HDANetworkUtils.getInstance().unsubscribe(mTopic);
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
    }

    private void updateSizes() {
        int _width = 0, _height = 0;

        if (TCApp.isOrientationLandscape()) {
            _width = TCApp.getDeviceWidth();
            _height = TCApp.getDeviceHeight();
            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
            log.print("LAND device Height : " + _height);
        } else {
            _width = TCApp.getDeviceWidth();
            _height = TCApp.getDeviceHeight();

            // Portrait swaps the reference pair, so the screen width is compared against 600.
            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;
            log.print("PORT device Height : " + _height);
        }

        // The 578 px reference window width scales by screen width over REFERENCE_WIDTH; e.g. a
        // 1280 px wide landscape screen gives 578*1280/1024 = 722 px and a seek bar shift of
        // 1280*15/1024 = 18 px.
        moduleWidth = (int) (578d * (double) _width / (double) REFERENCE_WIDTH);
        seekbarTranslationSize = (int) ((double) _width * 15d / (double) REFERENCE_WIDTH);
        normalFontSize = getResources().getDimension(R.dimen.unified_title_text_size);
        normalFontSizeSmall = getResources().getDimension(R.dimen.hda_text_size_23);
    }

    private void loadData() {
        // Device id comes from mData, -1 if absent.
        nDeviceID = mData.getInt("nDeviceID", -1);
        try {
            TC_CoreModel.DeviceInfo deviceInfo = mDBParser.getDeviceData(TCApp.getInstance().getTCCore().m_nRunRoomID, nDeviceID);
            nConDevID = deviceInfo.keyboard.con_dev_id;
            // The mic index is the second space-separated token of the first two-way object's
            // param, e.g. a param of the form "x 2" gives 2; a missing token or non-number throws,
            // and the catch leaves the default title and no subscription.
            micIndex = Integer.parseInt(deviceInfo.two_way_obj.get(0).param.split(" ")[1]);

            titleName = deviceInfo.name;
            tvTitle.setText(titleName.replace(" ", "\u00a0"));
            // One topic per connected device and mic index, e.g. device 5 and mic 2 give
            // tcsystem/global/hda/mic/5/2/.
            mTopic = "tcsystem/global/hda/mic/" + nConDevID + "/" + micIndex + "/";
            HDANetworkUtils.getInstance().setMqttMsgListener(mqttMsgListener);
            HDANetworkUtils.getInstance().subscribe(mTopic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createDummyData() {
        micInfo = new HDAMicDTO(-14, false, true, 48, true);
    }

    //Mic 정보 입력
    private void updateDatas() {
        // Posted to the UI thread because it is called from the MQTT listener as well as from
        // lifecycle methods.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMuteStatus();

                tvMicdbValue.setText(micInfo.micLevel + "dB");
                // Progress is level minus MIN_VALUE, e.g. -14 dB gives progress 6.
                hda_seekbar_mark_horizontal.setProgress(micInfo.micLevel - hda_seekbar_mark_horizontal.getMIN_VALUE());

                if (micInfo.isPeak)
                    ivPeak.setImageResource(R.drawable.red_light_on);
                else
                    ivPeak.setImageResource(R.drawable.red_light_off);

                if (micInfo.isPhantom)
                    ivPhantom.setImageResource(R.drawable.green_light_on);
                else
                    ivPhantom.setImageResource(R.drawable.green_light_off);

                // A voltage of 0 reads as Off, otherwise e.g. 48 shows as 48V; the green lamp
                // follows isPhantom separately.
                if (micInfo.phantomValue == 0)
                    tvPhantom.setText("  Phantom: " + "Off");
                else
                    tvPhantom.setText("  Phantom: " + micInfo.phantomValue + "V");
            }
        });
    }

    HDANetworkUtils.OnMQTTMsgListener mqttMsgListener = new HDANetworkUtils.OnMQTTMsgListener() {
        @Override
        public void onUpdateZoneMsg(HDAZoneStatusDTO zoneStatusDTO) {

        }

        @Override
        public void onUpdateInputMsg(HDAInputStatusMQTTDTO hdaInputMQTTDTO) {

        }

        @Override
        public void onUpdateAmpMsg(HDAAmpStatusMQTTDTO hdaAmpMQTTDTO) {

        }

        @Override
        public void onUpdateMicMsg(HDAMICStatusDTO o) {
            HDAMICStatusDTO micStatusDTO = (HDAMICStatusDTO)o;
            log.print("[devlog] hda mqtt micStatusDTO "+micStatusDTO.toString());
            isLoadData = true;
            //mute값이 바뀌었을때는 바로 update
            boolean isMuteChange = false;
            // Only the exact string "on" counts as muted; any other value, null included, is
            // unmuted.
            boolean muteStatus = "on".equals(micStatusDTO.body.mute) ? true : false;

            // Compared against the previous micInfo before it is replaced, so a mute toggle can be
            // detected.
            if (micInfo != null && micInfo.isMute != muteStatus) {
                isMuteChange = true;
            }
            HDAMicDTO newInfo = new HDAMicDTO();
            newInfo.hdaid = micStatusDTO.body.hdaid;
            // Level and voltage are parsed as integers; a non-numeric value throws out of the
            // callback before micInfo is replaced.
            newInfo.micLevel = Integer.parseInt(micStatusDTO.body.level);
            newInfo.micid = micStatusDTO.body.micid;
            // Only "clipping" lights the peak lamp, and only "enabled" lights the phantom lamp
            // below.
            newInfo.isPeak = "clipping".equals(micStatusDTO.body.peak) ? true : false;
            newInfo.isMute = muteStatus;

            newInfo.isPhantom = "enabled".equals(micStatusDTO.body.phantom.value) ? true : false;
            newInfo.phantomValue = Integer.parseInt(micStatusDTO.body.phantom.voltage);
            // micInfo is replaced even when the screen is not redrawn, so the stored state stays
            // current for the next redraw.
            micInfo = newInfo;

            //명령 전송 후 2초 이내에 들어온 데이터는 화면에 반영하지 않음
            if(isMuteChange == false && System.currentTimeMillis() - HDANetworkUtils.sendCMDTimestamp < 2000){
                log.print("[devlog] hda mqtt gap 11 : " + (System.currentTimeMillis() - HDANetworkUtils.sendCMDTimestamp));
                return;
            }
            updateDatas();
        }

        @Override
        public void onUpdateAnnounceMsg(HDAAnnounceDTO hdaAnnounceDTO) {

        }
    };

    /**
     * Mute swaps the mute icon, the tick and the track drawable, then rebuilds the thumb; any
     * failure is printed and sent to the support log instead of being thrown.
     */
    private void setMuteStatus() {
        try {
            if (micInfo.isMute) {
                ivMute.setImageResource(R.drawable.mute_indicator_on);
                ivSliderTick.setBackgroundResource(R.drawable.slider_tick_mute);
                hda_seekbar_mark_horizontal.setProgressDrawable(getResources().getDrawable(R.drawable.custom_slider_hda_m));
            } else {
                ivMute.setImageResource(R.drawable.mute_indicator_off);
                ivSliderTick.setBackgroundResource(R.drawable.slider_tick);
                hda_seekbar_mark_horizontal.setProgressDrawable(getResources().getDrawable(R.drawable.custom_slider_mic));
            }
            // The thumb image also depends on mute, so it is rebuilt on every call.
            setSeekberThumb(hda_seekbar_mark_horizontal, getResources(), 0.7f);
        } catch (Exception e) {
            e.printStackTrace();
            log.sendToMCSMust("[HDAMicroPhoneModule] setMuteStatus() -> " + e.getMessage(), LoggerHelper.LogMode.Support);
        }
    }

    /**
     * Waits for a pre-draw pass where the bar has a height, then scales the thumb bitmap to
     * scaleValue of that height; e.g. a 40 px tall bar with 0.7 gives a 28x28 thumb offset by 2
     * px. Returning true lets each draw go ahead.
     */
    private void setSeekberThumb(NoSkipSeekBar mSeekBar, Resources res, float scaleValue) {
        mSeekBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (mSeekBar.getHeight() > 0) {

                    Drawable drawable;
                    // micInfo is read when the draw happens, not when the listener was added, so
                    // the latest mute state is used.
                    if (micInfo.isMute) {
                        drawable = res.getDrawable(R.drawable.sliderthumb_hda_mute);
                    } else {
                        drawable = res.getDrawable(R.drawable.sliderthumb_hda);
                    }

                    int h = (int)(mSeekBar.getMeasuredHeight() * scaleValue);

                    Log.d("TAG", "[devlog] thumb seekBar.getHeight() : " + mSeekBar.getHeight() + ", seekBar.getMeasuredHeight() : " + mSeekBar.getMeasuredHeight() + ", h : " + h);

                    // The cast requires both thumb resources to load as BitmapDrawable.
                    Drawable new_thumb = new BitmapDrawable(res, Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), h, h, true));
                    new_thumb.setBounds(0, 0, new_thumb.getIntrinsicWidth(), new_thumb.getIntrinsicHeight());
                    mSeekBar.setThumb(new_thumb);
                    mSeekBar.setThumbOffset((int) (h * 0.1d));
                    mSeekBar.updateThumb();

                    // Removed only after the thumb is set, so while the height is still 0 the
                    // listener stays and tries again on the next draw.
                    mSeekBar.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

}
