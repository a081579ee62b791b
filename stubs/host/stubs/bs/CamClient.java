package stubs.bs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A viewer of a wall panel's camera server (camera/CamServer, HTTP on the port the home's
 * camera_svr names), as the base station's side of the LAN asks it: control line
 * "camera-get ADDRESS:PORT USER:PASSWORD". Asks for one picture (GET /cgi-bin/fwcamimg.cgi)
 * with the basic authorisation, again while the panel's server does not listen yet, and logs
 * what came back: "camera: <status line> | <content type> | <body bytes> bytes | <first bytes hex>".
 */
final class CamClient {
	private CamClient() {
	}

	static void get(BaseStation bs, String target, String auth) {
		Thread t = new Thread(() -> {
			try {
				int colon = target.lastIndexOf(':');
				InetSocketAddress to = new InetSocketAddress(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)));
				String basic = Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8));
				long end = System.currentTimeMillis() + 300_000;
				while (true) {
					try {
						bs.log("camera: " + ask(to, basic));
						break;
					} catch (java.net.ConnectException e) {
						// the server is not listening yet (the panel's main screen not open)
						if (System.currentTimeMillis() > end)
							throw e;
						Thread.sleep(1_000);
					}
				}
			} catch (Exception e) {
				bs.log("camera: " + e);
			}
		}, "bs-camera");
		t.setDaemon(true);
		t.start();
	}

	private static String ask(InetSocketAddress to, String basic) throws Exception {
		try (Socket s = new Socket()) {
			s.connect(to, 5_000);
			s.setSoTimeout(240_000);
			OutputStream out = s.getOutputStream();
			out.write(("GET /cgi-bin/fwcamimg.cgi HTTP/1.1\r\nHost: " + to.getHostString() + "\r\n"
					+ (basic != null ? "Authorization: Basic " + basic + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			InputStream in = s.getInputStream();
			String status = line(in), type = "", h;
			int length = -1;
			while (!(h = line(in)).isEmpty()) {
				String l = h.toLowerCase();
				if (l.startsWith("content-length:"))
					length = Integer.parseInt(h.substring(15).trim());
				else if (l.startsWith("content-type:"))
					type = h.substring(13).trim();
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((length < 0 || body.size() < length) && (n = in.read(buf, 0, length < 0 ? buf.length : Math.min(buf.length, length - body.size()))) > 0)
				body.write(buf, 0, n);
			byte[] b = body.toByteArray();
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < Math.min(4, b.length); i++)
				hex.append(String.format("%02x", b[i] & 0xFF));
			return status + " | " + type + " | " + b.length + " bytes | " + hex;
		}
	}

	private static String line(InputStream in) throws java.io.IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			if (c != '\r')
				sb.append((char) c);
		return sb.toString();
	}
}
