/*
 * Answers shop, device, favourite, picture and comment actions against the server's JSON state.
 * getComments and getCustomerFeedBackUrl are answered without a token check; any action outside
 * isMine gives null; every other action needs a token user, or the answer is INVALID_TOKEN.
 * Ownership runs through a shop's "users" list: ownShop, userDevices and ownDevice accept only
 * shops whose list holds the user's id, so a device is reached through its shopId. Actions that
 * reach the last switch are device settings on the device named by "deviceId", or else by "id",
 * and give NO_DATA when that device is not the user's. list answers NO_DATA for an empty set;
 * otherwise it returns up to num rows starting at index, with num defaulting to all rows, and
 * getDevicePictureList multiplies index by num. deviceOut sends a copy of the device with the
 * password removed.
 */
package standin;

import static standin.BackendServer.answer;
import static standin.BackendServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's shop and device actions: a user's shops and devices, device settings,
 * snapshots and the picture centre, favourite shops and devices, the shop dashboard and settings,
 * device comments. A user's shops are those whose "users" list holds the user; favourites are the
 * "favorShopIds" (shop ids) and "favorDeviceIds" (device ids) lists on the user.
 */
class ShopActions implements BackendServer.Actions {

	@Override
	public String handle(BackendServer server, String action, Map<String, String> params, Map<String, File> files) {
		JsonObject user = server.userOf(params);
		switch (action) {
			case "getComments":
				return comments(server, params);
			case "getCustomerFeedBackUrl": {
				JsonObject shop = find(server, "shops", params.get("deptId"));
				if (shop == null) {
					return answer("NO_DATA", null);
				}
				return answer("ok", wrap(new JsonPrimitive("http://127.0.0.1:" + server.getListeningPort()
						+ "/mobile/feedback.html?deptId=" + shop.get("id").getAsString())));
			}
			default:
				break;
		}
		if (!isMine(action)) {
			return null;
		}
		if (user == null) {
			return answer("INVALID_TOKEN", null);
		}
		switch (action) {
			case "getUserDevices":
				return page(params, userDevices(server, user, params.get("rootId")), user, server);
			case "getFavorList": {
				List<JsonObject> favor = new ArrayList<JsonObject>();
				for (JsonObject device : userDevices(server, user, null)) {
					if (contains(user, "favorDeviceIds", device.get("id").getAsString())) {
						favor.add(device);
					}
				}
				// a row is read as a device (MineFavorDeviceActivity) and as a shared video (FavorVideoFragment)
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject device : favor) {
					JsonObject row = deviceOut(server, user, device);
					for (Map.Entry<String, JsonElement> e : SocialActions.shared(server, user, device).entrySet()) {
						row.add(e.getKey(), e.getValue());
					}
					rows.add(row);
				}
				return list(rows, index(params), num(params));
			}
			case "getFavorShopList": {
				List<JsonObject> shops = new ArrayList<JsonObject>();
				for (JsonObject shop : userShops(server, user)) {
					if (contains(user, "favorShopIds", shop.get("id").getAsString())) {
						shops.add(shopOut(server, user, shop, true));
					}
				}
				return list(shops, index(params), num(params));
			}
			case "addFavorShop":
			case "deleteFavorShop": {
				JsonObject shop = find(server, "shops", params.get("id"));
				if (shop == null) {
					return answer("NO_DATA", null);
				}
				if (!user.has("favorShopIds")) {
					user.add("favorShopIds", new JsonArray());
				}
				JsonArray favor = user.getAsJsonArray("favorShopIds");
				favor.remove(shop.get("id"));
				if (action.equals("addFavorShop")) {
					favor.add(shop.get("id"));
				}
				return answer("ok", new JsonObject());
			}
			case "getShopStatus": {
				JsonObject shop = ownShop(server, user, params.get("id"));
				if (shop == null) {
					return answer("NO_DATA", null);
				}
				JsonObject status = shopOut(server, user, shop, true);
				status.addProperty("isShop", 1);
				status.addProperty("depName", shop.get("name").getAsString());
				// its weather is the seed's, copied with the shop
				return answer("ok", wrap(status));
			}
			case "configShop": {
				JsonObject shop = ownShop(server, user, params.get("id"));
				if (shop == null) {
					return answer("NO_DATA", null);
				}
				for (String key : new String[] {"name", "address", "phone"}) {
					if (params.containsKey(key)) {
						shop.addProperty(key, params.get(key));
					}
				}
				return answer("ok", new JsonObject());
			}
			case "addComment": {
				// any device's viewers may comment on it
				JsonObject device = find(server, "devices", params.get("deviceId"));
				if (device == null) {
					return answer("INVALID_NO_DATA", null);
				}
				if (params.get("content") == null || params.get("content").trim().isEmpty()) {
					return answer("INVALID_PARAMETER", null);
				}
				JsonObject comment = new JsonObject();
				comment.addProperty("deviceId", device.get("id").getAsString());
				comment.add("user", userOut(user));
				if (params.get("userId") != null) {
					JsonObject target = server.findUser("id", params.get("userId"));
					if (target != null) {
						comment.add("targetUser", userOut(target));
					}
				}
				comment.addProperty("content", params.get("content"));
				comment.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				if (!server.state.has("comments")) {
					server.state.add("comments", new JsonArray());
				}
				server.state.getAsJsonArray("comments").add(comment);
				device.addProperty("commentsCount", (device.has("commentsCount") ? device.get("commentsCount").getAsInt() : 0) + 1);
				return answer("ok", new JsonObject());
			}
			case "getDevicePictureList": {
				JsonObject device = ownDevice(server, user, params.get("id"));
				if (device == null) {
					return answer("NO_DATA", null);
				}
				List<JsonObject> pictures = new ArrayList<JsonObject>();
				for (JsonObject picture : pictures(server, device.get("id").getAsString())) {
					JsonObject out = new JsonObject();
					out.add("id", picture.get("id"));
					out.addProperty("url", url(server, picture));
					out.add("name", picture.get("name"));
					out.add("shopName", find(server, "shops", device.get("shopId").getAsString()).get("name"));
					out.add("device", deviceOut(server, user, device));
					pictures.add(out);
				}
				// this action pages by page number, not by offset
				int num = num(params);
				return list(pictures, index(params) * num, num);
			}
			case "getPhotoList": {
				String parentId = params.get("parentId");
				List<JsonObject> items = new ArrayList<JsonObject>();
				if (parentId == null) {
					// the root: one folder a device
					for (JsonObject device : userDevices(server, user, null)) {
						JsonObject folder = new JsonObject();
						folder.add("id", device.get("id"));
						folder.add("name", device.get("name"));
						folder.addProperty("isFolder", 1);
						folder.addProperty("hasChildFolder", 0);
						folder.addProperty("children", pictures(server, device.get("id").getAsString()).size());
						items.add(folder);
					}
				} else {
					if (ownDevice(server, user, parentId) == null) {
						return answer("NO_DATA", null);
					}
					for (JsonObject picture : pictures(server, parentId)) {
						JsonObject file = new JsonObject();
						file.addProperty("id", picture.get("id").getAsString());
						file.add("name", picture.get("name"));
						file.add("createTime", picture.get("createTime"));
						file.addProperty("isFolder", 0);
						file.addProperty("photoUrl", url(server, picture));
						file.addProperty("picUrl", url(server, picture));
						file.addProperty("thumbnailUrl", url(server, picture));
						items.add(file);
					}
				}
				return list(items, index(params), num(params));
			}
			default:
				break;
		}
		// the device settings
		String deviceId = params.containsKey("deviceId") ? params.get("deviceId") : params.get("id");
		JsonObject device = ownDevice(server, user, deviceId);
		if (device == null) {
			return answer("NO_DATA", null);
		}
		switch (action) {
			case "getShareStatus": {
				JsonObject parker = new JsonObject();
				parker.add("id", device.get("id"));
				parker.add("name", device.get("name"));
				parker.addProperty("description", device.has("description") ? device.get("description").getAsString() : "");
				parker.add("category", device.get("category"));
				parker.addProperty("hasFavored", contains(user, "favorDeviceIds", device.get("id").getAsString()) ? 1 : 0);
				parker.add("user", userOut(user));
				parker.add("device", deviceOut(server, user, device));
				return answer("ok", wrap(parker));
			}
			case "setDeviceThumbnail": {
				File temp = files.get("temp");
				if (temp == null || !temp.exists()) {
					return answer("INVALID_PARAMETER", null);
				}
				device.addProperty("hasThumb", 1);
				device.addProperty("thumbUrl", "http://127.0.0.1:" + server.getListeningPort()
						+ server.store(temp, "thumb" + device.get("id").getAsString()));
				return answer("ok", new JsonObject());
			}
			case "setDevicePasswd":
				if (params.get("passwd") == null || params.get("passwd").isEmpty()) {
					return answer("INVALID_PARAMETER", null);
				}
				device.addProperty("passwd", params.get("passwd"));
				device.addProperty("isShared", false);
				return answer("ok", new JsonObject());
			case "clearDevicePasswd":
				device.remove("passwd");
				return answer("ok", new JsonObject());
			case "deleteDevice":
				server.state.getAsJsonArray("devices").remove(device);
				return answer("ok", new JsonObject());
			case "getvideoosd": {
				JsonObject osd = new JsonObject();
				osd.add("id", device.get("id"));
				osd.addProperty("name", device.has("subName") ? device.get("subName").getAsString() : "");
				return answer("ok", osd);
			}
			case "setDeviceName":
				if (params.containsKey("name")) {
					device.addProperty("name", params.get("name"));
				}
				if (params.containsKey("subName")) {
					device.addProperty("subName", params.get("subName"));
				}
				return answer("ok", new JsonObject());
			case "setDeviceResolution":
				device.addProperty("resolution", Integer.parseInt(params.get("type")));
				return answer("ok", new JsonObject());
			default:
				return null;
		}
	}

	private static boolean isMine(String action) {
		switch (action) {
			case "getUserDevices": case "getFavorList": case "getFavorShopList":
			case "addFavorShop": case "deleteFavorShop": case "getShopStatus": case "configShop":
			case "addComment": case "getDevicePictureList": case "getPhotoList": case "getShareStatus":
			case "setDeviceThumbnail": case "setDevicePasswd": case "clearDevicePasswd": case "deleteDevice":
			case "getvideoosd": case "setDeviceName": case "setDeviceResolution":
				return true;
			default:
				return false;
		}
	}

	// --- state ---

	private static JsonObject find(BackendServer server, String kind, String id) {
		if (id == null || !server.state.has(kind)) {
			return null;
		}
		for (JsonElement e : server.state.getAsJsonArray(kind)) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static boolean contains(JsonObject owner, String key, String value) {
		if (owner == null || !owner.has(key)) {
			return false;
		}
		for (JsonElement e : owner.getAsJsonArray(key)) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	static List<JsonObject> userShops(BackendServer server, JsonObject user) {
		List<JsonObject> shops = new ArrayList<JsonObject>();
		for (JsonElement e : server.state.getAsJsonArray("shops")) {
			if (contains(e.getAsJsonObject(), "users", user.get("id").getAsString())) {
				shops.add(e.getAsJsonObject());
			}
		}
		return shops;
	}

	/** The counts the Mine tab shows: the user's shops, and the favourite shops and devices among them. */
	static void counts(BackendServer server, JsonObject user, JsonObject out) {
		List<JsonObject> shops = userShops(server, user);
		int favorShops = 0;
		int favorDevices = 0;
		for (JsonObject shop : shops) {
			favorShops += contains(user, "favorShopIds", shop.get("id").getAsString()) ? 1 : 0;
		}
		for (JsonObject device : userDevices(server, user, null)) {
			favorDevices += contains(user, "favorDeviceIds", device.get("id").getAsString()) ? 1 : 0;
		}
		out.addProperty("shops", shops.size());
		out.addProperty("favorShops", favorShops);
		out.addProperty("favorDevices", favorDevices);
	}

	static JsonObject ownShop(BackendServer server, JsonObject user, String id) {
		JsonObject shop = find(server, "shops", id);
		return shop != null && contains(shop, "users", user.get("id").getAsString()) ? shop : null;
	}

	private static List<JsonObject> userDevices(BackendServer server, JsonObject user, String rootId) {
		List<JsonObject> devices = new ArrayList<JsonObject>();
		for (JsonElement e : server.state.getAsJsonArray("devices")) {
			JsonObject device = e.getAsJsonObject();
			String shopId = device.get("shopId").getAsString();
			if ((rootId == null || rootId.equals(shopId)) && ownShop(server, user, shopId) != null) {
				devices.add(device);
			}
		}
		return devices;
	}

	private static JsonObject ownDevice(BackendServer server, JsonObject user, String id) {
		JsonObject device = find(server, "devices", id);
		return device != null && ownShop(server, user, device.get("shopId").getAsString()) != null ? device : null;
	}

	private static List<JsonObject> pictures(BackendServer server, String deviceId) {
		List<JsonObject> pictures = new ArrayList<JsonObject>();
		if (server.state.has("pictures")) {
			for (JsonElement e : server.state.getAsJsonArray("pictures")) {
				if (e.getAsJsonObject().get("deviceId").getAsString().equals(deviceId)) {
					pictures.add(e.getAsJsonObject());
				}
			}
		}
		return pictures;
	}

	// --- answers ---

	/** A stored picture's address on this server. */
	private static String url(BackendServer server, JsonObject picture) {
		return "http://127.0.0.1:" + server.getListeningPort() + picture.get("url").getAsString();
	}

	/** The device as the app sees it: no password, with its lock and favourite state. */
	static JsonObject deviceOut(BackendServer server, JsonObject user, JsonObject device) {
		JsonObject out = device.deepCopy();
		out.remove("passwd");
		out.addProperty("needPasswd", device.has("passwd"));
		out.addProperty("isFavor", contains(user, "favorDeviceIds", device.get("id").getAsString()) ? 1 : 0);
		out.addProperty("realShowName", device.get("name").getAsString());
		return out;
	}

	private static JsonObject shopOut(BackendServer server, JsonObject user, JsonObject shop, boolean withDevices) {
		JsonObject out = shop.deepCopy();
		out.remove("users");
		boolean favored = contains(user, "favorShopIds", shop.get("id").getAsString());
		out.addProperty("isFavored", favored);
		out.addProperty("favorStatus", favored ? "1" : "0");
		figures(server, shop, out);
		if (withDevices) {
			JsonArray devices = new JsonArray();
			for (JsonObject device : userDevices(server, user, shop.get("id").getAsString())) {
				devices.add(deviceOut(server, user, device));
			}
			out.add("devices", devices);
		}
		return out;
	}

	/** The shop's customers and sales: its latest day of counts. */
	static void figures(BackendServer server, JsonObject shop, JsonObject out) {
		JsonArray days = AlarmActions.days(server, shop.get("id").getAsInt());
		JsonObject today = days == null ? new JsonObject() : days.get(days.size() - 1).getAsJsonObject();
		out.addProperty("customers", today.has("countIn") ? today.get("countIn").getAsInt() : 0);
		out.addProperty("totalSale", today.has("sales") ? today.get("sales").getAsInt() : 0);
	}

	private static JsonObject userOut(JsonObject user) {
		JsonObject out = new JsonObject();
		for (String key : new String[] {"id", "userName", "showName"}) {
			out.add(key, user.get(key));
		}
		out.add("name", user.get("showName"));
		return out;
	}

	private static String comments(BackendServer server, Map<String, String> params) {
		String deviceId = params.get("deviceId");
		if (deviceId == null || deviceId.isEmpty()) {
			return answer("INVALID_PARAMETER", null);
		}
		if (find(server, "devices", deviceId) == null) {
			return answer("INVALID_NO_DATA", null);
		}
		List<JsonObject> comments = new ArrayList<JsonObject>();
		if (server.state.has("comments")) {
			JsonArray all = server.state.getAsJsonArray("comments");
			// newest first
			for (int i = all.size() - 1; i >= 0; i--) {
				if (all.get(i).getAsJsonObject().get("deviceId").getAsString().equals(deviceId)) {
					comments.add(all.get(i).getAsJsonObject());
				}
			}
		}
		return list(comments, index(params), num(params));
	}

	private static String page(Map<String, String> params, List<JsonObject> devices, JsonObject user, BackendServer server) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject device : devices) {
			out.add(deviceOut(server, user, device));
		}
		return list(out, index(params), num(params));
	}

	private static int index(Map<String, String> params) {
		return params.get("index") == null ? 0 : Integer.parseInt(params.get("index"));
	}

	private static int num(Map<String, String> params) {
		return params.get("num") == null ? Integer.MAX_VALUE : Integer.parseInt(params.get("num"));
	}

	/** {"total":n,"data":[...]} of the rows from index, or NO_DATA when there are none at all. */
	private static String list(List<JsonObject> items, int index, int num) {
		if (items.isEmpty()) {
			return answer("NO_DATA", null);
		}
		JsonArray rows = new JsonArray();
		for (int i = index; i < items.size() && i - index < num; i++) {
			rows.add(items.get(i));
		}
		JsonObject data = new JsonObject();
		data.addProperty("total", items.size());
		data.add("data", rows);
		return answer("ok", data);
	}
}
