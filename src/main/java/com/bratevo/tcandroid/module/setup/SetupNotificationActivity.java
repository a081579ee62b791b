/*
 * Shows a full-screen prompt: either a free-form notice built from intent extras or one of several
 * preset notices for connection access, profile add, rename, delete and edit confirmations, and
 * profile load failures. onCreate reads the extras and registers with the shared core, and onStart
 * and configuration changes rebuild the view through init and setTextInfo. Touching a button
 * background highlights it; on release the type-specific action runs, a result is set on the
 * launching intent, and the activity finishes. Profile deletion edits the shared profile list,
 * then removes the folder on a worker thread that reports progress to a spinner dialog through a
 * weak-referenced handler.
 */
package com.bratevo.tcandroid.module.setup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.gcm.GcmBsManager;
import com.bratevo.tcandroid.module.gcm.GcmCommon;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.File;
import java.lang.ref.WeakReference;

public class SetupNotificationActivity extends Activity implements View.OnTouchListener {
	private static final Logger log = new Logger("SetupNotificationActivity", Logger.Levels.DEBUG);

	private Typeface	face = null;

	// initial data
	private int m_iNotiType = 0;
	/**
	 * Chooses the layout in init: 1, 2 or 3 pick the matching notification layout, and any other
	 * value falls back to notification0.
	 */
	private int m_iButtonCount = 0;
	private int m_iTimeOut = 0;
	/**
	 * Filled from the "base_name" extra; inserted into the prompt text and sent back as
	 * "base_name" in the result.
	 */
	public String m_sProfileName = null;
	/**
	 * Replaced by the "fold_name" extra, which is null when absent; preProcessing calls equals on
	 * it, so deletion needs it non-null.
	 */
	public String m_sFolderName = "";
	/**
	 * Text from the "local" extra, appended to the access prompt as the current setting.
	 */
	private String m_sLocal = null;

	/**
	 * Shared core from the application; it holds the profile list and performs haptics and profile
	 * file changes.
	 */
	public TCCore m_pMain;

	/**
	 * Values of the "notitype" extra; 0 is not listed here and means a free-form notice whose text
	 * comes from extras.
	 */
	public static final int NOTI_TYPE_SETTING_ACCESS = 1;
	public static final int NOTI_TYPE_SETTING_EDIT_PROFILE = 7;
	public static final int NOTI_TYPE_SETTING_ADD_PROFILE = 5;
	public static final int NOTI_TYPE_SETTING_DELETE_PROFILE = 6;
	public static final int NOTI_TYPE_SETTING_RENAME_PROFILE = 4;
	public static final int NOTI_TYPE_SETTING_UNABLE_TO_LOAD_PROFILE = 2;
	public static final int NOTI_TYPE_SETTING_UNABLE_TO_LOAD_PROFILE_OFFSITE = 3;

	/**
	 * Created only by onCreateDialog after showDialog, so it stays null until a delete starts;
	 * handleMessage checks for that.
	 */
	private ProgressDialog mProfileDeleteDialog;

	private static final int DIALOG_PROFILE_DELETE_WAIT = 1;

	/**
	 * What codes the worker thread posts to mHandler during a delete: start, one per removed
	 * entry, and finish.
	 */
	private static final int HANDLE_MESSAGE_CALCULATING = 0;
	private static final int HANDLE_MESSAGE_PROGRESS = 1;
	private static final int HANDLE_MESSAGE_COMPLETE = 2;

	/**
	 * A no-argument Handler binds to the Looper of the thread constructing it, the main thread for
	 * an activity, so worker-thread messages are handled where the dialog may be touched.
	 */
	private MyHandler mHandler = new MyHandler(this);

	/**
	 * Holds the activity weakly so queued messages don't keep a finished activity alive; once it
	 * is collected, messages are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<SetupNotificationActivity> mRefs;

		MyHandler(SetupNotificationActivity aty) {
			mRefs = new WeakReference<>(aty);
		}

		@Override
		public void handleMessage(Message msg) {
			SetupNotificationActivity a = mRefs.get();
			if (a != null) {
				a.handleMessage(msg);
			}
		}
	}

	/**
	 * cur counts removed entries and total the entries counted before deleting; each progress
	 * message carries a fresh copy so the main thread reads values the worker no longer changes.
	 */
	private class ProfileDeleteCounter {
		long cur;
		long total;

