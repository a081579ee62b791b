/*
 * A started service that floats a draggable exit button over other apps while a given package
 * runs. It also adds a 1x1 overlay pinned at a model-specific spot. onStartCommand reads the
 * target package from the intent, restores that package's saved button position or falls back to a
 * default, and adds or updates both overlays. A release without a prior long press force-stops the
 * package, clears the running package, releases the door-call wake lock and stops the service. A
 * long press switches to drag mode, and the release that follows saves the new position under the
 * package's keys. The touch callbacks share the position fields and the long-press flag below.
 */
package com.bratevo.tcandroid.module.doorstation;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.util.List;

public class BackButtonService extends Service{

	/**
	 * Layout of the button overlay; its x and y are changed while dragging and saved per package.
	 */
	private WindowManager.LayoutParams params = null;
	private WindowManager.LayoutParams paramsProximity = null;
	private WindowManager windowManager = null;
	private View mView;
	private LinearLayout proximityDetectView;
	private GestureDetector gestureDetector = null;
	/**
	 * Raw screen coordinates of the finger at ACTION_DOWN.
	 */
	private float startX = 0;
	private float startY = 0;
	/**
	 * Window position of the button at ACTION_DOWN; each drag offset is added to it.
	 */
	private float prevX = 0;
	private float prevY = 0;
	/**
	 * Target package from the intent extra; when null, no saved position is read or written.
	 */
	private String packageName = null;
	/**
	 * Set by a long press and cleared on every ACTION_UP; it decides whether a release exits the
	 * app or ends a drag.
	 */
	private boolean isLongClicked = false;
	public Logger log;

	@Override
	public void onCreate() {
		log = new Logger(this.getClass().getSimpleName(), Logger.Levels.DEBUG);
		log.print("[BackButtonService:onCreate]");
		mView = LayoutInflater.from(this).inflate(R.layout.on_top_back_button, null);
		proximityDetectView = new LinearLayout(this);
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		log.print("[BackButtonService:onStartCommand]");
		log.print("[BackButtonService:onCreate] getTCPackageName() : "+getTCPackageName());
		log.print("[BackButtonService:onCreate] mContext.getPackageName() : "+getPackageName());
		// When the foreground task's package is this app's own, the service asks to be stopped.
		if(getTCPackageName().equals(getPackageName())){
			stopSelf();
		}
		if(intent != null && intent.getExtras() != null){
			packageName = intent.getStringExtra("packageName");
		}
		int left = -1;
		int top = -1;
		DisplayMetrics dm = getResources().getDisplayMetrics();

		log.print("[BackButtonService:onStartCommand] onStartCommand mCore.MODEL.mID "+TCCore.MODEL.mID);
		log.print("[BackButtonService:onStartCommand] onStartCommand DBParser.m_bIsLandscape "+DBParser.m_bIsLandscape);
		
		// For this model id in landscape, the button is forced to 60 by 60.
		if(TCCore.MODEL.mID == 36875 && DBParser.m_bIsLandscape){
			TextView goBackBTN = (TextView) mView.findViewById(R.id.btn_go_back);
			goBackBTN.getLayoutParams().width = 60;
			goBackBTN.getLayoutParams().height = 60;
		}
		// TYPE_PHONE makes the window float above other apps, and FLAG_NOT_FOCUSABLE leaves key
		// input to the app underneath.
		params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE, 
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT
				);
		
