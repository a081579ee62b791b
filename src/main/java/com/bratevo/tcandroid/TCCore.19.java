package com.bratevo.tcandroid;

import com.bratevo.tcandroid.common.RMS;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.TimeCheck;
import java.util.ArrayList;

/**
 * Central controller for module switching, macro actions and queued reserve actions; the public
 * fields are shared state that the actions below read and update.
 */
public class TCCore {
	private static final Logger log = new Logger(TCCore.class
			.getSimpleName(), Logger.Levels.DEBUG);

    public DBParser mDBParser = null;
	public ArrayList<ITCData.CToggle> m_pArrToggle = null;
	public ArrayList<ITCData.Resv_Act_Data> m_pArrResvAct = null;
    public RMS m_pRMS = null;
    public WorkMacroThread tWorkMacro = null;
    public WorkSendThread tWorkSend = null;
	public WorkDMRegisterThread tWorkDMR = null;
	public boolean m_bWaitEndAction;
	public boolean m_bLoadingRoomlist = false;
	public boolean m_bDownloadMode = false;
	public int m_nGetSyncCnt;
	public int m_nBtnDwnSndCnt;
	public boolean m_bRsrvUPSnd;
	public boolean m_bTCLVolume;
	public int m_nTriggerCode;
    private TCApp mApp;

    /**
     * Flags passed to setFlagMacro to mark macro progress; trigger and end-of-macro handling set
     * and clear them as a group.
     */
    public static enum FlagMacro{
    	BUSY_MACRO,
    	BUSY_MACRO_REMOTE,
    	SEND_BTN_STATE,
    	SCENE_ACTION,
    	IS_REQUEST
    }
	
	public int m_nRunRoomID;
	
	public int m_nRunDeviceID;
	public int m_nRealPrevDeviceID;
    public int m_nCurrModule;
    public int m_nTHZDevice;

    private boolean m_bJumpSpecialNowPlaying; 

    /**
     * Starts the module with the given id and returns false when it was refused; opt is handed to
     * modules that take it.
     */
    public boolean RunModule(int module, int opt){
    	
		// In download mode every module is refused: the splash is shown, all open modules are
		// finished, and m_nCurrModule is left unchanged.
		if(m_bDownloadMode)
		{
			ShowDownloadSplashWindow();
			ModuleManager moduleManager = mApp.getModuleManager();
			if(moduleManager != null){
				moduleManager.finishAllModule();
			}
			return false;
		}
    	
    	// When the parser option is -1, only module 1 may start; any other id is refused before
    	// any state is touched.
    	if(-1 == mDBParser.getOption())
    	{
    		if(1 != module)
    			return false;
    	}
    	
		// A failure to restore the main module is logged and ignored, so the requested module
		// still starts.
		try {
			MainModule mainModule = (MainModule)mApp.getModuleManager().getModule(1);
			mainModule.restoreMainModule();
		} catch (Exception e) {
			e.printStackTrace();
		}

    	TimeCheck.print("Run Module");
    	log.e("RunModule -> " + ITCData.ModuleID.toString(module));
    	log.print("RunModule m_nRunDeviceID : " + m_nRunDeviceID );
        m_nGetSyncCnt = 0;
        // The sync counter is reset and the timer restarted on every accepted switch, even when
        // the same module is started again.
        SetTimer(34, 1000);
        switch(module)
        {
            //Rooms List
            case 2:
                RunRoomsModule();
                break;

            //Main List & Panels
            case 1:
            	RunMainModule(opt);
                break;
            case 3:
            	RunIPODModule();
            	break;
            case 28:
            	RunUnifiedModule(opt);
            	break;
            case 4:
            	RunSNP1Module();
            	break;

            //iPhoto
            case 20:
            	RunPhotoModule(false);
                break;

            //IP Camera
            case 8:
                RunIPCamModule(null);
                break;

            //Light
            case 6:
                RunLightModule();
                break;

            //Alarm
            case 7:
                RunAlarmModule();
                break;

            case 22:
                RunLGLightMdoule();
                break;

            //RSS Reader
            case 5:
                RunRSSModule();
                break;

            case 17:
                RunSNP2Module();
                break;

            case 12:
                RunVacationModule();
                break;

            case 10:
                RunSleepModule();
                break;
            case 11:
                RunEventModule();
                break;
            case 13:
            	RunTCLModule();
            	break;
            case 14:
            	// The current device is copied before RunTHZModule, so that module keeps its
            	// device even if m_nRunDeviceID changes later.
            	m_nTHZDevice = m_nRunDeviceID;
            	RunTHZModule();
            	break;

            case 15:
            	RunTSPModule();
            	break;

            case 16:
            	RunTLZModule();
            	break;

            case 25:
            	RunNormalModule();
            	break;
            
            case 26:
            	RunPowerModule(-1);
            	break;
            case 54:
            	RunComcastModule();
            	break;
            case 35:
            	RunAppleTvModule();
            	break;
            case 42:
            	RunHDAMicModule();
            	break;
            // An unknown id starts nothing, but still becomes m_nCurrModule, and the call returns
            // true.
            default:
            	break;
        }
        
        m_bJumpSpecialNowPlaying = false;
        
        // Updated only after the module has started, so during RunXxxModule m_nCurrModule still
        // holds the previous module.
        if(m_nCurrModule != module){
        	m_nCurrModule = module;
        	log.print("m_nCurrModule:" + m_nCurrModule );
        }

        return true;
    }

