/*
 * Shows a grid of capture scenes, each cell in one of four states: complete, awaiting a photo,
 * showing a progress ring, or failed. The state follows from getIsComplete, whether getImageUrl is
 * null, and getProgress, where -1 marks failure. Taps go out through OnCaptureActionListener: the
 * camera area asks for a photo, and the failed label asks for a retry with the stored image path.
 * onBindViewHolder never changes the scenes themselves, so callers update them and notify the
 * adapter to redraw.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.result.obj.HandCaptureScenes;
import com.dallalix.teldatro.widgets.RatioImageView;
import com.teldatro.framework.progressbar.DonutProgress;
import com.teldatro.framework.util.KeyboardUtils;

public class HandCaptureAdapter2 extends BaseRecyclerAdapter<HandCaptureScenes> {

    /**
     * Positions passed here come from getAdapterPosition at tap time, so they track items that
     * moved after the cell was bound.
     */
    public interface OnCaptureActionListener {
        /**
         * 拍照按钮点击
         */
        void onCameraClick(int position);

        /**
         * 重试按钮点击
         */
        void onRetryClick(int position, String path);
    }

    /**
     * Stays null when the one-argument constructor is used; both click handlers then do nothing.
     */
    private OnCaptureActionListener listener;

    public HandCaptureAdapter2(Activity activity) {
        super(activity);
    }

    public HandCaptureAdapter2(Activity activity, OnCaptureActionListener callBack) {
        super(activity);
        this.listener = callBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_hand_capture, parent, false);
        return new HandCaptureViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HandCaptureViewHolder viewHolder = (HandCaptureViewHolder) holder;
        final HandCaptureScenes scenes = mList.get(position);
        // A null scene leaves the recycled holder's views exactly as its last bind set them.
        if (scenes != null) {
            viewHolder.nameText.setText(scenes.getSceneName());

            // Completed cells hide every other indicator and drop both click listeners, so a
            // recycled cell that was clickable stops reacting.
            if (scenes.getIsComplete() == 1) {
                viewHolder.cameraLayout.setVisibility(View.GONE);
                viewHolder.completeView.setVisibility(View.VISIBLE);
                viewHolder.progress.setVisibility(View.GONE);
                viewHolder.failedView.setVisibility(View.GONE);
                viewHolder.cameraLayout.setOnClickListener(null);
                viewHolder.failedView.setOnClickListener(null);
            } else {
                viewHolder.completeView.setVisibility(View.GONE);
                // Once an image URL is set, the camera area is hidden and that image is loaded,
                // with either the progress ring or the failed label shown over it.
                if (scenes.getImageUrl() != null) {
                    viewHolder.cameraLayout.setVisibility(View.GONE);
                    ImageLoader.loadImage(mActivity, scenes.getImageUrl(), viewHolder.image);

                    // -1 shows the failed label and hides the ring. Any other value, for example
                    // 45, is passed to the ring unchanged.
                    switch (scenes.getProgress()) {
                        case -1: {
                            viewHolder.progress.setVisibility(View.GONE);
                            viewHolder.failedView.setVisibility(View.VISIBLE);
                            break;
                        }
                        default: {
                            viewHolder.progress.setVisibility(View.VISIBLE);
                            viewHolder.progress.setProgress(scenes.getProgress());
                            viewHolder.failedView.setVisibility(View.GONE);
                            break;
                        }
                    }
                } else {
                    viewHolder.cameraLayout.setVisibility(View.VISIBLE);
                    viewHolder.progress.setVisibility(View.GONE);
                    viewHolder.failedView.setVisibility(View.GONE);
                }

                // Listeners are attached for every incomplete scene, including ones whose camera
                // area is currently GONE and so cannot receive taps.
                viewHolder.cameraLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCameraClick(viewHolder.getAdapterPosition());
                        }
                    }
                });

                viewHolder.failedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Taps within 600 ms of the previous one are ignored. The scene is
                        // re-checked at tap time, so retry fires only while it still has a URL and
                        // progress -1. The label is hidden at once so it cannot be tapped again
                        // before the next bind.
                        if (!KeyboardUtils.isFastDoubleClick(600L) && listener != null) {
                            if (scenes.getImageUrl() != null && scenes.getProgress() == -1) {
                                viewHolder.failedView.setVisibility(View.GONE);
                                listener.onRetryClick(viewHolder.getAdapterPosition(), scenes.getImageUrl());
                            }
                        }

                    }
                });
            }
        }
    }

    private class HandCaptureViewHolder extends RecyclerView.ViewHolder {
        RatioImageView image;
        TextView completeView;
        TextView failedView;
        LinearLayout cameraLayout;
        TextView nameText;
        DonutProgress progress;

        HandCaptureViewHolder(View itemView) {
            super(itemView);
            image = (RatioImageView) itemView.findViewById(R.id.item_grid_hand_task_image);
            image.setOriginalSize(50, 50);
            completeView = (TextView) itemView.findViewById(R.id.item_grid_hand_task_complete);
            failedView = (TextView) itemView.findViewById(R.id.item_grid_hand_task_failed);
            cameraLayout = (LinearLayout) itemView.findViewById(R.id.item_grid_hand_task_camera);
            nameText = (TextView) itemView.findViewById(R.id.item_grid_hand_task_name);
            progress = (DonutProgress) itemView.findViewById(R.id.item_grid_hand_task_progress);
            // Both text sizes use the small_text dimension. Both stroke widths are set to the same
            // value, so the finished and unfinished arcs have equal thickness.
            progress.setTextSize(mActivity.getResources().getDimension(R.dimen.small_text));
            progress.setFinishedStrokeWidth(16.0f);
            progress.setUnfinishedStrokeWidth(16.0f);
            progress.setInnerBottomTextSize(mActivity.getResources().getDimension(R.dimen.small_text));
        }
    }
}
