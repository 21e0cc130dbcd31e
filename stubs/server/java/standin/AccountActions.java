/*
 * Answers account requests against BackendServer's shared in-memory state. handle switches on the
 * action name and finds the user through server.userOf or findUser. It edits that user's JSON
 * object in place and returns answer(status, data), or null for an action it does not handle.
 * mobileLogin and phoneRegister put a fresh random token in both server.tokens and lastTokens.
 * logInOrOut compares the session's token with lastTokens to turn away an older device. Codes go
 * through sendCode and checkCode, and checkCode removes a matching code so it works only once.
 */
package standin;

import static standin.BackendServer.answer;
import static standin.BackendServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend stand-in's account actions: login, demo login, codes sent to phones (kept in the
 * state's "valCodes", phone to code, where a test reads them), password reset and change,
 * registration, presence, push unregistration and enterprise certification.
 */
class AccountActions implements BackendServer.Actions {

	private final Random random = new Random();

	// user id -> the token of the user's latest login
	private final Map<Integer, String> lastTokens = new ConcurrentHashMap<Integer, String>();

	@Override
	public String handle(BackendServer server, String action, Map<String, String> params, Map<String, File> files) {
		switch (action) {
			case "mobileLogin": {
				String email = params.get("email");
				String password = params.get("password");
				if (email == null || email.isEmpty()) {
					return answer("EMAIL_NOT_NULL", null);
				}
				if (password == null || password.isEmpty()) {
					return answer("PASSWORD_NOT_NULL", null);
				}
				JsonObject user = server.findUser("email", email);
				if (user == null) {
					user = server.findUser("userName", email);
				}
				if (user == null) {
					user = server.findUser("phone", email);
				}
				if (user == null || !user.get("password").getAsString().equals(password)) {
					return answer("LOGIN_FAILED", null);
				}
				// a registration waiting for approval, or turned down (the user's id comes along)
				String audit = user.has("auditState") ? user.get("auditState").getAsString() : "";
				if (audit.equals("uncheck") || audit.equals("unpass")) {
					return answer(audit.equals("uncheck") ? "USER_UNCHECK" : "USER_UNPASS", wrap(server.publicUser(user, null)));
				}
				String token = UUID.randomUUID().toString();
				server.tokens.put(token, user.get("id").getAsInt());
				lastTokens.put(user.get("id").getAsInt(), token);
				return answer("ok", wrap(server.publicUser(user, token)));
			}
			case "getMyInfo": {
				JsonObject user = server.userOf(params);
				if (user == null) {
					return answer("INVALID_TOKEN", null);
				}
				// the user, with the enterprise and the user's role in it beside
				JsonObject data = wrap(server.publicUser(user, params.get("token")));
				JsonObject enterprise = enterpriseOf(server, user);
				if (enterprise != null) {
					JsonObject copy = enterprise.deepCopy();
					copy.remove("certificates");
					data.add("enterprise", copy);
					data.addProperty("isSuper", user.has("isSuper") && user.get("isSuper").getAsBoolean());
				}
				return answer("ok", data);
			}
			case "logInOrOut": {
				JsonObject user = server.userOf(params);
				if (user == null) {
					return answer("INVALID_TOKEN", null);
				}
				// an older session of a user who has logged in again elsewhere is sent away on coming back
				String last = lastTokens.get(user.get("id").getAsInt());
				if ("login".equals(params.get("inOutMark")) && last != null && !last.equals(params.get("token"))) {
					JsonObject poster = new JsonObject();
					poster.addProperty("description", "Your account has logged in on another device");
					return answer("INVALID_DEVICE_LOGIN", poster);
				}
				user.addProperty("online", "login".equals(params.get("inOutMark")));
				if (params.get("alias") != null) {
					user.addProperty("pushAlias", params.get("alias"));
				}
				return answer("ok", new JsonObject());
			}
			case "unregisterPushInfo": {
				JsonObject user = server.userOf(params);
				if (user == null && params.get("userId") != null) {
					user = server.findUser("id", params.get("userId"));
				}
				if (user != null) {
					user.remove("pushAlias");
					user.addProperty("online", false);
				}
				return answer("ok", new JsonObject());
			}
			// the demo login: a code to the phone, then a demo user of the chosen type
			case "sendValCode": {
				String phone = params.get("phone");
				if (server.state.getAsJsonObject("demoPhones").has(phone)) {
					return answer("eversended", null);
				}
				sendCode(server, phone);
				return answer("ok", null);
			}
			case "validateValCode": {
				String failure = checkCode(server, params.get("phone"), params.get("valCode"));
				if (failure != null) {
					return answer(failure, null);
				}
				server.state.getAsJsonObject("demoPhones").addProperty(params.get("phone"), true);
				return answer("ok", wrap(new JsonObject()));
			}
			case "genericDemoToken": {
				JsonObject user = server.findUser("demoType", params.get("userType"));
				if (user == null) {
					return answer("NO_DATA", null);
				}
				String token = UUID.randomUUID().toString();
				server.tokens.put(token, user.get("id").getAsInt());
				return answer("ok", wrap(server.publicUser(user, token)));
			}
			// forgotten password: the account's phone, a code to it, the new password
			case "getUserPhone": {
				JsonObject user = "1".equals(params.get("type"))
						? server.findUser("userName", String.valueOf(params.get("userName")))
						: server.findUser("phone", String.valueOf(params.get("phone")));
				if (user == null) {
					return answer("NO_DATA", null);
				}
				if (!user.has("phone") || user.get("phone").getAsString().isEmpty()) {
					return answer("NO_PHONE", null);
				}
				JsonObject data = new JsonObject();
				data.addProperty("phone", user.get("phone").getAsString());
				return answer("ok", data);
			}
			case "sendValidateCode":
				sendCode(server, params.get("phone"));
				return answer("ok", wrap(new JsonObject()));
			case "updatePswd": {
				String failure = checkCode(server, params.get("phone"), params.get("valCode"));
				JsonObject user = server.findUser("phone", String.valueOf(params.get("phone")));
				// The code is checked, and used up, before the user lookup, so a valid code for an
				// unknown phone is still spent and the answer is NO_DATA.
				if (failure == null && user == null) {
					failure = "NO_DATA";
				}
				if (failure != null) {
					return answer(failure, null);
				}
				user.addProperty("password", params.get("newPwd"));
				return answer("ok", wrap(new JsonPrimitive(user.get("userName").getAsString())));
			}
			// registration by phone (RegisterActivity and the web register page); with the id of a
			// user turned down, the page sends the registration again for approval
			case "phoneRegister": {
				String phone = params.get("phone");
				JsonObject again = params.get("id") == null ? null : server.findUser("id", params.get("id"));
				// a name or phone already taken is refused before the code is used up
				if (again == null && server.findUser("phone", phone) != null) {
					return answer("PHONE_REGISTERED", null);
				}
				if (again == null && server.findUser("userName", params.get("username")) != null) {
					return answer("USERNAME_REGISTERED", null);
				}
				String failure = checkCode(server, phone, params.get("valCode"));
				if (failure != null) {
					return answer(failure, null);
				}
				if (again != null) {
					again.addProperty("auditState", "uncheck");
					again.addProperty("password", params.get("password"));
					return answer("ok", wrap(server.publicUser(again, null)));
				}
				// The new id is one more than the largest id in users, so ids 1, 2 and 5 give 6,
				// and an empty list gives 1.
				int id = 0;
				for (JsonElement e : server.state.getAsJsonArray("users")) {
					id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
				}
				JsonObject user = new JsonObject();
				user.addProperty("id", id + 1);
				user.addProperty("userName", params.get("username"));
				user.addProperty("showName", params.get("username"));
				user.addProperty("phone", phone);
				user.addProperty("password", params.get("password"));
				user.addProperty("userType", 2);
				user.addProperty("isActivated", 1);
				server.state.getAsJsonArray("users").add(user);
				String token = UUID.randomUUID().toString();
				server.tokens.put(token, id + 1);
				lastTokens.put(id + 1, token);
				return answer("ok", wrap(server.publicUser(user, token)));
			}
			case "setPasswd": {
				JsonObject user = server.userOf(params);
				if (user == null) {
					return answer("INVALID_TOKEN", null);
				}
				if (!user.get("password").getAsString().equals(params.get("passwd"))) {
					return answer("PASSWD_ERROR", null);
				}
				user.addProperty("password", params.get("newPasswd"));
				return answer("ok", new JsonObject());
			}
			// enterprise certification: the certificates uploaded, waiting for review
			case "getCertificates": {
				JsonObject user = server.userOf(params);
				if (user == null) {
					return answer("INVALID_TOKEN", null);
				}
				JsonObject enterprise = enterpriseOf(server, user);
				if (enterprise == null || !enterprise.has("certificates") || enterprise.getAsJsonArray("certificates").size() == 0) {
					return answer("NO_DATA", null);
				}
				return answer("ok", list(enterprise.getAsJsonArray("certificates")));
			}
			case "saveEnterpriseCers": {
				JsonObject user = server.userOf(params);
				if (user == null) {
					return answer("INVALID_TOKEN", null);
				}
				JsonObject enterprise = enterpriseOf(server, user);
				if (enterprise == null || !String.valueOf(enterprise.get("id").getAsInt()).equals(params.get("enterpriseId"))) {
					return answer("NO_PERMISSION", null);
				}
				if (files.isEmpty()) {
					return answer("INVALID_PARAMETER", null);
				}
				JsonArray certificates = new JsonArray();
				for (File upload : files.values()) {
					JsonObject picture = new JsonObject();
					picture.addProperty("id", certificates.size() + 1);
					picture.addProperty("picUrl", "http://127.0.0.1:" + server.getListeningPort() + server.store(upload, "certificate"));
					certificates.add(picture);
				}
				enterprise.add("certificates", certificates);
				return answer("ok", list(certificates));
			}
			default:
				return null;
		}
	}

