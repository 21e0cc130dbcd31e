package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's web pages, written for this project: plain HTML made from the state for
 * the user of the "token" parameter, over the user's shops (or the one shop named by "id"):
 * /webview/handover/ (a note's text and a form writing a new note into "reminders"), flow (people
 * in a day, "flowCounts"), pos (sales a day), report (shop scores), hotspot (people in over all
 * days), device (the shops' devices), project (the shops' problems), /webview/feedback/ and
 * /mobile/feedback.html (a form whose text goes to "feedback").
 */
class Pages {

	static String page(BackendServer server, String uri, Map<String, String> params, boolean posted) {
		JsonObject user = server.userOf(params);
		StringBuilder body = new StringBuilder();
		switch (uri) {
			case "/webview/handover/index.html": {
				if (user == null) {
					return html("Hand-over", "<p>Not signed in</p>");
				}
				JsonArray notes = server.array("reminders");
				if (posted && !blank(params.get("content")) && ShopActions.ownShop(server, user, params.get("shopId")) != null) {
					int id = 1;
					for (JsonElement e : notes) {
						id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
					}
					JsonObject note = new JsonObject();
					note.addProperty("id", id);
					note.addProperty("type", 0);
					note.addProperty("userId", user.get("id").getAsInt());
					note.addProperty("shopId", Integer.parseInt(params.get("shopId")));
					note.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					note.addProperty("content", params.get("content"));
					note.addProperty("description", "");
					notes.add(note);
					body.append("<p>Saved</p>");
				}
				for (JsonElement e : notes) {
					JsonObject note = e.getAsJsonObject();
					if (note.get("id").getAsString().equals(params.get("id"))
							&& ShopActions.ownShop(server, user, note.get("shopId").getAsString()) != null) {
						body.append("<p>").append(esc(note.get("content").getAsString())).append("</p><p>")
								.append(esc(note.get("description").getAsString())).append("</p>");
					}
				}
				body.append("<form method=\"post\" action=\"index.html\"><input type=\"hidden\" name=\"token\" value=\"")
						.append(esc(params.get("token"))).append("\"><select name=\"shopId\">");
				for (JsonObject shop : shops(server, user, null)) {
					body.append("<option value=\"").append(shop.get("id").getAsInt()).append("\">")
							.append(esc(shop.get("name").getAsString())).append("</option>");
				}
				body.append("</select><textarea name=\"content\"></textarea><button type=\"submit\">Save</button></form>");
				return html("Hand-over", body.toString());
			}
			case "/webview/flow/index.html":
			case "/webview/pos/index.html":
			case "/webview/hotspot/index.html": {
				boolean hotspot = uri.contains("hotspot");
				String key = uri.contains("pos") ? "sales" : "countIn";
				for (JsonObject shop : shops(server, user, params.get("id"))) {
					body.append("<h2>").append(esc(shop.get("name").getAsString())).append("</h2><table>");
					int total = 0;
					JsonArray days = AlarmActions.days(server, shop.get("id").getAsInt());
					for (JsonElement d : days == null ? new JsonArray() : days) {
						JsonObject day = d.getAsJsonObject();
						total += day.get(key).getAsInt();
						if (!hotspot) {
							body.append("<tr><td>").append(esc(day.get("key").getAsString())).append("</td><td>")
									.append(day.get(key).getAsInt()).append("</td></tr>");
						}
					}
					body.append(hotspot ? "<tr><td>People in</td><td>" + total + "</td></tr>" : "").append("</table>");
				}
				return html(hotspot ? "Hotspots" : key.equals("sales") ? "Sales" : "People in", body.toString());
			}
			case "/webview/report/index.html":
				for (JsonObject shop : shops(server, user, params.get("id"))) {
					body.append("<p>").append(esc(shop.get("name").getAsString())).append(": ")
							.append(shop.has("score") ? shop.get("score").getAsInt() : 0).append("</p>");
				}
				return html("Scores", body.toString());
			case "/webview/device/index.html":
			case "/webview/project/index.html": {
				boolean devices = uri.contains("device");
				for (JsonObject shop : shops(server, user, params.get("id"))) {
					for (JsonElement e : server.array(devices ? "devices" : "problems")) {
						JsonObject row = e.getAsJsonObject();
						if (row.get(devices ? "shopId" : "deptId").getAsInt() == shop.get("id").getAsInt()) {
							body.append("<p>").append(esc(row.get(devices ? "name" : "description").getAsString())).append("</p>");
						}
					}
				}
				return html(devices ? "Devices" : "Projects", body.toString());
			}
			case "/webview/feedback/index.html":
			case "/mobile/feedback.html":
				if (posted && !blank(params.get("text"))) {
					JsonObject feedback = new JsonObject();
					feedback.addProperty("userId", user == null ? 0 : user.get("id").getAsInt());
					feedback.addProperty("deptId", blank(params.get("deptId")) ? "" : params.get("deptId"));
					feedback.addProperty("text", params.get("text"));
					server.array("feedback").add(feedback);
					body.append("<p>Sent</p>");
				}
				for (String key : new String[] {"token", "deptId"}) {
					if (params.get(key) != null) {
						body.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"")
								.append(esc(params.get(key))).append("\">");
					}
				}
				return html("Feedback", "<form method=\"post\">" + body
						+ "<textarea name=\"text\"></textarea><button type=\"submit\">Send</button></form>");
			default:
				return null;
		}
	}

	// The user's shops, or the one named by id when it is the user's.
	private static List<JsonObject> shops(BackendServer server, JsonObject user, String id) {
		if (user == null) {
			return Collections.emptyList();
		}
		if (id == null) {
			return ShopActions.userShops(server, user);
		}
		JsonObject shop = ShopActions.ownShop(server, user, id);
		return shop == null ? Collections.<JsonObject>emptyList() : Collections.singletonList(shop);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}
}
