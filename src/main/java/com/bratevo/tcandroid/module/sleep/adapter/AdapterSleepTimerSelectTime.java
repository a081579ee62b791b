/*
 * Lists sleep durations in minutes, with -1 shown as the entry that turns the timer off, and
 * passes row touches to SleepTimerSelectTime together with the row position. A down records the
 * row and posts a copy of the event to btnHandler 100 ms later. A release on the same row cancels
 * that post, sends a made-up down if the delayed one never ran, then posts the release to
 * UpHandler. The flags m_bBtnDown and m_bDownEvent, with SelectedPos and m_Holder, carry the
 * gesture from one step to the next.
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
import com.bratevo.tcandroid.module.sleep.SleepTimerSelectTime;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class AdapterSleepTimerSelectTime extends ArrayAdapter<Integer>
{
	
	private static final Logger log = new Logger("AdapterSleepTimerSelectTime", Logger.Levels.DEBUG);
	
	private Context context = null;
	private ArrayList<Integer> items = null;
	
	private Typeface face = null;
	private SleepTimerSelectTime pMain = null;
	
	/**
	 * Set on down. A release is only acted on while it is true, and UpHandler clears it after
	 * forwarding the release.
	 */
	boolean m_bBtnDown = false;
	boolean m_bDownEvent = false;
	
    int m_nMoveCnt = 0;
	/**
	 * Position of the last row pressed. btnUpEvent ignores a release on any other row.
	 */
	int SelectedPos = -1;
	
	ViewHolderItemTypeBasic2 m_Holder = null;
	
	/**
	 * While false, onTouch consumes every event without acting on it.
	 */
	private boolean bAbleTouch = true;
	
	public int height = 0; 
	public LinearLayout.LayoutParams listHeightparam  = null; 
	
	public AdapterSleepTimerSelectTime(Context context, int view, ArrayList<Integer> list, SleepTimerSelectTime p)
	{
		super(context, view, list);
		this.context = context;
		items = list;

		face = ClassCommon.getBoldFont(context);
		pMain = p;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		ViewHolderItemTypeBasic2 holder = null;
		
		// A holder is created only together with a new view. A recycled view gets its holder back
		// from the tag further down.
		if (view == null) 
		{
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.sleeptimer_module_overlay_out_list_row, null);

			holder = new ViewHolderItemTypeBasic2();

			holder.llBg = (LinearLayout) view.findViewById(R.id.ll_bg);
			
			holder.tvTitle = (TextView)view.findViewById(R.id.tv_out_title);
			holder.tvTitle.setTypeface(face);
			
			view.setTag(holder);
		}
				
		
		// Rows use the same sizing as the timer list: a 1000 px bar and 5 rows give 140 px before
		// padding. In landscape the bar is scaled by 370/REFERENCE_HEIGHT instead, and the padding
		// is the same in both orientations.
		double layout_height = (double)TCApp.getMainBarHeight();
		double list_count = context.getResources().getInteger(R.integer.layout_popup_list_count);

		layout_height *= 0.7;

		int height      = (int) (layout_height/list_count);
		
		if(TCApp.isOrientationLandscape())
		{
			layout_height = (double)TCApp.getMainBarHeight() * ((370.0 / TCApp.REFERENCE_HEIGHT));
			height      = (int) (layout_height/(double)context.getResources().getInteger(R.integer.layout_popup_list_count));
		}
		
		float list_padding = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.layout_popup_list_padding), context.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams listHeightparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(height-list_padding));

		int info = items.get(position);

		// Seeds m_Holder, so UpHandler has a holder before the first down.
		if(m_Holder == null)
			m_Holder = (ViewHolderItemTypeBasic2) view.getTag();
		holder = (ViewHolderItemTypeBasic2) view.getTag();	
		
		// -1 marks the entry that switches the timer off, and any other value is shown as minutes.
		if(info == -1)
			holder.tvTitle.setText("Turn OFF Sleep Timer");
		else
			holder.tvTitle.setText(info + " Minutes");
		holder.tvTitle.setTextColor(context.getResources().getColor(R.color.yellow));

		holder.tvTitle.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_top_line_1))));

		{			
			final int info2 = info;
			final ViewHolderItemTypeBasic2 rowHolder = holder;
			
			// A new listener on each bind captures this row's value, position and holder.
			holder.llBg.setOnTouchListener(new View.OnTouchListener() 
			{				
				/* ListView Touch 이벤트 */
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{					
					log.print("98 [AdapterSleepTimerSelectTime:onTouch] event:" + DBParser.EventName(event.getAction()));
					if(!bAbleTouch)
						return true;
					// A down changes nothing on screen here. The pressed look comes from
					// btnHandler or, for a quick tap, from btnUpEvent.
					if(event.getAction() == MotionEvent.ACTION_DOWN) 
					{
						m_bBtnDown = true;
						m_nMoveCnt = 0;
						SelectedPos = position;
						
						m_bDownEvent = false;
						
						m_Holder = rowHolder;
						
						btnDownEvent(v, event, info2, position);
						
						return true;						
					}
					else if(event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						// A cancel resets the row's background, then falls through so the cancel
						// is forwarded to SleepTimerSelectTime.
						m_bBtnDown = false;
						v.setBackgroundResource(R.drawable.list_button);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP) 
					{
						if(m_bBtnDown == false)
							return true;
						
						btnUpEvent(v, event, info2, position);						
						return true;
					}
					// Moves and other actions pass straight through with the row position.
					pMain.osTouch(v, event, position);
					return true;
				}				
			});			

		}
		
		holder.llBg.setLayoutParams(listHeightparam);
		return view;
	}

	class ViewHolderItemTypeBasic2
	{
		public LinearLayout llBg;
		public TextView tvTitle;
		public TextView tvValue;
	}
	
	
	/****************************************************************
	 *   btnDownEvent
	 *****************************************************************/
	private void btnDownEvent(View v, MotionEvent event, int info, int position)
	{
		log.print("175 [AdapterSleepTimer:btnDownEvent] m_bBtnDown:" + m_bBtnDown);
		
		ClassMSGViewInfo info2 = new ClassMSGViewInfo(v, MotionEvent.obtain(event), R.drawable.list_button_press, info);
		
		Message msg = Message.obtain(btnHandler, 0, info2);
		msg.arg1 = position;
		// The 100 ms delay gives a quick tap time to remove this post from btnUpEvent.
		btnHandler.sendMessageDelayed(msg, 100);
	}	
	
	Handler btnHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Stops if the touch was cancelled or released before the delay ran out.
			if(m_bBtnDown==false)
				return;
			
			ClassMSGViewInfo info3 = (ClassMSGViewInfo)msg.obj;
			
			if(info3.event.getAction()!=MotionEvent.ACTION_DOWN)
				return;
			
			m_bDownEvent = true;
	
			info3.view.setBackgroundResource(R.drawable.list_button_press);		
			
			pMain.osTouch(info3.view, info3.event, msg.arg1);
			
			pMain.mCore.PlayHapticBeep();
		}
	};
	
	/****************************************************************
	 *   btnUpEvent
	 *****************************************************************/
	void btnUpEvent(View v, MotionEvent event, int info, int position)
	{
		if (SelectedPos != position){
			return ;
		} 
		
		// Drops a pending delayed down, so the down is forwarded only once.
		btnHandler.removeMessages(0);
		
		if(!m_bDownEvent)
		{
			log.print("[K14] 179 [AdapterSleepTimer:btnUpEvent] Process ACTION_DOWN osActivity.onTouch!");
			event.setAction(MotionEvent.ACTION_DOWN);
			
			// The pressed look is applied here because a quick tap never reached btnHandler.
			m_Holder.llBg.setBackgroundResource(R.drawable.list_button_press);
			pMain.osTouch(v, event, position);
		}
		
		event.setAction(MotionEvent.ACTION_UP);
		
		// The copy outlives this dispatch, since the framework recycles the original event.
		ClassMSGViewInfo info2 = new ClassMSGViewInfo(v, MotionEvent.obtain(event), R.drawable.list_button, info);
		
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
				log.print("175 [AdapterSleepTimerSelect:UpHandler] position:" + msg.arg1);
				
				ClassMSGViewInfo info3 = (ClassMSGViewInfo)msg.obj;
				
				// Unlike the timer list, there is no m_bBtnDown check here, so the release is
				// forwarded whenever the message arrives.
				m_Holder.llBg.setBackgroundResource(R.drawable.list_button);
				
				// Sets the picker's own m_bDownEvent before the release reaches its osTouch.
				pMain.m_bDownEvent = true;
				
				pMain.osTouch(info3.view, info3.event, msg.arg1);
				
				m_bBtnDown = false;
			}        
			catch(Exception e)
	        {
	            e.printStackTrace();
	        }
		}
	};
}
