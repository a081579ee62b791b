/*
 * Shows each alarm clock as a list row and turns touches on the row and on its edit button into
 * calls on the alarm module. getView binds the row views and keeps two parallel per-position
 * lists: the row's holder and its latest non-move touch action. The touch listeners write that
 * action and start an UpdateViewTask, which polls it every 100 ms in the background to time haptic
 * beeps, then restores the pressed visuals on the UI thread once the touch ends. A row release
 * reaches the module 200 ms later through btnUpHandler, while an edit-button release reaches it at
 * once.
 */
package com.bratevo.tcandroid.module.alarm.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.alarm.AlarmMainModule;
import com.bratevo.tcandroid.module.alarm.data.ClassAlarmClockInfo;

import java.util.ArrayList;

public class AdapterAlarmClock extends ArrayAdapter<ClassAlarmClockInfo>{

	private Context context = null;
	private ArrayList<ClassAlarmClockInfo> items = null;
	private Typeface face = null;
	private Typeface boldFace = null;
	private AlarmMainModule pMain = null;
    /**
     * Both lists are indexed by list position and grow together, one entry per position, when
     * getView reaches a position past their end.
     */
    private ArrayList<ViewHolderAlarmClockInfo> m_arrHolder = new ArrayList<ViewHolderAlarmClockInfo>();
    private boolean bAbleTouch = true;
    private ArrayList<Integer> arrEvent = new ArrayList<Integer>();
    /**
     * Last touch event seen by any row background listener, shared by all rows; btnUpHandler
     * reuses it as the UP event it forwards.
     */
    private MotionEvent m_event = null;
    /**
     * Row height in pixels from the latest getView call; every call rewrites it.
     */
    public int height = 0;
    private int ilistPadding = 50;
    public LinearLayout.LayoutParams listHeightparam = null;
	
