/*
 * Shows zones as checkbox rows and lets the user toggle each one. Tapping either the row or its
 * check button flips isSelected on the zone object inside the list passed in, then redraws every
 * row. getZoneList returns that same list, so the caller reads the selections from it. Rows take
 * their font size, padding and divider height from HDAAnnounceModule.
 */
package com.bratevo.tcandroid.module.hda.announce;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.hda.volume.HDAVolumeZoneDTO;

import java.util.ArrayList;

public class HDAAnnounceSelectZoneAdapter extends RecyclerView.Adapter<HDAAnnounceSelectZoneAdapter.ViewHolder> {
    private ViewGroup parent;
    private ArrayList<HDAVolumeZoneDTO> zoneList = null;
    private View mainView;
    private HDAAnnounceModule main;

    /**
     * Keeps the caller's list, so toggles change the zone objects in it directly.
     */
    public HDAAnnounceSelectZoneAdapter(HDAAnnounceModule _main, ArrayList<HDAVolumeZoneDTO> _zoneList) {
        main = _main;
        zoneList = _zoneList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final Guideline guidelineRadioLeft;
        public final TextView tvInputName;
        public final ImageButton ibInputRadio;

        public ViewHolder(View view) {
            super(view);
            guidelineRadioLeft = view.findViewById(R.id.guideline_list_item_radio_left);
            // Places the guideline left of the check button at 89% of the row width.
            guidelineRadioLeft.setGuidelinePercent(0.89f);

            tvInputName = view.findViewById(R.id.hda_select_input_name);
            HDACommonUtils.getInstance().setCommonTextView(tvInputName, main.normalFontSize);
            ibInputRadio = view.findViewById(R.id.hda_select_input_radio);
            ((ConstraintLayout.LayoutParams) ibInputRadio.getLayoutParams()).matchConstraintPercentHeight = 0.55f;
            // Drops the button's background so only the check image shows. The line above sets its
            // constraint height percent to 0.55.
            ibInputRadio.setBackground(null);
            // The button receives its own taps, so it needs its own listener; both it and the row
            // toggle through clickItem.
            ibInputRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItem(getAdapterPosition());
                }
            });

            view.setLayoutParams(HDACommonUtils.getItemViewLayoutParamNoPadding(parent, main.listViewPadding, main.listIDividerHeight, 6));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.d("TAG", "Element " + getAdapterPosition() + " clicked.");

                    clickItem(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Ignores NO_POSITION; otherwise it flips isSelected, so false becomes true and the row shows
     * check2yes after the redraw. notifyDataSetChanged rebinds every row, not just the tapped one.
     */
    private void clickItem(int position) {
        if (position == RecyclerView.NO_POSITION)
            return;
        HDAVolumeZoneDTO info = zoneList.get(position);
        zoneList.get(position).isSelected = !info.isSelected;
        notifyDataSetChanged();
    }

    /**
     * Returns the list the adapter holds, with the selections as toggled.
     */
    public ArrayList<HDAVolumeZoneDTO> getZoneList() {
        return zoneList;
    }

    private void setItemData(ViewHolder holder, HDAVolumeZoneDTO info) {
        parent.getResources();
        holder.tvInputName.setText(info.zoneName);

        // The image is set in both branches because recycled holders keep the previous row's
        // image.
        if (info.isSelected) {
            holder.ibInputRadio.setImageResource(R.drawable.check2yes);
        } else {
            holder.ibInputRadio.setImageResource(R.drawable.checkno);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored before the ViewHolder is built, because its constructor reads parent for the row
        // layout.
        this.parent = parent;
        mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hda_volume_select_input_list_item, parent, false);
        return new ViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry is skipped, leaving the recycled holder unchanged.
        HDAVolumeZoneDTO info = zoneList.get(position);
        if (info != null) {
            setItemData(holder, info);
        }
    }

    @Override
    public int getItemCount() {
        if (zoneList != null)
            return zoneList.size();

        return 0;
    }
}
