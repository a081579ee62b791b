/*
 * Shows a scrollable list of thermostats for picking a room, and reports the picked ThermostatInfo
 * and any touch on the list to one listener. The list comes in through updateThermostatInfos and
 * is held by the view itself. The inner adapter reads that field directly, so replacing it and
 * calling notifyDataSetChanged is the whole refresh path. Each row shows the name, a colored
 * status text and the temperature, whose font size depends on its length and unit and whose
 * background circle either fades in after a state change or is set directly.
 */
package com.bratevo.tcandroid.module.unified.thermostat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.unified.UnifiedMainModule;
import com.bratevo.tcandroid.module.unified.lighting.LightingMainAdapter;
import com.bratevo.tcandroid.module.unified.thermostat.data.ThermostatInfo;

import java.util.ArrayList;

public class ThermostatSelectRoomView extends RelativeLayout {
    private static final String TAG = "ThermostatSelectRoomVie";

    private LayoutInflater mLayoutInflater = null;
    /**
     * Shared with the inner adapter; null means an empty list.
     */
    private ArrayList<ThermostatInfo> mThermostatInfos = null;
    private ListView mThermostatSelectRoomListView = null;

    public interface OnThermostatSelectRoomViewListener {
        void onThermostatSelectedRoom(ThermostatInfo thermostatInfo);

        void onTouch();
    }

    private OnThermostatSelectRoomViewListener mOnThermostatSelectRoomViewListener = null;

    public ThermostatSelectRoomView(Context context) {
        super(context);
        initView(context);
    }

