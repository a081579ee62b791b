package com.bratevo.tcandroid.module.snp2;
import android.util.Log;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.CommandDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2TCPComm;
import com.bratevo.tcandroid.module.snp2.logic.SNP2UDPComm;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_NOTI_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_TCP_RETURN_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_TIME_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_TRACK_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SettingsMenuComm;
import com.bratevo.tcandroid.module.snp2.logic.TimerManager;
import com.bratevo.tcandroid.viewtype.EventFragment;
import java.util.Arrays;
import java.util.Hashtable;

public class SNP2MainModule extends EventFragment {
	private final String TAG = SNP2MainModule.class.getSimpleName();

	public 	 SNP2UDPComm			m_msComm					= null;
	public 	 SNP2TCPComm			m_msTCPComm					= null;
	public	 SettingsMenuComm		m_msSettingMenuComm			= null;
	public   TimerManager			timer						= null;

	private  boolean				isJumpSpecialNowPlaying		= false;
	/**
	 * 0 when no notification page is open. Otherwise it holds the page id that is checked before
	 * showing, so the same page is not opened twice.
	 */
	public   int 					nNotiPage					= 0;
	public 	 boolean				bIsConnected 				= false;

	public   SNP2_STATUS_INFO		g_statInfo					= null;
	public   SNP2_TIME_INFO			g_playInfo					= null;
	public   SNP2_TRACK_INFO 		g_trackInfo					= null;
	public   SNP2_ITEM_LIST			m_list						= null;
	public	 SNP2_TCP_RETURN_INFO 	m_Ret						= new SNP2_TCP_RETURN_INFO();

	public   SNP2_ITEM_LIST			pList						= null;
	public   byte[]					imgData						= null;
	public   ClassSNP2BrowserInfo	PlayingInfo					= new ClassSNP2BrowserInfo();

	public   SNP2Base				mCurrentMainView;
	public   SNP2Base				mCurrentPopupView;
	
	/**
	 * Stays -1 until a track notification arrives or the connection completes.
	 */
	public   int	  				nGoBackCnt					= -1;
	public   boolean 				bIsOffSite 					= false;

	public   boolean 				bIsAddedDeezer 				= false;
	public   int 					nPlayControlCnt 			= 0;
	int nConnectErrCnt			= 0;
	int nTCPErrCnt				= 0;

	/**
	 * for SyncDevice
	 */
	private boolean mTopExec = false;
	private int nMusicServiceType = -1;
	
