/*
 * Shows each member as a circular avatar, loaded with Glide from the member's avatar value, next
 * to the member's name.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.ViewHolderUtils;
import com.dallalix.teldatro.tencentlive.model.MemberInfo;
import com.mikhaellopez.circularimageview.CircularImageView;

/**
 * 成员列表Adapter
 */

public class MemberAdapter extends BaseListAdapter<MemberInfo> {

    public MemberAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberInfo memberInfo = (MemberInfo) getItems().get(position);
        if (convertView == null) {
            // Inflating against the parent without attaching it gives the row layout parameters
            // from the list; when the list supplies a view, that view is reused.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_dialog_all_memberlist, parent, false);
        }
        CircularImageView memPic = (CircularImageView) ViewHolderUtils.get(convertView, R.id.item_dialog_all_memberlist_avatar);
        TextView memName = (TextView) ViewHolderUtils.get(convertView, R.id.item_dialog_all_memberlist_name);
        Glide.with(activity).load(memberInfo.getAvatar()).into(memPic);
        memName.setText(memberInfo.getName());
        return convertView;
    }
}
