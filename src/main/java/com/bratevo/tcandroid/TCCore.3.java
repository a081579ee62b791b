package com.bratevo.tcandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.room.RoomManager;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;
import com.bratevo.tcandroid.utils.Logger;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TCCore {
	private static final Logger log = new Logger(TCCore.class.getSimpleName(), Logger.Levels.DEBUG);
    public static final ITCData.TCModel MODEL = new ITCData.TCModel();
	
	private TCApp mApp;
    public boolean m_bLoadingRoomlist = false;
    
    public int mStartState = -1;

    public ArrayList<Activity> mActivitys = new ArrayList<Activity>();
    public SystemSettings mSystemSettings = null;
    public RoomManager m_pRoomManager = null;

    public ITCData.Recv_Bs_Data m_pRecvBSData = null;
    public ITCData.Ip_Adapter_Info m_struAdaptInfo = null;
    
    private Handler cbLauncherHandler = null;
	private UnifiedProtocolControl mUnifiedProtocolControl;
    
    public byte[]  m_bMyAddress		      = new byte[6];
    public boolean m_bSearchBS;
    public int 	   m_nGetSyncCnt;
    public int m_nRunRoomID;
    public int m_nRunDeviceID;
	
    boolean m_bIsSynced;
    boolean m_bIsDMSSrc;
    boolean m_bIsLinked;
    private RandomAccessFileEX is;

    private int mOptRoomID;
    private int mOptDeviceID;

	/**
	 * Does nothing when no MainActivity is available, so the UI timer request is dropped rather
	 * than queued.
	 */
	public void send2UI(int state, int durationMilery, Object obj, Bundle bundle) {
		MainActivity mainActivity = TCApp.getMainActivity();
		
		if (mainActivity != null) {			
			mainActivity.SetUiTimer(state, durationMilery, obj, bundle);
		}
	}
	
	/**
	 * Does nothing until registerLauncherCallback has supplied a handler.
	 */
	public void send2Launcher(int what, Object obj) {
		if (cbLauncherHandler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			m.setTarget(cbLauncherHandler);
			m.sendToTarget();
		}
	}
	
	public UnifiedProtocolControl getUnifiedProtocolControl() {
		return mUnifiedProtocolControl;
	}
	
	public int getStartState() {
		return mStartState;
	}
	
	public void registerLauncherCallback(Handler callback) {
		this.cbLauncherHandler = callback;
	}
	
	public void registerActivity(Activity activity) {
		if (activity == null) 
		{
			return;
		}
		try
		{
			// Each activity is kept at most once, so one unregister call removes it fully.
			if (mActivitys.contains(activity) == false)
			{
				log.e("registerActivity " + activity);
				this.mActivitys.add(activity);
			}
		}
		catch(Exception e)
		{
				
		}
	}
	
	public void unregisterActivity(Activity activity) {
		if (activity == null) 
		{
			return;
		}
		
		try
		{
			log.e("unregisterActivity " + activity);
			this.mActivitys.remove(activity);
		}
		catch(Exception e)
		{
				
		}
	}
	
	/**
	 * Returns the pid of the first process whose name matches case-insensitively, or -1 when none
	 * matches.
	 */
	private int findPIDbyPackageName(String packageNmame) {
		int result = -1;
		ActivityManager activityManager = (ActivityManager) mApp.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo info : procInfo) 
		{
			if (info.processName.equalsIgnoreCase(packageNmame)) 
			{
				result = info.pid;
			}
			
			if (result != -1) {
				break;
			}
		}

		return result;
	}
	
	/**
	 * Finishes the activities without removing them from mActivitys; removal relies on
	 * unregisterActivity.
	 */
	public void finishApp(boolean bSkipMainActivity) 
	{
		try
		{
			if (mActivitys != null && mActivitys.size() > 0) 
			{
				for (Activity activity : mActivitys) 
				{
					String strActivityName =  activity.getComponentName().toString();

					if (bSkipMainActivity) 
					{
						if (activity instanceof MainActivity) {
							continue;
						}
					}

					log.print("[finishApp] finish : " + strActivityName);

					activity.finish();
				}
			}
		}
		catch(Exception e)
		{
				
		}
	}
	
	/**
	 * Modules and activities are shut down before the process is killed. When the launcher
	 * restarts the app, no activity is started here.
	 */
	public void restartApp() {
		Intent intent = null;

		mApp.getModuleManager().finishAllModule();
                
        finishApp(false);
        
        if ("mobile".equals("mobile"))
        {
            intent = new Intent(mApp, PermissionCheckActivity.class);
        }
        else 
        {
            intent = new Intent(mApp, MainActivity.class);
        }       
        
        if (MODEL.isRestartByLauncher() == false) {
        	TCApp.getMainActivity().startActivity(intent);
        }
        
        int pid = findPIDbyPackageName(mApp.getPackageName());
        android.os.Process.killProcess(pid);
	}
	
	public void killApp() {
        mApp.getModuleManager().finishAllModule();
        finishApp(false);
        
        int pid = findPIDbyPackageName(mApp.getPackageName());
        android.os.Process.killProcess(pid);
	}
	
	/**
	 * Returns -1 when no rule matches, including any type other than 0 or 1.
	 */
	public int getModuleFlag(TC_CoreModel.DeviceInfo pDeviceData)
	 {
		 int nModuleFlag = -1;
		 log.print("[GetModuleFlag] pDeviceData.type : " + pDeviceData.type + " Len:"+pDeviceData.device_type.length());
		 
		 if (pDeviceData.type == 1)
		 {
	        // These two arrays are read by index in parallel, so entries must stay the same length
	        // and in the same order. The match is exact and case-sensitive on the trimmed
	        // device_type.
	        String arr_hvac_type[] = new String [] {"PSX-2", "SNP-1", "SNP-2", "THZ-100", "Lamp Dimmer", "In Wall Dimmer", "In Wall Switch"};
	        int arr_hvac_flag[] = new int [] {3, 4, 17, 14, 6, 6, 6};

		    for(int i = 0; i < arr_hvac_type.length; i++)
			{
		       if (pDeviceData.device_type.trim().compareTo(arr_hvac_type[i]) == 0)
		       {
		    	    nModuleFlag = arr_hvac_flag[i];
		            break;
		        }
		     }

		    // Only reached when the name table gave no flag; only the first two-way object is
		    // consulted.
		    if ((pDeviceData.two_way_obj != null) && (nModuleFlag == -1) && (pDeviceData.two_way_obj.size() > 0))
		     {
		    	 TC_CoreModel.Two_way_obj two_way_obj = pDeviceData.two_way_obj.get(0);

		    	 /*
		    	 이 값이 Apple TV에 대한 원본데이터
		            module : APPLE TV
		            param : APPLE TV
		            script : APPLE TV
		            vfd : APPLE TV
		    	 */
		    	 
		    	 log.print("[GetModuleFlag] DEV_TYPE_2WAY vfd : " +two_way_obj.vfd);
		    	 log.print("[GetModuleFlag] DEV_TYPE_2WAY module : " +two_way_obj.module);
		    	 log.print("[GetModuleFlag] DEV_TYPE_2WAY param : " +two_way_obj.param);
		    	 log.print("[GetModuleFlag] DEV_TYPE_2WAY script : " +two_way_obj.script);
		    	 
		         // A script containing ".tcl" yields 13 whatever the other fields hold.
		         if (two_way_obj.script.indexOf(".tcl") == -1) 
		         {
			         // All four fields must equal "APPLE TV", ignoring case.
			         if(two_way_obj.vfd.equalsIgnoreCase("APPLE TV") &&
			    	     two_way_obj.module.equalsIgnoreCase("APPLE TV") &&
			    	     two_way_obj.param.equalsIgnoreCase("APPLE TV") &&
			    	     two_way_obj.script.equalsIgnoreCase("APPLE TV"))
			    	 {
			    	     nModuleFlag = 35/*MF_APPLE_TV*/;
			    	 }
			    	 else if (pDeviceData.device_type.toLowerCase().indexOf("hda") == 0 && 
			    			  two_way_obj.param.toLowerCase().indexOf("mic") == 0) 
			    	 {
			    		 nModuleFlag = 42/*MF_HDA_MIC*/;
			    	 }
		         }
		         else
		         {
		             // .tcl script
		             nModuleFlag = 13;
		         }
		     }
		 }
		 else if (pDeviceData.type == 0/*DEV_TYPE_NORMAL*/)
		 {
		     // Type 0 falls back to 25 whenever there is no two-way object. A "comcast" substring
		     // in any of the four fields selects 54.
		     if ((pDeviceData.two_way_obj != null) && (pDeviceData.two_way_obj.size() > 0))
		     {
		    	 TC_CoreModel.Two_way_obj two_way_obj = pDeviceData.two_way_obj.get(0);
		    	 
		    	 log.print("[GetModuleFlag] DEV_TYPE_NORMAL script : " +two_way_obj.script);

		         if (two_way_obj.script.indexOf(".tcl") == -1) 
		         {
			      // DLNA / etc..
			         if (((two_way_obj.vfd != null && two_way_obj.vfd.toLowerCase().contains("comcast")) || 
					      (two_way_obj.module != null && two_way_obj.module.toLowerCase().contains("comcast")) ||
					      (two_way_obj.param != null && two_way_obj.param.toLowerCase().contains("comcast")) ||
					      (two_way_obj.script != null && two_way_obj.script.toLowerCase().contains("comcast")))) 
				      {
				          nModuleFlag = 54/*MF_VOD*/;
				      }
				      else
				      {
				          nModuleFlag = 25/*MF_DLNA*/;
				      }
		         }
		         else
		         {
		             // .tcl script
		             nModuleFlag = 13;
		         }
		      }
		      else
		      {
		          nModuleFlag = 25/*MF_DLNA*/;
		      }
		  }

		  log.print("[GetModuleFlag] nModuleFlag : " +nModuleFlag);
		  return nModuleFlag;
	  }
	
	/**
	 * While a macro, room list load, link or base-station search is busy, this retries via timer
	 * 34 after 3000 ms and returns false.
	 */
	private boolean GetDeviceOption(int nRoomID, int nDeviceID)
    {
		if (IsWorkMacro() || m_bLoadingRoomlist) 
		{
			if (!isContainsTimer(34))
			{
				SetTimer(34, 3000);
			}
			log.print("[GetDeviceOption] IsWorkMacro()  == true, m_bLoadingRoomlist =  true");
			return false;
		}

		if (m_pRoomManager.isLinkProc()) 
		{
			if (!isContainsTimer(34))
			{
				SetTimer(34, 3000);
			}
			log.print("[GetDeviceOption] m_pRoomManager.isLinkProc() == true");
			return false;
		}

		if (m_bSearchBS) 
		{
			if (!isContainsTimer(34))
			{
				SetTimer(34, 3000);
			}
			log.print("[GetDeviceOption] m_bSearchBS == true");
			return false;
		}

		byte bSend[] = new byte[8];
        int nValue;

        // -1 selects the currently running room or device.
        if (nRoomID == -1)
        	nRoomID = m_nRunRoomID;
        
        if (nDeviceID == -1)
        	nDeviceID = m_nRunDeviceID;

        // A request for the same room/device pair as the previous call is skipped. The pair is
        // stored before sending, so it counts even if the send fails.
        if (mOptRoomID == nRoomID &&
        	nDeviceID == mOptDeviceID) 
        {
        	log.print("[GetDeviceOption] mOptRoomID == nTargetRoomID :" + nRoomID + " mOptDeviceID == nTargetDeviceID :" + nDeviceID);
        	return false;
        }

        mOptRoomID = nRoomID;
    	mOptDeviceID = nDeviceID;
    	
        log.print("[GetDeviceOption] Start nRoomID:" + nRoomID + " nDeviceID:" + nDeviceID);

        // Payload is 8 bytes: room id in bytes 0-3, device id in bytes 4-7, each in
        // DBParser.IntToByte order.
        System.arraycopy(DBParser.IntToByte(nRoomID), 0, bSend, 0, 4);
        System.arraycopy(DBParser.IntToByte(nDeviceID), 0, bSend, 4, 4);

        // CMD_GET_DEV_OPT_INFO
        nValue = SendToBS(4061, bSend,
                 8, true, 3000);
        
        log.print("[GetDeviceOption] nValue:" + nValue + " DataLen:" + m_pRecvBSData.nDataLen);
        
        if (nValue != 1)
        {
            log.print("[GetDeviceOption] CMD_GET_DEV_OPT_INFO false -> m_bIsSynced = false, m_bIsDMSSrc = false, m_bIsLinked = false");
            
            m_bIsSynced = false;
            m_bIsDMSSrc = false;
            m_bIsLinked = false;
            
            // After a failed send, a retry is scheduled only while fewer than 3 failures have been
            // counted; the count is not reset here.
            m_nGetSyncCnt++;
            if (m_nGetSyncCnt < 3)
            {
                SetTimer(34, 3000);
            }
            return false;
        }

        // Reply bytes 0, 1 and 2 carry the synced, DMS-source and linked flags; any positive value
        // means true.
        if (m_pRecvBSData.byData[0] > 0) 
        {
            m_bIsSynced = true;
        }
        else 
        {
            m_bIsSynced = false;
        }
        log.print("[GetDeviceOption] m_bIsSynced:" + m_bIsSynced);

        if (m_pRecvBSData.byData[1] > 0) 
        {
            m_bIsDMSSrc = true;
        }
        else 
        {
            m_bIsDMSSrc = false;
        }
        log.print("[GetDeviceOption] m_bIsDMSSrc:" + m_bIsDMSSrc);
        
        if (m_pRecvBSData.byData[2] > 0) 
        {
            m_bIsLinked = true;
        }
        else 
        {
            m_bIsLinked = false;
        }
        
        log.print("[GetDeviceOption] m_bIsLinked:" + m_bIsLinked);
        return true;
    }
	
	public boolean GetNetworkInfo()
	{
		mSystemSettings.InitNetworkInfo();
		
		String MacAddress = mSystemSettings.getNetMacAddress();
		
		log.print("[GetNetworkInfo] Start! MAC ID : " + MacAddress);

		// ':' 제거
		StringBuilder sbMAC = new StringBuilder();
		// Drops every third character, expecting one separator after each pair of hex digits, e.g.
		// "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
		int nSript = 0;

		for (int i1 = 0; i1 < MacAddress.length(); i1++) 
		{	
			nSript++;
			
			if (nSript == 3)
			{
				nSript = 0;
			}
			else
			{
				sbMAC.append(MacAddress.substring(i1, i1+1)); 
			}	
		}
		
		String temp;

		temp = sbMAC.toString();

		nSript = 0;
		int nIdx = 0;
		int nTemp;
		
		// Parses at even offsets, two hex digits at a time, so twelve digits fill Address[0..5],
		// e.g. "AA" gives (byte)0xAA.
		for (int i2 = 0; i2 < temp.length(); i2++) 
		{	
			nSript++;
			if (nSript == 2)
			{
				nSript = 0;
			}
			else
			{
				nTemp = Integer.parseInt(temp.substring(i2, i2+2), 16);
				m_struAdaptInfo.Address[nIdx] = (byte)nTemp;
				nIdx++;
				
				DBParser.getMACID(m_struAdaptInfo.Address);
			}	
		}

		boolean bReturn = updateNetworkInfo();
		
		return bReturn;
	}
	
    /**
     * Always returns true. It copies the first 6 address bytes into m_bMyAddress only when Address
     * is non-null.
     */
    public boolean updateNetworkInfo()
	{
		if (mSystemSettings.getNetConnectStatus()) {
	    	m_struAdaptInfo.Status = 1L;
		}
		else {
	    	m_struAdaptInfo.Status = 0L;
		}
		
		if (mSystemSettings.getNetAddressType().equals("DHCP")) {
	    	m_struAdaptInfo.DhcpEnabled = 1;
		}
		else {
	    	m_struAdaptInfo.DhcpEnabled = 0;
		}
		
		m_struAdaptInfo.NetMask = mSystemSettings.getNetSubnetMask(); 
		m_struAdaptInfo.GateWay = mSystemSettings.getNetGateway();
		m_struAdaptInfo.DNSAddress = mSystemSettings.getNetDns1();
		m_struAdaptInfo.CurrentIpAddress = mSystemSettings.getNetIPAddress();

		if (m_struAdaptInfo.Address != null) 
		{
			System.arraycopy(m_struAdaptInfo.Address, 0, m_bMyAddress, 0, 6);   			
		}

		log.print("[updateNetworkInfo] getNetAddressType : " + mSystemSettings.getNetAddressType());
		log.print("[updateNetworkInfo] m_struAdaptInfo.DhcpEnabled : " + m_struAdaptInfo.DhcpEnabled);
		log.print("[updateNetworkInfo] My IP Address  : " + m_struAdaptInfo.CurrentIpAddress);
		log.print("[updateNetworkInfo] My Network MAC : " + DBParser.getMACID(m_struAdaptInfo.Address));

		return true;
	}
	
	public Bitmap getBitmapFromAsset(Context context, final String strName)
    {
        final AssetManager assetManager = context.getAssets();
 
        InputStream istr = null;
        try 
        {
        	istr = assetManager.open(strName);
        } 
        catch (IOException e)
        {
        	e.printStackTrace();
        }
        final Bitmap bitmap = BitmapFactory.decodeStream(istr);
                
        return bitmap;
    }

	public boolean IsNetworkBusy() {
		
		// Busy means module 24 is currently running.
		if (mApp.getModuleManager().isRunning(24)) {
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	public void PlayHaptic()
	{	
		// Skipped for URC models or when haptic vibration is disabled. PlayBeep does not depend on
		// either condition.
		if (MODEL.bIsURCModel == true)
		{
			return;
		}
		
		if (!ClassCommon.isEnabledHapticVibration(mApp))
		{
			return;
		}
		mSystemSettings.PlayHaptic();
	}
	
	public void PlayBeep()
	{	
		mSystemSettings.PlayBeep();
	}
	
	public void PlayHapticBeep()
	{	
		PlayHaptic();
		PlayBeep();
	}
}
