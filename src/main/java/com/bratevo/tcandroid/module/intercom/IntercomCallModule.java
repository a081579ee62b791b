/*
 * Runs the screen for an intercom call that is already set up: it inflates the call layout, picks
 * the audio, audio-and-video, monitor or broadcast area from the call type passed in the fragment
 * data, and asks IntercomManager to start streaming and attach the remote video and local camera
 * preview for the call mode. IntercomManager is the shared hub. It receives this fragment's
 * handler, so messages such as end call or add video come back through a weakly held handler into
 * handleMessage. It also holds the mute flag, volume and the audio-processing properties shown in
 * a debug panel. Setup and teardown are paired: onCreateView takes a wake lock and stops the
 * camera server, and onDestroyView releases the lock, ends a still-active call and starts the
 * camera server again. An orientation listener resizes the video container to 4:3 inside the call
 * view and rotates it per model.
 */
package com.bratevo.tcandroid.module.intercom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.norlebex.intercom.process.AcousticEchoProcess;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.intercom.data.IntercomCallTypeListData;
import com.bratevo.tcandroid.module.intercom.data.IntercomNotificationData;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.manager.SignalManager;
import com.bratevo.tcandroid.module.intercom.manager.SoundControlManager;
import com.bratevo.tcandroid.module.intercom.signal.multicast.IntercomInfo;
import com.bratevo.tcandroid.module.intercom.view.VideoView;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.lang.ref.WeakReference;

/**
 * Fragment for the call screen. It also serves as the seek bar listener for its own volume bar, so
 * progress changes arrive in onProgressChanged.
 */
public class IntercomCallModule extends EventFragment implements SeekBar.OnSeekBarChangeListener{
	
	/**
	 * Root of the inflated call layout. Every view lookup in init, setLayoutSize and initDebugUi
	 * goes through it, so those methods only work after onCreateView has inflated it.
	 */
	private View mRoot;
	private LinearLayout callView;
	/**
	 * Containers for the local camera preview and the remote video. The orientation listener
	 * rewrites their size and margins at run time.
	 */
	private LinearLayout hostCameraLayout = null;
	private LinearLayout remoteCameraLayout = null;
	private LinearLayout llMonitorArea = null;
	private FrameLayout flAudioNVideoCallArea = null;
	private LinearLayout llAudioCallArea = null;
	private ImageView iBtnMute = null;
	private ImageButton iBtnEndCall = null;
	private ImageButton iBtnAddVideo = null;
	private TextView tvIntercomName = null;	
	/**
	 * Both values are read from mData in initModule. If callTypeInfo is null, showData leaves
	 * every call area hidden and the title unset.
	 */
	private IntercomCallTypeListData callTypeInfo = null;
	private IntercomNotificationData notiInfo = null;
	
	private SoundControlManager soundManager = null;
	private AudioManager audioManager = null;
	private int resizeWidth = 0;
	private int resizeHeight = 0;
	
	/**
	 * Local copy of IntercomManager.micMute. It is seeded in initModule, flipped by the mute
	 * button and written back to the manager on each click.
	 */
	private boolean isMute = false;
	
	/**
	 * Thread event queued in initModule. handleWorkThread answers it by scheduling
	 * MSG_INTERCOM_CALL_SHOW_PAGE, and handleUIMessage then hides the waiting indicator.
	 */
	public final static int CMD_INTERCOM_CALL_ASYNC_LOAD = 200;
	
	private IntercomManager mIntercomManager;
	
	/**
	 * Base of this module's UI message codes. The show-page code reuses the base value itself.
	 */
	private static final int MSG_INTERCOM_CALL_INDEX_START = 3100;
	public  static final int MSG_INTERCOM_CALL_SHOW_PAGE = MSG_INTERCOM_CALL_INDEX_START;
	
	private SeekBar vsbVolumeLevelBar = null;
	
    /**
     * Reacts only to the debug UI property key. Boolean.parseBoolean returns true only for "true"
     * in any letter case, so any other value, including null, hides the debug panel.
     */
    private IntercomManager.PropertyBroadcastListener mPropertyBroadcastListener = new IntercomManager.PropertyBroadcastListener() {

        @Override
        public void onChanged(String strKey, String strValue) {
            log.d("mPropertyBroadcastListener key : " + strKey + ", value : " + strValue);
            if (strKey.equals("persist.urc.cfg.itc.debug.ui")) {
                if (Boolean.parseBoolean(strValue)) {
                    mFrameLayoutProperties.setVisibility(View.VISIBLE);
                } else {
                    mFrameLayoutProperties.setVisibility(View.GONE);
                }
            }
        }
    };

