/*
 * Backs a settings-style list window with one ArrayAdapter whose row layout, sizing and touch
 * handling are picked by an integer window type. getView builds each row through one of the TYPE_*
 * helpers. For most types it also attaches a row touch listener that reports press and release to
 * the owning SNP2WindowList through onTouchItem, using two Handlers and shared flags to time the
 * pressed look. Two-arrow rows instead carry left and right rocker buttons that step a value down
 * or up. The value is either a packed hour-and-minute time in p_nTime or, once setDateNTime has
 * been called, a DateAndTime whose fields are edited by setters that each wrap the value and
 * rewrite one fixed row of items.
 */
package com.bratevo.tcandroid.module.snp2.adpater;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.snp2.SNP2WindowList;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;
import com.bratevo.tcandroid.module.snp2.data.DateAndTime;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The date and time setters index items directly and assume rows 0 to 7 hold, in order, month,
 * day, year, hour, minute, AM/PM, clock format and time zone. The time-only editor uses rows 0 and
 * 1.
 */
public class AdapterSNP2WindowList extends ArrayAdapter<ClassSNP2SettingsInfo> {
	
	/**
	 * Prints the name of each touch action a row receives.
	 */
	private static final Logger log = new Logger("AdapterSNP2WindowList", Logger.Levels.DEBUG);
	private Context context = null;
	private ArrayList<ClassSNP2SettingsInfo> items = null;
	/**
	 * Owner window; it receives onTouchItem(viewId, 0 for press or 1 for release, position), and
	 * the rockers beep through its own pMain.
	 */
	private SNP2WindowList pMain = null;
	/**
	 * Font loaded once and applied to row text as views are built.
	 */
	private Typeface face = null;
	
	/**
	 * Window type: 0, 20, 21 and 22 use the default row, 1 and 2 the favorites row, 10 the
	 * settings row and 23 the two-arrow row. The same value also picks the pressed and released
	 * look in the handlers.
	 */
	private int mType = -1;
	/**
	 * Cleared on every UP and set again 100 ms after setAbleTouch runs.
	 */
	private boolean bAbleTouch = true;
	/**
	 * True from a row's DOWN until a CANCEL. While false, a queued press message is dropped and an
	 * UP only reopens the touch gate.
	 */
	private boolean bSucceedEvent = false;
	/**
	 * Set once the press has been shown and reported for the current touch, so whichever of the
	 * delayed DOWN message or the UP comes second does not report it again.
	 */
	private boolean bFinishTouch = false;	
    /**
     * iSelectedPosition is set on DOWN and UP and passed to pMain with both the press and the
     * release reports.
     */
    private int iSelectedPosition = -1;
	
	/**
	 * The list passed here is the one every getView, setter and insert method reads and edits;
	 * type is the starting window type.
	 */
	public AdapterSNP2WindowList(Context context, int list_Row, ArrayList<ClassSNP2SettingsInfo> items, int type, SNP2WindowList pMain) {
		super(context, list_Row, items);
		this.context = context;
		this.items = items;
		this.mType = type;
		this.pMain = pMain;
		this.face = ClassCommon.getFont(context.getApplicationContext());
	}
	
