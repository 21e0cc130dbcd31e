package standin;

import static standin.BackendServer.answer;
import static standin.BackendServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * The backend stand-in's home actions: push registration, version, live signature, the message
 * centre, the user's shop list with tags, regions and favourites, the manager badges and the
 * user's profile edits.
 */
class HomeActions implements BackendServer.Actions {

	@Override
	public String handle(BackendServer server, String action, Map<String, String> params, Map<String, File> files) {
		switch (action) {
			case "getLastVersion": {
				JsonObject data = new JsonObject();
				data.add("version", server.state.get("version"));
				return answer("ok", data);
			}
			case "registerPushInfo":
			case "getTlsSignature":
			case "getUndoneMessages":
			case "getUserShopList":
			case "getEnterpriseTags":
			case "getFullXzqhDataByUser":
			case "getUnfinishNumForWeb":
			case "setUserInfo":
			case "setUserThumbnail":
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
			case "registerPushInfo":
				user.addProperty("pushAlias", params.get("pushAlias"));
				user.addProperty("pushType", params.get("pushType"));
				return answer("ok", new JsonObject());
			case "getTlsSignature":
				// the live service's user signature: the stand-in's live service takes any
				return answer("ok", wrap(new JsonPrimitive("sig-" + user.get("userName").getAsString())));
			case "getUndoneMessages": {
				JsonArray list = new JsonArray();
				for (JsonElement e : server.array("messages")) {
					if (e.getAsJsonObject().get("userId").getAsInt() == userId) {
						list.add(e);
					}
				}
				return answer("ok", page(list));
			}
			case "getUserShopList": {
				String tag = params.get("tag");
				String zipCode = params.get("zipCode");
				JsonArray list = new JsonArray();
				for (JsonElement e : server.array("shops")) {
					JsonObject shop = e.getAsJsonObject();
					if (!contains(shop.getAsJsonArray("users"), userId)
							|| (tag != null && !contains(shop.getAsJsonArray("tags"), tag))
							|| (zipCode != null && !inRegion(server, shop, Integer.parseInt(zipCode)))) {
						continue;
					}
					list.add(favorShop(server, shop, userId));
				}
				return answer("ok", page(list));
			}
			case "getEnterpriseTags":
				return answer("ok", page(server.array("tags")));
			case "getFullXzqhDataByUser":
				return answer("ok", page(server.array("regions")));
			case "getUnfinishNumForWeb": {
				// what is left to do: the user's undone check tasks and the problems given the user to rectify
				int checks = 0;
				int problems = 0;
				for (JsonElement e : server.array("checkTasks")) {
					JsonObject task = e.getAsJsonObject();
					checks += task.get("userId").getAsInt() == userId && task.get("state").getAsInt() == 0 ? 1 : 0;
				}
				for (JsonElement e : server.array("problems")) {
					JsonObject p = e.getAsJsonObject();
					problems += p.get("dealUserId").getAsInt() == userId && p.get("status").getAsInt() == 5 ? 1 : 0;
				}
				JsonObject data = new JsonObject();
				data.addProperty("unFinishCheckRecodeNum", checks);
				data.addProperty("unFinishProblemsNum", problems);
				return answer("ok", data);
			}
			case "setUserInfo":
				// the name the app edits is the one it shows
				if (params.containsKey("userName")) {
					user.addProperty("showName", params.get("userName"));
				}
				if (params.containsKey("description")) {
					user.addProperty("description", params.get("description"));
				}
				return answer("ok", new JsonObject());
			case "setUserThumbnail": {
				File temp = files.get("temp");
				if (temp == null) {
					return answer("EXCEPTION", null);
				}
				try {
					File kept = File.createTempFile("thumb_" + userId + "_", ".jpg");
					Files.copy(temp.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
					user.addProperty("thumbFile", kept.getAbsolutePath());
					// the stand-in runs beside the app: the kept file is the picture's address
					user.addProperty("thumbUrl", kept.toURI().toString());
				} catch (IOException e) {
					return answer("EXCEPTION", null);
				}
				return answer("ok", new JsonObject());
			}
			default:
				return null;
		}
	}

	// A shop as the shop list reads it (FavorShop), with its devices and the user's favourite mark.
	private static JsonObject favorShop(BackendServer server, JsonObject shop, int userId) {
		JsonObject s = shop.deepCopy();
		s.remove("users");
		JsonArray devices = new JsonArray();
		for (JsonElement e : server.array("devices")) {
			if (e.getAsJsonObject().get("shopId").getAsInt() == shop.get("id").getAsInt()) {
				devices.add(e);
			}
		}
		s.add("devices", devices);
		ShopActions.figures(server, shop, s);
		// favourites are kept by ShopActions in the user's "favorShopIds"
		JsonObject user = server.findUser("id", String.valueOf(userId));
		s.addProperty("isFavored", user.has("favorShopIds") && user.getAsJsonArray("favorShopIds").contains(shop.get("id")));
		return s;
	}

	// A city's id matches its shops; a province's id matches the shops of its cities.
	private static boolean inRegion(BackendServer server, JsonObject shop, int zipCode) {
		int city = shop.has("zipCode") ? shop.get("zipCode").getAsInt() : 0;
		if (city == zipCode) {
			return true;
		}
		for (JsonElement p : server.array("regions")) {
			if (p.getAsJsonObject().get("id").getAsInt() == zipCode) {
				for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
					if (c.getAsJsonObject().get("id").getAsInt() == city) {
						return true;
					}
				}
			}
		}
		return false;
	}

	static JsonObject shop(BackendServer server, int id) {
		for (JsonElement e : server.array("shops")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject page(JsonArray list) {
		JsonObject o = new JsonObject();
		o.addProperty("total", list.size());
		o.add("data", list);
		return o;
	}

	private static boolean contains(JsonArray array, Object value) {
		if (array != null) {
			for (JsonElement e : array) {
				if (e.getAsString().equals(String.valueOf(value))) {
					return true;
				}
			}
		}
		return false;
	}
}
