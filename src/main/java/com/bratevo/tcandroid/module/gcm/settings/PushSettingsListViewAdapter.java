/*
 * Backs the push-settings ListView with an in-memory list of setup.data PushSettingsItem objects,
 * one row each with a title and a checkbox. Rows are recycled through a ViewHolder kept as the
 * view tag, and one shared checkbox listener writes changes back to whichever item the checkbox is
 * currently tagged with. Items enter only through addEntryItems, which the caller must follow with
 * notifyDataSetChanged.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class PushSettingsListViewAdapter extends BaseAdapter {

    private static final Logger log = new Logger("GCM", Logger.Levels.DEBUG);

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<com.bratevo.tcandroid.module.setup.data.PushSettingsItem> mPushSettingItems = new ArrayList<com.bratevo.tcandroid.module.setup.data.PushSettingsItem>();

    private static class ViewHolder {
        TextView titleTextView;
        CheckBox checkBox;
    }

    public PushSettingsListViewAdapter (Context mContextIn) {
        mContext = mContextIn;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mPushSettingItems.size();
    }

    @Override
    public com.bratevo.tcandroid.module.setup.data.PushSettingsItem getItem(int position) {
        return mPushSettingItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        com.bratevo.tcandroid.module.setup.data.PushSettingsItem pushSettingItem = getItem(position);

        // A row is inflated only when no recycled view is offered; otherwise the holder in its tag
        // saves repeated findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_push_settings, parent, false);
            holder = new ViewHolder();
            holder.titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.pushSettingCheckBox);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        if(position == 0) {
            log.d("[GCM][PushSettingsListViewAdapter]pushSettingItem.getChecked() : " + pushSettingItem.getChecked());
        }
        // Order matters for recycled rows: the listener is detached before setChecked, because
        // otherwise setting this item's state would fire the listener while the tag still holds
        // the previous item and overwrite that item's flag.
        holder.titleTextView.setText(pushSettingItem.getTitle());

        // Remove listener
        holder.checkBox.setOnCheckedChangeListener(null);
        // Set Checked or not by pushSettingItem
        holder.checkBox.setChecked(pushSettingItem.getChecked());
        // Set new tag
        holder.checkBox.setTag(pushSettingItem);
        // Add listener
        holder.checkBox.setOnCheckedChangeListener(onCheckedChangeListener);

        return convertView;
    }


    /**
     * Appends without clearing or notifying, so repeated calls accumulate items.
     */
    public void addEntryItems(ArrayList<com.bratevo.tcandroid.module.setup.data.PushSettingsItem> pushSettingItems) {
        mPushSettingItems.addAll(pushSettingItems);
    }

    /**
     * Shared by every row; it relies on getView having tagged each checkbox with the item that row
     * displays.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            log.d("[GCM][PushSettingsListViewAdapter]onCheckedChanged isChecked : " + isChecked);
            com.bratevo.tcandroid.module.setup.data.PushSettingsItem pushSettingItem = (com.bratevo.tcandroid.module.setup.data.PushSettingsItem)buttonView.getTag();
            pushSettingItem.setChecked(isChecked);
            log.d("[GCM][PushSettingsListViewAdapter]" + "getCheked : " + pushSettingItem.getChecked());
        }
    };
}
