/*
 * Binds a list of ClassEventInfo records to two-line rows. The first line shows the event name and
 * the second shows a schedule or status text built by getOccurrence. That text is colored by the
 * m_EventState value getOccurrence leaves behind, so the two must run in that order for each row.
 * Touches go through a press-detection path: ACTION_DOWN arms a 300 ms Timer whose task sets
 * isDown and the pressed background through handler, and later MOVE, CANCEL and UP events are
 * forwarded to pMain.osTouch depending on whether that timer already fired. m_arrHolder and
 * arrEvent keep per-position holders and states that UpdateViewTask polls on a background thread.
 */
package com.bratevo.tcandroid.module.event.adapter;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.ClassMSGViewInfo;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.event.EventMainList;
import com.bratevo.tcandroid.module.event.data.ClassEventInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class AdapterEvent extends ArrayAdapter<ClassEventInfo> {

	private static final Logger log = new Logger("AdapterEvent", Logger.Levels.DEBUG);
	
	private Context context = null;
	private ArrayList<ClassEventInfo> items = null;
	private Typeface face = null;
	private Typeface boldFace = null;
	private EventMainList pMain = null;
	/**
	 * Written by getOccurrence and read by getView straight after. 0 means unset, and 1 to 5
	 * select the second-line color.
	 */
	int		m_EventState = 	0;
	final int EVENT_NOT_SCHUDULED =	1;
	final int EVENT_POSTPONED = 		2;
	final int EVENT_CURRENT_RUNNING=3;
	final int EVENT_WILL_OCURR = 	4;
	final int EVENT_NORMAL =		5;
	
	public int width = 0, height = 0;
	/**
	 * Rebuilt on every getView call and applied to that row's llBg, so it holds the most recently
	 * computed row height.
	 */
	public LinearLayout.LayoutParams listHeightparam = null;
	
	public AdapterEvent(Context context, int textViewResourceId, ArrayList<ClassEventInfo> objects, EventMainList pMain) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		this.face = ClassCommon.getFont(this.context);
		this.boldFace = ClassCommon.getBoldFont(this.context);
		this.pMain = pMain;
	}
	
	/**
	 * Replaces only the list that getView reads. The list handed to the ArrayAdapter constructor
	 * is kept by the superclass, but getCount follows this list.
	 */
	public void updateAdapterData(ArrayList<ClassEventInfo> objects){
		this.items = objects;
	}
	
	@Override
	public int getCount() {
		// Counts the list set by the constructor or by updateAdapterData, so after
		// updateAdapterData the row count follows the new list.
		return items.size();
	}
	
	/**
	 * Holder last bound at each position, indexed by position. A holder is appended only when its
	 * position equals the current size, so positions must first be seen in order from 0.
	 */
	private ArrayList<ViewHolderItemTypeBasic2> m_arrHolder = new ArrayList<ViewHolderItemTypeBasic2>();
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		
		// Views are inflated and set up only for a new row. A recycled row reuses the holder in
		// its tag and keeps the fonts and title color set here.
		if (row == null) {
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.event_module_overlay_in_two_line_list_row, null);
			
			ViewHolderItemTypeBasic2 newHolder = new ViewHolderItemTypeBasic2();
			newHolder.llBg = (LinearLayout)row.findViewById(R.id.ll_bg);
			newHolder.tvTitle = (TextView)row.findViewById(R.id.tv_in_title);
			newHolder.tvTitle.setTypeface(boldFace);
			newHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.yellow));
			newHolder.tvValue = (TextView)row.findViewById(R.id.tv_in_value);
			newHolder.tvValue.setTypeface(face);
			
			row.setTag(newHolder);
		} 
		
		
		// Row height is a share of the main bar height: 420 units of REFERENCE_HEIGHT in landscape
		// and 700 in portrait, divided by layout_popup_list_count. For example, with mainBarHeight
		// equal to REFERENCE_HEIGHT and a count of 7, portrait gives 700 / 7 = 100 px, and the dp
		// padding is subtracted below.
		int mainBarHeight = TCApp.getMainBarHeight();
		int idx = context.getResources().getInteger(R.integer.layout_popup_list_count);
		int itemHeight = 0;
		if (TCApp.isOrientationLandscape()) {
			itemHeight = (int)((mainBarHeight * ((double) 420 / (double) TCApp.REFERENCE_HEIGHT)) / context.getResources().getInteger(R.integer.layout_popup_list_count));
		} else {
			itemHeight = (int)((mainBarHeight * ((double) 700 / (double) TCApp.REFERENCE_HEIGHT)) / context.getResources().getInteger(R.integer.layout_popup_list_count));
		}
		
		float itemPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.layout_popup_list_padding), context.getResources().getDisplayMetrics());
		
		listHeightparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(itemHeight - itemPadding));
		
		ClassEventInfo event = items.get(position);
		final ViewHolderItemTypeBasic2 holder = (ViewHolderItemTypeBasic2)row.getTag();
		// Positions past the end are not recorded. With two holders stored, position 2 appends a
		// holder and a 0 state, position 1 replaces its holder, and position 5 is skipped.
		if (position <= m_arrHolder.size()){
			if (position == m_arrHolder.size()){
				m_arrHolder.add(holder);
				arrEvent.add(0);
			} else {
				m_arrHolder.set(position, holder);	
			}
		}
			
 		if (event != null) {
			holder.tvTitle.setText(event.getEventName());
			// An id of -1 gets a blank second line and no color change, so a recycled row keeps
			// the previous row's value color.
			if (event.getEventId() != -1) {
			String strtemp = getOccurrence(event);
			holder.tvValue.setText(strtemp);
			// getOccurrence always leaves a nonzero state, so this branch runs for every event
			// whose id is not -1; EVENT_NORMAL falls through to light gray.
			if(m_EventState!=0)
			{
				log.print("[K01-16] strtemp:"+strtemp+ " m_EventState:"+m_EventState );
				if(m_EventState == EVENT_NOT_SCHUDULED)
					holder.tvValue.setTextColor(context.getResources().getColor(R.color.red));
				else if(m_EventState== EVENT_POSTPONED)
					holder.tvValue.setTextColor(context.getResources().getColor(R.color.yellow));
				else if(m_EventState== EVENT_CURRENT_RUNNING)
					holder.tvValue.setTextColor(context.getResources().getColor(R.color.green));
				else if(m_EventState==EVENT_WILL_OCURR)
					holder.tvValue.setTextColor(context.getResources().getColor(R.color.orange));
				else
					holder.tvValue.setTextColor(context.getResources().getColor(R.color.light_gray));
			}}
			else if (event.getEventId() == -1) {
				holder.tvValue.setText("");
			}
			holder.llBg.setBackgroundResource(R.drawable.list_item_1);
			
			// A new listener is set on each bind so it captures this row's holder and position. It
			// returns true, consuming every event, and inside it event is the MotionEvent,
			// shadowing the ClassEventInfo above.
			holder.llBg.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					log.print("135 [AdapterEvent:setOnTouchListener] onTouch : " + DBParser.EventName(event.getAction()));
					
					// DOWN arms the press timer, while MOVE or CANCEL cancel it and forward the
					// event. An UP before the timer fires is a short tap, and btnUpEvent sends a
					// copied UP; an UP after a long press is forwarded as is.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btnDownEvent(holder.llBg, event, position);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL || 
							event.getAction() == MotionEvent.ACTION_MOVE) {
						releaseDownEvent(holder.llBg);
						pMain.osTouch(holder.llBg, event, position);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (!isDown) {
							btnUpEvent(holder.llBg, event, position);
						} else {
							pMain.osTouch(v, event, position);
						}
						
					}
					return true;
				}
			});
			
			holder.tvTitle.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_top_line_1_new))));
			holder.tvValue.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_second_line_1_new))));
			holder.llBg.setBackgroundResource(R.drawable.list_item_1);
		}

		holder.llBg.setLayoutParams(listHeightparam);
		
		return row;
	}

	
	
	public boolean isDown = false;
	private boolean bAbleTouch = true;
	/**
	 * Created without a Looper argument, so it runs on the thread that built the adapter. The
	 * Timer task's message with what 0 therefore sets isDown and the pressed background there, not
	 * on the Timer thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 0) {
				ClassMSGViewInfo v = (ClassMSGViewInfo)msg.obj;
				isDown = true;
				v.view.setBackgroundResource(v.resId);
			}
		}
	};
	
	/**
	 * Cancels any earlier timer first so only one press is pending. The event is copied with
	 * MotionEvent.obtain because the framework may reuse the caller's instance after dispatch; 300
	 * ms later the copy is forwarded to osTouch as a DOWN.
	 */
	private void btnDownEvent(final View v, final MotionEvent event, final int position) {
		releaseDownEvent(v);
		final MotionEvent downEvent = MotionEvent.obtain(event);
		uiTimer = new Timer();
		
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				ClassMSGViewInfo ck = new ClassMSGViewInfo(v, downEvent, R.drawable.list_item_press, position);
				Message msg = android.os.Message.obtain(handler, 0, ck);
				handler.sendMessage(msg);
				// pMain.osTouch is posted to the handler's thread, after the press message.
				if (downEvent.getAction() == MotionEvent.ACTION_DOWN) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							pMain.osTouch(v, downEvent, position);
						}
					});
				}
			}
		};
		uiTimer.schedule(timerTask, 300);
	}
	
	/**
	 * Forwards an UP for the view in obj and the position in arg1, using m_event as the event
	 * object; any exception is printed and swallowed.
	 */
	Handler btnUpHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				int position = msg.arg1;	
				View v = ((View)msg.obj);
				MotionEvent e = m_event;
				e.setAction(MotionEvent.ACTION_UP);
				pMain.osTouch(v, e, position);
				super.handleMessage(msg);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};
	
	private MotionEvent m_event = null;
	/**
	 * Handles a short tap. It shows the pressed background at once, then a helper thread queues
	 * the reset and the copied UP onto the activity's UI thread, so the press stays visible until
	 * that runnable runs.
	 */
	private void btnUpEvent(final View v, final MotionEvent event, final int position) {
		v.setBackgroundResource(R.drawable.list_item_press);
		final MotionEvent upEvent = MotionEvent.obtain(event);
		new Thread() {
			public void run() {
				pMain.getActivity().runOnUiThread(new Runnable() {
		
		            @Override
		            public void run() {
		            	releaseDownEvent(v);
		            	// Changes the action of a copy of the caller's event before
		            	// forwarding it.
		            	upEvent.setAction(MotionEvent.ACTION_UP);
		            	pMain.osTouch(v, upEvent, position);
					}
				});
			}
		}.start();
	}
	
	public Timer uiTimer = null;
	/**
	 * Does nothing when no timer is pending, so it can be called repeatedly.
	 */
	public void exitUITimer() {
		if (uiTimer != null) {
			uiTimer.cancel();
			uiTimer = null;
		}
	}
	
	/**
	 * Undoes a press: it stops the timer, clears isDown so the next UP counts as a short tap, and
	 * restores the normal background.
	 */
	private void releaseDownEvent(View v) {
		exitUITimer();
		isDown = false;
		v.setBackgroundResource(R.drawable.list_item_1);
	}
	
	class ViewHolderItemTypeBasic2 {
		public LinearLayout	llBg = null;
		public TextView		tvTitle = null;
		public TextView		tvValue = null;
	}
	
	/**
	 * Builds the second-line text and, as a side effect, sets m_EventState. A negative
	 * propertiesId means Not Scheduled; otherwise propertiesId picks the schedule text, and status
	 * 0 with a postpone date, 1 or 2 then replaces both text and state. An id outside 0 to 7
	 * leaves the text null unless the status replaces it.
	 */
	private String getOccurrence(ClassEventInfo event) {
		String result = null;
		m_EventState = 0;
		log.print("[K01-16] getOccurrence event:"+event.getEventName()+ " proPertyID:"+event.getPropertiesId() + " status:"+event.getStatus() );
		if (event.getPropertiesId() < 0) {
			result = "Not Scheduled";
			m_EventState = EVENT_NOT_SCHUDULED;
		} 
		else 
		{
			m_EventState = 	EVENT_NORMAL;
			switch (event.getPropertiesId()) {
				case 0:
					result = "Daily";
					break;

				case 1:
					result = "Odd Days";
					break;

				case 2:
					result = "Even Days";
					break;

				case 3:
					int weekDays = 0;
					int weekendDays = 0;
					int selectDays = 0;
					boolean bProcess = false;
					//1.first check if weekday is special including Monday ~ Friday
					for (int i = 0; i < event.getArrDay().size(); i++) {
						if (i >= 1 && i <= 5) {
							if (event.getArrDay().get(i).isChecked()) {
								weekDays++;
							}
						} else {
							if (event.getArrDay().get(i).isChecked()) {
								weekendDays++;
							}
						}
					}

					// All five weekday indexes checked and no weekend index gives the Monday to
					// Friday label. Two weekend checks and no weekday give the weekend label.
					if (weekDays == 5 && weekendDays == 0) {
						result = "Monday to Friday";
						bProcess = true;
					}

					if (!bProcess) {
						//2.Saturday Sunday
						if (weekDays == 0 && weekendDays == 2) {
							result = "Saturday and Sunday";
							bProcess = true;
						}
					}

					if (!bProcess) {
						for (int i = 0; i < event.getArrDay().size(); i++) {
							if (event.getArrDay().get(i).isChecked()) {
								selectDays++;
							}
						}
						String strDays = "";
						//normal
						for (int i = 1; i < event.getArrDay().size(); i++) {
							if (event.getArrDay().get(i).isChecked()) {
								if (selectDays >= 3) {
									strDays += ClassCommon.getDayName(event.getArrDay().get(i).getDayId(), false);
								} else {
									strDays +=ClassCommon.getDayName(event.getArrDay().get(i).getDayId(), true);
								}
								strDays += ", ";
							}
						}
						if (event.getArrDay().get(0).isChecked()) {
							if (selectDays >= 3) {
								strDays += ClassCommon.getDayName(event.getArrDay().get(0).getDayId(), false);
							} else {
								strDays += ClassCommon.getDayName(event.getArrDay().get(0).getDayId(), true);
							}
							strDays += ", ";
						}
						// Strips the trailing ", ". With no checked day the text stays empty.
						// get(0) above needs a non-empty day list.
						result = strDays.length() >= 2 ? strDays.substring(0, strDays.length() - 2) : strDays;
					}
					break;

				case 4:
					result = "Every "+event.getPropertiesDay()+" Days";
					break;

				case 5:
					result = "Monthly";
					break;

				case 6:
					result = "Yearly";
					break;
				case 7:
					result = "One Time";
					break;
			}
	
			switch (event.getStatus()) {
				case 0:
					// A postpone month and day both 0 mean no postponement. Otherwise it counts
					// days from today's midnight to the postpone date this year, or next year if
					// that date has passed. Today March 10 with postpone 3/12 gives 2; postpone
					// 3/5 rolls to next March 5. The month is reduced by 1 because Calendar months
					// start at 0.
					if (event.getPostponeDay() != 0 || event.getPostponeMonth() != 0) {
						Calendar today = Calendar.getInstance();
						today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
						
						Calendar postponeDay = Calendar.getInstance();
						postponeDay.set(today.get(Calendar.YEAR), event.getPostponeMonth() - 1, event.getPostponeDay(), 0, 0, 0);
						
						long diffTime = postponeDay.getTimeInMillis() - today.getTimeInMillis();
						if (diffTime < 0) {
							postponeDay.set(today.get(Calendar.YEAR) + 1, event.getPostponeMonth() - 1, event.getPostponeDay(), 0, 0, 0);
							diffTime = postponeDay.getTimeInMillis() - today.getTimeInMillis();
						}

						log.print("[K01-16] today : " + today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DATE));
						log.print("[K01-16] postponeDay : " + postponeDay.get(Calendar.YEAR) + "/" + (postponeDay.get(Calendar.MONTH) + 1) + "/" + postponeDay.get(Calendar.DATE));
						// Integer division drops any partial day.
						int d = (int)(diffTime / (1000 * 60 * 60 * 24));
						result = "Postpone Event " + d + " Times";
						m_EventState=EVENT_POSTPONED;
					}
					break;
					
				case 1:
					result = "Currently Running";
					m_EventState=EVENT_CURRENT_RUNNING;
					break;
					
				case 2:
					result = "Will Occur in " + event.getOccurMin() + " Minutes";
					m_EventState=EVENT_WILL_OCURR;
					break;
			}
		}
		return result;
	}
	
	private void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private ArrayList<Integer> arrEvent = new ArrayList<Integer>();
	public void setAbleTouch(boolean bAbleTouch) {
		this.bAbleTouch = bAbleTouch;
		
	}
	/**
	 * Polls arrEvent for one position every 100 ms on a background thread. State 0 on the fourth
	 * counted pass shows the press via publishProgress, beeps and forwards a DOWN built from
	 * m_event. State 1 beeps unless that already happened, shows the press and ends, and any other
	 * state ends at once. A position not yet in arrEvent keeps the loop waiting.
	 */
	private class UpdateViewTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... pos) {
			int position = pos[0];
			boolean bEnd = false;
			boolean bHapticBeep = false;
			int step = 0;
			while (!bEnd) {
				sleep(100);
				
				if (position >= arrEvent.size()) continue;
				
				int state = arrEvent.get(position);
				
				if (state == 0) {
					if (step == 3) {
						this.publishProgress(position);
						pMain.mCore.PlayHapticBeep();
						MotionEvent e = m_event;
						e.setAction(MotionEvent.ACTION_DOWN);
						pMain.osTouch(m_arrHolder.get(position).llBg, e, position);
						bHapticBeep = true;
					}
				} else if (state == 1) {
					if(!bHapticBeep) {
						pMain.mCore.PlayHapticBeep();
					}
					this.publishProgress(position);
					sleep(100);
					bEnd = true;
				} else {
					bEnd = true;
				}
				
				step++;
			}
			
			return position;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread once the loop ends. It restores that row's background and
			// rebinds all rows.
			m_arrHolder.get(result).llBg.setBackgroundResource(R.drawable.list_item_1);
			notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int position = values[0];
			m_arrHolder.get(position).llBg.setBackgroundResource(R.drawable.list_item_press);
			super.onProgressUpdate(values);
		}
	}
}
