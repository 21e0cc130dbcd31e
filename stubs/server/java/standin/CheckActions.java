package standin;

import static standin.BackendServer.answer;
import static standin.BackendServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's inspection and task actions: inspection tasks with their scenes, check
 * items and pictures (checkTasks), the random shake check, pictures sent to camera presets
 * (presets), manual capture tasks (handCaptureTasks) and shift hand-over notes (reminders).
 * Uploaded pictures are kept by the server (BackendServer.store); their addresses are /pictures/NAME.
 */
class CheckActions implements BackendServer.Actions {

	private static int nextPictureId = 10000;

	@Override
	public String handle(BackendServer server, String action, Map<String, String> params, Map<String, File> files) {
		// a scene's new picture; a device's snapshot from the player is VideoActions'
		if ("snapshot".equals(action) && params.get("taskId") == null) {
			return null;
		}
		switch (action) {
			case "getCheckTaskRecords":
			case "getScenesByTaskId":
			case "getSingleScene":
			case "submitSceneToProblem":
			case "snapshot":
			case "saveMarkPic":
			case "getCheckResultTj":
			case "initRandomCheck":
			case "randomCheck":
			case "getPresetsBySingleStore":
			case "getUserHandCaptureTask":
			case "getReminderBos":
				break;
			case "uploadPic":
				// pictures for a preset or a capture task; other uploads are another group's
				if (params.get("presetId") == null) {
					return null;
				}
				break;
			default:
				return null;
		}
		JsonObject user = server.userOf(params);
		if (user == null) {
			return answer("INVALID_TOKEN", null);
		}
		try {
			return handle(server, user, action, params, files);
		} catch (NumberFormatException | IllegalStateException | NullPointerException e) {
			return answer("INVALID_PARAMETER", null);
		}
	}

