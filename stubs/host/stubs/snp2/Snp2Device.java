package stubs.snp2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the SNP-2 network music player, which can't be had. It answers what
 * module/snp2/logic (SNP2TCPComm, MyMusicComm, SNP2UDPComm, CommandFormat) speaks:
 *   TCP, one port per service (57000 common, 57011 now playing, 57012 .. 57091 the services),
 *   each request and answer framed [length LE32][id 2][arguments][checksum 1] (length counts
 *   id, arguments and checksum; checksum = low byte of the sum of every byte before it);
 *   strings URL-encoded and ended by a tab.
 *   Multicast 235.123.0.1:57100 from the device's own address: status (f0 03), track (f0 01)
 *   on every change, time (f0 02) each second while a track plays.
 * It keeps its state (service, what plays, the queue, play/pause, shuffle/repeat) and serves a
 * small My Music library (artists, albums, tracks, genres, playlists). Requests it does not
 * know get the device's error answer (00 01, code "general unknown").
 */
public final class Snp2Device {
	public static final int[] PORTS = { 57000, 57011, 57012, 57021, 57031, 57041, 57051, 57061, 57071, 57081, 57091 };
	static final String GROUP = "235.123.0.1";
	static final int GROUP_PORT = 57100;

	// status bits (SNP2_STATUS_INFO.SetStatusValue)
	static final int ST_PLAY = 0x100, ST_PAUSE = 0x200, ST_STOP = 0x400, ST_SHUFFLE = 0x01, ST_REPEAT_ONE = 0x20, ST_REPEAT_ALL = 0x40;

	/** One track of the library: id, name, album id, artist id, genre id, seconds. */
	static final class Track {
		final int id, album, artist, genre, seconds;
		final String name;

		Track(int id, String name, int album, int artist, int genre, int seconds) {
			this.id = id;
			this.name = name;
			this.album = album;
			this.artist = artist;
			this.genre = genre;
			this.seconds = seconds;
		}
	}

	static final String[][] ARTISTS = { { "1", "Miles Quartet" }, { "2", "Nora Lane" } };
	/** id, name, artist id */
	static final String[][] ALBUMS = { { "11", "Blue Evening", "1" }, { "12", "Northern Lights", "2" } };
	static final String[][] GENRES = { { "1", "Jazz" }, { "2", "Pop" } };
	static final String[][] COMPOSERS = { { "1", "M. Quartet" }, { "2", "N. Lane" } };
	static final String[][] PLAYLISTS = { { "31", "Dinner" } };
	static final int[] PLAYLIST_31 = { 102, 103 };
	static final Track[] TRACKS = { new Track(101, "So What Now", 11, 1, 1, 185), new Track(102, "Evening Walk", 11, 1, 1, 240),
			new Track(103, "Aurora", 12, 2, 2, 201), new Track(104, "Harbour Song", 12, 2, 2, 222) };

	private final InetAddress m_ip;
	private final byte[] m_mac;
	private final List<ServerSocket> m_servers = new ArrayList<>();
	private MulticastSocket m_mcast;
	/** Every request received: "port id-hex args-hex" (for tests and the log). */
	public final List<String> received = new CopyOnWriteArrayList<>();

	// ---- state ----
	/** Services shown in the music menu (SNP2TCPComm.GetSNP2TopListInfo numbers). */
	int[] m_shown = { 0, 2, 3, 4, 5, 7 };
	/** Services logged in (GetLogIn byte: 0 Pandora, 1 Napster, 2 SiriusXM, 3 Deezer). */
	boolean[] m_loggedIn = { true, false, false, false };
	int m_service = 0; // 0 nothing, 1 My Music
	List<Track> m_queue = new ArrayList<>();
	int m_index = 0;
	int m_status = ST_STOP;
	int m_elapsed = 0;
	int m_valid = 1;

	public Snp2Device(InetAddress ip, byte[] mac) {
		m_ip = ip;
		m_mac = mac;
	}

