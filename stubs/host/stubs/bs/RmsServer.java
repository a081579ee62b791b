package stubs.bs;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/**
 * Stands in for the base station's remote-management (RMS) service on TCP 51520, as read from
 * common/RMS.java (SendRMSPacket, OnRecv, RMSCommandProc_TCP, ParseVersionInfo).
 *
 * Frame, both ways: [len LE16 = 20 + payload][seq LE32][model ID LE32][MAC 8][cmd LE32][payload]
 *   0x2080 GET_STATUS         -> 0x2081 [status LE32]   (1 = enabled)
 *   0x2090 GET_VERSION_EX     -> 0x2011 file list        (payload: OS 2, 0xE205, 0xE206)
 *   0x2010 GET_VERSION        -> 0x2011 file list        (a wall panel: Home.panelFiles of its model)
 *   0x2070 UPD_DLSTATUS       -> 0x2071 [0 LE32]
 * File list: [count LE32][dir]\t{[file name]\t[version LE32]}*; the app then fetches
 * "dir/name" by anonymous FTP (see Ftp). The app's OnRecv only acknowledges a reply that has a
 * payload, so every answer carries one. Unknown commands get 0x9003 (busy), which the app
 * takes as a NACK.
 */
final class RmsServer implements Runnable {
	static final int PORT = 51520;
	static final int GET_VERSION = 0x2010;
	static final int RET_VERSION = 0x2011;
	static final int UPD_DLSTATUS = 0x2070;
	static final int RET_DLSTATUS = 0x2071;
	static final int GET_STATUS = 0x2080;
	static final int RET_STATUS = 0x2081;
	static final int GET_VERSION_EX = 0x2090;
	static final int RET_BUSY = 0x9003;

	private final BaseStation m_bs;
	private ServerSocket m_server;

	RmsServer(BaseStation bs) {
		m_bs = bs;
	}

	void start() throws Exception {
		m_server = new ServerSocket(PORT, 16, InetAddress.getByName(m_bs.m_bindAddress));
		Thread t = new Thread(this, "bs-rms");
		t.setDaemon(true);
		t.start();
	}

	void stop() {
		try {
			if (m_server != null)
				m_server.close();
		} catch (Exception e) {
			// closing
		}
	}

	@Override
	public void run() {
		while (!m_server.isClosed()) {
			try {
				Socket s = m_server.accept();
				Thread t = new Thread(() -> serve(s), "bs-rms-conn");
				t.setDaemon(true);
				t.start();
			} catch (Exception e) {
				if (!m_server.isClosed())
					m_bs.log("rms accept: " + e);
			}
		}
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			while (true) {
				int len = Bytes.le16(Bytes.readFully(in, 2), 0);
				if (len < 20) {
					m_bs.log("rms: short frame len=" + len);
					return;
				}
				byte[] body = Bytes.readFully(in, len);
				int seq = Bytes.le32(body, 0);
				int model = Bytes.le32(body, 4);
				int cmd = Bytes.le32(body, 16);
				m_bs.log(String.format("rms cmd=0x%04X model=0x%X payload=%s", cmd, model, Bytes.hex(body, 20, len - 20)));
				m_bs.received(new BaseStation.Received(PORT, cmd, java.util.Arrays.copyOfRange(body, 20, len)));
				byte[] reply;
				int replyCmd;
				switch (cmd) {
				case GET_STATUS:
					replyCmd = RET_STATUS;
					reply = new Bytes.Out().le32(m_bs.m_rmsStatus).toBytes();
					break;
				case GET_VERSION:
					// a wall panel asks with its own model ID: its model's and its own info lists
					replyCmd = RET_VERSION;
					List<Home.RmsFile> panel = m_bs.home().panelFiles(model);
					m_bs.m_ftp.put(panel);
					reply = fileList(panel);
					break;
				case GET_VERSION_EX:
					replyCmd = RET_VERSION;
					reply = fileList(m_bs.home().rmsFiles());
					break;
				case UPD_DLSTATUS:
					replyCmd = RET_DLSTATUS;
					reply = new Bytes.Out().le32(0).toBytes();
					break;
				default:
					replyCmd = RET_BUSY;
					reply = new Bytes.Out().le32(0).toBytes();
					break;
				}
				byte[] mac8 = new byte[8];
				System.arraycopy(m_bs.m_mac, 0, mac8, 0, 6);
				out.write(new Bytes.Out().le16(20 + reply.length).le32(seq).le32(model).bytes(mac8)
						.le32(replyCmd).bytes(reply).toBytes());
				out.flush();
			}
		} catch (java.io.EOFException e) {
			// the app closes the connection after each answer
		} catch (Exception e) {
			m_bs.log("rms: " + e);
		}
	}

	private byte[] fileList(List<Home.RmsFile> files) {
		Bytes.Out o = new Bytes.Out().le32(files.size()).str(Ftp.DIR).u8('\t');
		for (Home.RmsFile f : files)
			o.str(f.name).u8('\t').le32(f.version);
		return o.toBytes();
	}
}
