/*
 * Adapts a list of CAppsInfo items into list rows that show an icon and a name. The constructor
 * computes the icon, row and text sizes once, scaling the screen size against reference
 * dimensions. getView reuses recycled rows, sizes the icon only when it inflates a new row, and
 * sets the row height on every call. Tapping a row plays a haptic beep, marks the tapped item
 * selected and then calls saveData on the owning AppList.
 */
package com.bratevo.tcandroid.module.shortcuts.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.shortcuts.AppList;
import com.bratevo.tcandroid.module.shortcuts.data.CAppsInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class AppsAdapter extends ArrayAdapter<CAppsInfo> {

    private static final Logger log = new Logger("AppsAdapter", Logger.Levels.INFO);
    private LayoutInflater lInflater;
    /**
     * Owning screen: its mApp supplies the font, and its mCore and saveData are used when a row is
     * tapped.
     */
    private AppList pMain;
    public Typeface mFontNormal;
    private int mTextSize;
    private int mIconSize;
    private int mRowHeight;


    public AppsAdapter(Context context, int textViewResourceId,
                       ArrayList<CAppsInfo> objects, AppList pMain) {

        super(context, textViewResourceId, objects);
        log.print("AppsAdapter : " + getCount() );
        this.lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pMain = pMain;
        this.mFontNormal = ClassCommon.getFont( pMain.mApp );

        //Calculate Size
        if (TCApp.isOrientationLandscape()) {
            // In landscape the scale is the screen width over REFERENCE_WIDTH, so a width equal to
            // the reference gives a 58 px icon and a 73 px row.
            this.mIconSize = (int)(TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
            this.mRowHeight = (int)(TCApp.getWidth() * 73.0 / TCApp.REFERENCE_WIDTH);
            // The text size is 27% of the row height, truncated, plus 8% of that, truncated again:
            // a 73 px row gives 19 + 1.52 = 20.52, so 20 px.
            this.mTextSize = (int)((int)(mRowHeight * 0.27) + ((int)(mRowHeight*0.27))*0.08);
        }
        else {
            // In portrait the same ratios use the screen height over REFERENCE_HEIGHT.
            this.mIconSize = (int)(TCApp.getHeight() * 58.0 / TCApp.REFERENCE_HEIGHT);
            this.mRowHeight = (int)(TCApp.getHeight() * 73.0 / TCApp.REFERENCE_HEIGHT);
            this.mTextSize = (int)((int)(mRowHeight * 0.27) + ((int)(mRowHeight*0.27))*0.08);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The icon size is applied only when a row is inflated, so recycled rows keep the size
        // they got then.
        if( null == convertView ){
            convertView = lInflater.inflate(R.layout.shortcuts_module_app_list_item, parent, false );
            TextView tv = (TextView)convertView.findViewById( R.id.id_shortcuts_module_app_item_name );

            ImageView iv = (ImageView)convertView.findViewById( R.id.id_shortcuts_module_app_item_icon );

            if( null != iv ){
                android.view.ViewGroup.LayoutParams lp = iv.getLayoutParams();
                if( null == lp ) {
                    lp = new ViewGroup.LayoutParams(mIconSize, mIconSize);
                    iv.setLayoutParams( lp );
                }
                else {
                    lp.width = mIconSize;
                    lp.height = mIconSize;
                }
            }

        }

        // The row height is reapplied on every call, with MATCH_PARENT-wide params created when
        // the view has none yet.
        android.view.ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        if( null == lp ){
            lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight );
            convertView.setLayoutParams( lp );
        }
        else{
            lp.height = mRowHeight;
        }

        log.print( "getView : " + position );
        CAppsInfo cs = getItem(position);

        // When the item is null, the row is returned with whatever tag, listener and content it
        // held before.
        if( null != cs ){
            // The click handler reads the item back from this tag, so the tag must hold the item
            // bound here.
            convertView.setTag(cs);
            convertView.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pMain.mCore.PlayHapticBeep();
                    CAppsInfo cs = (CAppsInfo)v.getTag();
                    // Only the tapped item is marked selected here, before AppList.saveData is
                    // called.
                    cs.setSelected( true );
                    pMain.saveData();
                }
            });
            ImageView icon = (ImageView)convertView.findViewById( R.id.id_shortcuts_module_app_item_icon );
            icon.setBackground( cs.getImgItemIcon() );

            TextView name = (TextView)convertView.findViewById( R.id.id_shortcuts_module_app_item_name );
            name.setTypeface(this.mFontNormal);
            name.setTextSize( TypedValue.COMPLEX_UNIT_PX, mTextSize );
            name.setText( cs.getItemName() );
        }

        return convertView;
    }

}
