package stubs.bs;

import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Command handlers of the base-station stand-in for the main screen and the app's frame:
 * variables (scene states), scene runs, the room's sleep timers (run out on the base station's
 * clock, they turn their room's source off) and the power menu.
 * Payloads as the app's code writes and reads them (file and method named at each handler).
 * State: state.json ("variables", "sleep", "power") and what commands changed since (Home values
 * "var/ID", "scene/last", "sleep/ROOM/ID/end", "power/last").
 */
final class FrameHandlers {
	static final int GET_VARIABLES = 2203;
	static final int START_ACTION = 2011;
	static final int END_ACTION = 2012;
	static final int ROOM_SCENE_ACTION = 8403;
	static final int ROOM_SCENE_ACTION_END = 8404;
	static final int SLEEP_GET_TABLE = 4301;
	static final int SLEEP_SET = 4302;
	static final int SLEEP_ACK = 4303;
	static final int SLEEP_GET_REMAIN = 4304;
	static final int SLEEP_GET_MULTI_REMAIN = 4305;
	static final int WHOLE_ROOMS_OFF = 14;
	static final int ROOMS_CMD_ACK = 3;
	static final int GET_POWER_MENU = 18;
	static final int ACT_POWER_MENU = 19;
	static final int POWER_ACK = 20;

	private FrameHandlers() {
	}