	private static JsonObject enterpriseOf(BackendServer server, JsonObject user) {
		if (!user.has("enterpriseId")) {
			return null;
		}
		for (JsonElement e : server.state.getAsJsonArray("enterprises")) {
			if (e.getAsJsonObject().get("id").getAsInt() == user.get("enterpriseId").getAsInt()) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject list(JsonArray items) {
		JsonObject o = new JsonObject();
		o.addProperty("total", items.size());
		o.add("data", items);
		return o;
	}

	// a new six-digit code "sent" to the phone
	private void sendCode(BackendServer server, String phone) {
		// The code is zero-padded to six digits, so 42 becomes "000042", and it replaces any
		// earlier code for the same phone.
		server.state.getAsJsonObject("valCodes").addProperty(String.valueOf(phone), String.format("%06d", random.nextInt(1000000)));
	}

	// null when the code is the one last sent to the phone (it is then used up), else the failure
	private static String checkCode(BackendServer server, String phone, String code) {
		JsonObject codes = server.state.getAsJsonObject("valCodes");
		if (phone == null || !codes.has(phone)) {
			return "EXPIRE";
		}
		if (!codes.get(phone).getAsString().equals(code)) {
			return "INPUT_FAILED";
		}
		codes.remove(phone);
		return null;
	}
}
