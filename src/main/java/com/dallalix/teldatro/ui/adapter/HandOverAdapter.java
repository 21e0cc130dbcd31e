/*
 * Lists handover entries. Each row shows the author, a formatted creation time, a message text,
 * and either the user's picture or a coloured badge with the short name. A tap opens
 * UpLoadWebActivity for that entry with request code 200, so the result returns to the hosting
 * activity's onActivityResult. The badge colour comes from the last digit of the user id via
 * BackgroundColor.colorForCode.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.BackgroundColor;
import com.dallalix.teldatro.color.DateUtils;
import com.dallalix.teldatro.color.StringUtils;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.result.HandOverResult;
import com.dallalix.teldatro.ui.UpLoadWebActivity;
import com.dallalix.teldatro.widgets.CircleTextView;

public class HandOverAdapter extends BaseRecyclerAdapter<HandOverResult> {

    public HandOverAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hand_over, parent, false);
        return new HandOverViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HandOverViewHolder viewHolder = (HandOverViewHolder) holder;
        final HandOverResult result = mList.get(position);

        viewHolder.titleText.setText(result.getUserName());

        // A "T" between date and time is swapped for a space before DateUtils.formatTime. A null
        // time is passed through unchanged.
        String time = result.getCreateTime();
        if (time != null && time.contains("T")) {
            time = time.replace("T", " ");
        }
        viewHolder.timeText.setText(DateUtils.formatTime(time));
        viewHolder.msgText.setText(getDisplayContent(result));

        // Both visibilities are set in each branch, so a recycled row never shows the picture and
        // the badge together.
        if (!StringUtils.isEmpty(result.getUserPicture())) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.iconNo.setVisibility(View.GONE);
            ImageLoader.loadImage(mActivity, result.getUserPicture(), R.drawable.videopark_face, viewHolder.icon);
        } else {
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.iconNo.setVisibility(View.VISIBLE);
            viewHolder.iconNo.setText(result.getUserShortName());
            // Color.parseColor throws IllegalArgumentException if colorForCode returns a string it
            // cannot parse.
            viewHolder.iconNo.setBackgroundColor(Color.parseColor(getAvatarColor(result.getUserId())));
        }

        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // result is captured at bind time, so the id sent is the entry this row was bound
                // to. Source and webview type are both fixed at 2.
                Intent intentHandOver = new Intent(mActivity, UpLoadWebActivity.class);
                intentHandOver.putExtra("INTENT_ID_TAG", result.getId());
                intentHandOver.putExtra("INTENT_SOURCE_TAG", 2);
                intentHandOver.putExtra("WEBVIEW_TYPE", 2);
                mActivity.startActivityForResult(intentHandOver, 200);
            }
        });
    }

    /**
     * Only the last character of userId picks the colour: "1027" gives colorForCode(7), and an
     * empty id uses -1. That character must be a digit, or Integer.parseInt throws
     * NumberFormatException.
     */
    private String getAvatarColor(String userId) {
        if (StringUtils.isEmpty(userId)) {
            return BackgroundColor.colorForCode(-1);
        } else {
            return BackgroundColor.colorForCode(Integer.parseInt(userId.substring(userId.length() - 1)));
        }
    }

    /**
     * Only type 1 differs: it prefers the description and falls back to content when the
     * description is empty. Type 0 and every other type show content.
     */
    private String getDisplayContent(HandOverResult result) {
        String content;
        switch (result.getType()) {
            case 0: {
                content = result.getContent();
                break;
            }
            case 1: {
                content = StringUtils.isEmpty(result.getDescription()) ? result.getContent() : result.getDescription();
                break;
            }
            default: {
                content = result.getContent();
                break;
            }
        }
        return content;
    }

    private class HandOverViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        AppCompatImageView icon;
        CircleTextView iconNo;
        TextView titleText;
        TextView timeText;
        TextView msgText;

        HandOverViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.item_hand_over_layout);
            icon = (AppCompatImageView) itemView.findViewById(R.id.item_hand_over_icon);
            iconNo = (CircleTextView) itemView.findViewById(R.id.item_hand_over_icon_no);
            titleText = (TextView) itemView.findViewById(R.id.item_hand_over_title);
            timeText = (TextView) itemView.findViewById(R.id.item_hand_over_time);
            msgText = (TextView) itemView.findViewById(R.id.item_hand_over_msg);
        }
    }
}
