/*
 * Shows a grid of device pictures under a header that opens DeviceSnapshotMoreActivity.
 * loadPictureList asks getDevicePictureList.action for the first three pictures and keeps them in
 * pictures. It then refills pictureAdapter and switches between the grid and an empty text.
 * Tapping a picture opens PicModifyPagerActivity with the whole list and the tapped position.
 */
package com.dallalix.teldatro.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.ShakeCheckEntity;
import com.dallalix.teldatro.ui.DeviceSnapshotMoreActivity;
import com.dallalix.teldatro.ui.PicModifyPagerActivity;
import com.dallalix.teldatro.ui.base.BaseFragment;
import com.teldatro.framework.adapter.HolderFactory;
import com.teldatro.framework.adapter.ItemHolder;
import com.teldatro.framework.adapter.PagedAdapter;
import com.teldatro.framework.inject.ViewInjector;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.widgets.NoneScrollGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceSnapshotFragment extends BaseFragment {

    @ViewInject(R.id.video_play_pictures_top)
    private RelativeLayout moreContainer;
    @ViewInject(R.id.video_play_pictures_grid)
    private NoneScrollGridView pictureGrid;
    @ViewInject(R.id.video_play_pictures_none)
    private TextView emptyView;
    /**
     * List from the last successful response; the adapter is filled from it, so a tapped grid
     * position indexes the same picture in this list.
     */
    private List<ShakeCheckEntity> pictures = new ArrayList<ShakeCheckEntity>();

    private PagedAdapter<ShakeCheckEntity> pictureAdapter = null;
    private int selectedIndex = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header is the only view given this listener, in initData.
            case R.id.video_play_pictures_top:
                openActivityWithExtras(DeviceSnapshotMoreActivity.class, new Bundle());
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleMessage4(Message message) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_basic_function, container, false);
    }


    @Override
    protected void onVisible() {

    }

    @Override
    protected void initData() {
        moreContainer.setOnClickListener(this);
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void initListeners() {
        // Each holder shows one image; a row without a URL skips loading and keeps whatever image
        // its recycled view already held.
        pictureAdapter = new PagedAdapter<ShakeCheckEntity>(new HolderFactory<ShakeCheckEntity>() {
            @Override
            public ItemHolder<ShakeCheckEntity> createHolder() {
                return new ItemHolder<ShakeCheckEntity>() {
                    @ViewInject(R.id.pictures_center_grid_item_image)
                    private ImageView imageView;

                    @Override
                    public void bindData(int position, ShakeCheckEntity itemData) {
                        if (itemData != null) {
                            String imageUrl = itemData.getUrl();
                            if (!TextUtils.isEmpty(imageUrl))
                                ImageLoader.loadImage(getActivity(), imageUrl, imageView);
                        }
                    }

                    @Override
                    public View createView(LayoutInflater layoutInflater) {
                        // Inflated without a parent, then the holder's annotated image field is
                        // injected from it.
                        View convertView = layoutInflater.inflate(R.layout.pictures_center_grid_item, null);
                        ViewInjector.inject(this, convertView);
                        return convertView;
                    }
                };
            }
        }, activity);
        pictureGrid.setAdapter(pictureAdapter);
        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (pictureAdapter != null) {
                    selectedIndex = position;
                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_FROM", "INTENT_FROM_SNAPSHOT");
                    bundle.putInt("INTENT_IMAGE_POS", position);
                    // The pager gets the tapped position and the full list so it can open at that
                    // picture; the cast needs the list's runtime type to be Serializable, as the
                    // initial ArrayList is.
                    bundle.putSerializable("INTENT_IMAGE_TAG", (Serializable) pictures);
                    openActivityWithExtras(PicModifyPagerActivity.class,
                            bundle);
                }
            }
        });
    }

    @Override
    public void loadData() {
    }

    // 获取设备图片列表
    private void loadPictureList() {
        n params = new n();
        // 数量永远为3
        params.a("index", "0");
        params.a("num", "3");
        // The token is sent only when a user with a non-empty token exists.
        if (getUser2() != null && !TextUtils.isEmpty(getUser2().getToken()))
            params.a("token", getUser2().getToken());
        m.b("getDevicePictureList.action", params, new c_2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object data) {
                handleResult((String) data);
            }

            public void handleResult(String responseString) {
                ApiResponse<ShakeCheckEntity> responseData = ResponseParser.getInstance().parseShakeCheckPage(responseString);

                // 24578 shows the response message as a toast, 24577 replaces the grid contents,
                // and any other status changes nothing.
                if (responseData.getStatusCode() == 24578) {

                    KeyboardUtils.showToast(activity, responseData.getResponseEntity().getMessage());

                } else if (responseData.getStatusCode() == 24577) {
                    pictures = responseData.getResponseEntity().getRecords();
                    // Clearing before adding replaces the rows, so a reply never stacks on earlier
                    // ones; an empty list hides the grid and shows the empty text instead.
                    pictureAdapter.getItems().clear();
                    pictureAdapter.notifyDataSetChanged();
                    pictureAdapter.getItems().addAll(pictures);
                    pictureAdapter.notifyDataSetChanged();
                    if (pictureAdapter != null) {
                        if (pictureAdapter.getCount() != 0) {
                            pictureGrid.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            pictureGrid.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                // The failure code is formatted into server_response_error, so that string must
                // take one integer argument.
                KeyboardUtils.showToast(
                        activity,
                        String.format(getString(R.string.server_response_error),
                                failureCode));
            }
        });
    }

    @Override
    public void onNetworkChanged(NetworkState.NetType netType) {

    }

}
