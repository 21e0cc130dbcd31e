// Stand-in for a JavaScript bridge library (package cn.a.a), written for this project.
// d_2: a JavaScript function handed to Java; a(args) calls it in its WebView with the arguments.
package cn.a.a;

import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class d_2 {

	private final WeakReference<WebView> webView;
	private final String function;

	/** function: the JavaScript expression naming the function, e.g. "window.onBack". */
	public d_2(WebView webView, String function) {
		this.webView = new WeakReference<>(webView);
		this.function = function;
	}

	/** Calls the function; strings are passed quoted, other values as they print. Main thread only. */
	public void a(Object[] args) throws a_2 {
		WebView view = webView.get();
		if (view == null) {
			throw new a_2("the WebView of " + function + " is gone");
		}
		StringBuilder js = new StringBuilder("javascript:").append(function).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				js.append(',');
			}
			js.append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : String.valueOf(args[i]));
		}
		view.loadUrl(js.append(");").toString());
	}

	public static class a_2 extends Exception {

		public a_2(String msg) {
			super(msg);
		}
	}
}
