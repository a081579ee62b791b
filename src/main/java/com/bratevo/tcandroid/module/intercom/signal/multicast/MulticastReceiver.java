/*
 * A thread that listens on the configured multicast group for JSON status announcements from other
 * intercom devices and stores them in the shared map, keyed by the announced IP. run() opens and
 * joins the socket lazily, receives with a three-second timeout and hands each non-empty datagram
 * to recvMessage. recvMessage parses the message, drops the device's own announcements (updating
 * IntercomStatus.ip if its address changed) and notifies the SignalListener. The socket is closed
 * and reopened after a timeout, an I/O error, 60 seconds since joining, or an enableRejoin()
 * request. Closing also unregisters the screen on/off receiver that RegistBroadcastReceiver
 * attaches on each join, and setSignalListener must be called before messages arrive because
 * recvMessage has no null check.
 */
package com.bratevo.tcandroid.module.intercom.signal.multicast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.intercom.manager.IntercomAdminSetting;
import com.bratevo.tcandroid.module.intercom.manager.IntercomStatus;
import com.bratevo.tcandroid.module.intercom.manager.SignalListener;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 멀티캐스트 수신자
 *
 */
public class MulticastReceiver extends Thread {
	private Logger log = new Logger(this.getClass().getSimpleName(), Logger.Levels.DEBUG);
	
	private MulticastSocket receiver = null;
	private DatagramPacket packet = null;
	private InetAddress channel = null;

	/**
	 * Allocated once and reused for every receive; a datagram longer than 1024 bytes is cut to
	 * that length by DatagramPacket.
	 */
	private ByteBuffer buffer = null;
	
	/**
	 * Static, so all instances share one wake lock, which wakeLock() creates at most once.
	 */
	private static PowerManager.WakeLock mWakeLock;
	
	private Map<String , IntercomInfo> intercomInfoMap = null;
	
	private long m_lRefreshTime =  0;
	private long m_lRefreshPeriod = 1000;

	private SignalListener signalListener;
	
	/**
	 * Volatile so that a set made by another thread is seen by run(), which reads and clears the
	 * flag.
	 */
	private volatile boolean fRejoin = false;

	/**
	 * Non-null exactly while the screen on/off receiver is registered; closeSocket resets it.
	 */
	BroadcastReceiver mBroadcastReceiver = null;

	int testCount = 0;
	
	public void setSignalListener(SignalListener signalListener){
		this.signalListener = signalListener;
	}

	public void enableRejoin()
	{
		// run() checks the flag only after a successful receive, and then closes the socket once
		// so that the next pass rejoins.
		fRejoin = true;
	}
	
	/**
	 * 멀티캐스트 수신자 생성자
	 */
	public MulticastReceiver(
			ConcurrentHashMap<String, IntercomInfo> intercomInfoMap // Intercom info map 
		) throws Exception {		
		// The same map is read and pruned by other threads, which is why the constructor takes a
		// ConcurrentHashMap.
		this.intercomInfoMap = intercomInfoMap;
		
		buffer = ByteBuffer.allocate(1024);
		receiver= null;
	}

	private static final String tag = "MulticastReceiver";

