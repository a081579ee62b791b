package stubs.bs;

import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.relay.Relay;

/**
 * The push module (module/gcm). Push settings per panel (its MAC) and profile, kept here from
 * stubs/home/push.json: 8002 [u16 n+1][profile][0][MAC 6][u16 n+1][token][0] registers the token
 * and answers 8000 [count LE32][MAC 6][u16 n][profile+0][u16 n][token+0][enable][items], an item
 * being [obj LE32][u16 n][title+0][u16 n][message+0][checked]; 8003 [count][MAC][profile][token]
 * [enable][items] saves them (8000). Both are refused (NACK) without a token: no push could then
 * reach the panel. 8102 lists the home's geofence slots (push.json "geofences"), 8202 its NFC
 * triggers ("nfc"): 8100 / 8200 [count LE32] then [id LE32][u16 n+1][title+0] each. Also starts
 * the push relay (stubs.relay.Relay, HTTPS port 443 on the base station's address, which
 * stubs/net/netns.sh names "rms.example" for the app), only when the base station runs on the LAN
 * address.
 */
final class PushHandlers {
	static final class Item {
		int objId;
		String title;
		String message;
		boolean checked;
	}

	static final class Settings {
		String token = "";
		List<Item> items = new ArrayList<>();
	}

	private final Path m_homeDir;
	private final Map<String, Settings> m_settings = new HashMap<>();

	private PushHandlers(Path homeDir) {
		m_homeDir = homeDir;
	}

	static void register(BaseStation bs) {
		PushHandlers h = new PushHandlers(bs.m_homeDir);
		bs.handle(8002, h::get);
		bs.handle(8003, h::set);
		bs.handle(8102, c -> h.slots("geofences", 8100));
		bs.handle(8202, c -> h.slots("nfc", 8200));
		try {
			InetAddress own = InetAddress.getByName(bs.address());
			if (own.isLoopbackAddress() || own.isAnyLocalAddress())
				return;
			new Relay().start(own.getHostAddress(), 443);
		} catch (Exception e) {
			bs.log("push relay not started: " + e);
		}
	}

	/** The sample home's push settings (what a new panel's profile starts with). */
	private List<Item> sample() throws Exception {
		List<Item> items = new ArrayList<>();
		try (Reader r = Files.newBufferedReader(m_homeDir.resolve("push.json"), StandardCharsets.UTF_8)) {
			JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
			for (JsonElement e : o.getAsJsonArray("settings")) {
				JsonObject s = e.getAsJsonObject();
				Item it = new Item();
				it.objId = s.get("obj_id").getAsInt();
				it.title = s.get("title").getAsString();
				it.message = s.get("message").getAsString();
				it.checked = s.get("checked").getAsBoolean();
				items.add(it);
			}
		}
		return items;
	}

	private static String str(byte[] p, int[] off) {
		int n = Bytes.le16(p, off[0]);
		off[0] += 2;
		int len = n;
		while (len > 0 && p[off[0] + len - 1] == 0)
			len--;
		String s = new String(p, off[0], len, StandardCharsets.UTF_8);
		off[0] += n;
		return s;
	}

	private static Bytes.Out str(Bytes.Out o, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		return o.le16(b.length + 1).bytes(b).u8(0);
	}

	private synchronized Command.Reply get(Command c) throws Exception {
		int[] off = { 0 };
		String profile = str(c.payload, off);
		byte[] mac = new byte[6];
		System.arraycopy(c.payload, off[0], mac, 0, 6);
		off[0] += 6;
		String token = str(c.payload, off);
		if (token.isEmpty()) {
			c.bs.log("push settings of " + profile + " refused: no token");
			return Command.Reply.nack();
		}
		String key = Bytes.hex(mac, 0, 6) + "/" + profile;
		Settings s = m_settings.get(key);
		if (s == null) {
			s = new Settings();
			s.items = sample();
			m_settings.put(key, s);
		}
		s.token = token;
		c.bs.log("push settings of " + key + " read, token " + s.token);
		Bytes.Out o = new Bytes.Out().le32(s.items.size()).bytes(mac);
		str(o, profile);
		str(o, s.token).u8(1);
		for (Item it : s.items) {
			o.le32(it.objId);
			str(o, it.title);
			str(o, it.message).u8(it.checked ? 1 : 0);
		}
		return Command.Reply.of(8000, o);
	}

	private Command.Reply slots(String name, int replyCmd) throws Exception {
		JsonObject o;
		try (Reader r = Files.newBufferedReader(m_homeDir.resolve("push.json"), StandardCharsets.UTF_8)) {
			o = JsonParser.parseReader(r).getAsJsonObject();
		}
		Bytes.Out out = new Bytes.Out().le32(o.getAsJsonArray(name).size());
		for (JsonElement e : o.getAsJsonArray(name)) {
			out.le32(e.getAsJsonObject().get("id").getAsInt());
			str(out, e.getAsJsonObject().get("title").getAsString());
		}
		return Command.Reply.of(replyCmd, out);
	}

	private synchronized Command.Reply set(Command c) {
		byte[] p = c.payload;
		int count = Bytes.le32(p, 0);
		byte[] mac = new byte[6];
		System.arraycopy(p, 4, mac, 0, 6);
		int[] off = { 10 };
		String profile = str(p, off);
		String token = str(p, off);
		off[0]++; // enable
		if (token.isEmpty()) {
			c.bs.log("push settings of " + profile + " refused: no token");
			return Command.Reply.nack();
		}
		Settings s = new Settings();
		s.token = token;
		for (int i = 0; i < count; i++) {
			Item it = new Item();
			it.objId = Bytes.le32(p, off[0]);
			off[0] += 4;
			it.title = str(p, off);
			it.message = str(p, off);
			it.checked = p[off[0]] == 1;
			off[0]++;
			s.items.add(it);
		}
		String key = Bytes.hex(mac, 0, 6) + "/" + profile;
		m_settings.put(key, s);
		StringBuilder sb = new StringBuilder();
		for (Item it : s.items)
			sb.append(' ').append(it.objId).append('=').append(it.checked ? "on" : "off");
		System.out.println("PUSH SAVED " + key + " token=" + token + sb);
		return Command.Reply.of(8000, new byte[0]);
	}
}
