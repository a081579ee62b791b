package com.bratevo.tcandroid.module.doorstation;

import android.content.Context;

/**
 * 도어스테이션 패킷 전송 관리
 *  
 * sender객체생성
 */
public class DSMulticastManager 
{
	private static DSMulticastManager instance;
	private Context mContext = null;
	//도어스테이션 Multicast 프로토콜 전송부분
	private DSMulticastSender dsMulticastSender = null;
	/**
	 * Command from the last sendMessage; startMulticastSender starts the sender only if it was a
	 * join request.
	 */
	private byte cmdID = DSManager.CMDID_REQUEST_JOIN;

	public DSMulticastManager(Context context)
	{
		try
		{
			this.mContext = context;
			dsMulticastSender = new DSMulticastSender ();
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}

	/**
	 * sender로 패킷 전송
	 * @param packetCommand
	 */
	public void sendMessage(byte packetCommand, byte[] dataPacket)
	{
		this.cmdID = packetCommand;
		dsMulticastSender.sendMessage(packetCommand, dataPacket);
	}

	/**
	 * sender 객체 반환
	 */
	public DSMulticastSender getMulticastSender()
	{
		return dsMulticastSender;
	}

	/**
	 * Join 요청인 경우 sender 시작
	 */
	public void startMulticastSender() throws Exception
	{
		if (cmdID == DSManager.CMDID_REQUEST_JOIN){
			dsMulticastSender.start ();
		}
	}

	/**
	 * sender 정지
	 */
	public void stopMulticastSender() throws Exception
	{
		// Stops by interrupting the sender; nothing is reset here.
		dsMulticastSender.interrupt ();
	}
}
