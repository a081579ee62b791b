/*
 * Builds a lighting panel of a dimmer seekbar and a grid of 45 color swatch buttons in 9 columns,
 * and turns user input into lighting requests. The owner sets the item data, protocol control,
 * delay handler and, for scene editing, a ScenesEditInfo. With edit info set, a chosen color is
 * stored there and dimmer moves send nothing. Otherwise color taps and dimmer moves are posted to
 * the DelayRequestHandler after DELAY_REQUEST, replacing any pending request of the same kind.
 */
package com.bratevo.tcandroid.module.unified.lighting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingInfo;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.ScenesEditInfo;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;

public class LightingColorPickerView extends RelativeLayout {

    private final String TAG = LightingColorPickerView.class.getSimpleName();

    private SeekBar mLoadingProgress;
    private SeekBar mSeekBar;
    private LinearLayout seekBackgroundLayout;
    /**
     * Filled in initView from the 45 ids in order, so index i is the swatch for ids[i]; that index
     * is what gets posted to mNotSelectHandler.
     */
    private LightingCustomButton[] mImageButtons = new LightingCustomButton[45];
    private LightingInfo mItemData;
    private DelayRequestHandler mDelayRequestHandler;
    /**
     * Swatches per row; onLayout divides the inner width by this.
     */
    private static final int COL_COUNT_COLOR = 9;
    // Horizontal padding of the color picker, applied on each side
    private int mColorPickerPadding;
    private UnifiedProtocolControl mUnifiedProtocolControl;
    private ScenesEditInfo mScenesEditInfo;