	/**
	 * Fits the video container into the call view at a 4:3 ratio and rotates it for the device
	 * model. Worked example in portrait with a call view of 800x1280: the width comes out as
	 * 1280/4*3 = 960, which is more than 800, so the width is capped at 800 and the height becomes
	 * 800/3*4 = 1066. The 90 or 270 degree rotation then swaps these to 1066x800.
	 */
	private VideoView.OnOrientationChangedListener mOrientationChangedListener = new VideoView.OnOrientationChangedListener() {
		
		@Override
		public void onChanged(String orientation, int model) {
			log.print("onChanged orientation : " + orientation + ", model : " + ITCData.ModelType.toString(model));
			// Picks the same container that initModule passed to addVideoView for this mode: the
			// monitor area in mode 1002, otherwise the remote camera layout.
			LinearLayout targetLayout = null;
			// 1002: monitoring mode
			if(mApp.getIntercomManager().getCallActionInfo().getMode() == 1002) {
				targetLayout = llMonitorArea;
			} else {
				targetLayout = remoteCameraLayout;
			}
			int parentWidth = callView.getWidth();
			int parentHeight = callView.getHeight();
			int resizeWidth = 0;
			int resizeHeight = 0;
			// Landscape case: the height is derived from the full width at 4:3. If that does not
			// fit, the height is capped and the width derived from it instead. For 1280x800, 960 >
			// 800 gives 1066x800.
			if(orientation.equals("Landscape")) {
				resizeHeight = (int)(parentWidth / 4f * 3f);
				if(resizeHeight > parentHeight) {
					resizeHeight = parentHeight;
					resizeWidth = (int)(parentHeight / 3f * 4f);
				} else {
					resizeWidth = parentWidth;
				}
				
				// Model 36875 is shown upside down in landscape; every other model stays upright.
				if(model == 36875) {
					targetLayout.setRotation(180);
				} else {
					targetLayout.setRotation(0);
				}
			} else {
				// Portrait case: mirrors the landscape fit with width and height swapped, using a
				// 3:4 ratio.
				resizeWidth = (int)(parentHeight / 4f * 3f);
				if(resizeWidth > parentWidth) {
					resizeWidth = parentWidth;
					resizeHeight = (int)(parentWidth / 3f * 4f);
				} else {
					resizeHeight = parentHeight;
				}
				
				// Portrait rotation is 90 degrees for models 36875 and 36877 and 270 for all
				// others.
				if(model == 36875 || model == 36877) {
					targetLayout.setRotation(90);
				} else {
					targetLayout.setRotation(270);
				}
			}
			
			// Rotation is read back from the layout rather than taken from the branch above, so
			// the swap below follows the rotation the view actually has.
			float remoteRotation = targetLayout.getRotation();
			int hostMarginRight = 0;
			int hostMarginBottom = 0;
			// Margins are half the free space on each axis around the fitted video, measured in
			// on-screen sizes before any swap. In the portrait example this is (800-800)/2 = 0
			// right and (1280-1066)/2 = 107 bottom.
			if(remoteRotation == 0 || remoteRotation == 180) {
				hostMarginRight = (callView.getWidth() - resizeWidth) / 2;
				hostMarginBottom = (callView.getHeight() - resizeHeight) / 2;
			} else {
				hostMarginRight = (callView.getWidth() - resizeWidth) / 2;
				hostMarginBottom = (callView.getHeight() - resizeHeight) / 2;
				// A view rotated by 90 or 270 degrees is laid out unrotated and then turned. Its
				// layout width must therefore be the on-screen height, which is why the two sizes
				// are swapped.
				int temp = resizeWidth;
				resizeWidth = resizeHeight;
				resizeHeight = temp;
			}
			
			log.print("onChanged remoteLayout parentWidth : " + parentWidth + ", parentHeight : " + parentHeight
				+ ", resizeWidth : " + resizeWidth + ", resizeHeight : " + resizeHeight
				+ ", remoteRotation : " + remoteRotation
				+ ", hostMarginRight : " + hostMarginRight + ", hostMarginBottom : " + hostMarginBottom);

			// The layout params objects are changed in place. The requestLayout calls at the end
			// are what make the new sizes and margins take effect.
			LinearLayout.LayoutParams params_replace = (LinearLayout.LayoutParams)targetLayout.getLayoutParams();
			params_replace.width = resizeWidth;
			params_replace.height = resizeHeight;
			
			params_replace = (LinearLayout.LayoutParams)hostCameraLayout.getLayoutParams();

			params_replace.rightMargin = hostMarginRight;
			params_replace.bottomMargin = hostMarginBottom;
			
			targetLayout.requestLayout();
			hostCameraLayout.requestLayout();
		}
	};
	
    /**
     * Passed to IntercomManager.setHandler. Messages the manager sends land in handleMessage.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * A static nested class holds no implicit reference to the fragment, and the weak reference
     * lets the fragment be collected while messages are still queued. Messages that arrive after
     * collection are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<IntercomCallModule> mRefs;

        MyHandler(IntercomCallModule module) {
            mRefs = new WeakReference<>(module);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            IntercomCallModule module = mRefs.get();
            if(module != null) {
                module.handleMessage(msg);
            }
        }
    }

	/**
	 * Battery receiver, registered only through registerReceiverBattery. An intent with no action
	 * is ignored.
	 */
	private BroadcastReceiver mPowerBatteryBroadcastReceiver = new BroadcastReceiver() {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	String action = intent.getAction();
	    	if(action == null)  {
	    		return;
	    	}

	    	if (action.equals(Intent.ACTION_BATTERY_CHANGED)) { 
	    		log.i("onReceive() mPowerBatteryBroadcastReceiver action : ACTION_BATTERY_CHANGED");
	    		// BatteryManager.getIntProperty exists only from API 21, so older platforms skip
	    		// all battery handling here.
	    		if (android.os.Build.VERSION.SDK_INT >= 21) {
		    		BatteryManager bm = (BatteryManager) getActivity().getSystemService(Context.BATTERY_SERVICE);
		    		if (null == bm) {
		    			return;
		    		}
		    		
	    			// Capacity is a percentage. It is stored in the static
	    			// SystemSettings.batteryLevel and passed to onBatteryProcess at the end.
	    			int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY); 
	    			log.i("onReceive() mPowerBatteryBroadcastReceiver capacity : " + batLevel);
	    			SystemSettings.batteryLevel = batLevel;

	    			int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
	    			if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
	    				log.i("onReceive() mPowerBatteryBroadcastReceiver chargePlug : BATTERY_PLUGGED_AC (" + chargePlug + ")");
	    			} else if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
	    				log.i("onReceive() mPowerBatteryBroadcastReceiver chargePlug : BATTERY_PLUGGED_USB (" + chargePlug + ")");
	    			} else if (chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
	    				log.i("onReceive() mPowerBatteryBroadcastReceiver chargePlug : BATTERY_PLUGGED_WIRELESS (" + chargePlug + ")");
	    			} else {
	    				log.i("onReceive() mPowerBatteryBroadcastReceiver chargePlug : UNKNOWN (" + chargePlug + ")");
	    			}
	    			
