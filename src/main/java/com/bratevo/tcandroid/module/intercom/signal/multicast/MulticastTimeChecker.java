package com.bratevo.tcandroid.module.intercom.signal.multicast;

import com.bratevo.tcandroid.module.intercom.manager.SignalListener;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 멀티캐스트 시간 쿼리용 스레드
 *
 */
public class MulticastTimeChecker extends Thread {

	//멀티 태그
	private final String TAG = "MulticastTimeChecker";
	//맵 객체 선언
	private Map<String, IntercomInfo> intercomInfoMap = null;

	/**
	 * 멀티캐스트 시간 쿼리용 스레드
	 *
	 * 5초 이상 응답 없으면 디바이스 제거 
	 */
	private SignalListener signalListener;
	
	/**
	 * Shared with the receiver. The ConcurrentHashMap iterator tolerates puts made while a scan
	 * runs.
	 */
	public MulticastTimeChecker(ConcurrentHashMap<String, IntercomInfo> intercomInfoMap) 
	{
		this.intercomInfoMap = intercomInfoMap;
	}
	
	public void setSignalListener(SignalListener signalListener){
		this.signalListener = signalListener;
	}

	/**
	 * 실행
	 */
	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {

			if (!intercomInfoMap.isEmpty()) {

				Iterator<?> intercomKeys = intercomInfoMap.keySet().iterator();
				while (intercomKeys.hasNext()) {

					String key = (String) intercomKeys.next();
					IntercomInfo value = intercomInfoMap.get(key);

					// Example: received at 10000 ms and checked at 15200 ms gives 5200, which is
					// at least 5000, so the peer is removed.
					if (compareTime(value.getReceiveTime(), getCurrentTimeMills()) >= 5000)
					{
						intercomInfoMap.remove(key);
						signalListener.notification();
					}

					try {
						// Sleeps 1 s per entry, so a scan of n peers takes about n seconds and
						// expiry can lag by that much.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Sets the flag again, because sleep() cleared it, so the outer loop ends.
						Thread.currentThread().interrupt();
						break;
					}
				}

			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// break here leaves the outer loop directly.
					break;
				}
			}
		}
	}

	/**
	 * 현재 시간 리턴
	 *
	 * @return 현재시간 값 : 밀리세컨드 단위
	 */
	private long getCurrentTimeMills() 
	{
		return System.currentTimeMillis();
	}

	/**
	 * 시간값 비교   (예: 현재 시간 - 기준 시간)
	 *
	 * @param mills      밀리 세컨드
	 * @param currentMills 기준 밀리세컨드
	 * @return 기준시간과 현재시간의 차이 (밀리세컨드)
	 */
	private long compareTime(long mills, long currentMills)
	{
		return currentMills - mills;
	}
}
