/*
 * Binds capture tasks to RecyclerView cards that show department, creation time and scene
 * progress, using the list and Activity kept by the base adapter. Tapping a card opens the task
 * screen for a result. It passes the whole task object and animates the title view as a shared
 * element.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.DateUtils;
import com.dallalix.teldatro.result.HandCaptureResult;
import com.dallalix.teldatro.result.obj.HandCaptureScenes;
import com.dallalix.teldatro.ui.HandCaptureTaskActivity;

import java.util.List;

public class HandCaptureAdapter extends BaseRecyclerAdapter<HandCaptureResult> {

    public HandCaptureAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hand_capture, parent, false);
        HandCaptureViewHolder viewHolder = new HandCaptureViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HandCaptureViewHolder viewHolder = (HandCaptureViewHolder) holder;
        final HandCaptureResult result = mList.get(position);
        viewHolder.titleText.setText(result.getDeptName());
        // The time may use a T between its date and time parts; the T is replaced with a space
        // before DateUtils.format, and a null time is passed on unchanged.
        String time = result.getCreateTime();
        if (time != null) {
            if (time.contains("T")) {
                time = time.replace("T", " ");
            }
        }
        viewHolder.timeText.setText(DateUtils.format(time));
        // Progress reads completed over total scenes, so a task with 5 scenes, 2 of them with
        // isComplete 1, shows 2/5. getScenes must not return null here.
        viewHolder.progressText.setText(countCompleteScenes(result.getScenes()) + "/" + result.getScenes().size());
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, HandCaptureTaskActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("DATA", result);
                intent.putExtras(bundle);
                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity,
                        viewHolder.titleText, "picture");
                // Request code 200 lets the host Activity recognise this screen's result. The
                // shared-element name picture links the title view to the matching view in the
                // opened screen's transition.
                ActivityCompat.startActivityForResult(mActivity, intent, 200, optionsCompat.toBundle());
            }
        });
    }

    /**
     * Counts scenes whose isComplete is exactly 1; any other value counts as not done.
     */
    private int countCompleteScenes(List<HandCaptureScenes> list) {
        int num = 0;
        for (HandCaptureScenes scene : list) {
            if (scene.getIsComplete() == 1) {
                num++;
            }
        }
        return num;
    }

    private class HandCaptureViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView titleText, timeText, progressText;

        HandCaptureViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.item_hand_capture_layout);
            titleText = (TextView) itemView.findViewById(R.id.item_hand_capture_title);
            timeText = (TextView) itemView.findViewById(R.id.item_hand_capture_time);
            progressText = (TextView) itemView.findViewById(R.id.item_hand_capture_progress);
        }
    }
}
