/*
 * Shows a list of ShakeCheckEntity images in a swipeable pager, starting at the position given in
 * the launching intent, and offers saving the image, sending it to a problem report, and playback
 * for the images' devices. onCreate copies the intent extras into fields, initView wires the
 * buttons and the page listener, and initData installs the adapter and picks the title, sourceType
 * and button visibility from the from value. currentPosition is shared state: the page listener
 * updates it, and the download, share, play and event handlers all act on the image at that index.
 * photoViews holds the PhotoViews the adapter currently has alive, so a page change can reset
 * their zoom.
 */
package com.dallalix.teldatro.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.holder.ImagePosition;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.model.ShakeCheckEntity;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.HackyViewPager;
import com.dallalix.teldatro.widgets.StateView;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.photoview.PhotoView;
import com.teldatro.framework.util.FileUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.widgets.ActionSheet;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.umeng.a.c_2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PicModifyPagerActivity extends ToolbarActivity {
    /**
     * The INTENT_FROM_* constants are the values expected in the INTENT_FROM extra, and initData
     * switches on them.
     */
    public static final String INTENT_FROM_RANDOM_CHECK = "INTENT_FROM_RANDOM_CHECK";
    public static final String INTENT_FROM_SNAPSHOT = "INTENT_FROM_SNAPSHOT";
    public static final String INTENT_FROM_PICTURE_CENTER = "INTENT_FROM_PICTURE_CENTER";
    public static final String INTENT_FROM_PROBLEAM_OPERATE = "INTENT_FROM_PROBLEAM_OPERATE";
    public static final String INTENT_FROM = "INTENT_FROM";
    public static final String INTENT_IMAGE_TAG = "INTENT_IMAGE_TAG";
    public static final String INTENT_IMAGE_POS = "INTENT_IMAGE_POS";
    public static final String TAG = PicModifyPagerActivity.class.getSimpleName();

    @ViewInject(R.id.pic_modify_pager)
    private HackyViewPager viewPager;
    @ViewInject(R.id.pic_modify_download)
    private ImageButton downloadButton;           //下载
    @ViewInject(R.id.pic_modify_share)
    private ImageButton shareButton;           //分享
    @ViewInject(R.id.pic_modify_play)
    private ImageButton playButton;           //播放

    @ViewInject(R.id.pic_modify_bottom_container)
    private RelativeLayout bottomContainer;

    private String day;//日期
    private int currentPosition = 0;//当前位置
    /**
     * Sent as INTENT_SOURCE_TYPE when sharing; initData sets it to 2 for random check and 3 for
     * the other three sources, and an unmatched from leaves it at 3.
     */
    private int sourceType = 3;//图片来源类型
    /**
     * Overwritten by the INTENT_FROM extra whenever the intent has extras.
     */
    private String from = INTENT_FROM_RANDOM_CHECK;
    /**
     * Replaced by the serialized list from the INTENT_IMAGE_TAG extra; positions in the pager, the
     * title and openDeviceList all index into this list.
     */
    private List<ShakeCheckEntity> images = new ArrayList<>();
    private List<PhotoView> photoViews = new ArrayList<>();


    @Override
    public boolean showTitle() {
        return true;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pic_modify_pager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Extras are read before super.onCreate so that day, currentPosition, from and images are
        // already set when anything run by the base onCreate uses them.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            day = extras.getString("DAY");

            currentPosition = extras.getInt(INTENT_IMAGE_POS);
            from = extras.getString(INTENT_FROM);
            images = (List<ShakeCheckEntity>) extras.getSerializable(INTENT_IMAGE_TAG);


        }

        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive ImagePosition events; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {

        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Always saves the page currently shown, and nothing happens for an empty URL.
                String url = images.get(currentPosition).getUrl();
                if (!TextUtils.isEmpty(url)) {

                    ImageLoader.loadBitmap(PicModifyPagerActivity.this, url, new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (bitmap != null) {

                                // The loaded bitmap is written under a generated name with a png
                                // extension into the camera directory, and the toast is shown only
                                // after a non-null bitmap is saved.
                                FileUtil.saveBitmap(PicModifyPagerActivity.this, FileUtil.generateFileName("png"), Constants.StoragePaths.cameraDir, bitmap);
                                KeyboardUtils.showToast(PicModifyPagerActivity.this, "图片已保存到相册");
                            }
                        }
                    });
                }

            }
        });

        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet has one extra button, so index 0 is its only choice; dismissing or
                // cancelling does nothing.
                ActionSheet.createBuilder(PicModifyPagerActivity.this, getSupportFragmentManager()).setCancelButtonTitle("取消")
                        .setOtherButtonTitles(new String[]{"发送到问题"})
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {


                        switch (index) {
                            case 0:
                                // Passes the current image's URL, id, position and sourceType; for
                                // example, a random-check sheet opened on the third page sends
                                // position 2 and source type 2.
                                Bundle extras = new Bundle();
                                extras.putString("INTENT_IMAGE_URL", images.get(currentPosition).getUrl());
                                extras.putInt("INTENT_IMAGE_ID", images.get(currentPosition).getId());
                                extras.putInt("INTENT_IMAGE_POS", currentPosition);
                                extras.putInt("INTENT_SOURCE_TYPE", sourceType);
                                openActivityWithExtras(ProblemEditActivity.class, extras);
                                break;

                            default:
                                break;
                        }


                    }
                }).show();


            }
        });
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The current position is passed on, and openDeviceList builds a device list whose
                // indexes match the image list.
                openDeviceList(currentPosition);


            }
        });


        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

                // The picture-center source shows the day as its title, so the counter is not
                // updated there.
                if (!from.equals(INTENT_FROM_PICTURE_CENTER)) {
                    setTitle((currentPosition + 1) + "/" + images.size());
                }
                int size = photoViews.size();

                // Resets every PhotoView currently instantiated to 1.0, so a page zoomed earlier is
                // not still zoomed when shown again.
                for (int j = 0; j < size; j++) {
                    photoViews.get(j).setScale(1.0f);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    @Override
    protected void initData() {
        // A new adapter is built on every call, which lets the ImagePosition handler call initData
        // again to redraw pages after changing a URL.
        this.viewPager.setAdapter(new PicturePagerAdapter());
        // Jumps straight to the starting page without a scroll animation.
        this.viewPager.setCurrentItem(currentPosition, false);

        switch (from) {
            case INTENT_FROM_RANDOM_CHECK:

                // The counter is one-based; position 2 of a 7-image list shows "3/7".
                setTitle((currentPosition + 1) + "/" + images.size());

                sourceType = 2;

                playButton.setVisibility(View.VISIBLE);
                break;
            case INTENT_FROM_PICTURE_CENTER:
                // Falls back to the gallery title string when the intent had no DAY extra.
                setTitle(day != null ? day : getString(R.string.title_image_gallery));
                sourceType = 3;
                playButton.setVisibility(View.GONE);
                break;
            case INTENT_FROM_SNAPSHOT:
                setTitle((currentPosition + 1) + "/" + images.size());

                sourceType = 3;
                playButton.setVisibility(View.GONE);
                break;
            case INTENT_FROM_PROBLEAM_OPERATE:
                setTitle((currentPosition + 1) + "/" + images.size());

                sourceType = 3;
                playButton.setVisibility(View.GONE);
                // Problem-operate is the only source that also hides the share button.
                shareButton.setVisibility(View.GONE);


                break;
        }

    }

    @Override
    public void initEvents() {

    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources and ignores any other value, such as
        // square or undefined.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:// 当屏幕方向改变为横向
                applyLandscapeLayout();
                break;
            case Configuration.ORIENTATION_PORTRAIT:// 当屏幕方向改变为竖向
                applyPortraitLayout();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleMessage3(Message message) {

    }


    private class PicturePagerAdapter extends PagerAdapter {

        /**
         * Created once per adapter from the activity context and reused for every page.
         */
        LayoutInflater inflater = null;

        public PicturePagerAdapter() {
            inflater = LayoutInflater.from(PicModifyPagerActivity.this);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Holds because instantiateItem returns the inflated page view itself as the key
            // object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without a parent and then added to the container by hand before it is
            // returned.
            View convertView = inflater.inflate(R.layout.pager_item_gallery, null);

            PhotoView photoView = (PhotoView) convertView.findViewById(R.id.pager_item_gallery_image);

            StateView progress = (StateView) convertView.findViewById(R.id.pager_item_gallery_progress);


            // Each page allows zoom between 1.0 and 2.5 and starts unzoomed.
            photoView.setMinimumScale(1.0f);
            photoView.setMaximumScale(2.5f);
            photoView.setScale(1.0f);


            String url = images.get(position).getUrl();
            // A missing or empty URL shows the empty state and hides the image instead of loading
            // anything.
            if (url != null && !TextUtils.isEmpty(url)) {
                progress.showContent();
                ImageLoader.loadImage(PicModifyPagerActivity.this, url, (photoView));
            } else {
                progress.showEmpty();
                photoView.setVisibility(View.GONE);
            }

            // Kept so onPageSelected can reset the zoom. Entries are removed in destroyItem.
            photoViews.add(photoView);

            container.addView(convertView);

            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Finds the PhotoView by the same id used in instantiateItem, so the list keeps only
            // pages the pager still holds.
            photoViews.remove(((View) object).findViewById(R.id.pager_item_gallery_image));
        }
    }


    private void applyLandscapeLayout() {
        // Landscape hides the toolbar and the bottom buttons and lets the pager fill the whole
        // parent with no margin.
        toolbar.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(lps);
    }

    private void applyPortraitLayout() {
        bottomContainer.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        // Portrait restores both bars and pins the pager to the top, pushed down by the header
        // margin so the toolbar does not cover it.
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lps.topMargin = getResources().getDimensionPixelSize(R.dimen.common_margin_header);
        viewPager.setLayoutParams(lps);
    }


    @Override
    public void onNetworkStateChanged(NetworkState.NetType newNetType) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        c_2.a(TAG);

    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.b(TAG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImagePosition position) {

        // Ignores events with no object or with a null or empty path.
        if (position != null && position.getImagePath() != null && !TextUtils.isEmpty(position.getImagePath())) {

            images.get(currentPosition).setUrl("file://" + position.getImagePath());
            // Rebuilds the adapter so the changed page reloads from the new URL, keeping the pager
            // on currentPosition.
            initData();

        }
    }


    private void openDeviceList(int pos) {

        // Built in image order so that index pos in the device list belongs to the same image as
        // pos in the pager.
        List<Device> listDvcs = new ArrayList<>();


        int size = images.size();

        if (size != 0) {

            for (int i = 0; i < size; i++) {

                Device device = images.get(i).getDevice();
                // A single image without a device shows a toast and aborts before any devices are
                // stored or playback starts.
                if (device == null) {
                    KeyboardUtils.showToast(this, "暂未开通");
                    return;
                }

                String deviceName = device.getName();

                // The display name for playback is copied from the device's own name.
                device.setRealShowName(deviceName);


                listDvcs.add(device);

            }

        }


        // An empty image list reaches here with an empty device list, which is still stored before
        // playback is requested.
        getBaseApplication().setDevices(listDvcs);


        Bundle extras = new Bundle();

        extras.putInt("INTENT_TAG_POS", pos);
        // The "from" tag sent to playback is fixed and does not depend on this screen's own from
        // value.
        extras.putString("INTENT_TAG_FROM", "INTENT_FROM_MINE");


        // The start is handed to playVideoWithNetworkCheck rather than opened directly, so that
        // call decides whether playback begins.
        playVideoWithNetworkCheck(PicModifyPagerActivity.this, extras);


    }
}