    @SuppressWarnings("unused")
	private void initWorkThread(){
        CreateWorkThread();
    }
    
    /**
     * Stops each worker and drops its reference; safe to call when some or all workers were never
     * created. Always returns 0.
     */
    public int DestroyWorkThread() {
        log.print("[DestroyWorkThreads] - Start");
        if(null != tWorkMacro) {
            tWorkMacro.stopThread();
            // The interrupt after stopThread wakes a worker blocked in sleep or wait instead of
            // leaving it until its timeout.
            tWorkMacro.interrupt();
        }
        tWorkMacro = null;
        if(tWorkSend != null ) {
            tWorkSend.stopThread();
            tWorkSend.interrupt();
        }
        tWorkSend = null;
        if(tWorkDMR != null ) {
        	tWorkDMR.stopThread();
        	tWorkDMR.interrupt();
        }
        tWorkDMR = null;
        
        log.print("[DestroyWorkThreads] - End");
        
        return 0;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////
    // Reserve Action
    public void EndMacro_Remote(){
    	log.print("[EndMacro_Remote]");
    	
    	setFlagMacro(FlagMacro.SCENE_ACTION, false);
        log.print("[EndMacro_Remote]isSceneAction = false");
        setFlagMacro(FlagMacro.SEND_BTN_STATE, false);
        log.print("[EndMacro_Remote]m_bSendBtnStat = false");

        m_bWaitEndAction = false;
        log.print("[EndMacro_Remote]m_bIsBusyMacro_Remote = false");
        setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);

        DoReserveAction();
    }

    public void ClearReserveAction(){
        m_pArrResvAct.clear();
    }

    /**
     * Plays the queued reserve actions in queue order and empties the queue. Entries with no data
     * are dropped without playing. An exception in one entry is logged and does not stop the rest.
     */
    public boolean DoReserveAction(){
    	
        ITCData.Resv_Act_Data resvData = new ITCData.Resv_Act_Data();
        log.print("[DoReserveAction] Count:" + m_pArrResvAct.size());

        for(int i = 0 ; i < m_pArrResvAct.size() ; i++)
        {
            resvData = m_pArrResvAct.get(i);
            
            if(0 != resvData.nDataLen){
                try {
                	PlayAction_Reserve((int)resvData.nActionType,  resvData.pData, resvData.nDataLen);
				} catch (Exception e) {
					e.printStackTrace();
				}
            	resvData.pData = null;
            }
        	// Removing at i and stepping back means index 0 is processed every time, so the queue
        	// is emptied from the front.
        	m_pArrResvAct.remove(i);
        	i--;
        }
    	
    	return true;
    }

    /**
     * Only command 2015, a jump, has an effect. The result is always 1.
     */
    public int PlayAction_Reserve(int nCmdID,  byte[] pData,int nDataLen){

        log.print("[PlayAction_Reserve] nCmdID:" + nCmdID);

        switch (nCmdID){

            case 2015:
                ActionJump_Reserve(pData, nDataLen);
                break;

        }

        return 1;
    }

    // Action Functions

