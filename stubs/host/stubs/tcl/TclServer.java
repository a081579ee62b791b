package stubs.tcl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.bs.BaseStation;

/**
 * Stands in for the base station's TCL script host (TCP 51530), which runs a two-way device's
 * script (the sample home's "panel.tcl") and drives its pages, and which can't be had. As
 * module/tcl/data/TCLSocket, TCLParser, TCLProtocol and TCLCommMap talk to it:
 *   frame [0xA55A LE16][cmd LE16 = Rui.RUI_CMD ordinal][total length LE16][body]
 *   handshake (32) [mac 13][seed 1024][ack LE32][state LE32]: the panel sends state 0, we send
 *     state 0 with our seed, the panel answers state 1 with ack = pool[0], we answer state 1 with
 *     ack = pool[1]; pool = the RandomPool of the seed (stubs/jni/randompool_tcandroid.c).
 *   From then on the panel XORs what it sends with the pool: the launch (1) from byte 14 of the
 *   frame, everything after from byte 6; we XOR every body we send from its first byte.
 *   launch (1) -> we show the script's page: set page (6) [page name 256], then set value (18)
 *     [widget id 256][property LE32][index1 LE32][index2 LE32][value LE32][text] per variable.
 *   message (3) [widget id 256][handler 65][param LE32][event type LE32][param2 LE32]: the panel
 *     script: a click (event 1) on btn_play / btn_stop sets the status variable (btn_stop first
 *     sets prg_meter's background on top: property 20, value 1, hyb_range's size: property
 *     13, "300:60", and its position: property 3, "40:1200"), a slider value
 *     (sld_level, param) sets the level; every change goes to all connected panels as set value.
 *   heartbeat (2): nothing.
 * State: the script's variables (status "Idle", level 40), kept in memory. Home key
 * "tcl.handshake" = "wrong" answers the panel's ack with a wrong number (a refused handshake).
 * Prints "RX 51530 <cmd> <fields>" for every frame received.
 */
public final class TclServer {
	public static final int PORT = 51530;
	static final int CMD_LAUNCH = 1, CMD_HEARTBEAT = 2, CMD_MESSAGE = 3, CMD_SET_PAGE = 6, CMD_SET_VALUE = 18,
			CMD_HANDSHAKE = 32;
	static final int PTEXT = 1, PPOSITION = 3, PPROGRESS = 12, PRECTSIZE = 13, PBACKONTOP = 20;
	private static final Map<BaseStation, TclServer> RUNNING = new ConcurrentHashMap<>();

	private final BaseStation m_bs;
	private final Map<String, String> m_vars = new ConcurrentHashMap<>();
	private final List<Panel> m_panels = new CopyOnWriteArrayList<>();
	private ServerSocket m_server;

	private TclServer(BaseStation bs) {
		m_bs = bs;
		m_vars.put("status", "Idle");
		m_vars.put("level", "40");
	}

	/** Starts the server on the base station's address (called from BaseStation.start). */
	public static void start(BaseStation bs) {
		TclServer s = new TclServer(bs);
		try {
			s.m_server = new ServerSocket(PORT, 8, InetAddress.getByName(bs.address()));
		} catch (IOException e) {
			System.out.println("[tcl] can't listen on " + PORT + ": " + e);
			return;
		}
		RUNNING.put(bs, s);
		Thread t = new Thread(s::accept, "tcl-accept");
		t.setDaemon(true);
		t.start();
	}

	public static void stop(BaseStation bs) {
		TclServer s = RUNNING.remove(bs);
		if (s != null) {
			try {
				s.m_server.close();
			} catch (IOException e) {
			}
		}
	}

