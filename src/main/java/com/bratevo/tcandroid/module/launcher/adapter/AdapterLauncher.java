/*
 * Binds ControlDTO items to two-line list rows and reuses recycled row views. Each bind sets the
 * row to the launcher module's mRowHeight and shows the title in white and the content in yellow.
 * Both text sizes are derived from that same height.
 */
package com.bratevo.tcandroid.module.launcher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.launcher.LauncherMainModule;
import com.bratevo.tcandroid.module.launcher.data.ControlDTO;

import java.util.List;

public class AdapterLauncher extends ArrayAdapter<ControlDTO> {
	private LayoutInflater inflater;
	private LauncherMainModule pMain;

	public AdapterLauncher(LauncherMainModule appMain, List<ControlDTO> listContacts) {
		// Passing 0 as the resource id means the base adapter's default view is never used, since
		// getView below supplies every row.
		super(appMain.mApp, 0, listContacts);
		
		pMain = appMain;
		inflater = (LayoutInflater) pMain.mApp.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null; 
		// A row is inflated only when the list offers no recycled view. A null parent means the
		// height must be set explicitly below.
		if (convertView == null) {
			view = inflater.inflate(R.layout.loading_list_item_col, null);
		} else {
			view = convertView;
		}

		LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
		// The container height is reset on every bind, so recycled rows pick up any change to
		// mRowHeight.
		container.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pMain.mRowHeight));

		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).title);
		((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).content);

		TextView txt_title = (TextView) view.findViewById(android.R.id.text1);
		txt_title.setText(getItem(position).title);
		txt_title.setTextColor(Color.WHITE);
		// Text size is 32% of the row height in raw pixels; a 100 px row gives 32 px text.
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (pMain.mRowHeight * 0.32));

		TextView txt_content = (TextView) view.findViewById(android.R.id.text2);
		txt_content.setText(getItem(position).content);
		txt_content.setTextColor(Color.YELLOW);
		txt_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (pMain.mRowHeight * 0.32));
		return view;
	}
}
