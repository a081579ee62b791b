/*
 * A thread that announces this device's intercom state once per second as a JSON datagram to the
 * configured multicast address and port. Each pass, run() asks the SignalListener for the current
 * status, stores it in myStatus and calls the no-argument sendMessage(). That method builds the
 * text with getSendMessage and sends it from the single socket opened in the constructor.
 * sendMessage(int) sends one extra announcement with a given status and sets the TTL to 1.
 * getSendMessage reports status 2 in download mode or at 5% battery or below, and 0 under
 * do-not-disturb unless the status is 2.
 */
package com.bratevo.tcandroid.module.intercom.signal.multicast;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.module.intercom.manager.IntercomAdminSetting;
import com.bratevo.tcandroid.module.intercom.manager.IntercomStatus;
import com.bratevo.tcandroid.module.intercom.manager.SignalListener;
import com.bratevo.tcandroid.module.intercom.manager.SignalManager;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 멀티캐스트 송신자 
 *
 */
public class MulticastSender extends Thread {
	private static final Logger log = new Logger("Intercom", Logger.Levels.DEBUG);
	private MulticastSocket socket = null;		// 송신용 Multicast 통신
	private DatagramPacket packet = null;		// Multicast 전송 패킷 명세
	private InetAddress channel = null;			// UDP Multicast 주소
	/**
	 * A message longer than 1024 bytes makes put throw BufferOverflowException, which is caught
	 * and printed, and nothing is sent.
	 */
	private ByteBuffer buffer = null;			// 전송할 JSON Message 저장 위한 공간
	private IntercomStatus intercomStaus = null; // Intercom option setting

	private SignalListener signalListener = null;	
	/**
	 * 현재 단말의 status 
	 * 기본 값 : 1 
	 */
	private int myStatus = 1;

	public int getMyStatus() {
		return myStatus;
	}

	public void setMyStatus(int myStatus) {
		this.myStatus = myStatus;
	}

	/**
	 * 멀티캐스트 송신자 생성 
	 * @param intercomStaus : Intercom option setting
	 * @throws IOException : 송신용 UDP소켓
	 */
	public MulticastSender(IntercomStatus intercomStaus) throws IOException {
		// An unbound multicast socket on an ephemeral port, used only for sending.
		socket = new MulticastSocket();
		buffer = ByteBuffer.allocate(1024);
		this.intercomStaus = intercomStaus;
		log.print("[Intercom][MulticastSender] create  ... ");
	}

	public void setSignalListener(SignalListener signalListener) {		
		this.signalListener = signalListener;		
	}

	public synchronized void sendMessage(int _status) throws IOException {
		try {
			myStatus = _status;
			
			String send_message = getSendMessage(myStatus);
			((Buffer) buffer).clear();
			buffer.put(send_message.getBytes());

			channel = InetAddress.getByName(IntercomAdminSetting.getMulticastAddress());

			// Using position() as the length sends only the bytes just written, not the whole
			// 1024-byte array.
			packet = new DatagramPacket(buffer.array(), buffer.position(),
					channel, IntercomAdminSetting.getMulticastPort());

			// TTL 1 keeps the datagram on the local subnet; the setting stays on the socket, so
			// later periodic sends also use TTL 1.
			socket.setTimeToLive(1);
			socket.send(packet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 현재 상태로 JSON 메시지를 만들어 멀티캐스트 주소로 전송
	 */
	public synchronized void sendMessage() throws IOException {	
		try 
		{
			String send_message = getSendMessage(myStatus);
			
			if (send_message == null)
			{
				log.d("[Intercom] error return: send_message==null");
				return;
			}
			
			if (buffer == null)
			{
				log.d("[Intercom] error return: buffer==null");
				return;
			}
			
			((Buffer) buffer).clear();
			buffer.put(send_message.getBytes());

			// The address is resolved on every send, so a changed setting takes effect on the next
			// announcement.
			channel = InetAddress.getByName(IntercomAdminSetting.getMulticastAddress());
			if (channel == null)
			{
				log.d("[Intercom] error return: channel==null");
				return;
			}
			packet = new DatagramPacket(buffer.array(), buffer.position(), channel, IntercomAdminSetting.getMulticastPort());
			if (packet == null)
			{
				log.d("[Intercom] error return: packet==null");
				return;
			}
			if (socket == null)
			{
				log.d("[Intercom] error return: socket==null");
				return;
			}
			
			socket.send(packet);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 1초 주기로 Signal 메시지 전송
	 */
	@Override
	public void run() {
		
		while (!Thread.currentThread().isInterrupted()) {
			try {
				
				//상태를 현재 값으로 업데이트 
				myStatus = signalListener.updateSingalStatus(myStatus);

				sendMessage();

				try 
				{
					// An interrupt during the sleep ends the loop; one at any other time is caught
					// by the while condition.
					Thread.sleep(1000);
				} 
				catch (InterruptedException e) 
				{
					break;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		socket.close();
	}

	/**
	 * JSON 메시지 생성 : 키와 값으로 구성된 JSON 객체 생성
	 * KEY : "ip", "name", "intercomMode", "videoMode", "babyMonitor", "intercomStatus"
	 * 
	 * @param _status : 현재 단말 status
	 * @return JSON 문자열
	 */
	public String getSendMessage(int _status) {

		JSONObject jsonObject = new JSONObject();
		
		try 
		{
			// The local address is looked up again for each message, so the announced IP follows
			// address changes.
			jsonObject.put("ip", IntercomStatus.getLocalAddress());
			jsonObject.put("name", intercomStaus.getIntercomName());
			jsonObject.put("intercomMode", intercomStaus.getIntercomMode());
			jsonObject.put("videoMode", intercomStaus.getVideoMode());
			jsonObject.put("babyMonitor", intercomStaus.getIntercomBabyMonitor());
		
			if ( signalListener == null || signalListener.isDownloadMode() == false
					|| signalListener.getSignalState() == SignalManager.SignalState.ACTIVE
					|| signalListener.getSignalState() == SignalManager.SignalState.END_REQ)
			{
				SystemSettings systemSetting = TCApp.getInstance().getTCCore().mSystemSettings;
				//배터리 5% 이하이면 상태 2 전송
				int batteryCap = SystemSettings.getBatteryLevel();
				// Example: a battery level of 5 sends status 2, while 6 falls through to the
				// do-not-disturb check.
				if( batteryCap <= 5 )
				{
					jsonObject.put("intercomStatus", 2);
				}
				else
				{	
					//방해금지 설정 시 통화중(2)이 아니면 0 전송
					if(intercomStaus.getDoNotDisturb() == true && _status != 2 /*통화중*/) 
					{
						jsonObject.put("intercomStatus", 0);
					}
					else
					{	
						// Example: with do-not-disturb on, status 1 is sent as 0 but status 2
						// stays 2; with it off, the status is sent unchanged.
						jsonObject.put("intercomStatus", _status);
					}
				}
			}
			else
			{
				//다운로드 모드 중에는 상태 2 전송
				jsonObject.put("intercomStatus", 2);
			}
			
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// After an exception the keys written so far are still returned, and the receiver rejects
		// a message that lacks any of the six.
		return jsonObject.toString();
	}

}
