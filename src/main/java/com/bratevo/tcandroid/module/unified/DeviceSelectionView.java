/*
 * Displays a list of AuthenticationModule entries and reports a tapped entry to an
 * OnLightingDeviceSelectionViewListener. The inner adapter reads the outer mAuthModuleList field
 * directly, so updateDeviceInfos only swaps that reference and notifies the adapter.
 * notifyDataSetChanged(FragmentActivity) does the same notify on the UI thread, for callers
 * working on another thread. Rows show the module name and a problem marker.
 */
package com.bratevo.tcandroid.module.unified;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.unified.authentication.AuthenticationModule;
import com.bratevo.tcandroid.module.unified.lighting.LightingMainAdapter;

import java.util.ArrayList;

public class DeviceSelectionView extends RelativeLayout {

    private static final String TAG = DeviceSelectionView.class.getSimpleName();

    private LayoutInflater mLayoutInflater = null;

    /**
     * Held by reference as passed to updateDeviceInfos, so later changes to that list show after a
     * notify; null makes the list empty.
     */
    private ArrayList<AuthenticationModule> mAuthModuleList = null;

    private ListView mLightingSelectRoomListView = null;

    private OnLightingDeviceSelectionViewListener mOnLightingDeviceSelectionViewListener = null;

    public DeviceSelectionView(Context context) {
        super(context);
        initView(context);
    }

    public DeviceSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.authentication_device_list_layout, this, false);

        addView(view);

        mLightingSelectRoomListView = (ListView) findViewById(R.id.lighting_list);
        mLightingSelectRoomListView.setAdapter(new LightingDeviceSelectionAdapter(context));
        mLightingSelectRoomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until a listener is set; the tapped item comes from the
                // adapter's getItem.
                if(null != mOnLightingDeviceSelectionViewListener) {
                    AuthenticationModule deviceInfo = (AuthenticationModule) parent.getItemAtPosition(position);
                    mOnLightingDeviceSelectionViewListener.onLightingDeviceSelection(deviceInfo);
                }
            }
        });

        // The shared title bar's right button is hidden in this view.
        findViewById(R.id.title_right_button).setVisibility(View.INVISIBLE);
    }

    public void setOnLightingDeviceSelectionViewListener(OnLightingDeviceSelectionViewListener listener) {
        mOnLightingDeviceSelectionViewListener = listener;
    }

    /**
     * Notifies on the calling thread, so this must run on the UI thread;
     * notifyDataSetChanged(FragmentActivity) posts instead.
     */
    public void updateDeviceInfos(ArrayList<AuthenticationModule> list) {
        Log.d(TAG, "updateDeviceInfos: " + list);
        mAuthModuleList = list;
        if(mLightingSelectRoomListView != null) {
            LightingDeviceSelectionAdapter adapter = (LightingDeviceSelectionAdapter) mLightingSelectRoomListView.getAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void notifyDataSetChanged(FragmentActivity fragmentActivity) {
        if(mLightingSelectRoomListView != null) {
            final LightingDeviceSelectionAdapter LightingSelectRoomAdapter = (LightingDeviceSelectionAdapter) mLightingSelectRoomListView.getAdapter();

            if(LightingSelectRoomAdapter != null) {
                // Posted with runOnUiThread because adapter changes must reach the ListView on its
                // UI thread.
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LightingSelectRoomAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    private class LightingDeviceSelectionAdapter extends BaseAdapter {

        private Context mContext = null;

        public LightingDeviceSelectionAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getView is not asked for rows.
            return mAuthModuleList == null ? 0 : mAuthModuleList.size();
        }

        @Override
        public AuthenticationModule getItem(int position) {
            return mAuthModuleList == null ? null : mAuthModuleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null entry yields a null row view.
            AuthenticationModule moduleInfo = getItem(position);
            if(moduleInfo == null) return null;

            // A new row is inflated on every call and convertView is not reused.
            View view = mLayoutInflater.inflate(R.layout.select_room_list_item, parent, false);
            view.setBackgroundResource(R.drawable.graypanel85);

            Typeface typeFace = ClassCommon.getFont(mContext);

            TextView roomNameTxt = (TextView) view.findViewById(R.id.select_room_name);
            roomNameTxt.setTypeface(typeFace);
            roomNameTxt.setText(moduleInfo.getModuleName());

            View stateImg = view.findViewById(R.id.room_state_img);
            // The state image shows only when the module reports a problem and is removed from
            // layout otherwise.
            stateImg.setVisibility(moduleInfo.hasProblem()?View.VISIBLE:View.GONE);

            // Row height comes from LightingMainAdapter.getItemViewLayoutParam with the parent, a
            // divider dimension and a count of 4.
            view.setLayoutParams(LightingMainAdapter.getItemViewLayoutParam(mContext, R.dimen.unified_4row_list_divier_height, parent, 4));

            return view;
        }
    }

    public interface OnLightingDeviceSelectionViewListener {
        public void onLightingDeviceSelection(AuthenticationModule authModule);
    }


}
