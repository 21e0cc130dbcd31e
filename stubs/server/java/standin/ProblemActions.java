/*
 * Answers the problem-ticket actions against the JSON state that the server holds. It returns null
 * for any action outside its list, and INVALID_TOKEN when the token finds no user. Problems sit in
 * the state's "problems" array with status 5 (the handler acts), 3 (the creator reviews) or 4.
 * canOperate and concerns decide who may act on a problem or see it. submitFeedBackProblem moves a
 * problem from 5 to 3 on feedback 1 or 2, and from 3 to 4 on review 4 or back to 5 on review 3;
 * any other pair gives STATUS_ERROR. getProblems lists problems in reverse of stored order and
 * pages them by offset index and count num (default 10); uploads whose form field starts with
 * "temps" are stored through the server and given back as local addresses.
 */
package standin;

import static standin.BackendServer.answer;
import static standin.BackendServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The backend stand-in's problem actions: problem lists and classifies, a problem's detail, saving,
 * handling, forwarding and comments, the category items and rules, the people and shop managers,
 * the user's shops and a device's record. Problem status: 5 to rectify (the handler acts), 3 to be
 * reviewed (the creator acts), 4 done. Uploaded pictures are kept by the server.
 */
class ProblemActions implements BackendServer.Actions {

	@Override
	public String handle(BackendServer server, String action, Map<String, String> params, Map<String, File> files) {
		switch (action) {
			case "getProblems":
			case "getProblemClassify":
			case "getSingleProblem":
			case "submitFeedBackProblem":
			case "forwardingOrCopy":
			case "submitComment":
			case "saveToProblem":
			case "getPictureInfoDo":
			case "getShopManager":
			case "getMainItemsByEnterpriseId":
			case "getSubItemsByMainItemId":
			case "getDetailedRules":
			case "getDealUsers":
				break;
			default:
				return null;
		}
		JsonObject user = server.userOf(params);
		if (user == null) {
			return answer("INVALID_TOKEN", null);
		}
		int me = user.get("id").getAsInt();
		switch (action) {
			case "getProblems": {
				boolean toHandle = "1".equals(params.get("isOperate"));
				String classify = params.get("problemClassifyId");
				List<JsonObject> rows = new ArrayList<JsonObject>();
				JsonArray problems = server.state.getAsJsonArray("problems");
				for (int i = problems.size() - 1; i >= 0; i--) {
					JsonObject p = problems.get(i).getAsJsonObject();
					boolean mine = toHandle ? canOperate(p, me) : concerns(p, me);
					if (mine && (classify == null || classify.equals(p.get("problemClassifyId").getAsString()))) {
						rows.add(p);
					}
				}
				int index = intOf(params.get("index"), 0);
				int num = intOf(params.get("num"), 10);
				JsonArray page = new JsonArray();
				for (int i = index; i < rows.size() && i < index + num; i++) {
					page.add(listRow(server, rows.get(i)));
				}
				return list(rows.size(), page);
			}
			case "getProblemClassify": {
				JsonArray out = new JsonArray();
				for (JsonObject sub : subItems(server, null)) {
					JsonObject c = new JsonObject();
					c.add("id", sub.get("id"));
					c.add("name", sub.get("name"));
					out.add(c);
				}
				return list(out.size(), out);
			}
			case "getSingleProblem": {
				JsonObject p = problem(server, params.get("problemId"));
				if (p == null || !concerns(p, me)) {
					return answer("NO_DATA", null);
				}
				return answer("ok", wrap(detail(server, p, me)));
			}
			case "submitFeedBackProblem": {
				JsonObject p = problem(server, params.get("problemId"));
				int status = intOf(params.get("status"), 0);
				if (p == null || !canOperate(p, me)) {
					return answer("NO_RIGHT", null);
				}
				int now = p.get("status").getAsInt();
				if (now == 5 && (status == 1 || status == 2)) {
					p.addProperty("status", 3);
				} else if (now == 3 && (status == 3 || status == 4)) {
					p.addProperty("status", status == 4 ? 4 : 5);
				} else {
					return answer("STATUS_ERROR", null);
				}
				p.addProperty("evaluationStatus", status);
				return answer("ok", new JsonObject());
			}
			case "forwardingOrCopy": {
				JsonObject p = problem(server, params.get("problemId"));
				JsonObject target = server.findUser("id", String.valueOf(params.get("forwardUserId")));
				if (p == null || target == null || !canOperate(p, me)) {
					return answer("NO_RIGHT", null);
				}
				p.addProperty("dealUserId", target.get("id").getAsInt());
				for (String id : split(params.get("copyUserIds"))) {
					p.getAsJsonArray("copyUserIds").add(Integer.parseInt(id));
				}
				JsonObject remark = remark(user, params.get("messages"));
				JsonObject operate = new JsonObject();
				operate.addProperty("operateType", 1);
				operate.addProperty("operateSatus", 1);
				operate.addProperty("targetUserName", target.get("showName").getAsString());
				remark.getAsJsonArray("operateDos").add(operate);
				p.getAsJsonArray("remarks").add(remark);
				return answer("ok", new JsonObject());
			}
			case "submitComment": {
				JsonObject p = problem(server, params.get("problemId"));
				if (p == null || !concerns(p, me)) {
					return answer("NO_DATA", null);
				}
				JsonObject remark = remark(user, params.get("messages"));
				JsonArray pictures = new JsonArray();
				for (String url : keep(server, files)) {
					JsonObject pic = new JsonObject();
					pic.addProperty("id", pictures.size() + 1);
					pic.addProperty("picUrl", url);
					pictures.add(pic);
				}
				remark.add("pictureInfoDos", pictures);
				p.getAsJsonArray("remarks").add(remark);
				return answer("ok", new JsonObject());
			}
			case "saveToProblem": {
				JsonObject shop = byId(server.state.getAsJsonArray("shops"), params.get("deptId"));
				JsonObject dealer = server.findUser("id", String.valueOf(params.get("dealUserIds")));
				if (shop == null || dealer == null) {
					return answer("PARAM_ERROR", null);
				}
				JsonArray problems = server.state.getAsJsonArray("problems");
				int id = 1;
				for (JsonElement e : problems) {
					id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
				}
				JsonObject p = new JsonObject();
				p.addProperty("id", id);
				p.addProperty("deptId", shop.get("id").getAsInt());
				p.addProperty("createUserId", me);
				p.addProperty("dealUserId", dealer.get("id").getAsInt());
				JsonArray copies = new JsonArray();
				for (String c : split(params.get("copyUserIds"))) {
					copies.add(Integer.parseInt(c));
				}
				p.add("copyUserIds", copies);
				p.addProperty("problemClassifyId", intOf(params.get("problemClassifyId"), 0));
				JsonArray rules = new JsonArray();
				for (String r : split(params.get("detailedRuleIds"))) {
					rules.add(Integer.parseInt(r));
				}
				p.add("detailedRuleIds", rules);
				p.addProperty("sourceType", intOf(params.get("sourceType"), 4));
				p.addProperty("status", 5);
				p.addProperty("evaluationStatus", 0);
				p.addProperty("description", params.containsKey("description") ? params.get("description") : "");
				p.addProperty("endTime", params.containsKey("endTime") ? params.get("endTime") : "");
				p.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				p.addProperty("deviceId", intOf(params.get("deviceId"), 0));
				JsonArray pictures = new JsonArray();
				for (String url : keep(server, files)) {
					pictures.add(url);
				}
				p.add("pictures", pictures);
				p.add("remarks", new JsonArray());
				problems.add(p);
				return answer("ok", new JsonObject());
			}
			case "getPictureInfoDo": {
				JsonObject picture = byId(server.state.getAsJsonArray("pictures"), params.get("curPicId"));
				if (picture == null) {
					return answer("NO_DATA", null);
				}
				JsonObject info = new JsonObject();
				info.add("id", picture.get("id"));
				info.add("picUrl", picture.get("picUrl"));
				info.add("departmentDo", byId(server.state.getAsJsonArray("shops"), picture.get("shopId").getAsString()));
				return answer("ok", wrap(info));
			}
			case "getShopManager": {
				JsonObject shop = byId(server.state.getAsJsonArray("shops"), params.get("deptId"));
				JsonArray out = new JsonArray();
				if (shop != null) {
					for (JsonElement id : shop.getAsJsonArray("users")) {
						out.add(server.publicUser(server.findUser("id", id.getAsString()), null));
					}
				}
				return out.size() == 0 ? answer("NO_DATA", null) : list(out.size(), out);
			}
			case "getDealUsers": {
				JsonArray out = new JsonArray();
				for (JsonElement u : server.state.getAsJsonArray("users")) {
					out.add(server.publicUser(u.getAsJsonObject(), null));
				}
				return list(out.size(), out);
			}
			case "getMainItemsByEnterpriseId": {
				JsonArray out = new JsonArray();
				for (JsonElement e : server.state.getAsJsonArray("problemItems")) {
					JsonObject item = new JsonObject();
					item.addProperty("id", e.getAsJsonObject().get("id").getAsString());
					item.add("name", e.getAsJsonObject().get("name"));
					out.add(item);
				}
				return list(out.size(), out);
			}
			case "getSubItemsByMainItemId": {
				JsonArray out = new JsonArray();
				for (JsonObject sub : subItems(server, params.get("parentViewShopId"))) {
					JsonObject item = new JsonObject();
					item.addProperty("id", sub.get("id").getAsString());
					item.add("name", sub.get("name"));
					out.add(item);
				}
				return list(out.size(), out);
			}
			case "getDetailedRules": {
				JsonArray out = new JsonArray();
				for (JsonObject sub : subItems(server, null)) {
					if (sub.get("id").getAsString().equals(params.get("dbViewShopId"))) {
						for (JsonElement r : sub.getAsJsonArray("rules")) {
							JsonObject rule = new JsonObject();
							rule.addProperty("id", r.getAsJsonObject().get("id").getAsString());
							rule.add("description", r.getAsJsonObject().get("description"));
							out.add(rule);
						}
					}
				}
				return list(out.size(), out);
			}
			default:
				return null;
		}
	}

