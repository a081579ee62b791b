/*
 * Shows notification entries as check-list rows with a bold title and a checked or unchecked icon.
 * Releasing a touch on a row toggles the checked flag on that ClassNotiInfo in the list the
 * constructor received, then updates the icon and flashes the pressed background for 100 ms; a
 * press only plays the haptic beep. Row height follows the parent height divided by
 * layout_popup_list_count, or in landscape a share of the main bar height.
 */
package com.bratevo.tcandroid.module.event.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.ClassMSGViewInfo;
import com.bratevo.tcandroid.module.event.EventMainModule;
import com.bratevo.tcandroid.module.event.data.ClassNotiInfo;

import java.util.ArrayList;

public class AdapterEventNotification extends ArrayAdapter<ClassNotiInfo> {

	private Context context = null;
	private ArrayList<ClassNotiInfo> items = null;
	private Typeface boldFace = null;
	private EventMainModule pMain;
	/**
	 * btnHandler acts only while m_bBtnDown is true, and then it sets m_bDownEvent; both start
	 * false.
	 */
	boolean m_bBtnDown = false;
	boolean m_bDownEvent = false;
	public int height = 0;
	public LinearLayout.LayoutParams listHeightparam = null;
	
	public AdapterEventNotification(Context context, int textViewResourceId, ArrayList<ClassNotiInfo> objects, EventMainModule pMain) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		
		this.pMain = pMain;
		this.boldFace = ClassCommon.getBoldFont(this.context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		if (row == null) {
    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		row = inflater.inflate(R.layout.overlay_check_list_row, null);
    		
    		ViewHolderCheckType1 newHolder = new ViewHolderCheckType1();
    		newHolder.llBg = (LinearLayout)row.findViewById(R.id.ll_bg);
    		newHolder.tvName = (TextView)row.findViewById(R.id.tv_name);
    		newHolder.imgChk = (ImageView)row.findViewById(R.id.img_chk);
    		
    		row.setTag(newHolder);
    	}
		
		// Heights are recomputed only after the parent has a height; before that, the previous
		// listHeightparam, if any, is reused. In landscape the parent-based value is replaced:
		// with mainBarHeight equal to REFERENCE_HEIGHT and a count of 7, 370 / 7 truncates to 52
		// px before padding.
		if (parent != null) {
			if (parent.getHeight() > 0) {
				height = parent.getHeight() / context.getResources().getInteger(R.integer.layout_popup_list_count);
				
				if (TCApp.isOrientationLandscape())
				{
					height = (int) ((TCApp.getMainBarHeight() * ((double) 370 / (double) TCApp.REFERENCE_HEIGHT)) / context.getResources().getInteger(R.integer.layout_popup_list_count));
				}
				
				float itemPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.layout_popup_list_padding), context.getResources().getDisplayMetrics());
				
				listHeightparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(height - itemPadding));
			}
		}
			 
		ClassNotiInfo noti = items.get(position);
		final ViewHolderCheckType1 holder = (ViewHolderCheckType1) row.getTag();
		if (noti != null) {
			holder.tvName.setText(noti.getNotificationTitle());
			holder.tvName.setTypeface(boldFace);
			getCheckStatus(holder, noti.isChecked());
			
			// Set on every getView so the listener uses this row's holder and position; returning
			// true consumes all events.
			holder.llBg.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					itemTouchEvent(holder, v, event, position);
					return true;
				}
			});
			
			holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_top_line_1))));
			holder.llBg.setBackgroundResource(R.drawable.list_item);
		}
		
		if (listHeightparam != null) {
			holder.llBg.setLayoutParams(listHeightparam);
		}
		
		return row;
	}
	
	//touch event
	Handler btnHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (!m_bBtnDown) {
				return;
			}
			m_bDownEvent = true;
			ClassMSGViewInfo ck = (ClassMSGViewInfo)msg.obj;
			ck.view.setBackgroundResource(R.drawable.list_button);
			
			pMain.mCore.PlayHapticBeep();
		}
	};
	
	/**
	 * Posts a message 200 ms later carrying the view, event and notification, with the position in
	 * arg1. btnHandler then applies list_button and beeps only if m_bBtnDown is still true.
	 */
	private void btnDownEvent(final View view, final MotionEvent ev, final ClassNotiInfo noti, int position) {
		ClassMSGViewInfo ck = new ClassMSGViewInfo(view, ev, R.drawable.additional_btn_press, noti);
		Message msg = android.os.Message.obtain(btnHandler, 0, ck);
		
		msg.arg1 = position;
		
		btnHandler.sendMessageDelayed(msg, 200);
	}
	
	/**
	 * Only UP toggles the item. MOVE and CANCEL restore the normal background, and DOWN just beeps
	 * without showing a press.
	 */
	private void itemTouchEvent(final ViewHolderCheckType1 holder, final View v, MotionEvent event, final int position) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pMain.mCore.PlayHapticBeep();
			
			
			break;
			
		case MotionEvent.ACTION_UP:
			v.setBackgroundResource(R.drawable.list_item_press);
			
			if(items.get(position).isChecked()){
				items.get(position).setChecked(false);
			}else{
				items.get(position).setChecked(true);
			}
			
			getCheckStatus(holder, items.get(position).isChecked());
			
			// new Handler() uses the calling thread's Looper, the one dispatching touches, and
			// resets the background 100 ms later.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					v.setBackgroundResource(R.drawable.list_item);
				}
			}, 100);
			
			break;
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_MOVE:
			v.setBackgroundResource(R.drawable.list_item);
			
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Sets only the icon; the checked flag itself is kept in ClassNotiInfo.
	 */
	private void getCheckStatus(ViewHolderCheckType1 holder, boolean checked){
		if(checked){
			holder.imgChk.setImageResource(R.drawable.list_checked);
		}else{
			holder.imgChk.setImageResource(R.drawable.list_unchecked);
		}
	}

	class ViewHolderCheckType1 {
		public LinearLayout	llBg = null;
		public TextView		tvName = null;
		public ImageView	imgChk = null;
	}
}
