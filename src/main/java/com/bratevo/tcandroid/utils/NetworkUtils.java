/*
 * Static helpers for network identity and state: hex and text conversions, the device MAC address,
 * the local IP address and prefix length, and a connection type code. getConnectedType yields 0
 * for none, 1 for Wi-Fi, 2 for Ethernet and 3 for anything else, and getIPAddress and isConnected
 * build on it. getMACAddress falls back to a fake address that is generated once and kept in the
 * setup preferences under "fakeMacAddress", so later calls return the same value.
 */
package com.bratevo.tcandroid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class NetworkUtils {
	private static final Logger log = new Logger("NetworkUtils", Logger.Levels.DEBUG);
	public static final String TAG_DEVICE_MAC_ADDR = "tag_device_mac_addr";

	/**
	 * Each byte becomes two uppercase hex digits with no separator, e.g. {0x0A, (byte)0xFF} gives
	 * "0AFF"; an empty array gives "".
	 */
	public static String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<data.length; ++i) {
			int value = data[i] & 0xFF;
			if (value < 0x10){
				sb.append("0");
			}
			sb.append(Integer.toHexString(value).toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Returns null when s is null, because the NullPointerException is caught like any other
	 * exception.
	 */
	public static byte[] getUTF8Bytes(String s) {
		try { return s.getBytes("UTF-8"); }
		catch (Exception e) { return null; }
	}

	public static String loadFileAsString(String filename) throws IOException {
		final int BUFLEN=1024;
		BufferedInputStream is = new BufferedInputStream(new FileInputStream(filename), BUFLEN);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFLEN);
			byte[] bytes = new byte[BUFLEN];
			boolean isUTF8=false;
			int read,count=0;
			while((read=is.read(bytes)) != -1) {
				// The byte order mark is looked for only in the first chunk read; later chunks are
				// copied whole.
				if(count==0 && bytes[0]==(byte)0xEF && bytes[1]==(byte)0xBB && bytes[2]==(byte)0xBF ) {
					isUTF8=true;
					baos.write(bytes, 3, read-3); // drop UTF8 bom marker
				} else {
					baos.write(bytes, 0, read);
				}
				count+=read;
			}
			// Without the mark, the bytes are decoded with the platform default charset.
			return isUTF8 ? new String(baos.toByteArray(), "UTF-8") : new String(baos.toByteArray());
		} finally {
			try{ is.close(); } catch(Exception ignored){}
		}
	}

	/**
	 * With a name, only interfaces of that name (ignoring case) are read; with null, every
	 * interface is read in turn and the last one's hardware address wins, even if it is null. A
	 * null result, also after an exception, switches to the fake address.
	 */
	public static String getMACAddress(String interfaceName) {
		byte[] mac = null;
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			log.print("getMacAddress interfaces : " + interfaces);
			for(NetworkInterface intf : interfaces){
				log.print("getMacAddress intf : " + intf);
				if (interfaceName != null){
					if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
				}
				mac = intf.getHardwareAddress();
				log.print("getMacAddress real mac : " + Arrays.toString(mac));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if(mac == null) {
			mac = getFakeMacAddress();
			log.print("getMacAddress fake mac : " + Arrays.toString(mac));
		}

		// Byte arguments print as unsigned under %02X, so (byte)0xB8 gives "B8" and the result
		// looks like "0A:1B:2C:3D:4E:5F".
		String macAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
		log.print("getMacAddress macAddress : " + macAddress);
		return macAddress;
	}

	private static byte[] getFakeMacAddress() {
		String macAddress = SetupPreferencesManager.getInstance().getPreferencesString("fakeMacAddress");
		byte[] mac = null;
		boolean saveMacAddress = true;
		// A stored value that matches the pattern is reused and not saved again; an empty, missing
		// or unmatched one is replaced by a newly generated address.
		if (macAddress != null && !macAddress.isEmpty()) {
			String MACADDR_PATTERN = "[0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0 -9a-fA-F]{2}[-:][0-9a-fA-F]{2}";
			Pattern pattern = Pattern.compile(MACADDR_PATTERN);
			Matcher matcher = pattern.matcher(macAddress);
			boolean matches = matcher.matches();
			if (matches){
				// Colons are stripped before the hex string is turned into bytes.
				mac = CUtil.hexStringToByteArray(macAddress.replace(":", ""));
				saveMacAddress = false;
			} else {
				mac = generateMacAddress();
			}
		} else {
			mac = generateMacAddress();
		}

		// Saved in colon-separated uppercase form, which matches the pattern on the next call.
		if (saveMacAddress){
			macAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
			SetupPreferencesManager.getInstance().setPreferencesString("fakeMacAddress", macAddress);
		}

		log.print("getFakeMacAddress macAddress : " + macAddress + ", mac : " + Arrays.toString(mac));
		return mac;
	}

	/**
	 * The first two bytes are random and the last four are bytes 4 to 7 of the current time as
	 * encoded by DBParser.LongToByte. The loop draws again while the first three bytes are 00, 1F,
	 * B8.
	 */
	private static byte[] generateMacAddress() {
		byte[] macBytes = new byte[6];
		do {
			byte[] randomBytes = new byte[2];
			new Random().nextBytes(randomBytes);

			System.arraycopy(randomBytes, 0, macBytes, 0, 2);

			long currentTimeMillis = System.currentTimeMillis();
			byte[] timesBytes = DBParser.LongToByte(currentTimeMillis);
			System.arraycopy(timesBytes, 4, macBytes, 2, 4);

			log.print("generateMacAddress randomBytes : " + Arrays.toString(randomBytes) + ", timeBytes : " + Arrays.toString(timesBytes) + ", macBytes : " + Arrays.toString(macBytes));
		} while (macBytes[0] == 0 && macBytes[1] == 0x1F && macBytes[2] == (byte)0xB8);
		return macBytes;
	}

	/**
	 * 0 reads eth0 and 1 reads wlan0, each with the fake fallback; any other type returns an empty
	 * string.
	 */
	public static String getMacAddress(int interface_type) {
		String mac = "";
		switch (interface_type){
			case 0:
				mac = getMACAddress("eth0");
				break;
			case 1:
				mac = getMACAddress("wlan0");
				break;
			default:
				break;
		}

		return mac;
	}

	/**
	 * Returns "" when nothing is connected. On Wi-Fi the address comes from WifiManager as dotted
	 * IPv4, whatever useIPv4 says. Otherwise the first non-loopback address of the wanted family
	 * is taken; IPv6 addresses lose their zone suffix and are uppercased, e.g. "fe80::1%eth0"
	 * gives "FE80::1".
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			int connectedType = getConnectedType();
			if(connectedType==0)
				return "";
			if(connectedType==1) {
				WifiManager WifiMgr = (WifiManager) TCApp.getInstance().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo   = WifiMgr.getConnectionInfo();
				int ip = wifiInfo.getIpAddress();
				return Formatter.formatIpAddress(ip);
			}

			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					log.print("getIPAddress, addr : " + addr);
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						// Only IPv6 text contains a colon, so its absence marks IPv4.
						boolean isIPv4 = sAddr.indexOf(':') < 0;

						log.print("getIPAddress, sAddr : " + sAddr + ", isIPv4 : " + isIPv4);
						if (useIPv4) {
							if (isIPv4)
								return sAddr;
						} else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%'); // drop IPv6 zone index suffix
								return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return "";
    }

	/**
	 * Returns the prefix length of the first address on a non-loopback interface that has a
	 * broadcast address, or -1 when there is none or an exception occurs.
	 */
	public static int getNetworkPrefixLength(boolean useIPv4){
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
	            NetworkInterface intf = en.nextElement();
	            if (intf.isLoopback()) continue;//Ignore all local addresses

	            List<InterfaceAddress> list = intf.getInterfaceAddresses();
	            for (InterfaceAddress ifa : list) {
	                //Ignore all the ip without broadcast.
	                if (ifa.getBroadcast() == null) continue;
	                return ifa.getNetworkPrefixLength();
	            }
	        }
	    } catch (Exception ignore) { }

	    return -1;
	}


	public final static boolean isConnected() {
        return getConnectedType() != 0;
	}

	/**
	 * Only SocketException is caught; the finally block logs the result either way.
	 */
	public final static int getConnectedType() {
		int ret = 0;
        log.debug("[getConnectedType] NetworkInterface START");

        try {
			// When bIsURCModel is set, interfaces are scanned by name. Names containing "lo" are
			// skipped, and the first interface holding a non-loopback IPv4 address decides the
			// code from its name.
			if(TCCore.MODEL.bIsURCModel) {
				Enumeration<NetworkInterface> networklist = NetworkInterface.getNetworkInterfaces();

				while(networklist.hasMoreElements()) {
					NetworkInterface networkInterface = networklist.nextElement();
					String networkName = networkInterface.getName();

					if(networkName.contains("lo"))
						continue;
					boolean bIsConnectInteface = false;
					for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
							bIsConnectInteface = true;
							break;
						}
					}

					if(bIsConnectInteface) {
						if(networkName.contains("wlan0")) {
							ret = 1;
						} else if(networkName.contains("eth0")) {
							ret = 2;
						} else {
							ret = 3;
						}
						break;
					}
				}
			} else {
                // Otherwise the active network from ConnectivityManager decides, and no active
                // network gives 0.
                ConnectivityManager manager = (ConnectivityManager) TCApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                android.net.NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

                if (activeNetwork == null)
                {
                    ret = 0;
                }
                else
                {
                    // A network that is not connected reports 0, whatever its type.
                    ret = 3;
                    if (!activeNetwork.isConnected())
                        ret = 0;
                    else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                        ret = 1;
                    else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET)
                        ret = 2;
                }
			}
        } catch (SocketException e) {
            e.printStackTrace();
        } finally {
            log.debug("[getConnectedType] getConnectedType :" + ret);
            log.debug("[getConnectedType] NetworkInterface END");
        }
		return ret;
	}


	/**
	 * True for any active network in the CONNECTED state; the network type is not checked.
	 */
	public final static boolean isWiFiConnected() {
		boolean result = false;
		android.net.ConnectivityManager cm = (ConnectivityManager)TCApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni!=null && ni.getState()==NetworkInfo.State.CONNECTED)
			result = true;

		log.print("[isWiFiConnected] isWiFiConnected :" + result);

		return result;
	}


}
