/*
 * RecyclerView adapter that shows a flat list of HDAAmplifierUIDTO rows. Each row is either a
 * title or a left/right channel row with two texts and green/red thermal and peak lamps. Font
 * sizes, padding and divider height come from the HDAInputStatusModule given to the constructor.
 * The row list is held by reference, so the caller changes it and then notifies the adapter.
 * onCreateViewHolder stores the parent before building a ViewHolder, because the holder's
 * constructor reads that field to size the row.
 */
package com.bratevo.tcandroid.module.hda.status.amplifier;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.hda.status.input.HDAInputStatusModule;

import java.util.ArrayList;

public class HDAAmplifierStatusListAdapter extends RecyclerView.Adapter<HDAAmplifierStatusListAdapter.ViewHolder> {

    private HDAInputStatusModule main;
    private View mainView;
    private ViewGroup parent;
    /**
     * Shared with the caller, not copied. getItemCount treats null as an empty list.
     */
    private ArrayList<HDAAmplifierUIDTO> ampUIList = null;

    public HDAAmplifierStatusListAdapter(HDAInputStatusModule inMain, ArrayList<HDAAmplifierUIDTO> inAmpUIList){
        this.main = inMain;
        this.ampUIList = inAmpUIList;
    }

    // find view by id in this method.
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final ConstraintLayout rootLayout;
        public final ImageView ivIconThermal, ivIconPeak;
        public final TextView tvTitleName, tvAmp1, tvAmp2;

        /**
         * Runs once per inflated row to look up views, style text and set layout params, while
         * per-position content is applied later in setItemData. The logged getAdapterPosition is
         * RecyclerView.NO_POSITION here, because the holder is not bound yet.
         */
        public ViewHolder(View view)
        {
            super(view);
            Log.d("hdadev", "[hdadev] ViewHolder " + "getAdapterPosition : " + getAdapterPosition());
            rootLayout = (ConstraintLayout) view.findViewById(R.id.hda_amp_root);
            ivIconThermal = (ImageView) view.findViewById(R.id.iv_hda_amp_thermal);
            ivIconPeak = (ImageView) view.findViewById(R.id.iv_hda_amp_peak);
            tvTitleName = (TextView) view.findViewById(R.id.hda_amp_title);
            tvAmp1 = (TextView) view.findViewById(R.id.hda_amp_text1);
            tvAmp2 = (TextView) view.findViewById(R.id.hda_amp_text2);

            HDACommonUtils.getInstance().setCommonTextView(tvTitleName, main.normalFontSize);
            HDACommonUtils.getInstance().setCommonTextView(tvAmp1, main.normalFontSizeSmall);
            HDACommonUtils.getInstance().setCommonTextView(tvAmp2, main.normalFontSizeSmall);
            // Reads the adapter's parent field, which onCreateViewHolder sets just before calling
            // this constructor.
            view.setLayoutParams(HDACommonUtils.getItemViewLayoutParamNoPadding(parent, main.listViewPadding, main.listIDividerHeight, 5));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("TAG", "Element " + getAdapterPosition() + " clicked.");
                }
            });
        }
    }

    /**
     * Resets every view first because holders are recycled. Without the reset, a holder that last
     * showed a channel row would keep its lamps and texts when rebound as a title. A uiType
     * matching neither branch leaves the row blank.
     */
    private void setItemData(ViewHolder holder, HDAAmplifierUIDTO inUIDTO){
        holder.tvTitleName.setVisibility(View.INVISIBLE);
        holder.tvAmp1.setText("");
        holder.tvAmp2.setText("");
        holder.ivIconThermal.setVisibility(View.INVISIBLE);
        holder.ivIconPeak.setVisibility(View.INVISIBLE);

        if(inUIDTO.uiType == HDAAmplifierUIDTO.UI_TYPE_TITLE){
            holder.tvTitleName.setVisibility(View.VISIBLE);
            holder.tvTitleName.setText(inUIDTO.text1);
        } else if (inUIDTO.uiType == HDAAmplifierUIDTO.UI_TYPE_THERMAL_PEAK_L || inUIDTO.uiType == HDAAmplifierUIDTO.UI_TYPE_THERMAL_PEAK_R){
            HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.tvAmp1, inUIDTO.text1);
            HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.tvAmp2, inUIDTO.text2);
            holder.ivIconThermal.setVisibility(View.VISIBLE);
            holder.ivIconThermal.setImageResource(inUIDTO.isNormal1 ? R.drawable.green_light_on : R.drawable.red_light_on);
            holder.ivIconPeak.setVisibility(View.VISIBLE);
            holder.ivIconPeak.setImageResource(inUIDTO.isNormal2 ? R.drawable.green_light_on : R.drawable.red_light_on);
        }

    }

    @NonNull
    @Override
    public HDAAmplifierStatusListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Kept so the ViewHolder constructor, called two lines below, can build its layout params
        // against this parent.
        this.parent = parent;
        mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hda_amp_list_item, parent, false);
        return new ViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        Log.d("adsf", "[hdadev] zone position : " + position);
        // A null entry skips setItemData, so the recycled holder keeps whatever it last showed.
        HDAAmplifierUIDTO uiDTO = ampUIList.get(position);
        if(uiDTO != null){
            setItemData(holder, uiDTO);
        }
    }

    @Override
    public int getItemCount()
    {
        if(ampUIList != null){
            return ampUIList.size();
        } else {
            return 0;
        }
    }
}
