/*
 * Supplies a fixed five-row list of clear and reset actions. The constructor combines mTitleStrs,
 * mBodies and mButtonTitles by index into GeneralSettingsItem objects. getView shows only each
 * item's title, while the body and button title stay in the item and are reached through getItem.
 * Rows reuse a ViewHolder cached on the row's tag.
 */
package com.bratevo.tcandroid.module.setup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.setup.data.GeneralSettingsItem;

import java.util.ArrayList;

public class GeneralSettingsListViewAdapter extends BaseAdapter {
    private final String TAG = "devtag";
    private final String[] mTitleStrs = { "Clear Notification Log", "Clear Archive List",
            "Reset Push Notification", "Reset Geo-Fencing",
            "Reset NFC" };
    /**
     * Message text for the title at the same index; the last entry directs the user to NFC
     * Settings rather than asking to confirm with Ok.
     */
    private final String[] mBodies = { "Selecting “Ok” will clear all the notifications from your Notification Log.",
                                        "Selecting “Ok” will clear all the notifications from your Archive List.",
                                        "Selecting “Ok” will disable all the notifications from your Push Notifications list.",
                                        "By selecting the “Ok” button, this will delete the location you have set this action to occur.",
                                        "If you are attempting to overwrite an NFC tag please re-select the action in your “NFC Settings” to assign the action to a different tag."};
    /**
     * Button label for each item, at the same index as its title and body.
     */
    private final String[] mButtonTitles = { "Ok", "Ok", "Ok", "Ok", "NFC Settings" };
    private ArrayList<GeneralSettingsItem> mGeneralSettingsItems;
    private LayoutInflater mInflater;
    private Context mContext;

    private static class ViewHolder {
        TextView titleTextView;
    }

    public GeneralSettingsListViewAdapter(Context context) {
        mGeneralSettingsItems = new ArrayList<GeneralSettingsItem>();
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Bounded by mTitleStrs.length, so mBodies and mButtonTitles each need at least five
        // entries or the loop throws ArrayIndexOutOfBoundsException.
        for(int i=0; i<mTitleStrs.length; i++) {
            String title = mTitleStrs[i];
            String body = mBodies[i];
            String buttonTitle = mButtonTitles[i];

            mGeneralSettingsItems.add(new GeneralSettingsItem(title, body, buttonTitle));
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
        // The position is the id; ids stay stable because the list is fixed after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A row is inflated only when no recycled view is offered; otherwise its cached holder is
        // read back from the tag.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_general_settings, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GeneralSettingsItem notificationMenuItem = (GeneralSettingsItem) getItem(position);

        // The title is set on every bind, so a recycled row never shows an earlier item's title.
        viewHolder.titleTextView.setText(notificationMenuItem.getTitle());

        return convertView;
    }
}