	/**
	 *  수신관련 주요 문구
     *    1. while문에서는 수신받은 데이터 담기 위하여 DatagramPacket 생성 및 Multicast  모드 Join
     *    2. 수신한 메시지로 디바이스 정보 갱신
     *    3. 오류 발생 또는 While 문 종료 시 소켓을 닫음
	 */
	@Override
	public void run() {
		Date rejoinDate = new Date();

		log.print("[Intercom][MulticastReceiver] Run() Start ... ");
		
		while (!Thread.currentThread().isInterrupted()) 
		{
			((Buffer) buffer).clear();           
			byte bData[] = buffer.array();
			// Zeroing the array ensures that no bytes from a longer earlier datagram remain in it.
			Arrays.fill(bData, (byte) 0);
			// A new packet is built on each pass because receive() shrinks a packet's length to
			// the datagram it received, and a fresh packet restores the full 1024-byte capacity.
			packet = new DatagramPacket(bData, bData.length);
	
			try 
			{
				// closeSocket sets receiver to null, so this block rejoins the group on the first
				// pass after any close.
				if (receiver == null) 
				{	
					log.debug("[Intercom][MulticastReceiver] re join()");
					receiver = new MulticastSocket(IntercomAdminSetting.getMulticastPort());
					channel = InetAddress.getByName(IntercomAdminSetting.getMulticastAddress());

					// join we use this address to group
					receiver.joinGroup(channel);
					// Three seconds of silence raises SocketTimeoutException, which closes the
					// socket so that it is rejoined on the next pass.
					receiver.setSoTimeout(3000);
					// Restarting the clock here means the 60-second rejoin period counts from the
					// latest join.
					rejoinDate = new Date();
					
					// Registering after the join ensures that receiver and channel are set when a
					// screen broadcast arrives.
					RegistBroadcastReceiver();
				}
				
				receiver.receive(packet);			

				if (packet.getLength() > 0) 
				{
					log.debug("[Intercom][MulticastReceiver] packet.getLength() : " + packet.getLength());
					// The datagram's source address is passed apart from the JSON "ip" field so
					// that recvMessage can detect a change of this device's own address.
					String senderIp = packet.getAddress().getHostAddress();
					log.debug("[Intercom][MulticastReceiver] senderIp : " + senderIp);					
					String msg = new String(packet.getData(), 0, packet.getLength());					
					log.debug("[Intercom][MulticastReceiver] msg : " + msg);
					recvMessage(msg, senderIp);
				}
				else
				{					
					log.print("[Intercom][MulticastReceiver] packet.getLength() : " + packet.getLength());
				}
			} 
			catch (SocketTimeoutException e) 
			{
				// The continue skips the periodic rejoin check, but the socket has already been
				// closed.
				log.print("[Intercom][MulticastReceiver] SocketTimeoutException ");
				closeSocket();
				continue;
			}
			catch (IOException e) 
			{
				log.print("[Intercom][MulticastReceiver]  " + e.getLocalizedMessage());
				e.printStackTrace();
				try 
				{
					// Pausing 200 ms keeps a failing open, join or receive from spinning the loop.
					Thread.sleep(200);
				}
				catch (InterruptedException e1) 
				{
					// Catching this clears the interrupt flag, so it is set again to end the loop.
					e1.printStackTrace();
					Thread.currentThread().interrupt();
				}
				closeSocket();
				continue;
			}

			//60초에 한번 씩 또는 요청 시 Rejoin
			Date now = new Date();
			// Example: with a join at t=0 ms, a packet received at t=60001 ms closes the socket,
			// and the next pass rejoins.
			if( now.getTime() - rejoinDate.getTime() > 60000 || fRejoin == true)
			{
				fRejoin = false;
				closeSocket();
			}
		}
		// Reached once the thread is interrupted, so the socket and the broadcast receiver are
		// released on exit.
		closeSocket();
	}
	
	/**
	 * Each release is guarded by its own null check, so a second call does nothing further.
	 */
	private void closeSocket()
	{
		if (receiver != null) 
		{
			receiver.close();
			receiver= null;
		}

		if(mBroadcastReceiver != null)
		{
			TCApp.getInstance().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
			log.print("MulticastReceiver::SCREEN_ON / OFF Unregistered...");
		}				
	}
	

