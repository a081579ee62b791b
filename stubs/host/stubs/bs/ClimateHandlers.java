package stubs.bs;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Command handlers of the base-station stand-in for lighting, climate and schedules: one-way
 * lights (module/light), two-way lighting (module/lglight), thermostats (module/thz), alarm
 * clocks (module/alarm), event timers (module/event) and vacation mode (module/vacation).
 * Payloads as the app's code writes and reads them (class and method named at each handler).
 * The state starts from stubs/home/climate.json and is changed by the commands; every change is
 * logged as a line "STATE <what> <value>" so a test can see what reached the stand-in.
 */
final class ClimateHandlers {
	// light/LightMainModule
	static final int LIGHTS_SET_ON = 30, LIGHTS_SET_OFF = 31, LIGHTS_SET_SCENE = 32, LIGHTS_SET_BRIGHT = 33,
			LIGHTS_SET_DIM = 34, LIGHTS_GET_DEVICE_TABLE = 35, LIGHTS_ACK = 36;
	// thz/CThermostatManager
	static final int THZ_ACK = 70, THZ_GET_INFO = 72, THZ_SET_MODE = 73, THZ_SET_HEAT = 75, THZ_SET_COOL = 76,
			THZ_SET_EMERGENCY = 77, THZ_SET_AUX = 78, THZ_SET_FAN = 79, THZ_SET_OVERRIDE = 80, THZ_SET_EXT = 81;
	// alarm/AlarmMainModule
	static final int ALARM_GET_TABLE = 4321, ALARM_SET = 4322, ALARM_ACK = 4323;
	// vacation/VacationMain
	static final int VACATION_GET_TABLE = 4331, VACATION_SET_TABLE = 4332, VACATION_ACK = 4334;
	// TCCore.ShowVacationPopUpPage (the vacation notice)
	static final int EVENT_NOTI_ACK = 4365, EVENT_NOTI_SET_VACATION_OFF = 4368;
	// TCCore.GetEventNoti (the alarm's ring and the event's notice), data/AlarmEvent, TCCore.setSkipEvent
	static final int EVENT_NOTI_GET_EVENT = 4361, EVENT_NOTI_ALARM_OFF = 4363, EVENT_NOTI_ALARM_SNOOZE = 4364,
			EVENT_NOTI_EVENT_SKIP = 4367;
	/** An alarm rings this long (a panel asking later misses it); a snooze lasts 10 minutes; an event's notice comes 5 minutes ahead. */
	static final long RING_MS = 5 * 60_000L, SNOOZE_MS = 10 * 60_000L, NOTICE_AHEAD_MIN = 5;
	// event/EventMainModule and its pages
	static final int EVENT_GET_TABLE = 4341, EVENT_SET_TIMER = 4342, EVENT_CANCEL_ALL = 4343, EVENT_CANCEL = 4344,
			EVENT_ACK = 4346, EVENT_GET_STATES = 4348, EVENT_GET_NOTI_TABLE = 4349, EVENT_SET_NOTI_TABLE = 4350;
	// lglight/data/LGLightComm
	static final int LG_ACK = 0x5a, LG_GET_GROUP_LIST = 0x5c, LG_GET_SCENE_LIST = 0x5d, LG_SET_GROUP_INFO = 0x5f,
			LG_SET_SCENE_INFO = 0x60, LG_GET_SCENE_INFO = 0x61, LG_EDIT_SCENE_INFO = 0x62, LG_SET_BULB_VALUE = 0x63,
			LG_GET_SHARED_GROUP_LIST = 0x6e, LG_GET_SHARED_SCENE_LIST = 0x6f, LG_GET_LIGHT_ROOMS = 0x70,
			LG_GET_SCENE_ROOMS = 0x71, LG_SET_LIGHT_DEV_IN_ROOM = 0x72, LG_GET_GROUP_LABEL = 0x73,
			LG_GET_SCENE_LABEL = 0x75;

	private JsonObject m_state;
	private BaseStation m_bs;
	/** The notices given, each once to a panel: "MAC alarm/ROOM/ID@ring (epoch ms)", "MAC event/ID@start". */
	private final java.util.Set<String> m_told = new java.util.HashSet<>();

	private ClimateHandlers() {
	}

	/** The live state (climate.json as loaded, then changed); lock on it. */
	private JsonObject state(Command c) throws Exception {
		synchronized (this) {
			if (m_state == null)
				m_state = load(c.home().dir);
			return m_state;
		}
	}

