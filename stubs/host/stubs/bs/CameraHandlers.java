package stubs.bs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * What the base station does for the home's IP cameras:
 *   - starts the camera stand-ins (stubs.ipcam.Cameras) at the addresses of the home's cameras;
 *   - camera popup actions (TCCore.SendCameraPopupAction / sendCameraPopupSetClose):
 *     4502 [popup (camera) ID LE32][button index LE32] runs that popup button's function -> ACK
 *     (NACK for a popup or button the home doesn't have); 4503 [camera ID LE32] closes the popup
 *     -> ACK. Each is logged "STATE campopup/<id> ...".
 *   - a camera's motion event: the camera popup pushed on MQTT tcsystem/global/camera_popup,
 *     {"header":{"time_stamp":now s,...},"body":{"camera_id","camera_ip","event_start_time":
 *     when the motion began, s,"popup_status":1}}.
 */
final class CameraHandlers {
	static final int CMD_POPUP_ACTION = 4502, CMD_POPUP_CLOSE = 4503;
	static final String TOPIC = "tcsystem/global/camera_popup";
	private static final java.util.concurrent.atomic.AtomicLong SEQ = new java.util.concurrent.atomic.AtomicLong();

	private CameraHandlers() {
	}

	static void register(BaseStation bs) {
		stubs.ipcam.Cameras.start(bs.m_bindAddress, bs.m_homeDir, (id, ip, late) -> {
			long now = System.currentTimeMillis() / 1000;
			JsonObject header = new JsonObject();
			header.addProperty("time_stamp", now);
			header.addProperty("seq", SEQ.incrementAndGet());
			header.addProperty("version", "1.0");
			header.addProperty("tree", TOPIC);
			JsonObject body = new JsonObject();
			body.addProperty("camera_id", id);
			body.addProperty("camera_ip", ip);
			body.addProperty("event_start_time", now - late);
			body.addProperty("popup_status", 1);
			JsonObject msg = new JsonObject();
			msg.add("header", header);
			msg.add("body", body);
			System.out.println("STATE campopup/" + id + " pushed " + msg);
			bs.publish(TOPIC, msg.toString(), false);
		});
		bs.handle(CMD_POPUP_ACTION, c -> {
			int id = c.le32(0), button = c.le32(4);
			String name = button(c.home(), id, button);
			if (name == null) {
				System.out.println("STATE campopup/" + id + " no button " + button);
				return Command.Reply.nack();
			}
			System.out.println("STATE campopup/" + id + " run " + button + " " + name);
			return Command.Reply.ack();
		});
		bs.handle(CMD_POPUP_CLOSE, c -> {
			System.out.println("STATE campopup/" + c.le32(0) + " closed");
			return Command.Reply.ack();
		});
	}

	/** The name of button index of camera popup id (data.camera_popups), or null. */
	private static String button(Home home, int id, int index) {
		JsonObject popups = home.model.getAsJsonObject("data").getAsJsonObject("camera_popups");
		if (popups == null)
			return null;
		for (JsonElement e : popups.getAsJsonArray("obj")) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("id").getAsInt() != id)
				continue;
			JsonArray funcs = p.getAsJsonObject("cmds").getAsJsonArray("funcs");
			return index >= 0 && index < funcs.size() ? funcs.get(index).getAsString() : null;
		}
		return null;
	}
}
