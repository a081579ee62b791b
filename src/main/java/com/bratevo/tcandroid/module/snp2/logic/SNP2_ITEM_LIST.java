/*
 * Keeps the browse state of the list screen being shown, plus a stack of snapshots of the levels
 * above it. Going into a level calls AddHistory, which copies most live fields into a History
 * entry, appends it and writes the current item index into the entry one level up. Going back
 * reads the entry at index nDepth-2 (floored at 0), copies it into the live fields, and
 * RemoveHistory pops the newest entry. The Get methods read that same entry without changing
 * anything, and clear returns to the starting state.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class SNP2_ITEM_LIST {
	private static final Logger log = new Logger(SNP2_ITEM_LIST.class.getSimpleName(), Logger.Levels.DEBUG);
	
	/**
	 * Selection codes stored in nSelectType; the values are not consecutive, 2 is not used, and
	 * nothing in this class reads them.
	 */
	public final static int SELECT_TYPE_GOIN			= 0;
	public final static int SELECT_TYPE_GOBACK			= 1;
	public final static int SELECT_TYPE_GOBACK_FROM_NOWPLAYING = 3;
	public final static int SELECT_TYPE_ADDITEM_UP		= 4;
	public final static int SELECT_TYPE_ADDITEM_DOWN	= 5;
	
	public final static int SELECT_TYPE_INSERT_ITEM		= 6;
	
	public int nSelectType = SELECT_TYPE_GOIN;
	
	/**
	 * Current list level; the history helpers map it to entry nDepth-2, so depth 3 reads
	 * arrHistory index 1 and depths 0 to 2 all read index 0.
	 */
	public int nDepth = 0;
	/**
	 * nStartIndex, nListGetCount and nListCount are not saved in History, so going back leaves
	 * them at whatever values they last held.
	 */
	public int nStartIndex = 0;
	public int nListGetCount = 30;		// count
	
	/**
	 * Starts as "0", not empty, and clear puts "0" back.
	 */
	public String strGetItemId     		= "0";
	public String strGetItemName     	= "";
	public int nCurrentItemIndex = 0;
	
	public int nListTotalCount = 0;
	public int nListCount = 0;
	/**
	 * Default of 50 matches the value GetBeforePageDetail returns when the history is empty.
	 */
	public int nPageDetail = 50;
	
	public byte btListType          = 0;
	public String strStorageDeviceId    = "";
	public String strParentItemId       = "";
	
	public byte btSortType          = 0;
	public String strSearchKeyword		= "";
	public byte btCreateNewStationListType 	= 0;
	public byte btCreateNewStationListTypeRes 	= 0;
	
	public int nArtistCnt = 0;
	public byte btFlingSearchType 	= 0;
	public int nArtistId = 0;
	public int nAlbumId = 0;
	public int nGenreId = 0;
	public int nComposerId = 0;
	public int nPlaylistId = 0;
	public byte btAlphaIndexFlag = 0;
	public String strAlphaIndexChars	= "";
	/**
	 * This list is never copied into History; only clear empties it.
	 */
	public ArrayList<Integer> arrAlphaIndexCharsCnt = new ArrayList<Integer>();
	
	public byte btAddPlaylistType 	= 0;
	
	/**
	 * Saved and restored with each History entry, and reset to 5 by clear.
	 */
	public int nGoBackPage = 5;
	
	public byte btPlaylistType = 0;	
	public String strArtworkURL    = "";
	public String strArtistId		= "";
	public String strArtistName	= "";
	public String strAlbumId       ="";
	public String strPlaylistId    ="";
	public String strGenreId		= "";
	
	public int nTopListItemNo = 0;
	
	public byte btkeepPlayType = 0;
	public String strStationId		= "";
	public String strTitleLocation	= "";
	public String strStationName	= "";
	public String strSelectedItemUrl				="";
	public String strSelectedItemBackupUrl		= "";  
	
	public String strShowOnDemandId			= "";
	public String strShowOnDemandName	= "";
	
	/**
	 * The stream fields and the episode fields below are neither reset by clear nor kept in
	 * History.
	 */
	public String strStreamStation    = "";
	public String strStreamLogo    = "";
	public String strStreamURL       ="";
	public String strStreamMime    ="";
	public String strStreamQuality		= "";
	
	public String strShowEpisodeId    ="";
	public String strShowEpisodeName    ="";
	/**
	 * Starts at -1, and clear restores -1 rather than 0.
	 */
	public int nSubListType = -1;
	
	public String strStationInfo = "";
	public String strShowName = "";
	
	/**
	 * btFavoSortType through strFolderName are also left alone by clear and by History.
	 */
	public byte btFavoSortType 	= 0;
	public String strShowId		= "";
	public String strChannelId		= "";
	public String strAccessControlKey = "";
	
	public byte btShowListType = 0;
	
	public String strPCUserName = "";
	public String strPCPassword = "";
	public String strFolderName 	= "";
	
	public int nNumberOfFans = 0;
	public byte btIsExistInMyLibrary = 0;
	
	public byte btAlbumtype = 0;
	
	public String strPlaylistName ="";	
	public String strCreatorId		= "";
	public String strCreatorName	= "";
	public String strParentItemName = "";	
	
	public boolean bIsAnotherUser = false;

	public String strTopTitle = "";
	public String strLeftTitle = "";

	/**
	 * nTemp, nListNo and nBeforeListNo are likewise untouched by clear and History.
	 */
	public int nTemp = 0;
	
	/**
	 * Items of the current list; History does not save them, so setGobackData leaves the deeper
	 * level's items here.
	 */
	public ArrayList <SNP2_ITEM> rows = new ArrayList <SNP2_ITEM>();
	/**
	 * One entry per AddHistory, newest last; RemoveHistory and SetLeftTitle index it from the end,
	 * the other helpers index it by nDepth-2.
	 */
	public ArrayList <History> arrHistory = new ArrayList <History>();
	
	public int nListNo = 0;
	public int nBeforeListNo = 0;
	
	/**
	 * Snapshot of the live fields for one level. It is a non-static inner class, so each instance
	 * needs an enclosing list, for example list.new History(). It lacks the paging counts, rows,
	 * artwork, stream and show-on-demand fields. nListTotalCount is stored here but is read back
	 * only by GetBeforeListTotalCount.
	 */
	public class History
	{
		public int nDepth = 0;								//current depth(list level)
		public String strGetItemId	= "0";					//parent item id
		public String strGetItemName	= "";			//parent item name
		public int nCurrentItemIndex = 0;					//current item index
		public int nListTotalCount = 0;						//total item count
		public int nPageDetail = 50;
		
		//Fling Type
		public byte btListType	= 0;
		public String strStorageDeviceId	= "";
		public String strParentItemId	= "";
		
		public byte btSortType 	= 0;
		public String strSearchKeyword		= "";
		public byte btCreateNewStationListType 	= 0;
		public byte btCreateNewStationListTypeRes 	= 0;
		
		public int nArtistCnt = 0;
		public byte btFlingSearchType 	= 0;
		public int nArtistId = 0;
		public int nAlbumId = 0;
		public int nGenreId = 0;
		public int nComposerId = 0;
		public int nPlaylistId = 0;
		public byte btAlphaIndexFlag = 0;
		public String strAlphaIndexChars	= "";
		
		public byte btAddPlaylistType 	= 0;
		
		public byte btPlaylistType 	= 0;
		public String strArtistId		= "";
		public String strArtistName	= "";
		public String strAlbumId       ="";
		public String strPlaylistId    ="";
		public String strGenreId		= "";
		
		public int nTopListItemNo = 0;
		
		public byte btkeepPlayType = 0;	//station type
		public String strStationId		= "";
		public String strTitleLocation	= "";
		public String strStationName	= "";
		public String strSelectedItemUrl				="";
		public String strSelectedItemBackupUrl		= "";
		
		public byte btShowListType = 0;
		public int nNumberOfFans = 0;
		public byte btIsExistInMyLibrary = 0;
		
		public byte btAlbumtype = 0;
		
		public String strPlaylistName ="";	
		public String strCreatorId		= "";
		public String strCreatorName	= "";
		public String strParentItemName = "";	
		
		public boolean bIsAnotherUser = false;

		public String strTopTitle = "";
		public String strLeftTitle = "";
		public int nGoBackPage = 5;
		
	}
		
	/**
	 * Copies the live fields into a new entry, appends it, and then calls UpdateCurrentItemIndex.
	 * Because the append happens first, the list is not empty when that call runs, but nDepth-2
	 * must still be below the new size or get throws IndexOutOfBoundsException. Example: with two
	 * entries and nDepth 3, the new entry goes to index 2 and index 1 receives the current item
	 * index. Strings are shared by reference, which works because Java strings cannot change.
	 */
	public void AddHistory() //현재 정보를 history에 add한 뒤 상위 page의 index를 update한다.
	{
		
		log.print("AddHistory()-----------------------------");
		
		History his = new History();		
		his.nDepth = this.nDepth;	
		his.strGetItemId = this.strGetItemId;
		his.strGetItemName = this.strGetItemName;
		his.nCurrentItemIndex = this.nCurrentItemIndex;
		his.nListTotalCount = this.nListTotalCount;
		his.nPageDetail = this.nPageDetail;
		
		log.print(String.format("his.nDepth = %d", his.nDepth));
		log.print(String.format("his.nCurrentItemIndex = %d", his.nCurrentItemIndex));
		log.print(String.format("his.nListTotalCount = %d", his.nListTotalCount));
		log.print(String.format("his.nPageDetail = %d", his.nPageDetail));
		
		his.btListType = this.btListType;
		his.strStorageDeviceId = this.strStorageDeviceId;
		his.strParentItemId = this.strParentItemId;
		
		log.print(String.format("his.btListType = %d", his.btListType));
		
		his.btSortType = this.btSortType;
		his.strSearchKeyword = this.strSearchKeyword;
		his.btCreateNewStationListType = this.btCreateNewStationListType;
		his.btCreateNewStationListTypeRes = this.btCreateNewStationListTypeRes;
		
		his.nArtistCnt = this.nArtistCnt;
		his.btFlingSearchType = this.btFlingSearchType;
		his.nArtistId = this.nArtistId;
		his.nAlbumId = this.nAlbumId;
		his.nGenreId = this.nGenreId;
		his.nComposerId = this.nComposerId;
		his.nPlaylistId = this.nPlaylistId;
		his.btAlphaIndexFlag = this.btAlphaIndexFlag;
		his.strAlphaIndexChars = this.strAlphaIndexChars;
		
		his.btAddPlaylistType = this.btAddPlaylistType;
		his.btPlaylistType = this.btPlaylistType;
		his.strArtistId = this.strArtistId;
		his.strArtistName = this.strArtistName;
		his.strAlbumId = this.strAlbumId;
		his.strPlaylistId = this.strPlaylistId;
		his.strGenreId = this.strGenreId;
		
		his.nTopListItemNo = this.nTopListItemNo;
		
		his.btkeepPlayType = this.btkeepPlayType;	//station type
		his.strTopTitle = this.strTopTitle; //상위 화면 타이틀 정보
		his.strLeftTitle = this.strLeftTitle; //상위 화면 타이틀 정보
		his.strStationId = this.strStationId;
		his.strTitleLocation = this.strTitleLocation;
		his.strStationName = this.strStationName;		
		his.strSelectedItemUrl = this.strSelectedItemUrl;
		his.strSelectedItemBackupUrl = this.strSelectedItemBackupUrl;
				
		his.btShowListType = this.btShowListType;
		
		his.nNumberOfFans = this.nNumberOfFans;
		his.btIsExistInMyLibrary = this.btIsExistInMyLibrary;
		
		his.btAlbumtype = this.btAlbumtype;
		
		his.strPlaylistName = this.strPlaylistName;
		his.strCreatorId = this.strCreatorId;
		his.strCreatorName = this.strCreatorName;
		his.strParentItemName = this.strParentItemName;
		
		his.bIsAnotherUser = this.bIsAnotherUser;
		his.nGoBackPage = this.nGoBackPage;
		
		arrHistory.add(his);
		
		UpdateCurrentItemIndex();	//상위에 대한 current index update
		
		log.print("AddHistory()----------------------------- end");
	}
	
	/**
	 * Writes the live nCurrentItemIndex into the entry at nDepth-2, floored at 0. Example: with
	 * nDepth 4 it updates index 2. With nDepth 1 it updates index 0, which is the entry just
	 * appended when the history holds only one.
	 */
	public void UpdateCurrentItemIndex() //상위 화면의 depth을 받아서 index를 넣는다.
	{
		int nBeforDepth = this.nDepth-2;
		if (nBeforDepth < 0)
			nBeforDepth = 0;
		
		History his = arrHistory.get(nBeforDepth);		
		his.nCurrentItemIndex = this.nCurrentItemIndex;
		
		log.print("상위 depth의 nCurrentItemIndex = " + his.nCurrentItemIndex);
	}
	
	/**
	 * Pops the newest entry without restoring any live field; on an empty list remove(-1) throws
	 * IndexOutOfBoundsException, so an earlier AddHistory must have run.
	 */
	public void RemoveHistory() //remove 현재 depth의 정보를 history의 depth의 remove한다.
	{
		log.print("RemoveHistory()-----------------------------");
		
		log.print("before History Cnt = " + arrHistory.size());
		arrHistory.remove(arrHistory.size()-1);
		
		log.print("current History Cnt = " + arrHistory.size());
		
		log.print("RemoveHistory()----------------------------- end");
	}
	
	/**
	 * Changes only the newest entry's left title; with an empty history get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public void SetLeftTitle() //add후 골라진 아이템의 left title을 넣어줌
	{
		History his = arrHistory.get(arrHistory.size()-1);
		his.strLeftTitle = this.strLeftTitle;
	}
	
	/**
	 * Copies the entry at nDepth-2 back into the live fields and sets nDepth to that entry's depth
	 * minus one. nListTotalCount is not restored, and the history list itself is not changed.
	 * Example: nDepth 3 reads index 1, and if that entry holds depth 2, nDepth becomes 1.
	 */
	public void setGobackData() //goback하기전에 역순하면서 history에 넣어놓았던 정보를 뒤져서 가져온다.
	{
		int nBeforDepthIndex = this.nDepth-2;
		if (nBeforDepthIndex < 0)
			nBeforDepthIndex = 0;
		History his = arrHistory.get(nBeforDepthIndex);
		
		this.nDepth = his.nDepth - 1;
		this.strGetItemId   = his.strGetItemId; 
		this.strGetItemName   = his.strGetItemName;	
		this.nCurrentItemIndex = his.nCurrentItemIndex;
		this.nPageDetail = his.nPageDetail;
		this.btListType = his.btListType;
		this.strStorageDeviceId = his.strStorageDeviceId;
		this.strParentItemId = his.strParentItemId;
		
		this.btSortType = his.btSortType;
		this.strSearchKeyword = his.strSearchKeyword;
		this.btCreateNewStationListType = his.btCreateNewStationListType;
		this.btCreateNewStationListTypeRes = his.btCreateNewStationListTypeRes;
		
		this.nArtistCnt = his.nArtistCnt;
		this.btFlingSearchType = his.btFlingSearchType;
		this.nArtistId = his.nArtistId;
		this.nAlbumId = his.nAlbumId;
		this.nGenreId = his.nGenreId;
		this.nComposerId = his.nComposerId;
		this.nPlaylistId = his.nPlaylistId;
		this.btAlphaIndexFlag = his.btAlphaIndexFlag;
		this.strAlphaIndexChars = his.strAlphaIndexChars;
		
		this.btAddPlaylistType = his.btAddPlaylistType;
		this.btPlaylistType = his.btPlaylistType;
		this.strArtistId = his.strArtistId;
		this.strArtistName = his.strArtistName;
		this.strAlbumId = his.strAlbumId;
		this.strPlaylistId = his.strPlaylistId;
		this.strGenreId = his.strGenreId;
		
		this.nTopListItemNo = his.nTopListItemNo;
		
		this.btkeepPlayType = his.btkeepPlayType;	//station type
		this.strStationId = his.strStationId;
		this.strTitleLocation = his.strTitleLocation;
		this.strStationName = his.strStationName;
		this.strSelectedItemUrl = his.strSelectedItemUrl;
		this.strSelectedItemBackupUrl = his.strSelectedItemBackupUrl;

		this.btShowListType = his.btShowListType;
		this.nNumberOfFans = his.nNumberOfFans;
		this.btIsExistInMyLibrary = his.btIsExistInMyLibrary;
		
		this.btAlbumtype = his.btAlbumtype;
		
		this.strPlaylistName = his.strPlaylistName;
		this.strCreatorId = his.strCreatorId;
		this.strCreatorName = his.strCreatorName;
		this.strParentItemName = his.strParentItemName;
		
		this.bIsAnotherUser = his.bIsAnotherUser;
		
		this.strTopTitle = his.strTopTitle;
		this.strLeftTitle = his.strLeftTitle;	
		this.nGoBackPage = his.nGoBackPage;
	}
	
	/**
	 * Fills a caller-supplied History with the same values setGobackData would restore, including
	 * depth minus one, but leaves the live fields and the list unchanged; nListTotalCount is not
	 * copied into it.
	 */
	public void getBeforeListData(History historyTemp) //history에 넣어놓았던 상위 depth의 정보를 historyTemp에 복사한다.
	{
		int nBeforDepthIndex = this.nDepth-2;
		if (nBeforDepthIndex < 0)
			nBeforDepthIndex = 0;
		History his = arrHistory.get(nBeforDepthIndex);
		
		historyTemp.nDepth = his.nDepth - 1;
		historyTemp.strGetItemId   = his.strGetItemId; 
		historyTemp.strGetItemName   = his.strGetItemName;	
		historyTemp.nCurrentItemIndex = his.nCurrentItemIndex;
		historyTemp.nPageDetail = his.nPageDetail;
		historyTemp.btListType = his.btListType;
		historyTemp.strStorageDeviceId = his.strStorageDeviceId;
		historyTemp.strParentItemId = his.strParentItemId;
		
		historyTemp.btSortType = his.btSortType;
		historyTemp.strSearchKeyword = his.strSearchKeyword;
		historyTemp.btCreateNewStationListType = his.btCreateNewStationListType;
		historyTemp.btCreateNewStationListTypeRes = his.btCreateNewStationListTypeRes;
		
		historyTemp.nArtistCnt = his.nArtistCnt;
		historyTemp.btFlingSearchType = his.btFlingSearchType;
		historyTemp.nArtistId = his.nArtistId;
		historyTemp.nAlbumId = his.nAlbumId;
		historyTemp.nGenreId = his.nGenreId;
		historyTemp.nComposerId = his.nComposerId;
		historyTemp.nPlaylistId = his.nPlaylistId;
		historyTemp.btAlphaIndexFlag = his.btAlphaIndexFlag;
		historyTemp.strAlphaIndexChars = his.strAlphaIndexChars;
		
		historyTemp.btAddPlaylistType = his.btAddPlaylistType;
		historyTemp.btPlaylistType = his.btPlaylistType;
		historyTemp.strArtistId = his.strArtistId;
		historyTemp.strArtistName = his.strArtistName;
		historyTemp.strAlbumId = his.strAlbumId;
		historyTemp.strPlaylistId = his.strPlaylistId;
		historyTemp.strGenreId = his.strGenreId;
		
		historyTemp.nTopListItemNo = his.nTopListItemNo;
		
		historyTemp.btkeepPlayType = his.btkeepPlayType;	//station type
		historyTemp.strStationId = his.strStationId;
		historyTemp.strTitleLocation = his.strTitleLocation;
		historyTemp.strStationName = his.strStationName;
		historyTemp.strSelectedItemUrl = his.strSelectedItemUrl;
		historyTemp.strSelectedItemBackupUrl = his.strSelectedItemBackupUrl;

		historyTemp.btShowListType = his.btShowListType;
		historyTemp.nNumberOfFans = his.nNumberOfFans;
		historyTemp.btIsExistInMyLibrary = his.btIsExistInMyLibrary;
		
		historyTemp.btAlbumtype = his.btAlbumtype;
		
		historyTemp.strPlaylistName = his.strPlaylistName;
		historyTemp.strCreatorId = his.strCreatorId;
		historyTemp.strCreatorName = his.strCreatorName;
		historyTemp.strParentItemName = his.strParentItemName;
		
		historyTemp.bIsAnotherUser = his.bIsAnotherUser;
		
		historyTemp.strTopTitle = his.strTopTitle;
		historyTemp.strLeftTitle = his.strLeftTitle;		
		historyTemp.nGoBackPage = his.nGoBackPage;
	}
	
	/**
	 * Returns 0 for an empty history, otherwise the item index stored in the entry at nDepth-2,
	 * which UpdateCurrentItemIndex keeps up to date.
	 */
	public int GetCurrentItemIndex() //상위 화면의 item index를 가져온다.
	{
		if (arrHistory.size() == 0)
			return 0;
		
		int nBeforDepthIndex = this.nDepth-2;
		if (nBeforDepthIndex < 0)
			nBeforDepthIndex = 0;
		return arrHistory.get(nBeforDepthIndex).nCurrentItemIndex;
	}
	
	/**
	 * Same lookup as GetCurrentItemIndex, returning the entry's total count, or 0 when the history
	 * is empty.
	 */
	public int GetBeforeListTotalCount() //상위 화면의 총 아이템 카운트를 가져온다.
	{
		if (arrHistory.size() == 0)
			return 0;
		
		int nBeforDepthIndex = this.nDepth-2;
		if (nBeforDepthIndex < 0)
			nBeforDepthIndex = 0;
		return arrHistory.get(nBeforDepthIndex).nListTotalCount;
	}
	
	/**
	 * Same lookup, returning the stored nTopListItemNo, or 0 when the history is empty.
	 */
	public int GetBeforenTopListItemNo()
	{
		if (arrHistory.size() == 0)
			return 0;
		
		int nBeforDepthIndex = this.nDepth-2;
		if (nBeforDepthIndex < 0)
			nBeforDepthIndex = 0;
		
		History his = arrHistory.get(nBeforDepthIndex);
		
		log.print("GetBeforenTopListItemNo() - " + his.nTopListItemNo );
		
		return his.nTopListItemNo;
	}
	
	
	/**
	 * An empty history gives 50, the field's own starting value; otherwise it logs the parent
	 * entry and returns its nPageDetail.
	 */
	public int GetBeforePageDetail()
	{
		log.print("GetBeforePageDetail()-----------------------------");
		log.print("arrHistory.size() = " + arrHistory.size());
		
		if (arrHistory.size() == 0)
		{
			int nPageDetail = 50;
			
			log.print(String.format("@@ his.nPageDetail = %d", nPageDetail));
			
			return nPageDetail;
		}
		
		int nBeforDepthIndex = this.nDepth-2;
		if (nBeforDepthIndex < 0)
			nBeforDepthIndex = 0;
		
		History his = arrHistory.get(nBeforDepthIndex);
		
		log.print(String.format("his.nDepth = %d", his.nDepth));
		log.print(String.format("his.nCurrentItemIndex = %d", his.nCurrentItemIndex));
		log.print(String.format("his.nListTotalCount = %d", his.nListTotalCount));
		log.print(String.format("his.btListType = %d", his.btListType));
		log.print(String.format("his.nPageDetail = %d", his.nPageDetail));
		
		log.print("GetBeforePageDetail()----------------------------- end");
		return his.nPageDetail;
	}
	
	/**
	 * Restores the field initializer values and empties rows, arrHistory and the alpha count list.
	 * It does not reset the stream, episode, show id, channel, access key, favorite sort, PC
	 * login, folder, artwork, nTemp or list-number fields.
	 */
	public void clear()
	{
		nSelectType = SELECT_TYPE_GOIN;
		
		nDepth = 0;
		nStartIndex = 0;
		nListGetCount = 30;		// count
		strGetItemId     		= "0";
		strGetItemName     	= "";
		nCurrentItemIndex = 0;
		
		nListTotalCount = 0;
		nListCount = 0;
		nPageDetail = 50;
		btListType = 0;
		
		strStorageDeviceId    = "";
		strParentItemId       = "";
		
		btSortType = 0;
		strSearchKeyword = "";
		btCreateNewStationListType  = 0;
		btCreateNewStationListTypeRes  = 0;
		
		nArtistCnt = 0;
		btFlingSearchType = 0;
		nArtistId = 0;
		nAlbumId = 0;
		nGenreId = 0;
		nComposerId = 0;
		nPlaylistId = 0;
		btAlphaIndexFlag = 0;
		strAlphaIndexChars = "";
		arrAlphaIndexCharsCnt.clear();

		btAddPlaylistType  = 0;
		
		btPlaylistType = 0;
		strArtistId = "";
		strArtistName = "";
		strAlbumId       = "";
		strPlaylistId    = "";
		strGenreId = "";
		
		nTopListItemNo = 0;
		
		btkeepPlayType = 0;
		strStationId = "";		
		strTitleLocation = "";
		strStationName = "";
		strSelectedItemUrl        ="";  
		strSelectedItemBackupUrl  = "";
		
		strShowOnDemandId			= "";
		strShowOnDemandName	= "";
		
		nSubListType = -1;
		
		strStationInfo = "";
		strShowName = "";
		
		btShowListType = 0;
		nNumberOfFans = 0;
		btIsExistInMyLibrary = 0;
		
		btAlbumtype = 0;
		
		strPlaylistName = "";
		strCreatorId = "";
		strCreatorName = "";
		strParentItemName = "";
		
		bIsAnotherUser = false;
		
		strTopTitle = "";
		strLeftTitle = "";
		rows.clear();
		arrHistory.clear();
		nGoBackPage = 5;
	}
	
	/**
	 * Restores the parent entry, raises nDepth by one so that it ends equal to the entry's stored
	 * depth, then drops the newest entry. Example: nDepth 3 reads index 1 holding depth 2,
	 * setGobackData sets 1, the increment makes 2, and the history shrinks by one.
	 */
	public void GoBackPageNoSearch()
	{
		setGobackData();	//히스토리에 있던 상위 depth의 정보를 update
		nDepth ++;
		
		RemoveHistory();	//현재 depth 정보가 있는 history size -1
	}
	
	/**
	 * Steps up one level by count only: it lowers nDepth and pops the newest entry, leaving every
	 * other live field as it was.
	 */
	public void CurrentPageRemoveHistory()
	{
		nDepth --;
		
		RemoveHistory();	//현재 depth 정보가 있는 history size -1
	}
}
