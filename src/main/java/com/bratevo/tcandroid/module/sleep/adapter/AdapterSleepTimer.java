/*
 * Shows each sleep timer as a list row, either its remaining minutes in green or OFF in red, with
 * row height taken from the main bar height, and turns row touches into a delayed press and a
 * posted release. A touch-down marks the row pressed and posts a copy of the event to btnHandler,
 * which forwards it to SleepTimerMain 100 ms later. A release on the same row cancels that post
 * and sends SleepTimerMain a made-up down if the delayed one never ran. It then posts the release
 * to UpHandler, which forwards it and opens the SleepTimerSelectTime popup for the touched timer
 * id. The flags m_bBtnDown and m_bDownEvent, with SelectedPos and m_Holder, carry the gesture from
 * one of these steps to the next.
 */
package com.bratevo.tcandroid.module.sleep.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.ClassMSGViewInfo;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.sleep.SleepTimerMain;
import com.bratevo.tcandroid.module.sleep.SleepTimerSelectTime;
import com.bratevo.tcandroid.module.sleep.data.ClassSleepTimerInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class AdapterSleepTimer  extends ArrayAdapter<ClassSleepTimerInfo>
{
	private static final Logger log = new Logger("AdapterSleepTimer", Logger.Levels.DEBUG);
	
	private Context context = null;
	private ArrayList<ClassSleepTimerInfo> items = null;
	
	private Typeface face = null, boldFace = null;
	private SleepTimerMain pMain = null;
	
	/**
	 * Set on touch-down and cleared on cancel or by UpHandler. The delayed down handler, the
	 * release branch in onTouch and UpHandler all stop while it is false, so a cancelled gesture
	 * never opens the popup.
	 */
	boolean	m_bBtnDown = false;
	/**
	 * Becomes true once btnHandler has forwarded the delayed down. btnUpEvent reads it to decide
	 * whether SleepTimerMain still needs a made-up down before the release.
	 */
	boolean m_bDownEvent = false;
	
	/**
	 * Timer id of the touched row, not its list position. UpHandler passes it to
	 * SleepTimerSelectTime.
	 */
	int m_nDownListIndex = -1;
	/**
	 * Position of the last row pressed. btnUpEvent ignores a release on any other position.
	 */
	int SelectedPos = -1;
	int m_nMoveCnt = 0;
	
	public int height = 0; 
	public LinearLayout.LayoutParams listHeightparam  = null; 
	
	/**
	 * Holder whose background UpHandler restores. It starts as the first bound row's holder, and
	 * each down replaces it with the touched row's holder.
	 */
	ViewHolderItemType2 m_Holder = null;
	boolean bUpdateStart = false;
	
	public AdapterSleepTimer(Context context, int view, ArrayList<ClassSleepTimerInfo> list, SleepTimerMain p) 
	{
		super(context, view, list);
		this.context = context;
		items = list;
		
		face = ClassCommon.getFont(context);
		boldFace = ClassCommon.getBoldFont(context);
		pMain = p;
	}
	
	/* list 업데이트 */
	public void updateAdapterData(ArrayList<ClassSleepTimerInfo> list)
	{
		// Only the reference changes, so getCount and getView read the new list from here on.
		// Nothing here asks the list view to redraw.
		this.items = list;
	}
	
	@Override
	public int getCount()
	{
		// The count comes from items, so it follows any list swapped in by updateAdapterData.
		return items.size();
	}
	
	/* View 리턴 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		ViewHolderItemType2 holder = null;
		
		// A row is inflated and given its fonts only when no recycled view is offered. A recycled
		// view keeps those fonts and gets its holder back from the tag.
		if (view == null) 
		{
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.sleeptimer_module_overlay_in_list_row, null);

			holder = new ViewHolderItemType2();

			holder.llBg = (LinearLayout) view.findViewById(R.id.ll_bg);
			
			holder.tvTitle = (TextView)view.findViewById(R.id.tv_in_title);
			holder.tvTitle.setTypeface(face);
			holder.tvTitle.setTextColor(context.getResources().getColor(R.color.light_gray));
			
			holder.tvLeft = (TextView)view.findViewById(R.id.tv_in_left);
			holder.tvLeft.setTypeface(face);
	
			holder.tvStatus = (TextView)view.findViewById(R.id.tv_in_status);
			holder.tvStatus.setTypeface(face);
			
			holder.tvRight = (TextView)view.findViewById(R.id.tv_in_right);
			holder.tvRight.setTypeface(face);			

			holder.tvValue = (TextView)view.findViewById(R.id.tv_in_value);
			holder.tvValue.setTextColor(context.getResources().getColor(R.color.light_gray));
			holder.tvValue.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_top_line_1_new))));
			holder.tvValue.setTypeface(boldFace);
			
			view.setTag(holder);
			holderSub = holder;
		}
		else 
		{
			holder = (ViewHolderItemType2) view.getTag();
			holderSub = holder;
		}
		
		final ViewHolderItemType2 rowHolder = holder;
		
		// Row height is 70% of the main bar height split over the configured row count, minus the
		// padding converted from dp. For example, a 1000 px bar and 5 rows give 140 px, and 4 dp
		// of padding at density 2 leaves 132 px.
		double layout_height = (double)TCApp.getMainBarHeight();
		double list_count = context.getResources().getInteger(R.integer.layout_popup_list_count);

		layout_height *= 0.7;

		int height      = (int) (layout_height/list_count);
		float list_padding = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.layout_popup_list_padding), context.getResources().getDisplayMetrics());
		
		// In landscape the bar height is scaled by 420/REFERENCE_HEIGHT instead of 0.7, and the
		// scroll padding value is used.
		if(TCApp.isOrientationLandscape())
		{
			layout_height = (double)TCApp.getMainBarHeight() * ((420.0 / TCApp.REFERENCE_HEIGHT));
			height      = (int) (layout_height/(double)context.getResources().getInteger(R.integer.layout_popup_list_count));
			list_padding = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.layout_popup_list_scroll_padding), context.getResources().getDisplayMetrics());
		}
		
		// This local value, not the public field of the same name, is what the row receives at the
		// end of getView.
		LinearLayout.LayoutParams listHeightparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(height - list_padding));
		
		
		final ClassSleepTimerInfo info = items.get(position);
		
		// Seeds m_Holder with the first bound row, so UpHandler has a holder even before any down.
		if(m_Holder == null)
			m_Holder = (ViewHolderItemType2) view.getTag();	

		if(info != null)
		{
			// Every text view is set in both branches, so a recycled row shows nothing left over
			// from its previous item.
			if(info.isSleepTimerOn()){
				log.print("112 [K01-141] [OSleepTimerActivity] ID:" + info.getSleepTimerId() + " Time Remaining: " + info.getSleepTime());

				holder.tvLeft.setText("");
				holder.tvTitle.setText("Time Remaining : ");
				holder.tvTitle.setTextColor(context.getResources().getColor(R.color.orange));
				holder.tvStatus.setText(info.getSleepTime() + "  Minutes");
				holder.tvStatus.setTextColor(context.getResources().getColor(R.color.green));
				holder.tvRight.setText("");
			}
			else{
				log.print("120 [K01-141] [OSleepTimerActivity] ID:" + info.getSleepTimerId() + " OFF");

				holder.tvTitle.setText("");
				holder.tvLeft.setText("");
				holder.tvLeft.setTextColor(context.getResources().getColor(R.color.orange));
				holder.tvStatus.setText("OFF");
				holder.tvStatus.setTextColor(context.getResources().getColor(R.color.red));
				holder.tvRight.setText("");
				holder.tvRight.setTextColor(context.getResources().getColor(R.color.orange));	
			}
			holder.tvValue.setText(info.getSleepTimerContent());
			
			holder.llBg.setBackgroundResource(R.drawable.list_item_1);
			
			// A new listener is attached on every bind and captures this row's info, position and
			// holder. A recycled view therefore always acts for the item it currently shows.
			holder.llBg.setOnTouchListener(new View.OnTouchListener() 
			{
				/* ListView Touch 이벤트 */
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{					
					log.print("125 [AdapterSleepTimer:setOnTouchListener] onTouch : " + DBParser.EventName(event.getAction()));
					
					// A down gives immediate feedback (haptic beep and pressed background) and
					// records the row. It reaches SleepTimerMain only through the delayed post
					// from btnDownEvent.
					if(event.getAction() == MotionEvent.ACTION_DOWN) 
					{
						TCApp.getInstance().getTCCore().PlayHapticBeep();
						v.setBackgroundResource(R.drawable.list_item_press);						
						m_nDownListIndex = info.getSleepTimerId();							
						m_bBtnDown = true;						
						m_bDownEvent = false;
						
						m_Holder = rowHolder;
						SelectedPos = position;				
						
						btnDownEvent(v, event, info, position);
						
						return true;						
					}
					
					// A cancel clears the down flag, then falls through so the cancel itself is
					// still forwarded to SleepTimerMain.
					if(event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						m_bBtnDown = false;
						v.setBackgroundResource(R.drawable.list_item_1);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP) 
					{
						v.setBackgroundResource(R.drawable.list_item_1);
						// A release with no matching down is consumed without reaching
						// SleepTimerMain.
						if(m_bBtnDown == false)
							return true;
						
						btnUpEvent(v, event, info, position);
						return true;
					}
					// Moves and any other actions go straight to SleepTimerMain.
					pMain.osTouch(v, event);
					return true;
				}				
			});
			
				holder.tvLeft.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_second_line_1_new))));
				holder.tvTitle.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_top_line_1_new))));
				holder.tvStatus.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_second_line_1_new))));
				holder.tvRight.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_second_line_1_new))));
		}
			holder.llBg.setLayoutParams(listHeightparam);
		return view;
	}
	
	// holder of the row last bound in getView
	ViewHolderItemType2 holderSub = null;
		
	/**
	 * Views of one row, cached in the row's tag so findViewById runs only when the row is
	 * inflated.
	 */
	class ViewHolderItemType2
	{
		public LinearLayout    llBg;
		public TextView 	   tvTitle;
		public TextView        tvLeft;
		public TextView        tvStatus;
		public TextView        tvRight;
		public TextView        tvValue;
	}
	
	/****************************************************************
	 *   btnUpEvent
	 *****************************************************************/
	void btnUpEvent(View v, MotionEvent event, ClassSleepTimerInfo info, int position)
	{
		log.print("175 [AdapterSleepTimer:btnUpEvent] position:" + position + " SelectedPos:" + SelectedPos);
		
		log.print("[K14] 179 [AdapterSleepTimer:btnUpEvent] Process ACTION_DOWN osActivity.onTouch!");
		// A release on a row other than the last one pressed does nothing, and any delayed down
		// stays pending.
		if (SelectedPos != position){
			return ;
		} 
		
		// Drops the delayed down if it has not fired yet. Together with the check below,
		// SleepTimerMain receives exactly one down per gesture.
		btnHandler.removeMessages(0);
		
		if(!m_bDownEvent)
		{
			log.print("[K14] 179 [AdapterSleepTimer:btnUpEvent] Process ACTION_DOWN osActivity.onTouch!");
			// In a quick tap the live event is relabelled as a down, so SleepTimerMain sees the
			// press before the release.
			event.setAction(MotionEvent.ACTION_DOWN);
			pMain.osTouch(v, event);
		}
		
		event.setAction(MotionEvent.ACTION_UP);
		
		// MotionEvent.obtain makes a copy because the framework recycles the original after
		// dispatch, and UpHandler reads the event later.
		ClassMSGViewInfo info2 = new ClassMSGViewInfo(v, MotionEvent.obtain(event), R.drawable.list_item_1, info);
		
		// The release is posted rather than handled inline, so it reaches SleepTimerMain after the
		// current touch dispatch returns.
		Message msg = Message.obtain(UpHandler, 0, info2);
		msg.arg1 = position;
		UpHandler.sendMessage(msg);
		
	}
	
	Handler UpHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				log.print("[AdapterPowerMenu:UpHandler] position:" + msg.arg1);
				
				// A release already handled, or a cancelled gesture, leaves the flag false and
				// stops here.
				if(m_bBtnDown==false)
					return;
				
				ClassMSGViewInfo info3 = (ClassMSGViewInfo)msg.obj;
				
				// The flag is cleared before forwarding, so a second queued release stops at the
				// check above.
				m_bBtnDown = false;
								
				m_Holder.llBg.setBackgroundResource(R.drawable.list_item_1);
		    	
				pMain.osTouch(info3.view, info3.event);
				
				// Opens the minute picker for the timer id captured on down.
				pMain.mSleepTimerModule.updatePopupFragment(new SleepTimerSelectTime(pMain, m_nDownListIndex));
			}
			catch(Exception e)
	        {
	            e.printStackTrace();
	        }
		}
	};
	
	/****************************************************************
	 *   btnDownEvent
	 *****************************************************************/
	private void btnDownEvent(View v, MotionEvent event, ClassSleepTimerInfo info, int position)
	{
		log.print("175 [AdapterSleepTimer:btnDownEvent] m_bBtnDown:" + m_bBtnDown);
		
		// The event is copied because btnHandler reads it 100 ms after onTouch has returned.
		ClassMSGViewInfo info2 = new ClassMSGViewInfo(v, MotionEvent.obtain(event), R.drawable.additional_btn_press, info);
		
		Message msg = Message.obtain(btnHandler, 0, info2);
		msg.arg1 = position;
		// The 100 ms delay lets a quick tap's release remove this post in btnUpEvent.
		btnHandler.sendMessageDelayed(msg, 100);
	}	
	
	Handler btnHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Skips if the touch was cancelled or already released within the delay.
			if(m_bBtnDown==false)
				return;
			
			ClassMSGViewInfo info3 = (ClassMSGViewInfo)msg.obj;
			
			if(info3.event.getAction()!=MotionEvent.ACTION_DOWN)
				return;
			
			// Tells btnUpEvent that SleepTimerMain already has the down.
			m_bDownEvent = true;
	
			info3.view.setBackgroundResource(R.drawable.list_item_press);		
			
			pMain.osTouch(info3.view, info3.event);
			
			pMain.mCore.PlayHapticBeep();
		}
	};
}
