/*
 * Binds a list of ClassListInfo entries to two-line list rows, showing strFirstText in a white
 * title line and strSecondText in a yellow value line. getView inflates a row once, caches its
 * views in a ViewHolderProviderInfo kept as the view's tag, and takes the holder back from that
 * tag when the row is reused. Fonts, text size limits and row height all come from fields of the
 * ProviderListFragment given to the constructor. A tap on a row is passed back to that fragment's
 * onItemClick with the row's position.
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

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.AutoResizeTextView;
import com.bratevo.tcandroid.module.normal_device.ProviderListFragment;
import com.bratevo.tcandroid.module.normal_device.data.ClassListInfo;

import java.util.ArrayList;

public class AdapterProviderList extends ArrayAdapter<ClassListInfo> {
    private Context context = null;
    private ArrayList<ClassListInfo> items = null;
    private Typeface face = null;
    private Typeface boldFace = null;
    private ProviderListFragment osActivity = null;
    private ArrayList<ViewHolderProviderInfo> m_arrHolder = new ArrayList<ViewHolderProviderInfo>();
    private boolean bAbleTouch = true;
    private ArrayList<Integer> arrEvent = new ArrayList<Integer>();
    private MotionEvent m_event = null;
    public LinearLayout.LayoutParams listHeightparam = null;
    public int height = 0;

    /**
     * Constructor
     */
    public AdapterProviderList(Context c, int nTextViewResourceId, ArrayList<ClassListInfo> list, ProviderListFragment o) {
        // The same list object goes to ArrayAdapter, so the adapter's count and the items field
        // read in getView stay in step while the list is changed in place.
        super(c, nTextViewResourceId, list);
        this.context = c;
        this.items = list;
        face = ClassCommon.getFont(c);
        boldFace = ClassCommon.getBoldFont(c);
        this.osActivity = o;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderProviderInfo holder = null;

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This inflates a fixed layout, not the resource passed to the constructor; with a
            // null parent the row XML's own layout params are dropped, so the explicit AbsListView
            // params below set full width and the fragment's itemHeight.
            v = vi.inflate(R.layout.overlay_in_two_line_list_row, null);

            holder = new ViewHolderProviderInfo();
            holder.llBg = (LinearLayout) v.findViewById(R.id.ll_bg);
            holder.tvFirstLine = (AutoResizeTextView) v.findViewById(R.id.tv_in_title);
            holder.tvSecLine = (AutoResizeTextView) v.findViewById(R.id.tv_in_value);

            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, osActivity.itemHeight));
            v.setTag(holder);
        } else {
            holder = (ViewHolderProviderInfo) v.getTag();
        }

        // Typefaces and text size limits are reapplied on every call, for new and reused rows
        // alike.
        holder.tvFirstLine.setTypeface(osActivity.mFontNormal);
        holder.tvSecLine.setTypeface(osActivity.mFontNormal);

        holder.tvFirstLine.setMaxTextSize(osActivity.maxTitleItemFontSize);
        holder.tvFirstLine.setMinTextSize(osActivity.minTitleItemFontSize);
        holder.tvSecLine.setMaxTextSize(osActivity.maxSubTitleItemFontSize);
        holder.tvSecLine.setMinTextSize(osActivity.minSubTitleItemFontSize);

        // Element 1 of the array from ClassCommon.getDisplayMetrice is stored in the public height
        // field, refreshed each time a row is bound.
        height = ClassCommon.getDisplayMetrice(osActivity.getActivity())[1];

        ClassListInfo item = items.get(position);
        if (item != null) {
            holder.tvFirstLine.setText(item.strFirstText);
            holder.tvSecLine.setText(item.strSecondText);

            // A new listener is set on each bind and captures this call's position, so a reused
            // row reports the item it now shows rather than the one it was first built for.
            holder.llBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // call the call back
                    osActivity.onItemClick(position);
                }
            });
            // Colors and texts are set only when the item is present; a null entry leaves a reused
            // row with its earlier texts.
            holder.tvFirstLine.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvSecLine.setTextColor(context.getResources().getColor(R.color.yellow));
        }

        return v;
    }

    /**
     * Builds a drawable that shows idFocus while the view is pressed and idNormal otherwise; the
     * negative attribute matches when the pressed state is absent, and the pressed entry comes
     * first because the first matching state wins.
     */
    public StateListDrawable getSelector(int idNormal, int idFocus)
    {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(idFocus));
        states.addState(new int[] { -android.R.attr.state_pressed}, context.getResources().getDrawable(idNormal));
        return states;
    }
}
