package stubs.intercom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app-update site from which wall panels fetch the door stations' vendor apps
 * and the demo app (module/doorstation/DSUpdateService: its update address, a host name that
 * stubs/net/netns.sh points at this stand-in's own address, .81 of the base station's /24, port 80):
 *   GET /support/apps/BRAND/TARGET/BRAND.info -> the version published for BRAND/TARGET (plain text)
 *   GET /support/apps/BRAND/TARGET/BRAND.apk  -> its package (a zip whose entry "version" holds it)
 *   404 for an app not published (TARGET is a panel model's folder for the demo app, "tablet" else).
 * It keeps the published versions and a log of the requests; its control (the site's publisher):
 *   GET /control/publish?app=BRAND/TARGET&version=V, /control/withdraw?app=BRAND/TARGET,
 *   /control/log (one line a request: "STATUS PATH"), /control/apk?app=BRAND/TARGET (the package).
 */
public final class UpdateServer {
	public static final int LAST_OCTET = 81;
	static final String ROOT = "/support/apps/";

	private final Map<String, String> m_versions = new TreeMap<>();
	private final List<String> m_log = new ArrayList<>();

	private UpdateServer() {
		for (String t : new String[] { "TKP-7600", "TDC-7100", "TKP-5500", "TKP-5600" })
			m_versions.put("tcandroiddemo2/" + t, "1.0.2");
		m_versions.put("generic/tablet", "3.1.0");
	}

	/** Starts on .81 of bsAddress's /24 (added to its interface when missing). */
	public static void start(String bsAddress) throws Exception {
		InetAddress own = InetAddress.getByName(bsAddress);
		NetworkInterface nif = NetworkInterface.getByInetAddress(own);
		byte[] b = own.getAddress();
		InetAddress a = InetAddress.getByAddress(new byte[] { b[0], b[1], b[2], (byte) LAST_OCTET });
		if (NetworkInterface.getByInetAddress(a) == null)
			new ProcessBuilder("ip", "addr", "add", a.getHostAddress() + "/24", "dev", nif.getName()).inheritIO().start().waitFor();
		UpdateServer s = new UpdateServer();
		HttpServer http = HttpServer.create(new InetSocketAddress(a, 80), 16);
		http.createContext(ROOT, s::site);
		http.createContext("/control/", s::control);
		http.start();
		System.out.println("STATE updates on " + a.getHostAddress() + ":80 " + s.m_versions);
	}

	private synchronized void site(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String[] p = path.substring(ROOT.length()).split("/");
		String version = null;
		byte[] body = null;
		if (p.length == 3 && (p[2].equals(p[0] + ".info") || p[2].equals(p[0] + ".apk"))
				&& (version = m_versions.get(p[0] + "/" + p[1])) != null)
			body = p[2].endsWith(".info") ? version.getBytes(StandardCharsets.UTF_8) : apk(p[0], version);
		m_log.add((body == null ? 404 : 200) + " " + path);
		System.out.println("STATE updates " + (body == null ? 404 : 200) + " " + path);
		reply(x, body == null ? 404 : 200, body == null ? new byte[0] : body);
	}

	private synchronized void control(HttpExchange x) throws IOException {
		Map<String, String> q = new TreeMap<>();
		String raw = x.getRequestURI().getRawQuery();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		String what = x.getRequestURI().getPath().substring("/control/".length());
		String app = q.get("app");
		byte[] out;
		if (what.equals("publish") && app != null && q.get("version") != null) {
			m_versions.put(app, q.get("version"));
			out = (app + " " + q.get("version")).getBytes(StandardCharsets.UTF_8);
		} else if (what.equals("withdraw") && app != null) {
			m_versions.remove(app);
			out = (app + " withdrawn").getBytes(StandardCharsets.UTF_8);
		} else if (what.equals("log")) {
			out = String.join("\n", m_log).getBytes(StandardCharsets.UTF_8);
		} else if (what.equals("apk") && app != null && m_versions.containsKey(app)) {
			out = apk(app.substring(0, app.indexOf('/')), m_versions.get(app));
		} else {
			reply(x, 404, new byte[0]);
			return;
		}
		if (!what.equals("log"))
			System.out.println("STATE updates control " + what + " " + q);
		reply(x, 200, out);
	}

	private static byte[] apk(String brand, String version) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bo)) {
			ZipEntry e = new ZipEntry("version");
			e.setTime(0);
			z.putNextEntry(e);
			z.write((brand + " " + version).getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		return bo.toByteArray();
	}

	private static void reply(HttpExchange x, int status, byte[] body) throws IOException {
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			x.getResponseBody().write(body);
		x.close();
	}
}
