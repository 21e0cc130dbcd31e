package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoWSD;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend, written for this project: answers POST/GET /service/NAME.action
 * in the JSON shapes the app's ResponseParser reads, from state seeded by stubs/server/seed.json;
 * serves plain pages under /mobile/ and /webview/ (Pages), the pictures uploaded in this run (kept
 * in a temporary folder of its own) under /pictures/ and /mobile/pictures/, and the message
 * websocket at /websocket.
 * Start: java -cp ... standin.BackendServer PORT [SEED_FILE]
 */
public class BackendServer extends NanoWSD {

	public final JsonObject state;
	// pages written out beside the seed file (e.g. webview/register/index.html)
	private final File pages;
	// the uploads of this server's run
	private final File uploads;
	private int uploaded;
	public final Map<String, Integer> tokens = new ConcurrentHashMap<String, Integer>();
	private final Set<WebSocket> sockets = ConcurrentHashMap.newKeySet();

	public BackendServer(int port, File seed) throws IOException {
		super("127.0.0.1", port);
		pages = seed.getAbsoluteFile().getParentFile();
		uploads = Files.createTempDirectory("standin-pictures").toFile();
		uploads.deleteOnExit();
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

	/** The user whose session token the call carries, or null. */
	public JsonObject userOf(Map<String, String> params) {
		String token = params.get("token");
		Integer id = token == null ? null : tokens.get(token);
		return id == null ? null : findUser("id", String.valueOf(id));
	}

	// The user as the app sees it: no password, with the session token and the Mine tab's counts.
	public JsonObject publicUser(JsonObject user, String token) {
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		ShopActions.counts(this, user, copy);
		copy.addProperty("token", token);
		return copy;
	}

	public static String answer(String result, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		if (data != null) {
			o.add("data", data);
		}
		return o.toString();
	}

	public static JsonObject wrap(JsonElement entity) {
		JsonObject o = new JsonObject();
		o.add("data", entity);
		return o;
	}

	/** The state's list of this name, made empty when the seed has none. */
	public JsonArray array(String key) {
		if (!state.has(key)) {
			state.add(key, new JsonArray());
		}
		return state.getAsJsonArray(key);
	}

	/** Keeps an uploaded picture and gives its address on this server: /pictures/NAME-N.jpg. */
	public synchronized String store(byte[] picture, String name) {
		String file = name + "-" + (++uploaded) + ".jpg";
		try {
			Files.write(new File(uploads, file).toPath(), picture);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		new File(uploads, file).deleteOnExit();
		return "/pictures/" + file;
	}

	public String store(File upload, String name) {
		try {
			return store(Files.readAllBytes(upload.toPath()), name);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// --- actions ---

	/** A group of backend actions: answers the action it knows, or null. */
	public interface Actions {
		String handle(BackendServer server, String action, Map<String, String> params, Map<String, File> files);
	}

	private final List<Actions> actions = Arrays.<Actions>asList(new AccountActions(), new DeviceActions(), new AlarmActions(), new HomeActions(), new ProblemActions(), new CheckActions(), new ShopActions(), new VideoActions(), new LocationActions(), new LiveActions(), new SocialActions());

	synchronized String handle(String action, Map<String, String> params, Map<String, File> files) {
		for (Actions group : actions) {
			String answer = group.handle(this, action, params, files);
			if (answer != null) {
				return answer;
			}
		}
		return null;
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
				// form fields of an upload are UTF-8 text (NanoHTTPD reads them as ASCII when no charset is named)
				String type = session.getHeaders().get("content-type");
				if (type != null && type.startsWith("multipart/form-data") && !type.contains("charset")) {
					session.getHeaders().put("content-type", type + "; charset=UTF-8");
				}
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
			Map<String, File> uploads = new HashMap<String, File>();
			for (Map.Entry<String, String> f : files.entrySet()) {
				if (!"postData".equals(f.getKey())) {
					uploads.put(f.getKey(), new File(f.getValue()));
				}
			}
			String body = handle(action, params, uploads);
			return body == null
					? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "unknown action " + action)
					: newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", body);
		}
		if (uri.startsWith("/pictures/") || uri.startsWith("/mobile/pictures/")) {
			// an upload, with the type its bytes show, or else a plain camera frame
			File upload = new File(uploads, uri.substring(uri.lastIndexOf('/') + 1));
			try {
				byte[] picture = upload.isFile() ? Files.readAllBytes(upload.toPath()) : frame(upload.getName());
				String type = java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(picture));
				return newFixedLengthResponse(Response.Status.OK, type == null ? "application/octet-stream" : type,
						new java.io.ByteArrayInputStream(picture), picture.length);
			} catch (IOException e) {
				return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
			}
		}
		if (uri.startsWith("/mobile/") || uri.startsWith("/webview/")) {
			File page = new File(pages, uri.substring(1));
			if (!uri.contains("..") && page.isFile()) {
				try {
					return newFixedLengthResponse(Response.Status.OK, MIME_HTML,
							new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
				} catch (IOException e) {
					return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
				}
			}
			String html;
			synchronized (this) {
				html = Pages.page(this, uri, params, session.getMethod() == Method.POST);
			}
			if (html != null) {
				return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", html);
			}
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, uri);
	}

	// A plain camera frame, its shade from the picture's name.
	private static byte[] frame(String name) throws IOException {
		java.awt.image.BufferedImage frame = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = frame.createGraphics();
		g.setColor(new java.awt.Color(0x557799 ^ (name.hashCode() & 0x3f3f3f)));
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(frame, "jpg", out);
		return out.toByteArray();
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
