package stubs.bs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Command handlers of the base-station stand-in for rooms and audio: the room and link tables,
 * what each room plays, room power and lights off, zone volume and mute (with the MQTT pushes
 * tcsystem/global/room_event/...), the DMS tone settings (bass, treble, balance), the HDA JSON
 * commands with their tcsystem/global/hda/... status topics, the HDA zones' inputs (the mixer's
 * choice), and the network address of a room's AV processor (TSP). Payloads as the app's code
 * writes and reads them (file named at each handler). Every answer comes from the state kept in
 * Home (key/value, "room/N/..."), which the set commands change.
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
		// room that stays alone; ACK, and the linked rooms' status is pushed.
		bs.handle(21, c -> {
			setLinks(c.payload);
			// the linked rooms' status (zone_status, link_status) for the volume pages
			List<Integer> linked = new ArrayList<>();
			synchronized (AudioHandlers.class) {
				for (Link l : s_links)
					for (int r : l.rooms)
						linked.add(r);
			}
			for (int r : linked)
				pushZone(c.bs, r);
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
			roomOff(c.bs, c.le32(0));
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
			c.send(Command.Reply.of(2017, volumeIndication(c.home(), room)));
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
		// "toggle"}|"input":{"level":..}|"supress":{"level"|"time":..}|"phantom":{"value":..}}} or
		// {"type":"set","eq.mic":{"id":..,"limiter":{"threshold"|"attack"|"ratio"|"time"|"level":..}
		// |"gain"|"frequency"|"qfactor":{"<gain|freq|qfactor><band 1-5>":..}}}; a setting the mic has
		// not is refused. The changed mic is pushed on tcsystem/global/hda/mic/<HDA ID>/<mic>/
		// (retained, as the module subscribes on opening).
		bs.handle(0x12E, c -> {
			int hda = c.le32(0);
			int len = c.le16(4);
			if (len <= 0 || c.payload.length < 6 + len)
				return Command.Reply.nack();
			JsonObject cmd = JsonParser.parseString(new String(c.payload, 6, len, StandardCharsets.UTF_8)).getAsJsonObject();
			if (cmd.has("zone") && cmd.get("zone").isJsonObject())
				return setHdaZone(c, hda, cmd.getAsJsonObject("zone"));
			JsonObject mic = cmd.has("mic") ? cmd.getAsJsonObject("mic") : cmd.has("eq.mic") ? cmd.getAsJsonObject("eq.mic") : null;
			if (mic == null || !mic.has("id") || mic.get("id").getAsString().isEmpty())
				return Command.Reply.nack();
			String k = "hda/" + hda + "/mic/" + mic.get("id").getAsString() + "/";
			// each setting at its place in the mic's status ("supress/level", "eq/limiter/ratio",
			// "eq/band/<band - 1>/gain"), the unit's numbers for frequency and Q factor ("1.0")
			Map<String, String> set = new LinkedHashMap<>();
			for (String part : new String[] { "supress", "phantom", "limiter", "gain", "frequency", "qfactor" })
				if (mic.has(part) && mic.get(part).isJsonObject())
					for (Map.Entry<String, JsonElement> e : mic.getAsJsonObject(part).entrySet()) {
						String band = e.getKey().replaceAll("\\D", ""), value = e.getValue().getAsString();
						set.put("limiter".equals(part) ? "eq/limiter/" + e.getKey() : band.isEmpty() ? part + "/" + e.getKey()
								: "eq/band/" + (Integer.parseInt(band) - 1) + "/" + part,
								"frequency".equals(part) || "qfactor".equals(part) ? Double.toString(Double.parseDouble(value)) : value);
					}
			for (String path : set.keySet())
				if (!hasMicSetting(c.home(), path))
					return Command.Reply.nack();
			set.forEach((path, value) -> c.home().set(k + path, value));
			if (mic.has("mute") && mic.get("mute").isJsonObject()) {
				String state = str(mic.getAsJsonObject("mute"), "state");
				boolean muted = "on".equals(c.home().get(k + "mute", "off"));
				c.home().set(k + "mute", "toggle".equals(state) ? (muted ? "off" : "on") : "on".equals(state) ? "on" : "off");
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
					for (int[] m : hdaMics(bs.home(), null))
						pushMic(bs, m[0], Integer.toString(m[1]));
					pushHdaAll(bs);
					return;
				} catch (Exception e) {
					// broker not up yet
				}
			}
		}, "bs-hda-status");
		t.setDaemon(true);
		t.start();

		registerHdaSystem(bs);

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

	/** The link the room is in (the last one listing it), or null. */
	static synchronized Link linkOf(int room) {
		Link link = null;
		for (Link l : s_links)
			for (int r : l.rooms)
				if (r == room)
					link = l;
		return link;
	}

	/** True when a DMS zone of the room plays the device: the zone's input is the device's name or type. */
	static boolean dmsSource(Home h, int room, JsonObject d) {
		if (d == null || !h.stateObject("hda").has("units"))
			return false;
		for (JsonElement e : hdaUnits(h))
			for (JsonElement z : e.getAsJsonObject().getAsJsonArray("zones")) {
				String in = zoneValue(h, e.getAsJsonObject().get("id").getAsInt(), z.getAsJsonObject(), "input");
				if (z.getAsJsonObject().get("room").getAsInt() == room && (in.equals(str(d, "name")) || in.equals(str(d, "device_type"))))
					return true;
			}
		return false;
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

	/** The volume indication 2017 of a DMS room: [min][max][vol][mute][room LE32][title len][title][zone state]. */
	static byte[] volumeIndication(Home h, int room) {
		String k = "room/" + room + "/";
		byte[] title = (roomName(h.room(room)) + " Volume").getBytes(StandardCharsets.UTF_8);
		return new Bytes.Out().u8(VOL_MIN).u8(VOL_MAX).u8(h.getInt(k + "vol", volDefault(h, room))).u8(h.getInt(k + "mute", 0))
				.le32(room).u8(title.length).bytes(title).u8(zoneState(h, room)).toBytes();
	}

	/**
	 * A device's volume button played by the base station (trigger of hard button 275 up, 276 down
	 * or 277 mute, as VolumeManager.DoAction sends the volume keys and the core bar's mute): the
	 * zone of the device's room steps its volume or toggles its mute, its status is pushed, and the
	 * panel gets start action, the volume indication 2017 (the volume popup) and end action. Null
	 * when the device has no such hard button.
	 */
	static Command.Reply volumeKey(Command c, int dev, int hbtn) throws Exception {
		int room = roomOfDevice(c.home(), dev);
		JsonObject d = room < 0 ? null : c.home().device(room, dev);
		boolean bFound = false;
		if (hbtn >= 275 && hbtn <= 277 && d != null && d.has("hard_btns"))
			for (JsonElement b : d.getAsJsonArray("hard_btns"))
				bFound |= b.getAsJsonObject().get("hbtn_id").getAsInt() == hbtn;
		if (!bFound)
			return null;
		String k = "room/" + room + "/";
		int vol = c.home().getInt(k + "vol", volDefault(c.home(), room));
		if (hbtn == 277)
			c.home().set(k + "mute", c.home().getInt(k + "mute", 0) == 1 ? 0 : 1);
		else {
			c.home().set(k + "vol", Math.max(VOL_MIN, Math.min(VOL_MAX, hbtn == 275 ? vol + 1 : vol - 1)));
			c.home().set(k + "mute", 0);
		}
		c.bs.log("volume: device " + dev + " button " + hbtn + " -> room " + room + " volume " + c.home().getInt(k + "vol", volDefault(c.home(), room))
				+ " mute " + c.home().get(k + "mute", "0"));
		pushZone(c.bs, room);
		c.send(Command.Reply.of(2011, new byte[0]));
		c.send(Command.Reply.of(2017, volumeIndication(c.home(), room)));
		return Command.Reply.of(2012, new byte[0]);
	}

	static Command.Reply setZone(Command c, int room, String key, int value) {
		if (c.home().room(room) == null)
			return Command.Reply.nack();
		c.home().set("room/" + room + "/" + key, key.equals("vol") ? Math.max(VOL_MIN, Math.min(VOL_MAX, value)) : value);
		pushZone(c.bs, room);
		return Command.Reply.ack();
	}

	/** A room turned off (13, a run-out sleep timer): it plays nothing, its zone is off and pushed. */
	static void roomOff(BaseStation bs, int room) {
		bs.home().set("room/" + room + "/device", -1);
		bs.home().set("room/" + room + "/power", 0);
		pushZone(bs, room);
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
		Link link = linkOf(room);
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

	/** [HDA ID (the device's keyboard.con_dev_id), mic] of every "HDA" device with a "mic N" param (named name, when not null). */
	static List<int[]> hdaMics(Home h, String name) {
		List<int[]> out = new ArrayList<>();
		for (JsonObject r : h.rooms())
			for (JsonElement e : r.getAsJsonArray("devices")) {
				JsonObject d = e.getAsJsonObject().getAsJsonObject("obj");
				if (d == null || !d.get("device_type").getAsString().toLowerCase().startsWith("hda")
						|| d.getAsJsonArray("two_way_obj").size() == 0 || name != null && !name.equals(str(d, "name")))
					continue;
				String[] param = d.getAsJsonArray("two_way_obj").get(0).getAsJsonObject().get("param").getAsString().split(" ");
				if (param.length > 1 && param[0].equalsIgnoreCase("mic"))
					out.add(new int[] { d.getAsJsonObject("keyboard").get("con_dev_id").getAsInt(), Integer.parseInt(param[1]) });
			}
		return out;
	}

	/**
	 * HDAMICStatusDTO body: hdaid, micid, and the mic's settings as the home's mic has them
	 * (state.json hda.mic: level (dB), mute on/off, peak, phantom value/voltage, eq limiter and
	 * bands, supress), each as kept at its place ("hda/<HDA>/mic/<mic>/eq/band/0/gain").
	 */
	static void pushMic(BaseStation bs, int hda, String mic) {
		JsonObject body = kept(bs.home(), "hda/" + hda + "/mic/" + mic + "/", bs.home().stateObject("hda").getAsJsonObject("mic").deepCopy()).getAsJsonObject();
		body.addProperty("hdaid", Integer.toString(hda));
		body.addProperty("micid", mic);
		body.addProperty("micport", mic);
		body.addProperty("customname", "Mic " + mic);
		bs.publish("tcsystem/global/hda/mic/" + hda + "/" + mic + "/", "{" + header("mic") + ",\"body\":" + body + "}", true);
	}

	/** The settings with each value as kept at its place under k (the home's when none is). */
	static JsonElement kept(Home h, String k, JsonElement e) {
		if (e.isJsonPrimitive())
			return new JsonPrimitive(h.get(k.substring(0, k.length() - 1), e.getAsString()));
		if (e.isJsonArray())
			for (int i = 0; i < e.getAsJsonArray().size(); i++)
				e.getAsJsonArray().set(i, kept(h, k + i + "/", e.getAsJsonArray().get(i)));
		else
			for (String n : new ArrayList<>(e.getAsJsonObject().keySet()))
				e.getAsJsonObject().add(n, kept(h, k + n + "/", e.getAsJsonObject().get(n)));
		return e;
	}

	/** True when the home's mic has a setting at this place ("eq/band/4/qfactor"). */
	static boolean hasMicSetting(Home h, String path) {
		JsonElement e = h.stateObject("hda").get("mic");
		for (String p : path.split("/"))
			e = e == null || e.isJsonPrimitive() ? null : e.isJsonObject() ? e.getAsJsonObject().get(p)
					: p.matches("\\d+") && Integer.parseInt(p) < e.getAsJsonArray().size() ? e.getAsJsonArray().get(Integer.parseInt(p)) : null;
		return e != null && e.isJsonPrimitive();
	}

	// --- HDA system (module/hda: volume, room EQ, announcements, status; state.json "hda") ---

	/**
	 * The HDA units of the home (state.json hda.units: zones, inputs, amplifiers) and their
	 * announcements (hda.announces). Each zone's live values are kept as "hda/<unit>/zone/<index>/
	 * <key>" (defaults from state.json) and published, retained, on tcsystem/global/hda/zone/<unit>/
	 * <index>/ (HDAZoneStatusDTO) whenever they change; inputs on tcsystem/global/hda/input/<unit>/
	 * <port>/, amplifiers on tcsystem/global/hda/ampstatus/<unit>/<zone>/.
	 */
	static void registerHdaSystem(BaseStation bs) {
		// HDAInputStatusModule reqZoneList (314), HDAVolumeModule zone choice (328): 307 [count LE32]
		// per zone [room LE32][name length LE16][name][HDA ID LE32][zone index].
		bs.handle(314, c -> Command.Reply.of(307, hdaZoneList(c.home())));
		bs.handle(328, c -> Command.Reply.of(307, hdaZoneList(c.home())));
		// reqInputList (315): 316 [count LE32] per input [name 32][label 32][id 32][MAC 6][mic][port]
		// [HDA ID LE32][input type 32][connected][audio sensing], as getInputInfoList hands them to
		// HDAInputStatusDTO (the byte after the mic flag is its port, the int its HDA ID).
		bs.handle(315, c -> {
			List<JsonObject[]> in = hdaInputs(c.home());
			Bytes.Out o = new Bytes.Out().le32(in.size());
			for (JsonObject[] ui : in) {
				JsonObject u = ui[0], i = ui[1];
				o.fixed(str(i, "name"), 32).fixed(str(i, "label"), 32).fixed(str(i, "id"), 32).bytes(mac(str(u, "mac")))
						.u8(i.get("mic").getAsInt()).u8(i.get("port").getAsInt()).le32(u.get("id").getAsInt())
						.fixed(str(i, "type"), 32).u8(i.get("connect").getAsInt()).u8(i.get("sensing").getAsInt());
			}
			return Command.Reply.of(316, o);
		});
		// reqInputInfo (304): 305 [count LE32] per input [HDA ID LE32][port][name 64].
		bs.handle(304, c -> {
			List<JsonObject[]> in = hdaInputs(c.home());
			Bytes.Out o = new Bytes.Out().le32(in.size());
			for (JsonObject[] ui : in)
				o.le32(ui[0].get("id").getAsInt()).u8(ui[1].get("port").getAsInt()).fixed(str(ui[1], "label"), 64);
			return Command.Reply.of(305, o);
		});
		// HDAVolumeModule sendSetZoneInfo (306): the mixer's input for the chosen zones.
		bs.handle(306, AudioHandlers::setHdaInput);
		// reqAmpList (319): 320 [count LE32] per unit [HDA ID LE32][name 32][MAC 6][count LE16] per
		// amplifier [zone LE32][left name 32][left thermal][left peak][right name 32][right thermal]
		// [right peak] (0 normal).
		bs.handle(319, c -> {
			JsonArray units = hdaUnits(c.home());
			Bytes.Out o = new Bytes.Out().le32(units.size());
			for (JsonElement e : units) {
				JsonObject u = e.getAsJsonObject();
				JsonArray amps = u.getAsJsonArray("amps");
				o.le32(u.get("id").getAsInt()).fixed(str(u, "name"), 32).bytes(mac(str(u, "mac"))).le16(amps.size());
				for (JsonElement a : amps) {
					String k = "hda/" + u.get("id").getAsInt() + "/amp/" + a.getAsJsonObject().get("zone").getAsInt() + "/";
					o.le32(a.getAsJsonObject().get("zone").getAsInt()).fixed(str(a.getAsJsonObject(), "left"), 32)
							.u8(fault(c.home(), k, a, "leftthermal")).u8(fault(c.home(), k, a, "leftpeak"))
							.fixed(str(a.getAsJsonObject(), "right"), 32).u8(fault(c.home(), k, a, "rightthermal"))
							.u8(fault(c.home(), k, a, "rightpeak"));
				}
			}
			return Command.Reply.of(320, o);
		});
		// HDAAnnounceModule (308): 309 [count LE32] per announcement [id LE16][event type][ducking
		// type][action status][title 32][ducking ID LE32][mic HDA LE32][mic port][mic 2 HDA LE32
		// (-1 none)][mic 2 port][sound ID LE32][duration LE32][volume reduction LE32][input name 32]
		// [mic 2 input name 32][zone count LE16] per zone [room LE32][HDA LE32][zone LE32][power]
		// [name 32] (getAnnounceList hands them to HDAAnnounceDTO and HDAAffectedZoneDTO in this order).
		bs.handle(308, c -> {
			JsonArray an = c.home().stateObject("hda").getAsJsonArray("announces");
			Bytes.Out o = new Bytes.Out().le32(an.size());
			for (JsonElement e : an)
				o.bytes(announce(c.home(), e.getAsJsonObject()));
			return Command.Reply.of(309, o);
		});
		// HDAAnnounceListAdapter, a ducking event's row (326 [id LE32]): 327 with the announcement
		// as 309 has it (getAnnounceInfo); an unknown announcement is refused.
		bs.handle(326, c -> {
			JsonObject a = announceById(c.home(), c.le32(0));
			return a == null ? Command.Reply.nack() : Command.Reply.of(327, announce(c.home(), a));
		});
		// sendCMDStartAnnounce (310): [id LE16] and, when zones were chosen, [count LE16] per zone
		// [HDA LE32][zone]. The zones (else the announcement's own) are powered on and the
		// announcement plays (action status 1, pushed on tcsystem/global/hda/announce/<id>/);
		// 311 accepts with where it plays, an unknown announcement is refused.
		bs.handle(310, c -> {
			int id = c.le16(0);
			JsonObject a = announceById(c.home(), id);
			if (a == null)
				return Command.Reply.nack();
			List<int[]> zones = new ArrayList<>();
			if (c.payload.length >= 4)
				for (int i = 0, n = c.le16(2); i < n; i++)
					zones.add(new int[] { c.le32(4 + 5 * i), c.payload[8 + 5 * i] & 0xff });
			else
				for (JsonElement z : a.getAsJsonArray("zones"))
					zones.add(new int[] { z.getAsJsonArray().get(0).getAsInt(), z.getAsJsonArray().get(1).getAsInt() });
			StringBuilder played = new StringBuilder();
			for (int[] z : zones) {
				c.home().set("hda/" + z[0] + "/zone/" + z[1] + "/power", "on");
				pushHdaZone(c.bs, z[0], z[1]);
				played.append(z[0]).append('/').append(z[1]).append(' ');
			}
			c.home().set("hda/announce/" + id + "/status", 1);
			c.home().set("hda/announce/" + id + "/zones", played.toString().trim());
			pushAnnounce(c.bs, a);
			c.bs.log("hda: announcement " + id + " plays in " + played);
			// 311 [id LE16][sound HDA LE32][port][ducking HDA LE32 (-1 none)][port][zone count LE16]
			// per zone [HDA LE32][zone]; the sound is the announcement's input, the home's HDA mic
			// of that name where there is one (HDAVolumeModule listens on its mic topic)
			List<int[]> mic = hdaMics(c.home(), str(a, "input"));
			int[] src = mic.isEmpty() ? new int[] { zones.isEmpty() ? 0 : zones.get(0)[0], 0 } : mic.get(0);
			Bytes.Out o = new Bytes.Out().le16(id).le32(src[0]).u8(src[1]).le32(-1).u8(0).le16(zones.size());
			for (int[] z : zones)
				o.le32(z[0]).u8(z[1]);
			return Command.Reply.of(311, o);
		});
		// the event page's End (312 [id LE16]): the announcement ends (action status 0, pushed).
		bs.handle(312, c -> {
			JsonObject a = announceById(c.home(), c.le16(0));
			if (a == null)
				return Command.Reply.nack();
			c.home().set("hda/announce/" + c.le16(0) + "/status", 0);
			pushAnnounce(c.bs, a);
			return Command.Reply.ack();
		});
		// the list's End All Ducking Events (323 [LE32 1: all]): each ducking event (type 1) that
		// plays ends (action status 0, pushed as 312 does); answers 300, the HDA ACK (no payload read)
		bs.handle(323, c -> {
			for (JsonElement e : c.home().stateObject("hda").getAsJsonArray("announces")) {
				JsonObject a = e.getAsJsonObject();
				int id = a.get("id").getAsInt();
				if (a.get("type").getAsInt() == 1 && c.home().getInt("hda/announce/" + id + "/status", 0) == 1) {
					c.home().set("hda/announce/" + id + "/status", 0);
					pushAnnounce(c.bs, a);
				}
			}
			return Command.Reply.of(300, new byte[0]);
		});
		// sendCMDreqSetZonesPower (322): [count LE32] per zone [HDA LE32][zone LE32][power].
		bs.handle(322, c -> {
			for (int i = 0, n = c.payload.length >= 4 ? c.le32(0) : 0; i < n; i++) {
				int hda = c.le32(4 + 9 * i), zone = c.le32(8 + 9 * i);
				if (hdaZone(c.home(), hda, zone) == null)
					return Command.Reply.nack();
				c.home().set("hda/" + hda + "/zone/" + zone + "/power", c.payload[12 + 9 * i] != 0 ? "on" : "off");
				pushHdaZone(c.bs, hda, zone);
			}
			return Command.Reply.ack();
		});
		// setMuteAllZone (324): [1 mute / 0 unmute LE32], every zone of every unit.
		bs.handle(324, c -> {
			String mute = c.le32(0) != 0 ? "on" : "off";
			for (JsonElement e : hdaUnits(c.home()))
				for (JsonElement z : e.getAsJsonObject().getAsJsonArray("zones")) {
					int hda = e.getAsJsonObject().get("id").getAsInt(), zone = z.getAsJsonObject().get("index").getAsInt();
					c.home().set("hda/" + hda + "/zone/" + zone + "/mute", mute);
					pushHdaZone(c.bs, hda, zone);
				}
			return Command.Reply.ack();
		});
		// sendCMDreqMultiZonesMute (330): [1 mute / 0 unmute (HDAVolumeModule.setMuteDisplayedZone
		// sends 0 when all its zones are muted)][HDA count LE32] per HDA [ID LE32][zone count LE32]
		// [zone index LE32 ...].
		bs.handle(330, c -> {
			String mute = c.payload[0] != 0 ? "on" : "off";
			int pos = 5;
			for (int i = 0, n = c.le32(1); i < n; i++) {
				int hda = c.le32(pos), m = c.le32(pos + 4);
				pos += 8;
				for (int k = 0; k < m; k++, pos += 4) {
					c.home().set("hda/" + hda + "/zone/" + c.le32(pos) + "/mute", mute);
					pushHdaZone(c.bs, hda, c.le32(pos));
				}
			}
			return Command.Reply.ack();
		});
	}

	/**
	 * A button whose macro the base station plays as a special jump: the trigger names a device
	 * with a hard button of that ID whose macro is a jump (type 4) with its option (j_type: the
	 * HDA's 0x60-0x67, LG lights 0x41 and LG scenes 0x42, ...). The panel gets start action,
	 * CMD_ACTION_JUMP [4][option][target][page] (the HDA's: [HDA ID][zone]) and end action
	 * (TCCore.ActionJump_Remote opens the option's module); null when it is no such button.
	 */
	static Command.Reply jump(Command c, int dev, int hbtn) throws Exception {
		JsonObject d = c.home().device(RemoteHandlers.roomOf(c.home(), dev), dev);
		if (d == null || !d.has("hard_btns"))
			return null;
		for (JsonElement e : d.getAsJsonArray("hard_btns")) {
			JsonObject b = e.getAsJsonObject();
			if (b.get("hbtn_id").getAsInt() != hbtn)
				continue;
			for (JsonElement me : b.getAsJsonArray("macro")) {
				JsonObject m = me.getAsJsonObject();
				int opt = m.get("j_type").getAsInt();
				if (m.get("type").getAsInt() != 4)
					continue;
				c.send(Command.Reply.of(2011, new byte[0]));
				c.send(Command.Reply.of(2015, new Bytes.Out().u8(4).u8(opt).le32(m.get("target").getAsInt()).le32(m.get("page_id").getAsInt())));
				c.bs.log("macro: button " + hbtn + " of device " + dev + " jumps 0x" + Integer.toHexString(opt));
				return Command.Reply.of(2012, new byte[0]);
			}
		}
		return null;
	}

	static JsonArray hdaUnits(Home h) {
		return h.stateObject("hda").getAsJsonArray("units");
	}

	static JsonObject hdaZone(Home h, int hda, int zone) {
		for (JsonElement e : hdaUnits(h))
			if (e.getAsJsonObject().get("id").getAsInt() == hda)
				for (JsonElement z : e.getAsJsonObject().getAsJsonArray("zones"))
					if (z.getAsJsonObject().get("index").getAsInt() == zone)
						return z.getAsJsonObject();
		return null;
	}

	/** [unit, input] of every input of every unit. */
	static List<JsonObject[]> hdaInputs(Home h) {
		List<JsonObject[]> out = new ArrayList<>();
		for (JsonElement e : hdaUnits(h))
			for (JsonElement i : e.getAsJsonObject().getAsJsonArray("inputs"))
				out.add(new JsonObject[] { e.getAsJsonObject(), i.getAsJsonObject() });
		return out;
	}

	static byte[] hdaZoneList(Home h) {
		List<byte[]> zones = new ArrayList<>();
		for (JsonElement e : hdaUnits(h))
			for (JsonElement z : e.getAsJsonObject().getAsJsonArray("zones")) {
				byte[] name = str(z.getAsJsonObject(), "name").getBytes(StandardCharsets.UTF_8);
				zones.add(new Bytes.Out().le32(z.getAsJsonObject().get("room").getAsInt()).le16(name.length).bytes(name)
						.le32(e.getAsJsonObject().get("id").getAsInt()).u8(z.getAsJsonObject().get("index").getAsInt()).toBytes());
			}
		Bytes.Out o = new Bytes.Out().le32(zones.size());
		for (byte[] z : zones)
			o.bytes(z);
		return o.toBytes();
	}

	/** A zone value: the kept one, else state.json's. */
	static String zoneValue(Home h, int hda, JsonObject zone, String key) {
		return h.get("hda/" + hda + "/zone/" + zone.get("index").getAsInt() + "/" + key, str(zone, key));
	}

	/**
	 * HDAZoneStatusDTO of the zone, retained (the modules subscribe when they open); with no type,
	 * as the app's rows of zones have none.
	 */
	static void pushHdaZone(BaseStation bs, int hda, int index) {
		JsonObject z = hdaZone(bs.home(), hda, index);
		if (z == null)
			return;
		Home h = bs.home();
		String topic = "tcsystem/global/hda/zone/" + hda + "/" + index + "/";
		JsonObject b = new JsonObject();
		b.addProperty("hdaid", Integer.toString(hda));
		b.addProperty("zoneid", Integer.toString(index));
		b.addProperty("zoneindex", Integer.toString(index));
		b.addProperty("roomid", str(z, "room"));
		b.addProperty("roomindex", Integer.toString(index));
		b.addProperty("roomname", str(z, "name"));
		b.addProperty("inputdevname", zoneValue(h, hda, z, "input"));
		for (String k : new String[] { "power", "mute", "bass", "treble", "balance", "eq", "lipsync", "stereo" })
			b.addProperty(k, zoneValue(h, hda, z, k));
		JsonObject v = new JsonObject();
		v.addProperty("level", zoneValue(h, hda, z, "volume"));
		v.addProperty("min", str(z, "min"));
		v.addProperty("max", str(z, "max"));
		v.addProperty("type", "zone");
		b.add("volume", v);
		bs.publish(topic, "{" + header(topic) + ",\"body\":" + b + "}", true);
	}

	/** All zones, inputs and amplifiers once the broker is up (retained). */
	static void pushHdaAll(BaseStation bs) {
		Home h = bs.home();
		for (JsonElement e : hdaUnits(h)) {
			JsonObject u = e.getAsJsonObject();
			int hda = u.get("id").getAsInt();
			for (JsonElement z : u.getAsJsonArray("zones"))
				pushHdaZone(bs, hda, z.getAsJsonObject().get("index").getAsInt());
			for (JsonElement i : u.getAsJsonArray("inputs")) {
				int port = i.getAsJsonObject().get("port").getAsInt();
				String topic = "tcsystem/global/hda/input/" + hda + "/" + port + "/";
				bs.publish(topic, "{" + header(topic) + ",\"body\":{\"hdaid\":\"" + hda + "\",\"inputport\":\"" + port
						+ "\",\"audiosense\":\"" + h.get("hda/" + hda + "/input/" + port + "/audio", str(i.getAsJsonObject(), "audio")) + "\"}}", true);
			}
			for (JsonElement a : u.getAsJsonArray("amps")) {
				int zone = a.getAsJsonObject().get("zone").getAsInt();
				String k = "hda/" + hda + "/amp/" + zone + "/", topic = "tcsystem/global/hda/ampstatus/" + hda + "/" + zone + "/";
				StringBuilder body = new StringBuilder("{\"hdaid\":\"" + hda + "\",\"zoneid\":\"" + zone + "\"");
				for (String f : new String[] { "leftthermal", "leftpeak", "rightthermal", "rightpeak" })
					body.append(",\"").append(f).append("\":\"")
							.append(fault(h, k, a, f) == 0 ? "normal" : f.endsWith("peak") ? "peaking" : "thermal overload").append('"');
				bs.publish(topic, "{" + header(topic) + ",\"body\":" + body + "}}", true);
			}
		}
	}

	/**
	 * The zone command of 0x12E: {"type":"set","zone":{"id":<zone index>,"ctrl":{...}}} with
	 * bass, treble, balance, lipsync.level, comp.eq (room/zone EQ), volume (level, "+" or "-"),
	 * mute (on, off, toggle), power (on, off). An unknown zone or a value that isn't a number is
	 * refused; the changed zone is pushed.
	 */
	static Command.Reply setHdaZone(Command c, int hda, JsonObject cmd) {
		int index;
		try {
			index = Integer.parseInt(str(cmd, "id"));
		} catch (NumberFormatException e) {
			return Command.Reply.nack();
		}
		JsonObject z = hdaZone(c.home(), hda, index);
		if (z == null || !cmd.has("ctrl") || !cmd.get("ctrl").isJsonObject())
			return Command.Reply.nack();
		String k = "hda/" + hda + "/zone/" + index + "/";
		try {
			for (java.util.Map.Entry<String, JsonElement> e : cmd.getAsJsonObject("ctrl").entrySet()) {
				String key = e.getKey(), v = e.getValue().getAsString();
				switch (key) {
				case "bass": case "treble": case "balance":
					c.home().set(k + key, Integer.parseInt(v));
					break;
				case "lipsync.level":
					c.home().set(k + "lipsync", Integer.parseInt(v));
					break;
				case "comp.eq":
					c.home().set(k + "eq", v);
					break;
				case "volume": {
					int vol = Integer.parseInt(zoneValue(c.home(), hda, z, "volume"));
					vol = v.equals("+") ? vol + 1 : v.equals("-") ? vol - 1 : Integer.parseInt(v);
					c.home().set(k + "volume", Math.max(z.get("min").getAsInt(), Math.min(z.get("max").getAsInt(), vol)));
					break;
				}
				case "mute":
					c.home().set(k + "mute", v.equals("toggle") ? ("on".equals(zoneValue(c.home(), hda, z, "mute")) ? "off" : "on") : v);
					break;
				case "power":
					c.home().set(k + "power", v);
					break;
				default:
					return Command.Reply.nack();
				}
			}
		} catch (NumberFormatException e) {
			return Command.Reply.nack();
		}
		c.bs.log("hda: zone " + hda + "/" + index + " " + cmd.get("ctrl"));
		pushHdaZone(c.bs, hda, index);
		return Command.Reply.ack();
	}

	/**
	 * sendSetZoneInfo (306): [zone count LE32][input port][input's HDA LE32] per zone [HDA LE32]
	 * [zone index as text, 32]. Each zone plays the input: it gets the input's label (its
	 * inputdevname), is turned on and is pushed;
	 * the app reloads the mixer on any answer. An unknown input or zone is refused.
	 */
	static Command.Reply setHdaInput(Command c) {
		int n = c.le32(0), port = c.payload.length > 4 ? c.payload[4] & 0xff : -1, inHda = c.le32(5);
		String label = null;
		for (JsonObject[] ui : hdaInputs(c.home()))
			if (ui[0].get("id").getAsInt() == inHda && ui[1].get("port").getAsInt() == port)
				label = str(ui[1], "label");
		if (label == null || c.payload.length < 9 + 36 * n)
			return Command.Reply.nack();
		for (int i = 0; i < n; i++) {
			int hda = c.le32(9 + 36 * i), index;
			try {
				index = Integer.parseInt(new String(c.payload, 13 + 36 * i, 32, StandardCharsets.UTF_8).replace("\0", "").trim());
			} catch (NumberFormatException e) {
				return Command.Reply.nack();
			}
			if (hdaZone(c.home(), hda, index) == null)
				return Command.Reply.nack();
			c.home().set("hda/" + hda + "/zone/" + index + "/input", label);
			c.home().set("hda/" + hda + "/zone/" + index + "/power", "on");
			pushHdaZone(c.bs, hda, index);
			c.bs.log("hda: zone " + hda + "/" + index + " input " + label);
		}
		return Command.Reply.ack();
	}

	static JsonObject announceById(Home h, int id) {
		for (JsonElement e : h.stateObject("hda").getAsJsonArray("announces"))
			if (e.getAsJsonObject().get("id").getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}

	static byte[] announce(Home h, JsonObject a) {
		int id = a.get("id").getAsInt();
		JsonArray zones = a.getAsJsonArray("zones");
		Bytes.Out o = new Bytes.Out().le16(id).u8(a.get("type").getAsInt()).u8(num(a, "ducking", 0))
				.u8(h.getInt("hda/announce/" + id + "/status", 0))
				.fixed(str(a, "title"), 32).le32(0).le32(0).u8(0).le32(-1).u8(0).le32(num(a, "sound", 0))
				.le32(num(a, "duration", 10)).le32(num(a, "reduction", 0))
				.fixed(str(a, "input"), 32).fixed("", 32).le16(zones.size());
		for (JsonElement z : zones) {
			int hda = z.getAsJsonArray().get(0).getAsInt(), index = z.getAsJsonArray().get(1).getAsInt();
			JsonObject zone = hdaZone(h, hda, index);
			o.le32(zone != null ? zone.get("room").getAsInt() : 0).le32(hda).le32(index)
					.u8(zone != null && "on".equals(zoneValue(h, hda, zone, "power")) ? 1 : 0).fixed(zone != null ? str(zone, "name") : "", 32);
		}
		return o.toBytes();
	}

	/**
	 * HDAAnnounceDTO body of the announcement as 309 has it, with its action status and the zones it
	 * plays in (affectedzone, named as the zones are), retained on tcsystem/global/hda/announce/<id>/.
	 */
	static void pushAnnounce(BaseStation bs, JsonObject a) {
		Home h = bs.home();
		int id = a.get("id").getAsInt();
		String topic = "tcsystem/global/hda/announce/" + id + "/";
		JsonObject b = new JsonObject();
		b.addProperty("announceid", id);
		b.addProperty("eventtype", a.get("type").getAsInt());
		b.addProperty("duckingtype", num(a, "ducking", 0));
		b.addProperty("eventname", str(a, "title"));
		b.addProperty("actionstatus", h.getInt("hda/announce/" + id + "/status", 0));
		b.addProperty("mic2hdaid", -1);
		b.addProperty("soundid", num(a, "sound", 0));
		b.addProperty("duration", num(a, "duration", 10));
		b.addProperty("volumereduction", num(a, "reduction", 0));
		b.addProperty("inputname", str(a, "input"));
		JsonArray zones = new JsonArray();
		for (String z : h.get("hda/announce/" + id + "/zones", "").split(" ")) {
			String[] p = z.split("/");
			JsonObject zone = p.length < 2 ? null : hdaZone(h, Integer.parseInt(p[0]), Integer.parseInt(p[1]));
			if (zone == null)
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("roomid", zone.get("room").getAsInt());
			o.addProperty("hdadevid", Integer.parseInt(p[0]));
			o.addProperty("hdazoneindex", Integer.parseInt(p[1]));
			o.addProperty("powerStatus", zoneValue(h, Integer.parseInt(p[0]), zone, "power"));
			o.addProperty("roomname", str(zone, "name"));
			zones.add(o);
		}
		b.add("affectedzone", zones);
		bs.publish(topic, "{" + header(topic) + ",\"body\":" + b + "}", true);
	}

	static byte[] mac(String mac) {
		byte[] b = new byte[6];
		String[] p = mac.split(":");
		for (int i = 0; i < 6 && i < p.length; i++)
			b[i] = (byte) Integer.parseInt(p[i], 16);
		return b;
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

	/**
	 * An amplifier channel's fault (leftthermal ... rightpeak) as the home keeps it under k, else as
	 * state.json's amps give it; 0 normal.
	 */
	private static int fault(Home h, String k, JsonElement amp, String f) {
		JsonElement v = amp.getAsJsonObject().get(f);
		return h.getInt(k + f, v == null ? 0 : v.getAsInt());
	}

	private static String str(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsString() : "";
	}

	/** An announcement's number (state.json hda.announces), or its default where the home has none. */
	private static int num(JsonObject o, String k, int dflt) {
		return o.has(k) ? o.get(k).getAsInt() : dflt;
	}
}
