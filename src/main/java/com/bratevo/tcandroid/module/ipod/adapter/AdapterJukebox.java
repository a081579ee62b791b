/*
 * Binds the jukebox list rows and turns touches into a press highlight and calls to pMain.onTouch
 * with the row position. It uses the same timed-press scheme as the browser adapter, but the timer
 * and the isDown flag are fields of this adapter. getView inflates and caches a row only when none
 * is recycled, sizes it to one fifth of the list height or one third in landscape, and attaches
 * the touch listener. ACTION_DOWN arms a 300 ms timer. If the timer fires, the handler sets
 * isDown, shows the press drawable and forwards the down event. MOVE and CANCEL clear the press
 * and forward the event. UP is handled as a quick tap when isDown is false; otherwise it is
 * forwarded as is.
 */
package com.bratevo.tcandroid.module.ipod.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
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
import com.bratevo.tcandroid.module.ipod.BrowserViewJukebox;
import com.bratevo.tcandroid.module.ipod.data.ClassJukeboxItemInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AdapterJukebox extends ArrayAdapter<ClassJukeboxItemInfo> {
	
	class ViewHolderItemJukebox {
		public LinearLayout llBg							= null;
		public ImageView bg									= null;
		public TextView text 								= null;
	}
	
	private Context context							 	= null;
	private ArrayList<ClassJukeboxItemInfo> items		= null;
	private Typeface boldFace			 				= null;		
	
	private BrowserViewJukebox pMain					= null;
	
	/**
	 * Holds at most one pending press timer; exitUITimer cancels it and sets it back to null.
	 */
	public Timer uiTimer 								= null;
	/**
	 * Becomes true only when the timer's highlight message is handled, and is reset by
	 * releaseDownEvent.
	 */
	public boolean isDown 								= false;

	public AdapterJukebox(Context _context, int textViewResourceId, ArrayList<ClassJukeboxItemInfo> _items, BrowserViewJukebox _pMain){
		super(_context, textViewResourceId, _items);
		this.context = _context;
		this.items = _items;
		this.boldFace = ClassCommon.getBoldFont(context.getApplicationContext());
		this.pMain = _pMain;
	}
	
	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		View view = rowView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)this.context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.j_overlay_in_one_line_list_row, null);

			final ViewHolderItemJukebox holder = new ViewHolderItemJukebox();
			holder.llBg = (LinearLayout) view.findViewById(R.id.ll_bg);
			holder.bg = (ImageView) view.findViewById(R.id.iv_bg);
			holder.text = (TextView) view.findViewById(R.id.tv_in_title);
			holder.text.setTypeface(boldFace);
			holder.text.setTextColor(this.context.getApplicationContext().getResources().getColor(R.color.j_default) );
			holder.text.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getString(R.string.j_list_row_title)).floatValue()));
			
			view.setTag(holder);	
		}
		
		ClassJukeboxItemInfo tmp = items.get(position);
		final ViewHolderItemJukebox holder = (ViewHolderItemJukebox) view.getTag();
		if (tmp != null) {
			// Skipped until the list has a height; for example, a 600 px list gives 600/5 = 120 px
			// rows in portrait and 600/3 = 200 px in landscape.
			if (parent.getHeight() > 0) {
				int nRowCnt = 5;
				if (TCApp.isOrientationLandscape()) {
					nRowCnt = 3;
				}

				ViewGroup.LayoutParams params = holder.bg.getLayoutParams();
				params.height = parent.getHeight() / nRowCnt;
				holder.bg.setLayoutParams(params);
				
				ViewGroup.LayoutParams params2 = holder.text.getLayoutParams();
				params2.height = parent.getHeight() / nRowCnt;
				holder.text.setLayoutParams(params2);
			}
			
			holder.text.setText(tmp.getName());			
			holder.llBg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						// position is captured when the row is bound, and the listener is replaced
						// on every bind, so a recycled row reports its current position.
						btnDownEvent(holder.bg, event, position);
					}else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE) {
						releaseDownEvent(holder.bg);
						pMain.onTouch(v, event, position);
					}else if (event.getAction() == MotionEvent.ACTION_UP){
						if(!isDown) {
							btnUpEvent(holder.bg, event, position);
						} else {
							pMain.onTouch(v, event, position);
						}
					}
					
					return true;
				}
			});
		}
		
		return view;
	}
	
	private void btnDownEvent(final View v, final MotionEvent event, final int position) {
		
		releaseDownEvent(v);
		
		// The copy outlives this dispatch because the framework may reuse the original event,
		// while the timer task reads it about 300 ms later.
		final MotionEvent downEvent = MotionEvent.obtain(event);
		uiTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				ClassMSGViewInfo msgViewInfo = new ClassMSGViewInfo(
						v,
						downEvent,
						R.drawable.list_item_press,
						position);
				// Sent from the Timer thread; the highlight message is queued before the posted
				// onTouch, so isDown is set before the owner sees the down event.
				Message message = Message.obtain(handler, 0, msgViewInfo);
				handler.sendMessage(message);
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						pMain.onTouch(v, downEvent, position);
					}
				});
			}
		};
		
		uiTimer.schedule(task, 300);
	}
	
	private void releaseDownEvent(View view) {
		exitUITimer();
		isDown = false;
		// Restores the row's resting list_item drawable rather than a transparent background.
		view.setBackgroundResource(R.drawable.list_item);
	}
	
	public void exitUITimer(){
		if(uiTimer != null) {
			uiTimer.cancel();
			uiTimer = null;
		}
	}
	
	/**
	 * Cancels the pending timer so a quick tap never triggers the delayed highlight, then shows
	 * the press drawable at once. A new thread hands a runnable to pMain.pMain.SetUiRunnable; that
	 * runnable clears the highlight and forwards the original UP event with its position.
	 */
	private void btnUpEvent(final View v, final MotionEvent event, final int position) {
		exitUITimer();
		v.setBackgroundResource(R.drawable.list_item_press);
		new Thread() {
			public void run() {
				pMain.pMain.SetUiRunnable(new Runnable() {
					@Override
					public void run(){
						releaseDownEvent(v);
						pMain.onTouch(v, event, position);
					}
				}); 
			}
		}.start();
	}
	
	/**
	 * Bound to the looper of the thread that creates the adapter; only messages with what 0 are
	 * acted on.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0) {
				ClassMSGViewInfo msgViewInfo = (ClassMSGViewInfo) msg.obj;
				isDown = true;
				msgViewInfo.view.setBackgroundResource(msgViewInfo.resId);
			}
		}
	};
}
