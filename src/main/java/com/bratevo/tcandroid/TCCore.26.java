package com.bratevo.tcandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import com.bratevo.tcandroid.camera.CamService;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.DateNTimeNWeatherInfo;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.doorstation.BackButtonService;
import com.bratevo.tcandroid.module.room.RoomManager;
import com.bratevo.tcandroid.module.volume.VolumeManager;
import com.bratevo.tcandroid.network.OnAccessChangeListener;
import com.bratevo.tcandroid.utils.CryptoUtil;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.Logger;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TCCore {
	public Activity mActivity;
	private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);
	public static final ITCData.TCModel MODEL = new ITCData.TCModel();
	public boolean m_bLoadingRoomlist = false;
	public SystemSettings mSystemSettings = null;
	public DBParser mDBParser = null;
	public DateNTimeNWeatherInfo mDateNTimeNWeatherInfo = null;
	public VolumeManager m_pVolumeManager = null;
	public RoomManager m_pRoomManager = null;
	public int m_nCurrModule;
	private CamService m_CamService;
	public CryptoUtil m_netEncrypter = null;
	public boolean m_bUseBSSPort = true;
	public long m_dwBS_IP;
	public long m_dwLastDB_IP;
	public String m_szOffSiteIP = "";
	public boolean m_bOffSite = false; // false local, true remote
	boolean m_bLoginProcess;
	private int m_nAuthRetryCount = 0;
	public TCLBackgroundCallback TCLbackgroundCallback;
	private CopyOnWriteArrayList<OnAccessChangeListener> mOnAccessChangeListeners;
	public void StartCamServer() {
		
		if (m_CamService == null) {
			log.print("camserver-Service not connected");
		} else {
			// Starting while already running returns early, so settings are not reapplied to a
			// running service.
			if (m_CamService.isRunning()) {
				log.print("camserver-Service is alreay stated!");
				return;
			}
			
			String strID = mDBParser.m_pCameraService.szUserName;
			String strPW = mDBParser.m_pCameraService.szPassword;
			String strIP = mSystemSettings.getNetIPAddress();
			int nPort = mDBParser.m_pCameraService.nServicePort;
		
			log.print("camserver-strID : " + strID);
			log.print("camserver-strPW : " + strPW);
			log.print("camserver-nPort : " + nPort);
			log.print("camserver-strIP : " + strIP);
			m_CamService.StartService("", strID, strPW, strIP, nPort, R.id.camera_preview, mActivity);
		}
	}
	public void StopCamServer() {
		if (m_CamService == null) {
			Log.i("camserver", "camserver-Service not connected");
		} else {
			if (m_CamService.isRunning() == false) {
				Log.i("camserver",
						"camserver-Service is not stated!");
				return;
			}
			m_CamService.StopServevice();
		}
	}
	public void SetCameraServer()
    {
		log.i("camserver-SetCameraServer()");
		StartCamServer();
    }
	
	public void CopyOEMDB() {}

	
	public boolean ParseIPCamInfo(byte[] buf, int offset) { return true; }
	
	private static PowerManager.WakeLock mWakeLock;
	private void wakeLock(Context context){
		// The wake lock is static, so a second call is a no-op until releaseWakeLock clears it.
		if (mWakeLock != null) {
			log.print("TCCore::[wakeLock] wakLocked before!");
			return;
		}
		log.print("TCCore::[wakeLock]");
		PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, "TCCore");
		mWakeLock.acquire();
	}
	
	private void releaseWakeLock() { 
		if (mWakeLock != null) {
			log.print("TCCore::[releaseWakeLock]");
			mWakeLock.release();
			mWakeLock = null;
		}
		else {
			log.print("TCCore::[wakeLock] not wakLocked before!");
			return;
		}
	}
	
	BroadcastReceiver mBroadcastReceiver;
	public void RegistBroadcastReceiver() {
		// A second registration attempt is ignored while a receiver is held.
		if (mBroadcastReceiver != null) {
			log.print("TCCore::[RegistBroadcastReceiver] already registerd!");
			return;
		}
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context,Intent intent) {
				final String action = intent.getAction(); 
				log.print("TCCore::[onReceive] action : " + action);
				// Only model ID 49672 reaches the screen on/off branch; other models just log the
				// action.
				if(MODEL.mID == 49672){
					try {
						// Screen on / off are recognized but not acted upon
						if ( action.equals(Intent.ACTION_SCREEN_ON))
						{
						}  
						else if (action.equals(Intent.ACTION_SCREEN_OFF)) 
						{
						}

					}
					catch(Exception e) {
						log.e("join / leave error: " + e);
					}
				}
			}
		};
		
		// Screen on/off broadcasts are delivered only to receivers registered at runtime, which is
		// why this is not declared in the manifest.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		TCApp.getInstance().registerReceiver(mBroadcastReceiver, intentFilter);
		
		log.print("TCCore::SCREEN_ON / OFF registered...");
	}
	
	private void showBatteryPopup(){
		ITCData.Noti1_Info noti = new ITCData.Noti1_Info();
		noti.strTitle = "Battery Level Low";
		noti.strText = "The battery level is too low to open the IP camera module. The device needs to be charged.";
		noti.btn = "OK";
		noti.bAlert = false;
		noti.nTimeout = 5;
		noti.bShowCore = false;
		
		ShowNoti1(noti);
	}
	
	private class DownloadImageTask extends AsyncTask<String, Boolean, Integer> {
		
		private String path = null;
		private int pathType = 100;
		public DownloadImageTask(String _path, int _pathType) {
        	path = _path;
        	pathType = _pathType;
        }
    
       @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    
        @Override
        protected Integer doInBackground(String...p) {
           int result = downloadImageFile(path, pathType);
           log.print("DownloadImageTask doInBackground result " + result);
           return result;
        }
    
        @Override
        protected void onPostExecute(Integer result) {
            log.print("DownloadImageTask onPostExecute pathType : " + pathType);
            // Only a 200 for pathType 100 is delivered to the callback here; a successful 101 or
            // default download just leaves its bitmap in the field.
            if (result == 200) {
            	if (pathType == 100) {
            		log.print("DownloadImageTask onPostExecute DOWNLOAD_OK TCLbackgroundCallback : " + TCLbackgroundCallback);
            		if (TCLbackgroundCallback != null) {
            			log.print("DownloadImageTask onPostExecute DOWNLOAD_OK queueImg : " + currentImg);
            			TCLbackgroundCallback.run(currentImg);
            			displayImgPath = currentImgPath;
            		}
            	}
            } else {
            	// A failed current image falls back to defaultImg, which may itself be null if it
            	// was never downloaded.
            	if (pathType == 100) {
            		currentImg = null; 
            		if (TCLbackgroundCallback != null) {
            			log.print("DownloadImageTask onPostExecute DOWNLOAD_FAIL defaultImg : " + defaultImg);
            			TCLbackgroundCallback.run(defaultImg);
            			displayImgPath = defalutImgPath;
            		}
            	} else if (pathType == 101) {
            		queueImg = null; 
            	}
            }
            
            // In module 1 the displayed path is always cleared, whatever the download result.
            if (m_nCurrModule == 1) {
            	displayImgPath = null;
            }
            super.onPostExecute(result);
        }
    }
    
	private String defalutImgPath;
	private Bitmap defaultImg;
	private String currentImgPath;
	public String displayImgPath;
	private Bitmap currentImg;
	private Bitmap queueImg;
	
    // Result codes: 200 ok, 201 timeout, 301 not found / not decodable, 401 I/O error, 501 other error, 601 no URL
    private int downloadImageFile(String appURL, int pathType) {
    	// 301 remains the result when the stream decodes to a null bitmap and when
    	// FileNotFoundException is caught.
    	int resultCode = 301;    
    	try {
    		log.print("DownloadImageTask downloadImageFile downloadURL " + appURL);
    		
    		if ( appURL != null) {
                URL url = new URL(appURL);
                URLConnection lConnection = url.openConnection();
                // 5 * 1000 = 5000 ms, and it bounds only the connect phase.
                lConnection.setConnectTimeout(5 * 1000);
                lConnection.connect();
                InputStream lInputStream = lConnection.getInputStream();
            	// The decoded bitmap is stored in a field chosen by pathType (100 current, 101
            	// queue, anything else default), not returned.
            	if (pathType == 100) {
            		currentImg = BitmapFactory.decodeStream(lInputStream, null,null);
            		log.print("DownloadImageTask downloadImageFile currentImg " + currentImg);
            		if (currentImg != null) {
            			currentImg = LoadingBlurBackground(currentImg) ;
            			resultCode = 200;
            		}
            	} else if (pathType == 101) {
            		queueImg = BitmapFactory.decodeStream(lInputStream, null,null);
            		log.print("DownloadImageTask downloadImageFile queueImg " + queueImg);
            		if (queueImg != null) {
            			queueImg = LoadingBlurBackground(queueImg) ;
            			resultCode = 200;
            		}
            	} else {
            		defaultImg = BitmapFactory.decodeStream(lInputStream, null,null);
            		log.print("DownloadImageTask downloadImageFile defaultImg " + defaultImg);
            		if (defaultImg != null) {
            			defaultImg = LoadingBlurBackground(defaultImg) ;
            			resultCode = 200;
            		}
            	}
            	lInputStream.close();
    		} else  {
    			resultCode = 601;
            }
	    }
	    catch (SocketTimeoutException e)
	    {
	    	resultCode = 201;
	    	e.printStackTrace();
	    }
	    catch (FileNotFoundException e)
	    {
	    	e.printStackTrace();
	    }
	    catch (IOException e)
	    {
	    	resultCode = 401;
	    	e.printStackTrace();
	    }
	    catch (Exception e) {
	    	resultCode = 501;
	    	e.printStackTrace();
	    }
    	return resultCode;
    }
	
    private class WorkStartupThread extends Thread {
		public int m_nSelectPos = -1;
		private EventWait mWait = new EventWait();
		private LinkedList<ITCData.EventInfo> mRequest = new LinkedList<ITCData.EventInfo>();
		private boolean mThreadStop = false;

		public WorkStartupThread() {
			// Building the thread replaces the shared TCCore managers with fresh instances.
			m_netEncrypter = new CryptoUtil();
			mDBParser = new DBParser();
			mDateNTimeNWeatherInfo = new DateNTimeNWeatherInfo();
			m_pRoomManager = new RoomManager();
			m_pVolumeManager = new VolumeManager();

		}

	}

	public boolean RunTLZModule() { return true; }

    // Injects a touch-up event at (0, 0) into the main activity
    private void performClick() {
    	long uptimeMillis = SystemClock.uptimeMillis();
    	// The event time is 100 ms after the down time, and no ACTION_DOWN is dispatched before
    	// this ACTION_UP.
    	MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis + 100, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
    	TCApp.getMainActivity().dispatchTouchEvent(event);
    }
	
	public void moveForegroundTCApp() {
		log.d("moveForegroundTCApp");
		// The RC setup message and the move-background broadcast go out before other tasks are
		// stopped.
		TCApp.getInstance().getTCCore().mSystemSettings.sendToRCSetup(133, null);
		Intent intentr = new Intent("com.bratevo.tcandroid.demo.movebackground");
		TCApp.getInstance().sendBroadcast(intentr);     
		
		Intent backServiceIntent = new Intent(TCApp.getInstance(), BackButtonService.class);
		TCApp.getInstance().stopService(backServiceIntent);

		ActivityManager manager; 
		manager = (ActivityManager) TCApp.getInstance().getSystemService(
				Context.ACTIVITY_SERVICE);
		// Every running task is walked, so each non-excluded package with a task is force-stopped,
		// not just the one on top.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(Integer.MAX_VALUE);
		if(runningTaskInfos != null){
			for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
				ComponentName topActivity = runningTaskInfo.topActivity;
				String packageName = topActivity.getPackageName();
				int taskInfoTaskId;
				int taskInfoNumActivities;
				// RunningTaskInfo exposes taskId and numActivities as public fields only from API
				// 29, so older releases read id and numRunning instead.
				if(Build.VERSION.SDK_INT < 29){
					taskInfoTaskId = runningTaskInfo.id;
					taskInfoNumActivities = runningTaskInfo.numRunning;
				}
				else{
					taskInfoTaskId = runningTaskInfo.taskId;
					taskInfoNumActivities = runningTaskInfo.numActivities;
				}
				log.d("[moveForegroundTCApp] RunningTaskInfo taskId: " + taskInfoTaskId 
						+ ", numActivities: " + taskInfoNumActivities 
						+ " packageName: " + packageName + ", topActivity: " + topActivity);
				// Only packages outside this list are stopped; the app's own package, the launcher
				// and the listed companion packages are always left running.
				if (!packageName.equals(TCApp.getInstance().getPackageName())
						&& !packageName.equals("com.android.launcher")
						&& !packageName.equals("com.bratevo.RCInit")
						&& !packageName.equals("com.bratevo.tcandroid.rcsetup")
						&& !packageName.equals("com.bratevo.tcandroid.demo")
						&& !packageName.equals("com.bratevo.tclauncher")) {
					try {
						// On Eindhoven models the hidden ActivityManager call is used; other
						// models start an "am force-stop" shell command instead.
						if(MODEL.isEindhoven) {
							forceStopPackage(packageName);
						} else {
							// exec only starts the command and does not wait for it, so the log
							// line below can appear before the package has actually stopped.
							Runtime.getRuntime().exec("am force-stop " + packageName);
						}
						log.d("[moveForegroundTCApp] force stop "  + packageName);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	} 
	
	public void changeAccess() {
		m_bLoadingRoomlist = true;
		if (m_bOffSite) {	//remote
			log.print("[changeAccess] change to Remote Access");
			m_bLoginProcess = true;
			m_bUseBSSPort = false;
			m_dwBS_IP = DBParser.ipToInt2(m_szOffSiteIP);
			// A zero result from ipToInt2 leaves m_dwLastDB_IP at its previous address instead of
			// overwriting it with 0.
			if (m_dwBS_IP != 0) m_dwLastDB_IP = m_dwBS_IP;
			int em = CheckRemoteAuth();
			// A result of 9 only shows the error popup; the MQTT switch and listener callbacks
			// below still run.
			if (em == 9) {
				log.print("[changeAccess] Communication Fail!");
				ShowRemoteErr();
			}
			manageMQTTService(true);
			// Listeners are told about the new mode only after the MQTT service has been switched
			// for it.
			callbackAccessChangeListener(true);
			
		} else {	//local
			log.print("[changeAccess] change to Local Access");
			// The retry budget is reset to 5 before every local authentication attempt.
			m_nAuthRetryCount = 5;
			CheckAuth();
			m_bUseBSSPort = true;
			StartReceiver();
			manageMQTTService(false);
			callbackAccessChangeListener(false);
		}
		// The flag stays true for the whole access switch and is cleared before the timer is
		// armed.
		m_bLoadingRoomlist = false;
		SetTimer(103, 1000);
	}
	
	// ActivityManager.forceStopPackage is hidden, so it is called through reflection
	private void forceStopPackage(String packageName) {
        ActivityManager am = (ActivityManager) TCApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Any failure to look up or invoke the method is caught and printed here, so the
            // caller carries on and the package simply stays running.
            Method forceStopPackage = am.getClass().getDeclaredMethod("forceStopPackage", String.class);
            forceStopPackage.setAccessible(true);
            forceStopPackage.invoke(am, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public void addOnAccessChangeListener(OnAccessChangeListener listener) {
		// Duplicates are allowed; a listener added twice is called twice per change.
		mOnAccessChangeListeners.add(listener);
	}

	public void removeOnAccessChangeListener(OnAccessChangeListener listener) {
		mOnAccessChangeListeners.remove(listener);
	}

	public void clearOnAccessChangeListener() {
		mOnAccessChangeListeners.clear();
	}

	private void callbackAccessChangeListener(boolean isRemote) {
		// CopyOnWriteArrayList iterates over a snapshot, so a listener can add or remove listeners
		// inside onAccessChanged without a ConcurrentModificationException.
		for (OnAccessChangeListener listener : mOnAccessChangeListeners) {
			listener.onAccessChanged(isRemote);
		}
	}
}
