package stubs.bs;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The base station pushing a new configuration to the panel (control line "push-config"): it
 * connects to the panel's download listener (TCP 51510, common/CConnDownload) and sends, one frame
 * at a time, [seq][length LE16 = 3 + n][command LE16][0][data]:
 *   4040 version request for the profile's model.json (the panel answers 4041 [its UDB version]),
 *   4010 start of the download (ACK 0xFFFD; the panel shows its download splash),
 *   4011 end of the download (ACK; the panel marks the download done and restarts).
 * Each answer is logged as "[bs] push: CMD -> REPLY HEX".
 */
final class ConfigPush {
	static final int PORT = 51510;
	static final int REQUEST_VERSION = 4040;
	static final int START_DOWNLOAD = 4010;
	static final int END_DOWNLOAD = 4011;

	private ConfigPush() {
	}

	/** Pushes to the panel that last sent a command; false when none has or a step failed. */
	static boolean push(BaseStation bs) {
		InetAddress panel = bs.m_lastClient;
		if (panel == null) {
			bs.log("push: no panel has connected yet");
			return false;
		}
		String model = null;
		for (Home.RmsFile f : bs.home().rmsFiles())
			if (f.name.endsWith("_model.json") && !f.name.endsWith("core_model.json"))
				model = f.name;
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(panel, PORT), 5000);
			s.setSoTimeout(10000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			byte[] name = (model + "\0").getBytes(StandardCharsets.UTF_8);
			return step(bs, in, out, REQUEST_VERSION, name) && step(bs, in, out, START_DOWNLOAD, new byte[0])
					&& step(bs, in, out, END_DOWNLOAD, new byte[0]);
		} catch (Exception e) {
			bs.log("push: " + e);
			return false;
		}
	}

	private static boolean step(BaseStation bs, InputStream in, OutputStream out, int cmd, byte[] data) throws Exception {
		out.write(new Bytes.Out().u8(1).le16(3 + data.length).le16(cmd).u8(0).bytes(data).toBytes());
		out.flush();
		byte[] head = Bytes.readFully(in, 3);
		byte[] body = Bytes.readFully(in, Bytes.le16(head, 1));
		int reply = body.length >= 2 ? Bytes.le16(body, 0) : -1;
		bs.log("push: " + cmd + " -> " + reply + " " + Bytes.hex(body, 3, body.length - 3));
		return reply != Command.Reply.NACK;
	}
}
