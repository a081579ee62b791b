package stubs.bs;

import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Command handlers of the base-station stand-in for what the app sends while it starts up:
 * authorisation and the time, sync, sun and weather queries. Payloads as the app's code reads
 * them (file and method named at each handler). State comes from Home (state.json and what
 * commands changed since).
 */
final class LaunchHandlers {
	static final int REQ_AUTH = 5001;
	static final int CHECK_VALID_AUTH_ID = 5003;
	static final int VALID_AUTH_ID = 5004;
	static final int INVALID_AUTH_ID = 5005;
	static final int AUTH_LOGOUT = 5006;
	static final int AUTH_ACK = 5098;
	static final int AUTH_NACK = 5099;
	static final int REQUEST_VERSION = 4040;
	static final int RESPONSE_VERSION = 4041;
	static final int GET_TIME = 4054;
	static final int GET_SYNC_INFO = 4055;
	static final int GET_SUNRISE_SUNSET = 4057;
	static final int GET_DEV_OPT_INFO = 4061;
	static final int GET_WEATHER = 4064;
	static final int SET_SYNC_NOWPLAYING = 4067;
	static final int GET_FORECAST = 4081;
	static final int GET_IANA_TIMEZONE = 4090;

	private LaunchHandlers() {
	}

	static void register(BaseStation bs) {
		// TCCore.5 CheckAuth: [client ID LE32][MAC 6] -> 5098 [auth ID LE16] (TCCore.12
		// ProcessAuthAck takes a 2-byte payload as the granted ID), or 5099 [reason]
		// (TCCore.13 ShowAuthNackMsg shows the text of the reason byte).
		bs.handle(REQ_AUTH, c -> {
			int clientId = c.le32(0);
			if (bs.m_refuseAuthReason >= 0)
				return Command.Reply.of(AUTH_NACK, new byte[] { (byte) bs.m_refuseAuthReason });
			if (c.home().profile(clientId) == null) {
				bs.log("auth: no profile for client " + clientId);
				// 1: not programmed to operate with this device
				return Command.Reply.of(AUTH_NACK, new byte[] { 1 });
			}
			int authId = bs.newAuthId(clientId);
			bs.log("auth: client " + clientId + " -> auth ID " + authId);
			return Command.Reply.of(AUTH_ACK, new Bytes.Out().le16(authId));
		});
		// TCCore.8: 5004 carries the valid auth ID (ByteToInt), 5005 says it is not valid.
		bs.handle(CHECK_VALID_AUTH_ID, c -> c.authId >= 0 && bs.m_sessions.containsKey(c.authId)
				? Command.Reply.of(VALID_AUTH_ID, new Bytes.Out().le32(c.authId))
				: Command.Reply.of(INVALID_AUTH_ID, new byte[0]));
		bs.handle(AUTH_LOGOUT, c -> {
			if (c.authId >= 0)
				bs.m_sessions.remove(c.authId);
			return Command.Reply.ack();
		});

		// common/protocol CommonProtocol.requestBaseStationVersion ("BS.exe") -> 4041, read by
		// CommonParser.parseBaseStationVersion: [?][major LE32][minor LE32][build LE32 = b1 << 16 | b2].
		bs.handle(REQUEST_VERSION, c -> {
			JsonObject v = c.home().stateObject("version");
			int b1 = v.has("build1") ? v.get("build1").getAsInt() : 0;
			int b2 = v.has("build2") ? v.get("build2").getAsInt() : 0;
			return Command.Reply.of(RESPONSE_VERSION, new Bytes.Out().le32(0)
					.le32(v.has("major") ? v.get("major").getAsInt() : 0)
					.le32(v.has("minor") ? v.get("minor").getAsInt() : 0).le32((b1 << 16) | b2));
		});

		// TCCore.25 SetSyncTime: time record, bias, standard date, standard bias, daylight date,
		// daylight bias (LE32 minutes, UTC = local + bias), daylight flag byte.
		bs.handle(GET_TIME, c -> {
			ZoneId zone = zone(c.home());
			ZonedDateTime now = ZonedDateTime.now(bs.clock().withZone(zone));
			TimeZone tz = TimeZone.getTimeZone(zone);
			Bytes.Out o = time(new Bytes.Out(), now);
			o.le32(-tz.getRawOffset() / 60000);
			o.bytes(new byte[16]).le32(0);
			o.bytes(new byte[16]).le32(tz.useDaylightTime() ? -tz.getDSTSavings() / 60000 : 0);
			o.u8(tz.inDaylightTime(java.util.Date.from(now.toInstant())) ? 1 : 0);
			return Command.Reply.of(GET_TIME, o);
		});

		// TCCore.22 DoSyncDevice: [room ID LE32] -> [time 16][device ID LE32][is synced 1],
		// the device the room plays now (set by 4067 or state.json "rooms").
		bs.handle(GET_SYNC_INFO, c -> {
			int room = c.le32(0);
			Bytes.Out o = time(new Bytes.Out(), ZonedDateTime.now(bs.clock().withZone(zone(c.home()))));
			o.le32(c.home().getInt("room/" + room + "/device", roomState(c.home(), room, "device")));
			o.u8(c.home().getInt("room/" + room + "/synced", roomState(c.home(), room, "synced")));
			return Command.Reply.of(GET_SYNC_INFO, o);
		});
		// TCCore.8 RunMetaDevice: [room ID LE32][device ID LE32]; the room now plays the device.
		bs.handle(SET_SYNC_NOWPLAYING, c -> {
			c.home().set("room/" + c.le32(0) + "/device", c.le32(4));
			return Command.Reply.ack();
		});

		// TCCore.GetDeviceOption: [room ID LE32][device ID LE32] -> [synced][DMS source][linked]: the
		// device is one of the room's (the base station keeps the room's panels on what it plays),
		// the room's DMS zone plays it (state.json hda zones' input: its name or type), the room is
		// in a room link.
		bs.handle(GET_DEV_OPT_INFO, c -> {
			int room = c.le32(0);
			JsonObject d = c.home().device(room, c.le32(4));
			return Command.Reply.of(GET_DEV_OPT_INFO, new Bytes.Out().u8(d != null ? 1 : 0).u8(AudioHandlers.dmsSource(c.home(), room, d) ? 1 : 0)
					.u8(AudioHandlers.linkOf(room) != null ? 1 : 0));
		});

		// TCCore.23 SetSunRiseSunset: sunrise h, m, s, sunset h, m, s (one byte each).
		bs.handle(GET_SUNRISE_SUNSET, c -> {
			JsonObject sun = c.home().stateObject("sun");
			Bytes.Out o = new Bytes.Out();
			for (String k : new String[] { "rise", "set" })
				for (String part : str(sun, k, "00:00:00").split(":"))
					o.u8(Integer.parseInt(part));
			return Command.Reply.of(GET_SUNRISE_SUNSET, o);
		});

		// TCCore.23 SetWeatherInfo: length-byte strings icon, condition, temperature (an integer),
		// city, state, country; unit byte (0 Fahrenheit, 1 Celsius); alert count, alerts.
		bs.handle(GET_WEATHER, c -> {
			JsonObject w = c.home().stateObject("weather");
			Bytes.Out o = new Bytes.Out();
			for (String k : new String[] { "icon", "condition", "temperature", "city", "state", "country" })
				o.str8(str(w, k, ""));
			o.u8(w.has("unit") ? w.get("unit").getAsInt() : 0);
			JsonArray alerts = w.has("alerts") ? w.getAsJsonArray("alerts") : new JsonArray();
			o.u8(alerts.size());
			for (JsonElement a : alerts)
				o.str8(a.getAsString());
			return Command.Reply.of(GET_WEATHER, o);
		});

		// TCCore.24 Set3DaysForecastInfo: [0][day count] then per day [day number] and
		// length-byte strings week day, icon, info, high F, low F, high C, low C, html; the
		// temperatures in tenths of a degree ("750" is 75.0, ForcastInfo.setTem).
		bs.handle(GET_FORECAST, c -> {
			JsonArray days;
			synchronized (c.home().state) {
				days = c.home().state.has("forecast") ? c.home().state.getAsJsonArray("forecast") : new JsonArray();
			}
			Bytes.Out o = new Bytes.Out().u8(0).u8(days.size());
			int n = 0;
			for (JsonElement e : days) {
				JsonObject d = e.getAsJsonObject();
				o.u8(n++);
				for (String k : new String[] { "week_day", "icon", "info", "high_f", "low_f", "high_c", "low_c", "html" })
					o.str8(str(d, k, ""));
			}
			return Command.Reply.of(GET_FORECAST, o);
		});

		// TCCore.24 setSyncTimeZone: [length LE16][IANA time zone ID].
		bs.handle(GET_IANA_TIMEZONE, c -> {
			byte[] id = zone(c.home()).getId().getBytes(java.nio.charset.StandardCharsets.UTF_8);
			return Command.Reply.of(GET_IANA_TIMEZONE, new Bytes.Out().le16(id.length).bytes(id));
		});
	}

