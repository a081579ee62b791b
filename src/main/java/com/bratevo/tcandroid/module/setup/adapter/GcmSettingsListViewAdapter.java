/*
 * Supplies a fixed six-row settings menu in which each row shows an icon and a title. The
 * constructor pairs mTitleStrs[i] with the drawable named mIconImageStrs[i] into a
 * GcmSettingsItem, and getView binds those items through a ViewHolder cached on the row's tag.
 */
package com.bratevo.tcandroid.module.setup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.setup.data.GcmSettingsItem;

import java.util.ArrayList;

public class GcmSettingsListViewAdapter extends BaseAdapter {
    private final String TAG = "devtag";
    /**
     * Parallel to mIconImageStrs: index i of each array forms one menu item, so both arrays must
     * keep the same length and order.
     */
    private final String[] mTitleStrs = { "Notification Log", "Archive List",
                                           "Push Notification Settings", "Geo-Fencing Settings",
                                           "NFC Settings", "General Settings" };
    private final String[] mIconImageStrs = { "list_icon_notification_log", "list_icon_archive_list",
            "list_icon_notification_settings", "list_icon_geo_settings",
            "list_icon_nfc_settings", "list_icon_general_settings" };
    private ArrayList<GcmSettingsItem> mNotificationMenuItems;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Caches the two child views on the row's tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
    }

    public GcmSettingsListViewAdapter(Context context) {
        mNotificationMenuItems = new ArrayList<GcmSettingsItem>();
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String title;
        // The loop is bounded by the titles' length, so an icon array with fewer entries makes it
        // throw ArrayIndexOutOfBoundsException.
        for(int i=0; i<mTitleStrs.length; i++) {
            String iconImageStr = mIconImageStrs[i];
            // Looks up the drawable by name in the app's own package; an unknown name yields 0
            // instead of an error.
            int imageResId = mContext.getResources().getIdentifier(iconImageStr, "drawable", context.getPackageName());
            title = mTitleStrs[i];
            mNotificationMenuItems.add(new GcmSettingsItem(title, imageResId));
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
        // The position serves as the id, and it stays stable because the list never changes after
        // construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_gcm_settings, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GcmSettingsItem notificationMenuItem = (GcmSettingsItem) getItem(position);

        // Both icon and title are set on every bind, so a recycled row shows only the current
        // item.
        viewHolder.iconImageView.setImageResource(notificationMenuItem.getIconImageId());
        viewHolder.titleTextView.setText(notificationMenuItem.getTitle());

        return convertView;

    }
}