	    			// powerType becomes 3 when plugged into AC, USB or wireless power. Otherwise
	    			// it is 1, including when EXTRA_PLUGGED is missing and the default -1 is used.
	    			boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
	    			boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
	    			boolean wireCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
	    			if (usbCharge || acCharge || wireCharge) {
	    				mCore.mSystemSettings.powerType = 3;
	    			} else {
	    				mCore.mSystemSettings.powerType = 1;
	    			}
	    			
	    			// Health defaults to -1 when the extra is absent. onBatteryProcess reads this
	    			// value together with powerType.
	    			mCore.mSystemSettings.batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
	    			log.i("onReceiver() mPowerBatteryBroadcastReceiver health : " + mCore.mSystemSettings.batteryHealth);
	    			
	    			onBatteryProcess(batLevel); 
	    		}
	    	} 
		} 
	};
    
	public IntercomCallModule() {
		super(true);
	}
	
	/**
	 * Handles only the show-page message, removing the waiting indicator that initModule showed.
	 */
	@Override
	public void handleUIMessage(Message msg) {
		switch (msg.what) {
		    	case MSG_INTERCOM_CALL_SHOW_PAGE:
			HideWaiting();
			break;
		}
	}
	
	/**
	 * Answers the async-load event queued by initModule by scheduling the show-page UI message
	 * through SetUiTimer.
	 */
	@Override
	public void handleWorkThread(int uiMessage, Object otherMsg) {
		switch (uiMessage) {
		case CMD_INTERCOM_CALL_ASYNC_LOAD:
			SetUiTimer(MSG_INTERCOM_CALL_SHOW_PAGE, 0, null);
			break;
		}
	}

	/**
	 * The property listener added here is removed in onDestroy, so it lives for the whole fragment
	 * lifetime rather than only while the view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// debug
		mIntercomManager = IntercomManager.getInstance();
		mIntercomManager.addPropertyBroadcastListener(mPropertyBroadcastListener);
	}

	/**
	 * The order matters here. The module number is set and a wake lock taken, the camera server is
	 * stopped, and the layout is inflated before initDebugUi and initModule look up views in it.
	 * onDestroyView undoes the wake lock and camera server steps.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		

		
		isQuit = false;
		mCore.m_nCurrModule = 31;
		mCore.mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_INTERCOM_CALL);
		
		log.print("[IntercomCallModule] onCreateView mCore.m_nCurrModule : " + mCore.m_nCurrModule);
		
		mCore.StopCamServer();
		
		mRoot = inflater.inflate(R.layout.intercom_module_call, null);
		// Returning true consumes every touch on the root, so touches on empty parts of the call
		// screen stop here.
		mRoot.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		initDebugUi();
		
		initModule();
		
		// If module 25 is a NormalDeviceMainModule2, its active page is reset to 0, and then a
		// full camera view message is sent. Any exception is only printed, and the view is still
		// returned.
		try {
			if (mApp.getModuleManager().getModule(25)
					instanceof NormalDeviceMainModule2) {
				((NormalDeviceMainModule2) mApp.getModuleManager().getModule(25)).nActivePage = 0;
			}
			mApp.getIntercomManager().sendMessageCameraFullView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mRoot;
	}
	
	/**
	 * Resets the manager's mute flag so the next call screen starts unmuted, because initModule
	 * seeds isMute from that flag.
	 */
	@Override
	public void onDestroy() {
		mApp.getIntercomManager().micMute = false;
		mIntercomManager.removePropertyBroadcastListener(mPropertyBroadcastListener);
		super.onDestroy();
	}
	
	/**
	 * Builds the call screen in order: show waiting and queue the async load, read the extras,
	 * register the handler, bind views, apply mute, raise volumes, stop early if the intercom is
	 * inactive, fill in the data, start streaming and attach views for the mode, then size the
	 * layout and fade in. Any exception is printed and swallowed.
	 */
	public void initModule() {
		try {
			ShowWaiting();
			setThreadEvent(CMD_INTERCOM_CALL_ASYNC_LOAD);
	
			log.print("[Intercom][IntercomCallModule] onCreate   --- start ");
			callTypeInfo = (IntercomCallTypeListData) mData.getParcelable(getString(R.string.EXTRA_DATA_CALL_TYPE_INFO));
			log.print("IntercomCallModule::callTypeInfo=" + callTypeInfo);
			notiInfo = (IntercomNotificationData) mData.getParcelable(getString(R.string.EXTRA_DATA_NOTIFICATION_INFO));
			log.print("IntercomCallModule::notiInfo: info=" + notiInfo);
			
			log.print("[HandlerTest] IntercomCallModule initmodule()");
			// The handler is registered before streaming starts, so end-call and add-video
			// messages sent during setup reach this fragment.
			mIntercomManager.setHandler(mHandler);
			
			soundManager = mIntercomManager.getSoundManager();
			
			audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
	
			init();
			
			// Mute is taken from the manager rather than defaulting to off, so a rebuilt view
			// keeps the current call's mute state.
			isMute = mIntercomManager.micMute;
			log.print("IntercomCallModule -- isMute : " + isMute);
			AcousticEchoProcess.setMute(isMute);
			
			// The voice call and music streams are both set to their maximum volume. Flags of 0
			// mean the system volume UI is not shown.
			int soundMaxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, soundMaxValue, 0);
			soundMaxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, soundMaxValue, 0);
			
			// When the intercom is not active the screen finishes at once, and showData,
			// streaming, layout sizing and the fade-in are all skipped.
			if (!mIntercomManager.isIntercomActive()) {
				log.print("[Intercom][IntercomCallModule] Intercom is not active ...   ---> intercomFinish() ");
				intercomFinish();
				return;
			}
			
			showData();
			
			try {
				log.print("IntercomCallModule -- startStreamingServer() --");
				// Streaming starts before any view is attached. An exception anywhere in this
				// block ends the call, but layout sizing and the fade-in still run afterwards.
				mIntercomManager.startStreamingServer();
				
				int mode = mIntercomManager.getCallActionInfo().getMode();
				String ip = null;
				IntercomInfo info = null;
				
				switch (mode) {
				// Video call: the local preview goes into the host layout, and the remote video
				// goes into the remote layout with the orientation listener attached.
				case 1001: // video call
					log.print("IntercomCallModule -- addCameraPreviewView() , addVideoView()-- Video");
					mIntercomManager.addCameraPreviewView(hostCameraLayout);
					mIntercomManager.addVideoView(remoteCameraLayout, mOrientationChangedListener);
					log.print("IntercomCallModule::initModule, VIDEO_CALL");
					hideAddVideoButton();
					break;
				case 1002: // monitoring
					// Monitoring shows only the remote video, in the monitor area, and sets both
					// mute flags in the manager to true.
					mIntercomManager.addVideoView(llMonitorArea, mOrientationChangedListener);
					log.print("IntercomCallModule::initModule, MONITORING");
					mIntercomManager.micMute = true;
					mIntercomManager.monitorMicMute = true;
					AcousticEchoProcess.setMute(isMute);
					hideAddVideoButton();
					break;
				case 1005: // call broadcasting
					hideAddVideoButton();
					break;
				default:
					log.print("IntercomCallModule::initModule, getMode() default");
					// 1000: audio call
					if (mode == 1000) {
						ip = mIntercomManager.getCallActionInfo().getIp();
						info = mIntercomManager.getIntercomInfo(ip);
						if (mIntercomManager.isEnabledVideo() && info.getVideoMode() != 0) {
							if (!mIntercomManager.getSessionManager().getSessionInfo(ip).isCaller()) {
								hideAddVideoButton();
							}
						} else {
							hideAddVideoButton();
						}
					}
					break;
				}
			} catch (Exception e) {
				mIntercomManager.endCall();
			}
	
			log.print("[Intercom][IntercomCallModule] initModule   --- end ");
			setLayoutSize();
			startAnimationFadeIn();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds the call views and hides the audio, audio-and-video and monitor areas, so that
	 * showData or handleMessage is where exactly one of them becomes visible.
	 */
	private void init() {
		callView = (LinearLayout)mRoot.findViewById(R.id.id_intercom_call_view);
		llAudioCallArea = (LinearLayout)mRoot.findViewById(R.id.ll_audio_call_area);
		llAudioCallArea.setVisibility(View.GONE);
		flAudioNVideoCallArea = (FrameLayout)mRoot.findViewById(R.id.fl_audio_n_video_call_area);
		flAudioNVideoCallArea.setVisibility(View.GONE);
		llMonitorArea = (LinearLayout)mRoot.findViewById(R.id.ll_monitor_call);
		
		iBtnEndCall = (ImageButton)mRoot.findViewById(R.id.ibtn_end_call);
		iBtnAddVideo = (ImageButton)mRoot.findViewById(R.id.ibtn_add_video);
		
		iBtnMute = (ImageView)mRoot.findViewById(R.id.ibtn_mute);

		tvIntercomName = (TextView)mRoot.findViewById(R.id.id_intercom_call_title);
		llMonitorArea.setVisibility(View.GONE);
		
		remoteCameraLayout = (LinearLayout)mRoot.findViewById(R.id.ll_remote_camera);
		hostCameraLayout = (LinearLayout)mRoot.findViewById(R.id.ll_host_camera);
		
		// halve the host preview on this model
		if(TCCore.MODEL.mID == 36875) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hostCameraLayout.getLayoutParams();
			params.width /= 2;
			params.height /= 2;
		}			


		// AudioTrack.getMaxVolume() returns 1.0, so maxLevel is 10. The bar starts at maxLevel
		// times the current volume; for example, 0.5 gives 5. The progress is set before the
		// listener is attached, so this initial value is not sent to the sound manager.
		// registerEvent sits in the same try block and runs only if the bar setup succeeds.
		int maxLevel = (int) (AudioTrack.getMaxVolume() * 10f);
		try {
			vsbVolumeLevelBar = (SeekBar)mRoot.findViewById(R.id.vsb_volume_level_bar);
			vsbVolumeLevelBar.setMax(maxLevel);
			vsbVolumeLevelBar.setProgress((int) (maxLevel * SoundControlManager.mCurVolume));
			vsbVolumeLevelBar.setOnSeekBarChangeListener(this);
			registerEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes controls relative to the screen: 58 reference units scaled by the current screen size
	 * against the reference size. A screen twice the reference width in landscape gives 116 px
	 * buttons. The title font is half that value, here 58 px. The title container also consumes
	 * all touches.
	 */
	private void setLayoutSize() {
		View title = mRoot.findViewById(R.id.id_intercom_list_title_container);
		if(title != null) {
			title.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		
		if(iBtnEndCall != null) {
			ViewGroup.LayoutParams params = iBtnEndCall.getLayoutParams();
			
			if(params != null) {
				int size = 0;
				if(TCApp.isOrientationLandscape()) {
					size = (int)(TCApp.getWidth() * 58D / TCApp.REFERENCE_WIDTH);
				} else {
					size = (int)(TCApp.getHeight() * 58D / TCApp.REFERENCE_HEIGHT);
				}
				
				log.print("[IntercomMainModule] id_main_device_list_close height : " + size);
				
				params.width = size;
				params.height = size;
				
				// The same params object is given to both buttons, so the end-call and add-video
				// buttons always share one square size.
				iBtnEndCall.setLayoutParams(params);
				iBtnAddVideo.setLayoutParams(params);
			}
		}
		
		int fontsize = 0;
		if(TCApp.isOrientationLandscape()) {
			fontsize = (int)(TCApp.getWidth() * 58D / TCApp.REFERENCE_WIDTH);
		} else {
			fontsize = (int)(TCApp.getHeight() * 58D / TCApp.REFERENCE_HEIGHT);
		}
		
		tvIntercomName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (fontsize * 0.5D));
	}
	
	/**
	 * Wires the three buttons. Add video only asks the manager. The switch to the video area
	 * happens in handleMessage when message 1007 arrives. The mute button is disabled in
	 * monitoring mode (1002).
	 */
	private void registerEvent() {
		
		iBtnAddVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				
				addVideo();
				hideAddVideoButton();
			}
		});
		
		iBtnEndCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				intercomFinish();
			}
		});

		iBtnMute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				
				// Flips the local flag and the icon together, then pushes the new value to the
				// manager's shared micMute.
				if (isMute) {
					isMute = false;
					iBtnMute.setImageResource(R.drawable.intercom_mic);
				} else {
					isMute = true;
					iBtnMute.setImageResource(R.drawable.intercom_muted);
				}
				
				mIntercomManager.micMute = isMute;
			}
		});
		
		// microphone stays off while monitoring
		if(mIntercomManager.getCallActionInfo().getMode() == 1002) {
			iBtnMute.setEnabled(false);
		}
	}
	
	/**
	 * Sets the mute icon, then, if a call type exists, shows the area for that type and builds the
	 * title as the top-line text, " : ", and the other party's name.
	 */
	private void showData() {
		log.print("[IntercomCallModule]::showData called");
		log.print("[IntercomCallModule]::showData called isMute : " + isMute);
		
		if (isMute) {
			iBtnMute.setImageResource(R.drawable.intercom_muted);
		} else {
			iBtnMute.setImageResource(R.drawable.intercom_mic);
		}
		
		log.print("call type=" + callTypeInfo);
		String strTopLineText = null;
		if (callTypeInfo != null) {
			strTopLineText = callTypeInfo.getStrTopLineText();
			log.print("[IntercomCallModule]showData type=" + strTopLineText);
			String middleLineText = getCallSourceClinetName();
			switch (callTypeInfo.getiType()) {
			case 0: // audio call
				log.print("IntercomCallModule::showData, CALL_TYPE_AUDIO_CALL");
				llAudioCallArea.setVisibility(View.VISIBLE);
				ImageView img = (ImageView) mRoot.findViewById(R.id.iv_icon);
				img.setBackgroundResource(R.drawable.calling3);
				// Add video is offered only when video is enabled. INVISIBLE keeps the button's
				// space in the layout.
				if(mIntercomManager.isEnabledVideo()) {
					iBtnAddVideo.setVisibility(View.VISIBLE);
				} else {
					iBtnAddVideo.setVisibility(View.INVISIBLE);
				}
				strTopLineText = strTopLineText + " : " + middleLineText;
				break;
			case 1: // audio and video call
				log.print("IntercomCallModule::showData, CALL_TYPE_AUDIO_N_VIDEO_CALL");
				flAudioNVideoCallArea.setVisibility(View.VISIBLE);
				hostCameraLayout.setVisibility(View.VISIBLE);
				remoteCameraLayout.setVisibility(View.VISIBLE);
				strTopLineText = strTopLineText + " : " + middleLineText;
				
				log.print("[IntercomCallModule]host layout w=" + hostCameraLayout.getWidth() +
						", h=" + hostCameraLayout.getHeight());
				log.print("[IntercomCallModule]remote layout w=" + remoteCameraLayout.getWidth() +
						", h=" + remoteCameraLayout.getHeight());

				break;
			case 2: // monitor
				log.print("IntercomCallModule::showData, CALL_TYPE_MONITOR");
				llMonitorArea.setVisibility(View.VISIBLE);
				strTopLineText = strTopLineText + " : " + middleLineText;
				hideAddVideoButton();
				break;
			case 3: // broadcast
				llAudioCallArea.setVisibility(View.VISIBLE);
				ImageView icon = (ImageView) mRoot.findViewById(R.id.iv_icon);
				icon.setBackgroundResource(R.drawable.audio_broadcast);
				strTopLineText = strTopLineText + " : " + middleLineText;
				break;
			}
			log.print("[IntercomCallModule]host layout str : " + strTopLineText);
			tvIntercomName.setText(strTopLineText);
		}
	}
	
	/**
	 * When this side placed the call, its own intercom name is shown. Otherwise the client name
	 * from the notification is shown. notiInfo must be non-null here.
	 */
	private String getCallSourceClinetName() {	
		String ret = null;
	    if(notiInfo.isCallSource()) {
	    	ret = mIntercomManager.getIntercomName();
	    	log.print("[IntercomCallModule]getCallSourceClinetName, call src:" + ret);
	    } else {
	    	ret = notiInfo.getClientName(); 
	    	log.print("[IntercomCallModule]getCallSourceClinetName, call recv:" + ret);
	    }
		return ret;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The handler is registered again because intercomFinish and onDetach clear it. If the
	 * intercom is no longer active, message 9000 is posted after 100 ms, and handleMessage turns
	 * it into intercomFinish outside onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		log.print("[HandlerTest] IntercomCallModule onResume()");
		mIntercomManager.setHandler(mHandler);
		if (!mIntercomManager.isIntercomActive()) {
			log.print("[Intercom][IntercomCallModule] Intercom is not active ...   ---> intercomFinish() ");
			mHandler.sendEmptyMessageDelayed(9000, 100);
		}
	}
	
	@Override
	public void updateView() {
		
	}

	/**
	 * Reverses the setup from onCreateView. It releases the wake lock, ends the call only if the
	 * signal state is still ACTIVE, sends multicast message 1, and restarts the camera server.
	 */
	@Override
	public void onDestroyView() {
		
		log.print("[IntercomCallModule] onDestroyView()");
		mCore.mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_INTERCOM_CALL);
		if(mIntercomManager.getCallSignalState() == SignalManager.SignalState.ACTIVE) {
			log.d("[Intercom][IntercomCallModule] SignalState == ACTIVE so call encCall()");
			mIntercomManager.endCall();
		}
		
		mIntercomManager.sendMulticastMessage(1);
		
		mCore.StartCamServer();
		
		super.onDestroyView();
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		
	}

	/**
	 * Clears the handler so the manager stops delivering messages to a detached fragment.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mIntercomManager.setHandler(null);
	}

	private void addVideo() {
		log.print("[IntercomCallModule]addVideo() called");
		mIntercomManager.addVideo();
	}
	
	private void hideAddVideoButton() {
		if (null != iBtnAddVideo) {
			iBtnAddVideo.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The current module is set to the top running module before quitting. The handler is detached
	 * before endCall, so messages the manager sends afterwards do not reach this fragment.
	 */
	private void intercomFinish() {
		mCore.m_nCurrModule = mModuleManager.getTopRunning();
		log.print("[IntercomCallModule] mCore.m_nCurrModule : " + mCore.m_nCurrModule);
		quit();
		mIntercomManager.setHandler(null);
		mIntercomManager.endCall();
	}
	
	/**
	 * Messages 1004 and 9000 both finish the screen. Message 1007 swaps the audio area for the
	 * audio-and-video area, attaches the remote video and local preview, and hides the add-video
	 * button. All other codes are ignored.
	 */
	private void handleMessage(Message msg) {
		switch (msg.what) {
		case 1004: // end call
		case 9000: // end call view
			log.print("IntercomCallModule::END_CALL");
			intercomFinish();
			break;
		case 1007: // add video
			log.print("IntercomCallModule::ADD_VIDEO");
			llAudioCallArea.setVisibility(View.GONE);
			flAudioNVideoCallArea.setVisibility(View.VISIBLE);
			hostCameraLayout.setVisibility(View.VISIBLE);
			remoteCameraLayout.setVisibility(View.VISIBLE);
			mIntercomManager.addVideoView(remoteCameraLayout, mOrientationChangedListener);
			mIntercomManager.addCameraPreviewView(hostCameraLayout);
			hideAddVideoButton();
			break;
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Called for user drags and for programmatic changes after the listener is attached. The raw
	 * progress, from 0 to the bar maximum, goes to both the sound manager and the manager's
	 * intercom volume.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		log.print("[IntercomCallModule] seekBar onProgressChanged vsbVolumeLevelBar progress : " + progress + " fromUser : " + fromUser);
		soundManager.changeAudioTrack(progress);
		mIntercomManager.setIntercomVolume(progress);
	}
	
	/**
	 * Fades the root from transparent to opaque over 400 ms. The listener marks the root INVISIBLE
	 * at start and VISIBLE at the end.
	 */
	private void startAnimationFadeIn() {
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f );
		fadeIn.setDuration(400);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mRoot.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				log.print("[IntercomMainModule] onAnimationRepeat()");
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mRoot.setVisibility(View.VISIBLE);
			}
		});		
		
		mRoot.setAnimation(fadeIn);
		mRoot.startAnimation(fadeIn);
	}
	
	/**
	 * Fade-out counterpart of the fade-in. Its end callback hides the root and calls quit.
	 */
	private void startAnimationFadeOut() {
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f );
		fadeOut.setDuration(400);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mRoot.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				log.print("[IntercomMainModule] onAnimationRepeat()");
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mRoot.setVisibility(View.INVISIBLE);
				quit();
			}
		});		
		
		mRoot.setAnimation(fadeOut);
		mRoot.startAnimation(fadeOut);
	}
	
	/**
	 * Battery Register receiver
	 */
	private void registerReceiverBattery() {
		// Applies only to models with both the isEindhoven and isPower flags. The current capacity
		// is checked once right away, so a low battery is handled before any broadcast arrives,
		// and then the receiver is registered.
		if (!TCCore.MODEL.isEindhoven || !TCCore.MODEL.isPower) {
			return;
		}
		
		BatteryManager bm = (BatteryManager) getActivity().getSystemService(Context.BATTERY_SERVICE);
		if (null == bm) {
			return;
		}
		
		onBatteryProcess(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		getActivity().registerReceiver(mPowerBatteryBroadcastReceiver, intentFilter);
	}


	/**
	 * Battery UnRegister receiver
	 */
	private void unregisterReceiverBattery() {
		// Uses the same model check as registration, so it only unregisters on models where the
		// receiver was registered.
		if (!TCCore.MODEL.isEindhoven || !TCCore.MODEL.isPower) {
			return;
		}
		getActivity().unregisterReceiver(mPowerBatteryBroadcastReceiver);
	}
	
	/**
	 * At 20% or below, the intercom is closed when there is no external power, or when there is
	 * external power but battery health is 7. Example: level 15 with powerType 1 shuts down, and
	 * level 15 with powerType 3 and health 2 does not. Level 21 never shuts down. Shutting down
	 * also closes module 8 if it is running and shows the low battery splash.
	 */
	private void onBatteryProcess(int batLevel) {
		if (20 >= batLevel) {
			if (mCore.mSystemSettings.powerType == 3 && mCore.mSystemSettings.batteryHealth == 7 ||
					mCore.mSystemSettings.powerType != 3) {
				log.i("onBatteryProcess() Intercom shut down due to low battery. (Battery : " + batLevel + ")");
				mApp.getModuleManager().closeIntercomModuleWithoutPopup();
				if (mApp.getModuleManager().isRunning(8)) {
					mApp.getModuleManager().closeModule(8);
				}
				mCore.ShowLowBattSplashWindow();
			}
		}
	}
	
    /**
     * Debug panel controls, bound in initDebugUi. The panel's visibility follows the debug UI
     * property, both at start and through the property listener.
     */
    private FrameLayout mFrameLayoutProperties;
    private EditText mEditTextAecGain;
    private EditText mEditTextMicGain;
    private EditText mEditTextSpeakerGain;
    private EditText mEditTextVadValue;
    private EditText mEditTextLpfValue;
    private ToggleButton mToggleButtonOsAec;
    private ToggleButton mToggleButtonOsAgc;
    private ToggleButton mToggleButtonOsNs;
    private ToggleButton mToggleButtonAppAep;
    private RadioGroup mRadioGroupAepAec;
    private RadioButton mRadioButtonAepAecDisable;
    private RadioButton mRadioButtonAepAecQuietEarpieceOrHeadset;
    private RadioButton mRadioButtonAepAecEarpiece;
    private RadioButton mRadioButtonAepAecLoudEarpiece;
    private RadioButton mRadioButtonAepAecSpeakerphone;
    private RadioButton mRadioButtonAepAecLoudSpeakerphone;
    private RadioGroup mRadioGroupAepNs;
    private RadioButton mRadioButtonAepNsDisable;
    private RadioButton mRadioButtonAepNsLow;
    private RadioButton mRadioButtonAepNsModerate;
    private RadioButton mRadioButtonAepNsHigh;
    private RadioButton mRadioButtonAepNsVeriHigh;
    private ToggleButton mToggleButtonAepCng;
    private ToggleButton mToggleButtonAepAgc;

    /**
     * Each control is first seeded from the manager's current property value, and only then is its
     * listener attached, so seeding does not write the value back.
     */
    private void initDebugUi() {
        mFrameLayoutProperties = mRoot.findViewById(R.id.frameLayout_properties);
        mEditTextAecGain = mRoot.findViewById(R.id.editText_aecGain);
        mEditTextMicGain = mRoot.findViewById(R.id.editText_micGain);
        mEditTextSpeakerGain = mRoot.findViewById(R.id.editText_speakerGain);
        mEditTextVadValue = mRoot.findViewById(R.id.editText_vadValue);
        mEditTextLpfValue = mRoot.findViewById(R.id.editText_lpfValue);
        mToggleButtonOsAec = mRoot.findViewById(R.id.toggleButton_osAec);
        mToggleButtonOsAgc = mRoot.findViewById(R.id.toggleButton_osAgc);
        mToggleButtonOsNs = mRoot.findViewById(R.id.toggleButton_osNs);
        mToggleButtonAppAep = mRoot.findViewById(R.id.toggleButton_appAep);
        mRadioGroupAepAec = mRoot.findViewById(R.id.radioGroup_aepAec);
        mRadioButtonAepAecDisable = mRoot.findViewById(R.id.radioButton_appAecDisable);
        mRadioButtonAepAecQuietEarpieceOrHeadset = mRoot.findViewById(R.id.radioButton_appAecQuietEarpieceOrHeadset);
        mRadioButtonAepAecEarpiece = mRoot.findViewById(R.id.radioButton_appAecEarpiece);
        mRadioButtonAepAecLoudEarpiece = mRoot.findViewById(R.id.radioButton_appAecLoudEarpiece);
        mRadioButtonAepAecSpeakerphone = mRoot.findViewById(R.id.radioButton_appAecSpeakerphone);
        mRadioButtonAepAecLoudSpeakerphone = mRoot.findViewById(R.id.radioButton_appAecLoudSpeakerphone);
        mRadioGroupAepNs = mRoot.findViewById(R.id.radioGroup_aepNs);
        mRadioButtonAepNsDisable = mRoot.findViewById(R.id.radioButton_appNsDisable);
        mRadioButtonAepNsLow = mRoot.findViewById(R.id.radioButton_appNsLow);
        mRadioButtonAepNsModerate = mRoot.findViewById(R.id.radioButton_appNsModerate);
        mRadioButtonAepNsHigh = mRoot.findViewById(R.id.radioButton_appNsHigh);
        mRadioButtonAepNsVeriHigh = mRoot.findViewById(R.id.radioButton_appNsVeryHigh);
        mToggleButtonAepCng = mRoot.findViewById(R.id.toggleButton_appCng);
        mToggleButtonAepAgc = mRoot.findViewById(R.id.toggleButton_appAgc);

        // Each text change writes the raw string to the manager, so typing "12" writes "1" and
        // then "12". Setter exceptions are printed and the edit stays in place.
        mEditTextAecGain.setText(String.valueOf(mIntercomManager.getPropertyAecGain()));
        mEditTextAecGain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String strAecGain = s.toString();
                    mIntercomManager.setPropertyAecGain(strAecGain);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mEditTextMicGain.setText(String.valueOf(mIntercomManager.getPropertyMicGain()));
        mEditTextMicGain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String strMicGain = s.toString();
                    mIntercomManager.setPropertyMicGain(strMicGain);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mEditTextSpeakerGain.setText(String.valueOf(mIntercomManager.getPropertySpeakerGain()));
        mEditTextSpeakerGain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String strSpeakerGain = s.toString();
                    mIntercomManager.setPropertySpeakerGain(strSpeakerGain);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mEditTextVadValue.setText(String.valueOf(mIntercomManager.getPropertyVadValue()));
        mEditTextVadValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String strVadValue = s.toString();
                    mIntercomManager.setPropertyVadValue(strVadValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mEditTextLpfValue.setText(String.valueOf(mIntercomManager.getPropertyLpfValue()));
        mEditTextLpfValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String strLpfValue = s.toString();
                    mIntercomManager.setPropertyLpfValue(strLpfValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Toggle states are written as the strings "true" or "false".
        mToggleButtonOsAec.setChecked(mIntercomManager.getPropertyIsEnableOsAec());
        mToggleButtonOsAec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIntercomManager.setPropertyIsEnableOsAec(String.valueOf(isChecked));
            }
        });

        mToggleButtonOsAgc.setChecked(mIntercomManager.getPropertyIsEnableOsAgc());
        mToggleButtonOsAgc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIntercomManager.setPropertyIsEnableOsAgc(String.valueOf(isChecked));
            }
        });

        mToggleButtonOsNs.setChecked(mIntercomManager.getPropertyIsEnableOsNs());
        mToggleButtonOsNs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIntercomManager.setPropertyIsEnableOsNs(String.valueOf(isChecked));
            }
        });

        mToggleButtonAppAep.setChecked(mIntercomManager.getPropertyIsEnableAppAep());
        mToggleButtonAppAep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIntercomManager.setPropertyIsEnableAppAep(String.valueOf(isChecked));
            }
        });

        // The enum ordinal is used as the child index in the radio group, so the order of buttons
        // in the layout must match the enum order. On change, the index of the checked child is
        // written as a string; for example, the third button writes "2".
        int nAecMode = mIntercomManager.getPropertyAepAec().ordinal();
        ((RadioButton) mRadioGroupAepAec.getChildAt(nAecMode)).setChecked(true);
        mRadioGroupAepAec.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = radioGroup.findViewById(i);
                int nIndex = radioGroup.indexOfChild(radioButton);
                mIntercomManager.setPropertyAepAec(String.valueOf(nIndex));
            }
        });

        int nNsMode = mIntercomManager.getPropertyAepNs().ordinal();
        ((RadioButton) mRadioGroupAepNs.getChildAt(nNsMode)).setChecked(true);
        mRadioGroupAepNs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = radioGroup.findViewById(i);
                int nIndex = radioGroup.indexOfChild(radioButton);
                mIntercomManager.setPropertyAepNs(String.valueOf(nIndex));
            }
        });

        mToggleButtonAepCng.setChecked(mIntercomManager.getPropertyAepCng());
        mToggleButtonAepCng.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIntercomManager.setPropertyAepCng(String.valueOf(isChecked));
            }
        });

        mToggleButtonAepAgc.setChecked(mIntercomManager.getPropertyAepAgc());
        mToggleButtonAepAgc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIntercomManager.setPropertyAepAgc(String.valueOf(isChecked));
            }
        });

        // Sets the initial panel visibility. Later changes arrive through
        // mPropertyBroadcastListener.
        if (mIntercomManager.getPropertyDebugUi()) {
            mFrameLayoutProperties.setVisibility(View.VISIBLE);
        } else {
            mFrameLayoutProperties.setVisibility(View.GONE);
        }
    }
}
