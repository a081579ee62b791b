/*
 * Renders a list of strings as single-choice rows, each with a name and a selected or unselected
 * image, and tracks which position is chosen. selectedPos starts at -1, so no row shows as
 * selected until setSelectedPos is called with another value. That call stores the position and
 * triggers notifyDataSetChanged, so getView redraws the image in each visible row. Row views are
 * reused through a ViewHolderCheckType1 tag, and row height is derived from the parent height on
 * every bind.
 */
package com.bratevo.tcandroid.module.thz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.thz.ThermostatMain;

import java.util.ArrayList;

public class AdapterSelected extends BaseAdapter {
	
	private static final int PADDING_DP = 5;
	
	private ThermostatMain			         pMain = null;
	private Context 						context = null;
	private ArrayList<String> items = null; 
	private Typeface 						face = null;

	/**
	 * -1 means no selection; getView compares this value with each row's position.
	 */
	private int selectedPos = -1;
	
	/**
	 * Only ctx.mApp is kept as the context; resourceId is not used.
	 */
	public AdapterSelected(ThermostatMain ctx, int resourceId, ArrayList<String> objects) {
		this.context = ctx.mApp;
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
		return 0;
	}

	
	@SuppressLint("ResourceAsColor") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) this.context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.thz_module_list_row_radio, null);
			
			ViewHolderCheckType1 holder = new ViewHolderCheckType1();
			holder.llBg = (LinearLayout) view.findViewById(R.id.ll_bg);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			holder.imgChk = (ImageView) view.findViewById(R.id.img_selected);
			
			/* Common */
			//tv_name
			holder.tvName.setTypeface(face);
			holder.tvName.setTextColor(this.context.getApplicationContext().getResources().getColor(R.color.light_gray));

			view.setTag(holder);
		}

		String name = items.get(position);
		ViewHolderCheckType1 holder = (ViewHolderCheckType1) view.getTag();

		// For example, a 600 px parent, a count of 5 and 10 px of padding give 120 - 10 = 110 px
		// per row.
		int realItemHeight = parent.getHeight()/(this.context.getResources().getInteger(R.integer.layout_popup_list_count));
		float padingPixel = TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP
									, this.context.getResources().getInteger(R.integer.layout_popup_list_padding)
									, this.context.getResources().getDisplayMetrics()
								);
		
		ViewGroup.LayoutParams lp = holder.llBg.getLayoutParams();
		if(lp == null){
			holder.llBg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(realItemHeight - padingPixel)));
		}else{
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = (int)(realItemHeight - padingPixel);	
		}
		
		int realTextViewHeight = (int) (realItemHeight - padingPixel);
		if (name != null) {
			holder.tvName.setText(name);
			// Name text is 25% of the row height, so 110 px gives 27.5 px, larger than the 21%
			// used by the value rows.
			holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(realTextViewHeight*0.25));
			
			// Both images are set explicitly because a recycled view may still show another row's
			// state.
			if( selectedPos == position ){
				holder.imgChk.setImageResource(R.drawable.list_selected);
			} else {
				holder.imgChk.setImageResource(R.drawable.list_unselected);
			}
		}
		return view;
	}

	/**
	 * Passing -1 is ignored, so this cannot return the adapter to the no-selection state. Any
	 * other value, including one outside the list, is stored and causes a redraw.
	 */
	public void setSelectedPos( final int pos ){
		if( pos != -1 ){
			this.selectedPos = pos;
			notifyDataSetChanged();
		}
	}
	
	public int getSelectedPos(){
		return this.selectedPos;
	}
	
	/**
	 * Cached views of one radio row.
	 */
	public class  ViewHolderCheckType1{
		public LinearLayout llBg = null;
		public TextView tvName = null;
		public ImageView imgChk = null;
	}
}
