package standin;

import static standin.BackendServer.answer;
import static standin.BackendServer.wrap;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/** The backend stand-in's account actions: login, the user's own record, presence. */
class AccountActions implements BackendServer.Actions {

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
				String token = UUID.randomUUID().toString();
				server.tokens.put(token, user.get("id").getAsInt());
				return answer("ok", wrap(server.publicUser(user, token)));
			}
			case "getMyInfo": {
				JsonObject user = server.userOf(params);
				if (user == null) {
					return answer("INVALID_TOKEN", null);
				}
				// beside the user, the enterprise and the user's role in it, as Home's approval gate reads them
				JsonObject data = wrap(server.publicUser(user, params.get("token")));
				for (String key : new String[] {"enterprise", "isSuper"}) {
					if (user.has(key)) {
						data.add(key, user.get(key));
					}
				}
				return answer("ok", data);
			}
			case "logInOrOut":
				return server.userOf(params) == null ? answer("INVALID_TOKEN", null) : answer("ok", new JsonObject());
			default:
				return null;
		}
	}
}
