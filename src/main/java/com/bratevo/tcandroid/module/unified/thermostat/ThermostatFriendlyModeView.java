/*
 * updateThermostatInfo hands in the current ThermostatInfo and refreshes the list. The inner
 * adapter draws one row per entry of mThermostatFriendlyModes and turns on the radio whose
 * position equals mSelectedFreidnlyModeIndex. A tap on a row or on its radio button reaches
 * selectMode, which guards against a missing or errored thermostat, stores the new position in
 * that same shared object and then notifies the listener. selectMode does not redraw the list, so
 * the radio change appears on the next refresh.
 */
package com.bratevo.tcandroid.module.unified.thermostat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.unified.lighting.LightingMainAdapter;
import com.bratevo.tcandroid.module.unified.thermostat.data.ThermostatInfo;

/**
 * Pager page listing the friendly HVAC modes of the current thermostat, the selected one (mSelectedFreidnlyModeIndex) with its
 * radio button on. Tapping another mode stores its index in the thermostat info and reports the
 * change (the fragment sends it); while the thermostat has a connection or thermostat error the
 * tap only reports onNotiCommonError.
 */
public class ThermostatFriendlyModeView extends RelativeLayout {

    private LayoutInflater mLayoutInflater = null;
    /**
     * Not copied: the changes selectMode makes land in the caller's object.
     */
    private ThermostatInfo mCurrentThermostatInfo = null;
    private ListView mModeListView = null;

    public interface OnThermostatFriendlyModeViewListener {
        void onThermostatFriendlyModeChanged(ThermostatInfo thermostatInfo);

        void onNotiCommonError(ThermostatInfo thermostatInfo);
    }

    private OnThermostatFriendlyModeViewListener mOnThermostatFriendlyModeViewListener = null;

    public ThermostatFriendlyModeView(Context context) {
        super(context);
        initView(context);
    }

    public ThermostatFriendlyModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ThermostatFriendlyModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = mLayoutInflater.inflate(R.layout.thermostat_list_view, this, false);
        addView(root);

        mModeListView = (ListView) findViewById(R.id.thermostat_list);
        mModeListView.setAdapter(new ModeAdapter(context));
        mModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectMode(position);
            }
        });
    }

    public void setOnThermostatFriendlyModeViewListener(OnThermostatFriendlyModeViewListener listener) {
        mOnThermostatFriendlyModeViewListener = listener;
    }

    public void updateThermostatInfo(ThermostatInfo thermostatInfo) {
        // The adapter reads this field each time it draws, so the refresh has to follow the
        // assignment.
        mCurrentThermostatInfo = thermostatInfo;
        ModeAdapter adapter = (ModeAdapter) mModeListView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void selectMode(int position) {
        // Before the first updateThermostatInfo call, a tap is simply ignored.
        if (mCurrentThermostatInfo == null) {
            return;
        }
        // Either error stops the change: the stored position stays as it is, and only
        // onNotiCommonError is called.
        if (mCurrentThermostatInfo.hasConStatusConnectionError() || mCurrentThermostatInfo.isThermostatError()) {
            if (mOnThermostatFriendlyModeViewListener != null) {
                mOnThermostatFriendlyModeViewListener.onNotiCommonError(mCurrentThermostatInfo);
            }
            return;
        }
        // Only a different position is stored and reported. For example, with 0 selected, tapping
        // row 3 stores 3 and calls onThermostatFriendlyModeChanged; tapping row 3 again does
        // nothing.
        if (mCurrentThermostatInfo.mSelectedFreidnlyModeIndex != position) {
            mCurrentThermostatInfo.mSelectedFreidnlyModeIndex = position;
            if (mOnThermostatFriendlyModeViewListener != null) {
                mOnThermostatFriendlyModeViewListener.onThermostatFriendlyModeChanged(mCurrentThermostatInfo);
            }
        }
    }

    private class ModeAdapter extends BaseAdapter {
        private Context mContext = null;

        public ModeAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // The list stays empty until a thermostat with a friendly mode list arrives.
            return (mCurrentThermostatInfo == null || mCurrentThermostatInfo.mThermostatFriendlyModes == null) ? 0 : mCurrentThermostatInfo.mThermostatFriendlyModes.size();
        }

        @Override
        public String getItem(int position) {
            // Relies on getCount: a position is asked for only when the info and its mode list are
            // both present.
            return mCurrentThermostatInfo.mThermostatFriendlyModes.get(position).mModeName;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is reused when given, so the background, text, radio image and listener
            // are all applied again.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.default_room_list_item, parent, false);
            }
            convertView.setBackgroundResource(R.drawable.graypanel85);

            TextView name = (TextView) convertView.findViewById(R.id.default_room_name);
            name.setTypeface(ClassCommon.getFont(mContext));
            name.setText(getItem(position));

            ImageButton radio = (ImageButton) convertView.findViewById(R.id.default_room_radio);
            // mSelectedFreidnlyModeIndex is a list position, matched directly against this row's
            // position.
            radio.setBackgroundResource(mCurrentThermostatInfo.mSelectedFreidnlyModeIndex == position ? R.drawable.radio1 : R.drawable.radio0);
            // Set again on each bind, so a reused row reports the position it shows now.
            radio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectMode(position);
                }
            });

            // The row height is computed for four rows in parent.
            convertView.setLayoutParams(LightingMainAdapter.getItemViewLayoutParam(mContext, R.dimen.unified_4row_list_divier_height, parent, 4));
            return convertView;
        }
    }
}
