package standin;

import static standin.BackendServer.answer;
import static standin.BackendServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * The backend stand-in's video actions: the player's device password, recordings by month and day,
 * playback addresses, PTZ, snapshots and a device's pictures, favourites and presets; the patrol's
 * check lists, check tasks and their points; the subscribed parent-view shops. Recordings: a device
 * listed in "deviceRecords" records every day from "from" to "to" (hours), up to now.
 */
class VideoActions implements BackendServer.Actions {

	@Override
	public String handle(BackendServer server, String action, Map<String, String> params, Map<String, File> files) {
		switch (action) {
			case "checkDevicePasswd": {
				JsonObject device = device(server, params.get("deviceId"));
				if (device == null) {
					return answer("NO_DEVICE", null);
				}
				JsonObject ok = new JsonObject();
				ok.addProperty("data", device.has("passwd") && device.get("passwd").getAsString().equals(params.get("passwd")));
				return answer("ok", ok);
			}
			case "ptzCtrlAll": {
				JsonObject device = device(server, params.get("id"));
				if (server.userOf(params) == null) {
					return answer("INVALID_TOKEN", null);
				}
				if (device == null || !device.has("ptzEnable") || device.get("ptzEnable").getAsInt() != 1) {
					return answer("NOT_SUPPORTED", null);
				}
				device.addProperty("lastPtz", params.get("commandValue") + "," + params.get("param1") + "," + params.get("param2"));
				return answer("ok", operate(true));
			}
			case "getDevicePreset": {
				JsonArray presets = server.state.has("devicePresets")
						? server.state.getAsJsonObject("devicePresets").getAsJsonArray(params.get("deviceId")) : null;
				return answer("ok", page(presets == null ? new JsonArray() : presets));
			}
			case "snapshot": {
				JsonObject user = server.userOf(params);
				JsonObject device = device(server, params.get("id"));
				if (user == null) {
					return answer("INVALID_TOKEN", null);
				}
				if (device == null || device.get("status").getAsInt() != 1) {
					return answer("DEVICE_OFFLINE", null);
				}
				JsonObject picture = addPicture(server, device, user, "snapshot");
				return answer("ok", wrap(picture));
			}
			case "addFavor":
			case "deleteFavor": {
				JsonObject user = server.userOf(params);
				if (user == null) {
					return answer("INVALID_TOKEN", null);
				}
				if (device(server, params.get("id")) == null) {
					return answer("NO_DEVICE", null);
				}
				// kept with the user's favourite shops (ShopActions); "favorDevices" is the count the app shows
				if (!user.has("favorDeviceIds")) {
					user.add("favorDeviceIds", new JsonArray());
				}
				JsonArray favors = user.getAsJsonArray("favorDeviceIds");
				JsonPrimitive id = new JsonPrimitive(params.get("id"));
				favors.remove(id);
				if ("addFavor".equals(action)) {
					favors.add(id);
				}
				return answer("ok", operate(true));
			}
			case "getDeviceMonthRec": {
				// one character a day, the last one for the 1st: "1" where the day has recordings
				int[] hours = recordHours(server, params.get("id"));
				String time = params.get("time");
				if (server.userOf(params) == null) {
					return answer("INVALID_TOKEN", null);
				}
				if (hours == null || time == null || time.length() != 6) {
					return answer("ok", new JsonPrimitive(""));
				}
				Calendar month = Calendar.getInstance();
				month.set(intOf(time.substring(0, 4), 0), intOf(time.substring(4), 1) - 1, 1, hours[0], 0, 0);
				StringBuilder days = new StringBuilder();
				int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
				for (int d = 1; d <= count; d++) {
					month.set(Calendar.DAY_OF_MONTH, d);
					days.insert(0, month.getTime().before(new Date()) ? '1' : '0');
				}
				return answer("ok", new JsonPrimitive(days.toString()));
			}
			case "getDeviceDayRec": {
				int[] hours = recordHours(server, params.get("id"));
				JsonArray list = new JsonArray();
				if (server.userOf(params) == null) {
					return answer("INVALID_TOKEN", null);
				}
				Date day = parse(params.get("time"), "yyyyMMdd");
				if (hours != null && day != null) {
					// seconds of the day, up to now
					long start = hours[0] * 3600;
					long end = Math.min(hours[1] * 3600, (System.currentTimeMillis() - day.getTime()) / 1000);
					if (end > start) {
						JsonObject segment = new JsonObject();
						segment.addProperty("startTime", start);
						segment.addProperty("endTime", end);
						list.add(segment);
					}
				}
				return answer("ok", list);
			}
			case "replayDeviceRec": {
				if (server.userOf(params) == null) {
					return answer("INVALID_TOKEN", null);
				}
				if (recordHours(server, params.get("id")) == null) {
					return answer("NOT_SUPPORTED", null);
				}
				JsonObject data = new JsonObject();
				data.addProperty("url", "http://127.0.0.1:" + server.getListeningPort() + "/record/" + params.get("id")
						+ "?start=" + params.get("startTime") + "&end=" + params.get("endTime"));
				return answer("ok", data);
			}
			case "getParentViewShopList":
			case "getUserParentViewShopList": {
				JsonObject user = server.userOf(params);
				if (user == null) {
					return answer("INVALID_TOKEN", null);
				}
				JsonArray list = new JsonArray();
				if ("getParentViewShopList".equals(action)) {
					for (JsonElement e : server.array("parentViewShops")) {
						list.add(parentEntity(server, user, e.getAsJsonObject()));
					}
				} else {
					for (JsonElement id : subscribed(server, user)) {
						JsonObject parent = parentViewShop(server, id.getAsString());
						if (parent != null) {
							list.add(parentEntity(server, user, parent));
						}
					}
				}
				return answer("ok", page(list));
			}
			case "saveUserParentViewShopList": {
				JsonObject user = server.userOf(params);
				if (user == null) {
					return answer("INVALID_TOKEN", null);
				}
				JsonArray ids = new JsonArray();
				JsonArray list = new JsonArray();
				for (String id : split(params.get("parentViewShopIds"))) {
					JsonObject parent = parentViewShop(server, id);
					if (parent == null) {
						return answer("NO_PARENT_VIEW_SHOP", null);
					}
					ids.add(id);
					list.add(parentEntity(server, user, parent));
				}
				if (!server.state.has("userParentViewShops")) {
					server.state.add("userParentViewShops", new JsonObject());
				}
				server.state.getAsJsonObject("userParentViewShops").add(user.get("id").getAsString(), ids);
				return answer("ok", page(list));
			}
			case "getDbViewShopList": {
				JsonObject user = server.userOf(params);
				if (user == null) {
					return answer("INVALID_TOKEN", null);
				}
				JsonObject parent = parentViewShop(server, params.get("parentViewShopId"));
				if (parent == null) {
					return answer("NO_PARENT_VIEW_SHOP", null);
				}
				// each item with what the user's open check saved for it (status 2: not answered yet)
				JsonObject points = points(server, user);
				JsonArray list = new JsonArray();
				for (JsonElement e : parent.getAsJsonArray("items")) {
					JsonObject item = e.getAsJsonObject().deepCopy();
					JsonObject point = points.has(item.get("id").getAsString()) ? points.getAsJsonObject(item.get("id").getAsString()) : new JsonObject();
					item.addProperty("cdescription", point.has("description") ? point.get("description").getAsString() : "");
					JsonArray pics = new JsonArray();
					for (JsonElement url : point.has("pics") ? point.getAsJsonArray("pics") : new JsonArray()) {
						JsonObject pic = new JsonObject();
						pic.add("url", url);
						pics.add(pic);
					}
					item.add("cpicVos", pics);
					item.addProperty("cstatus", point.has("status") ? point.get("status").getAsInt() : 2);
					item.addProperty("complete", point.has("status"));
					if (!item.has("detailedRules")) {
						item.add("detailedRules", new JsonArray());
					}
					for (JsonElement rule : item.getAsJsonArray("detailedRules")) {
						rule.getAsJsonObject().addProperty("hasChecked", point.has("detailedRules")
								&& split(point.get("detailedRules").getAsString()).contains(rule.getAsJsonObject().get("id").getAsString()));
					}
					list.add(item);
				}
				return answer("ok", page(list));
			}
			case "createLiveCheckTask": {
				JsonObject user = server.userOf(params);
				if (user == null) {
					return answer("INVALID_TOKEN", null);
				}
				if (shop(server, params.get("depId")) == null) {
					return answer("NO_SHOP", null);
				}
				JsonArray tasks = server.array("liveCheckTasks");
				// the user's unfinished check of this shop goes on, as the latest task
				for (JsonElement e : tasks) {
					JsonObject task = e.getAsJsonObject();
					if (!task.get("committed").getAsBoolean() && task.get("userId").getAsInt() == user.get("id").getAsInt()
							&& task.get("depId").getAsString().equals(params.get("depId"))
							&& task.get("checkType").getAsString().equals(params.get("checkType"))) {
						tasks.remove(e);
						tasks.add(task);
						task.addProperty("evaluationIds", params.get("evaluationIds"));
						return answer("ok", wrap(task.get("id")));
					}
				}
				JsonObject task = new JsonObject();
				task.addProperty("id", "T" + (tasks.size() + 1));
				task.addProperty("userId", user.get("id").getAsInt());
				task.addProperty("depId", params.get("depId"));
				task.addProperty("checkType", params.get("checkType"));
				task.addProperty("evaluationIds", params.get("evaluationIds"));
				task.addProperty("committed", false);
				task.add("points", new JsonObject());
				tasks.add(task);
				return answer("ok", wrap(task.get("id")));
			}
			case "getUndoneLiveCheckTask": {
				JsonObject user = server.userOf(params);
				if (user == null) {
					return answer("INVALID_TOKEN", null);
				}
				for (JsonElement e : server.array("liveCheckTasks")) {
					JsonObject task = e.getAsJsonObject();
					if (!task.get("committed").getAsBoolean() && task.get("userId").getAsInt() == user.get("id").getAsInt()
							&& task.get("depId").getAsString().equals(params.get("depId"))
							&& task.get("checkType").getAsString().equals(params.get("checkType"))) {
						return answer("ok", wrap(task.get("id")));
					}
				}
				return answer("NO_DATA", null);
			}
			case "saveLiveCheckPoints": {
				JsonObject task = openTask(server, params);
				if (task == null) {
					return answer("NO_TASK", null);
				}
				String evaluationId = params.get("evaluationId");
				JsonObject points = task.getAsJsonObject("points");
				JsonObject point = points.has(evaluationId) ? points.getAsJsonObject(evaluationId) : new JsonObject();
				if (params.containsKey("status")) {
					point.addProperty("status", intOf(params.get("status"), 2));
					point.addProperty("detailedRules", params.containsKey("detailedRules") ? params.get("detailedRules") : "");
				}
				if ("1".equals(params.get("picChanged"))) {
					point.add("pics", savePictures(server, params.get("pic")));
				}
				if (params.containsKey("description")) {
					point.addProperty("description", params.get("description"));
				}
				points.add(evaluationId, point);
				return answer("ok", wrap(new JsonPrimitive(evaluationId)));
			}
			case "updateLiveCheckTask": {
				JsonObject task = openTask(server, params);
				if (task == null) {
					return answer("NO_TASK", null);
				}
				task.addProperty("evaluationIds", params.get("evaluationIds"));
				return answer("ok", wrap(task.get("id")));
			}
			case "commitLiveTask": {
				JsonObject task = openTask(server, params);
				if (task == null) {
					return answer("NO_TASK", null);
				}
				task.addProperty("committed", true);
				return answer("ok", wrap(task.get("id")));
			}
			default:
				return null;
		}
	}

