/*
 * Lists nearby points of interest for choosing a sign-in address, showing each title and a full
 * address, with a marker image on the selected row. selectedPosition starts at -1, which means no
 * selection. setSelectedPosition does not redraw, so callers notify the adapter after changing it.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.dallalix.teldatro.R;
import com.teldatro.framework.util.CollectionUtils;

import java.util.List;

public class SignAddressAdapter extends BaseListAdapter<PoiItem> {
    private List<PoiItem> poiItems;
    private int selectedPosition = -1;
    private ImageView selectedImage;

    public SignAddressAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiItem mPoiItem;
        SignAddressViewHolder view;
        // The list is read again on each bind, so it always matches the items held by the base
        // adapter.
        poiItems = getItems();
        if (convertView == null) {
            view = new SignAddressViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.list_item_sign_address, null);
            view.image = (ImageView) convertView.findViewById(R.id.iv_image);
            view.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            view.addressText = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(view);
        } else {
            view = (SignAddressViewHolder) convertView.getTag();
        }
        if (!CollectionUtils.isEmpty(poiItems)) {
            mPoiItem = poiItems.get(position);
            view.nameText.setText(mPoiItem.getTitle());
            // The address is the province, city, AdName and snippet joined with no separator.
            String address = mPoiItem.getProvinceName() + mPoiItem.getCityName() + mPoiItem.getAdName() + mPoiItem.getSnippet();
            view.addressText.setText(address);

            // Before the marker shows on the selected row, the marker remembered from the last
            // selection is hidden. For example, with selection 2, binding row 2 hides the old
            // marker and records row 2's image as the new one.
            if (selectedPosition == position) {
                hideSelectedImage();
                view.image.setVisibility(View.VISIBLE);
                selectedImage = view.image;
            } else {
                view.image.setVisibility(View.GONE);
            }
        }

        return convertView;
    }


    public void hideSelectedImage() {
        if (selectedImage != null) {
            selectedImage.setVisibility(View.GONE);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    class SignAddressViewHolder {
        TextView nameText, addressText;
        ImageView image;


    }

}
