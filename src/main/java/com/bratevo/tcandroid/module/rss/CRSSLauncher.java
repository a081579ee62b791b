/*
 * Handles entry into the RSS module for four feed kinds: news, sports, stocks and weather.
 * StartRSS saves the current module, checks that the internet can be reached and then hands off to
 * LaunchRss, which branches on m_nRSSType. For news and sports it first refreshes the local
 * topic-link file from a remote list and keeps a .bak copy as a fallback. Each type then makes
 * sure its XML option files exist, loads them into a user option manager and shows either the main
 * view or a prompt to add items when nothing is saved. Other screens reach this object through
 * pMain.m_pRssLauncher to read and set shared state, such as the pending symbol, city info and
 * default city, before calling the add, delete or set methods here. exitNews restores the saved
 * module and clears the image cache.
 */
package com.bratevo.tcandroid.module.rss;

import android.net.Uri;
import android.os.Bundle;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.custom.keyboard.TCKeyboard;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.rss.data.ClassStockInfo;
import com.bratevo.tcandroid.module.rss.data.ClassTopicHeadlineInfo;
import com.bratevo.tcandroid.module.rss.data.ClassTopicInfo;
import com.bratevo.tcandroid.module.rss.data.ClassWeatherCityInfo;
import com.bratevo.tcandroid.module.rss.data.ClassWeatherStationInfo;
import com.bratevo.tcandroid.module.rss.data.IRSSData;
import com.bratevo.tcandroid.module.rss.news.CRSSLinkDownloader;
import com.bratevo.tcandroid.module.rss.news.CRSSLinkFileReader;
import com.bratevo.tcandroid.module.rss.news.CTopicUserOptionManager;
import com.bratevo.tcandroid.module.rss.stocks.CQueryStockData;
import com.bratevo.tcandroid.module.rss.stocks.CStockUserSymbolManager;
import com.bratevo.tcandroid.module.rss.weather.CQueryWeatherData;
import com.bratevo.tcandroid.module.rss.weather.CUserCityInfo;
import com.bratevo.tcandroid.module.rss.weather.CWeatherUserOptionManager;
import com.bratevo.tcandroid.notification.NotificationType0;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.notification.NotificationType2;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Class CRSSLauncher.
 */
public class CRSSLauncher {
	
	/** The log. */
	private static final Logger log = new Logger("CRSSLauncher", Logger.Levels.INFO);
	
	/** The p main. */
	private RssMainModule pMain = null;
	
	/** The Constant RSS_NEWS. */
	public static final int RSS_NEWS = 0;
	
	/** The Constant RSS_SPORTS. */
	public static final int RSS_SPORTS = 1;
	
	/** The Constant RSS_STOCK. */
	public static final int RSS_STOCK = 2;
	
	/** The Constant RSS_WEATHER. */
	public static final int RSS_WEATHER = 3;
	
	/** The m_n rss type. */
	public int m_nRSSType = -1;
	
	/** The m_ topic info. */
	public ClassTopicInfo m_TopicInfo = null;// NEWS,SPORTS Detailed Article
	
	/** The m_ headline info. */
	public ClassTopicHeadlineInfo m_HeadlineInfo = null;// NEWS,SPORTS HeadLine
														// List
	
	/** The Constant RSS_NEWS_SOURCE_URC. */
	final static String RSS_NEWS_SOURCE_URC = "http://www.feeds.example/products/rss/news/news_feeds.txt";
	
	/** The Constant RSS_SPORTS_SOURCE_URC. */
	final static String RSS_SPORTS_SOURCE_URC = "http://www.feeds.example/products/rss/sport_headlines/sportsnewsfeeds.txt";
	
	/** The Constant RSS_NEWS_SOURCE_LOCAL. */
	final static String RSS_NEWS_SOURCE_LOCAL = (StorageHelper
			.getInternalDir() + "/data/rss/news_feeds.txt");
	
	/** The Constant RSS_SPORTS_SOURCE_LOCAL. */
	final static String RSS_SPORTS_SOURCE_LOCAL = (StorageHelper
			.getInternalDir() + "/data/rss/sportsnewsfeeds.txt");
	
	/** The Constant RSS_NEWS_SOURCE_LOCAL_BAKCUP. */
	final static String RSS_NEWS_SOURCE_LOCAL_BAKCUP = (StorageHelper
			.getInternalDir() + "/data/rss/news_feeds.bak");
	
	/** The Constant RSS_SPORTS_SOURCE_LOCAL_BAKCUP. */
	final static String RSS_SPORTS_SOURCE_LOCAL_BAKCUP = (StorageHelper
			.getInternalDir() + "/data/rss/sportsnewsfeeds.bak");
	
	/** The Constant PATH_USER_OPT_RSS_NEWS. */
	final static String PATH_USER_OPT_RSS_NEWS = (StorageHelper
			.getInternalDir() + "/data/rss/user_news.xml");
	
	/** The Constant PATH_USER_OPT_RSS_SPORTS. */
	final static String PATH_USER_OPT_RSS_SPORTS = (StorageHelper
			.getInternalDir() + "/data/rss/user_sports.xml");
	
	/** The Constant RSS_STOCKS_DEFAULT_SYMBOL. */
	final static String RSS_STOCKS_DEFAULT_SYMBOL =  (StorageHelper
			.getInternalDir() + "/data/rss/stock_symbol.xml");
	
	/** The Constant PATH_USER_OPT_RSS_STOCKS. */
	final static public String PATH_USER_OPT_RSS_STOCKS = (StorageHelper
			.getInternalDir() + "/data/rss/user_stocks.xml");
	
	/** The Constant PATH_USER_OPT_RSS_CITIES. */
	final static public String PATH_USER_OPT_RSS_CITIES = (StorageHelper
			.getInternalDir() + "/data/rss/user_cities.xml");
	
	/** The Constant PATH_USER_OPT_RSS_WEATHER. */
	final static public String PATH_USER_OPT_RSS_WEATHER = (StorageHelper
			.getInternalDir() + "/data/rss/user_weather.xml");
	
	/** The m_ image map. */
	public HashMap<String, Uri> m_ImageMap = new HashMap<String, Uri>();
	
	/** The m_b blank edit box. */
	public boolean m_bBlankEditBox = true;
	
	/** The m_rss topic info. */
	public ArrayList<IRSSData.TopicInfo> m_rssTopicInfo = null;
	
	/** The m_user topic manger. */
	public CTopicUserOptionManager m_userTopicManger = null;
	
	/** The m_user symbol manager. */
	public CStockUserSymbolManager m_userSymbolManager = null;
	
	/** The m_user weather manager. */
	public CWeatherUserOptionManager m_userWeatherManager = null;
	
	/** The m_str add user symbol. */
	public String m_strAddUserSymbol = "";
	
	/** The m_str add user symbol desc. */
	public String m_strAddUserSymbolDesc = "";
	
	/** The m_str del user symbol. */
	public String m_strDelUserSymbol = "";
	
	/** The m_n del user symbol index. */
	public int m_nDelUserSymbolIndex = -1;
	
	/** The m_str room name. */
	public String m_strRoomName = "";
	
	/** The m_ detail info. */
	public ClassStockInfo m_DetailInfo = null;
	