	// --- check lists ---

	static JsonObject parentViewShop(BackendServer server, String id) {
		for (JsonElement e : server.array("parentViewShops")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A parent-view shop as the lists show it: its check items counted, and those the user's open check answered. */
	private static JsonObject parentEntity(BackendServer server, JsonObject user, JsonObject parent) {
		JsonObject entity = parent.deepCopy();
		entity.remove("items");
		entity.addProperty("dbViewShopNum", parent.getAsJsonArray("items").size());
		JsonObject points = points(server, user);
		int done = 0;
		for (JsonElement e : parent.getAsJsonArray("items")) {
			String id = e.getAsJsonObject().get("id").getAsString();
			done += points.has(id) && points.getAsJsonObject(id).has("status") ? 1 : 0;
		}
		entity.addProperty("completeCount", done);
		return entity;
	}

	/** The points saved in the user's latest uncommitted check, by item id. */
	private static JsonObject points(BackendServer server, JsonObject user) {
		JsonObject points = new JsonObject();
		for (JsonElement e : server.array("liveCheckTasks")) {
			JsonObject task = e.getAsJsonObject();
			if (!task.get("committed").getAsBoolean() && task.get("userId").getAsInt() == user.get("id").getAsInt()) {
				points = task.getAsJsonObject("points");
			}
		}
		return points;
	}

	private static JsonArray subscribed(BackendServer server, JsonObject user) {
		JsonObject all = server.state.has("userParentViewShops") ? server.state.getAsJsonObject("userParentViewShops") : null;
		return all != null && all.has(user.get("id").getAsString())
				? all.getAsJsonArray(user.get("id").getAsString()) : new JsonArray();
	}

	/** The caller's own uncommitted task named by "id", or null. */
	private static JsonObject openTask(BackendServer server, Map<String, String> params) {
		JsonObject user = server.userOf(params);
		for (JsonElement e : server.array("liveCheckTasks")) {
			JsonObject task = e.getAsJsonObject();
			if (user != null && task.get("id").getAsString().equals(params.get("id"))
					&& task.get("userId").getAsInt() == user.get("id").getAsInt() && !task.get("committed").getAsBoolean()) {
				return task;
			}
		}
		return null;
	}

	/** The "pic" parameter: comma-separated base64 JPEGs (stored) or addresses already stored. */
	private static JsonArray savePictures(BackendServer server, String pic) {
		JsonArray urls = new JsonArray();
		for (String part : split(pic)) {
			if (part.startsWith("http")) {
				urls.add(part);
				continue;
			}
			try {
				urls.add("http://127.0.0.1:" + server.getListeningPort() + server.store(java.util.Base64.getDecoder().decode(part), "check"));
			} catch (IllegalArgumentException e) {
				urls.add(part);
			}
		}
		return urls;
	}

	private static java.util.List<String> split(String list) {
		java.util.List<String> parts = new java.util.ArrayList<String>();
		if (list != null) {
			for (String part : list.split(",")) {
				if (!part.trim().isEmpty()) {
					parts.add(part.trim());
				}
			}
		}
		return parts;
	}

	// --- state ---

	static JsonObject device(BackendServer server, String id) {
		for (JsonElement e : server.state.getAsJsonArray("devices")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonObject shop(BackendServer server, String id) {
		for (JsonElement e : server.state.getAsJsonArray("shops")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}


	/** A picture of the device's current view, listed with the device's pictures. */
	static JsonObject addPicture(BackendServer server, JsonObject device, JsonObject user, String kind) {
		JsonArray pictures = server.array("pictures");
		int id = 5001;
		for (JsonElement e : pictures) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
		}
		JsonObject picture = new JsonObject();
		picture.addProperty("id", id);
		picture.addProperty("url", "/mobile/pictures/" + id + ".jpg");
		picture.addProperty("name", device.get("name").getAsString() + " " + kind);
		JsonObject shop = shop(server, device.get("shopId").getAsString());
		picture.addProperty("shopName", shop == null ? "" : shop.get("name").getAsString());
		picture.addProperty("deviceId", device.get("id").getAsString());
		picture.addProperty("userId", user.get("id").getAsInt());
		picture.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		pictures.add(picture);
		return picture;
	}

	private static int[] recordHours(BackendServer server, String deviceId) {
		if (!server.state.has("deviceRecords") || deviceId == null
				|| !server.state.getAsJsonObject("deviceRecords").has(deviceId)) {
			return null;
		}
		JsonObject r = server.state.getAsJsonObject("deviceRecords").getAsJsonObject(deviceId);
		return new int[] {r.get("from").getAsInt(), r.get("to").getAsInt()};
	}

	static JsonObject operate(boolean done) {
		JsonObject o = new JsonObject();
		o.addProperty("data", done);
		return o;
	}

	static JsonObject page(JsonArray list) {
		JsonObject o = new JsonObject();
		o.addProperty("total", list.size());
		o.add("data", list);
		return o;
	}

	static int intOf(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	static Date parse(String s, String format) {
		try {
			return new SimpleDateFormat(format).parse(s);
		} catch (Exception e) {
			return null;
		}
	}
}
