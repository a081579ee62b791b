package com.bratevo.tcandroid.module.snp2;

import android.view.View;
import android.widget.AbsListView;
import com.bratevo.tcandroid.custom.dslv.DragSortListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class SNP2WindowList extends SNP2Base
                            implements View.OnTouchListener, AbsListView.OnScrollListener, DragSortListView.DropListener, DragSortListView.KeyDownGrabberListener,
							View.OnClickListener{
	private DragSortListView         list              = null;
	public  ArrayList<ClassSNP2SettingsInfo> arrInfo   = new ArrayList<ClassSNP2SettingsInfo>();
	public  SNP2_ITEM_LIST           m_list            = null;
	/**
	 * -1 means no screen saver time has been chosen yet. Pages 829 and 830 set it, and page 800
	 * row 7 resets it.
	 */
	private int                      m_iScreenTime     = -1;
	private int                      m_iScreenCycling  = -1;

	/**
	 * Copies the station fields from the settings row into a fresh item list, so the request does
	 * not touch the shared m_list.
	 */
	private void playVTuner(ClassSNP2SettingsInfo info) {
		log.print("playVTuner");
		
		try {
			SNP2_ITEM_LIST list = new SNP2_ITEM_LIST();
			list.strStationId      = info.strStationId;      
	        list.strStationName    = info.strStationName;    
	        list.strStreamURL      = info.strStreamURL;      
	        list.strStreamMime     = info.strStreamMime;     
	        list.strStreamQuality  = info.strStreamQuality;  
	        list.strShowName       = info.strShowName;       
	        list.strTitleLocation  = info.strTitleLocation;  
	            
			pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", info.strStationName));
			pMain.m_msVTunerComm.playVTunerHold(list, null, 0, 0);
			
			// playVTuner reports its outcome through the shared pMain.m_Ret, not a return value,
			// so the error flag must be read right after the call.
			if(pMain.m_Ret.bIsError) {
				// For a player service error, the title and message are replaced with a
				// station-specific text before the generic error notification shows them.
				if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PLAYER_SERVICE_ERROR, pMain.m_Ret.Code)) {
					pMain.m_Ret.strTitle = "Station Unavailable";
					pMain.m_Ret.strMsg   = String.format("%s\nis currently unavailable.", info.strStationName);
				}
				pMain.ShowNotiTCPRevError();
				return;
			}

			// Reached only on success. The "Connecting" notification stays up on the error path,
			// where the error notification follows it.
			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
			return;
		} catch (Exception e) {
			log.print("menuVTunerOther() error : " + e);
			e.printStackTrace();
			pMain.ShowNotiPage(e.getMessage(), true);
		} finally {
			log.print("playVTuner - end");
		}
	}
	
 
	/**
	 * Handles the selection of the row at the given index on the settings page shown in nPageDetail.
	 */
	private void executeSettingMoudle(int screenTime) throws Exception {		
		// Dispatches first on the settings page shown, then on the row index. Rows without a case
		// do nothing.
		switch (nPageDetail) {
		case 800:
			switch(screenTime) {
			case 0:
				pMain.ShowPopupBrowserPage(801);
                break;
			case 1:
				pMain.ShowPopupBrowserPage(806);
				break;
			case 2:
				pMain.ShowPopupBrowserPage(816);
				break;
			case 3:
				pMain.ShowPopupBrowserPage(817);
				break;
				
			case 4:
				pMain.ShowPopupBrowserPage(822);
				break;
			case 5:
				pMain.ShowPopupBrowserPage(824);
				break;
			case 6:
				pMain.ShowPopupBrowserPage(826);
				break;
			case 7:
				
				// Clears both screen saver choices before opening page 828, so each visit starts
				// with nothing selected.
				m_iScreenTime = -1;
				m_iScreenCycling = -1;
				pMain.ShowPopupBrowserPage(828);
				break;
			case 8:
				pMain.ShowPopupBrowserPage(831);
			}
			
			break;
		
		case 801:
			switch(screenTime) {
			case 0:
				pMain.ShowPopupBrowserPage(802);
                break;
			case 1:
				pMain.ShowPopupBrowserPage(803);
				break;
			case 2:
				pMain.ShowPopupBrowserPage(804);
				break;
			case 3:
				pMain.ShowPopupBrowserPage(834);
				break;
			}
			
			break;
		case 802:
			switch(screenTime) {
			case 0: 
				// The placeholder text means no username is stored yet, so the keyboard opens
				// empty; otherwise it opens prefilled. strSubValue must be non-null here.
				if(arrInfo.get(0).strSubValue.equals("Select to Enter Username"))
					pMain.ShowKeyboardPage(50,       String.format("Enter Username:"));
				else
					pMain.ShowKeyboardPage(50,       String.format("Enter Username:"), arrInfo.get(0).strSubValue);
				break;
			case 1:
				// Same placeholder test for the password row, on row 1.
				if(arrInfo.get(1).strSubValue.equals("Select to Enter Password"))
					pMain.ShowKeyboardPage(51,   String.format("Enter Password:"));
				else
					pMain.ShowKeyboardPage(51,   String.format("Enter Password:"), arrInfo.get(0).strPassword);
				break;
			case 2: accountValidationCheck();         break;
			case 3: pMain.ShowNotiPage(700, null);         break;
			case 4: pMain.ShowPopupBrowserPage(801); break;
			}
			
			break;
		case 803:
			switch(screenTime) {
			case 0: 
				if(arrInfo.get(0).strSubValue.equals("Select to Enter Username"))
					pMain.ShowKeyboardPage(52,       String.format("Enter Username:"));
				else
					pMain.ShowKeyboardPage(52,       String.format("Enter Username:"), arrInfo.get(0).strSubValue);
				break;
			case 1:
				if(arrInfo.get(1).strSubValue.equals("Select to Enter Password"))
					pMain.ShowKeyboardPage(53,       String.format("Enter Password:"));
				else
					pMain.ShowKeyboardPage(53,   String.format("Enter Password:"), arrInfo.get(0).strPassword);
				break;
			case 2: accountValidationCheck();        break;
			case 3: accountDeleteCheck();            break; 
			case 4: pMain.ShowPopupBrowserPage(801); break;
			}
			
			break;
		
		case 804:
			switch(screenTime) {
			case 0: 
				if(arrInfo.get(0).strSubValue.equals("Select to Enter Username"))
					pMain.ShowKeyboardPage(54,       String.format("Enter Username:"));
				else
					pMain.ShowKeyboardPage(54,       String.format("Enter Username:"), arrInfo.get(0).strSubValue);
				break;
			case 1:
				if(arrInfo.get(1).strSubValue.equals("Select to Enter Password"))
					pMain.ShowKeyboardPage(55,       String.format("Enter Password:"));
				else
					pMain.ShowKeyboardPage(55,   String.format("Enter Password:"), arrInfo.get(0).strPassword);
				break;
			case 2: accountValidationCheck();      break;
			case 3: accountDeleteCheck();          break;
			case 4:
				pMain.ShowNotiPage(2, "Checking for channel updates.");
				pMain.m_msSettingMenuComm.ChannelLineUpRefresh();
				// On failure, returns before closeNotif, leaving the error notification in place.
				if(pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					return;
				}
				pMain.closeNotif(1000);
				break; 
			case 5: pMain.ShowPopupBrowserPage(801);					      
				break;
			}
			
			break;
		
		
		case 805:
			switch(screenTime) {
			case 0: accountTuneStart(true);   break;
			case 1: accountTuneStart(false);  break;
			}
			
			break;
	
		case 806:
			switch(screenTime) {
			case 0: pMain.ShowPopupBrowserPage(807);          break;
			case 1: scanForMeidaNow();                        break;
			case 2: pMain.ShowPopupBrowserPage(813);          break;
			case 3: pMain.ShowPopupBrowserPage(814);          break;
			case 4: pMain.ShowPopupBrowserPage(815);          break;
			}
			
			break;
		case 807:
			// Set for every row of this page, before the row is examined.
			bIsStopSearchSharedFolderMananer = true;
			switch(screenTime) {
			case 0:
	        	bIsCmdThreadStop       = true;
	        	bIsSearchSharedComputer = true;
				pMain.ShowPopupBrowserPage(808);
				break;
			default:
				showDeleteThisFolder(screenTime);
				break;
			}
			
			break;
		case 808:
		{
			// The last row opens manual entry of a shared location
			if(screenTime == arrInfo.size()-1) {
				pMain.ShowPopupBrowserPage(811);
				return;
			}
			ClassSNP2SettingsInfo info = arrInfo.get(screenTime);
			// Keeps the chosen computer's id, address and name in pcinfo. Pages 809 and 810 read
			// them from there.
			pcinfo.strPCId      = info.strItemId;
			pcinfo.strPCIp      = info.strData;
			pcinfo.strPCName    = info.strValue;
			
			pMain.ShowPopupBrowserPage(809);
			
		}	
			
			break;
		case 809:
			switch(screenTime) {
			case 0: pMain.ShowKeyboardPage(59,       String.format("Enter Username:"));   break;
			case 1: pMain.ShowKeyboardPage(60,   String.format("Enter Password:"));   break;
			case 2:
				pMain.ShowPopupBrowserPage(810);
				break;
			case 3:
				bIsSearchSharedComputer = false;
				pMain.ShowPopupBrowserPage(808);
				break;
			}
			
			break;
		case 810:
			try {
				ClassSNP2SettingsInfo info = arrInfo.get(screenTime);
				pcinfo.strFolderId   = info.strItemId;
				pcinfo.strFolderName = info.strValue;
				
				// m_list is reused across requests, so it is cleared before this request's fields
				// are set.
				m_list.clear();
				m_list.strGetItemId     = pcinfo.strFolderId;
				// Receives the computer's IP address from pcinfo, not its name.
				m_list.strGetItemName   = pcinfo.strPCIp;
				m_list.strFolderName    = pcinfo.strFolderName;
				m_list.strPCUserName    = pcinfo.strUserId;
				m_list.strPCPassword    = pcinfo.strUserPw;
				m_list.btListType       = 1;
				
				pMain.m_msSettingMenuComm.CheckAddSharedFolder(m_list);
				if(pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					return;
				}
				String strMsg = String.format("%s, location on\n%s\nhas been selected for sharing.", pcinfo.strFolderName, pcinfo.strPCName);
				pMain.ShowSettingsNotiPage(733, strMsg);
				
			} catch(Exception e) {
				pMain.ShowNotiPage(e.getMessage(), true);
			}
			
			break;
		case 811:
			switch(screenTime) {
			case 0: pMain.ShowKeyboardPage(58, String.format("Enter Shared Location:"));   break;
			case 1: pMain.ShowKeyboardPage(59,        String.format("Enter Username:"));   break;
			case 2: pMain.ShowKeyboardPage(60,    String.format("Enter Password:"));   break;
			case 3: accountMyMusicShardedFolderCheck(true);                     break;
			case 4: pMain.ShowPopupBrowserPage(808); break;
			}
			
			break;
		case 814:
			switch(screenTime) {
			case 0:
			// Rows 0 and 1 share one handler, which receives the row index.
			case 1: showNotiMyMusicArtistDisplay(screenTime); break;
			}
			
			break;
		case 815:
			switch(screenTime) {
			case 0:
			case 1: showNotiMyMusicCompilationSort(screenTime); break;
			}
			
			break;
			
		case 817:
			log.print("case T.PageDetail.PAGE_SETT_AUDIO_SETUP: " + screenTime);
			
			switch(screenTime) {
			case 0: pMain.ShowPopupBrowserPage(818);                       break;
			case 1: pMain.ShowPopupBrowserPage(819);                       break;
			case 2: pMain.ShowPopupBrowserPage(820);                       break;
			case 3: pMain.ShowPopupBrowserPage(821);                       break;
			}
			
			break;
		case 818:
			switch(screenTime) {
			// Pages 818 to 821 each set one audio option, 0 to 3. Row 0 passes true and row 1
			// passes false.
			case 0: setAudio((byte) 0, true);   break;
			case 1: setAudio((byte) 0, false);  break;
			}
			
			break;
		case 819:
			switch(screenTime) {
			case 0: setAudio((byte) 1, true);        break;
			case 1: setAudio((byte) 1, false);       break;
			}
			
			break;
		case 820:
			switch(screenTime) {
			case 0: setAudio((byte) 2, true);       break;
			case 1: setAudio((byte) 2, false);       break;
			}
			
			break;
		case 821:
			switch(screenTime) {
			case 0: setAudio((byte) 3, true);       break;
			case 1: setAudio((byte) 3, false);       break;
			}
			
			break;
				
		case 822:
			switch(screenTime) {
			case 0: pMain.ShowPopupBrowserPage(823); break;
			}
			
			break;		
		case 823:
			// The row index itself is sent as the resolution value, so row order must match the
			// values the device expects.
			setVideoOutputResolution((byte)screenTime);
			
			break;
		case 824:
			switch(screenTime) {
			case 0: pMain.ShowPopupBrowserPage(825); break;
			}
			
			break;		
		case 826:
			switch(screenTime) {
			case 0: pMain.ShowNotiPage(717, null);                break;
			case 1: pMain.ShowPopupBrowserPage(827);              break;
			// Requires m_list to hold at least three rows. The strData of rows 0 and 2 are joined
			// with "&split".
			case 2: pMain.ShowNotiPage(722, m_list.rows.get(0).strData + "&split" + m_list.rows.get(2).strData); break;
			}
			
			break;		
			
		case 827:
			switch(screenTime) {
			case 0: pMain.ShowKeyboardPage(61, String.format("Set Static IP:"),        arrInfo.get(0).strSubValue); break;
			case 1: pMain.ShowKeyboardPage(62, String.format("Set Subnet Mask:"),      arrInfo.get(1).strSubValue); break;
			case 2: pMain.ShowKeyboardPage(63, String.format("Set Default Gateway:"),  arrInfo.get(2).strSubValue); break;
			case 3: pMain.ShowKeyboardPage(64, String.format("Set DNS Server:"),        arrInfo.get(3).strSubValue); break;
			}
			
			break;	
			
		case 828:
			switch(screenTime) {
			case 0: pMain.ShowPopupBrowserPage(829); break;
			case 1: pMain.ShowPopupBrowserPage(830); break;
			}
			
			break;	
		case 829:
			// Stores the chosen time so page 830 can pair it with the cycling choice. Notification
			// 724 takes the two labels joined by "&split", for example "One Minute&split" plus the
			// cycling label.
			m_iScreenTime  = screenTime;
			switch(screenTime) {
			case 0: pMain.ShowNotiPage(723, null);     break;
			case 1: pMain.ShowNotiPage(724, "One Minute&split" + getScreenSaverCycling(m_iScreenCycling));     break;
			case 2: pMain.ShowNotiPage(724, "Two Minutes&split" + getScreenSaverCycling(m_iScreenCycling));    break;
			case 3: pMain.ShowNotiPage(724, "Five Minutes&split" + getScreenSaverCycling(m_iScreenCycling));    break;
			case 4: pMain.ShowNotiPage(724, "Ten Minutes&split" + getScreenSaverCycling(m_iScreenCycling));     break;
			case 5: pMain.ShowNotiPage(724, "Twenty Minutes&split" + getScreenSaverCycling(m_iScreenCycling));   break;
			}
			
			break;
			
							
		case 830:
			// Mirror of page 829: keeps the cycling choice and puts the stored time label first.
			m_iScreenCycling = screenTime;
			switch(screenTime) {
            case 0: pMain.ShowNotiPage(724, getScreenSaverTime(this.m_iScreenTime) + "&splitSeven Seconds");            break;
            case 1: pMain.ShowNotiPage(724, getScreenSaverTime(this.m_iScreenTime) + "&splitFifteen Seconds&split"); break;
			case 2: pMain.ShowNotiPage(724, getScreenSaverTime(this.m_iScreenTime) + "&splitThirty Seconds&split");  break;
			case 3: pMain.ShowNotiPage(724, getScreenSaverTime(this.m_iScreenTime) + "&splitOne Minute&split");      break;
			}
			break;
			
		case 831:
			switch(screenTime) {
			case 0:
				log.print("3412 Execute  SNP-2 Version Information");
				showNotiVersionInfo();
				break;
			}
			
			break;
		case 834:
			switch(screenTime) {
			case 0: 
				if(arrInfo.get(0).strSubValue.equals("Select to Enter Username"))
					pMain.ShowKeyboardPage(56,       String.format("Enter Username:"));
				else
					pMain.ShowKeyboardPage(56,       String.format("Enter Username:"), arrInfo.get(0).strSubValue);
				break;
			case 1:
				if(arrInfo.get(1).strSubValue.equals("Select to Enter Password"))
					pMain.ShowKeyboardPage(57,       String.format("Enter Password:"));
				else
					pMain.ShowKeyboardPage(57,   String.format("Enter Password:"), arrInfo.get(0).strPassword);
					break;
			case 2: accountValidationCheck();        break;
			case 3: 
				pMain.ShowNotiPage(750, null);
				break;
			case 4: pMain.ShowPopupBrowserPage(801); break;
			}
			
			break;
			default:  break;
		}
	}
	
	
	private void showSharedScanning() {
		 // nNotiPage is reset to -1 before the hashtable-driven notification is shown.
		 pMain.nNotiPage = -1;
 		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
 		hashtable.put("nTimeOut", 5000);
 		hashtable.put("notiType",      0);
 		hashtable.put("title",         "Notification:");
 		hashtable.put("is_progress_stop", true);
 		hashtable.put("content", "Scanning shared folders for new media.\nThis process may take a few minutes.\nContinue using the SNP-2 while the media scan\nis performed.");

 		pMain.ShowNotiPage(hashtable);
	}
	
	
	private void showSharedErrLocation() {
		pMain.nNotiPage = -1;
		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
		hashtable.put("nTimeOut",      5000);
		hashtable.put("notiType",      0);
		hashtable.put("title",         "Notification:");
		hashtable.put("is_progress_stop", true);
		hashtable.put("content", String.format("A shared media folder could not be located at\n%s", ""));

		pMain.ShowNotiPage(hashtable);
	}
	
	/**
	 * Builds the Yes/Cancel prompt for sharing the folder in row 0. Only the final nNotiPage value
	 * of 730 stays in effect.
	 */
	private void showSharedThisFolder(int screenTime) {
 		pMain.nNotiPage = -1;
 		pMain.nNotiPage = 730;
		String strFolderInfo = arrInfo.get(0).strSubValue;
		// Drops the first two characters, then splits on the first "/": "//host/music/rock" gives
		// strFolder "host" and strPath "music/rock". The sub value needs at least two characters
		// and a "/" after them, otherwise the substring below throws.
		strFolderInfo = strFolderInfo.substring(2, strFolderInfo.length());
		
		String strFolder = strFolderInfo.split("\\/")[0];
		String strPath   = strFolderInfo.substring(strFolder.length()+1, strFolderInfo.length());
		
		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
		hashtable.put("notiType",      2);
		hashtable.put("title",         "Notification");
		hashtable.put("content", String.format("%s, location on\n%s\nhas been selected for sharing.", strPath, strFolder));
		hashtable.put("btn1",          "Yes");
		hashtable.put("btn1_comment",  "Share this folder.");
		hashtable.put("btn2",          "Cancel");
		hashtable.put("btn2_comment",  "Do not share this folder.");

		pMain.ShowNotiPage(hashtable);
		
	}
	
	MyMusicSharedPCInfo pcinfo = new MyMusicSharedPCInfo();
	private boolean bIsStopSearchSharedFolderMananer = false; 
	/**
	 * Set true when row 0 of page 807 opens the computer search, and false when page 809 returns
	 * to page 808.
	 */
	private boolean bIsSearchSharedComputer          = true; 
	
	boolean bIsCmdThreadStop        = false;

}
