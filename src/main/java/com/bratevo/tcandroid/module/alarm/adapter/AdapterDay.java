/*
 * Shows one checkable row per day and toggles each day's checked flag according to how long it is
 * touched. getView binds each row, sizes its background, and keeps per-position lists of holders
 * and of the last non-move touch action. The row listener records every such action and starts an
 * UpdateViewTask on press. That task polls the recorded action every 100 ms in the background,
 * asks onProgressUpdate to toggle the flag on release or after a long hold, and then restores the
 * row and its check image in onPostExecute. arrEvent is locked on itself because the task reads it
 * off the UI thread.
 */
package com.bratevo.tcandroid.module.alarm.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import com.bratevo.tcandroid.module.alarm.AlarmMainModule;
import com.bratevo.tcandroid.module.alarm.data.ClassDayInfo;

import java.util.ArrayList;

public class AdapterDay extends ArrayAdapter<ClassDayInfo>{

	private Context context = null;
	private ArrayList<ClassDayInfo> items = null;
	private Typeface boldFace = null;
	private AlarmMainModule pMain;
    private ArrayList<ViewHolderCheckType1> m_arrHolder = new ArrayList<ViewHolderCheckType1>();
    private boolean bAbleTouch = true;
    private ArrayList<Integer> arrEvent = new ArrayList<Integer>();
    public LinearLayout.LayoutParams listHeightparam = null;
    public int height = 0;

