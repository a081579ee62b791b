/*
 * Supplies six fixed menu rows, each a title with an icon, to a ListView. The constructor pairs
 * each title with a drawable looked up by resource name and wraps the pair in a GcmSettingsItem.
 * getView inflates a row layout or reuses a recycled one, then fills it from the item at that
 * position.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;

import java.util.ArrayList;

public class GcmSettingsListViewAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * List order is row position order, which is the position click handlers receive.
     */
    private ArrayList<GcmSettingsItem> mNotificationMenuItems = new ArrayList<>();
    private final String[] mTitleStrs = {
            "Notification Log",
            "Archive List",
            "Push Notification Settings",
            "Geo-Fencing Settings",
            "NFC Settings",
            "General Settings"
    };
    /**
     * Must stay index-aligned with mTitleStrs. The loop reads both arrays with the same index, so
     * a title without a matching icon name throws an out-of-bounds error.
     */
    private final String[] mIconImageStrs = {
            "list_icon_notification_log",
            "list_icon_archive_list",
            "list_icon_notification_settings",
            "list_icon_geo_settings",
            "list_icon_nfc_settings",
            "list_icon_general_settings"
    };


    public GcmSettingsListViewAdapter(Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < mTitleStrs.length; i++) {
            // getIdentifier returns 0 when no drawable has that name.
            int iconId = context.getResources().getIdentifier(mIconImageStrs[i], "drawable", context.getPackageName());
            mNotificationMenuItems.add(new GcmSettingsItem(mTitleStrs[i], iconId));
        }
    }

    @Override
    public int getCount() {
        return mNotificationMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotificationMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The rows are fixed, so the position itself serves as a stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder를 사용한 경우
        ViewHolder holder;
        // Inflates the layout and caches its child views only when no recycled row is supplied.
        // Recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_gcm_settings, parent, false);

            holder = new ViewHolder();
            holder.iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 아이템 내 각 위젯에 데이터 반영
        GcmSettingsItem item = (GcmSettingsItem)getItem(position);
        holder.iconImageView.setImageResource(item.getIconImageId());
        holder.titleTextView.setText(item.getTitle());

        return convertView;
    }

    // Efficient ViewHolder pattern
    private static class ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
    }

}