	// The user handles a problem to rectify; its creator reviews a rectified one.
	private static boolean canOperate(JsonObject p, int me) {
		int status = p.get("status").getAsInt();
		return status == 5 && p.get("dealUserId").getAsInt() == me
				|| status == 3 && p.get("createUserId").getAsInt() == me;
	}

	private static boolean concerns(JsonObject p, int me) {
		return p.get("createUserId").getAsInt() == me || p.get("dealUserId").getAsInt() == me
				|| p.getAsJsonArray("copyUserIds").contains(new com.google.gson.JsonPrimitive(me));
	}

	private static JsonObject listRow(BackendServer server, JsonObject p) {
		JsonObject row = new JsonObject();
		row.add("id", p.get("id"));
		row.add("deptName", byId(server.state.getAsJsonArray("shops"), p.get("deptId").getAsString()).get("name"));
		row.add("problemClassify", classify(server, p));
		row.add("createUserName", server.findUser("id", p.get("createUserId").getAsString()).get("showName"));
		row.add("createTimeShow", p.get("createTime"));
		row.add("sourceType", p.get("sourceType"));
		row.add("status", p.get("status"));
		if (p.getAsJsonArray("pictures").size() > 0) {
			row.add("pictureUrl", p.getAsJsonArray("pictures").get(0));
		}
		return row;
	}

