package stubs.bs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * Stands in for the base station's discovery answer (UDP 61510), as read from
 * common/CConnProv.java (SendPacketBS / OnRecvBS) and common/CConnBS.java (GetBSIPAddress).
 *
 * Request, broadcast to 255.255.255.255:61510 once per model ID:
 *   [seq 1][cmd 50000 LE16][model ID LE16][app IPv4, first octet first]
 * Answer, sent back to the sender's address and port:
 *   [seq][cmd 50003 LE16][own model ID LE16][MAC 6][own IPv4, first octet first][desc 30][name 10]
 * The app reads the IP bytes little-endian into a long (TcAndroid_BS.ip), which its socket code
 * turns back into "a.b.c.d" from the low byte up, so the address goes on the wire in its
 * normal order. The name is read only for model IDs outside 8001/8003/8005/8006/8100/8300.
 * The stand-in answers requests for its own model ID and for the wildcard 0x8FFF.
 */
final class Discovery implements Runnable {
	static final int PORT = 61510;
	static final int CMD_REQUEST = 50000;
	static final int CMD_ANSWER = 50003;
	static final int CMD_BY_MAC = 50001;
	static final int MODEL_ANY = 0x8FFF;

	private final BaseStation m_bs;
	private DatagramSocket m_socket;
	private Thread m_thread;

	Discovery(BaseStation bs) {
		m_bs = bs;
	}

	void start() throws SocketException {
		// wildcard bind: a socket bound to one address would not see the limited broadcast
		m_socket = new DatagramSocket(null);
		m_socket.setReuseAddress(true);
		m_socket.setBroadcast(true);
		m_socket.bind(new InetSocketAddress(PORT));
		m_thread = new Thread(this, "bs-discovery");
		m_thread.setDaemon(true);
		m_thread.start();
	}

	void stop() {
		if (m_socket != null)
			m_socket.close();
	}

	@Override
	public void run() {
		byte[] buf = new byte[1024];
		while (!m_socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				m_socket.receive(p);
				if (p.getLength() < 5)
					continue;
				int cmd = Bytes.le16(buf, 1);
				int model = Bytes.le16(buf, 3);
				m_bs.log(String.format("discovery cmd=%d model=%04X from %s", cmd, model, p.getSocketAddress()));
				if (cmd == CMD_BY_MAC && p.getLength() >= 11
						&& java.util.Arrays.equals(java.util.Arrays.copyOfRange(buf, 5, 11), m_bs.m_mac)) {
					// address by MAC (CConnProv.GetIPAddrByMAC, the app's periodic RefreshBaseStation)
					byte[] a = new Bytes.Out().u8(buf[0]).le16(CMD_ANSWER).le16(model).bytes(m_bs.m_mac).u8(0)
							.bytes(m_bs.ipBytes()).toBytes();
					m_socket.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
					continue;
				}
				if (cmd != CMD_REQUEST || (model != MODEL_ANY && model != m_bs.m_modelId))
					continue;
				byte[] answer = answer(buf[0]);
				m_socket.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
			} catch (Exception e) {
				if (!m_socket.isClosed())
					m_bs.log("discovery: " + e);
			}
		}
	}

	byte[] answer(byte seq) throws Exception {
		return new Bytes.Out().u8(seq).le16(CMD_ANSWER).le16(m_bs.m_modelId)
				.bytes(m_bs.m_mac)
				.bytes(m_bs.ipBytes())
				.fixed(m_bs.m_desc, 30)
				.fixed(m_bs.m_name, 10)
				.toBytes();
	}
}
