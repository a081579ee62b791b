package stubs.bs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Command handlers of the base-station stand-in for rooms and audio: the room and link tables,
 * what each room plays, room power and lights off, zone volume and mute (with the MQTT pushes
 * tcsystem/global/room_event/...), the DMS tone settings (bass, treble, balance), the HDA JSON
 * commands with their tcsystem/global/hda/... status topics, and the network address of a
 * room's AV processor (TSP). Payloads as the app's code writes and reads them (file named at each
 * handler). Every answer comes from the state kept in Home (key/value, "room/N/..."), which the
 * set commands change.
 */
final class AudioHandlers {
	static final int REPLY = 3;
	static final int ROOM_OBJ_TABLE_WITH_DBID = 28;
	static final int SAME_DB = 29;
	static final int ONE_WAY = 0xFFFD;
	/** Zone volume range of the sample home's DMS zones (raw units, as a DMS reports them). */
	static final int VOL_MIN = 0, VOL_MAX = 80;
	static final int DB_ID = 0x5A11;

	/** The room links the stand-in keeps (cmd 21 replaces them). */
	static final class Link {
		String name;
		int type, permanent, id, sourceRoom;
		int[] rooms;
	}

	private static final List<Link> s_links = new ArrayList<>();

	private AudioHandlers() {
	}

