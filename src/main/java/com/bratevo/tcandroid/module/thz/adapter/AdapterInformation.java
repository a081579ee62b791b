/*
 * Binds a list of ClassThermostatCommonInfo entries to two-line name/value rows for a ListView.
 * getView inflates the row layout only when no recycled view is passed in. It stores the
 * LinearLayout and the two TextViews in a ViewHolderItemTypeBasic2 tag and applies the bold
 * typeface and colors at that point, so later calls only rebind text, row height and text size.
 * Row height is recomputed on each bind from the parent's current height so that a fixed number of
 * rows fill the list. The value line is hidden when an item has no value.
 */
package com.bratevo.tcandroid.module.thz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.thz.data.ClassThermostatCommonInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class AdapterInformation extends BaseAdapter {
	
	/**
	 * Logger at DEBUG level; getView writes one line for every row it binds.
	 */
	private static final Logger				log	= new Logger("AdapterInformation", Logger.Levels.DEBUG);
	
	private Context 						context = null;
	private ArrayList<ClassThermostatCommonInfo> items = null;
	/**
	 * Bold typeface loaded once in the constructor and shared by every row's title and value.
	 */
	private Typeface 						face = null;
	
	/**
	 * resourceId is neither stored nor used, since getView picks the layout itself. The list is
	 * kept by reference, so changes to it appear after notifyDataSetChanged.
	 */
	public AdapterInformation(Context ctx, int resourceId, ArrayList<ClassThermostatCommonInfo> objects) {
		this.context = ctx;
		this.items = objects;
		face = ClassCommon.getBoldFont(this.context.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		log.print("getView  position = " + position);
		
		View view = convertView;
		// Only a freshly inflated view gets a holder, typeface and colors; a recycled convertView
		// already carries its holder as its tag, which is read below.
		if (view == null) {
			
			LayoutInflater vi = (LayoutInflater) this.context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.thz_module_list_two_row_value, null);

			ViewHolderItemTypeBasic2 holder = new ViewHolderItemTypeBasic2();
			holder.llBg = (LinearLayout) view.findViewById(R.id.ll_bg);
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_name);
			holder.tvValue = (TextView) view.findViewById(R.id.tv_value);
			
			//tv_name
			holder.tvTitle.setTypeface(face);
			holder.tvTitle.setTextColor(this.context.getApplicationContext().getResources().getColor(R.color.light_gray));
			
			//tv_value
			holder.tvValue.setTypeface(face);
			holder.tvValue.setTextColor(this.context.getApplicationContext().getResources().getColor(R.color.blue));
			// The string resource must parse as a float, or Float.valueOf throws
			// NumberFormatException. This size is replaced by the pixel size set below whenever
			// the item is non-null.
			holder.tvValue.setTextSize (
							ClassCommon.getScaleTextSize(
									this.context, 
									Float.valueOf(this.context.getString(R.string.common_list_top_line_1_new))
									)
								);
			
			view.setTag(holder);
		}

		final ClassThermostatCommonInfo info = items.get(position);
		ViewHolderItemTypeBasic2 holder = (ViewHolderItemTypeBasic2) view.getTag();

		// Splits the parent's current height among layout_popup_list_count rows, then subtracts
		// the dp padding converted to pixels. For example, a 600 px parent and a count of 5 give
		// 120 px; 5 dp of padding at density 2.0 gives 10 px; the row height is then (int)110.0 =
		// 110 px.
		int realItemHeight = parent.getHeight()/(this.context.getResources().getInteger(R.integer.layout_popup_list_count));
		float padingPixel = TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP
									, this.context.getResources().getInteger(R.integer.layout_popup_list_padding)
									, this.context.getResources().getDisplayMetrics()
								);
		// The cast assumes the row root's params are AbsListView.LayoutParams, as set here or by
		// the ListView. When params already exist they are edited in place and take effect on the
		// next layout pass.
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) holder.llBg.getLayoutParams();
		if(lp == null){
			holder.llBg.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(realItemHeight - padingPixel)));
		} else {
			lp.width = AbsListView.LayoutParams.MATCH_PARENT;
			lp.height = (int)(realItemHeight - padingPixel);
		}
		int realTextViewHeight = (int) (realItemHeight - padingPixel);
		
		if (info != null) {
			holder.tvTitle.setText(info.getStrName());
			// Text is sized at 21% of the row height in raw pixels, so 110 px gives 23.1 px and
			// text scales with the row.
			holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(realTextViewHeight*0.210));
			
			holder.tvValue.setText(info.getStrValue() != null ? info.getStrValue() : "");
			holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(realTextViewHeight*0.210));
			
			// Visibility is set in both branches because a recycled row may have been hidden by an
			// earlier item.
			if( info.getStrValue() == null ){
				holder.tvValue.setVisibility(View.GONE);
			}else{
				holder.tvValue.setVisibility(View.VISIBLE);
			}
		}
		
		return view;
	}

	/**
	 * Holds a row's views so findViewById runs only once, at inflation.
	 */
	class ViewHolderItemTypeBasic2 {
		public LinearLayout llBg = null;

		public TextView tvTitle = null;
		public TextView tvValue = null;
	}
}
