package stubs.guide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the channel-guide web service the favourite channels use
 * (module/normal_device/data/HCMComTMS: its service address and its image host), which can't be
 * had. A plain HTTP server on the stand-ins' address, port 80, answering from stubs/home/guide.json:
 *   GET /v1/lineups?country=C&postalCode=P            -> the line-ups of that region (JSON array)
 *   GET /v1/lineups/ID/channels                       -> the channels of a line-up (404: unknown line-up)
 *   GET /v1/stations/ID/airings?startDateTime=T       -> hour-long airings from T's hour, for 6 hours
 *   GET /assets/NAME.png                              -> a channel logo (a coloured square with its call sign)
 * A request without api_key is refused (403). The app reaches it by name: stubs/net/netns.sh gives
 * the app's namespace a hosts file that points the service's host names at the stand-ins' address,
 * so no run reaches the real service.
 */
public final class GuideServer {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm'Z'");
	/**
	 * What a request to the service on the Internet takes: the app shows its wait notice as it asks
	 * (MainFavorites 4005) and quits it when the answer comes, which finds it up only when the
	 * answer takes longer than the main thread needs to show it; answered at once on this machine,
	 * the quit came first now and then and the notice stayed over the line-up.
	 */
	private static final long ROUND_TRIP_MS = 250;

	private final JsonObject m_guide;
	private HttpServer m_server;

	public GuideServer(Path homeDir) throws IOException {
		try (Reader r = Files.newBufferedReader(homeDir.resolve("guide.json"), StandardCharsets.UTF_8)) {
			m_guide = JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	public GuideServer start(String bindAddress, int port) throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(bindAddress), port), 16);
		m_server.createContext("/", this::serve);
		m_server.start();
		return this;
	}

	public void stop() {
		if (m_server != null)
			m_server.stop(0);
	}

	private void serve(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			Map<String, String> q = query(x.getRequestURI().getRawQuery());
			System.out.println("[guide] GET " + x.getRequestURI());
			Thread.sleep(ROUND_TRIP_MS);
			if (path.startsWith("/assets/") && path.endsWith(".png")) {
				reply(x, 200, "image/png", logo(path));
				return;
			}
			if (!q.containsKey("api_key")) {
				reply(x, 403, "text/plain", "Not Authorized".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String[] p = path.split("/");
			if (path.equals("/v1/lineups")) {
				JsonArray out = new JsonArray();
				for (JsonElement e : m_guide.getAsJsonArray("lineups")) {
					JsonObject l = e.getAsJsonObject();
					if (l.get("country").getAsString().equalsIgnoreCase(q.getOrDefault("country", ""))
							&& l.get("postalCode").getAsString().replace(" ", "").equalsIgnoreCase(q.getOrDefault("postalCode", "").replace(" ", ""))) {
						JsonObject o = l.deepCopy();
						o.remove("country");
						o.remove("postalCode");
						out.add(o);
					}
				}
				json(x, out);
			} else if (p.length == 5 && p[2].equals("lineups") && p[4].equals("channels")) {
				JsonObject all = m_guide.getAsJsonObject("channels");
				if (!all.has(p[3])) {
					reply(x, 404, "text/plain", "Lineup not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				JsonArray out = new JsonArray();
				for (JsonElement e : all.getAsJsonArray(p[3])) {
					JsonObject c = e.getAsJsonObject().deepCopy();
					JsonObject img = new JsonObject();
					img.addProperty("uri", "assets/" + c.remove("image").getAsString());
					img.addProperty("height", "270");
					img.addProperty("width", "360");
					img.addProperty("primary", "true");
					img.addProperty("category", "Logo");
					c.add("preferredImage", img);
					out.add(c);
				}
				json(x, out);
			} else if (p.length == 5 && p[2].equals("stations") && p[4].equals("airings")) {
				json(x, airings(p[3], q.get("startDateTime")));
			} else {
				reply(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			System.out.println("[guide] " + e);
			reply(x, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The station's programmes one after the other, an hour each, from the start time's hour. */
	private JsonArray airings(String stationId, String start) {
		JsonArray out = new JsonArray();
		JsonObject programs = m_guide.getAsJsonObject("programs");
		if (!programs.has(stationId))
			return out;
		JsonArray list = programs.getAsJsonArray(stationId);
		ZonedDateTime t = (start == null ? ZonedDateTime.now(ZoneOffset.UTC)
				: ZonedDateTime.parse(start, TIME.withZone(ZoneOffset.UTC))).truncatedTo(ChronoUnit.HOURS);
		for (int i = 0; i < 6; i++) {
			JsonArray prog = list.get(i % list.size()).getAsJsonArray();
			JsonObject a = new JsonObject();
			a.addProperty("startTime", TIME.format(t.plusHours(i)));
			a.addProperty("endTime", TIME.format(t.plusHours(i + 1)));
			a.addProperty("duration", 60);
			JsonObject program = new JsonObject();
			program.addProperty("title", prog.get(0).getAsString());
			JsonArray genres = new JsonArray();
			genres.add(prog.get(1).getAsString());
			program.add("genres", genres);
			a.add("program", program);
			JsonArray ratings = new JsonArray();
			JsonObject rating = new JsonObject();
			rating.addProperty("body", "USA Parental Rating");
			rating.addProperty("code", "TVPG");
			ratings.add(rating);
			a.add("ratings", ratings);
			out.add(a);
		}
		return out;
	}

	/** A 96x72 PNG in a colour taken from the name, with the call sign of the channel whose logo it is. */
	private byte[] logo(String name) throws IOException {
		String word = "";
		for (Map.Entry<String, JsonElement> l : m_guide.getAsJsonObject("channels").entrySet())
			for (JsonElement e : l.getValue().getAsJsonArray())
				if (name.equals("/assets/" + e.getAsJsonObject().get("image").getAsString()))
					word = e.getAsJsonObject().get("callSign").getAsString();
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 72, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Color c = new java.awt.Color(name.hashCode() & 0xffffff);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 96, 72);
		g.setColor(c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114 > 128_000 ? java.awt.Color.BLACK : java.awt.Color.WHITE);
		g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 20));
		java.awt.FontMetrics m = g.getFontMetrics();
		g.drawString(word, (96 - m.stringWidth(word)) / 2, (72 - m.getHeight()) / 2 + m.getAscent());
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null)
			return q;
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static void json(HttpExchange x, JsonElement body) throws IOException {
		reply(x, 200, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}
}
