/*
 * Stacks a thin progress bar, a WebView and a bottom toolbar in a vertical LinearLayout. The
 * WebView takes all the space between the other two through a layout weight. Its chrome client
 * drives the progress bar, showing it during a load and hiding it at 100. Its view client stores
 * each finished page's URL in currentUrl, which the refresh and open-in-browser buttons use, while
 * back and forward use the WebView's history.
 */
package com.teldatro.framework.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.teldatro.framework.R;
import com.teldatro.framework.util.BrowserLauncher;

/**
 * Web View显示页面 </br> 使用方法：</br> 1、布局文件：</br>
 * <com.teldatro.framework.widgets.XWebView android:id="@+id/xwebview"
 * android:layout_width="fill_parent" android:layout_height="fill_parent" />
 * 2、网址加载：findViewById(R.id.xwebview).loadUrl(url);
 * 
 */
@SuppressLint("SetJavaScriptEnabled") public class XWebView extends LinearLayout {

	private WebView webView = null;
	private View bottomBar = null;
	private ImageButton goBackButton = null;
	private ImageButton goForwardButton = null;
	private ImageButton openBrowserButton = null;
	private ImageButton refreshButton = null;
	private ProgressBar progressBar = null;
	/**
	 * Progress bar height in pixels; setBarHeight changes it after construction.
	 */
	private int barHeight = 5;
	private Context context;
	/**
	 * URL of the last page that finished loading; it is null until the first page finishes.
	 */
	private String currentUrl;

	public XWebView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public XWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public XWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();

	}

	private void initViews() {
		this.setOrientation(LinearLayout.VERTICAL);
		// Inflated without a parent and then added with explicit full-width by barHeight
		// parameters.
		progressBar = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.progress_horizontal, null);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		addView(progressBar, LayoutParams.MATCH_PARENT, barHeight);

		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Pages are always loaded from the network, never from the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 缩放
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportMultipleWindows(false);
		// Together with overview mode, the page is laid out at its viewport width and zoomed out
		// to fit the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		// Pinch zoom works, but the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);

		// 对插件的支持
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);

		// Zero height with weight 1 lets the WebView fill whatever the bar and toolbar leave.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
		addView(webView, layoutParams);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Any value below 100 shows the bar again, so each new load makes it reappear.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				currentUrl = url;
				super.onPageFinished(view, url);
			}
		});
		// 底部工具栏
		bottomBar = LayoutInflater.from(context).inflate(R.layout.webview_bottom_layout, null);
		goBackButton = (ImageButton) bottomBar.findViewById(R.id.webview_bottom_go_back);
		goForwardButton = (ImageButton) bottomBar.findViewById(R.id.webview_bottom_go_forward);
		openBrowserButton = (ImageButton) bottomBar.findViewById(R.id.webview_bottom_go_browser);
		refreshButton = (ImageButton) bottomBar.findViewById(R.id.webview_bottom_go_refresh);
		goBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (XWebView.this.canGoBack()) {
					XWebView.this.goBack();
				}
			}
		});

		goForwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (XWebView.this.canGoForward()) {
					XWebView.this.goForward();
				}
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads the last finished URL rather than calling WebView.reload.
				XWebView.this.loadUrl(currentUrl);
			}
		});

		openBrowserButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BrowserLauncher.openInBrowser(XWebView.this.context, currentUrl);
			}
		});

		// Added last, so it sits below the WebView.
		addView(bottomBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 设置进度条高度 </br> 默认是5px</br>
	 */
	public void setBarHeight(int heightPx) {
		this.barHeight = heightPx;
		// The bar was added in initViews, so its layout params exist and only their height
		// changes.
		progressBar.getLayoutParams().height = heightPx;
		progressBar.requestLayout();
	}

	public void loadUrl(String url) {
		this.webView.loadUrl(url);
	}

	/**
	 * 是否可以返回上级页面
	 */
	public boolean canGoBack() {
		return this.webView.canGoBack();
	}

	/**
	 * 是否可以前进下级页面
	 */
	public boolean canGoForward() {
		return this.webView.canGoForward();
	}

	/**
	 * 返回上级页面
	 */
	public void goBack() {
		this.webView.goBack();
	}

	/**
	 * 前进下级页面
	 */
	public void goForward() {
		this.webView.goForward();
	}

	/**
	 * 控制底部工具栏的显示与隐藏
	 */
	public void setBottomBarVisible(boolean isToggle) {
		// true shows the toolbar; false removes it from the layout so the WebView takes its space.
		if (isToggle) {
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			bottomBar.setVisibility(View.GONE);
		}
	}
}
