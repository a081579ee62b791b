package stubs.ipcam;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for one IP camera of the home (a network camera device, which can't be had), on the
 * stand-ins' side of the network at its own address. It serves generated pictures (its label, a
 * frame counter and a cross hair where it points) and takes the pan/tilt/zoom/focus/preset
 * commands, keeping where it points as its state:
 *   HTTP 80   GET /video.mjpg (any path ending in .mjpg): MJPEG, multipart/x-mixed-replace with
 *             boundary "frame", each part Content-Type image/jpeg + Content-Length;
 *             GET /cgi-bin/fwstream.cgi: the JPEG stream the app's ProtocolHttpJpeg reads: per frame a
 *             62-byte stream header, then the JPEG, whose bytes 48..51 (in a comment segment) hold
 *             the JPEG's length, big-endian;
 *             GET/PUT/POST /cgi-bin/ptz.cgi with move=left|right|up|down|stop, zoom=in|out|stop,
 *             focus=near|far|stop, preset=N (go to) or save=N (store), in the query or the body;
 *             answered 204 No Content (400 for a command it doesn't know);
 *             GET /cgi-bin/event.cgi?motion=1[&late=S]: stands in for someone moving in front of the
 *             camera: it reports the motion (S seconds ago) to its listener (the base station).
 *   RTSP 554  DESCRIBE / SETUP (RTP over the RTSP connection, interleaved 0-1) / PLAY / TEARDOWN;
 *             the SDP names the size (a=x-dimensions:160,120); each RTP packet carries one whole
 *             8-bit grey picture (what the ffmpeg_jni stand-in decodes).
 * With an account (user, password), every HTTP request and RTSP request must carry
 * "Authorization: Basic base64(user:password)", else 401. Prints "CAM <id> ..." for each request
 * and "STATE cam/<id> pan=.. tilt=.. zoom=.. focus=.. preset=.." after each change.
 */
public final class Camera {
	static final int W = 320, H = 240, GREY_W = 160, GREY_H = 120;
	static final long FRAME_MS = 200;

	final int m_id;
	final String m_label;
	final InetAddress m_addr;
	final Color m_background;
	final String m_user, m_password;
	private HttpServer m_http;
	private ServerSocket m_rtsp;
	private volatile boolean m_running;

	// where it points; moving while a move is held (press and release)
	private int m_pan, m_tilt, m_zoom = 1, m_focus, m_preset;
	private int m_moveX, m_moveY;
	private final Map<Integer, int[]> m_presets = new LinkedHashMap<>();
	/** Hears the camera's motion events: (camera, seconds since the motion began). */
	volatile java.util.function.ObjIntConsumer<Camera> m_onMotion;
	private long m_frame;

	public Camera(int id, String label, InetAddress addr, Color background, String user, String password) {
		m_id = id;
		m_label = label;
		m_addr = addr;
		m_background = background;
		m_user = user;
		m_password = password;
		// presets 1..3 point at fixed places until stored again
		for (int i = 1; i <= 3; i++)
			m_presets.put(i, new int[] { i * 10, -i * 5, 1 });
	}

	public Camera start() throws IOException {
		m_running = true;
		m_http = HttpServer.create(new InetSocketAddress(m_addr, 80), 16);
		m_http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "cam" + m_id + "-http")));
		m_http.createContext("/", this::http);
		m_http.start();
		m_rtsp = new ServerSocket();
		m_rtsp.setReuseAddress(true);
		m_rtsp.bind(new InetSocketAddress(m_addr, 554));
		daemon(this::acceptRtsp, "cam" + m_id + "-rtsp").start();
		daemon(() -> {
			while (m_running) {
				tick();
				sleep(FRAME_MS);
			}
		}, "cam" + m_id + "-clock").start();
		log("ready at " + m_addr.getHostAddress() + " (HTTP 80, RTSP 554" + (m_user != null ? ", account " + m_user : "") + ")");
		return this;
	}

	public void stop() {
		m_running = false;
		if (m_http != null)
			m_http.stop(0);
		try {
			if (m_rtsp != null)
				m_rtsp.close();
		} catch (IOException e) {
			// closing
		}
	}

	private synchronized void tick() {
		m_frame++;
		if (m_moveX != 0 || m_moveY != 0) {
			m_pan += m_moveX;
			m_tilt += m_moveY;
		}
	}

	private void log(String s) {
		System.out.println("CAM " + m_id + " " + s);
	}

	private synchronized void state() {
		System.out.println("STATE cam/" + m_id + " pan=" + m_pan + " tilt=" + m_tilt + " zoom=" + m_zoom + " focus=" + m_focus
				+ " preset=" + m_preset);
	}

	private boolean authorised(String header) {
		if (m_user == null)
			return true;
		String want = "Basic " + Base64.getEncoder().encodeToString((m_user + ":" + m_password).getBytes(StandardCharsets.UTF_8));
		return want.equals(header);
	}

	// ---- HTTP ----

	private void http(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		byte[] body = ex.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.UTF_8);
		log(ex.getRequestMethod() + " " + path + (query != null ? "?" + query : "") + (body.length > 0 ? " body=" + text : ""));
		try {
			if (!authorised(ex.getRequestHeaders().getFirst("Authorization"))) {
				log("401 " + path + " (Authorization: " + ex.getRequestHeaders().getFirst("Authorization") + ")");
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"camera " + m_id + "\"");
				reply(ex, 401, "text/plain", "Unauthorized\r\n".getBytes(StandardCharsets.US_ASCII));
			} else if (path.endsWith(".mjpg")) {
				mjpeg(ex);
			} else if (path.equals("/cgi-bin/fwstream.cgi")) {
				fwstream(ex);
			} else if (path.equals("/cgi-bin/event.cgi") && "1".equals(form(query).get("motion"))) {
				int late = Integer.parseInt(form(query).getOrDefault("late", "0"));
				log("motion" + (late > 0 ? " " + late + " s ago" : ""));
				if (m_onMotion != null)
					m_onMotion.accept(this, late);
				ex.sendResponseHeaders(204, -1);
			} else if (path.equals("/cgi-bin/ptz.cgi")) {
				Map<String, String> args = form(query);
				args.putAll(form(text));
				// done: 204 No Content (the app reads no answer)
				if (control(args))
					ex.sendResponseHeaders(204, -1);
				else
					reply(ex, 400, "text/plain", "Bad command\r\n".getBytes(StandardCharsets.US_ASCII));
			} else {
				reply(ex, 404, "text/plain", "Not found\r\n".getBytes(StandardCharsets.US_ASCII));
			}
		} catch (IOException e) {
			log("closed " + path + ": " + e.getMessage());
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		ex.getResponseBody().write(data);
	}

	private void mjpeg(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace; boundary=frame");
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		while (m_running) {
			byte[] jpeg = jpeg();
			out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			out.write(jpeg);
			out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			sleep(FRAME_MS);
		}
	}

	private void fwstream(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		while (m_running) {
			byte[] jpeg = jpeg();
			// a comment segment right after SOI holds the length at byte 48 of the JPEG
			byte[] com = new byte[4 + 56];
			com[0] = (byte) 0xFF;
			com[1] = (byte) 0xFE;
			com[2] = 0;
			com[3] = 58;
			int size = jpeg.length + com.length;
			if ((size & 0xFFFF) == 0x0101) {
				// the reader takes ..0101 for "no data": one byte more in the comment (never needed twice)
				com = java.util.Arrays.copyOf(com, com.length + 1);
				com[3] = 59;
				size++;
			}
			byte[] framed = new byte[size];
			framed[0] = (byte) 0xFF;
			framed[1] = (byte) 0xD8;
			System.arraycopy(com, 0, framed, 2, com.length);
			System.arraycopy(jpeg, 2, framed, 2 + com.length, jpeg.length - 2);
			framed[48] = (byte) (size >>> 24);
			framed[49] = (byte) (size >>> 16);
			framed[50] = (byte) (size >>> 8);
			framed[51] = (byte) size;
			byte[] header = new byte[62];
			header[0] = 'F';
			header[1] = 'W';
			out.write(header);
			out.write(framed);
			out.flush();
			sleep(FRAME_MS);
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty())
			return m;
		for (String kv : s.trim().split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	/** Applies one command; false when it names nothing the camera knows. */
	private synchronized boolean control(Map<String, String> args) {
		boolean bKnown = false;
		String move = args.get("move");
		if (move != null) {
			bKnown = true;
			m_moveX = 0;
			m_moveY = 0;
			switch (move) {
			case "left": m_moveX = -1; m_pan--; break;
			case "right": m_moveX = 1; m_pan++; break;
			case "up": m_moveY = 1; m_tilt++; break;
			case "down": m_moveY = -1; m_tilt--; break;
			case "stop": break;
			default: bKnown = false;
			}
		}
		String zoom = args.get("zoom");
		if (zoom != null) {
			bKnown = zoom.equals("in") || zoom.equals("out") || zoom.equals("stop");
			if (zoom.equals("in") && m_zoom < 10)
				m_zoom++;
			else if (zoom.equals("out") && m_zoom > 1)
				m_zoom--;
		}
		String focus = args.get("focus");
		if (focus != null) {
			bKnown = focus.equals("near") || focus.equals("far") || focus.equals("stop");
			if (focus.equals("near"))
				m_focus--;
			else if (focus.equals("far"))
				m_focus++;
		}
		try {
			if (args.get("preset") != null) {
				int[] p = m_presets.get(Integer.parseInt(args.get("preset")));
				bKnown = p != null;
				if (p != null) {
					m_preset = Integer.parseInt(args.get("preset"));
					m_pan = p[0];
					m_tilt = p[1];
					m_zoom = p[2];
					m_moveX = m_moveY = 0;
				}
			}
			if (args.get("save") != null) {
				bKnown = true;
				m_presets.put(Integer.parseInt(args.get("save")), new int[] { m_pan, m_tilt, m_zoom });
			}
		} catch (NumberFormatException e) {
			bKnown = false;
		}
		if (bKnown)
			state();
		else
			log("unknown command " + args);
		return bKnown;
	}

	// ---- pictures ----

	/** The picture now: label, frame number, where it points; as a JPEG. */
	byte[] jpeg() {
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(m_background);
		g.fillRect(0, 0, W, H);
		int x, y, zoom;
		long frame;
		synchronized (this) {
			x = W / 2 + m_pan * 4;
			y = H / 2 - m_tilt * 4;
			zoom = m_zoom;
			frame = m_frame;
		}
		g.setColor(Color.WHITE);
		g.setStroke(new BasicStroke(3));
		int r = 10 + zoom * 4;
		g.drawOval(x - r, y - r, 2 * r, 2 * r);
		g.drawLine(x - r - 8, y, x + r + 8, y);
		g.drawLine(x, y - r - 8, x, y + r + 8);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
		g.drawString(m_label, 10, 28);
		g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
		g.drawString("frame " + frame, 10, H - 12);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** The picture now as 8-bit grey, GREY_W x GREY_H (the RTSP stream's). */
	byte[] grey() {
		byte[] pic = new byte[GREY_W * GREY_H];
		int level = (m_background.getRed() * 30 + m_background.getGreen() * 59 + m_background.getBlue() * 11) / 100;
		java.util.Arrays.fill(pic, (byte) level);
		int x, y;
		long frame;
		synchronized (this) {
			x = GREY_W / 2 + m_pan * 2;
			y = GREY_H / 2 - m_tilt * 2;
			frame = m_frame;
		}
		for (int i = -8; i <= 8; i++) {
			set(pic, x + i, y, 255);
			set(pic, x, y + i, 255);
		}
		// a moving bar along the bottom: the frames change
		int bar = (int) (frame % GREY_W);
		for (int j = GREY_H - 6; j < GREY_H; j++)
			for (int i = 0; i < 10; i++)
				set(pic, (bar + i) % GREY_W, j, 0);
		return pic;
	}

	private static void set(byte[] pic, int x, int y, int v) {
		if (x >= 0 && x < GREY_W && y >= 0 && y < GREY_H)
			pic[y * GREY_W + x] = (byte) v;
	}

	// ---- RTSP ----

	private void acceptRtsp() {
		while (m_running) {
			try {
				Socket s = m_rtsp.accept();
				daemon(() -> rtsp(s), "cam" + m_id + "-rtsp-conn").start();
			} catch (IOException e) {
				if (m_running)
					log("rtsp accept: " + e);
			}
		}
	}

	private void rtsp(Socket s) {
		try (Socket sock = s) {
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			String session = Long.toHexString(System.nanoTime());
			Thread streamer = null;
			while (m_running) {
				Map<String, String> head = new LinkedHashMap<>();
				String first = readRequest(in, head);
				if (first == null)
					break;
				String[] parts = first.split(" ");
				String method = parts[0];
				String cseq = head.getOrDefault("cseq", "0");
				log("RTSP " + first);
				if (!authorised(head.get("authorization"))) {
					log("RTSP 401 (Authorization: " + head.get("authorization") + ")");
					send(out, "RTSP/1.0 401 Unauthorized\r\nCSeq: " + cseq + "\r\nWWW-Authenticate: Basic realm=\"camera " + m_id
							+ "\"\r\n\r\n", null);
					continue;
				}
				switch (method) {
				case "OPTIONS":
					send(out, "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nPublic: DESCRIBE, SETUP, PLAY, TEARDOWN\r\n\r\n", null);
					break;
				case "DESCRIBE": {
					byte[] sdp = ("v=0\r\no=- 0 0 IN IP4 " + m_addr.getHostAddress() + "\r\ns=" + m_label + "\r\nt=0 0\r\n"
							+ "m=video 0 RTP/AVP 96\r\na=rtpmap:96 x-grey8/90000\r\na=x-dimensions:" + GREY_W + "," + GREY_H
							+ "\r\na=control:track0\r\n").getBytes(StandardCharsets.US_ASCII);
					send(out, "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nContent-Type: application/sdp\r\nContent-Length: " + sdp.length
							+ "\r\n\r\n", sdp);
					break;
				}
				case "SETUP":
					send(out, "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nTransport: RTP/AVP/TCP;unicast;interleaved=0-1\r\nSession: "
							+ session + "\r\n\r\n", null);
					break;
				case "PLAY":
					send(out, "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nSession: " + session + "\r\n\r\n", null);
					if (streamer == null) {
						streamer = daemon(() -> stream(sock, out), "cam" + m_id + "-rtp");
						streamer.start();
					}
					break;
				case "TEARDOWN":
					send(out, "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nSession: " + session + "\r\n\r\n", null);
					return;
				default:
					send(out, "RTSP/1.0 501 Not Implemented\r\nCSeq: " + cseq + "\r\n\r\n", null);
				}
			}
		} catch (IOException e) {
			log("RTSP closed: " + e.getMessage());
		}
	}

	/** The request line, with its headers (lower-case names) in head; null at the end of the stream. */
	private static String readRequest(InputStream in, Map<String, String> head) throws IOException {
		StringBuilder line = new StringBuilder();
		String first = null;
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\r')
				continue;
			if (c != '\n') {
				line.append((char) c);
				continue;
			}
			if (line.length() == 0) {
				if (first != null)
					break;
				continue;
			}
			if (first == null)
				first = line.toString();
			else {
				int colon = line.indexOf(":");
				if (colon > 0)
					head.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			line.setLength(0);
		}
		if (c < 0)
			return null;
		int len = Integer.parseInt(head.getOrDefault("content-length", "0"));
		in.readNBytes(len);
		return first;
	}

	private static void send(OutputStream out, String head, byte[] body) throws IOException {
		synchronized (out) {
			out.write(head.getBytes(StandardCharsets.US_ASCII));
			if (body != null)
				out.write(body);
			out.flush();
		}
	}

	private void stream(Socket sock, OutputStream out) {
		int seq = 0;
		long t0 = System.currentTimeMillis();
		try {
			while (m_running && !sock.isClosed()) {
				byte[] pic = grey();
				byte[] pkt = new byte[4 + 12 + pic.length];
				int len = 12 + pic.length;
				pkt[0] = '$';
				pkt[1] = 0;
				pkt[2] = (byte) (len >>> 8);
				pkt[3] = (byte) len;
				pkt[4] = (byte) 0x80;
				pkt[5] = 96;
				pkt[6] = (byte) (seq >>> 8);
				pkt[7] = (byte) seq;
				long ts = (System.currentTimeMillis() - t0) * 90;
				pkt[8] = (byte) (ts >>> 24);
				pkt[9] = (byte) (ts >>> 16);
				pkt[10] = (byte) (ts >>> 8);
				pkt[11] = (byte) ts;
				pkt[12] = (byte) m_id;
				System.arraycopy(pic, 0, pkt, 16, pic.length);
				seq++;
				synchronized (out) {
					out.write(pkt);
					out.flush();
				}
				sleep(FRAME_MS);
			}
		} catch (IOException e) {
			log("RTP stream ended: " + e.getMessage());
		}
	}

	// ---- helpers ----

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
