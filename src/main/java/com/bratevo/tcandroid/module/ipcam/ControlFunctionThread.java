/*
 * Runs a worker thread that turns camera control requests (zoom, focus, pan and tilt, scans, home,
 * recording, snapshots, presets and other functions chosen by id) into authenticated HTTP requests
 * to the camera. Caller threads look up a function's URL with getUrl, copy the matched function
 * into recentFunction and set volatile flags. The run loop polls those flags and sends the request
 * either once or repeatedly. When a continuous press is cancelled and the function is
 * press-and-release, the loop sends the release request. The loop ends when the kill flag is set
 * or the parent reports its fragment stopped, and then shuts down the HTTP client's connection
 * manager.
 */
package com.bratevo.tcandroid.module.ipcam;

import android.os.Handler;
import android.util.Base64;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.utils.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class ControlFunctionThread extends Thread  {
	private static final Logger log = new Logger( "ControlFunctionThread", Logger.Levels.DEBUG );

	/**
	 * Pause after every request, so a continuous action repeats about every 600 ms plus the 10 ms
	 * idle poll.
	 */
	private static final long RUN_DELAY_MS = 600;
	private static final long IDLE_DELAY_MS = 10;

	private Object recentURL;
	/**
	 * These volatile flags are written by caller threads and read by run(), so a request made from
	 * the UI takes effect on the loop's next pass.
	 */
	private volatile boolean isRunContinuous		= false;
	private volatile boolean isCancelContinue	= false;
	
	public IPCamInterface pMain = null;
	private volatile String m_url = null; 
	public volatile boolean shouldKilledControlFunctionThread = false;
	/**
	 * Camera index used after the lookup, for the credentials in accessFunctionURL and for the
	 * release URL in runRelease.
	 */
	private volatile int dbIndex = 0;
	private volatile boolean isRunOnetime = false;
	/**
	 * Extra one-shot pause in milliseconds, set by addRunDelay and cleared after it is slept.
	 */
	private volatile int runDelay = 0;
	Handler msgHandler = null;
	
	private HttpClient client = null;
	private HttpGet get = null;
	private HttpPut put = null;
	private HttpPost post = null;
	private final int TIMEOUT_HTTPCLIENT = 3*1000;
	
	
	private ITCData.CCamFuncObj recentFunction = null;
	private ITCData.CCamFuncObj matchedFunction = null;
	
	/**
	 * Builds one HTTP client that is reused for every request; connect and read timeouts are both
	 * 3000 ms, and expect-continue is turned off.
	 */
	public ControlFunctionThread( IPCamInterface parent ) {
		this.pMain = parent;
		client = new DefaultHttpClient();
		client.getParams().setParameter( CoreProtocolPNames.USE_EXPECT_CONTINUE, false ); 
		client.getParams().setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_HTTPCLIENT );
		client.getParams().setParameter( CoreConnectionPNames.SO_TIMEOUT, TIMEOUT_HTTPCLIENT );
	}

	@Override
	public void run() {
		log.print( "ControlFunctionThread started, id=" + getId() );
		try  {
			shouldKilledControlFunctionThread = false;
			// The branches are checked in priority order: a one-time request first, then a
			// continuous one, and only when neither is pending a cancelled press, so a pending
			// release waits until no other work is queued.
			while( !shouldKilledControlFunctionThread && !pMain.isStopFragment() ) {
				Thread.sleep( IDLE_DELAY_MS );
				if( runDelay>0 ) {
					Thread.sleep( runDelay );
					runDelay = 0;
				}

				if( isRunOnetime ) {
					log.e( "ControlFunctionThread RunOnetime" );
					// isRunOnetime is cleared only after the request finishes, so
					// reserveFunctionURL rejects new reservations while it is in flight.
					accessFunctionURL( m_url, false );
					isRunOnetime = false;
					Thread.sleep( RUN_DELAY_MS );
				} else if( isRunContinuous ) {
					log.e( "ControlFunctionThread RunContinuous" );
					accessFunctionURL( m_url, false );
					Thread.sleep( RUN_DELAY_MS );
				} else if ( isCancelContinue ){
					isCancelContinue = false;
					if( isPressAndRelease() ) {
						log.e( "ControlFunctionThread PressAndRelease" );
						runRelease();
					}
				}
			} // while
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getConnectionManager().shutdown();
		log.print( "ControlFunctionThread stoped, id=" + getId() );
	} // run()
	
	
	/**
	 * Returns null when the index is outside 0 to size-1, when the camera data is missing, when
	 * its function-list flag is 0, when no function has the id, or when an exception is thrown;
	 * the first function with a matching id wins.
	 */
	private String getUrl( int dbIndex, int funcId ) {
		String existUrl = null;
		try {
			int size = pMain.getCamTotCount();
			if( dbIndex < 0 || dbIndex >= size ) {
				log.print( "[ControlFunctionThread] camIndex is out of bounds:" + dbIndex );
				return null;
			}
			log.print( "[ControlFunctionThread] camIndex is ok:" + dbIndex + ", size=" + size );
			ITCData.CCamData pCamData = pMain.getCamData( dbIndex ); 
			if ( pCamData == null ) {
				log.print( "[ControlFunctionThread] camData is null" );
				return null;
			}
			if( pCamData.m_byIsCamFuncList == 0 ) {
				log.print( "[ControlFunctionThread] camData has no function list, camData.pArrFunc=" + pCamData.pArrFunc + ", size=" + pCamData.pArrFunc.size() );
				return null;
			}
			for( ITCData.CCamFuncObj camFuncObj : pCamData.pArrFunc ) {
				if( camFuncObj == null ) {
					log.print( "[ControlFunctionThread] current CCamFuncObj is null" );
					continue;
				}
				if( camFuncObj.m_nFuncID == funcId ) {
					// A side effect that later calls rely on: the matched function becomes
					// recentFunction only when its URL is taken, and supplies the method, body
					// and release data, not the URL passed in.
					matchedFunction = camFuncObj;
					if( TCApp.getInstance().getTCCore().m_bOffSite ) {
						existUrl = pMain.convertOffsiteUrl( camFuncObj.m_strOrgFuncNData, dbIndex );
					} else {
						existUrl = pMain.convertOffsiteUrl( camFuncObj.m_strFuncNData, dbIndex );
					}
					break;
				}
			} // for
			if( existUrl == null ) {
				log.print( "[ControlFunctionThread] there is no matched function:" + funcId );
			} else {
				log.print( "[ControlFunctionThread] threre is matched function:" + funcId + ", url:" + existUrl );
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return existUrl;
	}

	// 카메라 줌인
	public void zoomIn( int arg, boolean continueFlag ) {
		dbIndex = arg;
		// A held control: the URL is sent every loop pass until cancelContinue is called or a
		// press-and-release response clears the flag.
		if( continueFlag ) {
			if( isRunContinuous ) {
				// Stops the previous continuous action first; its cancel flag stays set and is
				// handled once the loop is idle again.
				cancelContinue();
			}
			m_url = getUrl( arg, 4096 );
			recentFunction = matchedFunction;
			isRunContinuous = true;
		} else {
			reserveFunctionURL( getUrl( arg, 4096 ) );
		}
	} // zoomIn()

	// 예약된 TC 의 함수 URL 을 등록
	private void reserveFunctionURL( String url ) {
		// A reservation is dropped, not queued, while any one-time or continuous run is pending; a
		// null url is stored as is and later skipped by accessFunctionURL.
		if ( isRunOnetime == false && isRunContinuous == false ) {	// 연속적인 방법이 하나라도 있다면, 리저브 보다 우선 
			m_url = url; 
			recentFunction = matchedFunction;
			isRunOnetime = true; // Only run once
		}
	}

	// 카메라 줌아웃
	public void zoomOut( int arg, boolean continueFlag ) {
		dbIndex = arg;
		if( continueFlag ) {
			if( isRunContinuous ) {
				cancelContinue();
			}
			m_url = getUrl( arg, 4097 );
			recentFunction = matchedFunction;
			isRunContinuous = true;
		} else {
			reserveFunctionURL( getUrl( arg, 4097 ) );
		}
	} // zoomOut()

	// 카메라 줌 특수기능
	public void zoomExtra( int arg ) {
		// getUrl takes the index as a parameter, so setting dbIndex after the lookup does not
		// change which camera is searched.
		final String tempURL = getUrl( arg, 4098 );
		dbIndex = arg;
		reserveFunctionURL( tempURL );
	} // zoomExtra()

	// 카메라 포커스인
	public void focusIn( int arg, boolean continueFlag ) {
		dbIndex = arg;
		if( continueFlag ) {
			if( isRunContinuous ) {
				cancelContinue();
			}
			m_url = getUrl( arg, 5376 );
			recentFunction = matchedFunction;
			isRunContinuous = true;
		} else {
			reserveFunctionURL( getUrl( arg, 5376 ) );
		}
	} // focusIn()

	// 카메라 포커스 아웃
	public void focusOut( int arg, boolean continueFlag ) {
		dbIndex = arg;
		if( continueFlag ) {
			if( isRunContinuous ) {
				cancelContinue();
			}
			m_url = getUrl( arg, 5377 );
			recentFunction = matchedFunction;
			isRunContinuous = true;
		} else {
			reserveFunctionURL( getUrl( arg, 5377 ) );
		}
	} // focusOut()

	// 카메라 포커스 특수기능
	public void focusExtra( int arg ) {
		final String tempURL = getUrl( arg, 5378 );
		dbIndex = arg;
		reserveFunctionURL( tempURL );
	} // focusExtra()

	// 카메라 틸트 업
	public void tiltUp( int arg, boolean continueFlag ) {
		dbIndex = arg;
		if( continueFlag ) {
			if( isRunContinuous ) {
				cancelContinue();
			}
			m_url = getUrl( arg, 8192 );
			recentFunction = matchedFunction;
			isRunContinuous = true;
		} else {
			reserveFunctionURL( getUrl( arg, 8192 ) );
		}
	} // tiltUp()

	/**
	 * Clearing m_url makes any pass that already read the continuous flag send nothing, because
	 * accessFunctionURL returns on null.
	 */
	public void cancelContinue() {
		m_url = null;
		isRunContinuous = false;
		isCancelContinue = true;
	} // cancelContinue()

	// 이동 누름 종료 시, 이동 릴리즈 실행
	private void runRelease() {
		log.print( "runRelease called" );
		if( recentFunction != null ) {
			// Like the press URL, the release URL goes through convertOffsiteUrl (the camera's
			// address and account filled in); off-site takes the Org data.
			String urlRelease = pMain.convertOffsiteUrl( recentFunction.m_strFuncPData, dbIndex );
			if( TCApp.getInstance().getTCCore().m_bOffSite) {
				urlRelease = pMain.convertOffsiteUrl( recentFunction.m_strOrgFuncPData, dbIndex );
			}
			// Passing true makes getHttpBody choose the release body (the P2 data) for PUT and
			// POST.
			accessFunctionURL( urlRelease, true );
		}
	} // runRelease()

	private boolean isPressAndRelease() {
		if( recentFunction == null ) {
			return false;
		}
		// Mode 1 marks a press-and-release function; with no recent function the answer is false,
		// so no release is sent.
		return recentFunction.m_nMode == 1;
	} // isPressAndRelease()

	// 카메라 틸트 다운
	public void tiltDown( int arg, boolean continueFlag ) {
		dbIndex = arg;
		if( continueFlag ) {
			if( isRunContinuous ) {
				cancelContinue();
			}
			m_url = getUrl( arg, 8193 );
			recentFunction = matchedFunction;
			isRunContinuous = true;
		} else {
			reserveFunctionURL( getUrl( arg, 8193 ) );
		}
	} // tiltDown()

	// 카메라 팬 레프트
	public void panLeft( int arg, boolean continueFlag ) {
		dbIndex = arg;
		if( continueFlag ) {
			if( isRunContinuous ) {
				cancelContinue();
			}
			m_url = getUrl( arg, 8194 );
			recentFunction = matchedFunction;
			isRunContinuous = true;
		} else {
			reserveFunctionURL( getUrl( arg, 8194 ) );
		}
	} // panLeft()

	// 카메라 팬 라이트
	public void panRight( int arg, boolean continueFlag ) {
		dbIndex = arg;
		if( continueFlag ) {
			if( isRunContinuous ) {
				cancelContinue();
			}
			m_url = getUrl( arg, 8195 );
			recentFunction = matchedFunction;
			isRunContinuous = true;
		} else {
			reserveFunctionURL( getUrl( arg, 8195 ) );
		}
	} // panRight()

	// 카메라 오토스캔
	public void autoScan( int arg ) {
		final String tempURL = getUrl( arg, 8196 );
		dbIndex = arg;
		reserveFunctionURL( tempURL );
	} // autoScan()

	// 카메라 스톱스캔
	public void stopScan( int arg ) {
		final String tempURL = getUrl( arg, 8197 );
		dbIndex = arg;
		reserveFunctionURL( tempURL );
	} // stopScan()

	// 카메라 움직임 특수기능
	public void moveExtra( int arg ) {
		final String tempURL = getUrl( arg, 8198 );
		dbIndex = arg;
		reserveFunctionURL( tempURL );
	} // moveExtra()

	// 카메라 홈으로 이동
	public void goToHome( int arg ) {
		final String tempURL = getUrl( arg, 12288 );
		dbIndex = arg;
		reserveFunctionURL( tempURL );
	} // goToHome()

	// 카메라 현재 위치를 홈으로 설정
	public void setHome( int arg ) {
		final String tempURL = getUrl( arg, 12289 );
		dbIndex = arg;
		reserveFunctionURL( tempURL );
	} // setHome()

	// 카메라 녹화 시작
	public void recordStart( int arg ) {
		final String tempURL = getUrl( arg, 16384 );
		dbIndex = arg;
		reserveFunctionURL( tempURL );
	} // recordStart()

	// 카메라 녹화 정지
	public void recordStop( int arg ) {
		final String tempURL = getUrl( arg, 16385 );
		dbIndex = arg;
		reserveFunctionURL( tempURL );
	} // recordStop()

	// 카메라 녹화 토글
	public void recordToggle( int arg ) {
		final String tempURL = getUrl( arg, 16386 );
		dbIndex = arg;
		reserveFunctionURL( tempURL );
	} // recordToggle()

	// 카메라 스크린 샷
	public void snapShot( int arg ) {
		final String tempURL = getUrl( arg, 16387 );
		dbIndex = arg;
		reserveFunctionURL( tempURL );
	} // snapShot()

	// 카메라 프리셋 데이터 적용
	public void presetApply( int arg, int presetIndex ) {
		// The preset index is used directly as the function id in the camera's function list.
		final String tempURL = getUrl( arg, presetIndex );
		dbIndex = arg;
		reserveFunctionURL( tempURL );
	} // presetApply()

	// 카메라 프리셋 데이터 생성
	public void presetMake( int arg, int presetIndex ) {
		final String tempURL = getUrl( arg, presetIndex );
		dbIndex = arg;
		reserveFunctionURL( tempURL );
	} // presetMake()

	/**
	 * configIndex is the camera index used both for the lookup and, through dbIndex, for the
	 * credentials.
	 */
	public void advancedFunction( int configIndex, int funcId ) {
		dbIndex = configIndex;
		final String tempUrl = getUrl( configIndex, funcId );
		reserveFunctionURL( tempUrl );
	} // advancedFunction()

	// 카메라 URL 접속하여 http 리퀘스트/레스폰스 처리
	private void accessFunctionURL( String DBUrl, boolean isRelease ) {
		log.print( "[ControlFunctionThread] DB URL:" + DBUrl );
		if( DBUrl == null ) {
			return;
		}
		try {		
			// Whitespace is stripped before URI parsing, because a space or line break in the
			// stored URL would make new URI throw.
			String trimUrl = trimURL( DBUrl );

			String id = pMain.getIdFromDbUrl( dbIndex );
			String pw = pMain.getPwFromDbUrl( dbIndex );
			log.print( "[ControlFunctionThread] real accessing URL:" + trimUrl + ", id=" + id );
			URI uri = new URI( trimUrl );

			// The credentials are joined as id:pw and Base64-encoded for Basic auth; for example
			// "user" and "pass" give "user:pass", sent as "Basic dXNlcjpwYXNz".
			String authorization = id + ":" + pw;
			String httpBody = getHttpBody( isRelease );
			// Method 0 sends a GET with no body, 1 a PUT and 2 a POST carrying httpBody; any other
			// value sends nothing but still reaches the press-and-release check. A null
			// recentFunction throws here and is logged by the last catch.
			if( recentFunction.m_nMethod == 0 ) {
				get = new HttpGet( uri );
				get.addHeader( "Authorization", "Basic " + Base64.encodeToString(authorization.getBytes(), 2) );
				consumeResponse( client.execute( get ) );
			} else if( recentFunction.m_nMethod == 1 ) {
				log.print("[ControlFunctionThread] Http PUT");
				put = new HttpPut( uri );
				put.addHeader( "Authorization", "Basic " + Base64.encodeToString(authorization.getBytes(), 2) );
				put.setEntity( new StringEntity(httpBody) );
				consumeResponse( client.execute(put) );
			} else if( recentFunction.m_nMethod == 2 ) {
				log.print("[ControlFunctionThread] Http POST");
				post = new HttpPost( uri );
				post.addHeader( "Authorization", "Basic " + Base64.encodeToString(authorization.getBytes(), 2) );
				post.setEntity( new StringEntity(httpBody) );
				consumeResponse( client.execute(post) );
			}
			// For press-and-release functions one request per press is enough, so both run flags
			// are cleared; the release is sent later, when cancelContinue sets the cancel flag.
			if( isPressAndRelease() ) {
				log.print( "accessFunctionURL: this is press and release" );
				isRunContinuous = false;
				isRunOnetime = false;
			} else {
				log.print( "accessFunctionURL: this is NOT press and release" );
			}
		} catch (FileNotFoundException e) {
			log.e( "connectCam() " + e );
		} catch (SocketTimeoutException e) {
			log.e( "connectCam() SocketTimeoutException : " + e );
		} catch (ConnectException e) {
			log.e( "connectCam() ConnectException : " + e );
		} catch (IOException e) {
			log.e( "connectCam() IOException : " + e );
		} catch(Exception e) {
			log.e( "connectCam() Exception : " + e );
			e.printStackTrace();
		}
	} // accessFunctionURL()

	/**
	 * Reading the entity to its end frees the connection, so the shared client can carry out the
	 * next request.
	 */
	private void consumeResponse( HttpResponse response ) throws IOException {
		if( response != null && response.getEntity() != null ) {
			response.getEntity().consumeContent();
		}
	}

	// http 요청을 위한 url 스트링가공
	private String trimURL( String url ) {	
		url = url.replace(" ", ""); 
		url = url.replace("\n", "");
		url = url.replace("\r", "");
		url = url.replace("\t", ""); 	 
		return url;	 
	} // trimURL()	


	// 방금 접속한 URL 과 동일한지 점검
	private boolean isDifferentFromRecentURL( String url ) {
		boolean isDifferent;
		// A null url counts as different and is not stored, so the recent URL stays unchanged.
		if ( url == null ) {
			log.e( "isDifferentFromRecentURL, url==null" );
			return true;
		}
		if ( recentURL == null ) {
			isDifferent = true;
		} else {
			// Repeating the same URL gives true the first time and false after that, since a copy
			// is stored only when the URL differs.
			if ( url.equals(recentURL) ) {
				isDifferent = false;
			} else {
				isDifferent = true;	
			}
		}
		if ( isDifferent ) {
			recentURL = new String( url );
		}
		log.print( "isDifferent=" + isDifferent );
		return isDifferent;
	} // isDifferentFromRecentURL()

	// 기능 실행 후 의도적인 텀을 추가하고자 할때 사용
	public void addRunDelay( int delay ) {
		// The value is in milliseconds and is slept once, before the loop's next dispatch.
		runDelay = delay;
	} // addRunDelay()
	
	private String getHttpBody( boolean isRelease ) {
		String body = null;
		// There are four body choices: the off-site flag picks the Org or the plain data, and
		// isRelease picks the P2 or the N2 field; the result may be null.
		if( TCApp.getInstance().getTCCore().m_bOffSite ) {
			if( isRelease ) {
				body = recentFunction.m_strOrgFuncPData2; 
			} else {
				body = recentFunction.m_strOrgFuncNData2;
			}
		} else {
			if( isRelease ) {
				body = recentFunction.m_strFuncPData2; 
			} else {
				body = recentFunction.m_strFuncNData2;
			}
		}
		log.print( "[ControlFunctionThread] getHttpBody pMain.mCore.m_bOffSite : " + TCApp.getInstance().getTCCore().m_bOffSite + ", isRelease : " + isRelease + ", body : " + body );
		return body;
	}
} // ControlFunctionThread
