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
 * small My Music library (artists, albums, tracks, genres, playlists; searched by name; a track or
 * an album added to a playlist or to a new one named by the user, a playlist added to the favourites
 * from its page or as it plays; all tracks, or the playing track's artist, album or genre, played
 * shuffled; a name flung from it looked up in Pandora's, Napster's or Deezer's catalogue, and the
 * pick played: a Pandora station made of it in the account logged in (one it holds already is
 * refused), Napster's album listed and played, Deezer's track), Pandora
 * stations (57021), vTuner stations (57081), Deezer's radio stations by genre (57012), SiriusXM's
 * channels by category (57091), Napster's library tracks (57041), a Windows Media server's folders
 * and tracks (57051), each played with its transport keys (skip -/+, play, pause, stop),
 * the favourites list (57061) and settings (57071): the accounts saved on the
 * player, validated against the accounts each service holds (SERVICE_ACCOUNTS; a wrong password
 * gets the service's "invalid login" error and the service stays logged out, so its login
 * confirm 01 02 answers "not logged in"; signing out drops the account), which services the music menu
 * shows (hide/show), its audio, video and network setup, its My Music manager's (media scan time,
 * artist display, compilation sort; the shared folders, added from a PC on the LAN with its login,
 * removed, their media counted by a scan) and its version; the favourites list is
 * kept in the user's order (numbered slots: a row moved down by insert leaves its slot empty) and
 * answered sorted as the player is set to sort it (or one service's).
 * Requests it does not know get the device's error answer (00 01, code "general unknown").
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
	static final String[][] PLAYLISTS = { { "31", "Dinner" }, { "32", "Late Night" }, { "33", "Morning Run" }, { "34", "Rainy Day" }, { "35", "Sunday Brunch" },
			{ "36", "Workout" }, { "37", "Night Drive" } };
	static final Track[] TRACKS = { new Track(101, "So What Now", 11, 1, 1, 185), new Track(102, "Evening Walk", 11, 1, 1, 240),
			new Track(103, "Aurora", 12, 2, 2, 201), new Track(104, "Harbour Song", 12, 2, 2, 222) };

	/** Pandora stations: token, name, then its tracks as name, artist, album, seconds. */
	static final String[][] STATIONS = { { "STJAZZ", "Jazz Radio", "Blue Smoke", "Ada Ray", "Late Sets", "200", "Night Tram", "Ada Ray", "Late Sets", "180" },
			{ "STNORA", "Nora Lane Radio", "Paper Sky", "Nora Lane", "Skylines", "190", "Glass Town", "Nora Lane", "Skylines", "210", "Aurora", "Nora Lane", "Northern Lights", "201" } };

	/** vTuner stations: id, name, location, stream URL, genre, what it plays now. */
	static final String[][] VTUNER = { { "VT101", "Harbor FM", "Portside", "http://radio.test/harbor", "Jazz", "Morning Tide" },
			{ "VT102", "City Talk", "Downtown", "http://radio.test/citytalk", "Talk", "Noon News" } };

	/*
	 * Deezer, SiriusXM, Napster and Windows Media: what each serves. A track row is
	 * id, name, artist id, artist, album id, album, seconds (0: a live channel).
	 */
	/** Deezer radio: genres (id, name); stations (genre id, id, name); their tracks (station id, then a track row). */
	static final String[][] DEEZER_GENRES = { { "DG1", "Jazz" }, { "DG2", "Electro" } };
	static final String[][] DEEZER_STATIONS = { { "DG1", "DS11", "Late Jazz Radio" }, { "DG1", "DS12", "Swing Radio" }, { "DG2", "DS21", "Pulse Radio" } };
	static final String[][] DEEZER_TRACKS = { { "DS11", "5001", "Slow Rain", "601", "Ina Bell", "701", "Grey Hours", "215" },
			{ "DS11", "5002", "Last Call", "601", "Ina Bell", "701", "Grey Hours", "190" }, { "DS12", "5011", "Hop Step", "602", "Big Tom", "702", "Swing Street", "180" },
			{ "DS21", "5021", "Neon Run", "603", "Kai Volt", "703", "Night Grid", "200" }, { "DS21", "5022", "Aurora", "604", "Nora Lane", "704", "Northern Lights", "201" } };
	/** SiriusXM channels: category, id, name, then what it plays as a track row. */
	static final String[][] SIRIUS_CHANNELS = { { "Jazz", "SX67", "Real Jazz", "SX67", "Blue Hour", "", "Ray Colt", "", "Live at the Vault", "0" },
			{ "Jazz", "SX66", "Watercolors", "SX66", "Soft Rain", "", "Lena Moor", "", "Quiet Storm", "0" },
			{ "Talk", "SX124", "Town Hall", "SX124", "Morning Report", "", "Ann Price", "", "Town Hall Live", "0" } };
	/** Napster: the tracks in the user's library (My Tracks), as track rows. */
	static final String[][] NAPSTER_TRACKS = { { "Tra.1", "River Road", "Art.1", "Joe Lane", "Alb.1", "Open Roads", "230" },
			{ "Tra.2", "Tin Roof", "Art.2", "May Fox", "Alb.2", "Weather", "205" } };
	/** Napster: tracks of its catalogue beyond the user's library (found by its search), as track rows. */
	static final String[][] NAPSTER_MORE = { { "Tra.3", "Aurora", "Art.3", "Nora Lane", "Alb.3", "Northern Lights", "201" } };
	/** Windows Media: the media server (storage device id, name), its folders (id, name) and their tracks (folder id, then a track row). */
	static final String[] WM_SERVER = { "uuid:den-pc", "Den PC" };
	static final String[][] WM_FOLDERS = { { "WF1", "Road Trip" }, { "WF2", "Quiet Hours" } };
	static final String[][] WM_TRACKS = { { "WF1", "WT11", "Open Highway", "", "Lia Moss", "", "Road Trip", "200" },
			{ "WF1", "WT12", "Gas Station Blues", "", "Lia Moss", "", "Road Trip", "185" }, { "WF2", "WT21", "Candle", "", "Ivo Ren", "", "Quiet Hours", "240" } };

	/** For Deezer, SiriusXM, Napster, Windows Media: the list playing (station, channel, library, folder: id, name) and its track rows. */
	String[] m_from;
	List<String[]> m_rows = new ArrayList<>();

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
	boolean[] m_loggedIn = { false, false, false, false };
	/** The account saved on the player for each service (user, password), null: none assigned. */
	String[][] m_account = new String[4][];
	/** The accounts each service knows (its own user base): service -> user -> password. */
	static final String[][][] SERVICE_ACCOUNTS = { { { "nora", "lights" } }, { { "rae", "beats" } }, { { "sam", "stars" } }, { { "ada", "tide" } } };
	/** Hide/show list rows: its service number, the music menu's number for the same service. */
	static final int[][] HIDE_SHOW = { { 0, 0 }, { 1, 2 }, { 2, 1 }, { 3, 3 }, { 4, 4 }, { 5, 5 }, { 6, 6 }, { 7, 7 } };
	int m_service = 0; // 0 nothing, 1 My Music, 2 Pandora, 5 vTuner
	/** vTuner station playing (index into VTUNER). */
	int m_vtuner = 0;
	/** Pandora station playing (index into m_stations). */
	int m_station = 0;
	/** The account's Pandora stations: STATIONS, then those the user makes. */
	String[][] m_stations = STATIONS.clone();
	/** The favourites list in the user's order: service type, id, name, data (playlist id, station token or vTuner station id). */
	List<Object[]> m_favorites = firstFavorites();
	int m_nextFavorite = m_favorites.size() + 1;

	/** The favourites at start: a vTuner station, then every playlist in its order but the last (not yet a favourite). */
	private static List<Object[]> firstFavorites() {
		List<Object[]> l = new ArrayList<>(Arrays.asList(new Object[][] { { 5, 1, "Harbor FM", "VT101" } }));
		for (String[] p : Arrays.copyOf(PLAYLISTS, PLAYLISTS.length - 1))
			l.add(new Object[] { 1, l.size() + 1, p[1], p[0] });
		return l;
	}

	/** The playlists (id, name): PLAYLISTS, then those the user makes. */
	List<String[]> m_playlists = new ArrayList<>(Arrays.asList(PLAYLISTS));

	String playlistName(int id) {
		return nameOf(m_playlists.toArray(new String[0][]), 1, String.valueOf(id));
	}

	/** Each playlist's tracks (by playlist id), as the user put them in: Dinner has two at start. */
	java.util.Map<Integer, List<Integer>> m_lists = firstLists();

	private static java.util.Map<Integer, List<Integer>> firstLists() {
		java.util.Map<Integer, List<Integer>> m = new java.util.HashMap<>();
		for (String[] p : PLAYLISTS)
			m.put(Integer.parseInt(p[0]), new ArrayList<>());
		m.get(31).addAll(Arrays.asList(102, 103));
		return m;
	}

	/** How the favourites list is sorted (113 user sorted, 114 most recent, 115 alphabetical, a service: its own first). */
	int m_favSort = 113;
	/** Favourite sorts the player offers. */
	static final int[] FAV_SORTS = { 113, 114, 115, 1, 2, 5 };
	/** Audio setup: streaming output, audio fade, HDMI audio output, S/PDIF or analog output (1 on). */
	int[] m_audio = { 1, 0, 1, 0 };
	/** Video output resolution: 0 auto detect, 1 720p 60Hz, 2 720p 50Hz, 3 480p 60Hz. */
	int m_video = 0;
	/** Network: DHCP on, else the static address, mask, gateway, DNS it uses. */
	boolean m_dhcp = false;
	String[] m_net;
	static final String FIRMWARE = "2.4.1", HARDWARE = "Rev. C";
	/**
	 * Date and time as last set (the stand-in's clock does not run): month and day from 0, year
	 * from 2012, hour 0-23, minutes, 1 PM, 1 24-hour clock, time zone (its list's index).
	 */
	int[] m_date = { 2, 14, 14, 9, 30, 0, 0, 12 };
	/** Screen saver: start after (0 never .. 5 twenty minutes), cycle every (0 seven seconds .. 3 one minute). */
	int m_saverTime = 4, m_saverCycle = 1;
	/** My Music manager: the automatic media scan's time (hour 0-23, minutes), artist display (0 album artist, 1 artist), compilation sort (0 by album artist, 1 like iTunes). */
	int[] m_scan = { 2, 0 };
	int m_artistDisplay = 1, m_compilationSort = 0;
	/**
	 * The PCs on the LAN that share folders: id, host number on the player's net, name, its login
	 * (user, password), then each folder it shares: name, media files in it.
	 */
	static final String[][] SHARE_PCS = { { "1", "60", "Den PC", "den", "lan", "Music", "4", "Podcasts", "2" } };
	/** The folders the player shares (My Music's shared folder manager): id, PC (SHARE_PCS row), folder, files found by the last scan. */
	List<Object[]> m_shares = new ArrayList<>(Arrays.asList(new Object[][] { { 1, 0, "Music", 4 } }));
	int m_nextShare = 2;

	String pcIp(int pc) {
		String a = m_ip.getHostAddress();
		return a.substring(0, a.lastIndexOf('.') + 1) + SHARE_PCS[pc][1];
	}

	/** The media files in a PC's folder (a leading or ending '/' left out), -1: it shares none of that name. */
	static int pcFiles(int pc, String folder) {
		folder = folder.replaceAll("^/+|/+$", "");
		for (int i = 5; i + 1 < SHARE_PCS[pc].length; i += 2)
			if (SHARE_PCS[pc][i].equalsIgnoreCase(folder))
				return Integer.parseInt(SHARE_PCS[pc][i + 1]);
		return -1;
	}

	/** A folder to share checked at its PC with the login given: the PC (SHARE_PCS row), or -1 and the PC's error in err[0]. */
	int shareCheck(String ip, String folder, String user, String pw, byte[][] err) {
		for (int pc = 0; pc < SHARE_PCS.length; pc++)
			if (pcIp(pc).equals(ip)) {
				if (!SHARE_PCS[pc][3].equals(user) || !SHARE_PCS[pc][4].equals(pw))
					err[0] = error(16, 22, "Notification", "The username and/or password entered are incorrect.");
				else if (pcFiles(pc, folder) < 0)
					err[0] = error(16, 21, "Notification", "Error returned while share folder.\nPlease retry later.");
				else
					return pc;
				return -1;
			}
		err[0] = error(16, 0, "Notification", "Failed to mount folder");
		return -1;
	}
	List<Track> m_queue = new ArrayList<>();
	int m_index = 0;
	/** The playlist My Music's queue was played from (0: none). */
	int m_playlist = 0;
	int m_status = ST_STOP;
	int m_elapsed = 0;
	int m_valid = 1;

	public Snp2Device(InetAddress ip, byte[] mac) {
		m_ip = ip;
		m_mac = mac;
		String a = ip.getHostAddress();
		String net = a.substring(0, a.lastIndexOf('.') + 1);
		m_net = new String[] { a, "255.255.255.0", net + "1", net + "1" };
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
		byte[] sr = streaming(id, a);
		if (sr != null)
			return sr;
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
			List<Track> q = select(le(a, 0, 4), le(a, 4, 4), le(a, 12, 4), le(a, 16, 4));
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
			m_playlist = le(a, 16, 4);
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
		case 0x4002: // My Music now playing add to favourites [track LE32]: the playlist playing; [result 2][its name]
		case 0x400c: { // My Music add to favourites [playlist id LE32] (from the playlist's page)
			int pl = id == 0x400c ? le(a, 0, 4) : m_service == 1 ? m_playlist : 0;
			String name = playlistName(pl);
			if (name.isEmpty()) // only a playlist can be a favourite
				return frame(0x4901, new W().u8(0).u8(1).str(""));
			for (Object[] f : m_favorites)
				if ((Integer) f[0] == 1 && String.valueOf(pl).equals(f[3]))
					return frame(0x4901, new W().u8(0).u8(2).str(name));
			m_favorites.add(new Object[] { 1, m_nextFavorite++, name, String.valueOf(pl) });
			log("favourite added: playlist " + name);
			return frame(0x4901, new W().u8(0).u8(0).str(name));
		}
		case 0x4009: { // My Music add to playlist [0 a track, 1 an album][its id LE32][1 to a playlist][playlist id LE32] or [0 to a new one][its name]
			List<Integer> list = m_lists.get(le(a, 6, 4));
			String name = null;
			if (a.length > 6 && a[5] == 0) { // a new playlist of that name (none given: the player names it); answers its name
				int pl = 31 + m_playlists.size();
				name = readStr(a, new int[] { 6 });
				if (name.isEmpty())
					name = "New Playlist " + (m_playlists.size() - PLAYLISTS.length + 1);
				m_playlists.add(new String[] { String.valueOf(pl), name });
				list = new ArrayList<>();
				m_lists.put(pl, list);
			} else if (a.length < 10 || a[5] != 1 || list == null)
				return error(0, 3, "Alert", "Not supported.");
			for (Track t : TRACKS)
				if (a[0] == 0 ? t.id == le(a, 1, 4) : t.album == le(a, 1, 4))
					list.add(t.id);
			log("playlist " + (name == null ? le(a, 6, 4) : name) + " now " + list);
			return name == null ? ok() : frame(0x490a, new W().str(name));
		}
		case 0x4003: { // My Music now playing more options [0 shuffle all tracks, 1 the artist, 2 the album, 3 the genre of][track LE32]: played shuffled
			Track t = null;
			for (Track x : TRACKS)
				if (x.id == le(a, 1, 4))
					t = x;
			if (a.length < 5 || a[0] < 0 || a[0] > 3 || t == null)
				return error(0, 3, "Alert", "Not supported.");
			List<Track> q = select(a[0] == 1 ? t.artist : 0, a[0] == 2 ? t.album : 0, a[0] == 3 ? t.genre : 0, 0);
			java.util.Collections.shuffle(q);
			m_queue = q;
			m_index = 0;
			m_service = 1;
			m_playlist = 0;
			m_status = ST_PLAY | ST_SHUFFLE | (m_status & (ST_REPEAT_ONE | ST_REPEAT_ALL));
			m_elapsed = 0;
			changed();
			log("shuffle " + a[0] + ": " + q.size() + " tracks from " + current().name);
			// shuffle this (genre): [its type][its name]
			return a[0] == 3 ? frame(0x490b, new W().u8(a[0]).str(nameOf(GENRES, 1, String.valueOf(t.genre)))) : ok();
		}
		case 0x4006: { // My Music search [type 0 track, 1 artist, 2 album][keyword][0][alpha flag][chars][0][start][count]
			int type = a[0];
			int[] p = { 1 };
			String kw = readStr(a, p).toLowerCase();
			p[0] += 2;
			readStr(a, p);
			p[0]++;
			int start = le(a, p[0], 4), count = le(a, p[0] + 4, 4);
			List<Object[]> rows = new ArrayList<>(); // id, name, parent name, parent id
			if (type == 0) {
				for (Track t : TRACKS)
					if (t.name.toLowerCase().contains(kw))
						rows.add(new Object[] { t.id, t.name, albumName(t.album), t.album });
			} else if (type == 1) {
				for (String[] r : ARTISTS)
					if (r[1].toLowerCase().contains(kw))
						rows.add(new Object[] { Integer.parseInt(r[0]), r[1], "", 0 });
			} else if (type == 2) {
				for (String[] r : ALBUMS)
					if (r[1].toLowerCase().contains(kw))
						rows.add(new Object[] { Integer.parseInt(r[0]), r[1], artistName(Integer.parseInt(r[2])), 0 });
			}
			if (count <= 0)
				count = rows.size();
			int from = Math.min(Math.max(start, 0), rows.size()), to = Math.min(rows.size(), from + count);
			W w = new W().i32(rows.size()).i32(to - from).i32(from).i32(count).u8(0);
			if (type == 0 || type == 2)
				w.u8(0);
			for (Object[] r : rows.subList(from, to)) {
				w.i32((Integer) r[0]).str((String) r[1]);
				if (type == 0)
					w.str((String) r[2]).i32((Integer) r[3]).u8(0);
				else if (type == 2)
					w.str((String) r[2]).u8(0);
			}
			return frame(0x4902, w);
		}
		case 0x800f: { // settings: hide/show services list, [service][shown] per service of the player
			W w = new W().i32(HIDE_SHOW.length);
			for (int[] r : HIDE_SHOW)
				w.u8(r[0]).u8(isShown(r[1]) ? 1 : 0);
			return frame(0x8906, w);
		}
		case 0x8010: { // settings: hide/show set, one byte per row of the list above (1 shown)
			List<Integer> shown = new ArrayList<>();
			for (int i = 0; i < HIDE_SHOW.length; i++)
				if ((i < a.length ? a[i] == 1 : isShown(HIDE_SHOW[i][1])))
					shown.add(HIDE_SHOW[i][1]);
			java.util.Collections.sort(shown);
			m_shown = shown.stream().mapToInt(Integer::intValue).toArray();
			log("services shown now " + Arrays.toString(m_shown));
			return ok();
		}
		case 0x8011: { // settings: audio setup list, [list type][on][enabled] per option
			W w = new W().i32(m_audio.length);
			for (int i = 0; i < m_audio.length; i++)
				w.u8(i).u8(m_audio[i]).u8(1);
			return frame(0x8907, w);
		}
		case 0x8012: { // settings: audio option [type][1 on, 0 off]
			if (a.length < 2 || a[0] < 0 || a[0] >= m_audio.length)
				return error(0, 3, "Alert", "Not supported.");
			m_audio[a[0]] = a[1] == 1 ? 1 : 0;
			log("audio " + Arrays.toString(m_audio));
			return ok();
		}
		case 0x8013: // settings: video setup list, [setting type][value]: 0 output resolution
			return frame(0x8908, new W().i32(1).u8(0).u8(m_video));
		case 0x8014: { // settings: video output resolution [message counter][resolution]
			if (a.length < 2 || a[1] < 0 || a[1] > 3)
				return error(0, 3, "Alert", "Not supported.");
			m_video = a[1];
			log("video output resolution " + m_video);
			return ok();
		}
		case 0x801b: { // settings: network, rows: DHCP toggle; static input (address, mask, gateway, DNS); in use (picklist)
			W w = new W().i32(3).u8(0).u8(m_dhcp ? 1 : 0).u8(1);
			for (String v : m_net)
				w.str(m_dhcp ? "N/A" : v);
			w.u8(2).u8(0);
			for (String v : m_net)
				w.str(v);
			return frame(0x890c, w);
		}
		case 0x801c: { // settings: network set, [0][1 DHCP on] or [1][address][mask][gateway][DNS] (static)
			if (a.length > 1 && a[0] == 0)
				m_dhcp = a[1] == 1;
			else if (a.length > 1 && a[0] == 1) {
				int[] p = { 1 };
				String[] v = { readStr(a, p), readStr(a, p), readStr(a, p), readStr(a, p) };
				m_net = v;
				m_dhcp = false;
			} else
				return error(0, 3, "Alert", "Not supported.");
			// (a DHCP server of the stand-ins' net would lease it the address it has)
			log("network dhcp " + m_dhcp + " " + Arrays.toString(m_net));
			return ok();
		}
		case 0x8015: { // settings: date and time list, one row: [1][month][day][year][hour][minutes][PM][24-hour][time zone]
			W w = new W().i32(1).u8(1);
			for (int v : m_date)
				w.u8(v);
			return frame(0x8909, w);
		}
		case 0x8016: { // settings: date and time set, the same row
			if (a.length < 9 || a[0] != 1)
				return error(0, 3, "Alert", "Not supported.");
			for (int i = 0; i < m_date.length; i++)
				m_date[i] = a[1 + i] & 0xff;
			log("date and time " + Arrays.toString(m_date));
			return ok();
		}
		case 0x801d: // settings: screen saver list, [0][time] [1][cycling]
			return frame(0x890d, new W().i32(2).u8(0).u8(m_saverTime).u8(1).u8(m_saverCycle));
		case 0x801e: { // settings: screen saver set, [0][time] or [1][cycling]
			if (a.length < 2 || a[0] == 0 && (a[1] < 0 || a[1] > 5) || a[0] == 1 && (a[1] < 0 || a[1] > 3) || a[0] > 1)
				return error(0, 3, "Alert", "Not supported.");
			if (a[0] == 0)
				m_saverTime = a[1];
			else
				m_saverCycle = a[1];
			log("screen saver after " + m_saverTime + ", cycling " + m_saverCycle);
			return ok();
		}
		case 0x801f: // settings: about, [0][firmware][hardware]
			return frame(0x890e, new W().i32(1).u8(0).str(FIRMWARE).str(HARDWARE));
		case 0x8005: // settings: My Music manager list, [0][scan hour LE32][minutes LE32] [1][artist display] [2][compilation sort]
			return frame(0x8903, new W().i32(3).u8(0).i32(m_scan[0]).i32(m_scan[1]).u8(1).u8(m_artistDisplay).u8(2).u8(m_compilationSort));
		case 0x800c: { // settings: automatic media scan schedule [hour LE32][minutes LE32]
			int hour = le(a, 0, 4), min = le(a, 4, 4);
			if (a.length < 8 || hour < 0 || hour > 23 || min < 0 || min > 59)
				return error(0, 3, "Alert", "Not supported.");
			m_scan = new int[] { hour, min };
			log("media scan at " + hour + ":" + min);
			return ok();
		}
		case 0x800d: // settings: artist display [0 album artist, 1 artist]
		case 0x800e: { // settings: compilation sort [0 by album artist, 1 like iTunes]
			if (a.length < 1 || a[0] < 0 || a[0] > 1)
				return error(0, 3, "Alert", "Not supported.");
			if (id == 0x800d)
				m_artistDisplay = a[0];
			else
				m_compilationSort = a[0];
			log("artist display " + m_artistDisplay + ", compilation sort " + m_compilationSort);
			return ok();
		}
		case 0x800b: { // settings: scan for media now: the shared folders' media counted anew, one folder after another
			List<Object[]> shares = new ArrayList<>(m_shares);
			Thread t = new Thread(() -> {
				for (Object[] f : shares) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
					synchronized (Snp2Device.this) {
						f[3] = Math.max(pcFiles((Integer) f[1], (String) f[2]), 0);
						log("media scan: " + f[2] + " on " + SHARE_PCS[(Integer) f[1]][2] + ", " + f[3] + " files");
					}
				}
			}, "snp2-scan");
			t.setDaemon(true);
			t.start();
			return ok();
		}
		case 0x8006: { // settings: shared folder manager list [start LE32][count LE32]: [id][location][name][PC][folder][files found] per folder
			W w = page(m_shares.size(), 0, le(a, 4, 4));
			for (Object[] f : m_shares) {
				String pc = SHARE_PCS[(Integer) f[1]][2];
				w.i32((Integer) f[0]).str("//" + pcIp((Integer) f[1]) + "/" + f[2]).str(f[2] + " on " + pc).str(pc).str((String) f[2]).i32((Integer) f[3]);
			}
			return frame(0x8904, w);
		}
		case 0x8007: { // settings: shared folder manager item [1 a shared folder][0 delete it][its id LE32]
			if (a.length < 6 || a[0] != 1 || a[1] != 0 || !m_shares.removeIf(f -> (Integer) f[0] == le(a, 2, 4)))
				return error(16, 3, "Notification", "No shared folder found");
			log("shared folder " + le(a, 2, 4) + " removed");
			return ok();
		}
		case 0x8008: { // settings: add shared folder list [start][count][0 the PCs found, 1 a PC's folders][cast][PC id LE32][address][user][password]
			if (a.length > 8 && a[8] == 1) { // the PC's folders, with its login: [location][id][name] each
				int[] p = { 14 };
				String ip = readStr(a, p), user = readStr(a, p), pw = readStr(a, p);
				byte[][] err = new byte[1][];
				int pc = le(a, 10, 4) - 1;
				if (pc < 0 || pc >= SHARE_PCS.length || !pcIp(pc).equals(ip))
					return error(16, 20, "Notification", "No scanned PC found");
				if (shareCheck(ip, SHARE_PCS[pc][5], user, pw, err) < 0)
					return err[0];
				W w = page((SHARE_PCS[pc].length - 5) / 2, 0, le(a, 4, 4)).u8(1);
				for (int i = 5; i + 1 < SHARE_PCS[pc].length; i += 2)
					w.str("//" + ip + "/" + SHARE_PCS[pc][i]).i32((i - 3) / 2).str(SHARE_PCS[pc][i]);
				return frame(0x8905, w);
			}
			if (a.length > 9 && a[9] == 0) // cast 0: the player searches the LAN for PCs sharing folders (a second, the lock let go meanwhile)
				try {
					wait(1000);
				} catch (InterruptedException e) {
				}
			W w = page(SHARE_PCS.length, 0, le(a, 4, 4)).u8(0); // the PCs on the LAN: [address][id][name] each
			for (int pc = 0; pc < SHARE_PCS.length; pc++)
				w.str(pcIp(pc)).i32(Integer.parseInt(SHARE_PCS[pc][0])).str(SHARE_PCS[pc][2]);
			return frame(0x8905, w);
		}
		case 0x8009: // settings: add shared folder item, checked: [1 a PC's folder][its id LE32] or [2 a location entered], then [address][folder][user][password]
		case 0x800a: { // settings: share this folder [address][folder][user][password]
			int[] p = { id == 0x800a ? 0 : a.length > 0 && a[0] == 1 ? 5 : 1 };
			String ip = readStr(a, p), folder = readStr(a, p), user = readStr(a, p), pw = readStr(a, p);
			byte[][] err = new byte[1][];
			int pc = shareCheck(ip, folder, user, pw, err);
			if (pc < 0)
				return err[0];
			if (id == 0x800a) {
				String name = folder.replaceAll("^/+|/+$", "");
				boolean shared = false;
				for (Object[] f : m_shares)
					shared |= (Integer) f[1] == pc && ((String) f[2]).equalsIgnoreCase(name);
				if (!shared)
					m_shares.add(new Object[] { m_nextShare++, pc, name, 0 });
				log("shared folder " + name + " on " + SHARE_PCS[pc][2] + (shared ? " already shared" : " added"));
			}
			return ok();
		}
		case 0x9001: { // vTuner list [start LE32][count LE32][type ...]: its stations, as station details (list type 0x0E, sub type 1)
			int start = Math.min(Math.max(le(a, 0, 4), 0), VTUNER.length), count = le(a, 4, 4);
			int to = count <= 0 ? VTUNER.length : Math.min(VTUNER.length, start + count);
			W w = new W().i32(VTUNER.length).i32(to - start).i32(start).i32(count).u8(0x0e);
			for (int i = start; i < to; i++) {
				String[] v = VTUNER[i];
				// etc, title location, id, name, location, stream station, URL, MIME, quality, no artwork
				w.u8(1).str(v[4]).str(v[2]).str(v[0]).str(v[1]).str(v[2]).str(v[1]).str(v[3]).str("audio/mpeg").str("128").u8(0);
			}
			return frame(0x9901, w);
		}
		case 0x9002: { // vTuner hold [type][mode][station id][name]...: mode 0 plays the station
			int[] p = { 2 };
			String stationId = readStr(a, p);
			int st = -1;
			for (int i = 0; i < VTUNER.length; i++)
				if (VTUNER[i][0].equals(stationId))
					st = i;
			if (a.length < 2 || a[0] != 0 || a[1] > 1)
				return error(0, 3, "Alert", "Not supported.");
			if (st < 0)
				return error(0, 3, "Station Unavailable", "The station is not available.");
			if (a[1] == 1) { // add to favourites
				for (Object[] f : m_favorites)
					if ((Integer) f[0] == 5 && VTUNER[st][0].equals(f[3]))
						return error(10, 4, "Alert", "Already Exist Item Favorite");
				m_favorites.add(new Object[] { 5, m_nextFavorite++, VTUNER[st][1], VTUNER[st][0] });
				return frame(0x9902, new W().u8(0));
			}
			m_service = 5;
			m_vtuner = st;
			m_elapsed = 0;
			m_status = ST_PLAY;
			changed();
			return frame(0x9902, new W().u8(0));
		}
		case 0x8001: { // settings: account setup list, one row per service (service, user, password[, enabled])
			W w = new W().i32(4);
			for (int svc = 0; svc < 4; svc++) {
				String[] acc = m_account[svc];
				w.u8(svc).str(acc == null ? "" : acc[0]).str(acc == null ? "" : acc[1]);
				if (svc == 2)
					w.u8(acc != null && m_loggedIn[2] ? 1 : 0);
			}
			return frame(0x8901, w);
		}
		case 0x8003: { // settings: account validation [login byte][service][user][password]
			int svc = a[0];
			int[] p = { 2 };
			String user = readStr(a, p), pw = readStr(a, p);
			if (svc < 0 || svc >= 4)
				return error(0, 3, "Alert", "Unknown service.");
			if (a[1] == 1 || a[1] == 5 || a[1] == 7) { // [service][sign out]: the account leaves the player
				m_account[svc] = null;
				m_loggedIn[svc] = false;
				log("signed out of service " + svc);
				return frame(0x8903, new W().u8(0));
			}
			for (String[] acc : SERVICE_ACCOUNTS[svc])
				if (acc[0].equals(user) && acc[1].equals(pw)) {
					m_account[svc] = new String[] { user, pw };
					m_loggedIn[svc] = true;
					return frame(0x8903, new W().u8(0));
				}
			// ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_INVALID_LOGIN
			return error(12, 7, "Invalid Login", "The username or password is not correct.");
		}
		case 0x3005: { // Pandora station list [start LE32][count LE32][sort]
			if (!m_loggedIn[0])
				return error(10, 0, "Not logged in", "Please log in to the service.");
			int start = Math.min(Math.max(le(a, 0, 4), 0), m_stations.length), count = le(a, 4, 4);
			int to = count <= 0 ? m_stations.length : Math.min(m_stations.length, start + count);
			W w = new W().i32(m_stations.length).i32(to - start).i32(start).i32(count);
			for (int i = start; i < to; i++)
				w.str(m_stations[i][0]).str(m_stations[i][1]).u8(0);
			return frame(0x3903, w);
		}
		case 0x3006: { // Pandora station select [token]: plays it, answers its now playing (without the service byte)
			if (!m_loggedIn[0])
				return error(10, 0, "Not logged in", "Please log in to the service.");
			int st = station(readStr(a, new int[] { 0 }));
			if (st < 0)
				return error(12, 11, "Alert", "Station does not exist.");
			m_service = 2;
			m_station = st;
			m_index = 0;
			m_elapsed = 0;
			m_status = ST_PLAY;
			changed();
			byte[] t = track().toBytes();
			return frame(0x3904, new W().bytes(Arrays.copyOfRange(t, 1, t.length)));
		}
		case 0x3001: { // Pandora now playing control [station][track][control]
			int[] p = { 0 };
			readStr(a, p);
			readStr(a, p);
			int c = p[0] < a.length ? a[p[0]] : -1;
			if (m_service != 2)
				return error(0, 3, "Alert", "Nothing is playing.");
			switch (c) {
			case 0x06: m_status = ST_PLAY; break;
			case 0x07: m_status = ST_PAUSE; break;
			case 0x08: m_status = ST_STOP; m_elapsed = 0; break;
			case 0x09: m_index = (m_index + 1) % stationTracks(); m_elapsed = 0; m_status = ST_PLAY; break;
			default:
				return error(0, 3, "Alert", "Unknown control.");
			}
			changed();
			return ok();
		}
		case 0x3007: { // Pandora station hold [token][0 add to favourites, 1 delete]
			int[] p = { 0 };
			int st = station(readStr(a, p));
			int what = p[0] < a.length ? a[p[0]] : -1;
			if (st < 0 || what != 0)
				return error(0, 3, "Alert", "Not supported.");
			for (Object[] f : m_favorites)
				if ((Integer) f[0] == 2 && m_stations[st][0].equals(f[3]))
					return error(10, 4, "Alert", "Already Exist Item Favorite");
			m_favorites.add(new Object[] { 2, m_nextFavorite++, m_stations[st][1], m_stations[st][0] });
			return ok();
		}
		case 0x7001: { // favourites list [order][sort][start LE32][count LE32]: sort 0 the player's own sort, a service only its own
			int sort = a.length > 1 ? a[1] & 0xff : 0;
			List<Object[]> fav = favorites(sort == 0 ? m_favSort : sort, sort != 0);
			int start = Math.min(Math.max(le(a, 2, 4), 0), fav.size()), count = le(a, 6, 4);
			int to = count <= 0 ? fav.size() : Math.min(fav.size(), start + count);
			W w = new W().i32(fav.size()).i32(to - start).i32(start).i32(count).u8(sort == 0 ? m_favSort : sort);
			for (int i = start; i < to; i++) {
				Object[] f = fav.get(i);
				w.u8((Integer) f[0]).i32((Integer) f[1]).str((String) f[2]).i32(i);
				if ((Integer) f[0] == 0) // an empty slot
					continue;
				if ((Integer) f[0] == 1)
					w.i32(Integer.parseInt((String) f[3]));
				else if ((Integer) f[0] == 5) { // a radio station: play mode, show, location, id, name, stream station, logo, URL, MIME, quality
					String[] v = VTUNER[vtuner((String) f[3])];
					w.u8(0).str(v[5]).str(v[2]).str(v[0]).str(v[1]).str(v[1]).str("").str(v[3]).str("audio/mpeg").str("128");
				} else
					w.str((String) f[3]);
			}
			return frame(0x7901, w);
		}
		case 0x7004: { // favourites sorting options: [sort][in use] each
			W w = new W().i32(FAV_SORTS.length);
			for (int t : FAV_SORTS)
				w.u8(t).u8(t == m_favSort ? 1 : 0);
			return frame(0x7902, w);
		}
		case 0x7005: { // favourites sorting [sort]
			int sort = a.length > 0 ? a[0] & 0xff : -1;
			if (Arrays.stream(FAV_SORTS).noneMatch(t -> t == sort))
				return error(0, 3, "Alert", "Not supported.");
			m_favSort = sort;
			log("favourites sorted by " + sort);
			return frame(0x0000, new W().u8(0));
		}
		case 0x7007: { // favourites reorder [0 swap, 1 replace, 2 insert][from LE32][to LE32], rows of its list from 1, as the app's list does
			List<Object[]> fav = favorites(m_favSort, false);
			int from = le(a, 1, 4) - 1, to = le(a, 5, 4) - 1;
			if (a.length < 9 || a[0] < 0 || a[0] > 2 || from < 0 || to < 0 || from >= fav.size() || to >= fav.size())
				return error(0, 3, "Alert", "Not supported.");
			Object[] f = fav.get(from), t = fav.get(to);
			if (a[0] == 0) {
				fav.set(to, f);
				fav.set(from, t);
			} else if (a[0] == 1) {
				fav.set(to, f);
				fav.remove(from);
			} else if (from < to) { // the rows from to shift down, its slot is left empty
				fav.add(to, f);
				fav.set(from, new Object[] { 0, 0, "", "" });
			} else
				fav.add(to, fav.remove(from));
			m_favorites = fav;
			log("favourites reordered (" + a[0] + ") " + (from + 1) + " -> " + (to + 1));
			return ok();
		}
		case 0x7006: { // favourites delete [id LE32]
			int fid = le(a, 0, 4);
			if (!m_favorites.removeIf(f -> (Integer) f[1] == fid))
				return error(0, 3, "Alert", "No such favorite.");
			log("favourite " + fid + " deleted");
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
		if (m_service == 5) { // vTuner: mode 0 (station), id, name, stream URL, show name, title location; location name
			String[] v = VTUNER[m_vtuner];
			return w.u8(0).str(v[0]).str(v[1]).str(v[3]).str(v[5]).str(v[2]).str(v[1]);
		}
		if (m_service == 2) // Pandora: station token, track token, station name
			return w.str(m_stations[m_station][0]).str(m_stations[m_station][0] + "T" + m_index).str(m_stations[m_station][1]);
		if (m_service == 7 && m_from[0].isEmpty()) // Deezer, a track alone: mode 0, play type 0, track, artist, album ids
			return w.u8(0).u8(0).str(row()[0]).str(row()[2]).str(row()[4]);
		if (m_service == 7) // Deezer: mode 1 (station), play type 1 (radio station), station id, track, artist, album ids, station name
			return w.u8(1).u8(1).str(m_from[0]).str(row()[0]).str(row()[2]).str(row()[4]).str(m_from[1]);
		if (m_service == 4) // SiriusXM: mode 0 (live), channel id, channel name
			return w.u8(0).str(m_from[0]).str(m_from[1]);
		if (m_service == 3) // Napster: mode 0, track, artist, album ids, play type 0 (no station or playlist)
			return w.u8(0).str(row()[0]).str(row()[2]).str(row()[4]).u8(0);
		if (m_service == 6) // Windows Media: storage device, parent item (the folder), item, location name
			return w.str(WM_SERVER[0]).str(m_from[0]).str(row()[0]).str(m_from[1]);
		Track t = current();
		// My Music: track, album, artist, genre, playlist ids, playlist name, location
		w.i32(t.id).i32(t.album).i32(t.artist).i32(t.genre).i32(m_playlist).str(playlistName(m_playlist)).str("My Music");
		return w;
	}

	/** The favourites as sorted by sort (see m_favSort); bOnly: only that service's. */
	List<Object[]> favorites(int sort, boolean bOnly) {
		List<Object[]> out = new ArrayList<>(m_favorites);
		if (bOnly)
			out.removeIf(f -> (Integer) f[0] != sort);
		else if (sort == 114)
			out.sort((x, y) -> (Integer) y[1] - (Integer) x[1]);
		else if (sort == 115)
			out.sort((x, y) -> ((String) x[2]).compareToIgnoreCase((String) y[2]));
		else if (sort != 113)
			out.sort((x, y) -> ((Integer) x[0] == sort ? 0 : 1) - ((Integer) y[0] == sort ? 0 : 1));
		return out;
	}

	int vtuner(String id) {
		for (int i = 0; i < VTUNER.length; i++)
			if (VTUNER[i][0].equals(id))
				return i;
		return -1;
	}

	boolean isShown(int service) {
		for (int x : m_shown)
			if (x == service)
				return true;
		return false;
	}

	int station(String token) {
		for (int i = 0; i < m_stations.length; i++)
			if (m_stations[i][0].equals(token))
				return i;
		return -1;
	}

	int stationTracks() {
		return (m_stations[m_station].length - 2) / 4;
	}

	/** Seconds of the track playing. */
	int seconds() {
		if (m_service == 5 || m_service == 4) // a live stream has no end
			return m_elapsed + 1;
		if (m_service == 3 || m_service == 6 || m_service == 7)
			return Integer.parseInt(row()[6]);
		return m_service == 2 ? Integer.parseInt(m_stations[m_station][2 + 4 * m_index + 3]) : current().seconds;
	}

	W track() {
		W w = status();
		if (m_service == 0)
			return w;
		w.u8(0); // no album artwork URL
		if (m_service == 5) { // a live stream: what it plays, the station, its genre
			String[] v = VTUNER[m_vtuner];
			w.str(v[5]).str(v[1]).str(v[4]).i32(m_elapsed).i32(0).i32(0).i32(1);
			return w.str("MP3").str("Stereo").str("128Kbps");
		}
		if (m_service == 2) {
			String[] st = m_stations[m_station];
			int k = 2 + 4 * m_index;
			w.str(st[k]).str(st[k + 1]).str(st[k + 2]);
			w.i32(m_elapsed).i32(seconds() - m_elapsed).i32(m_index).i32(stationTracks());
			return w.str("MP3").str("Stereo").str("128Kbps");
		}
		if (m_service == 3 || m_service == 4 || m_service == 6 || m_service == 7) {
			String[] t = row();
			w.str(t[1]).str(t[3]).str(t[5]).i32(m_elapsed).i32(seconds() - m_elapsed).i32(m_index).i32(m_rows.size());
			return w.str("MP3").str("Stereo").str("320Kbps");
		}
		Track t = current();
		w.str(t.name).str(artistName(t.artist)).str(albumName(t.album));
		w.i32(m_elapsed).i32(t.seconds - m_elapsed).i32(m_index).i32(m_queue.size()); // the app shows index + 1
		return w.str("MP3").str("Stereo").str("320Kbps");
	}

	W time() {
		W w = status();
		if (m_service == 0)
			return w;
		return w.i32(m_elapsed).i32(seconds() - m_elapsed);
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
			for (Track t : select(artist, album, genre, playlist))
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
			for (String[] r : m_playlists)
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
	List<Track> select(int artist, int album, int genre, int playlist) {
		List<Track> out = new ArrayList<>();
		if (playlist != 0) {
			for (int id : m_lists.getOrDefault(playlist, new ArrayList<>()))
				for (Track t : TRACKS)
					if (t.id == id)
						out.add(t);
			return out;
		}
		for (Track t : TRACKS)
			if ((artist == 0 || t.artist == artist) && (album == 0 || t.album == album) && (genre == 0 || t.genre == genre))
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

	// ---- Deezer, SiriusXM, Napster, Windows Media ----

	/** The track row playing (m_rows). */
	String[] row() {
		return m_rows.get(m_index);
	}

	/** The answers for these services' requests; null: not one of theirs. */
	byte[] streaming(int id, byte[] a) {
		switch (id) {
		case 0xb019: { // Deezer radio stations: genres [start][count]
			if (!m_loggedIn[3])
				return error(10, 0, "Not logged in", "Please log in to the service.");
			W w = page(DEEZER_GENRES.length, 0, 0);
			for (String[] g : DEEZER_GENRES)
				w.str(g[0]).str(g[1]);
			return frame(0xb90c, w);
		}
		case 0xb01b: { // Deezer radio stations of a genre [genre id][list type][start][count]
			int[] p = { 0 };
			String genre = readStr(a, p);
			List<String[]> st = new ArrayList<>();
			for (String[] s : DEEZER_STATIONS)
				if (s[0].equals(genre))
					st.add(s);
			W w = page(st.size(), 0, 0).str(genre).str(nameOf(DEEZER_GENRES, 1, genre));
			for (String[] s : st)
				w.u8(0).str(s[1]).str(s[2]); // no artwork, id, name
			return frame(0xb90d, w);
		}
		case 0xb01c: { // Deezer radio station select [station id][name]: it plays; its now playing without the service byte
			int[] p = { 0 };
			String sid = readStr(a, p);
			String name = nameOf(DEEZER_STATIONS, 2, sid);
			if (!m_loggedIn[3])
				return error(10, 0, "Not logged in", "Please log in to the service.");
			if (name.isEmpty())
				return error(0, 3, "Station Unavailable", "The station is not available.");
			return play(7, new String[] { sid, name }, DEEZER_TRACKS, sid, 0, 0xb901);
		}
		case 0xa004: { // SiriusXM list [type][start][count]..: type 3 all channels (by category)
			if (!m_loggedIn[2])
				return error(10, 0, "Not logged in", "Please log in to the service.");
			if (a.length < 1 || a[0] != 3)
				return error(0, 3, "Alert", "Not supported.");
			java.util.LinkedHashMap<String, List<String[]>> cats = new java.util.LinkedHashMap<>();
			for (String[] c : SIRIUS_CHANNELS)
				cats.computeIfAbsent(c[0], k -> new ArrayList<>()).add(c);
			W w = page(SIRIUS_CHANNELS.length, 0, 0).i32(cats.size());
			for (java.util.Map.Entry<String, List<String[]>> e : cats.entrySet()) {
				w.str(e.getKey()).i32(e.getValue().size());
				for (String[] c : e.getValue())
					w.u8(0).str(c[1]).str(c[2]).str(c[4]).str(c[6]); // no artwork, id, name, what it plays
			}
			return frame(0xa907, w);
		}
		case 0xa006: { // SiriusXM channel select [channel id]: tuned
			String cid = readStr(a, new int[] { 0 });
			if (!m_loggedIn[2])
				return error(10, 0, "Not logged in", "Please log in to the service.");
			for (String[] c : SIRIUS_CHANNELS)
				if (c[1].equals(cid)) {
					return play(4, new String[] { c[1], c[2] }, new String[][] { Arrays.copyOfRange(c, 3, c.length) }, null, 0, 0xa905);
				}
			return error(0, 3, "Channel Unavailable", "The channel is not available.");
		}
		case 0x5016: { // Napster My Library list [type][start][count][1]: type 4 My Tracks
			if (!m_loggedIn[1])
				return error(10, 0, "Not logged in", "Please log in to the service.");
			if (a.length < 1 || a[0] != 4)
				return error(0, 3, "Alert", "Not supported.");
			W w = page(NAPSTER_TRACKS.length, 0, 0).u8(4).u8(0); // list type, no alpha index
			for (String[] t : NAPSTER_TRACKS)
				w.u8(0).str(t[0]).str(t[1]).str(t[2]).str(t[3]); // no artwork, id, name, artist id, artist
			return frame(0x5908, w);
		}
		case 0x5017: { // Napster My Library select [type 4][index LE32][keep-play type]: My Tracks from that track
			if (!m_loggedIn[1])
				return error(10, 0, "Not logged in", "Please log in to the service.");
			int index = le(a, 1, 4);
			if (a.length < 5 || a[0] != 4 || index < 0 || index >= NAPSTER_TRACKS.length)
				return error(0, 3, "Alert", "Not supported.");
			return play(3, new String[] { "My Tracks", "My Tracks" }, NAPSTER_TRACKS, null, index, 0x5901);
		}
		case 0x6006: { // Windows Media list: [0][start][count] servers; [1][server][start][count] its folders; [1][server][folder][start][count] tracks
			if (a.length < 1)
				return error(0, 3, "Alert", "Not supported.");
			W w;
			if (a[0] == 0) {
				w = page(1, 0, 0).u8(0).str(WM_SERVER[0]).str(WM_SERVER[1]);
				return frame(0x6903, w);
			}
			int[] p = { 1 };
			String server = readStr(a, p);
			if (!server.equals(WM_SERVER[0]))
				return error(0, 3, "Alert", "The media server is not available.");
			if (a.length - p[0] <= 8) { // the server's folders
				w = page(WM_FOLDERS.length, 0, 0);
				for (String[] f : WM_FOLDERS)
					w.u8(1).str(server).str(server).str(f[0]).str(f[1]);
				return frame(0x6903, w);
			}
			String folder = readStr(a, p);
			List<String[]> t = new ArrayList<>();
			for (String[] r : WM_TRACKS)
				if (r[0].equals(folder))
					t.add(r);
			w = page(t.size(), 0, 0);
			for (String[] r : t)
				w.u8(2).str(server).str(folder).str(r[1]).str(r[2]);
			return frame(0x6903, w);
		}
		case 0x6007: { // Windows Media play [2][server][1][folder][index LE32]: the folder from that track
			int[] p = { 1 };
			String server = readStr(a, p);
			p[0]++;
			String folder = readStr(a, p);
			int index = le(a, p[0], 4);
			String name = nameOf(WM_FOLDERS, 1, folder);
			if (!server.equals(WM_SERVER[0]) || name.isEmpty())
				return error(0, 3, "Alert", "The item is not available.");
			return play(6, new String[] { folder, name }, WM_TRACKS, folder, index, 0x6901);
		}
		case 0x300b: // Pandora fling from My Music [0 an artist, 1 a track][its name][start][count]: the artists or tracks of its stations by that name
		case 0x3008: { // Pandora create a station: search [0][a name][start][count] (its artists, then tracks; 3, its genres: none kept)
			if (id == 0x3008 && (a.length < 1 || a[0] != 0))
				return error(0, 3, "Alert", "Not supported.");
			String kw = readStr(a, new int[] { 1 }).toLowerCase();
			java.util.Map<String, String[]> found = new java.util.LinkedHashMap<>(); // name -> id, type (1 artist, 2 track), name[, artist]
			for (int t = 1; t <= 2; t++)
				for (String[] st : m_stations)
					for (int k = 2; k < st.length; k += 4)
						if (t == 1 && (id == 0x3008 || a[0] == 0) && st[k + 1].toLowerCase().contains(kw))
							found.putIfAbsent(st[k + 1], new String[] { st[0] + "A", "1", st[k + 1] });
						else if (t == 2 && (id == 0x3008 || a[0] == 1) && st[k].toLowerCase().contains(kw))
							found.putIfAbsent(st[k], new String[] { st[0] + "T" + (k - 2) / 4, "2", st[k], st[k + 1] });
			W w = new W().i32(found.size()).i32(found.size()).u8(1).i32(0).i32(found.size());
			if (id == 0x3008) // how many of them are artists
				w.i32((int) found.values().stream().filter(f -> f.length == 3).count());
			for (String[] f : found.values()) {
				w.str(f[0]).u8(Integer.parseInt(f[1])).str(f[2]);
				if (f.length > 3)
					w.str(f[3]);
				w.u8(0); // no artwork URL
			}
			return frame(id == 0x300b ? 0x3908 : 0x3907, w);
		}
		case 0x5004: // Napster (the app's Rhapsody) search [0 artists, 1 albums, 2 tracks][name][start][count]: its catalogue's of that name
		case 0xb004: { // Deezer search, the same: the tracks of its stations
			int type = a.length > 0 ? a[0] : -1;
			String kw = readStr(a, new int[] { 1 }).toLowerCase();
			if (type < 0 || type > 2)
				return error(0, 3, "Alert", "Not supported.");
			List<String[]> rows = new ArrayList<>(); // track rows
			if (id == 0x5004) {
				rows.addAll(Arrays.asList(NAPSTER_TRACKS));
				rows.addAll(Arrays.asList(NAPSTER_MORE));
			} else
				for (String[] r : DEEZER_TRACKS)
					rows.add(Arrays.copyOfRange(r, 1, r.length));
			java.util.Map<String, String[]> found = new java.util.LinkedHashMap<>(); // id -> id, name, artist
			int at = type == 0 ? 2 : type == 1 ? 4 : 0; // the row's id of an artist, album, track
			for (String[] r : rows)
				if (r[at + 1].toLowerCase().contains(kw))
					found.putIfAbsent(r[at], new String[] { r[at], r[at + 1], r[3] });
			W w = page(found.size(), 0, 0).u8(type);
			for (String[] f : found.values()) {
				if (id == 0xb004 || type == 1)
					w.u8(0); // no artwork
				w.str(f[0]).str(f[1]);
				if (type > 0)
					w.str(f[2]);
				if (id == 0xb004 && type == 2)
					w.u8(1); // readable
			}
			return frame(id == 0x5004 ? 0x5902 : 0xb902, w);
		}
		case 0x300a: { // Pandora create a station [0 an artist, 1 a track][its id, as 300b/3008 answer it]: made of that artist's tracks (the track's first), played; its now playing without the service byte
			if (!m_loggedIn[0])
				return error(10, 0, "Not logged in", "Please log in to the service.");
			String sid = readStr(a, new int[] { 1 });
			String[] seed = null; // the track (null: an artist), its artist
			for (String[] st : m_stations)
				for (int k = 2; k < st.length && seed == null; k += 4)
					if (a[0] == 0 && sid.equals(st[0] + "A"))
						seed = new String[] { null, st[k + 1] };
					else if (a[0] == 1 && sid.equals(st[0] + "T" + (k - 2) / 4))
						seed = new String[] { st[k], st[k + 1] };
			if (seed == null)
				return error(0, 3, "Alert", "Not supported.");
			String name = (seed[0] != null ? seed[0] : seed[1]) + " Radio";
			for (String[] st : m_stations)
				if (st[1].equals(name)) // the account holds it already (SNP_RES_ERROR_CODE_PANDORA_INTERNET_ALREADY_EXIST)
					return error(12, 29, "Alert", "Already Exist");
			List<String> made = new ArrayList<>(Arrays.asList("ST" + (m_stations.length + 1), name));
			java.util.Set<String> names = new java.util.HashSet<>();
			for (int pass = seed[0] != null ? 0 : 1; pass < 2; pass++)
				for (String[] st : m_stations)
					for (int k = 2; k < st.length; k += 4)
						if (st[k + 1].equals(seed[1]) && (pass == 1 || st[k].equals(seed[0])) && names.add(st[k]))
							made.addAll(Arrays.asList(st[k], st[k + 1], st[k + 2], st[k + 3]));
			m_stations = Arrays.copyOf(m_stations, m_stations.length + 1);
			m_stations[m_station = m_stations.length - 1] = made.toArray(new String[0]);
			m_service = 2;
			m_index = 0;
			m_elapsed = 0;
			m_status = ST_PLAY;
			changed();
			byte[] t = track().toBytes();
			return frame(0x3905, new W().bytes(Arrays.copyOfRange(t, 1, t.length)));
		}
		case 0x5007: { // Napster library list [2 an album][start][count][artist id][artist][album id][album]: the album's tracks of its catalogue
			if (a.length < 9 || a[0] != 2)
				return error(0, 3, "Alert", "Not supported.");
			int[] p = { 9 };
			readStr(a, p); // the artist's id and name
			readStr(a, p);
			List<String[]> t = napsterAlbum(readStr(a, p));
			if (t.isEmpty())
				return error(0, 3, "Alert", "The album is not available.");
			W w = page(t.size(), 0, 0).u8(2).str(t.get(0)[4]).str(t.get(0)[5]).u8(0).str("").str(t.get(0)[5]); // no artwork, unused, the page's title
			for (String[] r : t)
				w.str(r[0]).str(r[1]);
			return frame(0x5904, w);
		}
		case 0x5008: { // Napster library select [2 an album][hold 0][album id][index LE32][keep-play type]: the album from that track
			int[] p = { 2 };
			List<String[]> t = a.length > 2 && a[0] == 2 ? napsterAlbum(readStr(a, p)) : new ArrayList<>();
			if (t.isEmpty())
				return error(0, 3, "Alert", "Not supported.");
			return play(3, new String[] { t.get(0)[4], t.get(0)[5] }, t.toArray(new String[0][]), null, le(a, p[0], 4), 0x5901);
		}
		case 0xb005: { // Deezer search select [list type][track id][name]: that track alone
			String tid = readStr(a, new int[] { 1 });
			for (String[] r : DEEZER_TRACKS)
				if (r[1].equals(tid))
					return play(7, new String[] { "", r[2] }, new String[][] { Arrays.copyOfRange(r, 1, r.length) }, null, 0, 0xb901);
			return error(0, 3, "Alert", "Not supported.");
		}
		case 0xb001: // Deezer now playing control [control]
		case 0xa001: // SiriusXM
		case 0x5001: // Napster
			return control(id == 0xb001 ? 7 : id == 0xa001 ? 4 : 3, a.length > 0 ? a[a.length - 1] : -1);
		case 0x6001: // Windows Media [server][parent][control]
			return control(6, a.length > 0 ? a[a.length - 1] : -1);
		default:
			return null;
		}
	}

	/** A list answer's head: total, count, start, asked count (all of it from 0). */
	static W page(int total, int start, int count) {
		return new W().i32(total).i32(total).i32(start).i32(count);
	}

	/** Napster's catalogue (the library's tracks and the others) of this album, as track rows. */
	static List<String[]> napsterAlbum(String album) {
		List<String[]> t = new ArrayList<>();
		for (String[][] table : new String[][][] { NAPSTER_TRACKS, NAPSTER_MORE })
			for (String[] r : table)
				if (r[4].equals(album))
					t.add(r);
		return t;
	}

	/** The name of the row with this id (the field before the name), "" if none. */
	static String nameOf(String[][] rows, int nameAt, String id) {
		for (String[] r : rows)
			if (r[nameAt - 1].equals(id))
				return r[nameAt];
		return "";
	}

	/**
	 * Plays a service's list: the rows of table whose first field is key (null: all of them),
	 * without that field, from index; answers its now playing without the service byte.
	 */
	byte[] play(int service, String[] from, String[][] table, String key, int index, int answer) {
		List<String[]> rows = new ArrayList<>();
		for (String[] r : table)
			if (key == null)
				rows.add(r);
			else if (r[0].equals(key))
				rows.add(Arrays.copyOfRange(r, 1, r.length));
		if (rows.isEmpty())
			return error(0, 3, "Alert", "Nothing to play.");
		m_service = service;
		m_from = from;
		m_rows = rows;
		m_index = Math.min(Math.max(index, 0), rows.size() - 1);
		m_elapsed = 0;
		m_status = ST_PLAY;
		changed();
		byte[] t = track().toBytes();
		return frame(answer, new W().bytes(Arrays.copyOfRange(t, 1, t.length)));
	}

	/** A transport key for what a service plays: 05 skip -, 06 play, 07 pause, 08 stop, 09 skip +. */
	byte[] control(int service, int c) {
		if (m_service != service)
			return error(0, 3, "Alert", "Nothing is playing.");
		int n = m_rows.size();
		switch (c) {
		case 0x05: m_index = (m_index + n - 1) % n; m_elapsed = 0; m_status = ST_PLAY; break;
		case 0x06: m_status = ST_PLAY; break;
		case 0x07: m_status = ST_PAUSE; break;
		case 0x08: m_status = ST_STOP; m_elapsed = 0; break;
		case 0x09: m_index = (m_index + 1) % n; m_elapsed = 0; m_status = ST_PLAY; break;
		default:
			return error(0, 3, "Alert", "Unknown control.");
		}
		log("service " + service + " control " + c + ": status " + Integer.toHexString(m_status) + ", track " + row()[1]);
		changed();
		return ok();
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
					if (m_service != 0 && (m_status & ST_PLAY) != 0) {
						m_elapsed++;
						if (m_elapsed >= seconds()) {
							m_elapsed = 0;
							m_index = (m_index + 1) % (m_service == 2 ? stationTracks() : m_service == 5 ? 1 : m_service == 1 ? m_queue.size() : m_rows.size());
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

	/** A URL-encoded tab-ended string at p[0]; p[0] moves past its tab. */
	static String readStr(byte[] b, int[] p) {
		int i = p[0];
		while (i < b.length && b[i] != '\t')
			i++;
		String s = new String(b, p[0], Math.max(0, i - p[0]), java.nio.charset.StandardCharsets.UTF_8);
		p[0] = Math.min(b.length, i + 1);
		try {
			return java.net.URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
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

		W bytes(byte[] b) {
			m.write(b, 0, b.length);
			return this;
		}

		byte[] toBytes() {
			return m.toByteArray();
		}
	}
}
