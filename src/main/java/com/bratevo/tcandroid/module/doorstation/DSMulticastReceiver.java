/*
 * Background thread that listens on the door-station multicast group and passes each received
 * datagram to an OnPacketListener. The constructor binds the socket, joins the group and registers
 * a screen on/off receiver. run loops until the thread is interrupted, then leaves the group,
 * closes the socket and unregisters that receiver; on one model the receiver leaves and rejoins
 * the group as the screen turns off and on.
 */
package com.bratevo.tcandroid.module.doorstation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.MuticastGroupManager;
import com.bratevo.tcandroid.custom.CustomAlertDialog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;

/**
 * 도어스테이션 패킷 수신 
 * 도어스테이션용 수신 Thread
 *  
 */
public class DSMulticastReceiver extends Thread
{
	private String TAG = this.getClass().getSimpleName();
	private DSManager.OnPacketListener onPacketListener = null;
	private MulticastSocket receiver = null;
	private DatagramPacket packet = null;
	private InetAddress channel = null;
	private ByteBuffer buffer = null;
	BroadcastReceiver mBroadcastReceiver = null;

	public DSMulticastReceiver() throws Exception
	{
		
		// One 256-byte buffer is reused for every datagram; a longer datagram is truncated to 256
		// bytes.
		buffer  = ByteBuffer.allocate(256);
		receiver  = new MulticastSocket(DSManager.DEFAULT_DS_MULTICAST_PORT);
		channel = InetAddress.getByName(DSManager.DEFAULT_DS_MULTICAST_ADDRESS);
		
		MuticastGroupManager.joinMulicastGroup(receiver,  DSManager.DEFAULT_DS_MULTICAST_ADDRESS);

		RegistBroadcastReceiver();
	}
	
	/**
	 * Must be set before the thread starts, because run calls the listener without a null check.
	 */
	public void setOnPacketListener(DSManager.OnPacketListener listener){
		onPacketListener = listener;
	}

	@Override
	public void interrupt()
	{
		super.interrupt();
		// Closing the socket ends a blocking receive so run can see the interrupt.
		MulticastSocket s = receiver;
		if(s != null){
			s.close();
		}
	}
	
	@Override
	public void run() 
	{
		while(!Thread.currentThread().isInterrupted())
		{
			buffer.clear();
			byte[] dataBytes = buffer.array();
			packet = new DatagramPacket(dataBytes, dataBytes.length);
			
			try 
			{
				receiver.receive(packet);
				
				
				if(packet.getLength() > 0)
				{
					// The listener gets the whole 256-byte array, not just packet.getLength()
					// bytes, and the next receive overwrites that same array, so the listener must
					// copy anything it keeps.
					onPacketListener.onPacket(dataBytes);
				}
			 
			} catch (IOException e) {
				
				// After interrupt closes the socket, receive throws here, and the loop test then
				// sees the interrupt flag.
				e.printStackTrace();
			}
		}
		
		try {
			receiver.leaveGroup(channel);
		} catch (IOException e) {
			e.printStackTrace();
		}
		receiver.close();
		// Nulled so the screen receiver stops using the socket after shutdown.
		receiver = null;
		
		if(mBroadcastReceiver != null){
			TCApp.getInstance().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
			CustomAlertDialog.log.debug("DSMulticastReceiver::SCREEN_ON / OFF Unregistered...");
		}
	}

	public void RegistBroadcastReceiver(){
		// Prevents a second registration while one is active.
		if(mBroadcastReceiver != null){
			CustomAlertDialog.log.print("DSMulticastReceiver::[RegistBroadcastReceiver] already registerd!");
			return;
		}

		mBroadcastReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				CustomAlertDialog.log.print("DSMulticastReceiver::[onReceive] action : " + action);

				if(receiver == null){
					CustomAlertDialog.log.print("DSMulticastReceiver::socket is not ready");
					return;
				}

				// Only this model leaves the group when the screen turns off and rejoins when it
				// turns on; other models only log the action.
				if(TCCore.MODEL.mID == 49672){
					try{
						if(action.equals("android.intent.action.SCREEN_ON")){
							CustomAlertDialog.log.print("DSMulticastReceiver::joinGroup");
							receiver.joinGroup(channel);

						}else if(action.equals("android.intent.action.SCREEN_OFF")){
							CustomAlertDialog.log.print("DSMulticastReceiver::leaveGroup");
							receiver.leaveGroup(channel);
						}

					}catch(Exception e){
						CustomAlertDialog.log.e("join / leave error: " + e);
					}
				}

			}
		};

		IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
		TCApp.getInstance().registerReceiver(mBroadcastReceiver, screenStateFilter);
		CustomAlertDialog.log.print("DSMulticastReceiver::SCREEN_ON / OFF registered...");
	}
}
