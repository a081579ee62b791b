package com.bratevo.tcandroid.module.snp2;

import com.bratevo.tcandroid.module.snp2.logic.DeezerComm;
import com.bratevo.tcandroid.module.snp2.logic.FavoritesComm;
import com.bratevo.tcandroid.module.snp2.logic.MyMusicComm;
import com.bratevo.tcandroid.module.snp2.logic.PandoraComm;
import com.bratevo.tcandroid.module.snp2.logic.RhapsodyComm;
import com.bratevo.tcandroid.module.snp2.logic.SNP2TCPComm;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_TIME_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_TRACK_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SettingsMenuComm;
import com.bratevo.tcandroid.module.snp2.logic.SiriusXMComm;
import com.bratevo.tcandroid.module.snp2.logic.VTunerComm;
import com.bratevo.tcandroid.module.snp2.logic.WindowsMediaComm;
import com.bratevo.tcandroid.viewtype.EventFragment;

/**
 * Holds one comm object per music service plus the current main and popup views. Page changes swap
 * these views on the UI thread.
 */
public class SNP2MainModule extends EventFragment {
    // protocol main comm objects
    public SNP2TCPComm m_msTCPComm = null;
	public PandoraComm m_msPandoraComm = null; 
	public WindowsMediaComm m_msWindowsMeidaComm = null;
	public MyMusicComm m_msMyMusicComm = null;
	public RhapsodyComm m_msRhapsodyComm = null;
	public FavoritesComm m_msFavoriteComm = null;
	public SettingsMenuComm m_msSettingMenuComm = null;
	public VTunerComm m_msVTunerComm = null;
	public SiriusXMComm m_msSiriusXMComm = null;
	public DeezerComm m_msDeezerComm = null;
	/**
	 * Current page code shared by the menu, popup and now-playing paths. Page builders read it
	 * after it is set.
	 */
	public int nPageDetail = 0;

	public SNP2Base mCurrentMainView;
	public SNP2Base mCurrentPopupView;
	
	public SNP2_STATUS_INFO g_statInfo = null;
	public SNP2_TIME_INFO g_playInfo = null;
	public SNP2_TRACK_INFO g_trackInfo = null;

    int nCurrentCategory = 0;

	private boolean mTopExec = false;
	private int nMusicServiceType = -1;

    /**
     * Returns true as soon as any comm object is stopped; the order of checks only decides which
     * one is logged.
     */
    public boolean bIsStopedTCPCmd() {
		if (this.m_msTCPComm.bIsStop){
			log.print("this.m_msTCPComm.bIsStop == true");
			return true;			
		}
		if (this.m_msWindowsMeidaComm.bIsStop){
			log.print("this.m_msWindowsMeidaComm.bIsStop == true");
			return true;			
		}
		if (this.m_msPandoraComm.bIsStop){
			log.print("this.m_msPandoraComm.bIsStop == true");
			return true;			
		}
		if (this.m_msMyMusicComm.bIsStop){
			log.print("this.m_msMyMusicComm.bIsStop == true");
			return true;			
		}
		if (this.m_msRhapsodyComm.bIsStop){
			log.print("this.m_msRhapsodyComm.bIsStop == true");
			return true;			
		}
		if (this.m_msFavoriteComm.bIsStop){
			log.print("this.m_msFavoriteComm.bIsStop == true");
			return true;			
		}
		if (this.m_msSettingMenuComm.bIsStop){
			log.print("this.m_msSettingMenuComm.bIsStop == true");
			return true;			
		}
		if (this.m_msVTunerComm.bIsStop){
			log.print("this.m_msVTunerComm.bIsStop == true");
			return true;			
		}

		if (this.m_msSiriusXMComm.bIsStop){
			log.print("this.m_msSiriusXMComm.bIsStop == true");
			return true;			
		}

		if (this.m_msDeezerComm.bIsStop){
			log.print("this.m_msDeezerComm.bIsStop == true");
			return true;			
		}
		return false;
	}
	
