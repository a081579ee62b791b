/*
 * initView inflates the list layout, attaches it to this view and gives the ListView an inner
 * adapter that reads the outer class's thermostat list and pending choice directly.
 * updateThermostatInfos replaces both and refreshes the rows. A row tap and the row's radio button
 * both go to selectThermostat, which updates the choice, tells the listener and then refreshes.
 * Only the in-memory choice changes.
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

import java.util.ArrayList;

/**
 * The list for choosing the default thermostat. Each thermostat has a radio button; the one on is
 * the pending choice passed to updateThermostatInfos. Tapping a thermostat makes it the choice,
 * tapping the chosen one again clears it, and the listener gets the new choice (null when
 * cleared). Nothing is sent from here.
 */
public class ThermostatDefaultRoomView extends RelativeLayout {

    /**
     * Made in initView and also used by the adapter to inflate rows.
     */
    private LayoutInflater mLayoutInflater = null;

    /**
     * Stored by reference from updateThermostatInfos; the adapter reads it on every getCount and
     * getItem.
     */
    private ArrayList<ThermostatInfo> mThermostatInfos = null;
    private ThermostatInfo mSelectedThermostatInfo = null;
    private ListView mThermostatDefaultRoomListView = null;

    public interface OnThermostatDefaultRoomViewListener {
        void onThermostatDefaultRoomView(ThermostatInfo currentThermostatInfo);
    }

    private OnThermostatDefaultRoomViewListener mOnThermostatDefaultRoomViewListener = null;

    public ThermostatDefaultRoomView(Context context) {
        super(context);
        initView(context);
    }

    public ThermostatDefaultRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ThermostatDefaultRoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against this view with attachToRoot false and then added by hand, so the root
        // gets layout params generated for this parent.
        View root = mLayoutInflater.inflate(R.layout.thermostat_list_view, this, false);
        addView(root);
        setBackgroundResource(R.drawable.graypanel);

        mThermostatDefaultRoomListView = (ListView) findViewById(R.id.thermostat_list);
        mThermostatDefaultRoomListView.setAdapter(new ThermostatDefaultRoomAdapter(context));
        mThermostatDefaultRoomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectThermostat((ThermostatInfo) parent.getItemAtPosition(position));
            }
        });
    }

    public void setOnThermostatDefaultRoomViewListener(OnThermostatDefaultRoomViewListener listener) {
        mOnThermostatDefaultRoomViewListener = listener;
    }

    public void updateThermostatInfos(ArrayList<ThermostatInfo> thermostatInfos, ThermostatInfo selectedThermostatInfo) {
        mThermostatInfos = thermostatInfos;
        mSelectedThermostatInfo = selectedThermostatInfo;
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        ThermostatDefaultRoomAdapter adapter = (ThermostatDefaultRoomAdapter) mThermostatDefaultRoomListView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void selectThermostat(ThermostatInfo thermostatInfo) {
        // A thermostat for which isSame with the current choice holds clears the choice; any other
        // thermostat replaces it, and a null argument also gives null. For example, with A chosen,
        // tapping A gives null and tapping B gives B.
        mSelectedThermostatInfo = (thermostatInfo != null && thermostatInfo.isSame(mSelectedThermostatInfo)) ? null : thermostatInfo;
        if (mOnThermostatDefaultRoomViewListener != null) {
            mOnThermostatDefaultRoomViewListener.onThermostatDefaultRoomView(mSelectedThermostatInfo);
        }
        notifyDataSetChanged();
    }

    private class ThermostatDefaultRoomAdapter extends BaseAdapter {
        private Context mContext = null;

        public ThermostatDefaultRoomAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return (mThermostatInfos == null) ? 0 : mThermostatInfos.size();
        }

        @Override
        public ThermostatInfo getItem(int position) {
            // The ListView asks only for positions below getCount, which is 0 while the list is
            // null.
            return (mThermostatInfos == null) ? null : mThermostatInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the background, name, radio and click listener are all set
            // again on each call.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.default_room_list_item, parent, false);
            }
            convertView.setBackgroundResource(R.drawable.graypanel85);

            final ThermostatInfo thermostatInfo = getItem(position);

            TextView name = (TextView) convertView.findViewById(R.id.default_room_name);
            name.setTypeface(ClassCommon.getFont(mContext));
            if (thermostatInfo.mThermostatName != null) {
                name.setText(thermostatInfo.mThermostatName.replace(" ", "\u00A0"));
            }

            ImageButton radio = (ImageButton) convertView.findViewById(R.id.default_room_radio);
            // The radio shows on for the row that isSame with the pending choice.
            radio.setBackgroundResource(thermostatInfo.isSame(mSelectedThermostatInfo) ? R.drawable.radio1 : R.drawable.radio0);
            // Bound again on each call, so a recycled row acts for the thermostat it shows now,
            // not the one it showed before.
            radio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectThermostat(thermostatInfo);
                }
            });

            // The row height is sized for three rows in parent.
            convertView.setLayoutParams(LightingMainAdapter.getItemViewLayoutParam(mContext, R.dimen.unified_4row_list_divier_height, parent, 3));
            return convertView;
        }
    }
}
