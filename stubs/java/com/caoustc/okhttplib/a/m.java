// Stand-in for the HTTP client library com.caoustc.okhttplib, written for this project.
// m: sends a request for an action (the name after the base URL k.a().a(url) sets) through okhttp3
// and hands the answer to the callback on the main thread: onStart, then onSuccess(body) or
// onFailure(code, msg), then onFinish. A cancelled request gets no callback after its cancel.
package com.caoustc.okhttplib.a;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class m {

	private static final String TAG = "okhttplib";

	/** POST, with the configured timeout. callback may be null. */
	public static void b(String action, n params, a_2<?> callback) {
		send("POST", action, params, 0, callback);
	}

	/** POST, with its own timeout in milliseconds. */
	public static void b(String action, n params, long timeout, a_2<?> callback) {
		send("POST", action, params, timeout, callback);
	}

	/** GET, the params in the query. */
	public static void get(String action, n params, a_2<?> callback) {
		send("GET", action, params, 0, callback);
	}

	/** Cancels every request on its way. */
	public static void a() {
		f_2.a().cancelAll();
	}

	/** Cancels the request sent for this action with these params. */
	public static void h(String action, n params) {
		f_2.a().cancel(action, params);
	}

	private static void send(String method, String action, n params, long timeout, final a_2<?> callback) {
		k client = k.a();
		String url = client.baseUrl() + action;
		Request.Builder request = new Request.Builder().tag(params.key).tag(n.class, params);
		if ("GET".equals(method)) {
			HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
			for (Map.Entry<String, Object> entry : params.values.entrySet()) {
				if (entry.getValue() != null) {
					query.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
			request.url(query.build()).get();
		} else {
			request.url(url).post(body(params, callback));
		}
		if (client.config().debug) {
			Log.d(TAG, method + " " + url + " " + params.values);
		}

		OkHttpClient okHttp = client.client();
		if (timeout > 0) {
			okHttp = okHttp.newBuilder()
					.connectTimeout(timeout, TimeUnit.MILLISECONDS)
					.readTimeout(timeout, TimeUnit.MILLISECONDS)
					.writeTimeout(timeout, TimeUnit.MILLISECONDS)
					.build();
		}
		final Call call = okHttp.newCall(request.build());
		f_2.a().add(call);
		post(call, callback, new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				finish(call, callback, new Runnable() {
					@Override
					public void run() {
						callback.onFailure(-1, e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) {
				final int code = response.code();
				final String body;
				try {
					body = response.body().string();
				} catch (IOException e) {
					onFailure(call, e);
					return;
				}
				final boolean ok = response.isSuccessful();
				final String message = response.message();
				finish(call, callback, new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (!ok) {
							callback.onFailure(code, message);
							return;
						}
						Object result = body;
						if (callback.type != null && callback.type != String.class) {
							try {
								result = JSON.parseObject(body, callback.type);
							} catch (RuntimeException e) {
								callback.onFailure(code, "the answer could not be read: " + e.getMessage());
								return;
							}
						}
						((a_2<Object>) callback).onSuccess(result);
					}
				});
			}
		});
	}

	// A form, or multipart when a value is a File or a List with Files.
	private static RequestBody body(n params, a_2<?> callback) {
		boolean files = false;
		for (Object value : params.values.values()) {
			if (value instanceof File || (value instanceof List && hasFile((List<?>) value))) {
				files = true;
			}
		}
		if (!files) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, Object> entry : params.values.entrySet()) {
				if (entry.getValue() != null) {
					form.add(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
			return form.build();
		}
		MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, Object> entry : params.values.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof List) {
				for (Object item : (List<?>) value) {
					addPart(multipart, entry.getKey(), item);
				}
			} else {
				addPart(multipart, entry.getKey(), value);
			}
		}
		RequestBody body = multipart.build();
		return callback == null ? body : new ProgressBody(body, callback);
	}

	private static boolean hasFile(List<?> list) {
		for (Object item : list) {
			if (item instanceof File) {
				return true;
			}
		}
		return false;
	}

	private static void addPart(MultipartBody.Builder multipart, String name, Object value) {
		if (value instanceof File) {
			File file = (File) value;
			multipart.addFormDataPart(name, file.getName(),
					RequestBody.create(MediaType.parse("application/octet-stream"), file));
		} else if (value != null) {
			multipart.addFormDataPart(name, String.valueOf(value));
		}
	}

	// Runs the callback step on the main thread, unless the request was cancelled meanwhile.
	private static void post(final Call call, a_2<?> callback, final Runnable step) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!call.isCanceled()) {
					step.run();
				}
			}
		});
	}

	// The last steps: the answer, then onFinish; the request then leaves f_2.
	private static void finish(final Call call, final a_2<?> callback, final Runnable step) {
		if (callback == null) {
			f_2.a().remove(call);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				f_2.a().remove(call);
				if (!call.isCanceled()) {
					step.run();
					callback.onFinish();
				}
			}
		});
	}

	// Counts the bytes written and reports each new percent to onProgress.
	private static class ProgressBody extends RequestBody {

		private final RequestBody body;
		private final a_2<?> callback;

		ProgressBody(RequestBody body, a_2<?> callback) {
			this.body = body;
			this.callback = callback;
		}

		@Override
		public MediaType contentType() {
			return body.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return body.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			final long total = contentLength();
			final long start = System.currentTimeMillis();
			BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
				long written;
				int percent = -1;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					super.write(source, byteCount);
					written += byteCount;
					final int now = total > 0 ? (int) (written * 100 / total) : 0;
					if (now != percent) {
						percent = now;
						long seconds = Math.max(1, (System.currentTimeMillis() - start) / 1000);
						final long speed = written / 1024 / seconds;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								callback.onProgress(now, speed, now == 100);
							}
						});
					}
				}
			});
			body.writeTo(counting);
			counting.flush();
		}
	}
}