	/**
	 * Sets the stop flag on every comm object that exists. Null ones are skipped, and
	 * already-stopped ones are left alone, so repeated calls log nothing new.
	 */
	public void StopTCPCmd(){
		if (this.m_msTCPComm!=null && !this.m_msTCPComm.bIsStop) {
			this.m_msTCPComm.bIsStop = true;
			log.print("this.m_msTCPComm.bIsStop = " + this.m_msTCPComm.bIsStop);
		}
		if (this.m_msWindowsMeidaComm!=null && !this.m_msWindowsMeidaComm.bIsStop){
			this.m_msWindowsMeidaComm.bIsStop = true;
			log.print("this.m_msWindowsMeidaComm.bIsStop = " + this.m_msWindowsMeidaComm.bIsStop);
		}
		if (this.m_msPandoraComm!=null && !this.m_msPandoraComm.bIsStop){
			this.m_msPandoraComm.bIsStop = true;
			log.print("this.m_msPandoraComm.bIsStop = " + this.m_msPandoraComm.bIsStop);
		}
		if (this.m_msMyMusicComm!=null && !this.m_msMyMusicComm.bIsStop){
			this.m_msMyMusicComm.bIsStop = true;
			log.print("this.m_msMyMusicComm.bIsStop = " + this.m_msMyMusicComm.bIsStop);
		}
		if (this.m_msRhapsodyComm!=null && !this.m_msRhapsodyComm.bIsStop){
			this.m_msRhapsodyComm.bIsStop = true;
			log.print("this.m_msRhapsodyComm.bIsStop = " + this.m_msRhapsodyComm.bIsStop);
		}
		if (this.m_msFavoriteComm!=null && !this.m_msFavoriteComm.bIsStop){
			this.m_msFavoriteComm.bIsStop = true;
			log.print("this.m_msFavoriteComm.bIsStop = " + this.m_msFavoriteComm.bIsStop);
		}
		if (this.m_msSettingMenuComm!=null && !this.m_msSettingMenuComm.bIsStop){
			this.m_msSettingMenuComm.bIsStop = true;
			log.print("this.m_msSettingMenuComm.bIsStop = " + this.m_msSettingMenuComm.bIsStop);
		}
		if (this.m_msVTunerComm!=null && !this.m_msVTunerComm.bIsStop){
			this.m_msVTunerComm.bIsStop = true;
			log.print("this.m_msVTunerComm.bIsStop = " + this.m_msVTunerComm.bIsStop);
		}
		if (this.m_msSiriusXMComm!=null && !this.m_msSiriusXMComm.bIsStop){
			this.m_msSiriusXMComm.bIsStop = true;
			log.print("this.m_msSiriusXMComm.bIsStop = " + this.m_msSiriusXMComm.bIsStop);
		}
		if (this.m_msDeezerComm!=null && !this.m_msDeezerComm.bIsStop) {
			this.m_msDeezerComm.bIsStop = true;
			log.print("this.m_msDeezerComm.bIsStop = " + this.m_msDeezerComm.bIsStop);
		}

	}
	