	private String handle(BackendServer server, JsonObject user, String action, Map<String, String> params,
			Map<String, File> files) {
		int userId = user.get("id").getAsInt();
		switch (action) {
			case "getCheckTaskRecords": {
				// checkMyself 0: the user's own tasks; 1: every task of the user's shops
				boolean mine = !"1".equals(params.get("checkMyself"));
				String state = params.get("state");
				List<JsonElement> rows = new ArrayList<JsonElement>();
				for (JsonElement e : server.array("checkTasks")) {
					JsonObject task = e.getAsJsonObject();
					boolean visible = mine ? task.get("userId").getAsInt() == userId
							: worksIn(server, userId, task.get("shopId").getAsInt());
					if (visible && (state == null || state.equals(task.get("state").getAsString()))) {
						JsonObject row = new JsonObject();
						row.add("id", task.get("id"));
						row.add("name", task.get("name"));
						row.add("state", task.get("state"));
						JsonObject checker = server.findUser("id", task.get("userId").getAsString());
						if (checker != null) {
							row.add("user", server.publicUser(checker, null));
						}
						rows.add(row);
					}
				}
				return page(rows, params);
			}
			case "getScenesByTaskId": {
				JsonObject task = task(server, params.get("taskId"));
				if (task == null) {
					return answer("NO_DATA", null);
				}
				// a task not yet inspected lists the scenes still to do
				boolean open = "0".equals(params.get("state"));
				JsonArray rows = new JsonArray();
				for (JsonElement e : task.getAsJsonArray("scenes")) {
					JsonObject scene = e.getAsJsonObject();
					if (open && scene.get("state").getAsInt() != 0) {
						continue;
					}
					JsonObject row = new JsonObject();
					row.add("id", scene.get("id"));
					row.add("taskRecordId", task.get("id"));
					row.add("taskRecordName", task.get("name"));
					row.add("preName", scene.get("preName"));
					row.add("presetNo", scene.get("presetNo"));
					row.addProperty("standardUrl", url(server, scene.get("standardUrl").getAsString()));
					row.add("state", scene.get("state"));
					rows.add(row);
				}
				return rows.size() == 0 ? answer("NO_DATA", null) : list(rows, rows.size());
			}
			case "getSingleScene": {
				JsonObject task = task(server, params.get("taskId"));
				JsonObject scene = task == null ? null : scene(task, Integer.parseInt(params.get("sceneId")));
				if (scene == null) {
					return answer("DELETED_SCENE", null);
				}
				JsonObject data = new JsonObject();
				JsonArray items = new JsonArray();
				for (JsonElement e : scene.getAsJsonArray("items")) {
					JsonObject item = e.getAsJsonObject().deepCopy();
					item.addProperty("status", 0);
					items.add(item);
				}
				data.add("dbViewShops", items);
				JsonArray pictures = new JsonArray();
				for (JsonElement e : scene.getAsJsonArray("pictures")) {
					JsonObject picture = e.getAsJsonObject().deepCopy();
					picture.addProperty("picUrl", url(server, picture.get("picUrl").getAsString()));
					pictures.add(picture);
				}
				data.add("pictures", pictures);
				// only the task's inspector scores it, and only once
				data.addProperty("isOperate", task.get("userId").getAsInt() == userId);
				data.add("state", scene.get("state"));
				return answer("ok", wrap(data));
			}
			case "submitSceneToProblem": {
				JsonObject task = task(server, params.get("taskId"));
				JsonObject scene = task == null ? null : scene(task, Integer.parseInt(params.get("sceneId")));
				if (scene == null) {
					return answer("DELETED_SCENE", null);
				}
				if (task.get("userId").getAsInt() != userId || scene.get("state").getAsInt() != 0) {
					return answer("NO_PRIVILEGE", null);
				}
				JsonArray evaluations = JsonParser.parseString(params.get("evaluations")).getAsJsonArray();
				JsonArray items = scene.getAsJsonArray("items");
				if (evaluations.size() != items.size()) {
					return answer("INVALID_PARAMETER", null);
				}
				for (JsonElement e : evaluations) {
					JsonObject evaluation = e.getAsJsonObject();
					String count = evaluation.has("count") ? evaluation.get("count").getAsString() : "";
					if (!count.equals("1") && !count.equals("0") && !count.equals("-1")
							|| item(items, evaluation.get("dbViewShopId").getAsInt()) == null) {
						return answer("INVALID_PARAMETER", null);
					}
				}
				for (JsonElement e : evaluations) {
					JsonObject evaluation = e.getAsJsonObject();
					JsonObject item = item(items, evaluation.get("dbViewShopId").getAsInt());
					item.addProperty("count", evaluation.get("count").getAsString());
					if (evaluation.has("remark") && !evaluation.get("remark").getAsString().isEmpty()) {
						JsonArray remarks = new JsonArray();
						JsonObject remark = new JsonObject();
						remark.add("username", user.get("showName"));
						remark.add("content", evaluation.get("remark"));
						remarks.add(remark);
						item.add("remarks", remarks);
					}
				}
				scene.addProperty("state", 1);
				boolean done = true;
				for (JsonElement e : task.getAsJsonArray("scenes")) {
					done &= e.getAsJsonObject().get("state").getAsInt() == 1;
				}
				if (done) {
					task.addProperty("state", 1);
				}
				return answer("ok", null);
			}
			case "snapshot": {
				JsonObject task = task(server, params.get("taskId"));
				JsonObject scene = task == null ? null : scene(task, Integer.parseInt(params.get("presetId")));
				if (scene == null) {
					return answer("DELETED_SCENE", null);
				}
				JsonObject picture = new JsonObject();
				picture.addProperty("id", nextPictureId++);
				picture.addProperty("picUrl", "/pictures/snapshot-" + picture.get("id").getAsInt() + ".jpg");
				scene.getAsJsonArray("pictures").add(picture);
				JsonObject entity = new JsonObject();
				entity.add("id", picture.get("id"));
				entity.addProperty("url", url(server, picture.get("picUrl").getAsString()));
				return answer("ok", wrap(entity));
			}
			case "saveMarkPic": {
				File temp = files.get("temp");
				JsonObject picture = picture(server, Integer.parseInt(params.get("curPicId")));
				if (picture == null || temp == null) {
					return answer("INVALID_PARAMETER", null);
				}
				picture.addProperty("picUrl", server.store(temp, "marked-" + picture.get("id").getAsInt()));
				return answer("ok", operated());
			}
			case "getCheckResultTj": {
				JsonObject task = task(server, params.get("taskId"));
				if (task == null) {
					return answer("NO_DATA", null);
				}
				int count = 0, checked = 0, items = 0, ok = 0, unok = 0, noApply = 0;
				for (JsonElement e : task.getAsJsonArray("scenes")) {
					JsonObject scene = e.getAsJsonObject();
					count++;
					checked += scene.get("state").getAsInt() == 1 ? 1 : 0;
					for (JsonElement i : scene.getAsJsonArray("items")) {
						items++;
						String c = i.getAsJsonObject().has("count") ? i.getAsJsonObject().get("count").getAsString() : "";
						ok += c.equals("1") ? 1 : 0;
						unok += c.equals("0") ? 1 : 0;
						noApply += c.equals("-1") ? 1 : 0;
					}
				}
				JsonObject data = new JsonObject();
				data.add("recordName", task.get("name"));
				data.addProperty("count", count);
				data.addProperty("checkCount", checked);
				data.addProperty("unCheckCount", count - checked);
				data.addProperty("itemAllCount", items);
				data.addProperty("itemOkCount", ok);
				data.addProperty("itemUnokCount", unok);
				data.addProperty("itemNoApplyCount", noApply);
				return answer("ok", wrap(data));
			}
			case "initRandomCheck": {
				JsonObject data = new JsonObject();
				data.addProperty("total", devicesOf(server, userId).size());
				return answer("ok", wrap(data));
			}
			case "randomCheck": {
				// a snapshot of one camera of the user's shops, picked at random
				List<JsonObject> devices = devicesOf(server, userId);
				if (devices.isEmpty()) {
					return answer("NO_DATA", null);
				}
				Collections.shuffle(devices);
				JsonObject device = devices.get(0);
				JsonObject entity = new JsonObject();
				entity.addProperty("id", nextPictureId++);
				entity.addProperty("url", url(server, "/pictures/random-" + entity.get("id").getAsInt() + ".jpg"));
				entity.add("name", device.get("name"));
				entity.add("shopName", shop(server, device.get("shopId").getAsInt()).get("name"));
				entity.add("device", device);
				JsonArray rows = new JsonArray();
				rows.add(entity);
				return list(rows, rows.size());
			}
			case "getPresetsBySingleStore": {
				int shopId = Integer.parseInt(params.get("depId"));
				if (!worksIn(server, userId, shopId)) {
					return answer("NO_PRIVILEGE", null);
				}
				JsonArray rows = new JsonArray();
				for (JsonElement e : server.array("presets")) {
					JsonObject preset = e.getAsJsonObject();
					if (preset.get("shopId").getAsInt() == shopId) {
						JsonObject row = preset.deepCopy();
						row.addProperty("standardUrl", url(server, preset.get("standardUrl").getAsString()));
						rows.add(row);
					}
				}
				return rows.size() == 0 ? answer("NO_DATA", null) : list(rows, rows.size());
			}
			case "uploadPic": {
				File temp = files.get("temp");
				if (temp == null) {
					return answer("INVALID_PARAMETER", null);
				}
				int presetId = Integer.parseInt(params.get("presetId"));
				if (params.get("taskId") != null) {
					// a picture of a manual capture task
					JsonObject task = byId(server.array("handCaptureTasks"), Integer.parseInt(params.get("taskId")));
					JsonObject scene = task == null ? null : byKey(task.getAsJsonArray("scenes"), "sceneId", presetId);
					if (scene == null) {
						return answer("DELETED_SCENE", null);
					}
					scene.addProperty("imageUrl", server.store(temp, "capture-" + presetId));
					scene.addProperty("isComplete", 1);
					return answer("ok", new JsonObject());
				}
				// a picture for a camera preset: it becomes the preset's standard picture
				JsonObject preset = byId(server.array("presets"), presetId);
				if (preset == null || !worksIn(server, userId, preset.get("shopId").getAsInt())) {
					return answer("INVALID_PARAMETER", null);
				}
				preset.addProperty("standardUrl", server.store(temp, "preset-" + presetId));
				if (params.get("description") != null) {
					preset.addProperty("description", params.get("description"));
				}
				return answer("ok", new JsonObject());
			}
			case "getUserHandCaptureTask": {
				JsonArray rows = new JsonArray();
				for (JsonElement e : server.array("handCaptureTasks")) {
					JsonObject task = e.getAsJsonObject();
					if (!contains(task.getAsJsonArray("users"), userId)) {
						continue;
					}
					JsonObject row = task.deepCopy();
					row.remove("users");
					row.add("deptName", shop(server, task.get("deptId").getAsInt()).get("name"));
					for (JsonElement s : row.getAsJsonArray("scenes")) {
						JsonObject scene = s.getAsJsonObject();
						if (scene.has("imageUrl")) {
							scene.addProperty("imageUrl", url(server, scene.get("imageUrl").getAsString()));
						}
					}
					rows.add(row);
				}
				return rows.size() == 0 ? answer("NO_DATA", null) : list(rows, rows.size());
			}
			case "getReminderBos": {
				List<JsonElement> rows = new ArrayList<JsonElement>();
				for (JsonElement e : server.array("reminders")) {
					JsonObject reminder = e.getAsJsonObject();
					if (!worksIn(server, userId, reminder.get("shopId").getAsInt())) {
						continue;
					}
					JsonObject row = reminder.deepCopy();
					JsonObject author = server.findUser("id", reminder.get("userId").getAsString());
					row.addProperty("userId", reminder.get("userId").getAsString());
					row.add("userName", author.get("showName"));
					row.addProperty("userShortName", author.get("showName").getAsString().substring(0, 1));
					rows.add(row);
				}
				Collections.reverse(rows);
				return page(rows, params);
			}
			default:
				return null;
		}
	}