	private static JsonObject load(Path dir) throws Exception {
		Path p = dir.resolve("climate.json");
		if (!Files.exists(p))
			return new JsonObject();
		try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	private void changed(String what, Object value) {
		System.out.println("STATE " + what + " " + value);
	}

	static void register(BaseStation bs) {
		ClimateHandlers h = new ClimateHandlers();
		h.m_bs = bs;
		// loaded now: the app's module waits about a second for its first answer
		try {
			h.m_state = load(bs.m_homeDir);
		} catch (Exception e) {
			bs.log("climate.json: " + e);
		}
		h.lights(bs);
		h.thermostats(bs);
		h.alarms(bs);
		h.events(bs);
		h.vacation(bs);
		h.notices(bs);
		h.lglight(bs);
	}

	// ---- one-way lights ----

	/** The one-way lights of a room: climate.json lights.<room>.devices. */
	private JsonObject lightRoom(Command c, int room) throws Exception {
		JsonObject all = obj(state(c), "lights");
		return all.has(Integer.toString(room)) ? all.getAsJsonObject(Integer.toString(room)) : null;
	}

	private void lights(BaseStation bs) {
		// LightMainModule.setLightDeviceList: [room LE32] -> 36 [count 1] then per device
		// [ID LE32][type 1][name length 1][name][room code LE16][individual code LE16][BS ID LE32].
		bs.handle(LIGHTS_GET_DEVICE_TABLE, c -> {
			int room = c.le32(0);
			synchronized (state(c)) {
				JsonObject r = lightRoom(c, room);
				JsonArray devs = r == null ? new JsonArray() : r.getAsJsonArray("devices");
				Bytes.Out o = new Bytes.Out().u8(devs.size());
				for (JsonElement e : devs) {
					JsonObject d = e.getAsJsonObject();
					byte[] name = d.get("name").getAsString().getBytes(StandardCharsets.UTF_8);
					o.le32(i(d, "id")).u8(i(d, "type")).u8(name.length).bytes(name).le16(i(r, "room_code"))
							.le16(i(d, "code")).le32(i(r, "bs_id"));
				}
				return Command.Reply.of(LIGHTS_ACK, o);
			}
		});
		// LightMainModule.setLigh: [individual code LE16][room LE32][BS ID LE32]; the room code
		// in place of the individual code (SetSceneActionDown: All Off / All On) means every
		// light of the room. Scenes: [room code LE16][scene 1..8][room LE32][BS ID LE32].
		Command.Handler set = c -> {
			boolean bScene = c.cmd == LIGHTS_SET_SCENE;
			int code = c.le16(0);
			int room = c.le32(bScene ? 3 : 2);
			synchronized (state(c)) {
				JsonObject r = lightRoom(c, room);
				if (r == null) {
					m_bs.log("lights: no lights in room " + room);
					return Command.Reply.nack();
				}
				JsonArray devs = r.getAsJsonArray("devices");
				if (bScene) {
					if (code != i(r, "room_code"))
						return Command.Reply.nack();
					int scene = c.payload.length > 2 ? c.payload[2] & 0xff : 0;
					JsonObject scenes = obj(r, "scenes");
					if (!scenes.has(Integer.toString(scene))) {
						m_bs.log("lights: room " + room + " has no scene " + scene);
						return Command.Reply.nack();
					}
					JsonObject levels = scenes.getAsJsonObject(Integer.toString(scene));
					for (JsonElement e : devs) {
						JsonObject d = e.getAsJsonObject();
						String id = Integer.toString(i(d, "id"));
						if (levels.has(id))
							level(room, d, levels.get(id).getAsInt());
					}
					changed("light/" + room + "/scene", scene);
					return Command.Reply.ack();
				}
				boolean bAll = code == i(r, "room_code");
				boolean bFound = false;
				for (JsonElement e : devs) {
					JsonObject d = e.getAsJsonObject();
					if (!bAll && i(d, "code") != code)
						continue;
					bFound = true;
					int lv = i(d, "level");
					switch (c.cmd) {
					case LIGHTS_SET_ON: lv = 100; break;
					case LIGHTS_SET_OFF: lv = 0; break;
					case LIGHTS_SET_BRIGHT: lv = Math.min(100, lv + 10); break;
					default: lv = Math.max(0, lv - 10); break;
					}
					level(room, d, lv);
				}
				return bFound ? Command.Reply.ack() : Command.Reply.nack();
			}
		};
		for (int cmd : new int[] { LIGHTS_SET_ON, LIGHTS_SET_OFF, LIGHTS_SET_SCENE, LIGHTS_SET_BRIGHT, LIGHTS_SET_DIM })
			bs.handle(cmd, set);
	}

	private void level(int room, JsonObject d, int level) {
		d.addProperty("level", level);
		changed("light/" + room + "/" + i(d, "id"), level);
	}

	// ---- thermostats ----

	private void thermostats(BaseStation bs) {
		// CThermostatManager.GetThzInfo: [room LE32][device LE32] -> 70 status record.
		bs.handle(THZ_GET_INFO, c -> {
			synchronized (state(c)) {
				JsonObject t = thermostat(c, c.le32(4));
				return t == null ? Command.Reply.nack() : Command.Reply.of(THZ_ACK, thzRecord(c.le32(4), t));
			}
		});
		// CThermostatManager.SetThzInfo: [room LE32][device LE32] then the value.
		Command.Handler set = c -> {
			synchronized (state(c)) {
				int dev = c.le32(4);
				JsonObject t = thermostat(c, dev);
				if (t == null || c.payload.length < 9)
					return Command.Reply.nack();
				int b8 = c.payload[8];
				int mode = i(t, "mode");
				switch (c.cmd) {
				case THZ_SET_MODE:
					if (b8 < 0 || b8 > 3 || (b8 < 4 && t.getAsJsonArray("enabled").get(b8).getAsInt() == 0))
						return Command.Reply.nack();
					put(t, dev, "mode", b8);
					break;
				case THZ_SET_HEAT:
				case THZ_SET_COOL: {
					int v = (short) c.le16(8);
					boolean bHeat = c.cmd == THZ_SET_HEAT;
					String key = mode == 2 ? (bHeat ? "heat" : "cool") : (bHeat ? "only_heat" : "only_cool");
					if (!inLimits(t, v))
						return Command.Reply.nack();
					put(t, dev, key, v);
					break;
				}
				case THZ_SET_EMERGENCY: put(t, dev, "emergency", b8); break;
				case THZ_SET_AUX: put(t, dev, "aux_offset", b8); break;
				case THZ_SET_FAN: put(t, dev, "fan", b8); break;
				case THZ_SET_OVERRIDE: put(t, dev, "override", b8 == 0 ? 0 : 1); break;
				default: {
					// 81: [length][0][kind][0x23][0] then the kind's bytes.
					if (c.payload.length < 13)
						return Command.Reply.nack();
					int kind = c.payload[10] & 0xff;
					switch (kind) {
					case 0xFC: // program mode (and hold time)
						put(t, dev, "program", c.payload[13]);
						if (c.payload.length >= 16) {
							put(t, dev, "hold_hour", c.payload[14]);
							put(t, dev, "hold_min", c.payload[15]);
						}
						break;
					case 0xFB: { // temperature override: mode, heat LE16, cool LE16
						int m = c.payload[14];
						int heat = (short) c.le16(15), cool = (short) c.le16(17);
						if ((m != 0 && !inLimits(t, heat)) || (m != 1 && !inLimits(t, cool)))
							return Command.Reply.nack();
						if (m == 2) {
							put(t, dev, "heat", heat);
							put(t, dev, "cool", cool);
						} else if (m == 1)
							put(t, dev, "only_heat", heat);
						else if (m == 0)
							put(t, dev, "only_cool", cool);
						put(t, dev, "override", 1);
						break;
					}
					case 0xFD: // filter reset: the filter bit of the check indicator
						put(t, dev, "indicator", i(t, "indicator") & ~1);
						break;
					case 0xFE: // check wireless sensor: nothing changes
						break;
					default:
						return Command.Reply.nack();
					}
				}
				}
				hvac(t);
				return Command.Reply.of(THZ_ACK, new byte[0]);
			}
		};
		for (int cmd : new int[] { THZ_SET_MODE, THZ_SET_HEAT, THZ_SET_COOL, THZ_SET_EMERGENCY, THZ_SET_AUX, THZ_SET_FAN,
				THZ_SET_OVERRIDE, THZ_SET_EXT })
			bs.handle(cmd, set);
	}

	private JsonObject thermostat(Command c, int dev) throws Exception {
		JsonObject all = obj(state(c), "thermostats");
		return all.has(Integer.toString(dev)) ? all.getAsJsonObject(Integer.toString(dev)) : null;
	}

	/** Within the limits: the cool-to limit (lowest cool set point) and the heat-to limit (highest heat set point). */
	private boolean inLimits(JsonObject t, int v) {
		int a = i(t, "heat_limit"), b = i(t, "cool_limit");
		return v >= Math.min(a, b) && v <= Math.max(a, b);
	}

	private void put(JsonObject t, int dev, String key, int v) {
		t.addProperty(key, v);
		changed("thz/" + dev + "/" + key, v);
	}

	/** What the HVAC does now: 0 idle, 1 cooling, 2 heating (ThermostatMain.arrHVACState), from mode, set points and temperature. */
	private void hvac(JsonObject t) {
		int mode = i(t, "mode"), cur = i(t, "current");
		int heat = mode == 2 ? i(t, "heat") : i(t, "only_heat");
		int cool = mode == 2 ? i(t, "cool") : i(t, "only_cool");
		int state = 0;
		if ((mode == 1 || mode == 2) && cur < heat)
			state = 2;
		else if ((mode == 0 || mode == 2) && cur > cool)
			state = 1;
		t.addProperty("hvac", state);
	}

	/** The status record GetThzInfo parses (fixed part 0..42, then the variable part). */
	private byte[] thzRecord(int dev, JsonObject t) {
		hvac(t);
		Bytes.Out o = new Bytes.Out().le32(dev).u8(i(t, "mode"));
		for (JsonElement e : t.getAsJsonArray("enabled"))
			o.u8(e.getAsInt());
		o.u8(i(t, "scale")).le32(i(t, "current"));
		for (String k : new String[] { "heat", "cool", "only_heat", "only_cool", "heat_limit", "cool_limit" })
			o.le16(i(t, k));
		for (String k : new String[] { "indicator", "fan", "program", "hvac", "emergency", "use_aux", "aux_offset",
				"override", "hold_hour", "hold_min", "period", "auto_mode", "user_gap", "compressor", "comfort",
				"filter_reminder" })
			o.u8(i(t, k));
		// names counted with their terminating NUL (the app drops the last character)
		zstr(o, s(t, "sensor_name"));
		JsonObject wired = obj(t, "wired");
		if (wired.has("name")) {
			zstr(o, s(wired, "name"));
			o.le16(i(wired, "temp"));
		} else
			o.u8(0);
		JsonObject wireless = obj(t, "wireless");
		if (wireless.has("name")) {
			byte[] n = s(wireless, "name").getBytes(StandardCharsets.UTF_8);
			o.u8(1).u8(n.length).bytes(n).le16(i(wireless, "temp"));
		} else
			o.u8(0);
		if (t.has("local_web_temp"))
			o.u8(1).le16(i(t, "local_web_temp"));
		else
			o.u8(0);
		zstr(o, s(t, "model"));
		zstr(o, s(t, "room"));
		o.u8(i(t, "zb_signal"));
		zstr(o, s(t, "avg_sensor_name"));
		o.u8(i(t, "wireless_signal"));
		JsonArray mac = t.getAsJsonArray("zb_mac");
		for (int k = 0; k < 8; k++)
			o.u8(mac != null && k < mac.size() ? mac.get(k).getAsInt() : 0);
		for (String k : new String[] { "firmware", "zb_version" }) {
			JsonArray v = t.getAsJsonArray(k);
			for (int n = 0; n < 4; n++)
				o.u8(v != null && n < v.size() ? v.get(n).getAsInt() : 0);
		}
		o.le16(i(t, "onboard_temp")).u8(i(t, "primary_sensor")).u8(i(t, "first")).le32(i(t, "zip"));
		return o.toBytes();
	}

	private static void zstr(Bytes.Out o, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		o.u8(b.length + 1).bytes(b).u8(0);
	}

	// ---- alarm clocks ----

	private JsonArray alarmsOf(Command c, int room) throws Exception {
		JsonObject all = obj(state(c), "alarms");
		if (!all.has(Integer.toString(room)))
			all.add(Integer.toString(room), new JsonArray());
		return all.getAsJsonArray(Integer.toString(room));
	}

	private void alarms(BaseStation bs) {
		// AlarmMainModule.GetAlarmTable: [room LE32] -> 4323 [count LE32] then per alarm [ID LE32]
		// [name length LE32][name][repeat type 1][days of week 1][time 16: year, month, day of
		// week, day, hour, minute, second, ms LE16][on 1].
		bs.handle(ALARM_GET_TABLE, c -> {
			synchronized (state(c)) {
				JsonArray list = alarmsOf(c, c.le32(0));
				Bytes.Out o = new Bytes.Out().le32(list.size());
				for (JsonElement e : list) {
					JsonObject a = e.getAsJsonObject();
					byte[] name = s(a, "name").getBytes(StandardCharsets.UTF_8);
					o.le32(i(a, "id")).le32(name.length).bytes(name).u8(i(a, "repeat")).u8(i(a, "days"));
					o.le16(i(a, "year")).le16(i(a, "month")).le16(0).le16(i(a, "day"));
					o.le16(i(a, "hour")).le16(i(a, "minute")).le16(0).le16(0).u8(i(a, "on"));
				}
				return Command.Reply.of(ALARM_ACK, o);
			}
		});
		// AlarmMainModule.onTouch (on/off) and AlarmClockEdit.savedata: [room LE32][alarm LE32]
		// [time 16 as above, the date left 0][on 1][repeat type 1][days of week 1][panel MAC 6].
		// The base station schedules the alarm: the date becomes that of its next ring.
		bs.handle(ALARM_SET, c -> {
			synchronized (state(c)) {
				if (c.payload.length < 27)
					return Command.Reply.nack();
				int room = c.le32(0), id = c.le32(4);
				int hour = c.le16(16), minute = c.le16(18);
				int on = c.payload[24], repeat = c.payload[25] & 0xff, days = c.payload[26] & 0xff;
				JsonObject a = alarm(c, room, id);
				if (a == null || hour > 23 || minute > 59) {
					m_bs.log("alarm: refused " + c);
					return Command.Reply.nack();
				}
				a.addProperty("hour", hour);
				a.addProperty("minute", minute);
				a.addProperty("on", on);
				a.addProperty("repeat", repeat);
				a.addProperty("days", days);
				a.remove("snooze");
				setNextRing(a, LaunchHandlers.zone(c.home()) == null ? LocalDateTime.now()
						: ZonedDateTime.now(LaunchHandlers.zone(c.home())).toLocalDateTime());
				changed("alarm/" + room + "/" + id, String.format("%02d:%02d on=%d repeat=%d days=0x%02x", hour, minute,
						on, repeat, days));
				return Command.Reply.of(ALARM_ACK, new byte[0]);
			}
		});
	}

	/** The room's alarm with this ID (the last one listed with it), or null. */
	private JsonObject alarm(Command c, int room, int id) throws Exception {
		JsonObject a = null;
		for (JsonElement e : alarmsOf(c, room))
			if (i(e.getAsJsonObject(), "id") == id)
				a = e.getAsJsonObject();
		return a;
	}

	/** Stores the alarm's next ring date after now (its time, on one of its days) and returns it. */
	private static LocalDate setNextRing(JsonObject a, LocalDateTime now) {
		LocalDate next = nextRing(now, i(a, "hour"), i(a, "minute"), i(a, "days"));
		a.addProperty("year", next.getYear());
		a.addProperty("month", next.getMonthValue());
		a.addProperty("day", next.getDayOfMonth());
		return next;
	}

	/** The date of the next ring at hour:minute on one of the days (bit 0 Sunday .. bit 6 Saturday; 0 = any day). */
	static LocalDate nextRing(LocalDateTime now, int hour, int minute, int days) {
		LocalDateTime t = now.toLocalDate().atTime(hour, minute);
		if (!t.isAfter(now))
			t = t.plusDays(1);
		for (int k = 0; k < 7 && days != 0; k++, t = t.plusDays(1))
			if ((days & (1 << (t.getDayOfWeek().getValue() % 7))) != 0)
				break;
		return t.toLocalDate();
	}

	// ---- events ----

	private JsonArray eventList(Command c) throws Exception {
		JsonObject st = state(c);
		if (!st.has("events"))
			st.add("events", new JsonArray());
		return st.getAsJsonArray("events");
	}

	private JsonObject event(Command c, int id) throws Exception {
		for (JsonElement e : eventList(c))
			if (i(e.getAsJsonObject(), "id") == id)
				return e.getAsJsonObject();
		return null;
	}

	private static boolean inRoom(JsonObject ev, int room) {
		if (!ev.has("rooms"))
			return true;
		for (JsonElement r : ev.getAsJsonArray("rooms"))
			if (r.getAsInt() == room)
				return true;
		return false;
	}

	private static void timer(Bytes.Out o, JsonObject ev) {
		byte[] name = s(ev, "name").getBytes(StandardCharsets.UTF_8);
		o.le32(i(ev, "id")).le32(name.length).bytes(name).u8(i(ev, "pair_macro"));
	}

	private static JsonObject sched(JsonObject ev) {
		if (!ev.has("sched")) {
			JsonObject s = new JsonObject();
			s.addProperty("repeat", 0xff);
			ev.add("sched", s);
		}
		return ev.getAsJsonObject("sched");
	}

	private void events(BaseStation bs) {
		// EventMainModule.GetEventTimerTable: [room LE32] -> 4346 [count LE32] then per event
		// [ID LE32][name length LE32][name][pair macro 1]; then [count LE32] and the 38-byte
		// schedule records; then [sun info valid 1].
		bs.handle(EVENT_GET_TABLE, c -> {
			synchronized (state(c)) {
				int room = c.le32(0);
				Bytes.Out o = new Bytes.Out();
				Bytes.Out scheds = new Bytes.Out();
				int n = 0;
				for (JsonElement e : eventList(c))
					if (inRoom(e.getAsJsonObject(), room))
						n++;
				o.le32(n);
				for (JsonElement e : eventList(c)) {
					JsonObject ev = e.getAsJsonObject();
					if (!inRoom(ev, room))
						continue;
					timer(o, ev);
					schedRecord(scheds, ev, vacationFlag(c, i(ev, "id")));
				}
				o.le32(n).bytes(scheds.toBytes());
				o.u8(c.home().stateObject("sun").has("rise") ? 1 : 0);
				return Command.Reply.of(EVENT_ACK, o);
			}
		});
		// EventMainModule.GetEventAllStatus: [0 LE32] -> [count LE32] then [event ID LE32][state
		// type 1][state value 1] for every scheduled event: 1 running, 3 occurs later today (value:
		// the minutes until it does, up to 127), 2 scheduled (not within that time).
		bs.handle(EVENT_GET_STATES, c -> {
			synchronized (state(c)) {
				Bytes.Out body = new Bytes.Out();
				int n = 0;
				LocalDateTime now = ZonedDateTime.now(LaunchHandlers.zone(c.home())).toLocalDateTime();
				JsonObject sun = c.home().stateObject("sun");
				for (JsonElement e : eventList(c)) {
					JsonObject ev = e.getAsJsonObject();
					JsonObject s = sched(ev);
					if (i(s, "repeat") == 0xff)
						continue;
					n++;
					if (ev.has("running") && ev.get("running").getAsBoolean()) {
						body.le32(i(ev, "id")).u8(1).u8(0);
						continue;
					}
					LocalDateTime at = startToday(now, s, sun);
					long min = at == null ? -1 : java.time.Duration.between(now, at).toMinutes();
					if (min > 0 && min <= 127 && !at.toString().equals(s(ev, "skip")))
						body.le32(i(ev, "id")).u8(3).u8((int) min);
					else
						body.le32(i(ev, "id")).u8(2).u8(0);
				}
				return Command.Reply.of(EVENT_ACK, new Bytes.Out().le32(n).bytes(body.toBytes()));
			}
		});
		// EventMainModule.GetNotiOptionTable: [room LE32] -> [count LE32], the timers, then per
		// event [ID LE32][mode 1][notification option 1].
		bs.handle(EVENT_GET_NOTI_TABLE, c -> {
			synchronized (state(c)) {
				int room = c.le32(0);
				Bytes.Out timers = new Bytes.Out(), opts = new Bytes.Out();
				int n = 0;
				for (JsonElement e : eventList(c)) {
					JsonObject ev = e.getAsJsonObject();
					if (!inRoom(ev, room))
						continue;
					n++;
					timer(timers, ev);
					opts.le32(i(ev, "id")).u8(i(sched(ev), "repeat") == 0xff ? 0 : 1).u8(i(sched(ev), "noti"));
				}
				return Command.Reply.of(EVENT_ACK, new Bytes.Out().le32(n).bytes(timers.toBytes()).bytes(opts.toBytes()));
			}
		});
		// EventReschedule / EventPostpone: the 44-byte record (the 38 bytes of the table, without
		// the event ID, plus the panel MAC): [timer ID LE32][vacation 1][start month LE16][start
		// date LE16][repeat 1][year][month][day LE16][week 7][on type 1][on h][on m LE16][off
		// type 1][off h][off m LE16][event ID LE32][notification option 1][MAC 6].
		bs.handle(EVENT_SET_TIMER, c -> {
			synchronized (state(c)) {
				JsonObject ev = c.payload.length >= 38 ? event(c, c.le32(0)) : null;
				int repeat = c.payload.length >= 38 ? c.payload[9] & 0xff : -1;
				if (ev == null || (repeat > 7 && repeat != 0xff)) {
					m_bs.log("event: refused " + c);
					return Command.Reply.nack();
				}
				JsonObject s = sched(ev);
				s.addProperty("start_month", c.le16(5));
				s.addProperty("start_date", c.le16(7));
				s.addProperty("repeat", repeat);
				s.addProperty("year", c.le16(10));
				s.addProperty("month", c.le16(12));
				s.addProperty("day", c.le16(14));
				JsonArray week = new JsonArray();
				for (int k = 0; k < 7; k++)
					week.add(c.payload[16 + k]);
				s.add("week", week);
				s.addProperty("on_type", c.payload[23]);
				s.addProperty("on_hour", c.le16(24));
				s.addProperty("on_min", c.le16(26));
				s.addProperty("off_type", c.payload[28]);
				s.addProperty("off_hour", c.le16(29));
				s.addProperty("off_min", c.le16(31));
				s.addProperty("noti", c.payload[37]);
				changed("event/" + i(ev, "id"), s);
				return Command.Reply.of(EVENT_ACK, new byte[0]);
			}
		});
		// EventOpt.setEventCancel: [timer ID LE32]: no longer scheduled.
		bs.handle(EVENT_CANCEL, c -> {
			synchronized (state(c)) {
				JsonObject ev = event(c, c.le32(0));
				if (ev == null)
					return Command.Reply.nack();
				unschedule(ev);
				return Command.Reply.of(EVENT_ACK, new byte[0]);
			}
		});
		// EventMainModule.setCancelAll: [room LE32]: every event of the room.
		bs.handle(EVENT_CANCEL_ALL, c -> {
			synchronized (state(c)) {
				for (JsonElement e : eventList(c))
					if (inRoom(e.getAsJsonObject(), c.le32(0)))
						unschedule(e.getAsJsonObject());
				return Command.Reply.of(EVENT_ACK, new byte[0]);
			}
		});
		// EventNotificationEdit.saveData: [count LE32] then [timer ID LE32][option 1] (0 none,
		// 1 remote, 2 e-mail, 3 vacation).
		bs.handle(EVENT_SET_NOTI_TABLE, c -> {
			synchronized (state(c)) {
				int n = c.le32(0);
				if (c.payload.length < 4 + 5 * n)
					return Command.Reply.nack();
				for (int k = 0; k < n; k++) {
					JsonObject ev = event(c, c.le32(4 + 5 * k));
					if (ev == null)
						continue;
					int opt = c.payload[8 + 5 * k];
					sched(ev).addProperty("noti", opt);
					changed("event/" + i(ev, "id") + "/noti", opt);
				}
				return Command.Reply.of(EVENT_ACK, new byte[0]);
			}
		});
	}

	/**
	 * Today's start of a schedule: on type 1 at its time; 2-4 sunrise at / before / after, 5-7
	 * sunset at / before / after by its hours and minutes (state.json "sun"); null when none.
	 */
	static LocalDateTime startToday(LocalDateTime now, JsonObject s, JsonObject sun) {
		int type = i(s, "on_type");
		int h = i(s, "on_hour"), m = i(s, "on_min");
		if (type == 1)
			return now.toLocalDate().atTime(h % 24, m % 60);
		if (type < 2 || type > 7)
			return null;
		String[] t = s(sun, type <= 4 ? "rise" : "set").split(":");
		if (t.length < 2)
			return null;
		LocalDateTime base = now.toLocalDate().atTime(Integer.parseInt(t[0]), Integer.parseInt(t[1]));
		int sign = (type == 3 || type == 6) ? -1 : (type == 4 || type == 7) ? 1 : 0;
		return base.plusMinutes(sign * (h * 60L + m));
	}

	/** The event's next start after now: today's, or tomorrow's once today's has passed (null as startToday). */
	static LocalDateTime nextStart(LocalDateTime now, JsonObject s, JsonObject sun) {
		LocalDateTime at = startToday(now, s, sun);
		return at == null || at.isAfter(now) ? at : startToday(now.plusDays(1), s, sun);
	}

	private void unschedule(JsonObject ev) {
		JsonObject s = sched(ev);
		s.addProperty("repeat", 0xff);
		s.addProperty("on_type", 0);
		s.addProperty("off_type", 0);
		s.addProperty("start_month", 0);
		s.addProperty("start_date", 0);
		ev.addProperty("running", false);
		changed("event/" + i(ev, "id"), "cancelled");
	}

	private void schedRecord(Bytes.Out o, JsonObject ev, int vacation) {
		JsonObject s = sched(ev);
		o.le32(i(ev, "id")).u8(vacation).le16(i(s, "start_month")).le16(i(s, "start_date")).u8(i(s, "repeat"));
		o.le16(i(s, "year")).le16(i(s, "month")).le16(i(s, "day"));
		JsonArray week = s.has("week") ? s.getAsJsonArray("week") : new JsonArray();
		for (int k = 0; k < 7; k++)
			o.u8(k < week.size() ? week.get(k).getAsInt() : 0);
		o.u8(i(s, "on_type")).le16(i(s, "on_hour")).le16(i(s, "on_min"));
		o.u8(i(s, "off_type")).le16(i(s, "off_hour")).le16(i(s, "off_min"));
		o.le32(s.has("event_id") ? i(s, "event_id") : i(ev, "id")).u8(i(s, "noti"));
	}

	// ---- the alarm's ring and the event's notice ----

	private void notices(BaseStation bs) {
		// TCCore.GetEventNoti: [panel MAC 6] -> 4365 [count LE32] then per notice (TCCore.UpdateEventNoti)
		// [room LE32][ID LE32][type 1: 0 event, 1 alarm][name length LE32][name][active 1][start hour
		// LE16][start minute LE16][end hour LE16][end minute LE16][vacation 1][notification option 1].
		// One notice an answer, each once to a panel: an alarm that is on and whose ring (its date at
		// its time, or its snooze's end) came less than RING_MS ago; else an event with a notification
		// option that starts within NOTICE_AHEAD_MIN minutes (today, or tomorrow just past midnight),
		// not skipped (its end: how long it lasts, ShowEventsPopUpPage's "will last for").
		bs.handle(EVENT_NOTI_GET_EVENT, c -> {
			synchronized (state(c)) {
				String mac = Bytes.hex(c.payload, 0, Math.min(6, c.payload.length));
				java.time.ZoneId zone = LaunchHandlers.zone(c.home());
				long now = System.currentTimeMillis();
				for (java.util.Map.Entry<String, JsonElement> r : obj(state(c), "alarms").entrySet())
					for (JsonElement e : r.getValue().getAsJsonArray()) {
						JsonObject a = e.getAsJsonObject();
						for (long at : new long[] { ringAt(a, zone), a.has("snooze") ? a.get("snooze").getAsLong() : 0 })
							if (i(a, "on") == 1 && at > 0 && at <= now && now < at + RING_MS
									&& m_told.add(mac + " alarm/" + r.getKey() + "/" + i(a, "id") + "@" + at))
								return notice(Integer.parseInt(r.getKey()), a, 1, 1, i(a, "hour"), i(a, "minute"), 0, 0);
					}
				LocalDateTime t = ZonedDateTime.now(zone).toLocalDateTime();
				JsonObject sun = c.home().stateObject("sun");
				for (JsonElement e : eventList(c)) {
					JsonObject ev = e.getAsJsonObject(), s = sched(ev);
					LocalDateTime at = i(s, "repeat") == 0xff || i(s, "noti") == 0 ? null : nextStart(t, s, sun);
					JsonArray week = s.has("week") ? s.getAsJsonArray("week") : null;
					if (at == null || !at.isAfter(t) || at.isAfter(t.plusMinutes(NOTICE_AHEAD_MIN)) || at.toString().equals(s(ev, "skip"))
							|| (i(s, "repeat") == 3 && week != null && week.get(at.getDayOfWeek().getValue() % 7).getAsInt() == 0)
							|| !m_told.add(mac + " event/" + i(ev, "id") + "@" + at))
						continue;
					JsonObject off = new JsonObject();
					off.addProperty("on_type", i(s, "off_type"));
					off.addProperty("on_hour", i(s, "off_hour"));
					off.addProperty("on_min", i(s, "off_min"));
					LocalDateTime end = startToday(t, off, sun);
					long last = end == null ? 0 : Math.floorMod(java.time.Duration.between(at, end).toMinutes(), 1440);
					JsonArray rooms = ev.has("rooms") ? ev.getAsJsonArray("rooms") : new JsonArray();
					Command.Reply n = notice(rooms.size() > 0 ? rooms.get(0).getAsInt() : 0, ev, 0, ev.has("running")
							&& ev.get("running").getAsBoolean() ? 1 : 0, at.getHour(), at.getMinute(), (int) last, vacationFlag(c, i(ev, "id")));
					n.payload[n.payload.length - 1] = (byte) i(s, "noti");
					return n;
				}
				return Command.Reply.of(EVENT_NOTI_ACK, new Bytes.Out().le32(0));
			}
		});
		// AlarmEvent.setTurnOff: [room LE32][alarm LE32][type 1][0 x 6]: the ring ends, a snooze with
		// it; the alarm rings next on its next scheduled day. AlarmEvent.setSnooze: the same with the
		// panel's MAC: it rings again SNOOZE_MS from now. Both -> 4365 without payload.
		Command.Handler answer = c -> {
			synchronized (state(c)) {
				JsonObject a = alarm(c, c.le32(0), c.le32(4));
				if (a == null) {
					m_bs.log("alarm: refused " + c);
					return Command.Reply.nack();
				}
				String what = "alarm/" + c.le32(0) + "/" + c.le32(4);
				LocalDateTime now = ZonedDateTime.now(LaunchHandlers.zone(c.home())).toLocalDateTime();
				if (c.cmd == EVENT_NOTI_ALARM_SNOOZE) {
					a.addProperty("snooze", System.currentTimeMillis() + SNOOZE_MS);
					changed(what, "snoozed to " + now.plusSeconds(SNOOZE_MS / 1000).toLocalTime().withNano(0));
				} else {
					a.remove("snooze");
					changed(what, "off, next " + setNextRing(a, now));
				}
				return Command.Reply.of(EVENT_NOTI_ACK, new byte[0]);
			}
		};
		bs.handle(EVENT_NOTI_ALARM_OFF, answer);
		bs.handle(EVENT_NOTI_ALARM_SNOOZE, answer);
		// TCCore.setSkipEvent (the event notice's Cancel): [event ID LE32]: its next start is
		// skipped once -> 4365 without payload.
		bs.handle(EVENT_NOTI_EVENT_SKIP, c -> {
			synchronized (state(c)) {
				JsonObject ev = event(c, c.le32(0));
				LocalDateTime now = ZonedDateTime.now(LaunchHandlers.zone(c.home())).toLocalDateTime();
				LocalDateTime at = ev == null ? null : nextStart(now, sched(ev), c.home().stateObject("sun"));
				if (at == null || i(sched(ev), "repeat") == 0xff)
					return Command.Reply.nack();
				ev.addProperty("skip", at.toString());
				changed("event/" + i(ev, "id"), "skipped " + at);
				return Command.Reply.of(EVENT_NOTI_ACK, new byte[0]);
			}
		});
	}

	/** The epoch ms of an alarm's next ring: its date at its time in the home's zone (0 when it has no date). */
	private static long ringAt(JsonObject a, java.time.ZoneId zone) {
		if (i(a, "year") == 0)
			return 0;
		return LocalDateTime.of(i(a, "year"), i(a, "month"), i(a, "day"), i(a, "hour"), i(a, "minute")).atZone(zone)
				.toInstant().toEpochMilli();
	}

	/** One notice as TCCore.UpdateEventNoti reads it (notification option 0; the caller sets it). */
	private static Command.Reply notice(int room, JsonObject o, int type, int active, int hour, int minute, int lastMin, int vacation) {
		byte[] name = s(o, "name").getBytes(StandardCharsets.UTF_8);
		return Command.Reply.of(EVENT_NOTI_ACK, new Bytes.Out().le32(1).le32(room).le32(i(o, "id")).u8(type).le32(name.length)
				.bytes(name).u8(active).le16(hour).le16(minute).le16(lastMin / 60).le16(lastMin % 60).u8(vacation).u8(0));
	}

	// ---- vacation ----

	/** 1 when the event runs in vacation mode, 0 when it is in the vacation table as off, -1 when not in it. */
	private int vacationEntry(Command c, int id) throws Exception {
		JsonObject table = obj(obj(state(c), "vacation"), "table");
		return table.has(Integer.toString(id)) ? table.get(Integer.toString(id)).getAsInt() : -1;
	}

	private int vacationFlag(Command c, int id) throws Exception {
		return vacationEntry(c, id) == 1 ? 1 : 0;
	}

	private void vacation(BaseStation bs) {
		// VacationMain.GetVacationEventTable: no payload -> 4334 [count LE32] then per event
		// [ID LE32][name length LE32][name][pair macro 1]; if any: [count LE32] then [event ID
		// LE32][vacation 1]; then [vacation mode 1][e-mail notification 1].
		bs.handle(VACATION_GET_TABLE, c -> {
			synchronized (state(c)) {
				JsonArray events = eventList(c);
				Bytes.Out o = new Bytes.Out().le32(events.size());
				for (JsonElement e : events)
					timer(o, e.getAsJsonObject());
				if (events.size() > 0) {
					JsonObject table = obj(obj(state(c), "vacation"), "table");
					o.le32(table.size());
					for (String id : table.keySet())
						o.le32(Integer.parseInt(id)).u8(table.get(id).getAsInt());
				}
				JsonObject v = obj(state(c), "vacation");
				o.u8(i(v, "mode")).u8(i(v, "mail"));
				return Command.Reply.of(VACATION_ACK, o);
			}
		});
		// VacationMain.SaveData: [count LE32] then [event ID LE32][vacation 1]; [vacation mode 1]
		// [e-mail notification 1]. The table is replaced by what is sent.
		bs.handle(VACATION_SET_TABLE, c -> {
			synchronized (state(c)) {
				int n = c.le32(0);
				if (n < 0 || c.payload.length < 4 + 5 * n + 2)
					return Command.Reply.nack();
				JsonObject table = new JsonObject();
				for (int k = 0; k < n; k++) {
					int id = c.le32(4 + 5 * k);
					if (event(c, id) == null) {
						m_bs.log("vacation: no event " + id);
						return Command.Reply.nack();
					}
					table.addProperty(Integer.toString(id), c.payload[8 + 5 * k] == 1 ? 1 : 0);
				}
				JsonObject v = obj(state(c), "vacation");
				v.add("table", table);
				v.addProperty("mode", c.payload[4 + 5 * n] == 1 ? 1 : 0);
				v.addProperty("mail", c.payload[5 + 5 * n] == 1 ? 1 : 0);
				changed("vacation", v);
				return Command.Reply.of(VACATION_ACK, new byte[0]);
			}
		});
		// TCCore.ShowVacationPopUpPage, the notice's "I'm home.": no payload -> 4365. Vacation mode
		// ends: the panels' next check (4331, StatusBarData.GetVacationInfo) reads it off.
		bs.handle(EVENT_NOTI_SET_VACATION_OFF, c -> {
			synchronized (state(c)) {
				JsonObject v = obj(state(c), "vacation");
				v.addProperty("mode", 0);
				changed("vacation", v);
				return Command.Reply.of(EVENT_NOTI_ACK, new byte[0]);
			}
		});
	}

	// ---- two-way lighting ----

	private JsonObject lg(Command c) throws Exception {
		return obj(state(c), "lglight");
	}

	/** The groups of a lighting room (-1: the shared groups). */
	private JsonArray lgGroups(Command c, int room) throws Exception {
		if (room == -1)
			return arr(lg(c), "shared_groups");
		JsonObject r = lgRoom(c, room);
		return r == null ? new JsonArray() : arr(r, "groups");
	}

	private JsonArray lgScenes(Command c, int room) throws Exception {
		if (room == -1)
			return arr(lg(c), "shared_scenes");
		JsonObject r = lgRoom(c, room);
		return r == null ? new JsonArray() : arr(r, "scenes");
	}

	private JsonObject lgRoom(Command c, int room) throws Exception {
		for (JsonElement e : arr(lg(c), "rooms"))
			if (i(e.getAsJsonObject(), "id") == room)
				return e.getAsJsonObject();
		return null;
	}

	/** A group (or bulb) by ID, in the room's groups, then the shared ones, then every room's. */
	private JsonObject lgGroup(Command c, int room, int id) throws Exception {
		for (JsonElement e : lgGroups(c, room))
			if (i(e.getAsJsonObject(), "id") == id)
				return e.getAsJsonObject();
		for (JsonElement e : arr(lg(c), "shared_groups"))
			if (i(e.getAsJsonObject(), "id") == id)
				return e.getAsJsonObject();
		for (JsonElement r : arr(lg(c), "rooms"))
			for (JsonElement e : arr(r.getAsJsonObject(), "groups"))
				if (i(e.getAsJsonObject(), "id") == id)
					return e.getAsJsonObject();
		return null;
	}

	private static void lgItems(Bytes.Out o, JsonArray groups) {
		o.le32(groups.size());
		for (JsonElement e : groups) {
			JsonObject g = e.getAsJsonObject();
			byte[] name = s(g, "name").getBytes(StandardCharsets.UTF_8);
			o.u8(i(g, "type")).le32(i(g, "id")).le32(name.length).bytes(name).u8(i(g, "online")).u8(i(g, "value"));
		}
	}

	private static void lgNamed(Bytes.Out o, JsonArray list) {
		o.le32(list.size());
		for (JsonElement e : list) {
			JsonObject g = e.getAsJsonObject();
			byte[] name = s(g, "name").getBytes(StandardCharsets.UTF_8);
			o.le32(i(g, "id")).le32(name.length).bytes(name);
		}
	}

	private int lgTick(Command c, int off) throws Exception {
		int tick = i(lg(c), "tick") + 1;
		lg(c).addProperty("tick", tick);
		return tick;
	}

	/** Control type 1: switch (value 1: back to the level before, 0: off); 0: dim to the value. */
	private int lgApply(JsonObject g, int ctrl, int value, String what) {
		int v;
		if (ctrl == 1) {
			if (value == 1)
				v = i(g, "saved") > 0 ? i(g, "saved") : 100;
			else {
				if (i(g, "value") > 0)
					g.addProperty("saved", i(g, "value"));
				v = 0;
			}
		} else
			v = Math.max(0, Math.min(100, value));
		g.addProperty("value", v);
		changed("lglight/" + what + "/" + i(g, "id"), v);
		return v;
	}

	private void lglight(BaseStation bs) {
		// LGLightComm.getLightsList: [room LE32] -> 0x5a [count LE32] then [type 1][ID LE32]
		// [name length LE32][name][online 1][level 1].
		bs.handle(LG_GET_GROUP_LIST, c -> {
			synchronized (state(c)) {
				Bytes.Out o = new Bytes.Out();
				lgItems(o, lgGroups(c, c.le32(0)));
				return Command.Reply.of(LG_ACK, o);
			}
		});
		bs.handle(LG_GET_SHARED_GROUP_LIST, c -> {
			synchronized (state(c)) {
				Bytes.Out o = new Bytes.Out();
				lgItems(o, lgGroups(c, -1));
				return Command.Reply.of(LG_ACK, o);
			}
		});
		// getLightRoomsList / getSceneRoomsList: [count LE32] then [room ID LE32][name length LE32][name].
		Command.Handler rooms = c -> {
			synchronized (state(c)) {
				JsonArray out = new JsonArray();
				for (JsonElement e : arr(lg(c), "rooms"))
					if (arr(e.getAsJsonObject(), c.cmd == LG_GET_LIGHT_ROOMS ? "groups" : "scenes").size() > 0)
						out.add(e);
				Bytes.Out o = new Bytes.Out();
				lgNamed(o, out);
				return Command.Reply.of(LG_ACK, o);
			}
		};
		bs.handle(LG_GET_LIGHT_ROOMS, rooms);
		bs.handle(LG_GET_SCENE_ROOMS, rooms);
		// getScenesList: [room LE32]; getSharedSceneList: no payload -> [count LE32] then [scene
		// ID LE32][name length LE32][name].
		bs.handle(LG_GET_SCENE_LIST, c -> {
			synchronized (state(c)) {
				Bytes.Out o = new Bytes.Out();
				lgNamed(o, lgScenes(c, c.le32(0)));
				return Command.Reply.of(LG_ACK, o);
			}
		});
		bs.handle(LG_GET_SHARED_SCENE_LIST, c -> {
			synchronized (state(c)) {
				Bytes.Out o = new Bytes.Out();
				lgNamed(o, lgScenes(c, -1));
				return Command.Reply.of(LG_ACK, o);
			}
		});
		// getSceneLightList: [room LE32][scene LE32] -> [name length LE32][name][count LE32] then
		// [type 1][ID LE32][level 1][delay s 1][online 1][name length LE32][name].
		bs.handle(LG_GET_SCENE_INFO, c -> {
			synchronized (state(c)) {
				JsonObject scene = lgScene(c, c.le32(0), c.le32(4));
				if (scene == null)
					return Command.Reply.of(LG_ACK, new byte[0]);
				byte[] sn = s(scene, "name").getBytes(StandardCharsets.UTF_8);
				JsonArray lights = arr(scene, "lights");
				Bytes.Out o = new Bytes.Out().le32(sn.length).bytes(sn).le32(lights.size());
				for (JsonElement e : lights) {
					JsonObject l = e.getAsJsonObject();
					JsonObject g = lgGroup(c, c.le32(0), i(l, "id"));
					String name = g != null ? s(g, "name") : s(l, "name");
					byte[] n = name.getBytes(StandardCharsets.UTF_8);
					o.u8(g != null ? i(g, "type") : i(l, "type")).le32(i(l, "id")).u8(i(l, "value")).u8(i(l, "delay"))
							.u8(g != null ? i(g, "online") : 1).le32(n.length).bytes(n);
				}
				return Command.Reply.of(LG_ACK, o);
			}
		});
		// getTitleLabel: [room LE32] -> [length LE32][label].
		Command.Handler label = c -> {
			synchronized (state(c)) {
				JsonObject r = lgRoom(c, c.le32(0));
				String key = c.cmd == LG_GET_SCENE_LABEL ? "scene_label" : "group_label";
				String text = r != null && r.has(key) ? s(r, key) : s(lg(c), key);
				byte[] b = text.getBytes(StandardCharsets.UTF_8);
				return Command.Reply.of(LG_ACK, new Bytes.Out().le32(b.length).bytes(b));
			}
		};
		bs.handle(LG_GET_GROUP_LABEL, label);
		bs.handle(LG_GET_SCENE_LABEL, label);
		// SetGroupInfo: [room LE32 (-1 shared)][type 1][ID LE32][control 1][value 1][last 1]
		// [tick LE32] -> [level now 1][tick LE32].
		bs.handle(LG_SET_GROUP_INFO, c -> {
			synchronized (state(c)) {
				JsonObject g = lgGroup(c, c.le32(0), c.le32(5));
				if (g == null)
					return Command.Reply.of(LG_ACK, new Bytes.Out().u8(0xff).le32(lgTick(c, 12)));
				int v = lgApply(g, c.payload[9], c.payload[10] & 0xff, "group");
				return Command.Reply.of(LG_ACK, new Bytes.Out().u8(v).le32(lgTick(c, 12)));
			}
		});
		// SetBulbValue: [type 1][ID LE32][control 1][value 1][last 1][tick LE32] -> as above.
		bs.handle(LG_SET_BULB_VALUE, c -> {
			synchronized (state(c)) {
				JsonObject g = lgGroup(c, 0, c.le32(1));
				if (g == null)
					return Command.Reply.of(LG_ACK, new Bytes.Out().u8(0xff).le32(lgTick(c, 8)));
				int v = lgApply(g, c.payload[5], c.payload[6] & 0xff, "bulb");
				return Command.Reply.of(LG_ACK, new Bytes.Out().u8(v).le32(lgTick(c, 8)));
			}
		});
		// SetSceneInfo: [room LE32][scene LE32][1][tick LE32] -> [tick LE32]; the scene's levels
		// go to its lights.
		bs.handle(LG_SET_SCENE_INFO, c -> {
			synchronized (state(c)) {
				JsonObject scene = lgScene(c, c.le32(0), c.le32(4));
				if (scene == null)
					return Command.Reply.nack();
				for (JsonElement e : arr(scene, "lights")) {
					JsonObject l = e.getAsJsonObject();
					JsonObject g = lgGroup(c, c.le32(0), i(l, "id"));
					if (g != null)
						lgApply(g, 0, i(l, "value"), "group");
				}
				changed("lglight/scene", i(scene, "id"));
				return Command.Reply.of(LG_ACK, new Bytes.Out().le32(lgTick(c, 9)));
			}
		});
		// EditSceneInfo: [room LE32][scene LE32][name length LE32][name][count LE32] then
		// [type 1][ID LE32][level 1][delay 1][online 1][name length LE32][name].
		bs.handle(LG_EDIT_SCENE_INFO, c -> {
			synchronized (state(c)) {
				JsonObject scene = lgScene(c, c.le32(0), c.le32(4));
				if (scene == null)
					return Command.Reply.nack();
				int off = 8;
				int nl = c.le32(off);
				off += 4;
				scene.addProperty("name", new String(c.payload, off, nl, StandardCharsets.UTF_8));
				off += nl;
				int n = c.le32(off);
				off += 4;
				JsonArray lights = new JsonArray();
				for (int k = 0; k < n; k++) {
					JsonObject l = new JsonObject();
					l.addProperty("type", c.payload[off]);
					l.addProperty("id", c.le32(off + 1));
					l.addProperty("value", c.payload[off + 5] & 0xff);
					l.addProperty("delay", c.payload[off + 6] & 0xff);
					int ln = c.le32(off + 8);
					l.addProperty("name", new String(c.payload, off + 12, ln, StandardCharsets.UTF_8));
					off += 12 + ln;
					lights.add(l);
				}
				scene.add("lights", lights);
				changed("lglight/scene/" + i(scene, "id"), lights);
				return Command.Reply.ack();
			}
		});
		// SetLightRoomValue: [room LE32][control 1][value 1]: every group of the room.
		bs.handle(LG_SET_LIGHT_DEV_IN_ROOM, c -> {
			synchronized (state(c)) {
				JsonObject r = lgRoom(c, c.le32(0));
				if (r == null)
					return Command.Reply.nack();
				for (JsonElement e : arr(r, "groups"))
					lgApply(e.getAsJsonObject(), c.payload[4], c.payload[5] & 0xff, "group");
				return Command.Reply.ack();
			}
		});
	}

	private JsonObject lgScene(Command c, int room, int id) throws Exception {
		for (JsonElement e : lgScenes(c, room))
			if (i(e.getAsJsonObject(), "id") == id)
				return e.getAsJsonObject();
		for (JsonElement e : lgScenes(c, -1))
			if (i(e.getAsJsonObject(), "id") == id)
				return e.getAsJsonObject();
		return null;
	}

	// ---- JSON helpers ----

	static int i(JsonObject o, String k) {
		return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
	}

	static String s(JsonObject o, String k) {
		return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	static JsonObject obj(JsonObject o, String k) {
		if (!o.has(k) || !o.get(k).isJsonObject())
			o.add(k, new JsonObject());
		return o.getAsJsonObject(k);
	}

	static JsonArray arr(JsonObject o, String k) {
		if (!o.has(k) || !o.get(k).isJsonArray())
			o.add(k, new JsonArray());
		return o.getAsJsonArray(k);
	}
}