	private static JsonObject detail(BackendServer server, JsonObject p, int me) {
		JsonObject d = new JsonObject();
		JsonObject shop = byId(server.state.getAsJsonArray("shops"), p.get("deptId").getAsString());
		d.add("id", p.get("id"));
		d.add("status", p.get("status"));
		d.addProperty("isOperate", canOperate(p, me) ? 1 : 0);
		d.add("sourceType", p.get("sourceType"));
		d.add("deptId", p.get("deptId"));
		d.add("deptName", shop.get("name"));
		d.add("deviceId", p.get("deviceId"));
		d.add("description", p.get("description"));
		d.add("endTimeShow", p.get("endTime"));
		d.add("createTimeShow", p.get("createTime"));
		d.add("creater", server.publicUser(server.findUser("id", p.get("createUserId").getAsString()), null));
		d.add("toUser", server.publicUser(server.findUser("id", p.get("dealUserId").getAsString()), null));
		d.add("problemClassify", classify(server, p));
		JsonArray pictures = new JsonArray();
		for (JsonElement url : p.getAsJsonArray("pictures")) {
			JsonObject pic = new JsonObject();
			pic.addProperty("id", pictures.size() + 1);
			pic.add("picUrl", url);
			pictures.add(pic);
		}
		d.add("pictures", pictures);
		d.add("picture", pictures.size() > 0 ? pictures.get(0) : new JsonObject());
		JsonObject evaluation = new JsonObject();
		JsonArray rules = new JsonArray();
		for (JsonObject sub : subItems(server, null)) {
			for (JsonElement r : sub.getAsJsonArray("rules")) {
				if (p.getAsJsonArray("detailedRuleIds").contains(r.getAsJsonObject().get("id"))) {
					rules.add(r);
				}
			}
		}
		evaluation.add("detailedRules", rules);
		evaluation.add("remark", p.getAsJsonArray("remarks"));
		evaluation.add("status", p.get("evaluationStatus"));
		JsonArray evaluations = new JsonArray();
		evaluations.add(evaluation);
		d.add("evaluations", evaluations);
		return d;
	}

