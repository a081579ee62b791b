package stubs.bs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.guide.GuideServer;

/**
 * Command handlers of the base-station stand-in for the device remotes: button macros (2010),
 * keyboard keys (2028), favourite channels (4602-4605, 4614, 2026), the Apple TV bridge
 * (8502-8504) and the Comcast set-top control (8602). Payloads as the app's code writes them
 * (file named at each handler); state in state.json ("appletv", "comcast", "favorites") and in
 * Home's key/value map ("tv/<device>/...", "keyboard/<con dev>/...").
 *
 * A button macro or keyboard key is played like the base station plays a macro: CMD_START_ACTION
 * (2011) and CMD_END_ACTION (2012) on the same connection (TCCore.SocketCommandProc waits for the
 * end action while the start action is pending).
 *
 * The Apple TV bridge is a HomeKit accessory until paired; the pairing itself is done by a phone
 * with the setup code the app shows, which a test plays on the line port PAIRING_PORT
 * ("PAIR <eight digits>" -> "OK" or "REFUSED").
 */
final class RemoteHandlers {
	static final int CMD_MACRO_ACTION = 2010;
	static final int CMD_START_ACTION = 2011;
	static final int CMD_END_ACTION = 2012;
	static final int CMD_ACTION_JUMP = 2015;
	static final int CMD_MANUAL_FAVORITE = 2026;
	static final int CMD_KEYBOARD_ACTION = 2028;

	static final int FAVORITE_CMD_ACK = 4600;
	static final int FAVORITE_CMD_NACK = 4601;
	static final int FAVORITE_CMD_GET_DB = 4602;
	static final int FAVORITE_CMD_SET_DB = 4603;
	static final int FAVORITE_CMD_ACTION = 4604;
	static final int FAVORITE_CMD_ACCESS_FAVSVR = 4605;
	static final int FAVORITE_CMD_ACTION_WITH_CONID = 4614;

	static final int APPLE_REMOTE_ACK = 8500;
	static final int APPLE_REMOTE_NACK = 8501;
	static final int APPLE_REMOTE_GET_INFO = 8502;
	static final int APPLE_REMOTE_SET_APPLE_TV = 8503;
	static final int APPLE_REMOTE_SET_CONTROL = 8504;
	static final int APPLE_REMOTE_START_SIRI = 8505;
	static final int APPLE_REMOTE_CONTROL_ERROR = 8506;
	static final int APPLE_SIRI = 0x0B;
	static final int APPLE_POWER = 0x0C;
	static final int APPLE_FACTORY_DEFAULT = 0x63;

	static final int URC_MDSC_ACK = 8600;
	static final int URC_MDSC_NACK = 8601;
	static final int URC_MDSC_SET_CTRL = 8602;
	static final int URC_MDSC_SET_VOICE_CTRL = 8603;
	static final int COMCAST_UNABLE_TO_CONNECT = 100;
	static final int COMCAST_UNKNOWN_ERROR = 300;
	static final int COMCAST_RECORD = 0x128;
	static final int COMCAST_MIC = 0x30;

	/** The HomeKit pairing line port of the Apple TV bridge (a phone's pair-setup, played by tests). */
	static final int PAIRING_PORT = 51826;
	/** Voice (RTP) port announced in 8505/8603; the stream ends after this long without a packet. */
	static final int RTP_PORT = 20300;
	static final int RTP_QUIET_MS = 1500;
	/** The channel-guide service (HTTP; the app reaches it by its host names, see stubs/net/netns.sh). */
	static final int GUIDE_PORT = 80;

	private RemoteHandlers() {
	}

