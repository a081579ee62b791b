/*
 * Feeds a RecyclerView in one of two modes, fixed by settingType when the adapter is built. In mic
 * mode it lists four setting names with the radio hidden, and a tap passes the chosen name to
 * main.selectMicSettings. In phantom mode it lists Enabled and Disabled, checks the row that
 * matches main.micStatusInfo's phantom value, and a tap opens a confirmation. Only confirming
 * calls main.selectPhantomPower. Both modes reuse the sort-item layout and size rows from the
 * parent's measured height.
 */
package com.bratevo.tcandroid.module.hda.commercial;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.NotificationHelper;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.hda.volume.HDAVolumeModule;

public class HDAMicSettingsAdapter extends RecyclerView.Adapter<HDAMicSettingsAdapter.ViewHolder> {
    public final static String SETTINGS_LIMITER = "Limiter";
    public final static String SETTINGS_EQ = "Parametric EQ";
    public final static String SETTINGS_NOISE = "Noise Suppressor";
    public final static String SETTINGS_PHANTOM = "Phantom Power";
    private final static String[] SETTINGS_OPTIONS = {SETTINGS_LIMITER, SETTINGS_EQ, SETTINGS_NOISE, SETTINGS_PHANTOM};

    /**
     * settingType picks the array that feeds the rows. A value matching neither constant gives
     * zero rows and no click action.
     */
    public final static int TYPE_SETTINGS_MIC = -1; // type for MIC settings.
    public final static int TYPE_SETTINGS_PHANTOM = 1; // type for selecting phantom power.

    private String[] PHANTOM_OPTIONS = {"Enabled", "Disabled"};
    private HDAVolumeModule main;
    private int settingType = TYPE_SETTINGS_MIC;

    public HDAMicSettingsAdapter(HDAVolumeModule main) {
        this.main = main;
        this.settingType = TYPE_SETTINGS_MIC;
    }
    public HDAMicSettingsAdapter(HDAVolumeModule main, int type) {
        this.main = main;
        this.settingType = type;
    }

    private void setItemData(ViewHolder viewHolder, int position) {
        if(TYPE_SETTINGS_MIC == settingType) {
            viewHolder.tvSortName.setText(SETTINGS_OPTIONS[position]);
        }else if(TYPE_SETTINGS_PHANTOM == settingType){
            viewHolder.tvSortName.setText(PHANTOM_OPTIONS[position]);
            // check phantom status
            boolean enabled = "enabled".equals(main.micStatusInfo.body.phantom.value);
            // Row 0 is checked only when the value is exactly "enabled" (case-sensitive). Any
            // other value, null included, checks row 1.
            if((0 == position&& enabled) || (1 == position&& !enabled)){
                viewHolder.ibSelect.setBackgroundResource(R.drawable.radio1);
            }else{
                viewHolder.ibSelect.setBackgroundResource(R.drawable.radio0);
            }
        }
    }

    @NonNull
    @Override
    public HDAMicSettingsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored before the ViewHolder is built, because its constructor uses parent to size each
        // row.
        this.parent = parent;
        mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hda_announce_sort_item, parent, false);
        return new HDAMicSettingsAdapter.ViewHolder(mainView);
    }
    private View mainView;
    private ViewGroup parent;
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        setItemData(holder, position);
    }

    @Override
    public int getItemCount() {
        if(TYPE_SETTINGS_MIC == settingType) {
            return SETTINGS_OPTIONS != null ? SETTINGS_OPTIONS.length : 0;
        }else if(TYPE_SETTINGS_PHANTOM == settingType) {
            return PHANTOM_OPTIONS != null ? PHANTOM_OPTIONS.length : 0;
        }
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvSortName;
        public final ImageButton ibSelect;

        public ViewHolder(View view) {
            super(view);
            tvSortName = (TextView) view.findViewById(R.id.hda_sort_title);
            HDACommonUtils.getInstance().setCommonTextView(tvSortName, main.normalFontSize);
            ibSelect = (ImageButton) view.findViewById(R.id.hda_announce_sort_select);
            // Radio visibility is set once per holder. This holds for recycled holders because
            // settingType is assigned only in the constructors.
            if(TYPE_SETTINGS_MIC == settingType) {
                ibSelect.setVisibility(View.INVISIBLE);
            }else if(TYPE_SETTINGS_PHANTOM == settingType) {
                ibSelect.setVisibility(View.VISIBLE);
            }
            view.setLayoutParams(HDACommonUtils.getItemViewLayoutParam(parent, main.listViewPadding, main.listIDividerHeight, 4));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    Log.d("TAG", "Element " + adapterPosition + " clicked.");
                    // Taps are ignored while the holder has no adapter position, for example
                    // during removal, so the array lookups below never get -1.
                    if(adapterPosition == RecyclerView.NO_POSITION)
                        return;
                    if(TYPE_SETTINGS_MIC == settingType) {
                        // main receives the row's display text itself, e.g. "Parametric EQ".
                        main.selectMicSettings(SETTINGS_OPTIONS[getAdapterPosition()]);
                    }else if(TYPE_SETTINGS_PHANTOM == settingType) {
                        // show confirm dialog
                        boolean enable = 0 == getAdapterPosition() ? true : false;
                        // Position 0 (Enabled) asks to enable and position 1 asks to disable.
                        // Nothing is applied until the dialog is confirmed.
                        showSetPhaontomPowerNoti(enable);
                    }
                }
            });
        }
    }

    /**
     * Builds the two-button confirmation. For enable false and device name X, the text reads
     * "Disable Phantom Power for X?".
     */
    private void showSetPhaontomPowerNoti(boolean enable){
        String txtEnable = enable ? "Enable" : "Disable";
        String str = txtEnable + " Phantom Power for " + main.hdaDeviceName + "?";
        Bundle bundle = new Bundle();
        bundle.putString("title", "Are you sure?");
        bundle.putString("content", str);
        // The "Yes" label sits in the btn_no slot, so confirming reaches OnClickNo. OnClickYes has
        // an empty body.
        bundle.putString("btn_ok", "Go Back");
        bundle.putString("btn_no", "Yes");
        bundle.putInt("nModuleUsing", 41);

        NotificationHelper.OnClickButtonListener setPhantomPowerListener = new NotificationHelper.OnClickButtonListener() {
            @Override
            public void OnClickYes() { // btn OK : go Back

            }

            @Override
            public void OnClickNo() { // btn NO : apply phantom power setting
                // enable is captured from the enclosing call, so the value applied matches the one
                // named in the dialog text.
                main.selectPhantomPower(enable);
            }
        };

        NotificationHelper.getInstance().ShowNoti2BtnExtend(bundle, 103, setPhantomPowerListener);
    }
}