	public AdapterAlarmClock(Context context, int textViewResourceId, ArrayList<ClassAlarmClockInfo> items, AlarmMainModule pMain) {
		
		super(context, textViewResourceId, items);

		this.context = context;		
		this.items = items;
		face = ClassCommon.getFont(context);
		boldFace = ClassCommon.getBoldFont(context);
		this.pMain = pMain;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		
		View view = convertView;

		// Only a freshly inflated row gets a new holder; a recycled convertView brings the holder
		// attached by setTag, which may have served another position before.
		if (view == null) {
			
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = vi.inflate(R.layout.alarm_clock_list_row, null);

			final ViewHolderAlarmClockInfo viewHolder		= new ViewHolderAlarmClockInfo();
			viewHolder.llBg			= (LinearLayout) view.findViewById(R.id.ll_bg);
			viewHolder.tvName		= (TextView) view.findViewById(R.id.tv_alarm_name);
			viewHolder.tvTime		= (TextView) view.findViewById(R.id.tv_alarm_time);
			viewHolder.tvStatus		= (TextView) view.findViewById(R.id.tv_alarm_status);
			viewHolder.iBtnEdit		= (ImageButton) view.findViewById(R.id.ibtn_edit);
			
			view.setTag(viewHolder);
			
		}

		// Fallback used only when the item is null; a non-null item replaces it below.
		height = (int) (0.8 * TCApp.getMainBarHeight());
		
		
		final ClassAlarmClockInfo item = items.get(position);
		
		final ViewHolderAlarmClockInfo viewHolder = (ViewHolderAlarmClockInfo) view.getTag();
		
		// A position past the current size first pads both lists up to it with empty slots.
		while(position > m_arrHolder.size()){
			m_arrHolder.add(null);
			arrEvent.add(0);
		}
		// At exactly the end a new slot is appended with event 0 (ACTION_DOWN); otherwise only the
		// holder in the existing slot is replaced, and the recorded event for that position is
		// kept.
		if(position == m_arrHolder.size()){
			m_arrHolder.add(viewHolder);
			arrEvent.add(0);
		}    
		else
			m_arrHolder.set(position, viewHolder);
		
		if (null != item) {
						
			// Rows split the list height evenly, e.g. a 1000 px list with a list count of 5 gives
			// 200 px rows; landscape instead scales the main bar height by 370/REFERENCE_HEIGHT
			// and truncates it before the integer division.
			if(TCApp.isOrientationLandscape()){
				height = (int) (TCApp.getMainBarHeight() * (370.0/TCApp.REFERENCE_HEIGHT)) / context.getResources().getInteger(R.integer.layout_popup_list_count);
			}else{
				height = viewGroup.getHeight() / context.getResources().getInteger(R.integer.layout_popup_list_count);
			}
			
			// The padding resource is in dp and is converted to pixels for the screen density, so
			// at density 2 a padding of 10 gives 20 px and a 200 px row gets a 180 px background.
			float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.layout_popup_list_padding), context.getResources().getDisplayMetrics());
			viewHolder.llBg.getLayoutParams().height = (int) (height-padding);
			
			
			viewHolder.tvName.setText(item.getAlarmClockName());
			viewHolder.tvName.setTypeface(boldFace);
			viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.yellow));

			viewHolder.tvStatus.setText(item.getAlarmClockStatus());
			viewHolder.tvStatus.setTypeface(face);
			
			viewHolder.tvTime.setTypeface(face);
			// A negative hour or minute shows no time. Otherwise the minute is zero-padded and the
			// hour is not, so hour 7, minute 5 and pm give "7:05 pm".
			if(item.getHour() >= 0 && item.getMin() >= 0)
			{
				String Tail = "";
				if(item.isPm())
					Tail = "pm";
				else
					Tail = "am";
				
				String Min = String.format("%02d", item.getMin());
				viewHolder.tvTime.setText(item.getHour() + ":" + Min + " " + Tail);
			}
			else
				viewHolder.tvTime.setText("");
			
			if(item.isAlarmClockOn())
				viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.green));
			else
				viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.red));

			
			viewHolder.llBg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
	            	// Moves are not recorded, so a slot keeps ACTION_DOWN while the finger drags
	            	// and UpdateViewTask keeps counting toward its beep.
	            	if (event.getAction() != MotionEvent.ACTION_MOVE){
	            		arrEvent.set(position, event.getAction());
	            	}
	            	m_event = event;

		            if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            	// Type 0 marks the row background; it selects the beep rule in the task
		            	// and which view onPostExecute restores.
		            	new UpdateViewTask().execute(position, 0);
		        		v.setBackgroundResource(R.drawable.list_item_press);
		    		} else if (event.getAction() == MotionEvent.ACTION_UP) { 
		    			
		            	// for Scroll touch model
		    			Message msg = new Message();	
		    			msg.arg1 = position;
		    			msg.obj = v;
		    			// The module learns of the release only after 200 ms, from btnUpHandler,
		    			// not from this listener.
		    			btnUpHandler.sendMessageDelayed(msg, 200);
		    			
		    			viewHolder.llBg.setBackgroundResource(R.drawable.list_item_1);
		    		} else if(event.getAction() == MotionEvent.ACTION_CANCEL){
		    			v.setBackgroundResource(R.drawable.list_item_press);
		    		}
		            
		            // Returning true consumes the gesture, so this listener keeps receiving the
		            // MOVE, UP and CANCEL events that follow the press.
		            return true;
				}
			});
			
			viewHolder.iBtnEdit.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {

	            	if (event.getAction() != MotionEvent.ACTION_MOVE){
	            		arrEvent.set(position, event.getAction());
	            	}
		            if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            	// The edit button beeps at once on press, because the task never beeps for
		            	// type 1.
		            	pMain.mCore.PlayHapticBeep();
		            	new UpdateViewTask().execute(position, 1);
		            	
		    		} else if (event.getAction() == MotionEvent.ACTION_UP) { 
		    			viewHolder.iBtnEdit.setImageResource(R.drawable.button_edit_normal);
		    			 
		    			 // Unlike the row, the edit button passes its real UP event straight to
		    			 // the module.
		    			 pMain.onTouch(v, event, position);
		            } else if(event.getAction() == MotionEvent.ACTION_CANCEL){
		            	viewHolder.iBtnEdit.setImageResource(R.drawable.button_edit_normal);
		    		}

		            return true;
				}
			});
			
			viewHolder.tvName.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_top_line_1_new))));
			viewHolder.tvTime.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_second_line_1_new))));
			viewHolder.tvTime.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolder.tvStatus.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_second_line_1_new))));
			
			// Each bind sets the unpressed drawable, so a recycled view does not keep the pressed
			// look.
			viewHolder.llBg.setBackgroundResource(R.drawable.list_item_1);
			
		}
		
		return view;
		
	}
	
	
	/**
	 * using this handler for UP btn touch model
	 * to scroll list, btn is pressed
	 */
	private Handler btnUpHandler = new Handler() {
		public void handleMessage(Message msg) {
			try{
				int position = msg.arg1;
				View v = (View) msg.obj;
				// The event comes from m_event, not from the message, and its action is forced to
				// ACTION_UP before forwarding; any exception, including a null m_event, is printed
				// and dropped.
				MotionEvent event = m_event;
				
				event.setAction(MotionEvent.ACTION_UP);	
				
				pMain.onTouch(v, event, position);
				
			    super.handleMessage(msg);
			} catch(Exception e){
				e.printStackTrace();
			}
				
		}
	};
	
	class ViewHolderAlarmClockInfo {
		
		LinearLayout llBg		= null;
		TextView tvName			= null;
		TextView tvTime			= null;
		TextView tvStatus		= null;
		ImageButton iBtnEdit	= null;
		
	}	
	
	/**
	 * Blocks the calling thread, here the task's background thread; an interrupt only prints its
	 * trace and ends the wait early.
	 */
	private void sleep(long waitTime){
    	
		try {
			Thread.sleep(waitTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	
	}
	
    public void setAbleTouch(boolean bTouch){
    	bAbleTouch = bTouch;
    }
    
    /**
     * Values passed as the task's second parameter; onPostExecute switches on them to pick the
     * view to restore.
     */
    private final int TYPE_BG_BUTTON = 0;
    private final int TYPE_EDIT_BUTTON = 1;

    // Polls the recorded touch state of a row until it is released or cancelled
    private class UpdateViewTask extends AsyncTask<Integer, Integer, int[]>{
 
    	@Override
		protected int[] doInBackground(Integer... params) {
			
    	  	int position= params[0];
    	  	int type = params[1];
        	int[] result = new int[]{position, type};
        	boolean bContinue = false;
        	int count = 0;
        	boolean bBeep = false;
        	
        	// Each pass waits 100 ms, then reads the slot the listener writes. Still down on the
        	// pass where count is 3, about 400 ms after the press, it publishes progress and, for
        	// the row only, beeps once. Up ends the loop, beeping first only if the row has not
        	// beeped yet; cancel or any other action ends it silently.
        	while(!bContinue){
        		
        		sleep(100);
        		
        		int arrEventData = arrEvent.get(position);
        		
        		if(arrEventData==MotionEvent.ACTION_DOWN){
        			if(count == 3){
        				publishProgress(position, type);
        				if(type == TYPE_BG_BUTTON){
        					pMain.mCore.PlayHapticBeep();
        					bBeep = true;
        				}
        			}
        		}else if(arrEventData == MotionEvent.ACTION_UP){
        			if(!bBeep && type == TYPE_BG_BUTTON)
        				pMain.mCore.PlayHapticBeep();
        			
        			publishProgress(position, type);
        			
        			// Delays onPostExecute, and so the reset of the pressed look, by another 100
        			// ms.
        			sleep(100);
        			
        			bContinue = true;
        		}else{
            		
            		bContinue = true;
            		
        		}
        		
        		count++;
        	}
        	
        	return result;
    	}
    	
    	@Override
    	protected void onPostExecute(final int[] result){
    		
    		 final int position = result[0];
    		 
    		 switch (result[1]) {   		 
				case TYPE_BG_BUTTON:
					// Runs on the UI thread and looks the holder up by position, then
					// notifyDataSetChanged rebinds the visible rows.
					m_arrHolder.get(position).llBg.setBackgroundResource(R.drawable.list_item_1);
					break;
					
				case TYPE_EDIT_BUTTON:
					m_arrHolder.get(position).iBtnEdit.setImageResource(R.drawable.button_edit_normal);
					break;
					
				default:
					break;
    		 }
    		 
    		 notifyDataSetChanged();
    		 
    		 super.onPostExecute(result);
    	}
    	
    	@Override
		protected void onProgressUpdate(Integer... values) {
    		// Unpacks the values but changes no view.
    		int position = values[0];
    		int type = values[1];
    		
			super.onProgressUpdate(values);
		}
    	
    }	
	
}
