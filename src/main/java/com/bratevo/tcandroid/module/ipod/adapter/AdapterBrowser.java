/*
 * Binds the browser list rows and turns raw touches on each row into a press highlight, a click,
 * or a touch passed on to the owning BrowserMenu. getView inflates a row only when none is
 * recycled and caches its child views in a holder. Each bind sizes the row to a share of the list
 * height and sets the name, the now-playing icon and the play-all styling. The touch listener
 * starts a 300 ms timer on ACTION_DOWN, stored in pMain.uiTimer. If the timer fires, the handler
 * sets pMain.isDown and shows the press drawable. ACTION_UP then uses pMain.isNowScroll and
 * pMain.isDown to choose between ignoring the tap, handling it as a quick tap, or calling
 * pMain.onItemClick.
 */
package com.bratevo.tcandroid.module.ipod.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.ipod.BrowserMenu;
import com.bratevo.tcandroid.module.ipod.data.ClassBrowserItemInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AdapterBrowser extends ArrayAdapter<ClassBrowserItemInfo>{
	private static final Logger log = new Logger(AdapterBrowser.class.getSimpleName(), Logger.Levels.DEBUG);
	
	private Context context							 					= null;
	private ArrayList<ClassBrowserItemInfo> items						= null;
	private Typeface boldFace			 								= null;
	
	private BrowserMenu pMain											= null;
	private boolean isMove												= false;
	
	/**
	 * Holds the row's child views so that findViewById runs only when a row is inflated, not on
	 * every rebind.
	 */
	class ViewHolderBrowserInfo {
		ImageView bg												= null;
		ImageView imgNowPlay     									= null;
		ImageView imgPlayAllMusic     								= null;
		TextView tvText 											= null;
		LinearLayout llBg  											= null;
	}
	
	public AdapterBrowser(Context _context, int textViewResourceId, ArrayList<ClassBrowserItemInfo> _items, BrowserMenu _pMain) {
		super(_context, textViewResourceId, _items);
		this.context = _context;
		this.items = _items;
		this.boldFace = ClassCommon.getBoldFont(context.getApplicationContext());
		this.pMain = _pMain;
	}
	
	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater)this.context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.ipod_browser_list_row, null);

			final ViewHolderBrowserInfo holder = new ViewHolderBrowserInfo();
			holder.bg = (ImageView) rowView.findViewById(R.id.iv_bg);
			holder.imgNowPlay = (ImageView) rowView.findViewById(R.id.img_play);
			holder.imgPlayAllMusic = (ImageView) rowView.findViewById(R.id.img_play_all_now);
			holder.llBg = (LinearLayout) rowView.findViewById(R.id.ll_bg);
			holder.tvText = (TextView) rowView.findViewById(R.id.tv_text);
			
			holder.tvText.setTypeface(boldFace);
			// The base text size is read from a string resource and parsed as a float, so a value
			// that is not numeric throws NumberFormatException when the row is inflated.
			holder.tvText.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getString(R.string.j_browser_text)).floatValue()));
			rowView.setTag(holder);
		}
		
		ClassBrowserItemInfo tmp = items.get(position);
		final ViewHolderBrowserInfo holder = (ViewHolderBrowserInfo) rowView.getTag();
		if (tmp != null) {
			
			// Before the list has been laid out its height is 0, so sizing is skipped rather than
			// giving rows zero height; for example, 700 px in portrait gives 700/7 = 100 px rows
			// and a 100/3 = 33 px now-playing icon.
			if (parent.getHeight() > 0) {
				int nRowCnt = 7;
				if (TCApp.isOrientationLandscape()) {
					nRowCnt = 5;
				}
				
				ViewGroup.LayoutParams params = holder.bg.getLayoutParams();
				params.height = parent.getHeight() / nRowCnt;
				holder.bg.setLayoutParams(params);
				
				ViewGroup.LayoutParams params2 = holder.imgNowPlay.getLayoutParams();
				params2.height = (parent.getHeight() / nRowCnt) / 3;
				holder.imgNowPlay.setLayoutParams(params2);
				
				ViewGroup.LayoutParams params3 = holder.imgPlayAllMusic.getLayoutParams();
				params3.height = parent.getHeight() / nRowCnt;
				holder.imgPlayAllMusic.setLayoutParams(params3);
				
				ViewGroup.LayoutParams params4 = holder.tvText.getLayoutParams();
				params4.height = parent.getHeight() / nRowCnt;
				holder.tvText.setLayoutParams(params4);
			}
			
			holder.tvText.setText(tmp.getItemName());
			if (tmp.isPlay() == true) {
				holder.imgNowPlay.setVisibility(View.VISIBLE);
			} else {
				holder.imgNowPlay.setVisibility(View.INVISIBLE);
			}
			
			// An item value of -1 marks the play-all row, which shows its icon and white text;
			// other rows use GONE so the icon takes no space.
			if (tmp.getItemValue() == -1) {
				holder.imgPlayAllMusic.setVisibility(View.VISIBLE);
				holder.tvText.setTextColor(this.context.getApplicationContext().getResources().getColor(R.color.j_white) );
			} else {
				holder.imgPlayAllMusic.setVisibility(View.GONE);
				holder.tvText.setTextColor(this.context.getApplicationContext().getResources().getColor(R.color.j_default) );
			}
			
			log.print("105 khc[AdapterBrowser:getview");
			
			// Clears any press highlight left on a recycled row by an earlier binding.
			holder.bg.setBackgroundColor(Color.TRANSPARENT);
			final ClassBrowserItemInfo info = tmp;
			// The listener is replaced on every bind so it captures this row's current info and
			// holder; returning true makes the row take every event of the gesture.
			holder.llBg.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						btnDownEvent(holder.bg, event, info);
					}else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE){
						releaseDownEvent(holder.bg);
						pMain.onTouch(v, event);
					} else if(event.getAction() == MotionEvent.ACTION_UP) {
						// An ACTION_UP that ends a scroll only clears the highlight and never
						// clicks.
						if(pMain.isNowScroll) {
							releaseDownEvent(holder.bg);
							log.print("12312 isNowScroll");
						} else {
							// If isDown is still false, the 300 ms timer has not fired, so this is
							// a quick tap; otherwise the highlight is already shown and the click
							// runs at once.
							if(!pMain.isDown) {
								btnUpEvent(holder.bg, event, info);
							} else {
								releaseDownEvent(holder.bg);
								pMain.onItemClick(info);
							}
						}
					}
					
					log.print("121 khc[AdapterBrowser:setOnTouchListener] end");
					return true;
				}
			});
		}
		
		return rowView;
	}

	/**
	 * Clears any earlier pending press before arming a new timer, so only one timer is held in
	 * pMain.uiTimer at a time.
	 */
	private void btnDownEvent(final View v, final MotionEvent event, final ClassBrowserItemInfo info) {
		releaseDownEvent(v);
		pMain.uiTimer = new Timer();
		// The event is copied because the framework may reuse the MotionEvent passed to onTouch
		// once dispatch returns, and the timer task reads it later.
		final MotionEvent downEvent = MotionEvent.obtain(event);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				log.print("137 khc[AdapterBrowser:btnDownEvent] event:" + DBParser.EventName(downEvent.getAction()));
				ClassMSGViewInfo msgViewInfo = new ClassMSGViewInfo(
						v,
						downEvent,
						R.drawable.sys_ui_photo_viewer_list_item_press,
						info);
				// Runs on the Timer thread; the highlight message (what 0) is queued before the
				// posted touch, so the handler's queue applies the press state before
				// pMain.onTouch sees the down event.
				Message message = Message.obtain(handler, 0, msgViewInfo);
				handler.sendMessage(message);
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						pMain.onTouch(v, downEvent);
					}
				});
				
				log.print("148 khc[AdapterBrowser:btnDownEvent] end");
			}
		};
		
		pMain.uiTimer.schedule(task, 300);
	}
	
	/**
	 * Cancels the pending press timer through pMain, clears the shared isDown flag and removes the
	 * highlight.
	 */
	private void releaseDownEvent(View v) {
		pMain.exitUITimer();
		pMain.isDown = false;
		v.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Shows the press drawable at once as feedback. It then hands a runnable to
	 * pMain.pMain.setThreadRunnable, which passes a second runnable to SetUiRunnable. That second
	 * runnable clears the highlight and calls pMain.onItemClick.
	 */
	private void btnUpEvent(final View v, final MotionEvent event, final ClassBrowserItemInfo info) {
		log.print("173 khc[AdapterBrowser:btnUpEvent] event:" + DBParser.EventName(event.getAction()));
		
		v.setBackgroundResource(R.drawable.sys_ui_photo_viewer_list_item_press);
		pMain.pMain.setThreadRunnable(new Runnable() {
			
			@Override
			public void run() {
				log.print("178 khc[AdapterBrowser:btnUpEvent] thread start");
				pMain.pMain.SetUiRunnable(new Runnable() {
					@Override
					public void run() {
						log.print("183 khc[AdapterBrowser:btnUpEvent] runOnUiThread Start");

						releaseDownEvent(v);
						pMain.onItemClick(info);
						log.print("188 khc[AdapterBrowser:btnUpEvent] runOnUiThread End");
					}
				});
			}
		});
		log.print("194 khc[AdapterBrowser:btnUpEvent] end");
	}
	
	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that builds the
	 * adapter; messages sent from the timer thread are handled there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			if (msg.what == 0) {
				log.print("163 khc[AdapterBrowser:handler]");
				
				ClassMSGViewInfo msgViewInfo = (ClassMSGViewInfo) msg.obj;
				pMain.isDown = true;
				msgViewInfo.view.setBackgroundResource(msgViewInfo.resId);
			}
		}
	};
}
