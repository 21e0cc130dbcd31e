/*
 * Shows one row per message group, where each group is a list of GetMessageListObj sharing a
 * message type. The group's last element supplies the icon, title, time and text, and the group
 * size drives the badge count. Rows swipe open to reveal a delete button. swipeLayouts tracks open
 * rows so that a tap or a new swipe closes them first, and while any row is open a content tap
 * only closes rows instead of navigating. updateMessageList moves a type's refreshed group to the
 * top or drops it when empty.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.DateUtils;
import com.dallalix.teldatro.result.listobj.GetMessageListObj;
import com.dallalix.teldatro.ui.AlarmListActivity;
import com.dallalix.teldatro.ui.CheckCenterActivity;
import com.dallalix.teldatro.ui.CheckProblemActivity;
import com.dallalix.teldatro.ui.HandCaptureActivity;
import com.dallalix.teldatro.ui.HandOverActivity;
import com.dallalix.teldatro.ui.TrainActivity;
import com.dallalix.teldatro.ui.UpLoadWebActivity;
import com.dallalix.teldatro.widgets.CircleTextView;
import com.dallalix.teldatro.widgets.SwipeItemLayout;
import com.teldatro.framework.animation.AnimationHelper;
import com.teldatro.framework.animation.AnimationType;
import com.teldatro.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each adapter item is a whole group, so mList is a list of lists.
 */
public class MessageListAdapter extends BaseRecyclerAdapter<List<GetMessageListObj>> {

    public interface MessageListListener {
        /**
         * 消息删除
         */
        void onMessageDeleted();
    }

    /**
     * Called after a row's group has been removed from mList; may be null.
     */
    private MessageListListener listener;

    /**
     * Filled by onSwipeItemLayoutOpened and emptied by closeAllSwipes or onSwipeItemLayoutClosed.
     * While it is non-empty, content taps close rows rather than opening screens.
     */
    private List<SwipeItemLayout> swipeLayouts = new ArrayList<>();

    public MessageListAdapter(Activity activity, MessageListListener callBack) {
        super(activity);
        this.listener = callBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * onCreateViewHolder ignores viewType, so every row uses item_fragment_message_change.
     */
    public MessageViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_message_change, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final MessageViewHolder holder = (MessageViewHolder) viewHolder;
        final List<GetMessageListObj> list = mList.get(position);
        // Each group must be non-empty, or list.get(size - 1) throws IndexOutOfBoundsException.
        // updateMessageList never inserts an empty group.
        final int size = list.size();
        final GetMessageListObj obj = list.get(size - 1);
        final int type = obj.getMessageType();

        // Types other than 2, 4, 7, 10, 17 and 18 leave the icon, background and title as the
        // recycled holder had them.
        switch (type) {
            case 2: {
                holder.iconBg.setImageResource(R.drawable.zhangxun_dj);
                holder.iconBg.setBackgroundResource(R.drawable.circle_bg_green);
                holder.titleText.setText(R.string.message_dj_title);
                break;
            }
            case 4: {
                holder.iconBg.setImageResource(R.drawable.zhangxun_issue);
                holder.iconBg.setBackgroundResource(R.drawable.circle_bg_red_l);
                holder.titleText.setText(R.string.message_issue_title);
                break;
            }
            case 7: {
                holder.iconBg.setImageResource(R.drawable.zhangxun_alarm);
                holder.iconBg.setBackgroundResource(R.drawable.circle_bg_red);
                holder.titleText.setText(R.string.message_alarm_title);
                break;
            }
            case 10: {
                holder.iconBg.setImageResource(R.drawable.zhangxun_task);
                holder.iconBg.setBackgroundResource(R.drawable.circle_bg_orange);
                holder.titleText.setText(R.string.message_task_title);
                break;
            }
            case 17: {
                holder.iconBg.setImageResource(R.drawable.zhangxun_handover);
                holder.iconBg.setBackgroundResource(R.drawable.circle_bg_yellow);
                holder.titleText.setText(R.string.btn_manage_jiaojieben);
                break;
            }
            case 18: {
                holder.iconBg.setImageResource(R.drawable.zhangxun_live);
                holder.iconBg.setBackgroundResource(R.drawable.circle_bg_orange);
                holder.titleText.setText(R.string.btn_manage_live);
                break;
            }
            default: {
                break;
            }
        }

        // Everything from the first dot onward is dropped, so "10:15:30.250" becomes "10:15:30".
        String time = DateUtils.formatTime(obj.getCreateTime());
        if (time.contains(".")) {
            time = time.split("\\.")[0];
        }
        holder.timeText.setText(time);

        holder.msgText.setText(obj.getContent());

        holder.numBadge.setBackgroundColor(mActivity.getResources().getColor(R.color.message_red_h));
        // For types 2, 4, 7 and 17 the badge shows size - 1 and hides for a single message, so
        // three messages show 2. Other types count every message, so one message shows 1.
        if (type == 2 || type == 4 || type == 7 || type == 17) {
            holder.numBadge.setNotifiText(size > 1 ? size - 1 : 0);
            holder.numBadge.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
        } else {
            holder.numBadge.setNotifiText(size > 0 ? size : 0);
            holder.numBadge.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        }

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While any row is open, the first tap only closes rows; navigation happens on a
                // later tap, once swipeLayouts is empty.
                if (CollectionUtils.isEmpty(swipeLayouts)) {
                    switch (type) {
                        case 2: {
                            mActivity.startActivity(new Intent(mActivity, CheckCenterActivity.class));
                            break;
                        }
                        case 4: {
                            mActivity.startActivity(new Intent(mActivity, CheckProblemActivity.class));
                            break;
                        }
                        case 7: {
                            mActivity.startActivity(new Intent(mActivity, AlarmListActivity.class));
                            break;
                        }
                        case 10: {
                            mActivity.startActivity(new Intent(mActivity, HandCaptureActivity.class));
                            break;
                        }
                        // getId() is dereferenced in the check below, so a null id throws
                        // NullPointerException.
                        case 17: {
                            //id 为 "-1" 时进入网页页面，否则进入交接本列表
                            if (obj.getId().equals("-1")) {
                                Intent intentHandOver = new Intent(mActivity, UpLoadWebActivity.class);
                                intentHandOver.putExtra("WEBVIEW_TYPE", 2);
                                mActivity.startActivity(intentHandOver);
                            } else {
                                mActivity.startActivity(new Intent(mActivity, HandOverActivity.class));
                            }
                            break;
                        }
                        case 18: {
                            mActivity.startActivity(new Intent(mActivity, TrainActivity.class));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                } else {
                    closeAllSwipes();
                }
            }
        });

