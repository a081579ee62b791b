package com.bratevo.tcandroid;
import android.content.res.AssetManager;
import android.os.Handler;
import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.common.RMS;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.utils.CUtil;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class TCCore
{
	private static final Logger log = new Logger( "TCCore", Logger.Levels.DEBUG );
	public static final ITCData.TCModel MODEL = new ITCData.TCModel();
	
	// current startup state
	public int mStartState = -1;
	
	// FileVersion
	public static final String FILE_VERSION_STR;
	public static boolean mbAppStoped = false;
	
	public SystemSettings mSystemSettings = null;
	public DBParser mDBParser = null;
	public ITCData.Ip_Adapter_Info m_struAdaptInfo = null;	
	public CUtil m_pUtil = null;
	
	public ArrayList<ITCData.TcAndroid_BS> m_pArrBS = null;
	public ArrayList<ITCData.TcAndroid_ProFile> m_pArrPF = null;
	public ITCData.TcAndroid_BS m_pProfileBS = null;
	public ITCData.TcAndroid_ProFile m_pProfileDB = null;
	public CConnBS m_pConnBS = null;
	public RMS m_pRMS = null;
	
	public String m_szMultiPath = "";
	
	public int m_nWidgetRoomID = -1;
	public int m_nWidgetDeviceID = -1;
	public int m_nClientID = -1;
	
	public boolean m_bLoadUserData = false;
	
	boolean m_bFileProcess = false;
	
	public String m_szMyProfileName;
	public Handler m_hSetBlackCover;
	private TCApp mApp;
	
	/**
	 * Startup worker. Commands arrive through setData and the thread is ended with stopThread.
	 */
	@SuppressWarnings( "unused" )
	private class WorkStartupThread extends Thread
	{
		public int m_nSelectPos = -1;
		
		private EventWait mWait = new EventWait();
		private LinkedList<ITCData.EventInfo> mRequest = new LinkedList<ITCData.EventInfo>();
		
		private boolean mThreadStop = false;

		public void setData( int command, int nParam )
		{
			if ( !mThreadStop )
			{
				// Only the newest command is kept: an earlier request not yet taken is dropped.
				// Once stopped, nothing is queued, but the wait is still signalled.
				mRequest.clear();
				
				ITCData.EventInfo event = new ITCData.EventInfo();
				event.cmd = command;
				event.obj = nParam;
				mRequest.add( event );
			}
			mWait.signal();
		}
		
		public void stopThread()
		{
			try
			{
				// The flag is set before the signal so the woken thread sees the stop.
				mThreadStop = true;
				mWait.signal();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			log.e( "~~~Startup thread stopThread()~~~" );
		}

		// Copies the intercom mixer configuration from the assets to /etc.
		private void setIntercomMixer()
		{
			AssetManager assets = mApp.getAssets();
			File saveFile = new File( "/etc/mixer_paths.xml" );
			try
			{
				InputStream is = assets.open( "intercom/mixer_paths.xml" );
				BufferedInputStream bis = new BufferedInputStream( is );
				FileOutputStream fos = new FileOutputStream( saveFile );
				BufferedOutputStream bos = new BufferedOutputStream( fos );
				
				int read = -1;
				byte[] buffer = new byte[1024];
				// The read count is passed on so the last partial chunk is written without
				// padding.
				while ( ( read = bis.read( buffer, 0, 1024 ) ) != -1 )
				{
					bos.write( buffer, 0, read );
				}
				bos.flush();
				fos.close();
				bos.close();

				is.close();
				bis.close();
			}
			catch ( Exception e )
			{
				// A failed copy, for example when /etc cannot be written, is only printed and
				// startup goes on.
				e.printStackTrace();
			}
		}
		
		private void init()
		{
			// The mbAppStoped checks between steps let startup end early once the app has stopped.
			if ( mbAppStoped )
				return;
			
			GetMultiCfg();
				
			mSystemSettings.InitAllSystemInfo();
			
			GetNetworkInfo();
			if ( MODEL.bIsURCModel )
				m_hSetBlackCover.sendEmptyMessage( 0 );

			log.e( "[init] m_nWidgetRoomID:" + m_nWidgetRoomID + " m_nWidgetDeviceID:" + m_nWidgetDeviceID );

			// Creates the profile folder so later reads and writes under it have a place.
			if ( ( new File( StorageHelper.getInternalDataDir() + "/" + m_szMultiPath ) ).exists() == false )
			{
				log.e( "[init] GetMultiCfg success. but folder is not exists. will make folder" );
				m_pUtil.mkdir( StorageHelper.getInternalDataDir() + "/" + m_szMultiPath );
			}
			if ( MODEL.bIsURCModel == false )
			{
				MODEL.checkMobileType();
				File DBFile = new File( StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "model.json" );
				log.e( "DB file:" + DBFile.getAbsolutePath() );
				File fileSerial;
				// Json file
				if ( DBFile.exists() && DBFile.length() > 0 )
				{
					InitUserData();
				}
				else
				{
					// Without a non-empty model.json, serial.dat is removed together with the DB
					// file so neither outlives the other.
					try
					{
						log.e( "DB file is not exists or file size is 0. delete serial.dat file and DB file." );
						fileSerial = new File( StorageHelper.getInternalDir(), "serial.dat" );
						if ( fileSerial.exists() )
						{
							fileSerial.delete();
							log.e( "delete serial.dat file" );
						}
						DBFile.delete();
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}
				}
			}
			
			if ( mbAppStoped )
				return;

			log.print( "*-----------------------------------------------------*" );
			log.print( "FILE_VERSION_STR = " + FILE_VERSION_STR );
			log.print( "*-----------------------------------------------------*" );
			
			if ( MODEL.bIsURCModel == false )
			{
				File chkUpdateEula = new File( StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "eulaconfirm.cfg" );

				// Without the confirmation file only the EULA is shown; setLaunch is not called
				// here.
				if ( chkUpdateEula.exists() == false )
				{
					log.print( "[init] Show EULA Noti Path:" + chkUpdateEula );
					ShowEULA();
				}
				else
				{
					try
					{
						// Without a firmware version there is nothing to compare, so the app
						// launches directly.
						if ( mSystemSettings.getSystemFWVersion() == null )
						{
							log.print( "[Startup] next => " + ITCData.StartType.toString( 0 ) );
							setLaunch( 0 );
						}
						else
						{
							String szVersion = "";
							RandomAccessFileEX raf = new RandomAccessFileEX( StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "eulaconfirm.cfg", "r" );
							if ( raf.length() > 0 )
								szVersion = raf.readLine().trim();
							log.print( "[TCCore:onCreate] szVersion:" + szVersion + " SystemFWVersion:" + mSystemSettings.getSystemFWVersion() );
							// the EULA has to be confirmed again for a new firmware version
							if ( szVersion.indexOf( mSystemSettings.getSystemFWVersion() ) == -1 )
							{
								log.print( "529 [TCCore:onCreate] Show EULA Noti" );
								ShowEULA();
							}
							else
							{

								log.print( "[Startup] next => " + ITCData.StartType.toString( 0 ) );
								setLaunch( 0 );
							}
							raf.close();
						}
						if ( mbAppStoped )
							return;
					}
					catch ( Exception e )
					{
						e.printStackTrace();
						log.print( "[Startup] next => " + ITCData.StartType.toString( 0 ) );
						setLaunch( 0 );
					}
				}
			}
			else
			{
				if ( mbAppStoped )
					return;
				
				// URC models skip the EULA: they copy the mixer config, clear the temp data and
				// launch.
				setIntercomMixer();
				
				log.print( "delete " + StorageHelper.getInternalTempDataDir() );
				m_pUtil.DeleteFile( StorageHelper.getInternalTempDataDir().getPath() );
				
				log.print( "[Startup] next => " + ITCData.StartType.toString( 0 ) );
				setLaunch( 0 );
			}
		}

		// Moves the downloaded RMS files of the selected profile into the data folder.
		private boolean SettingDBFile()
		{
			if ( mbAppStoped )
				return false;
			
			try
			{
				for ( int i = 0; i < m_pArrPF.size(); i++ )
				{
					log.print( "[SettingDBFile] m_pArrPF.get(" + i + ").szFileName:" + m_pArrPF.get( i ).szFileName );
				}
				log.print( "[SettingDBFile] m_szMyProfileName:" + m_szMyProfileName );
				log.print( "[SettingDBFile] m_nSelectPos:" + m_nSelectPos );
				log.print( "[SettingDBFile] m_pProfileDB.szFileName:" + m_pProfileDB.szFileName );
				// An out-of-range m_nSelectPos throws here and ends in the catch, returning false.
				log.print( "[SettingDBFile] m_pArrPF.get(m_nSelectPos).szFileName:" + m_pArrPF.get( m_nSelectPos ).szFileName );
				
				boolean bResult = true;
				int nSelectObjectID = m_pRMS.GetObjectIDByFileName( m_pArrPF.get( m_nSelectPos ).szFileName );
				// default model id, replaced by the group id when the profile belongs to a model group
				int nSelectGroupID = 57861;
				if ( 2 == m_pRMS.GetGroupTypeByFileName( m_pArrPF.get( m_nSelectPos ).szFileName ) )
				{
					nSelectGroupID = m_pRMS.GetGroupIDByFileName( m_pArrPF.get( m_nSelectPos ).szFileName );
				}
				RMS.RMS_MODEL_ID = nSelectGroupID;
				int ntclType;
				// ntclType is 3 only when the group id equals 57862, otherwise 2. Type-5 files
				// below are kept only when their positive group id equals this value.
				if ( 57862 == nSelectGroupID )
					ntclType = 3;
				else
					ntclType = 2;
				
				log.print( "[SettingDBFile] selected model id = " + nSelectGroupID );
				log.print( "[SettingDBFile] selected model TCL Type = " + ntclType );
				log.print( "[SettingDBFile] selected object id = " + nSelectObjectID );
				File fileSource = StorageHelper.getInternalTempRMSTempDataDir();
				log.print( "[SettingDBFile] copy download file - strFindPath :" + fileSource );
				if ( fileSource.listFiles() != null && fileSource.listFiles().length > 0 )
				{
					File[] files = fileSource.listFiles();
					for ( File file : files )
					{
						String strSDFileName = file.getName();
						log.print( "[SettingDBFile] find file name : " + strSDFileName );
						// Info files are skipped here and handled by the second pass below.
						if ( strSDFileName.endsWith( ".info" ) )
						{
							continue;
						}
						
						int nObjectID = m_pRMS.GetObjectIDByFileName( strSDFileName );
						// Files whose object id is negative belong to no single object and are
						// always copied. Others must match the selected object.
						if ( nObjectID >= 0 && nSelectObjectID != nObjectID )
							continue; // not the selected object
						
						if ( 5 == m_pRMS.GetGroupTypeByFileName( strSDFileName ) )
						{
							int nGroupModelID = m_pRMS.GetGroupIDByFileName( strSDFileName );
							if ( nGroupModelID > 0 )
							{
								if ( ntclType != nGroupModelID )
									continue; // not the selected group
							}
						}
						
						String strStoreFile = StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + m_pRMS.GetFileNameByRMSFileName( strSDFileName );
						
						log.print( "[SettingDBFile] DeleteFile :" + strStoreFile );
						m_pUtil.DeleteFile( strStoreFile );
						
						File fileTempRMS = StorageHelper.getInternalTempRMSTempDataDir();
						String strSrcFile = fileTempRMS + "/" + strSDFileName;
						String strDestFile = StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + m_pRMS.GetFileNameByRMSFileName( strSDFileName );
						log.print( "[SettingDBFile] CopyFile : src = " + strSrcFile + ", dst = " + strDestFile );
						
						// Marks that at least one .tar, .gz or .json file was copied.
						if ( strSrcFile.endsWith( ".tar" ) ||
							 strSrcFile.endsWith( ".gz" ) ||
							 strSrcFile.endsWith( ".json" ) )
						{
							log.print( "[SettingDBFile] 11 m_bFileProcess = true" );
							m_bFileProcess = true;
						}
						
						// bResult holds the result of the latest copy in this loop. The info-file
						// copies further down do not change it.
						bResult = m_pUtil.CopyFile( strSrcFile, strDestFile, 1, 1 );
						
					}// for end
				}
				
				// replace the model and individual info files
				{
					String strStoreFolder = StorageHelper.getInternalDataDir() + "/" + m_szMultiPath;
					log.print( "[SettingDBFile] delete info file - strFindPath :" + strStoreFolder );
					File fileStore = new File( strStoreFolder );
					if ( fileStore.listFiles() != null && fileStore.listFiles().length > 0 )
					{
						File[] files = fileStore.listFiles();
						for ( File file : files )
						{
							log.print( "[SettingDBFile] STORE_DATA find file name : " + file.getName() );
							
							// Old model and individual info files are removed from the store
							// before the matching ones are copied in, so earlier info files do not
							// remain.
							if ( ( file.getName() ).endsWith( ".info" ) )
							{
								if ( m_pRMS.IsModelInfoFileByRMSFileName( file.getName() ) ||
								     m_pRMS.IsIndividualInfoFileByRMSFileName( file.getName() ) )
								{
									log.print( "[SettingDBFile] delete file : " + file.getPath() );
									m_pUtil.remove( file.getPath() );
								}
							}
						}
					}
					
					File filLocalTempRMSTempDir = StorageHelper.getInternalTempRMSTempDataDir();
					String strSrcLocalTempRMS = filLocalTempRMSTempDir.getPath();
					log.print( "[SettingDBFile] copy info file - strFindPath :" + strSrcLocalTempRMS );
					fileStore = new File( strSrcLocalTempRMS );
					if ( fileStore.listFiles() != null && fileStore.listFiles().length > 0 )
					{
						File[] files = fileStore.listFiles();
						for ( File file : files )
						{
							log.print( "[SettingDBFile] RMSTEMP find file name : " + file.getName() );
							
							if ( ( file.getName() ).endsWith( ".info" ) == false )
							{
								continue;
							}
							
							if ( ( m_pRMS.IsModelInfoFileByRMSFileName( file.getName() ) ||
								   m_pRMS.IsIndividualInfoFileByRMSFileName( file.getName() ) ) == false )
							{
								continue;
							}
							
							// Model info of group type 2 is copied only for the selected group. A
							// negative group id is not filtered.
							if ( 2 == m_pRMS.GetGroupTypeByFileName( file.getName() ) )
							{
								int nGroupModelID = m_pRMS.GetGroupIDByFileName( file.getName() );
								if ( nGroupModelID >= 0 )
								{
									if ( nSelectGroupID != nGroupModelID )
									{
										log.print( "[SettingDBFile] Skip - src=" + file.getName() );
										continue; // not the selected group
									}
								}
							}
							
							// Individual info files must match the selected object unless their
							// object id is negative.
							if ( m_pRMS.IsIndividualInfoFileByRMSFileName( file.getName() ) )
							{
								int nObjectID = m_pRMS.GetObjectIDByFileName( file.getName() );
								if ( nObjectID >= 0 )
								{
									if ( nSelectObjectID != nObjectID )
									{
										log.print( "[SettingDBFile] Skip - src=" + file.getName() );
										continue; // not the selected individual
									}
								}
							}
							
							String strSrcLocalTempRMSfile = file.getPath();
							String strDstStoreFile = StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + m_pRMS.GetFileNameByRMSFileName( file.getName() );
							
							log.print( "[SettingDBFile] CopyFile : src = " + strSrcLocalTempRMSfile + ", dst = " + strDstStoreFile );
							
							m_pUtil.CopyFile( strSrcLocalTempRMSfile, strDstStoreFile, 1, 1 );
						}
					}
				}

				if ( bResult )
				{
					log.print( "[SettingDBFile] SettingDBFile OK" );
					// Cleared only when the last copy succeeded.
					m_bLoadUserData = false;
				}

				String strFont;
				String strPictures;
				String strRoom;
				String strCustom;
				String strTwoWay;
				strPictures = StorageHelper.getInternalDataDir() + "/" + m_szMultiPath;
				strFont = strPictures + "Fonts/";
				strRoom = strPictures + ".data/Room/";
				strCustom = strPictures + ".data/Custom/";
				strTwoWay = strPictures + ".data/TwoWay/";
				strPictures += ".TCLImages/";

				boolean bIsPictures = new File( strPictures ).exists();
				boolean bIsFont = new File( strFont ).exists();
				boolean bIsRoom = new File( strRoom ).exists();
				boolean bIsCustom = new File( strCustom ).exists();
				boolean bTwoWay = new File( strTwoWay ).exists();
				// Any missing subfolder also sets m_bFileProcess.
				if ( 	bIsPictures == false || bIsFont == false || bIsRoom == false || bIsCustom == false ||
						bTwoWay == false )
				{
					log.print( "[SettingDBFile] 33 TCLIMAGES : " + bIsPictures );
					log.print( "[SettingDBFile] 33 FONT : " + bIsFont );
					log.print( "[SettingDBFile] 33 ROOM : " + bIsRoom );
					log.print( "[SettingDBFile] 33 CUSTOM : " + bIsCustom );
					log.print( "[SettingDBFile] 33 TWOWAY : " + bTwoWay );
					
					m_bFileProcess = true;
				}
				
				// The temp RMS folder is removed whether or not the copies succeeded.
				m_pUtil.DeleteDir( StorageHelper.getInternalTempRMSTempDir().getPath() );
				
				return bResult;
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				return false;
			}
		}

		// Selects the profile to use and sets up its DB files.
		private boolean getProfileInfo( int nSelect )

		{
			log.e( "[GetProfileInfo] m_pProfileDB.szFileName:" + m_pProfileDB.szFileName + " selectPos:" + nSelect );
			if ( nSelect < 0 )
			{
				mStartState = 9;
					
				log.e( "START_ERROR @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@" );
				return false;
			}
			
			boolean bSetFile = false;
			// With no stored file name the entry at nSelect is taken. Otherwise the entry is found
			// by name and nSelect only needs to be non-negative.
			if ( m_pProfileDB.szFileName == null || m_pProfileDB.szFileName.equals( "" ) )
			{
				log.e( "[Startup] getProfileInfo 22  m_nSelectPos : " + nSelect );
				m_pProfileDB = m_pArrPF.get( nSelect );
				bSetFile = true;
			}
			else
			{
				for ( int i = 0; i < m_pArrPF.size(); i++ )
				{
					if ( m_pArrPF.get( i ).szFileName.equals( m_pProfileDB.szFileName ) == false )
						continue;
					m_pProfileDB = m_pArrPF.get( i );
					bSetFile = true;
					log.e( "[Startup] getProfileInfo 11  m_nSelectPos : " + i );
					break;
				}
			}
			
			// No profile with the stored name: startup state 9, no files are set.
			if ( bSetFile == false )
			{
				mStartState = 9;
				
				return false;
			}
			
			boolean result = SettingDBFile();
			
			if ( result == false )
			{
				mStartState = 9;
				log.print( "START_ERROR @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@" );
			}
			else
			{
				result = true;
			}
			
			return result;
		}

		// Keeps only the base stations that answer the RMS status request.
		private boolean getBaseStation()
		{
			ITCData.TcAndroid_Net_Addr_Obj struAddr = new ITCData.TcAndroid_Net_Addr_Obj();
			
			struAddr = mDBParser.GetCurrReceiverNetAddr();
			log.print( "[GetBaseStation] MRX-10 Network MAC : " + DBParser.getMACID( struAddr.byMAC ) );
			
			m_pConnBS.GetBSIPAddress( struAddr.byMAC );
			
			log.print( "[GetBaseStation] Check Master BS. BS Cnt:" + m_pArrBS.size() );
			if ( m_pRMS == null )
				m_pRMS = new RMS();
			
			// Only the first 6 bytes of the adapter address are copied. With a null address
			// m_byMyMAC keeps its previous bytes.
			if ( m_struAdaptInfo.Address != null )
				System.arraycopy( m_struAdaptInfo.Address, 0, m_pRMS.m_byMyMAC, 0, 6 );
			
			for ( int i = 0; i < m_pArrBS.size(); ++i )
			{
				// Reset per station before each status request.
				m_pRMS.m_nPacketSize = 0;
				// IP - 4byte
				m_pRMS.m_dwBSIP = m_pArrBS.get( i ).ip;
				log.print( "[GetBaseStation] RMS_GET_STATUS Start IP:" + DBParser.getIPAddress( m_pRMS.m_dwBSIP ) );
				if ( m_pRMS.SendToRMS( 0x2080, null, 0, true, 3000 ) == false )
				{
					log.print( "[GetBaseStation] RMS_GET_STATUS Fail. will remove BS Info" );
					m_pArrBS.remove( i );
					// Removing index i shifts later entries down, so i is stepped back to re-check
					// the same index. For example, with 3 stations and index 1 failing, i becomes
					// 0 and the loop moves to 1, which now holds the former third station.
					--i;
				}
				else
				{
					log.print( "[GetBaseStation] RMS_GET_STATUS OK" );
				}
				m_pRMS.CloseRMSSocket();
			}
			log.print( "[GetBaseStation] m_pArrBS.size() : " + m_pArrBS.size() );
			// m_pRMS is released here; the next call creates a new one.
			m_pRMS.DeleteSocket();
			m_pRMS = null;
			
			// False when no base station answered.
			if ( m_pArrBS.size() == 0 )
				return false;
			
			log.print( "[GetBaseStation] return true" );
			return true;
		}

		private long getBSIP( int num )
		{
			// Returns 0 for an empty list or num at or past the end. m_pProfileBS is only set for
			// a valid index.
			if ( m_pArrBS.size() == 0 || m_pArrBS.size() <= num )
				return 0;
			log.print( "[getBSIP] BS IP:" + m_pArrBS.get( num ).ip );
			m_pProfileBS = m_pArrBS.get( num );
			return m_pArrBS.get( num ).ip;
		}

		// Writes the selected base station and profile to dbprofile.cfg.
		private void saveProfileInfo()
		{
			try
			{
				File chk = new File( StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "dbprofile.cfg" );
				// Deleting first means the record goes into a fresh file rather than over an
				// older, possibly longer one.
				if ( chk.exists() )
				{
					chk.delete();
					log.print( "[SaveProfileInfo] Delete Profile." );
				}
				log.print( "m_pProfileBS.mac : " + new String( m_pProfileBS.mac ) );
				// Record layout is the MAC bytes, then the IntToByte length, then the name bytes.
				// Readers must take the fields in this order.
				RandomAccessFileEX raf = new RandomAccessFileEX( StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "dbprofile.cfg", "rw" );
				raf.write( m_pProfileBS.mac );
				raf.write( DBParser.IntToByte( (int) ( m_pProfileDB.szFileName.length() ) ) );
				raf.write( m_pProfileDB.szFileName.getBytes() );
				raf.close();
				log.print( "[SaveProfileInfo] szFileName:" + m_pProfileDB.szFileName );
				// the client id is the hex number after "_O" in the file name
				String szResult = m_pProfileDB.szFileName.substring( m_pProfileDB.szFileName.indexOf( "_O" ) + 2 );
				szResult = szResult.substring( 0, szResult.indexOf( "_" ) );
				
				m_nClientID = Integer.parseInt( szResult, 16 );
				log.e( "[SaveProfileInfo] m_nClientID:" + m_nClientID );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
	}

}
