/*
 * Shows a list of ClassThermostatCommonInfo entries as tappable name/value rows and reports the
 * tapped entry back to the ThermostatMain that created the adapter. Inflater, typeface and colors
 * are resolved through pMain.mApp, and the inflater is fetched once in the constructor. getView
 * builds a ViewHolderItem only for new views and sizes each row from the parent height on every
 * bind. It also attaches a touch listener that swaps to the pressed background and calls
 * pMain.onSelectedItem on release.
 */
package com.bratevo.tcandroid.module.thz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.thz.ThermostatMain;
import com.bratevo.tcandroid.module.thz.data.ClassThermostatCommonInfo;

import java.util.ArrayList;

public class AdapterOptions extends BaseAdapter{
	
	/**
	 * Owning screen; it supplies the application context and receives selections.
	 */
	private ThermostatMain			         pMain = null;
	
	private ArrayList<ClassThermostatCommonInfo> items = null;
	private Typeface face = null;
	LayoutInflater vi=null;
	
	/**
	 * resourceId is ignored. pMain.mApp must be non-null here, since the typeface and inflater are
	 * fetched from it at once.
	 */
	public AdapterOptions(ThermostatMain ctx, int resourceId, ArrayList<ClassThermostatCommonInfo> objects) {
		pMain = ctx;

		this.items = objects;
		face = ClassCommon.getBoldFont(pMain.mApp);
		vi=(LayoutInflater)pMain.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@SuppressWarnings("deprecation") @Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}
	public class ViewHolderItem {
		public LinearLayout llBg = null;

		public TextView tvTitle = null;
		public TextView tvValue = null;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			
			
			// Passing the parent with attachToRoot false lets the root take layout params from the
			// parent without being added to it.
			view = vi.inflate(R.layout.thz_module_list_two_row_value, parent, false);

			ViewHolderItem holder = new ViewHolderItem();
			
			holder.llBg = (LinearLayout) view.findViewById(R.id.ll_bg);
			
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_name);
			holder.tvValue = (TextView) view.findViewById(R.id.tv_value);
			
			
			
			//tv_name
			holder.tvTitle.setTypeface(face);
			holder.tvTitle.setTextColor(pMain.mApp.getResources().getColor(R.color.light_gray));
			
			//tv_value
			holder.tvValue.setTypeface(face);
			holder.tvValue.setTextColor(pMain.mApp.getResources().getColor(R.color.blue));

			view.setTag(holder);
		}

		final ClassThermostatCommonInfo info = items.get(position);
		ViewHolderItem holder = (ViewHolderItem) view.getTag();

		// Row height is the parent height divided by layout_popup_list_count, minus the padding in
		// pixels. For example, 600 / 5 = 120, and minus 10 px gives 110 px.
		int realItemHeight = parent.getHeight() / (pMain.mApp.getResources().getInteger(R.integer.layout_popup_list_count));
		float padingPixel = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				pMain.mApp.getResources().getInteger(R.integer.layout_popup_list_padding),
				pMain.mApp.getResources().getDisplayMetrics()
				);
		// Existing params are edited in place; new ViewGroup.LayoutParams are created only when
		// the root has none.
		ViewGroup.LayoutParams lp = holder.llBg.getLayoutParams();
		if(lp == null){
			holder.llBg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(realItemHeight - padingPixel)));
		}else{
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = (int)(realItemHeight - padingPixel);
		}

		int realTextViewHeight = (int) (realItemHeight - padingPixel);
		if (info != null) {
			holder.tvTitle.setText(info.getStrName());
			holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(realTextViewHeight*0.210));
			
			holder.tvValue.setText(info.getStrValue() != null ? info.getStrValue() : "");
			holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(realTextViewHeight*0.210));
			
			// A new listener is attached on every bind, so a recycled row reports the item it
			// currently shows through the captured final info.
			holder.llBg.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// ACTION_DOWN shows the pressed drawable, CANCEL and UP restore the normal
					// one, and only UP counts as a selection. Other actions, such as MOVE, leave
					// the background as it is.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.drawable.list_item_press);
					}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
						v.setBackgroundResource(R.drawable.list_item);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						v.setBackgroundResource(R.drawable.list_item);
						pMain.onSelectedItem(info);
					}
					// Returning true consumes every event, so the row receives the rest of the
					// gesture and the view's own click handling is skipped.
					return true;
				}
			});
		}

		return view;
	}

}
