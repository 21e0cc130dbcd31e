/*
 * Binds each CourseInfor to a list_item_livelist row, reusing the recycled convertView when one is
 * passed in and inflating a new row otherwise. Each bind loads the picture and sets the title and
 * speaker. It then resets the member text and time text to defaults before the status switch fills
 * in whichever of them applies, so a recycled row never keeps text from a previous course.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.ViewHolderUtils;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.CourseInfor;

/**
 * 视频直播类别列表适配器
 */
public class CourseLiveAdapter extends BaseListAdapter<CourseInfor> {


    public CourseLiveAdapter(Activity activity) {
        super(activity);
    }

    public CourseLiveAdapter(Activity activity, Handler mHandler) {
        super(activity, mHandler);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // The item is read before any view work, so position must be inside getItems() or get
        // throws.
        final CourseInfor mCourseInfor = getItems().get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.list_item_livelist, parent, false);

        }

        // The child views are looked up on every bind, whether the row was just inflated or
        // recycled.
        ImageView livePic = (ImageView) ViewHolderUtils.get(convertView, R.id.list_item_livelist_livepic);
        TextView liveTitle = (TextView) ViewHolderUtils.get(convertView, R.id.list_item_livelist_livetitle);
        TextView liveSpeaker = (TextView) ViewHolderUtils.get(convertView, R.id.list_item_livelist_livespeaker);
        ImageView liveState = (ImageView) ViewHolderUtils.get(convertView, R.id.list_item_livelist_livestate);
        TextView liveMembers = (TextView) ViewHolderUtils.get(convertView, R.id.list_item_livelist_livemembers);
        TextView liveTime = (TextView) ViewHolderUtils.get(convertView, R.id.list_item_livelist_livetime);

        // The path is handed to ImageLoader as it is, with no empty or null check here.
        ImageLoader.loadImage(activity, mCourseInfor.getPath(), livePic);


        // An empty title or speaker clears the view's text. A non-empty title is
        // trimmed.
        if (!TextUtils.isEmpty(mCourseInfor.getTitle())) {
            liveTitle.setText(mCourseInfor.getTitle().trim());
        } else {
            liveTitle.setText("");
        }
        if (!TextUtils.isEmpty(mCourseInfor.getSpeaker())) {
            liveSpeaker.setText(mCourseInfor.getSpeaker());
        } else {
            liveSpeaker.setText("");
        }

        //Default status of live
        liveMembers.setText(activity.getString(R.string.none_people_watching));
        //Default time to live
        liveTime.setText(" ");
        // Status picks the state icon. Status 0 shows the start time with its "T" separator
        // replaced by a space. Statuses 1 and 2 replace the default member text with the view
        // count followed by different suffix strings. Any other status keeps both defaults and
        // leaves the state image as the recycled row had it.
        switch (mCourseInfor.getStatus()) {
            case 0:
                liveState.setImageResource(R.drawable.zsxy_wks);
                if (!TextUtils.isEmpty(mCourseInfor.getStartTime())) {
                    String startTime = mCourseInfor.getStartTime().replace("T", " ");
                    liveTime.setText(startTime);
                }
                break;
            case 1:
                liveState.setImageResource(R.drawable.zsxy_zb);
                // A null view count keeps the default text; a count of 12 gives "12" directly
                // followed by the resource string.
                if (mCourseInfor.getViewCount() != null) {
                    String membersText = mCourseInfor.getViewCount() + activity.getString(R.string.people_watching);
                    liveMembers.setText(membersText);
                }
                break;
            case 2:
                liveState.setImageResource(R.drawable.zsxy_yjs);
                if (mCourseInfor.getViewCount() != null) {
                    String membersText = mCourseInfor.getViewCount() + activity.getString(R.string.people_have_to_see);
                    liveMembers.setText(membersText);
                }
                break;
        }
        return convertView;
    }


}
