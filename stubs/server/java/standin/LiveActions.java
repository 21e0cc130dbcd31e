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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's live courses: the courses a user may watch (public ones and those naming
 * him as a viewer), his own, a search by title, and saveTraining, which creates a course (no id)
 * or, from the live room, updates one: status 1 with its counts while it runs, 2 when the host
 * ends it, and the times it ran. Courses are kept in the state's "courses".
 */
class LiveActions implements BackendServer.Actions {

	@Override
	public String handle(BackendServer server, String action, Map<String, String> params, Map<String, File> files) {
		switch (action) {
			case "getTraining":
			case "saveTraining":
				break;
			default:
				return null;
		}
		JsonObject user = server.userOf(params);
		if (user == null) {
			return answer("INVALID_TOKEN", null);
		}
		if (action.equals("getTraining")) {
			return list(server, user, params);
		}
		if (params.get("id") == null) {
			return create(server, user, params, files);
		}
		JsonObject course = find(server, params.get("id"));
		if (course == null) {
			return answer("NO_DATA", null);
		}
		if (params.get("status") != null) {
			course.addProperty("status", Integer.parseInt(params.get("status")));
		}
		for (String key : new String[] {"heartBeat", "viewCount", "startTime", "endTime"}) {
			if (params.get(key) != null) {
				course.addProperty(key, params.get(key));
			}
		}
		return answer("ok", new JsonObject());
	}

	private static String create(BackendServer server, JsonObject user, Map<String, String> params, Map<String, File> files) {
		String title = params.get("title");
		if (title == null || title.trim().isEmpty()) {
			return answer("INVALID_PARAMETER", null);
		}
		JsonArray courses = courses(server);
		int id = 1;
		for (JsonElement e : courses) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
		}
		JsonObject course = new JsonObject();
		course.addProperty("id", id);
		course.addProperty("title", title.trim());
		course.addProperty("creatorId", user.get("id").getAsInt());
		course.addProperty("announcer", params.get("announcer") != null ? params.get("announcer") : user.get("userName").getAsString());
		course.addProperty("speaker", user.get("showName").getAsString());
		if (user.has("thumbUrl")) {
			course.add("headUrl", user.get("thumbUrl"));
		}
		course.addProperty("status", params.get("status") != null ? Integer.parseInt(params.get("status")) : 0);
		course.addProperty("isPrivate", params.get("isPrivate") != null ? Integer.parseInt(params.get("isPrivate")) : 0);
		// a course going live now starts now
		course.addProperty("startTime", params.get("startTime") != null ? params.get("startTime")
				: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		if (params.get("duration") != null) {
			course.addProperty("duration", Integer.parseInt(params.get("duration")));
		}
		JsonArray audience = new JsonArray();
		if (params.get("audience") != null && !params.get("audience").isEmpty()) {
			for (String viewer : params.get("audience").split(",")) {
				audience.add(Integer.parseInt(viewer.trim()));
			}
		}
		course.add("audience", audience);
		course.addProperty("viewCount", "0");
		course.addProperty("heartBeat", "0");
		File pic = files.get("pic");
		if (pic != null) {
			try {
				File kept = File.createTempFile("course_" + id + "_", ".jpg");
				Files.copy(pic.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
				course.addProperty("picFile", kept.getAbsolutePath());
				// the stand-in runs beside the app: the kept file is the cover's address
				course.addProperty("path", kept.toURI().toString());
			} catch (IOException e) {
				return answer("EXCEPTION", null);
			}
		}
		courses.add(course);
		return answer("ok", wrap(new JsonPrimitive(id)));
	}

	/**
	 * isCreator=1: the user's own courses; otherwise the others' courses he may watch, those whose
	 * title holds the keyword when one is given. Newest first, paged by index and num.
	 */
	private static String list(BackendServer server, JsonObject user, Map<String, String> params) {
		int userId = user.get("id").getAsInt();
		boolean mine = "1".equals(params.get("isCreator"));
		String keyword = params.get("keyword");
		List<JsonObject> found = new ArrayList<JsonObject>();
		JsonArray courses = courses(server);
		for (int i = courses.size() - 1; i >= 0; i--) {
			JsonObject course = courses.get(i).getAsJsonObject();
			boolean own = course.get("creatorId").getAsInt() == userId;
			if (mine ? !own : own || !mayWatch(course, userId)) {
				continue;
			}
			if (keyword != null && !course.get("title").getAsString().contains(keyword)) {
				continue;
			}
			found.add(course);
		}
		int index = params.get("index") == null ? 0 : Integer.parseInt(params.get("index"));
		int num = params.get("num") == null ? found.size() : Integer.parseInt(params.get("num"));
		JsonArray rows = new JsonArray();
		for (int i = index; i < found.size() && i - index < num; i++) {
			JsonObject row = found.get(i).deepCopy();
			row.remove("picFile");
			row.remove("creatorId");
			row.remove("audience");
			rows.add(row);
		}
		JsonObject data = new JsonObject();
		data.addProperty("total", found.size());
		data.add("data", rows);
		return answer("ok", data);
	}

	private static boolean mayWatch(JsonObject course, int userId) {
		return course.get("isPrivate").getAsInt() == 0 || course.getAsJsonArray("audience").contains(new JsonPrimitive(userId));
	}

	private static JsonObject find(BackendServer server, String id) {
		for (JsonElement e : courses(server)) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	// the state's courses, made empty when the seed has none
	private static JsonArray courses(BackendServer server) {
		if (!server.state.has("courses")) {
			server.state.add("courses", new JsonArray());
		}
		return server.state.getAsJsonArray("courses");
	}
}
