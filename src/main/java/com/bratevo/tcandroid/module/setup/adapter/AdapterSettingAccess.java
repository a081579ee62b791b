/*
 * Fills the access-service list with one row per ClassSettingsInfo, sizing rows so that
 * overlay_max_cnt of them fit the parent, and maps a tap to an action chosen by the item's type.
 * Type 0 restarts SetupMainActivity. Type 1 opens the access selection through pMain.mCore. Any
 * other type is treated as a base profile: it is loaded and, when it changes the active path, the
 * app restarts. Type 0 and the profile path both end with pMain.quit().
 */
package com.bratevo.tcandroid.module.setup.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.setup.SetupMainActivity;
import com.bratevo.tcandroid.module.setup.SetupMainModule;
import com.bratevo.tcandroid.module.setup.data.ClassSettingsInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

/**
 * 접근서비스의 listView를 적용하기 위한 adapter
 */

public class AdapterSettingAccess extends ArrayAdapter<ClassSettingsInfo> {
	private static final Logger log = new Logger("AdapterSettingAccess",Logger.Levels.DEBUG);

	private Context context = null;
	private ArrayList<ClassSettingsInfo> items = null;
	private LayoutInflater lInflater;
	private SetupMainModule pMain = null;
	private Typeface face = null;


	public AdapterSettingAccess(Context context, int textViewResourceId,
			ArrayList<ClassSettingsInfo> objects,SetupMainModule pmain) {
		super(context, textViewResourceId, objects);

		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		items = objects;
		pMain = pmain;
		face = ClassCommon.getFont(context.getApplicationContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = lInflater.inflate(R.layout.settingnaccess_item, parent, false);
		}
        final ClassSettingsInfo info = items.get(position);

        if (info != null)
		{
			LinearLayout llBg = (LinearLayout) v.findViewById(R.id.ll_bg);
			ImageView ivImg = (ImageView) v.findViewById(R.id.iv_img);
			TextView tvName = (TextView) v.findViewById(R.id.tv_name);
                
        	// The listener is replaced on every bind and captures this row's info, so a recycled
        	// row acts for its new item.
        	llBg.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (info.type == 0)
					{
						Intent intent = new Intent(context,SetupMainActivity.class);
						// CLEAR_TOP removes activities above an existing SetupMainActivity;
						// NEW_TASK lets the start succeed even when context is not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						pMain.quit();
					}
					else if (info.type == 1)
					{
						pMain.mCore.ShowSelectAccess();
					}
					else
					{
						// The folder is loaded before the comparison, and the app restarts only
						// when m_szMultiPath still differs from the selected folder name
						// afterwards.
						pMain.mCore.LoadMultiFile(info.baseInfo.strFolderName);						
						if(!pMain.mCore.m_szMultiPath.equals(info.baseInfo.strFolderName))
						{
							pMain.mCore.restartApp();
						}
						pMain.quit();
					}
				}
			});

        	// Division happens before the +1: a 700 px parent with overlay_max_cnt of 7 gives 101
        	// px rows; the string must parse as a nonzero integer.
        	int iRowHeight =  parent.getHeight() / Integer.parseInt(context.getString(R.string.overlay_max_cnt))  + 1;
        	
        	LayoutParams params = llBg.getLayoutParams();
        	params.height = iRowHeight;
        	llBg.setLayoutParams(params);
        	
        	params = ivImg.getLayoutParams();
        	// The icon is a square three fifths of the row, truncated first: 101/5 = 20, times 3
        	// gives 60 px.
        	params.height = (iRowHeight/5)*3;
        	params.width = params.height;
        	ivImg.setLayoutParams(params);

        	// Visibility and text color are reset on every bind because a recycled row may
        	// previously have shown a base profile.
        	ivImg.setVisibility(View.INVISIBLE);
        	tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getApplicationContext().getString(R.string.j_browser_text))));
        	
        	// Type 2 rows read info.baseInfo, which must be non-null for them.
        	if (info.type == 2)
			{
				ivImg.setVisibility(View.VISIBLE);
				if(info.baseInfo.bUsedProfile)
					ivImg.setImageResource(R.drawable.ic_menubar_house_selected);
				else
					ivImg.setImageResource(R.drawable.ic_menubar_house_normal);
				
				tvName.setText(info.baseInfo.strBaseName);
				tvName.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
			}
        	else
        	{
        		tvName.setText(info.name);
	        	tvName.setTextColor(Color.WHITE);
			}
		}

		return v;
	}

}
