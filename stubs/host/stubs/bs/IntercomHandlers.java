package stubs.bs;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Command handlers of the base-station stand-in for the intercom: the status list of
 * the home's intercom stations that the panels ask for, and the statuses the panels report.
 *   - 4084 (IntercomBaseStationManager.getIntercomClientStatusArray, no payload) -> 4085
 *     [count LE32]{[station ID LE32][IPv4, last octet first][status][monitor call][video call]}*
 *     (parseStatus). Status as the base station keeps it: 1 available, 2 busy, 3 do not disturb,
 *     else offline.
 * The stations are model.json data.intercoms.infos (their "net" is MAC/IP); a station's status
 * comes from state.json "intercoms" {"ID": {"status","monitor","video"}} (offline when absent) and
 * from what commands changed since (Home values "intercom/ID/status").
 *   - a panel's own intercom status (IntercomBaseStationManager.sendMyStatusToBaseStation 320,
 *     sendMyAllStatusToBaseStation 325; TCCore.SendDeviceStatus) on the device-manager port TCP
 *     53000 (CConnDM frames: [0][0][length - 4 LE16][2][address 8][cmd LE16][4][payload];
 *     payload "COMDEV"[0 0][panel IPv4, wire order] then 320: [3][0][field][0][value] (field 0 =
 *     status, 1 = monitor call, 2 = video call), 325: [5][0 0 0][status][monitor][video]) -> 321
 *     (322 for a frame that is not COMDEV or a panel that is no station of the home); the new
 *     status goes to every panel on MQTT tcsystem/global/intercom_status {"header":{...},"body":
 *     {"client_id","client_ip","intercom_status","monitor_call_status","video_call_status"}}
 *     (IntercomManager.updateDeviceState) and shows in the next 4085 list.
 * Also starts the door station's stand-in (stubs.intercom.DoorStation), whose rings go out on
 * this base station's MQTT broker, the home's other intercom panels (stubs.intercom.Peer) and the
 * site the wall panels fetch the door stations' apps from (stubs.intercom.UpdateServer).
 */
final class IntercomHandlers {
	static final int GET_STATUS = 4084;
	static final int STATUS_LIST = 4085;
	static final int SET_STATUS = 320, SET_ALL_STATUS = 325, ACK = 321, NACK = 322;
	static final int DM_PORT = 53000;
	static final String TOPIC = "tcsystem/global/intercom_status";

	private IntercomHandlers() {
	}

	static void register(BaseStation bs) {
		try {
			stubs.intercom.DoorStation.start(bs.m_bindAddress, (topic, payload) -> bs.publish(topic, payload, false));
		} catch (Exception e) {
			bs.log("intercom: door station not started: " + e);
		}
		try {
			stubs.intercom.UpdateServer.start(bs.m_bindAddress);
		} catch (Exception e) {
			bs.log("intercom: update site not started: " + e);
		}
		Thread peers = new Thread(() -> {
			while (bs.home() == null)
				stubs.intercom.Peer.sleep(100);
			stubs.intercom.Peer.startAll(bs.m_bindAddress, bs.home().model, (id, field) -> value(bs.home(), id, field));
		}, "bs-intercom-peers");
		peers.setDaemon(true);
		peers.start();
		bs.handle(GET_STATUS, c -> {
			JsonObject intercoms = c.home().model.getAsJsonObject("data").getAsJsonObject("intercoms").getAsJsonObject("obj");
			Bytes.Out list = new Bytes.Out();
			int n = 0;
			for (JsonElement e : intercoms.getAsJsonArray("infos")) {
				JsonObject info = e.getAsJsonObject();
				String net = info.get("net").getAsString();
				if (!net.contains("/"))
					continue; // no address: not on the network
				int id = info.get("id").getAsInt();
				String[] ip = net.substring(net.indexOf('/') + 1).split("\\.");
				list.le32(id);
				for (int i = 3; i >= 0; i--)
					list.u8(Integer.parseInt(ip[i]));
				list.u8(value(c.home(), id, "status")).u8(value(c.home(), id, "monitor")).u8(value(c.home(), id, "video"));
				n++;
			}
			byte[] body = list.toBytes();
			Bytes.Out o = new Bytes.Out().le32(n).bytes(body);
			bs.log("intercom: status list of " + n + " station(s)");
			return Command.Reply.of(STATUS_LIST, o);
		});

		Thread dm = new Thread(() -> deviceManager(bs), "bs-dm");
		dm.setDaemon(true);
		dm.start();
	}

