/*
 * Lists saved user accounts for a spinner popup, showing each user name with a delete icon. Taps
 * are not handled here. A tap on the name calls onItemClick, and a tap on the icon calls onDelete,
 * each on the callback with the row position. Both taps are ignored when no callback was given.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.db.UserPassWordData;
import com.dallalix.teldatro.widgets.UserSpinnerPopWindow;

public class UserSpinnerAdapter extends BaseListAdapter<UserPassWordData> {

    private UserSpinnerPopWindow.IUserSpinnerActionCallBack callback;

    public UserSpinnerAdapter(Activity activity, UserSpinnerPopWindow.IUserSpinnerActionCallBack callBack) {
        super(activity);
        this.callback = callBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserSpinnerViewHolder holder;
        if (convertView == null) {
            holder = new UserSpinnerViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_user_spinner, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_user_spinner_name);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_user_spinner_delete);
            convertView.setTag(holder);
        } else {
            holder = (UserSpinnerViewHolder) convertView.getTag();
        }
        // Listeners are set again on every bind, so a recycled row reports its current position,
        // not the position it was created for.
        UserPassWordData obj = items.get(position);
        holder.nameText.setText(obj.getUser());

        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, a tap on the name does nothing.
                if (callback != null) {
                    callback.onItemClick(position);
                }
            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDelete(position);
                }

            }
        });
        return convertView;
    }

    class UserSpinnerViewHolder {
        TextView nameText;
        ImageView deleteIcon;
    }

}
