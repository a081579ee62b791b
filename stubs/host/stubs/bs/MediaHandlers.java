package stubs.bs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The media players of the sample home, on the stand-ins' side of the network, and what the
 * base station answers for them:
 *   - each player gets its own address on the stand-ins' link (added next to the base
 *     station's own: SNP-1 .31, SNP-2 .32, dock .33 of its /24) and is started there
 *     (stubs.snp1 / stubs.snp2 / stubs.dock);
 *   - "address by MAC" (common/CConnProv.GetIPAddrByMAC, sent by CConnBS.GetIPAddressByMAC):
 *     broadcast to UDP 61510 [seq][cmd 50001 LE16][model LE16][MAC 6][app IPv4 4], answered
 *     [seq][50003 LE16][model LE16][MAC 6][0][IPv4 4, first octet first] for a player's MAC;
 *     nothing for another MAC (the base station's own discovery answers only 50000).
 * Started only when the base station runs on the LAN address (not on loopback for a quick
 * in-process check).
 */
final class MediaHandlers {
	static final int CMD_BY_MAC = 50001;
	static final int CMD_ANSWER = 50003;

	/** MAC -> address of every player started. */
	static final Map<String, InetAddress> PLAYERS = new LinkedHashMap<>();

	private MediaHandlers() {
	}

	static void register(BaseStation bs) {
		try {
			InetAddress own = InetAddress.getByName(bs.address());
			if (own.isLoopbackAddress() || own.isAnyLocalAddress())
				return;
			NetworkInterface nif = NetworkInterface.getByInetAddress(own);
			byte[] b = own.getAddress();
			InetAddress snp1 = alias(nif, b, 31), snp2 = alias(nif, b, 32), dock = alias(nif, b, 33);
			byte[] macSnp1 = mac(0x31), macSnp2 = mac(0x32);
			new stubs.snp1.Snp1Device(snp1, macSnp1).start();
			PLAYERS.put(key(macSnp1), snp1);
			new stubs.snp2.Snp2Device(snp2, macSnp2).start();
			PLAYERS.put(key(macSnp2), snp2);
			// the dock is found by its own discovery (UDP 19541), not through the base station; its
			// MAC carries one of the two vendor prefixes the module accepts (WiDockComm.findDock)
			new stubs.dock.DockDevice(dock, new byte[] { 0x00, 0x1f, (byte) 0xb8, 0x10, 0x61, 0x33 }, "Dock").start();
			startByMac(bs);
		} catch (Exception e) {
			bs.log("media players not started: " + e);
		}
	}

	/** 02:00:5e:10:61:xx, the players' MACs (the sample home's "net" strings name them). */
	static byte[] mac(int last) {
		return new byte[] { 0x02, 0x00, 0x5e, 0x10, 0x61, (byte) last };
	}

	static String key(byte[] mac) {
		return Bytes.hex(mac, 0, 6);
	}

	/** Adds a.b.c.last/24 to the base station's link (ip addr add; we run in its namespace). */
	private static InetAddress alias(NetworkInterface nif, byte[] own, int last) throws Exception {
		InetAddress a = InetAddress.getByAddress(new byte[] { own[0], own[1], own[2], (byte) last });
		if (NetworkInterface.getByInetAddress(a) == null) {
			Process p = new ProcessBuilder("ip", "addr", "add", a.getHostAddress() + "/24", "dev", nif.getName()).inheritIO().start();
			p.waitFor();
		}
		return a;
	}

	private static void startByMac(BaseStation bs) throws Exception {
		DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.setBroadcast(true);
		s.bind(new InetSocketAddress(Discovery.PORT));
		Thread t = new Thread(() -> {
			byte[] buf = new byte[1024];
			while (!s.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					s.receive(p);
					if (p.getLength() < 11 || Bytes.le16(buf, 1) != CMD_BY_MAC)
						continue;
					byte[] mac = java.util.Arrays.copyOfRange(buf, 5, 11);
					InetAddress ip = PLAYERS.get(key(mac));
					bs.log(String.format("address by MAC %s model %04X -> %s", key(mac), Bytes.le16(buf, 3), ip));
					if (ip == null)
						continue;
					byte[] answer = new Bytes.Out().u8(buf[0]).le16(CMD_ANSWER).le16(Bytes.le16(buf, 3)).bytes(mac).u8(0)
							.bytes(ip.getAddress()).toBytes();
					s.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
				} catch (Exception e) {
					if (!s.isClosed())
						bs.log("address by MAC: " + e);
				}
			}
		}, "bs-by-mac");
		t.setDaemon(true);
		t.start();
	}
}
