/*
 * Shows room EQ settings as list rows, each with a slider and left/right step buttons, and sends
 * every change to the device. onBindViewHolder records the row index in the holder, and
 * setItemData sets the slider range, offset and labels by EQ type. Slider drags and button taps
 * both write the new value into the shared RoomEQList entry and redraw the row. They then send
 * either a parametric EQ command or a zone control command, chosen by main.moduleType. Slider
 * progress is the stored value minus the bar's MIN_VALUE, except for lip sync, which stores five
 * times the progress.
 */
package com.bratevo.tcandroid.module.hda.roomeq;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.custom.NoSkipSeekBar;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.hda.common.component.RepeatTouchListener;
import com.bratevo.tcandroid.module.hda.common.network.HDANetworkUtils;
import com.bratevo.tcandroid.module.hda.common.network.dto.request.HDACMDReqMICDTO;
import com.bratevo.tcandroid.module.hda.common.network.dto.request.HDACMDReqZoneDTO;
import com.bratevo.tcandroid.module.hda.roomeq.HDARoomEQDTO.EQType;
import com.bratevo.tcandroid.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class HDARoomEQAdapter extends RecyclerView.Adapter<HDARoomEQAdapter.ViewHolder> {
    /**
     * Owning module; supplies fonts, the haptic core, moduleType, isZoneEQ() and the shared
     * currentBandIndex used by band stepping and parametric commands.
     */
    private HDARoomEQModule main;
    /**
     * Row data shared with the module; listeners change entries in place, so the list and the sent
     * commands always hold the same values.
     */
    private ArrayList<HDARoomEQDTO> RoomEQList = null;
    private Logger log;
    /**
     * Last inflated row view; it is only assigned and handed to the new holder.
     */
    private View v;
    /**
     * Parent of the most recent onCreateViewHolder call; setItemData and the ViewHolder
     * constructor read resources, context and layout size from it.
     */
    private ViewGroup parent;

    /**
     * Display labels for frequency indexes 0 to 28, the range the slider gets with setMax(28); for
     * example, eqValue 16 shows "1 kHz".
     */
    public static final String[] FREQUENCY_OPTION = {
            "25 Hz", "31.5 Hz", "40 Hz", "50 Hz", "63 Hz", "80 Hz", "100 Hz", "125 Hz", "160 Hz", "200 Hz",
            "250 Hz", "315 Hz", "400 Hz", "500 Hz", "630 Hz", "800 Hz", "1 kHz", "1.25 kHz", "1.6 kHz", "2 kHz",
            "3.15 kHz", "4 kHz", "5 kHz", "6.3 kHz", "8 kHz", "10 kHz", "12.5 kHz", "16 kHz", "20 kHz"
    };

    /**
     * Parallel to FREQUENCY_OPTION: the value at the same index is what sendParaCMD puts in a
     * frequency command, e.g. index 16 sends "1000.0".
     */
    public static final String[] FREQUENCY_OPTION_KEY = {
            "25.0", "31.5", "40.0", "50.0", "63.0", "80.0", "100.0", "125.0", "160.0", "200.0",
            "250.0", "315.0", "400.0", "500.0", "630.0", "800.0", "1000.0", "1250.0", "1600.0", "2000.0",
            "3150.0", "4000.0", "5000.0", "6300.0", "8000.0", "10000.0", "12500.0", "16000.0", "20000.0"
    };

    /**
     * Q factor labels for indexes 0 to 14, matching setMax(14); sendParaCMD also sends these
     * strings directly.
     */
    public static final String[] QFACTOR_OPTION = {
            "0.5", "0.6", "0.7", "0.8", "0.9", "1", "2", "3", "4",  "5", "6", "7", "8", "9", "10"
    };

    /**
     * Keys parallel to QFACTOR_OPTION with one decimal place, e.g. index 5 is "1.0" where the
     * label is "1".
     */
    public static final String[] QFACTOR_OPTION_KEY = {
            "0.5", "0.6", "0.7", "0.8", "0.9", "1.0", "2.0", "3.0", "4.0",  "5.0", "6.0", "7.0", "8.0", "9.0", "10.0"
    };

    public HDARoomEQAdapter(HDARoomEQModule main, ArrayList<HDARoomEQDTO> list){
        this.main = main;
        this.RoomEQList = list;
        log = main.log;
    }

    /**
     * Replaces the backing list but does not call any notify method, so rows redraw only after the
     * adapter is notified.
     */
    public void setRoomEQList(ArrayList<HDARoomEQDTO> list) {
        this.RoomEQList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Must be set before the ViewHolder is built, because its constructor reads parent for the
        // thumb resources and the row height.
        this.parent = parent;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hda_roomeq_listview_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Listeners look rows up through this stored index, not the adapter position, so it must
        // be refreshed on every bind.
        holder.position = position;

        setItemData(holder, RoomEQList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        if (RoomEQList != null) {
            return RoomEQList.size();
        }

        return 0;
    }

    /**
     * Binds one row and installs a new slider listener each time, replacing the one left by an
     * earlier bind of this holder.
     */
    private void setItemData(ViewHolder holder, HDARoomEQDTO data) {
        Resources res = parent.getResources();

        holder.eqTextView.setText(data.eqName);
        // A recycled holder keeps the previous row's bar range and visibility, so reset them here.
        holder.hda_seekbar_mark_horizontal.setMIN_VALUE(0);
        holder.hda_seekbar_mark_horizontal.setVisibility(View.VISIBLE);
        holder.tv_hda_roomeq_listview_tone.setVisibility(View.INVISIBLE);
        // Lip sync values move in steps of 5 over 0 to 500: value 120 gives progress 24 of 100,
        // while the label keeps showing 120.
        if (data.eqType == HDARoomEQDTO.EQType.LipSync) {
            holder.hda_seekbar_mark_horizontal.setProgressDrawable(res.getDrawable(R.drawable.sliderwell_lipsync));

            holder.hda_seekbar_mark_horizontal.setMax(100);
            holder.hda_seekbar_mark_horizontal.setProgress(data.eqValue/5);

            holder.tv_hda_roomeq_listview_lipsync.setVisibility(View.VISIBLE);
            holder.tv_hda_roomeq_listview_lipsync.setText(String.valueOf(data.eqValue));
            // Moves the lip sync label to follow the thumb; it uses the progress, not the stored
            // value.
            updateLipSyncValuePostion(holder, data.eqValue/5);

            holder.tv_hda_roomeq_listview_item_center1_left.setVisibility(View.VISIBLE);
            holder.tv_hda_roomeq_listview_item_center1_right.setVisibility(View.VISIBLE);
        }
        else if (data.eqType == HDARoomEQDTO.EQType.Balance) {
            holder.hda_seekbar_left_text.setVisibility(View.VISIBLE);
            holder.hda_seekbar_right_text.setVisibility(View.VISIBLE);

            // Balance spans -14 to 14: MIN -14 plus max 28; a value of 3 sits at progress 17.
            holder.hda_seekbar_mark_horizontal.setMIN_VALUE(-14);
            holder.hda_seekbar_mark_horizontal.setMax(28);
            holder.hda_seekbar_mark_horizontal.setProgress(data.eqValue - holder.hda_seekbar_mark_horizontal.getMIN_VALUE());

            holder.leftButton.setBackgroundResource(R.drawable.selector_navl_btn);
            holder.rightButton.setBackgroundResource(R.drawable.selector_navr_btn);

        }
        else if (data.eqType == HDARoomEQDTO.EQType.Treble) {
            // Treble spans -7 to 7; value -2 gives progress 5.
            holder.hda_seekbar_mark_horizontal.setMIN_VALUE(-7);
            holder.hda_seekbar_mark_horizontal.setMax(14);
            holder.hda_seekbar_mark_horizontal.setProgress(data.eqValue - holder.hda_seekbar_mark_horizontal.getMIN_VALUE());

            // Only zone EQ shows the numeric value next to the bass and treble bars.
            if (main.isZoneEQ()) {
                holder.tvParametricValue.setVisibility(View.VISIBLE);
                holder.tvParametricValue.setText("" + data.eqValue);
            }
        }
        else if (data.eqType == HDARoomEQDTO.EQType.Bass) {
            holder.hda_seekbar_mark_horizontal.setMIN_VALUE(-7);
            holder.hda_seekbar_mark_horizontal.setMax(14);
            holder.hda_seekbar_mark_horizontal.setProgress(data.eqValue - holder.hda_seekbar_mark_horizontal.getMIN_VALUE());

            if (main.isZoneEQ()) {
                holder.tvParametricValue.setVisibility(View.VISIBLE);
                holder.tvParametricValue.setText("" + data.eqValue);
            }
        }
        else if (data.eqType == HDARoomEQDTO.EQType.ToneShaping ||
                data.eqType == HDARoomEQDTO.EQType.Band) {
            // Tone shaping and band rows have no slider; the text is stepped only by the arrow
            // buttons.
            holder.hda_seekbar_mark_horizontal.setVisibility(View.INVISIBLE);
            holder.tv_hda_roomeq_listview_tone.setVisibility(View.VISIBLE);

            if (data.eqType == HDARoomEQDTO.EQType.ToneShaping) {
                holder.tv_hda_roomeq_listview_tone.setText(data.eqStrValue);
            }
            else if (data.eqType == HDARoomEQDTO.EQType.Band) {
                holder.tv_hda_roomeq_listview_tone.setText("" + data.eqValue);
            }

            holder.leftButton.setBackgroundResource(R.drawable.selector_navl_btn);
            holder.rightButton.setBackgroundResource(R.drawable.selector_navr_btn);
        }
        else if (data.eqType == HDARoomEQDTO.EQType.Frequency ||
                data.eqType == HDARoomEQDTO.EQType.QFactor ||
                data.eqType == HDARoomEQDTO.EQType.Gain) {
            // Frequency and Q factor keep MIN_VALUE 0 from the reset above, so eqValue is used
            // directly as the option index.
            holder.hda_seekbar_mark_horizontal.setProgressDrawable(res.getDrawable(R.drawable.sliderwell_lipsync));
            holder.tvParametricValue.setVisibility(View.VISIBLE);

            if (data.eqType == HDARoomEQDTO.EQType.Frequency) {
                // eqValue must be 0 to 28 here, or the array lookup throws.
                holder.tvParametricValue.setText(FREQUENCY_OPTION[data.eqValue]);
                holder.hda_seekbar_mark_horizontal.setMax(28);
                holder.hda_seekbar_mark_horizontal.setProgress(data.eqValue);
            }
            else if (data.eqType == HDARoomEQDTO.EQType.QFactor) {
                holder.tvParametricValue.setText(QFACTOR_OPTION[data.eqValue]);
                holder.hda_seekbar_mark_horizontal.setMax(14);
                holder.hda_seekbar_mark_horizontal.setProgress(data.eqValue);
            }
            else if (data.eqType == HDARoomEQDTO.EQType.Gain) {
                holder.tvParametricValue.setText("" + data.eqValue);
                // Gain spans -20 to 6 (MIN -20 plus max 26); value -5 gives progress 15.
                holder.hda_seekbar_mark_horizontal.setMIN_VALUE(-20);
                holder.hda_seekbar_mark_horizontal.setMax(26);
                holder.hda_seekbar_mark_horizontal.setProgress(data.eqValue - holder.hda_seekbar_mark_horizontal.getMIN_VALUE());
            }
        }
        Log.d("devlog", "[devlog] hda setItem " + data.eqValue + ", data.eqType : " + data.eqType + ", " + holder.hda_seekbar_mark_horizontal.getProgress());

        holder.hda_seekbar_mark_horizontal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the model and send commands; progress set while binding
                // is ignored.
                if (fromUser) {
                    // Converts the bar position back to a value, e.g. a Treble progress of 5 gives
                    // -7 + 5 = -2.
                    RoomEQList.get(holder.position).eqValue = holder.hda_seekbar_mark_horizontal.getMIN_VALUE() + progress;

                    if (EQType.LipSync == RoomEQList.get(holder.position).eqType) {
                        Log.d("devlog", "[devlog] hda onProgressChanged " + progress + ", fromUser : " + fromUser + ", getMIN_VALUE() : " + holder.hda_seekbar_mark_horizontal.getMIN_VALUE());
                        holder.tv_hda_roomeq_listview_lipsync.setText(String.valueOf(progress*5));
                        // Lip sync has MIN 0, so the value so far equals progress; multiplying by
                        // 5 turns progress 24 back into 120.
                        RoomEQList.get(holder.position).eqValue *= 5;

                        updateLipSyncValuePostion(holder, progress);
                    }
                    else if (EQType.Frequency == RoomEQList.get(holder.position).eqType ||
                            EQType.QFactor == RoomEQList.get(holder.position).eqType ||
                            EQType.Gain == RoomEQList.get(holder.position).eqType ||
                            (main.isZoneEQ() &&
                                    (EQType.Bass == RoomEQList.get(holder.position).eqType ||
                                            EQType.Treble == RoomEQList.get(holder.position).eqType))) {
                        // Rebinding refreshes the numeric label for these types; lip sync instead
                        // updates its label and position directly above.
                        setItemData(holder, RoomEQList.get(holder.position));
                    }

                    // Parametric EQ rows go to the eqMic command built from the current band; all
                    // other rows send a zone control command.
                    if (main.moduleType == "Parametric EQ") {
                        sendParaCMD(holder);
                    }
                    else {
                        sendCMD(holder);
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

    /**
     * Narrows the lip sync label's percent width as progress rises so its text follows the thumb.
     * It clones the row's current constraints so only this width changes.
     */
    private void updateLipSyncValuePostion(ViewHolder holder, float progress) {
        ConstraintLayout layout_center2 = holder.container.findViewById(R.id.layout_hda_roomeq_listview_item_center2);
        ConstraintSet layoutCenter1Set = new ConstraintSet();
        layoutCenter1Set.clone(layout_center2);

        // Width runs from 0.938 at progress 0 to 0.148 at progress 100; progress 50 gives 0.543.
        float newWidthPercent = 0.938F - (((float)progress * 0.79F)/100);
        layoutCenter1Set.constrainPercentWidth(R.id.tv_hda_roomeq_listview_lipsync, newWidthPercent);
        layoutCenter1Set.applyTo(layout_center2);
        holder.tv_hda_roomeq_listview_lipsync.invalidate();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row index written by onBindViewHolder and read by every listener of this holder.
         */
        public int position;

        public final ConstraintLayout container;
        public final NoSkipSeekBar hda_seekbar_mark_horizontal;
        public final TextView hda_seekbar_left_text;
        public final TextView hda_seekbar_right_text;
        public final TextView eqTextView;
        public final TextView tvParametricValue;
        public final Button leftButton;
        public final Button rightButton;
        public final TextView tv_hda_roomeq_listview_tone;
        public final TextView tv_hda_roomeq_listview_lipsync;
        public final TextView tv_hda_roomeq_listview_item_center1_left;
        public final TextView tv_hda_roomeq_listview_item_center1_right;

        /**
         * Caches the row's views and styles them once, so binding only has to set values and
         * visibility.
         */
        public ViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.hda_roomeq_listview_item);

            leftButton = (Button)v.findViewById(R.id.btn_hda_roomeq_listview_item_left);
            rightButton = (Button)v.findViewById(R.id.btn_hda_roomeq_listview_item_right);

            // Both arrows share one listener, which tells them apart by view id.
            leftButton.setOnTouchListener(repeatTouchListener);
            rightButton.setOnTouchListener(repeatTouchListener);

            eqTextView = (TextView)v.findViewById(R.id.tv_hda_roomeq_listview_item_center1);
            eqTextView.setTypeface(main.mFontNormal);
            eqTextView.setTextSize(0, main.normalFontSize);

            tvParametricValue = (TextView) v.findViewById(R.id.tv_hda_roomeq_listview_item_parametric);
            HDACommonUtils.getInstance().setCommonTextView(tvParametricValue, main.normalFontSizeSmall);;

            hda_seekbar_right_text = (TextView)v.findViewById(R.id.hda_seekbar_right_text);
            HDACommonUtils.getInstance().setCommonTextView(hda_seekbar_right_text, main.normalFontSizeSmall);

            hda_seekbar_mark_horizontal = (NoSkipSeekBar) v.findViewById(R.id.hda_seekbar_mark_horizontal);
            // 0.75 makes the thumb three quarters of the bar's measured height once layout has
            // run.
            setSeekberThumb(hda_seekbar_mark_horizontal, parent.getResources(), 0.75F);
            tv_hda_roomeq_listview_tone = (TextView) v.findViewById(R.id.tv_hda_roomeq_listview_tone);
            HDACommonUtils.getInstance().setCommonTextView(tv_hda_roomeq_listview_tone, main.normalFontSize);

            hda_seekbar_left_text = (TextView)v.findViewById(R.id.hda_seekbar_left_text);
            HDACommonUtils.getInstance().setCommonTextView(hda_seekbar_left_text, main.normalFontSizeSmall);

            tv_hda_roomeq_listview_lipsync = (TextView) v.findViewById(R.id.tv_hda_roomeq_listview_lipsync);
            HDACommonUtils.getInstance().setCommonTextView(tv_hda_roomeq_listview_lipsync, main.normalFontSizeSmall);

            tv_hda_roomeq_listview_item_center1_left = (TextView) v.findViewById(R.id.tv_hda_roomeq_listview_item_center1_left);
            HDACommonUtils.getInstance().setCommonTextView(tv_hda_roomeq_listview_item_center1_left, main.normalFontSizeSmall);

            tv_hda_roomeq_listview_item_center1_right = (TextView) v.findViewById(R.id.tv_hda_roomeq_listview_item_center1_right);
            HDACommonUtils.getInstance().setCommonTextView(tv_hda_roomeq_listview_item_center1_right, main.normalFontSizeSmall);

            // item height for 4 rows including the divider
            v.setLayoutParams(HDACommonUtils.getInstance().getItemViewLayoutParam2(parent.getContext(), R.dimen.hda_4row_list_divier_height, parent, 4));
            // The click handler finds this holder again through the tag on the row view.
            v.setTag(this);
        }
    }

    /**
     * The thumb size depends on the measured bar height, so it is built in a pre-draw callback
     * once the bar has a height.
     */
    private void setSeekberThumb(NoSkipSeekBar seekBar, Resources res, float deviceRatio) {
        ViewTreeObserver viewTreeObserver = seekBar.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Before layout the height is 0; the callback stays registered and tries again on
                // the next frame.
                if(seekBar.getHeight() > 0){
                    Bitmap result;
                    Drawable drawable = res.getDrawable(R.drawable.sliderthumb_hda);
                    int h = 0;

                    // For example, a bar 40 px high with ratio 0.75 gives a 30 px square thumb and
                    // a 3 px thumb offset.
                    h = (int)((float)seekBar.getMeasuredHeight()*deviceRatio);

                    Log.d("TAG", "[devlog] thumb seekBar.getHeight() : " + seekBar.getHeight() + ", seekBar.getMeasuredHeight() : " + seekBar.getMeasuredHeight() + ", h : " + h);
                    result = Bitmap.createScaledBitmap(
                            ((BitmapDrawable) drawable).getBitmap(), h, h, true);
                    drawable = new BitmapDrawable(res, result);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                    Log.d("TAG", "[devlog] newThumb newThumb.getIntrinsicWidth() : " + drawable.getIntrinsicWidth() + ", newThumb.getIntrinsicHeight() : " + drawable.getIntrinsicHeight());
                    seekBar.setThumb(drawable);
                    seekBar.setThumbOffset((int)((double)h*0.1D));
                    seekBar.updateThumb();
                    // Removing the listener makes the scaling run once per bar instead of on every
                    // frame.
                    seekBar.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    /**
     * Handles both arrow buttons of every row through RepeatTouchListener. Each accepted step
     * redraws the row and sends the same command a drag would.
     */
    private RepeatTouchListener repeatTouchListener = new RepeatTouchListener(400, 200, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row tag sits two levels above the button, so this depends on that nesting in the
            // row layout.
            ViewHolder viewHolder = (ViewHolder)((View)v.getParent().getParent()).getTag();
            if (viewHolder == null) {
                log.print("[devlog] hda onClick!!! null");
                return;
            }

            // The beep plays even when setValue then rejects the step.
            main.mCore.PlayHapticBeep();
            switch (v.getId()) {
                case R.id.btn_hda_roomeq_listview_item_left :
                    log.print("[devlog] hda onClick!!! 22");
                    // false means the step was rejected at a bound, or it was a band change that
                    // the module already handled; either way nothing is redrawn or sent.
                    if (!setValue(viewHolder,true)) return;
                    break;
                case R.id.btn_hda_roomeq_listview_item_right :
                    if (!setValue(viewHolder,false)) return;
                    break;
                default:
                    break;
            }

            //화면갱신
            setItemData(viewHolder, RoomEQList.get(viewHolder.position));

            //sendCMD
            if (main.moduleType == "Parametric EQ") {
                sendParaCMD(viewHolder);
            }
            else {
                sendCMD(viewHolder);
            }
        }
    });

    /**
     * Sends the row's full control state for its zone. toCtrlValue() gives JSON that is parsed
     * into the ctrl map, and the result is posted to the device whose id is in hdaDevId.
     */
    private void sendCMD(ViewHolder holder) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        HDACMDReqZoneDTO reqBodyDTO = new HDACMDReqZoneDTO();
        Type type;

        HDARoomEQDTO eqData = RoomEQList.get(holder.position);
        reqBodyDTO.zone.id = eqData.zoneId;

        type = new TypeToken<Map<String, String>>(){}.getType();
        reqBodyDTO.zone.ctrl = gson.fromJson((eqData.toCtrlValue()), type);

        // hdaDevId must hold a decimal integer, or parseInt throws NumberFormatException.
        HDANetworkUtils.getInstance().sendCMD(Integer.parseInt(eqData.hdaDevId), gson.toJson(reqBodyDTO));
    }

    /**
     * Sends one parametric value for the module's current band. The key joins the parameter name
     * with currentBandIndex, so band 2 at frequency index 16 sends the entry freq2 with 1000.0.
     */
    private void sendParaCMD(ViewHolder holder) {
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().disableHtmlEscaping().setPrettyPrinting().create();
        Type type;

        HDARoomEQDTO eqData = RoomEQList.get(holder.position);
        HDACMDReqMICDTO reqBodyDTO = new HDACMDReqMICDTO();

        reqBodyDTO.eqMic.id = eqData.zoneId;

        // The map's toString text, e.g. {gain3=-5}, is what Gson parses into the target map.
        Map<String, String> map = new LinkedHashMap<>();
        if (eqData.eqType == EQType.Frequency) {
            map.put("freq" + main.currentBandIndex, FREQUENCY_OPTION_KEY[eqData.eqValue]);
            type = new TypeToken<Map<String, String>>(){}.getType();
            // Only the field matching this row's type is filled; a row of any other type sends the
            // request with none of the three set.
            reqBodyDTO.eqMic.frequency = gson.fromJson(map.toString(), type);
        }
        else if (eqData.eqType == EQType.Gain) {
            map.put("gain" + main.currentBandIndex, "" + eqData.eqValue);
            type = new TypeToken<Map<String, String>>(){}.getType();
            reqBodyDTO.eqMic.gain = gson.fromJson(map.toString(), type);
        }
        else if (eqData.eqType == EQType.QFactor) {
            map.put("qfactor" + main.currentBandIndex, QFACTOR_OPTION[eqData.eqValue]);
            type = new TypeToken<Map<String, String>>(){}.getType();
            reqBodyDTO.eqMic.qfactor = gson.fromJson(map.toString(), type);
        }
        // Gson leaves out null fields by default, so the body carries only eqMic.
        reqBodyDTO.mic = null;

        HDANetworkUtils.getInstance().sendCMD(Integer.parseInt(eqData.hdaDevId), gson.toJson(reqBodyDTO));

    }

    /**
     * Applies one arrow step to the row's value and returns whether the row should then be redrawn
     * and sent. The bounds come from the bar range set by the last setItemData call for this
     * holder.
     */
    private boolean setValue(ViewHolder holder, boolean isLeft) {
        HDARoomEQDTO eqValue = RoomEQList.get(holder.position);

        if (eqValue.eqType == EQType.Bass || eqValue.eqType == EQType.Treble || eqValue.eqType == EQType.Balance ||
                eqValue.eqType == EQType.Frequency || eqValue.eqType == EQType.QFactor || eqValue.eqType == EQType.Gain) {
            if (isLeft) {
                // Left stops at MIN_VALUE, e.g. -7 for bass or 0 for a frequency index.
                if (holder.hda_seekbar_mark_horizontal.getMIN_VALUE() >= eqValue.eqValue) {
                    log.print("[devlog] hda current value is min!"); return false;
                }

                RoomEQList.get(holder.position).eqValue = RoomEQList.get(holder.position).eqValue -1;
            }
            else {
                // The upper bound is MIN_VALUE plus max: 7 for treble, 28 for frequency, 6 for
                // gain.
                if ((holder.hda_seekbar_mark_horizontal.getMax()+ holder.hda_seekbar_mark_horizontal.getMIN_VALUE())  <= eqValue.eqValue) {
                    log.print("[devlog] hda current value is max!"); return false;
                }
                RoomEQList.get(holder.position).eqValue = RoomEQList.get(holder.position).eqValue +1;
            }
        }
        else if (eqValue.eqType == EQType.LipSync)
        {
            // progress is a fifth of the stored lip sync value
            if (isLeft) {
                // Lip sync is checked in progress units, so 500 counts as 100 and is the maximum.
                if (holder.hda_seekbar_mark_horizontal.getMIN_VALUE() >= eqValue.eqValue/5) {
                    log.print("[devlog] hda current value is min!"); return false;
                }

                RoomEQList.get(holder.position).eqValue -= 5;
            }
            else  {
                if ((holder.hda_seekbar_mark_horizontal.getMax()+ holder.hda_seekbar_mark_horizontal.getMIN_VALUE()) <= eqValue.eqValue/5) {
                    log.print("[devlog] hda current value is max!"); return false;
                }

                RoomEQList.get(holder.position).eqValue += 5;
            }
        }
        else if (eqValue.eqType == EQType.ToneShaping)
        {
            // Tone options wrap around in both directions, so this step is never rejected.
            RoomEQList.get(holder.position).eqStrValue = getToneOption(RoomEQList.get(holder.position).eqStrValue, isLeft);
        }
        else if (eqValue.eqType == EQType.Band)
        {
            // Band rows change only the module's band index, limited to 1 to 5 by the row's
            // eqValue, and then let the module reload its parametric data.
            if (isLeft) {
                if (eqValue.eqValue <= 1) return false;

                main.currentBandIndex--;
                main.updateParaEQData();
                // Returns false even after a change, because updateParaEQData has taken over the
                // refresh and nothing is sent from here.
                return false;
            }
            else {
                if (eqValue.eqValue >= 5) return false;

                main.currentBandIndex++;
                main.updateParaEQData();
                return false;
            }
        }

        // Types not listed above reach this line unchanged and are still redrawn and sent.
        return true;
    }

    /**
     * Finds the current tone in HDARoomEQModule.TONE_OPTION and returns its neighbour, wrapping at
     * both ends.
     */
    private String getToneOption(String strValue, boolean isLeft) {
        int option = HDARoomEQModule.TONE_OPTION.length;
        int idx = -1;
        for (int i=0;i<option;i++) {
            if (HDARoomEQModule.TONE_OPTION[i].equals(strValue)) {
                idx = i;
                break;
            }
        }

        // A tone string that is not in the list resets to "Off" instead of stepping.
        if (idx == -1) {
            return "Off";
        }


        // With four options, left from index 0 wraps to 3 and right from 3 wraps to 0.
        if (isLeft) {
            idx--;
            if (idx < 0) idx = option - 1;
        }
        else {
            idx++;
            if (option <= idx) idx = 0;
        }

        return HDARoomEQModule.TONE_OPTION[idx];
    }
}
