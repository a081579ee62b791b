package stubs.snp1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the SNP-1 network music player, which can't be had. It answers what
 * module/snp1/data/SNP1WiDockComm speaks on TCP 51510:
 *   request  [length LE16 = 1 + data][command 1][data][checksum 1]
 *   answer   [length LE16][result 1 (0xAF = error)][data]
 * strings end with a tab. The player keeps the menu state the app mirrors (current view,
 * depth, category, the list of the current level, what plays, play status, shuffle/repeat,
 * volume) and the address of the client that last commanded it; every change, and every
 * second, it multicasts its state to 239.255.95.94:49850 from its own address:
 *   [length LE16][0xB0][MAC 6][IPv4 4][name\t][state][play info][volume][track info][client IP\t]
 * It serves a small My Music library (Artists / Albums / All Songs, then the tracks) and a
 * Pandora account with its stations (each plays the library's songs, its seed artist's first),
 * which takes thumbs up / down (down skips the song; six skips, an hour's allowance, never renewed here),
 * says why a song plays, keeps bookmarks (artist / track), drops a song the listener is tired of
 * from its stations (the next one plays) and deletes stations (the one playing, or a choice).
 */
public final class Snp1Device {
	public static final int PORT = 51510;
	static final String GROUP = "239.255.95.94";
	static final int GROUP_PORT = 49850;
	static final int ERR = 0xAF;

	// views and categories as SNP1MainModule.onRecv_Noti reads them
	static final int VIEW_TOP = 8, VIEW_BROWSE = 25, VIEW_NOWPLAYING = 2;
	static final int CAT_NONE = 0, CAT_MYMUSIC = 4, CAT_VTUNER = 3, CAT_PANDORA = 24, CAT_RHAPSODY = 14, CAT_SIRIUS = 18;
	// play status: 0 stopped, 1 loading (a station starting), 3 playing, 4 paused (NowPlaying.SetPlayImage)
	static final int ST_STOP = 0, ST_LOADING = 1, ST_PLAY = 3, ST_PAUSE = 4;

	/** name, artist, album, seconds */
	static final String[][] TRACKS = { { "Morning Tide", "Harbour Lights", "Coastline", "194" },
			{ "Salt Wind", "Harbour Lights", "Coastline", "221" }, { "City Rain", "Nina Vale", "Streets", "187" },
			{ "Late Tram", "Nina Vale", "Streets", "239" } };

	/** Pandora stations: name, seed artist. */
	final List<String[]> m_stations = new ArrayList<>(List.<String[]> of(new String[] { "Late Tram Radio", "Nina Vale" },
			new String[] { "Harbour Lights Radio", "Harbour Lights" }));
	/** The station list's order: by name, or by date (the order they were made in, m_stations). */
	boolean m_sortByName = false;
	/** The list's second row (after Create New Station): plays from all the stations, can't be deleted. */
	static final String[] QUICKMIX = { "QuickMix", "" };
	static final int MAX_SKIPS = 6;

	private final InetAddress m_ip;
	private final byte[] m_mac;
	private ServerSocket m_server;
	private MulticastSocket m_mcast;
	/** Every command received: "cmd-hex data-hex from". */
	public final List<String> received = new CopyOnWriteArrayList<>();

	// ---- state ----
	String m_name = "Radio";
	int m_view = VIEW_TOP, m_prevView = VIEW_TOP, m_category = CAT_NONE, m_playCategory = CAT_NONE;
	/** The browse path under My Music: "" root, "Artists", "Artists/<name>", "Albums", "Albums/<name>", "All Songs". */
	String m_path = "";
	int m_current = 0;
	int m_status = ST_STOP;
	List<String[]> m_queue = new ArrayList<>();
	int m_index = 0, m_elapsed = 0, m_volume = 20, m_shuffle = 0, m_repeat = 0;
	/** What plays: its title (the song, or the Pandora station), thumbs (0 none, 2 up), skips used. */
	String m_title = "";
	/** A station just created: it starts playing when the search is done. */
	String[] m_newStation;
	int m_newStationWait;
	/** Seconds a station still loads before it plays. */
	int m_loadWait;
	int m_thumb = 0, m_skips = 0;
	/** The Pandora account's bookmarks: "artist NAME" / "track SONG by ARTIST". */
	final List<String> m_bookmarks = new ArrayList<>();
	/** Songs the listener is tired of: no station plays them (for a month, longer than we run). */
	final List<String> m_tired = new ArrayList<>();
	String m_client = "0.0.0.0";
	/** Services activated (SNP_VALIDATION_INFO): pandora, mymusic, iradio, setting, rhapsody, sirius. */
	byte[] m_activated = { 1, 1, 1, 1, 0, 0 };
	/** Services shown in the menu (SNP_HIDESHOW), same order. */
	byte[] m_shown = { 1, 1, 1, 1, 1, 1 };

	public Snp1Device(InetAddress ip, byte[] mac) {
		m_ip = ip;
		m_mac = mac;
	}

	public Snp1Device start() throws IOException {
		m_server = new ServerSocket();
		m_server.setReuseAddress(true);
		m_server.bind(new InetSocketAddress(m_ip, PORT));
		Thread t = new Thread(this::accept, "snp1-" + PORT);
		t.setDaemon(true);
		t.start();
		m_mcast = new MulticastSocket(new InetSocketAddress(m_ip, 0));
		m_mcast.setInterface(m_ip);
		m_mcast.setTimeToLive(1);
		Thread tick = new Thread(this::tick, "snp1-clock");
		tick.setDaemon(true);
		tick.start();
		log("ready on " + m_ip.getHostAddress());
		return this;
	}

	static void log(String s) {
		System.out.println("[snp1] " + s);
	}

	private void accept() {
		while (!m_server.isClosed()) {
			try {
				Socket s = m_server.accept();
				Thread t = new Thread(() -> serve(s), "snp1-conn");
				t.setDaemon(true);
				t.start();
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
			byte[] len = readFully(in, 2);
			if (len == null)
				return;
			int n = (len[0] & 0xff) | (len[1] & 0xff) << 8;
			byte[] body = readFully(in, n + 1); // command, data, checksum
			if (body == null || n < 1)
				return;
			int cmd = body[0] & 0xff;
			byte[] data = new byte[n - 1];
			System.arraycopy(body, 1, data, 0, data.length);
			String from = sock.getInetAddress().getHostAddress();
			String rx = String.format("%02x %s %s", cmd, hex(data), from);
			received.add(rx);
			log("RX " + rx);
			byte[] reply;
			synchronized (this) {
				reply = handle(cmd, data, from).toBytes();
			}
			byte[] f = new byte[2 + reply.length];
			f[0] = (byte) reply.length;
			f[1] = (byte) (reply.length >> 8);
			System.arraycopy(reply, 0, f, 2, reply.length);
			out.write(f);
			out.flush();
		} catch (IOException e) {
			// the app closes each connection after its answer
		}
	}

	// ---- the commands ----

	W handle(int cmd, byte[] d, String from) {
		switch (cmd) {
		case 0x5D: // status
			return state(new W().u8(cmd)).str(m_client);
		case 0x11: // play info
			return play(new W().u8(cmd));
		case 0x5F: // track info
			return track(new W().u8(cmd));
		case 0x3B: // service activation (SNP_VALIDATION_INFO)
			return new W().u8(cmd).bytes(m_activated);
		case 0x83: // hide / show of the services
			return new W().u8(cmd).bytes(m_shown);
		case 0x82: // album art: no URL, the library holds no artwork
			return new W().u8(cmd).str("");
		case 0x37: { // network info: IP, DHCP, subnet, gateway, DNS (addresses first octet first)
			byte[] ip = m_ip.getAddress();
			return new W().u8(cmd).bytes(ip).u8(0).bytes(new byte[] { (byte) 255, (byte) 255, (byte) 255, 0 })
					.bytes(new byte[] { ip[0], ip[1], ip[2], 1 }).bytes(new byte[] { ip[0], ip[1], ip[2], 1 });
		}
		case 0x38: // version: 4 bytes (last part first), firmware revision x100 LE32
			return new W().u8(cmd).u8(4).u8(0).u8(2).u8(1).i32(312);
		case 0xBE: { // Pandora: why this song plays (text to the end of the answer)
			if (m_playCategory != CAT_PANDORA || m_status == ST_STOP || m_queue.isEmpty())
				return new W().u8(ERR).u8(1);
			String[] t = m_queue.get(m_index);
			String seed = "";
			for (String[] st : m_stations)
				if (st[0].equals(m_title))
					seed = st[1];
			if (seed.isEmpty())
				return new W().u8(cmd).bytes(String.format("We're playing \"%s\" by %s from QuickMix, which plays from all your stations.", t[0], t[1])
						.getBytes(StandardCharsets.UTF_8));
			String why = String.format(t[1].equals(seed) ? "We're playing \"%s\" because it is by %s, the artist %s was created from."
					: "We're playing \"%s\" by %s because it shares musical qualities with %s, the artist %s was created from.", t[0], t[1],
					t[1].equals(seed) ? m_title : seed, m_title);
			return new W().u8(cmd).bytes(why.getBytes(StandardCharsets.UTF_8));
		}
		case 0x84: // hide / show of the services [6 flags]
			for (int i = 0; i < m_shown.length && i < d.length; i++)
				m_shown[i] = d[i];
			return new W().u8(cmd);
		case 0x5C: { // list of the current level [start LE32][count LE32]
			List<String[]> rows = level();
			int start = le32(d, 0), count = le32(d, 4);
			W w = new W().u8(cmd).i32(rows.size()).i32(m_current).str(levelName());
			for (int i = start; i < start + count && i < rows.size(); i++)
				w.str(rows.get(i)[0]).u8(Integer.parseInt(rows.get(i)[1]));
			return w;
		}
		default:
			break;
		}
		// control commands: the sender becomes the commanding client
		m_client = from;
		switch (cmd) {
		case 0xC7: { // go to service [service]: 0 Pandora, 1 My Music, 2 vTuner, 4 Rhapsody, 5 SiriusXM
			int svc = d.length > 0 ? d[0] : -1;
			int[] cats = { CAT_PANDORA, CAT_MYMUSIC, CAT_VTUNER, -1, CAT_RHAPSODY, CAT_SIRIUS };
			int[] activ = { 0, 1, 2, -1, 4, 5 };
			if (svc < 0 || svc >= cats.length || cats[svc] < 0 || m_activated[activ[svc]] == 0)
				return new W().u8(ERR).u8(1);
			m_category = cats[svc];
			setView(VIEW_BROWSE);
			m_path = "";
			m_current = 0;
			break;
		}
		case 0x5E: // set the active item [index LE32][index LE32]
			m_current = le32(d, 0);
			break;
		case 0x31: { // select / play the active item
			List<String[]> rows = level();
			if (m_current < 0 || m_current >= rows.size())
				return new W().u8(ERR).u8(1);
			String[] row = rows.get(m_current);
			if (m_category == CAT_PANDORA) { // a station (row 0 creates one: the app asks for its seed)
				if (m_current == 0)
					return new W().u8(ERR).u8(1);
				playStation(m_current == 1 ? QUICKMIX : stations().get(m_current - 2));
			} else if (m_category != CAT_MYMUSIC)
				return new W().u8(ERR).u8(1);
			else if ("0".equals(row[1])) { // a folder: one level down
				m_path = m_path.isEmpty() ? row[0] : m_path + "/" + row[0];
				m_current = 0;
			} else { // a track: the level's tracks are the queue
				m_queue = tracksOf(m_path);
				m_index = m_current;
				m_title = row[0];
				m_thumb = 0;
				m_elapsed = 0;
				m_status = ST_PLAY;
				m_playCategory = m_category;
				setView(VIEW_NOWPLAYING);
			}
			break;
		}
		case 0x5B: // previous level
			if (m_view == VIEW_NOWPLAYING)
				setView(VIEW_BROWSE);
			else if (!m_path.isEmpty())
				m_path = m_path.contains("/") ? m_path.substring(0, m_path.lastIndexOf('/')) : "";
			m_current = 0;
			break;
		case 0xB4: // to now playing
			if (m_status != ST_STOP)
				setView(VIEW_NOWPLAYING);
			break;
		case 0x33: // play / pause
			if (m_status == ST_PLAY)
				m_status = ST_PAUSE;
			else if (m_status == ST_PAUSE)
				m_status = ST_PLAY;
			else
				return new W().u8(ERR).u8(1);
			break;
		case 0xBF: // Pandora: a new station from an artist [text] ...
		case 0xC0: { // ... or from a track [text] ([FF 00]: the one playing); it is kept and starts playing
			boolean bPlaying = d.length > 0 && d[0] == -1;
			String text = bPlaying ? "" : new String(d, StandardCharsets.UTF_8).trim().toLowerCase();
			if (m_category != CAT_PANDORA || (text.isEmpty() && !bPlaying))
				return new W().u8(ERR).u8(1);
			String[] found = null;
			if (bPlaying && m_playCategory == CAT_PANDORA && m_status != ST_STOP && !m_queue.isEmpty())
				found = m_queue.get(m_index);
			for (String[] t : TRACKS)
				if (!bPlaying && found == null && (cmd == 0xBF ? t[1] : t[0]).toLowerCase().contains(text))
					found = t;
			if (found == null)
				return new W().u8(ERR).u8(1);
			String[] station = { (cmd == 0xBF ? found[1] : found[0]) + " Radio", found[1] };
			m_stations.removeIf(st -> st[0].equals(station[0]));
			m_stations.add(station);
			m_newStation = station; // found: it plays after the service's two seconds of searching
			m_newStationWait = 2;
			return new W().u8(cmd);
		}
		case 0xD5: // Pandora thumbs up
			if (m_playCategory != CAT_PANDORA || m_status == ST_STOP)
				return new W().u8(ERR).u8(0xD2);
			m_thumb = 2;
			break;
		case 0xD6: // Pandora thumbs down: the song is skipped (six skips an hour)
			if (m_playCategory != CAT_PANDORA || m_status == ST_STOP)
				return new W().u8(ERR).u8(0xD2);
			if (m_skips >= MAX_SKIPS)
				return new W().u8(ERR).u8(0xD6);
			m_skips++;
			m_index = (m_index + 1) % m_queue.size();
			m_thumb = 0;
			m_elapsed = 0;
			m_status = ST_PLAY;
			break;
		case 0xD9: // Pandora: bookmark the artist playing ...
		case 0xDA: // ... or the song
		case 0xC1: { // Pandora: tired of this song (no station plays it; the next song plays)
			if (m_playCategory != CAT_PANDORA || m_status == ST_STOP || m_queue.isEmpty())
				return new W().u8(ERR).u8(0xD2);
			String[] t = m_queue.get(m_index);
			if (cmd == 0xC1) {
				m_tired.add(t[0]);
				m_queue.remove(m_index);
				if (m_queue.isEmpty()) {
					m_status = ST_STOP;
				} else {
					m_index %= m_queue.size();
					m_status = ST_PLAY;
				}
				m_thumb = 0;
				m_elapsed = 0;
				log("tired of: " + String.join("; ", m_tired));
				break;
			}
			String b = cmd == 0xD9 ? "artist " + t[1] : "track " + t[0] + " by " + t[1];
			if (!m_bookmarks.contains(b))
				m_bookmarks.add(b);
			log("bookmarks: " + String.join("; ", m_bookmarks));
			break;
		}
		case 0xDB: { // Pandora: delete the station playing; the player goes back to its stations
			String name = m_title;
			if (m_playCategory != CAT_PANDORA || !m_stations.removeIf(st -> st[0].equals(name)))
				return new W().u8(ERR).u8(1);
			stopStation();
			break;
		}
		case 0x87: { // Pandora: delete stations [count][row of the station list ...] (rows 0 and 1 are no stations)
			List<String[]> gone = new ArrayList<>();
			for (int i = 1; d.length > 0 && i <= d[0] && i < d.length; i++) {
				if (d[i] < 2 || d[i] - 2 >= stations().size())
					return new W().u8(ERR).u8(1);
				gone.add(stations().get(d[i] - 2));
			}
			if (m_category != CAT_PANDORA || gone.isEmpty())
				return new W().u8(ERR).u8(1);
			m_stations.removeAll(gone);
			boolean bPlaying = false;
			for (String[] st : gone)
				bPlaying |= m_playCategory == CAT_PANDORA && st[0].equals(m_title);
			if (bPlaying)
				stopStation();
			else
				log("stations: " + String.join("; ", m_stations.stream().map(st -> st[0]).toList()));
			break;
		}
		case 0xC2: // Pandora: stations sorted by name ...
		case 0xC3: // ... or by date
			if (m_category != CAT_PANDORA)
				return new W().u8(ERR).u8(1);
			m_sortByName = cmd == 0xC2;
			log("stations: " + String.join("; ", stations().stream().map(st -> st[0]).toList()));
			break;
		case 0x32: // stop
			m_status = ST_STOP;
			m_elapsed = 0;
			break;
		case 0xAA: // skip +
		case 0xAB: // skip -
		case 0xA3: // next
		case 0xA2: // previous
			if (m_queue.isEmpty())
				return new W().u8(ERR).u8(1);
			m_index = (m_index + (cmd == 0xAA || cmd == 0xA3 ? 1 : m_queue.size() - 1)) % m_queue.size();
			if (m_playCategory == CAT_MYMUSIC)
				m_title = m_queue.get(m_index)[0];
			m_thumb = 0;
			m_elapsed = 0;
			m_status = ST_PLAY;
			break;
		case 0x56: // repeat [mode]
			m_repeat = d.length > 0 ? d[0] : 0;
			break;
		case 0x57: // shuffle [mode]
			m_shuffle = d.length > 0 ? d[0] : 0;
			break;
		case 0x58: // volume up
			m_volume = Math.min(40, m_volume + 1);
			break;
		case 0x59: // volume down
			m_volume = Math.max(0, m_volume - 1);
			break;
		default: // other keys and settings: taken
			break;
		}
		push();
		return new W().u8(cmd);
	}

	private void setView(int v) {
		if (v != m_view)
			m_prevView = m_view;
		m_view = v;
	}

	/** Starts a Pandora station (it plays after two seconds' loading): the seed artist's songs first, then the others. */
	void playStation(String[] station) {
		List<String[]> q = new ArrayList<>();
		for (String[] t : TRACKS)
			if (t[1].equals(station[1]) && !m_tired.contains(t[0]))
				q.add(t);
		for (String[] t : TRACKS)
			if (!t[1].equals(station[1]) && !m_tired.contains(t[0]))
				q.add(t);
		m_queue = q;
		m_index = 0;
		m_title = station[0];
		m_thumb = 0;
		m_elapsed = 0;
		m_status = ST_LOADING;
		m_loadWait = 2;
		m_playCategory = CAT_PANDORA;
		setView(VIEW_NOWPLAYING);
	}

	/** The station playing is gone: nothing plays, the player shows its stations. */
	void stopStation() {
		m_queue = new ArrayList<>();
		m_index = 0;
		m_title = "";
		m_status = ST_STOP;
		m_elapsed = 0;
		m_thumb = 0;
		m_category = CAT_PANDORA;
		m_current = 0;
		setView(VIEW_BROWSE);
		List<String> names = new ArrayList<>();
		for (String[] st : m_stations)
			names.add(st[0]);
		log("stations: " + String.join("; ", names));
	}

	/** The stations in the list's order. */
	List<String[]> stations() {
		List<String[]> out = new ArrayList<>(m_stations);
		if (m_sortByName)
			out.sort((a, b) -> a[0].compareToIgnoreCase(b[0]));
		return out;
	}

	/** The rows of the current level: name, type (0 folder, 1 track). */
	List<String[]> level() {
		List<String[]> rows = new ArrayList<>();
		if (m_category == CAT_PANDORA) {
			rows.add(new String[] { "Create New Station", "0" });
			rows.add(new String[] { QUICKMIX[0], "1" });
			for (String[] st : stations())
				rows.add(new String[] { st[0], "1" });
			return rows;
		}
		if (m_category != CAT_MYMUSIC)
			return rows;
		if (m_path.isEmpty()) {
			for (String s : new String[] { "Artists", "Albums", "All Songs" })
				rows.add(new String[] { s, "0" });
		} else if (m_path.equals("Artists") || m_path.equals("Albums")) {
			int col = m_path.equals("Artists") ? 1 : 2;
			for (String[] t : TRACKS)
				if (rows.stream().noneMatch(r -> r[0].equals(t[col])))
					rows.add(new String[] { t[col], "0" });
		} else
			for (String[] t : tracksOf(m_path))
				rows.add(new String[] { t[0], "1" });
		return rows;
	}

	static List<String[]> tracksOf(String path) {
		List<String[]> out = new ArrayList<>();
		for (String[] t : TRACKS)
			if (path.equals("All Songs") || path.equals("Artists/" + t[1]) || path.equals("Albums/" + t[2]))
				out.add(t);
		return out;
	}

	String levelName() {
		if (m_category == CAT_PANDORA)
			return "Stations";
		return m_path.isEmpty() ? "My Music" : m_path.substring(m_path.lastIndexOf('/') + 1);
	}

	/** The browse depth: a service's list is depth 1 (Pandora's stations), My Music's top 0 (SNP1MainModule.PreviousPage). */
	int depth() {
		if (m_category == CAT_PANDORA)
			return 1;
		return m_path.isEmpty() ? 0 : m_path.split("/").length;
	}

	// ---- the parts of the answers and notifications (SNP1WiDockComm.parse*) ----

	W state(W w) {
		return w.u8(m_view).u8(m_prevView).u8(depth()).u8(m_status).i32(m_current).i32(level().size()).u8(m_category)
				.u8(m_playCategory).u8(0).u8(0).u8(0);
	}

	W play(W w) {
		String[] t = m_queue.isEmpty() ? new String[] { "", "", "", "0" } : m_queue.get(m_index);
		return w.str(m_queue.isEmpty() ? "" : m_title).i16(m_elapsed).i16(Integer.parseInt(t[3])).u8(100).str(t[1]).str(t[2]).str(t[0]).i32(m_index + 1)
				.i32(m_queue.size());
	}

	W track(W w) {
		return w.u8(m_shuffle).u8(m_repeat).u8(m_thumb).str("MP3").str("2").str("320");
	}

	private void push() {
		try {
			W w = new W().u8(0xB0).bytes(m_mac).bytes(m_ip.getAddress()).str(m_name);
			state(w);
			play(w);
			w.u8(m_volume);
			track(w);
			w.str(m_client);
			byte[] b = w.toBytes();
			byte[] f = new byte[2 + b.length];
			f[0] = (byte) b.length;
			f[1] = (byte) (b.length >> 8);
			System.arraycopy(b, 0, f, 2, b.length);
			m_mcast.send(new DatagramPacket(f, f.length, InetAddress.getByName(GROUP), GROUP_PORT));
		} catch (IOException e) {
			log("push: " + e);
		}
	}

	private void tick() {
		while (true) {
			try {
				Thread.sleep(1000);
				synchronized (this) {
					if (m_newStation != null && --m_newStationWait <= 0) {
						playStation(m_newStation); // it loads as any station
						m_newStation = null;
					} else if (m_status == ST_LOADING && --m_loadWait <= 0)
						m_status = ST_PLAY;
					else if (m_status == ST_PLAY && !m_queue.isEmpty()) {
						m_elapsed++;
						if (m_elapsed >= Integer.parseInt(m_queue.get(m_index)[3])) {
							m_elapsed = 0;
							m_thumb = 0;
							m_index = (m_index + 1) % m_queue.size();
							if (m_playCategory == CAT_MYMUSIC)
								m_title = m_queue.get(m_index)[0];
						}
					}
					push();
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	// ---- bytes ----

	static int le32(byte[] b, int off) {
		int v = 0;
		for (int i = 0; i < 4 && off + i < b.length; i++)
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

	/** Little-endian writer; strings UTF-8 ended by a tab. */
	static final class W {
		private final java.io.ByteArrayOutputStream m = new java.io.ByteArrayOutputStream();

		W u8(int v) {
			m.write(v & 0xff);
			return this;
		}

		W i16(int v) {
			return u8(v).u8(v >> 8);
		}

		W i32(int v) {
			return i16(v).i16(v >> 16);
		}

		W bytes(byte[] b) {
			m.write(b, 0, b.length);
			return this;
		}

		W str(String s) {
			return bytes((s + "\t").getBytes(StandardCharsets.UTF_8));
		}

		byte[] toBytes() {
			return m.toByteArray();
		}
	}
}
