package com.bratevo.tcandroid.module.snp2;
import com.bratevo.tcandroid.common.CConnProv;
import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.snp2.logic.DeezerComm;
import com.bratevo.tcandroid.module.snp2.logic.FavoritesComm;
import com.bratevo.tcandroid.module.snp2.logic.MyMusicComm;
import com.bratevo.tcandroid.module.snp2.logic.PandoraComm;
import com.bratevo.tcandroid.module.snp2.logic.RhapsodyComm;
import com.bratevo.tcandroid.module.snp2.logic.SNP2TCPComm;
import com.bratevo.tcandroid.module.snp2.logic.SNP2UDPComm;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_TCP_RETURN_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SettingsMenuComm;
import com.bratevo.tcandroid.module.snp2.logic.SiriusXMComm;
import com.bratevo.tcandroid.module.snp2.logic.VTunerComm;
import com.bratevo.tcandroid.module.snp2.logic.WindowsMediaComm;
import com.bratevo.tcandroid.viewtype.EventFragment;
import java.util.Arrays;
import java.util.Hashtable;

public class SNP2MainModule extends EventFragment {
	
	//////////////////////////////////////// viewtype related
	public SNP2Base mKeyboardView;
	
	
	//////////////////////////////////////// comm class
	public SNP2UDPComm m_msComm=null;  // UDP Comm
	public SNP2TCPComm m_msTCPComm=null;  // TCP Comm
	public PandoraComm m_msPandoraComm=null;
	public WindowsMediaComm m_msWindowsMeidaComm=null;
	public MyMusicComm m_msMyMusicComm=null;
	public RhapsodyComm m_msRhapsodyComm=null;
	public FavoritesComm m_msFavoriteComm=null;
	public SettingsMenuComm m_msSettingMenuComm=null;
	public VTunerComm m_msVTunerComm=null;
	public SiriusXMComm m_msSiriusXMComm=null;
	public DeezerComm m_msDeezerComm=null;
	
	//////////////////////////////////////// comm vars
	public String strTargetIP = "192.168.123.187";
	/**
	 * A 6-byte MAC address used to look up the device's IP address on site and off site.
	 */
	public byte ByteMac[] = new byte[6];		// target SNP-2 Mac address
	
	//////////////////////////////////////// key value
	public int nServiceIndex;
	/**
	 * Static and only read here; it must be filled before IsMusicServiceShowed is called.
	 */
	public static int[] m_MusicService;
	
	//////////////////////////////////////// detail page value
	public int nPageDetail = 0;
	public int nNotiPage = 0;  // Notification page
	public int nSearchType = 0; 
	
	//////////////////////////////////////// data
	public SNP2_STATUS_INFO g_statInfo=null;
	public SNP2_ITEM_LIST m_list = null;	// Menu Browser List of Items.
	/**
	 * Created up front because goIn reads its error flag straight after each login call.
	 */
	public SNP2_TCP_RETURN_INFO m_Ret = new SNP2_TCP_RETURN_INFO();
	
	public SNP2_ITEM_LIST pList=null;
	
	public boolean bIsOffSite = false;
	public boolean bIsLoginFailed = false;
	
