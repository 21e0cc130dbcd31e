package standin;

import static standin.BackendServer.answer;
import static standin.BackendServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Map;

/**
 * The backend stand-in's alarm and passenger-flow actions: alarms of the user's shops (paged, by
 * category, handled), their categories, a device to play, and the people counts of a shop.
 */
class AlarmActions implements BackendServer.Actions {

	// FlowDetailActivity's types 0..6 and the day figure each one lists.
	private static final String[] DETAIL_FIELDS = {"countIn", "sales", "inRate", "tidai", "zhuanhua", "kedanjia", "countIn"};

	@Override
	public String handle(BackendServer server, String action, Map<String, String> params, Map<String, File> files) {
		switch (action) {
			case "getAlarmCategory":
			case "getAlarms":
			case "handleAlarm":
			case "getDeviceInfo":
			case "getPeopleCount":
			case "getPeopleCountDetail":
			case "getUserDevices":
			case "getKeliuShopList":
				break;
			default:
				return null;
		}
		JsonObject user = server.userOf(params);
		if (user == null) {
			return answer("INVALID_TOKEN", null);
		}
		int userId = user.get("id").getAsInt();
		switch (action) {
			case "getAlarmCategory":
				return answer("ok", list(server.state.getAsJsonArray("alarmCategories"), 0, Integer.MAX_VALUE));
			case "getAlarms": {
				if (params.containsKey("alarmId")) {
					JsonObject alarm = alarm(server, userId, params.get("alarmId"));
					return alarm == null ? answer("NO_DATA", null) : answer("ok", wrap(shown(server, alarm)));
				}
				String type = params.get("alarmType");
				boolean unhandled = "1".equals(params.get("unhandled"));
				JsonArray found = new JsonArray();
				for (JsonElement e : server.state.getAsJsonArray("alarms")) {
					JsonObject alarm = e.getAsJsonObject();
					if (shop(server, userId, alarm.get("depId").getAsInt()) != null
							&& (type == null || type.equals(alarm.get("alertType").getAsString()))
							&& !(unhandled && alarm.get("isHandled").getAsInt() == 1)) {
						found.add(shown(server, alarm));
					}
				}
				return answer("ok", list(found, number(params.get("index"), 0), number(params.get("num"), 10)));
			}
			case "handleAlarm": {
				JsonObject alarm = alarm(server, userId, params.get("alarmId"));
				if (alarm == null) {
					return answer("NO_DATA", null);
				}
				alarm.addProperty("isHandled", 1);
				return answer("ok", wrap(shown(server, alarm)));
			}
			case "getDeviceInfo": {
				for (JsonElement e : server.state.getAsJsonArray("devices")) {
					JsonObject device = e.getAsJsonObject();
					if (device.get("id").getAsString().equals(params.get("id"))
							&& shop(server, userId, device.get("shopId").getAsInt()) != null) {
						return answer("ok", wrap(device));
					}
				}
				return answer("NO_DATA", null);
			}
			case "getPeopleCount": {
				JsonArray shops = shops(server, userId);
				JsonObject shop = params.get("id") == null ? (shops.size() == 0 ? null : shops.get(0).getAsJsonObject())
						: shop(server, userId, number(params.get("id"), -1));
				JsonArray days = shop == null ? null : days(server, shop.get("id").getAsInt());
				if (days == null) {
					return answer("NO_DATA", null);
				}
				JsonObject today = days.get(days.size() - 1).getAsJsonObject();
				JsonObject figures = new JsonObject();
				figures.addProperty("name", shop.get("name").getAsString());
				figures.addProperty("shopCount", shops.size());
				figures.addProperty("countIn", today.get("countIn").getAsInt());
				figures.addProperty("sales", today.get("sales").getAsDouble());
				figures.addProperty("inRate", today.get("inRate").getAsInt() + "%");
				figures.addProperty("kedanjia", today.get("kedanjia").getAsString());
				figures.addProperty("tidai", today.get("tidai").getAsInt() + "%");
				figures.addProperty("zhuanhua", today.get("zhuanhua").getAsInt() + "%");
				JsonObject entity = new JsonObject();
				entity.add("data", figures);
				entity.add("list", points(days, "countIn"));
				return answer("ok", entity);
			}
			case "getPeopleCountDetail": {
				int type = number(params.get("type"), -1);
				JsonObject shop = shop(server, userId, number(params.get("id"), -1));
				JsonArray days = shop == null ? null : days(server, shop.get("id").getAsInt());
				if (days == null || type < 0 || type >= DETAIL_FIELDS.length) {
					return answer("INVALID_PARAMETER", null);
				}
				// the newest day first, as the detail list draws its first bar as today's
				JsonArray list = new JsonArray();
				JsonArray ordered = points(days, DETAIL_FIELDS[type]);
				double sum = 0;
				for (int i = ordered.size() - 1; i >= 0; i--) {
					list.add(ordered.get(i));
					sum += ordered.get(i).getAsJsonObject().get("value").getAsDouble();
				}
				JsonObject entity = new JsonObject();
				entity.addProperty("data", String.valueOf(Math.round(sum / list.size())));
				entity.add("list", list);
				return answer("ok", entity);
			}
			case "getUserDevices": {
				// the flow's shop picker: the user's shops as folders "S_<id>", a shop's devices inside it;
				// a shop's own device list (rootId = the shop's id) is ShopActions'
				String rootId = params.get("rootId");
				if (rootId != null && !rootId.startsWith("S_")) {
					return null;
				}
				JsonArray found = new JsonArray();
				for (JsonElement e : shops(server, userId)) {
					JsonObject shop = e.getAsJsonObject();
					JsonArray devices = new JsonArray();
					for (JsonElement d : server.state.getAsJsonArray("devices")) {
						if (d.getAsJsonObject().get("shopId").getAsInt() == shop.get("id").getAsInt()) {
							devices.add(d);
						}
					}
					if (rootId == null) {
						JsonObject folder = new JsonObject();
						folder.addProperty("id", "S_" + shop.get("id").getAsInt());
						folder.addProperty("name", shop.get("name").getAsString());
						folder.addProperty("type", 0);
						folder.addProperty("child", devices.size());
						found.add(folder);
					} else if (rootId.equals("S_" + shop.get("id").getAsInt())) {
						found.addAll(devices);
					}
				}
				return answer("ok", list(found, number(params.get("index"), 0), number(params.get("num"), 45)));
			}
			default: // getKeliuShopList
				return answer("ok", list(shops(server, userId), 0, Integer.MAX_VALUE));
		}
	}

