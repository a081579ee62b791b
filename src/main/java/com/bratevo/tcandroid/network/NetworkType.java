/*
 * Constants naming the network interface kind as ints and the IP addressing mode as display
 * strings.
 */
package com.bratevo.tcandroid.network;

public class NetworkType {
	public static final int TYPE_ETHERNET = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_ETHERNET_WIFI = 0x02;
	
	public static final String TYPE_STATIC = "Static IP";
	public static final String TYPE_DHCP = "DHCP";
	public static final String TYPE_UNKNOWN = "Unknown";
}
