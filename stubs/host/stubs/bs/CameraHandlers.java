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
 * The popup itself is pushed by the base station on MQTT tcsystem/global/camera_popup (control
 * line "publish TOPIC PAYLOAD" stands in for the camera event that makes it do so).
 */
final class CameraHandlers {
	static final int CMD_POPUP_ACTION = 4502, CMD_POPUP_CLOSE = 4503;

	private CameraHandlers() {
	}

	static void register(BaseStation bs) {
		stubs.ipcam.Cameras.start(bs.m_bindAddress, bs.m_homeDir);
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