	/**
	 * Only changes how later rows are built and how touches look; refreshView rebuilds rows
	 * already on screen.
	 */
	public void setWindowType(int type){
		this.mType = type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
	     
		// Types 2 and 23 return at once, so their rows get no row touch listener; type 23 takes
		// input through its own rocker buttons. A type not listed here leaves v as the recycled
		// view.
		switch(mType){
			case 1:{
				v = TYPE_FAVORITES_HAVE_NUM(v, position, parent);
				break;
			}
			case 2:{
				v = TYPE_FAVORITES_HAVE_NUM(v, position, parent);
				return v;
			}
			case 0:{
				v = TYPE_DEFAULT(v, position, parent);
				break;
			}
			
			case 10:{
				v = TYPE_SNP2_SETTINGS(v, position, parent);
				break;
			}
			
			case 20:{
				v = TYPE_DEFAULT(v, position, parent);
				break;
			}
			
			case 21:{
				v = TYPE_DEFAULT(v, position, parent);
				break;
			}
			
			case 22:{
				v = TYPE_DEFAULT(v, position, parent);
				break;
			}
			
			case 23:{
				v = TYPE_TWO_ARROW(v, position, parent);
				return v;
			}
		}
		
		// Every helper reached on this path stores a ViewHolderSettingsItem as the view's tag, so
		// this cast holds for types 0, 1, 10, 20, 21 and 22.
		final ViewHolderSettingsItem holder = (ViewHolderSettingsItem) v.getTag();
		final ClassSNP2SettingsInfo info = items.get(position);
		
		// A recycled row may still carry a listener from another position, so it is cleared before
		// the bShow check. Disabled rows then return with no listener.
		holder.row.setOnTouchListener(null);
		if (!info.bShow) 
			return v;
		
		// The listener captures position, info and holder from this call. Each touch wraps them in
		// a ClassWindowListGViewInfo so the handlers can restyle the same row later.
		holder.row.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				log.print("WindowsList Adpater onTouchEvent = " + DBParser.EventName(action));
				
				switch (action) {
					case MotionEvent.ACTION_DOWN :{
						// A DOWN is refused while a press or release message with what 0 is still
						// queued from an earlier touch, which keeps two touches from mixing their
						// pressed and released states.
						if (handler.hasMessages(0) || handlerUpEvent.hasMessages(0)) {
							log.print("handler is busy");
							return false;
						}
						
						if (!info.bShow) 
							return false;
							
		             	bSucceedEvent = true;
		             	bFinishTouch = false;
		             	iSelectedPosition = position;
		             	
		             	ClassWindowListGViewInfo item = new ClassWindowListGViewInfo();
		    			item.view = view;
		    			item.info = info;
		    			item.imgOther = holder.ibtnOther;
		             	
		    			// The press is shown after 200 ms unless the finger lifts first. If it
		    			// lifts at 80 ms, the UP branch shows and reports the press; when this
		    			// message runs later it finds bFinishTouch set and arg1 at 0, so it does
		    			// nothing.
		    			Message msg = new Message();
		    			msg.what = 0;
		    			msg.obj = item;
		    			msg.arg1 = 0;		            	
		    			handler.sendMessageDelayed(msg, 200);
		            	
						break;
					}		
					
					case MotionEvent.ACTION_UP :{
						bAbleTouch = false;
						iSelectedPosition = position;
						
						// If the delayed DOWN message already ran because the finger was held past
						// 200 ms, bFinishTouch is set and the release goes out at once. Otherwise
						// the press is shown and reported here, and the release follows 100 ms
						// later so the pressed look stays visible.
						if (bSucceedEvent) {
							ClassWindowListGViewInfo item = new ClassWindowListGViewInfo();
			    			item.view = view;
			    			item.info = info;
			    			item.imgOther = holder.ibtnOther;
			    			
							Message msg = new Message();
							msg.what = 0;
							msg.obj = item;
							msg.arg1 = 1;
							if (!bFinishTouch) {
								bFinishTouch = true;
								
								switch(mType) {
									case 1:{
										view.setPressed(true);
										break;
									}
									case 2:{
										view.setPressed(true);
										break;
									}
									default:{
										view.setBackgroundResource(R.drawable.list_button_press);
										break;
									}
								}
								
								pMain.onTouchItem(view.getId(), 0, iSelectedPosition);
								handlerUpEvent.sendMessageDelayed(msg, 100);
							}
							else {
								handlerUpEvent.sendMessage(msg);
							}
						} else {
							// After a CANCEL there is no press to release, so only the touch gate
							// is reopened.
							setAbleTouch();
						}
						break;
					}
					case MotionEvent.ACTION_CANCEL :{
						// Clearing bSucceedEvent makes any still-queued press message return
						// early. The message sent below makes the handler restore the resting look
						// without reporting anything to pMain.
						bSucceedEvent = false;
						
						ClassWindowListGViewInfo item = new ClassWindowListGViewInfo();
		    			item.view = view;
		    			item.info = info;
		    			item.imgOther = holder.ibtnOther;
		    			
						Message msg = new Message();
						msg.what = 0;
						msg.obj = item;
						msg.arg1 = 0;
						// arg2 == 10 marks a cancelled touch
						msg.arg2 = 10;
						handler.sendMessage(msg);
	 					break;
					} 

					default: break;
				}
				// Returning true consumes every event that reaches here, so the row keeps getting
				// the rest of the gesture.
				return true;
			}
		});
		
		return v;
	}
	
	/**
	 * Reuses convertView when given and inflates and binds the holder only for a new view. Text
	 * size, text, colour and row size are applied on every call, because a recycled row may have
	 * shown another item.
	 */
	private View TYPE_SNP2_SETTINGS(View view, int position, ViewGroup parent){
		View v = view;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.snp2_module_settings_list_row, parent, false);
			ViewHolderSettingsItem holder = new ViewHolderSettingsItem();
			holder.row = (LinearLayout) v.findViewById(R.id.ll_bg);
			holder.icon = (ImageView) v.findViewById(R.id.iv_img);
			holder.name = (TextView) v.findViewById(R.id.tv_name);
			holder.value = (TextView) v.findViewById(R.id.tv_value);
			holder.ibtnOther = (ImageButton) v.findViewById(R.id.iv_other);
			holder.name.setTypeface(face);
			v.setTag(holder);
		}

		ViewHolderSettingsItem holder = (ViewHolderSettingsItem) v.getTag();
		ClassSNP2SettingsInfo info = items.get(position);
		if (info != null) {
			// Row height is the parent's height divided by the overlay_max_cnt resource, plus one:
			// a 600 px parent and a count of 6 give 101 px. Before layout the parent's height is
			// 0, so the sizing below is skipped.
			int hLIst = parent.getHeight()/Integer.parseInt(context.getString(R.string.overlay_max_cnt)) + 1;
			
			// Rows whose layout has a value view size the name and the value separately; the other
			// branch sizes the name alone and centres it vertically.
			if(holder.value != null){
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getApplicationContext().getString(R.string.j_browser_text_first)).floatValue()));
				holder.value.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getApplicationContext().getString(R.string.j_browser_text_second)).floatValue()));
			} else {
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getApplicationContext().getString(R.string.j_browser_text)).floatValue()));
				holder.name.setGravity(Gravity.CENTER_VERTICAL);
				
				holder.value.setVisibility(View.GONE);
			}
			
			holder.icon.setImageBitmap(info.imgData);
			holder.name.setText(info.strValue);
			holder.value.setText(info.strSubValue);
			
			if (parent.getHeight() > 0) {
				
				LayoutParams params = holder.row.getLayoutParams();
				// A row without layout params gets new ones; otherwise the existing params object
				// is changed in place.
				if (params == null) {
					params = new LayoutParams(LayoutParams.MATCH_PARENT, hLIst);
					holder.row.setLayoutParams(params);
				} else {
					params.width = LayoutParams.MATCH_PARENT;
					params.height = hLIst;
				}
				// The icon is a square of four fifths of the row height, divided first: 101 / 5 =
				// 20, times 4 gives 80 px.
				if (info.imgData != null) {
					LayoutParams imgParams = holder.icon.getLayoutParams();
					imgParams.height = hLIst/5 * 4;
					imgParams.width = imgParams.height;
					holder.icon.setLayoutParams(imgParams);
				}
			}
			// Disabled rows (bShow false) grey both texts; enabled rows use light grey for the
			// name and a fixed ARGB colour for the value.
			if (!info.bShow) {
				holder.name.setTextColor(context.getApplicationContext().getResources().getColor(R.color.grayed_1));
				holder.value.setTextColor(context.getApplicationContext().getResources().getColor(R.color.grayed_1));
			} else {
				holder.name.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
				holder.value.setTextColor(0xFFFFA500);
			}
		}
		return v;
	}
	/**
	 * Font, name colour, text size and the hidden value view are set only when the view is first
	 * inflated. The per-type switch at the end then adjusts the icon and the right-hand button on
	 * every bind.
	 */
	private View TYPE_DEFAULT(View view, int position, ViewGroup parent){
		View v = view;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.snp2_module_settings_list_row, parent, false);
			ViewHolderSettingsItem holder = new ViewHolderSettingsItem();
			holder.row = (LinearLayout) v.findViewById(R.id.ll_bg);
			holder.icon = (ImageView) v.findViewById(R.id.iv_img);
			holder.name = (TextView) v.findViewById(R.id.tv_name);
			holder.value = (TextView) v.findViewById(R.id.tv_value);
			holder.ibtnOther = (ImageButton) v.findViewById(R.id.iv_other);
			holder.name.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getApplicationContext().getString(R.string.snp2_channel_info_text)).floatValue()));

			holder.value.setVisibility(View.GONE);
			holder.name.setTypeface(face);
			holder.value.setTypeface(face);
			v.setTag(holder);
		}

		ViewHolderSettingsItem holder = (ViewHolderSettingsItem) v.getTag();
		ClassSNP2SettingsInfo info = items.get(position);
		if (info != null) {
			// Same row height rule as the settings row, applied only once the parent has a height.
			if (parent.getHeight() > 0) {
				int hLIst = parent.getHeight()/Integer.parseInt(context.getString(R.string.overlay_max_cnt)) + 1;
				
				LayoutParams params = holder.row.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.MATCH_PARENT, hLIst);
					holder.row.setLayoutParams(params);
				} else {
					params.width = LayoutParams.MATCH_PARENT;
					params.height = hLIst;
				}
				
				LayoutParams imgParams = holder.icon.getLayoutParams();
				// Type 20 uses a smaller icon: with hLIst 101, (101 / 5) * 2.5 = 50 px instead of
				// 80 px. The right-hand button is three fifths of the height, 60 px.
				if(mType != 20){
					imgParams.height = hLIst/5 * 4;
				} else {
					imgParams.height = (int)((hLIst/5) * 2.5);
				}
				imgParams.width = imgParams.height;
				holder.icon.setLayoutParams(imgParams);
				
				LayoutParams params2 = holder.ibtnOther.getLayoutParams();
				params2.height = ((hLIst/5) * 3);
				params2.width = params2.height;
				holder.ibtnOther.setLayoutParams(params2);
			}
			holder.name.setGravity(Gravity.CENTER_VERTICAL);
			
			holder.icon.setImageBitmap(info.imgData);
			holder.name.setText(info.strValue);
			holder.value.setText(info.strSubValue);
			// The right-hand button is made non-clickable so it only shows state.
			holder.ibtnOther.setClickable(false);

			if (info.bShow)
				holder.name.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
			else
				holder.name.setTextColor(context.getApplicationContext().getResources().getColor(R.color.grayed_1));
		}
		
		ImageButton ibtn = (ImageButton)v.findViewById(R.id.iv_other);
		// Type 0 shows a selected or unselected mark, 21 a checked or greyed mark, and 20 replaces
		// the icon with the delete image. Type 22 hides the icon when the item has no bitmap.
		switch(mType){
			case 0:
				ibtn.setVisibility(View.VISIBLE);
				if(info.isChecked){
					ibtn.setImageResource(R.drawable.list_selected);
				} else{
					ibtn.setImageResource(R.drawable.list_unselected);
				}
				break;
				
			case 21:
				ibtn.setVisibility(View.VISIBLE);
				if(info.isChecked){
					ibtn.setImageResource(R.drawable.list_checked);
				} else{
					ibtn.setImageResource(R.drawable.list_grayed);
				}
				break;
				
			case 20:
				holder.icon.setImageResource(R.drawable.list_delete);
				break;
				
			case 22:
				if(info.imgData == null){
					holder.icon.setVisibility(View.GONE);
				} else {
					holder.icon.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
		
		return v;
	}
	
	/**
	 * Always inflates a new row and ignores the recycled view, so each bind attaches fresh rocker
	 * listeners for this position. Here name and value are the value and sub-value text views, and
	 * ibtnOther and ibtnOther2 are the left and right rockers.
	 */
	private View TYPE_TWO_ARROW(View view, int position, ViewGroup parent){
		View v = null;
		
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.snp2_module_settings_list_arrow_row, parent, false);
		ViewHolderSettingsItem holder = new ViewHolderSettingsItem();
		holder.row = (LinearLayout) v.findViewById(R.id.ll_bg);
		holder.name = (TextView) v.findViewById(R.id.tv_value);
		holder.value = (TextView) v.findViewById(R.id.tv_sub_value);
		holder.ibtnOther = (ImageButton) v.findViewById(R.id.ibtn_left);
		holder.ibtnOther2 = (ImageButton) v.findViewById(R.id.ibtn_right);

		holder.name.setTextColor(0xFFFFA500);
		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getApplicationContext().getString(R.string.j_browser_text_first)).floatValue()));
		holder.value.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getApplicationContext().getString(R.string.j_browser_text_second)).floatValue()));
		holder.name.setTypeface(face);
		holder.value.setTypeface(face);

		ClassSNP2SettingsInfo info = items.get(position);
		if (info != null) {
			// The row and both rockers take the full computed row height.
			if (parent.getHeight() > 0) {
				int hList = parent.getHeight()/Integer.parseInt(context.getString(R.string.overlay_max_cnt)) + 1;
				
				LayoutParams params = holder.row.getLayoutParams();
				params.height = hList;
				holder.row.setLayoutParams(params);
				
				LayoutParams params2 = holder.ibtnOther.getLayoutParams();
				params2.height = hList;
				holder.ibtnOther.setLayoutParams(params2);
				
				LayoutParams imgParams = holder.ibtnOther2.getLayoutParams();
				imgParams.height = hList;
				holder.ibtnOther2.setLayoutParams(imgParams);
				
			}
			holder.name.setText(info.strValue);
			holder.value.setText(info.strSubValue);
			
			// AM/PM rocker is disabled in 24 hour mode
			if (position == 5 && items.get(6).strSubValue.contains("24")) {
				// The check above reads row 6, whose text setClockFront writes as 12 Hour or 24
				// Hour, so the list needs at least seven items here. Returning leaves both rockers
				// without listeners, so the AM/PM row cannot be stepped.
				holder.ibtnOther.setBackgroundResource(R.drawable.list_rocker_left_disabled);
				holder.ibtnOther2.setBackgroundResource(R.drawable.list_rocker_right_disabled);
				return v;
			}				
		}
		
		// The left rocker steps down. DOWN shows the pressed image and beeps through the owner's
		// pMain; UP restores the image and applies the step. Returning false leaves the event
		// unconsumed.
		holder.ibtnOther.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.list_rocker_left_press);
					pMain.pMain.playBeep();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.list_rocker_left_normal);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.list_rocker_left_normal);	
					// Without a DateAndTime only the packed time is edited: row 0 steps the hour
					// and row 1 the minute, and other rows do nothing.
					if (m_nDateNTime == null) {
						if (position == 0) {
							editTime(true, false);
						} else if (position == 1) {
							editTime(false, false);
						}
											
					} else {
						// Setters run in this order because each writes m_nDateNTime before the
						// next reads it. For example, after the month changes, setDay re-checks
						// the day against the new month's length.
						switch (position) {
							case 0:
								setYear(m_nDateNTime.nYear);
								setMonth(m_nDateNTime.nMonth-1);	
								setDay(m_nDateNTime.nDay);
								break;
								
							case 1:
								setYear(m_nDateNTime.nYear);
								setMonth(m_nDateNTime.nMonth);	
								setDay(m_nDateNTime.nDay-1);
								break;
								
							case 2:
								setYear(m_nDateNTime.nYear-1);
								setMonth(m_nDateNTime.nMonth);	
								setDay(m_nDateNTime.nDay);
								break;
								
							case 3:
								// The hour steps as a 24-hour value and AM/PM is then derived from
								// it: stepping 0 down gives 23 and PM.
								setHour(m_nDateNTime.nHour-1, m_nDateNTime.nClockFront, 0);	
								setAMPM(m_nDateNTime.nAM, 0);
								break;
								
							case 4:			
								setMinute(m_nDateNTime.nMinutes - 1);
								break;
								
							case 5:
								// AM/PM flips first, then setHour in AM/PM mode moves the hour
								// into that half: 9 with AM switched to PM becomes 21.
								setAMPM(m_nDateNTime.nAM - 1, 1);
								setHour(m_nDateNTime.nHour, m_nDateNTime.nClockFront, 1);
								break;
								
							case 6:
								// The hour is redrawn after the format changes, using the new
								// nClockFront, so row 3 switches between forms like 13 and 1pm.
								setClockFront(m_nDateNTime.nClockFront - 1);
								setHour(m_nDateNTime.nHour, m_nDateNTime.nClockFront, 0);								
								break;
								
							case 7:
								setTimeZone(m_nDateNTime.nTimeZone - 1);
							default:
								break;
						}				
						// Redraws the rows from the updated sub-values.
						notifyDataSetInvalidated();
					}
				}
				return false;
			}
		});
		
		// Mirrors the left rocker with every step going up; the same setter order applies.
		holder.ibtnOther2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.list_rocker_right_press);
					pMain.pMain.playBeep();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.list_rocker_right_normal);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.list_rocker_right_normal);						
					
					if (m_nDateNTime == null) {
						if (position == 0) {
							editTime(true, true);
						} else if (position == 1) {
							editTime(false, true);
						}
							
					} else {
						switch (position) {
							case 0:
								setYear(m_nDateNTime.nYear);
								setMonth(m_nDateNTime.nMonth + 1);	
								setDay(m_nDateNTime.nDay);
								break;
								
							case 1:
								setYear(m_nDateNTime.nYear);
								setMonth(m_nDateNTime.nMonth);	
								setDay(m_nDateNTime.nDay + 1);
								break;
								
							case 2:
								setYear(m_nDateNTime.nYear + 1);
								setMonth(m_nDateNTime.nMonth);	
								setDay(m_nDateNTime.nDay);
								break;
								
							case 3:
								setHour(m_nDateNTime.nHour + 1, m_nDateNTime.nClockFront, 0);	
								setAMPM(m_nDateNTime.nAM, 0);
								break;
								
							case 4:			
								setMinute(m_nDateNTime.nMinutes + 1);
								break;
								
							case 5:
								setAMPM(m_nDateNTime.nAM + 1, 1);
								setHour(m_nDateNTime.nHour, m_nDateNTime.nClockFront, 1);
								break;
								
							case 6:
								setClockFront(m_nDateNTime.nClockFront + 1);
								setHour(m_nDateNTime.nHour, m_nDateNTime.nClockFront, 0);		
								break;
								
							case 7:
								setTimeZone(m_nDateNTime.nTimeZone + 1);
							default:
								break;
						}
						notifyDataSetInvalidated();
					}
				}
				return false;
			}
		});
		return v;
	}
	
	/**
	 * Always inflates a new line row and stores a new holder, so the recycled view is never reused
	 * for this layout.
	 */
	private View TYPE_FAVORITES_HAVE_NUM(View view, int position, ViewGroup parent){
		View v = view;
		ClassSNP2SettingsInfo info = items.get(position);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.snp2_module_settings_list_line_row, parent, false);
		
		ViewHolderSettingsItem holder = new ViewHolderSettingsItem();
		holder.row = (LinearLayout) v.findViewById(R.id.ll_bg);
		holder.icon = (ImageView) v.findViewById(R.id.iv_img);	
		holder.name = (TextView) v.findViewById(R.id.tv_name);
		holder.ibtnOther = (ImageButton) v.findViewById(R.id.ibtn_grabber);
		
		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getApplicationContext().getString(R.string.snp2_channel_info_text)).floatValue()));
		holder.name.setTypeface(face);
		
		v.setTag(holder);
		// Padding is in raw pixels.
		holder.row.setPadding(5, 5, 5, 5);
		
		if (mType == 1 || mType == 2) {
			holder.row.setBackgroundResource(R.drawable.selector_list_item_bg);
		}
		if (info != null) {
			if (parent.getHeight() > 0) {
				
				// Same row height rule. The right-hand image is scaled in 55ths of the height,
				// divided first: with hList 101, 101 / 55 = 1, so type 1 gets 43 px in landscape
				// or 33 px in portrait, and type 2 gets 42 by 47 px.
				int hList = parent.getHeight()/Integer.parseInt(context.getString(R.string.overlay_max_cnt)) + 1;
				LayoutParams params = holder.row.getLayoutParams();
				params.height = hList;
				holder.row.setLayoutParams(params);
				
				LayoutParams iconParams = holder.icon.getLayoutParams();
				iconParams.height = hList / 5 * 4;
				iconParams.width = iconParams.height;
				holder.icon.setLayoutParams(iconParams);
				
				LayoutParams imgParams = holder.ibtnOther.getLayoutParams();
				if (mType == 1) {
					
					if(TCApp.isOrientationLandscape()){
						imgParams.height = (hList/55 * 43);
					}else{
						imgParams.height = (hList/55 * 33);
					}
					imgParams.width = imgParams.height;
				} else if (mType == 2) {
					imgParams.height = (hList/55 * 42);
					imgParams.width = (hList/55 * 47);
				} else {
					imgParams.height = (hList/55 * 33);
					imgParams.width = imgParams.height;		
				}
				holder.ibtnOther.setLayoutParams(imgParams);
			}
			
			// A placeholder item whose text contains No Favorite Stored hides the icon and button
			// and greys the name. Otherwise type 1 shows the delete image and type 2 the grabber
			// image, both non-clickable.
			if (info.strValue.contains("No Favorite Stored")) {
				holder.icon.setVisibility(View.INVISIBLE);
				holder.ibtnOther.setImageBitmap(null);
				holder.ibtnOther.setVisibility(View.GONE);
				holder.name.setTextColor(context.getApplicationContext().getResources().getColor(R.color.grayed_1));
			} else {
				if(mType == 1){
					holder.ibtnOther.setVisibility(View.VISIBLE);
					holder.ibtnOther.setBackgroundResource(R.drawable.list_delete);
					holder.ibtnOther.setClickable(false);
				} else if(mType == 2){
					holder.ibtnOther.setVisibility(View.VISIBLE);
					holder.ibtnOther.setBackgroundResource(R.drawable.grabber_normal);
					holder.ibtnOther.setClickable(false);
				}
				holder.name.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
				holder.row.setEnabled(true);
			}
			holder.name.setText(info.strValue);
			holder.icon.setImageBitmap(info.imgData);
			String number = String.format("%03d", position + 1);
		}
		
		return v;
	}
	
	/**
	 * Reopens bAbleTouch 100 ms later from a new background thread.
	 */
	private void setAbleTouch() {
		new Thread(new Runnable() {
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
	
	public void refreshView(){
		this.notifyDataSetChanged();
	}

	/**
	 * Handles two messages: the cancel reset (arg2 10) and the delayed press queued on DOWN.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.arg2 == 10){
				ClassWindowListGViewInfo item = (ClassWindowListGViewInfo) msg.obj;
				
				switch(mType){
					case 1:{
						item.imgOther.setBackgroundResource(R.drawable.list_delete);
						item.view.setPressed(false);
						break;
					}
					case 2:{
						item.view.setPressed(false);
						break;
					}
					default:{
						item.view.setBackgroundResource(R.drawable.list_button);
						break;
					}
				}
				
				return;
			}
			
			// A press message left over after a cancel is dropped. The press is shown and reported
			// only if it has not been already, or when arg1 is 1.
			if (!bSucceedEvent) return;
			if (msg.arg1 == 1 || !bFinishTouch) {
				ClassWindowListGViewInfo item = (ClassWindowListGViewInfo) msg.obj;
				
				switch(mType){
					case 1:{
						item.view.setPressed(true);
						break;
					}
					case 2:{
						item.view.setPressed(true);
						break;
					}
					default:{
						item.view.setBackgroundResource(R.drawable.list_button_press);
						break;
					}
				}
				bFinishTouch = true;
				pMain.onTouchItem(item.view.getId(), 0, iSelectedPosition);
			}
		}
	};
	
	/**
	 * Public handler that resets a LinearLayout passed in msg.obj to its resting background: types
	 * 1 and 2 get the selector, other types the plain list button.
	 */
	public Handler hInitImage = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LinearLayout item = (LinearLayout)msg.obj;
			switch(mType){
			case 1:
				item.setBackgroundResource(R.drawable.selector_list_item_bg);
			case 2:
				item.setBackgroundResource(R.drawable.selector_list_item_bg);
				break;
				
			default:
				item.setBackgroundResource(R.drawable.list_button);
				break;
			}
		}
	};
	
	/**
	 * Completes a touch: restores the resting look, reports the release (1) to pMain with the
	 * stored position, reopens the touch gate and updates the check state.
	 */
	Handler handlerUpEvent = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			ClassWindowListGViewInfo item = (ClassWindowListGViewInfo) msg.obj;
			
			switch(mType){
				case 1:{
					item.imgOther.setBackgroundResource(R.drawable.list_delete);
					item.view.setPressed(false);
					break;
				}
				case 2:{
					item.imgOther.setBackgroundResource(R.drawable.sysui_scroll_indicator_updown);
					item.view.setPressed(false);
					break;
				}
				default:{
					item.view.setBackgroundResource(R.drawable.list_button);
					break;
				}
			}
			pMain.onTouchItem(item.view.getId(), 1, iSelectedPosition);

			setAbleTouch();

			// In type 0 every item is cleared and then the touched one is flipped, which leaves it
			// as the only checked item while it is still in items. Type 21 flips only the touched
			// item. Types 1 and 2 return before refreshView, so their rows are not rebuilt here.
			if (mType == 0) {
				for (int i = 0; i < items.size(); i++) {
					items.get(i).isChecked = false;
				}
				
				item.info.isChecked = !item.info.isChecked;
			} else if (mType == 21) {
				item.info.isChecked = !item.info.isChecked;
			} else if (mType == 1) {
				return;
			} else if (mType == 2) {
				return;
			}
			refreshView();
		}
	};
	
	/**
	 * Carries the touched row view, its item and its right-hand button from the touch listener to
	 * the handlers in Message.obj.
	 */
	class ClassWindowListGViewInfo {
		public View view = null;
		public ClassSNP2SettingsInfo info = null;
		public ImageView imgOther = null;
	}
	
	/**
	 * Child views cached in a row's tag; which ids they point at depends on the layout each TYPE_*
	 * helper inflates.
	 */
	class ViewHolderSettingsItem {
		public LinearLayout row = null;
		public ImageView icon = null;
		public TextView name = null;
		public TextView value = null;
		public ImageButton ibtnOther = null;
		public ImageButton ibtnOther2 = null;
	}
		
	/**
	 * Time-only value packed as hour * 100 + minute, so 1430 stands for 14:30; the rockers edit it
	 * while m_nDateNTime is null.
	 */
	private int p_nTime = 0;
	/**
	 * Working copy of the date and time being edited. While it is null the rockers edit p_nTime
	 * instead. Every date setter writes into it, so setDateNTime must run before any of them.
	 */
	private DateAndTime m_nDateNTime = null;
	/**
	 * Splits p_nTime and writes a 12-hour label to row 0 and a two-digit minute to row 1: 1430
	 * gives 2pm and 30, 5 gives 12am and 05, and 1200 gives 12pm and 00.
	 */
	private void setStrTime(){
		String strTime = null, strMinute = null;;
		int hour, minute;
		minute = p_nTime%100;
		if(p_nTime>99)
			hour = (p_nTime-minute)/100;
		else{
			hour = 0;
		}
		if (hour > 12) {
			hour -= 12;
			strTime = hour + "pm";
		} else {
			if( hour == 12 ){
				strTime = hour + "pm";
			} else {
				if(hour == 0){
					strTime = (hour+12) + "am";
				} else {
					strTime = hour + "am";
				}
			}
		}
		strMinute = String.format("%02d", minute);
		
		items.get(0).strSubValue = strTime;
		items.get(1).strSubValue = strMinute;
		notifyDataSetChanged();
	}
	
	/**
	 * Steps the packed time and wraps within the day: hour up from 2315 gives 15, hour down from
	 * 45 gives 2345, minute up from 1459 gives 1400, and minute down from 1400 gives 1459. Rows 0
	 * and 1 are then redrawn.
	 */
	private void editTime(boolean bIsHour, boolean bDir){	//true - hour set, false - minute set
		int minute = p_nTime%100;
		int hour = p_nTime;
		if(p_nTime>100)
			hour = (p_nTime-minute);
		
		if(bIsHour){
			if( bDir ){
				if(p_nTime>=2300)
					p_nTime -= 2300;
				else
					p_nTime += 100;
			}else{
				if(p_nTime<100)
					p_nTime += 2300;
				else
					p_nTime -= 100;
			}
		} else {
			if( bDir ){
				if(p_nTime%100 == 59)
					p_nTime -= 59;
				else
					p_nTime += 1;
			} else {
				if(p_nTime%100 == 0)
					p_nTime += 59;
				else
					p_nTime -= 1;
			}
		}
		
		setStrTime();
	}
	
	/**
	 * Takes a value packed as hour * 100 + minute and updates rows 0 and 1 from it.
	 */
	public void setTime(int snp2Time){
		p_nTime = snp2Time;
		setStrTime();
	}
	
	public int getTime(){
		return p_nTime;
	}

	/**
	 * Returns the working object itself, so it reflects every rocker edit made so far.
	 */
	public DateAndTime getDateNTime(){
		return m_nDateNTime;
	}
	
	/**
	 * Copies the given fields into a new working object so edits leave the caller's instance
	 * alone. It then runs every setter, which wraps each value into range and fills rows 0 to 7.
	 */
	public void setDateNTime(DateAndTime date){
		m_nDateNTime = new DateAndTime();
		m_nDateNTime.nAM = date.nAM;
		m_nDateNTime.nClockFront = date.nClockFront;
		m_nDateNTime.nDay = date.nDay;
		m_nDateNTime.nHour = date.nHour;
		m_nDateNTime.nMinutes = date.nMinutes;
		m_nDateNTime.nMonth = date.nMonth;
		m_nDateNTime.nTimeZone = date.nTimeZone;
		m_nDateNTime.nYear = date.nYear;

		setYear(date.nYear);
		setMonth(date.nMonth);
		setDay(date.nDay);
		setHour(date.nHour, date.nClockFront, 0);
		setMinute(date.nMinutes);
		setAMPM(date.nAM, 1);	
		setClockFront(date.nClockFront);
		setTimeZone(date.nTimeZone);
		
		notifyDataSetChanged();
	}
	
	/**
	 * The year is stored as an offset from the lower bound in code and wraps between the two
	 * bounds, so offsets run 0 to 88: -1 becomes 88 and 89 becomes 0. Writes row 2.
	 */
	private void setYear(int nYear){
		int iYear = nYear+2012;
		if(iYear < 2012)
			iYear = 2100;
		else if(iYear > 2100)
			iYear = 2012;
		
		items.get(2).strSubValue = iYear+"";
		
		m_nDateNTime.nYear = iYear - 2012;
	}
	
	/**
	 * The month is 0-based and wraps, so 12 becomes 0 and -1 becomes 11. getMonthName is given the
	 * 1-based number. Writes row 0.
	 */
	private void setMonth(int nMonth){
		String strMonth;
		if(nMonth > 11)
			nMonth = 0;
		else if(nMonth < 0)
			nMonth = 11;
		
		m_nDateNTime.nMonth = nMonth;
		log.print("nMonth " + nMonth);
		strMonth = ClassCommon.getMonthName(nMonth+1);
		
		log.print("strMonth " + strMonth);
		items.get(0).strSubValue = strMonth;
	}
	/**
	 * The day is a 0-based index into the ordinal labels and wraps at the month's length from
	 * GregorianCalendar, whose months are also 0-based. Month 1 in a non-leap year has 28 days, so
	 * 28 becomes 0 and -1 becomes 27 (28th), and moving from index 30 into that month resets to
	 * 1st. Year and month are read from m_nDateNTime, so they must be set first.
	 */
	private void setDay(int nDay){
		Calendar cl = new GregorianCalendar();
		int nYear = m_nDateNTime.nYear+2012;
		int nLastDay = new GregorianCalendar(nYear,m_nDateNTime.nMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		
		if(nDay >= nLastDay)
			nDay = 0;
		else if(nDay < 0)
			nDay = nLastDay - 1;
		
		// An index outside the label table falls back to the first day.
		try{
			items.get(1).strSubValue = mDateandTimeDayType[nDay];
		} catch (Exception e) {
			items.get(1).strSubValue = mDateandTimeDayType[0];
			nDay = 0;
		}
		m_nDateNTime.nDay = nDay;
	}

	/**
	 * Edit modes for setHour: TYPE_TIME takes nHour as given, and TYPE_AMPM first moves it into
	 * the half of the day set by m_nDateNTime.nAM.
	 */
	final private static int TYPE_TIME = 0;
	final private static int TYPE_AMPM = 1;
	/**
	 * Wraps the 24-hour value (below 0 to 23, above 23 to 0). Row 3 gets the plain number when
	 * clockFront is 1, otherwise a 12-hour label: 0 is 12am, 12 is 12pm and 15 is 3pm, while -1
	 * keeps nDisplayHour at its start of 11 to give 11pm.
	 */
	private void setHour(int nHour, int clockFront, int editMode){
		String strHour = null;
		int nDisplayHour = 11;
		
		switch(editMode){
			case TYPE_TIME:
				break;
				
			// With nAM 0, 15 becomes 3; with nAM 1, 9 becomes 21.
			case TYPE_AMPM:
				if(m_nDateNTime.nAM == 0){
					if(nHour > 11)
						nHour -= 12;
				} else if(m_nDateNTime.nAM == 1) {
					if(nHour <= 11)
						nHour += 12;
				}
				break;
		}
		
		
		if( nHour < 0 ){
			strHour = "pm";
			nHour = 23;
		} else if( nHour <= 23 ) {
			if( nHour == 12 ){
				strHour = "pm";
				nDisplayHour = nHour;
			} else if(nHour == 0) {
				strHour = "am";
				nDisplayHour = 12;
			} else if (nHour >= 12) {
				nDisplayHour = nHour - 12;
				strHour = "pm";
			} else {
				strHour = "am";
				nDisplayHour = nHour;
			}
		}else{
			strHour = "am";
			nHour = 0;
			nDisplayHour = 12;
		}
		
		if(clockFront == 1)
			items.get(3).strSubValue = nHour+"";
		else
			items.get(3).strSubValue = nDisplayHour+strHour;
		
		m_nDateNTime.nHour = nHour;
	}
	
	/**
	 * Wraps to 0 to 59 and writes row 4 without zero padding, so 5 shows as 5.
	 */
	private void setMinute(int nMinute){
		if(nMinute > 59)
			nMinute = 0;
		else if(nMinute < 0)
			nMinute = 59;
		
		items.get(4).strSubValue = nMinute+"";
		m_nDateNTime.nMinutes = nMinute;
	}
	
	/**
	 * Mode 0 ignores nAMPM; mode 1 wraps it, so 2 becomes 0 (AM) and -1 becomes 1 (PM). Writes row
	 * 5.
	 */
	private void setAMPM(int nAMPM, int editMode){
		String strAMPM = "";
		switch(editMode){
		case 0:
			// derive AM/PM from the current hour
			if(m_nDateNTime.nHour < 12){
				nAMPM = 0;
				strAMPM = "AM";
			}
			else{
				nAMPM = 1;
				strAMPM = "PM";
			}
			break;
			
		case 1:
			if(nAMPM == 0){
				strAMPM = "AM";
			} else if(nAMPM > 1) {
				nAMPM = 0;
				strAMPM = "AM";
			} else if(nAMPM < 0){
				nAMPM = 1;
				strAMPM = "PM";
			} else {
				strAMPM = "PM";
			}
			break;
		}
		
		items.get(5).strSubValue = strAMPM;
		m_nDateNTime.nAM = nAMPM;
	}
	
	/**
	 * 0 means 12-hour and 1 means 24-hour; above 1 wraps to 0 and below 0 to 1. The 24 Hour text
	 * written to row 6 is what TYPE_TWO_ARROW checks to disable the AM/PM rocker.
	 */
	private void setClockFront(int nClockFront){
		String strClockFront = null;
		
		if(nClockFront == 0){
			nClockFront = 0;
			strClockFront = "12 Hour";
		} else if(nClockFront > 1) {
			nClockFront = 0;
			strClockFront = "12 Hour";
		} else if(nClockFront < 0){
			nClockFront = 1;
			strClockFront = "24 Hour";
		} else {
			strClockFront = "24 Hour";
		}
		
		items.get(6).strSubValue = strClockFront;
		m_nDateNTime.nClockFront = nClockFront;
	}
	
	/**
	 * Labels indexed by nTimeZone; setTimeZone wraps over the whole table.
	 */
	private final String[] mDateandTimeTimeZoneType = { "Midway Island GMT-11:00",
												"Hawaii GMT-10:00",
												"Alaska GMT- 8:00", 
												"Pacific Time GMT-7:00", 
												"Tijuana GMT-7:00", 
												"Arizona GMT-7:00", 																						
												"Chihuahua GMT-6:00", 
												"Mountain Time GMT-6:00", 
												"Central America GMT-5:00",
												"Mexico City GMT-5:00", 													
												"Bogota GMT-5:00", 												
												"Venezuela GMT-4:30", 
												"Eastern Time GMT-4:00",
												"Atlantic Time (Barbados) GMT-4:00",		
												"Brasilia GMT-3:00",		
												"Buenos Aires GMT-3:00",
												"Montevideo GMT-3:00",		
												"Newfoundland GMT-2:30",		
												"Greenland GMT-2:00",	
												"Mid-Atlantic GMT-2:00",	
												"Cape Verde Island GMT-1:00",	
												"Azores GMT+0:00",
												"Casablanca GMT+1:00",	
												"London, Dublin GMT+1:00",	
												"Windhoek GMT+1:00",	
												"W. Africa Time GMT+1:00",	
												"Amsterdam, Berlin GMT+2:00",				
												"Belgrade GMT+2:00",
												"Brussels GMT+2:00",
												"Sarajevo GMT+2:00",
												"Cairo GMT+2:00",
												"Harare GMT+2:00",
												"Amman, Jordan GMT+3:00",
												"Athens, Istanbul GMT+3:00",
												"Beirut, Lebanon GMT+3:00",
												"Helsinki GMT+3:00",
												"Jerusalem GMT+3:00",
												"Minsk GMT+3:00",	
												"Baghdad GMT+3:00",	
												"Kuwait GMT+3:00",	
												"Nairobi GMT+3:00",	
												"Moscow GMT+4:00",	
												"Tbilisi GMT+4:00",	
												"Yerevan GMT+4:00",
												"Dubai GMT+4:00",
												"Tehran GMT+4:30",
												"Kabul GMT+4:30",
												"Baku GMT+5:00",
												"Islamabad, Karachi GMT+5:00",
												"Ural?\uc172k GMT+5:00",
												"Kolkata GMT+5:30",
												"Sri Lanka GMT+5:30",
												"Kathmandu GMT+5:45",
												"Yekaterinburg GMT+6:00", 
												"Astana GMT+6:30",
												"Yangon GMT+6:30",
												"Bangkok GMT+7:00",
												"Krasnoyarsk GMT+8:00", 
												"Beijing GMT+8:00",
												"Hong Kong GMT+8:00",										
												"Kuala Lumpur GMT+8:00",									
												"Perth GMT+8:00",												
												"Taipei GMT+8:00",
												"Irkutsk GMT+9:00",
												"Seoul GMT+9:00",
												"Tokyo, Osaka GMT+9:00",															
												"Adelaide GMT+9:30",
												"Darwin GMT+9:30",
												"Yakutsk  GMT+10:00",
												"Brisbane GMT+10:00",
												"Hobart GMT+10:00",
												"Sydney, Canberra GMT+10:00",
												"Guam GMT+10:00",
												"Vladivostok GMT+11:00",
												"Marshall Island GT+12:00",
												"Magadan GMT+12:00",
												"Auckland GMT+12:00",							
												"Fiji GMT+12:00",
												"Tonga GMT+13:00"};
																
	/**
	 * Ordinal labels indexed by the 0-based day, one for each day of the longest month.
	 */
	private final String[] mDateandTimeDayType = { "1st","2nd","3rd","4th","5th","6th",
												 "7th","8th","9th","10th","11th","12th",
												 "13th","14th","15th","16th","17th","18th",
												 "19th","20th","21st","22nd","23rd","24th",
												 "25th","26th","27th","28th","29th","30th","31st"};	
	
	/**
	 * Wraps the index over the table in both directions and writes the label to row 7.
	 */
	private void setTimeZone(int nTimeZone){
		String strTimeZone = null;
		
		if(nTimeZone < 0){
			nTimeZone = mDateandTimeTimeZoneType.length - 1;
		} else if(nTimeZone > mDateandTimeTimeZoneType.length - 1) {
			nTimeZone = 0;
		}
		strTimeZone = mDateandTimeTimeZoneType[nTimeZone];
		items.get(7).strSubValue = strTimeZone;
		
		m_nDateNTime.nTimeZone = nTimeZone;
	}
	
	/**
	 * Inserts straight into items without notifying the list; refreshView shows the change. Like
	 * ArrayList, both insert methods throw IndexOutOfBoundsException for an index outside the
	 * list.
	 */
	public void InsertAddItem(ClassSNP2SettingsInfo item, int itemIndex){
		items.add(itemIndex, item);
	}
	
	public void InsertRemoveItem(int itemIndex){
		items.remove(itemIndex);
	}

}
