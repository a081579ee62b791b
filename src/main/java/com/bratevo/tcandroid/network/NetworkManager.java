/*
 * Runs outgoing commands one at a time on a single worker thread and routes the results back to
 * per-request listeners. send() maps the listener to a fresh UUID session id, stamps that id on
 * the request, queues it and starts the worker if none is alive. The worker waits until the core
 * reports no macro at work, raises the IS_REQUEST and BUSY_MACRO_REMOTE flags and hands the bytes
 * to SendToBS. sendComplete, receive, error and closeSession look up the listener by id; entries
 * stay mapped until unregisterListener removes them.
 */
package com.bratevo.tcandroid.network;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.utils.Logger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 네트워크 전송 요청을 관리한다.<br><br>
 * 
 * 요청은 Queue를 사용하며, 한개씩만 처리한다.<br>
 * 응답은 sessionId별로 전송 요청했던 리스너에 전달된다.<br>
 *
 */
public class NetworkManager {
	private final String TAG = getClass().getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
	
	private NetworkThread mNetworkThread;
	/**
	 * Session id to listener. Hashtable methods lock the table itself, so the synchronized(mMap)
	 * blocks below also hold off single get/put calls while they iterate.
	 */
	private final Hashtable<String, NetworkListener> mMap = new Hashtable<String, NetworkListener>();
	private final LinkedBlockingQueue<NetworkRequest> mRequests = new LinkedBlockingQueue<NetworkRequest>();
	private boolean mIsRequest;
	
	private static class Singleton {
		private static final NetworkManager instance = new NetworkManager();
	}
	
	public static NetworkManager getInstance() {
		return Singleton.instance;
	}
	
	private NetworkManager() {
	}
	
	public void setIsRequest(boolean boo ) {
		mIsRequest = boo;
	}
	
	public boolean isRequest() {
		return mIsRequest;
	}
	
	/**
	 * 응답을 받고자 하는 경우 전송과 수신을 하나의 세션으로 관리한다.<br>
	 * 전송 요청시 리스너와 sessionId를 매핑하여 관리하고, 응답이 왔을시 해당 적합한 리스너에게 데이터를 전달한다.<br>
	 * 
	 * @param request 전송할 요청
	 * @param networkListener 응답시 전달될 리스너
	 * @return sessionId가 설정된 request.
	 */
	public synchronized NetworkRequest send(NetworkRequest request, NetworkListener networkListener) {
		// The id is mapped and set on the request before it is queued, so the worker and any
		// callback can already find the listener by it.
		String sessionId = registerListener(networkListener);
		log.d("send() sessionId : " + sessionId + ", cmd : " + request.getCmd());
		request.setSessionId(sessionId);
		mRequests.add(request);
		
		// start network thread
		startNetworkThread();
		
		return request;
	}
	
	/**
	 * 전송이 완료되었을시 호출. 
	 */
	public void sendComplete(String sessionId) {
		if(sessionId == null) {
			return;
		}
		log.d("sendComplete() sessionId : " + sessionId);
		
		// Listeners are looked up, not removed: a session keeps its listener across send-complete,
		// receive, error and close until unregisterListener is called.
		NetworkListener networkListener = mMap.get(sessionId);
		if(networkListener != null) {
			networkListener.onSendComplete(sessionId);
		}		
	}
	
	public void receive(String sessionId, ITCData.Recv_Bs_Data recvBsData) {
		if(sessionId == null) {
			return;
		}
		log.d("receive() sessionId : " + sessionId + ", command : " + recvBsData.nCmd);
		
		NetworkListener networkListener = mMap.get(sessionId);
		if( networkListener != null) {
			networkListener.onReceive(sessionId, recvBsData);
		}		
	}
	
	public void error(String sessionId) {
		if(sessionId == null) {
			return;
		}
		log.d("error() sessionId : " + sessionId);
		
		NetworkListener networkListener = mMap.get(sessionId);
		if( networkListener != null) {
			networkListener.onError(sessionId);
		}		
	}
	
	/**
	 * 세션이 종료되었을 때 호출. 
	 */
	public void closeSession(String sessionId) {
		if(sessionId == null) {
			return;
		}
		log.d("closeSession() sessionId : " + sessionId);
		
		NetworkListener networkListener = mMap.get(sessionId);
		if( networkListener != null) {
			networkListener.onCloseSession(sessionId);
		}
		
		TCApp.getInstance().getTCCore().setFlagMacro(TCCore.FlagMacro.IS_REQUEST, false);
	}