	// --- state ---

	private static JsonObject byKey(JsonArray array, String key, int value) {
		for (JsonElement e : array) {
			if (e.getAsJsonObject().get(key).getAsInt() == value) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject byId(JsonArray array, int id) {
		return byKey(array, "id", id);
	}

	private static JsonObject task(BackendServer server, String taskId) {
		return taskId == null ? null : byId(server.array("checkTasks"), Integer.parseInt(taskId));
	}

	private static JsonObject scene(JsonObject task, int sceneId) {
		return byId(task.getAsJsonArray("scenes"), sceneId);
	}

	private static JsonObject item(JsonArray items, int itemId) {
		return byId(items, itemId);
	}

	private static JsonObject picture(BackendServer server, int pictureId) {
		for (JsonElement t : server.array("checkTasks")) {
			for (JsonElement s : t.getAsJsonObject().getAsJsonArray("scenes")) {
				JsonObject picture = byId(s.getAsJsonObject().getAsJsonArray("pictures"), pictureId);
				if (picture != null) {
					return picture;
				}
			}
		}
		return null;
	}

	private static JsonObject shop(BackendServer server, int shopId) {
		return byId(server.array("shops"), shopId);
	}

	private static boolean contains(JsonArray array, int value) {
		for (JsonElement e : array) {
			if (e.getAsInt() == value) {
				return true;
			}
		}
		return false;
	}

	private static boolean worksIn(BackendServer server, int userId, int shopId) {
		JsonObject shop = shop(server, shopId);
		return shop != null && contains(shop.getAsJsonArray("users"), userId);
	}

	private static List<JsonObject> devicesOf(BackendServer server, int userId) {
		List<JsonObject> devices = new ArrayList<JsonObject>();
		for (JsonElement e : server.array("devices")) {
			if (worksIn(server, userId, e.getAsJsonObject().get("shopId").getAsInt())) {
				devices.add(e.getAsJsonObject());
			}
		}
		return devices;
	}

	private static String url(BackendServer server, String path) {
		return path.startsWith("/") ? "http://127.0.0.1:" + server.getListeningPort() + path : path;
	}

	// --- answers ---

	private static String list(JsonArray rows, int total) {
		JsonObject data = new JsonObject();
		data.addProperty("total", total);
		data.add("data", rows);
		return answer("ok", data);
	}

	// One page of rows by index (offset) and num.
	private static String page(List<JsonElement> rows, Map<String, String> params) {
		int index = params.get("index") == null ? 0 : Integer.parseInt(params.get("index"));
		int num = params.get("num") == null ? rows.size() : Integer.parseInt(params.get("num"));
		JsonArray page = new JsonArray();
		for (int i = index; i < Math.min(rows.size(), index + num); i++) {
			page.add(rows.get(i));
		}
		return list(page, rows.size());
	}

	private static JsonObject operated() {
		JsonObject o = new JsonObject();
		o.addProperty("data", true);
		return o;
	}
}