	private static int number(String value, int otherwise) {
		try {
			return value == null ? otherwise : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** {"total": n, "data": [the page from index]} */
	private static JsonObject list(JsonArray all, int index, int num) {
		JsonArray page = new JsonArray();
		for (int i = Math.max(index, 0); i < all.size() && page.size() < num; i++) {
			page.add(all.get(i));
		}
		JsonObject o = new JsonObject();
		o.addProperty("total", all.size());
		o.add("data", page);
		return o;
	}

	private static JsonArray shops(BackendServer server, int userId) {
		JsonArray found = new JsonArray();
		for (JsonElement e : server.state.getAsJsonArray("shops")) {
			for (JsonElement u : e.getAsJsonObject().getAsJsonArray("users")) {
				if (u.getAsInt() == userId) {
					found.add(e);
					break;
				}
			}
		}
		return found;
	}

	/** The shop with this id if the user works in it, or null. */
	private static JsonObject shop(BackendServer server, int userId, int shopId) {
		for (JsonElement e : shops(server, userId)) {
			if (e.getAsJsonObject().get("id").getAsInt() == shopId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject alarm(BackendServer server, int userId, String alarmId) {
		for (JsonElement e : server.state.getAsJsonArray("alarms")) {
			JsonObject alarm = e.getAsJsonObject();
			if (alarm.get("id").getAsString().equals(alarmId) && shop(server, userId, alarm.get("depId").getAsInt()) != null) {
				return alarm;
			}
		}
		return null;
	}

	/** The alarm as the app reads it: with its shop's and its category's names. */
	private static JsonObject shown(BackendServer server, JsonObject alarm) {
		JsonObject copy = alarm.deepCopy();
		for (JsonElement e : server.state.getAsJsonArray("shops")) {
			if (e.getAsJsonObject().get("id").getAsInt() == alarm.get("depId").getAsInt()) {
				copy.addProperty("depName", e.getAsJsonObject().get("name").getAsString());
			}
		}
		for (JsonElement e : server.state.getAsJsonArray("alarmCategories")) {
			if (e.getAsJsonObject().get("id").getAsInt() == alarm.get("alertType").getAsInt()) {
				copy.addProperty("name", e.getAsJsonObject().get("name").getAsString());
			}
		}
		return copy;
	}

	static JsonArray days(BackendServer server, int shopId) {
		for (JsonElement e : server.state.getAsJsonArray("flowCounts")) {
			if (e.getAsJsonObject().get("shopId").getAsInt() == shopId) {
				return e.getAsJsonObject().getAsJsonArray("days");
			}
		}
		return null;
	}

	/** One {key, value} a day, value being the day's figure of this name. */
	private static JsonArray points(JsonArray days, String field) {
		JsonArray points = new JsonArray();
		for (JsonElement e : days) {
			JsonObject point = new JsonObject();
			point.addProperty("key", e.getAsJsonObject().get("key").getAsString());
			point.addProperty("value", e.getAsJsonObject().get(field).getAsDouble());
			points.add(point);
		}
		return points;
	}
}