	static void register(BaseStation bs) {
		// TCCore.RefreshVariableButton: [count LE32][var ID LE32]* -> [count LE32]{[var ID LE32][value 1]}*
		bs.handle(GET_VARIABLES, c -> {
			int n = c.le32(0);
			Bytes.Out o = new Bytes.Out().le32(n);
			for (int i = 0; i < n; i++) {
				int id = c.le32(4 + 4 * i);
				o.le32(id).u8(variable(c.home(), id));
			}
			return Command.Reply.of(GET_VARIABLES, o);
		});

		// MainModule.WorkSendThread: [room ID LE32][scene ID LE32]; ACK, then the scene's end 8404
		// (TCCore.SocketCommandProc ends the scene action on it). A variable scene (type 2) flips
		// its variable, which the next 2203 answer shows.
		bs.handle(ROOM_SCENE_ACTION, c -> {
			int room = c.le32(0), scene = c.le32(4);
			JsonObject s = scene(c.home(), room, scene);
			if (s == null) {
				bs.log("scene: no scene " + scene + " in room " + room);
				return Command.Reply.nack();
			}
			c.send(Command.Reply.ack());
			if (s.has("type") && s.get("type").getAsInt() == 2 && s.has("var_id")) {
				int var = s.get("var_id").getAsInt();
				c.home().set("var/" + var, variable(c.home(), var) == 0 ? 1 : 0);
			}
			c.home().set("scene/last", room + "/" + scene);
			Thread.sleep(200);
			c.send(Command.Reply.of(ROOM_SCENE_ACTION_END, new byte[0]));
			return Command.Reply.none();
		});

		// SleepTimerMain.GetSleepTimerTable: [room ID LE32] -> 4303 [count LE32]{[ID LE32]
		// [name length LE32][name, NUL-terminated][act time: 8 x LE16]}*; count 0 = no table.
		bs.handle(SLEEP_GET_TABLE, c -> {
			int room = c.le32(0);
			JsonArray timers = sleepTimers(c.home(), room);
			Bytes.Out o = new Bytes.Out().le32(timers.size());
			for (JsonElement e : timers) {
				JsonObject t = e.getAsJsonObject();
				byte[] name = (t.get("name").getAsString() + "\0").getBytes(StandardCharsets.UTF_8);
				int id = t.get("id").getAsInt();
				o.le32(id).le32(name.length).bytes(name);
				long end = sleepEnd(c.home(), room, id);
				LaunchHandlers.time(o, end > 0 ? ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(end),
						LaunchHandlers.zone(c.home())) : ZonedDateTime.now(bs.clock().withZone(LaunchHandlers.zone(c.home()))));
			}
			return Command.Reply.of(SLEEP_ACK, o);
		});
		// SleepTimerSelectTime.setSleepTime: [room LE32][timer ID LE32][minutes 1 (0 = off)][MAC 6][0][0]
		bs.handle(SLEEP_SET, c -> {
			int room = c.le32(0), id = c.le32(4), minutes = c.payload.length > 8 ? c.payload[8] & 0xff : 0;
			if (!hasTimer(c.home(), room, id)) {
				bs.log("sleep: no timer " + id + " in room " + room);
				return Command.Reply.nack();
			}
			synchronized (FrameHandlers.class) {
				c.home().set("sleep/" + room + "/" + id + "/end", minutes == 0 ? 0 : bs.clock().millis() + minutes * 60000L);
			}
			return Command.Reply.of(SLEEP_ACK, new byte[0]);
		});
		// The base station runs the timers: each second, one whose end its clock has passed is off
		// again and turns its room's source off, as the room's power-off (13) does, pushed.
		Thread timers = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(1000);
					if (bs.home() != null)
						runOut(bs);
				} catch (Exception e) {
					bs.log("sleep: " + e);
				}
			}
		}, "bs-sleep-timers");
		timers.setDaemon(true);
		timers.start();
		// SleepTimerMain.GetRemainSleepTime (one timer): [room LE32][timer ID LE32] -> 4303 [minutes LE16]
		bs.handle(SLEEP_GET_REMAIN, c -> Command.Reply.of(SLEEP_ACK,
				new Bytes.Out().le16(remain(bs, c.le32(0), c.le32(4)))));
		// ... (several): [room LE32][count LE32][ID LE32]* -> 4303 [count LE32]{[ID LE32][minutes LE16]}*
		bs.handle(SLEEP_GET_MULTI_REMAIN, c -> {
			int room = c.le32(0), n = c.le32(4);
			Bytes.Out o = new Bytes.Out().le32(n);
			for (int i = 0; i < n; i++) {
				int id = c.le32(8 + 4 * i);
				o.le32(id).le16(remain(bs, room, id));
			}
			return Command.Reply.of(SLEEP_ACK, o);
		});

		// PowerMenuMainModule.setArrayData/getPowerInfo: [room LE32] -> 20 [global count LE32]
		// {[ID LE32][name length LE32][name]}* [local count LE32]{...}* (state.json "power").
		bs.handle(GET_POWER_MENU, c -> {
			JsonObject p = c.home().stateObject("power");
			Bytes.Out o = new Bytes.Out();
			powerList(o, p.has("global") ? p.getAsJsonArray("global") : new JsonArray());
			JsonObject local = p.has("local") ? p.getAsJsonObject("local") : new JsonObject();
			String room = Integer.toString(c.le32(0));
			powerList(o, local.has(room) ? local.getAsJsonArray(room) : new JsonArray());
			return Command.Reply.of(POWER_ACK, o);
		});
		// PowerMenuMainModule.PowerProcess: 14 (no payload) turns the whole house off; every room
		// stops playing (13, this room off, is AudioHandlers'). Answered like 13: 3 (ROOMS_CMD_ACK).
		bs.handle(WHOLE_ROOMS_OFF, c -> {
			for (JsonObject r : c.home().rooms()) {
				c.home().set("room/" + r.get("id").getAsInt() + "/device", -1);
				c.home().set("room/" + r.get("id").getAsInt() + "/power", 0);
			}
			c.home().set("power/last", "off house");
			return Command.Reply.of(ROOMS_CMD_ACK, new byte[0]);
		});
		// 19 [scope 1 (0xFF global, else room)][power ID LE32]: a power macro; ACK, start, end.
		bs.handle(ACT_POWER_MENU, c -> {
			int scope = c.payload.length > 0 ? c.payload[0] & 0xff : 0;
			int id = c.payload.length >= 5 ? Bytes.le32(c.payload, 1) : 0;
			c.home().set("power/last", (scope == 0xff ? "global" : "room " + scope) + " macro " + id);
			c.send(Command.Reply.ack());
			c.send(Command.Reply.of(START_ACTION, new byte[0]));
			Thread.sleep(100);
			c.send(Command.Reply.of(END_ACTION, new byte[0]));
			return Command.Reply.none();
		});
	}

	private static void powerList(Bytes.Out o, JsonArray list) {
		o.le32(list.size());
		for (JsonElement e : list) {
			JsonObject m = e.getAsJsonObject();
			byte[] name = m.get("name").getAsString().getBytes(StandardCharsets.UTF_8);
			o.le32(m.get("id").getAsInt()).le32(name.length).bytes(name);
		}
	}

	/** A variable's value: changed by a scene run, else state.json "variables", else 0. */
	static int variable(Home h, int id) {
		String v = h.get("var/" + id, null);
		if (v != null)
			return Integer.parseInt(v);
		JsonObject vars = h.stateObject("variables");
		return vars.has(Integer.toString(id)) ? vars.get(Integer.toString(id)).getAsInt() : 0;
	}

	private static JsonObject scene(Home h, int room, int id) {
		JsonObject r = h.room(room);
		if (r == null || !r.has("scenes"))
			return null;
		for (JsonElement e : r.getAsJsonObject("scenes").getAsJsonArray("obj"))
			if (e.getAsJsonObject().get("id").getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}

	private static JsonArray sleepTimers(Home h, int room) {
		JsonObject sleep = h.stateObject("sleep");
		String key = Integer.toString(room);
		return sleep.has(key) ? sleep.getAsJsonArray(key) : new JsonArray();
	}

	private static boolean hasTimer(Home h, int room, int id) {
		for (JsonElement e : sleepTimers(h, room))
			if (e.getAsJsonObject().get("id").getAsInt() == id)
				return true;
		return false;
	}

	private static long sleepEnd(Home h, int room, int id) {
		return Long.parseLong(h.get("sleep/" + room + "/" + id + "/end", "0"));
	}

	/** Minutes left on a timer, rounded up; 0 when off or run out. */
	static int remain(BaseStation bs, int room, int id) {
		long left = sleepEnd(bs.home(), room, id) - bs.clock().millis();
		return left <= 0 ? 0 : (int) ((left + 59999) / 60000);
	}

	/** The timers whose end the base station's clock has passed: each is off again and its room's source turned off. */
	private static synchronized void runOut(BaseStation bs) {
		JsonObject sleep = bs.home().stateObject("sleep");
		for (String room : sleep.keySet())
			for (JsonElement e : sleep.getAsJsonArray(room)) {
				int id = e.getAsJsonObject().get("id").getAsInt();
				long end = sleepEnd(bs.home(), Integer.parseInt(room), id);
				if (end > 0 && end <= bs.clock().millis()) {
					bs.home().set("sleep/" + room + "/" + id + "/end", 0);
					bs.log("sleep: timer " + id + " ran out, room " + room + " off");
					AudioHandlers.roomOff(bs, Integer.parseInt(room));
				}
			}
	}
}
