package com.caoustc.okhttplib.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.caoustc.okhttplib.a.a.c_2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

// The HTTP client stand-in (m, n, callbacks) against a local server.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {

	private HttpServer server;
	private final CountDownLatch release = new CountDownLatch(1);

	/** Records what reaches a string callback. */
	static class Recorder extends c_2 {
		final List<String> events = new ArrayList<>();
		String body;
		int code;

		@Override
		public void onStart() {
			events.add("start");
		}

		@Override
		protected void onSuccess(Object o) {
			events.add("success");
			body = (String) o;
		}

		@Override
		public void onFailure(int code, String msg) {
			events.add("failure");
			this.code = code;
		}

		@Override
		public void onFinish() {
			events.add("finish");
		}
	}

	public static class Answer {
		private String result;
		private int count;

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/service/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] request = read(exchange.getRequestBody());
				int status = 200;
				String answer;
				if (path.endsWith("/echo.action")) {
					answer = exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("Content-Type")
							+ "|" + exchange.getRequestURI().getQuery() + "|" + new String(request, "UTF-8");
				} else if (path.endsWith("/json.action")) {
					answer = "{\"result\":\"ok\",\"count\":7}";
				} else if (path.endsWith("/wait.action")) {
					try {
						release.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					answer = "late";
				} else {
					status = 500;
					answer = "broken";
				}
				byte[] bytes = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		k.a().a("http://127.0.0.1:" + server.getAddress().getPort() + "/service/");
	}

	@After
	public void stopServer() {
		release.countDown();
		server.stop(0);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		return bytes.toByteArray();
	}

	// Runs the main looper until the callback has finished (or 10 s pass).
	private static void idleUntilFinished(Recorder recorder) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!recorder.events.contains("finish") && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	@Test
	public void formFieldsArriveAsAPostToTheBaseUrlAndTheBodyReachesOnSuccess() throws Exception {
		n params = new n();
		params.a("token", "abc");
		params.put("num", 45);
		Recorder recorder = new Recorder();
		m.b("echo.action", params, recorder);
		idleUntilFinished(recorder);

		assertEquals("[start, success, finish]", recorder.events.toString());
		assertTrue(recorder.body, recorder.body.startsWith("POST|application/x-www-form-urlencoded"));
		assertTrue(recorder.body, recorder.body.endsWith("|token=abc&num=45"));
	}

	@Test
	public void aFileIsUploadedAsMultipartWithTheOtherFields() throws Exception {
		File file = File.createTempFile("picture", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write("picture bytes".getBytes("UTF-8"));
		out.close();
		n params = new n();
		params.a("depId", "12");
		params.a("temp", file);
		Recorder recorder = new Recorder();
		m.b("echo.action", params, recorder);
		idleUntilFinished(recorder);

		assertTrue(recorder.body, recorder.body.startsWith("POST|multipart/form-data"));
		assertTrue(recorder.body, recorder.body.contains("name=\"depId\""));
		assertTrue(recorder.body, recorder.body.contains("name=\"temp\"; filename=\"" + file.getName() + "\""));
		assertTrue(recorder.body, recorder.body.contains("picture bytes"));
	}

	@Test
	public void getSendsTheParamsInTheQuery() throws Exception {
		n params = new n();
		params.a("index", 0);
		Recorder recorder = new Recorder();
		m.get("echo.action", params, recorder);
		idleUntilFinished(recorder);

		assertEquals("GET|null|index=0|", recorder.body);
	}

	@Test
	public void anErrorStatusReachesOnFailureWithItsCode() throws Exception {
		Recorder recorder = new Recorder();
		m.b("missing.action", new n(), recorder);
		idleUntilFinished(recorder);

		assertEquals("[start, failure, finish]", recorder.events.toString());
		assertEquals(500, recorder.code);
	}

	@Test
	public void aTypedCallbackGetsTheBodyParsed() throws Exception {
		final List<Answer> answers = new ArrayList<>();
		final Recorder done = new Recorder();
		m.b("json.action", new n(), new a_2<Answer>() {
			@Override
			protected void onSuccess(Answer answer) {
				answers.add(answer);
			}

			@Override
			public void onFinish() {
				done.events.add("finish");
			}
		});
		idleUntilFinished(done);

		assertEquals("ok", answers.get(0).getResult());
		assertEquals(7, answers.get(0).getCount());
	}

	@Test
	public void aRequestLongerThanItsTimeoutFails() throws Exception {
		Recorder recorder = new Recorder();
		m.b("wait.action", new n(), 300L, recorder);
		idleUntilFinished(recorder);

		assertEquals("[start, failure, finish]", recorder.events.toString());
		assertEquals(-1, recorder.code);
	}

	@Test
	public void aCancelledKeyGetsNoCallback() throws Exception {
		n params = new n(new e_2() {
			@Override
			public String a() {
				return "HttpTaskKey_1";
			}
		});
		Recorder recorder = new Recorder();
		m.b("wait.action", params, recorder);
		f_2.a().a("HttpTaskKey_1");
		release.countDown();
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}

		assertEquals("[]", recorder.events.toString());
	}
}
