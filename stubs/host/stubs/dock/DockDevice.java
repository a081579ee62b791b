package stubs.dock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the iPod dock (with an iPod in it), which can't be had. It answers what
 * module/ipod/logic/WiDockComm speaks:
 *   discovery  UDP broadcast to 19541: [00 04 95 06] + 84 bytes, answered to the sender with
 *              [00 02 95 06] .. MAC at 56 .. IPv4 at 66 .. dock name from 116;
 *   commands   TCP 49749, text both ways framed "%07d\t<text>" (the length counts the text);
 *              answers start with the result code (0 success, 1001 no iPod, ...):
 *              SXGETINFO, SXGETPLAYSTATUS, SXGETSTATEINFO, SXSETSTATEINFO, SXPLAYCONTROL,
 *              SXGETDBX / SXRETDBX (browse by the app's selection path), SXSEARCHDBX (the first
 *              item starting with the letters), SXPLAYX, SXPLAYMOREFROM (more of what plays:
 *              its album, artist, ...), the jukebox (add a song or an album, list, delete, move,
 *              clear, play);
 *   notices    multicast 239.255.85.82:49749 from its own address: SXNOTPLAYSTATUS and
 *              SXNOTSTATEINFO with the dock name, on every change and each second while it plays.
 * The iPod holds a small library (playlists, artists, albums, songs, genres; every list sorted
 * by name, as the search expects) and the dock keeps what plays, the play status,
 * shuffle/repeat, volume and the jukebox queue; with shuffle on, what starts plays in shuffled order.
 */
public final class DockDevice {
	public static final int PORT = 49749;
	public static final int DISCOVERY_PORT = 19541;
	static final String GROUP = "239.255.85.82";

	/** title, artist, album, genre, seconds (sorted by title) */
	static final String[][] SONGS = { { "Amber Road", "Mara Quinn", "Harbour", "Jazz", "231" },
			{ "Blue Hour", "June Harper", "Northbound", "Folk", "203" }, { "Cold Front", "The Relays", "Night Shift", "Rock", "212" },
			{ "Driftwood", "June Harper", "Northbound", "Folk", "176" }, { "Low Tide", "Mara Quinn", "Harbour", "Jazz", "266" },
			{ "Neon Run", "The Relays", "Night Shift", "Rock", "245" }, { "Paper Boats", "June Harper", "Northbound", "Folk", "187" },
			{ "Quiet Pier", "Mara Quinn", "Harbour", "Jazz", "254" }, { "Red Lanterns", "The Relays", "Night Shift", "Rock", "201" },
			{ "Static", "The Relays", "Night Shift", "Rock", "198" }, { "Umbrella Days", "June Harper", "Northbound", "Folk", "219" },
			{ "Winter Light", "Mara Quinn", "Harbour", "Jazz", "240" } };
	static final String PLAYLIST = "Favourites";
	static final int[] PLAYLIST_SONGS = { 1, 4, 5 };

	// play status: 0 stopped, 1 playing, 2 paused, 3 forward, 4 rewind
	static final int ST_STOP = 0, ST_PLAY = 1, ST_PAUSE = 2, ST_FF = 3, ST_REW = 4;

	private final InetAddress m_ip;
	private final byte[] m_mac;
	private final String m_name;
	private ServerSocket m_server;
	private MulticastSocket m_mcast;
	/** Every command received. */
	public final List<String> received = new CopyOnWriteArrayList<>();

	// ---- state ----
	List<Integer> m_queue = new ArrayList<>();
	String m_queueName = "";
	int m_index = 0, m_elapsed = 0 /* ms */, m_status = ST_STOP;
	int m_volume = 60, m_shuffle = 0, m_repeat = 0;
	List<Integer> m_jukebox = new ArrayList<>();

	public DockDevice(InetAddress ip, byte[] mac, String name) {
		m_ip = ip;
		m_mac = mac;
		m_name = name;
	}

