/*
 * Fills the tiles of a dynamic favorites grid from ClassListInfo items, reusing tile views through
 * a holder kept in each view's tag. Each getView first calls isHardIcon, which writes an icon name
 * into the item's strImageUrl based on its strType. setText then decides whether the station name
 * appears on the tile. Icon names are written into the items themselves, so later calls find them
 * already set. The column count from the base class sets the label size.
 */
package com.bratevo.tcandroid.module.normal_device.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.normal_device.data.ClassListInfo;

import java.util.ArrayList;

public class AdapterDynamicGirdView extends BaseDynamicGridAdapter {
    private String TAG = AdapterDynamicGirdView.class.getSimpleName();

    private Context context;

    private LayoutInflater mLayoutInflater;

    private int tabletMargin = 0;

    public AdapterDynamicGirdView(Context context, ArrayList<ClassListInfo> items, int columnCount) {
        super(context, items, columnCount);
        this.context = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            Log.i(TAG, "getView() position : " +  position + ", convertView == null");
            convertView = mLayoutInflater.inflate(R.layout.urc_item_favorite_grid, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            holder.item_text = (TextView) convertView.findViewById(R.id.item_text);

            convertView.setTag(holder);
        } else {
            Log.i(TAG, "getView() position : " +  position + ", convertView != null");
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        ClassListInfo item = (ClassListInfo) getItem(position);

        // Must run before setText, which checks the icon name this call writes.
        isHardIcon(item);

        setImage(context, item, holder.item_img);
        setText(item, holder.item_text);

        return convertView;
    }

    private void getItemText(TextView textView, String strText) {
        int textSize = 15;
        float floatTextSize;

        int nColumnCount = this.getColumnCount();

        // Label size in sp before scaling: 1 or 2 columns give 20, 3 columns give 18, and any
        // other count gives 15.
        if (nColumnCount == 1 || nColumnCount == 2) {
            textSize = 20;
        } else if (nColumnCount == 3) {
            textSize = 18;
        } else {
            textSize = 15;
        }

        // Null text shows as empty. Longer names are cut to their first 8 characters, so a
        // 12-character name shows only 8.
        if (strText == null) {
            strText = "";
        } else if (strText.length() > 8) {
            strText = strText.substring(0, 8);
        }

        floatTextSize = (float) textSize;

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context.getApplicationContext(), floatTextSize));
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setText(strText);
    }

    /**
     * Shared across all items and calls, so star numbers are handed out in the order getView
     * reaches empty-image items, wrapping after 12.
     */
    private int nCycle = 0;

    private boolean isHardIcon(ClassListInfo info) {

        // | null || channel | manualFavorite | mysurf | sportssurf | newssurf | kidsurf | moviesurf | realitysurf | musicsurf | lifestylesurf | dramasurf | documentarysurf | comedysurf | artsurf |
        if (info.strType == null) {
            return false;
        }

        String tempStr = "";

        // Channel and manualFavorite items return true and keep any image name they already have.
        // Every other type falls through and has its image name overwritten.
        if (info.strType.equals("channel") || info.strType.equals("manualFavorite")) {
            // empty image: cycle through generic star icons 01~12
            if (info.strImageUrl != null && info.strImageUrl.length() == 0) {
                // Only an empty string triggers this, not null. Once assigned, the name is no
                // longer empty, so the item keeps its star. Example: the 13th such item pushes
                // nCycle to 13, which resets to 1 and gives urc_ic_generic_star_01.
                nCycle++;

                if (nCycle > 12) {
                    nCycle = 1;
                }

                String strIcon = String.format("%02d", nCycle);
                info.strImageUrl = "urc_ic_generic_star_" + strIcon;
            }

            return true;
        } else if (info.strType.equals("mysurf")) {
            tempStr = "my";
        } else if (info.strType.equals("sportssurf")) {
            tempStr = "sport";
        } else if (info.strType.equals("newssurf")) {
            tempStr = "news";
        } else if (info.strType.equals("kidsurf")) {
            tempStr = "kid";
        } else if (info.strType.equals("moviesurf")) {
            tempStr = "movie";
        } else if (info.strType.equals("realitysurf")) {
            tempStr = "reality";
        } else if (info.strType.equals("musicsurf")) {
            tempStr = "music";
        } else if (info.strType.equals("lifestylesurf")) {
            tempStr = "lifestyle";
        } else if (info.strType.equals("dramasurf")) {
            tempStr = "drama";
        } else if (info.strType.equals("documentarysurf")) {
            tempStr = "docu";
        } else if (info.strType.equals("comedysurf")) {
            tempStr = "comedy";
        } else if (info.strType.equals("artsurf")) {
            tempStr = "art";
        }

        // An unrecognised strType leaves tempStr empty, which gives just urc_ic_surf_.
        info.strImageUrl = "urc_ic_surf_" + tempStr;

        return false;
    }

    public int getTabletTopMargin() {
        return tabletMargin;
    }

    /**
     * The size is applied in raw pixels, unlike getItemText, which uses scaled sp.
     */
    private void setTextStyle(TextView textView, Typeface typeface, int colorId, int size) {

        textView.setTextColor(context.getResources().getColor(colorId));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView.setTypeface(typeface);
    }

    /**
     * A flagged item shows no label. Otherwise only tiles whose icon is a generic star show the
     * station name.
     */
    private void setText(ClassListInfo info, TextView tv) {
        if (info.bIndicator) {
            tv.setText("");
        } else {
            if (info.strImageUrl != null && info.strImageUrl.startsWith("urc_ic_generic_star_")) {
                getItemText(tv, info.strStationName);
            } else {
                tv.setText("");
            }
        }
    }

    private void setImage(Context context, ClassListInfo info, ImageView iv) {
    }

    /**
     * Rounds an odd count up to the next even number: 5 gives 6, and 4 stays 4.
     */
    private int getSizeOdd(int nCount) {

        boolean bOdd = false;

        if ((nCount % 2) != 0) {
            bOdd = true;
        }

        if (bOdd) {
            return nCount + 1;
        } else {
            return nCount;
        }
    }

    private class ViewHolder {
        public ImageView item_img = null;
        public TextView item_text = null;
    }
}
