/*
 * Runs a shop-inspection checklist with a left list of parent groups, each showing a done/total
 * count, and a right list of evaluation items for the selected group. The parent list loads first,
 * and a check task is then created on the server for all of its ids; the returned task id starts
 * the first group's detail load. Loaded detail lists are kept in detailListMap by parent id and
 * edited in place. Each answer or rule change is saved at once through saveCheckPoints. Network
 * replies post what-codes to the handler, which updates the views. submitCheck commits only when
 * every group is complete.
 */
package com.dallalix.teldatro.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.color.StringUtils;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.gson.BaseNetListData;
import com.dallalix.teldatro.holder.MessageWithPics;
import com.dallalix.teldatro.holder.SubscribeEntityGroup;
import com.dallalix.teldatro.subscribe.SubscribeEntity2;
import com.dallalix.teldatro.result.listobj.CruiseShopParentListPic;
import com.dallalix.teldatro.result.listobj.ProblemCategoryDetailRulesListObj;
import com.dallalix.teldatro.result.obj.CruiseShopParentListObj;
import com.dallalix.teldatro.ui.CruiseShopSubscribeActivity;
import com.dallalix.teldatro.ui.adapter.BaseListAdapter;
import com.dallalix.teldatro.ui.adapter.BaseRecyclerAdapter;
import com.dallalix.teldatro.ui.adapter.CheckableAdapter;
import com.dallalix.teldatro.ui.adapter.PhotoGridAdapter2;
import com.dallalix.teldatro.ui.adapter.ViewFinder;
import com.dallalix.teldatro.ui.base.BaseFragment;
import com.dallalix.teldatro.widgets.DividerItemDecoration;
import com.dallalix.teldatro.widgets.MaterialDialog;
import com.dallalix.teldatro.widgets.StateView;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.widgets.NoneScrollGridView;
import com.teldatro.framework.widgets.NoneScrollListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CruiseShopFragment extends BaseFragment {

    /**
     * Implemented by the host. onReady fires after the task is created and the parent list is
     * shown. onPictureRequested gets the tapped photo view, the type "picture" and the bundle that
     * openPhotoPage builds.
     */
    public interface CruiseShopCallBack {

        void onReady();

        void onPictureRequested(View view, String type, Bundle bundle);

    }

    /**
     * Receives the holder's adapter position at click time. That position can be
     * RecyclerView.NO_POSITION, and the fragment's listener ignores it.
     */
    public interface OnParentClickListener {
        void onParentSelected(int position);
    }


    /**
     * Distinct what-codes that the network callbacks post to the inherited handler; handleMessage4
     * switches on them to update adapters and state views.
     */
    private static final int MSG_PARENT_LIST_LOADED = 0x1000;
    private static final int MSG_TASK_CREATED = 0x1001;
    private static final int MSG_DETAIL_LIST_LOADED = 0x1002;
    private static final int MSG_SHOP_LIST_UPDATED = 0x1003;
    private static final int MSG_SAVE_SUCCESS = 0x1004;

    /**
     * Kept across view recreation so onCreateView can hand back the same inflated tree and its
     * injected views.
     */
    private View rootView;

    /**
     * Key into detailListMap for the group whose items are shown. Row listeners read it when they
     * fire, not when the row is bound, so a click always acts on the group selected at that
     * moment.
     */
    private String currentParentId;

    /**
     * parentPosition is the index of the selected group in parentList and the adapter.
     * detailPosition is the row whose photo page was opened last; the MessageWithPics handler
     * writes its result into that row.
     */
    private int parentPosition;
    private int detailPosition;

    @ViewInject(R.id.cruise_shop_layout)
    private LinearLayout rootLayout;

    @ViewInject(R.id.cruise_shop_layout_stateView)
    private StateView parentStateView;

    @ViewInject(R.id.cruise_shop_layout_detail_stateView)
    private StateView detailStateView;

    @ViewInject(R.id.cruise_shop_list)
    private RecyclerView shopListView;

    @ViewInject(R.id.cruise_shop_detail_list)
    private ListView detailListView;

    @ViewInject(R.id.cruise_shop_parent_add)
    private LinearLayout addParentButton;

    private ParentAdapter parentAdapter;
    private DetailAdapter detailAdapter;

    /**
     * Set only by newInstance; every use checks it for null first.
     */
    private CruiseShopCallBack callBack;

    /**
     * Returned by createLiveCheckTask and sent as "id" with each save, group update and commit. It
     * stays null until MSG_TASK_CREATED has been handled.
     */
    private String taskId;

    /**
     * Replaced as a whole by the loadParentShops reply, but cleared and refilled in place by
     * updateCheckTask, so code holding the old reference sees the new contents.
     */
    private List<SubscribeEntity2> parentList = new ArrayList<>();
    private List<CruiseShopParentListObj> detailList = new ArrayList<>();
    /**
     * A missing key means that group's items were never loaded, or were dropped by
     * updateCheckTask; an empty list means they loaded with no items. Answers, rule flags and
     * completion marks live in these objects, and showSubmitResult counts over every list kept
     * here.
     */
    private Map<String, List<CruiseShopParentListObj>> detailListMap = new HashMap<>();

    /**
     * Defaults until newInstance overwrites them; sent as depId and checkType when the task is
     * created.
     */
    private int shopId = -1;
    private int checkType = 0;

    /**
     * Stores the shop id, check type and host callback directly in fields rather than an arguments
     * bundle; createCheckTask sends shopId and checkType, and callBack receives the ready and
     * photo requests.
     */
    public static CruiseShopFragment newInstance(int shopId, int checkType, CruiseShopCallBack callBack) {

        CruiseShopFragment fragment = new CruiseShopFragment();
        fragment.shopId = shopId;
        fragment.checkType = checkType;
        fragment.callBack = callBack;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls reuse the cached tree so injected fields
        // and adapters stay bound to the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cruise_shop, container, false);
        }

        // A view can have only one parent, so the cached tree is detached from the container it
        // was last attached to before it is returned; re-adding it otherwise throws
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    @Override
    protected void handleMessage4(Message message) {
        switch (message.what) {
            // parentList already holds the reply at this point. A non-empty list goes to task
            // creation, and the groups are shown only after a task id exists; an empty list shows
            // the "none" message instead. The adapter check skips work if initListeners has not
            // yet run.
            case MSG_PARENT_LIST_LOADED:
                if (parentAdapter != null) {
                    if (!CollectionUtils.isEmpty(parentList)) {

                        createCheckTask(parentList);

                    } else {
                        parentStateView.showEmptyWithMsg(getString(R.string.cruise_shop_none_msg));
                    }
                }
                break;

            // Only reached after a non-empty parent list, so get(0) below has an element. The
            // adapter's selectedPosition starts at 0, which matches the first group chosen here.
            case MSG_TASK_CREATED:

                parentStateView.showContent();
                parentAdapter.clearList();
                parentAdapter.setList(parentList);
                parentAdapter.notifyDataSetChanged();

                if (callBack != null) {
                    callBack.onReady();
                }

                //执行后续逻辑,加载detail列表
                parentPosition = 0;
                // The first group becomes current, and its items are fetched from the server even
                // if a previous task cached them.
                currentParentId = parentList.get(parentPosition).getId();
                loadDetailShops(currentParentId);

                break;

            // loadDetailShops sets detailList and posts this code only when the reply is for the
            // group still selected, so a late reply for another group never overwrites what is
            // shown.
            case MSG_DETAIL_LIST_LOADED:

                if (detailAdapter != null) {
                    if (!CollectionUtils.isEmpty(detailList)) {
                        detailStateView.showContent();
                        detailAdapter.clearItems();
                        detailAdapter.addItems(detailList);
                        detailAdapter.notifyDataSetChanged();
                    } else {

                        detailAdapter.clearItems();
                        detailAdapter.notifyDataSetChanged();

                        detailStateView.showEmpty();
                    }
                }


                break;

            // Follows a successful updateCheckTask. The first group is reselected, and both
            // parentPosition and the adapter's selection are reset to 0. This expects the new
            // group list to be non-empty.
            case MSG_SHOP_LIST_UPDATED:
                parentAdapter.clearList();
                parentAdapter.setList(parentList);
                parentPosition = 0;
                parentAdapter.setSelected(parentPosition);
                parentAdapter.notifyDataSetChanged();

                currentParentId = parentList.get(0).getId();

                // A null entry means the first group's items are not cached (new, or never
                // opened), so they are fetched. Otherwise the cached list is shown, with its empty
                // state for a zero-size list, and answers already given are kept.
                if (detailListMap.get(parentList.get(0).getId()) == null) {
                    loadDetailShops(currentParentId);
                } else {
                    if (detailListMap.get(currentParentId).size() == 0) {
                        detailStateView.showEmpty();
                        detailAdapter.clearItems();
                        detailAdapter.notifyDataSetChanged();

                    } else {
                        detailList = detailListMap.get(currentParentId);
                        detailStateView.showContent();
                        detailAdapter.clearItems();
                        detailAdapter.addItems(detailListMap.get(currentParentId));
                        detailAdapter.notifyDataSetChanged();
                    }
                }

                break;

            case MSG_SAVE_SUCCESS:
                final MaterialDialog dialog1 = new MaterialDialog(getActivity());
                dialog1.setMessage(getString(R.string.successfully_saved_loaded_new_shop))
                        .setCancelable(false)
                        .setNegativeButton(R.string.update_later_btn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.commit, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                            }
                        });
                dialog1.show();
                break;
            default:
                break;
        }
    }

    /**
     * Wires the retry buttons and the add button. It depends on parentAdapter already existing
     * when the add button is clicked.
     */
    @Override
    protected void initData() {

        parentStateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Retrying the group list reruns the whole chain, so on success it also creates a
                // new check task.
                loadParentShops();
            }
        });

        detailStateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Retries the detail load for the group current at click time, which may differ
                // from the one whose load failed.
                loadDetailShops(currentParentId);
            }
        });

        addParentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast needs the adapter's list to be Serializable at runtime; otherwise it
                // throws ClassCastException. The subscribe screen gets the current groups under
                // the key "list".
                Bundle extras = new Bundle();
                extras.putSerializable("list", (Serializable) parentAdapter.getList());
                openActivityWithExtras(CruiseShopSubscribeActivity.class, extras);

            }
        });
    }

    /**
     * Result of the photo page. It overwrites the description and pictures of the row recorded in
     * detailPosition of the current group's cached list. That list must be cached, and
     * openPhotoPage must have run for that row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final MessageWithPics event) {
        if (event != null) {
            String message = event.getMessage();
            List<String> picVos = event.getPicVos();

            // Edits the cached object directly, so the adapter, which holds the same objects,
            // shows the change after the notify below.
            CruiseShopParentListObj obj = detailListMap.get(currentParentId).get(detailPosition);
            obj.setCdescription(message);
            obj.getCpicVos().clear();
            obj.getCpicVos().addAll(toPicList(picVos));
            detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * New group selection coming back from the subscribe screen. Nothing local changes until the
     * server accepts the update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SubscribeEntityGroup event) {
        if (event != null) {
            updateCheckTask(event.getParentViewShopIds(), event.getEntityList());
        }
    }

    @Override
    protected void initListeners() {

        // The group list uses a vertical linear layout with dividers and default change
        // animations, which notifyItemChanged on the selected and old rows relies on.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 1);
        shopListView.setLayoutManager(layoutManager);
        shopListView.addItemDecoration(dividerItemDecoration);
        shopListView.setItemAnimator(new DefaultItemAnimator());

        parentAdapter = new ParentAdapter(getActivity(), new OnParentClickListener() {
            @Override
            public void onParentSelected(int position) {

                // NO_POSITION comes from a click on a row that is being removed or rebound, and
                // there is no group to select.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                parentPosition = position;

                // Clicking the already-selected group does nothing. Otherwise both the old and the
                // new row are redrawn so their highlight colours swap.
                if (position != parentAdapter.getSelected()) {

                    int old = parentAdapter.getSelected();

                    parentAdapter.setSelected(position);
                    parentAdapter.notifyItemChanged(position);
                    parentAdapter.notifyItemChanged(old);

                    currentParentId = parentList.get(position).getId();

                    // A null entry means this group was never fetched. A cached entry is shown
                    // without a request, so local answers survive switching between groups.
                    if (detailListMap.get(parentList.get(position).getId()) == null) {
                        loadDetailShops(currentParentId);
                    } else {
                        if (detailListMap.get(currentParentId).size() == 0) {
                            detailStateView.showEmpty();
                            detailAdapter.clearItems();
                            detailAdapter.notifyDataSetChanged();

                        } else {
                            detailList = detailListMap.get(currentParentId);
                            detailStateView.showContent();
                            detailAdapter.clearItems();
                            detailAdapter.addItems(detailListMap.get(currentParentId));
                            detailAdapter.notifyDataSetChanged();
                            // Scrolls the detail list back to its top when a cached group is
                            // shown.
                            detailListView.setSelectionAfterHeaderView();
                        }
                    }
                }

            }
        });

        shopListView.setAdapter(parentAdapter);

        detailAdapter = new DetailAdapter(getActivity());
        detailListView.setAdapter(detailAdapter);

        // Starts the load, task-creation and detail-load chain once both adapters exist, because
        // the handler branches use them.
        loadParentShops();
    }

    /**
     * Records detailPosition so the later MessageWithPics result goes to this row. "Auto" tells
     * the page whether a negative answer opened it rather than a tap. "HAS" is true when the item
     * already has a description or at least one picture. The picList cast requires photoList to be
     * an ArrayList at runtime.
     */
    private void openPhotoPage(CruiseShopParentListObj data, int position, View mPhoto, String description, List<String> photoList, boolean isAuto) {

        detailPosition = position;

        Bundle bundle = new Bundle();
        bundle.putBoolean("Auto", isAuto);
        bundle.putBoolean("HAS", !StringUtils.isEmpty(data.getCdescription()) || !CollectionUtils.isEmpty(data.getCpicVos()));
        bundle.putString("taskId", taskId);
        bundle.putString("evaluationId", data.getId());
        bundle.putString("message", description);
        bundle.putStringArrayList("picList", (ArrayList<String>) photoList);

        if (callBack != null) {
            callBack.onPictureRequested(mPhoto, "picture", bundle);
        }

    }

    /**
     * 重置 checkBox
     *
     * @param list checkBox列表
     */
    private void resetRules(List<ProblemCategoryDetailRulesListObj> list) {
        // A null or empty list is ignored. After an unfit or positive answer is saved, each rule
        // flag is cleared so no stale rule stays checked.
        if (!CollectionUtils.isEmpty(list)) {
            for (ProblemCategoryDetailRulesListObj obj : list) {
                obj.setHasChecked(false);
            }
        }
    }

    /**
     * RecyclerView adapter for the groups. It keeps its own selectedPosition, which the fragment
     * updates together with parentPosition on a click and after a group update. Binding sets the
     * colours and the done/total text, and a click reports the live adapter position to the
     * fragment's listener.
     */
    private class ParentAdapter extends BaseRecyclerAdapter<SubscribeEntity2> {

        /**
         * Starts at 0 to match the first group, which is selected automatically once the task is
         * created.
         */
        private int selectedPosition = 0;

        /**
         * The row-click listener passed in by the fragment; it hides the fragment's field of the
         * same name inside this class.
         */
        private OnParentClickListener callBack;

        ParentAdapter(Activity activity, OnParentClickListener callBack) {
            super(activity);
            this.callBack = callBack;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cruise_shop_parent_list, parent, false);
            return new ParentViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            final ParentViewHolder holder = (ParentViewHolder) viewHolder;

            final SubscribeEntity2 data = mList.get(position);

            if (data != null) {
                holder.nameView.setText(data.getName());
                // Shown as completeCount/total. For example, 3 of 5 gives "3/5" in red and 5 of 5
                // gives "5/5" in green. The colour test is exact equality, so only a full count
                // turns green.
                holder.progressView.setText(data.getCompleteCount() + "/" + data.getDbViewShopNum());
                holder.progressView.setTextColor(mActivity.getResources().getColor(data.getCompleteCount() == data.getDbViewShopNum() ? R.color.message_green : R.color.message_red));

                // Both branches set the background and name colour because recycled holders keep
                // the colours from their previous position.
                if (position == selectedPosition) {
                    holder.itemLayout.setBackgroundResource(R.color.white);
                    holder.nameView.setTextColor(mActivity.getResources().getColor(R.color.main_text_yellow_color));
                } else {
                    holder.itemLayout.setBackgroundResource(R.color.main_bg_color);
                    holder.nameView.setTextColor(mActivity.getResources().getColor(R.color.main_text_black_color));
                }

                // getAdapterPosition is read at click time instead of the bound position, so rows
                // that have moved since binding still report their current index.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBack != null) {
                            callBack.onParentSelected(holder.getAdapterPosition());
                        }
                    }
                });
            }
        }

        /**
         * Only stores the index; callers must notify the affected rows themselves for the
         * highlight to change.
         */
        public void setSelected(int position) {
            this.selectedPosition = position;
        }

        public int getSelected() {
            return selectedPosition;
        }

        class ParentViewHolder extends RecyclerView.ViewHolder {

            LinearLayout itemLayout;
            ImageView addIcon;
            TextView nameView;
            TextView progressView;

            ParentViewHolder(View itemView) {
                super(itemView);

                itemLayout = (LinearLayout) itemView.findViewById(R.id.item_cruise_shop_parent_layout);
                addIcon = (ImageView) itemView.findViewById(R.id.item_cruise_shop_parent_add);
                nameView = (TextView) itemView.findViewById(R.id.item_cruise_shop_parent_item);
                progressView = (TextView) itemView.findViewById(R.id.item_cruise_shop_parent_progress);
            }
        }

    }

    /**
     * ListView adapter for the selected group's items. getView builds a new rule adapter and photo
     * grid adapter for each bind and reattaches every listener, because recycled row views carry
     * the previous position's listeners and adapters. The answer radio group restores the item's
     * saved status, and user changes go to the fragment's save and completion logic.
     */
    private class DetailAdapter extends BaseListAdapter<CruiseShopParentListObj> {

        DetailAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_cruise_shop_detail_list, null);
            }

            TextView mName = ViewFinder.findView(convertView, R.id.item_cruise_shop_detail_item);
            final TextView mContent = ViewFinder.findView(convertView, R.id.item_cruise_shop_detail_content);
            final ImageView mPhoto = ViewFinder.findView(convertView, R.id.item_cruise_shop_detail_photo);

            NoneScrollListView mRuleList = ViewFinder.findView(convertView, R.id.item_cruise_shop_detail_rules);
            NoneScrollGridView mPhotoList = ViewFinder.findView(convertView, R.id.item_cruise_shop_detail_photo_list);

            final RadioGroup mRadioGroup = ViewFinder.findView(convertView, R.id.item_cruise_shop_detail_group_btn);
            final RadioButton unfit = ViewFinder.findView(convertView, R.id.item_cruise_shop_detail_unfit);
            final RadioButton positive = ViewFinder.findView(convertView, R.id.item_cruise_shop_detail_positive);
            final RadioButton negative = ViewFinder.findView(convertView, R.id.item_cruise_shop_detail_negative);

            // The row's data object is the same instance stored in detailListMap, because the
            // shown list is the cached one; the map lookups below by position therefore reach this
            // item.
            final CruiseShopParentListObj data = items.get(position);
            if (data != null) {
                mName.setText(data.getName());
                // The description line is hidden when there is no text, so rows without notes take
                // no extra space.
                mContent.setVisibility(StringUtils.isEmpty(data.getCdescription()) ? View.GONE : View.VISIBLE);
                mContent.setText(data.getCdescription());

                // Any rule toggle first selects the negative button, so a checked rule always
                // carries a negative answer. It then saves status 0 with the toggled rule's new
                // state. The rule list is read from the map at click time, and the local flag
                // changes only after the save succeeds.
                final CheckableAdapter rulesAdapter = new CheckableAdapter(activity, new CheckableAdapter.OnCheckChangedListener() {
                    @Override
                    public void onCheckChanged(int rulePosition, boolean isChecked) {

                        mRadioGroup.check(R.id.item_cruise_shop_detail_negative);
                        List<ProblemCategoryDetailRulesListObj> rulesList = detailListMap.get(currentParentId).get(position).getDetailedRules();
                        saveCheckPoints(rulePosition, isChecked, position, parentPosition, currentParentId, taskId, data.getId(), 0, rulesList);
                    }
                });
                mRuleList.setAdapter(rulesAdapter);


                // The rule list stays empty when the item has no detailed rules.
                if (!CollectionUtils.isEmpty(data.getDetailedRules())) {
                    rulesAdapter.addItems(data.getDetailedRules());
                    rulesAdapter.notifyDataSetChanged();
                }

                // A row bound before its first layout has no width yet; the list's width stands in,
                // since a zero cell size is refused by the image loader.
                final int width = mName.getWidth() > 0 ? mName.getWidth() : parent.getWidth();

                final PhotoGridAdapter2 photoGridAdapter = new PhotoGridAdapter2(activity, false, width);
                mPhotoList.setAdapter(photoGridAdapter);

                // Pictures are stored as objects; the grid is given only their URLs.
                if (!CollectionUtils.isEmpty(data.getCpicVos())) {
                    photoGridAdapter.addItems(toUrlList(data.getCpicVos()));
                }

                // The listener is removed before the saved status is restored, so this
                // programmatic check neither marks the item complete nor opens the photo page.
                mRadioGroup.setOnCheckedChangeListener(null);
                // Status -1 is unfit and 1 is positive; both lock the rule checkboxes. Status 0 is
                // negative and leaves them checkable. Status 2 clears the group with check(-1),
                // meaning no answer yet, and also leaves the rules checkable.
                switch (data.getCstatus()) {
                    case -1:
                        mRadioGroup.check(R.id.item_cruise_shop_detail_unfit);
                        rulesAdapter.setCheckable(false);
                        break;

                    case 1:
                        mRadioGroup.check(R.id.item_cruise_shop_detail_positive);
                        rulesAdapter.setCheckable(false);
                        break;

                    case 2:
                        mRadioGroup.check(-1);
                        rulesAdapter.setCheckable(true);
                        break;

                    case 0:
                        mRadioGroup.check(R.id.item_cruise_shop_detail_negative);
                        rulesAdapter.setCheckable(true);
                        break;
                }

                // Saving happens on click rather than on checked-change, so tapping an
                // already-selected button sends the same answer again. Completion counting is
                // handled separately by the group listener.
                unfit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onRadioChecked(rulesAdapter, position, R.id.item_cruise_shop_detail_unfit, data);

                    }
                });

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onRadioChecked(rulesAdapter, position, R.id.item_cruise_shop_detail_positive, data);

                    }
                });

                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onRadioChecked(rulesAdapter, position, R.id.item_cruise_shop_detail_negative, data);

                    }
                });

                // Fires only when the selected button actually changes, whether from a user tap or
                // from the rule listener's check call.
                mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.item_cruise_shop_detail_unfit:
                            case R.id.item_cruise_shop_detail_positive:
                            case R.id.item_cruise_shop_detail_negative:

                                // The first answer marks the item complete, and the group's count
                                // is recounted from the whole cached list rather than incremented.
                                // For example, with 5 items of which 2 are complete, a third
                                // answer gives 3 and the row shows "3/5".
                                if (!detailListMap.get(currentParentId).get(position).isComplete()) {
                                    detailListMap.get(currentParentId).get(position).setComplete(true);
                                    int num = 0;
                                    for (CruiseShopParentListObj obj : detailListMap.get(currentParentId)) {
                                        if (obj.isComplete()) {
                                            ++num;
                                        }
                                    }
                                    parentAdapter.getList().get(parentPosition).setCompleteCount(num);
                                    parentAdapter.notifyItemChanged(parentPosition);
                                }

                                // A newly selected negative answer on an item with no pictures
                                // opens the photo page automatically, unless
                                // KeyboardUtils.isFastClick(600) returns true.
                                if (!KeyboardUtils.isFastClick(600) && checkedId == R.id.item_cruise_shop_detail_negative) {
                                    if (CollectionUtils.isEmpty(photoGridAdapter.getItems())) {
                                        openPhotoPage(data, position, mPhoto, mContent.getText().toString(), photoGridAdapter.getItems(), true);
                                    }
                                }

                                break;
                        }
                    }
                });


                // Opens the photo page on demand, with Auto false, passing the current description
                // and picture URLs.
                mPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        openPhotoPage(data, position, mPhoto, mContent.getText().toString(), photoGridAdapter.getItems(), false);
                    }
                });
            }
            return convertView;
        }

        /**
         * Unfit sends status -1 and positive sends status 1, with the rules locked. The full rule
         * list goes along with rulePosition -1, which matches no index, so each rule's stored flag
         * is sent unchanged. Negative sends status 0 with no rule list, so no detailedRules
         * parameter is added, and the rules are unlocked.
         */
        private void onRadioChecked(CheckableAdapter rulesAdapter, int position, int checkedId, CruiseShopParentListObj data) {

            int icheck = checkedId == R.id.item_cruise_shop_detail_unfit ? -1 : 1;
            List<ProblemCategoryDetailRulesListObj> list;

            switch (checkedId) {
                case R.id.item_cruise_shop_detail_unfit:
                case R.id.item_cruise_shop_detail_positive:
                    rulesAdapter.setCheckable(false);
                    list = detailListMap.get(currentParentId).get(position).getDetailedRules();
                    rulesAdapter.notifyDataSetChanged();
                    // The rule flags are cleared locally only in the success branch of
                    // saveCheckPoints, through resetRules.
                    saveCheckPoints(-1, true, position, parentPosition, currentParentId, taskId, data.getId(), icheck, list);

                    break;

                case R.id.item_cruise_shop_detail_negative:

                    rulesAdapter.setCheckable(true);
                    rulesAdapter.notifyDataSetChanged();
                    saveCheckPoints(-1, true, position, parentPosition, currentParentId, taskId, data.getId(), 0, null);
                    break;

            }
        }
    }

    /**
     * Expects a non-null list; an empty list gives an empty result. Each URL is wrapped in a new
     * picture object in the same order.
     */
    private List<CruiseShopParentListPic> toPicList(List<String> list) {
        List<CruiseShopParentListPic> picList = new ArrayList<>();
        for (String url : list) {
            CruiseShopParentListPic pic = new CruiseShopParentListPic();
            pic.setUrl(url);
            picList.add(pic);
        }

        return picList;
    }

    /**
     * Reverse of toPicList: the URLs come out in stored order. Callers pass only non-empty lists.
     */
    private List<String> toUrlList(List<CruiseShopParentListPic> list) {
        ArrayList<String> picList = new ArrayList<>();
        for (CruiseShopParentListPic obj : list) {
            picList.add(obj.getUrl());
        }
        return picList;
    }

    /**
     * Comma-joins the ids without a trailing comma. For example, ids 7, 8 and 9 give "7,8,9". The
     * list must hold at least one element, or get(size - 1) throws; the only caller checks this
     * first.
     */
    private String joinEntityIds(List<SubscribeEntity2> parentList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parentList.size() - 1; i++) {
            sb.append(parentList.get(i).getId()).append(",");
        }
        sb.append(parentList.get(parentList.size() - 1).getId());

        return sb.toString();
    }

    /**
     * Registration spans onCreate to onDestroy, so photo and group-selection events are delivered
     * for the fragment's whole lifetime, not just while its view is visible.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The token is added only when a user is present. onStart shows the loading state, and a
     * successful reply replaces parentList and posts MSG_PARENT_LIST_LOADED. A failed request or
     * an unsuccessful result shows the retry state.
     */
    private void loadParentShops() {

        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);

        if (getUser2() != null) {
            params.a("token", getUser2().getToken());
        }

        com.caoustc.okhttplib.a.m.b("getUserParentViewShopList.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            protected void onSuccess(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                parentStateView.showLoading();
            }

            protected void handleResult(String result) {
                super.onSuccess(result);
                BaseNetData<BaseNetListData<SubscribeEntity2>> data =
                        JSON.parseObject(result, new TypeReference<BaseNetData<BaseNetListData<SubscribeEntity2>>>() {
                        });
                // StringUtils.isSuccess judges the envelope's result field; only then is the
                // nested data list read.
                if (data != null && StringUtils.isSuccess(data.getResult())) {
                    parentList = data.getData().getData();
                    handler.sendEmptyMessage(MSG_PARENT_LIST_LOADED);
                } else {
                    parentStateView.showRetry();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                parentStateView.showRetry();
            }
        });

    }

    /**
     * Requests the items of one group. parentViewShopId is final so the callback caches the reply
     * under the group it was asked for, even if the user has switched to another group by then.
     */
    private void loadDetailShops(final String parentViewShopId) {

        com.caoustc.okhttplib.a.m.a();

        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);

        if (getUser2() != null) {
            params.a("token", getUser2().getToken());
        }
        params.a("parentViewShopId", parentViewShopId);

        com.caoustc.okhttplib.a.m.b("sysmanager/getDbViewShopList.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            protected void onSuccess(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onStart() {
                super.onStart();

                detailStateView.showLoading();
            }

            protected void handleResult(String result) {
                super.onSuccess(result);

                BaseNetData<BaseNetListData<CruiseShopParentListObj>> data = JSON.parseObject(result, new TypeReference<BaseNetData<BaseNetListData<CruiseShopParentListObj>>>() {
                });

                if (data != null && StringUtils.isSuccess(data.getResult())) {

                    List<CruiseShopParentListObj> loadedList = data.getData().getData();
                    // Cached before the selection check, so a late reply still spares a later
                    // request when that group is opened.
                    detailListMap.put(parentViewShopId, loadedList);
                    // Only a reply for the parent still selected is shown.
                    if (TextUtils.equals(parentViewShopId, currentParentId)) {
                        detailList = loadedList;
                        handler.sendEmptyMessage(MSG_DETAIL_LIST_LOADED);
                    }

                } else {

                    detailStateView.showRetry();
                }
            }

            // onFailure and an unsuccessful result both show the retry state, whose button reloads
            // the group that is current at that time.
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                detailStateView.showRetry();
            }
        });


    }

    /**
     * Sends the shop id as depId, the comma-joined group ids as evaluationIds, and checkType. On
     * success the returned string becomes taskId and MSG_TASK_CREATED is posted. Failures show the
     * retry state on the group list. The parameter hides the field of the same name.
     */
    private void createCheckTask(List<SubscribeEntity2> parentList) {
        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        if (getUser2() != null) {
            params.a("token", getUser2().getToken());
        }

        params.a("depId", this.shopId);
        params.a("evaluationIds", joinEntityIds(parentList));
        params.a("checkType", this.checkType);

        com.caoustc.okhttplib.a.m.b("createLiveCheckTask.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            protected void onSuccess(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected void handleResult(String result) {
                super.onSuccess(result);
                BaseNetData<BaseNetData<String>> data = JSON.parseObject(result, new TypeReference<BaseNetData<BaseNetData<String>>>() {
                });

                if (data != null && StringUtils.isSuccess(data.getResult())) {

                    taskId = data.getData().getData();
                    handler.sendEmptyMessage(MSG_TASK_CREATED);

                } else {

                    parentStateView.showRetry();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                parentStateView.showRetry();
            }
        });

    }

    /**
     * Saves one item's answer under the current task. The positions and parent id are captured as
     * arguments so the reply updates the item the request was made for, even if the selection has
     * changed since. Local status and rule flags change only on success; on failure the row is
     * redrawn from the unchanged stored state.
     */
    private void saveCheckPoints(final int rulePosition, final boolean isChecked, final int position, final int mParentPosition, final String parentId, String taskId, String detailId, final int status, List<ProblemCategoryDetailRulesListObj> rulesList) {

        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        if (getUser2() != null) {
            params.a("token", getUser2().getToken());
        }

        params.a("id", taskId);
        params.a("evaluationId", detailId);
        // A status of -2 leaves the parameter out. The callers shown pass only 0, 1 or -1.
        if (status != -2) {
            params.a("status", status);
        }
        if (!CollectionUtils.isEmpty(rulesList)) {

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < rulesList.size(); i++) {
                // The toggled rule uses its new value and the others use their stored flags. For
                // example, rule ids 11, 12 and 13 stored as checked, unchecked, unchecked, with
                // rulePosition 2 and isChecked true, give "11,13".
                boolean checked = i == rulePosition ? isChecked : rulesList.get(i).getHasChecked();
                if (checked) {
                    sb.append(rulesList.get(i).getId());
                    sb.append(",");
                }
            }
            // Nothing was appended when no rule is checked, so detailedRules is omitted; otherwise
            // the trailing comma is cut off.
            if (sb.length() > 1) {
                String detailedRules = sb.substring(0, sb.length() - 1);
                params.a("detailedRules", detailedRules);
            }
        }

        com.caoustc.okhttplib.a.m.b("saveLiveCheckPoints.action", params, new com.caoustc.okhttplib.a.a.c_2() {

            @Override
            protected void onSuccess(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected void handleResult(String result) {
                super.onSuccess(result);

                BaseNetData<BaseNetData<String>> data = JSON.parseObject(result, new TypeReference<BaseNetData<BaseNetData<String>>>() {
                });
                if (data != null && StringUtils.isSuccess(data.getResult())) {
                    // rulePosition -1 means a radio answer. Status 0 only records the negative
                    // answer and keeps the rule flags, while unfit or positive also clears them.
                    if (rulePosition == -1) {

                        if (status == 0) {
                            detailListMap.get(parentId).get(position).setCstatus(0);
                        } else {
                            List<ProblemCategoryDetailRulesListObj> list = detailListMap.get(parentId).get(position).getDetailedRules();
                            resetRules(list);
                            detailListMap.get(parentId).get(position).setCstatus(status);
                        }
                    } else {
                        // A single rule toggle stores the new flag and records the item as a
                        // negative answer.
                        List<ProblemCategoryDetailRulesListObj> boolList = detailListMap.get(parentId).get(position).getDetailedRules();
                        boolList.get(rulePosition).setHasChecked(isChecked);
                        detailListMap.get(parentId).get(position).setCstatus(0);
                    }

                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);

                SnackbarHelper.showSnackbar(rootLayout, msg);
                // Redrawn only if the request's group is still shown, so the radio and checkboxes
                // revert to the stored state.
                if (mParentPosition == parentPosition) {
                    detailAdapter.notifyDataSetChanged();
                }
                // The completion mark set when the button was checked is rolled back while the
                // item has no saved answer yet. The count is
                // then recomputed from the list of the parent the request was made for, not the
                // one now shown.
                if (detailListMap.get(parentId).get(position).isComplete() && detailListMap.get(parentId).get(position).getCstatus() == 2) {
                    detailListMap.get(parentId).get(position).setComplete(false);
                    int num = 0;
                    for (CruiseShopParentListObj obj : detailListMap.get(parentId)) {
                        if (obj.isComplete()) {
                            ++num;
                        }
                    }
                    parentAdapter.getList().get(mParentPosition).setCompleteCount(num);
                    parentAdapter.notifyItemChanged(mParentPosition);
                }

            }
        });
    }

    /**
     * Sends the new group ids for the existing task. Only on success is parentList refilled in
     * place, detailListMap reduced to the groups that remain, and MSG_SHOP_LIST_UPDATED posted.
     */
    private void updateCheckTask(String parentViewShopIds, final List<SubscribeEntity2> entityList) {
        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        if (getUser2() != null) {
            params.a("token", getUser2().getToken());
        }

        params.a("id", this.taskId);
        params.a("evaluationIds", parentViewShopIds);

        com.caoustc.okhttplib.a.m.b("updateLiveCheckTask.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            protected void onSuccess(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected void handleResult(String result) {
                super.onSuccess(result);
                BaseNetData<BaseNetData<String>> data = JSON.parseObject(result, new TypeReference<BaseNetData<BaseNetData<String>>>() {
                });

                if (data != null && StringUtils.isSuccess(data.getResult())) {

                    parentList.clear();
                    parentList.addAll(entityList);

                    // Cached items, and the answers in them, are carried over for groups kept in
                    // the new selection. Removed groups lose their cached lists, so
                    // showSubmitResult no longer counts them.
                    Map<String, List<CruiseShopParentListObj>> map = new HashMap<>();
                    for (SubscribeEntity2 entity : parentList) {
                        if (detailListMap.containsKey(entity.getId())) {
                            map.put(entity.getId(), detailListMap.get(entity.getId()));
                        }
                    }
                    detailListMap.clear();
                    detailListMap.putAll(map);

                    handler.sendEmptyMessage(MSG_SHOP_LIST_UPDATED);
                } else {
                    SnackbarHelper.showSnackbar(rootLayout, getString(R.string.dialog_fail_message));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                SnackbarHelper.showSnackbar(rootLayout, msg);
            }
        });

    }

    private void loadUndoneTask() {
        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        if (getUser2() != null) {
            params.a("token", getUser2().getToken());
        }
        params.a("depId", this.shopId);
        params.a("checkType", this.checkType);

        com.caoustc.okhttplib.a.m.b("getUndoneLiveCheckTask.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            protected void onSuccess(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onStart() {
                super.onStart();

                parentStateView.showLoading();
            }

            protected void handleResult(String result) {
                super.onSuccess(result);
                BaseNetData<BaseNetData<String>> data = JSON.parseObject(result, new TypeReference<BaseNetData<BaseNetData<String>>>() {
                });

                if (data == null || !StringUtils.isSuccess(data.getResult())) {
                    parentStateView.showRetry();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                parentStateView.showRetry();
            }
        });

    }

    /**
     * 提交检查结果
     */
    public void submitCheck() {
        // Submitting with no groups shows an error dialog and stops there.
        if (parentAdapter == null || CollectionUtils.isEmpty(parentAdapter.getList())) {
            final MaterialDialog dialog = new MaterialDialog(getActivity());
            dialog.setMessage(getString(R.string.cruise_shop_error))
                    .setCancelable(false)
                    .setPositiveButton(R.string.commit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();


            return;
        }

        // Each group's completed count must equal its total. The first group that falls short
        // shows a dialog and stops the submit.
        for (SubscribeEntity2 entity : parentAdapter.getList()) {
            if (entity.getCompleteCount() != entity.getDbViewShopNum()) {
                final MaterialDialog dialog = new MaterialDialog(getActivity());
                dialog.setMessage(getString(R.string.cruise_shop_subscribe_commit_check))
                        .setCancelable(false)
                        .setPositiveButton(R.string.commit, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();

                return;
            }
        }

        final MaterialDialog dialog = new MaterialDialog(getActivity());
        dialog.setMessage(getString(R.string.cruise_shop_subscribe_commit))
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.commit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm button acts only when KeyboardUtils.isFastClick(600) is
                        // false, which keeps a double tap from committing twice.
                        if (!KeyboardUtils.isFastClick(600)) {
                            dialog.dismiss();
                            commitTask();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Builds the summary from every cached item. Status 1 counts as positive, 0 as negative and -1
     * as unfit; any other value, such as 2, is left out of all counts. For example, 4 positive, 1
     * negative and 2 unfit give a total of 7.
     */
    private void showSubmitResult() {
        int unfit = 0;
        int positive = 0;
        int negative = 0;
        int all;

        for (Map.Entry<String, List<CruiseShopParentListObj>> entry : detailListMap.entrySet()) {
            List<CruiseShopParentListObj> list = entry.getValue();
            for (CruiseShopParentListObj obj : list) {
                switch (obj.getCstatus()) {
                    case 1:
                        positive++;
                        break;
                    case 0:
                        negative++;
                        break;
                    case -1:
                        unfit++;
                        break;
                }
            }
        }

        all = unfit + positive + negative;

        // Html.fromHtml renders the big and font tags. Each label string is followed by its count
        // in its own colour: the total, then unfit, positive and negative.
        StringBuilder source = new StringBuilder();
        source.append("<big>").append(getString(R.string.message_submit_success)).append("</big>").append("<br>")
                .append(getString(R.string.shop_total_evaluation)).append("<font color=\"#04BBFF\"><big>").append(all).append("</big></font>").append("<br>")
                .append(getString(R.string.non_applicable_term)).append("<font color=\"#FF9900\"><big>").append(unfit).append("</big></font>").append(getString(R.string.qualified_item))
                .append("<font color=\"#8acc47\"><big>").append(positive).append("</big></font>").append(getString(R.string.unqualified_item))
                .append("<font color=\"#ff4d27\"><big>").append(negative).append("</big></font>");

        final MaterialDialog dialog = new MaterialDialog(getActivity());
        dialog.setMessage(Html.fromHtml(source.toString()))
                .setCancelable(false)
                .setPositiveButton(R.string.commit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Confirming the summary ends the hosting activity, using a transition
                        // where the platform supports one.
                        ActivityCompat.finishAfterTransition(getActivity());
                    }
                });
        dialog.show();
    }

    /**
     * Commits the task. The id is sent only when taskId is non-empty. The loading dialog opens
     * before the request and is dismissed on both the success and failure paths; a successful
     * result leads to the summary dialog.
     */
    private void commitTask() {
        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        if (getUser2() != null) {
            params.a("token", getUser2().getToken());
        }
        if (!StringUtils.isEmpty(taskId)) {
            params.a("id", taskId);
        }

        String url = "commitLiveTask.action";
        showRequestLoading(getString(R.string.message_submit_ing), url, params, false);

        com.caoustc.okhttplib.a.m.b(url, params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            protected void onSuccess(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected void handleResult(String result) {
                super.onSuccess(result);
                BaseNetData<BaseNetData<String>> data = JSON
                        .parseObject(result, new TypeReference<BaseNetData<BaseNetData<String>>>() {
                        });
                // Dismissed before the result is checked, so the loading dialog closes whether the
                // reply succeeded or not.
                dismissLoading();
                if (data != null && StringUtils.isSuccess(data.getResult())) {
                    showSubmitResult();
                } else {
                    SnackbarHelper.showSnackbar(rootLayout, getString(R.string.dialog_fail_message));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                dismissLoading();

                SnackbarHelper.showSnackbar(rootLayout, msg);
            }
        });
    }

    @Override
    public void loadData() {
        // Empty Implementation
    }

    @Override
    public void onNetworkChanged(NetworkState.NetType netType) {
        // Empty Implementation
    }

    @Override
    protected void onVisible() {
        // Empty Implementation
    }

    @Override
    protected void onInvisible() {
        // Empty Implementation
    }
}