	static final String[] FIELDS = { "status", "monitor", "video" };

	/** A station's status field: what a panel reported, else state.json "intercoms" (0 = offline). */
	static int value(Home home, int id, String field) {
		JsonObject s = home.stateObject("intercoms").getAsJsonObject("" + id);
		return home.getInt("intercom/" + id + "/" + field, s != null && s.has(field) ? s.get(field).getAsInt() : 0);
	}

	/** The station of the home at this address (model.json intercoms "net" MAC/IP), or -1. */
	static int station(Home home, String ip) {
		JsonObject intercoms = home.model.getAsJsonObject("data").getAsJsonObject("intercoms").getAsJsonObject("obj");
		for (JsonElement e : intercoms.getAsJsonArray("infos")) {
			String net = e.getAsJsonObject().get("net").getAsString();
			if (net.endsWith("/" + ip))
				return e.getAsJsonObject().get("id").getAsInt();
		}
		return -1;
	}

	private static void deviceManager(BaseStation bs) {
		try (ServerSocket server = new ServerSocket(DM_PORT, 8, InetAddress.getByName(bs.m_bindAddress))) {
			while (true) {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(bs, s), "bs-dm-client");
				t.setDaemon(true);
				t.start();
			}
		} catch (Exception e) {
			bs.log("intercom: device-manager port closed: " + e);
		}
	}

	private static void serve(BaseStation bs, Socket s) {
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			while (true) {
				byte[] head = new byte[4];
				in.readFully(head);
				byte[] rest = new byte[Bytes.le16(head, 2)];
				in.readFully(rest);
				int cmd = Bytes.le16(rest, 9);
				byte[] p = java.util.Arrays.copyOfRange(rest, 15, rest.length);
				int ack = status(bs, cmd, p) ? ACK : NACK;
				// reply: length field = frame - 4, a 4-byte payload (TCCore.OnSocketCommand_DM reads the command)
				byte[] r = new Bytes.Out().u8(0).u8(0).le16(19).u8(2).bytes(new byte[8]).le16(ack).bytes(new byte[8]).toBytes();
				out.write(r);
				out.flush();
			}
		} catch (java.io.EOFException e) {
			// the panel closed the connection
		} catch (Exception e) {
			bs.log("intercom: device-manager client: " + e);
		}
	}

	/** 320/325 of a panel: its station's status kept and pushed on MQTT; false when refused. */
	private static boolean status(BaseStation bs, int cmd, byte[] p) {
		if ((cmd != SET_STATUS && cmd != SET_ALL_STATUS) || p.length < 17 || !"COMDEV".equals(new String(p, 0, 6, java.nio.charset.StandardCharsets.US_ASCII))) {
			bs.log("intercom: dm refused cmd " + cmd + " " + Bytes.hex(p, 0, p.length));
			return false;
		}
		String ip = (p[8] & 0xff) + "." + (p[9] & 0xff) + "." + (p[10] & 0xff) + "." + (p[11] & 0xff);
		int id = station(bs.home(), ip);
		if (id < 0) {
			bs.log("intercom: dm: " + ip + " is no station of the home");
			return false;
		}
		if (cmd == SET_ALL_STATUS) {
			for (int i = 0; i < 3 && 16 + i < p.length; i++)
				bs.home().set("intercom/" + id + "/" + FIELDS[i], p[16 + i] & 0xff);
		} else if ((p[14] & 0xff) < 3) {
			bs.home().set("intercom/" + id + "/" + FIELDS[p[14] & 0xff], p[16] & 0xff);
		}
		JsonObject header = new JsonObject();
		header.addProperty("time_stamp", System.currentTimeMillis() / 1000);
		header.addProperty("version", "1.0");
		header.addProperty("tree", TOPIC);
		JsonObject body = new JsonObject();
		body.addProperty("client_id", id);
		body.addProperty("client_ip", ip);
		body.addProperty("intercom_status", value(bs.home(), id, "status"));
		body.addProperty("monitor_call_status", value(bs.home(), id, "monitor"));
		body.addProperty("video_call_status", value(bs.home(), id, "video"));
		JsonObject msg = new JsonObject();
		msg.add("header", header);
		msg.add("body", body);
		System.out.println("STATE intercom/" + id + " " + cmd + " " + body);
		bs.publish(TOPIC, msg.toString(), false);
		return true;
	}
}
