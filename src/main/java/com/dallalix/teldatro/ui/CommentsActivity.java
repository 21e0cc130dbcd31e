/*
 * Shows the comments for one device id taken from the launching intent, and lets a logged-in user
 * post a comment or reply to another commenter. Pull-down resets pageIndex and calls
 * loadComments(true); pull-up advances it and calls loadComments(false). The network callback
 * stores totalCount and the fetched page in shared fields, then posts 4097 or 4098 to mainHandler,
 * and handleMessage2 replaces or appends the adapter rows. Reply mode is shared state: a row's
 * reply button sets replyUserId and replyState through enterReplyMode, and submitComment sends
 * userId only while replyState is 1.
 */
package com.dallalix.teldatro.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.holder.IdHolder;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.model.Comments;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.base.BaseFragmentActivity;
import com.dallalix.teldatro.widgets.CommonDialog;
import com.dallalix.teldatro.widgets.HeaderLayout;
import com.teldatro.framework.cache.CacheStore;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshListView;
import com.umeng.a.c_2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentsActivity extends BaseFragmentActivity implements View.OnTouchListener{

	public static final String TAG = CommentsActivity.class.getSimpleName();

	/**
	 * Intent extra key read in onCreate into deviceId, which both requests send as "deviceId".
	 */
	public static final String TAG_ID_EXTRA = "INTENT_TAG_ID";

	@ViewInject(R.id.comments_p2r_listview)
	private PullToRefreshListView commentsListView;

	@ViewInject(R.id.comments_reply_edit)
	private EditText replyEdit;

	@ViewInject(R.id.comments_reply_submit)
	private Button replySubmitButton;

	@ViewInject(R.id.none_comments_container)
	private LinearLayout noCommentsContainer;

	private ListView listView;

	/**
	 * Zero-based page number; the request offset is pageIndex * pageSize, so page 2 with 45 per
	 * page asks from index 90.
	 */
	private int pageIndex = 0;

	private int pageSize = 45;

	/**
	 * Total reported by the server for this device, compared with the adapter's row count to
	 * decide whether pull-up stays enabled.
	 */
	private int totalCount = 0;

	private String deviceId = null;

	/**
	 * Trimmed text of the edit box, refreshed on every text change; it is both the submitted
	 * content and the value checked against the cache.
	 */
	private String replyContent = null;

	private CommentsAdapter adapter = null;

	/**
	 * Latest page from a successful load, replaced on each one and handed to the adapter in
	 * handleMessage2.
	 */
	private List<Comments> comments = new ArrayList<>();

	/**
	 * 0 posts a plain comment, 1 posts a reply to replyUserId; only enterReplyMode sets 1 and
	 * resetReplyState sets it back to 0.
	 */
	private int replyState = 0;

	/**
	 * Only sent when replyState is 1, so a stale value left after resetReplyState is ignored.
	 */
	private int replyUserId = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Bundle extras = getIntent().getExtras();

		// deviceId stays null when there are no extras or the key is absent.
		if (extras != null) {
			deviceId = extras.getString(TAG_ID_EXTRA);
		}

		super.onCreate(savedInstanceState);

		// Needed for onEventMainThread to receive IdHolder posts; paired with the unregister in
		// onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
    protected void onDestroy() {

	    super.onDestroy();

	    EventBus.getDefault().unregister(this);
    }

	@Override
	public void onClick(View v) {
		// The submit button is the only view given this listener; the keyboard is hidden in both
		// branches, and a logged-out user is sent to LoginActivity instead of posting.
		if (v.getId() == R.id.comments_reply_submit) {
			if (replyEdit != null) {
				KeyboardUtils.hideKeyboard(CommentsActivity.this, replyEdit);
				if (getCurrentUser() != null) {
					submitComment();
				}
				else{
					openActivity(LoginActivity.class);
				}
			}
		}
	}

	@Override
	protected void initConfig() {
		headerLayout.initLeftIbStyle(R.drawable.back_selector, getString(R.string.title_comments));
		// Of all header callbacks only the left image button acts, closing the screen.
		headerLayout.setOnHeaderClickListener(new HeaderLayout.onHeaderClickListener() {
			
			@Override
			public void onTitleClick() {
			}
			
			@Override
			public void onRightImgBtnClick() {
			}
			
			@Override
			public void onRightButtonClick() {
			}
			
			@Override
			public void onLeftImgBtnClick() {
				CommentsActivity.this.finish();
			}
			
			@Override
			public void onLeftDtClick() {
			}
			
			@Override
			public void onLeftButtonClick() {
			}
			
			@Override
			public void onDoubleClick() {
			}
			
			@Override
			public void onRightDtClick() {
			}
			
			@Override
			public void onCenterDtClick() {
			}
		});
	}

	@Override
	protected void handleMessage2(Message message) {
		switch (message.what) {
		// pull-down refresh finished
		case 4097:

			// Refresh result: all rows are replaced by the first page. With totalCount 100 and 45
			// rows the mode is BOTH so pull-up loads more; with totalCount 30 only pull-down
			// remains.
			adapter.replaceComments(comments);
			commentsListView.onRefreshComplete();
			if (adapter.getCount() >= totalCount) {
				commentsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			else {
				commentsListView.setMode(PullToRefreshBase.Mode.BOTH);
			}

			// Jumps back to the top; the empty state is only re-evaluated after a refresh, never
			// after load-more.
			listView.setSelection(0);

			showEmptyState(adapter.getCount() == 0 ? true : false);

			break;
		// load more finished
		case 4098:

			// Load-more result: rows are appended and pull-up is only turned off here, never back
			// on; e.g. 45 + 45 + 10 = 100 rows against totalCount 100 disables it.
			adapter.appendComments(comments);
			commentsListView.onRefreshComplete();
			if (adapter.getCount() >= totalCount) {
				commentsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			break;
		}
	}

	/**
	 * Swaps between the empty container and the list, changing each visibility only when it
	 * differs from the target.
	 */
	private void showEmptyState(boolean isShow){
		if (isShow) {
	        // show
			if (noCommentsContainer.getVisibility() == View.GONE) {
				noCommentsContainer.setVisibility(View.VISIBLE);
			}
			if (commentsListView.getVisibility() == View.VISIBLE ) {
				commentsListView.setVisibility(View.GONE);
			}
        } else {
            // hide
	        if (noCommentsContainer.getVisibility() == View.VISIBLE) {
	        	noCommentsContainer.setVisibility(View.GONE);
			}
	        if (commentsListView.getVisibility() == View.GONE) {
	        	commentsListView.setVisibility(View.VISIBLE);
			}
        }
	}

	@Override
	protected void initView() {

		setContentView(R.layout.activity_comments);
	}

	@Override
	protected void initData() {

		// The last-updated label is set here and again on every pull-down.
		this.commentsListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTimeString());
		this.commentsListView.setPullToRefreshOverScrollEnabled(false);

		this.listView = this.commentsListView.getRefreshableView();
		this.listView.setCacheColorHint(this.getResources().getColor(android.R.color.transparent));
		this.listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.px01));
		this.listView.setSelector(android.R.color.transparent);
		this.listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		this.listView.setFadingEdgeLength(0);
		this.listView.setDivider(getResources().getDrawable(R.drawable.divider));

		noCommentsContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetReplyState();
			}
		});

		// The submit button is visible only while the trimmed text is non-empty, so whitespace
		// alone can never be submitted.
		replyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				replyContent = s.toString().trim();

				if (!TextUtils.isEmpty(replyContent)) {
					replySubmitButton.setVisibility(View.VISIBLE);
				} else {
					replySubmitButton.setVisibility(View.GONE);
				}
			}
		});

		// Any touch on the list drops out of reply mode through onTouch.
		this.listView.setOnTouchListener(this);

		this.replySubmitButton.setOnClickListener(this);

		this.commentsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				commentsListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTimeString());
				// A pull-down always restarts from the first page.
				pageIndex = 0;
				loadComments(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Incremented before the request; both failure paths in loadComments step it back
				// so a retry asks for the same page.
				pageIndex++;
				loadComments(false);
			}
		});
	}

	@Override
	protected void initEvents() {

		this.adapter = new CommentsAdapter(this);
		this.listView.setAdapter(adapter);

		// After 500 ms the list is put in refreshing state; submitComment and onEventMainThread
		// use the same call to reload after a post.
		this.mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				commentsListView.setRefreshing();
			}
		}, 500);
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType type) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getId() == R.id.comments_p2r_listview) {
			resetReplyState();
		}

		// Returning false leaves the touch to the list, so scrolling still works.
		return false;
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

		if (replyEdit != null) {
			KeyboardUtils.hideKeyboard(CommentsActivity.this, replyEdit);
		}
	}

	private void submitComment(){
		// This cache keeps the last successfully posted content and device id, written only in the
		// success branch below.
		final CacheStore aCache = CacheStore.get(this, "TeldatroCache");

		String cacheStr = aCache.getAsString("InputCacheContentKey");
		String dvcId = aCache.getAsString("InputCacheIdKey");

		// refuse a submission identical to the last successful one for the same device
		if (!TextUtils.isEmpty(cacheStr) && !TextUtils.isEmpty(dvcId)) {
			// The check ignores case, so posting "Nice" and then "nice" on the same device is
			// refused; the dialog's buttons only dismiss it.
			if (cacheStr.equalsIgnoreCase(replyContent) && dvcId.equalsIgnoreCase(deviceId)) {
				CommonDialog dlg = new CommonDialog(this,
						CommonDialog.DlgStyle.ONE_BTN, getString(R.string.operation_tips), getString(R.string.two_consecutive_operation_not_consistent), new CommonDialog.OnDlgClkListener() {

					@Override
					public void onDlgPositiveBtnClk() {
						
					}

					@Override
					public void onDlgOneBtnClk() {
						
					}

					@Override
					public void onDlgNegativeBtnClk() {
						
					}

					@Override
					public void onCancel() {
						
					}
				});
				dlg.show();
				return;
			}
		}

		n params = new n(this);
		// getCurrentUser is non-null here because onClick, the only caller, checks it first.
		params.a("token", getCurrentUser().getToken());
		params.a("deviceId", deviceId);
		params.a("content", replyContent);
		if (replyState == 1) {
			params.a("userId", String.valueOf(replyUserId));
		}

		m.b("addComment.action", params, new com.caoustc.okhttplib.a.a.c_2(){
			
			@Override
			public void onStart() {
				
				
			}
			
			@Override
			public void onSuccess(Object object) {
				handleResult((String)object);
			}

			public void handleResult(String result){
				ApiResponse<BaseOperateEntity> responseData = ResponseParser.getInstance().parseBaseOperateEntity(result);
				// On 24577 the pair is cached, other screens are told via IdHolder, the input
				// returns to plain mode and the list reloads; failed posts leave the cache
				// untouched, so retrying the same text is allowed.
				if(responseData.getStatusCode() == 24577){
					
					aCache.put("InputCacheContentKey", replyContent);
					aCache.put("InputCacheIdKey", deviceId);
					
					// This activity is itself subscribed, so onEventMainThread also calls
					// setRefreshing in addition to the call below.
					EventBus.getDefault().post(new IdHolder(deviceId));
					
					resetReplyState();
					commentsListView.setRefreshing();
				}
				else if (responseData.getStatusCode() == 24578) {
					// An INVALID_TOKEN message (any case) logs out, broadcasts LogoutEvent and
					// opens login; any other message is only toasted, and other status codes show
					// nothing.
					if(responseData.getResponseEntity().getErrorMessage().equalsIgnoreCase("INVALID_TOKEN")) {
						
						getBaseApplication().logout();
						EventBus.getDefault().post(new LogoutEvent());
						
						openActivity(LoginActivity.class);
					}
					else{
						KeyboardUtils.showToast(CommentsActivity.this, responseData.getResponseEntity().getErrorMessage());
					}
				}
			}
			
			@Override
			public void onFailure(int failureCode, String msg) {
				// Transport failure only shows the message; reply state and input are kept.
				KeyboardUtils.showToast(CommentsActivity.this, msg);
			}
		});
	}

	/**
	 * Clearing the text fires the TextWatcher, which hides the submit button again.
	 */
	private void resetReplyState() {
		KeyboardUtils.hideKeyboard(CommentsActivity.this, replyEdit);
		replyEdit.setText("");
		replyEdit.setHint(getString(R.string.hint_reply_input));
		replySubmitButton.setText(R.string.btn_comment);
		this.replyState = 0;
	}

	/**
	 * Text is cleared and the hint shows who is being replied to, for example the reply label
	 * followed by ":Bob:".
	 */
	private void enterReplyMode(String hint) {

		KeyboardUtils.showKeyboard(CommentsActivity.this, replyEdit);
		replyEdit.requestFocus();
		replyEdit.setText("");
		replyEdit.setHint(hint);
		replySubmitButton.setText(R.string.reply);
		replyState = 1;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final IdHolder event) {

		// Any IdHolder with a non-empty id triggers a reload, whether or not it matches this
		// screen's deviceId.
		if (event != null && !TextUtils.isEmpty(event.getId())) {
			commentsListView.setRefreshing();
		}
	}



	private void loadComments(final boolean isDown){

		n params = new n(this);
		// Offset and page size, e.g. pageIndex 1 gives index 45 and num 45.
		params.a("index", String.valueOf(pageIndex * pageSize));
		params.a("num", String.valueOf(pageSize));
		params.a("deviceId", deviceId);

		m.b("getComments.action", params, new com.caoustc.okhttplib.a.a.c_2() {

			@Override
			public void onStart() {
				
				
			}

			@Override
			public void onSuccess(Object object) {
				handleResult((String)object);
			}

			public void handleResult(String result){
				LogUtils.log(TAG, result);
				ApiResponse<Comments> responseData = ResponseParser.getInstance().parseCommentsList(result);
				if(responseData.getStatusCode() == 24577){

					// Both fields are written before the message is sent, because handleMessage2
					// reads them rather than the message.
					totalCount = responseData.getResponseEntity().getTotalCount();

					comments = responseData.getResponseEntity().getList();

					if (isDown) {
						mainHandler.sendEmptyMessage(4097);
					}
					else {
						mainHandler.sendEmptyMessage(4098);
					}
				}
				else{
					// A failed load-more steps the page back, and the refresh indicator is
					// stopped.
					if (!isDown) {
						pageIndex--;
					}
					KeyboardUtils.showToast(CommentsActivity.this, responseData.getResponseEntity().getErrorMessage());
					// The error branch stops the indicator directly instead of going through
					// mainHandler, so rows stay as they were.
					commentsListView.onRefreshComplete();
				}	
			}

			@Override
			public void onFailure(int failureCode, String msg) {

				LogUtils.log(TAG, "code --> " + failureCode + " msg --> " + msg);

				// Same step-back as the error branch, but the failure is only logged, not shown.
				if (!isDown) {
					pageIndex--;
				}

				commentsListView.onRefreshComplete();
			}

		});
	}

	/**
	 * Holds its own row list, filled only by copying from replaceComments and appendComments; the
	 * activity's comments field is a separate list.
	 */
	private class CommentsAdapter extends BaseAdapter {

		private List<Comments> comments = null;

		private LayoutInflater inflater = null;

		private ViewHolder currentHolder = null;

		public CommentsAdapter(Context context) {
			this.comments = new ArrayList<Comments>();
			this.inflater = LayoutInflater.from(CommentsActivity.this);
		}

		public void replaceComments(List<Comments> comments){
			// Old rows are dropped before the new page is copied in; a null page leaves the
			// adapter empty.
			if (!this.comments.isEmpty()) {
				this.comments.clear();
			}
			if (comments != null) {
				int size = comments.size();
				for (int i = 0; i < size; ++i) {
					this.addComment(comments.get(i));
				}
			}
			this.notifyDataSetChanged();
		}
		
		public void appendComments(List<Comments> comments){
			if (comments != null) {
				int size = comments.size();
				for (int i = 0; i < size; ++i) {
					this.addComment(comments.get(i));
				}
			}
			this.notifyDataSetChanged();
		}

		private void addComment(Comments comment){
			this.comments.add(comment);
		}

		@Override
		public int getCount() {

			// Both branches give the list size, so this is simply the row count.
			return this.comments.isEmpty() ? 0 : this.comments.size();
		}

		@Override
		public Object getItem(int position) {

			return this.getComment(position);
		}

		public BaseOperateEntity getComment(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// New rows inflate the layout and cache the views in a holder stored as the tag;
			// currentHolder is only scratch for the current call.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.list_item_comments, null);

				this.currentHolder = new ViewHolder();

				this.currentHolder.userName = (TextView)convertView.findViewById(R.id.list_item_comments_user_name);
				this.currentHolder.contentText = (TextView)convertView.findViewById(R.id.list_item_comments_content);
				this.currentHolder.timeText = (TextView)convertView.findViewById(R.id.list_item_comments_time);
				this.currentHolder.avatarView = (ImageView)convertView.findViewById(R.id.list_item_comments_avatar);
				this.currentHolder.replyButton = (ImageButton)convertView.findViewById(R.id.list_item_comments_reply);

				convertView.setTag(this.currentHolder);
			}
			else {
				// Reused rows keep stale listeners until rebinding below replaces them.
				this.currentHolder = (ViewHolder)convertView.getTag();
				// On reuse the avatar, name, content and time are reset before the new item is bound.
				resetHolder(this.currentHolder);
			}

			if (!this.comments.isEmpty()) {

				// The item is looked up by position in the adapter's own list.
				Comments itemData = this.comments.get(position);

				if (itemData != null) {

					User user = itemData.getUser();

					String avatarUrl = null;
					if (user != null) {
						if (!TextUtils.isEmpty(user.getUserName())) {
							this.currentHolder.userName.setText(user.getUserName());
						}

						avatarUrl = user.getThumbUrl();
					}

					// The placeholder face is used when the user is missing or has no thumbnail
					// URL.
					if (!TextUtils.isEmpty(avatarUrl)) {
						ImageLoader.loadImage(CommentsActivity.this, avatarUrl, R.drawable.videopark_face, this.currentHolder.avatarView);
					}
					else {
						this.currentHolder.avatarView.setImageResource(R.drawable.videopark_face);
					}

					// The click looks up the row again by the captured position in the adapter's
					// list, so it reflects the list at click time.
					this.currentHolder.avatarView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (comments.get(position).getUser() == null) {
								return;
							}
							Bundle extras = new Bundle();
							extras.putString("MINE_INTENT_TAG_FROM",
									"INTENT_FROM_OTHER");
							extras.putInt("MINE_INTENT_TAG_ID",
									comments.get(position).getUser().getId());
							// Opens MineActivity marked as coming from another screen, with the
							// commenter's user id.
							openActivityWithExtras(MineActivity.class, extras);
						}
					});

					if (!TextUtils.isEmpty(itemData.getContent())) {

						// Replies are shown with a prefix; target user "Ann" and content "hi" show
						// the reply label followed by ":Ann:hi", trimmed.
						User tagUser = itemData.getTargetUser();
						if (tagUser != null && !TextUtils.isEmpty(tagUser.getUserName())) {
							StringBuffer sb = new StringBuffer();
							sb.append(getString(R.string.reply));
							sb.append(":");
							sb.append(tagUser.getUserName());
							sb.append(":");
							sb.append(itemData.getContent());

							this.currentHolder.contentText.setText(sb.toString().trim());
						}
						else {
							this.currentHolder.contentText.setText(itemData.getContent());
						}
					}

					// Time is shown as the server string, unformatted.
					if (!TextUtils.isEmpty(itemData.getCreateTime())) {
						this.currentHolder.timeText.setText(itemData.getCreateTime());
					}

					this.currentHolder.replyButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (comments.get(position).getUser() == null) {
								return;
							}
							StringBuffer sb = new StringBuffer();
							sb.append(getString(R.string.reply));
							sb.append(":");
							sb.append(comments.get(position).getUser().getUserName());
							sb.append(":");

							// replyUserId is set before enterReplyMode switches replyState to 1,
							// so the next submit sends this id.
							replyUserId = comments.get(position).getUser().getId();

							enterReplyMode(sb.toString().trim());
						}
					});
				}
			}

			return convertView;
		}

		/**
		 * The reply button is not reset here; its listener is replaced on each bind of a non-null
		 * item.
		 */
		private void resetHolder(ViewHolder currentHolder) {

			currentHolder.avatarView.setImageResource(R.drawable.videopark_face);
			currentHolder.userName.setText("");
			currentHolder.contentText.setText("");
			currentHolder.timeText.setText("");
		}

		/**
		 * Caches one row's child views so getView skips findViewById on reused rows.
		 */
		class ViewHolder{
			TextView userName;
			TextView contentText;
			TextView timeText;
			ImageView avatarView;
			ImageButton replyButton;
		}
	}
}