	private void accept() {
		while (!m_server.isClosed()) {
			try {
				Socket c = m_server.accept();
				Panel p = new Panel(c);
				Thread t = new Thread(p::run, "tcl-panel");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** The pool the panel's RandomPool makes of the seed (see stubs/jni/randompool_tcandroid.c). */
	static byte[] pool(byte[] seed, int n) {
		long s = 0xcbf29ce484222325L;
		for (byte b : seed) {
			s ^= (b & 0xff);
			s *= 0x100000001b3L;
		}
		if (s == 0)
			s = 1;
		byte[] pool = new byte[n];
		for (int i = 0; i < n; i++) {
			s ^= s >>> 12;
			s ^= s << 25;
			s ^= s >>> 27;
			pool[i] = (byte) ((s * 0x2545f4914f6cdd1dL) >>> 56);
		}
		return pool;
	}

	/** The script: what a panel's action changes. */
	private void onMessage(String id, int event, int param) {
		if (event == 1 && id.equals("btn_play"))
			change("status", "Playing");
		else if (event == 1 && id.equals("btn_stop")) {
			for (Panel p : m_panels) {
				p.send(CMD_SET_VALUE, setValue("prg_meter", PBACKONTOP, 1, ""), true);
				p.send(CMD_SET_VALUE, setValue("hyb_range", PRECTSIZE, 0, "300:60"), true);
				p.send(CMD_SET_VALUE, setValue("hyb_range", PPOSITION, 0, "40:1200"), true);
			}
			change("status", "Stopped");
		}
		else if (id.equals("sld_level") && param >= 0)
			change("level", String.valueOf(param));
	}

	private void change(String var, String value) {
		m_vars.put(var, value);
		for (Panel p : m_panels)
			p.sendVar(var);
	}

	private final class Panel {
		private final Socket m_sock;
		private OutputStream m_out;
		private byte[] m_pool;
		private boolean m_bAuthorized, m_bLaunched;

		Panel(Socket s) {
			m_sock = s;
		}

		void run() {
			try (Socket s = m_sock) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				m_out = s.getOutputStream();
				byte[] head = new byte[6];
				while (true) {
					in.readFully(head);
					int nCmd = le16(head, 2), nLen = le16(head, 4);
					if (le16(head, 0) != 0xA55A || nLen < 6) {
						System.out.println("[tcl] bad frame header " + stubs.bs.Bytes.hex(head, 0, 6));
						return;
					}
					byte[] body = new byte[nLen - 6];
					in.readFully(body);
					receive(nCmd, body);
				}
			} catch (IOException e) {
				// the panel closed the channel
			} finally {
				m_panels.remove(this);
			}
		}

		private void receive(int nCmd, byte[] body) throws IOException {
			if (m_bAuthorized && m_pool != null) {
				// the launch is sealed from frame byte 14 (body byte 8), what follows from body byte 0
				int nFrom = m_bLaunched ? 0 : 8;
				for (int i = nFrom; i < body.length; i++)
					body[i] ^= m_pool[i - nFrom];
			}
			switch (nCmd) {
			case CMD_HANDSHAKE: {
				long ack = le32(body, 13 + 1024) & 0xffffffffL;
				int state = le32(body, 13 + 1024 + 4);
				System.out.println("RX " + PORT + " " + nCmd + " state=" + state + " ack=" + ack + " mac=" + cstr(body, 0, 13));
				if (state == 0) {
					byte[] seed = new byte[1024];
					new Random().nextBytes(seed);
					m_pool = pool(seed, 65536);
					send(CMD_HANDSHAKE, handshake(seed, 0, 0), false);
				} else if (state == 1 && m_pool != null) {
					boolean bWrong = "wrong".equals(m_bs.home().get("tcl.handshake", ""));
					if (ack != (m_pool[0] & 0xff))
						System.out.println("[tcl] the panel's ack " + ack + " is not pool[0] " + (m_pool[0] & 0xff));
					else
						m_bAuthorized = true;
					int nAnswer = (m_pool[1] & 0xff) ^ (bWrong ? 0x55 : 0);
					send(CMD_HANDSHAKE, handshake(new byte[1024], nAnswer, 1), false);
					if (bWrong)
						m_bAuthorized = false;
				}
				break;
			}
			case CMD_LAUNCH: {
				// [mac 8][device ip 32][port 4][zone 4][device name 256]...
				System.out.println("RX " + PORT + " " + nCmd + " device=" + cstr(body, 8 + 32 + 8, 256) + " sealed=" + m_bAuthorized);
				if (!m_bAuthorized)
					return;
				m_bLaunched = true;
				m_panels.add(this);
				byte[] page = new byte[256];
				byte[] name = TclLayout.PAGE.getBytes(StandardCharsets.ISO_8859_1);
				System.arraycopy(name, 0, page, 0, name.length);
				send(CMD_SET_PAGE, page, true);
				for (String var : m_vars.keySet())
					sendVar(var);
				break;
			}
			case CMD_MESSAGE: {
				String id = cstr(body, 0, 256);
				int param = le32(body, 256 + 65), event = le32(body, 256 + 65 + 4);
				System.out.println("RX " + PORT + " " + nCmd + " id=" + id + " handler=" + cstr(body, 256, 65) + " event=" + event + " param=" + param);
				onMessage(id, event, param);
				break;
			}
			case CMD_HEARTBEAT:
				break;
			default:
				System.out.println("RX " + PORT + " " + nCmd + " " + stubs.bs.Bytes.hex(body, 0, Math.min(body.length, 64)));
			}
		}

		/** The widget a variable is shown in. */
		void sendVar(String var) {
			String value = m_vars.get(var);
			if (var.equals("status"))
				send(CMD_SET_VALUE, setValue("lbl_status", PTEXT, 0, value), true);
			else if (var.equals("level"))
				send(CMD_SET_VALUE, setValue("sld_level", PPROGRESS, Integer.parseInt(value), ""), true);
		}

		private synchronized void send(int nCmd, byte[] body, boolean bSealed) {
			byte[] f = new byte[6 + body.length];
			put16(f, 0, 0xA55A);
			put16(f, 2, nCmd);
			put16(f, 4, f.length);
			for (int i = 0; i < body.length; i++)
				f[6 + i] = (byte) (bSealed ? body[i] ^ m_pool[i] : body[i]);
			try {
				m_out.write(f);
				m_out.flush();
			} catch (IOException e) {
				System.out.println("[tcl] send " + nCmd + ": " + e);
			}
		}
	}

	private static byte[] handshake(byte[] seed, int ack, int state) {
		byte[] b = new byte[13 + 1024 + 8];
		byte[] mac = "02005E106151".getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(mac, 0, b, 0, mac.length);
		System.arraycopy(seed, 0, b, 13, 1024);
		put32(b, 13 + 1024, ack);
		put32(b, 13 + 1024 + 4, state);
		return b;
	}

	private static byte[] setValue(String id, int property, int value, String text) {
		byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
		byte[] b = new byte[256 + 16 + t.length + 1];
		byte[] n = id.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(n, 0, b, 0, n.length);
		put32(b, 256, property);
		put32(b, 260, 0);
		put32(b, 264, 0);
		put32(b, 268, value);
		System.arraycopy(t, 0, b, 272, t.length);
		return b;
	}

	static int le16(byte[] b, int o) {
		return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8;
	}

	static int le32(byte[] b, int o) {
		return le16(b, o) | le16(b, o + 2) << 16;
	}

	static void put16(byte[] b, int o, int v) {
		b[o] = (byte) v;
		b[o + 1] = (byte) (v >> 8);
	}

	static void put32(byte[] b, int o, int v) {
		put16(b, o, v);
		put16(b, o + 2, v >> 16);
	}

	static String cstr(byte[] b, int o, int n) {
		int e = o;
		while (e < o + n && e < b.length && b[e] != 0)
			e++;
		return new String(b, o, e - o, StandardCharsets.ISO_8859_1);
	}
}