		paramsProximity = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE, 
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT
			);
		
		// Top-left gravity makes paramsProximity's x and y offsets from the screen's top-left
		// corner.
		paramsProximity.gravity = Gravity.TOP|Gravity.LEFT;
		
		if(packageName != null){
			left = SharedPreference.getIntSharedPreference(this, packageName + "/X");
			top = SharedPreference.getIntSharedPreference(this, packageName + "/Y");
		}
		// A -1 in either coordinate falls back to a default, as it does when packageName is null.
		// In landscape at density 1 on 1280x800, this gives left 640-80=560 and top 400-80=320.
		// The portrait branch takes left from the height and top from the width, each minus half
		// of 80dp.
		if(left == -1 || top == -1){
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				left = dm.widthPixels/2 - dpToPixel(80);
				top = dm.heightPixels/2 - dpToPixel(80);
			}else{
				left = dm.heightPixels/2 - dpToPixel(80)/2;
				top = dm.widthPixels/2 - dpToPixel(80)/2;
			}		
		}
		params.x = left;
		params.y = top;


		setParamsProximity(paramsProximity);

		windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		
		ImageView img = new ImageView(this);
		
		// A 1x1 child gives the otherwise empty proximity container a minimal size.
		img.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
	
		proximityDetectView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("debug", "[jdoe] proximityDetectView onTouch!!");
				// Returning false leaves the touch unconsumed; the listener only logs.
				return false;
			}
		});

		// The parent checks keep a repeated start from adding the same view to the window manager
		// twice.
		if(proximityDetectView.getParent() == null){
			proximityDetectView.addView(img);
			windowManager.addView(proximityDetectView, paramsProximity);
		}
		windowManager.updateViewLayout(proximityDetectView, paramsProximity);
		if(mView.getParent() == null){
			windowManager.addView(mView, params);
		}else{
			windowManager.updateViewLayout(mView, params);
		}
		
		initialize();
		// The service is not recreated after the system kills it; only a new start command brings
		// it back.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		log.print("[BackButtonServiceonDestroy] mView : "+mView);

		// A failing removeView is caught, so super.onDestroy still runs.
		try{
			if(mView != null){
				WindowManager wm;
				wm = (WindowManager)getSystemService(Service.WINDOW_SERVICE);
				wm.removeView(mView);
				mView = null;
			}
			
			if(proximityDetectView != null){
				WindowManager wm;
				wm = (WindowManager)getSystemService(Service.WINDOW_SERVICE);
				wm.removeView(proximityDetectView);
				proximityDetectView = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	private void initialize() {
		final TextView btnGoBack = (TextView) mView.findViewById(R.id.btn_go_back);

		// The detector receives every event from the touch listener below, so its onLongPress can
		// turn on drag mode even though that listener consumes all events.
		gestureDetector = new GestureDetector(BackButtonService.this, new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return true;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				btnGoBack.setBackground(getResources().getDrawable(
						R.drawable.appexit_move));
				isLongClicked = true;
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
		});

		btnGoBack.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				v.setBackground(getResources().getDrawable(
						R.drawable.appexit_move));
				isLongClicked = true;
				return true;
			}	
		});
		Rect rect = new Rect();
		mView.getGlobalVisibleRect(rect);		
		btnGoBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw coordinates are used because the view moves with the finger, which would
				// shift view-local coordinates.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						v.setBackground(getResources().getDrawable(
								R.drawable.appexit_p));
						startX = event.getRawX();
						startY = event.getRawY();
						
						prevX = params.x;
						prevY = params.y;
					
						break;
					case MotionEvent.ACTION_UP:
						btnGoBack.setBackground(getResources().getDrawable(
								R.drawable.appexit_n));
						// Without a long press, the release counts as a tap: the package is closed
						// and the door station is set inactive.
						if(!isLongClicked){
							runningTCApps();
							TCApp.getInstance().getIntercomManager().setDoorStationActive(false);
						}else{
							if(packageName != null){
								SharedPreference.putSharedPreference(BackButtonService.this, packageName + "/X", params.x);
								SharedPreference.putSharedPreference(BackButtonService.this, packageName + "/Y", params.y);
							}
						}
						isLongClicked = false;
						break;
					case MotionEvent.ACTION_MOVE:
					{
						if(isLongClicked){
							// Example: start raw (300,500), window at (560,320), finger now at
							// (340,470) gives dx 40 and dy -30, so the window moves to (600,290).
							int dx = (int) (event.getRawX() - startX);
							int dy = (int) (event.getRawY() - startY); 
							
							params.x = (int)prevX + dx;
							params.y = (int)prevY + dy;
							
							windowManager.updateViewLayout(mView, params);
						}
					}
				}
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}
	
	private void runningTCApps() {
		 try {
			  log.print("[BackButtonService] am force-stop "+packageName);
			  // Runs the shell command "am force-stop" on the package. If exec throws IOException,
			  // the state reset and stopSelf below are skipped.
			  Runtime.getRuntime().exec("am force-stop " + packageName);
			  DSManager.getInstance(this).setRunningPackageName(null);
			  TCApp.getInstance().getTCCore().mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_DOOR_CALL);
			  BackButtonService.this.stopSelf();
			 } catch (IOException e) {
			  e.printStackTrace();
			 }
	}
	
	public int dpToPixel(int dp) {
		// Converts density-independent pixels using the display density and truncates the result,
		// e.g. 80dp at density 2.0 gives 160.
		int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		return pixel;
	}
	
	@SuppressWarnings("deprecation")
	private String getTCPackageName() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Asks for just one task, the frontmost, and returns the package of its top activity.
		List<RunningTaskInfo> taskList = manager.getRunningTasks(1);
		RunningTaskInfo runningTaskInfo = (RunningTaskInfo) taskList.get(0);
		String topActivityPackage = runningTaskInfo.topActivity.getPackageName();
		
		return topActivityPackage;
	}

	/**
	 * Fills in the given layout (paramsProximity at the call site) with fixed pixel coordinates
	 * chosen by model id and orientation. Any other model gets the origin (0,0).
	 */
	private void setParamsProximity(WindowManager.LayoutParams params){
		Log.d("debug", "[jdoe] setParamsProximity !!");
		if(TCCore.MODEL.mID == 36873){
			if(DBParser.m_bIsLandscape){
				params.x = 1279;
				params.y = 0;
			}else{
				params.x = 799;
				params.y = 1279;
			}
		}else if(TCCore.MODEL.mID == 36875){
			if(DBParser.m_bIsLandscape){
				params.x = 0;
				params.y = 539;
			}else{
				params.x = 0;
				params.y = 0;
			}
		}else{
			params.x = 0;
			params.y = 0;

		}
	}

}
