/*
 * Supplies a fixed list of settings rows to a ListView. It builds one item per entry of three
 * parallel string arrays when constructed and shows only each item's title in the row layout.
 * Positions double as ids, so the row index is the only identity a click handler receives.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratevo.tcandroid.R;

import java.util.ArrayList;

public class GeneralSettingsListViewAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The three arrays are read by the same index, so entry i of each belongs to the same row;
     * they must keep equal lengths, since the constructor loops over the title array's length.
     */
    private final String[] mTitleStrs = { "Clear Notification Log", "Clear Archive List",
            "Reset Push Notification", "Reset Geo-Fencing", "Reset NFC" };
    private final String mBodies[] =     {
                                                "Selecting “Ok” will clear all the notifications from your Notification Log.",
                                                "Selecting “Ok” will clear all the notifications from your Archive List.",
                                                "Selecting “Ok” will disable all the notifications from your Push Notifications list.",
                                                "By selecting the “Ok” button, this will delete the location you have set this action to occur.",
                                                "If you are attempting to overwrite an NFC tag please re-select the action in your “NFC Settings” to assign the action to a different tag."
                                            };
    private final String mButtonTitles[] = {
                                                "Ok", "Ok", "Ok", "Ok", "NFC Settings"
                                           };

    private ArrayList<GeneralSettingsItem> mGeneralSettingsItems = new ArrayList<GeneralSettingsItem>();

    public GeneralSettingsListViewAdapter(Context context) {

        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < mTitleStrs.length; ++i) {
            mGeneralSettingsItems.add(new GeneralSettingsItem(mTitleStrs[i], mBodies[i], mButtonTitles[i]));
        }
    }

    @Override
    public int getCount() {
        return mGeneralSettingsItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mGeneralSettingsItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves; the item list is filled only in the constructor and
        // never changes afterwards.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A row is inflated only when no recycled view is supplied; a recycled view carries its
        // ViewHolder as its tag, which skips the findViewById lookup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_general_settings, parent, false);
            holder = new ViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GeneralSettingsItem item = (GeneralSettingsItem) getItem(position);
        holder.titleTextView.setText(item.getTitle());

        return convertView;
    }

    private static class ViewHolder {

        TextView titleTextView;
    }
}
