/*
 * Links a TV listing web service with a command channel reached through the inherited sendToBS, to
 * support favorite channels. Each listing call builds a GET URL from strTMSURL, a path and
 * API_KEY, reads the body through the inherited Connection and RevJsonData, wraps it under a named
 * key and parses it with Gson into public fields that callers read afterwards. Each returns 1 on
 * success, 0 on a non-OK HTTP status and -1 on an exception. Station schedules are also cached as
 * JSON files under the internal data directory, and IsSearching reads that cache before any
 * network request. Favorites travel as framed byte packets, with replies read from the inherited
 * m_pRecvBSData; the parsed favorites set strLineupId, which the favorite checks compare against.
 */
package com.bratevo.tcandroid.module.normal_device.data;

import com.google.gson.Gson;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.DateTime;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class HCMComTMS extends HCMComBase {
	private static final Logger log = new Logger(HCMComTMS.class.getSimpleName(), Logger.Levels.INFO);
	/**
	 * Name of the file, under the internal data directory, where parseFavoritesData stores the
	 * last favorites received.
	 */
	public static String DB_FILE_NAME_FAV = "response_fav.json";
	final String API_KEY = "YOUR_TMS_API_KEY";
	public TMS_Provider pProvider;
	public TMS_ChannelLineUp pChannelLineUp;
	/**
	 * Stays null until parseFavoritesData succeeds; IsFavoritesChannel and IsFavoritesType return
	 * false while it is null, and SetFavoritesData serializes whatever it holds.
	 */
	public FavoritesInfo pFavoritesInfo = null;
	public TMS_StationAirings pStationAirings;
	public String strCountry;
	public String strPostalCode;
	/**
	 * Set by GetChannelLineUpList and parseFavoritesData, and cleared on a failed lineup request;
	 * the favorite checks only match when the stored favorites carry this same lineup ID.
	 */
	public String strLineupId;
	public String strAiringTitle;
	public String strAiringTime;
	public String strRating;
	public ArrayList<String> strArrayListGenres;
	/**
	 * Passed to getAiringTime whenever an airing's display time is formatted, so changing it only
	 * affects times formatted afterwards, not times already cached on disk.
	 */
	public int clock_format = 0;
	public String strTMSURL = "http://data.tmsapi.com";

	/**
	 * TMS 에서 받은 Provider 리스트를 저장한다.
	 * 
	 * @param strCountry
	 * @param strPostalCode
	 * @return
	 */
	public int GetProviderList(String strCountry, String strPostalCode) {
		FavUtil.LogMsg("HCMComTMS::GetProviderList()");

		SendRecvData pSendRecvData = null;
		BufferedReader br = null;

		try {
			pSendRecvData = new SendRecvData();
			this.strCountry = strCountry;
			this.strPostalCode = strPostalCode;

			// Spaces, for example in a postal code, become %20 so the query stays a valid URL;
			// other characters are not encoded.
			pSendRecvData.strURL = String.format("%s/v1/lineups?country=%s&postalCode=%s&api_key=%s", strTMSURL, strCountry, strPostalCode, API_KEY).replace(" ", "%20");
			super.Connection(pSendRecvData);

			if (pSendRecvData.conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				br = new BufferedReader(new InputStreamReader(pSendRecvData.conn.getInputStream()));

				String strRst = RevJsonData(br);

				// The response text is wrapped as the value of a lineup key so Gson can parse it
				// into the TMS_Provider object.
				strRst = String.format("{lineup:%s}", strRst);

				pProvider = new Gson().fromJson(strRst, TMS_Provider.class);

				pProvider.Log();
				// The country and postal code are stored again after a successful parse; the catch
				// block clears both, so after an exception they hold empty strings.
				this.strCountry = strCountry;
				this.strPostalCode = strPostalCode;

			} else {
				return 0;
			}

		} catch (Exception e) {
			this.strCountry = "";
			this.strPostalCode = "";
			FavUtil.LogMsg("HCMComTMS::GetProviderList() : " + e);
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (pSendRecvData.conn != null) {
					pSendRecvData.conn.disconnect();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			FavUtil.LogMsg("HCMComTMS::GetProviderList() - end");
		}

		return 1;
	}

	/**
	 * 방송사 정보를 얻는다.
	 * 
	 * @param strProviderid
	 */
	public int GetChannelLineUpList(String strProviderid) {
		FavUtil.LogMsg("HCMComTMS::GetChannelLineUpList()");

		SendRecvData pSendRecvData = null;
		BufferedReader br = null;

		try {
			pSendRecvData = new SendRecvData();
			// The lineup ID is stored before the request so later favorite checks compare against
			// it; an exception resets it to an empty string.
			strLineupId = strProviderid;

			pSendRecvData.strURL = String.format("%s/v1/lineups/%s/channels?api_key=%s", strTMSURL, strProviderid, API_KEY);
			super.Connection(pSendRecvData);

			if (pSendRecvData.conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				br = new BufferedReader(new InputStreamReader(pSendRecvData.conn.getInputStream()));

				String strRst = super.RevJsonData(br);
				// Wrapped under a channels key so Gson can parse the response into
				// TMS_ChannelLineUp.
				strRst = String.format("{channels:%s}", strRst);

				pChannelLineUp = new Gson().fromJson(strRst, TMS_ChannelLineUp.class);

				pChannelLineUp.Log();
			} else {
				return 0;
			}
		} catch (Exception e) {
			strLineupId = "";
			FavUtil.LogMsg("HCMComTMS::GetChannelLineUpList() : " + e);
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (pSendRecvData.conn != null) {
					pSendRecvData.conn.disconnect();
				}
				if (br != null) {
					br.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			FavUtil.LogMsg("HCMComTMS::GetChannelLineUpList() - end");
		}

		return 1;
	}

	/**
	 * 방송국의 현재 프로그램 정보를 얻는다.
	 * 
	 * @param strStationId
	 * @return
	 */
	public int GetProgramInformation(String strStationId) {
		FavUtil.LogMsg("HCMComTMS::GetProgramInformation()");

		SendRecvData pSendRecvData = null;
		BufferedReader br = null;

		TMS_StationAirings.StationAiring airings = null;
		try {
			// The on-disk schedule written by GetProgramInformation2 is checked first; when it
			// holds an airing that has not ended, no network request is made and pStationAirings
			// is left unchanged.
			airings = IsSearching(strStationId);

			if (airings != null) {
				strArrayListGenres = airings.program.genres;
				strAiringTitle = airings.program.title;
			    strAiringTime = airings.strAiringTime;

			    strRating = "";
			    if (airings.ratings != null) {
			    	// Only the first rating's code is kept; with no ratings list the rating stays
			    	// empty.
			    	strRating = airings.ratings.get(0).code;
			    }
			} else {
			    pSendRecvData = new SendRecvData();

			    // startDateTime comes from GetUTCTime, so the service is asked for airings from
			    // the current minute onward.
			    pSendRecvData.strURL = String.format("%s/v1/stations/%s/airings?startDateTime=%s&api_key=%s", strTMSURL, strStationId, GetUTCTime(), API_KEY);
			    super.Connection(pSendRecvData);

			    if (pSendRecvData.conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			        br = new BufferedReader(new InputStreamReader(pSendRecvData.conn.getInputStream()));

			        String strRst = super.RevJsonData(br);
			        strRst = String.format("{stationAirings:%s}", strRst);

			        pStationAirings = new Gson().fromJson(strRst, TMS_StationAirings.class);

			        pStationAirings.Log();

			        // The display fields are cleared before the first airing is read, so an empty
			        // airing list leaves title, time and rating empty while still returning 1.
			        strAiringTitle = "";
					strAiringTime = "";
					strRating = "";
			        if(pStationAirings != null) {
			        	if (pStationAirings.stationAirings.size() > 0) {
			        		airings = pStationAirings.stationAirings.get(0);
	
			        		strArrayListGenres = airings.program.genres;
			        		strAiringTitle = airings.program.title;
			        		// The network path formats the time from entry 0 with clock_format,
			        		// while the cached path reuses the time IsSearching already formatted.
			        		strAiringTime = pStationAirings.getAiringTime(0, clock_format);
			        		strRating = "";
			        		if (airings.ratings != null) {
			        			strRating = airings.ratings.get(0).code;
			        		}
			        	}
			        }
			    } else {
			        FavUtil.LogMsg("!= HttpURLConnection.HTTP_OK");
			        return 0;
			    }
			}
		} catch (Exception e) {
			// On any exception every display field is reset, so callers never see stale values
			// next to a -1 result.
			strArrayListGenres = null;
	        strAiringTitle = "";
			strAiringTime = "";
			strRating = "";
			FavUtil.LogMsg("HCMComTMS::GetProgramInformation() : " + e);
			e.printStackTrace();
			return -1;
		} finally {
			try {
				// pSendRecvData stays null on the cached path, so both it and its connection are
				// checked before disconnecting.
				if ((pSendRecvData != null) && (pSendRecvData.conn != null)) {
					pSendRecvData.conn.disconnect();
				}
				if (br != null) {
					br.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			FavUtil.LogMsg("HCMComTMS::GetProgramInformation() - end");
		}

		return 1;
	}

	/**
	 * 방송국의 편성 정보를 얻어 파일로 저장한다.
	 * 
	 * @param strStationId
	 * @return
	 */
	public int GetProgramInformation2(String strStationId) {
		FavUtil.LogMsg("HCMComTMS::GetProgramInformation2()");

		SendRecvData pSendRecvData = null;

		BufferedReader br = null;

		try {
			pSendRecvData = new SendRecvData();

			pSendRecvData.strURL = String.format("%s/v1/stations/%s/airings?startDateTime=%s&api_key=%s",
												 strTMSURL, strStationId, GetUTCTime(), API_KEY);
			super.Connection(pSendRecvData);

			if (pSendRecvData.conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				br = new BufferedReader(new InputStreamReader(pSendRecvData.conn.getInputStream()));

				String strRst = super.RevJsonData(br);
				strRst = String.format("{stationAirings:%s}", strRst);

				pStationAirings = new Gson().fromJson(strRst, TMS_StationAirings.class);

				pStationAirings.Log();

				for (int i = 0; i < pStationAirings.stationAirings.size(); i++) {
					// Each airing's display time is computed before saving, so the cached file
					// already carries formatted times that IsSearching later refreshes for the
					// entry it returns.
					pStationAirings.stationAirings.get(i).strAiringTime = pStationAirings.getAiringTime(i, clock_format);
				}

				// The path is relative to the internal data directory and matches the one
				// IsSearching reads; SaveDB needs the favorites subdirectory to exist already, or
				// the write fails and is only logged.
				String strFileName = "favorites" + "/" + strStationId + "_" + "Airing.json";
				SaveDB(pStationAirings, strFileName);
			} else {
				FavUtil.LogMsg("!= HttpURLConnection.HTTP_OK");
				return 0;
			}

		} catch (Exception e) {
			FavUtil.LogMsg("HCMComTMS::GetProgramInformation2() : " + e);
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (pSendRecvData.conn != null) {
					pSendRecvData.conn.disconnect();
				}
				if (br != null) {
					br.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			FavUtil.LogMsg("HCMComTMS::GetProgramInformation2() - end");
		}

		return 1;
	}

	/**
	 * 현재 시간을 GMT로 변환
	 * 
	 * @return
	 * @throws Exception
	 */
	String GetUTCTime() throws Exception {
		String strRst = null;
		SimpleDateFormat simpledateformat;
		// A zero lCCS_Time means no time offset is known, so the system clock is formatted
		// directly in UTC; this branch returns before the log line below.
		if (m_pMain.lCCS_Time == 0) {
			// Minute precision with a literal T and Z, the same pattern IsSearching compares
			// against endTime.
			simpledateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
			simpledateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
			strRst = simpledateformat.format(new Date(System.currentTimeMillis()));
			return strRst;
		} else {
			simpledateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");

			// The stored difference m_lSysTimeDiff is subtracted from the system clock, and
			// DateTime.LocalTimeToUTCTime then shifts the result to UTC. The formatter keeps the
			// default time zone, so it prints the shifted value as given.
			long lTime = System.currentTimeMillis() - m_pMain.m_lSysTimeDiff;
			Date uptodate = DateTime.LocalTimeToUTCTime(new Date(lTime));

			strRst = simpledateformat.format(uptodate);
		}
		log.print(String.format("[GetUTCTime] - strTime=%s", strRst));

		return strRst;
	}

	/**
	 * 이미지 경로 얻기
	 * 
	 * @param image_url
	 * @return
	 */
	public String GetDownLoadURL(String image_url) {
		// Null or empty input yields an empty string instead of a URL.
		String strURL = "";
		if (image_url == null) {
			return strURL;
		}

		if (image_url.length() == 0) {
			return strURL;
		}

		if (image_url.contains("http://")) {

			return image_url;
		}

		// A relative image path is appended to the image host and the API key is added as a query
		// parameter.
		strURL = String.format("http://developer.tmsimg.com/%s?api_key=%s", image_url, API_KEY);

		return strURL;
	}

	/**
	 * 즐겨찾기 목록에 포함됐는지 확인
	 * 
	 * @param cur_channel
	 * @return
	 */
	public boolean IsFavoritesChannel(TMS_ChannelLineUp.Channel cur_channel) {
		if (pFavoritesInfo == null) {
			return false;
		}

		// Favorites saved for another lineup never match, even when the channel numbers are the
		// same.
		if (pFavoritesInfo.lineupId.equals(strLineupId) == false) {
			return false;
		}

		ArrayList<FavoritesInfo.Channel> info_channel = pFavoritesInfo.channels;
		if (info_channel == null) {
			return false;
		}

		for (int i = 0; i < info_channel.size(); i++) {
			FavoritesInfo.Channel chn = info_channel.get(i);

			// Entries without a channel number are skipped; a match needs both the channel number
			// and the station ID to be equal.
			if (chn.channel != null) {
				if (chn.channel.equals(cur_channel.channel)) {
					if (chn.stationId.equals(cur_channel.stationId)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * 현재 타입값에 해당하는 즐겨찾기 정보가 있는지 확인
	 * 
	 * @param strType
	 *            : 타입값
	 * @return
	 */
	public boolean IsFavoritesType(String strType) {

		FavUtil.LogMsg(String.format("HCMComTMS::IsFavoritesType(%s)", strType));

		if (pFavoritesInfo == null) {
			return false;
		}

		if (pFavoritesInfo.lineupId.equals(strLineupId) == false) {
			return false;
		}

		ArrayList<FavoritesInfo.Channel> info_channel = pFavoritesInfo.channels;
		if (info_channel == null) {
			return false;
		}
		for (int i = 0; i < info_channel.size(); i++) {
			FavoritesInfo.Channel chn = info_channel.get(i);

			// Returns on the first favorite whose type equals strType, in list order.
			if (chn.type.equals(strType)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 저장된 편성 정보 중 현재 방송 중인 항목을 반환한다. 없으면 null 을 반환한다.
	 * 
	 * @return
	 * @throws Exception
	 */
	public TMS_StationAirings.StationAiring IsSearching(String strStationId) throws Exception {
		if (strStationId == null) {
			return null;
		}

		if (strStationId.length() == 0) {
			return null;
		}

		// Same path that GetProgramInformation2 writes through SaveDB; a missing file means no
		// cached schedule and the caller falls back to the network.
		String strAiringPath = StorageHelper.getInternalDataDir() + "/favorites/"
				+ strStationId + "_Airing.json";

		File file = new File(strAiringPath);
		if (!file.exists()) {
			return null;
		}

		BufferedReader airingReader = new BufferedReader(new FileReader(strAiringPath));
		TMS_StationAirings pAiring;
		try {
			pAiring = new Gson().fromJson(airingReader, TMS_StationAirings.class);
		} finally {
			airingReader.close();
		}

		for (int i = 0; i < pAiring.stationAirings.size(); i++) {

			// The current time is formatted again for every entry, in the same pattern as the
			// airings' endTime values.
			String strTime = GetUTCTime();
			TMS_StationAirings.StationAiring airings = pAiring.stationAirings.get(i);

			// The comparison is between strings, so it follows time order only when both use the
			// same zero-padded pattern. The first airing whose end time is at or after now is
			// returned; for example, with now 20:15, an entry ending 20:30 is chosen over later
			// ones.
			if (0 >= strTime.compareTo(airings.endTime)) { // 종료시간이
															// 현재시간보다 크면...
				airings.strAiringTime = pAiring.getAiringTime(i, clock_format);
				return airings;
			}
		}

		return null;
	}

	// --------------------------------
	// Favorite Remote DB Interface
	// --------------------------------
	public int GetFavoritesData() {
		// Uses the room and device IDs currently held by m_pMain.
		return GetFavoritesData(m_pMain.m_nRunRoomID, m_pMain.m_nRunDeviceID);
	}

	public int GetFavoritesData(int nRoomID, int nDevID) {
		FavUtil.LogMsg(String.format("HCMComTMS::GetFavoritesData(%d, %d)", nRoomID, nDevID));

		try {
			// Request body is 8 bytes: room ID in bytes 0 to 3, then device ID in bytes 4 to 7,
			// both converted by DBParser.IntToByte.
			byte[] byData = new byte[8];
			System.arraycopy(DBParser.IntToByte(nRoomID), 0, byData, 0, 4);
			System.arraycopy(DBParser.IntToByte(nDevID), 0, byData, 4, 4);

			// tcp data send (FAVORITE_CMD_GET_DB)
			boolean bResult = sendToBS(4602, byData, byData.length, false);
			if (bResult == false) {
				FavUtil.LogMsg("FAVORITE_CMD_GET_DB Fail!!!");
				// A failed send is thrown so that the catch below logs it and the method falls
				// through to return -1.
				throw new Exception("Failure to request data.");
			}

			FavUtil.LogMsg("*--- Data Len : " + m_pRecvBSData.nDataLen);

			// An empty reply means no favorites are stored, reported as -1, the same code used for
			// errors.
			if (m_pRecvBSData.nDataLen == 0) {
				return -1;
			}

			int nRet = parseFavoritesData(m_pRecvBSData.byData);

			return nRet;
		} catch (Exception e) {
			FavUtil.LogMsg("HCMComTMS::GetFavoritesData() error : " + e);
			e.printStackTrace();
		} finally {
			FavUtil.LogMsg("HCMComTMS::GetFavoritesData() - end");
		}

		return -1;
	}

	public int parseFavoritesData(byte[] pPacket) {
		int nRet = -1;
		try {
			// -------------------------
			// Data Parsing
			// - Favorite JSON Length
			// -------------------------
			byte[] iDataLen = new byte[4];
			// The first four bytes give the JSON length, read with DBParser.ByteToInt.
			System.arraycopy(pPacket, 0, iDataLen, 0, 4);
			int nLen = DBParser.ByteToInt(iDataLen);
			FavUtil.LogMsg("*--- Favorite 파일의 크기: " + nLen);

			// The length must fit in the packet after its 4-byte header; for a 104-byte packet any
			// value from 0 to 100 passes, and anything else returns -1 without touching the stored
			// favorites.
			if (nLen < 0 || nLen > pPacket.length - 4) {
				FavUtil.LogMsg("HCMComTMS::parseFavoritesData() : invalid data length " + nLen);
				return nRet;
			}

			// -------------------------
			// Data Parsing
			// - Favorite JSON
			// -------------------------
			String strRst = new String(pPacket, 4, nLen);
			log.d("parseFavoritesData() strRst : " + strRst);

			// { json parser
			pFavoritesInfo = new Gson().fromJson(strRst, FavoritesInfo.class);
			pFavoritesInfo.Log();

			// The favorites' region and lineup replace the current country, postal code and lineup
			// ID, so the favorite checks match the lineup just received.
			strCountry = pFavoritesInfo.region.country;
			strPostalCode = pFavoritesInfo.region.postalCode;
			strLineupId = pFavoritesInfo.lineupId;

			// The parsed favorites are also written to DB_FILE_NAME_FAV under the internal data
			// directory; a write failure is only logged and the result is still 1.
			SaveDB(pFavoritesInfo, DB_FILE_NAME_FAV);

			nRet = 1;

		} catch (Exception e) {
			FavUtil.LogMsg("HCMComTMS::parseFavoritesData() error : " + e);
			e.printStackTrace();
		}

		return nRet;
	}

	/**
	 * 현재 Favorite 정보를 서버에 전송하여 설정한다.
	 */
	public int SetFavoritesData() {
		return SetFavoritesData(m_pMain.m_nRunRoomID, m_pMain.m_nRunDeviceID);
	}

	public int SetFavoritesData(int nRoomID, int nDevID) {
		FavUtil.LogMsg(String.format("HCMComTMS::SetFavoritesData(%d, %d)", nRoomID, nDevID));

		int nRst = -1;

		try {
			// -------------------------
			// 1st Param Data Length : {strFavoritesInfo Length} 입력
			// -------------------------
			String strFavoritesInfo = new Gson().toJson(pFavoritesInfo);
			// A space is added after every quote-colon pair in the serialized JSON before it is
			// sent.
			String strFavorite = strFavoritesInfo.replace("\":", "\": ");
			FavUtil.LogMsg(strFavorite);

			byte[] byFavoriteInfo = strFavorite.getBytes("UTF-8");

			// Layout is room ID at 0, device ID at 4, JSON byte length at 8 and the UTF-8 JSON
			// from offset 12; a 50-byte JSON makes a 62-byte packet.
			byte[] byData = new byte[(4 + 4 + 4 + byFavoriteInfo.length)];
			System.arraycopy(DBParser.IntToByte(nRoomID), 0, byData, 0, 4);
			System.arraycopy(DBParser.IntToByte(nDevID), 0, byData, 4, 4);

			byte[] iDataLen = DBParser.IntToByte(byFavoriteInfo.length);
			System.arraycopy(iDataLen, 0, byData, 8, 4);
			System.arraycopy(byFavoriteInfo, 0, byData, 12, byFavoriteInfo.length);

			// tcp data send (FAVORITE_CMD_SET_DB)
			boolean bResult = sendToBS(4603, byData, byData.length, false);
			if (bResult == false) {
				FavUtil.LogMsg("FAVORITE_CMD_SET_DB Fail!!!");
				throw new Exception("Failure to request data.");
			}

			FavUtil.LogMsg("*--- Data Len : " + m_pRecvBSData.nDataLen);

			if (m_pRecvBSData.nDataLen == 0) {
				return -1;
			}

			// -------------------------
			// 2nd Param Data Length
			// 응답받은 값에서 JSONObject 의 길이를 추출한다.
			// -------------------------
			System.arraycopy(m_pRecvBSData.byData, 0, iDataLen, 0, 4);
			int nLen = DBParser.ByteToInt(iDataLen);
			FavUtil.LogMsg("*--- Favorite 파일의 크기: " + nLen);

			// Same bounds rule as parseFavoritesData: the length must fit after the 4-byte header,
			// otherwise -1 is returned.
			if (nLen < 0 || nLen > m_pRecvBSData.byData.length - 4) {
				FavUtil.LogMsg("HCMComTMS::SetFavoritesData() : invalid data length " + nLen);
				return -1;
			}

			byte[] byFavDBFileName = new byte[nLen];
			for (int i = 0; i < nLen; i++) {
				byFavDBFileName[i] += m_pRecvBSData.byData[(4 + i)];
			}

			String strFavDBFileName = new String(byFavDBFileName, 0, nLen);

			FavUtil.LogMsg(strFavDBFileName);

			// The reply must contain a result string; a missing key or a value of another type
			// throws and leads to -1.
			JSONObject obj = new JSONObject(strFavDBFileName);
			String strRst = (String) obj.get("result");
			// Only a result of ok copies the returned dbId into pFavoritesInfo and sets the return
			// value to 1; any other result returns -1 without an exception.
			if (strRst.equals("ok") == true) {
				pFavoritesInfo.dbId = (String) obj.get("dbId");
				nRst = 1;
			}

		} catch (Exception e) {
			FavUtil.LogMsg("HCMComTMS::SetFavoritesData() : " + e);
			e.printStackTrace();
			return -1;
		} finally {
			FavUtil.LogMsg("HCMComTMS::SetFavoritesData() - end");
		}

		return nRst;
	}

	// --------------------------------
	// Favorite Action DB Interface
	// --------------------------------
	public void SetFavoritesActionUp() {
		FavUtil.LogMsg("HCMComTMS::SetFavoritesActionDown : STOP UDP Networking!!!!");
		// Button state 0 is set here and state 1 by the action-down methods, so the two are called
		// as a pair.
		m_pMain.SetButtonState(0);
	}

	public void SetFavoritesActionDown(String strFavoriteAction) {
		SetFavoritesActionDown(m_pMain.m_nRunRoomID, m_pMain.m_nRunDeviceID, strFavoriteAction);
	}

	public void SetFavoritesActionDown(int nDevID, String strFavoriteAction) {
		SetFavoritesActionDown(m_pMain.m_nRunRoomID, nDevID, strFavoriteAction);
	}

	public void SetFavoritesActionDown(int nRoomID, int nDevID, String strFavoriteAction) {
		FavUtil.LogMsg(String.format("HCMComTMS::SetFavoritesActionDown(%d, %d, %s)", nRoomID, nDevID, strFavoriteAction));

		try {
			// Marks the button as pressed and clears m_bSendFavoriteDown before the packet is
			// built.
			m_pMain.SetButtonState(1);
			m_pMain.m_bSendFavoriteDown = false;
			byte[] byFavoriteInfo = strFavoriteAction.getBytes("UTF-8");

			// Packet layout: room ID in bytes 0 to 3, device ID in bytes 4 to 7, a 2-byte action
			// length in bytes 8 and 9, then the UTF-8 action text from offset 10.
			byte[] byData = new byte[(4 + 4 + 2 + byFavoriteInfo.length)];
			System.arraycopy(DBParser.IntToByte(nRoomID), 0, byData, 0, 4);
			System.arraycopy(DBParser.IntToByte(nDevID), 0, byData, 4, 4);
			// Only the first two bytes of the four that IntToByte returns are copied into the
			// length field.
			System.arraycopy(DBParser.IntToByte(byFavoriteInfo.length), 0, byData, 8, 2);
			System.arraycopy(byFavoriteInfo, 0, byData, 10, byFavoriteInfo.length);

			// tcp data send (FAVORITE_CMD_ACTION)
			boolean bResult = sendToBS(4604, byData, byData.length, true);
			if (bResult == false) {
				FavUtil.LogMsg("FAVORITE_CMD_ACTION Fail!!!");
			} else {
				FavUtil.LogMsg("FAVORITE_CMD_ACTION Success!!!");
			}
		} catch (Exception e) {
			FavUtil.LogMsg("HCMComTMS::SetFavoritesActionDown() : " + e);
			e.printStackTrace();
		} finally {
			FavUtil.LogMsg("HCMComTMS::SetFavoritesActionDown() - end");
		}
	}

	public void SetFavoritesActionDownWithConnectedDeviceId(int nConDevID, String strFavoriteAction) {
		FavUtil.LogMsg(String.format("HCMComTMS::SetFavoritesActionDownWithConnectedDeviceId(%d, %s)", nConDevID, strFavoriteAction));

		try {
			m_pMain.SetButtonState(1);
			m_pMain.m_bSendFavoriteDown = false;
			byte[] byFavoriteInfo = strFavoriteAction.getBytes("UTF-8");

			// Layout here is the connected device ID in bytes 0 to 3, the first two bytes of the
			// length in bytes 4 and 5, and the action text from offset 6.
			byte[] byData = new byte[(4 + 4 + 2 + byFavoriteInfo.length)];
			System.arraycopy(DBParser.IntToByte(nConDevID), 0, byData, 0, 4);
			System.arraycopy(DBParser.IntToByte(byFavoriteInfo.length), 0, byData, 4, 2);
			System.arraycopy(byFavoriteInfo, 0, byData, 6, byFavoriteInfo.length);

			// tcp data send (FAVORITE_CMD_ACTION_WITH_CONID)
			boolean bResult = sendToBS(4614, byData, 4 + 2 + byFavoriteInfo.length, true);
			if (bResult == false) {
				FavUtil.LogMsg("FAVORITE_CMD_ACTION_WITH_CONID Fail!!!");
			} else {
				FavUtil.LogMsg("FAVORITE_CMD_ACTION_WITH_CONID Success!!!");
			}
		} catch (Exception e) {
			FavUtil.LogMsg("HCMComTMS::SetFavoritesActionDownWithConnectedDeviceId() : " + e);
			e.printStackTrace();
		} finally {
			FavUtil.LogMsg("HCMComTMS::SetFavoritesActionDownWithConnectedDeviceId() - end");
		}
	}

	public void SetManualFavoritesActionDown(int nKeyCode) {
		FavUtil.LogMsg("HCMComTMS::SetManualFavoritesActionDown");
		try {
			m_pMain.SetButtonState(1);
			m_pMain.m_bSendFavoriteDown = false;
			int nRoomID = m_pMain.m_nRunRoomID;
			int nDevID = m_pMain.m_nRunDeviceID;
			FavUtil.LogMsg(String.format("HCMComTMS::SetManualFavoritesActionDown(%d, %d, %d)", nRoomID, nDevID, nKeyCode));

			byte[] byData = new byte[8];
			// Device ID and key code each keep only their low 16 bits, low byte first; for
			// example, a device ID of 0x0102 gives byData[0] = 0x02 and byData[1] = 0x01.
			byData[0] = (byte)(nDevID & 0xFF);
			byData[1] = (byte)((nDevID & 0xFF00) >> 8);
			byData[2] = (byte)(nKeyCode & 0xFF);
			byData[3] = (byte)((nKeyCode & 0xFF00) >> 8);
			
			// The room ID follows in bytes 4 to 7, converted by DBParser.IntToByte, unlike the
			// manual byte order used above.
			System.arraycopy(DBParser.IntToByte(nRoomID), 0, byData, 4, 4);
			
			// tcp data send
			boolean bResult = sendToBS(2026, byData, byData.length, true);
			if (bResult == false) {
				FavUtil.LogMsg("ManualFavoriteAction Fail!!!");
			} else {
				FavUtil.LogMsg("ManualFavoriteAction Success!!!");
			}
		} catch (Exception e) {
			FavUtil.LogMsg("HCMComTMS::SetFavoritesActionDown() : " + e);
			e.printStackTrace();
		} finally {
			FavUtil.LogMsg("HCMComTMS::SetFavoritesActionDown() - end");
		}
	}

	/**
	 * Serializes any object with Gson and writes it to a path relative to the internal data
	 * directory, replacing any earlier content. It is static, so it uses no instance state.
	 */
	public static void SaveDB(Object data, String strFileName) {
		FavUtil.LogMsg(String.format("HCMComTMS::SaveDB(%s)", strFileName));

		String strResponse = new Gson().toJson(data);
		FileWriter writer = null;
		try {
			String strFilePath = StorageHelper.getInternalDataDir() + "/" + strFileName;

			writer = new FileWriter(strFilePath);
			writer.write(strResponse);
			writer.close();
		} catch (IOException e) {
			FavUtil.LogMsg("HCMComTMS::SaveDB() : " + e);
			e.printStackTrace();
		} finally {
			FavUtil.LogMsg("HCMComTMS::SaveDB() - end");
		}
	}

	public void finallize2() {

	}
}