	public DockDevice start() throws IOException {
		m_server = new ServerSocket();
		m_server.setReuseAddress(true);
		m_server.bind(new InetSocketAddress(m_ip, PORT));
		daemon(this::accept, "dock-tcp");
		DatagramSocket disc = new DatagramSocket(null);
		disc.setReuseAddress(true);
		disc.setBroadcast(true);
		disc.bind(new InetSocketAddress(DISCOVERY_PORT));
		daemon(() -> discovery(disc), "dock-discovery");
		m_mcast = new MulticastSocket(new InetSocketAddress(m_ip, 0));
		m_mcast.setInterface(m_ip);
		m_mcast.setTimeToLive(1);
		daemon(this::tick, "dock-clock");
		log("ready on " + m_ip.getHostAddress());
		return this;
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	static void log(String s) {
		System.out.println("[dock] " + s);
	}

	// ---- discovery ----

	private void discovery(DatagramSocket s) {
		byte[] buf = new byte[1024];
		while (!s.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				if (p.getLength() < 4 || buf[0] != 0 || buf[1] != 4 || (buf[2] & 0xff) != 0x95 || buf[3] != 6)
					continue;
				byte[] name = m_name.getBytes(StandardCharsets.UTF_8);
				byte[] a = new byte[116 + name.length];
				a[1] = 2;
				a[2] = (byte) 0x95;
				a[3] = 6;
				System.arraycopy(m_mac, 0, a, 56, 6);
				System.arraycopy(m_ip.getAddress(), 0, a, 66, 4);
				System.arraycopy(name, 0, a, 116, name.length);
				s.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
				log("discovery answered " + p.getSocketAddress());
			} catch (IOException e) {
				if (!s.isClosed())
					log("discovery: " + e);
			}
		}
	}

	// ---- commands ----

