package stubs.ipcam;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the home's IP cameras (stand-ins for the camera devices, see Camera) next to the
 * base-station stand-in, on the stand-ins' side of the network: one Camera for each camera of
 * the sample home's model.json (data.cameras.obj.items), at the address of its "net" string
 * (MAC/IP), which is added to the stand-ins' link. A camera whose configuration names a user
 * has its own account, admin / secret (so a configuration with another password is refused).
 * Started only when the base station runs on a LAN address (not on loopback).
 */
public final class Cameras {
	static final String USER = "admin", PASSWORD = "secret";
	private static final Color[] COLOURS = { new Color(0x20, 0x60, 0xC0), new Color(0x20, 0xA0, 0x40), new Color(0xA0, 0xA0, 0xA0),
			new Color(0xC0, 0x40, 0x20) };

	static final List<Camera> STARTED = new ArrayList<>();

	private Cameras() {
	}

	public interface MotionListener {
		void motion(int cameraId, String address, int secondsAgo);
	}

	/**
	 * Starts the cameras of home/model.json next to the base station at bindAddress; onMotion
	 * hears their motion events (camera ID, its address, seconds since the motion began).
	 */
	public static void start(String bindAddress, Path home, MotionListener onMotion) {
		try {
			InetAddress own = InetAddress.getByName(bindAddress);
			if (own.isLoopbackAddress() || own.isAnyLocalAddress())
				return;
			NetworkInterface nif = NetworkInterface.getByInetAddress(own);
			JsonObject model;
			try (Reader r = Files.newBufferedReader(home.resolve("model.json"), StandardCharsets.UTF_8)) {
				model = JsonParser.parseReader(r).getAsJsonObject();
			}
			JsonObject cams = model.getAsJsonObject("data").getAsJsonObject("cameras");
			if (cams == null)
				return;
			for (JsonElement e : cams.getAsJsonObject("obj").getAsJsonArray("items")) {
				JsonObject c = e.getAsJsonObject();
				int id = c.get("id").getAsInt();
				String[] net = c.get("net").getAsString().split("/");
				InetAddress addr = InetAddress.getByName(net[1]);
				if (NetworkInterface.getByInetAddress(addr) == null)
					new ProcessBuilder("ip", "addr", "add", addr.getHostAddress() + "/24", "dev", nif.getName()).inheritIO().start()
							.waitFor();
				boolean bAccount = c.has("username") && c.get("username").getAsString().length() > 0;
				Camera cam = new Camera(id, c.get("label").getAsString(), addr, COLOURS[(id - 1) % COLOURS.length],
						bAccount ? USER : null, bAccount ? PASSWORD : null);
				cam.m_onMotion = (who, late) -> onMotion.motion(who.m_id, who.m_addr.getHostAddress(), late);
				STARTED.add(cam.start());
			}
		} catch (Exception e) {
			System.out.println("CAM cameras not started: " + e);
		}
	}
}
