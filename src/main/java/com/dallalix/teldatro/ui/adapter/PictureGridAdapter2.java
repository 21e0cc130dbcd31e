/*
 * Shows a grid of pictures from a list of path strings and opens a full-screen pager at the tapped
 * picture. setPaths stores the given list itself and does not refresh the grid, so callers notify
 * the adapter afterwards. The tap wraps every path, not only the tapped one, so the pager can page
 * through all pictures, starting at the tapped position.
 */
package com.dallalix.teldatro.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.ShakeCheckEntity;
import com.dallalix.teldatro.ui.PicModifyPagerActivity;
import com.teldatro.framework.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格适配器，点击图片进入大图浏览
 */
public class PictureGridAdapter2 extends BaseAdapter {


    private Context context;
    private List<String> paths = new ArrayList<>();

    public PictureGridAdapter2(Context context) {
        this.context = context;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> list) {
        this.paths = list;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position itself and getItemId always returns 0; neither is used for
        // lookups in this adapter.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        PictureViewHolder holder;
        if (view == null) {
            holder = new PictureViewHolder();
            view = View.inflate(context, R.layout.grid_item_picture, null);
            holder.imageView = (ImageView) view.findViewById(R.id.pic);
            view.setTag(holder);
        } else {
            holder = (PictureViewHolder) view.getTag();
        }


        if (!CollectionUtils.isEmpty(paths)) {
            // Empty paths load nothing, so the cell's image is cleared instead.
            if (!TextUtils.isEmpty(paths.get(position))){
                ImageLoader.loadImage(context, paths.get(position), holder.imageView);
            } else {
                holder.imageView.setImageDrawable(null);
            }
        }



        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each path becomes a ShakeCheckEntity named ProblemOperate, in grid order, so
                // each list index matches its grid position.
                List<ShakeCheckEntity> mPictureList = new ArrayList<>();
                if (!CollectionUtils.isEmpty(paths)) {
                    for (String path : paths) {
                        ShakeCheckEntity shakeCheckEntity = new ShakeCheckEntity();
                        shakeCheckEntity.setUrl(path);
                        shakeCheckEntity.setName("ProblemOperate");
                        mPictureList.add(shakeCheckEntity);
                    }

                    Bundle args = new Bundle();
                    // INTENT_FROM tells the pager which screen opened it, INTENT_IMAGE_POS gives
                    // the first page, and INTENT_IMAGE_TAG carries the ArrayList as a
                    // Serializable.
                    args.putString("INTENT_FROM", "INTENT_FROM_PROBLEAM_OPERATE");
                    args.putInt("INTENT_IMAGE_POS", position);
                    args.putSerializable("INTENT_IMAGE_TAG", (Serializable) mPictureList);
                    Intent intent = new Intent(context, PicModifyPagerActivity.class);
                    intent.putExtras(args);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    class PictureViewHolder {
        protected ImageView imageView;
    }

}