	private static JsonObject classify(BackendServer server, JsonObject p) {
		JsonObject c = new JsonObject();
		for (JsonObject sub : subItems(server, null)) {
			if (sub.get("id").equals(p.get("problemClassifyId"))) {
				c.add("problemClassifyName", sub.get("name"));
			}
		}
		return c;
	}

	// The sub-items of one main item, or of all when mainId is null.
	private static List<JsonObject> subItems(BackendServer server, String mainId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : server.state.getAsJsonArray("problemItems")) {
			JsonObject main = e.getAsJsonObject();
			if (mainId == null || main.get("id").getAsString().equals(mainId)) {
				for (JsonElement sub : main.getAsJsonArray("subItems")) {
					out.add(sub.getAsJsonObject());
				}
			}
		}
		return out;
	}

	private static JsonObject remark(JsonObject user, String content) {
		JsonObject remark = new JsonObject();
		remark.add("username", user.get("showName"));
		remark.addProperty("content", content == null ? "" : content);
		remark.addProperty("showCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		remark.add("pictureInfoDos", new JsonArray());
		remark.add("operateDos", new JsonArray());
		return remark;
	}

	// Keeps the uploaded pictures (form fields temps, temps2, ...) and answers their addresses.
	private static List<String> keep(BackendServer server, Map<String, File> files) {
		List<String> urls = new ArrayList<String>();
		for (Map.Entry<String, File> f : new TreeMap<String, File>(files).entrySet()) {
			if (f.getKey().startsWith("temps")) {
				urls.add("http://127.0.0.1:" + server.getListeningPort() + server.store(f.getValue(), "problem"));
			}
		}
		return urls;
	}

	private static JsonObject problem(BackendServer server, String id) {
		return byId(server.state.getAsJsonArray("problems"), id);
	}

	private static JsonObject byId(JsonArray array, String id) {
		if (array != null && id != null) {
			for (JsonElement e : array) {
				if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static String list(int total, JsonArray rows) {
		JsonObject data = new JsonObject();
		data.addProperty("total", total);
		data.add("data", rows);
		return answer("ok", data);
	}

	private static List<String> split(String ids) {
		List<String> out = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (!id.trim().isEmpty()) {
					out.add(id.trim());
				}
			}
		}
		return out;
	}

	private static int intOf(String s, int otherwise) {
		try {
			return s == null ? otherwise : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