	public void ShowMenuBrowserPage(int n) {
		log.print(String.format("ShowMenuBrowserPage(%d)",n));
		// Once the fragment is stopping, no page code is stored and no page is opened.
		if (isStopFragment()) {
			log.print("ShowMenuBrowserPage() this.bIsDestroying == true");
			return;
		}

    	// A page code of 0 is treated as 50, the case that resets nCurrentCategory to 0 before
    	// opening the image + text list.
    	this.nPageDetail = (n == 0) ? 50 : n;
		// Codes are grouped by hundreds, and each code opens either the image + text list (11) or
		// the text-only list (1). Any code not listed is logged and falls back to the image + text
		// list, so a new text-only code must be added here explicitly.
		switch (this.nPageDetail) {
        case 100:
        case 101:
        case 103:
            startNewFragment(11);
            break;
        case 102:
            startNewFragment(1);
            break;

        case 200:
        case 202:
        case 205:
        case 213:
        case 215:
        case 217:
        case 218:
            startNewFragment(11);
            break;
        case 201:
        case 203:
        case 204:
        case 206:
        case 207:
        case 208:
        case 209:
        case 210:
        case 211:
        case 212:
        case 214:
        case 216:
            startNewFragment(1);
            break;

        case 300:
        case 302:
        case 303:
        case 306:
        case 308:
        case 311:
        case 312:
        case 314:
        case 315:
        case 317:
        case 318:
        case 319:
            this.startNewFragment(11);
            break;
        case 301:
        case 304:
        case 305:
        case 307:
        case 309:
        case 313:
        case 316:
            this.startNewFragment(1);
            break;

        case 400:
        case 401:
        case 402:
        case 405:
            this.startNewFragment(11);
            break;
        case 403:
        case 404:
        case 406:
        case 407:
        case 408:
            this.startNewFragment(1);
            break;

        case 500:
        case 502:
            this.startNewFragment(11);
            break;
        case 501:
        case 503:
        case 504:
        case 505:
        case 506:
             this.startNewFragment(1);
            break;

        case 900:
        case 901:
        case 903:
        case 904:
        case 905:
        case 906:
        case 907:
        case 909:
        case 910:
        case 912:
        case 914:
        case 917:
        case 919:
        case 920:
        case 922:
        case 924:
        case 925:
        case 927:
        case 930:
        case 931:
        case 932:
        case 933:
        case 934:
        case 936:
        case 937:
        case 938:
        case 939:
        case 940:
        case 941:
        case 942:
        case 943:
        case 944:
        case 945:
        case 946:
        case 999:
            this.startNewFragment(11);
            break;

        case 908:
        case 911:
        case 913:
        case 915:
        case 916:
        case 918:
        case 921:
        case 923:
        case 926:
            this.startNewFragment(1);
            break;

        case 50:
            this.nCurrentCategory = 0;
            this.startNewFragment(11);
            break;
        case 600:
            this.startNewFragment(1);
            break;

		default:
			this.log.print("Oh!! this.nPageDetail = " + this.nPageDetail);
            this.startNewFragment(11);
			break;
		}

		this.log.print("ShowMenuBrowserPage() - end");
	}

