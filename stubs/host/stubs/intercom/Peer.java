package stubs.intercom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for another intercom panel of the home (a station of model.json data.intercoms that is
 * not the app's own panel), at the address its "net" gives, on the stand-ins' side of the network.
 * It speaks the panels' intercom protocol as module/intercom writes and reads it:
 *   - signalling, TCP 30000: one JSON object a line {"cmd","speaker_gain","mic_gain","model_id"}
 *     (signal/protocol/ProtocolType). As the called panel: 1000/1001/1002/1005 ring it; its user
 *     (m_answer: accept, refuse or wait) answers on the same connection with 9000/9001/9002/9005,
 *     or 2000; do not disturb answers 3004, a call in progress 3000 (both then close). As the caller it
 *     takes the same refusals (2000, 3000, 3001 video off, 3002 monitor off, 3003, 3004). The caller's
 *     keep-alives (1008 in a call, 1010 while it rings) each come on a new connection and get
 *     9008/9010, or 1009 when there is no such call; 1009 ends the call (9009).
 *     As the calling panel (control /call): it connects to the app's 30000 and sends the request;
 *     the app answers 9000.. (accepted, media starts) or 2000 (refused) on that connection; the
 *     app's own keep-alives come to this panel's port as above. Its user ends with 1009 on a new
 *     connection to the app.
 *   - media: an RTSP server on TCP 5554 (rtsp://ADDRESS:5554/audio and /video; OPTIONS,
 *     DESCRIBE, SETUP with client_port, PLAY, keep-alive OPTIONS/GET_PARAMETER) that sends, on
 *     PLAY of the audio track, a generated tone as RTP over UDP to the client's port: 100 ms frames
 *     of 800 samples 8 kHz in IMA ADPCM ([predicted value BE16][step index][0] then a nibble a
 *     sample, high nibble first, as the panels' encode/Adpcm). The video track is described and set
 *     up but gets no frames (no H.264 coder here). In a call it is also the RTSP client of the
 *     app's server (rtsp://APP:5554/audio) and counts the RTP packets that come from it.
 *   - its status at the base station: a change (control /status) goes as the panels send it, 325
 *     on the base station's device-manager port TCP 53000 in a "COMDEV" frame from its address.
 * Control for the person at this panel, HTTP on ADDRESS:8090: /status?set=1|2|3 (available, busy,
 * do not disturb), /answer?mode=accept|refuse|wait, /accept, /refuse (a ringing call), /call?to=IP
 * &type=1000 (call the app), /end, and /state: its state as JSON (call, type, peer, rtpIn, rtpOut,
 * rtpSound, rtpSilent, playing: the app's
 * RTSP server played its audio to it, media: the address that server's SDP gives, signals: the
 * commands it received).
 */
public final class Peer {
	public static final int SIGNAL_PORT = 30000, RTSP_PORT = 5554, CONTROL_PORT = 8090, DM_PORT = 53000;
	/** The model this panel gives in its messages (TKP-9600). */
	static final int MODEL_ID = 0x900C;
	static final int FRAME_SAMPLES = 800;

	final int m_id;
	final String m_name;
	final InetAddress m_addr;
	final String m_bsAddress;
	volatile int m_status, m_monitor, m_video;
	volatile String m_answer = "accept";

	// the call: idle, ringing (called), calling (calls the app), active
	private String m_call = "idle";
	private int m_type;
	private String m_with;
	private Socket m_ringing;
	/** RTP packets received (of them with sound, and silent: every ADPCM code 0) and sent. */
	private volatile int m_rtpIn, m_rtpSound, m_rtpSilent, m_rtpOut;
	/** The app's RTSP server has played its audio to this panel in this call. */
	private volatile boolean m_playing;
	/** The connection address (c=) of the SDP the app's RTSP server described its audio with. */
	private volatile String m_media;
	private final List<Integer> m_signals = new ArrayList<>();
	private Socket m_rtspClient;
	private DatagramSocket m_rtpClient;

	public Peer(int id, String name, InetAddress addr, String bsAddress, int status, int monitor, int video) {
		m_id = id;
		m_name = name;
		m_addr = addr;
		m_bsAddress = bsAddress;
		m_status = status;
		m_monitor = monitor;
		m_video = video;
	}

	/**
	 * Starts a peer for each station of the home (model.json data.intercoms infos with an address)
	 * other than the app's own panel (data.config id), at its address next to the base station at
	 * bsAddress (added to that interface); status(id, field) gives its status as the base station
	 * keeps it.
	 */
	public static void startAll(String bsAddress, JsonObject model, java.util.function.BiFunction<Integer, String, Integer> status) {
		try {
			InetAddress own = InetAddress.getByName(bsAddress);
			if (own.isLoopbackAddress() || own.isAnyLocalAddress())
				return;
			java.net.NetworkInterface nif = java.net.NetworkInterface.getByInetAddress(own);
			JsonObject data = model.getAsJsonObject("data");
			int self = data.getAsJsonObject("config").getAsJsonObject("obj").get("id").getAsInt();
			for (com.google.gson.JsonElement e : data.getAsJsonObject("intercoms").getAsJsonObject("obj").getAsJsonArray("infos")) {
				JsonObject info = e.getAsJsonObject();
				String net = info.get("net").getAsString();
				int id = info.get("id").getAsInt();
				if (id == self || !net.contains("/"))
					continue;
				InetAddress addr = InetAddress.getByName(net.substring(net.indexOf('/') + 1));
				if (java.net.NetworkInterface.getByInetAddress(addr) == null)
					new ProcessBuilder("ip", "addr", "add", addr.getHostAddress() + "/24", "dev", nif.getName()).inheritIO().start().waitFor();
				new Peer(id, info.get("name").getAsString(), addr, bsAddress, status.apply(id, "status"), status.apply(id, "monitor"),
						status.apply(id, "video")).start();
			}
		} catch (Exception e) {
			System.out.println("STATE peer: intercom peers not started: " + e);
		}
	}

	void log(String s) {
		System.out.println("STATE peer " + m_id + " " + s);
	}

	public Peer start() throws IOException {
		ServerSocket signal = new ServerSocket();
		signal.setReuseAddress(true);
		signal.bind(new InetSocketAddress(m_addr, SIGNAL_PORT));
		daemon(() -> {
			while (true) {
				try {
					Socket s = signal.accept();
					daemon(() -> signalConnection(s), "peer-signal");
				} catch (IOException e) {
					return;
				}
			}
		}, "peer-signal-server");
		ServerSocket rtsp = new ServerSocket();
		rtsp.setReuseAddress(true);
		rtsp.bind(new InetSocketAddress(m_addr, RTSP_PORT));
		daemon(() -> {
			while (true) {
				try {
					Socket s = rtsp.accept();
					daemon(() -> rtspConnection(s), "peer-rtsp");
				} catch (IOException e) {
					return;
				}
			}
		}, "peer-rtsp-server");
		HttpServer http = HttpServer.create(new InetSocketAddress(m_addr, CONTROL_PORT), 0);
		http.createContext("/", this::control);
		http.start();
		log(m_name + " ready at " + m_addr.getHostAddress() + " (signal " + SIGNAL_PORT + ", RTSP " + RTSP_PORT + ", control " + CONTROL_PORT + ")");
		return this;
	}

	static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	// ---- signalling ----

	static String message(int cmd) {
		JsonObject o = new JsonObject();
		o.addProperty("cmd", cmd);
		o.addProperty("speaker_gain", 1.0);
		o.addProperty("mic_gain", 1.0);
		o.addProperty("model_id", MODEL_ID);
		return o + "\r\n";
	}

	static void send(Socket s, int cmd) throws IOException {
		OutputStream o = s.getOutputStream();
		o.write(message(cmd).getBytes(StandardCharsets.UTF_8));
		o.flush();
	}

	private void signalConnection(Socket s) {
		String from = s.getInetAddress().getHostAddress();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty())
					continue;
				int cmd = JsonParser.parseString(line).getAsJsonObject().get("cmd").getAsInt();
				if (!received(s, from, cmd))
					break;
			}
		} catch (Exception e) {
			// the other side closed the connection
		}
	}

	/** A command on the signalling port; false when the connection is done. */
	private synchronized boolean received(Socket s, String from, int cmd) throws IOException {
		m_signals.add(cmd);
		if (cmd != 1008 && cmd != 1010)
			log("received " + cmd + " from " + from + " (" + m_call + ")");
		switch (cmd) {
			case 1000:
			case 1001:
			case 1002:
			case 1005:
				if (m_status == 3) {
					send(s, 3004);
					s.close();
					return false;
				}
				if (!"idle".equals(m_call)) {
					send(s, 3000);
					s.close();
					return false;
				}
				m_call = "ringing";
				m_type = cmd;
				m_with = from;
				m_ringing = s;
				m_rtpIn = m_rtpSound = m_rtpSilent = m_rtpOut = 0;
				m_playing = false;
				if ("accept".equals(m_answer))
					daemon(() -> {
						sleep(1000);
						answer(true);
					}, "peer-answer");
				else if ("refuse".equals(m_answer))
					daemon(() -> {
						sleep(1000);
						answer(false);
					}, "peer-answer");
				return true;
			case 1008:
				send(s, "active".equals(m_call) && from.equals(m_with) ? 9008 : 1009);
				return true;
			case 1010:
				send(s, !"idle".equals(m_call) && from.equals(m_with) ? 9010 : 1009);
				return true;
			case 1009:
				if (from.equals(m_with) && !"idle".equals(m_call)) {
					send(s, 9009);
					end("ended by " + from);
				}
				return true;
			case 9000:
			case 9001:
			case 9002:
			case 9005:
				// the app accepted this panel's call
				if ("calling".equals(m_call) && from.equals(m_with)) {
					m_call = "active";
					log("call accepted by " + from);
					startMedia();
				}
				return true;
			case 2000:
			case 3000:
			case 3001:
			case 3002:
			case 3003:
			case 3004:
				if ("calling".equals(m_call) && from.equals(m_with))
					end("refused (" + cmd + ") by " + from);
				return false;
			default:
				return true;
		}
	}

	/** This panel's user answers the ringing call. */
	synchronized boolean answer(boolean bAccept) {
		if (!"ringing".equals(m_call) || m_ringing == null)
			return false;
		try {
			if (bAccept) {
				send(m_ringing, m_type + 8000);
				m_call = "active";
				log("accepted " + m_type + " from " + m_with);
				startMedia();
			} else {
				send(m_ringing, 2000);
				m_ringing.close();
				end("refused");
			}
		} catch (IOException e) {
			end("answer failed: " + e);
		}
		return true;
	}

	/** This panel calls the app at ip (type 1000 audio, 1001 video, 1002 monitor, 1005 broadcast). */
	synchronized String call(String ip, int type) {
		if (!"idle".equals(m_call))
			return "busy";
		try {
			Socket s = connect(ip, SIGNAL_PORT);
			m_call = "calling";
			m_type = type;
			m_with = ip;
			m_rtpIn = m_rtpSound = m_rtpSilent = m_rtpOut = 0;
			m_playing = false;
			m_ringing = s;
			send(s, type);
			daemon(() -> signalConnection(s), "peer-call");
			log("calls " + ip + " (" + type + ")");
			return "calling";
		} catch (IOException e) {
			return "failed: " + e;
		}
	}

	/** This panel's user ends the call: 1009 to the other side on a new connection. */
	synchronized String hangUp() {
		if ("idle".equals(m_call))
			return "idle";
		String with = m_with;
		try (Socket s = connect(with, SIGNAL_PORT)) {
			send(s, 1009);
			s.setSoTimeout(3000);
			new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
		} catch (IOException e) {
			// the app may close without an answer
		}
		end("hung up");
		return "ended";
	}

	private synchronized void end(String why) {
		log("call " + m_type + " with " + m_with + " ends: " + why + " (rtp in " + m_rtpIn + ", out " + m_rtpOut + ")");
		m_call = "idle";
		closeQuietly(m_rtspClient);
		m_rtspClient = null;
		if (m_rtpClient != null)
			m_rtpClient.close();
		m_rtpClient = null;
		if (m_ringing != null)
			closeQuietly(m_ringing);
		m_ringing = null;
	}

	private Socket connect(String ip, int port) throws IOException {
		Socket s = new Socket();
		s.bind(new InetSocketAddress(m_addr, 0));
		s.connect(new InetSocketAddress(ip, port), 3000);
		return s;
	}

	static void closeQuietly(Socket s) {
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---- media ----

	/** In a call: receive the app's audio (its RTSP server, retried until it is up). */
	private void startMedia() {
		String with = m_with;
		int type = m_type;
		if (type == 1002)
			return; // a monitor call only watches this panel
		daemon(() -> {
			for (int i = 0; i < 20 && isActiveWith(with); i++) {
				try {
					receive(with);
					return;
				} catch (IOException e) {
					sleep(500);
				}
			}
		}, "peer-rtsp-client");
	}

	private synchronized boolean isActiveWith(String ip) {
		return "active".equals(m_call) && ip.equals(m_with);
	}

	/** This panel's RTSP client of the app's audio: OPTIONS, DESCRIBE, SETUP, PLAY, then counts RTP. */
	private void receive(String ip) throws IOException {
		Socket s = connect(ip, RTSP_PORT);
		DatagramSocket udp = new DatagramSocket(new InetSocketAddress(m_addr, 0));
		synchronized (this) {
			m_rtspClient = s;
			m_rtpClient = udp;
		}
		String url = "rtsp://" + ip + ":" + RTSP_PORT + "/audio";
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
		int cseq = 1;
		request(s, in, "OPTIONS " + url + " RTSP/1.0\r\nCSeq: " + cseq++ + "\r\n\r\n");
		Map<String, String> d = request(s, in, "DESCRIBE " + url + " RTSP/1.0\r\nCSeq: " + cseq++ + "\r\nAccept: application/sdp\r\nModel:" + MODEL_ID + "\r\nNetwork:0\r\n\r\n");
		int len = Integer.parseInt(d.getOrDefault("content-length", "0").trim());
		StringBuilder sdp = new StringBuilder();
		for (int i = 0; i < len; i++)
			sdp.append((char) in.read());
		m_media = sdp.toString().replaceAll("(?s).*c=IN IP4 ([^\\r\\n]*).*", "$1");
		int port = udp.getLocalPort();
		request(s, in, "SETUP " + url + " RTSP/1.0\r\nCSeq: " + cseq++ + "\r\nTransport: RTP/AVP;unicast;client_port=" + port + "-" + (port + 1) + "\r\n\r\n");
		request(s, in, "PLAY " + url + " RTSP/1.0\r\nCSeq: " + cseq++ + "\r\nSession: 12345678\r\nRange: npt=0.000-\r\n\r\n");
		m_playing = true;
		log("receives the audio of " + ip + " on UDP " + port);
		final int first = cseq;
		daemon(() -> {
			int n = first;
			while (isActiveWith(ip)) {
				sleep(2000);
				try {
					request(s, in, "OPTIONS " + url + " RTSP/1.0\r\nCSeq: " + n++ + "\r\nSession: 12345678\r\n\r\n");
				} catch (IOException e) {
					return;
				}
			}
		}, "peer-rtsp-keepalive");
		byte[] buf = new byte[2048];
		while (isActiveWith(ip)) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
			} catch (IOException e) {
				break;
			}
			if (p.getLength() > 16 && (buf[0] & 0xc0) == 0x80) {
				m_rtpIn++;
				boolean bSilent = true;
				for (int i = 16; i < p.getLength() && bSilent; i++)
					bSilent = buf[i] == 0;
				if (bSilent)
					m_rtpSilent++;
				else
					m_rtpSound++;
			}
		}
	}

	/** Sends an RTSP request and reads the answer's status line and headers (lower-case names). */
	private static Map<String, String> request(Socket s, BufferedReader in, String req) throws IOException {
		s.getOutputStream().write(req.getBytes(StandardCharsets.US_ASCII));
		s.getOutputStream().flush();
		Map<String, String> h = new HashMap<>();
		String status = in.readLine();
		if (status == null || !status.contains(" 200 "))
			throw new IOException("RTSP answer " + status + " to " + req.substring(0, req.indexOf(' ')));
		String line;
		while ((line = in.readLine()) != null && !line.isEmpty()) {
			int c = line.indexOf(':');
			if (c > 0)
				h.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
		}
		return h;
	}

	/** One client of this panel's RTSP server. */
	private void rtspConnection(Socket s) {
		String from = s.getInetAddress().getHostAddress();
		int clientPort = 0;
		boolean bVideo = false;
		try (Socket sock = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
			String line;
			while ((line = in.readLine()) != null) {
				if (line.isEmpty())
					continue;
				String[] req = line.split(" ");
				String cseq = "0";
				String h;
				// headers up to the blank line (a declared body is not sent: the panels' GET_PARAMETER)
				while ((h = in.readLine()) != null && !h.isEmpty()) {
					int c = h.indexOf(':');
					if (c < 0)
						continue;
					String name = h.substring(0, c).trim().toLowerCase(), value = h.substring(c + 1).trim();
					if (name.equals("cseq"))
						cseq = value;
					else if (name.equals("transport") && value.contains("client_port="))
						clientPort = Integer.parseInt(value.substring(value.indexOf("client_port=") + 12).split("-")[0].trim());
				}
				if (req.length > 1 && req[1].endsWith("/video"))
					bVideo = true;
				StringBuilder r = new StringBuilder("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n");
				switch (req[0]) {
					case "OPTIONS":
						r.append("Public: OPTIONS, DESCRIBE, SETUP, TEARDOWN, PLAY, GET_PARAMETER\r\n");
						break;
					case "DESCRIBE": {
						String sdp = "v=0\r\no=- 1 1 IN IP4 " + m_addr.getHostAddress() + "\r\ns=" + m_name + "\r\nc=IN IP4 " + m_addr.getHostAddress() + "\r\n"
								+ (bVideo ? "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n" : "m=audio 0 RTP/AVP 97\r\na=rtpmap:97 DVI4/8000\r\n");
						r.append("Content-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp);
						out.write(r.toString());
						out.flush();
						continue;
					}
					case "SETUP":
						r.append("Session: 12345678\r\nTransport: RTP/AVP;unicast;client_port=" + clientPort + "-" + (clientPort + 1) + "\r\n");
						break;
					case "PLAY":
						r.append("Session: 12345678\r\n");
						if (!bVideo && clientPort > 0) {
							int port = clientPort;
							daemon(() -> sendTone(from, port, sock), "peer-rtp-out");
						}
						break;
					default:
						r.append("Session: 12345678\r\n");
						break;
				}
				out.write(r.append("\r\n").toString());
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** A 440 Hz tone, 100 ms a packet, to ip:port while the call with ip lasts and its RTSP session is open. */
	private void sendTone(String ip, int port, Socket session) {
		try (DatagramSocket udp = new DatagramSocket(new InetSocketAddress(m_addr, 0))) {
			InetSocketAddress to = new InetSocketAddress(ip, port);
			Adpcm enc = new Adpcm();
			short[] pcm = new short[FRAME_SAMPLES];
			int seq = 0;
			long t = 0;
			log("sends a tone to " + ip + ":" + port);
			while (isActiveWith(ip) && !session.isClosed()) {
				for (int i = 0; i < pcm.length; i++, t++)
					pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 8000.0));
				byte[] pkt = new byte[12 + 4 + FRAME_SAMPLES / 2];
				pkt[0] = (byte) 0x80;
				pkt[1] = 97;
				pkt[2] = (byte) (seq >> 8);
				pkt[3] = (byte) seq;
				int ts = (int) t;
				pkt[4] = (byte) (ts >> 24);
				pkt[5] = (byte) (ts >> 16);
				pkt[6] = (byte) (ts >> 8);
				pkt[7] = (byte) ts;
				pkt[8] = (byte) m_id;
				enc.encode(pcm, pkt, 12);
				seq = (seq + 1) & 0xffff;
				udp.send(new DatagramPacket(pkt, pkt.length, to));
				m_rtpOut++;
				sleep(100);
			}
		} catch (IOException e) {
			log("tone to " + ip + " stopped: " + e);
		}
	}

	/** IMA ADPCM as the panels send it: [predicted value BE16][step index][0], a nibble a sample, high first. */
	static final class Adpcm {
		private static final int[] INDEX = { -1, -1, -1, -1, 2, 4, 6, 8 };
		private static final int[] STEP = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60,
				66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658,
				724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428,
				4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623,
				27086, 29794, 32767 };
		private int m_pred, m_index;

		void encode(short[] in, byte[] out, int off) {
			out[off] = (byte) (m_pred >> 8);
			out[off + 1] = (byte) m_pred;
			out[off + 2] = (byte) m_index;
			out[off + 3] = 0;
			int pos = off + 4;
			for (int i = 0; i < in.length; i++) {
				int step = STEP[m_index];
				int diff = in[i] - m_pred;
				int code = 0;
				if (diff < 0) {
					code = 8;
					diff = -diff;
				}
				int vp = step >> 3;
				if (diff >= step) {
					code |= 4;
					diff -= step;
					vp += step;
				}
				if (diff >= step >> 1) {
					code |= 2;
					diff -= step >> 1;
					vp += step >> 1;
				}
				if (diff >= step >> 2) {
					code |= 1;
					vp += step >> 2;
				}
				m_pred = Math.max(-32768, Math.min(32767, m_pred + ((code & 8) != 0 ? -vp : vp)));
				m_index = Math.max(0, Math.min(88, m_index + INDEX[code & 7]));
				if ((i & 1) == 0)
					out[pos] = (byte) (code << 4);
				else
					out[pos++] |= (byte) code;
			}
		}
	}

	// ---- the base station ----

	/** Reports this panel's status as the panels do: 325 on the base station's device-manager port. */
	void report() throws IOException {
		byte[] ip = m_addr.getAddress();
		byte[] payload = new byte[19];
		System.arraycopy("COMDEV".getBytes(StandardCharsets.US_ASCII), 0, payload, 0, 6);
		System.arraycopy(ip, 0, payload, 8, 4);
		payload[12] = 5;
		payload[16] = (byte) m_status;
		payload[17] = (byte) m_monitor;
		payload[18] = (byte) m_video;
		byte[] rest = new byte[15 + payload.length];
		rest[0] = 2;
		rest[9] = (byte) 325;
		rest[10] = (byte) (325 >> 8);
		System.arraycopy(payload, 0, rest, 15, payload.length);
		try (Socket s = connect(m_bsAddress, DM_PORT)) {
			OutputStream o = s.getOutputStream();
			o.write(new byte[] { 0, 0, (byte) rest.length, (byte) (rest.length >> 8) });
			o.write(rest);
			o.flush();
			byte[] answer = new byte[23];
			s.setSoTimeout(3000);
			new java.io.DataInputStream(s.getInputStream()).readFully(answer);
			int ack = (answer[13] & 0xff) | (answer[14] & 0xff) << 8;
			log("status " + m_status + " reported to the base station: " + ack);
		}
	}

	// ---- control ----

	private void control(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		String query = x.getRequestURI().getRawQuery();
		if (query != null)
			for (String kv : query.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0)
					q.put(kv.substring(0, e), kv.substring(e + 1));
			}
		String answer;
		switch (path) {
			case "/status":
				m_status = Integer.parseInt(q.get("set"));
				report();
				answer = "status " + m_status;
				break;
			case "/answer":
				m_answer = q.get("mode");
				answer = "answer " + m_answer;
				break;
			case "/accept":
				answer = answer(true) ? "accepted" : "not ringing";
				break;
			case "/refuse":
				answer = answer(false) ? "refused" : "not ringing";
				break;
			case "/call":
				answer = call(q.get("to"), Integer.parseInt(q.getOrDefault("type", "1000")));
				break;
			case "/end":
				answer = hangUp();
				break;
			case "/state":
				answer = state().toString();
				break;
			default:
				answer = null;
		}
		byte[] b = (answer == null ? "unknown" : answer).getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(answer == null ? 404 : 200, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	synchronized JsonObject state() {
		JsonObject o = new JsonObject();
		o.addProperty("call", m_call);
		o.addProperty("type", m_type);
		o.addProperty("with", m_with);
		o.addProperty("status", m_status);
		o.addProperty("playing", m_playing);
		o.addProperty("media", m_media);
		o.addProperty("rtpIn", m_rtpIn);
		o.addProperty("rtpSound", m_rtpSound);
		o.addProperty("rtpSilent", m_rtpSilent);
		o.addProperty("rtpOut", m_rtpOut);
		JsonArray a = new JsonArray();
		for (int c : m_signals)
			a.add(c);
		o.add("signals", a);
		return o;
	}
}