		ProfileDeleteCounter() {

		}

		public ProfileDeleteCounter(long cur, long total) {
			this.cur = cur;
			this.total = total;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-inflating picks up resources for the new configuration, and setTextInfo rebinds text
		// and touch listeners to the new views.
		super.onConfigurationChanged(newConfig);  
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Core is fetched first because registerActivity and every later action use it; onDestroy
		// unregisters.
		this.m_pMain = TCApp.getInstance().getTCCore();
		face = ClassCommon.getFont(this);
		// Extras are read here so the type and button count are set before onStart calls init.
		getIntentInfo();
		m_pMain.registerActivity(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_PROFILE_DELETE_WAIT:
				// Not cancelable, so the back key cannot dismiss the spinner while the worker is
				// still removing files.
				mProfileDeleteDialog = new ProgressDialog(SetupNotificationActivity.this, 4);
				mProfileDeleteDialog.setTitle("Remove profile");
				mProfileDeleteDialog.setMessage("Initializing...");
				mProfileDeleteDialog.setCancelable(false);
				mProfileDeleteDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				return mProfileDeleteDialog;
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_pMain.unregisterActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the view every time the activity becomes visible, including on return from
		// another activity.
		init();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void getIntentInfo(){
		Intent intent = getIntent();
		// Missing int extras default to 0, which gives the free-form type and the notification0
		// layout.
		m_iNotiType  = intent.getIntExtra("notitype", 0);
		m_iButtonCount  = intent.getIntExtra("btncount", 0);
		m_iTimeOut  = intent.getIntExtra("timeout", 0);

		m_sProfileName   = intent.getStringExtra("base_name");
		m_sFolderName   = intent.getStringExtra("fold_name");
		m_sLocal  = intent.getStringExtra("local");
		log.print("124 [getIntentInfo] m_sFolderName:"+m_sFolderName +" m_sProfileName:"+m_sProfileName);
	}

	private void init()
	{
		int layoutId = 0;
	    // For example btncount 2 gives notification2, while 0 or 4 give notification0.
	    switch (m_iButtonCount)
	    {
	    	case 1:
	    			layoutId = R.layout.notification1;
			    break;
	    	case 2:
	    			layoutId = R.layout.notification2;
			    break;
	    	case 3:
	    			layoutId = R.layout.notification3;
			    break;
			default :
	    			layoutId = R.layout.notification0;
			    break;
	    }
	    log.print("[init] m_sFolderName:"+m_sFolderName +" m_sProfileName:"+m_sProfileName);
	    setContentView(layoutId);

	    setTextInfo();
	}

	/**
	 * Each type fills label strings and looks up view references; anything left null is skipped by
	 * setText and registerEvent. The whole body sits in a try block, so an exception such as a
	 * view id absent from the chosen layout stops filling the rest and is only logged.
	 */
	private void setTextInfo(){
		try{
			String title = null; String contents = null;
			String btn1Text = null; String btn1Comment = null;
			String btn2Text = null; String btn2Comment = null;
			String btn3Text = null;
			TextView vTitle = (TextView) findViewById(R.id.tv_noti_title);
			TextView vContents = (TextView) findViewById(R.id.tv_noti_content);
			LinearLayout vButton1Bg = null; TextView vButton1Text = null; TextView vButton1Comment = null;
			LinearLayout vButton2Bg = null; TextView vButton2Text = null; TextView vButton2Comment = null;
			LinearLayout vButton3Bg = null; TextView vButton3Text = null; TextView vButton3Comment = null;

			// The ids looked up must exist in the layout chosen by btncount: access and edit use
			// the three-button ids, add, rename and delete the yes/no ids, load failures the OK
			// ids.
			switch (m_iNotiType){
			// Free-form notices wire a button only when btncount is 1; with any other count no
			// button gets text or a touch listener.
			case 0:
				title = getIntent().getStringExtra("title");
				contents = getIntent().getStringExtra("contents");
				btn1Text = getIntent().getStringExtra("btn1");
				btn1Comment = getIntent().getStringExtra("btn1comment");
				if(m_iButtonCount == 1){
					vButton1Bg = (LinearLayout) findViewById(R.id.ll_noti_btn_ok_bg);
					vButton1Text = (TextView) findViewById(R.id.tv_noti_ok);
					vButton1Comment = (TextView) findViewById(R.id.tv_noti_btn_ok_comment);
					if(btn1Comment == null){	// if ok button comment is null, then text will set on center
						vButton1Comment.setVisibility(View.GONE);
						ImageView vButton1Space = (ImageView) findViewById(R.id.iv_noti_btn_ok_space);
						vButton1Space.setVisibility(View.GONE);
					}
				}
				break;
			case NOTI_TYPE_SETTING_ACCESS:
				title = "Access";
				contents = "How would you like to connect to your Total Control \nSystem?\n\nCurrently set to: "+m_sLocal;
				vButton1Bg = (LinearLayout) findViewById(R.id.ll_noti_btn_1_bg);
				vButton2Bg = (LinearLayout) findViewById(R.id.ll_noti_btn_2_bg);
				vButton3Bg = (LinearLayout) findViewById(R.id.ll_noti_btn_3_bg);			
				vButton1Text = (TextView) findViewById(R.id.tv_noti_btn_1);
				vButton1Comment = (TextView) findViewById(R.id.tv_noti_btn_1_comment);
				vButton2Text = (TextView) findViewById(R.id.tv_noti_btn_2);
				vButton2Comment = (TextView) findViewById(R.id.tv_noti_btn_2_comment);
				vButton3Text = (TextView) findViewById(R.id.tv_noti_btn_3);
				vButton3Comment = (TextView) findViewById(R.id.tv_noti_btn_3_comment);
				btn1Text = "Local";
				btn1Comment = "Connect over local network.";
				btn2Text = "Remote Access";
				btn2Comment = "Connect over the internet.";
				btn3Text = "Cancel";
				// Hiding and then nulling the comment view makes the later setText on it return
				// false, so the label is centered instead of sharing space.
				vButton3Comment.setVisibility(View.GONE);
				vButton3Comment = null;
				break;
			case NOTI_TYPE_SETTING_UNABLE_TO_LOAD_PROFILE:
				title = "Unable to Load Profile";
				contents = m_sProfileName+" was not able to\nload.";
				btn1Text = "OK";
				vButton1Bg = (LinearLayout) findViewById(R.id.ll_noti_btn_ok_bg);
				vButton1Text = (TextView) findViewById(R.id.tv_noti_ok);
				vButton1Comment = (TextView) findViewById(R.id.tv_noti_btn_ok_comment);
				// Same pattern: the OK comment is hidden and nulled so only a centered "OK"
				// remains.
				vButton1Comment.setVisibility(View.GONE);
				vButton1Comment = null;
				break;
			case NOTI_TYPE_SETTING_UNABLE_TO_LOAD_PROFILE_OFFSITE:
				title = "Unable to Load Profile";
				contents = m_sProfileName+" cannot be accessed\ndue to it not being configured for offsite control.";
				btn1Text = "OK";
				vButton1Bg = (LinearLayout) findViewById(R.id.ll_noti_btn_ok_bg);
				vButton1Text = (TextView) findViewById(R.id.tv_noti_ok);
				vButton1Comment = (TextView) findViewById(R.id.tv_noti_btn_ok_comment);
				vButton1Comment.setVisibility(View.GONE);
				vButton1Comment = null;			
				break;
			case NOTI_TYPE_SETTING_RENAME_PROFILE:
				title = "Confirmation";
				contents = "Are you sure you want to rename the profile to:\n"+m_sProfileName+"?";
				btn1Text = "OK";
				btn2Text = "Cancel";
				vButton1Bg = (LinearLayout) findViewById(R.id.ll_noti_yes_bg);
				vButton2Bg = (LinearLayout) findViewById(R.id.ll_noti_no_bg);			
				vButton1Text = (TextView) findViewById(R.id.tv_noti_yes);
				vButton1Comment = (TextView) findViewById(R.id.tv_noti_yes_comment);
				vButton2Text = (TextView) findViewById(R.id.tv_noti_no);
				vButton2Comment = (TextView) findViewById(R.id.tv_noti_no_comment);
				// Both comment rows are hidden and nulled, leaving centered OK and Cancel labels.
				vButton1Comment.setVisibility(View.GONE);
				vButton2Comment.setVisibility(View.GONE);;
				vButton1Comment = null;
				vButton2Comment = null;
				break;
			case NOTI_TYPE_SETTING_ADD_PROFILE:
				title = "Confirmation";
				contents = "Are you sure you want to add\n"+m_sProfileName+"?";
				btn1Text = "OK";
				btn2Text = "Cancel";
				vButton1Bg = (LinearLayout) findViewById(R.id.ll_noti_yes_bg);
				vButton2Bg = (LinearLayout) findViewById(R.id.ll_noti_no_bg);			
				vButton1Text = (TextView) findViewById(R.id.tv_noti_yes);
				vButton1Comment = (TextView) findViewById(R.id.tv_noti_yes_comment);
				vButton2Text = (TextView) findViewById(R.id.tv_noti_no);
				vButton2Comment = (TextView) findViewById(R.id.tv_noti_no_comment);
				vButton1Comment.setVisibility(View.GONE);
				vButton2Comment.setVisibility(View.GONE);;
				vButton1Comment = null;
				vButton2Comment = null;
				break;
			case NOTI_TYPE_SETTING_DELETE_PROFILE:
				title = "Confirmation";
				contents = "Are you sure you want to delete\n"+m_sProfileName+"?";
				btn1Text = "OK";
				btn2Text = "Cancel";
				vButton1Bg = (LinearLayout) findViewById(R.id.ll_noti_yes_bg);
				vButton2Bg = (LinearLayout) findViewById(R.id.ll_noti_no_bg);			
				vButton1Text = (TextView) findViewById(R.id.tv_noti_yes);
				vButton1Comment = (TextView) findViewById(R.id.tv_noti_yes_comment);
				vButton2Text = (TextView) findViewById(R.id.tv_noti_no);
				vButton2Comment = (TextView) findViewById(R.id.tv_noti_no_comment);
				vButton1Comment.setVisibility(View.GONE);
				vButton2Comment.setVisibility(View.GONE);;
				vButton1Comment = null;
				vButton2Comment = null;
				break;
			case NOTI_TYPE_SETTING_EDIT_PROFILE:
				log.print("[setTextInfo] NOTI_TYPE_SETTING_EDIT_PROFILE  m_sProfileName:"+m_sProfileName);
				title = "Edit";
				contents = m_sProfileName;
				vButton1Bg = (LinearLayout) findViewById(R.id.ll_noti_btn_1_bg);
				vButton2Bg = (LinearLayout) findViewById(R.id.ll_noti_btn_2_bg);
				vButton3Bg = (LinearLayout) findViewById(R.id.ll_noti_btn_3_bg);			
				vButton1Text = (TextView) findViewById(R.id.tv_noti_btn_1);
				vButton1Comment = (TextView) findViewById(R.id.tv_noti_btn_1_comment);
				vButton2Text = (TextView) findViewById(R.id.tv_noti_btn_2);
				vButton2Comment = (TextView) findViewById(R.id.tv_noti_btn_2_comment);
				vButton3Text = (TextView) findViewById(R.id.tv_noti_btn_3);
				vButton3Comment = (TextView) findViewById(R.id.tv_noti_btn_3_comment);
				// Rename and Delete keep their comments and use the 2:1 split; Cancel has none and
				// is centered.
				vButton3Comment.setVisibility(View.GONE);
				vButton3Comment = null;
				btn1Text = "Rename";
				btn2Text = "Delete";
				btn1Comment = "Change the name of the profile";
				btn2Comment = "Remove the stored profile";
				btn3Text = "Cancel";
				break;
			}

			// Title and contents use positions 1 and 2, which both take their size from the
			// notification_title resource.
			setText(vTitle, title, 1);
			vTitle.setGravity(Gravity.CENTER);
			setText(vContents, contents, 2);
			vContents.setGravity(Gravity.CENTER);

			// Weights 2 and 1 give the label two thirds of the button height and the comment one
			// third.
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			param1.weight = (float) 2;
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			param2.weight = (float) 1;

			// A comment is applied only when the label was set; when the label is null the button
			// is left blank and its comment text is ignored.
			if(setText(vButton1Text, btn1Text)){
				if(setText(vButton1Comment, btn1Comment)){		
					vButton1Text.setLayoutParams(param1);
					vButton1Comment.setLayoutParams(param2);
				}else{
					vButton1Text.setGravity(Gravity.CENTER);	
				}
			}
			if(setText(vButton2Text, btn2Text)){
				if(setText(vButton2Comment, btn2Comment)){
					vButton2Text.setLayoutParams(param1);
					vButton2Comment.setLayoutParams(param2);
				}else{
					vButton2Text.setGravity(Gravity.CENTER);	
				}
			}
			// the third button has no comment text, so its label is always centered
			if(setText(vButton3Text, btn3Text)){
				if(setText(vButton3Comment, null)){
					vButton3Text.setLayoutParams(param1);
					vButton3Comment.setLayoutParams(param2);
				}else{
					vButton3Text.setGravity(Gravity.CENTER);	
				}
			}

			// Only non-null backgrounds get the listener, so buttons absent from this notice stay
			// inert.
			registerEvent(vButton1Bg);
			registerEvent(vButton2Bg);
			registerEvent(vButton3Bg);
		}catch(Exception e){
			e.printStackTrace();
			log.e("[setTextInfo] "+e.getMessage());
		}
	}
	
	private void registerEvent(LinearLayout linView){
		if(linView == null) return;
		linView.setOnTouchListener(this);
	}

	private boolean setText(TextView textView, String msg){
		return setText(textView, msg, 3);
	}

	/**
	 * Returns false and changes nothing for a null view or null text, which callers use to choose
	 * the layout. Positions 1 and 2 use the title size, 3 the contents size, and other values keep
	 * the current size. The size resources are parsed with Float.valueOf, so a non-numeric value
	 * throws and is caught in setTextInfo.
	 */
	private boolean setText(TextView textView, String msg, int pos){
		if(textView == null || msg == null) return false;

		switch (pos){
			case 1:
				textView.setTextSize(ClassCommon.getScaleTextSize(getApplicationContext(), Float.valueOf(getString(R.string.notification_title)).floatValue()));
				break;
			case 2:
				textView.setTextSize(ClassCommon.getScaleTextSize(getApplicationContext(), Float.valueOf(getString(R.string.notification_title)).floatValue()));
				break;			
			case 3:
				textView.setTextSize(ClassCommon.getScaleTextSize(getApplicationContext(), Float.valueOf(getString(R.string.notification_contents)).floatValue()));
				break;
			default:
				break;			
		}

		textView.setTypeface(face);
		textView.setText(msg);

		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {	
		// Pressed drawable on down; a transparent background on up or cancel restores the look.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.sys_ui_notification_button_press);
		}else if(event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundColor(Color.argb(0, 0, 0, 0));
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundColor(Color.argb(0, 0, 0, 0));
		}

		log.print("401 [onTouch] event:" + DBParser.EventName(event.getAction()));
		int id = v.getId();
		// Only ACTION_UP triggers an action; a cancelled gesture just clears the highlight.
		// Returning true for every event keeps the view receiving the gesture until it ends.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:

			m_pMain.PlayHapticBeep();
			// Reuses the launching intent, so its original extras go back to the caller along with
			// "type" or "base_name".
			Intent resultIntent = getIntent();
			log.print("93 [onTouch] onActivityResult noti a_iNotiType " + m_iNotiType);
			// Paths that never call setResult finish with the default RESULT_CANCELED, for example
			// Cancel buttons and the access choices.
			switch (m_iNotiType) {
				case NOTI_TYPE_SETTING_ACCESS:	
					log.print("96 [onTouch] NOTI_TYPE_SETTING_ACCESS");
					break;
				case NOTI_TYPE_SETTING_EDIT_PROFILE: {
					log.print("126 [onTouch] NOTI_TYPE_SETTING_EDIT_PROFILE");
					// Edit reports the choice as "type": 0 for Rename, 1 for Delete; Cancel sets
					// no result.
					if (id == R.id.ll_noti_btn_1_bg) {
						log.print("137 [onTouch] Rename");
						resultIntent.putExtra("type", 0);
						setResult(RESULT_OK, resultIntent);
					} else if (id == R.id.ll_noti_btn_2_bg) {
						log.print("141 [onTouch] Delete");
						resultIntent.putExtra("type", 1);
						setResult(RESULT_OK, resultIntent);
					} else if (id == R.id.ll_noti_btn_3_bg) {
						log.print("145 [onTouch] Cancel");
					}
				}
					break;
				case NOTI_TYPE_SETTING_RENAME_PROFILE:
					log.print("144 [onTouch] NOTI_TYPE_SETTING_RENAME_PROFILE");
					if (id == R.id.ll_noti_yes_bg) {
						log.print("152 [onTouch] modify profile name:" + m_sProfileName + " folder:" + m_sFolderName);
						// The rename is applied through the core before the new name is returned
						// to the caller.
						m_pMain.ModifyMultiFile(m_sFolderName, m_sProfileName);
						resultIntent.putExtra("base_name", m_sProfileName);
						setResult(RESULT_OK, resultIntent);
					}
					break;
				case NOTI_TYPE_SETTING_ADD_PROFILE:
					log.print("170 [onTouch] NOTI_TYPE_SETTING_ADD_PROFILE");
					if (id == R.id.ll_noti_yes_bg) {
						resultIntent.putExtra("base_name", m_sProfileName);
						setResult(RESULT_OK, resultIntent);
					}
					break;
				case NOTI_TYPE_SETTING_DELETE_PROFILE:
					log.print("157 [onTouch] NOTI_TYPE_SETTING_DELETE_PROFILE viewId:" + id);
					if (id == R.id.ll_noti_yes_bg) {
						// With a single profile left, this break leaves only the switch, so the
						// activity finishes without deleting and without a result.
						if (m_pMain.m_pArrMultiCFG.size() == 1) {
							break;
						}

						log.print("172 [onTouch] start delete profile folder:" + m_sFolderName);
						// Returning true below skips the finish at the end; the activity stays
						// open with the spinner until deleteProfile finishes it.
						showDialog(DIALOG_PROFILE_DELETE_WAIT);
						// The result code passed to onDone is not checked, so local deletion runs
						// on any outcome, on a new thread rather than the callback's thread.
						GcmCommon.deleteProfile(getApplicationContext(), m_sFolderName, new GcmBsManager.OnHttpResponseListener() {
							@Override
							public void onDone(int result) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										SetupNotificationActivity.this.deleteProfile();
									}
								}).start();
							}
						});

						return true;
					}
					break;
				case NOTI_TYPE_SETTING_UNABLE_TO_LOAD_PROFILE:
					log.print("110 [onTouch] NOTI_TYPE_SETTING_UNABLE_TO_LOAD_PROFILE");
					break;
				case NOTI_TYPE_SETTING_UNABLE_TO_LOAD_PROFILE_OFFSITE:
					log.print("118 [onTouch] NOTI_TYPE_SETTING_UNABLE_TO_LOAD_PROFILE_OFFSITE");
					break;
			}

