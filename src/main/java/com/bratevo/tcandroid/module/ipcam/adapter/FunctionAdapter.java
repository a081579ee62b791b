/*
 * Backs a list of FunctionListItem entries for IPCamSinglePageView, holding them in its own list
 * that callers fill with addItem or replace with setListItems. Row height and text size are fixed
 * in the constructor from screen orientation and size, and every bound row gets that height, the
 * shared font and the item's name. A tap reads the item stored as the row's tag and passes it to
 * setFunction on the page view.
 */
package com.bratevo.tcandroid.module.ipcam.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.ipcam.IPCamSinglePageView;
import com.bratevo.tcandroid.module.ipcam.data.FunctionListItem;

import java.util.ArrayList;
import java.util.List;

public class FunctionAdapter extends BaseAdapter  {

    private Context mContext;
    private List<FunctionListItem> mItems;

    private IPCamSinglePageView pMain;

    private LayoutInflater lInflater;
    public Typeface mFontNormal;

    private int mRowHeight;
    private int mTextSize;


    public FunctionAdapter(Context context, IPCamSinglePageView module) {
        mItems = new ArrayList<FunctionListItem>();

        mContext = context;
        pMain = module;

        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFontNormal = ClassCommon.getFont(context);

        // Landscape rows use 58 units of the reference width, portrait rows 40 units of the
        // reference height; text is half the row, so at reference size 58 px gives 29 px and 40 px
        // gives 20 px.
        if (TCApp.isOrientationLandscape()) {
            mRowHeight  = (int)(TCApp.getWidth() * 58d / TCApp.REFERENCE_WIDTH);
            mTextSize   = (int)(mRowHeight * 0.5d);
        }
        else {
            mRowHeight  = (int)(TCApp.getHeight() * 40d / TCApp.REFERENCE_HEIGHT);
            mTextSize   = (int)(mRowHeight * 0.5d);
        }
    }


    public void addItem(FunctionListItem item) {
        mItems.add(item);
    }


    /**
     * Keeps the caller's list itself rather than a copy; neither this nor addItem notifies
     * observers, so the list view shows changes only after notifyDataSetChanged.
     */
    public void setListItems(List<FunctionListItem> list) {
        mItems = list;
    }


    @Override
    public int getCount() {
        return mItems.size();
    }


    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }


    /**
     * Ids are just positions, so they shift when items are added or the list is replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    public boolean areAllItemsSelectable() {
        return false;
    }


    /**
     * A position outside the list yields false instead of an exception.
     */
    public boolean isSelectable(int position) {
        boolean isSelectable = false;

        try {
            isSelectable = mItems.get(position).isSelectable();
        } catch (IndexOutOfBoundsException ex) {
            isSelectable = false;
        }

        return isSelectable;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.ipcam_module_function_item, parent, false);
        }

        // set resize parts.
        ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
        if (layoutParam == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight));
        } else {
            layoutParam.height = mRowHeight;
        }

        FunctionListItem item = (FunctionListItem)getItem(position);
        if (item != null) {                                                                         // set operation mode list item.
            // The tag ties the recycled view to its current item, so the click handler reads the
            // item bound last rather than a captured one.
            view.setTag(item);
            view.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FunctionListItem item = (FunctionListItem)view.getTag();
                    pMain.setFunction(item);
                }
            });

            TextView tvName = (TextView) view.findViewById(R.id.id_ipcam_module_cam_function_name);
            tvName.setTypeface(mFontNormal);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tvName.setText(item.getName());
        }
        return view;
    }

}