    public void ActionJump_Reserve(byte[] pData, int nDataLen){

        ITCData.TcAndroid_Act_Jump actJump = new ITCData.TcAndroid_Act_Jump();

        int nPrevDeviceID = m_nRunDeviceID;

        byte[] pBuff = new byte[4];

        actJump.byJumpType = pData[0];
        actJump.byDefJumpOpt = pData[1];
        System.arraycopy(pData, 2, pBuff, 0, 4);
        actJump.nDeviceID = (int) DBParser.ByteToLong(pBuff);
        System.arraycopy(pData, 6, pBuff, 0, 4);
        actJump.nPageID = (int) DBParser.ByteToLong(pBuff);
        
        // The device and page ids are stored for every jump type, before the type is examined.
        mDBParser.m_nCCCRoomID = actJump.nDeviceID;
        mDBParser.m_nCCCPort = actJump.nPageID;
        
        log.print("[ActionJump_Reserve] actJump.byJumpType:"+actJump.byJumpType+" actJump.byDefJumpOpt:"+ actJump.byDefJumpOpt);

        pBuff = new byte[1];
        pBuff[0] = (byte)0x00;

        if( ITCData.JUMP_TYPE_DEFAULT == actJump.byJumpType ) {
            if (ITCData.JUMP_DEF_ROOMS == actJump.byDefJumpOpt) {
                RunModule(2, 0);
            }
        }
        else if( ITCData.JUMP_TYPE_DEVICE == actJump.byJumpType ){
            // A device jump to the device already running does nothing. The target must also exist
            // in the current room and have type 1.
            if(nPrevDeviceID != actJump.nDeviceID) {
            	TC_CoreModel.DeviceInfo device = mDBParser.getDeviceData(m_nRunRoomID, actJump.nDeviceID);
            	if(null != device){
	            	if(1 == device.type){
	            		// The running device is set before RunModule, so the started module reads
	            		// the new device.
	            		m_nRunDeviceID = device.id;
	                	m_nRealPrevDeviceID = m_nRunDeviceID;
	                	
	                	int nModuleFlag = getModuleFlag(device);
	                	
	                	// A non-positive module flag means there is no module for this device, and
	                	// nothing starts.
	                	if( 0 < nModuleFlag ) {
	                		RunModule(nModuleFlag, 0);
	                	}	
	            	}
            	}
            }
        }
        else if( ITCData.JUMP_TYPE_SPECIAL == actJump.byJumpType ){
            switch(actJump.byDefJumpOpt) {
                case ITCData.JUMP_SPECIAL_OFFSITE:
                    if (null != m_pRMS) {
                        m_pRMS.RunOffSiteModule();
                    }
                    break;
                case ITCData.JUMP_SPECIAL_NOWPLAYING:
                    // jumps to the given device like a device jump
                    if(nPrevDeviceID != actJump.nDeviceID) {
                    	TC_CoreModel.DeviceInfo device = mDBParser.getDeviceData(m_nRunRoomID, actJump.nDeviceID);
                    	if(null != device){
        	            	if(1 == device.type){
        	            		m_nRunDeviceID = device.id;
        	                	m_nRealPrevDeviceID = m_nRunDeviceID;
        	                	
        	                	int nModuleFlag = getModuleFlag(device);
        	                	
        	                	if( 0 < nModuleFlag ) {
        	                		RunModule(nModuleFlag, 0);
        	                	}	
        	            	}
                    	}
                    }
                    break;
                case ITCData.JUMP_SPECIAL_LIGHT:
                    RunModule(6, 0);
                    break;
                case ITCData.JUMP_SPECIAL_ALARM:
                    RunModule(7, 0);
                    break;
                case ITCData.JUMP_SPECIAL_CAMERA:
                    RunModule(8, 0);
                    break;
                case ITCData.JUMP_SPECIAL_EVENT:
                    RunModule(11, 0);
                    break;
                case ITCData.JUMP_SPECIAL_VACATION:
                    RunModule(12, 0);
                    break;
                case ITCData.JUMP_SPECIAL_SLEEPTIMER:
                    RunModule(10, 0);
                    break;
                    
                // Shows the tone page directly, whereas ActionJump starts module 9 for this
                // option.
                case ITCData.JUMP_SPECIAL_BASS_TREBLE:
                	ShowTonePage();
                	break;
                case 12:
                	RunModule(16, 0);
                	break;
                case 48:
                	RunModule(15, 0);
                	break;
                case ITCData.JUMP_SPECIAL_ROOMSCENES : 
                	RunModule(1, 1);
                	break;
                case 49:
                	RunModule(20, 0);
                	break;
                case 65:
                	RunModule(22, 0);
                	break;
                case 66:
                	RunModule(22, 1);
                	break;
                case ITCData.JUMP_SPECIAL_UNIFIED_MODULE :
                	// For this option the device-id field carries the module option, which is
                	// passed on as opt.
                	RunModule(28, actJump.nDeviceID);
                	break;
                case 21:
                	RunModule(26, 0);
                	break;
                default:
                	break;
            }
            
        }

    }