    /**
     * On a tap, flashes a marker on the swatch, reads its background color and either stores it in
     * the scene edit info or posts a delayed color request. Swatches before the tapped one are
     * deselected as the loop passes them, and the loop stops at the match. The listener is
     * notified even when no item data is set.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < mImageButtons.length; i++) {
                if (v.getId() == mImageButtons[i].getId()) {

                    LightingCustomButton button = mImageButtons[i];
                    Drawable drawable = button.getDrawable();
                    TransitionDrawable transitionDrawable;
                    // The first tap gives the swatch a cross-fading drawable, the colorpick marker
                    // over a transparent layer, and later taps reuse it; the cast below relies on
                    // the button's drawable being set only here.
                    if (null == drawable) {
                        // We have not override drawable before.
                        Drawable[] layers = new Drawable[]{
                        getResources().getDrawable(R.drawable.colorpick),
                        // transparent drawable
                        new ColorDrawable(getResources()
                        .getColor(android.R.color.transparent))};
                        transitionDrawable = new TransitionDrawable(layers);
                        // assign the drawable to imageview
                        button.setImageDrawable(transitionDrawable);
                        transitionDrawable.setCrossFadeEnabled(true);
                    } else {
                        // Change drawable.
                        transitionDrawable = (TransitionDrawable) drawable;
                    }
                    // Resetting shows the marker layer at once; 200 later mNotSelectHandler
                    // deselects the swatch and fades to the transparent layer.
                    transitionDrawable.resetTransition();
                    button.setSelected(true);

                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = i;
                    mNotSelectHandler.sendMessageDelayed(msg, 200);

                    // Each swatch background must be a ColorDrawable, because its color is the
                    // value sent; any other background type throws here.
                    ColorDrawable viewColor = (ColorDrawable) mImageButtons[i].getBackground();
                    if (mItemData != null) {
                        int color = viewColor.getColor();
                        if (isSceneEditMode()) {
                            mScenesEditInfo.setLightColor(mItemData, color);
                        }
                        else if (mDelayRequestHandler != null) {
                            mDelayRequestHandler.removeMessages(DelayRequestHandler.MESSAGE_SET_COLOR);
                            mDelayRequestHandler.sendMessageDelayed(mDelayRequestHandler.obtainMessage(DelayRequestHandler.MESSAGE_SET_COLOR, color, -1, mItemData), DelayRequestHandler.DELAY_REQUEST);
                        }
                    }else{
                        Log.d(TAG, "onClick: item data is null");
                    }
                    break;
                } else {
                    mImageButtons[i].setSelected(false);
                }
            }
            if (pickerEventListener != null) {
                pickerEventListener.onEventNotify();
            }
        }
    };
    /**
     * Handles the delayed unhighlight for the swatch index in arg1, starting a 200 fade so the
     * marker disappears.
     */
    private Handler mNotSelectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.arg1;
            LightingCustomButton button = mImageButtons[i];
            button.setSelected(false);
            Drawable drawable = button.getDrawable();
            if (null != drawable) {
                if (drawable instanceof TransitionDrawable) {
                    drawable = (TransitionDrawable) drawable;
                    // assign the drawable to imageview
                    button.setImageDrawable(drawable);
                    ((TransitionDrawable) drawable).startTransition(200);
                }
            }
        }
    };

    public LightingColorPickerView(Context context) {
        super(context);
        initView(context);
    }

    public LightingColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LightingColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater factory = (LayoutInflater) context.getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
        View tcView = factory.inflate(R.layout.lighting_color_picker_layout, null, false);
        addView(tcView);
        setBackgroundResource(R.drawable.blackpanel);
        seekBackgroundLayout = (LinearLayout) findViewById(R.id.lighting_seek_background);
        // -1 means no main menu color, so the gray panel is used instead.
        int color = TCApp.getCurrentMainMenuColor();
        if (-1 == color) {
            seekBackgroundLayout.setBackgroundResource(R.drawable.graypanel85);
        } else {
            seekBackgroundLayout.setBackgroundColor(color);
        }

        mSeekBar = (SeekBar) findViewById(R.id.lighting_seek_bar);
        mLoadingProgress = (SeekBar) findViewById(R.id.loading_progress);
        int[] ids = new int[]{
        R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5,
        R.id.color6, R.id.color7, R.id.color8, R.id.color9, R.id.color10,
        R.id.color11, R.id.color12, R.id.color13, R.id.color14, R.id.color15,
        R.id.color16, R.id.color17, R.id.color18, R.id.color19, R.id.color20,
        R.id.color21, R.id.color22, R.id.color23, R.id.color24, R.id.color25,
        R.id.color26, R.id.color27, R.id.color28, R.id.color29, R.id.color30,
        R.id.color31, R.id.color32, R.id.color33, R.id.color34, R.id.color35,
        R.id.color36, R.id.color37, R.id.color38, R.id.color39, R.id.color40,
        R.id.color41, R.id.color42, R.id.color43, R.id.color44, R.id.color45
        };
        // Each of the 45 ids must resolve to a LightingCustomButton in the inflated layout, or the
        // cast or the listener call fails.
        for (int i = 0, j = ids.length; i < j; i++) {
            mImageButtons[i] = (LightingCustomButton) findViewById(ids[i]);
            mImageButtons[i].setOnClickListener(mOnClickListener);
        }
        mSeekBar
        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores programmatic changes from setValue and setItemData, and moves made
                // before the protocol control and item data are set, so only user drags send
                // requests.
                if (!fromUser || mUnifiedProtocolControl == null || mItemData == null) {
                    return;
                }
                // The item's dimmer level is updated in both modes, so later reads of the item see
                // the dragged value.
                mItemData.mDimmerLevel = progress;
                if (!isSceneEditMode()) {
                    if (mDelayRequestHandler != null) {
                        mDelayRequestHandler.removeMessages(DelayRequestHandler.MESSAGE_DIM_SEEK);
                        mDelayRequestHandler.sendMessageDelayed(
                        mDelayRequestHandler.obtainMessage(DelayRequestHandler.MESSAGE_DIM_SEEK, progress, -1, mItemData),
                        DelayRequestHandler.DELAY_REQUEST);
                        // Here the listener is notified only when a request was posted, unlike the
                        // color tap.
                        if (pickerEventListener != null) {
                            pickerEventListener.onEventNotify();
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
        mColorPickerPadding = (int) (getResources().getDimension(R.dimen.lighting_color_picker_padding));
    }
    
    /**
     * An off light shows 0 whatever value is passed; the seekbar listener ignores this change
     * because it is not from the user.
     */
    public void setValue(boolean isOn, int value){
        if(isOn){
            mSeekBar.setProgress(value);
        }else{
            mSeekBar.setProgress(0);
        }
        Log.i(TAG, "mknam$$ setValue()  value= " + value);
    }

    public int getValue() {
        if (mSeekBar != null) {
            return mSeekBar.getProgress();
        }
        return 0;
    }

    private boolean isSceneEditMode() {
        return (mScenesEditInfo != null) ? true : false;
    }

    public void setUnifiedProtocolContorl(UnifiedProtocolControl control) {
        this.mUnifiedProtocolControl = control;
    }

    /**
     * Later swatch and dimmer actions act on this item; the seekbar shows its dimmer level only
     * while the light is on, otherwise 0.
     */
    public void setItemData(LightingInfo item) {
        this.mItemData = item;
        if(mSeekBar != null && item != null){
            if(item.mIsLightOn){
                mSeekBar.setProgress(item.mDimmerLevel);
            }else{
                mSeekBar.setProgress(0);
            }
        }
        findViewById(R.id.color_pan_layout_white).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Width of one swatch. For example, a measured width of 1000 with no view padding and
            // a picker padding of 50 gives (1000 - 100) / 9 = 100, with integer division dropping
            // any remainder.
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            width = (width - mColorPickerPadding * 2) / COL_COUNT_COLOR;
            // Widths are set only while the first swatch is still unsized, so after the first
            // changed layout the grid keeps its widths even if the view is resized.
            if (mImageButtons[0].getCustomWidth() == -1) {
                for (LightingCustomButton button : mImageButtons) {
                    button.setCustomWidth(width);
                }
            }
        }
    }

    public void setDelayRequestHandler(DelayRequestHandler handler) {
        this.mDelayRequestHandler = handler;
    }

    public LightingInfo getItemData() {
        return mItemData;
    }

    public void setSceneEditInfo(ScenesEditInfo editInfo) {
        this.mScenesEditInfo = editInfo;
    }

    public interface IPickerEventListener {
        void onEventNotify();
    }

    private IPickerEventListener pickerEventListener;

    public void setIPickerEventListener(IPickerEventListener pickerEventListener) {

        this.pickerEventListener = pickerEventListener;
    }

}