	static void register(BaseStation bs) {
		// TCCore.ActionTrigger: [trigger code LE32] = device ID << 16 | hard button ID
		// (DBParser.makeActionTrigger). The device's button with that hard button ID is played.
		// Hard button 0 of a device is its menu button: the room switches to the device and the
		// panel is sent there (2015 CMD_ACTION_JUMP [type 2 = device][option][device LE32][page
		// LE32], TCCore.ActionJump_Remote); the next sync answer (4055) names the device.
		bs.handle(CMD_MACRO_ACTION, c -> {
			int code = c.le32(0);
			int dev = code >>> 16, hbtn = code & 0xffff;
			int room = roomOf(c.home(), dev);
			if (hbtn == 0 && room > 0) {
				c.home().set("room/" + room + "/device", dev);
				c.send(Command.Reply.of(CMD_START_ACTION, new byte[0]));
				c.send(Command.Reply.of(CMD_ACTION_JUMP, new Bytes.Out().u8(2).u8(0).le32(dev).le32(0)));
				bs.log("macro: room " + room + " switched to device " + dev);
				return Command.Reply.of(CMD_END_ACTION, new byte[0]);
			}
			Command.Reply jump = AudioHandlers.jump(c, dev, hbtn);
			if (jump != null)
				return jump;
			Command.Reply volume = AudioHandlers.volumeKey(c, dev, hbtn);
			if (volume != null)
				return volume;
			JsonObject button = pageButton(c.home(), dev, hbtn);
			if (button == null) {
				bs.log("macro: no button " + hbtn + " on device " + dev);
				return Command.Reply.nack();
			}
			press(c.home(), "tv/" + dev, hbtn, button.get("name").getAsString());
			bs.log("macro: device " + dev + " " + button.get("name").getAsString() + " -> channel "
					+ c.home().get("tv/" + dev + "/channel", "") + " power " + c.home().get("tv/" + dev + "/power", "0"));
			return played(c);
		});

		// normal_device KeyboardFragment.onBtnTouch: [connected device ID LE32][key ID LE32][keyboard ID].
		bs.handle(CMD_KEYBOARD_ACTION, c -> {
			int conDev = c.le32(0), key = c.le32(4), kbd = c.payload.length > 8 ? c.payload[8] & 0xff : -1;
			String name = keyName(c.home(), conDev, kbd, key);
			if (name == null) {
				bs.log("keyboard: no key " + key + " on keyboard " + kbd + " of connected device " + conDev);
				return Command.Reply.nack();
			}
			String typed = c.home().get("keyboard/" + conDev + "/text", "");
			c.home().set("keyboard/" + conDev + "/text", name.length() == 1 ? typed + name : typed);
			c.home().set("keyboard/" + conDev + "/last", name);
			bs.log("keyboard: connected device " + conDev + " key " + name + " text '" + c.home().get("keyboard/" + conDev + "/text", "") + "'");
			return played(c);
		});

		// normal_device data/HCMComTMS.GetFavoritesData: [room LE32][device LE32] ->
		// 4600 [JSON length LE32][favourites JSON] (an empty set-up before the first SET_DB).
		bs.handle(FAVORITE_CMD_GET_DB, c -> {
			JsonObject fav = favorites(c.home(), c.le32(0), c.le32(4));
			byte[] json = fav.toString().getBytes(StandardCharsets.UTF_8);
			return Command.Reply.of(FAVORITE_CMD_ACK, new Bytes.Out().le32(json.length).bytes(json));
		});
		// HCMComTMS.SetFavoritesData: [room][device][JSON length LE32][JSON] ->
		// 4600 [length LE32]{"result":"ok","dbId":...}; a JSON the stand-in can't read -> 4601.
		bs.handle(FAVORITE_CMD_SET_DB, c -> {
			int len = c.le32(8);
			JsonObject fav;
			try {
				fav = JsonParser.parseString(new String(c.payload, 12, len, StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (RuntimeException e) {
				bs.log("favorites: bad JSON " + e);
				return Command.Reply.of(FAVORITE_CMD_NACK, new byte[0]);
			}
			String dbId = fav.has("dbId") && !fav.get("dbId").getAsString().isEmpty() ? fav.get("dbId").getAsString()
					: UUID.randomUUID().toString();
			fav.addProperty("dbId", dbId);
			JsonObject all = c.home().stateObject("favorites");
			synchronized (c.home().state) {
				all.add(c.le32(0) + "/" + c.le32(4), fav);
				c.home().state.add("favorites", all);
			}
			java.util.List<String> names = new java.util.ArrayList<>();
			for (JsonElement ch : fav.getAsJsonArray("channels"))
				// a channel by its call sign, a FavSurf entry (no call sign) by its type
				names.add(ch.getAsJsonObject().has("callSign") && !ch.getAsJsonObject().get("callSign").getAsString().isEmpty()
						? ch.getAsJsonObject().get("callSign").getAsString() : ch.getAsJsonObject().get("type").getAsString());
			bs.log("favorites: room " + c.le32(0) + " device " + c.le32(4) + " saved " + names.size() + " channels " + names);
			JsonObject r = new JsonObject();
			r.addProperty("result", "ok");
			r.addProperty("dbId", dbId);
			byte[] b = r.toString().getBytes(StandardCharsets.UTF_8);
			return Command.Reply.of(FAVORITE_CMD_ACK, new Bytes.Out().le32(b.length).bytes(b));
		});
		// HCMComTMS.SetFavoritesActionDown: [room][device][length LE16][channel]: tune the device.
		bs.handle(FAVORITE_CMD_ACTION, c -> {
			int dev = c.le32(4), len = c.le16(8);
			String channel = new String(c.payload, 10, Math.min(len, c.payload.length - 10), StandardCharsets.UTF_8);
			if (channel.isEmpty())
				return Command.Reply.nack();
			c.home().set("tv/" + dev + "/channel", channel);
			bs.log("favorites: device " + dev + " tuned to " + channel);
			return played(c);
		});
		// HCMComTMS.SetFavoritesActionDownWithConnectedDeviceId: [connected device][length LE16][channel].
		bs.handle(FAVORITE_CMD_ACTION_WITH_CONID, c -> {
			int len = c.le16(4);
			String channel = new String(c.payload, 6, Math.min(len, c.payload.length - 6), StandardCharsets.UTF_8);
			if (channel.isEmpty())
				return Command.Reply.nack();
			c.home().set("condev/" + c.le32(0) + "/channel", channel);
			bs.log("favorites: connected device " + c.le32(0) + " tuned to " + channel);
			return played(c);
		});
		// HCMComTMS.SetManualFavoritesActionDown: [device LE16][favourite index LE16][room LE32].
		bs.handle(CMD_MANUAL_FAVORITE, c -> {
			c.home().set("tv/" + c.le16(0) + "/favorite", c.le16(2));
			bs.log("favorites: device " + c.le16(0) + " manual favourite " + c.le16(2));
			return played(c);
		});
		// MainFavorites.setAccessFavServer: once a day the base station refreshes the line-ups.
		bs.handle(FAVORITE_CMD_ACCESS_FAVSVR, c -> {
			c.home().set("favorites/refreshed", java.time.LocalDate.now().toString());
			return Command.Reply.of(FAVORITE_CMD_ACK, new byte[0]);
		});

		registerAppleTv(bs);
		registerComcast(bs);
		startPairingLine(bs);
		// the channel-guide service the favourites' line-up set-up reads (stubs/guide)
		try {
			new GuideServer(bs.m_homeDir).start(bs.address(), GUIDE_PORT);
		} catch (Exception e) {
			bs.log("guide service: " + e);
		}
	}

	/** The start and end action of a played macro; the app closes the connection after the end. */
	private static Command.Reply played(Command c) throws Exception {
		c.send(Command.Reply.of(CMD_START_ACTION, new byte[0]));
		return Command.Reply.of(CMD_END_ACTION, new byte[0]);
	}

	// ---------------------------------------------------------------------------------------
	// Apple TV (module/appletv AppleTvMainModule): [connected device LE32][byte][model LE32]
	// ---------------------------------------------------------------------------------------

	private static void registerAppleTv(BaseStation bs) {
		// requestGetInfo: byte = info type. 1 (add accessory): unpaired -> [1][0][setup code LE32]
		// [payload length LE16][setup payload] (AppleTvParser.parseQrCode), paired -> [1][1][id LE32]
		// [name length LE16][name] of the chosen Apple TV (parseInfo). 2 (list): [2][count LE16]
		// then [id LE32][name length LE16][name] each (parseTvList); unpaired -> 8506.
		bs.handle(APPLE_REMOTE_GET_INFO, c -> {
			JsonObject tv = c.home().stateObject("appletv");
			int type = c.payload.length > 4 ? c.payload[4] : 0;
			synchronized (c.home().state) {
				boolean paired = tv.get("paired").getAsBoolean();
				if (type == 1 && !paired) {
					byte[] p = tv.get("setup_payload").getAsString().getBytes(StandardCharsets.UTF_8);
					return Command.Reply.of(APPLE_REMOTE_ACK, new Bytes.Out().u8(1).u8(0)
							.le32(tv.get("setup_code").getAsInt()).le16(p.length).bytes(p));
				}
				if (type == 1) {
					JsonObject sel = appleTv(tv, tv.get("selected").getAsInt());
					byte[] n = (sel == null ? "" : sel.get("name").getAsString()).getBytes(StandardCharsets.UTF_8);
					return Command.Reply.of(APPLE_REMOTE_ACK, new Bytes.Out().u8(1).u8(1)
							.le32(sel == null ? 0 : sel.get("id").getAsInt()).le16(n.length).bytes(n));
				}
				if (type == 2 && paired) {
					JsonArray tvs = tv.getAsJsonArray("tvs");
					Bytes.Out o = new Bytes.Out().u8(2).le16(tvs.size());
					for (JsonElement e : tvs) {
						byte[] n = e.getAsJsonObject().get("name").getAsString().getBytes(StandardCharsets.UTF_8);
						o.le32(e.getAsJsonObject().get("id").getAsInt()).le16(n.length).bytes(n);
					}
					return Command.Reply.of(APPLE_REMOTE_ACK, o);
				}
			}
			return Command.Reply.of(type == 2 ? APPLE_REMOTE_CONTROL_ERROR : APPLE_REMOTE_NACK, new byte[0]);
		});
		// requestSetAppleTv: [connected device][Apple TV ID LE32][model] -> ACK, or NACK for an
		// Apple TV the bridge doesn't see.
		bs.handle(APPLE_REMOTE_SET_APPLE_TV, c -> {
			JsonObject tv = c.home().stateObject("appletv");
			synchronized (c.home().state) {
				if (!tv.get("paired").getAsBoolean() || appleTv(tv, c.le32(4)) == null)
					return Command.Reply.of(APPLE_REMOTE_NACK, new byte[0]);
				tv.addProperty("selected", c.le32(4));
			}
			bs.log("appletv: controls Apple TV " + c.le32(4));
			return Command.Reply.of(APPLE_REMOTE_ACK, new byte[0]);
		});
		// requestSetControl: byte = AppleTvProtocol.Control. Unpaired or no Apple TV chosen ->
		// 8506 (the app asks for the accessory again). Keys -> ACK; power toggles; Siri -> start
		// action, 8505 [RTP port LE16][encode type][channel][bit rate][sample rate LE16][frame size
		// LE16] (RtpAudioParser), end action once the voice stream stops; factory default unpairs
		// the bridge -> start and end action (the app clears its Apple TV on the end action).
		bs.handle(APPLE_REMOTE_SET_CONTROL, c -> {
			JsonObject tv = c.home().stateObject("appletv");
			int control = c.payload.length > 4 ? c.payload[4] & 0xff : 0;
			synchronized (c.home().state) {
				if (control == APPLE_FACTORY_DEFAULT) {
					tv.addProperty("paired", false);
					tv.addProperty("selected", 0);
					tv.addProperty("setup_code", 10000000 + (int) (Math.random() * 89999999));
					bs.log("appletv: HomeKit pairing removed");
					return played(c);
				}
				JsonObject sel = appleTv(tv, tv.get("selected").getAsInt());
				if (!tv.get("paired").getAsBoolean() || sel == null)
					return Command.Reply.of(APPLE_REMOTE_CONTROL_ERROR, new byte[0]);
				if (control == APPLE_POWER)
					sel.addProperty("power", !(sel.has("power") && sel.get("power").getAsBoolean()));
				sel.addProperty("last_control", control);
				bs.log("appletv: " + sel.get("name").getAsString() + " control 0x" + Integer.toHexString(control));
			}
			if (control == APPLE_SIRI) {
				c.send(Command.Reply.of(CMD_START_ACTION, new byte[0]));
				return voice(c, APPLE_REMOTE_START_SIRI, "appletv");
			}
			return Command.Reply.of(APPLE_REMOTE_ACK, new byte[0]);
		});
	}

	private static JsonObject appleTv(JsonObject tv, int id) {
		for (JsonElement e : tv.getAsJsonArray("tvs"))
			if (e.getAsJsonObject().get("id").getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}

	/**
	 * Announces the voice stream (cmd = 8505 / 8603 with the RTP parameters), receives it until it
	 * stops, then ends the action. Returns the end action.
	 */
	private static Command.Reply voice(Command c, int cmd, String who) throws Exception {
		try (DatagramSocket s = new DatagramSocket(RTP_PORT, InetAddress.getByName(c.bs.address()))) {
			s.setSoTimeout(RTP_QUIET_MS);
			// Opus (encode type 2), mono, 16 kbit/s, 16 kHz, 20 ms frames
			c.send(Command.Reply.of(cmd, new Bytes.Out().le16(RTP_PORT).u8(2).u8(1).u8(16).le16(16000).le16(320)));
			int packets = 0, bytes = 0;
			long end = System.currentTimeMillis() + 15000;
			byte[] buf = new byte[2048];
			while (System.currentTimeMillis() < end) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try {
					s.receive(p);
				} catch (SocketTimeoutException e) {
					break;
				}
				// RTP version 2
				if (p.getLength() > 12 && (buf[0] & 0xc0) == 0x80) {
					packets++;
					bytes += p.getLength() - 12;
				}
			}
			c.home().set(who + "/voice/packets", packets);
			c.bs.log(who + ": voice stream ended, " + packets + " RTP packets, " + bytes + " payload bytes");
		}
		return Command.Reply.of(CMD_END_ACTION, new byte[0]);
	}

	/** The phone side of HomeKit pairing: "PAIR <setup code>" pairs the bridge when the code matches. */
	private static void startPairingLine(BaseStation bs) {
		Thread t = new Thread(() -> {
			try (ServerSocket server = new ServerSocket(PAIRING_PORT, 4, InetAddress.getByName(bs.address()))) {
				while (true) {
					try (Socket s = server.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
						Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
						String line = in.readLine();
						String answer = "REFUSED";
						if (line != null && line.startsWith("PAIR ") && bs.home() != null) {
							JsonObject tv = bs.home().stateObject("appletv");
							synchronized (bs.home().state) {
								String code = String.format("%08d", tv.get("setup_code").getAsInt());
								if (!tv.get("paired").getAsBoolean() && code.equals(line.substring(5).replace("-", "").trim())) {
									tv.addProperty("paired", true);
									answer = "OK";
								}
							}
						}
						bs.log("appletv: pairing " + line + " -> " + answer);
						out.write(answer + "\n");
						out.flush();
					} catch (Exception e) {
						bs.log("appletv pairing: " + e);
					}
				}
			} catch (Exception e) {
				bs.log("appletv pairing line: " + e);
			}
		}, "bs-homekit-pairing");
		t.setDaemon(true);
		t.start();
	}

	// ---------------------------------------------------------------------------------------
	// Comcast (module/comcast ComcastMainModule.requestMdscSetControl): [connected device LE32]
	// [model LE32][control LE16][0 x4]
	// ---------------------------------------------------------------------------------------

	private static void registerComcast(BaseStation bs) {
		// The box of the connected device: unknown or offline -> 8601 [100 LE32][length LE16][text]
		// (ComcastParser.parseError; the app shows "Unable to Connect"); a control the box can't do
		// -> 8601 [300][..]; keys change the box's channel; MIC -> start action, 8603 with the RTP
		// parameters, end action once the voice stream stops; else 8600.
		bs.handle(URC_MDSC_SET_CTRL, c -> {
			int conDev = c.le32(0), control = c.le16(8);
			JsonObject boxes = c.home().stateObject("comcast");
			synchronized (c.home().state) {
				JsonObject box = boxes.has(Integer.toString(conDev)) ? boxes.getAsJsonObject(Integer.toString(conDev)) : null;
				if (box == null || !box.get("online").getAsBoolean())
					return comcastError(COMCAST_UNABLE_TO_CONNECT, "The set-top box does not answer.");
				if (control == COMCAST_RECORD && !box.get("dvr").getAsBoolean())
					return comcastError(COMCAST_UNKNOWN_ERROR, "Recording is not available on this set-top box.");
				comcastKey(box, control);
				bs.log("comcast: box " + conDev + " control 0x" + Integer.toHexString(control) + " channel " + box.get("channel").getAsString());
			}
			if (control == COMCAST_MIC) {
				c.send(Command.Reply.of(CMD_START_ACTION, new byte[0]));
				return voice(c, URC_MDSC_SET_VOICE_CTRL, "comcast");
			}
			return Command.Reply.of(URC_MDSC_ACK, new byte[0]);
		});
	}

	private static Command.Reply comcastError(int code, String text) {
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		return Command.Reply.of(URC_MDSC_NACK, new Bytes.Out().le32(code).le16(t.length).bytes(t));
	}

	/** Digits (0x150-0x159) are typed into the channel entry, SELECT tunes it, CH+/CH-/PREV step. */
	private static void comcastKey(JsonObject box, int control) {
		String channel = box.get("channel").getAsString();
		String entry = box.has("entry") ? box.get("entry").getAsString() : "";
		if (control >= 0x150 && control <= 0x159) {
			entry += (char) ('0' + control - 0x150);
			if (entry.length() == 3) {
				box.addProperty("previous", channel);
				channel = entry;
				entry = "";
			}
		} else if (control == 0x144 && !entry.isEmpty()) {
			box.addProperty("previous", channel);
			channel = entry;
			entry = "";
		} else if (control == 0x117 || control == 0x118) {
			box.addProperty("previous", channel);
			channel = Integer.toString(Math.max(1, Integer.parseInt(channel) + (control == 0x117 ? 1 : -1)));
		} else if (control == 0x116 && box.has("previous")) {
			String prev = box.get("previous").getAsString();
			box.addProperty("previous", channel);
			channel = prev;
		}
		box.addProperty("channel", channel);
		box.addProperty("entry", entry);
		box.addProperty("last_control", control);
	}

	// ---------------------------------------------------------------------------------------
	// the sample home
	// ---------------------------------------------------------------------------------------

	/** The room a device is in, or 0. */
	static int roomOf(Home h, int deviceId) {
		for (JsonObject room : h.rooms())
			for (JsonElement d : room.getAsJsonArray("devices")) {
				JsonObject dev = d.getAsJsonObject().getAsJsonObject("obj");
				if (dev != null && dev.get("id").getAsInt() == deviceId)
					return room.get("id").getAsInt();
			}
		return 0;
	}

	/** The page button of a device (any room) with this hard button ID, or null. */
	static JsonObject pageButton(Home h, int deviceId, int hbtn) {
		for (JsonObject room : h.rooms())
			for (JsonElement d : room.getAsJsonArray("devices")) {
				JsonObject dev = d.getAsJsonObject().getAsJsonObject("obj");
				if (dev == null || dev.get("id").getAsInt() != deviceId || !dev.has("pages"))
					continue;
				for (JsonElement p : dev.getAsJsonArray("pages"))
					for (JsonElement b : p.getAsJsonObject().getAsJsonArray("buttons"))
						if (b.getAsJsonObject().get("hbtn_id").getAsInt() == hbtn)
							return b.getAsJsonObject();
			}
		return null;
	}

	/** What an IR device does with a pressed button: power, digits, channel up/down. */
	private static void press(Home h, String dev, int hbtn, String name) {
		String channel = h.get(dev + "/channel", "2"), entry = h.get(dev + "/entry", "");
		if (hbtn >= 336 && hbtn <= 345) {
			entry += (char) ('0' + hbtn - 336);
		} else if (hbtn == 348 && !entry.isEmpty()) {
			channel = entry;
			entry = "";
		} else if (hbtn == 279 || hbtn == 280) {
			channel = Integer.toString(Math.max(1, Integer.parseInt(channel) + (hbtn == 279 ? 1 : -1)));
		} else if (name.equalsIgnoreCase("power")) {
			h.set(dev + "/power", h.get(dev + "/power", "0").equals("1") ? "0" : "1");
		}
		if (entry.length() >= 3) {
			channel = entry;
			entry = "";
		}
		h.set(dev + "/channel", channel);
		h.set(dev + "/entry", entry);
		h.set(dev + "/last", name);
	}

	/** The name of a key of a connected device's keyboard, or null. */
	private static String keyName(Home h, int conDev, int kbd, int key) {
		for (JsonElement e : h.core.getAsJsonObject("data").getAsJsonArray("con_devs")) {
			JsonObject cd = e.getAsJsonObject();
			if (cd.get("id").getAsInt() != conDev)
				continue;
			for (JsonElement k : cd.getAsJsonObject("obj").getAsJsonArray("keyboards")) {
				if (k.getAsJsonObject().get("id").getAsInt() != kbd)
					continue;
				for (JsonElement item : k.getAsJsonObject().getAsJsonArray("items"))
					if (item.getAsJsonObject().get("id").getAsInt() == key)
						return item.getAsJsonObject().get("name").getAsString();
			}
		}
		return null;
	}

	/** The favourites of a room's device; an empty set-up (no region yet) before the first save. */
	private static JsonObject favorites(Home h, int room, int dev) {
		JsonObject all = h.stateObject("favorites");
		synchronized (h.state) {
			if (all.has(room + "/" + dev))
				return all.getAsJsonObject(room + "/" + dev);
		}
		JsonObject fav = new JsonObject();
		fav.addProperty("dbId", "");
		JsonObject region = new JsonObject();
		region.addProperty("country", "");
		region.addProperty("postalCode", "");
		fav.add("region", region);
		fav.addProperty("lineupId", "");
		fav.add("channels", new JsonArray());
		return fav;
	}
}