    /**
     * Runs one action. Returns 0 only when a trigger or room-off action reports failure. Jumps,
     * toggles and unknown types always return 1, and so does an action that throws, because the
     * exception is logged and bSuccess stays true.
     */
    public int PlayAction(ITCData.CActionData pActionData, boolean bWait){
        boolean bSuccess = true;

        int nCmdID = (int)pActionData.m_byType;
        log.d("[MC_MACRO_START] PlayAction() byActionType : " + nCmdID);
        log.d("[PlayAction] Start Action Type = " + nCmdID );

        try {
            switch (nCmdID){

                case ITCData.UDB_ACTION_JUMP:
                    log.D("[PlayAction] UDB_ACTION_JUMP");
                    ActionJump(pActionData);
                    break;

                case ITCData.UDB_ACTION_TRIGGER:
                    log.D("[PlayAction] UDB_ACTION_TRIGGER");
                    bSuccess = ActionTrigger(pActionData);
                    break;
                    
                case ITCData.UDB_ACTION_TOGGLE:
                	log.D("[PlayAction] UDB_ACTION_TOGGLE");
                	ActionToggle(pActionData);
                	break;
                    
                case ITCData.UDB_ACTION_ROOM_OFF:
                	log.D("[PlayAction] UDB_ACTION_ROOM_OFF");
                	bSuccess = ActionRoomOff(pActionData, bWait);
                	break;
                	
                case 81:
                	SendPowerCommand();
                    break;
                    
                case 80:
                	SendRoomCommand();
                	break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!bSuccess){
        	return 0;
        }

        return 1;
    }

    /**
     * Jump from a live action, using the same 10-byte layout as ActionJump_Reserve. Unlike the
     * reserve path, it does not store the ids in the parser.
     */
    public void ActionJump(ITCData.CActionData pActionData){
        ITCData.TcAndroid_Act_Jump actJump = new ITCData.TcAndroid_Act_Jump();

        byte[] pBuff = new byte[4];

        actJump.byJumpType = pActionData.m_pData[0];
        actJump.byDefJumpOpt = pActionData.m_pData[1];
        System.arraycopy(pActionData.m_pData, 2, pBuff, 0, 4);
        actJump.nDeviceID = (int)DBParser.ByteToLong(pBuff);
        System.arraycopy(pActionData.m_pData, 6, pBuff, 0, 4);
        actJump.nPageID = (int)DBParser.ByteToLong(pBuff);

        pBuff = new byte[1];
        pBuff[0] = (byte)0x00;
        
        log.print("[MC_MACRO_START] ActionJump() actJump.byJumpType : " + actJump.byJumpType);
        
        // The whole dispatch runs while holding this object's monitor, including any RunModule it
        // starts.
        synchronized(this) {

            if (actJump.byJumpType == ITCData.JUMP_TYPE_DEFAULT) {
                log.print("[ActionJump] JUMP_TYPE_DEFAULT");
                
                switch (actJump.byDefJumpOpt) {
                    case ITCData.JUMP_DEF_MYPAGE:
                        log.print("[ActionJump] JUMP_DEF_MYPAGE");
                        
                        StopNoti();
                        
                        StartCurrDevice();
                        break;

                    case ITCData.JUMP_DEF_PAGEPREV:
                        log.print("[ActionJump] JUMP_DEF_PAGEPREV");
                        break;

                    case ITCData.JUMP_DEF_PAGENEXT:
                        log.print("[ActionJump] JUMP_DEF_PAGENEXT");
                        break;

                    case ITCData.JUMP_DEF_NAVPREV:
                        log.print("[ActionJump] JUMP_DEF_NAVPREV");
                        break;

                    case ITCData.JUMP_DEF_NAVNEXT:
                        log.print("[ActionJump] JUMP_DEF_NAVNEXT");
                        break;

                    case ITCData.JUMP_DEF_DEVPREV:
                        log.print("[ActionJump] JUMP_DEF_DEVPREV");
                        StopNoti();
                        StartDevice(false);
                        break;

                    case ITCData.JUMP_DEF_DEVNEXT:
                        log.print("[ActionJump] JUMP_DEF_DEVNEXT");
                        StopNoti();
                        StartDevice(true);
                        break;

                    case ITCData.JUMP_DEF_MAIN:
                        log.print("[ActionJump] JUMP_DEF_MAIN");
                        
                        StopNoti();
                        RunModule(1, 0);
                        break;

                    case ITCData.JUMP_DEF_ROOMS:
                        log.print("[ActionJump] JUMP_DEF_ROOMS");
                        
                        StopNoti();
                        StartRoomsModule();
                        break;


                    default:
                        break;
                }
            }else if( ITCData.JUMP_TYPE_PAGE == actJump.byJumpType ) {
                log.print("[ActionJump] JUMP_TYPE_PAGE");
            }
            else if( ITCData.JUMP_TYPE_DEVICE == actJump.byJumpType ){
                log.print("[ActionJump] JUMP_TYPE_DEVICE");
            }
            else if( ITCData.JUMP_TYPE_SPECIAL == actJump.byJumpType ){
                log.print("[ActionJump] JUMP_TYPE_SPECIAL");
                
                switch(actJump.byDefJumpOpt) {
                    case ITCData.JUMP_SPECIAL_NOWPLAYING:
                    	log.print("[ActionJump] JUMP_SPECIAL_NOWPLAYING");
                        break;
                    case ITCData.JUMP_SPECIAL_OFFSITE:
                        log.print("[ActionJump] JUMP_SPECIAL_OFFSITE");
                        if(null != m_pRMS){
                            m_pRMS.RunOffSiteModule();
                        }
                        break;
                    case ITCData.JUMP_SPECIAL_LIGHT:
                    	log.print("[ActionJump] JUMP_SPECIAL_LIGHT");
                    	RunModule(6, 0);
                    	break;
                    case ITCData.JUMP_SPECIAL_ALARM:
                    	log.print("[ActionJump] JUMP_SPECIAL_ALARM");
                    	RunModule(7, 0);
                    	break;
                    case ITCData.JUMP_SPECIAL_CAMERA:
                    	log.print("[ActionJump] JUMP_SPECIAL_CAMERA");
                    	RunModule(8, 0);
                    	break;
                    case ITCData.JUMP_SPECIAL_EVENT:
                    	log.print("[ActionJump] JUMP_SPECIAL_EVENT");
                    	RunModule(11, 0);
                    	break;
                    case ITCData.JUMP_SPECIAL_VACATION:
                    	log.print("[ActionJump] JUMP_SPECIAL_VACATION");
                    	RunModule(12, 0);
                    	break;
                    case ITCData.JUMP_SPECIAL_SLEEPTIMER:
                    	log.print("[ActionJump] JUMP_SPECIAL_SLEEPTIMER");
                    	RunModule(10, 0);
                    	break;
                    case ITCData.JUMP_SPECIAL_BASS_TREBLE:
                    	log.print("[ActionJump] JUMP_SPECIAL_BASS_TREBLE");
                    	RunModule(9, 0);
                    	break;
                    case ITCData.JUMP_SPECIAL_ROOMSCENES : 
                    	log.print("[ActionJump] JUMP_SPECIAL_ROOMSCENES");
                    	RunModule(1, 1);
                    	break;
                    case ITCData.JUMP_SPECIAL_UNIFIED_MODULE :
                    	log.print("[ActionJump] JUMP_SPECIAL_UNIFIED_MODULE nModuleType : " + actJump.nDeviceID);
                    	// The device-id field is passed as the module option, the same as in the
                    	// reserve path.
                    	RunModule(28, actJump.nDeviceID);
                    	break;

                    case ITCData.JUMP_SPECIAL_PAGE_TRANSPORT:
                    	log.print("[ActionJump] JUMP_SPECIAL_PAGE_TRANSPORT");
                    	break;
                    
                    case ITCData.JUMP_SPECIAL_PAGE_NAV:
                    	log.print("[ActionJump] JUMP_SPECIAL_PAGE_NAV");
                    	break;
                   
                    case ITCData.JUMP_SPECIAL_PAGE_NUMPAD:
                    	log.print("[ActionJump] JUMP_SPECIAL_PAGE_NUMPAD");
                    	break;

                    default:
                    	break;
                }
            }
        }

    }

    /**
     * Cycles through a toggle's actions one step per call. With 3 actions, successive calls play
     * steps 0, 1, 2, 0 and so on.
     */
    public void ActionToggle(ITCData.CActionData pActionData){
    	ITCData.CToggle pToggle = new ITCData.CToggle();
    	ITCData.CToggle pFoundToggle = null;
    	boolean boFind = false;
    	int i = 0;
    	
    	log.print("[MC_MACRO_START] ActionToggle() ");
    	
    	for(i = 0 ; i < m_pArrToggle.size() ; i++){
    		pToggle = m_pArrToggle.get(i);
    		// Only toggles that have at least one action can match the action address.
    		if(0 < pToggle.m_pArrAction.size()){
				if(pActionData.m_addrAction == (int)pToggle.m_addrAction){
					boFind = true;
					break;
				}
    		}
    	}
    	
    	if(boFind == true){
    		PlayAction(pToggle.m_pArrAction.get(pToggle.m_byStep), false);
			pToggle.m_byStep++;
			
			// m_byStep wraps to 0 once it reaches the action count, so it stays a valid index.
			if(pToggle.m_pArrAction.size() <= pToggle.m_byStep ){
				pToggle.m_byStep = 0;
			}
    	}else{
    		pFoundToggle.m_addrAction = pActionData.m_addrAction;
    		
    		if(1 < pFoundToggle.m_pArrAction.size()){
    			m_pArrToggle.add(pFoundToggle);
    			
            	PlayAction(pFoundToggle.m_pArrAction.get(pFoundToggle.m_byStep), false);
            	
    			pFoundToggle.m_byStep++;
            	
    			if(pFoundToggle.m_pArrAction.size() <= pFoundToggle.m_byStep ){
    				pFoundToggle.m_byStep = 0;
    			}
    		}else if(i == pFoundToggle.m_pArrAction.size()){
    			PlayAction(pFoundToggle.m_pArrAction.get(0), false);
    		}
    	}
    }
    
    /**
     * Sends a macro trigger to the base station. Returns false only when the wait for the send
     * path times out. A failed send still returns true, after clearing the busy state.
     */
    public boolean ActionTrigger(ITCData.CActionData pActionData){
    	log.v("[ActionTrigger] Start");
    	log.D("[MC_MACRO_START] ActionTrigger() ");
    	
        ITCData.TcAndroid_Act_Trigger actTigger = new ITCData.TcAndroid_Act_Trigger();

        // trigger code: first four data bytes, little endian
        actTigger.dwCode |= (pActionData.m_pData[0]&0xff);
        // Each byte is masked after shifting because Java bytes are signed. Without the mask, byte
        // 0x80 shifted by 8 would give 0xFFFF8000. Example: bytes 01 02 03 04 give code
        // 0x04030201.
        actTigger.dwCode |= ((pActionData.m_pData[1] << 8)&0xff00);
        actTigger.dwCode |= ((pActionData.m_pData[2] << 16)&0xff0000);
        actTigger.dwCode |= ((pActionData.m_pData[3] << 24)&0xff000000);

        // When the wait fails, no flags or counters have been changed yet.
        if(!WaitSendToBS(1000)) {
            return false;
        }

        log.v("[ActionTrigger] m_bIsBusyMacro_Remote = true");
        // Marked busy before sending, so the end-of-macro path has a state to clear.
        setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, true);
        m_nBtnDwnSndCnt = 0;
        m_bRsrvUPSnd = false;
        log.v("[ActionTrigger] m_nBtnDwnSndCnt = 0");

        // The code is recorded before the send and is kept even if the send fails.
        m_nTriggerCode = actTigger.dwCode;

        int nCmdID = ITCData.CMD_MACRO_ACTION;
        log.D("[ActionTrigger] SendToBS : " + "CMD_MACRO_ACTION" + ", actTigger.dwCode :" +actTigger.dwCode);
        log.v("[ActionTrigger] SendToBS "+"CMD_MACRO_ACTION");
        TimeCheck.print("SEND  MACRO ACTION");

        // The raw first four data bytes are sent, not dwCode.
        if(SendToBS(nCmdID, pActionData.m_pData, 4, true, 3000) != 1) {
            m_nBtnDwnSndCnt = 0;
            log.v("[ActionTrigger] m_nBtnDwnSndCnt = 0");
        	log.D("[ActionTrigger] SendToBS "+"CMD_MACRO_ACTION" + " FAIL");
            // On failure both busy flags and the room-list loading flag are cleared and waiters
            // are notified, so nothing stays blocked on this macro.
            setFlagMacro(FlagMacro.BUSY_MACRO, false);
            
            log.v("[ActionTrigger]m_bIsBusyMacro_Remote = false");
            setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
            m_bLoadingRoomlist = false;
            notifyBS();
        }
        else {
        	log.D("[ActionTrigger] SendToBS "+"CMD_MACRO_ACTION" + " OK");
        }
        m_bTCLVolume = false;
        log.D("[MC_MACRO_START][ActionTrigger] End");
        return true;
    }
}
