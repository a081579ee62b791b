package stubs.panel;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.robolectric.Shadows;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stand-in for a wall panel's firmware settings service (package com.bratevo.tcandroid.rcsetup,
 * service com.bratevo.tcandroid.server.ServerService), which the app binds on wall-panel models
 * (SystemSettings.bindRcSetupServer) and talks to by Messenger: it answers the link request (0)
 * with "linked" (1) and the network request (128) with the panel's own address settings (DHCP
 * and its interface's mask), and counts the restart requests (125; the panel itself is not
 * restarted here); what else the app sends it (versions, time, screen
 * settings) it takes without an answer, as settings it keeps. Installed into the device under
 * Robolectric before the app starts.
 */
public final class RcSetup {
	static final int MSG_RCSETUP_LINK = 0;
	static final int MSG_RCSETUP_LINKED = 1;
	static final int MSG_GET_NETWORKINFO = 128;
	static final int MSG_SET_REBOOT = 125;

	private static volatile int s_nReboots;

	private RcSetup() {
	}

	public static void install(Application app) {
		Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == MSG_RCSETUP_LINK && msg.replyTo != null)
						msg.replyTo.send(Message.obtain(null, MSG_RCSETUP_LINKED));
					else if (msg.what == MSG_SET_REBOOT)
						s_nReboots++;
					else if (msg.what == MSG_GET_NETWORKINFO && msg.replyTo != null) {
						Message m = Message.obtain(null, MSG_GET_NETWORKINFO);
						m.setData(networkInfo());
						msg.replyTo.send(m);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.bratevo.tcandroid.rcsetup", "com.bratevo.tcandroid.server.ServerService"),
				service.getBinder());
	}

	/** How often the app asked the firmware to restart the panel (125). */
	public static int reboots() {
		return s_nReboots;
	}

	private static Bundle networkInfo() {
		Bundle b = new Bundle();
		b.putString("NetAddressType", "DHCP");
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InterfaceAddress a : nif.getInterfaceAddresses())
					if (a.getAddress() instanceof Inet4Address && !a.getAddress().isLoopbackAddress()) {
						int bits = a.getNetworkPrefixLength();
						int mask = bits == 0 ? 0 : -1 << (32 - bits);
						b.putString("NetSubnetMask", InetAddress.getByAddress(new byte[] { (byte) (mask >>> 24),
								(byte) (mask >>> 16), (byte) (mask >>> 8), (byte) mask }).getHostAddress());
						return b;
					}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
}
