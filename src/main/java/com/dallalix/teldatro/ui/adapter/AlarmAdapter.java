/*
 * Binds alarm records to swipeable list rows that show department, time, picture, alert type and
 * handled status, and wires each row's taps and swipes. Unhandled alarms can be swiped open to
 * reveal a delete action. A tap on that action goes to the owner's Handler as a message that
 * carries the row position. openedItems is shared by all rows, so opening one row closes the
 * others. While any row is open, a tap or touch-down only closes it; a plain tap with nothing open
 * shows the alarm's detail screen by id.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.AlarmInfor;
import com.dallalix.teldatro.ui.AlarmInforActivity;
import com.dallalix.teldatro.widgets.SwipeItemLayout;
import com.teldatro.framework.animation.AnimationHelper;
import com.teldatro.framework.animation.AnimationType;
import com.teldatro.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 警报Adapter
 */

public class AlarmAdapter extends BaseListAdapter<AlarmInfor> {

    /**
     * Swipe rows that are currently open. Each add comes right after closeOpenedItems, so after an
     * open it holds only that row, and the close delegate removes rows again.
     */
    private List<SwipeItemLayout> openedItems = new ArrayList<>();

    public AlarmAdapter(Activity activity, Handler mHandler) {
        super(activity, mHandler);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlarmViewHolder view;
        final AlarmInfor alarmInfor = (AlarmInfor) items.get(position);
        if (convertView == null) {
            view = new AlarmViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.alarm_list_item, null);
            view.swipeLayout = (SwipeItemLayout) convertView.findViewById(R.id.swipe);
            view.container = (LinearLayout) convertView.findViewById(R.id.list_item_alarm_container);
            view.image = (ImageView) convertView.findViewById(R.id.list_item_alarm_image);
            view.titleText = (TextView) convertView.findViewById(R.id.list_item_alarm_title);
            view.categoryText = (TextView) convertView.findViewById(R.id.list_item_alarm_category_name);
            view.dataText = (TextView) convertView.findViewById(R.id.list_item_alarm_data);
            view.statusText = (TextView) convertView.findViewById(R.id.list_item_alarm_status);
            view.deleteText = (TextView) convertView.findViewById(R.id.delete);
            // The placeholder is set only when the row is first inflated, not when a row is
            // reused.
            view.image.setImageResource(R.drawable.nopicture);
            convertView.setTag(view);
        } else {
            view = (AlarmViewHolder) convertView.getTag();
        }

        // A recycled row may have been left open by its previous item, so it is reset to closed
        // before binding.
        view.swipeLayout.close();

        // A null entry still returns a row, but all text and status binding below is skipped.
        if (alarmInfor != null) {
            view.titleText.setText(alarmInfor.getDepName());
            view.dataText.setText(alarmInfor.getCreateTimeStr());
            // 加载图片
            ImageLoader.loadImage(activity, alarmInfor.getPicUrl(), view.image);
            switch (alarmInfor.getAlertType()) {
                // 离线
                case 1:
                    view.categoryText.setText(activity.getString(R.string.alarm_type_offline));
                    break;
                // 在线
                case 2:
                    view.categoryText.setText(activity.getString(R.string.alarm_type_online));
                    break;
                // 移动
                case 3:
                    view.categoryText.setText(activity.getString(R.string.alarm_type_move));
                    break;
                case 4:
                    view.categoryText.setText(activity.getString(R.string.alarm_type_channel));
                    break;
                // 空隙
                case 5:
                    view.categoryText.setText(activity.getString(R.string.alarm_type_vacancy));
                    break;


            }
            // An isHandled of 1 marks the alarm as cleared: a light-blue status, and swiping is
            // disabled so the delete action can't be reached. Any other value shows as untreated
            // in red, with swiping allowed.
            if (alarmInfor.getIsHandled() == 1) {
                view.statusText.setText(activity.getString(R.string.already_eliminate_police));
                view.statusText.setTextColor(activity.getResources().getColor(R.color.lite_blue));
                view.swipeLayout.setSwipeAble(false);
            } else {
                view.statusText.setText(activity.getString(R.string.untreated));
                view.swipeLayout.setSwipeAble(true);
                view.statusText.setTextColor(activity.getResources().getColor(R.color.red));
            }
        }

        view.swipeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // While any row is open, the tap only closes it, so dismissing a swipe doesn't
                // also open the detail screen.
                if (hasOpenedItems()) {
                    closeOpenedItems();
                } else {
                    Intent intent = new Intent(activity, AlarmInforActivity.class);
                    List<AlarmInfor> alarmInfors = (List<AlarmInfor>) getItems();
                    // The alarm is looked up again by the captured position at click time, and
                    // only its id is passed, as the alarmId extra.
                    intent.putExtra("alarmId", alarmInfors.get(position).getId());
                    activity.startActivity(intent);
                }
            }
        });
        view.swipeLayout.setDelegate(new SwipeItemLayout.SwipeItemLayoutDelegate() {
            @Override
            public void onSwipeItemLayoutOpened(SwipeItemLayout swipeItemLayout) {
                // Animates the revealed delete view, then closes every other open row before
                // recording this one.
                AnimationHelper.with(AnimationType.Tada).duration(500L).delay(100L).playOn(swipeItemLayout.findViewById(R.id.delete));
                closeOpenedItems();
                openedItems.add(swipeItemLayout);
            }

            @Override
            public void onSwipeItemLayoutClosed(SwipeItemLayout swipeItemLayout) {
                openedItems.remove(swipeItemLayout);
            }

            // Closing the others as soon as a drag starts keeps two rows from being open together
            // during the swipe.
            @Override
            public void onSwipeItemLayoutStartOpen(SwipeItemLayout swipeItemLayout) {
                closeOpenedItems();
            }
        });
        view.container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is checked. If a row is open, the open rows are closed and true
                // consumes the touch, so the container's own handling doesn't see it; otherwise
                // false lets normal handling go on.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!CollectionUtils.isEmpty(openedItems)) {
                            closeOpenedItems();
                            return true;
                        }
                }
                return false;
            }
        });
        view.deleteText.setOnClickListener(new View.OnClickListener() {//删除事件
            @Override
            public void onClick(View v) {
                // A message with what set to 1 and arg1 set to the row position is the delete
                // request; the Handler passed to the constructor decides what to remove.
                Message message = new Message();
                message.what = 1;
                message.arg1 = position;
                AlarmAdapter.this.handler.sendMessage(message);
            }
        });
        return convertView;
    }

    /**
     * Animates every open row closed and then empties the list; when nothing is open, it does
     * nothing.
     */
    public void closeOpenedItems() {
        if (openedItems.size() != 0) {
            for (SwipeItemLayout sil : openedItems) {
                sil.closeWithAnim();
            }
            openedItems.clear();
        }
    }

    public boolean hasOpenedItems() {
        return openedItems.size() != 0;

    }

    class AlarmViewHolder {
        SwipeItemLayout swipeLayout;
        LinearLayout container;
        ImageView image;
        TextView titleText, categoryText, dataText, statusText, deleteText;

    }

}