	private synchronized void startNetworkThread() {
		// A worker that has ended, for example after stopNetworkThread, is replaced by a new
		// thread on the next send; a live one is reused.
		if(mNetworkThread == null || mNetworkThread.getState() == Thread.State.TERMINATED ) {
			mNetworkThread = new NetworkThread();
			mNetworkThread.start();
		}
	}
	
	public synchronized void stopNetworkThread() {
		if(mNetworkThread != null) {
			// Interrupting makes a blocked take() or sleep() throw, which ends the worker's loop;
			// requests still queued stay in mRequests for the next worker.
			mNetworkThread.interrupt();
		}
	}
	
	private class NetworkThread extends Thread {
		
		private NetworkThread() {
			setName(TAG);
		}
		
		@Override
		public void run() {
			while(!isInterrupted()) {
				log.d("run() request waiting.");
				
				NetworkRequest data = null;
				try {
					data = mRequests.take();
				} catch (InterruptedException e) {
					log.printStackTrace(e);
					interrupt();
				}
				// take() was interrupted: nothing to send; the restored flag ends the loop.
				if (data == null) continue;
				
				// 이전매크로 명령 끝나길 기다린다.
				while (TCApp.getInstance().getTCCore().IsWorkMacro()) {
					try {
						// Polls every 10 ms; an interrupt here is logged and the thread ends
						// without sending.
						sleep(10);
					} catch (InterruptedException e) {
						log.printStackTrace(e);
						interrupt();
						return;
					}
				}
				
				log.d("run() cmd : " + data.getCmd() + ", sessionId : " + data.getSessionId());
				// Both flags are set before sending; on success they stay set here, and
				// closeSession later clears IS_REQUEST.
				TCApp.getInstance().getTCCore().setFlagMacro(TCCore.FlagMacro.IS_REQUEST, true);
				TCApp.getInstance().getTCCore().setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, true);

				boolean isSend = sendToBS(data.getCmd(), data.getData(), data.getData().length, data.getSessionId());
				if(!isSend) {
					TCApp.getInstance().getTCCore().setFlagMacro(TCCore.FlagMacro.IS_REQUEST, false);
					TCApp.getInstance().getTCCore().setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
				}
				
				log.d("run() end.");
			}
		}
		
		private boolean sendToBS(int cmd, byte[] buf, int len, String sessionId) {
			// Stays -1 when SendToBS throws, so an exception counts as a failed send; only a
			// result of exactly 1 means sent.
			int isSend = -1;
			
			try {
				isSend = TCApp.getInstance().getTCCore().SendToBS(cmd, buf, len, true, 3000, sessionId);
			} catch (Exception e) {
				log.printStackTrace(e);
			}
			log.d("sendToBS() isSend : " + isSend + ", sessionId : " + sessionId);
			return (isSend == 1);
		}
		

		public void stopThread() {
			interrupt();
		}		
	}
	
	/**
	 * Draws random UUIDs until one is not already a key, then maps it to the listener; the same
	 * listener may be registered under many ids.
	 */
	private String registerListener(NetworkListener networkListener) {
		synchronized (mMap) {
			String sessionId = null;
			boolean isDuplicated = true;
			while(isDuplicated) {
				sessionId = UUID.randomUUID().toString();
				isDuplicated = false;
				
				Set<String> set = mMap.keySet();
				for(String key:set) {
					if(key.equals(sessionId)) {
						isDuplicated = true;
					}
				}
			}
			mMap.put(sessionId, networkListener);
			
			return sessionId;
		}
	}
	
	public void unregisterListener(NetworkRequest requestData) {
		if(requestData == null) {
			return;
		}
		
		if(requestData.getSessionId() == null) {
			return;
		}
		
		synchronized (mMap) {
			// Removes the entry for this request's id and also drops the request from the queue if
			// the worker has not taken it yet.
			Iterator<String> iterator = mMap.keySet().iterator();
			while(iterator.hasNext()) {
				if(iterator.next().equals(requestData.getSessionId())) {
					iterator.remove();
					removeRequest(requestData);
				}
			}
		}
	}
	
	public void unregisterListener() {
		synchronized (mMap) {
			// Removes whichever key the key-set iterator yields first, which for a Hashtable is
			// not necessarily the oldest session; on an empty map next() throws
			// NoSuchElementException.
			String key = mMap.keySet().iterator().next();
			mMap.remove(key);
		}
	}
	
	private void removeRequest(NetworkRequest request) {
		log.d("removeRequest sessionId : " + request.getSessionId() + ", cmd : " + request.getCmd());
		mRequests.remove(request);
	}
	
}
