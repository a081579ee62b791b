package com.bratevo.tcandroid;

import android.os.Bundle;
import com.bratevo.tcandroid.common.RMS;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.AlarmEvent;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.event.EventMainModule;
import com.bratevo.tcandroid.module.launcher.LauncherMainModule;
import com.bratevo.tcandroid.module.rss.RssMainModule;
import com.bratevo.tcandroid.module.thz.CThermostatManager;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.notification.NotificationType2;
import com.bratevo.tcandroid.notification.NotificationType3;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Core state shared by the notification popups. Each popup's button listener reads nModuleUsing to
 * decide what to do, so that number must match a case below.
 */
public class TCCore 
{
	private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);
	/**
	 * Starts at -1. Every popup handler compares it with 6: below 6 a cancel quits the app or
	 * relaunches, and at 6 or above the login and auth paths run instead.
	 */
	public int							mStartState		= -1;
	
	public SystemSettings 				mSystemSettings	= null;
	
	public CThermostatManager			m_pTHZMng 		= null;
	
	public ArrayList<AlarmEvent>		m_pArrAlarmEvent	= null;
	
	public RMS							m_pRMS 	= null;
	
	private ExecutorService             mExecutorService = null;
	
	public String 						m_szMultiPath 	= "";
	
	public boolean 						m_bOffSite			= false; 
	
	
	public boolean 						m_bCheckAuth		= false;
	/**
	 * Set to 5 when the user presses Retry on an auth error after start state 6, just before the
	 * auth-check timer starts.
	 */
	private int                         m_nAuthRetryCount   = 0;
	
	/**
	 * The Retry path treats zero as having no base station address and relaunches from step 1
	 * instead of step 5.
	 */
	public long							m_dwBS_IP;
	boolean								m_bLoginProcess;
	public boolean						m_bLoginLock;
	public String						m_szPassword;
	
	public NotificationType1			mNotificationType1;
	public NotificationType2			mNotificationType2;
	public NotificationType3			mNotificationType3;
	
	public boolean						m_bWifiDisconnect;
	
	private TCApp                       mApp;
	
	/**********************************************************/
	/**********************************************************/
	/***** Show Notification by mode OR Notification Class ****/
	
	public void ShowNoti1(String strcontent)
	{
		ITCData.Noti1_Info info		= new ITCData.Noti1_Info();
		info.strTitle		= "Notification";
		info.strText		= strcontent;
		info.bAlert			= false;
		info.nTimeout		= -1;
		
		SetTimer(1, 0, info);
	}
	
	/**
	 * Only the first byte of pData selects the message. Null data or a zero length gives the
	 * generic "unexpected response" text instead. Codes 2 and 3 show the same text, and any
	 * unlisted code is shown with its raw value.
	 */
	void ShowAuthNackMsg (int nDataLen, byte[] pData)
	{
		log.print("[ShowAuthNackMsg] nDataLen:" + nDataLen);
	    try {
	    	// The old two-button popup and the launcher progress dialog are cleared first so the
	    	// error does not stack on top of them.
	    	StopNoti2();
        	LauncherMainModule mLancherModule = (LauncherMainModule) mApp.getModuleManager().getModule(0);
        	mLancherModule.dismissProgressDialog();
    		
        	ITCData.Noti2_Info info 	= new ITCData.Noti2_Info();
        	info.strTitle		= "Communication Error";
        	info.bAlert			= false;
        	info.nTimeout		= -1;
        	info.btn1			= "Retry";
        	info.btn2			= "Cancel";
        	info.bShowCore		= false;
        	// Module 1 sends Retry and Cancel to the auth branch of the ShowNoti2 listener.
        	info.nModuleUsing	= 1;
        	// The login lock is set before the message is chosen, so it is set even when the data
        	// is empty.
        	m_bLoginLock    	= true;
        	if (pData != null && nDataLen > 0) {
        		switch(pData[0]) {
        		case 0:info.strText = "The setup code is not valid.\nPlease contact the person that installed your control system for assistance.";break;
        		case 1:info.strText = "Your control system has not been programmed to operate with this device.\nPlease contact the person that installed your control system for assistance.";break;
        		case 2:info.strText = "The MRX has not been activated.\nPlease contact the person that installed your control system for assistance.";break;
        		case 3:info.strText = "The MRX has not been activated.\nPlease contact the person that installed your control system for assistance.";break;
        		case 4:info.strText = "Verification failed due to an incorrect response received from the server.";break;
        		case 99:info.strText = "Verification failed due to failed client contact.";break;
        		case 8:info.strText = "The setup code is not authorized to operate with this MRX.\nPlease contact the person that installed your control system for assistance.";break;
        		case 9:info.strText = "The setup code in use has not been activated.\nPlease contact the person that installed your control system for assistance.";break;
        		case 10:info.strText = "The base station is not connected to the internet.\nCheck the internet connection and try again.";break;
        		case 11:info.strText = "Verification failed because there is no information in the SPEC.";break;
        		default:info.strText = "Verification failed because there is no information in the SPEC.\nNack Value[" + pData[0] + "]";break;
        		}
        	} else {
        		log.print("[ShowAuthNackMsg] Unexpected response from the basestation.");
        		info.strText = "Unexpected response from the basestation.";
        		
        	}
        	ShowCommunicationError(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ShowNoti1(ITCData.Noti1_Info info)
	{
		log.print("[ShowNoti0] StopProgressNoti() and StopNoti()");
		try {
        	// Only one type-1 popup exists at a time: the old one is stopped before the field is
        	// replaced.
        	StopNoti1();		
		
			Bundle b = new Bundle();
			b.putString("title", info.strTitle);
			b.putBoolean("is_alert", info.bAlert);
			b.putString("content", info.strText);
			b.putInt("timeout", info.nTimeout);
			b.putBoolean("isShowCore", info.bShowCore);
			b.putInt("nModuleUsing", info.nModuleUsing);
			// A null or empty button label falls back to "OK".
			if (info.btn != null && !info.btn.equals("")) {
				b.putString("btn", info.btn);
			} else {
				b.putString("btn", "OK");
			}
			mNotificationType1 = new NotificationType1();
			mNotificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				
				@Override
				public void onTimeOut(NotificationFragment notificationFragment) {
					mApp.getModuleManager().updateView(7);
				}
				
				@Override
				public void onDestroy(NotificationFragment notificationFragment) {
					// The field is cleared on destroy, so a click that arrives afterwards is
					// ignored by the null check below.
					mNotificationType1 = null;
				}
				
				@Override
				public void onBtnClicked(NotificationFragment notificationFragment, int btnType, int nModuleUsing) {
					if (mNotificationType1 != null) {
						ModuleManager moduleManager = (mApp).getModuleManager();
						log.print("[NotificationType1] nModuleUsing : " + nModuleUsing);
						switch (nModuleUsing)
						{
						// Modules 1 and 301 close the popup and then finish the app.
						case 1:
							mNotificationType1.quit();
							finishApp(false);
							break;
						case 2:
							mNotificationType1.quit();
							break;
						case 6:
							moduleManager.quitModule(6);
							mNotificationType1.quit();
							break;
						case 7:
							mNotificationType1.quit();
							moduleManager.updateView(7);
							break;
						case 10:
							mNotificationType1.quit();
							break;
						case 11:
							mNotificationType1.quit();
							break;
						case 13:
							moduleManager.quitModule(13);
							mNotificationType1.quit();
							break;
						case 14:
							// The thermostat filter reset is sent before the popup closes.
							m_pTHZMng.SetFilterReset();
							mNotificationType1.quit();
							break;
						case 19:
							mNotificationType1.quit();
							break;
						case 27:
							mNotificationType1.quit();
							break;
						case 32:
						    mApp.getIntercomManager().endCall();
						    mNotificationType1.quit();
							break;
						case 100:
							mNotificationType1.quit();
							m_bWifiDisconnect = false;
							break;
						case 101:
							mNotificationType1.quit();
							ShowKeyboardSystemAccessCode();
							break;
						case 114:
							mNotificationType1.quit();
							break;
						case 201:
							mNotificationType1.quit();
							ShowKeyboardRemoteAccessPassword();
							break;
						case 301:
							mNotificationType1.quit();
							finishApp(false);
							break;
						case 523:
							mNotificationType1.quit();
							break;
						default:
							mNotificationType1.quit();
							break;
						}
					}
				}
				
			});
			send2UI(110, mNotificationType1, b);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	public void ShowNoti2(ITCData.Noti2_Info info)
	{
		try {
			Bundle b = new Bundle();
			b.putString("title", info.strTitle);
			b.putBoolean("is_alert", info.bAlert);
			b.putString("content", info.strText);
			b.putInt("timeout", info.nTimeout);
			b.putString("btn_yes", info.btn1);
			b.putString("btn_yes_commnet", info.btn1Comment);
			b.putString("btn_no" , info.btn2);
			b.putString("btn_no_commnet" , info.btn2Comment);
			b.putInt("nModuleUsing", info.nModuleUsing);
			b.putBoolean("isShowCore", info.bShowCore);
        	mNotificationType2 = new NotificationType2();
        	mNotificationType2.setBundle(b);
        	mNotificationType2.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				
				@Override
				public void onTimeOut(NotificationFragment notificationFragment) {
				}
				
				@Override
				public void onDestroy(NotificationFragment notificationFragment) {
					mNotificationType2 = null;
				}
				
				@Override
				public void onBtnClicked(NotificationFragment notificationFragment, int leftORRight, int nModuleUsing) {
					// The popup is stopped before any action, so a later early return still leaves
					// it closed.
					StopNoti2();
					
					ModuleManager moduleManager = mApp.getModuleManager();
					switch (nModuleUsing)
					{
					case 1:
						if(leftORRight == R.id.ll_noti_no_bg)
						{
							// On Cancel the base station is closed and the password cleared.
							// Before start state 6 the app finishes and returns, which skips the
							// m_bCheckAuth reset below.
							CloseBS();
							m_szPassword = null;
							if (mStartState < 6) {
								finishApp(false);
								return;
							} else {
								// The stored remote password file under the multi path is removed
								// only when "remember password" is off. The in-memory remote
								// password is cleared in the same case.
								if(mSystemSettings.getRememberPwd() == false) {
									File pwdfile = new File(StorageHelper.getInternalDataDir()+"/"+m_szMultiPath+"rmtpwd.cfg");
									if(pwdfile.exists() == true) {
										log.print("[onNoti2BtnClick] File exists! will delete");
										pwdfile.delete();
									}

									mSystemSettings.setRemotePassword("");
								}
								m_bOffSite = false;
								m_bLoginProcess = false;
								setLaunch(1);
							}
						} 
						else if (leftORRight == R.id.ll_noti_yes_bg) {
							log.print("[onNoti2BtnClick] Retry Button Click!");
							if (mStartState < 6) {
								if ((m_dwBS_IP == 0)) {
									setLaunch(1);
								} else {
									setLaunch(5);
								}
							} else {
								// Check Authentication code
								m_nAuthRetryCount  = 5;
								log.print("[ShowNoti2] SetTimer(TimerType.TIMER_CHECKAUTH, 10)");
								SetTimer(39, 10);
							}
						}
						// Reached by every module-1 path except the early return above.
						m_bCheckAuth = false;
						break;
					case 101:
						if (leftORRight == R.id.ll_noti_yes_bg) {
							log.print("[onNoti2BtnClick] Retry Button Click!");
							if (mStartState < 6) {
								m_bOffSite = false;
								setLaunch(0,-1);
							} else {
								m_bCheckAuth = false;
								// After start state 6, Retry sets the base station address to 1
								// and starts timer 38.
								m_dwBS_IP = 1;
								SetTimer(38, 10);
							}
						} else if (leftORRight == R.id.ll_noti_no_bg) {
							if (mStartState < 6) {
								finishApp(false);
								m_bCheckAuth = false;
							} else {
								m_bOffSite = false;
								m_bLoginProcess = false;
								setLaunch(1,-1);
							}
						} 
						break;
					case 211:
						if (leftORRight == R.id.ll_noti_no_bg) {
							log.print("[onNoti2BtnClick] Cancel this event one time ");
							setSkipEvent();
						}
						break;
					case 2:
						if (leftORRight == R.id.ll_noti_no_bg) {
							log.print(" Keep the rooms On");
							RequestCurRoomPowerOff();
						} else if (leftORRight == R.id.ll_noti_yes_bg) {
							log.print(" Turn Off the rooms ");
							RequestLinkedPowerOff();
						}
						break;
					case 11:
						if (leftORRight == R.id.ll_noti_yes_bg) {
							log.print("[onNoti2BtnClick]Cancel all events ");
							EventMainModule eventModule = (EventMainModule)moduleManager.getModule(11);
							if (eventModule != null) {
								eventModule.setCancelAll();
							}
						}
						break;
					case 14:
						if (leftORRight == R.id.ll_noti_yes_bg) {
							m_pTHZMng.SetEmergencyHeat();
						}
						break;
					case 201:
						if (leftORRight == R.id.ll_noti_yes_bg)
							restartApp();
						break;
					case 19:
						if(leftORRight == R.id.ll_noti_yes_bg)
						{
							File debugFile= new File(StorageHelper.getExternalDir(), "debug.mod");
							// When debug.mod exists, Yes only deletes that file and returns. The
							// factory reset runs only when the file is absent.
							if(debugFile.exists())
							{
								log.print("[onNoti2BtnClick] Delete Debug file.");
								debugFile.delete();
								return;
							}
							
							log.print("[onNoti2BtnClick] SetFactoryReset");
							mSystemSettings.SetFactoryReset();
						}
						break;
					case 5:
						// Unlike module 11, module 5 is cast and used with no null check.
						RssMainModule rssMainModule = (RssMainModule)moduleManager.getModule(5);
						if(leftORRight == R.id.ll_noti_yes_bg) { // User clicked yes button
							rssMainModule.m_pRssLauncher.AddUserSymbol();
						} else if (leftORRight == R.id.ll_noti_no_bg){
							rssMainModule.m_pRssLauncher.CancleUserSymbol();
						}
						break;
					case 105:
						rssMainModule = (RssMainModule)moduleManager.getModule(5);
						if(leftORRight == R.id.ll_noti_yes_bg) { // User clicked yes button
							rssMainModule.m_pRssLauncher.DeleteUserSymbol();
						}
						break;
					case 106:

						rssMainModule = (RssMainModule)moduleManager.getModule(5);
						if(leftORRight == R.id.ll_noti_no_bg) {
							rssMainModule.m_pRssLauncher.UncheckSymbol();
						}

						break;
					case 107:
						rssMainModule = (RssMainModule)moduleManager.getModule(5);
						if(leftORRight == R.id.ll_noti_yes_bg) { // User clicked yes button
							rssMainModule.m_pRssLauncher.AddCity();
						}
						break;
					case 108:

						rssMainModule = (RssMainModule)moduleManager.getModule(5);
						if(leftORRight == R.id.ll_noti_yes_bg) { // User clicked yes button
							rssMainModule.m_pRssLauncher.DeleteCity();
						}
						break;
					case 109:

						rssMainModule = (RssMainModule)moduleManager.getModule(5);
						if(leftORRight == R.id.ll_noti_yes_bg) { // User clicked yes button
							rssMainModule.m_pRssLauncher.SetDefaultCity();
						}
						break;
					case 110:
						rssMainModule = (RssMainModule)moduleManager.getModule(5);
						if(leftORRight == R.id.ll_noti_yes_bg) { // User clicked yes button
							rssMainModule.m_pRssLauncher.SetCityStation();
						}
						break;
					case 301:
						if(leftORRight == R.id.ll_noti_yes_bg) {
							RequestLinkedPowerOff();
						} else if(leftORRight == R.id.ll_noti_no_bg) {
							RequestCurRoomPowerOff();
						}
						break;
					default:
						break;
					}
				}
			});
        	send2UI(110, mNotificationType2, b);
        } catch (Exception  e) {
        	e.printStackTrace();
        }
	}

	public void ShowNoti3(ITCData.Noti3_Info info)
	{
		try {
			
			Bundle b = new Bundle();
			b.putString("title", info.strTitle);
			b.putBoolean("is_alert", info.bAlert);
			b.putString("content", info.strText);
			b.putInt("timeout", info.nTimeout);
			b.putString("btn_1", info.btn1);
			b.putString("btn_1_commnet", info.btn1Comment);
			b.putString("btn_2" , info.btn2);
			b.putString("btn_2_commnet" , info.btn2Comment);
			b.putString("btn_3" , info.btn3);
			b.putString("btn_3_commnet" , info.btn3Comment);
			b.putInt("nModuleUsing", info.nModuleUsing);
			// The core flag is always false for three-button popups, whatever the info holds.
			b.putBoolean("isShowCore", false);
			mNotificationType3 = new NotificationType3();
			mNotificationType3.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				
				@Override
				public void onTimeOut(NotificationFragment notificationFragment) {
					StopNoti3();					
				}
				
				@Override
				public void onDestroy(NotificationFragment notificationFragment) {
					mNotificationType3 = null;
				}
				
				@Override
				public void onBtnClicked(NotificationFragment notificationFragment, int leftORRight, int nModuleUsing) {
					StopNoti3();
					
					boolean isEventDone = true;
					
					// Alarm buttons always act on the newest event, the last one in the list. An
					// empty list does nothing.
					if (nModuleUsing == 7) {
						if (m_pArrAlarmEvent.size() > 0) {
							final int curAplarmEvent = m_pArrAlarmEvent.size()-1;
							final AlarmEvent eventHandler = m_pArrAlarmEvent.get(curAplarmEvent);
							NotificationType3 alarmPopup = eventHandler.getAlarmPopUp();
								if (alarmPopup != null) {
									alarmPopup.quit();
									}
							switch (leftORRight) {
							case R.id.ll_noti_btn_1_bg://snooze
								log.print("[onNoti3BtnClick] Alarm Snooze Event ");
								// Snooze, turn-off and continue run on the executor so this
								// callback does not wait for them.
								mExecutorService.submit(new Runnable() {

									@Override
									public void run() {
										eventHandler.setSnooze();
									}
								});
								break;
								case R.id.ll_noti_btn_2_bg:
									log.print("[onNoti3BtnClick] Alarm Turn off ");
									mExecutorService.submit(new Runnable() {

										@Override
										public void run() {
											eventHandler.setTurnOff();
										}
									});
									break;
								case R.id.ll_noti_btn_3_bg:
									log.print("[onNoti3BtnClick] Alarm Continue Playing ");
									mExecutorService.submit(new Runnable() {

										@Override
										public void run() {
											eventHandler.setContinuePlay();
										}
									});
									break;
								default:
									isEventDone = false;
									break;
							}
							// The event is removed only when one of the three buttons matched, so
							// it can still be handled again.
							if (isEventDone)
							{
								m_pArrAlarmEvent.remove(curAplarmEvent);
						}
					}
			}
                
    				// This switch runs after the alarm block as well; module 7 matches none of its
    				// cases.
    				switch (nModuleUsing) {
                    case 19: {
						switch (leftORRight) {
						case R.id.ll_noti_btn_1_bg:
							if (m_bOffSite == true ) {
								// Button 1 changes the address only when off site, and button 2
								// only when on site. Timer 38 is started only when the address
								// changes.
								m_dwBS_IP = 100;
								SetTimer(38, 0);
							}
							break;
						case R.id.ll_noti_btn_2_bg:
							if (m_bOffSite == false) {
								m_dwBS_IP = 1;
								SetTimer(38, 0);
							}
							break;
						default:
							break;
						}
						// Timer 40 starts for any button press on module 19.
						SetTimer(40,0);
					}
                		break;
					case 27: {
						switch (leftORRight) {
						case R.id.ll_noti_btn_1_bg:
							m_pRMS.EnableOffsite();
							break;
						case R.id.ll_noti_btn_2_bg:
							m_pRMS.DisableOffsite();
							break;
						default:
							break;
						}
					}
						break;
                	}
				}
				
			});
			
			send2UI(110, mNotificationType3, b);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	/***** Show Notification by mode OR Notification Class <END> ****/
	/****************************************************************/
	
	public void ShowNotuseModuleMsg()
	{
		// Uses timer type 0 with Noti0_Info and closes after a timeout of 3, unlike ShowNoti1,
		// which uses -1.
		ITCData.Noti0_Info info		= new ITCData.Noti0_Info();
		info.strTitle		= "Notification";
		info.strText		= "Unavailable on this device.";
		info.bAlert			= false;
		info.nTimeout		= 3;
		
		SetTimer(0, 0, info);
	}
	
}