	/*
	 * SNP2 UDP 정보 수신후 처리
	 */
	public void OnRecv_Noti(SNP2_NOTI_INFO orNotiInfo) {
		if (orNotiInfo == null || orNotiInfo.nNotiType == null) return;

		if (Arrays.equals(CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TRACK_INFO, orNotiInfo.nNotiType)) {
			log.print("OnRecv_Noti::SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TRACK_INFO ==========");

			// While the fragment is stopped, the track info is still stored, but no view is
			// touched.
			if(isStopFragment()) {
				orNotiInfo.trackInfo.Copy(g_trackInfo);
				return;
			}
			
			if (orNotiInfo.trackInfo.statInfo.nMusicServiceType == 0) {
				if (g_trackInfo.statInfo.nMusicServiceType != 0) {
					if (mCurrentMainView instanceof NowPlayingBase) {
						// g_statInfo still holds the previous status here, so the jump targets the
						// service that was playing before the track info said none is active.
						GotoServiceTop(g_statInfo.nMusicServiceType);
                        log.print("[DoSyncDevice] 11 false");
                        DoSyncDevice(mTopExec);
					}
				}
				orNotiInfo.trackInfo.Copy(g_trackInfo);
				return;
			} else {
				if (mCurrentMainView instanceof NowPlayingBase) {
					log.print("toposActivity = ONowPlayingBaseActivity");
					log.print(String.format(
							"service type before : %d, now : %d",
							g_trackInfo.statInfo.nMusicServiceType,
							orNotiInfo.trackInfo.statInfo.nMusicServiceType));
					log.print(String.format(
							"playing mode before : %d, now : %d",
							g_trackInfo.statInfo.NowPlayingModeType,
							orNotiInfo.trackInfo.statInfo.NowPlayingModeType));
					// These comparisons must run before the Copy call, so they see the state held
					// before this notification.
					if (orNotiInfo.trackInfo.statInfo.nMusicServiceType != g_trackInfo.statInfo.nMusicServiceType ||
						orNotiInfo.trackInfo.statInfo.NowPlayingModeType != g_trackInfo.statInfo.NowPlayingModeType) {
						orNotiInfo.trackInfo.Copy(g_trackInfo);
						ShowNowPlayingPage(false);
					} else {
						orNotiInfo.trackInfo.Copy(g_trackInfo);
						((NowPlayingBase) mCurrentMainView).SetTrackInfoFromThread();
						((NowPlayingBase) mCurrentMainView).SetTopTitle();
					}
					backupPreNowPlayingInfo(orNotiInfo.trackInfo.statInfo.nNowPlayingValidValue);
				} else if (mCurrentMainView instanceof BrowserMenuBase) {
					log.print("topActivity = OBrowserMenuBaseActivity");
					if (orNotiInfo.trackInfo.statInfo.nMusicServiceType != g_trackInfo.statInfo.nMusicServiceType) {
						orNotiInfo.trackInfo.Copy(g_trackInfo);
					} else {
						orNotiInfo.trackInfo.Copy(g_trackInfo);
						((BrowserMenuBase) mCurrentMainView).SetTopTitle();
					}
				} else {
					orNotiInfo.trackInfo.Copy(g_trackInfo);
				}  
				orNotiInfo.trackInfo.statInfo.Copy(g_statInfo);
				StartThread_GetArtWorkImg();
				// A shorter count is used when isJumpSpecialNowPlaying is set. The same rule is
				// applied after connecting.
				if (isJumpSpecialNowPlaying) 
					nGoBackCnt = 2;
				else 
					nGoBackCnt = 30;
			}
		} else if (Arrays.equals(CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TIME_INFO, orNotiInfo.nNotiType)) {
			if (!bIsDuplicateNoti(orNotiInfo.playInfo.statInfo)) {
				// A new status on the now playing view is applied directly and returns early,
				// skipping the g_playInfo copy and the inactivity handling below.
				if (mCurrentMainView instanceof NowPlayingBase) {
					orNotiInfo.playInfo.statInfo.Copy(g_statInfo);
					((NowPlayingBase) mCurrentMainView).SetStatusInfoFromThread();
					return;
				}
				orNotiInfo.playInfo.Copy(g_playInfo);
			} else {
				orNotiInfo.playInfo.Copy(g_playInfo);
			}
			
			if (isStopFragment()) return; 

			log.print("Inactivity g_playInfo.statInfo.nInactivityTimeOut!!! - " + g_playInfo.statInfo.nInactivityTimeOut);
			// When the inactivity flag is 1, this method returns after handling it, so the time
			// display is not updated. Service types other than 2 and 4 show nothing but still
			// return.
			if (g_playInfo.statInfo.nInactivityTimeOut == 1) {
				log.print("Inactivity g_playInfo.statInfo.nMusicServiceType!!! - " + g_playInfo.statInfo.nMusicServiceType);
				switch (g_playInfo.statInfo.nMusicServiceType) {
				case 2:
					log.print("Inactivity this.nNotiPage PANDORA!!! - " + this.nNotiPage);
					if (this.nNotiPage != 111) {
						ShowNotiPage(111);
					} else {
						log.print("Inactivity Timeout noti가 떠있음!!! - " + this.nNotiPage);
					}
					break;
				case 4:
					log.print("Inactivity this.nNotiPage SIRIUSXM!!! - " + this.nNotiPage);
					if (this.nNotiPage != 503) {
						ShowNotiPage(503);
					} else {
						log.print("Inactivity Timeout noti가 떠있음!!! - " + this.nNotiPage);
					}
					break;
				}
				return;
			}
			
			// Once the flag clears, any inactivity page still open is closed so it does not
			// outlive the timeout.
			if ((this.nNotiPage == 111) || (this.nNotiPage == 503)) {
				log.print("Inactivity Timeout noti를 닫자!! - " + this.nNotiPage);
				closeNotif(0);
				this.nNotiPage = 0;
			}						
			
			if (mCurrentMainView instanceof NowPlayingBase) {
				((NowPlayingBase) mCurrentMainView).SetTimeInfoFromThread();
			} else if (mCurrentMainView instanceof BrowserMenuBase) {

			}
		} else if (Arrays.equals(CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_STATUS_INFO, orNotiInfo.nNotiType)) {
			if (!bIsOffSite) log.print("OnRecv_Noti::SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_STATUS_INFO ==========");
			
			// Every early return below still copies the status into g_statInfo, so the stored
			// status follows every notification even when the screen is left alone.
			if (bIsDuplicateNoti(orNotiInfo.statInfo)) {
				orNotiInfo.statInfo.Copy(g_statInfo);						
				return;
			}
			
			if (isStopFragment()) {
				orNotiInfo.statInfo.Copy(g_statInfo);						
				return;
			}
			
			// Message codes that open their own page return true and stop further handling. Code 0
			// and unknown codes return false, so the normal status flow continues.
			if (SetUDPMessage(orNotiInfo.statInfo.nMessageCode, orNotiInfo.statInfo.nMusicServiceType)) {
				orNotiInfo.statInfo.Copy(g_statInfo);						
				return;
			}
			
			log.print("*--- OnRecv_Noti(): mCurrentMainView = " + mCurrentMainView);
			log.print("*--- OnRecv_Noti(): nNotiPage = " + this.nNotiPage);
			if ( (mCurrentMainView instanceof NowPlayingBase) || 
				 (mCurrentPopupView instanceof MoreOption) ||
				 (this.nNotiPage == 111) || 
				 (this.nNotiPage == 503)) {
				if (orNotiInfo.statInfo.nMusicServiceType == 0) {
					if (this.nNotiPage == 3) {
						try {
							Thread.sleep(3500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						this.nNotiPage = 0;
					}
					// g_statInfo is only updated at the end of this branch, so this still jumps to
					// the top menu of the service that was playing before this notification.
					GotoServiceTop(g_statInfo.nMusicServiceType);
				} else {
					if (mCurrentMainView instanceof NowPlayingBase) {
						orNotiInfo.statInfo.Copy(g_statInfo);
						((NowPlayingBase) mCurrentMainView).SetStatusInfoFromThread();
					}
				}	
			} else {
				if (mCurrentMainView instanceof BrowserMenuBase) {
					log.print("*--- : 1. mCurrentMainView = " + mCurrentMainView);
				} else {
					log.print("*--- : 2. mCurrentMainView = " + mCurrentMainView);					
				}
			}
			orNotiInfo.statInfo.Copy(g_statInfo);											
		} else if (Arrays.equals(CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_ERROR_INFO, orNotiInfo.nNotiType)) {
			log.print("OnRecv_Noti::SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_ERROR_INFO ==========");
			
			// nNotiPage is set to 3 before the page is shown, so a repeated error notification
			// does not stack a second page.
			if (this.nNotiPage != 3) {
				this.nNotiPage = 3;
				Hashtable<String, Object> INPUT = new Hashtable<String, Object>();
				INPUT.put("nTimeOut", 			3000);
				INPUT.put("notiType", 			11);
				INPUT.put("title", 				orNotiInfo.errorInfo.strErrorTitleMsg);
				INPUT.put("content", 			orNotiInfo.errorInfo.strErrorBodyMsg);
				ShowNotiPage(INPUT);					
			}
		}
		log.print("OnRecv_Noti::notiInfo.playInfo.statInfo.nMusicServiceType ==========" + orNotiInfo.playInfo.statInfo.nMusicServiceType);		
		DoSyncDevice(mTopExec);
	}

	private boolean SetUDPMessage(int message, int nMusicServiceType) {
        switch (message) {
            case 0:
                // Code 0 closes any message page that one of the other codes may have opened.
                if (this.nNotiPage == 310 ||
                        this.nNotiPage == 506 ||
                        this.nNotiPage == 507 ||
                        this.nNotiPage == 508 ||
                        this.nNotiPage == 509) {
                    log.print("noti를 닫자!! - " + this.nNotiPage);
                    closeNotif(0);
                    this.nNotiPage = 0;
                }
                break;
            case 1:
                if (this.nNotiPage != 506) {
                    ShowSiriusXMNotiPage(506);
                } else {
                    log.print("NOTI_SIRI_BUFFER_EMPTY noti가 떠있음!!! - " + this.nNotiPage);
                }
                return true;
            case 2:
                if (this.nNotiPage != 507) {
                    ShowSiriusXMNotiPage(507);
                } else {
                    log.print("NOTI_SIRI_BUFFER_ALMOST_RUNNING_OUT noti가 떠있음!!! - " + this.nNotiPage);
                }
                return true;
            case 5:
                if (this.nNotiPage != 509) {
                    ShowSiriusXMNotiPage(509);
                } else {
                    log.print("NOTI_SIRI_NEED_REAUTH noti가 떠있음!!! - " + this.nNotiPage);
                }
                return true;
            case 6:
                if (this.nNotiPage != 508) {
                    ShowSiriusXMNotiPage(508);
                } else {
                    log.print("NOTI_SIRI_FAIL_TO_OBTAIN_32K_CHUNK noti가 떠있음!!! - " + this.nNotiPage);
                }
                return true;
            case 7:
                if (this.nNotiPage != 510) {
                    // Service type 3 opens a different page for the same code.
                    if (nMusicServiceType == 3)
                        ShowRhapsodyNotiPage(310);
                    else
                        ShowSiriusXMNotiPage(510);
                } else {
                    log.print("NOTI_SIRI_USED_BY_OTHERS noti가 떠있음!!! - " + this.nNotiPage);
                }
                return true;
        }
		
		return false;
	}


	/*
	 * 전에 플레이 하던 서비스 상위 메뉴로 이동
	 */
	public void GotoServiceTop(int nServiceType) {
		log.print("GotoServiceTop() nMusicServiceType : " + nServiceType);
		// PlayingInfo is cleared, so code that reads it after this call must handle null.
		PlayingInfo = null;
		// pList and m_list are the same object, so clearing either one clears both, and m_list
		// must not be null here.
		pList = m_list;
		pList.clear();
		
    	switch (nServiceType) {
    	case 1 : 
			pList.clear();
			pList.nPageDetail 	= 300;
			ShowMenuBrowserPage(pList.nPageDetail);			
			break;
    	case 2 : 
    		m_list.clear();
			ShowMenuBrowserPage(100);
			break;
    	case 3 : 
			pList.clear();
			pList.nPageDetail 	= 200;
			ShowMenuBrowserPage(pList.nPageDetail);			
			break;
    	case 4 :
			pList.clear();
			pList.nPageDetail 	= 500;
			pList.btListType	= 99;
			ShowMenuBrowserPage(pList.nPageDetail);			
    		break;
    	case 5 :
			pList.clear();
			pList.nPageDetail 	= 400;			
			ShowMenuBrowserPage(pList.nPageDetail);			
			break;
    	case 6 :
			ShowMenuBrowserPage(600);
    		break;
    	case 7 :        		
			pList.clear();
			pList.nPageDetail 	= 900;				
			ShowMenuBrowserPage(pList.nPageDetail);			
    		break;
    	// Service type 0 and any unknown type fall through to page 50.
    	default : 
    		ShowMenuBrowserPage(50);
    		break;								
    	}
    }
	
	/*
	 * 앨범 이미지 얻어오는 동안 앨범 이미지가 바뀔경우 교차적으로 사용하면서도 동기화 가능하도록,
	 * 그리고 수신된 다음 이미지가 있으며 앨범아트 동기화 플로우가 넘어가도록
	 */
	public synchronized void StartThread_GetArtWorkImg() {
		if (mDownloadArtwork == null) {
			String newUrl = g_trackInfo.strAlbumArtworkURL;
    		Log.i(TAG, "StartThread_GetArtWorkImg() newUrl : " + newUrl);

			mDownloadArtwork = new DownloadArtwork(imgData);
			mDownloadArtwork.setNextUrl(newUrl);
			mDownloadArtwork.start();
		} else {
			String curUrl = mDownloadArtwork.getCurUrl();
			String nextUrl = mDownloadArtwork.getNextUrl();
			
			String newUrl = g_trackInfo.strAlbumArtworkURL;
			
    		Log.i(TAG, "StartThread_GetArtWorkImg() curUrl : " + curUrl + ", nextUrl : " + nextUrl + ", newUrl : " + newUrl + ", isAlive : " + mDownloadArtwork.isAlive());

			if (mDownloadArtwork.isAlive()) {
				// A null nextUrl always counts as different, so the new URL is queued.
				if (nextUrl == null || !nextUrl.equals(newUrl)) {
					mDownloadArtwork.setNextUrl(newUrl);
					mDownloadArtwork.stopDownload(true);
				}
			} else {
				// A null curUrl always starts a new download.
				if (curUrl == null || !curUrl.equals(newUrl)) {
					mDownloadArtwork.stopDownload(false);
					mDownloadArtwork = new DownloadArtwork(imgData);
					mDownloadArtwork.setNextUrl(newUrl);
					mDownloadArtwork.start();
				} else {
					if (curUrl.equals(newUrl)) {
						mDownloadArtwork.setArtwork(mDownloadArtwork.getBuffer());
					}
				}
			}
		}
	}
	
	private DownloadArtwork mDownloadArtwork;
	
	/*
	 * timer event
	 */
	public void onTimer_Start() {
		if(isStopFragment()) {
			return;
		}

		try {	      
			switch (timer.getStep(0)) {
			/**
			 * 시작 - step
			 */
			case 0:
				{
					log.print("-----------------------------------------------------------------------");
					log.print("SNP-2 Module Version : 0.1.2017.06291");
					log.print("-----------------------------------------------------------------------");
					timer.setTimer(10, 0, 2);
				}
				break;
			/**
			 * 초기화 - step fail: close
			 */
			case 1:
				{
					bIsConnected = false;
					m_msComm.closeUDP();
					ThreadStop(true);
					ShowNotiPage(2, "Connecting...");
					timer.setTimer(10, 0, 2);
				}
				break;
			/**
			 * 초기화 - step fail: close
			 */
			case 2:
				{
					m_msComm.m_strSNP2Ip = getSNP2IPAddress();

					try {
						log.print(String.format("GetStateInfo - try cont = %d", nConnectErrCnt));
						m_msTCPComm.GetStatusInfo(g_statInfo);
						{
							log.print(String.format("Music Service Type :[%s]", g_statInfo.nMusicServiceType));
							log.print(String.format("play status: %d, suffle: %d, repeat: %d, thumbs: %d",g_statInfo.nPlayStatus, g_statInfo.nSuffle, g_statInfo.nRepeat, g_statInfo.nThumbs));
						}
						if (bIsPlaying()) {
							log.print(String.format("GetTrackInfo - try cont = %d", nConnectErrCnt));
							m_msTCPComm.GetTrackInfo(g_trackInfo);
							// The status from the track info is copied into both the play info and
							// the global status so they agree after connecting.
							g_trackInfo.statInfo.Copy(g_playInfo.statInfo);
							g_trackInfo.statInfo.Copy(g_statInfo);
	                        DoSyncDevice(mTopExec);
	        				m_msComm.nNowPlayingValidValue = g_statInfo.nNowPlayingValidValue;									
						}							
					} catch (Exception e) {

						log.print("Error : " + e);
						e.printStackTrace();
						log.print("SNP2UDPComm::OnRecvTCP() nConnectErrCnt : " + nConnectErrCnt);
						// The error page appears only after the count passes 3, so on the fifth
						// failure in a row. Retries continue after that.
						if (nConnectErrCnt > 3) {
							ShowNotiPage(1, "Unable to connect to the SNP-2.");
						}
						timer.setTimer(3000, 0, 2);
						nConnectErrCnt ++;
						break;
	        		}
	        		
	        		// Reached only on success, because the catch branch breaks out of the switch
	        		// first.
	        		nConnectErrCnt = 0;	
					timer.setTimer(10, 0, 3);
				}
				break;
			/**
			 * 초기화 - step fail: 
			 */
			case 3:
				{
					timer.killTimer(0, true);
					
					try {
						log.print(String.format("goIn - try cont = %d", nTCPErrCnt));
						goIn();
					} catch (Exception e) {
						
						log.print("Error : " + e);
						e.printStackTrace();
						// Same rule as the status step: the page appears from the fifth failed
						// attempt, and the count is reset on success.
						if (nTCPErrCnt > 3) {
							ShowNotiPage(1, "Login Check timeout error.\n\nPlease Check SNP-2 firmware.");
						}
						timer.setTimer(3000, 0, 3);
						nTCPErrCnt ++;
						break;
					}
					
					nTCPErrCnt = 0;						
					timer.setTimer(10, 0, 4);
				}
				break;
			/**
			 * 실행 - step: success
			 */
			case 4:
				{
					timer.killTimer(0, true);
					bIsConnected = true;
					closeNotif(0);
					if (bIsPlaying()) StartThread_GetArtWorkImg();
					timer.setTimer(1000, 1);
					
					if (isJumpSpecialNowPlaying) 
						nGoBackCnt = 2;
					else 
						nGoBackCnt = 30;
					
					timer.setTimer(100, 2);
					nPlayControlCnt = 0;
					
					SNP2_ITEM_LIST pAccountSetupList = new SNP2_ITEM_LIST();
					
					m_msSettingMenuComm.getSettingAccountSetupList(pAccountSetupList);
					// The row count is used only when m_Ret reports no error, and bIsAddedDeezer
					// is never cleared here.
					if (!m_Ret.bIsError) {
						if (pAccountSetupList.rows.size() == 4) {
							bIsAddedDeezer = true;
						} else {
							// do nothing
						}
					}
					
					break;
				}
			}
		} catch (Exception e) {
			log.print("onTimer_Start() Error :" + e);
		}
	}		
}
