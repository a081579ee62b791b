package com.bratevo.tcandroid.module.snp2;
import android.widget.AbsListView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Builds and shows image-plus-one-line browser lists for SiriusXM and Deezer pages, chosen by
 * nPageDetail.
 */
public class BrowserMenuImgOneText extends BrowserMenuBase implements AbsListView.OnScrollListener, CustomReorderListView.DropListener, CustomReorderListView.KeyDownGrabberListener
{
	/**
	 * First visible row, set from ShowBrowserlist or from a matched divider.
	 */
	int m_nStartPos = 0;

	private void setListSiriusXM() throws Exception
	{
		log.print("setListSiriusXM()");

		try
		{
			// After a configuration change, the existing arr is reused and nothing is fetched. The
			// UI runnable still rebuilds the view and clears the flag at its end.
			if(!isConfigurationChanged)
			{
				arr = new ArrayList<ClassSNP2BrowserInfo>();

				pMain.pList.rows.clear();
				SetSelectCondition(pMain.pList);
				pMain.m_msSiriusXMComm.GetListInfo(pMain.pList);

				// On a receive error the notice is shown and the method throws. The finally block
				// still sets the option bar.
				if(pMain.m_Ret.bIsError == true)
				{
					pMain.ShowNotiTCPRevError();
					throw new Exception("0001");
				}

				for(int i=0;i<pMain.pList.rows.size();i++)
				{
					SNP2_ITEM item = pMain.pList.rows.get(i);

					// A divider is added each time the category changes from the previous row.
					// Rows are expected to arrive grouped by category, or a category gets more
					// than one divider.
					if(nPageDetail == 502 && strCategoryName.equals(item.strCategoryName) == false)
					{
						AddAllChannelsDivider(arr, item);
						strCategoryName = item.strCategoryName;
					}

					ClassSNP2BrowserInfo ListViewSON_Rpt = new ClassSNP2BrowserInfo();

					ListViewSON_Rpt.nNo					= item.nNo;
					ListViewSON_Rpt.strItemId           = item.strItemId;
					ListViewSON_Rpt.strValue		    = item.strItemName;
					ListViewSON_Rpt.strSubValue		    = item.strParentItemName;
					ListViewSON_Rpt.strSubItemId		= item.strParentItemId;
					ListViewSON_Rpt.btType              = pMain.pList.btListType;
					ListViewSON_Rpt.btArtworkType       = item.btArtworkType;
					ListViewSON_Rpt.strURL              = item.strURL;

					if(nPageDetail == 500)	// Main 접근 시 drawable의 top_list icon을 drwawable id 값으로 넣어준다.
					{
						// Top-list icons are numbered from 0, so row i gets
						// snp2_siriusxm_toplist_icon i.
						ListViewSON_Rpt.nLocalPath = mApp.getResources().getIdentifier("snp2_siriusxm_toplist_icon" + String.valueOf(i), "drawable", mApp.getPackageName());
					}

					arr.add(ListViewSON_Rpt);

					log.print(String.format("%d, [%s], [%s]", ListViewSON_Rpt.nNo, ListViewSON_Rpt.strItemId, ListViewSON_Rpt.strValue));
				}
			}

			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run()
				{

					setBrowserListTitle(pMain.pList.strLeftTitle);

					getData();
					m_nStartPos = ShowBrowserlist(pMain.pList);

					// Only on a fresh load of a selection-type 0 list with a get count of at least
					// 1000, scroll to the divider whose name matches strGetItemName. Ordinary rows
					// are never matched.
					if (!isConfigurationChanged && (pMain.pList.nSelectType == 0) && (pMain.pList.nListGetCount >= 1000))
					{
						for(int i=0; i<arr.size(); i++)
						{
							ClassSNP2BrowserInfo info = arr.get(i);

							if(info.isDevider == false)
								continue;

							if(info.strValue.equals(pMain.pList.strGetItemName))
							{
								setFirstViewItem(i);
								m_nStartPos = i;
								break;
							}
						}
					}

					startImageDownloadThread();

					isConfigurationChanged = false;
				}
			});
		}
		catch(Exception e)
		{
			log.print("setListSiriusXM() Error : " + e);
			throw e;
		}
		finally
		{
			if(pMain.pList.nDepth != 1)
			{
				if(nPageDetail != 503)
				{
					SetOptionBar(101, false);
				}
				else
				{
					SetOptionBar(117, false);
				}
			}
			else
			{
				SetOptionBar(101, true);
			}

			log.print("setListSiriusXM() - end");

		}

	}

	private void setListDeezer() throws Exception
	{
		log.print("setListDeezer()");

		try
		{
			if(!isConfigurationChanged)
			{

				arr = new ArrayList<ClassSNP2BrowserInfo>();

				switch(nPageDetail)
				{
					case 901:
					case 902:
					case 903:
					case 904:
						// When nSelectType is 0, rows are neither cleared nor fetched, so the loop
						// below rebuilds arr from whatever pList.rows already holds.
						if(pMain.pList.nSelectType == 0)
						{
							setDevName("Deezer");
						}
						else
						{
							pMain.pList.rows.clear();
							SetSelectCondition(pMain.pList);
							pMain.m_msDeezerComm.GetSearchListInfo(pMain.pList);
						}
						break;
					case 906 :
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetArtistsListInfo(pMain.pList);
						break;
					case 922:
					case 924 :
					case 925:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetChartByGenreListInfo(pMain.pList);
						break;
					case 927:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetRadioStationListByGenreInfo(pMain.pList);
						break;
					case 905:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetTracksOfPlaylistListInfo(pMain.pList);
						break;

					case 900:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetTopListInfo(pMain.pList);
						break;
					case 907:
					case 909:
						// Pages 907 and 909 keep the current rows when nSelectType is 0.
						if(pMain.pList.nSelectType != 0)
						{
							pMain.pList.rows.clear();
							SetSelectCondition(pMain.pList);
							pMain.m_msDeezerComm.GetListInfo(pMain.pList);
						}
						break;
					case 917:
					case 919:
					case 920:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetChartTopListInfo(pMain.pList);
						break;
					case 931:
					case 932:
					case 933:
					case 934:
					case 937:
					case 938:
					case 939:
					case 940:
					case 941:
					case 942:
					case 943:
					case 944:
					case 945:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetLibraryListInfo(pMain.pList);
						break;
					case 930:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetLibraryListInfo(pMain.pList);
						// bIsAnotherUser is read in the finally block to choose between the
						// own-library and other-user option bars.
						pMain.pList.bIsAnotherUser = false;
						break;
					case 946:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetLibraryListInfo(pMain.pList);
						pMain.pList.bIsAnotherUser = true;
						break;
					case 936:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetTracksOfPlaylistListInfo(pMain.pList);
						break;
					case 910:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetHearThisListInfo(pMain.pList);
						break;
					case 914:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetExploreAlbumsOfGenreListInfo(pMain.pList);
						break;
					case 912:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetExploreDeezerPicksListInfo(pMain.pList);
						break;
					case 999:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetAddToPlaylistListInfo(pMain.pList);
						break;
					default:
						break;
				}

				if(pMain.m_Ret.bIsError == true)
				{
					pMain.ShowNotiTCPRevError();
					throw new Exception("0001");
				}

				// The create-playlist entry is added before any fetched row, so it is always
				// first. Its nNo and item id of -2 set it apart from real items.
				if(nPageDetail == 999)
				{
					ClassSNP2BrowserInfo addCreatePlaylistInfo = new ClassSNP2BrowserInfo();

					addCreatePlaylistInfo.nNo = -2;
					addCreatePlaylistInfo.strItemId = "-2";
					addCreatePlaylistInfo.strValue = "Create a New Playlist";
					addCreatePlaylistInfo.nLocalPath = R.drawable.list_addcreate;

					arr.add(addCreatePlaylistInfo);

					pMain.pList.strLeftTitle = "Select a playlists to add items";
				}

				byte devideType = -1;

				for(int i=0;i<pMain.pList.rows.size();i++)
				{
					SNP2_ITEM item = pMain.pList.rows.get(i);

					// devideType starts at -1, so the first row always tries to add a divider. The
					// type is stored only when addDeezerAlbumDivider returns 1, so a failed
					// attempt is retried on the next row.
					if(devideType != item.btDevideType)
					{
						if(addDeezerAlbumDivider(item) == 1)
						{
							devideType = item.btDevideType;
						}
					}

					ClassSNP2BrowserInfo ListViewSON_Rpt = new ClassSNP2BrowserInfo();

					ListViewSON_Rpt.nNo			= item.nNo;
					ListViewSON_Rpt.strItemId   = item.strItemId;
					ListViewSON_Rpt.strValue	= item.strItemName;
					ListViewSON_Rpt.strSubItemId = item.strParentItemId;
					ListViewSON_Rpt.strSubValue = item.strParentItemName;
					ListViewSON_Rpt.btType      = pMain.pList.btListType;
					ListViewSON_Rpt.btArtworkType = item.btArtworkType;
					ListViewSON_Rpt.strURL      = item.strURL;
					ListViewSON_Rpt.isDevider   = item.isDevider;
					ListViewSON_Rpt.btIsReadable = item.btIsReadable;

					switch(nPageDetail)
					{
						case 930:
							// Icon names start at 1 on page 930, so row 0 maps to
							// snp2_deezer_my_library_toplist_icon1. A row with no matching
							// drawable gets id 0 from getIdentifier.
							ListViewSON_Rpt.nLocalPath = mApp.getResources().getIdentifier("snp2_deezer_my_library_toplist_icon" + String.valueOf(i+1), "drawable", mApp.getPackageName());
							break;

						case 946:
							if (i==0)
							{
								ListViewSON_Rpt.nLocalPath = mApp.getResources().getIdentifier("snp2_deezer_toplist_icon" + String.valueOf(1), "drawable", mApp.getPackageName());
							}
							else
							{
								// The first row of page 946 takes the first Deezer top-list icon,
								// so the library icons shift down by one: row 3 gets my-library
								// icon 3 here, while page 930 gives row 3 icon 4.
								ListViewSON_Rpt.nLocalPath = mApp.getResources().getIdentifier("snp2_deezer_my_library_toplist_icon" + String.valueOf(i), "drawable", mApp.getPackageName());
							}

							break;


						case 900:
							ListViewSON_Rpt.nLocalPath = mApp.getResources().getIdentifier("snp2_deezer_toplist_icon" + String.valueOf(i), "drawable", mApp.getPackageName());
							break;
						case 910:
							//Hear This list type is different in each attribute
							ListViewSON_Rpt.btType = item.btItemType;
							break;
						case 906:
							//Top 3 icons
							if(i < 3)
							{
								ListViewSON_Rpt.nLocalPath = mApp.getResources().getIdentifier("snp2_deezer_artistslist_icon" + String.valueOf(i), "drawable", mApp.getPackageName());
							}
							break;
						default:
							// Rows with an empty URL get the default art instead of a download.
							// strURL must not be null.
							if(item.strURL.equals("") == true)
							{
								ListViewSON_Rpt.nLocalPath = R.drawable.snp2_art_mymusic_sm;
							}
							break;
					}


					if(item.nChartNo > -1)
					{
						ListViewSON_Rpt.nCharNo = item.nChartNo;
						// A chart number above -1 prefixes the name, so chart 3 "Song" shows as
						// "3. Song". The bare name is kept in strEtc1.
						ListViewSON_Rpt.strValue = String.format("%d. %s", item.nChartNo, item.strItemName);
						ListViewSON_Rpt.strEtc1 = item.strItemName;

					}

					log.print(String.format("%d, [%s], [%s]", ListViewSON_Rpt.nNo, ListViewSON_Rpt.strItemId, ListViewSON_Rpt.strValue));

					arr.add(ListViewSON_Rpt);
				}
			}

			switch(nPageDetail)
			{
				case 906:
					// Groups digits in thousands, so 1234567 fans shows as "1,234,567 fans".
					setArtistFans(String.format("%s fans", new DecimalFormat("##,###").format(pMain.pList.nNumberOfFans)));
					startLeftImageDownloadThread();
					break;

				case 905:
					// strLeftTitle is changed in place. The contains check stops the creator line
					// from being added again when this method runs a second time for the same
					// list.
					if(pMain.pList.strLeftTitle.contains("Created by") == false)
					{
						pMain.pList.strLeftTitle = String.format("%s\nCreated by\n%s", pMain.pList.strLeftTitle, pMain.pList.strCreatorName);
					}
					startLeftImageDownloadThread();
					break;
				case 936:
					startLeftImageDownloadThread();
					break;
			}

			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run()
				{

					switch(nPageDetail)
					{
						case 931:
						case 933:
						case 937:
						case 939:
						case 941:
						case 943:
							setViewType(12);
							setBrowserListTitleColor(mApp.getResources().getColor(R.color.white));
							break;
						case 936:
							setViewType(23);
							// The same guard against prefixing the title twice is used for the
							// delete pages below.
							if(pMain.pList.strLeftTitle.contains("Delete Tracks in") == false)
							{
								pMain.pList.strLeftTitle = "Delete Tracks in" + "\n" + pMain.pList.strPlaylistName;
							}
							break;
						case 932:
						case 940:
						case 942:
							setViewType(23);
							break;
						case 934:
						case 938:
							setViewType(23);

							if(pMain.pList.strLeftTitle.contains("Delete") == false)
							{
								pMain.pList.strLeftTitle = "Delete" + "\n" + pMain.pList.strLeftTitle;
							}
							break;
						default:
							setViewType(12);

							if(nPageDetail == 999)
							{
								if(pMain.pList.strLeftTitle.contains("Select a playlist to add items") == false)
								{
									pMain.pList.strLeftTitle = "Select a playlist to add items";
								}
							}
							else
							{
								setBrowserListTitleColor(mApp.getResources().getColor(R.color.white));
							}
							break;
					}

					setBrowserListTitle(pMain.pList.strLeftTitle);

					getData();

					m_nStartPos = ShowBrowserlist(pMain.pList);

					startImageDownloadThread();

					isConfigurationChanged = false;

				}
			});
		}
		catch(Exception e)
		{
			log.print("setListDeezer() Error : " + e);
			throw e;
		}
		finally
		{

			log.print("this.pList.nDepth = " + pMain.pList.nDepth);

			if(pMain.pList.nDepth != 1)
			{
				switch(nPageDetail)
				{
					case 931:

						// An empty search keyword means the plain library view. Any keyword
						// switches to bar 102.
						if(pMain.pList.strSearchKeyword.length() == 0)
						{
							if(pMain.pList.bIsAnotherUser == true)
							{
								SetOptionBar(141, false);
							}
							else
							{
								SetOptionBar(134, false);
							}
						}
						else
						{
							SetOptionBar(102, false);
						}
						break;
					case 933:

						if(pMain.pList.strSearchKeyword.length() == 0)
						{
							if(pMain.pList.bIsAnotherUser == true)
							{
								SetOptionBar(142, false);
							}
							else
							{
								SetOptionBar(135, false);
							}
						}
						else
						{
							SetOptionBar(102, false);
						}
						break;
					case 937:

						if(pMain.pList.strSearchKeyword.length() == 0)
						{
							if(pMain.pList.bIsAnotherUser == true)
							{
								SetOptionBar(144, false);
							}
							else
							{
								SetOptionBar(138, false);
							}
						}
						else
						{
							SetOptionBar(102, false);
						}
						break;

					case 939:

						if(pMain.pList.strSearchKeyword.length() == 0)
						{
							if(pMain.pList.bIsAnotherUser == true)
							{
								SetOptionBar(145, false);
							}
							else
							{
								SetOptionBar(139, false);
							}
						}
						else
						{
							SetOptionBar(102, false);
						}
						break;

					case 941:
						if(pMain.pList.strSearchKeyword.length() == 0)
						{
							if(pMain.pList.bIsAnotherUser == true)
							{
								SetOptionBar(146, false);
							}
							else
							{
								SetOptionBar(140, false);
							}
						}
						else
						{
							SetOptionBar(102, false);
						}
						break;

					case 943:
						if(pMain.pList.strSearchKeyword.length() == 0)
						{
							SetOptionBar(101, false);
						}
						else
						{
							SetOptionBar(102, false);
						}
						break;

					case 906:
						if(pMain.pList.btIsExistInMyLibrary == 0)
						{
							SetOptionBar(130, false);	// in artist list
						}
						else
						{
							SetOptionBar(131, false);	// in artist list
						}
						break;
					case 905:
						if(pMain.pList.btListType == 0)
						{
							SetOptionBar(136, false);
						}
						else
						{
							SetOptionBar(143, false);
						}

						break;

					case 936:
					case 932:
					case 934:
					case 938:
					case 940:
					case 942:
						SetOptionBar(102, false);
						break;

					case 999:
						SetOptionBar(102, false);
						break;

					default:
						SetOptionBar(101, false);
						break;

				}
			}
			else
			{
				// At depth 1, pages 901 to 904 pass false where every other page passes true.
				switch(nPageDetail)
				{
					case 901:
					case 902:
					case 903:
					case 904:
						SetOptionBar(101, false);
						break;
					default:
						SetOptionBar(101, true);
						break;
				}
			}


			// The search button is shown only on the library lists below and only when no keyword
			// is set.
			switch(nPageDetail)
			{
				case 931:
				case 933:
				case 937:
				case 939:
				case 941:
				case 943:
					if(pMain.pList.strSearchKeyword.length() == 0)
					{
						setSearchBtnVisible(true);
					}
					else
					{
						setSearchBtnVisible(false);
					}
					break;
				default:
					setSearchBtnVisible(false);
			}

			log.print("setListDeezer() - end");

		}

	}


	/**
	 * Opens the main menu entry of the current service. A service index not listed leaves nNo as
	 * constructed.
	 */
	private void showMessageLoginFailed()
	{
		ClassSNP2BrowserInfo contextMenuData = new ClassSNP2BrowserInfo();
		
		// main menu entry of the current service
		switch(pMain.nServiceIndex)
		{
		case 8:
			{
				contextMenuData.nNo = 0;
				break;
			}
		case 4:
			{
				contextMenuData.nNo = 1;
				break;
			}
		case 0:
			{
				contextMenuData.nNo = 2;
				break;
			}
		case 5:
			{
				contextMenuData.nNo = 5;
				break;
			}
		case 9:
			{
				contextMenuData.nNo = 7;
				break;
			}
		}
		
		menuMainClicked(contextMenuData);
	}

}
