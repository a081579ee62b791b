package com.bratevo.tcandroid.module.snp2;

import android.widget.AbsListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Browser list whose rows show one text line. It sends Rhapsody, VTuner and SiriusXM requests for
 * the selected row and reports each result through pMain's notification pages.
 */
public class BrowserMenuOneText extends BrowserMenuBase
		implements
		AbsListView.OnScrollListener
{

	/**
	 * Starts Rhapsody playback of the selected entry, with the request chosen by the top list
	 * number. nCurrentItemIndex is stored before the request. A top list number other than 0, 2, 3
	 * or 4 sends nothing, but m_Ret is still checked.
	 */
	private void playRhapsodyHold(ClassSNP2BrowserInfo selectedInfo,
			byte playType) throws Exception
	{

		SNP2_ITEM_LIST SnpItem = new SNP2_ITEM_LIST();
		SnpItem.btkeepPlayType = playType;
		pMain.pList.nCurrentItemIndex = selectedInfo.nNo;
		int index = 0;
		String noti = ""; //$NON-NLS-1$
		switch (pMain.pList.nTopListItemNo)
		{
		case 0:
			// -1 marks the radio entry of the current list. Its name and left title come from the
			// list, not from the selected row.
			if (selectedInfo.nNo == -1)
			{
				noti = String.format("%s Radio", pMain.pList.strLeftTitle); //$NON-NLS-1$
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", noti)); //$NON-NLS-1$
				SnpItem.btListType = (byte) pMain.pList.btListType;
				SnpItem.strGetItemId = selectedInfo.strItemId;
				SnpItem.strLeftTitle = pMain.pList.strLeftTitle;
			}
			else if (selectedInfo.nNo == 1)
			{
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", selectedInfo.strValue)); //$NON-NLS-1$
				SnpItem.btListType = (byte) pMain.pList.btListType;
				SnpItem.strGetItemId = selectedInfo.strItemId;
				index = 1;
			}
			else if (selectedInfo.nNo == 2)
			{
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", selectedInfo.strValue)); //$NON-NLS-1$
				SnpItem.btListType = (byte) pMain.pList.btListType;
				SnpItem.strGetItemId = selectedInfo.strItemId;
				index = 2;
			}
			// index follows the selected item number (1 or 2), otherwise 0
			pMain.m_msRhapsodyComm.PlayTrackHold(SnpItem, (byte) index, pMain.g_trackInfo);
			break;
		// StationList
		case 2:
			noti = String.format("%s Radio", selectedInfo.strValue); //$NON-NLS-1$
			pMain.ShowNotiPage(2, String.format("Starting\n%s.", noti)); //$NON-NLS-1$
			SnpItem.btListType = (byte) pMain.pList.btListType;
			SnpItem.strGetItemId = selectedInfo.strItemId;
			SnpItem.strLeftTitle = selectedInfo.strValue;
			pMain.m_msRhapsodyComm.PlayRadioTrackHold(SnpItem, pMain.g_trackInfo);
			break;
		// MyPlaylist Track	
		case 3:
			pMain.ShowNotiPage(2, String.format("Starting\n%s.", selectedInfo.strValue)); //$NON-NLS-1$
			SnpItem.btListType = (byte) pMain.pList.btListType;
			SnpItem.strPlaylistId = selectedInfo.strItemId;
			SnpItem.strLeftTitle = selectedInfo.strValue;
			pMain.m_msRhapsodyComm.MyPlaylistsListHold(SnpItem, (byte) 0, pMain.g_trackInfo);
			break;
		// Library
		case 4:
			pMain.ShowNotiPage(2, String.format("Starting\n%s.", selectedInfo.strValue)); //$NON-NLS-1$
			SnpItem.btListType = (byte) pMain.pList.btListType;
			// For list type 2 the request carries the list's album id instead of the row id.
			// RemoveFromLibraryRhapsody does the same.
			if (pMain.pList.btListType != 2)
			{
				SnpItem.strGetItemId = selectedInfo.strItemId;
			}
			else
			{
				SnpItem.strGetItemId = pMain.pList.strAlbumId;
			}
			SnpItem.strLeftTitle = selectedInfo.strValue;
			SnpItem.nCurrentItemIndex = selectedInfo.nNo;
			pMain.m_msRhapsodyComm.MyLibraryListHold(SnpItem, (byte) 0, pMain.g_trackInfo);
			break;
		}

		// Only the invalid playback session code gets its own page (309). Every other failure goes
		// to the generic TCP error page.
		if (pMain.m_Ret.bIsError)
		{
			if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_INVALID_PLAYBACK_SESSION_EXCEPTION, pMain.m_Ret.Code))
			{
				pMain.ShowRhapsodyNotiPage(309);
			}
			else
			{
				pMain.ShowNotiTCPRevError();
			}
		}
		else
		{
			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
		}
	}

	private void addToLibraryRhapsody(ClassSNP2BrowserInfo selectedInfo) throws Exception
	{
		log.print("addToLibraryRhapsody()");

		log.print("*--- pMain.pList.nTopListItemNo = " + pMain.pList.nTopListItemNo);

		String noti = ""; //$NON-NLS-1$
		SNP2_ITEM_LIST SnpItem = new SNP2_ITEM_LIST();

		switch (pMain.pList.nTopListItemNo)
		{
		case 0:
			if (selectedInfo.nNo == -1)
			{
				noti = "This radio station has been added\nto your library."; //$NON-NLS-1$
			}
			else
			{
				noti = "This Track has been added to\nyour library."; //$NON-NLS-1$
			}

			SnpItem.btListType = (byte) pMain.pList.btListType;
			SnpItem.strGetItemId = selectedInfo.strItemId;
			pMain.m_msRhapsodyComm.AddToLibrary(SnpItem);
			break;
		case 1:
			noti = "This Track has been added to your library."; //$NON-NLS-1$
			// Track list types 4, 10 and 15 are all sent as type 4. Any other type throws, and the
			// caller handles the exception.
			switch (pMain.pList.btListType)
			{
			case 4:
			case 10:
			case 15:
				SnpItem.btListType = 4;
				SnpItem.strGetItemId = selectedInfo.strItemId;
				pMain.m_msRhapsodyComm.AddToLibrary(SnpItem);
				break;
			default:
				throw new Exception("This item is no Track.");
			}
			break;
		case 2:
			noti = "Station has been added to your library."; //$NON-NLS-1$

			SnpItem.btListType = (byte) pMain.pList.btListType;
			SnpItem.strGetItemId = selectedInfo.strItemId;
			SnpItem.strLeftTitle = selectedInfo.strValue;
			// The second RadioListHold argument picks the operation. It is 2 here, 1 in
			// RemoveFromLibraryRhapsody and 3 in AddToFavoritesRhapsody.
			pMain.m_msRhapsodyComm.RadioListHold(SnpItem, (byte) 2);
			break;
		}

		if (pMain.m_Ret.bIsError)
		{
			pMain.ShowNotiTCPRevError();
			return;
		}
		else
		{
			Hashtable<String, Object> mNoti = new Hashtable<String, Object>();
			mNoti.put("nTimeOut", 3000); //$NON-NLS-1$
			mNoti.put("notiType", 11); //$NON-NLS-1$
			mNoti.put("title", "Confirmation"); //$NON-NLS-1$ //$NON-NLS-2$
			mNoti.put("content", noti); //$NON-NLS-1$

			pMain.ShowNotiPage(mNoti);
		}
		
		log.print("addToLibraryRhapsody() - end");
	}

	/**
	 * Removes the selected station, playlist or library item. Top lists 0 and 1 return without
	 * sending anything or showing a message.
	 */
	private void RemoveFromLibraryRhapsody(ClassSNP2BrowserInfo selectedInfo) throws Exception
	{
		log.print("RemoveFromLibraryRhapsody()"); //$NON-NLS-1$
		log.print("*--- pMain.pList.nTopListItemNo = " + pMain.pList.nTopListItemNo); //$NON-NLS-1$

		String noti = ""; //$NON-NLS-1$
		SNP2_ITEM_LIST SnpItem = new SNP2_ITEM_LIST();

		switch (pMain.pList.nTopListItemNo)
		{
		case 0:
			return;
		case 1:
			return;
		case 2:
			noti = "Station has been removed from your library.";
			SnpItem.btListType = (byte) pMain.pList.btListType;
			SnpItem.strGetItemId = selectedInfo.strItemId;
			SnpItem.strLeftTitle = selectedInfo.strValue;
			pMain.m_msRhapsodyComm.RadioListHold(SnpItem, (byte) 1);
			break;
		case 3:
			noti = "Playlist has been removed from your library.";
			SnpItem.btListType = (byte) pMain.pList.btListType;
			SnpItem.strPlaylistId = selectedInfo.strItemId;
			// MyPlaylistsListHold takes 0 to play a playlist, 1 to remove it and 2 to remove a
			// track from it.
			pMain.m_msRhapsodyComm.MyPlaylistsListHold(SnpItem, (byte) 1, null);
			break;
		case 4:
			SnpItem.strGetItemId = selectedInfo.strItemId;
			// Only list types 0 (artist) and 2 (track) set a message. Any other type keeps the row
			// id and leaves the confirmation text empty.
			switch (pMain.pList.btListType)
			{
			case 0:
				noti = "Artist has been removed from your library.";
				break;
			case 2:
				noti = "Track has been removed from your library.";
				SnpItem.strGetItemId = pMain.pList.strAlbumId;
				break;
			}

			SnpItem.btListType = (byte) pMain.pList.btListType;
			SnpItem.strLeftTitle = selectedInfo.strValue;
			SnpItem.nCurrentItemIndex = selectedInfo.nNo;
			pMain.m_msRhapsodyComm.MyLibraryListHold(SnpItem, (byte) 1, pMain.g_trackInfo);
			break;
		}

		if (pMain.m_Ret.bIsError)
		{
			pMain.ShowNotiTCPRevError();
			return;
		}
		else
		{
			// The row is dropped from the shown list only after the server reports success, so a
			// failed remove leaves the list unchanged.
			DeleteItem(selectedInfo);
			Hashtable<String, Object> mNoti = new Hashtable<String, Object>();
			mNoti.put("nTimeOut", 3000); //$NON-NLS-1$
			mNoti.put("notiType", 11); //$NON-NLS-1$
			mNoti.put("title", "Confirmation"); //$NON-NLS-1$ //$NON-NLS-2$
			mNoti.put("content", noti); //$NON-NLS-1$
			pMain.ShowNotiPage(mNoti);
		}
		
		log.print("RemoveFromLibraryRhapsody() - end");
	}

	/**
	 * Removes the album of the current list, using the list's album id and title rather than a
	 * selected row.
	 */
	private void RemoveFromAlbumLibraryRhapsody() throws Exception
	{
		log.print("RemoveFromAlbumLibraryRhapsody()");
		
		
		SNP2_ITEM_LIST SnpItem = new SNP2_ITEM_LIST();
		SnpItem.btListType = 1;
		SnpItem.strGetItemId = pMain.pList.strAlbumId;
		SnpItem.strLeftTitle = pMain.pList.strLeftTitle;

		// MyLibraryListHold takes 0 to play and 1 to remove.
		pMain.m_msRhapsodyComm.MyLibraryListHold(SnpItem, (byte) 1, null);
		if (pMain.m_Ret.bIsError)
		{
			pMain.ShowNotiTCPRevError();
			return;
		}
		else
		{
			Hashtable<String, Object> mNoti = new Hashtable<String, Object>();
			mNoti.put("nTimeOut", 3000);
			mNoti.put("notiType", 11);
			mNoti.put("title", "Confirmation");
			mNoti.put("content", "Album has been removed from your library.");
			pMain.ShowNotiPage(mNoti);
			pMain.nNotiPage = 324;
		}
		
		log.print("RemoveFromAlbumLibraryRhapsody() - end");
	}

	
	private void AddToFavoritesRhapsody(ClassSNP2BrowserInfo selectedInfo)	throws Exception
	{		
		log.print("AddToFavoritesRhapsody()"); //$NON-NLS-1$
		log.print("*--- pMain.pList.nTopListItemNo = " + pMain.pList.nTopListItemNo); //$NON-NLS-1$
		
		String noti = ""; 
		SNP2_ITEM_LIST SnpItem = new SNP2_ITEM_LIST();

		switch(pMain.pList.nTopListItemNo)
		{
		case 0:
			return;
		case 1:
			return;
		case 2:
			SnpItem.btListType = (byte)pMain.pList.btListType;
			SnpItem.strGetItemId = selectedInfo.strItemId;
			SnpItem.strLeftTitle = selectedInfo.strValue;
			pMain.m_msRhapsodyComm.RadioListHold(SnpItem,(byte)3);
			break;
		}

		if (pMain.m_Ret.bIsError)
		{
			// An "already in favorites" error gets a message built from pMain.SelectedInfo. Other
			// errors go to the generic error page.
			if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE, pMain.m_Ret.Code))
			{
				noti = pMain.SelectedInfo.strValue + "\nis already in your Favorites List.";
				pMain.ShowNotiPage(noti, false);
			}
			else 
			{
				pMain.ShowNotiTCPRevError();
			}

		}
		else 
		{
			Hashtable<String, Object> mNoti = new Hashtable<String, Object>();
			mNoti.put("nTimeOut", 3000); //$NON-NLS-1$
			mNoti.put("notiType", 11); //$NON-NLS-1$
			mNoti.put("title", "Confirmation"); //$NON-NLS-1$ //$NON-NLS-2$
			noti = "Station has been added\nto Favorites.";
			mNoti.put("content", noti); //$NON-NLS-1$
			
			pMain.ShowNotiPage(mNoti);
		}
		
		log.print("AddToFavoritesRhapsody() - end"); //$NON-NLS-1$
	}
	
	private void AddToPlaylistRhapsody(ClassSNP2BrowserInfo selectedInfo) throws Exception
	{
		log.print("AddToPlaylistRhapsody()"); //$NON-NLS-1$
		log.print("AddToPlaylistRhapsody() - end"); //$NON-NLS-1$
	}

	private void RemoveFromPlaylistRhapsody(ClassSNP2BrowserInfo selectedInfo) throws Exception
	{
		log.print("RemoveFromPlaylistRhapsody()"); //$NON-NLS-1$
		log.print("*--- pMain.pList.nTopListItemNo = " + pMain.pList.nTopListItemNo); //$NON-NLS-1$
		
		SNP2_ITEM_LIST SnpItem = new SNP2_ITEM_LIST();

		switch(pMain.pList.nTopListItemNo)
		{
		case 0:
			return;
		case 1:
			return;
		case 2:
			return;

		case 3:
			SnpItem.btListType = (byte)pMain.pList.btListType;
			// The playlist id comes from the open list, and the item id names the track to take
			// out of it (operation 2).
			SnpItem.strPlaylistId = pMain.pList.strPlaylistId;
			SnpItem.strGetItemId = selectedInfo.strItemId;
			pMain.m_msRhapsodyComm.MyPlaylistsListHold(SnpItem, (byte)2, null);
			break;
		}

		if (pMain.m_Ret.bIsError)
		{			
			pMain.ShowNotiTCPRevError();
			return;
		}
		else 
		{
			DeleteItem(selectedInfo);
			pMain.closeNotif(1000);
			
		}
		
		log.print("RemoveFromPlaylistRhapsody() - end"); //$NON-NLS-1$
	}

	
	
	/**
	 * Function : VTuner Play
	 */

	private void menuVTunerOther(int type)
	{
		log.print(String.format("menuVTunerOther(%d)", type)); //$NON-NLS-1$

		try
		{	
			pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
			pMain.SelectedInfo.strShowOnDemandId 	= pMain.pList.strShowOnDemandId;
			pMain.SelectedInfo.strShowOnDemandName 	= pMain.pList.strShowOnDemandName;
			
			switch (type)
			{
			case 1:
				// When the entry is already a player, no request is sent, and the m_Ret check
				// below reads the last stored result.
				if (!pMain.SelectedInfo.isPlayer)
				{
					pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", pMain.SelectedInfo.strValue)); //$NON-NLS-1$
					pMain.m_msVTunerComm.playVTunerHold(null, pMain.SelectedInfo, 0, 1);
					pMain.closeNotif(1000);
				}
				if (pMain.m_Ret.bIsError)
				{
					// Changes the title and message before calling the generic error page, so that
					// page shows the station-specific text.
					if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PLAYER_SERVICE_ERROR, pMain.m_Ret.Code))
					{
						pMain.m_Ret.strTitle = "Station Unavailable"; //$NON-NLS-1$
						pMain.m_Ret.strMsg = String.format("%s\nis currently unavailable.", pMain.SelectedInfo.strValue); //$NON-NLS-1$
					}
					pMain.ShowNotiTCPRevError();
				}
				else
				{
					pMain.closeNotif(1000);
					pMain.ShowNowPlayingPage(true);
				}
				break;
			case 2:
				// The third argument is 1 here and 0 for playing, which makes this the
				// add-to-favorites request.
				pMain.m_msVTunerComm.playVTunerHold(null, pMain.SelectedInfo,
						1, 1);
				if (!pMain.m_Ret.bIsError)
				{
					pMain.ShowVTunerNotiPage(402, 
											 String.format("%s\nhas been added to your Favorites List.",
											 pMain.SelectedInfo.strValue));
				}
				else if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE, pMain.m_Ret.Code))
				{
					pMain.ShowVTunerNotiPage(403, pMain.SelectedInfo.strValue);
				}
				else
				{
					pMain.ShowNotiTCPRevError();
				}
				break;
			case 3:
				pMain.closeNotif(1000);
				break;
			}
		}
		/* ********************** */
		/* ERROR CATCH		  */
		/* ********************** */
		catch (Exception e)
		{
			log.print("menuVTunerOther() error : " + e); //$NON-NLS-1$
			pMain.ShowNotiPage(e.getMessage(), true);
		}
		finally
		{
			log.print(String.format("menuVTunerOther(%d) - end", type)); //$NON-NLS-1$
		}
	}
	
	
	/**
	 * Function : SiriusXM Play
	 */
	private void menuSiriusXMClicked(ClassSNP2BrowserInfo selectedInfo)
	{
		boolean bA2D = false;
		log.print("menuSiriusXMClicked()");
		
		try
		{			
			log.print("ubActivity.nPageDetail = " + nPageDetail);
			
			switch(nPageDetail)
			{
			case 501:
				{
					pMain.pList.btListType = 3;
					pMain.pList.nStartIndex = 0;
					// Asks for up to 1000 items from index 0 in one request.
					pMain.pList.nListGetCount = 1000;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = selectedInfo.strItemId;
					pMain.pList.strGetItemName = selectedInfo.strValue;
					pMain.pList.strLeftTitle = selectedInfo.strValue;
					pMain.pList.nCurrentItemIndex = selectedInfo.nNo;
					pMain.pList.nPageDetail = 502;
					
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				}
				break;
			case 503:
				// An item number outside 0 to 3 leaves nPageDetail unchanged, so the same page is
				// shown again.
				switch (selectedInfo.nNo)
				{
				case 0:		// View All Channels
					pMain.pList.btListType = 4;
					pMain.pList.nPageDetail = 504;
					break;
				case 1:		// View All Shows By Channel
					pMain.pList.strLeftTitle = "Shows By Channel";
					pMain.pList.btListType = 5;
					pMain.pList.nPageDetail = 505;
					break;
				case 2:		// View All Shows By Category
					pMain.pList.strLeftTitle = "Shows By Category";
					pMain.pList.btListType = 6;
					pMain.pList.nPageDetail = 505;
					break;
				case 3:		// View All Shows By Show Name
					pMain.pList.strLeftTitle = "All Shows by Show Name";
					pMain.pList.btListType = 7;
					pMain.pList.btShowListType = 0; 	// Acts to indicate Show by name
					pMain.pList.nPageDetail = 506;
					break;
				}
				
				pMain.pList.nSelectType = 0;
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;
				
			case 504:
				switch(selectedInfo.btType)
				{
				// Channels
				case 0:
					playSiriusXM(selectedInfo, bA2D);
					break;
				// Shows
				case 1:
					playSiriusXM(selectedInfo, bA2D);
					break;
					
				case 2:
					pMain.ShowFavoritesBrowserPage(504);
					break;	
				}
				break;
			case 505:
				// btShowListType records how the shows were reached: 0 by name (set on page 503),
				// 1 by channel, 2 by category.
				switch(pMain.pList.btListType)
				{
				case 5:
					pMain.pList.btShowListType =  1;
					break;
				case 6:
					pMain.pList.btShowListType =  2;
					break;
				}
				pMain.pList.btListType 		= 8;
				pMain.pList.nSelectType 	= 0;
				pMain.pList.strGetItemId 	= selectedInfo.strItemId;
				pMain.pList.strGetItemName  = selectedInfo.strValue;
				pMain.pList.nCurrentItemIndex = selectedInfo.nNo;
				pMain.pList.nPageDetail 	= 506;
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;
				
			case 506:
				// Type 9 lists the shows' episodes on page 504. Type 8 on page 506 lists the shows
				// under a channel or category.
				pMain.pList.btListType 		= 9;
				pMain.pList.nSelectType 	= 0;
				pMain.pList.strGetItemId 	= selectedInfo.strItemId;
				pMain.pList.strGetItemName  = selectedInfo.strValue;
				pMain.pList.nCurrentItemIndex = selectedInfo.nNo;
				pMain.pList.nPageDetail 	= 504;
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;
			}			
		}
		/* ********************** */
		/* ERROR CATCH		  */
		/* ********************** */
		catch (Exception e)
		{
			log.print("menuSiriusXMClicked() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
		}
	}
	
	/**
	 * Starts SiriusXM playback of a channel or show and shows the result. A request is sent only
	 * while nPageDetail is 504. On any other page no call is made, and the m_Ret check below reads
	 * the result of whatever call last set it.
	 */
	private void playSiriusXM(ClassSNP2BrowserInfo selectedInfo, boolean bA2D) throws Exception
	{
		pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", selectedInfo.strValue)); //$NON-NLS-1$
		pMain.pList.nCurrentItemIndex = selectedInfo.nNo;

		SNP2_ITEM_LIST SnpItem = new SNP2_ITEM_LIST();
		if (nPageDetail == 504)
		{
			switch (selectedInfo.btType)
			{
			case 0: // Channel
				SnpItem.strChannelId =  selectedInfo.strItemId;
				break;
			case 1:	// Show
				SnpItem.strShowId = selectedInfo.strItemId;
				// A show is sent with its own id plus the channel id and access key carried in
				// strEtc1 and strEtc2. A channel needs only its id.
				SnpItem.strChannelId = selectedInfo.strEtc1;
				SnpItem.strAccessControlKey = selectedInfo.strEtc2;
				break;
			}

			// menuSiriusXMClicked always passes false, so from there PlayTrack is the branch
			// taken.
			if(bA2D == false)
			{
				pMain.m_msSiriusXMComm.PlayTrack(selectedInfo.btType, SnpItem,null);		
			}
			else
			{
				pMain.m_msSiriusXMComm.PlayToNewChannel(selectedInfo.btType, SnpItem,null);
			}
		}


		if (pMain.m_Ret.bIsError)
		{
			// Waits 700 ms before replacing the "Connecting to" notice with the error page.
			Thread.sleep(700);
			if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_BEING_USED_BY_OTHERS, pMain.m_Ret.Code))
			pMain.ShowNotiPage ("You are logged in elsewhere.", true);
			else if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_SERVICE_NEW_CHANNEL_PAUSED_STATE, pMain.m_Ret.Code))
				pMain.ShowSiriusXMNotiPage(502);
			else if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_UNABLE_TO_DECRYPT_TOKEN_DATA, pMain.m_Ret.Code))
				pMain.ShowSiriusXMNotiPage(504);
			else
				pMain.ShowNotiTCPRevError();	

		}
		else
		{
			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
		}

	}
	
}