	public void ShowDeezerNotiPage(int nNotiPage, Object objArgs) {
		log.print(String.format("ShowDeezerNotiPage(%d)", nNotiPage));
		this.nNotiPage = nNotiPage;
		
		Hashtable<String, Object> objInputArgs = new Hashtable<String, Object>();
		
		// In every case here notiType equals the number of btn keys. For example, 904 has btn1 to
		// btn4 and type 4, while type 11 is used with no buttons at all. The last button uses a
		// plain btnN key, and the others use btnN_comment.
		switch(nNotiPage) {
		case 900:
			// Choice pages wait 30000, while the confirmation pages 908 and 909 wait only 3000.
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 5);
			objInputArgs.put("title", "Search");
			objInputArgs.put("content", "");
			objInputArgs.put("btn1_comment", "Artist");
			objInputArgs.put("btn2_comment", "Album");
			objInputArgs.put("btn3_comment", "Track");
			objInputArgs.put("btn4_comment", "Playlist");
			objInputArgs.put("btn5", "Cancel");
			break;
		case 902:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 3);
			objInputArgs.put("title", "Options");
			// Cases 902 to 913 call objArgs.toString(), so objArgs must be non-null for them. The
			// other cases ignore it.
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Play Now");
			objInputArgs.put("btn2_comment", "Add to Library");
			objInputArgs.put("btn3", "Cancel");
			break;
		case 903:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 3);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Play Now");
			objInputArgs.put("btn2_comment", "Add to Playlist");
			objInputArgs.put("btn3", "Cancel");
			break;
		case 904:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 4);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Play Now");
			objInputArgs.put("btn2_comment", "Add to Library");
			objInputArgs.put("btn3_comment", "Add to Playlist");
			objInputArgs.put("btn4", "Cancel");
			break;
		case 905:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 3);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Add to Library");
			objInputArgs.put("btn2_comment", "Add to Playlist");
			objInputArgs.put("btn3", "Cancel");
			break;
		case 906:
		case 907:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 4);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Play Now");
			objInputArgs.put("btn2_comment", "Add to Library");
			objInputArgs.put("btn3_comment", "Add to Favorites");
			objInputArgs.put("btn4", "Cancel");
			break;
		case 908: // Confirmation
			// This only has confirmation, no buttons.
			objInputArgs.put("nTimeOut", 3000);
			objInputArgs.put("notiType", 11);
			objInputArgs.put("title", "Confirmation");
			objInputArgs.put("content", objArgs.toString());
			break;
		case 909: // Confirmation
			// This only has confirmation, no buttons.
			objInputArgs.put("nTimeOut", 3000);
			objInputArgs.put("notiType", 11);
			objInputArgs.put("title", "Confirmation");
			objInputArgs.put("content", objArgs.toString());
			break;
		case 910:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 3);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Remove From Library");
			objInputArgs.put("btn2_comment", "Add to Playlist");
			objInputArgs.put("btn3", "Cancel");
			break;
		case 911:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 3);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Remove From Library");
			objInputArgs.put("btn2_comment", "Add to Favorites");
			objInputArgs.put("btn3", "Cancel");
			break;
		case 912:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 2);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Add to Playlist");
			objInputArgs.put("btn2", "Cancel");
			break;
		case 913:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 2);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Add to Favorites");
			objInputArgs.put("btn2", "Cancel");
			break;
		case 914: // a notification when there are no playlists
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 2);
			objInputArgs.put("title", "No Playlists");
			objInputArgs.put("content", "There are no playlists saved.");
			objInputArgs.put("btn1_comment", "Create a new playlist?");
			objInputArgs.put("btn2", "Cancel");
			break;
		case 915:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 3);
			objInputArgs.put("title","Add To Playlist Options");
			objInputArgs.put("content", "Do you want to add the current playing track or album to a playlist?");
			objInputArgs.put("btn1_comment", "Track");
			objInputArgs.put("btn2_comment", "Album");
			objInputArgs.put("btn3", "Cancel");
			break;
		case 916:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 2);
			objInputArgs.put("title","Add To Playlist Options");
			objInputArgs.put("content", "Do you want to add the current playing track to a playlist?");
			objInputArgs.put("btn1_comment", "Track");
			objInputArgs.put("btn2", "Cancel");
			break;
		case 917:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 5);
			objInputArgs.put("title","Add to Library?");
			objInputArgs.put("content", " ");
			objInputArgs.put("btn1_comment", "Playlist");
			objInputArgs.put("btn2_comment", "Artist");
			objInputArgs.put("btn3_comment", "Album");
			objInputArgs.put("btn4_comment", "Track");
			objInputArgs.put("btn5", "Cancel");
			break;
		case 918:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 5);
			objInputArgs.put("title","Add to Library?");
			objInputArgs.put("content", " ");
			objInputArgs.put("btn1_comment", "Station");
			objInputArgs.put("btn2_comment", "Artist");
			objInputArgs.put("btn3_comment", "Album");
			objInputArgs.put("btn4_comment", "Track");
			objInputArgs.put("btn5", "Cancel");
			break;
		case 919:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 4);
			objInputArgs.put("title","Add to Library?");
			objInputArgs.put("content", " ");
			objInputArgs.put("btn1_comment", "Artist");
			objInputArgs.put("btn2_comment", "Album");
			objInputArgs.put("btn3_comment", "Track");
			objInputArgs.put("btn4", "Cancel");
			break;
		case 999:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 1);
			objInputArgs.put("title", "Notification");
			objInputArgs.put("content", "A match cannot be found\nbased on what has been entered.");
			objInputArgs.put("btn1", "OK");
			break;
		case 91:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 2);
			objInputArgs.put("title", "Add to Library?");
			objInputArgs.put("content", " ");
			objInputArgs.put("btn1_comment", "Track");
			objInputArgs.put("btn2", "Cancel");
			break;
		}
		
		// A page number with no case still reaches ShowNotiPage, with an empty table.
		ShowNotiPage(objInputArgs);
		log.print(String.format("ShowDeezerNotiPage(%d) - end", nNotiPage));
	}
	
	public void ShowNotiPage(String msg, boolean bTwoBtn) {
		// Resets the page number so this generic notice carries no number from an earlier Deezer
		// page.
		nNotiPage = 0;
		
		Hashtable<String, Object> objInputArgs = new Hashtable<String, Object>();
		objInputArgs.put("nTimeOut", 3000);
		objInputArgs.put("title", "Notification");

		// True gives type 11 with no button keys. False gives type 1 with a single OK button.
		if(bTwoBtn) {
			objInputArgs.put("notiType", 11);
		}
		else {
			objInputArgs.put("notiType", 1);		
			objInputArgs.put("btn1", "OK");
		}
		
		// Hashtable rejects null values, so a null message becomes an empty string before it is
		// put into the table.
		msg = msg == null ? "" : msg;  // msg may be null
		objInputArgs.put("content", msg);
		ShowNotiPage(objInputArgs);
	}		
	
	void ShowKeyboardPage(int nSearchType, String strTitle) {
		// Opens the keyboard with an empty input text.
		ShowKeyboardPage(nSearchType, strTitle, "");
	}
	
	void ShowKeyboardPage(final int nSearchType, final String strTitle, final String strInputText) {
		// Runs on the UI thread. It does nothing if the fragment is stopping or a keyboard view
		// already exists.
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				log.print("ShowKeyboardPage()");
				if(isStopFragment()) {
					log.print("ShowKeyboardPage() this.bIsDestroying == true");
					return;
				}
				// the keyboard is already shown
				if(mKeyboardView != null) {
					log.print("ShowKeyboardPage() 이미 떠있음... then pass!!");
					return;
				}
				// Page detail 12 is stored on the module and also passed to the keyboard in its
				// arguments.
				nPageDetail = 12;
				// The outer instance is named explicitly because the parameter has the same name
				// as the field.
				SNP2MainModule.this.nSearchType = nSearchType;
				
				Hashtable<String, Object> objInputArgs = new Hashtable<String, Object>();
				objInputArgs.put("selected", strTitle);
				objInputArgs.put("InputText", strInputText);
				objInputArgs.put("nPageDetail", nPageDetail);
				
				Keyboard keyboard = new Keyboard(SNP2MainModule.this);
				keyboard.SetMsg(objInputArgs);
				updateKeyboardView(keyboard);
			}
		});
	}
		
	boolean IsMusicServiceShowed(int serviceType){
		int i;
		// Only the first 9 entries are searched, so m_MusicService must be non-null and hold at
		// least 9 entries. It is static and therefore shared by every instance.
		for(i=0; i < 9; i++){
			if(serviceType == m_MusicService[i])
				break;
		}
		if(i< 9)
			return true;
		else 
			return false;
	}
	
	private void goIn() throws Exception {
		log.print(String.format("###### goIn() nServiceIndex = %d ######", nServiceIndex));
		
		// This runs before the switch, so every IsMusicServiceShowed check below comes after it.
		m_msTCPComm.GetMusicServiceShowInfo();
		
		try {
			bIsLoginFailed = false;
			pList = m_list;
			// Each case uses separate numbering schemes for the service index, the visibility id,
			// the list pointer, the login byte and the page. For example, index 4 checks
			// visibility id 1, list 3, login byte 1 and page 200. A hidden service, a failed login
			// or an unknown index always falls back to page 50.
			switch(nServiceIndex) {
				case -4 :
				case -3 :
				case -2 :
					if(bIsPlaying())
						ShowNowPlayingPage(false);
					else
						ShowMenuBrowserPage(50);
					break;
				case 0 :
					if(IsMusicServiceShowed(2)){
						GetListPointer(2);
						 m_msTCPComm.GetLogIn((byte)0);  // Login On Pandora
						// The login outcome is read from m_Ret after the call, not from a return
						// value.
						if(!m_Ret.bIsError){
							log.print(" Pandora is Login");
							pList.clear();
							ShowMenuBrowserPage(100);
						}else{
							bIsLoginFailed = true;
							ShowMenuBrowserPage(50);
						}
					}else{
						log.print("Pandora Hided!");
						ShowMenuBrowserPage(50);
					}
					break;
				case 1 :
					if(IsMusicServiceShowed(3)){
						GetListPointer(1);
						pList.clear();
						pList.nPageDetail = 300;
						ShowMenuBrowserPage(pList.nPageDetail);
					}else{
						log.print("My Music Hided!");
						ShowMenuBrowserPage(50);
					}
					break;
				case 2 :
					if(IsMusicServiceShowed(4)){
						GetListPointer(5);
						pList.clear();
						ShowMenuBrowserPage(400);
					}else{
						log.print("vTuner Hided!");
						ShowMenuBrowserPage(50);
					}
					break;
				case 4 :
					if(IsMusicServiceShowed(1)){
						GetListPointer(3);
						 m_msTCPComm.GetLogIn((byte)1);  // Login On Rhapsody Service
						if(!m_Ret.bIsError){
							log.print(" Rhapsody is Login");
							pList.clear();
							pList.nPageDetail = 200;
							ShowMenuBrowserPage(pList.nPageDetail);
						}else{
							bIsLoginFailed = true;
							ShowMenuBrowserPage(50);
						}
					}else{
						log.print("Rhapsody Hided!");
						ShowMenuBrowserPage(50);
					} 
					break;
				case 5 :
					if(IsMusicServiceShowed(5)){
						GetListPointer(4);
						 m_msTCPComm.GetLogIn((byte)2);  // Login On SiriusXM Service
						if(!m_Ret.bIsError){
							log.print(" SiriusXM is Login");
							pList.clear();
							pList.nPageDetail = 500;
							pList.btListType = 99;
							ShowMenuBrowserPage(pList.nPageDetail);
						}else{
							bIsLoginFailed = true;
							ShowMenuBrowserPage(50);
						}
					}else{
						log.print("SiriusXM Hided!");
						ShowMenuBrowserPage(50);
					}
					break;
				case 7 :
					if(IsMusicServiceShowed(6)){
						GetListPointer(6);
						ShowMenuBrowserPage(600);
					}else{
						log.print("WindowsMedia Hided!");
						ShowMenuBrowserPage(50);
					}
					break;
				case 8 :
					if(IsMusicServiceShowed(0)){
						bIsLoginFailed = true;
						ShowMenuBrowserPage(50);
					}else{
						log.print("Favorites Hided!");
						ShowMenuBrowserPage(50);
					}
					break;
				case 9 :
					if(IsMusicServiceShowed(7)){
						GetListPointer(7);
						 m_msTCPComm.GetLogIn((byte)3);  // Login On Deezer
						if(!m_Ret.bIsError){
							log.print(" Deezer is Login");
							pList.clear();
							pList.nPageDetail = 900;
							ShowMenuBrowserPage(pList.nPageDetail);
						}else{
							bIsLoginFailed = true;
							ShowMenuBrowserPage(50);
						}
					}else{
						log.print("Deezer Hided!");
						ShowMenuBrowserPage(50);
					}
					break;
				default :
					ShowMenuBrowserPage(50);
					break;
			}
			// UDP is opened only when the page switch finished without throwing. An exception is
			// logged and rethrown, and the finally block still logs the end marker.
			m_msComm.openUDP();
		} catch(Exception exc) {
			log.print("goIn() error " + exc);
			throw exc;
		} finally {
			log.print(String.format("###### goIn() nServiceIndex = %d ###### - end", nServiceIndex));
		}
	}
	
	public String getSNP2IPAddress() {
		String strTargetIP = this.strTargetIP;
		if(!bIsOffSite) {
			long lIp;
			int nRetryCount = 5;
			// Asks up to 5 times, with 2000 passed as the wait for each try, and stops at the
			// first non-zero answer. If the fragment is stopping, it returns the configured
			// strTargetIP without updating any comm object.
			do {
				lIp = mCore.m_pConnBS.GetIPAddressByMAC(ByteMac, 0xb001, 2000);
				if(0 != lIp) break;
				if(isStopFragment()) {
					log.print("ShowMenuBrowserPage() this.bIsDestroying == true");
					return strTargetIP;
				}
			} while(--nRetryCount!=0);
			// Zero after every try means no device answered for ByteMac, so the configured default
			// address is kept.
			if(lIp==0) {
				log.print(String.format("SNP-2 IP = [%s]", strTargetIP=this.strTargetIP));			
			} else {
				// GetIPAddressByMAC returns the address in the other byte order, so it is swapped
				// before being formatted as a dotted string.
				strTargetIP = DBParser.getIPAddress(CConnProv.swap((int)lIp));
				log.print(String.format("SNP-2 IP = [%s] - new", strTargetIP));		
			}
		} else {
			// 45057 is the same value as 0xb001 used in the on-site lookup above.
			strTargetIP = COffSite.GetIPAddrByMAC(ByteMac, 45057);
			strTargetIP = strTargetIP==""?this.strTargetIP:strTargetIP;
		}
		// Every comm object must already be non-null here, since each one is given the resolved
		// address.
		m_msComm.m_msTCPComm.m_strSNP2Ip = strTargetIP;
		m_msTCPComm.m_strSNP2Ip = strTargetIP;
		m_msPandoraComm.m_strSNP2Ip = strTargetIP;
		m_msWindowsMeidaComm.m_strSNP2Ip = strTargetIP;
		m_msMyMusicComm.m_strSNP2Ip = strTargetIP;
		m_msRhapsodyComm.m_strSNP2Ip = strTargetIP;
		m_msFavoriteComm.m_strSNP2Ip = strTargetIP;
		m_msSettingMenuComm.m_strSNP2Ip = strTargetIP;
		m_msVTunerComm.m_strSNP2Ip = strTargetIP;
		m_msSiriusXMComm.m_strSNP2Ip = strTargetIP;
		m_msDeezerComm.m_strSNP2Ip = strTargetIP;
		return strTargetIP;
	}
	
	public boolean bIsPlaying() {
		log.print(String.format("bIsPlaying(%d)", g_statInfo.nMusicServiceType));
		// Service type 0 means nothing is playing. g_statInfo must be set before this is called.
		return g_statInfo.nMusicServiceType != 0;
	}

	/**
	 * A status with service type 0 is a duplicate whenever the stored status is also type 0. Any
	 * other status is a duplicate when its valid value, status bytes and message code all match,
	 * even if the service type differs.
	 */
	boolean bIsDuplicateNoti(SNP2_STATUS_INFO statInfo) {
		if(statInfo.nMusicServiceType == 0) {
			if(statInfo.nMusicServiceType==g_statInfo.nMusicServiceType ) {
				if(!bIsOffSite)
					log.print("동일 status info 임으로 무시!!, statInfo.nMusicServiceType = " + statInfo.nMusicServiceType);
				return true;
			}
		} else if(statInfo.nNowPlayingValidValue==g_statInfo.nNowPlayingValidValue &&	
				Arrays.equals(statInfo.baStatusType, g_statInfo.baStatusType) &&
				statInfo.nMessageCode==g_statInfo.nMessageCode) {
			// The log reads four status bytes, so baStatusType must hold at least 4 entries.
			if(!bIsOffSite)
				log.print(String.format("동일 status info 임으로 무시2!!, StatusType : 0x%02x%02x%02x%02x", 
					statInfo.baStatusType[0],statInfo.baStatusType[1],
					statInfo.baStatusType[2],	statInfo.baStatusType[3]));
			return true;
		}
		return false;
	}	

}