	/**
	 * A source started in a room at the base station (another panel, a remote; the stand-in's
	 * control line "start-source ROOM DEVICE"): the room plays it, synced to the room's panels,
	 * which the next sync answer (4055) tells them.
	 */
	static void startSource(BaseStation bs, int room, int device) {
		if (bs.home().device(room, device) == null) {
			bs.log("start-source: no device " + device + " in room " + room);
			return;
		}
		bs.home().set("room/" + room + "/device", device);
		bs.home().set("room/" + room + "/synced", 1);
		bs.log("start-source: room " + room + " plays device " + device);
	}

	/** The 16-byte time record: year, month, day of week (0 = Sunday), day, h, m, s, ms (LE16). */
	static Bytes.Out time(Bytes.Out o, ZonedDateTime t) {
		int dow = t.getDayOfWeek() == DayOfWeek.SUNDAY ? 0 : t.getDayOfWeek().getValue();
		return o.le16(t.getYear()).le16(t.getMonthValue()).le16(dow).le16(t.getDayOfMonth())
				.le16(t.getHour()).le16(t.getMinute()).le16(t.getSecond()).le16(t.getNano() / 1000000);
	}

	static ZoneId zone(Home h) {
		synchronized (h.state) {
			return h.state.has("timezone") ? ZoneId.of(h.state.get("timezone").getAsString()) : ZoneId.of("UTC");
		}
	}

	private static int roomState(Home h, int room, String key) {
		JsonObject rooms = h.stateObject("rooms");
		JsonElement r = rooms.get(Integer.toString(room));
		return r != null && r.getAsJsonObject().has(key) ? r.getAsJsonObject().get(key).getAsInt() : 0;
	}

	private static String str(JsonObject o, String k, String def) {
		return o.has(k) ? o.get(k).getAsString() : def;
	}
}
