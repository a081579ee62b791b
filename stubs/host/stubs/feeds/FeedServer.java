/*
 * Answers HTTP GETs with canned feed lists, RSS headlines, stock-quote CSV lines and weather XML,
 * all built from the feeds.json read once when the server is constructed. The start method binds
 * an HttpServer and sends every path through serve, which picks the handler by exact path or
 * prefix. Each handler builds its whole body as a string, and text sends that body in one piece as
 * UTF-8. A volatile flag set by /control/down makes every other request get a 503 until
 * /control/up clears it. Any exception thrown while answering becomes a 500 whose body is the
 * exception text.
 */
package stubs.feeds;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the outside web services the RSS module (module/rss) reads, which can't be had:
 * the maker's feed lists (www.feeds.example), the stock quote CSV service
 * (download.finance.yahoo.com) and the reachability check (www.google.com); and the weather
 * service (api.wxbug.net). One plain HTTP server on its own address of the stand-ins' side, port 80; the
 * app reaches it by those names because stubs/net/netns.sh points them at that address in the
 * app namespace's hosts file. It answers from stubs/home/feeds.json:
 *   GET /                                             -> 200 (the reachability check connects only)
 *   GET /products/rss/news/news_feeds.txt             -> the news topics, one a line:
 *   GET /products/rss/sport_headlines/sportsnewsfeeds.txt   "Title","Description",http://.../rss/ID.xml
 *   GET /rss/ID.xml                                   -> the topic's headlines (RSS 2.0)
 *   GET /d/quotes.csv?s=SYM,SYM,...&f=snl1c6p2vd1t1   -> one CSV line a symbol: symbol, name, last,
 *                                                        change, change %, volume, date (today, or
 *                                                        the stock's "date"), time; an unknown
 *                                                        symbol has the price 0.00
 *   GET /getLocationsXML.aspx?SearchString=NAME       -> the weather places whose city starts with NAME
 *   GET /getStationsXML.aspx?zipCode=Z|cityCode=C     -> that place's weather stations
 *   GET /getLiveWeatherRSS.aspx?stationid=ID          -> the station's current observation
 *                                                        (feeds.json "weather": places, stations, "now")
 * Anything else is 404. Its control (from a test, as an outage would): GET /control/down makes every
 * other request fail with 503 Service Unavailable until GET /control/up.
 */
public final class FeedServer {
	private final JsonObject m_feeds;
	private HttpServer m_server;
	private volatile boolean m_bDown;

	public FeedServer(Path homeDir) throws IOException {
		try (Reader r = Files.newBufferedReader(homeDir.resolve("feeds.json"), StandardCharsets.UTF_8)) {
			m_feeds = JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	public FeedServer start(String bindAddress, int port) throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(bindAddress), port), 16);
		m_server.createContext("/", this::serve);
		m_server.start();
		return this;
	}

	private void serve(HttpExchange x) throws IOException {
		try {
			String host = x.getRequestHeaders().getFirst("Host");
			String path = x.getRequestURI().getPath();
			Map<String, String> q = query(x.getRequestURI().getRawQuery());
			System.out.println("[feeds] GET " + host + x.getRequestURI());
			if (path.equals("/control/down") || path.equals("/control/up")) {
				m_bDown = path.endsWith("down");
				text(x, 200, "text/plain", m_bDown ? "down" : "up");
			} else if (m_bDown) {
				text(x, 503, "text/plain", "Service Unavailable");
			} else if (path.equals("/")) {
				text(x, 200, "text/html", "<html><body>ok</body></html>");
			} else if (path.equals("/products/rss/news/news_feeds.txt")) {
				text(x, 200, "text/plain", topics("news", host));
			} else if (path.equals("/products/rss/sport_headlines/sportsnewsfeeds.txt")) {
				text(x, 200, "text/plain", topics("sports", host));
			} else if (path.startsWith("/rss/") && path.endsWith(".xml")) {
				String rss = headlines(path.substring(5, path.length() - 4));
				if (rss == null)
					text(x, 404, "text/plain", "Not found");
				else
					text(x, 200, "application/rss+xml", rss);
			} else if (path.equals("/d/quotes.csv")) {
				text(x, 200, "text/csv", quotes(q.getOrDefault("s", "")));
			} else if (path.equals("/getLocationsXML.aspx")) {
				text(x, 200, "text/xml", locations(q.getOrDefault("SearchString", "")));
			} else if (path.equals("/getStationsXML.aspx")) {
				text(x, 200, "text/xml", stations(q.containsKey("zipCode") ? q.get("zipCode") : q.getOrDefault("cityCode", "")));
			} else if (path.equals("/getLiveWeatherRSS.aspx")) {
				String ob = live(q.getOrDefault("stationid", ""));
				text(x, ob == null ? 404 : 200, "text/xml", ob == null ? "Not found" : ob);
			} else {
				text(x, 404, "text/plain", "Not found");
			}
		} catch (Exception e) {
			text(x, 500, "text/plain", e.toString());
		}
	}

	private String topics(String kind, String host) {
		StringBuilder sb = new StringBuilder();
		for (JsonElement e : m_feeds.getAsJsonArray(kind)) {
			JsonObject t = e.getAsJsonObject();
			sb.append('"').append(t.get("title").getAsString()).append("\",\"").append(t.get("description").getAsString())
					.append("\",http://").append(host == null ? "www.feeds.example" : host).append("/rss/")
					.append(t.get("id").getAsString()).append(".xml\n");
		}
		return sb.toString();
	}

	private String headlines(String id) {
		for (String kind : new String[] { "news", "sports" }) {
			for (JsonElement e : m_feeds.getAsJsonArray(kind)) {
				JsonObject t = e.getAsJsonObject();
				if (!t.get("id").getAsString().equals(id))
					continue;
				StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
						.append(t.get("title").getAsString()).append("</title>");
				for (JsonElement i : t.getAsJsonArray("items")) {
					JsonObject item = i.getAsJsonObject();
					sb.append("<item><title>").append(item.get("title").getAsString()).append("</title><description>")
							.append(item.get("text").getAsString()).append("</description></item>");
				}
				return sb.append("</channel></rss>\n").toString();
			}
		}
		return null;
	}

	/** The places whose name starts with the search text: city, state, country, zip, city code, type. */
	private String locations(String search) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><aws:weather xmlns:aws=\"http://www.aws.com/aws\"><aws:locations>");
		for (JsonElement e : m_feeds.getAsJsonArray("weather")) {
			JsonObject p = e.getAsJsonObject();
			if (!search.isEmpty() && p.get("city").getAsString().toLowerCase().startsWith(search.toLowerCase()))
				sb.append(String.format("<aws:location cityname=\"%s\" statename=\"%s\" countryname=\"%s\" zipcode=\"%s\" citycode=\"%s\" citytype=\"%d\"/>",
						p.get("city").getAsString(), p.get("state").getAsString(), p.get("country").getAsString(),
						p.get("type").getAsInt() == 0 ? p.get("code").getAsString() : "", p.get("type").getAsInt() == 0 ? "" : p.get("code").getAsString(),
						p.get("type").getAsInt()));
		}
		return sb.append("</aws:locations></aws:weather>").toString();
	}

	/** The stations of the place with this zip or city code (a USA place's also with state and distance). */
	private String stations(String code) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><aws:weather xmlns:aws=\"http://www.aws.com/aws\"><aws:stations>");
		for (JsonElement e : m_feeds.getAsJsonArray("weather")) {
			JsonObject p = e.getAsJsonObject();
			if (!p.get("code").getAsString().equals(code))
				continue;
			for (JsonElement se : p.getAsJsonArray("stations")) {
				JsonObject st = se.getAsJsonObject();
				if (p.get("type").getAsInt() == 0)
					sb.append(String.format("<aws:station id=\"%s\" name=\"%s\" city=\"%s\" state=\"%s\" country=\"%s\" zipcode=\"%s\" distance=\"%s\"/>",
							st.get("id").getAsString(), st.get("name").getAsString(), p.get("city").getAsString(), p.get("state").getAsString(),
							p.get("country").getAsString(), code, st.get("distance").getAsString()));
				else
					sb.append(String.format("<aws:station id=\"%s\" name=\"%s\" city=\"%s\" country=\"%s\" citycode=\"%s\"/>",
							st.get("id").getAsString(), st.get("name").getAsString(), p.get("city").getAsString(), p.get("country").getAsString(), code));
			}
		}
		return sb.append("</aws:stations></aws:weather>").toString();
	}

	/** The station's latest observation (its "now" in feeds.json), dated today. */
	private String live(String stationId) {
		for (JsonElement e : m_feeds.getAsJsonArray("weather")) {
			JsonObject p = e.getAsJsonObject();
			for (JsonElement se : p.getAsJsonArray("stations")) {
				JsonObject st = se.getAsJsonObject();
				if (!st.get("id").getAsString().equals(stationId))
					continue;
				JsonObject n = st.getAsJsonObject("now");
				java.time.LocalDateTime t = java.time.LocalDateTime.now();
				int h12 = t.getHour() % 12 == 0 ? 12 : t.getHour() % 12;
				return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" xmlns:aws=\"http://www.aws.com/aws\"><channel><item><aws:weather><aws:ob>"
						+ "<aws:ob-date><aws:year number=\"" + t.getYear() + "\"/><aws:month number=\"" + t.getMonthValue() + "\"/><aws:day number=\""
						+ t.getDayOfMonth() + "\"/><aws:hour hour-24=\"" + h12 + "\"/><aws:minute number=\"" + t.getMinute() + "\"/><aws:am-pm abbrv=\""
						+ (t.getHour() < 12 ? "AM" : "PM") + "\"/></aws:ob-date>"
						+ "<aws:station-id>" + stationId + "</aws:station-id><aws:station>" + st.get("name").getAsString() + "</aws:station>"
						+ "<aws:city-state>" + p.get("city").getAsString() + ", " + p.get("state").getAsString() + "</aws:city-state>"
						+ "<aws:country>" + p.get("country").getAsString() + "</aws:country>"
						+ "<aws:current-condition icon=\"http://api.wxbug.net/images/" + n.get("icon").getAsString() + ".gif\">" + n.get("condition").getAsString() + "</aws:current-condition>"
						+ "<aws:dew-point units=\"&amp;deg;F\">" + n.get("dewPoint").getAsString() + "</aws:dew-point>"
						+ "<aws:gust-direction>" + n.get("gustDirection").getAsString() + "</aws:gust-direction>"
						+ "<aws:gust-speed units=\"mph\">" + n.get("gustSpeed").getAsString() + "</aws:gust-speed>"
						+ "<aws:humidity units=\"%\">" + n.get("humidity").getAsString() + "</aws:humidity>"
						+ "<aws:pressure units=\"&quot;\">" + n.get("pressure").getAsString() + "</aws:pressure>"
						+ "<aws:rain-today units=\"&quot;\">" + n.get("rain").getAsString() + "</aws:rain-today>"
						+ "<aws:temp units=\"&amp;deg;F\">" + n.get("temp").getAsString() + "</aws:temp>"
						+ "</aws:ob></aws:weather></item></channel></rss>";
			}
		}
		return null;
	}

	private String quotes(String symbols) {
		JsonObject stocks = m_feeds.getAsJsonObject("stocks");
		String date = LocalDate.now().format(DateTimeFormatter.ofPattern("M/d/yyyy"));
		StringBuilder sb = new StringBuilder();
		for (String sym : symbols.split("[,+ ]")) {
			if (sym.isEmpty())
				continue;
			JsonObject s = stocks.has(sym.toUpperCase()) ? stocks.getAsJsonObject(sym.toUpperCase()) : null;
			if (s == null) {
				sb.append(String.format("\"%s\",\"%s\",0.00,N/A,N/A,N/A,N/A,N/A%n", sym, sym));
				continue;
			}
			double last = s.get("last").getAsDouble(), change = s.get("change").getAsDouble();
			double pct = last - change == 0 ? 0 : change * 100 / (last - change);
			sb.append(String.format("\"%s\",\"%s\",%.2f,%s,\"%s\",%d,\"%s\",\"4:00pm\"%n", sym.toUpperCase(), s.get("name").getAsString(),
					last, signed(change), signed(pct) + "%", s.get("volume").getAsLong(), s.has("date") ? s.get("date").getAsString() : date));
		}
		return sb.toString();
	}

	private static String signed(double v) {
		return v == 0 ? "0.00" : String.format("%+.2f", v);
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

	private static void text(HttpExchange x, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
		x.sendResponseHeaders(status, b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}
}
