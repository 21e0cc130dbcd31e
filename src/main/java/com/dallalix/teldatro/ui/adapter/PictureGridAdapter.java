package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.Pictures;
import com.teldatro.framework.stickyheaders.grid.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture center grid. Pictures of one day share a section (Pictures.getSection) and sit under a
 * header showing that day.
 */
public class PictureGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Activity activity;
    private List<Pictures> items = new ArrayList<Pictures>();

    public PictureGridAdapter(Activity activity) {
        this.activity = activity;
    }

    public List<Pictures> getItems() {
        return items;
    }

    /**
     * Appends the pictures after the ones already shown and tells the view.
     */
    public void addItems(List<Pictures> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Load-more hands over one page at a time, so the page is added to the pictures already
     * shown rather than replacing them.
     */
    public void setItems(List<Pictures> list) {
        addItems(list);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.pictures_center_grid_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.pictures_center_grid_item_image);
            // square cells of the thumbnail size
            int size = activity.getResources().getDimensionPixelSize(R.dimen.image_center_thumbsize);
            holder.imageView.getLayoutParams().height = size;
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        Pictures picture = items.get(position);
        // The thumbnail is shown when the server gave one, otherwise the photo itself.
        String url = TextUtils.isEmpty(picture.getThumbnailUrl()) ? picture.getPhotoUrl() : picture.getThumbnailUrl();
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadImage(activity, url, holder.imageView);
        } else {
            holder.imageView.setImageDrawable(null);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return items.get(position).getSection();
    }

    /**
     * The header reads the day, the first 10 characters of createTime (yyyy-MM-dd).
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView headerView = (TextView) convertView;
        if (headerView == null) {
            headerView = new TextView(activity);
            int padding = activity.getResources().getDimensionPixelSize(R.dimen.image_center_padding);
            headerView.setPadding(padding, padding, padding, padding);
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            headerView.setTextColor(activity.getResources().getColor(R.color.main_text_black_color));
            headerView.setBackgroundResource(R.color.main_bg_color);
        }
        String time = items.get(position).getCreateTime();
        headerView.setText(time != null && time.length() >= 10 ? time.substring(0, 10) : time);
        return headerView;
    }

    class GridViewHolder {
        ImageView imageView;
    }
}