	public Snp2Device start() throws IOException {
		for (int port : PORTS) {
			ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(m_ip, port));
			m_servers.add(ss);
			Thread t = new Thread(() -> accept(ss), "snp2-" + port);
			t.setDaemon(true);
			t.start();
		}
		m_mcast = new MulticastSocket(new InetSocketAddress(m_ip, 0));
		m_mcast.setInterface(m_ip);
		m_mcast.setTimeToLive(1);
		Thread tick = new Thread(this::tick, "snp2-clock");
		tick.setDaemon(true);
		tick.start();
		log("ready on " + m_ip.getHostAddress());
		return this;
	}

	public void stop() {
		for (ServerSocket ss : m_servers)
			try {
				ss.close();
			} catch (IOException e) {
			}
		if (m_mcast != null)
			m_mcast.close();
	}

	static void log(String s) {
		System.out.println("[snp2] " + s);
	}

	private void accept(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				Thread t = new Thread(() -> serve(s, ss.getLocalPort()), "snp2-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!ss.isClosed())
					log("accept: " + e);
			}
		}
	}

	private void serve(Socket s, int port) {
		try (Socket sock = s) {
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			while (true) {
				byte[] len = readFully(in, 4);
				if (len == null)
					return;
				int n = le(len, 0, 4);
				if (n < 3 || n > 1 << 20)
					return;
				byte[] body = readFully(in, n);
				if (body == null)
					return;
				byte[] id = { body[0], body[1] };
				byte[] args = Arrays.copyOfRange(body, 2, n - 1);
				String rx = port + " " + hex(id) + " " + hex(args);
				received.add(rx);
				log("RX " + rx);
				byte[] reply;
				synchronized (this) {
					reply = handle(port, (id[0] & 0xff) << 8 | (id[1] & 0xff), args);
				}
				out.write(reply);
				out.flush();
			}
		} catch (IOException e) {
			// the app closes each connection after its answer
		}
	}

	// ---- the commands ----

	byte[] handle(int port, int id, byte[] a) {
		switch (id) {
		case 0x0101: { // music menu item list / service show info: count LE32, one byte each
			W w = new W().i32(m_shown.length);
			for (int s : m_shown)
				w.u8(s);
			return frame(0x0901, w);
		}
		case 0x0102: { // login confirm [service byte]
			int svc = a.length > 0 ? a[0] : -1;
			if (svc >= 0 && svc < m_loggedIn.length && m_loggedIn[svc])
				return ok();
			// ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN
			return error(10, 0, "Not logged in", "Please log in to the service.");
		}
		case 0x2001: // now playing track info
			return frame(0x2901, track());
		case 0x2002: // time info
			return frame(0x2902, time());
		case 0x2003: // status info
			return frame(0x2903, status());
		case 0x4005: // My Music list
			return frame(0x4902, myMusicList(a));
		case 0x4007: // My Music album art [type][id LE32]: the library holds no artwork
			return frame(0x4908, new W().i32(le(a, 1, 4)).u8(0));
		case 0x4008: { // My Music play: artist, album, composer, genre, playlist, track, index (LE32 each)
			List<Track> q = select(0, le(a, 0, 4), le(a, 4, 4), le(a, 12, 4), le(a, 16, 4));
			int track = le(a, 20, 4), index = le(a, 24, 4);
			if (q.isEmpty())
				return error(0, 3, "Alert", "Nothing to play.");
			m_queue = q;
			m_index = 0;
			for (int i = 0; i < q.size(); i++)
				if (q.get(i).id == track)
					m_index = i;
			if (track == 0 && index > 0 && index < q.size())
				m_index = index;
			m_service = 1;
			m_status = ST_PLAY | (m_status & (ST_SHUFFLE | ST_REPEAT_ONE | ST_REPEAT_ALL));
			m_elapsed = 0;
			changed();
			return frame(0x4909, track());
		}
		case 0x4001: { // My Music now playing control [track LE32][control]
			int c = a.length > 4 ? a[4] : -1;
			if (m_service != 1)
				return error(0, 3, "Alert", "Nothing is playing.");
			int keep = m_status & (ST_SHUFFLE | ST_REPEAT_ONE | ST_REPEAT_ALL);
			int play = m_status & (ST_PLAY | ST_PAUSE | ST_STOP);
			switch (c) {
			case 0x00: keep |= ST_SHUFFLE; break;
			case 0x01: keep &= ~ST_SHUFFLE; break;
			case 0x02: keep &= ~(ST_REPEAT_ONE | ST_REPEAT_ALL); break;
			case 0x03: keep = (keep & ~ST_REPEAT_ALL) | ST_REPEAT_ONE; break;
			case 0x04: keep = (keep & ~ST_REPEAT_ONE) | ST_REPEAT_ALL; break;
			case 0x05: m_index = (m_index + m_queue.size() - 1) % m_queue.size(); m_elapsed = 0; play = ST_PLAY; break;
			case 0x09: m_index = (m_index + 1) % m_queue.size(); m_elapsed = 0; play = ST_PLAY; break;
			case 0x06: play = ST_PLAY; break;
			case 0x07: play = ST_PAUSE; break;
			case 0x08: play = ST_STOP; m_elapsed = 0; break;
			default:
				return error(0, 3, "Alert", "Unknown control.");
			}
			m_status = keep | play;
			changed();
			return ok();
		}
		default:
			log("no handler for " + Integer.toHexString(id) + " on " + port);
			return error(0, 3, "Alert", "Not supported.");
		}
	}

	/** The status part every now-playing answer starts with (SNP2_STATUS_INFO(byte[])). */
	W status() {
		W w = new W().u8(m_service);
		if (m_service == 0)
			return w.str(mac()).i32(0);
		w.i32(m_valid).i32(0).i32(m_status);
		Track t = current();
		// My Music: track, album, artist, genre, playlist ids, playlist name, location
		w.i32(t.id).i32(t.album).i32(t.artist).i32(t.genre).i32(0).str("").str("My Music");
		return w;
	}

	W track() {
		W w = status();
		if (m_service == 0)
			return w;
		Track t = current();
		w.u8(0); // no album artwork URL
		w.str(t.name).str(artistName(t.artist)).str(albumName(t.album));
		w.i32(m_elapsed).i32(t.seconds - m_elapsed).i32(m_index).i32(m_queue.size()); // the app shows index + 1
		return w.str("MP3").str("Stereo").str("320Kbps");
	}

	W time() {
		W w = status();
		if (m_service == 0)
			return w;
		return w.i32(m_elapsed).i32(current().seconds - m_elapsed);
	}

	Track current() {
		return m_queue.get(m_index);
	}

	private String mac() {
		return String.format("%02X:%02X:%02X:%02X:%02X:%02X", m_mac[0], m_mac[1], m_mac[2], m_mac[3], m_mac[4], m_mac[5]);
	}

	/** MyMusicComm.GetListInfo payload: type, artist, album, genre, composer, playlist, flag, chars\t, 0, start, count. */
	W myMusicList(byte[] a) {
		int type = a[0];
		int artist = le(a, 1, 4), album = le(a, 5, 4), genre = le(a, 9, 4), playlist = le(a, 17, 4);
		int p = 22;
		while (p < a.length && a[p] != '\t')
			p++;
		p += 2; // tab, NUL
		int start = le(a, p, 4), count = le(a, p + 4, 4);
		List<Object[]> rows = new ArrayList<>(); // id, name, parent name, parent id
		switch (type) {
		case 0:
			for (String[] r : ARTISTS)
				rows.add(new Object[] { Integer.parseInt(r[0]), r[1], "", 0 });
			break;
		case 1:
			for (String[] r : ALBUMS)
				if (artist == 0 || artist == Integer.parseInt(r[2]))
					rows.add(new Object[] { Integer.parseInt(r[0]), r[1], artistName(Integer.parseInt(r[2])), Integer.parseInt(r[2]) });
			break;
		case 2:
			for (Track t : select(artist, 0, album, genre, playlist))
				rows.add(new Object[] { t.id, t.name, albumName(t.album), t.album });
			break;
		case 3:
			for (String[] r : GENRES)
				rows.add(new Object[] { Integer.parseInt(r[0]), r[1], "", 0 });
			break;
		case 4:
			for (String[] r : COMPOSERS)
				rows.add(new Object[] { Integer.parseInt(r[0]), r[1], "", 0 });
			break;
		case 5:
			for (String[] r : PLAYLISTS)
				rows.add(new Object[] { Integer.parseInt(r[0]), r[1], "", 0 });
			break;
		default:
			break;
		}
		if (count <= 0)
			count = rows.size();
		int from = Math.min(Math.max(start, 0), rows.size()), to = Math.min(rows.size(), from + count);
		W w = new W().i32(rows.size()).i32(to - from).i32(from).i32(count).u8(0);
		if (type == 1 || type == 2)
			w.u8(0);
		for (Object[] r : rows.subList(from, to)) {
			w.i32((Integer) r[0]).str((String) r[1]);
			if (type == 1 || type == 5)
				w.str((String) r[2]).u8(0);
			else if (type == 2)
				w.str((String) r[2]).i32((Integer) r[3]).u8(0);
		}
		return w;
	}

	/** Tracks matching the given ids (0 = any): used by the list and by play. */
	List<Track> select(int artist, int album0, int album, int genre, int playlist) {
		int alb = album != 0 ? album : album0;
		List<Track> out = new ArrayList<>();
		if (playlist != 0) {
			for (int id : playlist == 31 ? PLAYLIST_31 : new int[0])
				for (Track t : TRACKS)
					if (t.id == id)
						out.add(t);
			return out;
		}
		for (Track t : TRACKS)
			if ((artist == 0 || t.artist == artist) && (alb == 0 || t.album == alb) && (genre == 0 || t.genre == genre))
				out.add(t);
		return out;
	}

	static String artistName(int id) {
		for (String[] r : ARTISTS)
			if (Integer.parseInt(r[0]) == id)
				return r[1];
		return "";
	}

	static String albumName(int id) {
		for (String[] r : ALBUMS)
			if (Integer.parseInt(r[0]) == id)
				return r[1];
		return "";
	}

	// ---- pushes ----

	/** A change: new now-playing value, status and track pushed to the group. */
	void changed() {
		m_valid++;
		push(0xf003, status());
		push(0xf001, track());
	}

	private void tick() {
		while (true) {
			try {
				Thread.sleep(1000);
				synchronized (this) {
					if (m_service == 1 && (m_status & ST_PLAY) != 0) {
						m_elapsed++;
						if (m_elapsed >= current().seconds) {
							m_elapsed = 0;
							m_index = (m_index + 1) % m_queue.size();
							changed();
						} else
							push(0xf002, time());
					}
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void push(int id, W w) {
		try {
			byte[] f = frame(id, w);
			m_mcast.send(new DatagramPacket(f, f.length, InetAddress.getByName(GROUP), GROUP_PORT));
		} catch (IOException e) {
			log("push: " + e);
		}
	}

	// ---- frames ----

	static byte[] ok() {
		return frame(0x0000, new W());
	}

	/** The error answer (SNP2TCPComm.getReturnError): code 2 bytes, title, message. */
	static byte[] error(int c0, int c1, String title, String msg) {
		return frame(0x0001, new W().u8(c0).u8(c1).str(title).str(msg));
	}

	static byte[] frame(int id, W args) {
		byte[] a = args.toBytes();
		int len = 2 + a.length + 1;
		byte[] f = new byte[4 + len];
		f[0] = (byte) len;
		f[1] = (byte) (len >> 8);
		f[2] = (byte) (len >> 16);
		f[3] = (byte) (len >> 24);
		f[4] = (byte) (id >> 8);
		f[5] = (byte) id;
		System.arraycopy(a, 0, f, 6, a.length);
		byte chk = 0;
		for (int i = 0; i < f.length - 1; i++)
			chk += f[i];
		f[f.length - 1] = chk;
		return f;
	}

	static int le(byte[] b, int off, int n) {
		int v = 0;
		for (int i = 0; i < n && off + i < b.length; i++)
			v |= (b[off + i] & 0xff) << (8 * i);
		return v;
	}

	static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int got = 0;
		while (got < n) {
			int r = in.read(b, got, n - got);
			if (r < 0)
				return null;
			got += r;
		}
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	/** Argument writer: little-endian ints, URL-encoded tab-ended strings. */
	static final class W {
		private final java.io.ByteArrayOutputStream m = new java.io.ByteArrayOutputStream();

		W u8(int v) {
			m.write(v & 0xff);
			return this;
		}

		W i32(int v) {
			return u8(v).u8(v >> 8).u8(v >> 16).u8(v >> 24);
		}

		W str(String s) {
			try {
				byte[] b = (s == null || s.isEmpty() ? "\t" : URLEncoder.encode(s, "UTF-8") + "\t").getBytes("UTF-8");
				m.write(b, 0, b.length);
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		byte[] toBytes() {
			return m.toByteArray();
		}
	}
}
