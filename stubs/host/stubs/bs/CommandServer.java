package stubs.bs;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * Stands in for the base station's command channel, as read from common/CConnBS.java
 * (Connect, SendPacket, OnRecv) and common/ITCSocket.java (WorkRecvNewOneProcess).
 *
 * The app opens one TCP connection per command: to 51510 before authorisation and to 51511 after
 * it (TCCore.Auth_OK). Frames from the app:
 *   51510: [route][len LE16][cmd LE16][reserve][payload]              len = 3 + payload
 *   51511: [route][len LE16][authId LE16][cmd LE16][reserve][payload] len = 5 + payload
 * route is 0x00 (base station), 0x01 (direct, the app's on-site default) or 0x02 (off-site);
 * reserve bit 0x20 marks an AES payload, which the stand-in does not take (NACK).
 * Frames to the app: [route][len LE16][cmd LE16][reserve][payload], len = 3 + payload; the app
 * reads the 3-byte head and then len bytes, so several frames may follow each other. Any frame
 * but NACK (0xFFFE) counts as the acknowledgement SendPacket waits for. The stand-in keeps the
 * connection open until the app closes it: a close seen by the app's reader before its wait
 * ends is taken as a NACK.
 */
final class CommandServer {
	static final int PORT = 51510;
	static final int PORT_AUTH = 51511;
	static final int CMD_INVALID_AUTH_ID = 5005;

	private final BaseStation m_bs;
	private ServerSocket m_server;
	private ServerSocket m_serverAuth;

	CommandServer(BaseStation bs) {
		m_bs = bs;
	}

	void start() throws Exception {
		InetAddress addr = InetAddress.getByName(m_bs.m_bindAddress);
		m_server = new ServerSocket(PORT, 32, addr);
		m_serverAuth = new ServerSocket(PORT_AUTH, 32, addr);
		accept(m_server, PORT);
		accept(m_serverAuth, PORT_AUTH);
	}

	void stop() {
		for (ServerSocket s : new ServerSocket[] { m_server, m_serverAuth }) {
			try {
				if (s != null)
					s.close();
			} catch (IOException e) {
				// closing
			}
		}
	}

	private void accept(ServerSocket server, int port) {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread c = new Thread(() -> serve(s, port), "bs-cmd-" + port);
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					if (!server.isClosed())
						m_bs.log("command accept: " + e);
				}
			}
		}, "bs-cmd-accept-" + port);
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s, int port) {
		try (Socket sock = s) {
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			while (true) {
				byte[] head = Bytes.readFully(in, 3);
				int route = head[0] & 0xff;
				int len = Bytes.le16(head, 1);
				byte[] body = Bytes.readFully(in, len);
				int headLen = port == PORT_AUTH ? 5 : 3;
				if (len < headLen) {
					m_bs.log("command: short frame len=" + len);
					write(out, route, Command.Reply.nack());
					continue;
				}
				int authId = port == PORT_AUTH ? Bytes.le16(body, 0) : -1;
				int cmd = Bytes.le16(body, headLen - 3);
				int reserve = body[headLen - 1] & 0xff;
				byte[] payload = Arrays.copyOfRange(body, headLen, len);
				Command c = new Command(m_bs, port, route, authId, cmd, reserve, payload, out);
				m_bs.m_lastClient = sock.getInetAddress();
				m_bs.received(new BaseStation.Received(port, cmd, payload));
				write(out, route, m_bs.dispatch(c));
			}
		} catch (EOFException e) {
			// the app closed its connection
		} catch (Exception e) {
			m_bs.log("command: " + e);
		}
	}

	static void write(OutputStream out, int route, Command.Reply r) throws IOException {
		if (r == null)
			return;
		byte[] frame = new Bytes.Out().u8(route).le16(3 + r.payload.length).le16(r.cmd).u8(0).bytes(r.payload).toBytes();
		synchronized (out) {
			out.write(frame);
			out.flush();
		}
	}
}