			log.print("182 [onTouch] this.exit()");
			SetupNotificationActivity.this.finish();
			break;
		}
		return true;
	}

	/**
	 * Runs on the worker thread: posts the start message, updates the profile list, counts and
	 * then deletes the folder. The finally block posts completion and returns "base_name" with
	 * RESULT_OK even if the deletion threw.
	 */
	private void deleteProfile() {
		try {
			mHandler.sendEmptyMessage(HANDLE_MESSAGE_CALCULATING);

			preProcessing();

			ProfileDeleteCounter profileDeleteCounter = new ProfileDeleteCounter();
			// The profile's files live in a directory named after the folder under the internal
			// data directory.
			String rootDir = StorageHelper.getInternalDataDir() + "/" + m_sFolderName;
			File file = new File(rootDir);
			// Counted before deleting so each progress message can report a fraction of a known
			// total.
			profileDeleteCounter.total = getChildFileCount(file);
			deleteFile(file, profileDeleteCounter);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			mHandler.sendEmptyMessage(HANDLE_MESSAGE_COMPLETE);

			Intent resultIntent = getIntent();
			resultIntent.putExtra("base_name", m_sProfileName);
			setResult(RESULT_OK, resultIntent);

			finish();
		}
	}

	/**
	 * Counts the path itself plus every descendant. A folder holding two files and a subfolder
	 * with one file gives 1 + 2 + 1 + 1 = 5; a plain file or missing path gives 1. If listFiles
	 * returns null, the exception is caught in deleteProfile, which then skips deletion.
	 */
	private int getChildFileCount(File dir) {
		int ret = 1;
		if (dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				ret += getChildFileCount(file);
			}
		}

		return ret;
	}

	/**
	 * Deletes children before their parent, since File.delete does not remove a non-empty
	 * directory. cur rises for every entry visited whether or not the delete succeeded, and a
	 * progress message is sent after each one.
	 */
	public void deleteFile(File f, ProfileDeleteCounter profileDeleteCounter) {
		if(f == null) {
			log.d("deleteFile file is null. file : " + f);
			return;
		}

		if (f.isDirectory()) {
			File[] files_level2 = f.listFiles();
			if (files_level2 != null) {
				for (File file : files_level2) {
					deleteFile(file, profileDeleteCounter);
				}
			}
		}

		f.delete();
		profileDeleteCounter.cur++;
		mHandler.sendMessage(mHandler.obtainMessage(HANDLE_MESSAGE_PROGRESS, new ProfileDeleteCounter(profileDeleteCounter.cur, profileDeleteCounter.total)));
	}

	/**
	 * Removes the first list entry whose folder matches, then makes sure some remaining entry is
	 * marked current. The config is written only when an entry was removed.
	 */
	private void preProcessing(){
		boolean bIsRemoved = false;
		boolean bIsCurr = false;
	    
	    log.print("[DeleteMultiFolder] szFolder:" + m_sFolderName);	

		int cnt = m_pMain.m_pArrMultiCFG.size();
		for(int i = 0; i < cnt; i++) {
			if (m_sFolderName.equals(m_pMain.m_pArrMultiCFG.get(i).szFolder)) {
				log.print("[DeleteMultiFolder] Find szFolder:" + m_sFolderName);
				m_pMain.m_pArrMultiCFG.remove(i);
				bIsRemoved = true;
				break;
			}
		}

		// Needs at least one entry left for get(0); the size check in onTouch guarantees two or
		// more before removal.
		cnt = m_pMain.m_pArrMultiCFG.size();
		for(int i = 0; i < cnt; i++) {
			if (m_pMain.m_pArrMultiCFG.get(i).bIsCurr) {
				bIsCurr = true;
				break;
			}
		}

		// For example [A current, B]: deleting A leaves [B] with none current, so B becomes
		// current.
		if (!bIsCurr) {
			m_pMain.m_pArrMultiCFG.get(0).bIsCurr = true;
		}
		if (bIsRemoved)
			m_pMain.WriteMultiCFG();
	}

	/**
	 * Runs on the main thread and only updates the dialog text, ignoring messages that arrive
	 * before it exists.
	 */
	private void handleMessage(Message msg) {
		ProfileDeleteCounter profileDeleteCounter;

		switch (msg.what) {
			case HANDLE_MESSAGE_CALCULATING:
				if (mProfileDeleteDialog != null) {
					log.d("handleMessage HANDLE_MESSAGE_CALCULATING");
					mProfileDeleteDialog.setMessage("Calculating...");
				}
				break;
			case HANDLE_MESSAGE_PROGRESS: {
				if (mProfileDeleteDialog != null) {
					profileDeleteCounter = (ProfileDeleteCounter) msg.obj;
					// total is at least 1 because the root is counted, so no division by zero; cur
					// 3 of total 5 gives 60.
					float percent = (float) profileDeleteCounter.cur / profileDeleteCounter.total * 100;
					log.d("handleMessage HANDLE_MESSAGE_PROGRESS percent : " + percent + ", cur : " + profileDeleteCounter.cur + ", total : " + profileDeleteCounter.total);
					// cur can exceed total when entries appeared after counting, so the shown
					// value is capped at 100.
					if (percent > 100) {
						percent = 100;
					}
					mProfileDeleteDialog.setMessage(String.format("Processing... %d", (int) percent) + "%");
				}
				break;
			}
			case HANDLE_MESSAGE_COMPLETE:
				if (mProfileDeleteDialog != null) {
					mProfileDeleteDialog.setMessage("Complete.");
				}
				break;
		}
	}
}
