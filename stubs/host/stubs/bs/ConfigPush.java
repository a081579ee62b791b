package stubs.bs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * The base station pushing a new configuration to the panel. Control lines:
 *   "push-config": to the panel that last sent a command (a phone or tablet, which fetches the
 *     files itself on its restart);
 *   "push-config-files ADDRESS": to the wall panel at ADDRESS, which may not have talked to the
 *     base station yet (no configuration): the files go onto the panel's own FTP server.
 * It connects to the panel's download listener (TCP 51510, common/CConnDownload; tried for up to
 * two minutes while the panel starts) and sends, one frame at a time,
 * [seq][length LE16 = 3 + n][command LE16][0][data]:
 *   4040 version request for the profile's model.json (the panel answers 4041 [its UDB version]),
 *   4010 start of the download (ACK 0xFFFD; the panel shows its download splash),
 *   for a wall panel: the home's model.json and core_model.json put into the panel's Temp/data
 *     over FTP (port 2121, anonymous), listed and read back ("[bs] push: put Temp/data/F N bytes,
 *     read back same|differs"),
 *   4011 end of the download (ACK; the panel marks the download done and restarts).
 * Each answer is logged as "[bs] push: CMD -> REPLY HEX".
 */
final class ConfigPush {
	static final int PORT = 51510;
	static final int FTP_PORT = 2121;
	static final String PANEL_DIR = "/Temp/data";
	static final String[] FILES = { "model.json", "core_model.json" };
	static final int REQUEST_VERSION = 4040;
	static final int START_DOWNLOAD = 4010;
	static final int END_DOWNLOAD = 4011;

	private ConfigPush() {
	}

	/** Pushes to the panel that last sent a command; false when none has or a step failed. */
	static boolean push(BaseStation bs) {
		if (bs.m_lastClient == null) {
			bs.log("push: no panel has connected yet");
			return false;
		}
		return push(bs, bs.m_lastClient, false);
	}

	/** Pushes to the wall panel at address, with the files over its FTP server. */
	static boolean pushFiles(BaseStation bs, String address) {
		try {
			return push(bs, InetAddress.getByName(address), true);
		} catch (Exception e) {
			bs.log("push: " + e);
			return false;
		}
	}

	private static boolean push(BaseStation bs, InetAddress panel, boolean bFiles) {
		String model = null;
		for (Home.RmsFile f : bs.home().rmsFiles())
			if (f.name.endsWith("_model.json") && !f.name.endsWith("core_model.json"))
				model = f.name;
		try (Socket s = connect(panel, PORT, 120_000)) {
			s.setSoTimeout(10000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			byte[] name = (model + "\0").getBytes(StandardCharsets.UTF_8);
			if (!step(bs, in, out, REQUEST_VERSION, name) || !step(bs, in, out, START_DOWNLOAD, new byte[0]))
				return false;
			if (bFiles && !putFiles(bs, panel))
				return false;
			return step(bs, in, out, END_DOWNLOAD, new byte[0]);
		} catch (Exception e) {
			bs.log("push: " + e);
			return false;
		}
	}

	private static Socket connect(InetAddress panel, int port, long waitMs) throws Exception {
		long end = System.currentTimeMillis() + waitMs;
		while (true) {
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(panel, port), 5000);
				return s;
			} catch (ConnectException e) {
				s.close();
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(1000);
			}
		}
	}

	private static boolean putFiles(BaseStation bs, InetAddress panel) throws Exception {
		FTPClient ftp = new FTPClient();
		try {
			ftp.setConnectTimeout(5000);
			long end = System.currentTimeMillis() + 60_000;
			while (true) {
				try {
					ftp.connect(panel, FTP_PORT);
					break;
				} catch (ConnectException e) {
					if (System.currentTimeMillis() > end)
						throw e;
					Thread.sleep(1000);
				}
			}
			if (!ftp.login("anonymous", "bs@home")) {
				bs.log("push: FTP login refused " + ftp.getReplyString().trim());
				return false;
			}
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.makeDirectory("/Temp");
			ftp.makeDirectory(PANEL_DIR);
			for (String f : FILES) {
				Path src = bs.home().dir.resolve(f);
				if (!ftp.storeFile(PANEL_DIR + "/" + f, Files.newInputStream(src))) {
					bs.log("push: put " + f + " refused " + ftp.getReplyString().trim());
					return false;
				}
			}
			List<String> listed = new ArrayList<>();
			for (FTPFile f : ftp.listFiles(PANEL_DIR))
				listed.add(f.getName());
			bs.log("push: list " + PANEL_DIR + " " + listed);
			for (String f : FILES) {
				ByteArrayOutputStream got = new ByteArrayOutputStream();
				boolean same = ftp.retrieveFile(PANEL_DIR + "/" + f, got)
						&& Arrays.equals(got.toByteArray(), Files.readAllBytes(bs.home().dir.resolve(f)));
				bs.log("push: put " + PANEL_DIR.substring(1) + "/" + f + " " + got.size() + " bytes, read back " + (same ? "same" : "differs"));
			}
			ftp.logout();
			return true;
		} finally {
			try {
				ftp.disconnect();
			} catch (Exception e) {
				// closing only
			}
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
