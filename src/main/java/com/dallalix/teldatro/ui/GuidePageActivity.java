/*
 * Shows five guide images in a ViewPager and decides, when the ready-go button is tapped, where
 * the user goes next. onCreate reads a token and a source tag from the intent extras. A non-empty
 * token wins and is sent with "getMyInfo.action" through m.b, and a successful reply is saved as
 * the logged-in user before HomeActivity opens. Without a token, the about source just finishes,
 * while the init source or no source opens LoginActivity. The page views are built once in
 * initData and shared with GuidePagerAdapter through pageViews.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.SharedPrefsHelper;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.holder.LoginEvent;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.PreferenceUtil;
import com.umeng.a.c_2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 引导页
 */
public class GuidePageActivity extends BaseActivity {

	public static final String TAG = GuidePageActivity.class.getSimpleName();

	/**
	 * 引导页数量
	 */
	private static final int GUIDE_PAGE_COUNT = 5;
	/**
	 * 进入引导页的来源标记
	 */
	public static final String FROM_KEY = "INTENT_TAG_FROM";
	/**
	 * Values expected under FROM_KEY; onClick compares them ignoring case. Any other non-empty
	 * value makes the button do nothing when there is no token.
	 */
	public static final String FROM_INIT_KEY = "INTENT_TAG_FROM_INIT";
	public static final String FROM_ABOUT_KEY = "INTENT_TAG_FROM_ABOUT";
	/** 引导页视图 */
	private ArrayList<View> pageViews;
	private String fromTag = null;
	/**
	 * Both stay null when the intent carries no extras.
	 */
	private String token = null;
	@ViewInject(R.id.guide_viewpager)
	private ViewPager guideViewPager;
	@ViewInject(R.id.guide_page_vertical_ready_go)
	private Button readyGoButton;

	/**
	 * initData reads guideImages[0] through guideImages[GUIDE_PAGE_COUNT - 1], so this array needs
	 * at least that many entries.
	 */
	private int[] guideImages = new int[] {
			R.drawable.ic_userguid_1,
			R.drawable.ic_userguid_2,
			R.drawable.ic_userguid_3,
			R.drawable.ic_userguid_4,
			R.drawable.ic_userguid_5,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Extras are read before super.onCreate, so fromTag and token already hold their values
		// when the base class's onCreate runs.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fromTag = extras.getString(FROM_KEY);
			token = extras.getString("token");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.guide_page_vertical_ready_go:
			if (!TextUtils.isEmpty(token)) {
				fetchUserInfo();// 根据token获取服务器端用户信息
			} else {
				if (fromTag != null && !TextUtils.isEmpty(fromTag)) {
					if (fromTag.equalsIgnoreCase(FROM_ABOUT_KEY)) {
						finish();
					} else if (fromTag.equalsIgnoreCase(FROM_INIT_KEY)) {
						openActivityAndFinish(LoginActivity.class);
					}
				} else {
					openActivityAndFinish(LoginActivity.class);
				}

			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void handleMessage3(Message msg) {

	}

	@Override
	protected void initConfig() {

		super.initConfig();
		// The layout is set here, after the base configuration has run.
		setContentView(R.layout.activity_guide);
	}

	@Override
	public void initEvents() {

	}

	@Override
	protected void initView() {

		readyGoButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {

		LayoutInflater inflater = LayoutInflater.from(this);
		pageViews = new ArrayList<View>();
		// One page per image, each a fresh inflation of the same item layout with no parent; the
		// ViewPager attaches them later in instantiateItem.
		for (int i = 0; i < GUIDE_PAGE_COUNT; i++) {
			View view = inflater.inflate(R.layout.guide_list_item_layout, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.guide_image);
			imageView.setBackgroundDrawable(getResources().getDrawable(guideImages[i]));
			pageViews.add(view);
		}
		GuidePagerAdapter vpAdapter = new GuidePagerAdapter();
		guideViewPager.setAdapter(vpAdapter);
		guideViewPager.setCurrentItem(0);
	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {

	}

	@Override
	protected void onResume() {

		super.onResume();
		c_2.a(TAG);
	}

	@Override
	protected void onPause() {

		super.onPause();
		c_2.b(TAG);
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			// Zero until initData has built pageViews.
			return pageViews != null ? pageViews.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {

			// Pages are keyed by their own view, so the object from instantiateItem is the view
			// itself.
			return view == obj;
		}

		@Override
		public Object instantiateItem(View view, int position) {

			// The prebuilt view is attached and returned as its own key; destroyItem removes the
			// same view, so pages are reused rather than inflated again.
			View v = pageViews.get(position);
			((ViewPager) view).addView(v);
			return v;
		}

		@Override
		public void destroyItem(View view, int position, Object obj) {

			((ViewPager) view).removeView(pageViews.get(position));
		}
	}

	/**
	 * 获取appuser信息
	 */
	private void fetchUserInfo() {

		n requestParams = new n(this);
		requestParams.put("token", token);

		m.b("getMyInfo.action", requestParams, new com.caoustc.okhttplib.a.a.c_2() {

			@Override
			public void onSuccess(Object obj) {

				handleResult((String) obj);
			}

			public void handleResult(String obj) {

				ApiResponse<User> responseData = ResponseParser.getInstance().parseUserEntity(obj);
				// Status 24577 with a non-null user logs in: the raw reply is saved under
				// "loginInfo", PUSH_INFO_UPLOAD is reset to false, and the stored user is cleared
				// and replaced. A LoginEvent is then posted and HomeActivity replaces this screen.
				// A null user leaves this page showing; any other status shows the server message.
				if (responseData.getStatusCode() == 24577) {
					User todayUser = (User) responseData.getResponseEntity().getData();
					if (todayUser != null) {
						SharedPrefsHelper.writePref(GuidePageActivity.this, "loginInfo", obj);
						boolean firstUp = false;
						PreferenceUtil.getInstance("TELDATRO_APP.prefs").put(GuidePageActivity.this, "PUSH_INFO_UPLOAD", Boolean.valueOf(firstUp));
						// 覆盖保存当前用户
						FileCookieStore.getInstance(GuidePageActivity.this).clearUser(GuidePageActivity.this);
						FileCookieStore.getInstance(GuidePageActivity.this).saveUser(GuidePageActivity.this, todayUser);

						EventBus.getDefault().post(new LoginEvent());// 数据变更event
						// 跳转主页
						openActivityAndFinish(HomeActivity.class);

					}
				} else {
					KeyboardUtils.showToast(GuidePageActivity.this, responseData.getResponseEntity().getMessage());
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int errorCode, String msg) {

				// A failed request shows a generic toast and falls back to the login screen.
				KeyboardUtils.showToast(GuidePageActivity.this, getString(R.string.toast_fail_message));
				openActivityAndFinish(LoginActivity.class);
			}
		});
	}
}