        holder.swipeLayout.setDelegate(new SwipeItemLayout.SwipeItemLayoutDelegate() {
            @Override
            public void onSwipeItemLayoutStartOpen(SwipeItemLayout swipeItemLayout) {

            }

            @Override
            public void onSwipeItemLayoutOpened(SwipeItemLayout swipeItemLayout) {
                // The delete button plays a Tada animation lasting 500 ms, starting 100 ms after
                // the row opens.
                AnimationHelper.with(AnimationType.Tada)
                        .duration(500L)
                        .delay(100L)
                        .playOn(swipeItemLayout.findViewById(R.id.item_message_delete));

                // Rows opened earlier are closed and the list cleared before this row is added.
                // This row is not yet in the list, so it stays open as the only entry.
                closeAllSwipes();
                swipeLayouts.add(swipeItemLayout);
            }

            @Override
            public void onSwipeItemLayoutClosed(SwipeItemLayout swipeItemLayout) {
                // Removing a row that closeAllSwipes already cleared does nothing.
                swipeLayouts.remove(swipeItemLayout);
            }
        });

        holder.contentLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN consumes the touch before the view handles it, so
                // the tap that closes open rows does not also trigger the content click.
                boolean result = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (!CollectionUtils.isEmpty(swipeLayouts)) {
                            closeAllSwipes();
                            result = true;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return result;
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllSwipes();
                // The group at the holder's current position is removed from mList, and only then
                // is the listener notified.
                mList.remove(holder.getAdapterPosition());
                notifyItemRemoved(holder.getAdapterPosition());
                if (listener != null) {
                    listener.onMessageDeleted();
                }
            }
        });
    }

    /**
     * Calls closeWithAnim on each recorded row, then clears the list; an empty list returns at
     * once.
     */
    public void closeAllSwipes() {

        int count = swipeLayouts.size();
        if (count == 0) {
            return;
        }

        for (SwipeItemLayout swipe : swipeLayouts) {
            swipe.closeWithAnim();
        }

        swipeLayouts.clear();
    }

    private class MessageViewHolder extends RecyclerView.ViewHolder {
        SwipeItemLayout swipeLayout;
        LinearLayout contentLayout;

        ImageView iconBg;
        TextView titleText;
        TextView timeText;
        TextView msgText;
        CircleTextView numBadge;

        TextView deleteButton;

        MessageViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeItemLayout) itemView.findViewById(R.id.item_message_swipe_layout);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.item_message_layout);
            iconBg = (ImageView) itemView.findViewById(R.id.item_message_icon_bg);
            titleText = (TextView) itemView.findViewById(R.id.item_message_title);
            timeText = (TextView) itemView.findViewById(R.id.item_message_time);
            msgText = (TextView) itemView.findViewById(R.id.item_message_msg);
            numBadge = (CircleTextView) itemView.findViewById(R.id.item_message_num);

            deleteButton = (TextView) itemView.findViewById(R.id.item_message_delete);
        }
    }

    /**
     * The existing group is found by the type of its first message. An empty or null list removes
     * that group if present. A non-empty list replaces it and moves it to position 0, or inserts
     * it there if none existed. Example: [A, B, C] with a new group for B's type gives [B', A, C]
     * and notifyItemMoved(1, 0).
     */
    public void updateMessageList(List<GetMessageListObj> list, int messageType) {
        int position = findMessageGroupIndex(messageType);
        if (CollectionUtils.isEmpty(list)) {
            //清除旧的
            if (position > -1) {
                mList.remove(position);
                notifyDataSetChanged();
            }
        } else {
            //清除旧的
            if (position > -1) {
                mList.remove(position);
                mList.add(0, list);
                notifyItemMoved(position, 0);
                // Every row is rebound, because the moved group has new content and the rows above
                // it shifted down.
                notifyItemRangeChanged(0, getItemCount());
            } else {
                mList.add(0, list);
                notifyItemInserted(0);
                // Rows from 1 onward are rebound because the insert shifted them down by one.
                notifyItemRangeChanged(1, getItemCount());
            }
        }

    }

    /**
     * Returns the index of the first non-empty group whose first message has this type, or -1 if
     * there is none. Empty groups are skipped.
     */
    private int findMessageGroupIndex(int type) {
        int position = -1;
        for (int i = 0; i < mList.size(); i++) {
            List<GetMessageListObj> list = mList.get(i);
            if (!CollectionUtils.isEmpty(list)) {
                if (type == list.get(0).getMessageType()) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }
}
