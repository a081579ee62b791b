package com.bratevo.tcandroid.module.snp2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.custom.topbar.TitleBar;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.snp2.logic.ImageManager;
import com.bratevo.tcandroid.module.snp2.logic.PandoraComm;
import com.bratevo.tcandroid.module.snp2.logic.SNP2UDPComm;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_PAN;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_TCP_RETURN_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_TIME_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SiriusXMComm;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SNP2MainModule extends EventFragment {
	private final String TAG = SNP2MainModule.class.getSimpleName();

	public SNP2UDPComm m_msComm = null;
	public PandoraComm m_msPandoraComm = null;
	public SiriusXMComm m_msSiriusXMComm = null;

	public SNP2Base mCurrentMainView;
	public SNP2Base mCurrentNotifView;
	public SNP2Base mCurrentPopupView;
	public SNP2Base mKeyboardView;

	public int nPageDetail = 0;
	public int nNotiPage = 0;
	public SNP2_STATUS_INFO g_statInfo = null;
	public SNP2_TIME_INFO g_playInfo = null;
	public SNP2_TCP_RETURN_INFO m_Ret = new SNP2_TCP_RETURN_INFO();
	public SNP2_ITEM_LIST pList = null;
	public int nGoBackCnt = -1;
	public boolean bIsTCPCommuicating = false;
	public Thread thTCPCmd = null;
	public boolean bIsTCPCmdThreadStop = false;
	public boolean bIsOffSite = false;
	/** TCPProcess 재진입 방지 Flag **/
	public boolean m_bIsTCPProcessing = false;
	public boolean m_bIsTCPProcessing2 = false;

	/**
	 * Cool-down counter for play control; play control becomes available
	 * again when it counts down to zero.
	 **/
	public int nPlayControlCnt = 0;

	BroadcastReceiver mBroadcastReceiver = null;

	public void onTimer_GoBackFromTimeOut() {

		if (mCore.m_byButtonState[0] == 1) {
			nGoBackCnt = nGoBackCnt - 1;
			if (nGoBackCnt == 1) {
				nGoBackCnt++;
			}
			log.print("******--- nGoBackCnt =" + nGoBackCnt);
			return;
		}

		if (bIsTCPCommuicating) {
			return;
		}

		if (isStopFragment())
			return;

		if (nPageDetail == 10) {
			return;
		}

		if (nPageDetail == 13) {
			return;
		}

		if (mCurrentPopupView instanceof SNP2WindowList) {
			switch (nPageDetail) {
			case 104:
			case 701:
			case 702:
				break;
			default:
				return;
			}
		}

		nGoBackCnt = nGoBackCnt - 1;
		if (nGoBackCnt == 0) {
			log.print(" *--- this.nPageDetail =" + nPageDetail);
			log.print(" *--- this.pMain.pList.nPageDetail ="
			        + pList.nPageDetail);
			switch (nPageDetail) {
			case 12:
				closeKeyboard();
				nGoBackCnt = 30;
				break;
			case 101:
				if (pList.nGoBackPage == 4) {
					ShowNowPlayingPage(false);
					pList.nGoBackPage = 5;
				} else {
					pList.clear();
					ShowMenuBrowserPage(100);
					nGoBackCnt = 30;
				}
				break;
			// 팝업창에 대해서 재생화면으로 자동이동(해제) 되는 부분을 막음		
			case 104:
				closePopupView();
				nGoBackCnt = 30;
				break;
			case 701:	
				closePopupView();
				nGoBackCnt = 30;
				break;
			default:
				if (bIsPlaying()) {
					ShowNowPlayingPage(false);
				}
				break;
			}
		}
		if (nGoBackCnt < 0) {
			nGoBackCnt = -1;
		} else {
			log.print(" *--- nGoBackCnt =" + nGoBackCnt);
		}
	}

	public void onTimer_PlayControl() {

		if (nPlayControlCnt > 0) {
			nPlayControlCnt--;

			if (nPlayControlCnt == 0)
				log.print("Play control is now available!");
		}
	}

	private class DownloadArtwork extends Thread {
		private HttpURLConnection urlConnection;
		private byte[] mBuffer;
		private String mCurUrl;
		private String mNextUrl;

		DownloadArtwork(byte[] buffer) {
			this.mBuffer = buffer;
		}

		@Override
		public void run() {
			while (mNextUrl != null && !mNextUrl.equals(mCurUrl)) {
				startDownload(mNextUrl);
			}
		}

		private void setNextUrl(String url) {
			mNextUrl = url;
		}

		private String getNextUrl() {
			return mNextUrl;
		}

		private String getCurUrl() {
			return mCurUrl;
		}

		private byte[] getBuffer() {
			return mBuffer;
		}

		private void stopDownload(boolean isRestart) {
			Log.i(TAG, "stopDownload() isRestart : " + isRestart);

			if (!isRestart) {
				freeInfo(mNextUrl);
			}

			if (urlConnection != null) {
				urlConnection.disconnect();
				urlConnection = null;
			}
			interrupt();
		}

		private void startDownload(String strUrl) {
			Log.i(TAG, "startDownload() strUrl : " + strUrl);

			if (strUrl == null) {
				Log.i(TAG, "Artwork url is null.");
				return;
			}

			if (strUrl.isEmpty()) {
				Log.i(TAG, "Artwork url is empty.");
				freeInfo(strUrl);
				setArtwork(null);
				return;
			}
			BufferedInputStream inputStream = null;
			ByteArrayOutputStream outputStream = null;
			int maxRetryNum = 3;
			int retryCount = 0;
			boolean isCompleted = false;

			while (isCompleted == false && retryCount < maxRetryNum) {
				Log.d(TAG, "startDownload() isCompleted : " + isCompleted
				        + ", tryCount : " + retryCount);
				try {
					ImageManager.trustAllHosts();
					URL url = new URL(strUrl);

					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(3000);
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoInput(true);

					int responseCode = urlConnection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						inputStream = new BufferedInputStream(
						        urlConnection.getInputStream(),
						        8192);
						outputStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int readSize = 0;
						int downloadSize = 0;
						while ((readSize = inputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, readSize);
							downloadSize += readSize;
							Log.d(TAG, "readSize : " + readSize
							        + " | downloadSize : " + downloadSize);
						}
						outputStream.flush();
						mBuffer = outputStream.toByteArray();
						Log.i(TAG, "mBuffer.length : " + mBuffer.length);
					} else {
						mBuffer = null;
					}
					mCurUrl = strUrl;

					if (mNextUrl != null && mNextUrl.equals(strUrl)) {
						mNextUrl = null;
					}
					isCompleted = true;
					setArtwork(mBuffer);

				} catch (InterruptedIOException ioe) {
					Log.e(TAG, ioe.toString());
					ioe.printStackTrace();
					return;
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
					retryCount++;
					if (retryCount >= maxRetryNum) {
						freeInfo(strUrl);
						setArtwork(null);
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e2) {
							Log.e(TAG, e2.toString());
							e2.printStackTrace();
							return;
						}
					}
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e3) {
							e3.printStackTrace();
						}
					}
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (Exception e4) {
							e4.printStackTrace();
						}
					}
					if (urlConnection != null) {
						urlConnection.disconnect();
						urlConnection = null;
					}
				}
			}
		}

		private void setArtwork(final byte[] buffer) {
			SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					if (mCurrentMainView instanceof NowPlayingBase) {
						NowPlayingBase nowPlayingBase = (NowPlayingBase) mCurrentMainView;

						nowPlayingBase.SetArtwork(buffer);
					}
				}
			});
		}

		private void freeInfo(String url) {
			mBuffer = null;
			mCurUrl = null;
			if (mNextUrl != null && mNextUrl.equals(url)) {
				mNextUrl = null;
			}
		}

	}

	public void SetInactivityTimeout(int nIndex) throws Exception {
		log.print(String.format("SetInactivityTimeout(%d)", nIndex));
		playBeep();

		switch (nNotiPage) {
		case 111:
			SNP2_STATUS_INFO_PAN authDatas = (SNP2_STATUS_INFO_PAN) g_statInfo.authDatas;
			switch (nIndex) {
			case 1:
				m_msPandoraComm.NowPlayingSetControl((byte) 6,
				        authDatas.strStationToken, authDatas.strTrackToken);
				if (m_Ret.bIsError) {
					ShowNotiTCPRevError();
				} else {
					closeNotif(0);
				}
				break;

			case 2:
				m_msPandoraComm.NowPlayingSetControl((byte) 8,
				        authDatas.strStationToken, authDatas.strTrackToken);
				if (m_Ret.bIsError) {
					ShowNotiTCPRevError();
				} else {
					closeNotif(0);
				}
				break;
			default:
				break;
			}
			break;
		case 503:
			switch (nIndex) {
			case 1:
				m_msSiriusXMComm.ContinueListening(g_playInfo.statInfo);

				if (m_Ret.bIsError) {
					ShowNotiTCPRevError();
				} else {
					closeNotif(0);
				}
				break;

			case 2:
				m_msSiriusXMComm
				        .NowPlayingSetControl((byte) 8);
				if (m_Ret.bIsError) {
					ShowNotiTCPRevError();
				} else {
					closeNotif(0);
				}
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public void closeNotif(int delayMs) {
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				if (mCurrentNotifView != null)
					mCurrentNotifView.quit();
			}
		}, delayMs);
	}

	public void closeKeyboard() {
		if (mKeyboardView != null)
			mKeyboardView.quit();
	}

	/**
	 * Close the notification, keyboard and popup views.
	 **/
	public void finshOtherPage() {
		closeNotif(0);
		closeKeyboard();
		if (mCurrentPopupView != null)
			mCurrentPopupView.quit();
	}

	public void closePopupView() {
		if (mCurrentPopupView != null) {
			mCurrentPopupView.quit();
		}
	}

	public void closeOption() {
		if (mCurrentMainView != null)
			mCurrentMainView.closeOption();
	}

	public void ThreadStop(boolean isJoin) {
		try {
			if (thTCPCmd != null && thTCPCmd.isAlive()) {
				log.print("thTCPCmd.join()");
				bIsTCPCmdThreadStop = true;
				if (isJoin)
					thTCPCmd.join();
				log.print("thTCPCmd.join() - end");
			}
		} catch (Exception e) {
			log.print("ThreadStop() Error :" + e);
		} finally {
			bIsTCPCmdThreadStop = false;
		}
	}

	public boolean isThreadAlive() {
		if (thTCPCmd == null)
			return false;
		return thTCPCmd.isAlive();
	}

	private int nMusicServiceType = -1;
	private boolean mTopExec = false;
	@Override
	public void DoSyncDevice(boolean isTop) {
		super.DoSyncDevice(isTop);

		TitleBar tb = TCApp.getTitleBar();

		if (tb == null)
			return;

		if (isStopFragment()) {
			mTopExec = false;
			tb.setNowPlayingModule(-1, null);
			return;
		}

		if (nMusicServiceType != g_statInfo.nMusicServiceType || mTopExec != isTop) {
			nMusicServiceType = g_statInfo.nMusicServiceType; 
			log.print("[DoSyncDevice] nMusicServiceType = " + nMusicServiceType );

			mTopExec = isTop;
			
			log.print("[DoSyncDevice] isTop : " + isTop);
			if (mTopExec) {
				switch (nMusicServiceType) {
				case 1:
					tb.setNowPlayingModule(17, " SNP-2 \u2022 My Music");
					break;
				case 2:
					tb.setNowPlayingModule(17, " SNP-2 \u2022 Pandora");
					break;
				case 3:
					tb.setNowPlayingModule(17, " SNP-2 \u2022 Napster");
					break;
				case 4:
					tb.setNowPlayingModule(17, " SNP-2 \u2022 SiriusXM");
					break;
				case 5:
					tb.setNowPlayingModule(17, " SNP-2 \u2022 vTuner");
					break;
				case 6:
					tb.setNowPlayingModule(17, " SNP-2 \u2022 Windows Media");
					break;
				case 7:
					tb.setNowPlayingModule(17, " SNP-2 \u2022 Deezer");
					break;
				default:
					tb.setNowPlayingModule(-1, null);
					break;
				}
			} else {
				tb.setNowPlayingModule(-1, null);
			}
		}
		
	}

	/**
	 * Return to NowPlaying.
	 **/
	@Override
	public void ShowNowPlaying() {
		super.ShowNowPlaying();

		TitleBar tb = TCApp.getTitleBar();

		if (tb == null || isStopFragment())
			return;

		log.print("*--- ShowNowPlaying()");

		if (nPageDetail != 10) {
			if (bIsPlaying()) {
				ShowNowPlayingPage(false);
			}
		}

	}

	public void RegistBroadcastReceiver() {
		if (mBroadcastReceiver != null) {
			log.print("[RegistBroadcastReceiver] already registerd!");
			return;
		}

		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context cont, Intent intent) {

				String action = intent.getAction();
				log.print("[RegistBroadcastReceiver] action : " + action);

				if (TCCore.MODEL.mID == 49672
				        || TCCore.MODEL.mID == 50432) {
					try {
						if (action.equals(Intent.ACTION_SCREEN_ON)) {
							log.print("[RegistBroadcastReceiver]WAKE_UP");
							if (mCurrentMainView instanceof NowPlayingBase) {
								new TCPProcessAync().execute();
							}
						} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
							/* screen off */
						}
					} catch (Exception e) {
						log.e("[RegistBroadcastReceiver] join / leave error: "
						        + e);
					}
				}
			}
		};

		IntentFilter mFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		mFilter.addAction(Intent.ACTION_SCREEN_OFF);
		TCApp.getInstance().registerReceiver(mBroadcastReceiver, mFilter);
		log.print("[RegistBroadcastReceiver] SCREEN_ON / OFF registered...");
	}

	public void unRegistBroadcastReceiver() {
		if (mBroadcastReceiver != null) {
			TCApp.getInstance().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}

	}

	public class SNP2_PRE_NOWPLAYING_INFO {
		public int ValidValue;
		public String strAlbumName;
		public String strArtistName;
		public String strTrackName;
	}

	public SNP2_PRE_NOWPLAYING_INFO g_preNowPlayingInfo = null;

	public boolean bIsDuplicateNowPlaingInfo(int nNowPlayingValidValue) {

		if (g_preNowPlayingInfo.ValidValue == nNowPlayingValidValue) {
			return true;
		}

		if (!bIsOffSite) {
			log.print("bIsDuplicateNowPlaingInfo::New validvalue received!");
			log.print("nNowPlayingValidValue: " + nNowPlayingValidValue);
		}

		return false;

	}

	public void backupPreNowPlayingInfo(int nNowPlayingValidValue) {
		g_preNowPlayingInfo.ValidValue = nNowPlayingValidValue;
	}

	@Override
	public void handleWorkThread(int code, Object obj) {
	}

	@Override
	public void handleUIMessage(Message msg) {
	}

	/**
	 * Phone이 깨어난 후 TCP Process() 부터 실행시키기 위해  
	 * SCREEN_ON 이 되었다는 broadcast때 이 클래스를 call한다.
	 * 만약 TCPProcess가 실행 중이면 끝날 때까지 대기한다. 최대 10초
	 */
	public class TCPProcessAync extends AsyncTask<Integer, Boolean, String> {

		@Override
		protected String doInBackground(Integer... params) {
			log.print("[TCPProcessAync]Starting TCPProcess from Wake-up");
			int nTryCnt = 0;

			// Max 10초 동안 체크함
			while (nTryCnt < 100) {
				if (m_bIsTCPProcessing || m_bIsTCPProcessing2)	{
					DBParser.ThreadSleep(100);
					nTryCnt++;
				}
				else
					break;
			}
			
			if (nTryCnt < 100) {
				// TCPProcess 실행
				m_msComm.TCPProcess();
			}
			else
				log.print("[TCPProcessAync]TCPProcess is busy!!!");
			
			return null;
		}
	}
}