	/**
	 * 멀티케스트 메세지 메모리 공간에 보관 처리   
	 * @param msg : 수신 메세지
	 * @param senderIp : 수신 상대방 IP
	 * @return 수신처리 데이터 IntercomInfo 객체
	 */
	public IntercomInfo recvMessage(String msg, String senderIp) {
		// Returns null for the device's own messages, when the local IP cannot be found, or when a
		// key is missing. A NumberFormatException after the lookup returns the object, and an
		// existing map entry may by then be partly updated.
		IntercomInfo intercomInfo = null;
		
		try {
			// All six keys are required, since getString throws JSONException if any is missing;
			// Android's getString turns the numbers the sender writes into strings, which are then
			// parsed with Integer.parseInt.
			JSONObject jsonObject = new JSONObject(msg);

			String tempIp = jsonObject.getString("ip");
			String tempName = jsonObject.getString("name");
			String tempIntercomMode = jsonObject.getString("intercomMode");
			String tempVideoMode = jsonObject.getString("videoMode");
			String tempBabyMonitor = jsonObject.getString("babyMonitor");
			String tempIntercomStatus  = jsonObject.getString("intercomStatus");
			
			// This receive time is what MulticastTimeChecker compares against to drop devices that
			// have been silent for 5 seconds or more.
			long recvTime = getCurrentTimeMills();
			
			log.debug("[IntercomMainModule] ip:" + tempIp + " name:" + tempName + " intercomMode:" + tempIntercomMode + " videoMode:" + tempVideoMode + " intercomStatus:" + tempIntercomStatus);

			// An existing entry is reused and updated in place; a new object is created only for
			// an IP not yet seen.
			if((intercomInfo = intercomInfoMap.get(tempIp)) == null)
			{					
				intercomInfo = new IntercomInfo();
			}
			
			try {
				// The local address is resolved lazily, and any failure is only printed, leaving
				// the null check below to decide.
				if(IntercomStatus.ip == null )
				{
					IntercomStatus.getLocalAddress();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(IntercomStatus.ip == null )
			{
				return null;
			}
					
			// A message carrying this device's own IP is its own announcement looped back, so it
			// never enters the map.
			if(IntercomStatus.ip.equals(tempIp) )
			{
				//자신의 메시지인데 송신 주소가 다르고 그 주소가 이 단말의 주소이면 자신의 아이피를 갱신함
				if(IntercomStatus.ip.equals(senderIp) == false && isLocalAddress(senderIp))
				{
					log.print("[Intercom][MulticastReceiver] ~~~~~~~~~~~~~~~~ Address change !!! ");
					IntercomStatus.ip = senderIp;
				}
				
				return null;
			}
			
			intercomInfo.setIp(tempIp);
			intercomInfo.setName(tempName);
			intercomInfo.setIntercomMode(Integer.parseInt(tempIntercomMode));
			intercomInfo.setVideoMode(Integer.parseInt(tempVideoMode));
			intercomInfo.setIntercomStatus(Integer.parseInt(tempIntercomStatus));
			intercomInfo.setMonitor(Integer.parseInt(tempBabyMonitor));
			intercomInfo.setReceiveTime(recvTime);
			// The put is needed for new devices; for an existing one it replaces the entry with
			// the same object.
			intercomInfoMap.put(tempIp, intercomInfo); 
			
			// The listener is notified for every accepted message, even when no field changed.
			signalListener.notification();
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		
		return intercomInfo;
	}

	/**
	 * 현재 시간 리턴 
	 * @return 현재 시간값 단위 ms
	 */
	private long getCurrentTimeMills() {
		return System.currentTimeMillis();
	}

	/**
	 * 주소가 이 단말의 네트워크 인터페이스에 할당된 주소인지 확인
	 * @param address : IP 주소 문자열
	 * @return 단말의 주소이면 true
	 */
	private boolean isLocalAddress(String address) {
		try {
			// A numeric string resolves without a lookup, and getByInetAddress returns null when
			// no local interface holds that address; an unknown host or socket error yields false.
			return NetworkInterface.getByInetAddress(InetAddress.getByName(address)) != null;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Acquires a full wake lock for dwTime ms only if none was created before; because the static
	 * field is not cleared here, later calls return at once.
	 */
	private void wakeLock(Context context, long dwTime)
	{
		if(mWakeLock != null)
			return;

		log.print("MulticastReceiver::[wakeLock]");
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MulticastReceiver");
		mWakeLock.acquire(dwTime);
	}
	
	/**
	 * 화면 ON / OFF 에 따른 Multicast RX 제어  
	 */
	public void RegistBroadcastReceiver()
	{		
				
		// The guard prevents a second registration when RegistBroadcastReceiver is called again
		// before closeSocket.
		if(mBroadcastReceiver != null)
		{
			log.print("MulticastReceiver::[RegistBroadcastReceiver] already registerd!");
			return;
		}
		
		mBroadcastReceiver = new BroadcastReceiver()
		{
			
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				log.print("MulticastReceiver::[onReceive] action : " +  action);
								
				// Broadcasts arrive on the main thread while run() may have closed the socket, so
				// events are ignored until the next join.
				if(receiver == null)
				{
					log.print("MulticastReceiver::socket is not ready");
					return;
				}				
				
				//특정 모델에서만 화면 ON 시 그룹 join, OFF 시 leave
				if(TCCore.MODEL.mID == 49672)
				{
					try 
					{
						if(action.equals(Intent.ACTION_SCREEN_ON))
						{
							log.print("MulticastReceiver::joinGroup");
							// Screen-on rejoins the group that screen-off left; the catch also
							// covers joining a group the socket is already in.
							receiver.joinGroup(channel);
						}
						else if (action.equals(Intent.ACTION_SCREEN_OFF))
						{
							log.print("MulticastReceiver::leaveGroup");
							receiver.leaveGroup(channel);
						}	
					} 
					catch (Exception e)
					{
						log.e("join / leave error: " + e);
					}									
				}
			}
		};
		
		// Screen on and off broadcasts are delivered only to receivers registered at runtime like
		// this one.
		IntentFilter filterOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filterOn.addAction(Intent.ACTION_SCREEN_OFF);
		TCApp.getInstance().registerReceiver(mBroadcastReceiver, filterOn);
		log.debug("MulticastReceiver::SCREEN_ON / OFF registered...");
	}
}