	public AdapterDay(Context context, int textViewResourceId, ArrayList<ClassDayInfo> items, AlarmMainModule pMain){
		
		super(context, textViewResourceId, items);
		
		this.context = context;		
		this.items = items;
		boldFace = ClassCommon.getBoldFont(context);
		this.pMain = pMain;		
		
	}
		
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup){
		
		View view = convertView;

		if (view == null) {
			
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = vi.inflate(R.layout.overlay_check_list_row, null);

			ViewHolderCheckType1 viewHolder	= new ViewHolderCheckType1();
			viewHolder.llBg = (LinearLayout) view.findViewById(R.id.ll_bg);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);				
			viewHolder.imgChk = (ImageView) view.findViewById(R.id.img_chk);

			view.setTag(viewHolder); 
			
		}
		
		// Rows split the list height evenly, e.g. a 1000 px list and a count of 5 give 200 px;
		// landscape replaces this with the main bar height scaled by 370/REFERENCE_HEIGHT,
		// truncated before the integer division.
		int cellCount = context.getResources().getInteger(R.integer.layout_popup_list_count);
		int mheight = viewGroup.getHeight() / cellCount;
		if(TCApp.isOrientationLandscape()){
			
			mheight = (int) (TCApp.getMainBarHeight() * (370.0/TCApp.REFERENCE_HEIGHT)) / cellCount;
		}
				
		// The padding is in dp and is converted to pixels for the density. The resulting height is
		// applied to the background at the end even when the item is null.
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.layout_popup_list_padding), context.getResources().getDisplayMetrics());
		int value = (int) (mheight-padding);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, value);		
		
		final ClassDayInfo item = items.get(position);
		
		final ViewHolderCheckType1 viewHolder = (ViewHolderCheckType1) view.getTag();
		
	    // m_arrHolder and arrEvent stay in step by position. A new slot starts at 0, which is
	    // ACTION_DOWN. A first request beyond the end pads both lists up to that position.
	    while (position > m_arrHolder.size()){
	    	m_arrHolder.add(null);
	    	synchronized (arrEvent) { arrEvent.add(0); }
	    }
	    // Replacing an existing slot keeps its recorded event; only a newly appended slot starts
	    // at ACTION_DOWN.
	    if (position == m_arrHolder.size()){
	    	m_arrHolder.add(viewHolder);
	    	synchronized (arrEvent) {
	    		arrEvent.add(0);
	    	}
	    }    
	    else
	    	m_arrHolder.set(position, viewHolder);	    	
	    
		if (null != item) {
			
			// The name comes from the item's day id, and the check image mirrors the item's flag.
			viewHolder.tvName.setText(ClassCommon.getDayName(item.getDayId(), true));
			viewHolder.tvName.setTypeface(boldFace);
			
			getCheckStatus(viewHolder, item.isChecked());
			
			viewHolder.llBg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
	            	// Moves are left out, so a drag keeps the slot at ACTION_DOWN and the hold
	            	// keeps counting.
	            	if (event.getAction() != MotionEvent.ACTION_MOVE){
	            		synchronized (arrEvent) {
	            			arrEvent.set(position, event.getAction());
	            		}
	            	}
					
		            if (event.getAction() == MotionEvent.ACTION_DOWN) {

		            	// Only the press is handled here; the running task sees the release or
		            	// cancel through arrEvent.
		            	new UpdateViewTask().execute(position);
		            	
		    		}
		            
		            // Consuming the gesture keeps later UP and CANCEL events coming to this
		            // listener.
		            return true;
				}
			});
			
			viewHolder.tvName.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_top_line_1))));
			viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolder.llBg.setBackgroundResource(R.drawable.list_item);
			
		}
		viewHolder.llBg.setLayoutParams(lp);
		
		return view;
		
	}
	

	
	public class ViewHolderCheckType1 {
		
		public LinearLayout llBg	= null;
		public TextView tvName		= null;
		public ImageView imgChk		= null;
		
	}
	
	/**
	 * Picks the checked or unchecked drawable from the flag passed in and reads no other state.
	 */
	private void getCheckStatus(ViewHolderCheckType1 viewHolder, boolean isChecked){
		
		if(isChecked)
			viewHolder.imgChk.setImageResource(R.drawable.list_checked);
		else
			viewHolder.imgChk.setImageResource(R.drawable.list_unchecked);
		
	}
	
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
	
    // Polls the recorded touch state of a row and toggles its check on release or long press
    private class UpdateViewTask extends AsyncTask<Integer, Integer, Integer>{
    	   
    	@Override
		protected Integer doInBackground(Integer... params) {
    	  	int position = params[0];
        	boolean bContinue = false;
        	int count = 0;
        	boolean bBeep = false;

        	// The pass count times a hold: at count 3 (about 400 ms) a still-down row shows the
        	// pressed drawable and beeps; at count 10 (about 1.1 s) it toggles and stops, so a
        	// later release toggles nothing more. A release toggles once and beeps only if the 400
        	// ms beep has not happened; a cancel stops with no toggle.
        	while(!bContinue){
        		
        		try {
        			Thread.sleep(100);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
        		
        		int arrEventData;
        		synchronized (arrEvent) {
        			arrEventData = arrEvent.get(position);
        		}
        		
        		if(arrEventData==MotionEvent.ACTION_DOWN){
        			if(count == 3){
        				publishProgress(position);	//show too long
        				pMain.mCore.PlayHapticBeep();
        				bBeep = true;
        			}
        			
        			if(count == 10){
        				publishProgress(position, 1);
        				bContinue = true;
        			}
        		}else if(arrEventData == MotionEvent.ACTION_UP){
        			if(!bBeep)
        				pMain.mCore.PlayHapticBeep();
        			
    				// The check is changed in onProgressUpdate on the UI thread. onPostExecute reads it
    				// on the UI thread.
    				
        			publishProgress(position, 1);

        			bContinue = true;
        		}else{        			      		
        			bContinue = true;        			
        		}
        		count++;
        	}
        	
        	// Only the position is returned; onPostExecute reads the outcome from the item itself.
        	return position;
    	}
    	
    	@Override
    	protected void onPostExecute(Integer result){
    		
    		 final int position = result;
    		 // Restores the idle background and redraws the check from the item's flag, which
    		 // onProgressUpdate may just have toggled; notifyDataSetChanged then rebinds the
    		 // visible rows.
    		 m_arrHolder.get(position).llBg.setBackgroundResource(R.drawable.list_item);
    		 getCheckStatus(m_arrHolder.get(position), items.get(position).isChecked());
    		 notifyDataSetChanged();
    		 super.onPostExecute(result);
    	}
    	
    	@Override
		protected void onProgressUpdate(Integer... values) {
    		
			int position = values[0];
			m_arrHolder.get(position).llBg.setBackgroundResource(R.drawable.list_button);
			// A second value requests a toggle, and a single value only shows the pressed
			// background; e.g. progress (2, 1) flips a checked item at position 2 to unchecked.
			if(values.length > 1){
				if(items.get(position).isChecked())
					items.get(position).setChecked(false);
				else
					items.get(position).setChecked(true);
			}
			
			super.onProgressUpdate(values);
		}
    	
    }		
	
}
