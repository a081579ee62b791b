package stubs.intercom;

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
 */
public final class DoorStation {
	public static final String TOPIC = "tcsystem/enc/global/door_station_event";
	public static final int CONTROL_PORT = 8090;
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
			body.addProperty("package_url", "");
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
	}
}