	private void accept() {
		while (!m_server.isClosed()) {
			try {
				Socket s = m_server.accept();
				daemon(() -> serve(s), "dock-conn");
			} catch (IOException e) {
				if (!m_server.isClosed())
					log("accept: " + e);
			}
		}
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			while (true) {
				byte[] head = readFully(in, 8);
				if (head == null)
					return;
				int n = Integer.parseInt(new String(head, 0, 7, StandardCharsets.UTF_8).trim());
				byte[] body = readFully(in, n);
				if (body == null)
					return;
				String text = new String(body, StandardCharsets.UTF_8);
				received.add(text);
				log("RX " + text.replace('\t', ' '));
				String answer;
				synchronized (this) {
					answer = handle(text.split("\t", -1));
				}
				byte[] a = answer.getBytes(StandardCharsets.UTF_8);
				out.write(String.format("%07d\t", a.length).getBytes(StandardCharsets.UTF_8));
				out.write(a);
				out.flush();
			}
		} catch (IOException | RuntimeException e) {
			// the app closes the connection after its answers
		}
	}

	String handle(String[] t) {
		switch (t[0]) {
		case "SXGETINFO":
			return join("0", m_name, "iPod", "SX0001", "iPod classic", "11", "2");
		case "SXGETPLAYSTATUS":
			return "0\t" + playStatus();
		case "SXGETSTATEINFO":
			return "0\t" + stateInfo();
		case "SXSETSTATEINFO": { // force, count, (item value)*
			int cnt = Integer.parseInt(t[2]);
			for (int i = 0; i < cnt; i++) {
				int item = Integer.parseInt(t[3 + i * 2]), v = Integer.parseInt(t[4 + i * 2]);
				if (item == 4)
					m_volume = v;
				else if (item == 7)
					m_shuffle = v;
				else if (item == 8)
					m_repeat = v;
			}
			changed();
			return "0";
		}
		case "SXPLAYCONTROL":
			return playControl(Integer.parseInt(t[1]));
		case "SXGETDBX": { // selection path, category ("J 0": the jukebox)
			Sel sel = Sel.parse(t, 1);
			if (sel.end >= t.length)
				return "0\t" + m_jukebox.size();
			return "0\t" + items(sel, Integer.parseInt(t[sel.end])).size();
		}
		case "SXRETJUKEBOX": { // start, count: title, artist, album per song
			int start = Integer.parseInt(t[1]), count = Integer.parseInt(t[2]);
			List<Integer> part = m_jukebox.subList(Math.min(start, m_jukebox.size()), Math.min(m_jukebox.size(), start + count));
			StringBuilder sb = new StringBuilder("0\t" + part.size());
			for (int i : part)
				sb.append('\t').append(SONGS[i][0]).append('\t').append(SONGS[i][1]).append('\t').append(SONGS[i][2]);
			return sb.toString();
		}
		case "SXADDJUKEBOX": // the song playing joins the jukebox
			if (m_queue.isEmpty())
				return "2";
			m_jukebox.add(m_queue.get(m_index));
			return "0";
		case "SXCLEARJUKEBOX":
			m_jukebox.clear();
			return "0";
		case "SXDELJUKEBOX": { // index
			int i = Integer.parseInt(t[1]);
			if (i < 0 || i >= m_jukebox.size())
				return "2";
			m_jukebox.remove(i);
			return "0";
		}
		case "SXMOVEJUKEBOX": { // from, 1, to
			int from = Integer.parseInt(t[1]), to = Integer.parseInt(t[3]);
			if (from < 0 || from >= m_jukebox.size() || to < 0 || to >= m_jukebox.size())
				return "2";
			m_jukebox.add(to, m_jukebox.remove(from));
			return "0";
		}
		case "SXADDJUKEBOXCATEGORY": { // levels, then the indexes: an artist [its album], or -1 and an album
			List<Integer> all = new ArrayList<>();
			for (int i = 0; i < SONGS.length; i++)
				all.add(i);
			List<Integer> add;
			if ("-1".equals(t[2]))
				add = pick(all, 3, Integer.parseInt(t[3]));
			else {
				add = pick(all, 2, Integer.parseInt(t[2]));
				if (t.length > 3)
					add = pick(add, 3, Integer.parseInt(t[3]));
			}
			if (add.isEmpty())
				return "2";
			m_jukebox.addAll(add);
			return "0";
		}
		case "SXSEARCHDBX": { // selection path, category, letters: the first item starting with them
			Sel sel = Sel.parse(t, 1);
			List<String> all = items(sel, Integer.parseInt(t[sel.end]));
			String letters = sel.end + 1 < t.length ? t[sel.end + 1].toLowerCase() : "";
			for (int i = 0; i < all.size(); i++)
				if (all.get(i).toLowerCase().startsWith(letters))
					return "0\t" + i;
			return "0\t-1";
		}
		case "SXPLAYMOREFROM": { // 1, category, start: more of what plays (its album, artist, ...)
			if (m_queue.isEmpty())
				return "2";
			int cat = Integer.parseInt(t[2]), now = m_queue.get(m_index);
			List<Integer> more = new ArrayList<>();
			for (int i = 0; i < SONGS.length; i++)
				if (matches(i, cat, value(now, cat)))
					more.add(i);
			if (more.isEmpty())
				return "2";
			play(more, 0, value(now, cat));
			return "0";
		}
		case "SXRETDBX": { // selection path, category, start, count
			Sel sel = Sel.parse(t, 1);
			List<String> all = items(sel, Integer.parseInt(t[sel.end]));
			int start = Integer.parseInt(t[sel.end + 1]), count = Integer.parseInt(t[sel.end + 2]);
			List<String> part = all.subList(Math.min(start, all.size()), Math.min(all.size(), start + count));
			StringBuilder sb = new StringBuilder("0\t" + part.size());
			for (String s : part)
				sb.append('\t').append(s);
			return sb.toString();
		}
		case "SXPLAYX": { // selection path, start
			Sel sel = Sel.parse(t, 1);
			List<Integer> songs = songs(sel);
			if (songs.isEmpty())
				return "2";
			int start = sel.end < t.length ? Integer.parseInt(t[sel.end]) : 0;
			play(songs, Math.max(0, Math.min(start, songs.size() - 1)), sel.toString());
			return "0";
		}
		default:
			log("not supported: " + t[0]);
			return "2"; // iPod error: command failed
		}
	}

	String playControl(int type) {
		if (m_queue.isEmpty() && type != 2)
			return "2";
		switch (type) {
		case 1: // play / pause
			m_status = m_status == ST_PLAY ? ST_PAUSE : ST_PLAY;
			break;
		case 2: // stop
			m_status = ST_STOP;
			m_elapsed = 0;
			break;
		case 3: // next
		case 4: // previous
			m_index = (m_index + (type == 3 ? 1 : m_queue.size() - 1)) % m_queue.size();
			m_elapsed = 0;
			if (m_status == ST_STOP)
				m_status = ST_PLAY;
			break;
		case 5: // forward
			m_status = ST_FF;
			break;
		case 6: // rewind
			m_status = ST_REW;
			break;
		case 7: // end of forward / rewind
			if (m_status == ST_FF || m_status == ST_REW)
				m_status = ST_PLAY;
			break;
		default:
			return "4";
		}
		changed();
		return "0";
	}

	void play(List<Integer> songs, int index, String name) {
		if (m_shuffle != 0) { // shuffled: the chosen song first, then the others in a shuffled order
			songs = new ArrayList<>(songs);
			Integer first = songs.remove(index);
			java.util.Collections.shuffle(songs, new java.util.Random(songs.size()));
			songs.add(0, first);
			index = 0;
		}
		m_queue = songs;
		m_queueName = name;
		m_index = index;
		m_elapsed = 0;
		m_status = ST_PLAY;
		changed();
	}

	/** "10 playlist status count index position length title album artist artwork" (WiDockComm.ParsePlayStatus). */
	String playStatus() {
		if (m_queue.isEmpty())
			return join("10", "-", "0", "0", "0", "0", "0", "-", "-", "-", "0");
		String[] s = SONGS[m_queue.get(m_index)];
		return join("10", m_queueName.isEmpty() ? "-" : m_queueName, "" + m_status, "" + m_queue.size(), "" + m_index,
				"" + m_elapsed, "" + Integer.parseInt(s[4]) * 1000, s[0], s[2], s[1], "0");
	}

	/** "count (item value)*": play status 3, volume 4, shuffle 7, repeat 8. */
	String stateInfo() {
		return join("4", "3", "" + m_status, "4", "" + m_volume, "7", "" + m_shuffle, "8", "" + m_repeat);
	}

	// ---- the library by the app's selection path ----

	/**
	 * A selection path as WiDockComm.getSelSequence writes it: [hierarchy][level] then per level
	 * [category][index][255] ("J" instead of the hierarchy for the jukebox).
	 */
	static final class Sel {
		String hierarchy;
		int level;
		int[] cats, idx;
		int end;

		static Sel parse(String[] t, int off) {
			Sel s = new Sel();
			s.hierarchy = t[off];
			s.level = Integer.parseInt(t[off + 1]);
			s.cats = new int[s.level];
			s.idx = new int[s.level];
			for (int i = 0; i < s.level; i++) {
				s.cats[i] = Integer.parseInt(t[off + 2 + i * 3]);
				s.idx[i] = Integer.parseInt(t[off + 3 + i * 3]);
			}
			s.end = off + 2 + s.level * 3;
			return s;
		}

		@Override
		public String toString() {
			return "J".equals(hierarchy) ? "Jukebox" : "";
		}
	}

	/** Songs left after the selections made so far (the jukebox for "J"). */
	List<Integer> songs(Sel sel) {
		List<Integer> cur = new ArrayList<>();
		if ("J".equals(sel.hierarchy))
			return new ArrayList<>(m_jukebox);
		for (int i = 0; i < SONGS.length; i++)
			cur.add(i);
		for (int l = 0; l < sel.level; l++) {
			List<String> names = names(cur, sel.cats[l]);
			if (sel.cats[l] == 5) { // a track chosen at this level: keep the list, start there
				continue;
			}
			String pick = sel.idx[l] < names.size() ? names.get(sel.idx[l]) : "";
			List<Integer> next = new ArrayList<>();
			for (int i : cur)
				if (matches(i, sel.cats[l], pick))
					next.add(i);
			cur = next;
		}
		return cur;
	}

	/** The songs of the index-th name (of this category) among these songs. */
	static List<Integer> pick(List<Integer> songs, int category, int index) {
		List<String> names = names(songs, category);
		List<Integer> out = new ArrayList<>();
		if (index < 0 || index >= names.size())
			return out;
		for (int i : songs)
			if (matches(i, category, names.get(index)))
				out.add(i);
		return out;
	}

	List<String> items(Sel sel, int category) {
		return names(songs(sel), category);
	}

	/** Distinct names of a category over these songs (songs themselves for 5). */
	static List<String> names(List<Integer> songs, int category) {
		List<String> out = new ArrayList<>();
		if (category == 1) {
			out.add(PLAYLIST);
			return out;
		}
		for (int i : songs) {
			String v = value(i, category);
			if (v != null && (category == 5 || !out.contains(v)))
				out.add(v);
		}
		if (category != 5)
			java.util.Collections.sort(out);
		return out;
	}

	static String value(int song, int category) {
		switch (category) {
		case 2: return SONGS[song][1];
		case 3: return SONGS[song][2];
		case 4: return SONGS[song][3];
		case 5: return SONGS[song][0];
		case 6: return SONGS[song][1];
		default: return null;
		}
	}

	static boolean matches(int song, int category, String pick) {
		if (category == 1)
			return Arrays.stream(PLAYLIST_SONGS).anyMatch(x -> x == song);
		String v = value(song, category);
		return v != null && v.equals(pick);
	}

	// ---- notices ----

	void changed() {
		push("SXNOTPLAYSTATUS\t" + m_name + "\t" + playStatus());
		push("SXNOTSTATEINFO\t" + m_name + "\t" + stateInfo());
	}

	private void push(String text) {
		try {
			byte[] b = text.getBytes(StandardCharsets.UTF_8);
			m_mcast.send(new DatagramPacket(b, b.length, InetAddress.getByName(GROUP), PORT));
		} catch (IOException e) {
			log("push: " + e);
		}
	}

	private void tick() {
		while (true) {
			try {
				// the position goes out every half second while a song plays (the module tells
				// playing from paused by how far it moved between notices)
				Thread.sleep(500);
				synchronized (this) {
					if (m_status == ST_PLAY && !m_queue.isEmpty()) {
						m_elapsed += 500;
						if (m_elapsed >= Integer.parseInt(SONGS[m_queue.get(m_index)][4]) * 1000) {
							m_elapsed = 0;
							m_index = (m_index + 1) % m_queue.size();
						}
						push("SXNOTPLAYSTATUS\t" + m_name + "\t" + playStatus());
					}
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	// ---- bytes ----

	static String join(String... parts) {
		return String.join("\t", parts);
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
}