    // 11 opens the image + text list page, any other type the text-only list page
    private void startNewFragment(final int nBrowserType) {
        SetUiRunnable(new Runnable() {
            @Override
            public void run() {
                boolean bToChange = false;

                if (nBrowserType == 11) {
                    // All three branches build the same page and differ only in the log line; what
                    // matters is that an existing page of the same type is reused instead of
                    // rebuilt.
                    if (!(mCurrentMainView instanceof BrowserMenuImgOneText)) {
                        if (mCurrentMainView instanceof BrowserMenuOneText) {
                            log.print("ImgOneText 창 새로생성");
                            updateMainView(new BrowserMenuImgOneText(SNP2MainModule.this));
                        } else if (IsNowplayingPageTop()) {
                            log.print("ImgOneText 창 새로생성2");
                            updateMainView(new BrowserMenuImgOneText(SNP2MainModule.this));
                        } else {
                            log.print("그 외 창인경우도 ImgOneText 창 새로생성 ");
                            updateMainView(new BrowserMenuImgOneText(SNP2MainModule.this));
                        }
                        bToChange = true;
                    } else {
                        log.print("ImgOneText 창이 열려있어 데이터만 다시 세팅!!");
                        // nPageDetail is read when the runnable runs, not when it is posted, so a
                        // later ShowMenuBrowserPage or ShowNowPlayingPage call can change which
                        // page code the reused view receives. nBrowserType, by contrast, is fixed
                        // at posting time.
                        int n = ((BrowserMenuImgOneText) mCurrentMainView).SetMsg(nPageDetail);
                        if (n == 1) { // 새로고침이 필요 없는 페이지 타입인 경우 바로 기존페이지 유지.
                        } else {
                            // Any SetMsg result other than 1 throws away the current page and
                            // builds a fresh one, which also counts as a change below.
                            updateMainView(new BrowserMenuImgOneText(SNP2MainModule.this));
                            bToChange = true;
                        }
                    }

                } else {
                    if (!(mCurrentMainView instanceof BrowserMenuOneText)) {
                        if (mCurrentMainView instanceof BrowserMenuImgOneText) {
                            log.print("OneText 창 새로생성");
                            updateMainView(new BrowserMenuOneText(SNP2MainModule.this));
                        } else if (IsNowplayingPageTop()) {
                            log.print("OneText 창 새로생성2");
                            updateMainView(new BrowserMenuOneText(SNP2MainModule.this));
                        } else {
                            log.print("그 외 창인 경우도 OneText 창 새로생성");
                            updateMainView(new BrowserMenuOneText(SNP2MainModule.this));
                        }
                        bToChange = true;
                    } else {
                        log.print("OneText 창이 열려있어 데이터만 다시 세팅!!");
                        int n = ((BrowserMenuOneText) mCurrentMainView).SetMsg(nPageDetail);
                        if (n == 1) { // 새로고침이 필요 없는 페이지 타입인 경우 바로 기존페이지 유지.
                        } else {
                            updateMainView(new BrowserMenuOneText(SNP2MainModule.this));
                            bToChange = true;
                        }
                    }
                }

                // Only a new page counts as a change. A page refreshed in place through SetMsg
                // keeps the open popup and notification 0; a replaced page quits the popup and
                // closes notification 0.
                if (bToChange) {
                    if (mCurrentPopupView != null) {
                        mCurrentPopupView.quit();
                    }
                    closeNotif(0);
                }
            }
        });
    }

	public void ShowPopupBrowserPage(int n) {
		log.print(String.format("ShowPopupBrowserPage(%d)",n));
		// Same stop guard as the menu page; nPageDetail is left unchanged when stopping.
		if (isStopFragment()){
			log.print("ShowPopupBrowserPage() this.bIsDestroying == true");
			return;
		}
		this.nPageDetail = n;
        SetUiRunnable(new Runnable() {
            @Override
            public void run() {
                // An open window list is refreshed in place with the new code, and any other popup
                // is replaced by a new window list.
                if (mCurrentPopupView instanceof SNP2WindowList) {
                    log.print("WindowsList 창이 열려있어 데이터만 다시 세팅!!");
                    ((SNP2WindowList) mCurrentPopupView).setMsg(nPageDetail);
                } else {
                    updatePopupView(new SNP2WindowList(SNP2MainModule.this));
                }
            }
        });

		log.print("ShowPopupBrowserPage() - end");

	}

