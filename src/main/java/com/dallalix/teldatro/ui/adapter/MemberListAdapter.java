/*
 * Shows each member only as a face in a circular image within list_item_live_memberlist. Glide
 * loads the face URL, or the local my_face drawable when the URL is empty. Because it loads on
 * every bind, a recycled row's previous picture is always replaced.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.ViewHolderUtils;
import com.dallalix.teldatro.tencentlive.model.MemberInfo;
import com.mikhaellopez.circularimageview.CircularImageView;

public class MemberListAdapter extends BaseListAdapter<MemberInfo> {

    public MemberListAdapter(Activity activity) {
        super(activity);
    }

    public MemberListAdapter(Activity activity, Handler mHandler) {
        super(activity, mHandler);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        MemberInfo memberInfo = getItems().get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_live_memberlist, parent, false);

        }

        CircularImageView livePic = (CircularImageView) ViewHolderUtils.get(convertView, R.id.list_item_live_memberlist_faceurl);
        // Glide.with(activity) ties the request to the activity's lifecycle. The resource id is
        // boxed with Integer.valueOf so Glide loads it as a drawable resource.
        if(!TextUtils.isEmpty(memberInfo.getFaceUrl())){
            Glide.with(activity).load(memberInfo.getFaceUrl()).into(livePic);
        }else{
            Glide.with(activity).load(Integer.valueOf(R.drawable.my_face)).into(livePic);
        }

        return convertView;
    }


}
