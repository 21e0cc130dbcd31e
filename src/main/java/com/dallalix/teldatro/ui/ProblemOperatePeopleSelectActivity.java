/*
 * Lets the user pick people from a locally loaded user list and publishes the choice on the
 * default EventBus as a TypedUsers event tagged with the caller-supplied mode string. A pull-down
 * refresh starts a database loader thread, and handleMessage3 takes the loaded list from message
 * 4097. Every later change to what is shown, whether search filtering or dropping the logged-in
 * user, ends with message 4100, which copies displayedUsers into the adapter. displayedUsers
 * points at either allUsers or filteredUsers. Selection is stored on the User objects themselves,
 * so intent-preselected ids and taps carry across filtering. In OPERATE_NAME and FORWARD_NAME
 * modes one tap picks a single person and closes the screen; other modes toggle freely and commit
 * through the menu.
 */
package com.dallalix.teldatro.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.ServiceUtil;
import com.dallalix.teldatro.db.UserDbLoadThread;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.holder.TypedUsers;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.adapter.ItemHolder;
import com.teldatro.framework.adapter.HolderFactory;
import com.teldatro.framework.adapter.PagedAdapter;
import com.teldatro.framework.inject.ViewInjector;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshListView;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.SideBar;
import com.teldatro.framework.widgets.XEditText;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProblemOperatePeopleSelectActivity extends ToolbarActivity {
	/**
	 * Intent extra holding an int array of user ids to show as already selected.
	 */
	public static final String USER_ID_EXTRA = "INTENT_USER_ID";

	@ViewInject(R.id.problem_operate_people_select_p2r_listview)
	private com.teldatro.framework.p2r.PullToRefreshListView userListView;
	@ViewInject(R.id.none_all_container)
	private LinearLayout emptyContainer;
	@ViewInject(R.id.none_all_refresh_btn)
	private Button emptyRefreshButton;
	@ViewInject(R.id.problem_operate_people_select_side_bar)
	private SideBar sideBar;
	@ViewInject(R.id.problem_operate_people_select_letter_show)
	private TextView letterHintView;

	private XEditText searchEdit;
	private ImageButton favorButton;
	private ListView listView = null;
	private SectionUserAdapter<User> adapter = null;
	/**
	 * The list currently on screen. It is not a copy: it points at allUsers, filteredUsers or the
	 * list built by RemoveMeThread, and refreshAdapter copies its elements into the adapter.
	 */
	List<User> displayedUsers = new ArrayList<>();
	/**
	 * Full result of the last load, the source the search filter scans.
	 */
	private List<User> allUsers = new ArrayList<>();
	/**
	 * Reused on every keystroke: cleared, then refilled with matches.
	 */
	private List<User> filteredUsers = new ArrayList<>();
	private View searchHeaderView;
	/**
	 * Ids from the intent; null when the caller passed none.
	 */
	private int[] selectedUserIds = null;
	private UserDbLoadThread findUserThread;
	private RemoveMeThread removeMeThread;
	/**
	 * Mode string that picks the title, whether the logged-in user is removed, and single-tap
	 * versus multi-select behaviour.
	 */
	private String sourceType = "OPERATE_NAME";
	private static final String TAG = ProblemOperatePeopleSelectActivity.class.getSimpleName();
	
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
		return R.layout.activity_problem_operate_people_select;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {
	}

	/**
	 * Message 4097 carries the loaded users in msg.obj; 4100 only redraws from displayedUsers.
	 */
	@Override
	protected void handleMessage3(Message msg) {
		switch (msg.what) {
		case 4097:
			allUsers = (List<User>) msg.obj;
			if (allUsers != null && !allUsers.isEmpty()) {
				setEmptyViewVisible(false);
				// In these two modes the logged-in user is removed on a background thread first;
				// that thread ends by sending 4100, so the refresh completes there instead of
				// here.
				if (sourceType.equalsIgnoreCase("FORWARD_NAME") || sourceType.equalsIgnoreCase("REMOVE_ME")) {
					removeMeThread = new RemoveMeThread();
					removeMeThread.start();
				}else {
					displayedUsers = allUsers;
					refreshAdapter();
					userListView.onRefreshComplete();
				}
			} else {
				// An empty result while the people service runs leads to polling until it stops,
				// then loading again. Only when the service is not running is the empty view
				// shown.
				boolean isRunning = ServiceUtil.isServiceRunning(this, "com.dallalix.teldatro.services.GetPeopleService");
				if (isRunning) {
					checkServiceAndLoad();
				} else {
					userListView.onRefreshComplete();
					setEmptyViewVisible(true);
				}
			}
			break;

		case 4100:
			refreshAdapter();
			userListView.onRefreshComplete();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Mutates and returns the list it is given, removing at most one entry whose id equals the
	 * logged-in user's id.
	 */
	private List<User> removeCurrentUser(List<User> oldUsers){
		// Stays 0 when there is no current user, so only a user with id 0 would be removed.
		int currentUserId = 0;
		if (getCurrentUser() != null) {
			currentUserId = getCurrentUser().getId();
		}
		
		int size = oldUsers.size();
		// The break after removal matters: size is cached, so continuing after a remove would read
		// past the shortened list's end.
		for(int i=0; i<size; i++){
			if(oldUsers.get(i).getId() == currentUserId){
				oldUsers.remove(i);
				break;
			}
		}
		return oldUsers;
	}

	/**
	 * Shows either the empty placeholder or the list, never both; each visibility is set only when
	 * it differs.
	 */
	private void setEmptyViewVisible(boolean visible) {
		if (visible) {
			if (emptyContainer.getVisibility() == View.GONE) {
				emptyContainer.setVisibility(View.VISIBLE);
			}
			if (userListView.getVisibility() == View.VISIBLE) {
				userListView.setVisibility(View.GONE);
			}
		} else {
			if (emptyContainer.getVisibility() == View.VISIBLE) {
				emptyContainer.setVisibility(View.GONE);
			}
			if (userListView.getVisibility() == View.GONE) {
				userListView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void initView() {
		// A click listener makes the container clickable, so taps on it are consumed instead of
		// reaching views beneath.
		emptyContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				if (adapter != null) {
					// The side bar's letter is turned into the same char code used as a section
					// index, e.g. "b" becomes 'B' (66).
					int position = adapter.getPositionForSection(letter.toUpperCase(Locale.getDefault()).charAt(0));
					if (position != -1) {
						// The search header occupies list row 0, so adapter positions are shifted
						// by the header count before scrolling.
						listView.setSelection(position + listView.getHeaderViewsCount());
					}
				}
			}
		});
		userListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				userListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
				if (adapter != null) {
					// The old rows are cleared before reloading so stale users are not tappable
					// while the loader runs.
					adapter.getList().clear();
					adapter.notifyDataSetChanged();
				}
				startFindUserThread();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		emptyRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter != null) {
					adapter.getList().clear();
					adapter.notifyDataSetChanged();
				}
				setEmptyViewVisible(false);
				// The list is made visible first, then the pull-to-refresh state is set 300 ms
				// later on the main handler.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						userListView.setRefreshing();
					}
				}, 300);
			}
		});
	}

	@Override
	protected void initData() {
		if (sourceType.equalsIgnoreCase("REMOVE_ME")) {
			setTitle(R.string.problem_edit_operate_name_alarm);
		} else {
			setTitle(R.string.problem_operate_people_name_title);
		}
		// The search box and favourite button live in a list header, so they scroll with the rows.
		searchHeaderView = LayoutInflater.from(this).inflate(R.layout.shop_list_header_search, null);
		searchEdit = (XEditText) searchHeaderView.findViewById(R.id.fragment_shop_list_search_edit);
		favorButton = (ImageButton) searchHeaderView.findViewById(R.id.fragment_shop_list_favor_btn);
		favorButton.setVisibility(View.GONE);
		userListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		userListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
		userListView.setPullToRefreshOverScrollEnabled(false);
		listView = userListView.getRefreshableView();
		listView.setSelector(android.R.color.transparent);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setDivider(getResources().getDrawable(R.drawable.line));
		// The header is added before setAdapter, an order older ListView versions required.
		listView.addHeaderView(searchHeaderView);
		// Rows bind through the holder below. Section methods are supplied inline because
		// SectionUserAdapter leaves SectionIndexer abstract.
		adapter = new SectionUserAdapter<User>(new HolderFactory<User>() {
			@Override
			public ItemHolder<User> createHolder() {
				return new ItemHolder<User>() {
					@ViewInject(R.id.list_item_operate_people_select_container)
					private LinearLayout containerView;
					@ViewInject(R.id.list_item_shop_letter)
					TextView letterView;
					@ViewInject(R.id.list_item_operate_people_select_check_box)
					private ImageView checkBox;
					@ViewInject(R.id.list_item_operate_people_select_avatar)
					private ImageView avatarView;
					@ViewInject(R.id.list_item_operate_people_select_name)
					private TextView nameView;

					@Override
					public void bindData(final int position, User item) {
						if (item != null) {
							// A letter heading shows only on the first row of its section. With A,
							// A, B at positions 0 to 2, position 1 maps to section 'A', whose
							// first position is 0, so no heading.
							int section = adapter.getSectionForPosition(position);
							int rightPosition = adapter.getPositionForSection(section);
							if (position == rightPosition) {
								letterView.setVisibility(View.VISIBLE);
								letterView.setText(displayedUsers.get(position).getSortLetter());
							} else {
								letterView.setVisibility(View.GONE);
							}

							if (item.isSelected()) {
								checkBox.setSelected(true);
							} else {
								checkBox.setSelected(false);
							}

							String avatarUrl = item.getThumbUrl();
							ImageLoader.loadImage(ProblemOperatePeopleSelectActivity.this, avatarUrl, R.drawable.my_face, avatarView);
							// Falls back to the user name when the display name is empty.
							nameView.setText(!TextUtils.isEmpty(item.getShowName()) ? item.getShowName() : item.getUserName());
						}

						checkBox.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Both tap targets guard against a null adapter, cleared in
								// onDestroy, and an empty list, cleared at the start of a refresh.
								if (adapter != null && !CollectionUtils.isEmpty(adapter.getList())) {
									toggleSelection(position);
								}
							}
						});
						containerView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (adapter != null && !CollectionUtils.isEmpty(adapter.getList())) {
									toggleSelection(position);
								}
							}
						});
					}

					@Override
					public View createView(LayoutInflater inflater) {
						View view = inflater.inflate(R.layout.list_item_operate_people_select, null);
						ViewInjector.inject(this, view);
						return view;
					}
				};
			}
		}, this) {
			// Sections are char codes rather than indexes into an array, so no section array is
			// provided.
			@Override
			public Object[] getSections() {
				return null;
			}

			// Linear scan returning the first row whose upper-cased sort letter equals the char
			// code, or -1. Rows with an empty sort letter are skipped.
			@Override
			public int getPositionForSection(int sectionIndex) {
				int size = displayedUsers.size();
				for (int i = 0; i < size; i++) {
					String sortLetter = displayedUsers.get(i).getSortLetter();
					if (TextUtils.isEmpty(sortLetter)) {
						continue;
					}
					char firstChar = sortLetter.toUpperCase(Locale.getDefault()).charAt(0);
					if (firstChar == sectionIndex) {
						return i;
					}
				}
				return -1;
			}

			@Override
			public int getSectionForPosition(int position) {
				// Returns -1 for an empty list, an out-of-range position or a missing sort letter;
				// otherwise the upper-cased first character's code.
				int section = -1;

				if (!CollectionUtils.isEmpty(displayedUsers) && position < displayedUsers.size()) {
					String sortLetters = displayedUsers.get(position).getSortLetter();
					if (sortLetters != null && !TextUtils.isEmpty(sortLetters)) {
						char[] chars = sortLetters.toUpperCase(Locale.getDefault()).toCharArray();
						section = chars[0];
					}
				}

				return section;
			}
		};
		listView.setAdapter(adapter);

		sideBar.setTextView(letterHintView);
		searchEdit.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Matching is a case-sensitive substring test on the display name; users with a
				// null display name never match.
				String key = s.toString().trim();

				if (filteredUsers != null && !filteredUsers.isEmpty()) {
					filteredUsers.clear();
				}
				if (!TextUtils.isEmpty(key)) {
					int size = allUsers.size();
					for (int i = 0; i < size; i++) {
						String showName = allUsers.get(i).getShowName();
						if (showName != null && showName.contains(key)) {
							filteredUsers.add(allUsers.get(i));
						}
					}
					if (adapter != null) {
						// The swap happens here, but the adapter is only refilled when the 4100
						// message is handled on the main thread.
						displayedUsers = filteredUsers;
						mainHandler.sendEmptyMessage(4100);
					}
				} else {
					if (adapter != null) {
						displayedUsers = allUsers;
						mainHandler.sendEmptyMessage(4100);
					}
				}
			}
		});
		// Triggers the initial load through the pull-to-refresh path.
		userListView.setRefreshing();
	}

	/**
	 * Position is an adapter index, without the header offset, as passed from bindData.
	 */
	private void toggleSelection(int position) {
		if (sourceType.equalsIgnoreCase("OPERATE_NAME") || sourceType.equalsIgnoreCase("FORWARD_NAME")) {
			// Single-select modes: the previous state is read before clearing all users, so
			// tapping the already-selected user leaves nobody selected and the event carries an
			// empty list.
			boolean selected = adapter.getList().get(position).isSelected();
			clearSelection(adapter.getList());
			adapter.getList().get(position).setSelected(!selected);
			adapter.notifyDataSetChanged();

			List<User> users = new ArrayList<User>();
			int size = adapter.getList().size();
			for (int i = 0; i < size; i++) {
				if (adapter.getList().get(i).isSelected()) {
					users.add(adapter.getList().get(i));
				}
			}
			// The event carries zero or one user here, and the screen closes right after posting
			// it.
			EventBus.getDefault().post(new TypedUsers(sourceType, users));

			finish();
		} else {
			// Other modes toggle the tapped user only; the result is sent from the menu commit.
			boolean selected = adapter.getList().get(position).isSelected();
			adapter.getList().get(position).setSelected(!selected);
			adapter.notifyDataSetChanged();
		}
	}

	private void clearSelection(List<User> users) {
		for (User user : users) {
			user.setSelected(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_right, menu);
		menu.findItem(R.id.action_commit).setTitle(R.string.btn_ok_none_space);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Collects every selected user in the adapter's current list and posts them with the mode
		// before closing.
		boolean result = true;
		int id = item.getItemId();
		switch (id) {
		case R.id.action_commit:
			List<User> users = new ArrayList<User>();
			int size = adapter.getList().size();
			for (int i = 0; i < size; i++) {
				if (adapter.getList().get(i).isSelected()) {
					users.add(adapter.getList().get(i));
				}
			}
			EventBus.getDefault().post(new TypedUsers(sourceType, users));

			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (searchEdit != null) {
			KeyboardUtils.hideSoftInput(this, searchEdit.getXEditText());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate so the mode and preselected ids are set before the
		// base class builds the screen.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selectedUserIds = bundle.getIntArray(USER_ID_EXTRA);
			sourceType = bundle.getString(ProblemEditActivity.class.getSimpleName());
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Cancels background work so it does not post results to this screen after teardown, then
		// drops the list references.
		super.onDestroy();
		if (findUserThread != null) {
			findUserThread.cancel();
			findUserThread = null;
			LogUtils.debug(TAG, "mFindUserFromDbThread is destroied");
		}
		if (removeMeThread != null) {
			removeMeThread.cancel();
			removeMeThread = null;
			LogUtils.debug(TAG, "mRemoveMeThread is destroied");
		}
		displayedUsers = null;
		allUsers = null;
		filteredUsers = null;
		adapter = null;
		listView = null;
		System.gc();
	}

	/**
	 * Marks users whose id appears in selectedUserIds. It never clears selections, so taps already
	 * recorded on the same User objects persist. Then it replaces the adapter's contents with
	 * displayedUsers.
	 */
	private void refreshAdapter() {
		if (selectedUserIds != null && selectedUserIds.length != 0) {
			int size = displayedUsers.size();
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < selectedUserIds.length; j++) {
					if (displayedUsers.get(i).getId() == selectedUserIds[j]) {
						displayedUsers.get(i).setSelected(true);
						break;
					}
				}
			}
		}
		// Clearing and refilling keeps the adapter's own list instance, which the row click
		// handlers read from.
		adapter.getList().clear();
		adapter.getList().addAll(displayedUsers);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void initEvents() {
	}

	/**
	 * Joins the paging adapter with SectionIndexer so the side bar and row headings can query
	 * sections from it.
	 */
	abstract class SectionUserAdapter<T> extends PagedAdapter<T> implements SectionIndexer {
		public SectionUserAdapter(HolderFactory<T> viewHolderCreator, Context context) {
			super(viewHolderCreator, context);
		}
	}

	// 从本地数据库查找用户的线程
	public void startFindUserThread() {
		// Each call creates a fresh loader bound to the main handler, replacing the stored
		// reference that onDestroy cancels.
		findUserThread = new UserDbLoadThread(mainHandler);
		findUserThread.start();
	}

	/**
	 * Re-checks every 2000 ms while the people service is running, and loads from the database
	 * once it has stopped.
	 */
	public void checkServiceAndLoad() {
		boolean isRunning = ServiceUtil.isServiceRunning(this, "com.dallalix.teldatro.services.GetPeopleService");
		if (isRunning) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkServiceAndLoad();
				}
			}, 2000);
		} else {
			startFindUserThread();
		}
	}
	
	//剔除当前登录用户
	public class RemoveMeThread extends Thread{
		/**
		 * Volatile because cancel is called from the main thread. Cancelling only suppresses the
		 * list swap and the 4100 message; the removal itself still runs.
		 */
		private volatile boolean stopped = false;

		private void cancel() {
			stopped = true;
		}

		@Override
		public void run() {
			super.run();
			LogUtils.debug(TAG, "remove thread start");
			// Runs off the main thread on a copy; the lists are swapped on the main thread.
			final List<User> users = removeCurrentUser(new ArrayList<User>(allUsers));
			// When stopped, nothing is posted, so a destroyed screen receives no list swap or
			// redraw.
			if (!stopped) {
				LogUtils.debug(TAG, "remove thread end");
				// The swap is posted before the 4100 message on the same handler, so it runs first
				// and refreshAdapter sees the list without the logged-in user.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						allUsers = users;
						displayedUsers = users;
					}
				});
				mainHandler.sendEmptyMessage(4100);
			}
		}
	}
}
