/*
 * Binds a list of lights or scenes to rows, picking the row kind from the screen type given to the
 * constructor, and reports user input to LGLightMainModule. Light rows show seekbar progress equal
 * to brightness plus LIGHT_PADDING_LEFT, clamped to 5..105, so brightness stays 0..100. A drag
 * changes brightness only if it starts near the current handle, and each change shows a percentage
 * label that fades out after 3 s through mHandler. On a scene row, a press starts an
 * UpdateViewTask that polls the shared fields nAction, m_event, bActionCancel and nScrollState
 * every 100 ms. That task marks a held row as pressed and reports down or cancel, while the
 * release is reported 200 ms later through btnUpHandler.
 */
package com.bratevo.tcandroid.module.lglight.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.lglight.LGLightMainModule;
import com.bratevo.tcandroid.module.lglight.data.ClassLGLightData;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class AdapterLGLight extends ArrayAdapter<ClassLGLightData> {

	private static final Logger log = new Logger("AdapterLGLight", Logger.Levels.INFO);
	private Drawable d;
	private Context context = null;
	private ArrayList<ClassLGLightData> items = null;
	private Typeface boldFace = null;
	private Typeface face = null;

	/**
	 * Values 0, 1 and 6 select light rows and 2 to 5 select scene rows; for any other value
	 * getView returns the convertView it was given.
	 */
	private int nTypeScreen;
	
	private LGLightMainModule pMain = null;

	/**
	 * Scene row holders indexed by list position, so that UpdateViewTask can find the row
	 * background for the position it was started with.
	 */
	private ArrayList<ViewHolderLGLightType> m_arrHolder = new ArrayList<ViewHolderLGLightType>();
	private boolean bAbleTouch = true;
	/**
	 * Copy of the latest scene row event, replaced on every touch; the task and btnUpHandler
	 * overwrite its action before passing it to the module.
	 */
	private MotionEvent m_event = null;
	/**
	 * Last action seen by a seekbar or scene row listener, read by onProgressChanged to ignore
	 * jumps on down and up, and polled by UpdateViewTask.
	 */
	public int nAction = -1;


	/**
	 * One grab state per item, built once in the constructor for light screens and read by
	 * position.
	 */
	private ArrayList<ClassLightPos> arrPrePos = null;

	/**
	 * Offset between brightness and seekbar progress, for example brightness 40 is shown as
	 * progress 45.
	 */
	public static final int LIGHT_PADDING_LEFT = 5;
	/**
	 * Upper progress clamp, which matches brightness 105 - 5 = 100.
	 */
	final int LIGHT_PADDING_RIGHT = 105;

	/**
	 * Set by a task when it starts its work and cleared in onPostExecute, so a newer task waits in
	 * 100 ms steps until the previous one has posted its result.
	 */
	private boolean m_bDoingAsyncTask = false;
	/**
	 * Row height is the parent height divided by this count, for example a 1000 px portrait list
	 * gives 200 px rows.
	 */
	private int nVisibleItemCount = 0;
	private Double dSeekbarWidth = (double) 0;
	private int llbgWidth = 0;

	private float nStartY = 0;

	ViewGroup.LayoutParams params = null;

	/**
	 * Set on a scene row cancel and cleared on the next down; the polling task ends on it with a
	 * cancel report.
	 */
	private boolean bActionCancel = false;

	/**
	 * Receives the delayed messages queued by setTextPercentageDelay, whose obj is the row holder
	 * and whose what is the position, and fades out that row's percentage label.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			ViewHolderLGLightType item = (ViewHolderLGLightType)msg.obj;
			setTextAnimation(item);
		};
	};

	public AdapterLGLight(Context context, int textviewresourceid, ArrayList<ClassLGLightData> arrItems, LGLightMainModule pMain, int nTypeScreen){ 
		super(context, textviewresourceid, arrItems);

		this.context = context;
		this.items = arrItems;
		face = ClassCommon.getFont(this.context);
		boldFace = ClassCommon.getBoldFont(this.context);
		this.pMain = pMain;
		this.nTypeScreen = nTypeScreen;
		
		// Three rows fit a landscape screen and five a portrait one.
		this.nVisibleItemCount = TCApp.isOrientationLandscape() ? 3 : 5;
		this.llbgWidth = 0;
		
		switch (this.nTypeScreen) {
		case 0:
		case 1:
		case 6:
			arrPrePos = new ArrayList<AdapterLGLight.ClassLightPos>();
			for(int nIndex=0 ; nIndex < arrItems.size(); nIndex++){
				ClassLightPos linfo = new ClassLightPos();
				// Derives the seekbar progress from the stored brightness, for example 0 gives
				// progress 5.
				arrItems.get(nIndex).nUILightBrightness = arrItems.get(nIndex).nLightBrightness + LIGHT_PADDING_LEFT;
				
				linfo.prePos = arrItems.get(nIndex).nUILightBrightness;
				linfo.isTouchHoldBtn = false;
				arrPrePos.add(linfo);
			}
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			// A task exists before the first press, so the status check in the scene touch
			// listener has an instance to read.
			task = new UpdateViewTask();
			break;
		default:
			break;
		}
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) { 
		switch (this.nTypeScreen) {
		case 0:
		case 1:
		case 6:
			convertView = SCREEN_LIGHTS(convertView, position, parent);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			convertView = SCREEN_SCENES(convertView, position, parent);
			break;
		}

		return convertView;
	}

	private View SCREEN_SCENES(View convertView, final int position, ViewGroup parent) {
		View row = convertView; 
		ViewHolderLGLightType holder = null;

		try{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(row == null)
			{
				row = inflater.inflate(R.layout.lglight_module_overlay_out_list_row, null);
				holder = new ViewHolderLGLightType();

				holder.llItem = (LinearLayout)row.findViewById(R.id.ll_item);
				holder.llBg = (LinearLayout)row.findViewById(R.id.ll_bg);
				holder.tvValue_online = (TextView)row.findViewById(R.id.tv_out_title);
				holder.tvValue_online.setTypeface(face);
				holder.tvValue_online.setTextColor(-1);
				holder.tvValue_online.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(19f)));
				holder.tvValue_online.setPadding((int) ClassCommon.dpChangeToPx(AdapterLGLight.LIGHT_PADDING_LEFT), 0, 0, 0);
				row.setTag(holder);
			}else{
				holder = (ViewHolderLGLightType) row.getTag();
			}

			ClassLGLightData item = items.get(position);

			if(holder != null)
			{		
				holder.tvValue_online.setText(item.strValue);

				// Before the parent has been measured its height is 0, and rows keep the height
				// from their layout.
				if(parent.getHeight() > 0){

					int nHeight = parent.getHeight() / nVisibleItemCount;
					holder.llItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, nHeight));
				}			

				// Holders are stored by position. A position past the current size first pads the
				// list up to it with empty slots.
				while(position > m_arrHolder.size()){
					m_arrHolder.add(null);
				}
				if(position == m_arrHolder.size()){
					m_arrHolder.add(holder);
				}else{
					m_arrHolder.set(position, holder);
				}

				holder.llBg.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						nAction = event.getAction();
						log.print("onTouch llbg " + DBParser.EventName(event.getAction()));
						// A copy is kept because the event passed in may be reused by the
						// framework after dispatch, while the task and btnUpHandler read it later.
						m_event = MotionEvent.obtain(event);

						if(event.getAction() == MotionEvent.ACTION_DOWN){

							bActionCancel = false;

							// While an earlier press is still being tracked, a new down is
							// refused; returning false leaves the event to the view itself.
							if(task.getStatus() == AsyncTask.Status.RUNNING){
								return false;
							}

							nStartY = event.getY();

							task = new UpdateViewTask();
							task.execute(position);

						}else if(event.getAction() == MotionEvent.ACTION_UP){
							bAbleTouch = false;
							Message msg = new Message();
							msg.arg1 = position;
							msg.obj = v;

							// The release goes out 200 ms later with message what 0, which
							// UpdateViewTask checks through hasMessages(0) to see that an up is
							// pending.
							btnUpHandler.sendMessageDelayed(msg, 200);


						}else if(event.getAction() == MotionEvent.ACTION_CANCEL){

							bActionCancel = true;
							bAbleTouch = true;

						}else if(event.getAction() == MotionEvent.ACTION_MOVE){

						}else{

							// Actions other than down, up, cancel and move go straight to the
							// module.
							pMain.onTouchSceneItem(v, event.getAction(), position);
						}

						return true;
					}
				});
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return row; 
	}

	/**
	 * Delivers a delayed scene row release: sets the saved event's action to UP and reports it
	 * with the row view and position.
	 */
	Handler btnUpHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try{
				int position = msg.arg1;
				View v = (View)msg.obj;
				MotionEvent ev = m_event;

				ev.setAction(MotionEvent.ACTION_UP);
				pMain.onTouchSceneItem(v, ev.getAction(), position);

				super.handleMessage(msg);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		};
	};

	private View SCREEN_LIGHTS(View convertView, final int position, ViewGroup parent) {
		View row = convertView; 
		final ViewHolderLGLightType holder;
		final ClassLGLightData item;

		try{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(row == null)
			{
				row = inflater.inflate(R.layout.lglight_module_overlay_out_progress_onebtn, null);
				holder = new ViewHolderLGLightType();

				holder.llItem = (LinearLayout)row.findViewById(R.id.ll_item);
				holder.llBg = (LinearLayout)row.findViewById(R.id.ll_bg);

				holder.llBg_online = (LinearLayout)row.findViewById(R.id.ll_group_light_online);
				holder.tvValue_online = (TextView)row.findViewById(R.id.tv_value);
				holder.tvValue_online.setTypeface(face);
				holder.tvValue_online.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(15f)));
				
				holder.tvPercentage = (TextView)row.findViewById(R.id.tv_percentage);
				holder.tvPercentage.setTypeface(face);
				holder.tvPercentage.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(15f)));
				
				holder.ibtn_light = (ImageButton)row.findViewById(R.id.ibtn_light);
				holder.seekbar = (SeekBar)row.findViewById(R.id.sb_light);

				holder.llBg_offline = (LinearLayout)row.findViewById(R.id.ll_group_light_offline);
				holder.tvValue_offline = (TextView)row.findViewById(R.id.tv_value_off);
				holder.tvValue_offline.setTypeface(face);
				holder.tvValue_offline.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(15f)));
				
				holder.tvSubValue_offline = (TextView)row.findViewById(R.id.tv_sub_value_off);
				holder.tvSubValue_offline.setTypeface(face);
				holder.tvSubValue_offline.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_top_line_1_small))));
				
				row.setTag(holder);
			}else{
				holder = (ViewHolderLGLightType) row.getTag();
			}

			item = items.get(position);

			if(item == null){
				return row;
			}
			if(parent.getHeight() > 0){

				int nHeight = parent.getHeight() / nVisibleItemCount;

				holder.llItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, nHeight));
				
				// Row background and seekbar widths follow the proportions of the row design
				this.llbgWidth = (int)((double)parent.getWidth() * 587/670);
				// For example, a 670 px parent gives llbgWidth 587 and a seekbar of 587 * 472 /
				// 587 * 1.1 = 519 px, plus 20 dp.
				double nTmpWidth = (double)this.llbgWidth;
				int nSeekbarWidth = (int)(nTmpWidth * (double)472/(double)587*1.1);
				
				ViewGroup.LayoutParams paramsSeekbar = holder.seekbar.getLayoutParams();
				paramsSeekbar.width = nSeekbarWidth + (int)ClassCommon.dpChangeToPx(20);
				paramsSeekbar.height = ViewGroup.LayoutParams.MATCH_PARENT;
				holder.seekbar.setLayoutParams(paramsSeekbar);
				
				int nPadding = 0;
				// Centres the bar in the upper half of the row, for example with a 200 px row, 30
				// dp as 60 px and 1 dp as 2 px, the top padding is (100 - 60) / 2 - 2 = 18.
				if((int)(nHeight/2) > ClassCommon.dpChangeToPx(30)){
					nPadding = (int)((int)((nHeight/2 - ClassCommon.dpChangeToPx(30))/2) - ClassCommon.dpChangeToPx(1));
				}
				
				holder.seekbar.setPadding(
						(int)ClassCommon.dpChangeToPx(11),
						nPadding,
						(int)ClassCommon.dpChangeToPx(11),
						(int)0);
			}


			// Offline lights show only the name in the offline group, and no listeners are
			// attached.
			if(item.bLightOffline){

				holder.llBg_online.setVisibility(View.GONE);
				holder.tvValue_offline.setText(item.strValue);

				holder.llBg_offline.setVisibility(View.VISIBLE);

			}else{

				holder.llBg_online.setVisibility(View.VISIBLE);
				holder.llBg_offline.setVisibility(View.GONE);				
				holder.tvValue_online.setText(item.strValue);

				// Recomputed on every bind because rows are recycled and the brightness may have
				// changed elsewhere.
				item.nUILightBrightness = item.nLightBrightness + LIGHT_PADDING_LEFT;

				setLightViewInfo(item, holder);

				holder.tvPercentage.setVisibility(View.GONE);
				// Cancels any pending fade for this position and drops the animation, so the
				// reused row does not fade text for another item.
				setTextAnimationOff(holder, position);
				
				
				final ClassLightPos posInfo = arrPrePos.get(position);


				holder.seekbar.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Records the seekbar touch action before the seekbar handles it, and
						// returning false lets the seekbar process the touch as usual.
						nAction = event.getAction();					

						return false;
					}
				});

				SeekBar.OnSeekBarChangeListener myOnSeekBarChangListener = new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						posInfo.isTouchHoldBtn = false;

						pMain.onStopTrackingTouch(item, position, item.nLightBrightness);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

						posInfo.isTouchHoldBtn = false;

						pMain.onStartTrackingTouch(item, position, seekBar.getProgress());

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {


						if(fromUser)
						{
							
							// A tap or release that makes the bar jump is undone, so only move
							// events change brightness.
							if(nAction == MotionEvent.ACTION_UP || nAction == MotionEvent.ACTION_DOWN){
								seekBar.setProgress(item.nUILightBrightness);
								return;
							}

							posInfo.prePos = item.nUILightBrightness;

							// The handle is grabbed only when the touch lands within touchDistance
							// of the current progress, for example with distance 30 and progress
							// 45, any progress from 15 to 75.
							if(progress <= posInfo.prePos + posInfo.touchDistance && progress >= posInfo.prePos - posInfo.touchDistance)
							{
								posInfo.isTouchHoldBtn = true;
							}					

							// Gives -1 until the handle is grabbed, and otherwise the progress
							// clamped to 5..105.
							int nCurPro = GetGrabberAroundProgress(posInfo, progress);

							if(nCurPro == -1){
								
								seekBar.setProgress(item.nUILightBrightness);
								return;
							}
							else if(nCurPro == LIGHT_PADDING_RIGHT && item.nUILightBrightness == LIGHT_PADDING_RIGHT){
								
								seekBar.setProgress(item.nUILightBrightness);
								return;
							}
							else if(nCurPro ==  LIGHT_PADDING_LEFT && item.nUILightBrightness == LIGHT_PADDING_LEFT){
								
								seekBar.setProgress(item.nUILightBrightness);
								return;
							}

							// Stores the new position and brightness, redraws the row, restarts
							// the 3 s label timer and then notifies the module with the brightness
							// 0..100.
							posInfo.prePos = nCurPro;
							item.nUILightBrightness = nCurPro;
							item.nLightBrightness = item.nUILightBrightness - LIGHT_PADDING_LEFT;

							setLightViewInfo(item, holder);

							setTextPercentageDelay(item, holder, position);
							seekBar.setProgress(item.nUILightBrightness);

							pMain.onProgressChanged(item, position, item.nLightBrightness);
						}	
					}
				};

				holder.seekbar.setOnSeekBarChangeListener(myOnSeekBarChangListener);

				holder.ibtn_light.setOnTouchListener(new View.OnTouchListener(){
					public boolean onTouch(View v, MotionEvent event) {

						int action = event.getAction(); 
						if(action == MotionEvent.ACTION_DOWN){
							ImageButton button = (ImageButton) v;
						}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
							ImageButton button = (ImageButton) v;
						}

						// The third argument is true when the light is off, that is at brightness
						// 0.
						pMain.onTouchLightItem(item, action, item.nLightBrightness > 0 ? false : true);

						// Returning false leaves the button's own touch and click handling in
						// place.
						return false;
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();	
		}	

		return row; 

	}

	/**
	 * Fades the percentage label from opaque to transparent over 500 ms and hides it when the fade
	 * ends.
	 */
	private void setTextAnimation(final ViewHolderLGLightType holder){

		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(500);   
		holder.tvPercentage.setAnimation(animation);
		holder.tvPercentage.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {};

			public void onAnimationRepeat(Animation animation) {};

			public void onAnimationEnd(Animation animation) {

				holder.tvPercentage.setVisibility(View.GONE);
			};

		});
	}

	/**
	 * Removes the pending fade message queued for this position and clears any running animation.
	 */
	private void setTextAnimationOff(final ViewHolderLGLightType holder, final int what){
		mHandler.removeMessages(what);
		holder.tvPercentage.setAnimation(null);
	}

	/**
	 * Shows the label and restarts its 3 s countdown, so during a drag the label fades only 3 s
	 * after the last change.
	 */
	private void setTextPercentageDelay(final ClassLGLightData item, final ViewHolderLGLightType holder, final int what){

		mHandler.removeMessages(what);
		Message msg = new Message();
		msg.obj = holder;
		msg.what = what;
		mHandler.sendMessageDelayed(msg, 3000);
		holder.tvPercentage.setVisibility(View.VISIBLE);

	}

	private void setLightViewInfo(final ClassLGLightData item, final ViewHolderLGLightType holder){


		// Progress 5 is brightness 0, which shows the off indicator and the off text colour.
		if(item.nUILightBrightness == LIGHT_PADDING_LEFT){
			holder.ibtn_light.setImageResource(R.drawable.sysui_powerindicatoroff);
			
			holder.seekbar.setProgress(item.nUILightBrightness);
			
			
			holder.tvValue_online.setTextColor(context.getResources().getColor(R.color.lighting_off));
		}else{
			
			holder.seekbar.setProgress(item.nUILightBrightness);
			holder.ibtn_light.setImageResource(R.drawable.sysui_powerindicatoron);
			
			
			holder.tvValue_online.setTextColor(context.getResources().getColor(R.color.lighting_on));
		}

		// Produces text such as "  -  40%" from the brightness, not the progress.
		holder.tvPercentage.setText("  -  " + item.nLightBrightness + "%");
	}

	/**
	 * Sleeps the calling thread; an interruption only prints the stack trace and ends the wait
	 * early.
	 */
	private void sleep(long time){
		try {
			Thread.sleep(time);
			
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}

	// Tracks a held scene row: highlights it and forwards the touch state to the module
	private class UpdateViewTask extends AsyncTask<Integer, Integer, Integer>{

		/**
		 * Runs on the UI thread: restores the normal background of the row at the returned
		 * position and lets the next task start.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			
			m_arrHolder.get(result).llBg.setBackgroundResource(R.drawable.list_button);
			super.onPostExecute(result);

			m_bDoingAsyncTask = false;
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			// Waits until the previous task has posted its result, checking every 100 ms.
			while(m_bDoingAsyncTask){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}

			m_bDoingAsyncTask = true;

			boolean complete = false;
			int nCount = 0;
			int position = params[0];

			// Polls the shared touch state once every 100 ms until the gesture ends.
			while(!complete){

				sleep(100);

				if(bActionCancel){

					MotionEvent ev = m_event;
					ev.setAction(MotionEvent.ACTION_CANCEL);

					publishProgress(position, ev.getAction());
					return position;

				}

				if(nAction == MotionEvent.ACTION_DOWN ||
						nAction == MotionEvent.ACTION_MOVE){

					// On the fourth poll of a continuing press, about 400 ms after start, the row
					// is highlighted and a down is reported, once per task.
					if(nCount ==3){
						publishProgress(position);
						MotionEvent ev = m_event;
						ev.setAction(MotionEvent.ACTION_DOWN);
						publishProgress(position, ev.getAction());

					}

					// A fling turns the press into a cancel, so scrolling the list does not
					// trigger a scene.
					if(isScroll()){

						MotionEvent ev = m_event;
						ev.setAction(MotionEvent.ACTION_CANCEL);
						publishProgress(position, ev.getAction());

						return position;
					}


					nCount++;

				}else if(nAction == MotionEvent.ACTION_UP){

					// If the delayed up is still pending, the row is highlighted for 100 ms, so a
					// short tap also shows the pressed background before onPostExecute resets it.
					if(btnUpHandler.hasMessages(0)){
						publishProgress(position);
						sleep(100);
					}
					return position;
				}else{
					// Any other action ends the loop without a report.
					complete = true;	
				}
			}
			return position;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			int position = values[0];
			// A second value is a touch action for the module, passed on here on the UI thread.
			if(values.length > 1){
				pMain.onTouchSceneItem(m_arrHolder.get(position).llBg, values[1], position);
			}else{
				m_arrHolder.get(position).llBg.setBackgroundResource(R.drawable.list_button_press);
			}
			super.onProgressUpdate(values);
		}
	}

	private UpdateViewTask task = null;

	public class ViewHolderLGLightType{

		public LinearLayout llItem = null;
		public LinearLayout llBg = null;

		public LinearLayout llBg_online = null;
		public TextView tvValue_online = null;
		public TextView tvPercentage = null;
		public ImageView iv_seekbar = null;
		public SeekBar seekbar = null;
		public ImageButton ibtn_light = null;

		public LinearLayout llBg_offline = null;
		public TextView tvValue_offline = null;
		public TextView tvSubValue_offline = null;		
	}


	/**
	 * Stores the list scroll state; only SCROLL_STATE_FLING counts as scrolling in isScroll.
	 */
	public void setScrollState(int stat){
		nScrollState = stat; 
	}

	private int nScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private boolean isScroll(){

		return nScrollState == OnScrollListener.SCROLL_STATE_FLING;
	}

	public void setAbleTouch(boolean b){
		bAbleTouch = b; 
	}

	public void setItems(ArrayList<ClassLGLightData> arrItems) { 
		this.items = arrItems; 
	}  

	/**
	 * Grab state for one light row: last accepted progress, the grab radius in progress units, and
	 * whether the current drag holds the handle.
	 */
	class ClassLightPos{

		int prePos = 0;
		int touchDistance = (int)ClassCommon.dpChangeToPx(15);
		boolean isTouchHoldBtn = false;
	}

	/**
	 * Returns -1 unless the handle is held, and otherwise the value clamped to 5..105, for example
	 * 110 gives 105 and 2 gives 5.
	 */
	public int GetGrabberAroundProgress(AdapterLGLight.ClassLightPos posInfo, float nTouchy){

		int ret = -1;

		if(posInfo.isTouchHoldBtn == true)
		{
			ret = (int)nTouchy;
			if(ret < LIGHT_PADDING_LEFT)
				ret = LIGHT_PADDING_LEFT;
			else if(ret > LIGHT_PADDING_RIGHT)
				ret = LIGHT_PADDING_RIGHT;
		}
		return ret;
	}

	/**
	 * Clamps to 5..105 without checking the grab state.
	 */
	public int GetGrabberAroundProgress(int nTouchy){

		int ret = nTouchy;

		if(ret < LIGHT_PADDING_LEFT)
			ret = LIGHT_PADDING_LEFT;
		else if(ret > LIGHT_PADDING_RIGHT)
			ret = LIGHT_PADDING_RIGHT;

		return ret;
	}
}
