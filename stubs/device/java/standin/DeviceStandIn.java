package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a camera device's Wi-Fi setup port, written for this project: one device with its
 * MAC, listening on 127.0.0.1 (the app reaches it through the "device.gateway" system property read
 * by RequestFormatter). It answers "POST wifiConfig RS/1.0" with "result=0" when the request names
 * its own MAC and "result=2" otherwise, and keeps the last request's parameters.
 * Start: java -cp ... standin.DeviceStandIn MAC [PORT]
 */
public class DeviceStandIn implements Runnable {

	private final String mac;
	private final ServerSocket serverSocket;
	public volatile Map<String, String> lastParams;

	public DeviceStandIn(String mac, int port) throws IOException {
		this.mac = mac;
		serverSocket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this, "device-stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		DeviceStandIn device = new DeviceStandIn(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 28500);
		System.out.println("device stand-in on " + device.address());
		Thread.currentThread().join();
	}

	/** host:port, as the "device.gateway" setting takes it. */
	public String address() {
		return "127.0.0.1:" + serverSocket.getLocalPort();
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept()) {
				answer(socket);
			} catch (IOException e) {
				// the next connection is served anew
			}
		}
	}

	private void answer(Socket socket) throws IOException {
		socket.setSoTimeout(10000);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		String requestLine = in.readLine();
		String line;
		while ((line = in.readLine()) != null && !line.isEmpty()) {
			// headers: Host, Content-Length, Authentication
		}
		String body = in.readLine();
		int result = 1;
		if (requestLine != null && requestLine.startsWith("POST wifiConfig ") && body != null) {
			Map<String, String> params = new HashMap<String, String>();
			for (String pair : body.trim().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			lastParams = params;
			result = mac.equalsIgnoreCase(params.get("mac")) ? 0 : 2;
		}
		OutputStream out = socket.getOutputStream();
		out.write(("RS/1.0 200 OK\r\n\r\nresult=" + result).getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	public void close() throws IOException {
		serverSocket.close();
	}
}
