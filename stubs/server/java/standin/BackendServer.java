package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoWSD;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend, written for this project: answers POST/GET /service/NAME.action
 * in the JSON shapes the app's ResponseParser reads, from state seeded by stubs/server/seed.json;
 * serves plain pages under /mobile/ and /webview/ and the message websocket at /websocket.
 * Start: java -cp ... standin.BackendServer PORT [SEED_FILE]
 */
public class BackendServer extends NanoWSD {

	private final Gson gson = new GsonBuilder().serializeNulls().create();
	private final JsonObject state;
	private final Map<String, Integer> tokens = new ConcurrentHashMap<String, Integer>();
	private final Set<WebSocket> sockets = ConcurrentHashMap.newKeySet();

	public BackendServer(int port, File seed) throws IOException {
		super("127.0.0.1", port);
		state = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = new BackendServer(Integer.parseInt(args[0]),
				new File(args.length > 1 ? args[1] : "stubs/server/seed.json"));
		server.start(0, false);
		System.out.println("backend stand-in on 127.0.0.1:" + server.getListeningPort());
	}

	// --- state ---

	public synchronized JsonObject findUser(String key, String value) {
		for (JsonElement e : state.getAsJsonArray("users")) {
			JsonObject user = e.getAsJsonObject();
			if (user.has(key) && user.get(key).getAsString().equalsIgnoreCase(value)) {
				return user;
			}
		}
		return null;
	}

	private JsonObject userOf(Map<String, String> params) {
		String token = params.get("token");
		Integer id = token == null ? null : tokens.get(token);
		return id == null ? null : findUser("id", String.valueOf(id));
	}

	// The user as the app sees it: no password, with the session token.
	private JsonObject publicUser(JsonObject user, String token) {
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		copy.addProperty("token", token);
		return copy;
	}

	private static String answer(String result, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		if (data != null) {
			o.add("data", data);
		}
		return o.toString();
	}

	private static JsonObject wrap(JsonElement entity) {
		JsonObject o = new JsonObject();
		o.add("data", entity);
		return o;
	}

	// --- actions ---

	synchronized String handle(String action, Map<String, String> params) {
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
				JsonObject user = findUser("email", email);
				if (user == null) {
					user = findUser("userName", email);
				}
				if (user == null) {
					user = findUser("phone", email);
				}
				if (user == null || !user.get("password").getAsString().equals(password)) {
					return answer("LOGIN_FAILED", null);
				}
				String token = UUID.randomUUID().toString();
				tokens.put(token, user.get("id").getAsInt());
				return answer("ok", wrap(publicUser(user, token)));
			}
			case "getMyInfo": {
				JsonObject user = userOf(params);
				return user == null ? answer("INVALID_TOKEN", null) : answer("ok", wrap(publicUser(user, params.get("token"))));
			}
			case "logInOrOut":
				return userOf(params) == null ? answer("INVALID_TOKEN", null) : answer("ok", new JsonObject());
			default:
				return null;
		}
	}

	/** Sends a text message to every connected websocket. */
	public void push(String message) throws IOException {
		for (WebSocket socket : sockets) {
			socket.send(message);
		}
	}

	// --- HTTP ---

	@Override
	protected Response serveHttp(IHTTPSession session) {
		String uri = session.getUri();
		Map<String, String> files = new HashMap<String, String>();
		try {
			if (session.getMethod() == Method.POST) {
				session.parseBody(files);
			}
		} catch (IOException | ResponseException e) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
		}
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, java.util.List<String>> p : session.getParameters().entrySet()) {
			params.put(p.getKey(), p.getValue().isEmpty() ? "" : p.getValue().get(0));
		}
		if (uri.startsWith("/service/") && uri.endsWith(".action")) {
			String action = uri.substring(uri.lastIndexOf('/') + 1, uri.length() - ".action".length());
			String body = handle(action, params);
			return body == null
					? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "unknown action " + action)
					: newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", body);
		}
		if (uri.startsWith("/mobile/") || uri.startsWith("/webview/")) {
			return newFixedLengthResponse(Response.Status.OK, MIME_HTML,
					"<html><body><h1>" + uri.substring(uri.lastIndexOf('/') + 1) + "</h1></body></html>");
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, uri);
	}

	// --- websocket ---

	@Override
	protected WebSocket openWebSocket(IHTTPSession handshake) {
		final String authenticator = handshake.getHeaders().get("authenticator");
		return new WebSocket(handshake) {
			@Override
			protected void onOpen() {
				String token = authenticator == null ? null : authenticator.split(" ")[0];
				if (token == null || !tokens.containsKey(token)) {
					try {
						close(WebSocketFrame.CloseCode.PolicyViolation, "INVALID_TOKEN", false);
					} catch (IOException ignored) {
					}
					return;
				}
				sockets.add(this);
			}

			@Override
			protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
				sockets.remove(this);
			}

			@Override
			protected void onMessage(WebSocketFrame message) {
			}

			@Override
			protected void onPong(WebSocketFrame pong) {
			}

			@Override
			protected void onException(IOException exception) {
				sockets.remove(this);
			}
		};
	}
}
