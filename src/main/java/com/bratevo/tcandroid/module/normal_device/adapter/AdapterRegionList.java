/*
 * Binds a list of ClassListInfo entries to single-line rows that show strFirstText, inflated from
 * the layout resource given to the constructor. A row's views are looked up and styled once, when
 * it is inflated, with white text and the font, size limits and height taken from the
 * RegionListFragment, then kept in a ViewRegionInfo stored as the view's tag for reuse. Each bind
 * writes the row's position into the background view's tag, and a tap reads that tag back and
 * passes it to the fragment's onItemClick.
 */
package com.bratevo.tcandroid.module.normal_device.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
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
import com.bratevo.tcandroid.module.normal_device.RegionListFragment;
import com.bratevo.tcandroid.module.normal_device.data.ClassListInfo;

import java.util.ArrayList;
import java.util.Timer;

public class AdapterRegionList extends ArrayAdapter<ClassListInfo> {

    private static final String TAG = "AdapterRegionList";
    private Context context = null;
    private ArrayList<ClassListInfo> items = null;
    private Typeface face = null;
    private Typeface boldFace = null;
    private RegionListFragment osActivity = null;
    private ArrayList<ViewRegionInfo> m_arrHolder = new ArrayList<ViewRegionInfo>();
    private boolean bAbleTouch = true;
    private ArrayList<Integer> arrEvent = new ArrayList<Integer>();
    public LinearLayout.LayoutParams listHeightparam = null;
    private MotionEvent m_event = null;
    public int height = 0;
    public Timer uiTimer = null;
    public boolean isDown = false;

    private LayoutInflater mLayoutInflater;
    private @LayoutRes
    int mLayoutRes;

    /**
     * Constructor
     */
    public AdapterRegionList(Context context, @LayoutRes int layout, ArrayList<ClassListInfo> items, RegionListFragment o) {
        super(context, layout, items);
        this.context = context;
        this.items = items;
        face = ClassCommon.getFont(context);
        boldFace = ClassCommon.getBoldFont(context);
        this.osActivity = o;

        this.mLayoutRes = layout;
        // The inflater is taken from the application context rather than from the context passed
        // in.
        this.mLayoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.d(TAG, "getView: " + position);

        ViewRegionInfo holder = null;
        View v = convertView;
        if (v == null) {

            // inflate layout
            v = this.mLayoutInflater.inflate(this.mLayoutRes, null);

            holder = new ViewRegionInfo();
            holder.llBg = (LinearLayout) v.findViewById(R.id.ll_bg);
            holder.tvName = (AutoResizeTextView) v.findViewById(R.id.tv_fav_name);

            // Color, typeface and size limits are applied only here, once per inflated view;
            // reused views keep what was set when they were created.
            holder.tvName.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvName.setTypeface(osActivity.mFontNormal);

            holder.tvName.setMaxTextSize(osActivity.maxItemFontSize);
            holder.tvName.setMinTextSize(osActivity.minItemFontSize);

            // set layout param(**check : min height size)
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, osActivity.itemHeight));
            v.setTag(holder);
        } else {
            holder = (ViewRegionInfo) v.getTag();
        }

        // Element 1 of the array from ClassCommon.getDisplayMetrice is stored in the public height
        // field on every bind.
        height = ClassCommon.getDisplayMetrice(osActivity.getActivity())[1];

        // The position is rewritten on every bind, so a recycled row's tag holds the item it
        // currently shows; the click listener relies on this because it reads the tag, not the
        // getView argument.
        holder.llBg.setTag(Integer.valueOf(position));

        ClassListInfo item = items.get(position);

        if (item != null) {
            Log.d(TAG, "getView: " + item.strFirstText);
            holder.tvName.setText(item.strFirstText);

            holder.llBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds a boxed Integer that this cast unboxes; v here is the clicked
                    // llBg, which shadows the outer row view.
                    int position = ((int) v.getTag());
                    osActivity.onItemClick(position);
                }
            });
        }

        return v;
    }

    /**
     * Returns a drawable showing idFocus while pressed and idNormal otherwise; the pressed entry
     * is added first because a StateListDrawable uses the first state that matches.
     */
    public StateListDrawable getSelector(int idNormal, int idFocus)
    {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(idFocus));
        states.addState(new int[] { -android.R.attr.state_pressed}, context.getResources().getDrawable(idNormal));
        return states;
    }

    /**
     * Blocks the calling thread for n milliseconds; an interrupt is printed and swallowed, so the
     * method returns early without throwing.
     */
    private void sleep(long n) {
        try {
            Thread.sleep(n);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setAbleTouch(boolean bAbleTouch) {
        this.bAbleTouch = bAbleTouch;
    }

}
