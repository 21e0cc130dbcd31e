package standin;

import static standin.BackendServer.answer;
import static standin.BackendServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.Map;

/**
 * The backend stand-in's device registration: addDevice puts a device made in the factory
 * ("factoryDevices" of the seed, found by MAC) into the user's shop given as parentId ("devices"
 * with "shopId"). An unknown MAC gets INVALID_MAC, one already in a shop DEVICE_REGISTERED.
 */
class DeviceActions implements BackendServer.Actions {

	@Override
	public String handle(BackendServer server, String action, Map<String, String> params, Map<String, File> files) {
		switch (action) {
			case "addDevice": {
				JsonObject user = server.userOf(params);
				if (user == null) {
					return answer("INVALID_TOKEN", null);
				}
				String mac = normalMac(params.get("mac"));
				JsonArray devices = server.state.getAsJsonArray("devices");
				for (JsonElement e : devices) {
					if (normalMac(e.getAsJsonObject().get("mac").getAsString()).equals(mac)) {
						return answer("DEVICE_REGISTERED", null);
					}
				}
				JsonObject made = null;
				for (JsonElement e : server.state.getAsJsonArray("factoryDevices")) {
					if (normalMac(e.getAsJsonObject().get("mac").getAsString()).equals(mac)) {
						made = e.getAsJsonObject();
					}
				}
				if (made == null || mac.isEmpty()) {
					return answer("INVALID_MAC", null);
				}
				JsonObject shop = userShop(server, user, params.get("parentId"));
				if (shop == null) {
					return answer("NO_PERMISSION", null);
				}
				int id = 0;
				for (JsonElement e : devices) {
					id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
				}
				JsonObject device = made.deepCopy();
				device.addProperty("id", String.valueOf(id + 1));
				device.addProperty("shopId", shop.get("id").getAsInt());
				device.addProperty("status", 1);
				devices.add(device);
				return answer("ok", wrap(new JsonPrimitive(true)));
			}
			default:
				return null;
		}
	}

	// The shop with this id among the user's shops (without an id, as the app sends it for user type
	// 1 on the Wi-Fi path, the user's first shop), or null.
	private static JsonObject userShop(BackendServer server, JsonObject user, String shopId) {
		for (JsonElement e : server.state.getAsJsonArray("shops")) {
			JsonObject shop = e.getAsJsonObject();
			if ((shopId == null || shopId.isEmpty() || shop.get("id").getAsString().equals(shopId))
					&& shop.getAsJsonArray("users").contains(user.get("id"))) {
				return shop;
			}
		}
		return null;
	}

	// 12 upper-case hex digits: the app accepts 001A2B3C4D5E, 00:1A:... and 00-1a-...
	private static String normalMac(String mac) {
		return mac == null ? "" : mac.replace(":", "").replace("-", "").toUpperCase();
	}
}