    public ThermostatSelectRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ThermostatSelectRoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all constructors. The layout is inflated without attaching and then added, so
     * findViewById on this view can reach the list afterwards. The adapter is set here once and
     * only learns of data through updateThermostatInfos.
     */
    private void initView(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = mLayoutInflater.inflate(R.layout.thermostat_list_view, this, false);
        addView(root);

        setBackgroundResource(R.drawable.graypanel);

        mThermostatSelectRoomListView = (ListView) findViewById(R.id.thermostat_list);
        mThermostatSelectRoomListView.setAdapter(new ThermostatSelectRoomAdapter(context));
        mThermostatSelectRoomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item comes from getItem, which returns ThermostatInfo, so the cast
                // holds.
                if (mOnThermostatSelectRoomViewListener != null) {
                    mOnThermostatSelectRoomViewListener.onThermostatSelectedRoom((ThermostatInfo) parent.getItemAtPosition(position));
                }
            }
        });

        mThermostatSelectRoomListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mOnThermostatSelectRoomViewListener != null) {
                    mOnThermostatSelectRoomViewListener.onTouch();
                }
                // Returning false leaves the event to the list, so scrolling and item clicks still
                // work after the listener is told of the touch.
                return false;
            }
        });
    }

    public void setOnThermostatSelectRoomViewListener(OnThermostatSelectRoomViewListener listener) {
        mOnThermostatSelectRoomViewListener = listener;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show after the next
     * refresh.
     */
    public void updateThermostatInfos(ArrayList<ThermostatInfo> thermostatInfos) {
        mThermostatInfos = thermostatInfos;

        Log.d(TAG, "updateThermostatInfos: ");
        if (mThermostatSelectRoomListView != null) {
            ThermostatSelectRoomAdapter adapter = (ThermostatSelectRoomAdapter) mThermostatSelectRoomListView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class ThermostatSelectRoomAdapter extends BaseAdapter {
        private Context mContext = null;

        public ThermostatSelectRoomAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            if (mThermostatInfos == null) {
                return 0;
            }

            return mThermostatInfos.size();
        }

        @Override
        public ThermostatInfo getItem(int position) {
            // With no list set there is no item, matching the zero count above.
            if (mThermostatInfos == null) {
                return null;
            }

            return mThermostatInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ThermostatInfo thermostatInfo = getItem(position);
            if (thermostatInfo == null) {
                return null;
            }

            View viewItem;

            // convertView is never reused and a new row is inflated each time, so no color or
            // background from another row carries over.
            viewItem = mLayoutInflater.inflate(R.layout.select_list_item_3row, parent, false);

            Typeface tf = ClassCommon.getFont(mContext);

            TextView thermostatNameView = (TextView) viewItem.findViewById(R.id.select_room_name);
            thermostatNameView.setTypeface(tf);
            if (thermostatInfo.mThermostatName != null) {
                // Spaces become non-breaking spaces, so the name is not broken across lines at a
                // space.
                thermostatNameView.setText(thermostatInfo.mThermostatName.replace(" ", "\u00A0"));
            }

            TextView thermostatStatusView = (TextView) viewItem.findViewById(R.id.select_room_status);
            thermostatStatusView.setTypeface(tf);
            thermostatStatusView.setText(thermostatInfo.getStatusDisplay());
            // Off shows red and idle uses the idle color; other states keep the layout's default
            // color.
            if (thermostatInfo.isOff()) {
                thermostatStatusView.setTextColor(Color.RED);
            } else if (thermostatInfo.isIdle()) {
                thermostatStatusView.setTextColor(getResources().getColor(R.color.thermostat_idle_color));
            }

            TextView thermostatTemperatureView = (TextView) viewItem.findViewById(R.id.select_room_temperature);
            thermostatTemperatureView.setTypeface(tf);

            // In an error state an exclamation text, with its own size, replaces the temperature.
            if (thermostatInfo.needErrorIndicator()) {
                thermostatTemperatureView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.unified_exclamation_text_size));
                thermostatTemperatureView.setText(R.string.exclamaiton);
            } else {
                float sizeNormal = getResources().getDimension(R.dimen.thermostat_font_size_room_item_temperature);
                float sizeSmall = getResources().getDimension(R.dimen.thermostat_font_size_room_item_temperature_small);
                // A true result selects the smaller font.
                boolean isBigNumber = isSmallTemperTextSize(thermostatInfo);
                float size = isBigNumber ? sizeSmall : sizeNormal;

                thermostatTemperatureView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                thermostatTemperatureView.setText(thermostatInfo.getTemperatureSpannableWithSymbol());
            }

            // A pending state change is shown by fading to the new circle. startFade clears the
            // flag, so later redraws of this row set the circle directly.
            if (thermostatInfo.hasStateChanged()) {
                startFade(thermostatTemperatureView, thermostatInfo);
            } else {
                Drawable bg = ThermostatInfo.getStatusCircle(mContext, thermostatInfo);
                if (bg != null) {
                    thermostatTemperatureView.setBackground(bg);
                } else {
                    Log.d(TAG, "getView: newBg is null. thermostatInfo : " + thermostatInfo);
                }
            }

            // Row layout comes from the lighting list's helper, fed the divider dimension and the
            // parent.
            viewItem.setLayoutParams(LightingMainAdapter.getItemViewLayoutParam(mContext, R.dimen.unified_4row_list_divier_height, parent, 3));

            return viewItem;
        }

        // Long temperature texts (three digits and/or a decimal part) use the smaller font
        private boolean isSmallTemperTextSize(ThermostatInfo thermostatInfo) {
            // Example: 72.5 °F has a decimal part and gets the small font, 72 °F stays normal, and
            // 100 °F is small. In Celsius both conditions must hold, so 23.5 stays normal and a
            // value such as 100.5 is small. The cast truncates toward zero, so -3.5 gives -3 and
            // still counts as having a decimal part.
            float temperature = thermostatInfo.getCurrentTemperature();
            int tempInteger = (int) (temperature);
            float tempPoint = temperature - tempInteger;
            boolean hasPoint = 0 != tempPoint;
            boolean isSmall = false;

            if (thermostatInfo.isCelsius()) {
                isSmall = tempInteger >= 100 && hasPoint;
            } else {
                isSmall = tempInteger >= 100 || hasPoint;
            }

            return isSmall;
        }

        /**
         * The state flag is cleared even when no drawable is found, so a missing circle does not
         * retrigger the fade on every redraw.
         */
        private void startFade(View currentView, ThermostatInfo thermostatInfo) {
            Drawable newBg = ThermostatInfo.getStatusCircle(mContext, thermostatInfo);
            Log.d(TAG, "startFade: " + newBg + ", thermostatInfo : " + thermostatInfo);
            if (newBg != null) {
                UnifiedMainModule.startFadeThermostatColorAnimation(currentView, newBg, -1);
            }
            thermostatInfo.doneStateChanged();
        }
    }
}
