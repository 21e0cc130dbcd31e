/*
 * Lists check problems page by page in a pull-to-refresh list, opens a problem's details on tap,
 * and offers buttons to create a problem or open the full list. A pull-down resets pageIndex to 0
 * and a pull-up advances it. loadProblems asks getProblems.action for pageSize rows from offset
 * pageIndex * pageSize and stores the rows and total count from a successful reply. handleMessage3
 * then replaces or extends the adapter and allows pull-up only while fewer rows than the total are
 * shown. A ProblemRefreshEvent, received between onCreate and onDestroy, clears the list and
 * starts a new pull-down.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.event.ProblemRefreshEvent;
import com.dallalix.teldatro.model.CheckProblemData;
import com.dallalix.teldatro.model.ProblemClassify;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.adapter.PagedAdapter;
import com.teldatro.framework.adapter.ItemHolder;
import com.teldatro.framework.adapter.HolderFactory;
import com.teldatro.framework.inject.ViewInjector;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshListView;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.widgets.DrawableText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckProblemActivity extends ToolbarActivity {

	public static final String logTag = CheckProblemActivity.class
			.getSimpleName();

	@ViewInject(R.id.check_problem_p2r_listview)
	private PullToRefreshListView refreshListView;

	private ListView listView;
	
	@ViewInject(R.id.check_problem_add)
	private DrawableText addButton;
	
	@ViewInject(R.id.none_all_container)
	private LinearLayout emptyContainer;
	
	@ViewInject(R.id.none_all_des)
	private TextView emptyDescView;
	
	@ViewInject(R.id.none_all_refresh_btn)
	private Button emptyRefreshButton;

	/**
	 * Zero-based page number; it advances before a pull-up request and goes back by one if that
	 * request fails, so it stays on the last page actually loaded.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;

	/**
	 * The server's total row count from the latest successful reply; compared with the adapter
	 * count to decide whether another page can be pulled up.
	 */
	private int totalCount = 0;

	private PagedAdapter<CheckProblemData> adapter = null;
	/**
	 * Rows of the latest response only, handed from the response callback to handleMessage3
	 * through this field.
	 */
	private List<CheckProblemData> problemList = new ArrayList<CheckProblemData>();

	@Override
	public boolean showBackButton() {
		return true;
	}

	@Override
	public boolean showTitle() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_check_problem;
	}

	@Override
	protected void handleMessage3(final Message msg) {
		switch (msg.what) {
		// results of a pull-down refresh
		case 4097:

			refreshListView.onRefreshComplete();

			// A refresh replaces everything loaded so far, including pages added by earlier
			// pull-ups.
			adapter.getList().clear();
			adapter.getList().addAll(problemList);
			adapter.notifyDataSetChanged();
			
			// With pageSize 10 and totalCount 25, the first page shows 10 rows, so both directions
			// are enabled; after the third page 25 >= 25 and pull-up is turned off.
			if (adapter.getCount() >= totalCount) {
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			
			// loadSuccess is true because the request succeeded, so an empty list shows the
			// no-problems text instead of the load-failed text.
			showEmptyState(adapter.getCount() == 0, true);

			break;

		// results of a pull-up load
		case 4098:

			refreshListView.onRefreshComplete();

			adapter.getList().addAll(problemList);
			adapter.notifyDataSetChanged();

			// Appending can only turn pull-up off; only a later refresh can switch the mode back
			// to BOTH.
			if (adapter.getCount() >= totalCount) {
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			break;
		}
	}
	
	/**
	 * Switches between the placeholder and the list; loadSuccess only matters when the placeholder
	 * is shown, choosing between the empty-result text and the load-failed text.
	 */
	private void showEmptyState(boolean isShow, boolean loadSuccess) {
		if (isShow) {
			if (emptyContainer.getVisibility() == View.GONE) {
				emptyContainer.setVisibility(View.VISIBLE);
			}
			
			if (refreshListView.getVisibility() == View.VISIBLE) {
				refreshListView.setVisibility(View.GONE);
			}
			
			if (loadSuccess) {
				emptyDescView.setText(getString(R.string.no_need_to_deal_problem));
			} else {
				emptyDescView.setText(getString(R.string.load_failed_click_refresh));
			}
		} else {
			if (emptyContainer.getVisibility() == View.VISIBLE) {
				emptyContainer.setVisibility(View.GONE);
			}
			
			if (refreshListView.getVisibility() == View.GONE) {
				refreshListView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void initView() {
		
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Source type 4 is the value the list labels as manually created, and the editor
				// receives it as its source type.
				bundle.putInt("INTENT_SOURCE_TYPE", 4);
				
				openActivityWithExtras(ProblemEditActivity.class, bundle);
			}
		});
		
		emptyRefreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With isShow false the loadSuccess argument has no effect; the call only restores
				// the list before the refresh starts.
				showEmptyState(false, true);
				refreshListView.setRefreshing();
			}
		});

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtil.getCurrentTime());

				// Reset before the request so a refresh always fetches from offset 0.
				pageIndex = 0;

				loadProblems(true);
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {

				// Advanced before the request; both failure paths in loadProblems undo this, so a
				// repeated pull-up asks for the same page again.
				pageIndex = pageIndex + 1;
				loadProblems(false);
			}
		});
	}

	@Override
	protected void initData() {

		setTitle(R.string.problem_edit_check);

		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				DateUtil.getCurrentTime());

		refreshListView.setPullToRefreshOverScrollEnabled(false);

		listView = refreshListView.getRefreshableView();

		listView.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
		listView.setSelector(android.R.color.transparent);
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		listView.setFadingEdgeLength(0);
		listView.setDivider(null);
		listView.setDividerHeight(0);

		adapter = new PagedAdapter<CheckProblemData>(
				new HolderFactory<CheckProblemData>() {

					@Override
					public ItemHolder<CheckProblemData> createHolder() {
						return new ItemHolder<CheckProblemData>() {

							@ViewInject(R.id.list_item_check_problem_image)
							ImageView imageView;
							
							@ViewInject(R.id.list_item_check_problem_title)
							TextView titleView;
							
							@ViewInject(R.id.list_item_check_problem_category_name)
							TextView categoryView;
							

							@ViewInject(R.id.list_item_check_problem_user_name)
							TextView userView;
							
							@ViewInject(R.id.list_item_check_problem_source)
							TextView sourceView;
							
							@ViewInject(R.id.list_item_check_problem_date)
							TextView dateView;
							
							@ViewInject(R.id.list_item_check_problem_status)
							TextView  statusView;
							
							@ViewInject(R.id.list_item_check_problem_container)
							LinearLayout containerView;

							@Override
							public void bindData(final int position,
                                             final CheckProblemData itemData) {
								
								// A null item leaves the texts as they were, but the click
								// listener below is still set.
								if (itemData != null) {
									if (!TextUtils.isEmpty(itemData.getDeptName())) {
										titleView.setText(itemData.getDeptName());
									} else {
										titleView.setText("");
									}
									
									
									// The classify object may be null, and then the category text
									// is cleared as it is for an empty name.
									ProblemClassify problemClassify =itemData.getProblemClassify();
									
									String problemCategoryName = null;
									
									if (problemClassify != null) {
										problemCategoryName = problemClassify.getProblemClassifyName();
									}
									
									if (!TextUtils.isEmpty(problemCategoryName)) {
										categoryView.setText(problemCategoryName);
									} else {
										categoryView.setText("");
									}
									
									if (!TextUtils.isEmpty(itemData.getCreateUserName())) {
										userView.setText(itemData.getCreateUserName());
									} else {
										userView.setText("");
									}
									
									if (!TextUtils.isEmpty(itemData.getCreateTimeShow())) {
										dateView.setText(itemData.getCreateTimeShow());
									} else {
										dateView.setText("");
									}
									
									int sourceType = itemData.getSourceType();
									
									// Source types 1 to 9 each map to a label; any other value
									// clears it.
									switch (sourceType) {
									case 1:
										sourceView.setText(R.string.btn_manage_check);
										break;
									case 2:
										sourceView.setText(R.string.one_key_inspection);
										break;
									case 3:
										sourceView.setText(R.string.image_capture);
										break;
									case 4:
										sourceView.setText(R.string.manually_create);
										break;
									case 5:
										sourceView.setText(R.string.online_evaluation);
										break;
									case 6:
										sourceView.setText(R.string.picture_kuick);
										break;
									case 7:
										sourceView.setText(R.string.give_an_alarm);
										break;
									case 8:
										sourceView.setText(R.string.btn_manage_xianxun);
										break;
									case 9:
										sourceView.setText(R.string.btn_manage_xianxun_video);
										break;
									default:
										sourceView.setText("");
										break;
									}
									
									
									int status = itemData.getStatus();
									
									// Only statuses 3, 4 and 5 get a label and a color; other
									// statuses clear the text but keep the color from the previous
									// bind.
									switch (status) {
									case 3:
										//待复查
										statusView.setText(R.string.to_be_reviewed);
										statusView.setTextColor(getResources().getColor(R.color.telephone_text));
										break;
									case 4:
										//整改完成
										statusView.setText(R.string.completion_of_rectification);
										statusView.setTextColor(getResources().getColor(R.color.green));
										break;
									case 5:
										//待整改
										statusView.setText(R.string.pending_rectification);
										statusView.setTextColor(getResources().getColor(R.color.red));
										break;

									default:
										statusView.setText("");
										break;
									}
									
									String imageUrl = itemData.getPictureUrl();
									ImageLoader.loadImage(CheckProblemActivity.this, imageUrl, imageView);
								}
								
								containerView.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The id is taken from the adapter list at click time
										// using the position captured at bind time, and the row
										// image is handed over as the shared element named
										// "picture" when ProblemOperateActivity opens.
										if (adapter != null && !CollectionUtils.isEmpty(adapter.getList())) {
											Bundle bundle = new Bundle();
											bundle.putInt("INTENT_PROBLEM_ID", adapter.getList().get(position).getId());
											
											startActivityWithSharedElement(imageView, "picture", ProblemOperateActivity.class, bundle);
										}
									}
								});
							}

							@Override
							public View createView(final LayoutInflater layoutInflater) {
								View convertView = layoutInflater.inflate(
										R.layout.list_item_check_problem,
										null);
								ViewInjector.inject(this, convertView);
								return convertView;
							}
						};
					}
				}, this);

		listView.setAdapter(adapter);

		// The first automatic pull-down is posted through mainHandler 500 ms after the adapter is
		// attached.
		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshListView.setRefreshing();
			}
		}, 500L);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_right, menu);
		
		// The shared right-hand menu's commit item is relabelled with the "all" string; choosing
		// it opens CheckProblemAllActivity.
		MenuItem item = menu.findItem(R.id.action_commit);
		item.setTitle(R.string.all);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		int id = item.getItemId();

		switch (id) {
		case R.id.action_commit:
			openActivity(CheckProblemAllActivity.class);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void initEvents() {
	}

	@Override
	public void onNetworkStateChanged(final NetworkState.NetType netType) {

	}

	private void loadProblems(final boolean isDown) {
		n params = new n(this);

		// The offset is pageIndex * pageSize; for example page 2 with pageSize 10 sends index 20
		// and num 10, and isOperate is always 1.
		params.a("index",
				String.valueOf(pageIndex * pageSize));
		params.a("num", String.valueOf(pageSize));
		params.a("isOperate", String.valueOf(1));

		if (getCurrentUser() != null) {
			params.a("token", getCurrentUser()
					.getToken());
		}

		m.b("getProblems.action", params,
				new com.caoustc.okhttplib.a.a.c_2() {

					@Override
					public void onSuccess(final Object obj) {
						handleResponse((String) obj);
					}

					@Override
					public void onStart() {

					}

					private void handleResponse(final String responseInfo) {
						LogUtils.debug(logTag, responseInfo);

						ApiResponse<CheckProblemData> responseData = ResponseParser
								.getInstance().parseCheckProblemList(responseInfo);

						// Only status code 24577 counts as success; totalCount and problemList are
						// both set from this reply before the message is sent.
						if (responseData.getStatusCode() == 24577) {

							totalCount = responseData.getResponseEntity()
									.getTotalCount();

							problemList = responseData.getResponseEntity()
									.getList();

							if (isDown) {
								mainHandler.sendEmptyMessage(4097);
							} else {
								mainHandler.sendEmptyMessage(4098);
							}

						} else {
							KeyboardUtils.showToast(CheckProblemActivity.this,
                                                            responseData.getResponseEntity()
                                                                    .getMessage());

							refreshListView.onRefreshComplete();

							// On an error reply a failed pull-up rolls pageIndex back, and the
							// failure placeholder appears only when no rows are listed yet, so
							// rows already shown stay visible.
							if (!isDown) {
								pageIndex = pageIndex - 1;
							}
							if (adapter.getCount() == 0) {
								showEmptyState(true, false);
							}
						}
					}

					@Override
					public void onFailure(final int errorNo,
                                          final String strMsg) {
						LogUtils.debug(logTag, "code --> " + errorNo
								+ " msg --> " + strMsg);

						refreshListView.onRefreshComplete();

						// A transport failure follows the same rollback and placeholder rules as
						// an error reply but shows no toast.
						if (!isDown) {
							pageIndex = pageIndex - 1;
						}
						if (adapter.getCount() == 0) {
							showEmptyState(true, false);
						}
					}
				});
	}

	@Override
	public void onClick(final View v) {

	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registration here is paired with unregister in onDestroy, so ProblemRefreshEvent events arrive
		// only while the screen exists.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Runs on the main thread, so it can clear the adapter directly; because the list is emptied
	 * first, an empty reply to the following pull-down shows the no-problems placeholder.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ProblemRefreshEvent event) {
		if (event != null) {
			if (adapter != null) {
				adapter.getList().clear();
				adapter.notifyDataSetChanged();
			}
			
			refreshListView.setRefreshing();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.c_2.a(logTag);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.c_2.b(logTag);
	}
}
