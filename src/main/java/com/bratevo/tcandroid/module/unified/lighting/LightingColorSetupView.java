/*
 * Shows a list of color setup rows, each a ColorSetupInfo with a title and an option index into
 * six parameter strings loaded from resources. Each row has left and right buttons that step the
 * index down or up by one within 0 to 5. The buttons write straight into the list objects and then
 * refresh the list. updateLightingInfos swaps in a new list, and the adapter reads that list each
 * time it binds rows.
 */
package com.bratevo.tcandroid.module.unified.lighting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.unified.lighting.data.ColorSetupInfo;

import java.util.ArrayList;

public class LightingColorSetupView extends RelativeLayout {

    private static final String TAG = "LightingColorSetupView";

    private LayoutInflater mLayoutInflater = null;
    /**
     * Holds the caller's list itself, not a copy, so option changes made by the arrow buttons
     * appear in the caller's objects.
     */
    private ArrayList<ColorSetupInfo> mColorSetupInfos = null;
    private ListView mColorSetupListView = null;
    /**
     * Shared holder that getView overwrites on every call, so it always refers to the row bound
     * last.
     */
    private ColorViewHolder mHolder;

    private OnLightingSelectRoomViewListener mOnLightingSelectRoomViewListener = null;

    /**
     * Six labels indexed by an item's option value; that value must stay within 0 to 5 or the
     * lookup in getView throws.
     */
    private String[] mColorParameters;

    public interface OnLightingSelectRoomViewListener {
        public void onLightingSelectedRoom(int lightingOption);
    }

    public LightingColorSetupView(Context context) {
        super(context);
        initView(context);
    }

    public LightingColorSetupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LightingColorSetupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this as parent so the view gets RelativeLayout layout params, but attached
        // by addView below.
        View tcView = mLayoutInflater.inflate(R.layout.lighting_list_layout, this, false);

        addView(tcView);

        setBackgroundResource(R.drawable.blackpanel);
        mColorParameters = new String[6];
        mColorParameters[0] = context.getResources().getString(R.string.color_parameter_1);
        mColorParameters[1] = context.getResources().getString(R.string.color_parameter_2);
        mColorParameters[2] = context.getResources().getString(R.string.color_parameter_3);
        mColorParameters[3] = context.getResources().getString(R.string.color_parameter_4);
        mColorParameters[4] = context.getResources().getString(R.string.color_parameter_5);
        mColorParameters[5] = context.getResources().getString(R.string.color_parameter_6);

        mColorSetupListView = (ListView)findViewById(R.id.lighting_list);
        mColorSetupListView.setAdapter(new LightingColorSetupAdapter(context));

    }

    /**
     * Takes the new list by reference and rebinds the rows; a null list shows no rows, since
     * getCount then returns 0.
     */
    public void updateLightingInfos(final ArrayList<ColorSetupInfo> colorSetupInfos) {
        mColorSetupInfos = colorSetupInfos;

        if(mColorSetupListView != null) {
            final LightingColorSetupAdapter listAdapter = (LightingColorSetupAdapter)mColorSetupListView.getAdapter();
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private class LightingColorSetupAdapter extends BaseAdapter {

        private Context mContext = null;

        public LightingColorSetupAdapter(Context context) {
            mContext = context;

        }

        @Override
        public int getCount() {
            return (mColorSetupInfos == null) ? 0 : mColorSetupInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return (mColorSetupInfos == null) ? null : mColorSetupInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row view is inflated only when no recycled one is passed in; its holder is stored
            // as the tag so reuse skips the view lookups.
            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.color_setup_item_layout, parent, false);
                mHolder = new ColorViewHolder();
                mHolder.mTitleText = (TextView) convertView.findViewById(R.id.color_option_title);
                mHolder.mColorText = (TextView) convertView.findViewById(R.id.color_text);
                mHolder.mNavLeftBtn = (ImageButton) convertView.findViewById(R.id.nav_l_btn);
                mHolder.mNavRightBtn = (ImageButton) convertView.findViewById(R.id.nav_r_btn);

                convertView.setTag(mHolder);

            } else {

                mHolder = (ColorViewHolder) convertView.getTag();
            }
            // Recycled rows may show a different position, so the tags are refreshed every time
            mHolder.mNavLeftBtn.setTag(position);
            mHolder.mNavRightBtn.setTag(position);
            mHolder.mColorText.setTag(position);
            convertView.setBackgroundResource(R.drawable.graypanel85);

            // The list is non-null here, because getCount returns 0 when it is null.
            ColorSetupInfo item = mColorSetupInfos.get(position);
            if (mHolder.mTitleText != null) {
                mHolder.mTitleText.setText(item.mSetupColorOption);
            }
            if (mHolder.mColorText != null) {
                mHolder.mColorText.setText(mColorParameters[item.mSetupColorOptionValue]);
            }
            if (mHolder.mNavLeftBtn != null) {
                mHolder.mNavLeftBtn.setOnClickListener(mOnClickListener);
                // Arrows are disabled at the ends of the range: a value of 0 disables left, and 5,
                // the last of six, disables right.
                if (item.mSetupColorOptionValue <= 0) {
                    mHolder.mNavLeftBtn.setEnabled(false);
                }else {
                    mHolder.mNavLeftBtn.setEnabled(true);
                }
            }
            if (mHolder.mNavRightBtn != null) {
                mHolder.mNavRightBtn.setOnClickListener(mOnClickListener);
                if (item.mSetupColorOptionValue >= mColorParameters.length - 1) {
                    mHolder.mNavRightBtn.setEnabled(false);
                }else {
                    mHolder.mNavRightBtn.setEnabled(true);
                }
            }
            return convertView;
        }

        /**
         * One listener serves both arrows of every row: the position tag set in getView picks the
         * row, and any view that is not the left button counts as the right one. For example, an
         * option of 2 becomes 1 on left and shows the second label; at 5, right keeps it at 5.
         */
        private OnClickListener mOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                int status = mColorSetupInfos.get(index).mSetupColorOptionValue;
                if (v.getId() == R.id.nav_l_btn) {
                    if (status <= 0) {
                        mColorSetupInfos.get(index).mSetupColorOptionValue = 0;
                    }else {
                        mColorSetupInfos.get(index).mSetupColorOptionValue = --status;
                    }
                }else {//R.id.nav_r_btn
                    if (status >= mColorParameters.length - 1) {
                        mColorSetupInfos.get(index).mSetupColorOptionValue = mColorParameters.length - 1;
                    }else {
                        mColorSetupInfos.get(index).mSetupColorOptionValue = ++status;
                    }
                }

                // Rebinding refreshes the label and both arrows' enabled state for the new value.
                notifyDataSetChanged();
            }
        };

    }

    /**
     * Keeps a row's child views so getView looks them up once per inflated row.
     */
    class ColorViewHolder {
        private TextView mTitleText = null;
        private ImageButton mNavLeftBtn = null;
        private TextView mColorText = null;
        private ImageButton mNavRightBtn = null;
    }

}
