package stubs.bs;

import java.net.InetAddress;
import java.net.NetworkInterface;

import stubs.feeds.FeedServer;

/**
 * The RSS module's outside web services (stubs.feeds.FeedServer: feed lists, headlines, stock
 * quotes, weather, the reachability check): started on their own address of the stand-ins' link,
 * .80 of the base station's /24, port 80, which stubs/net/netns.sh names for the app (its hosts
 * file). The base station itself has no part in RSS. Started only when the base station runs on
 * the LAN address.
 */
final class RssHandlers {
	static final int FEEDS_LAST_OCTET = 80;

	private RssHandlers() {
	}

	static void register(BaseStation bs) {
		try {
			InetAddress own = InetAddress.getByName(bs.address());
			if (own.isLoopbackAddress() || own.isAnyLocalAddress())
				return;
			NetworkInterface nif = NetworkInterface.getByInetAddress(own);
			byte[] b = own.getAddress();
			InetAddress a = InetAddress.getByAddress(new byte[] { b[0], b[1], b[2], (byte) FEEDS_LAST_OCTET });
			if (NetworkInterface.getByInetAddress(a) == null)
				new ProcessBuilder("ip", "addr", "add", a.getHostAddress() + "/24", "dev", nif.getName()).inheritIO().start().waitFor();
			new FeedServer(bs.m_homeDir).start(a.getHostAddress(), 80);
		} catch (Exception e) {
			bs.log("feed services not started: " + e);
		}
	}
}
