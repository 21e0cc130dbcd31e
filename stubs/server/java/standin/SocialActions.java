package standin;

import static standin.BackendServer.answer;
import static standin.BackendServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's user pages: a user's profile with his counts and whether the caller
 * follows him, the videos he shares, whom he follows and who follows him, and following and
 * unfollowing. A user follows the ids in his "followeeIds"; a device is shared by the first user
 * of its shop. Favourite devices (getFavorList, deleteFavor) are ShopActions' and VideoActions'.
 */
class SocialActions implements BackendServer.Actions {

	@Override
	public String handle(BackendServer server, String action, Map<String, String> params, Map<String, File> files) {
		switch (action) {
			case "getUserSharedDevices": {
				JsonObject owner = server.findUser("id", String.valueOf(params.get("id")));
				if (owner == null) {
					return answer("NO_DATA", null);
				}
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject device : sharedBy(server, owner)) {
					rows.add(shared(server, server.userOf(params), device));
				}
				return page(rows, params);
			}
			case "getUserFollowees":
			case "getUserFollowers": {
				JsonObject of = server.findUser("id", String.valueOf(params.get("userId")));
				if (of == null) {
					return answer("NO_DATA", null);
				}
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonElement e : server.state.getAsJsonArray("users")) {
					JsonObject other = e.getAsJsonObject();
					if (action.equals("getUserFollowees") ? follows(of, other) : follows(other, of)) {
						rows.add(profile(server, other, null));
					}
				}
				return page(rows, params);
			}
			case "getUserInfoById":
			case "follow":
			case "deleteFollow":
				break;
			default:
				return null;
		}
		JsonObject user = server.userOf(params);
		if (user == null) {
			return answer("INVALID_TOKEN", null);
		}
		if (action.equals("getUserInfoById")) {
			JsonObject other = server.findUser("id", String.valueOf(params.get("id")));
			return other == null ? answer("NO_DATA", null) : answer("ok", wrap(profile(server, other, user)));
		}
		JsonObject other = server.findUser("id", String.valueOf(params.get("userId")));
		if (other == null) {
			return answer("NO_DATA", null);
		}
		if (other == user) {
			return answer("INVALID_PARAMETER", null);
		}
		if (!user.has("followeeIds")) {
			user.add("followeeIds", new JsonArray());
		}
		JsonArray followees = user.getAsJsonArray("followeeIds");
		followees.remove(other.get("id"));
		if (action.equals("follow")) {
			followees.add(other.get("id"));
		}
		return answer("ok", new JsonObject());
	}

	/** A device as a shared video (Parker): the device, its name, its sharer and the viewer's favourite mark. */
	static JsonObject shared(BackendServer server, JsonObject viewer, JsonObject device) {
		JsonObject row = new JsonObject();
		row.add("id", device.get("id"));
		row.add("name", device.get("name"));
		row.addProperty("description", "");
		JsonObject out = ShopActions.deviceOut(server, viewer, device);
		row.addProperty("hasFavored", out.get("isFavor").getAsInt());
		row.add("device", out);
		JsonObject sharer = sharer(server, device);
		if (sharer != null) {
			row.add("user", profile(server, sharer, null));
		}
		return row;
	}

	private static JsonObject sharer(BackendServer server, JsonObject device) {
		for (JsonElement e : server.state.getAsJsonArray("shops")) {
			JsonObject shop = e.getAsJsonObject();
			if (shop.get("id").getAsString().equals(device.get("shopId").getAsString())) {
				JsonArray users = shop.getAsJsonArray("users");
				return users == null || users.size() == 0 ? null : server.findUser("id", users.get(0).getAsString());
			}
		}
		return null;
	}

	private static List<JsonObject> sharedBy(BackendServer server, JsonObject user) {
		List<JsonObject> devices = new ArrayList<JsonObject>();
		for (JsonElement e : server.state.getAsJsonArray("devices")) {
			if (sharer(server, e.getAsJsonObject()) == user) {
				devices.add(e.getAsJsonObject());
			}
		}
		return devices;
	}

	private static boolean follows(JsonObject user, JsonObject other) {
		return user != other && user.has("followeeIds") && user.getAsJsonArray("followeeIds").contains(other.get("id"));
	}

	/** A user as the pages read him (User): his names, signature, picture and counts. */
	private static JsonObject profile(BackendServer server, JsonObject user, JsonObject viewer) {
		JsonObject out = new JsonObject();
		for (String key : new String[] {"id", "userName", "showName", "description", "thumbUrl"}) {
			if (user.has(key)) {
				out.add(key, user.get(key));
			}
		}
		int follows = 0;
		int fans = 0;
		for (JsonElement e : server.state.getAsJsonArray("users")) {
			if (follows(user, e.getAsJsonObject())) {
				follows++;
			}
			if (follows(e.getAsJsonObject(), user)) {
				fans++;
			}
		}
		out.addProperty("shares", sharedBy(server, user).size());
		out.addProperty("follows", follows);
		out.addProperty("fans", fans);
		if (viewer != null) {
			out.addProperty("isFollowed", follows(viewer, user));
		}
		return out;
	}

	/** {"total":n,"data":[...]} of the rows from index, num of them. */
	private static String page(List<JsonObject> rows, Map<String, String> params) {
		int index = params.get("index") == null ? 0 : Integer.parseInt(params.get("index"));
		int num = params.get("num") == null ? rows.size() : Integer.parseInt(params.get("num"));
		JsonArray out = new JsonArray();
		for (int i = index; i < rows.size() && i - index < num; i++) {
			out.add(rows.get(i));
		}
		JsonObject data = new JsonObject();
		data.addProperty("total", rows.size());
		data.add("data", out);
		return answer("ok", data);
	}
}
