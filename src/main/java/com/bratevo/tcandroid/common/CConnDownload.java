/*
 * Runs the device side of a download session over a TCP server socket, through which a remote tool
 * asks for file versions, starts and ends a download, and triggers a reboot. OnRecv parses each
 * packet's six-byte header, sets the ack or nack flags that SendPacket polls, copies the payload
 * into the shared receive buffer and hands the command to DownloadCommandProc. Each handler
 * replies through SendPacket with the same header layout and drives TCCore: it wakes the screen
 * and shows splash windows at the start, then finishes the download, tidies files and reboots at
 * the end. Create must run before any packet is sent, because SendPacket writes to m_pSocket
 * without a null check.
 */
package com.bratevo.tcandroid.common;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_Model;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.OSUpgradeHelper;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CConnDownload implements ITCPInterface
{
	/**
	 * Class-wide logger at DEBUG level; handlers also use sendToMCSMust for the milestones of a
	 * session.
	 */
	private static final Logger log = new Logger( "CConnDownload" , Logger.Levels.DEBUG );
	/**
	 * Held from Create until Destroy; SendPacket writes replies through it.
	 */
	ITCSocket.CServerSocket m_pSocket = null;
	/**
	 * Payload of the latest packet, reused by every OnRecv call and passed to DownloadCommandProc,
	 * so a handler must read it before the next packet arrives.
	 */
	byte[]	m_byRxBuffer  = new byte[4096];
	TCCore	m_pMain = null;
	/**
	 * Set by OnRecv on the receive path and read in SendPacket's wait loop, so it is volatile to
	 * make updates from the other thread visible.
	 */
	volatile boolean	m_bAck;
	volatile boolean	m_bNAck;
	boolean		m_bRxValid;
	
	private Handler cameraViewHandler = null;
	
	/**
	 * Takes TCCore from the application singleton; every command handler acts through m_pMain.
	 */
	public CConnDownload(){
		m_pSocket = null;
		m_pMain = TCApp.getInstance().getTCCore();
	}

	public void close() {
		Destroy();		
	}

	/**
	 * Creates the server socket used for downloads.
	 */
	public boolean Create(long startTime)
	{
	    if (	m_pSocket == null )
	    {
	    	m_pSocket = new ITCSocket.CServerSocket(this);
	    	log.print( "475 [Create] CreateServerSocket" );
	    	if ( !m_pSocket.CreateServerSocket( 51510 ) )
	        {
	    		log.print( "475 [Create] CreateServerSocket" );
	            return false;
	        }
	        return true;
	    }
	    return false;
	}

	/**
	 * Destroys the download socket.
	 */
	public void Destroy()
	{
		log.print( "484 [Destroy] DestroySocket" );
		if ( m_pSocket != null )
			m_pSocket.DestroySocket();
	}
	
    /**
     * Stores a handler that CMD_START_DOWNLOAD sends message 1 to; null is allowed and simply
     * skips that message.
     */
    public void setCameraViewHandler( Handler handler )
    {
    	log.print( "[IntercomManager] setCameraViewHandler() : " + handler );
    	
    	cameraViewHandler = handler;
    }

	@Override
	public int OnRecv( byte[] byBuffer , int nSize ) 
	{
		return OnRecv(byBuffer, nSize, null);
	}

	@Override
	public int OnRecv(byte[] byBuffer, int nSize, String sessionId) {
		int nRtn = 1;
		
		// Called over all 4096 bytes of the shared buffer so that data left from a longer earlier
		// packet is not read as part of a shorter one.
		DBParser.memset(m_byRxBuffer, 4096);
		
		// header: [0] sequence, [1..2] length, [3..4] command, data from offset 6
		byte bySeq = byBuffer[0];
		// Length and command are 16-bit little-endian. The length counts the payload plus 3,
		// matching SendPacket: a 10-byte payload arrives with wLen 13 in a 16-byte packet, so
		// nDataSize is 10.
		int wLen = (byBuffer[1] & 0xFF) | ((byBuffer[2] & 0xFF) << 8);
		int wCmd = (byBuffer[3] & 0xFF) | ((byBuffer[4] & 0xFF) << 8);
		int nDataSize = nSize - 6;
		
		log.print( "527 [OnRecv] OnRecv Seq:"+ bySeq +" wSize:"+wLen + " wCmd:"+ wCmd + " DataSize:" + nDataSize);
		
		// A length field below 3 is replaced with one taken from the packet size; for a bare
		// 6-byte packet with wLen 0 this gives 3, so the handler sees a payload length of 0.
		if ( 3 > wLen ) {
			wLen = nSize - 3 ;
		}
		
		if ( 65534 == wCmd )
		{
			m_bNAck = true;
		}
		else 
		{
			m_bAck = true;
			
			if ( 0 < nDataSize ) {
				m_bRxValid = true;
				if (byBuffer != null ) {
					// The payload is copied only when the packet holds at least the declared
					// bytes, so a short packet leaves the buffer as cleared but still reaches the
					// handler.
					if (nDataSize >= (wLen -  3 )) {
						System.arraycopy( byBuffer, 6, m_byRxBuffer, 0, wLen-3 ) ;
					}
				}
			}
			nRtn  = DownloadCommandProc( wCmd , m_byRxBuffer, wLen - 3 );
		}
		return nRtn;
	}
	
	/**
	 * Returns 1 for the four handled commands and -1 for any other. Every handled command replies
	 * at once with bAck false, so none of them waits for the peer.
	 */
	public int DownloadCommandProc( int nCmd , byte[] byBuffer, int nDataLen )
	{
		byte[] byTemp = new byte[0];
		log.print( "3590 [DownloadCommandProc] nCmd : " + nCmd);
		
		switch( nCmd )
		{			
		case 4040: // CMD_REQUEST_VERSION
			{
				log.print( "3631 [DownloadCommandProc]-CMD_REQUEST_VERSION" );
				
				ITCData.OSVERSIONINFO  versionInfo = new ITCData.OSVERSIONINFO ();
				log.print( "3637 [DownloadCommandProc]-CMD_REQUEST_VERSION-Data=" + DBParser.ByteToString( byBuffer ) + ", DataLen=" + nDataLen);
				// The payload is read as a file name. Each match needs indexOf greater than 0, so
				// the keyword must have at least one character before it in the name.
				String szFile = DBParser.ByteToString( byBuffer );
				log.print( "3641 [DownloadCommandProc]-CMD_REQUEST_VERSION-FileName=" + szFile + "");
				if( szFile.indexOf( "model.json" ) > 0)
				{
					// Model JSON files are answered with a single byte, the low eight bits of the
					// UDB version.
					byte[] byPacket = new byte[1];
					byPacket[0] = (byte) (m_pMain.mDBParser.GetUDBVersion() & 0xff);
					SendPacket( 4041 ,  byPacket , 1 , false , 0 );
				}
				else if( szFile.indexOf( "core_model.json" ) > 0)
				{
					byte[] byPacket = new byte[1];
					byPacket[0] = (byte) (m_pMain.mDBParser.GetUDBVersion() & 0xff);
					SendPacket( 4041 ,  byPacket , 1 , false , 0 );
				}
				else if( szFile.indexOf( "irmicom_app.bin" ) > 0)
				{
					// no version is sent for irmicom_app.bin
				}
				else if( szFile.indexOf( "os" ) > 0)
				{ 
					// Names containing "os" get a fixed 148-byte version record from TCCore.
					SendPacket(4041 ,  m_pMain.GetVersionEx(versionInfo) , 148 , false , 0 );
				}
				else
				{
					String szModelPath;
					
					szModelPath = "/tcmobile/App";
					szModelPath += "/";
					szModelPath += szFile; 
						
					// Any other name is looked up under /tcmobile/App. A 148-byte record is sent
					// when the version text is not empty; otherwise an empty 4041 reply is sent,
					// so the peer always gets an answer.
					byte byVersion [] = m_pMain.GetFileVersionInfo(szModelPath , 0, 0, versionInfo);

					if( !DBParser.ByteToString( byVersion ).equals( "" ) ){
						log.print("Version information " +  DBParser.ByteToString( byVersion ));
						SendPacket(4041 ,  byVersion   , 148 , false , 0 );
					}
					else{
						SendPacket( 4041 ,  byTemp , 0 , false , 0 );
					}
				}				
				break;
			}
		case 4010: // CMD_START_DOWNLOAD
			{
				log.print( "3593 [Main:DownloadCommandProc] - CMD_START_DOWNLOAD" );
				log.sendToMCSMust("[CConnDownload] CMD_START_DOWNLOAD start.");
		        // Notifies the camera view first, before the screen wakes and the app is brought
		        // forward.
		        if (cameraViewHandler != null) {
					cameraViewHandler.sendEmptyMessage(1);
				}
		        
		        // wake up screen
				m_pMain.mSystemSettings.WakeupScreen();
				ModuleManager moduleManager = TCApp.getInstance().getModuleManager();
				// An intercom call running in module 31 is closed and ended without a popup, so
				// the download screen can take the foreground.
				if (moduleManager != null && moduleManager.isRunning(31)){
					log.print( "3593 [Main:DownloadCommandProc] - MODULE_INTERCOM_CALL" );
					moduleManager.closeIntercomModule(31);
					TCApp.getInstance().getIntercomManager().endCallWithoutPopup();
				}
				m_pMain.moveForegroundTCApp();

				log.print( "3593 [Main:DownloadCommandProc] - CMD_START_DOWNLOAD TCCore.MODEL.mID : " + TCCore.MODEL.mID );
				log.print( "3593 [Main:DownloadCommandProc] - CMD_START_DOWNLOAD m_pMain.mSystemSettings.powerType : " + m_pMain.mSystemSettings.powerType );
				log.print( "3593 [Main:DownloadCommandProc] - CMD_START_DOWNLOAD m_pMain.mSystemSettings.getBatteryWarningLevel() : " + SystemSettings.getBatteryWarningLevel() );
				log.print( "3593 [Main:DownloadCommandProc] - CMD_START_DOWNLOAD m_pMain.mSystemSettings.batteryLevel : " + SystemSettings.getBatteryLevel() );
				log.print( "3593 [Main:DownloadCommandProc] - CMD_START_DOWNLOAD m_pMain.mSystemSettings.getBatteryWarningLevel() >= m_pMain.mSystemSettings.batteryLevel : " + (SystemSettings.getBatteryWarningLevel() >= SystemSettings.getBatteryLevel() ) );
				
				// battery warning check
				boolean bUnableDownload = false; 
				// Battery gating applies only to model 49672 on power type 1. With a warning level
				// of 15, a battery level of 15 rejects the download and 16 allows it.
				if( ( TCCore.MODEL.mID == 49672 )
					&& (1 == m_pMain.mSystemSettings.powerType )){
					if( SystemSettings.getBatteryWarningLevel() >= SystemSettings.getBatteryLevel()){
						bUnableDownload = true;				
					}
				}
			
				log.print( "3593 [Main:DownloadCommandProc] - CMD_START_DOWNLOAD bUnableDownload : " + bUnableDownload );
				log.sendToMCSMust("[CConnDownload] CMD_START_DOWNLOAD bUnableDownload : " + bUnableDownload);
				if( true == bUnableDownload)
				{
					// Reject the download when the battery level is at or below the warning level.
					SendPacket(65534, byTemp , 0, false, 0); //CMD_REJECT = 0xfffe
				}
				else{
					// The ACK goes out before the flags are set and CloseBS is called, so the peer
					// learns of acceptance before local teardown starts.
					SendPacket(65533, byTemp , 0, false, 0);	//CMD_ACK = 0xfffd
					m_pMain.m_bLoadingRoomlist = true;
					m_pMain.mSystemSettings.m_bDownloadStart = true;
					log.print( "1095 CloseBS()" );
					m_pMain.CloseBS();
				}
				
				if( true == bUnableDownload)
				{
					m_pMain.ShowUnableDownloadSplashWindow();   
				}
				else 
				{
					// DownloadReady runs before the splash is shown; on rejection only the
					// unable-download splash appears.
					m_pMain.DownloadReady();
					log.print( "[DownloadCommandProc] - Send CMD_ACK");		
					log.sendToMCSMust("[CConnDownload] CMD_START_DOWNLOAD ShowDownloadSplashWindow");
					m_pMain.ShowDownloadSplashWindow();
				}
				break;
			}
	       case 4011: // CMD_END_DOWNLOAD
	    	   {
	    		   log.print( "3599 [DownloadCommandProc]-CMD_END_DOWNLOAD" );
	    		   log.sendToMCSMust("[CConnDownload] CMD_END_DOWNLOAD start.");
	    		   // The ACK is sent before Destroy, because SendPacket needs the socket that
	    		   // Destroy releases.
	    		   SendPacket( 65533 ,  byTemp , 0 , false , 0 );
	    		   log.print( "3623 [DownloadCommandProc]-Send CMD_ACK" );
	    		   
	    		   Destroy();
	    		   try
	    		   {
		    		   m_pMain.DownloadFinish(); 
	    			   // serial.dat is deleted and then recreated as an empty file after
	    			   // DownloadFinish.
	    			   File delelePdb = new File(StorageHelper.getInternalDir() , "serial.dat");
	    			   delelePdb.delete();
	    			   log.print( "1119 delete serial.dat file");
		    		   log.print( "954 [DownloadCommandProc] Create serial.dat file.");
		    		   delelePdb.createNewFile();
		    		   
		    		   m_pMain.m_bLoadUserData = false; 
		    		   
		    		   // The downloaded model.json in the temp data directory decides the
		    		   // orientation marker and the shortcut cleanup. A missing nested config
		    		   // object throws inside this try, which skips the rest of the block but
		    		   // still reaches the appl.bin copy and the reboot.
		    		   String szPath = StorageHelper.getInternalTempDataDir() +"/model.json" ;
		               String curString = m_pMain.mDBParser.loadJSONStr(szPath);
		               Gson gson = new GsonBuilder().create();  
			     	   TC_Model  modelJson = gson.fromJson(curString, TC_Model.class);
		               log.e("[CConnDownload:DownloadCommandProc] TCCore.MODEL.bIsURCModel : " + TCCore.MODEL.bIsURCModel);
		               if( TCCore.MODEL.bIsURCModel ) //When is URC model, this function should be executed. 
		               {
		            	   if( modelJson != null )
		            	   {
		            		   log.e("[CConnDownload:DownloadCommandProc] modelJson.data.config.obj.vew_type : " + modelJson.data.config.obj.vew_type);
		            		   log.e("[CConnDownload:DownloadCommandProc] modelJson.data.config.obj.view_type : " + modelJson.data.config.obj.view_type);
		            		   File landscapeFile = new File( "/data/isLandscape.txt"  );
		            		   // Either spelling of the field set to 1 creates the landscape
		            		   // marker, 2 removes it, and any other value leaves it as it is.
		            		   if( (1 == modelJson.data.config.obj.vew_type) || (1 == modelJson.data.config.obj.view_type))
		            		   {
		            			   landscapeFile.createNewFile();
		            		   }
		            		   else if( 2 == modelJson.data.config.obj.vew_type || 2 == modelJson.data.config.obj.view_type )
		            		   {
		            			   landscapeFile.delete();
		            		   }
		            	   }
		            	   File TCAndroidFile = new File( StorageHelper.getInternalTempPrgDir(), "TCAndroid.apk"  );
		            	   File TKP5500File = new File( StorageHelper.getInternalTempPrgDir(), "TKP5500.apk"  );
		            	   // keep only the apk that matches the model
		            	   if( ( TCCore.MODEL.mID == 36875 )
							|| ( TCCore.MODEL.mID == 36873 )
							|| (  TCCore.MODEL.mID == 49672 )
						   )
		            	   {
		            		   log.e("[CConnDownload:DownloadCommandProc] TKP5500File.exists() : " + TKP5500File.exists());
		            		   if( TCAndroidFile.exists() && TKP5500File.exists()  )
		            		   {
		            			   File DeleteFile = TKP5500File;
		            			   DeleteFile.delete(); 
		            		   }
		            	   }else if( TCCore.MODEL.mID == 36872  )
		            	   {
		            		   log.e("[CConnDownload:DownloadCommandProc] TCAndroidFile.exists() : " + TCAndroidFile.exists());
		            		   if( TCAndroidFile.exists() && TKP5500File.exists() )
		            		   {
		            			   File DeleteFile = TCAndroidFile;
		            			   DeleteFile.delete(); 
		            		   }
		            	   }
		               }
		               
		               
				       // delete SCDelete.dat only when it exists
				       if( modelJson != null )
				       {
			    		   log.print( "[CConnDownload:DownloadCommandProc] modelJson.data.config.obj.is_erase_shortcut : " + modelJson.data.config.obj.is_erase_shortcut);
			    		   // Only the value 1 deletes SCDelete.dat, found under the data directory
			    		   // plus m_szMultiPath; its own try keeps a failure there from skipping
			    		   // the outer steps.
			    		   switch( modelJson.data.config.obj.is_erase_shortcut )
			    		   {
			    		   case 1:
			    		   {
			    			   try{
				    			   String szShortcutPath = StorageHelper.getInternalDataDir() + "/" + m_pMain.m_szMultiPath + "SCDelete.dat";
				    			   File DeleteLogFile = new File( szShortcutPath  );
				    			   log.print( "[CConnDownload:DownloadCommandProc] shortcutFile.exists() : " + DeleteLogFile.exists());
				    			   if( DeleteLogFile.exists() )
			    				   {
			    					   DeleteLogFile.delete();
			    				   }
			    			   }catch( Exception er )
			    			   {
			    				   er.printStackTrace();
			    			   }
			    		   }
			    		   }
				       }
		               
	    		   }catch( Exception e )
	    		   {
	    			   e.printStackTrace();
	    		   }

	    		   
	    		   // For model 49672, appl.bin is copied from the temp program directory over the
	    		   // one in the data directory.
	    		   if( TCCore.MODEL.mID == 49672 )
	    		   {
	    			   String szTarget; 
	    			   String szSource;
	    			   
	    			   szTarget = StorageHelper.getInternalDataDir() + "/appl.bin" ;
	    			   szSource = StorageHelper.getInternalTempPrgDir() + "/appl.bin" ;
	    			   
	    			   ResetFile( szTarget , szSource );
	    		   }
	    		   
	    		   log.print( " Reboot()" );
	    		   log.sendToMCSMust("[CConnDownload] CMD_END_DOWNLOAD reboot.");
	    		   // When upgradeOS returns true, the OS version file is copied and the device
	    		   // reboots into recovery; otherwise it reboots normally.
	    		   if(OSUpgradeHelper.upgradeOS()) {
	    			    // copy the OS version file from the temp folder
	    			    OSUpgradeHelper.copyOSVersionFileFromTempToTCAndroid();
	    			    m_pMain.Reboot("recovery");
	    		   } else {
						m_pMain.Reboot();
				   }
	    		   m_pMain.m_bDownload = false;
				   break;
			   }
	       case 4444: // CMD_REBOOT
			   {
				   log.print( "CMD_REBOOT" );
				    
				   // The ACK is sent before rebooting so the peer gets a reply.
				   SendPacket( 65533 ,  byTemp , 0 , false , 0 );
					
				    m_pMain.Reboot();
				    m_pMain.m_bDownload = false;
				    break;
	    	   }
	       default:
	    	   return -1;
		}
		
		return 1;
	}
	
	/**
	 * Builds the packet [0, len lo, len hi, cmd lo, cmd hi, 0, data], where len is nDataLen + 3.
	 * For example, an empty ACK 65533 becomes 0,3,0,0xFD,0xFF,0. The data must fit within 4090
	 * bytes. Returns false when Send returns 0xFFFFFFFF, on timeout, or when a nack is seen.
	 */
	boolean SendPacket( int cmd , byte[] byBuffer , int nDataLen , boolean bAck , int nTime )
	{
		int nCnt = 0;
		byte [] byTxBuffer = new byte[4096];

		// The flags are cleared before sending so that a reply to an earlier packet cannot end
		// this wait.
		m_bAck = false;
		m_bNAck = false;
		m_bRxValid = false;

        log.print( "564 [SendPacket] SendPacket" );

		int wLength = nDataLen + 3;
		byTxBuffer[0] = 0;
		byTxBuffer[1] = (byte) (wLength & 0xFF);
		byTxBuffer[2] = (byte)((wLength & 0xFF00) >>8);
		byTxBuffer[3] = (byte)( cmd & 0xFF );
		byTxBuffer[4] = (byte)((cmd & 0xFF00)>>8);
		byTxBuffer[5] = 0;
		
		if( byBuffer != null )
			System.arraycopy(byBuffer, 0, byTxBuffer, 6, nDataLen);
		
		log.print( "582 [SendPacket] TCP Send length : " +(nDataLen + 6 ));
        if ( 0xFFFFFFFF != m_pSocket.Send( byTxBuffer , (nDataLen + 6 ) ))
        {
        	if (true == bAck)
            {
        		// Polls every 10 ms and gives up once nCnt exceeds nTime/10; with nTime 1000 that
        		// is about 101 checks, roughly one second.
        		while ( false == m_bAck && false == m_bNAck )
                {
                    if ( ( nTime / 10 ) < nCnt )
                    {
                        return false;
                    }

                    try
                    {
                        Thread.sleep( 10 );
                    }
                    catch (Exception e) 
                    {
                        log.e( "520 [SendPacket]  Exception Message : " + e.getMessage());
                        e.printStackTrace();
                  	}
                    nCnt++;
                    log.print( "525 [SendPacket]  Send and wait " + nCnt );
                }
            }
            // Checked even when bAck is false, so a nack that arrives during the send still gives
            // false.
            if ( true == m_bNAck )
            {
                log.print( "530 [SendPacket]  Send m_bNAck");
                return false;
            }
        }
        else
        {
            return false;
        }
        return true;			
	}
	
	/**
	 * Replaces szFileName with a copy of szFatory. If the source is missing, the target is left
	 * untouched; otherwise the target is deleted first and then written in 1 KB chunks. Errors are
	 * only logged.
	 */
	void ResetFile( String szFileName , String szFatory )
	{
		log.print( "1286 ResetFile :" + szFileName + " Fatory File:" + szFatory );
				
		try 
    	{
			File SourceFile = new File( szFatory );
			if (!SourceFile.exists()) {
				log.print( "1294 NO OEM File!! file:" + szFatory );
				return;
			} 
			File TargetFile = new File( szFileName );
			TargetFile.delete();
									
			// The resources close in reverse order, so the buffered output is flushed before the
			// file stream closes.
			try (FileInputStream fis = new FileInputStream( szFatory );
	        FileOutputStream fos = new FileOutputStream( szFileName );
	        BufferedInputStream bis = new BufferedInputStream(fis);
	        BufferedOutputStream bos = new BufferedOutputStream(fos)) {

	        int data = 0;
	        byte [] byBuffer = new byte[1024];
	     
	        while((data = bis.read(byBuffer, 0, byBuffer.length)) != -1) 
	        {
	        	bos.write(byBuffer, 0, data);
	        }
			}
    	}
		catch (Exception e) 
    	{        
			log.e( "1322 ResetFile Exception " );
			e.printStackTrace();
    	}
	}
}