	/** The m_b started quo list. */
	public boolean m_bStartedQuoList = false;
	
	/** The m_b started by keyboard. */
	public boolean m_bStartedByKeyboard = false;
	
	/** The cityinfo. */
	public ClassWeatherCityInfo cityinfo = null;
	
	/** The default city. */
	public ClassWeatherStationInfo defaultCity = null;
	
	/** The m_n del index. */
	public int m_nDelIndex = 0;
	
	/** The m_alert city list. */
	public ArrayList<String> m_alertCityList = new ArrayList<String>();
	
	/** The m_n alert index. */
	public int m_nAlertIndex = -1;
	
	/** The m_str search city. */
	public String m_strSearchCity = "";
	
	/** The m_str default city. */
	public String m_strDefaultCity = "";
	
	/** The m_b show error noti. */
	boolean m_bShowErrorNoti = false;
	
	/** The n pre module. */
	public int nPreModule = -1;
	
	/** The m_n cur page index. */
	public int m_nCurPageIndex = -1;
	
	/**
	 * Holds the NotificationType0 created by the most recent of the three error-notice methods;
	 * each of them replaces it, and its listener's onDestroy sets the field back to null.
	 */
	public NotificationType0 notificationType0 = null;
	
	/**
	 * Read by the timer task in CheckConnectionTimeout: while it is true the task stops after more
	 * than 30 ticks, and once it is false the task stops at its next tick.
	 */
	public boolean m_bCheckConnection = false;
	/**
	 * Instantiates a new cRSS launcher.
	 * 
	 * @param pMain
	 *            the p main
	 */
	public CRSSLauncher(RssMainModule pMain) {
		// The owner gives every later step its route to mCore and to view switching. The three
		// managers built next hold the parsed user options for the launcher's whole life, and
		// SetUserOptionInfo loads them again from file on each launch.
		this.pMain = pMain;
		m_userTopicManger = new CTopicUserOptionManager();
		m_userSymbolManager = new CStockUserSymbolManager();
		m_userWeatherManager = new CWeatherUserOptionManager();
	}

	/**
	 * Shows the generic internet notice before returning false when the probe fails, and blocks
	 * for as long as IsConnectedToInternet takes.
	 */
	public boolean CheckConnection() {
		if (!IsConnectedToInternet()) {
			ShowNetworkErrorNoti();
			return false;
		}
		return true;
	}
	
	/**
	 * Start rss.
	 * 
	 * @param nType
	 *            the n type
	 */
	public void StartRSS(int nType) {
		
		// The type is stored first because every later branch reads m_nRSSType. The current module
		// goes into nPreModule so exitNews can switch back once the core has been moved to module
		// 5.
		m_nRSSType = nType;
		nPreModule = pMain.mCore.m_nCurrModule;
		pMain.mCore.m_nCurrModule = 5;
		log.print("196 m_nCurrModule:" + pMain.mCore.m_nCurrModule);
		// When the probe fails nothing is launched. Stocks get their own server notice; the other
		// types close the loading popup, show the internet notice and ask the owner for UI timer
		// 501 with a delay of 1000.
		if (!IsConnectedToInternet()) {
			if (m_nRSSType == RSS_STOCK)
				ShowNetworkErrorNotiForStock();
			else {
				CloseLoadingPopup();
				ShowNetworkErrorNoti();
				pMain.SetUiTimer(501, 1000, null);
			}
			return;
		}
		 
		// Reached only when the probe succeeded.
		LaunchRss();
	}

	/**
	 * Launch rss.
	 */
	public void LaunchRss() {
		
		// News and sports share one path. Weather closes the loading popup before its files are
		// read; the stock path never calls CloseLoadingPopup itself.
		if (m_nRSSType == RSS_NEWS
				|| m_nRSSType == RSS_SPORTS) {
			LaunchRSSForNews();
		} else if (m_nRSSType == RSS_STOCK) {
			LaunchRSSForStocks();
		} else if (m_nRSSType == RSS_WEATHER) {
			CloseLoadingPopup();
			LaunchRSSForWeather();
		}
	}

