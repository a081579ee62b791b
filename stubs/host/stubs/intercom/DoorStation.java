package stubs.intercom;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for a door station of the home (the sample's "Generic DS-1") and the base station's
 * relay of its events. A visitor's press of its bell button is an HTTP request on the stand-ins'
 * side (GET http://ADDRESS:8090/press); the ring goes out as the base station sends it, on MQTT
 * tcsystem/enc/global/door_station_event: Base64 of the JSON {"header":{...},"body":{"cmd":1,
 * "doorstation_name","product_name","ip","port","ringindex",...}} sealed with the seed key, which
 * the panel does not hold, so the JSON goes plain (DSManager.receiveJSONMessage, utils/CryptoUtil).
 * Each press is a new ring index (a repeat of the same index does not ring again).
 * A panel's "View" sends the join request (DSManager.createRequestPacket: [seq][size LE16][cmd 2
 * LE16][reserved][magic d4 e2 00 00][station IP][port][user][password], to multicast
 * 235.123.0.4 and to the base station, UDP 55170); the answer goes out on the same topic: {"body":
 * {"cmd":3,"clientip": the panel's address,"package_url": the station's viewer app}}, with which the
 * panel opens that app when it is installed.
 */
public final class DoorStation {
	public static final String TOPIC = "tcsystem/enc/global/door_station_event";
	public static final int CONTROL_PORT = 8090;
	public static final int JOIN_PORT = 55170;
	/** The station's viewer app (the ring's and the join answer's package_url). */
	public static final String VIEWER = "com.example.dsviewer";
	private static final AtomicInteger RING = new AtomicInteger();

	private DoorStation() {
	}

	/** Starts the bell button's control; publish(topic, payload) sends on the base station's broker. */
	public static void start(String address, BiConsumer<String, String> publish) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(address, CONTROL_PORT), 0);
		http.createContext("/press", x -> {
			JsonObject header = new JsonObject();
			header.addProperty("time_stamp", System.currentTimeMillis() / 1000);
			header.addProperty("version", "1.0");
			header.addProperty("tree", TOPIC);
			JsonObject body = new JsonObject();
			body.addProperty("cmd", 1);
			body.addProperty("doorstation_name", "Front Door");
			body.addProperty("product_name", "Generic DS-1");
			body.addProperty("ip", address);
			body.addProperty("port", CONTROL_PORT);
			body.addProperty("package_url", VIEWER);
			body.addProperty("user_id", "");
			body.addProperty("password", "");
			body.addProperty("ringindex", RING.incrementAndGet());
			JsonObject msg = new JsonObject();
			msg.add("header", header);
			msg.add("body", body);
			System.out.println("STATE doorstation ring " + msg);
			publish.accept(TOPIC, Base64.getEncoder().encodeToString(msg.toString().getBytes(StandardCharsets.UTF_8)));
			byte[] ok = "rung\n".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, ok.length);
			x.getResponseBody().write(ok);
			x.close();
		});
		http.setExecutor(null);
		http.start();

		DatagramSocket udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), JOIN_PORT));
		Thread t = new Thread(() -> {
			byte[] buf = new byte[512];
			while (true) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					udp.receive(p);
					byte[] b = p.getData();
					if (p.getLength() < 10 || b[3] != 2 || b[4] != 0 || (b[6] & 0xff) != 0xd4 || (b[7] & 0xff) != 0xe2) {
						System.out.println("STATE doorstation ignored a packet of " + p.getLength() + " bytes");
						continue;
					}
					JsonObject body = new JsonObject();
					body.addProperty("cmd", 3);
					body.addProperty("doorstation_name", "Front Door");
					body.addProperty("clientip", p.getAddress().getHostAddress());
					body.addProperty("package_url", VIEWER);
					JsonObject msg = new JsonObject();
					msg.add("header", new JsonObject());
					msg.add("body", body);
					System.out.println("STATE doorstation join " + msg);
					publish.accept(TOPIC, Base64.getEncoder().encodeToString(msg.toString().getBytes(StandardCharsets.UTF_8)));
				} catch (Exception e) {
					System.out.println("STATE doorstation join port: " + e);
					return;
				}
			}
		}, "doorstation-join");
		t.setDaemon(true);
		t.start();
	}
}
