package standin;

import static standin.BackendServer.answer;
import static standin.BackendServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's location actions: check-ins (kept in the state's "signs", each with the
 * user's id, time, place, coordinates, remark and the stored picture) and the user's shops near a
 * point (shops whose "latitude"/"longitude" lie within NEARBY_METRES, nearest first).
 */
class LocationActions implements BackendServer.Actions {

	static final double NEARBY_METRES = 2000;

	@Override
	public String handle(BackendServer server, String action, Map<String, String> params, Map<String, File> files) {
		if (!action.equals("getSignNum") && !action.equals("saveSign") && !action.equals("getSignList")
				&& !action.equals("getNearbyShops")) {
			return null;
		}
		JsonObject user = server.userOf(params);
		if (user == null) {
			return answer("INVALID_TOKEN", null);
		}
		int userId = user.get("id").getAsInt();
		switch (action) {
			case "getSignNum": {
				JsonObject times = new JsonObject();
				times.addProperty("signNum", String.valueOf(signsOf(server, userId).size()));
				return answer("ok", times);
			}
			case "saveSign": {
				File picture = files.get("picture");
				if (picture == null || blank(params.get("poiName")) || blank(params.get("latitude"))
						|| blank(params.get("longitude"))) {
					return answer("INVALID_PARAMETER", null);
				}
				JsonArray signs = signs(server);
				JsonObject sign = new JsonObject();
				sign.addProperty("id", signs.size() + 1);
				sign.addProperty("userId", userId);
				for (String key : new String[] {"signTime", "address", "poiName", "remark"}) {
					sign.addProperty(key, params.containsKey(key) ? params.get(key) : "");
				}
				sign.addProperty("latitude", Double.parseDouble(params.get("latitude")));
				sign.addProperty("longitude", Double.parseDouble(params.get("longitude")));
				sign.addProperty("picUrl", "http://127.0.0.1:" + server.getListeningPort()
						+ server.store(picture, "sign-" + sign.get("id").getAsInt()));
				signs.add(sign);
				JsonObject uploaded = new JsonObject();
				uploaded.addProperty("id", sign.get("id").getAsInt());
				return answer("ok", uploaded);
			}
			case "getSignList": {
				List<JsonObject> mine = signsOf(server, userId);
				Collections.reverse(mine);
				JsonArray rows = new JsonArray();
				for (JsonObject sign : mine) {
					rows.add(sign);
				}
				JsonObject data = wrap(rows);
				data.addProperty("total", rows.size());
				return answer("ok", data);
			}
			default: {
				final double latitude;
				final double longitude;
				try {
					latitude = Double.parseDouble(params.get("latitude"));
					longitude = Double.parseDouble(params.get("longitude"));
				} catch (RuntimeException e) {
					return answer("INVALID_PARAMETER", null);
				}
				List<JsonObject> near = new ArrayList<JsonObject>();
				for (JsonElement e : server.state.getAsJsonArray("shops")) {
					JsonObject shop = e.getAsJsonObject();
					if (shop.has("users") && shop.getAsJsonArray("users").contains(user.get("id")) && shop.has("latitude")
							&& metres(latitude, longitude, shop) <= NEARBY_METRES) {
						near.add(shop);
					}
				}
				Collections.sort(near, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return Double.compare(metres(latitude, longitude, a), metres(latitude, longitude, b));
					}
				});
				JsonArray rows = new JsonArray();
				for (JsonObject shop : near) {
					JsonObject row = new JsonObject();
					row.add("id", shop.get("id"));
					row.add("name", shop.get("name"));
					row.add("address", shop.get("address"));
					rows.add(row);
				}
				JsonObject data = wrap(rows);
				data.addProperty("total", rows.size());
				return answer("ok", data);
			}
		}
	}

	private static boolean blank(String value) {
		return value == null || value.trim().isEmpty();
	}

	private static JsonArray signs(BackendServer server) {
		if (!server.state.has("signs")) {
			server.state.add("signs", new JsonArray());
		}
		return server.state.getAsJsonArray("signs");
	}

	// a user's check-ins, oldest first
	private static List<JsonObject> signsOf(BackendServer server, int userId) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement e : signs(server)) {
			if (e.getAsJsonObject().get("userId").getAsInt() == userId) {
				mine.add(e.getAsJsonObject());
			}
		}
		return mine;
	}

	// great-circle distance from a point to a shop
	private static double metres(double latitude, double longitude, JsonObject shop) {
		double lat1 = Math.toRadians(latitude);
		double lat2 = Math.toRadians(shop.get("latitude").getAsDouble());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(shop.get("longitude").getAsDouble() - longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
