/*
 * Shows favorite names as rows of an edit list. Each row is reused through a ViewEditFavInfo
 * holder kept in its tag and sized from fields of the owning EditFavListFragment. A tap on a row
 * reports its position to the fragment's onItemClick. getSelector separately builds a
 * pressed/normal background from two drawable ids.
 */
package com.bratevo.tcandroid.module.normal_device.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.AutoResizeTextView;
import com.bratevo.tcandroid.module.normal_device.EditFavListFragment;

import java.util.ArrayList;

public class AdapterEditFavList extends ArrayAdapter<String> {

    private Context context = null;
    private ArrayList<String> items = null;
    private Typeface face = null;
    private Typeface boldFace = null;
    private EditFavListFragment osActivity = null;
    private ArrayList<ViewEditFavInfo> m_arrHolder = new ArrayList<ViewEditFavInfo>();
    private boolean bAbleTouch = true;
    private ArrayList<Integer> arrEvent = new ArrayList<Integer>();
    private MotionEvent m_event = null;
    private LayoutInflater mLayoutInflater;
    private int mLayoutRes;

    public LinearLayout.LayoutParams listHeightparam = null;
    public int height = 0;

    public AdapterEditFavList(Context context, @LayoutRes int resource, ArrayList<String> items, EditFavListFragment f) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        face = ClassCommon.getFont(context);
        boldFace = ClassCommon.getBoldFont(context);
        this.osActivity = f;
        mLayoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        mLayoutRes = resource;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final ViewEditFavInfo info;

        if (v == null) {
            // Inflated with no parent, so the layout root's own params are not applied. The
            // AbsListView params set below give the row full width and the fragment's itemHeight.
            v = mLayoutInflater.inflate(mLayoutRes, null);

            info = new ViewEditFavInfo();
            info.llBg = (LinearLayout) v.findViewById(R.id.ll_bg);
            info.tvName = (AutoResizeTextView) v.findViewById(R.id.tv_fav_name);

            info.tvName.setTextColor(context.getResources().getColor(R.color.white));
            info.tvName.setTypeface(osActivity.mFontNormal);
            info.tvName.setMaxTextSize(osActivity.maxItemFontSize);
            info.tvName.setMinTextSize(osActivity.minItemFontSize);

            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, osActivity.itemHeight));
            v.setTag(info);
        } else {
            info = (ViewEditFavInfo) v.getTag();
        }

        // Recomputed on every getView from the second entry of the display metrics array and kept
        // in the public height field.
        height = ClassCommon.getDisplayMetrice(osActivity.getActivity())[1];

        // The click handler reads the position from this tag, so it must be set on every bind,
        // including for recycled rows.
        info.llBg.setTag(position);

        String name = items.get(position);
        if (name != null) {
            info.tvName.setText(name.toString());

            info.llBg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int nPosition = (Integer) view.getTag();
                    osActivity.onItemClick(nPosition);
                }
            });
        } else {
            // A null entry blanks the row and clears any listener left from an earlier bind of
            // this recycled view, so taps on it do nothing.
            info.tvName.setText("");
            info.llBg.setOnClickListener(null);
        }

        return v;
    }

    /**
     * StateListDrawable uses the first state set that matches, so the pressed entry is added
     * before the not-pressed one. Each call builds a new drawable and loads both resources.
     */
    public StateListDrawable getSelector(int normalResId, int pressedResId) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed}, this.context.getResources().getDrawable(pressedResId));
        drawable.addState(new int[] {-android.R.attr.state_pressed}, this.context.getResources().getDrawable(normalResId));
        return drawable;
    }
}
