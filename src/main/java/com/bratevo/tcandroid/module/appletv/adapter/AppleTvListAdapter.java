/*
 * Binds a list of Apple TV entries to list rows, showing each entry's name in the row's text_name
 * view. Rows are inflated from the layout resource passed to the constructor. A tag-held holder is
 * kept on each row so the text view lookup runs once per inflated row.
 */
package com.bratevo.tcandroid.module.appletv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.appletv.dto.AppleTvInfoDTO;

import java.util.ArrayList;

public class AppleTvListAdapter extends ArrayAdapter<AppleTvInfoDTO> {
    private ArrayList<AppleTvInfoDTO> mItems;
    private LayoutInflater mInflater;
    private int mResource;

    public AppleTvListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<AppleTvInfoDTO> items) {
        super(context, resource, items);
        mResource = resource;
        // getView reads entries from this list by position, so it must be the same list the base
        // adapter was built on.
        mItems = items;
        mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        ViewHolder viewHolder;

        // A null convertView means there is no row to reuse. A new row is inflated with
        // attachToRoot false, because the parent list attaches it, and its holder is stored as the
        // tag. A recycled row gets its holder back from that tag.
        if (convertView == null) {
            view = mInflater.inflate(mResource, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textName = (AppCompatTextView)view.findViewById(R.id.text_name);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder)view.getTag();
        }

        AppleTvInfoDTO dto = mItems.get(position);

        viewHolder.textName.setText(dto.getName());

        return view;
    }

    private class ViewHolder {
        AppCompatTextView textName;
    }
}