	/**
	 * The worker runnable fetches track info and syncs the device first, and only then posts the
	 * page switch. This order lets the UI step read the updated g_statInfo.
	 */
	public void ShowNowPlayingPage(final boolean bIsPlayAction) {
		setThreadRunnable(new Runnable() {
			public void run() {
				try {
					log.print("ShowNowPlayingPage()");
					if (isStopFragment()){
						log.print("ShowNowPlayingPage() this.bIsDestroying == true");
						return;
					}
					
					// Page code 10 marks the now-playing page, and later menu or popup calls
					// overwrite it.
					nPageDetail = 10;

					if (bIsPlayAction){
						// This only runs for a play action; otherwise the page is chosen from
						// whatever g_statInfo already holds.
						m_msTCPComm.GetTrackInfo(g_trackInfo);
						
						g_trackInfo.statInfo.Copy(g_playInfo.statInfo);
						g_trackInfo.statInfo.Copy(g_statInfo);					
					}

					DoSyncDevice(mTopExec);
											
					SetUiRunnable(new Runnable() {
						public void run() {
							NowPlayingBase npb = null;																			
							// This local shadows the field of the same name, so the field is not
							// updated here.
							int nMusicServiceType = g_statInfo.nMusicServiceType;
							log.print("*--- nMusicServiceType = " + nMusicServiceType);				
							// An unknown service type, or an unknown mode within a service, leaves
							// npb null. The current main view is then kept, but finshOtherPage and
							// SetList still run.
							switch (nMusicServiceType) {		
							case 1: // My Music
								npb = new NowPlayingMyMusic(SNP2MainModule.this,0);
								break;
							case 2: // Pandora
								npb = new NowPlayingPandora(SNP2MainModule.this, 4);
								break;
							case 6: // Windows Media
								npb = new NowPlayingWM(SNP2MainModule.this,1);
								break;
							case 3: // Rhapsody
								int nSubType = g_statInfo.NowPlayingModeType;
								log.print("*--- NowPlayingModeType = " + nSubType);													
								switch (nSubType) {
								// Modes 0 and 2 share view type 2.
								case 0:
								case 2:
									npb = new NowPlayingRhapsody(SNP2MainModule.this,2);
									break;
								case 1:
									npb = new NowPlayingRhapsody(SNP2MainModule.this, 3);
									break;
								default:
									break;
								}
								break;
							case 4: // SiriusXM
								int xn = g_statInfo.NowPlayingModeType;
								log.print("*--- NowPlayingModeType = " + xn);													
								switch (xn) {
								case 0:
									npb = new NowPlayingSiriusXM(SNP2MainModule.this,5);
									break;
								case 1:
									npb = new NowPlayingSiriusXM(SNP2MainModule.this,6);
									break;
								default:
									break;
								}
								break;
								
							case 5: // vTuner
								int ru = g_statInfo.NowPlayingModeType;
								log.print("*--- NowPlayingModeType = " + ru);													
								switch (ru) {
								case 0:	
									npb = new NowPlayingVTuner(SNP2MainModule.this, 7);
									break;
								case 1: 
									log.print("*--- NowPlayingModeType = " + "NOW_PLAYING_V_TUNER_PODCASTS");
									npb = new NowPlayingVTuner(SNP2MainModule.this, 8);
									break;
								default:
									break;
								}
								break;
                                case 7: // Deezer
                                    int gu = g_statInfo.NowPlayingModeType;
                                    log.print("*--- NowPlayingModeType = " + gu);
                                    // Unlike the other services, service 7 always builds a page:
                                    // mode 1 gives view type 10 and every other mode gives 9.
                                    switch (gu) {
                                        case 1:
                                            npb = new NowPlayingDeezer(SNP2MainModule.this, 10);
                                            break;
                                        default:
                                            npb = new NowPlayingDeezer(SNP2MainModule.this, 9);
                                            break;
                                    }
                                    break;
							default:
								break;
							}
							
							if (npb != null){
								log.print("ShowNowPlayingPage() - " + npb);
								updateMainView(npb);
							}
							
							
							finshOtherPage();
							
							SetList(bIsPlayAction);															
						}
					});
					
				} catch (Exception e) {
					log.print("ShowNowPlayingPage() error : " + e);
				} finally {
					log.print("ShowNowPlayingPage() - end");
				}
			}
		});
	}
	
	

	// true when a now-playing page is the current main view
	boolean IsNowplayingPageTop() {
		
		if (this.mCurrentMainView instanceof NowPlayingMyMusic) return true;
		if (this.mCurrentMainView instanceof NowPlayingPandora) return true;
		if (this.mCurrentMainView instanceof NowPlayingRhapsody) return true;
		if (this.mCurrentMainView instanceof NowPlayingSiriusXM) return true;
		if (this.mCurrentMainView instanceof NowPlayingVTuner) return true;
		if (this.mCurrentMainView instanceof NowPlayingWM) return true;
		if (this.mCurrentMainView instanceof NowPlayingDeezer) return true;

		return false;

	}
	
}
