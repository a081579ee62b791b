package stubs.tsp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the AV processor (device type "DMS-AV") that the TSP module controls, which can't
 * be had. It runs on the stand-ins' side of the network with its own address and answers, as
 * read from module/tsp/data/TSPComn.java and common/CConnProv.java (GetIPAddrByMAC):
 *   UDP 61510  address by MAC: [seq][50001 LE16][model 0xB300 LE16][MAC 6][asker IP 4]
 *              -> [seq][50003][model][MAC 6][0][own IPv4, first octet first]
 *   TCP 51510  one frame a connection: [0x01][inner port LE16][payload]; the answer is
 *              [0x01][inner port LE16] and the reply bytes:
 *              51000 0x0A settings query -> 31 bytes (TSPComn.getTSPInfo layout)
 *              51000 0x09 [0][EQ type]   -> none (sets the EQ type)
 *              51001 0x61 0xEA cmd value -> none, or 2 bytes for cmd 0x59/0x5A (sets an AVR value)
 * Settings it keeps (index = getTSPInfo byte - 3): volume 0, mute 1, power 2, surround mode 3,
 * C.width 4, dimension 5, panorama 6, center 7, rears 8, subwoofer 9, front height 10, speaker
 * enables 11-14, EQ type 15, bass 16, treble 17, NR 18, PReP 19, edge 20, detail 21, lip sync 22,
 * input video type 23, resolution 24, refresh rate 25-26, audio type 27, channels 28, sample
 * rate 29, digital input 30. AVR commands 0x40 + i set setting i.
 *   ip netns exec tcbs java -cp <test class path> stubs.tsp.AvReceiver --bind 10.250.61.15
 * (the address must be on the stand-ins' link first: ip -n tcbs addr add 10.250.61.15/24 dev tcbs0).
 * Prints READY, then "TSP <inner port> <payload hex>" per command.
 */
public final class AvReceiver {
	public static final int MODEL = 0xB300;
	static final int PORT = 51510;

	final String m_bind;
	final byte[] m_mac;
	final byte[] m_settings = { 30, 0, 1, 2, 5, 3, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 7, 7, 0, 0, 0, 0, 20, 1, 3, 60, 0, 2, 6, 2, 1 };
	private ServerSocket m_server;
	private DatagramSocket m_udp;

	public AvReceiver(String bind, byte[] mac) {
		m_bind = bind;
		m_mac = mac;
	}

	public AvReceiver start() throws IOException {
		m_server = new ServerSocket();
		m_server.setReuseAddress(true);
		m_server.bind(new InetSocketAddress(m_bind, PORT));
		// the address lookup is a limited broadcast: the socket binds the wildcard, next to the
		// base-station stand-in's discovery socket (both with SO_REUSEADDR)
		m_udp = new DatagramSocket(null);
		m_udp.setReuseAddress(true);
		m_udp.setBroadcast(true);
		m_udp.bind(new InetSocketAddress(61510));
		daemon(this::serveTcp, "tsp-tcp");
		daemon(this::serveUdp, "tsp-udp");
		return this;
	}

	public void stop() {
		try {
			m_server.close();
		} catch (IOException e) {
			// closing
		}
		m_udp.close();
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void serveUdp() {
		byte[] buf = new byte[1024];
		while (!m_udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				m_udp.receive(p);
				int cmd = (buf[1] & 0xff) | (buf[2] & 0xff) << 8;
				int model = (buf[3] & 0xff) | (buf[4] & 0xff) << 8;
				if (p.getLength() < 11 || cmd != 50001 || model != MODEL)
					continue;
				boolean mine = true;
				for (int i = 0; i < 6; i++)
					mine &= buf[5 + i] == m_mac[i];
				if (!mine)
					continue;
				byte[] ip = InetAddress.getByName(m_bind).getAddress();
				byte[] a = new byte[5 + 11];
				a[0] = buf[0];
				a[1] = (byte) (50003 & 0xff);
				a[2] = (byte) (50003 >> 8);
				a[3] = (byte) MODEL;
				a[4] = (byte) (MODEL >> 8);
				System.arraycopy(m_mac, 0, a, 5, 6);
				System.arraycopy(ip, 0, a, 12, 4);
				m_udp.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
				log("TSP lookup " + p.getSocketAddress());
			} catch (IOException e) {
				if (!m_udp.isClosed())
					log("tsp udp: " + e);
			}
		}
	}

	private void serveTcp() {
		while (!m_server.isClosed()) {
			try (Socket s = m_server.accept()) {
				s.setSoTimeout(3000);
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				byte[] head = new byte[3];
				read(in, head, 3);
				int port = (head[1] & 0xff) | (head[2] & 0xff) << 8;
				byte[] first = new byte[1];
				read(in, first, 1);
				// payload sizes: query 0x0A 2 bytes, EQ type 0x09 3 bytes, AVR command 4 bytes
				byte[] body = new byte[port == 51001 ? 4 : first[0] == 0x09 ? 3 : 2];
				body[0] = first[0];
				read(in, body, body.length, 1);
				byte[] reply = answer(port, body);
				log("TSP " + port + " " + hex(body));
				byte[] frame = new byte[3 + reply.length];
				System.arraycopy(head, 0, frame, 0, 3);
				System.arraycopy(reply, 0, frame, 3, reply.length);
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				if (!m_server.isClosed())
					log("tsp tcp: " + e);
			}
		}
	}

	synchronized byte[] answer(int port, byte[] body) {
		if (port == 51000 && body[0] == 0x0A)
			return m_settings.clone();
		if (port == 51000 && body[0] == 0x09) {
			m_settings[15] = body[2];
			return new byte[0];
		}
		if (port == 51001 && body[0] == 0x61 && body[1] == (byte) 0xEA) {
			int i = (body[2] & 0xff) - 0x40;
			if (i >= 0 && i < m_settings.length)
				m_settings[i] = body[3];
			return body[2] == 0x59 || body[2] == 0x5A ? new byte[] { body[2], body[3] } : new byte[0];
		}
		return new byte[0];
	}

	private static void read(InputStream in, byte[] b, int n) throws IOException {
		read(in, b, n, 0);
	}

	private static void read(InputStream in, byte[] b, int n, int from) throws IOException {
		for (int got = from; got < n;) {
			int r = in.read(b, got, n - got);
			if (r < 0)
				throw new EOFException();
			got += r;
		}
	}

	void log(String s) {
		System.out.println(s);
		System.out.flush();
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	public static void main(String[] args) throws Exception {
		String bind = "10.250.61.15";
		String mac = "02:00:5e:10:61:5f";
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--bind"))
				bind = args[++i];
			else if (args[i].equals("--mac"))
				mac = args[++i];
		}
		byte[] m = new byte[6];
		String[] p = mac.split(":");
		for (int i = 0; i < 6; i++)
			m[i] = (byte) Integer.parseInt(p[i], 16);
		new AvReceiver(bind, m).start();
		System.out.println("READY " + bind);
		System.out.flush();
		while (System.in.read() >= 0) {
			// runs until its standard input closes
		}
	}
}
