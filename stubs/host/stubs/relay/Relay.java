package stubs.relay;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.Conscrypt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stands in for the push relay web service (the HTTPS host the push module names as "rms.example",
 * module/gcm/GcmBsManager.HttpAsyncTask): it takes a command for the base station
 * (mobileapp_send_nfs_cmd: bs_mac, device_id, security_code, cmd_id, cmd_data = Base64 of
 * [cmd LE16][payload]) and answers 200 "OK". Its certificate (relay.p12, self-signed, for
 * rms.example) is what a run trusts for that host; stubs/net/netns.sh names the host for the app.
 * Each command taken is printed as "RELAY <cmd> <payload hex> bs_mac=.. device_id=.. security_code=.. cmd_id=.."
 * and kept in order; one with a missing parameter or bad data is refused (400).
 */
public final class Relay {
	public static final Path KEYSTORE = Paths.get("stubs/host/stubs/relay/relay.p12");
	public static final char[] PASSWORD = "relay17".toCharArray();

	private final List<String> m_taken = new ArrayList<>();
	private HttpsServer m_server;

	public Relay start(String bindAddress, int port) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(KEYSTORE)) {
			ks.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		// the push module asks for TLSv1 (UnifiedHttpRequestManager's https.protocols), which the JDK's TLS
		// and Conscrypt's defaults refuse: a relay of the app's time takes it
		SSLContext ctx = SSLContext.getInstance("TLS", Conscrypt.newProviderBuilder().isTlsV1Deprecated(false).isTlsV1Enabled(true).build());
		ctx.init(kmf.getKeyManagers(), null, null);
		m_server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(bindAddress), port), 16);
		m_server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		m_server.createContext("/service_api/app/mobileapp_send_nfs_cmd", this::sendCmd);
		m_server.start();
		return this;
	}

	public synchronized List<String> taken() {
		return new ArrayList<>(m_taken);
	}

	private void sendCmd(HttpExchange x) throws IOException {
		Map<String, String> q = query(x.getRequestURI().getRawQuery());
		String line = null;
		try {
			byte[] data = Base64.getDecoder().decode(q.get("cmd_data"));
			int cmd = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
			StringBuilder hex = new StringBuilder();
			for (int i = 2; i < data.length; i++)
				hex.append(String.format("%02x", data[i]));
			for (String k : new String[] { "bs_mac", "device_id", "security_code", "cmd_id", "key" })
				if (q.get(k) == null || q.get(k).isEmpty())
					throw new IllegalArgumentException("no " + k);
			line = "RELAY " + cmd + " " + hex + " bs_mac=" + q.get("bs_mac") + " device_id=" + q.get("device_id")
					+ " security_code=" + q.get("security_code") + " cmd_id=" + q.get("cmd_id");
		} catch (RuntimeException e) {
			System.out.println("[relay] refused: " + e.getMessage());
		}
		if (line != null) {
			synchronized (this) {
				m_taken.add(line);
			}
			System.out.println(line);
		}
		byte[] body = (line != null ? "OK" : "Bad Request").getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(line != null ? 200 : 400, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}
}
