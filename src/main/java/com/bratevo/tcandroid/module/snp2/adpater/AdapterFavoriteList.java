/*
 * Fills the favorites popup list with rows in one of three layouts picked by type: 0 is a single
 * text line, 1 is text with a sub value and a time, and 2 is text with a check image. getView lets
 * the layout helper inflate or reuse the row, sizes it from the parent height, binds name, icon
 * and separator, and attaches a touch listener. The listener and two handlers form a press
 * sequence that shares bSucceedEvent, bFinishTouch and iSelectedPosition. It shows a delayed
 * highlight on down and sends a press callback with action 0 to pMain.onTouchListItem. An up step
 * then toggles the check for type 2, clears the highlight, reports action 1 and refreshes the
 * list.
 */
package com.bratevo.tcandroid.module.snp2.adpater;

import android.content.Context;
import android.graphics.Color;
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
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.snp2.FavoritePopUP;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class AdapterFavoriteList extends ArrayAdapter<ClassSNP2SettingsInfo> {

	private static final Logger log = new Logger("AdapterFavoriteList", Logger.Levels.DEBUG);

	private Context context = null;
	private ArrayList<ClassSNP2SettingsInfo> items = null;
	
	private FavoritePopUP pMain = null;
	
	private Typeface face = null;
	private Typeface boldFace = null;
	
	/**
	 * Cleared on each touch-up and set back to true about 100 ms later by setAbleTouch.
	 */
	private boolean bAbleTouch = true;
	/**
	 * True from a touch-down until a cancel; while it is false, the delayed highlight and the up
	 * step are skipped.
	 */
	private boolean bSucceedEvent = false;
	/**
	 * Set once action 0 has been reported for the current touch, so the delayed down message and
	 * the up event do not both report it.
	 */
	private boolean bFinishTouch = false;
	/**
	 * Position of the last touched row; the handlers read it when they run, not when the message
	 * was posted.
	 */
	private int iSelectedPosition = -1;
	private int type =-1;
	
	public Handler hInitImage = new Handler() {
		public void handleMessage(android.os.Message msg) {
			LinearLayout col = (LinearLayout)msg.obj;
		};
	};
	
	@SuppressWarnings("static-access")
	public AdapterFavoriteList(Context context, int layoutResourceId, ArrayList<ClassSNP2SettingsInfo> items, FavoritePopUP pMain, int type) {
		super(context, layoutResourceId, items);

		this.context = context;
		this.items = items;
		this.pMain = pMain;


		// The bold font is applied to every text view in all three layouts.
		face = ClassCommon.getBoldFont(context.getApplicationContext());

		 this.type = type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		switch (type) {
		case 0:
			v = IMG_ONE_TEXT(v, position, parent);
			break;
		case 1:
			v = IMG_MULTI_TEXT(v, position, parent);
			break;
		case 2:
			v = CHK_IMG_TEXT(v, position, parent);
			break;
		}
		final ViewHolderFavoriteItem holder = (ViewHolderFavoriteItem)v.getTag();
		
		final ClassSNP2SettingsInfo device = items.get(position);
		if (device != null) {
			// Row height is the parent height divided by the count in overlay_max_cnt, less one
			// pixel for the divider: a 600 px parent with a count of 6 gives 100, so the row is
			// 99. Before layout the parent height is 0, and the check below then leaves the row
			// height untouched.
			int itemHeight = parent.getHeight()/Integer.parseInt(context.getString(R.string.overlay_max_cnt));
			if(parent.getHeight() > 0) {
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						itemHeight-1);	// Divider 영역을 빼준다.
				holder.row.setLayoutParams(para);
			}
			
			// For type 2 the icon view shows the check image set in CHK_IMG_TEXT, so no bitmap is
			// set on it.
			if (type != 2)
			{
				holder.icon.setImageBitmap(device.imgData);
			}

			// Recycled rows may still carry a press background, so it is cleared on each bind.
			holder.row.setBackgroundDrawable(null);	
			
			
			holder.name.setText(device.strValue);

			// seperater Visibility 조정
			if (position == 0) {
				holder.seperater.setVisibility(View.VISIBLE);
			} else {
				holder.seperater.setVisibility(View.INVISIBLE);
			}
			
		}
		
		// A new listener is set on every bind so it captures this binding's position, holder and
		// device.
		holder.row.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					{
						// A down is refused while a press or up message is still pending, and
						// returning false leaves that down unhandled by this listener.
						if(handler.hasMessages(0) || handlerUpEvent.hasMessages(0))
						{
							log.print("handler is busy");
							return false;
						}
						
						bSucceedEvent = true;
						bFinishTouch = false;
						
						iSelectedPosition = position;
						
						ClassFavoriteGViewInfo v = new ClassFavoriteGViewInfo();
						v.view = view;
						v.chkbox = holder.icon;
						v.info = device;
						
						// The highlight waits 200 ms; a cancel within that time sets bSucceedEvent
						// false, so the pending message is dropped when it runs.
						Message msg = new Message();
						msg.what = 0;
						msg.obj = v;
						msg.arg1 = 0;
						 // Background 대기 시간
						handler.sendMessageDelayed(msg, 200);
					}
					break;
				case MotionEvent.ACTION_UP:
					{
						bAbleTouch = false;
						iSelectedPosition = position;
						
						// After a cancel bSucceedEvent is false, so the release reports nothing
						// and only re-enables touch.
						if(bSucceedEvent)
						{
							ClassFavoriteGViewInfo v = new ClassFavoriteGViewInfo();
							v.view = view;
							v.chkbox = holder.icon;
							v.info = device;
							
							Message msg = new Message();
							msg.what = 0;
							msg.obj = v;
							msg.arg1 = 1;
							
							// For a tap shorter than 200 ms, the release shows the press and
							// reports action 0 itself, then delays the up step 100 ms so the
							// highlight is seen. For example, down at 0 and up at 80 posts the up
							// step for 180, and the down message at 200 finds bFinishTouch set and
							// returns. If the highlight already showed, the up step is sent at
							// once.
							if(!bFinishTouch)
							{
								bFinishTouch = true;
								
								view.setBackgroundResource(R.drawable.list_button_press_un9);
								// Press Event Callback
								pMain.onTouchListItem(view.getId(), 0, iSelectedPosition);
								
								// Background 대기 시간
								handlerUpEvent.sendMessageDelayed(msg, 100);
							}
							else
							{
								handlerUpEvent.sendMessage(msg);
							}
						}
						else
						{
							setAbleTouch();
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					{
						bSucceedEvent = false;
						
						ClassFavoriteGViewInfo v = new ClassFavoriteGViewInfo();
						v.view = view;
						v.chkbox = holder.icon;
						v.info = device;
						
						Message msg = new Message();
						msg.what = 0;
						msg.obj = v;
						msg.arg1 = 0;
						// arg2 10 marks the cancel message, which the handler answers by clearing
						// the background before any other check.
						msg.arg2 = 10;
						handler.sendMessage(msg);
						view.setBackgroundColor(Color.TRANSPARENT);
					}
					break;
				default:
					break;
			}
				
				return true;
			}
		});
		return v;
	}

	private View IMG_ONE_TEXT(View v,int position, ViewGroup parent) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the root's layout params from the XML are not
			// applied; getView sets the row height itself.
			v = vi.inflate(R.layout.snp2_module_fav_popup_list_row, null);
			 final ViewHolderFavoriteItem holder = new ViewHolderFavoriteItem();
			
			// seperater
			holder.seperater = (ImageView) v.findViewById(R.id.iv_separator);			
			holder.row = (LinearLayout)v.findViewById(R.id.ll_bg);		
			holder.icon = (ImageView) v.findViewById(R.id.iv_img);
			
			holder.name = (TextView) v.findViewById(R.id.tv_name);
			holder.name.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
			holder.name.setTextSize(
					TypedValue.COMPLEX_UNIT_SP, 
					ClassCommon.getScaleTextSize(context.getApplicationContext(), 
							Float.valueOf(context.getApplicationContext().getString(R.string.snp2_favorites_item_text))
					));			
			holder.name.setTypeface(face);
			
			v.setTag(holder);
		}
		
		return v;
	}

	private View IMG_MULTI_TEXT(View v,int position, ViewGroup parent) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.snp2_module_fav_popup_list_startnow_row, null);
			
			 final ViewHolderFavoriteItem holder = new ViewHolderFavoriteItem();
			// seperater
			holder.seperater = (ImageView) v.findViewById(R.id.iv_separator);			
			holder.row = (LinearLayout)v.findViewById(R.id.ll_bg);		
			holder.icon = (ImageView) v.findViewById(R.id.iv_img);
			
			holder.name = (TextView) v.findViewById(R.id.tv_name);
			holder.subValue = (TextView) v.findViewById(R.id.tv_sub1_name);
			
			holder.time =  (TextView) v.findViewById(R.id.tv_time);
			holder.name.setTextColor(context.getApplicationContext().getResources().getColor(R.color.ffcc00));
			holder.name.setTextSize(
					TypedValue.COMPLEX_UNIT_SP, 
					ClassCommon.getScaleTextSize(context.getApplicationContext(), 
							Float.valueOf(context.getApplicationContext().getString(R.string.snp2_favorites_item_text))
					));			
			holder.name.setTypeface(face);
			
			holder.time.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
			holder.time.setTextSize(
					TypedValue.COMPLEX_UNIT_SP, 
					ClassCommon.getScaleTextSize(context.getApplicationContext(), 
							Float.valueOf(context.getApplicationContext().getString(R.string.snp2_favorites_item_text))
					));			
			holder.time.setTypeface(face);
			
			
			holder.subValue.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
			holder.subValue.setTextSize(
					TypedValue.COMPLEX_UNIT_SP, 
					ClassCommon.getScaleTextSize(context.getApplicationContext(), 
							Float.valueOf(context.getApplicationContext().getString(R.string.common_list_second_line_1))
					));			
			holder.subValue.setTypeface(face);
			
			
			v.setTag(holder);
		}
		
		// Time and sub value are set on every bind, since a recycled row still holds the previous
		// item's text.
		ViewHolderFavoriteItem holder = (ViewHolderFavoriteItem)v.getTag();
		ClassSNP2SettingsInfo device = items.get(position);
		if (device != null) {
			holder.time.setText(device.strTime);
			holder.subValue.setText(device.strSubValue);
		}
		return v;
	}

	private View CHK_IMG_TEXT(View v,int position, ViewGroup parent) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.snp2_module_fav_popup_list_chkbox_row, null);
			
			 final ViewHolderFavoriteItem holder = new ViewHolderFavoriteItem();
			// seperater
			holder.seperater = (ImageView) v.findViewById(R.id.iv_separator);			
			holder.row = (LinearLayout)v.findViewById(R.id.ll_bg);		
			holder.icon = (ImageView) v.findViewById(R.id.iv_img);
			
			
			holder.name = (TextView) v.findViewById(R.id.tv_name);
			holder.name.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
			holder.name.setTextSize(
					TypedValue.COMPLEX_UNIT_SP, 
					ClassCommon.getScaleTextSize(context.getApplicationContext(), 
							Float.valueOf(context.getApplicationContext().getString(R.string.snp2_favorites_item_text))
					));			
			holder.name.setTypeface(face);
			
		
			v.setTag(holder);			
		}

		ViewHolderFavoriteItem holder = (ViewHolderFavoriteItem)v.getTag();
		ClassSNP2SettingsInfo device = items.get(position);
		if (device != null) {
			// The check image follows device.isChecked on every bind, so toggled state survives
			// row recycling.
			setCheckBox(holder.icon, device.isChecked);
		}

		return v;
	}
	
	
	private void setCheckBox(ImageView chkImg, boolean isCheck) {
		if (chkImg == null) return;
		
		if (isCheck) chkImg.setImageResource(R.drawable.list_checked);
		else chkImg.setImageResource(R.drawable.list_unchecked);
	}
	
	/**
	 * 터치 이벤트 메시지로 전달할 항목 정보 객체
	 * 
	 */
	class ClassFavoriteGViewInfo {
		public View view = null;
		public ImageView chkbox = null;
		public ClassSNP2SettingsInfo info = null;
	}

	/**
	 * listview Item 내에 들어갈 View 객체
	 * 
	 */
	class ViewHolderFavoriteItem {
		public ImageView seperater = null;
		public LinearLayout row= null;
		
		/**
		 * Holds the item bitmap for types 0 and 1 and the check image for type 2.
		 */
		public ImageView icon = null;
		
		public TextView name = null;
		/**
		 * subValue and time are found only in the type 1 layout and stay null in the others.
		 */
		public TextView subValue = null;
		public TextView time = null;
	}
	
	/**
	 * A short-lived thread sleeps 100 ms and then sets bAbleTouch from that thread.
	 */
	private void setAbleTouch()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bAbleTouch = true;
			}
		}).start();
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(msg.arg2 == 10)
			{
				ClassFavoriteGViewInfo v = (ClassFavoriteGViewInfo) msg.obj;
				v.view.setBackgroundColor(Color.TRANSPARENT);
				return;
			}
			
			// Drops the highlight if the touch was cancelled, or if this is a down message (arg1
			// not 1) and action 0 was already reported.
			if(!bSucceedEvent || ( msg.arg1 != 1 && bFinishTouch ))
				return;

			ClassFavoriteGViewInfo v = (ClassFavoriteGViewInfo) msg.obj;

			v.view.setBackgroundResource(R.drawable.list_button_press_un9);
			
			// Press Event Callback
			bFinishTouch = true;
			pMain.onTouchListItem(v.view.getId(), 0, iSelectedPosition);
		}
	};
	
	Handler handlerUpEvent = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ClassFavoriteGViewInfo v = (ClassFavoriteGViewInfo) msg.obj;
			
			if(type == 2)
			{
				// The toggle changes the item object held in items, so refreshView and later binds
				// show the new state.
				v.info.isChecked = !v.info.isChecked;
				setCheckBox(v.chkbox, v.info.isChecked);
			}

			v.view.setBackgroundColor(Color.TRANSPARENT);
			// Action 1 is reported after the highlight is cleared; the list is then rebound
			// through notifyDataSetChanged.
			pMain.onTouchListItem(v.view.getId(), 1, iSelectedPosition);

			setAbleTouch();
			refreshView();
		}
	};
	
	public void refreshView()
	{
		this.notifyDataSetChanged();
	}
}
