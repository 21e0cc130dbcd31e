/*
 * Lists the current user's own courses, shows the user's avatar and name, and starts a host live
 * session from a tapped row. The courses are requested with isCreator "1". Each onResume reloads
 * the whole list, and on success the callback replaces both courses and the adapter rows. If a
 * request fails while the adapter is still empty, it shows the empty view and schedules a retry
 * one second later, so failures keep retrying while the list stays empty. Tapping a row opens an
 * action sheet; its only option fills LiveManager and LiveSessionConfig for a host session and
 * starts LiveActivity.
 */
package com.dallalix.teldatro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.CourseInfor;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.tencentlive.manager.LiveManager;
import com.dallalix.teldatro.tencentlive.model.LiveSessionConfig;
import com.dallalix.teldatro.tencentlive.views.LiveActivity;
import com.dallalix.teldatro.ui.adapter.LiveCourseAdapter;
import com.dallalix.teldatro.ui.base.BaseFragment;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.ActionSheet;

import java.util.List;

public class MineLiveFragment extends BaseFragment {
	
	@ViewInject(R.id.fragment_minelive_list)
	private ListView listView;
	@ViewInject(R.id.no_data)
	private LinearLayout emptyLayout;
	@ViewInject(R.id.livemine_user_avatar)
	private ImageView avatarView;
	@ViewInject(R.id.livemine_user_name)
	private TextView nameView;
	
	private View rootView;
	private String tag = MineLiveFragment.class.getSimpleName();
	private LiveCourseAdapter adapter;
	/**
	 * Last list returned by the server; row taps index into it, so its order must match the
	 * adapter rows copied from it.
	 */
	private List<CourseInfor> courses;
	
	@Override
	protected void handleMessage4(Message msg) {
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the cached view and detaches it from any old parent, because a View that still
		// has a parent can't be added to a new container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragement_minelive, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	protected void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Rows are looked up in courses, not the adapter; when courses is empty, a tap
				// does nothing.
				if (!CollectionUtils.isEmpty(courses)) {
					CourseInfor courseInfor = courses.get(position);
					// The single title passed here becomes action sheet item 0.
					showLiveActionSheet(courseInfor, getResources().getString(R.string.createcourse_live_now));
				}
			}
		});
	}
	
	@Override
	protected void initListeners() {
		// Runs once while visibleToUser is true, then clears it, so the adapter and the user
		// header are set up only until the flag is set again.
		if (visibleToUser) {
			adapter = new LiveCourseAdapter(activity);
			listView.setAdapter(adapter);
			visibleToUser = false;
			User user = getUser2();
			String avatarUrl = user.getThumbUrl();
			ImageLoader.loadImage(getActivity(), avatarUrl, R.drawable.my_face, avatarView);
			nameView.setText(user.getShowName());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list reloads on every resume, so returning from LiveActivity shows the current
		// courses.
		loadCourses(true);
	}
	
	@Override
	protected void onVisible() {
	
	}
	
	@Override
	protected void onInvisible() {
	}
	
	@Override
	public void onNetworkChanged(NetworkState.NetType netType) {
	}
	
	@Override
	public void loadData() {
	}
	
	@Override
	public void onClick(View v) {
	}
	
	private void loadCourses(final boolean mRefreshFlag) {
		n params = new n();
		params.put("token", getUser2().getToken());
		// isCreator goes as the string "1", where the live list sends 0. No index or num is sent,
		// so the request has no paging.
		params.put("isCreator", "1");
		m.b("getTraining.action", params, new c_2() {
			
			@Override
			public void onSuccess(Object t) {
				String result = (String) t;
				handleResult(result);
			}
			
			@Override
			public void onFailure(int failureCode, String msg) {
				LogUtils.debug(tag, "code --> " + failureCode + " msg --> " + msg);
				// nothing shown yet: retry after a second
				if (CollectionUtils.isEmpty(adapter.getItems())) {
					// Each failure with an empty adapter posts one more retry, so failures repeat
					// once a second for as long as the adapter stays empty.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadCourses(true);
						}
					}, 1000L);
					showEmptyState(true);
				}
			}
			
			public void handleResult(String result) {
				ApiResponse<CourseInfor> responseData = ResponseParser.getInstance().parseCourseInforList(result);
				// 24577: request succeeded
				if (responseData.getStatusCode() == 24577) {
					courses = responseData.getResponseEntity().getList();
					if (!CollectionUtils.isEmpty(courses)) {
						showEmptyState(false);
						// Old rows are cleared first, so a reload replaces the list instead of
						// adding to it.
						adapter.getItems().clear();
						adapter.getItems().addAll(courses);
						adapter.notifyDataSetChanged();
					} else {
						showEmptyState(true);
					}
				} else {
					// For any other status the server's message is shown and the list view stays
					// visible with the rows it already had.
					KeyboardUtils.showToast(activity, responseData.getResponseEntity().getMessage());
					showEmptyState(false);
				}
			}
		});
	}
	
	private void showLiveActionSheet(final CourseInfor courseInfor, String... titles) {
		ActionSheet.createBuilder(activity, getFragmentManager()).setCancelButtonTitle(getResources().getString(R.string.cancel))
				.setOtherButtonTitles(titles).setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			
			}
			
			@Override
			public void onItemClick(ActionSheet actionSheet, int index) {
				// Index 0 is the first title passed to showLiveActionSheet, which is the only one
				// a row tap supplies.
				switch (index) {
					case 0:
						// Without a signature the live view isn't opened; 4112 is sent instead,
						// and the user must pick the option again.
						if (LiveManager.getInstance().getSignature() == null) {
							KeyboardUtils.showToast(activity, getString(R.string.wait_get_signature));
							// request a new signature
							handler.sendEmptyMessage(4112);
						} else {
							// Reset, then set up as host: id_status 1, host true, host id taken
							// from LiveManager's user id, a heart count of 0 and one member.
							LiveSessionConfig.reset();
							Intent intent = new Intent(activity,LiveActivity.class);
							intent.putExtra("id_status", 1);
						
							LiveManager.getInstance().setIdStatus(1);
							LiveManager.getInstance().setHost(true);
							LiveManager.getInstance().setCourseId(courseInfor.getId());
							LiveSessionConfig.setTitle(courseInfor.getTitle());
							LiveSessionConfig.setHostId(LiveManager.getInstance().getUserId());
							LiveSessionConfig.setHostName(getUser2().getShowName());
							LiveSessionConfig.setRoomNum(courseInfor.getId());
							LiveSessionConfig.setChatRoomId(courseInfor.getId());
							
							LiveSessionConfig.setHeartCount(0);
							LiveSessionConfig.setMembers(1);
							LiveSessionConfig.setChatRoomId(courseInfor.getPath());
							LiveSessionConfig.setChatRoomId(courseInfor.getId());
							startActivity(intent);
						}
					break;
				}
			}
		}).show();
	}
	
	/**
	 * Shows either the list or the empty view, never both.
	 */
	private void showEmptyState(boolean empty) {
		if (empty) {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
}