	/**
	 * Launch rss for news.
	 */
	public void LaunchRSSForNews() {
		
		// The refresh has to come before GetRssTopicList, because that method reads the local file
		// CreateRssTopicFileFromURC has just rewritten.
		InitRSSFolder();
		CreateRssTopicFileFromURC();

		// Clears the previous launch's list before it is replaced.
		if (null != m_rssTopicInfo)
			m_rssTopicInfo.clear();

		m_rssTopicInfo = GetRssTopicList();
		// An empty result from the fresh file falls back to the .bak copy taken before the
		// download, so a failed or empty download still leaves the previous topics.
		if (m_rssTopicInfo.size() == 0) {
			log.print("[K20] Set RSS Link Fail from URC, so set Link from backup file");
			m_rssTopicInfo = GetRssTopicInfoFromBackup();
		}

		// SetUserOptionInfo creates any missing option file, loads it and returns the number of
		// saved topics. Zero shows a prompt whose OK opens the topic chooser; otherwise the topic
		// list view opens.
		if (0 == SetUserOptionInfo()) {
			
			Bundle bundle = new Bundle();
			bundle.putString("title", "Message");
			bundle.putString("btn", "OK");
			bundle.putString("content", "No Topics have been added.\n\nTouch here or press OK to add topics.");
			bundle.putInt("timeout", -1);

			final NotificationType1 notificationType1 = new NotificationType1();
			notificationType1.setBundle(bundle);
			// The prompt is quit before the chooser is sent, so the two are never shown together;
			// timeout and destroy need no action.
			notificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				
				@Override
				public void onBtnClicked(NotificationFragment fragment, int btnId, int seq) {
					notificationType1.quit();
					StartChooseTopicActivity();
				}
				
				@Override
				public void onTimeOut(NotificationFragment fragment) {	
				}

				@Override
				public void onDestroy(NotificationFragment fragment) {
				}
			});
			pMain.mCore.send2UI(110, notificationType1);
		} else {
			StartRssActivity();	
		}
		// Runs on both branches, after the view or the prompt has been sent.
		CloseLoadingPopup();
	}

	/**
	 * Launch rss for stocks.
	 */
	private void LaunchRSSForStocks() {
		log.print("[K20] ===========================================");
		log.print("[K20] LaunchRSS-Stocks ");
		log.print("[K20] ===========================================");

		

		// Same prompt flow as news, counted over saved stock symbols; here OK opens the symbol
		// keyboard through StartChooseTopicActivity.
		if (0 == SetUserOptionInfo()) {
			
			Bundle bundle = new Bundle();
			bundle.putString("title", "Message");
			bundle.putString("btn", "OK");
			bundle.putString("content", "No Stocks have been added.\n\nTouch here or press OK to add a stock.");
			bundle.putInt("timeout", -1);

			final NotificationType1 notificationType1 = new NotificationType1();
			notificationType1.setBundle(bundle);
			notificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				
				@Override
				public void onBtnClicked(NotificationFragment fragment, int btnId, int seq) {
					notificationType1.quit();
					StartChooseTopicActivity();
				}
				
				@Override
				public void onTimeOut(NotificationFragment fragment) {	
				}

				@Override
				public void onDestroy(NotificationFragment fragment) {
				}
			});
			pMain.mCore.send2UI(110, notificationType1);
		} else {
			StartRssActivity();
		}
	}
	
	/**
	 * Launch rss for weather.
	 */
	private void LaunchRSSForWeather() {

		log.print("[K20] ===========================================");
		log.print("[K20] LaunchRSS-Weather ");
		log.print("[K20] ===========================================");

		// The count is the number of saved cities; SetUserOptionInfo has also rebuilt
		// m_alertCityList by this point.
		if (0 == SetUserOptionInfo()) {
					

			Bundle bundle = new Bundle();
			bundle.putString("title", "Message");
			bundle.putString("btn", "OK");
			bundle.putString("content", "No cities have been added.\n\nTouch here or press OK to add a city.");
			bundle.putInt("timeout", -1);

			final NotificationType1 notificationType1 = new NotificationType1();
			notificationType1.setBundle(bundle);
			notificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				
				@Override
				public void onBtnClicked(NotificationFragment fragment, int btnId, int seq) {
					notificationType1.quit();
					StartChooseTopicActivity();
				}
				
				@Override
				public void onTimeOut(NotificationFragment fragment) {	
				}

				@Override
				public void onDestroy(NotificationFragment fragment) {
				}
			});
			pMain.mCore.send2UI(110, notificationType1);
		} else {
			StartRssActivity();
		}
	
	}

	/**
	 * Creates the rss topic file from the remote feed list.
	 */
	private void CreateRssTopicFileFromURC() {
		try {

			CRSSLinkDownloader rsslinkdl = new CRSSLinkDownloader();

			if (m_nRSSType == RSS_NEWS) {
				log.print("[K20] ===========================================");
				log.print("[K20] LaunchRSS-NEWS ");
				log.print("[K20] ===========================================");

				// Copies the current list to .bak before the download overwrites it. On a first
				// run the source is missing, so FileInputStream throws before the destination is
				// opened, and the existing .bak stays as it was.
				CoptyFile(RSS_NEWS_SOURCE_LOCAL, RSS_NEWS_SOURCE_LOCAL_BAKCUP);
				
				// A false result from the news download shows the program error notice, but the
				// flow goes on and the caller still reads whatever local file exists.
				if(rsslinkdl.CreateRssTopicInfo(RSS_NEWS_SOURCE_URC,
						RSS_NEWS_SOURCE_LOCAL) == false) {
					ShowProgramErrorNoti();
				}

				// Runtime.exec starts each chmod as its own process and returns without waiting
				// for it to finish.
				Runtime.getRuntime().exec(
						" chmod 660 " + RSS_NEWS_SOURCE_LOCAL_BAKCUP);
				Runtime.getRuntime().exec(" chmod 660 " + RSS_NEWS_SOURCE_LOCAL);
			} else if (m_nRSSType == RSS_SPORTS) {
				log.print("[K20] ===========================================");
				log.print("[K20] LaunchRSS-SPORTS ");
				log.print("[K20] ===========================================");

				CoptyFile(RSS_SPORTS_SOURCE_LOCAL, RSS_SPORTS_SOURCE_LOCAL_BAKCUP);
				
				rsslinkdl.CreateRssTopicInfo(RSS_SPORTS_SOURCE_URC,
						RSS_SPORTS_SOURCE_LOCAL);

				Runtime.getRuntime().exec(
						" chmod 660 " + RSS_SPORTS_SOURCE_LOCAL_BAKCUP);
				Runtime.getRuntime().exec(
						" chmod 660 " + RSS_SPORTS_SOURCE_LOCAL);
			}
		} catch (Exception e) {
			// Errors from the copy, the download or exec are only logged, so LaunchRSSForNews
			// still goes on to read the files.
			log.print("[K20] 293 CreateRssTopicFileFromURC Exception " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Gets the rss topic list.
	 * 
	 * @return the rss topic list
	 */
	private ArrayList<IRSSData.TopicInfo> GetRssTopicList() {
		// Reads topic links from the local file that was just refreshed; result stays null when
		// the type is neither news nor sports.
		log.print("[K20] 320 GetRssTopicList");
		ArrayList<IRSSData.TopicInfo> result = null;
		if (m_nRSSType == RSS_NEWS) {
			CRSSLinkFileReader rSSLinkFileReader = new CRSSLinkFileReader();
			
			result = rSSLinkFileReader.GetRssTopicInfo(RSS_NEWS_SOURCE_LOCAL);
		} else if (m_nRSSType == RSS_SPORTS) {
			CRSSLinkFileReader rSSLinkFileReader = new CRSSLinkFileReader();
			result = rSSLinkFileReader.GetRssTopicInfo(RSS_SPORTS_SOURCE_LOCAL);
		}
		return result;
	}

	/**
	 * Gets the rss topic info from backup.
	 * 
	 * @return the rss topic info from backup
	 */
	private ArrayList<IRSSData.TopicInfo> GetRssTopicInfoFromBackup() {
		// Same read as GetRssTopicList, but from the .bak copy saved before the last download.
		log.print("[K20] 339 GetRssTopicInfoFromBackup");
		ArrayList<IRSSData.TopicInfo> result = null;
		if (m_nRSSType == RSS_NEWS) {
			CRSSLinkFileReader rSSLinkFileReader = new CRSSLinkFileReader();
			
			result = rSSLinkFileReader.GetRssTopicInfo(RSS_NEWS_SOURCE_LOCAL_BAKCUP);
		} else if (m_nRSSType == RSS_SPORTS) {
			CRSSLinkFileReader rSSLinkFileReader = new CRSSLinkFileReader();
			result = rSSLinkFileReader.GetRssTopicInfo(RSS_SPORTS_SOURCE_LOCAL_BAKCUP);
		}
		
		return result;
	}

	/**
	 * Sets the user option info.
	 * 
	 * @return the int
	 */
	private int SetUserOptionInfo() {
		// Returns how many entries are saved for the current type, or 0 when the type matches no
		// branch. Each branch first makes sure its files exist and then loads them into the
		// matching manager.
		log.print("[K20] 359 SetUserOptionInfo");
		int nArticleCount = 0;

		InitRSSFolder();

		if (m_nRSSType == RSS_NEWS) {
			InitRssNews();

			// A false result from the news load shows the program error notice; the count is still
			// taken from whatever the manager's list holds afterwards.
			if (m_userTopicManger.SetTopicList(PATH_USER_OPT_RSS_NEWS) == false) {
				ShowProgramErrorNoti();
			}
			nArticleCount = m_userTopicManger.m_userTopicList.size();
		} else if (m_nRSSType == RSS_SPORTS) {
			InitRssNews();

			m_userTopicManger.SetTopicList(PATH_USER_OPT_RSS_SPORTS);
			nArticleCount = m_userTopicManger.m_userTopicList.size();
		} else if (m_nRSSType == RSS_STOCK) {
			InitRssStock();

			// The user's symbols and the common default symbols come from separate files; only the
			// user list is counted.
			m_userSymbolManager.SetStockSymbolList(PATH_USER_OPT_RSS_STOCKS);
			m_userSymbolManager.SetCommonSymbolList(RSS_STOCKS_DEFAULT_SYMBOL);
			nArticleCount = m_userSymbolManager.m_userSysmbolList.size();
		} else if (m_nRSSType == RSS_WEATHER) {
			InitRssWeather();

			// The settings file, which holds the alert list, is read before the city list because
			// InitAlertList needs both to be loaded.
			if (m_userWeatherManager.ReadWeatherSettings(PATH_USER_OPT_RSS_WEATHER) == false ) {
				ShowProgramErrorNoti();
			}
			if (m_userWeatherManager.ReadWeatherCityList(PATH_USER_OPT_RSS_CITIES) == false) {
				ShowProgramErrorNoti();
			}
			
			InitAlertList();
			
			nArticleCount = m_userWeatherManager.m_userCityList.size();
		}

		return nArticleCount;
	}
	
	/**
	 * Rebuilds m_alertCityList with the codes of saved cities whose nUnitType is 0 and for which
	 * GetAlertDataByFilter, given the user's alert list, returns non-null. The loop bound reads
	 * the city list through pMain.m_pRssLauncher while the body reads it through this instance, so
	 * both must be the same launcher.
	 */
	public void InitAlertList() {
		log.print("[K20] 401 InitAlertList");
		m_alertCityList.clear();
		CQueryWeatherData queryData = new CQueryWeatherData();
		for(int i=0; i<pMain.m_pRssLauncher.m_userWeatherManager.m_userCityList.size(); i++) {
			CUserCityInfo cityInfo = m_userWeatherManager.m_userCityList.get(i);
			if(cityInfo.nUnitType == 0) {
				if(queryData.GetAlertDataByFilter(cityInfo.strCode, m_userWeatherManager.m_userAlertList) == null)
					continue;
				else 
					m_alertCityList.add(cityInfo.strCode); 
			}
		}
	}
	
	/**
	 * Start rss activity.
	 */
	private void StartRssActivity() {
		log.print("[K20] 418 StartRssActivity");
		// Swaps the owner's main view for the one that fits the type; an unknown type leaves the
		// view as it is.
		switch (m_nRSSType) {
		case RSS_NEWS:
		case RSS_SPORTS:
			pMain.updateMainView(new TopicList(pMain));
			break;
		case RSS_STOCK:
			pMain.updateMainView(new QuoteList(pMain));
			break;
		case RSS_WEATHER:
			pMain.updateMainView(new WeatherDefault(pMain));
			break;
		}

	}

	/**
	 * Inits the rss folder.
	 */
	private void InitRSSFolder() {
		String szFilePath = "";

		// mkdirs also creates any missing parent folders; its result is not checked.
		szFilePath = (StorageHelper.getInternalDataDir() + "/rss/");
		File file = new File(szFilePath);
		if (file.exists() == false) {
			file.mkdirs();
		}
	}

	/**
	 * Inits the rss news.
	 */
	private void InitRssNews() {
		File file;
		
		try {
			File f;

			log.print("[K20] 449 InitRssNews");
			String szFolderPath = "";

			// The temp folder holds cached files, and DeleteImageCash empties it when the module
			// is left.
			szFolderPath = (StorageHelper.getInternalDataDir() + "/rss/temp/");
			file = new File(szFolderPath);
			if (file.exists() == false) {
				file.mkdirs();
			}

			if (m_nRSSType == RSS_NEWS) {
				f = new File(PATH_USER_OPT_RSS_NEWS);
				// A missing or zero-length option file is replaced with a document holding an
				// empty xml root, so the manager reads a parseable file instead of an empty one.
				if (f.exists() == false || f.length() < 1) {
					if(CreateFileXMLConfig(PATH_USER_OPT_RSS_NEWS) == false) {
						ShowProgramErrorNoti();
					}						
				}

				Runtime.getRuntime().exec(
						" chmod 660 " + PATH_USER_OPT_RSS_NEWS);
			} else {
				f = new File(PATH_USER_OPT_RSS_SPORTS);
				if (f.exists() == false || f.length() < 1) {
					CreateFileXMLConfig(PATH_USER_OPT_RSS_SPORTS);
				}

				Runtime.getRuntime().exec(
						" chmod 660 " + PATH_USER_OPT_RSS_SPORTS);
			}

		} catch (Exception e) {
			log.print("InitRssNews Exception " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Inits the rss stock.
	 */
	private void InitRssStock() {
		try {
			log.print("InitRssStock");
			// The user stock file is recreated only when it is absent, not when it is empty,
			// unlike the news and weather files.
			File f = new File(PATH_USER_OPT_RSS_STOCKS);
			if (f.exists() == false) {
				CreateFileXMLConfig(PATH_USER_OPT_RSS_STOCKS);
			}

			File f2 = new File( RSS_STOCKS_DEFAULT_SYMBOL);
			// On first use the default symbol file is seeded with five entries.
			if (f2.exists() == false) {
				CreateFileRSSStockConfig();
			}

			Runtime.getRuntime().exec(" chmod 660 " + PATH_USER_OPT_RSS_STOCKS);
			Runtime.getRuntime().exec(" chmod 660 " + RSS_STOCKS_DEFAULT_SYMBOL);
		} catch (Exception e) {
			log.print("[K20] 512 InitRssStock Exception " + e.getMessage()); 
			e.printStackTrace();
		}
	}

	/**
	 * Inits the rss weather.
	 */
	private void InitRssWeather() {
		try {
			log.print("[K20] 480 InitRssWeather");
			File file = new File(PATH_USER_OPT_RSS_CITIES);
			// The city file gets an empty root; the weather settings file gets its full default
			// layout from CreateFileRSSWeatherConfig.
			if (file.exists() == false || file.length() < 1) {
				
				if(CreateFileXMLConfig(PATH_USER_OPT_RSS_CITIES) == false) {
					ShowProgramErrorNoti();
				}	
			}

			File file2 = new File(PATH_USER_OPT_RSS_WEATHER);
			if (file2.exists() == false || file2.length() < 1) {
				if(CreateFileRSSWeatherConfig() == false) {
					ShowProgramErrorNoti();
				}		
			}

			Runtime.getRuntime().exec(" chmod 660 " + PATH_USER_OPT_RSS_CITIES);
			Runtime.getRuntime().exec(
					" chmod 660 " + PATH_USER_OPT_RSS_WEATHER);
		} catch (Exception e) {
			log.print("[K20] 537 InitRssWeather Exception " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Creates the file xml config.
	 * 
	 * @param szPath
	 *            the sz path
	 */
	private boolean CreateFileXMLConfig(String szPath) {
		// Writes a UTF-8, indented document whose only content is an empty root element named xml,
		// replacing any file at szPath. Returns true only once the transform has finished; any
		// failure is logged and returns false.
		log.print("[K20] 494 CreateFileXMLConfig :" + szPath);
		File file2;
		boolean bResult = false;

		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root elements
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("xml");
			doc.appendChild(rootElement);

			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			DOMSource source = new DOMSource(doc);
			file2 = new File(szPath);
			StreamResult result = new StreamResult(new FileOutputStream(file2));

			transformer.transform(source, result);
			bResult = true;
			log.print("[K20] 462 CreateFileXMLConfig Done");
		} catch (Exception e) {
			log.print("[K20] 431 CreateFileXMLConfig Exception");
			e.printStackTrace();
		}

		return bResult;
	}

	/**
	 * Seeds the default symbol file with five symbols elements, each with name and text
	 * attributes, in loop order 0 to 4. The loop is a fixed list, so a new entry needs both a new
	 * branch and a higher bound. Failures are only logged, and nothing tells the caller.
	 */
	private void CreateFileRSSStockConfig() {
		log.print("[K20] 526 CreateFileRSSStockConfig :" +  RSS_STOCKS_DEFAULT_SYMBOL);
		File file3;
		try {
			DocumentBuilderFactory docFactory2 = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder2 = docFactory2.newDocumentBuilder();

			// root elements
			Document doc = docBuilder2.newDocument();

			// define root element
			Element rootElement = doc.createElement("xml");
			doc.appendChild(rootElement);

			// define symbols section
			for (int i = 0; i < 5; i++) {
				Element symbolElement = doc.createElement("symbols");
				rootElement.appendChild(symbolElement);

				if (i == 0) {
					symbolElement.setAttribute("name", "^DJI");
					symbolElement.setAttribute("text",
							"Dow Jones Industrial Average");
				} else if (i == 1) {
					symbolElement.setAttribute("name", "^IXIC");
					symbolElement.setAttribute("text", "NASDAQ");
				} else if (i == 2) {
					symbolElement.setAttribute("name", "^GSPC");
					symbolElement.setAttribute("text", "S&amp;P 500");
				} else if (i == 3) {
					symbolElement.setAttribute("name", "USDEUR=X");
					symbolElement.setAttribute("text", "US Dollar to Euro");
				} else if (i == 4) {
					symbolElement.setAttribute("name", "EURUSD=X");
					symbolElement.setAttribute("text", "Euro to US Dollar");
				}
			}

			TransformerFactory transformerFactory2 = TransformerFactory
					.newInstance();
			Transformer transformer2 = transformerFactory2.newTransformer();
			transformer2.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer2.setOutputProperty(OutputKeys.INDENT, "yes");

			DOMSource source2 = new DOMSource(doc);
			file3 = new File( RSS_STOCKS_DEFAULT_SYMBOL);
			StreamResult result2 = new StreamResult(new FileOutputStream(file3));
			transformer2.transform(source2, result2);
			log.print("[K20] 557 CreateFileRSSStockConfig Done");
		} catch (Exception e) {
			log.print("[K20] 561 CreateFileRSSStockConfig Exception");
			e.printStackTrace();
		}

	}

	/**
	 * Creates the file rss weather config.
	 */
	private boolean CreateFileRSSWeatherConfig() {
		// Writes the weather settings file: a units element, an empty default-city element, then
		// twenty alerts elements, each with a name. Returns true only after the write has
		// finished.
		log.print("[K20] 526 CreateFileRSSWeatherConfig :" + PATH_USER_OPT_RSS_WEATHER);
		File file5;
		boolean bResult = false;
		try {
			DocumentBuilderFactory docFactory3 = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder3 = docFactory3.newDocumentBuilder();

			// root elements
			Document doc2 = docBuilder3.newDocument();

			// define root element
			Element rootElement2 = doc2.createElement("xml");
			doc2.appendChild(rootElement2);

			// define units
			Element unitElement = doc2.createElement("units");
			rootElement2.appendChild(unitElement);
			// Value 0 equals UNIT_ENGLISH, declared near the end of this class.
			unitElement.setAttribute("value", "0");

			// define default location
			Element defaultCity = doc2.createElement("default");
			rootElement2.appendChild(defaultCity);
			defaultCity.setAttribute("city", "");
			defaultCity.setAttribute("station", "");
			defaultCity.setAttribute("code", "");
			defaultCity.setAttribute("unittype", "0");
			defaultCity.setAttribute("id", "");
			defaultCity.setAttribute("country", "");

			// define alerts
			for (int i = 0; i < 20; i++) {
				Element alertElement = doc2.createElement("alerts");
				rootElement2.appendChild(alertElement);

				if (i == 0) {
					alertElement.setAttribute("name", "Flood Warning");
				} else if (i == 1) {
					alertElement.setAttribute("name", "Winter Storm Warning");
				} else if (i == 2) {
					alertElement.setAttribute("name", "Coastal Flood Warning");
				} else if (i == 3) {
					alertElement.setAttribute("name", "Winter Weather Advisory");
				} else if (i == 4) {
					alertElement.setAttribute("name", "Special Marine Warning");
				} else if (i == 5) {
					alertElement
							.setAttribute("name", "Lakeshore Warning Statement");
				} else if (i == 6) {
					alertElement.setAttribute("name", "Flash Flood Statement");
				} else if (i == 7) {
					alertElement.setAttribute("name", "Coastal Flood Statement");
				} else if (i == 8) {
					alertElement.setAttribute("name",
							"Non-precipitation Advisory");
				} else if (i == 9) {
					alertElement.setAttribute("name", "Tornado Watch");
				} else if (i == 10) {
					alertElement.setAttribute("name", "Severe Thunderstorm Watch");
				} else if (i == 11) {
					alertElement.setAttribute("name", "Flash Flood Watch");
				} else if (i == 12) {
					alertElement.setAttribute("name", "Hurricane Local Statement");
				} else if (i == 13) {
					alertElement.setAttribute("name", "Winter Storm Watch");
				} else if (i == 14) {
					alertElement.setAttribute("name", "Severe Weather Statement");
				} else if (i == 15) {
					alertElement.setAttribute("name", "Coastal Flood Watch");
				} else if (i == 16) {
					alertElement.setAttribute("name", "Marine Advisory/Warning");
				} else if (i == 17) {
					alertElement.setAttribute("name", "Civil Emergency Message");
				} else if (i == 18) {
					alertElement.setAttribute("name", "Flood Statement");
				} else if (i == 19) {
					alertElement.setAttribute("name", "Fire Weather Message");
				}

				// Every alert starts out disabled.
				alertElement.setAttribute("enable", "0");
			}

			TransformerFactory transformerFactory3 = TransformerFactory
					.newInstance();
			Transformer transformer3 = transformerFactory3.newTransformer();
			transformer3.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer3.setOutputProperty(OutputKeys.INDENT, "yes");

			DOMSource source3 = new DOMSource(doc2);
			file5 = new File(PATH_USER_OPT_RSS_WEATHER);
			StreamResult result5 = new StreamResult(new FileOutputStream(file5));
			transformer3.transform(source3, result5);
			bResult = true;
			log.print("[K20] 462 CreateFileRSSWeatherConfig2 Done");
			bResult = true;
		} catch (Exception e) {
			log.print("[K20] 431 CreateFileRSSWeatherConfig2 Exception");
			e.printStackTrace();
		}

		return bResult;

	}

	/**
	 * Start choose topic activity.
	 */
	public void StartChooseTopicActivity() {

		log.print("StartChooseTopicActivity m_nRSSType:" + m_nRSSType);

		// For stocks, m_bStartedByKeyboard is set so that after a confirmed save AddUserSymbol
		// opens QuoteSettingsList.
		switch (m_nRSSType) {
		case RSS_NEWS:
		case RSS_SPORTS:
			pMain.mCore.send2UI(110, new TopicChooseList(
					pMain));
			break;
		case RSS_STOCK:
			m_bStartedByKeyboard = true;
			showKeyboard();
			break;
		case RSS_WEATHER:
			pMain.mCore.send2UI(110, new WeatherSetting(pMain));
			break;
		}
	}

	/**
	 * On Go, the typed text is looked up as a stock quote and the returned CSV line is split. A
	 * nonzero last-trade price counts as valid: the symbol and description are stored as the
	 * pending symbol, and then either a duplicate alert or a save confirmation is shown. A zero
	 * price shows the invalid-symbol alert.
	 */
	public void showKeyboard() {

		 
		TCKeyboard tcKeyboard = new TCKeyboard();

		tcKeyboard.setOnKeyboardListener(new TCKeyboard.OnKeyboardListener() {

			@Override
			public void onGoKeyClick(String strSayCmd) {
				try {
					String strSymbol = "";
					String strDesc = "";
					boolean bValidInput = false;

					String strStockDataList = CQueryStockData.GetStockData(strSayCmd);
					String[] arrTmp = CQueryStockData.SplitCsvLine(strStockDataList);

					// Field 2 is the price. For example, a split of ["S","Desc","12.5"] gives 12.5
					// and is accepted, while "0.00" gives 0 and is reported as invalid. Fewer than
					// three fields or text that is not a number throws, and the catch below only
					// logs it.
					Float fLastTradePriceOnly = Float.parseFloat(arrTmp[2]);
					if (fLastTradePriceOnly != 0) {
						bValidInput = true;
						strSymbol = arrTmp[0];
						strDesc = arrTmp[1];
						pMain.m_pRssLauncher.m_strAddUserSymbol = strSymbol;
						pMain.m_pRssLauncher.m_strAddUserSymbolDesc = strDesc;
						log.print("[K20] quote "
								+ pMain.m_pRssLauncher.m_strAddUserSymbol
								+ " "
								+ pMain.m_pRssLauncher.m_strAddUserSymbolDesc);
					}

					if (bValidInput) {

						// The duplicate check uses the symbol returned by the lookup, not the text
						// that was typed.
						if (pMain.m_pRssLauncher.m_userSymbolManager
								.CheckSameSymbol(pMain.m_pRssLauncher.m_strAddUserSymbol) == true) {
							
							Bundle bundle = new Bundle();
							String content = String.format("There is the same stock symbol - %s\nTouch here or press OK to try again.", strSymbol);
							bundle.putString("title", "Alert");
							bundle.putString("btn", "OK");
							bundle.putString("content", content);
							bundle.putInt("timeout", 20);
							
							final NotificationType1 notificationType1 = new NotificationType1();
							notificationType1.setBundle(bundle);
							notificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
								
								@Override
								public void onBtnClicked(NotificationFragment fragment, int btnId, int seq) {
									notificationType1.quit();
								}
								
								@Override
								public void onTimeOut(NotificationFragment fragment) {	
									if (notificationType1 != null) {
										notificationType1.quit();
									}
								}

								@Override
								public void onDestroy(NotificationFragment fragment) {
								}
							});

							pMain.mCore.send2UI(110, notificationType1);
						
						} else {

							Bundle bundle = new Bundle();
							String content = String.format("Save %s?\n\nSymbol:\n%s", strDesc, strSymbol);
							bundle.putString("title", "Confirmation");
							bundle.putString("btn_yes", "OK");
							bundle.putString("btn_no", "Cancel");
							bundle.putString("content", content);
							bundle.putInt("timeout", 20);

							final NotificationType2 notificationType2 = new NotificationType2();
							notificationType2.setBundle(bundle);
							notificationType2.setOnBtnListener(new NotificationFragment.OnBtnListener() {
								
								@Override
								public void onBtnClicked(NotificationFragment fragment, int btnId, int seq) {
									notificationType2.quit();
									 
									// OK calls AddUserSymbol and Cancel calls CancleUserSymbol;
									// any other button id only quits the dialog.
									if (btnId == R.id.ll_noti_no_bg) {
										pMain.m_pRssLauncher.CancleUserSymbol();
									} else if (btnId == R.id.ll_noti_yes_bg) {
										pMain.m_pRssLauncher.AddUserSymbol();
									}
								}
								
								@Override
								public void onTimeOut(NotificationFragment fragment) {
									notificationType2.quit();
								}

								@Override
								public void onDestroy(NotificationFragment fragment) {
								}
							});
							pMain.mCore.send2UI(110, notificationType2); 	 
						}
					}
					else {
						
						Bundle bundle = new Bundle();
						bundle.putString("title", "Alert");
						bundle.putString("btn", "OK");
						bundle.putString("content", "The stock symbol is invalid.\nTouch here or press OK to try again.");
						bundle.putInt("timeout", 20);

						final NotificationType1 notificationType1 = new NotificationType1();
						notificationType1.setBundle(bundle);
						notificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
							
							@Override
							public void onBtnClicked(NotificationFragment fragment, int btnId, int seq) {
								notificationType1.quit();
							}
							
							@Override
							public void onTimeOut(NotificationFragment fragment) {	
								notificationType1.quit();
							}

							@Override
							public void onDestroy(NotificationFragment fragment) {
							}
						});

						pMain.mCore.send2UI(110, notificationType1);
					}
					
			} catch (Exception e) {
				// Any error, including a failed lookup, is only logged, and the user sees no
				// notice.
				log.print("[K20] 1027 onAddKeyClick Exception "
						+ e.getMessage());
			}
		}
			
			@Override
			public void onDestroy() {
			}
		});
		 
		pMain.mCore.send2UI(110, tcKeyboard);  			
	}


	// /////////////////////////////////////////////////
	// Control Part
	// //////////////////////////////////////////////////
	public void exitNews() {
		// nPreModule holds the module saved by StartRSS; without an earlier StartRSS it is still
		// -1, and that value is restored.
		log.print("[K20] 710 exitNews nPreModule:" + nPreModule);
		DeleteImageCash();
		pMain.mCore.m_nCurrModule = nPreModule;
		log.print("864 m_nCurrModule:" + pMain.mCore.m_nCurrModule);
	}

	// ///////////////////////////////////
	// RSS Image Cash Handling
	// ///////////////////////////////////
	private void DeleteImageCash() {
		log.print("[K20] 263 RSS DeleteImageCash");

		// Clears the image map as well as the files in the cache folder.
		m_ImageMap.clear();

		File fFileFolder;

		String strFileFolderName = StorageHelper.getInternalDataDir()
				+ "/rss/temp/";
		fFileFolder = new File(strFileFolderName);
		// list() returns null when the folder does not exist, which the check below covers.
		String[] children = fFileFolder.list();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				String filename = children[i];

				File f = new File(strFileFolderName + filename);
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}

	// /////////////////////////////////////////////////
	// Loading Popup Part
	// /////////////////////////////////////////////////
	public void CloseLoadingPopup() {
		log.print("[K20] 710 CloseLoadingPopup");
		// Closing the loading popup means stopping the core's current notification.
		pMain.mCore.StopNoti();
	}

	// /////////////////////////////////////////////////
	// Stock Part
	// /////////////////////////////////////////////////
	public void AddUserSymbol() {
		// Saves the pending symbol set by the keyboard flow. When the save started from the
		// keyboard, the flag is cleared and the settings list opens, unless the user list is still
		// empty.
		log.print("[K20] 769 AddUserSymbol");
		m_userSymbolManager.AddUserSymbol(m_strAddUserSymbol,
				m_strAddUserSymbolDesc);
		if (pMain.m_pRssLauncher.m_bStartedByKeyboard == true) {
			pMain.m_pRssLauncher.m_bStartedByKeyboard = false;
			if (pMain.m_pRssLauncher.m_userSymbolManager.m_userSysmbolList
					.size() == 0) {
				log.print("[K20] 856 AddUserSymbol Fail!!!");
			} else {
				pMain.mCore.send2UI(110, new QuoteSettingsList(pMain));
			}
		}
	}

	/**
	 * Only clears m_bBlankEditBox; the pending symbol fields are left unchanged.
	 */
	public void CancleUserSymbol() {
		log.print("[K20] 780 CancleUserSymbol");
		m_bBlankEditBox = false;
	}

	/**
	 * The caller must set m_strDelUserSymbol and m_nDelUserSymbolIndex before calling this.
	 */
	public void DeleteUserSymbol() {
		log.print("[K20] 780 DeleteUserSymbol");
		m_userSymbolManager.DeleteUserSymbol(m_strDelUserSymbol,
				m_nDelUserSymbolIndex);
	}

	public void UncheckSymbol() {
		log.print("[K20] 780 UncheckSymbol");
	}

	// /////////////////////////////////////////////////
	// Weather Part
	// /////////////////////////////////////////////////
	public void AddCity() {

		// Needs cityinfo set by the caller. A city counts as a duplicate when both its code and
		// its city type match. A new city opens station selection, and a duplicate is only logged.
		log.print("[K20] 802 AddCity");
		if (m_userWeatherManager.CheckSameCityCode(cityinfo.strCode,
				cityinfo.nCityType) == false) {
			pMain.mCore.send2UI(110, new WeatherSelectStation(pMain,0));
			
		} else {
			log.print("[K20] 878 Exist Same City!!! strCode:" + cityinfo.strCode);
		}
	}

	/**
	 * Uses m_nDelIndex together with cityinfo's code and type, all set by the caller.
	 */
	public void DeleteCity() {
		log.print("[K20] 802 DeleteCity");
		m_userWeatherManager.DeleteWeatherCity(m_nDelIndex, cityinfo.strCode,
				cityinfo.nCityType);
	}

	public void SetDefaultCity() {
		// Saves defaultCity to the settings file, updates the status bar code, then packs the city
		// and sends it with SendToBS. A city type of 0 is treated as USA.
		String strCityInfo = defaultCity.getStrLocationOfWeatherStation();
		String strCode = defaultCity.getCode();
		boolean bIsUSA;
		if (defaultCity.getCityType() == 0)
			bIsUSA = true;
		else
			bIsUSA = false;
		log.print("[K20] 802 SetDefaultCity City:" + strCityInfo
				+ " WeatherStation:"
				+ defaultCity.getStrNameOfWeatherStation());
		log.print("[K20] 802 bIsUSA:" + bIsUSA);
		log.print("[K20] 802 strCode:" + strCode);
		m_userWeatherManager.WriteWeatherSettingsDefaultCity(defaultCity);
		pMain.mCore.m_pStatusBarData.SetDefaultCityCode(defaultCity.getCode());

		// Layout: 4-byte USA flag, 20-byte station code, 20-byte city location, 1-byte non-USA flag
		byte[] pData = new byte[46];
		byte[] bLen1;
		byte[] bLen2;

		byte[] pStationCode;
		byte[] bLen3;
		byte[] pCityLoc;

		// The flag's bytes come from DBParser.IntToByte and at least four are copied, so it must
		// return four or more. The code and location bytes use the platform default charset, while
		// the copy lengths come from char counts.
		bLen1 = DBParser.IntToByte(bIsUSA == true ? 1 : 0);
		pStationCode = new byte[strCode.length()];
		bLen2 = strCode.getBytes();
		pCityLoc = new byte[strCityInfo.length()];
		bLen3 = strCityInfo.getBytes();

		int nOffset = 0;
		int nLen1 = 4;
		int nLen2 = strCode.length();
		int nLen3 = Math.min(strCityInfo.length(), 20);

		// The 46-byte buffer holds a 4-byte USA flag at offset 0, a 20-byte station-code slot at
		// 4, a 20-byte city-location slot at 24 and a 1-byte inverse flag at 44. A USA city fills
		// all four. Otherwise the code is written into the slot at 24, the slot at 4 stays zero
		// and no location is sent. The code is expected to fit in its 20-byte slot, with the copy
		// length taken from the string's char count; the location is cut to its 20-byte slot.
		if (bIsUSA == true) {
			// Worked example for a USA city with a 5-char code: bytes 0–3 hold the flag, 4–8 the
			// code, 9–23 stay zero, the location starts at 24 and is cut to 20 bytes, and the
			// final flag byte lands at 44.
			System.arraycopy(bLen1, 0, pData, nOffset, nLen1);
			nOffset += nLen1;

			System.arraycopy(bLen2, 0, pData, nOffset, nLen2);
			nOffset += 20;

			System.arraycopy(bLen3, 0, pData, nOffset, nLen3);
			nOffset += 20;

			pData[nOffset] = (byte) ((bIsUSA == true ? 1 : 0) == 1 ? 0 : 1);
		} else {
			System.arraycopy(bLen1, 0, pData, nOffset, nLen1);
			// Worked example for any other city: bytes 0–3 hold IntToByte(0), the offset jumps to
			// 24, the code is copied there, and the final flag byte lands at 44.
			nOffset += 24;

			System.arraycopy(bLen2, 0, pData, nOffset, nLen2);
			nOffset += 20;

			pData[nOffset] = (byte) ((bIsUSA == true ? 1 : 0) == 1 ? 0 : 1);
		}
		
		// The pre-increment inside the log call turns the last index, 44, into the length 45
		// passed to SendToBS, so moving it out of the log line changes how many bytes are sent.
		// Byte 45 of the 46-byte buffer is never sent.
		log.print("[K20] 1010 SET_WEATHER_INFO dwOffset:" + ++nOffset);
		// A negative result counts as failure, and the method returns without starting the timer.
		// On success the core starts timer 92 with 5000.
		if (pMain.mCore.SendToBS(4066, pData,
				nOffset, true, 5000) < 0) {
			log.print("[K20] 1010 SET_WEATHER_INFO FAIL!!! ");
			return;
		} else {
			pMain.mCore.SetTimer(92, 5000);
		}
			
	}

	public void SetCityStation() {
		log.print("[K20] 1009 SetCityStation");
		// Stores the code, type, info text and station from cityinfo, which must be set first.
		m_userWeatherManager.AddWeatherCity(cityinfo.strCode,
				cityinfo.nCityType, cityinfo.strCityInfo,
				cityinfo.strCityStation);
		
	}

	// /////////////////////////////////////////////////
	// ETC Part
	// /////////////////////////////////////////////////
	public static boolean CoptyFile(String strSrcPath, String strDestPath) {
		// Copies the source to the destination in 1 KB chunks, replacing the destination. Returns
		// true only when every byte has been copied and the streams closed; any error is logged
		// and returns false.
		log.print("[K20] 839 CoptyFile :" + strSrcPath + " -> " + strDestPath);
		int BUFF_SIZE = 1024;
		boolean bResult = false;
		// creating input Stream and outputStream
		try {
			FileInputStream instream = new FileInputStream(strSrcPath);
			FileOutputStream outstream = new FileOutputStream(strDestPath);

			BufferedInputStream in = new BufferedInputStream(instream);
			BufferedOutputStream out = new BufferedOutputStream(outstream);

			// storing data into byte array.
			byte[] buff = new byte[BUFF_SIZE];

			int len;

			while ((len = in.read(buff, 0, BUFF_SIZE)) != -1) {
				out.write(buff, 0, len);
			}

			// Closing the buffered output writes out the last partial buffer; without it the end
			// of the copy would be missing from the file.
			out.close();
			in.close();
			instream.close();
			outstream.close();

			bResult = true;
		} catch (Exception e) {
			log.print(" 863 CoptyFile Exception");
			e.printStackTrace();
		}
		return bResult;
	}
	
	/**
	 * Shows a server notice with no button text; its listener only clears notificationType0 when
	 * the notice is destroyed.
	 */
	public void ShowNetworkErrorNotiForStock() {
		
		log.print("[K20] 985 ShowNetworkErrorNotiForStock");
		
		Bundle bundle = new Bundle();
		bundle.putString("title","Notification");
		bundle.putInt("timeout", -1);
		bundle.putString("content","Connection to the server is not available.");
		
		notificationType0 = new NotificationType0();
		notificationType0.setBundle(bundle);
		notificationType0.setOnBtnListener(new NotificationFragment.OnBtnListener() {
			
			@Override
			public void onBtnClicked(NotificationFragment fragment, int btnId, int seq) {		
			}
			
			@Override
			public void onTimeOut(NotificationFragment fragment) {	
			}

			@Override
			public void onDestroy(NotificationFragment fragment) {
				notificationType0 = null;
			}
		});

		pMain.mCore.send2UI(110, notificationType0);
	}
	
	/**
	 * Same as the stock notice but with the internet message; it also replaces notificationType0.
	 */
	public void ShowNetworkErrorNoti() {
		
		log.print("[K20] 985 ShowNetworkErrorNoti");
		
		Bundle bundle = new Bundle();
		bundle.putString("title","Notification");
		bundle.putInt("timeout", -1);
		bundle.putString("content","Connection to the internet" + "\n" + " unavailable.");

		notificationType0 = new NotificationType0();
		notificationType0.setBundle(bundle);
		notificationType0.setOnBtnListener(new NotificationFragment.OnBtnListener() {
			
			@Override
			public void onBtnClicked(NotificationFragment fragment, int btnId, int seq) {		
			}
			
			@Override
			public void onTimeOut(NotificationFragment fragment) {	
			}

			@Override
			public void onDestroy(NotificationFragment fragment) {
				notificationType0 = null;
			}
		});

		pMain.mCore.send2UI(110, notificationType0);
	}
	
	/**
	 * Starts a new java.util.Timer on each call; its task runs at once and then every 100 ms.
	 * Ticks are counted before the check, so the count first exceeds 30 on the 31st run, 3.0 s
	 * after the start, and the task then cancels itself. It also cancels at the next run once
	 * m_bCheckConnection is false.
	 */
	public void CheckConnectionTimeout() {
		log.print("[K20] 1010 CheckConnectionTimeout");
		m_bCheckConnection = true;
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			int nConnectionTime = 0;
			@Override
			public void run() {
				log.print("[K20] 1004 CheckConnectionTimeout Count : " + nConnectionTime);
				nConnectionTime++;
				if(m_bCheckConnection) {
					if( nConnectionTime > 30 ) {
						log.print("[K20] 1004 end of CheckConnectionTimeout 1");
						cancel();
					}
				}
				else {
					log.print("[K20] 1004 end of CheckConnectionTimeout 2");
					cancel();
				}
			}
		}, 0, 100);
	}
	
	/**
	 * Success means only that connect() on a public web host returned within the 1500 ms connect
	 * timeout; no response is read. On the Android main thread the call throws
	 * NetworkOnMainThreadException, which the catch turns into false, so callers must run it off
	 * that thread.
	 */
	public boolean IsConnectedToInternet() {
		log.print("[K20] IsConnectedToInternet Enter");
		boolean bResult = false;
		try {
			HttpURLConnection urlc = (HttpURLConnection) (new URL(
					"http://www.google.com/").openConnection());
			urlc.setConnectTimeout(1500);
			urlc.connect();
			log.print("[K20] IsConnectedToInternet CONNECTRED!!!");
			bResult = true;
			 
		} catch (Exception e) {
			log.print("[K20] IsConnectedToInternet Exception");
			e.printStackTrace();
		}
		return bResult;
	}
 
	/**
	 * Sets m_bShowErrorNoti and shows the "Program error." notice, replacing notificationType0.
	 */
	public void ShowProgramErrorNoti() {
		
		m_bShowErrorNoti = true;
		log.print("[K20] 996 ShowProgramErrorNoti");
		
		Bundle bundle = new Bundle();
		bundle.putString("title","Notification");
		bundle.putInt("timeout", -1);
		bundle.putString("content","Program error.");

		notificationType0 = new NotificationType0();
		notificationType0.setBundle(bundle);
		notificationType0.setOnBtnListener(new NotificationFragment.OnBtnListener() {
			
			@Override
			public void onBtnClicked(NotificationFragment fragment, int btnId, int seq) {		
			}
			
			@Override
			public void onTimeOut(NotificationFragment fragment) {	
			}

			@Override
			public void onDestroy(NotificationFragment fragment) {
				notificationType0 = null;
			}
		});

		pMain.mCore.send2UI(110, notificationType0);
	}
	
	/**
	 * CONNECTION_TIMEOUT and its string form hold the same value of 3000. UNIT_ENGLISH, 0, is the
	 * units value written into a new weather settings file.
	 */
	public static final int CONNECTION_TIMEOUT = 3000;
	public static final String CONNECTION_TIMEOUT_VALUE = "3000";
	public static final int UNIT_ENGLISH = 0;
	public static final int UNIT_METRIC = 1;
	
	public static String GetTextInLoadingPopup(int nLoadingType) {
		// Loading types 0, 1 and 3 give the same text; type 2, numerically equal to RSS_STOCK,
		// adds the delayed-quote note. Any other value returns an empty string.
		String strResult = "";
		
		switch(nLoadingType)
		{	
			case 0 : 													
			case 1:  	
			strResult = "Connecting to Server.\nPlease wait a moment...";
				break;
			case 2:
				strResult = "Connecting to Server.\nPlease wait a moment...\n\nNote:\nAll quotes shown are delayed.";
				break;
			case 3:
				strResult = "Connecting to Server.\nPlease wait a moment...";
				break;
		}
		
		return strResult;
	}
 
}
