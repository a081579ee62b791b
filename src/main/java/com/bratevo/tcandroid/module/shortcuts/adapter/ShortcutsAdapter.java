/*
 * Adapts CShortcutsInfo items into list rows that show an icon and a name, with the icon, row and
 * text sizes computed once from the screen size against reference dimensions. Each row's child
 * views are cached in a ShortcutHolder stored as the row's tag, so recycled rows skip the lookups.
 * The holder also records the bound position, which the click handler uses to find the item. Six
 * fixed item ids take their icon from the item's own drawable, and every other id decodes an image
 * file from a folder built from m_szMultiPath. A tap plays a haptic beep, marks the item selected
 * and calls ShortcutList.saveData.
 */
package com.bratevo.tcandroid.module.shortcuts.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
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
import com.bratevo.tcandroid.module.shortcuts.ShortcutList;
import com.bratevo.tcandroid.module.shortcuts.data.CShortcutsInfo;
import com.bratevo.tcandroid.utils.BitmapUtil;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.util.ArrayList;

public class ShortcutsAdapter extends ArrayAdapter<CShortcutsInfo> {
    private static final Logger log = new Logger("ShortcutsAdapter", Logger.Levels.INFO);
	private LayoutInflater lInflater;
	private ShortcutList pMain;
	/**
	 * Shared across calls: each getView overwrites it with the holder of the row being bound, so
	 * it is meaningful only within that call.
	 */
	private ShortcutHolder mHolder;
    public Typeface mFontNormal;
	/**
	 * Folder for custom icon files: the internal data dir, then m_szMultiPath plus ".data", then
	 * "Custom", ending in a slash so image names can be appended directly.
	 */
	private String szimage_path ;
    private int mIconWidth;
    private int mIconHeight;
	private int mTextSize;
    private int mRowHeight;

	

	 
	public ShortcutsAdapter(Context context, int textViewResourceId,    
			      ArrayList<CShortcutsInfo> objects, ShortcutList pMain) {

		super(context, textViewResourceId, objects);
		this.lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pMain = pMain;
		szimage_path = StorageHelper.getInternalDataDir() + "/" +  pMain.mCore.m_szMultiPath + ".data" + "/"  + "Custom" + "/" ;
        this.mFontNormal = ClassCommon.getFont( pMain.mApp );
		// Landscape derives every size from the width. In portrait only the icon width still uses
		// the width, while the icon height and row height use the height.
		if (TCApp.isOrientationLandscape()) {
            this.mIconWidth = (int)(TCApp.getWidth() * 73.0 / TCApp.REFERENCE_WIDTH);
            this.mIconHeight = (int)(TCApp.getWidth() * 43.0 / TCApp.REFERENCE_WIDTH);
            this.mRowHeight =  (int)(TCApp.getWidth() * 73.0 / TCApp.REFERENCE_WIDTH);
            // 27% of the row height, truncated, plus 8% of that, truncated again: a 73 px row
            // gives 19 + 1.52, which becomes 20 px.
            this.mTextSize = (int)((int)(mRowHeight * 0.27) + ((int)(mRowHeight*0.27))*0.08);
        }
		else {
            this.mIconWidth = (int)(TCApp.getWidth() * 73.0 / TCApp.REFERENCE_WIDTH);
            this.mIconHeight = (int)(TCApp.getHeight() * 43.0 / TCApp.REFERENCE_HEIGHT);
            this.mRowHeight =  (int)(TCApp.getHeight() * 73.0 / TCApp.REFERENCE_HEIGHT);
            this.mTextSize = (int)((int)(mRowHeight * 0.27) + ((int)(mRowHeight*0.27))*0.08);
        }
	}

    @SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
			mHolder = new ShortcutHolder();
	    	convertView = lInflater.inflate(R.layout.shortcuts_module_shortcut_list_item, parent, false);
            
            mHolder.nameView = (TextView)convertView.findViewById( R.id.id_shortcuts_module_shortcut_item_name );
            // The typeface and text size are set only on inflation, so recycled rows keep the
            // values they were created with.
            mHolder.nameView.setTypeface(mFontNormal);
            mHolder.nameView.setTextSize( TypedValue.COMPLEX_UNIT_PX, mTextSize );

			mHolder.iconView = (ImageView)convertView.findViewById(R.id.id_shortcuts_module_shortcut_item_icon);

			// Resizes the icon to mIconWidth by mIconHeight, creating params when the layout gave
			// none.
			ViewGroup.LayoutParams lp = mHolder.iconView.getLayoutParams();
			if (null == lp) {
                lp = new ViewGroup.LayoutParams(mIconWidth, mIconHeight);
                mHolder.iconView.setLayoutParams(lp);
            }
			else {
                lp.width = mIconWidth;
                lp.height = mIconHeight;
            }

	    	convertView.setTag(mHolder);
		}
		else {
			mHolder = (ShortcutHolder)convertView.getTag();
		}

        // The row height is applied on every bind, including on recycled rows.
        android.view.ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        if( null == lp ){
            lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight );
            convertView.setLayoutParams( lp );
        }
        else{
            lp.height = mRowHeight;
        }

		// A new listener is attached on each bind. It finds the item through the holder's index,
		// which is refreshed at the end of every bind, so a recycled row selects the item it
		// currently shows.
		convertView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pMain.mCore.PlayHapticBeep();
				ShortcutHolder sh = (ShortcutHolder)v.getTag();
				CShortcutsInfo cs = getItem(sh.index);
				cs.setSelected(true);
				pMain.saveData();
			}
		});
		
		// Items must be non-null, since getItemId is called on the result directly.
		CShortcutsInfo cs = getItem(position);
		int nitemid = cs.getItemId();

		// Built-in items carry their own drawable; others load a custom image file
		switch (nitemid) {
		case 50000:
			mHolder.iconView.setImageDrawable(cs.getImgItemIcon());
			break;
		
		case 88888:
			mHolder.iconView.setImageDrawable(cs.getImgItemIcon());
			break;
		
		case 99999:
			mHolder.iconView.setImageDrawable(cs.getImgItemIcon());
			break;
			
		case 50100:
			mHolder.iconView.setImageDrawable(cs.getImgItemIcon());
			break;
		
		case 50200:
			mHolder.iconView.setImageDrawable(cs.getImgItemIcon());
			break;
		
		case 77777:
			mHolder.iconView.setImageDrawable(cs.getImgItemIcon());
			break;
		
		// Other ids load szimage_path plus the item's image name. An empty or null name clears the
		// icon, so a recycled row does not keep its previous image.
		default:
			if (!TextUtils.isEmpty(cs.getImageName())) {
				Bitmap bitmap = BitmapUtil.getDecodeFromFile(szimage_path +cs.getImageName());
				mHolder.iconView.setImageBitmap(bitmap);
			} 
			else {
				mHolder.iconView.setImageBitmap(null);
			}
			break;
		}
		
		mHolder.nameView.setText(cs.getItemName());
		// Records the position last, so the click handler resolves the item now bound to this row.
		mHolder.index = position;
	
		return convertView;
	}

	/**
	 * Caches a row's name and icon views and the position last bound to that row.
	 */
	class ShortcutHolder {
		private TextView nameView = null;
	    private ImageView iconView= null;
	    private int index;
	}
}
