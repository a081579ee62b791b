package stubs.bs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Command handlers of the base-station stand-in for the intercom (issue 15): the status list of
 * the home's intercom stations that the panels ask for.
 *   - 4084 (IntercomBaseStationManager.getIntercomClientStatusArray, no payload) -> 4085
 *     [count LE32]{[station ID LE32][IPv4, last octet first][status][monitor call][video call]}*
 *     (parseStatus). Status as the base station keeps it: 1 available, 2 busy, 3 do not disturb,
 *     else offline.
 * The stations are model.json data.intercoms.infos (their "net" is MAC/IP); a station's status
 * comes from state.json "intercoms" {"ID": {"status","monitor","video"}} (offline when absent) and
 * from what commands changed since (Home values "intercom/ID/status").
 * Also starts the door station's stand-in (stubs.intercom.DoorStation), whose rings go out on
 * this base station's MQTT broker.
 */
final class IntercomHandlers {
	static final int GET_STATUS = 4084;
	static final int STATUS_LIST = 4085;

	private IntercomHandlers() {
	}

	static void register(BaseStation bs) {
		try {
			stubs.intercom.DoorStation.start(bs.m_bindAddress, (topic, payload) -> bs.publish(topic, payload, false));
		} catch (Exception e) {
			bs.log("intercom: door station not started: " + e);
		}
		bs.handle(GET_STATUS, c -> {
			JsonObject intercoms = c.home().model.getAsJsonObject("data").getAsJsonObject("intercoms").getAsJsonObject("obj");
			JsonObject state = c.home().stateObject("intercoms");
			Bytes.Out list = new Bytes.Out();
			int n = 0;
			for (JsonElement e : intercoms.getAsJsonArray("infos")) {
				JsonObject info = e.getAsJsonObject();
				String net = info.get("net").getAsString();
				if (!net.contains("/"))
					continue; // no address: not on the network (the panel itself in the sample)
				int id = info.get("id").getAsInt();
				JsonObject s = state.has("" + id) ? state.getAsJsonObject("" + id) : new JsonObject();
				int status = c.home().getInt("intercom/" + id + "/status", s.has("status") ? s.get("status").getAsInt() : 0);
				String[] ip = net.substring(net.indexOf('/') + 1).split("\\.");
				list.le32(id);
				for (int i = 3; i >= 0; i--)
					list.u8(Integer.parseInt(ip[i]));
				list.u8(status).u8(s.has("monitor") ? s.get("monitor").getAsInt() : 0).u8(s.has("video") ? s.get("video").getAsInt() : 0);
				n++;
			}
			byte[] body = list.toBytes();
			Bytes.Out o = new Bytes.Out().le32(n).bytes(body);
			bs.log("intercom: status list of " + n + " station(s)");
			return Command.Reply.of(STATUS_LIST, o);
		});
	}
}