	static void register(BaseStation bs) {
		// --- rooms (module/room/RoomManager.java) ---
		// RequestRoomTable: [DB id LE32] -> 29 when it is the stand-in's DB, else 28 [DB id] and the
		// table: [bytes][count] then per room [id][bytes][name len][name + NUL][line of sight]
		// [link enabled][connected device LE32][zone index][fixed]. The app drops the name's last byte.
		bs.handle(1, c -> {
			if (c.le32(0) == DB_ID)
				return Command.Reply.of(SAME_DB, new byte[0]);
			List<JsonObject> rooms = c.home().rooms();
			Bytes.Out t = new Bytes.Out();
			for (JsonObject r : rooms) {
				byte[] name = (roomName(r) + "\0").getBytes(StandardCharsets.UTF_8);
				t.le32(id(r)).le32(16 + name.length).u8(name.length).bytes(name).u8(0).u8(1).le32(0)
						.u8(id(r) - 1).u8(c.home().getInt("room/" + id(r) + "/fixed", 0));
			}
			return Command.Reply.of(ROOM_OBJ_TABLE_WITH_DBID,
					new Bytes.Out().le32(DB_ID).le32(t.size() + 8).le32(rooms.size()).bytes(t.toBytes()));
		});
		// RequestRoomLinkTable: 2 (packet version 1) [bytes][count] per link [bytes][name len][name]
		// [type][permanent][room count][room IDs][changed][link ID]; 164 (later versions) without
		// the byte counts, a volume-type byte after each room ID and a source room ID per link.
		bs.handle(2, c -> Command.Reply.of(REPLY, links(false)));
		bs.handle(164, c -> Command.Reply.of(REPLY, links(true)));
		// ModifyRoomLinkTable: the new table in the 164 request layout plus byte counts, then the
		// room that stays alone; ACK.
		bs.handle(21, c -> {
			setLinks(c.payload);
			return Command.Reply.ack();
		});
		// RequestRoom: 12 [room byte], 132 [room byte] or 156 [room LE32][port] -> [meta len][meta]
		// [URC][activity len][activity][used][device LE32].
		bs.handle(12, c -> Command.Reply.of(REPLY, activity(c.home(), c.payload[0] & 0xff)));
		bs.handle(132, c -> Command.Reply.of(REPLY, activity(c.home(), c.payload[0] & 0xff)));
		bs.handle(156, c -> Command.Reply.of(REPLY, activity(c.home(), c.le32(0))));
		// GetRoomsInfos: [count][room IDs] -> [count] per room [id][activity record][volume][light].
		bs.handle(166, c -> {
			int n = c.le32(0);
			Bytes.Out o = new Bytes.Out().le32(n);
			for (int i = 0; i < n; i++) {
				int room = c.le32(4 + 4 * i);
				JsonObject r = c.home().room(room);
				o.le32(room).bytes(activity(c.home(), room)).u8(r != null ? 1 : 0)
						.u8(r != null && roomInfo(r).has("lights_dev") && roomInfo(r).get("lights_dev").getAsInt() >= 0 ? 1 : 0);
			}
			return Command.Reply.of(REPLY, o);
		});
		// RoomMainModule playPower: 13 [room LE32] turns the room off; the answer 3 ends the power-off
		// macro (TCCore SocketCommandProc). playLight: 163 [room LE32] turns its lights off.
		bs.handle(13, c -> {
			int room = c.le32(0);
			c.home().set("room/" + room + "/device", -1);
			c.home().set("room/" + room + "/power", 0);
			pushZone(c.bs, room);
			return Command.Reply.of(REPLY, new byte[0]);
		});
		bs.handle(163, c -> {
			c.home().set("room/" + c.le32(0) + "/lights", 0);
			return Command.Reply.ack();
		});

		// --- volume (module/volume/VolumeManager.java) ---
		// GetRoomVolumeInfos: 161 [room LE32]; GetTriggerVolumeInfos: 167 [trigger code = device
		// << 16 | hard button] -> [type][cur LE16][min LE16][max LE16][mute LE16][zone state][15].
		bs.handle(161, c -> Command.Reply.of(REPLY, volumeInfo(c.home(), c.le32(0))));
		bs.handle(167, c -> {
			int room = roomOfDevice(c.home(), c.le32(0) >>> 16);
			return room < 0 ? Command.Reply.nack() : Command.Reply.of(REPLY, volumeInfo(c.home(), room));
		});
		// SetRoomVolume / setMute: 162 [room LE32][type: 0 set, 1 mute, 2 up, 3 down][value LE16].
		bs.handle(162, c -> {
			int room = c.le32(0);
			if (c.home().room(room) == null)
				return Command.Reply.nack();
			int type = c.payload[4], value = c.le16(5);
			String k = "room/" + room + "/";
			int vol = c.home().getInt(k + "vol", volDefault(c.home(), room));
			switch (type) {
			case 0: vol = value; c.home().set(k + "mute", 0); break;
			case 1: c.home().set(k + "mute", value != 0 ? 1 : 0); break;
			case 2: vol = value > 0 ? value : vol + 1; c.home().set(k + "mute", 0); break;
			case 3: vol = value > 0 || vol == 0 ? value : vol - 1; c.home().set(k + "mute", 0); break;
			default: return Command.Reply.nack();
			}
			c.home().set(k + "vol", Math.max(VOL_MIN, Math.min(VOL_MAX, vol)));
			pushZone(c.bs, room);
			return Command.Reply.ack();
		});
		// RequestSetVolumeByTriggerCode: 27 [trigger code LE32][min LE32][max LE32][volume LE32][type],
		// the volume in the zone's own range.
		bs.handle(27, c -> {
			int room = roomOfDevice(c.home(), c.le32(0) >>> 16);
			return room < 0 ? Command.Reply.nack() : setZone(c, room, "vol", c.le32(12));
		});
		// RequestSetDMZVolume (5 [room][value] / 125 [room LE32][value]) and RequestSetDMZMute
		// (6 [room][mute] / 126 [room LE32][mute]).
		bs.handle(5, c -> setZone(c, c.payload[0] & 0xff, "vol", c.payload[1] & 0xff));
		bs.handle(125, c -> setZone(c, c.le32(0), "vol", c.payload[4] & 0xff));
		bs.handle(6, c -> setZone(c, c.payload[0] & 0xff, "mute", c.payload[1] != 0 ? 1 : 0));
		bs.handle(126, c -> setZone(c, c.le32(0), "mute", c.payload[4] != 0 ? 1 : 0));
		// selectedVolume: 4069 [0x14][1][device LE32 (-1 = the room's startup device)][room LE32].
		// A room without a DMS zone is one-way (answer 65533); a DMS room gets the macro frames
		// start action 2011 (keeps the connection open), the volume indication 2017 [min][max][vol]
		// [mute][room LE32][title len][title][zone state], which opens the volume popup (TCCore
		// SocketCommandProc, VolumeManager.ActionVolume_Remote), and end action 2012.
		bs.handle(4069, c -> {
			int room = c.le32(6);
			JsonObject r = c.home().room(room);
			if (r == null || c.home().getInt("room/" + room + "/oneway", 0) == 1)
				return Command.Reply.of(ONE_WAY, new byte[0]);
			c.send(Command.Reply.of(2011, new byte[0]));
			String k = "room/" + room + "/";
			byte[] title = (roomName(r) + " Volume").getBytes(StandardCharsets.UTF_8);
			c.send(Command.Reply.of(2017, new Bytes.Out().u8(VOL_MIN).u8(VOL_MAX)
					.u8(c.home().getInt(k + "vol", volDefault(c.home(), room))).u8(c.home().getInt(k + "mute", 0))
					.le32(room).u8(title.length).bytes(title).u8(zoneState(c.home(), room))));
			return Command.Reply.of(2012, new byte[0]);
		});

		// --- tone (module/bass/BassMainModule.java GetToneData / RequestDmsSetting) ---
		// 4 [room LE32] (VolumeManager: [room byte]), 124 [room LE32], 150 [room LE32][port] -> 3 [on][source][volume][mute]
		// [balance][treble][bass][EQ preset][LVLC][max volume][turn-on vol enable][turn-on vol]
		// [turn-on rate][var output][line out level][zone limit].
		bs.handle(4, c -> Command.Reply.of(REPLY, tone(c.home(), c.payload.length >= 4 ? c.le32(0) : c.payload[0] & 0xff)));
		bs.handle(124, c -> Command.Reply.of(REPLY, tone(c.home(), c.le32(0))));
		bs.handle(150, c -> Command.Reply.of(REPLY, tone(c.home(), c.le32(0))));
		// Balance/treble/bass: 7/8/9 [room][value], 127/128/129 [room LE32][value],
		// 153/154/155 [room LE32][port][value].
		String[] tones = { "balance", "treble", "bass" };
		for (int i = 0; i < 3; i++) {
			final String key = tones[i];
			bs.handle(7 + i, c -> setTone(c, c.payload[0] & 0xff, key, c.payload[1]));
			bs.handle(127 + i, c -> setTone(c, c.le32(0), key, c.payload[4]));
			bs.handle(153 + i, c -> setTone(c, c.le32(0), key, c.payload[5]));
		}

		// --- HDA (module/hda/common/network/HDANetworkUtils.java setReqHDACMD) ---
		// 0x12E [HDA ID LE32][JSON length LE16][JSON]: {"type":"set","mic":{"id":..,"mute":{"state":
		// "toggle"}|"input":{"level":..}}}. The changed mic is pushed on
		// tcsystem/global/hda/mic/<HDA ID>/<mic>/ (retained, as the module subscribes on opening).
		bs.handle(0x12E, c -> {
			int hda = c.le32(0);
			int len = c.le16(4);
			if (len <= 0 || c.payload.length < 6 + len)
				return Command.Reply.nack();
			JsonObject cmd = JsonParser.parseString(new String(c.payload, 6, len, StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject mic = cmd.has("mic") ? cmd.getAsJsonObject("mic") : null;
			if (mic == null || !mic.has("id") || mic.get("id").getAsString().isEmpty())
				return Command.Reply.nack();
			String k = "hda/" + hda + "/mic/" + mic.get("id").getAsString() + "/";
			if (mic.has("mute") && mic.get("mute").isJsonObject()) {
				String state = str(mic.getAsJsonObject("mute"), "state");
				boolean muted = c.home().getInt(k + "mute", 0) == 1;
				c.home().set(k + "mute", "toggle".equals(state) ? (muted ? 0 : 1) : "on".equals(state) ? 1 : 0);
			}
			if (mic.has("input") && mic.get("input").isJsonObject()) {
				String level = str(mic.getAsJsonObject("input"), "level");
				c.home().set(k + "level", Math.max(-20, Math.min(12, (int) Double.parseDouble(level))));
			}
			pushMic(c.bs, hda, mic.get("id").getAsString());
			return Command.Reply.ack();
		});
		// The HDA mics of the home publish their status once the broker is up (retained).
		Thread t = new Thread(() -> {
			for (int i = 0; i < 600; i++) {
				try {
					Thread.sleep(100);
					if (bs.home() == null)
						continue;
					for (int[] m : hdaMics(bs.home()))
						pushMic(bs, m[0], Integer.toString(m[1]));
					return;
				} catch (Exception e) {
					// broker not up yet
				}
			}
		}, "bs-hda-status");
		t.setDaemon(true);
		t.start();

		// --- TSP (module/tsp/TSPMain.java getDeviceNetInfo) ---
		// 4058 [room LE32] or 157 [room LE32][port] -> [type len][type][name len][name][address type]
		// [MAC 6][IP LE32 (read as an int, printed high byte first)][port LE32] of the room's
		// DMS-AV processor; NACK when the room has none.
		bs.handle(4058, c -> tspInfo(c.home(), c.le32(0)));
		bs.handle(157, c -> tspInfo(c.home(), c.le32(0)));
		startAvReceiver(bs);
	}

	/**
	 * The sample home's AV processor (Living Room "AV Receiver", MAC 02:00:5e:10:61:5f) gets
	 * address .15 of the base station's /24 on its link and is started there (stubs.tsp); not on
	 * loopback (a quick in-process check).
	 */
	static void startAvReceiver(BaseStation bs) {
		try {
			java.net.InetAddress own = java.net.InetAddress.getByName(bs.address());
			if (own.isLoopbackAddress() || own.isAnyLocalAddress())
				return;
			byte[] b = own.getAddress();
			java.net.InetAddress a = java.net.InetAddress.getByAddress(new byte[] { b[0], b[1], b[2], 15 });
			if (java.net.NetworkInterface.getByInetAddress(a) == null)
				new ProcessBuilder("ip", "addr", "add", a.getHostAddress() + "/24", "dev",
						java.net.NetworkInterface.getByInetAddress(own).getName()).inheritIO().start().waitFor();
			new stubs.tsp.AvReceiver(a.getHostAddress(), new byte[] { 0x02, 0x00, 0x5e, 0x10, 0x61, 0x5f }).start();
		} catch (Exception e) {
			bs.log("AV receiver not started: " + e);
		}
	}

	// --- rooms ---

	static int id(JsonObject room) {
		return room.get("id").getAsInt();
	}

	static JsonObject roomInfo(JsonObject room) {
		return room.getAsJsonObject("info").getAsJsonObject("obj");
	}

	static String roomName(JsonObject room) {
		return roomInfo(room).get("name").getAsString();
	}

	/** What the room plays now: state "room/N/device" (4067, 13) or state.json rooms.N.device. */
	static int playing(Home h, int room) {
		JsonElement r = h.stateObject("rooms").get(Integer.toString(room));
		int def = r != null && r.getAsJsonObject().has("device") ? r.getAsJsonObject().get("device").getAsInt() : -1;
		return h.getInt("room/" + room + "/device", def);
	}

	static byte[] activity(Home h, int room) {
		int dev = playing(h, room);
		JsonObject d = dev >= 0 ? h.device(room, dev) : null;
		String meta = d != null ? d.get("name").getAsString() : "";
		String act = d != null ? d.get("device_type").getAsString() : "";
		return new Bytes.Out().str8(meta).u8(0).str8(act).u8(d != null ? 1 : 0).le32(d != null ? dev : -1).toBytes();
	}

	static int roomOfDevice(Home h, int dev) {
		for (JsonObject r : h.rooms())
			if (h.device(id(r), dev) != null)
				return id(r);
		return -1;
	}

	static synchronized byte[] links(boolean later) {
		Bytes.Out t = new Bytes.Out();
		for (Link l : s_links) {
			byte[] name = l.name.getBytes(StandardCharsets.UTF_8);
			Bytes.Out o = new Bytes.Out().u8(name.length).bytes(name).u8(l.type).u8(l.permanent).le32(l.rooms.length);
			for (int r : l.rooms) {
				o.le32(r);
				if (later)
					o.u8(1);
			}
			o.u8(0).u8(l.id);
			if (later)
				o.le32(l.sourceRoom);
			else
				t.le32(o.size() + 4);
			t.bytes(o.toBytes());
		}
		Bytes.Out out = new Bytes.Out();
		if (!later)
			out.le32(t.size() + 8);
		return out.le32(s_links.size()).bytes(t.toBytes()).toBytes();
	}

	static synchronized void setLinks(byte[] p) {
		s_links.clear();
		int n = Bytes.le32(p, 4), pos = 8;
		for (int i = 0; i < n; i++) {
			Link l = new Link();
			pos += 4;
			int len = p[pos++] & 0xff;
			l.name = new String(p, pos, len, StandardCharsets.UTF_8);
			pos += len;
			l.type = p[pos++];
			l.permanent = p[pos++];
			l.rooms = new int[Bytes.le32(p, pos)];
			pos += 4;
			for (int k = 0; k < l.rooms.length; k++, pos += 4)
				l.rooms[k] = Bytes.le32(p, pos);
			pos++;
			l.id = p[pos++];
			l.sourceRoom = Bytes.le32(p, pos);
			pos += 4;
			if (l.rooms.length > 1)
				s_links.add(l);
		}
	}

	// --- volume ---

	static int volDefault(Home h, int room) {
		JsonElement r = h.stateObject("rooms").get(Integer.toString(room));
		return r != null && r.getAsJsonObject().has("volume") ? r.getAsJsonObject().get("volume").getAsInt() : 20;
	}

	/** 0 normal, 1 fixed, 2 off, 3 off and fixed (VolumeManager.ActionVolume_Remote). */
	static int zoneState(Home h, int room) {
		return (h.getInt("room/" + room + "/power", 1) == 0 ? 2 : 0) | h.getInt("room/" + room + "/fixed", 0);
	}

	static byte[] volumeInfo(Home h, int room) {
		String k = "room/" + room + "/";
		return new Bytes.Out().u8(h.getInt(k + "oneway", 0) == 1 ? 0 : 1).le16(h.getInt(k + "vol", volDefault(h, room)))
				.le16(VOL_MIN).le16(VOL_MAX).le16(h.getInt(k + "mute", 0)).u8(zoneState(h, room)).bytes(new byte[15]).toBytes();
	}

	static Command.Reply setZone(Command c, int room, String key, int value) {
		if (c.home().room(room) == null)
			return Command.Reply.nack();
		c.home().set("room/" + room + "/" + key, key.equals("vol") ? Math.max(VOL_MIN, Math.min(VOL_MAX, value)) : value);
		pushZone(c.bs, room);
		return Command.Reply.ack();
	}

	/**
	 * The zone status push that VolumeMQTTHelper reads (ZoneStatusDTO): topic
	 * tcsystem/global/room_event/zone_status/room_id_N, body zone_power, cur_vol, min_vol,
	 * max_vol, mute, fixed; and, for a room in a link, .../link_status/link_id_L with one
	 * LinkStatusDTO entry (plus room_id) per room of the link.
	 */
	static void pushZone(BaseStation bs, int room) {
		bs.publish("tcsystem/global/room_event/zone_status/room_id_" + room,
				"{" + header("zone_status") + ",\"body\":" + zoneBody(bs.home(), room, false) + "}", false);
		Link link = null;
		synchronized (AudioHandlers.class) {
			for (Link l : s_links)
				for (int r : l.rooms)
					if (r == room)
						link = l;
		}
		if (link != null) {
			StringBuilder b = new StringBuilder();
			for (int r : link.rooms)
				b.append(b.length() == 0 ? "" : ",").append(zoneBody(bs.home(), r, true));
			bs.publish("tcsystem/global/room_event/link_status/link_id_" + link.id,
					"{" + header("link_status") + ",\"body\":[" + b + "]}", false);
		}
	}

	static String zoneBody(Home h, int room, boolean withRoom) {
		String k = "room/" + room + "/";
		return "{" + (withRoom ? "\"room_id\":" + room + "," : "") + "\"zone_power\":" + h.getInt(k + "power", 1)
				+ ",\"cur_vol\":" + h.getInt(k + "vol", volDefault(h, room)) + ",\"min_vol\":" + VOL_MIN
				+ ",\"max_vol\":" + VOL_MAX + ",\"mute\":" + h.getInt(k + "mute", 0) + ",\"fixed\":"
				+ h.getInt(k + "fixed", 0) + "}";
	}

	static String header(String tree) {
		return "\"header\":{\"time_stamp\":" + System.currentTimeMillis() + ",\"seq\":0,\"version\":\"1\",\"tree\":\""
				+ tree + "\"}";
	}

	// --- tone ---

	static byte[] tone(Home h, int room) {
		String k = "room/" + room + "/";
		return new byte[] { (byte) h.getInt(k + "power", 1), (byte) Math.max(0, playing(h, room) % 100),
				(byte) h.getInt(k + "vol", volDefault(h, room)), (byte) h.getInt(k + "mute", 0),
				(byte) h.getInt(k + "balance", 14), (byte) h.getInt(k + "treble", 7), (byte) h.getInt(k + "bass", 7),
				0, 0, (byte) VOL_MAX, 0, 0, 0, 0, 0, (byte) VOL_MAX };
	}

	static Command.Reply setTone(Command c, int room, String key, int value) {
		int max = key.equals("balance") ? 28 : 14;
		if (c.home().room(room) == null || value < 0 || value > max)
			return Command.Reply.nack();
		c.home().set("room/" + room + "/" + key, value);
		return Command.Reply.ack();
	}

	// --- HDA ---

	/** [HDA ID (the device's keyboard.con_dev_id), mic] of every "HDA" device with a "mic N" param. */
	static List<int[]> hdaMics(Home h) {
		List<int[]> out = new ArrayList<>();
		for (JsonObject r : h.rooms())
			for (JsonElement e : r.getAsJsonArray("devices")) {
				JsonObject d = e.getAsJsonObject().getAsJsonObject("obj");
				if (d == null || !d.get("device_type").getAsString().toLowerCase().startsWith("hda")
						|| d.getAsJsonArray("two_way_obj").size() == 0)
					continue;
				String[] param = d.getAsJsonArray("two_way_obj").get(0).getAsJsonObject().get("param").getAsString().split(" ");
				if (param.length > 1 && param[0].equalsIgnoreCase("mic"))
					out.add(new int[] { d.getAsJsonObject("keyboard").get("con_dev_id").getAsInt(), Integer.parseInt(param[1]) });
			}
		return out;
	}

	/** HDAMICStatusDTO body: hdaid, micid, level (dB), mute on/off, peak, phantom value/voltage. */
	static void pushMic(BaseStation bs, int hda, String mic) {
		String k = "hda/" + hda + "/mic/" + mic + "/";
		Home h = bs.home();
		String body = "{\"hdaid\":\"" + hda + "\",\"micid\":\"" + mic + "\",\"micport\":\"" + mic + "\",\"customname\":\"Mic "
				+ mic + "\",\"level\":\"" + h.getInt(k + "level", -10) + "\",\"mute\":\"" + (h.getInt(k + "mute", 0) == 1 ? "on" : "off")
				+ "\",\"peak\":\"normal\",\"phantom\":{\"value\":\"enabled\",\"voltage\":\"48\"}}";
		bs.publish("tcsystem/global/hda/mic/" + hda + "/" + mic + "/", "{" + header("mic") + ",\"body\":" + body + "}", true);
	}

	// --- TSP ---

	static Command.Reply tspInfo(Home h, int room) throws Exception {
		JsonObject r = h.room(room);
		if (r == null)
			return Command.Reply.nack();
		for (JsonElement e : r.getAsJsonArray("devices")) {
			JsonObject d = e.getAsJsonObject().getAsJsonObject("obj");
			if (d == null || !"DMS-AV".equals(d.get("device_type").getAsString()) || d.getAsJsonArray("two_way_obj").size() == 0)
				continue;
			String[] net = d.getAsJsonArray("two_way_obj").get(0).getAsJsonObject().get("net").getAsString().split("/");
			byte[] ip = java.net.InetAddress.getByName(net[1]).getAddress();
			Bytes.Out o = new Bytes.Out().str8("DMS-AV").str8(d.get("name").getAsString()).u8(0);
			for (String b : net[0].split(":"))
				o.u8(Integer.parseInt(b, 16));
			return Command.Reply.of(REPLY, o.u8(ip[3]).u8(ip[2]).u8(ip[1]).u8(ip[0]).le32(51510));
		}
		return Command.Reply.nack();
	}

	private static String str(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsString() : "";
	}
}
