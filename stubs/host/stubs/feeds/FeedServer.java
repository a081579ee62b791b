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
 * (download.finance.yahoo.com) and the reachability check (www.google.com); the weather service's
 * host (api.wxbug.net) is named too, so that no run reaches it, but this version's weather pages
 * never get as far as asking it (no city can be added). One plain HTTP server on its own address of the stand-ins' side, port 80; the
 * app reaches it by those names because stubs/net/netns.sh points them at that address in the
 * app namespace's hosts file. It answers from stubs/home/feeds.json:
 *   GET /                                             -> 200 (the reachability check connects only)
 *   GET /products/rss/news/news_feeds.txt             -> the news topics, one a line:
 *   GET /products/rss/sport_headlines/sportsnewsfeeds.txt   "Title","Description",http://.../rss/ID.xml
 *   GET /rss/ID.xml                                   -> the topic's headlines (RSS 2.0)
 *   GET /d/quotes.csv?s=SYM,SYM,...&f=snl1c6p2vd1t1   -> one CSV line a symbol: symbol, name, last,
 *                                                        change, change %, volume, date, time; an
 *                                                        unknown symbol has the price 0.00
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
					last, signed(change), signed(pct) + "%", s.get("volume").getAsLong(), date));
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
