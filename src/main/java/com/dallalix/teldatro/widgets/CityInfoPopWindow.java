/*
 * Shows a full-screen popup with a province list and a city list, filled from the
 * "getFullXzqhDataByUser.action" result. That result is requested through m.b with the current
 * token, and StateView shows the loading, content, empty or retry state. After a successful load,
 * cityList gets a synthetic "全国" entry at index 0, and each province gets a "全部" city at index 0.
 * Rows of provinceAdapter line up one-to-one with cityList, so the province selection index picks
 * which cities cityAdapter shows. Tapping a city builds a City, posts it inside a CityHolder on
 * the default EventBus and dismisses the popup, which in turn calls listener.onDismiss.
 */
package com.dallalix.teldatro.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.gson.BaseNetListData;
import com.dallalix.teldatro.holder.CityHolder;
import com.dallalix.teldatro.model.City;
import com.dallalix.teldatro.result.FullXzqhObj;
import com.dallalix.teldatro.result.obj.CityFrom;
import com.dallalix.teldatro.ui.adapter.BaseRecyclerAdapter;
import com.teldatro.framework.util.CollectionUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CityInfoPopWindow {

    /**
     * Sends province row clicks from the adapter back to the outer class, where cityList and
     * cityAdapter live.
     */
    interface IParentTouchCallBack {
        void onClickItem(int position);
    }

    private RecyclerView province, city;
    private StateView mStateview;

    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;

    /**
     * Replaced as a whole on each successful load. Its indices must match provinceAdapter rows,
     * because both the click handler and city selection index it by the adapter's selection.
     */
    private List<FullXzqhObj> cityList = new ArrayList<>();

    private Activity activity;
    private PopupWindow popupWindow;
    /**
     * Sent with the request only when non-null. refreshShow compares it without regard to case to
     * decide whether to reload.
     */
    private String token;
    private IPopWindowActionListener listener;

    public CityInfoPopWindow(Activity activity, String token, IPopWindowActionListener listener) {
        this.activity = activity;
        this.token = token;
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_city_list, null);
        // The two -1 values are MATCH_PARENT for width and height; the final true makes the popup
        // focusable.
        popupWindow = new PopupWindow(view, -1, -1, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // init also starts the first load, so data is requested as soon as the popup is built.
        init(view);
    }

    private void init(View view) {
        mStateview = (StateView) view.findViewById(R.id.city_list_layout_stateView);
        province = (RecyclerView) view.findViewById(R.id.city_list_province);
        city = (RecyclerView) view.findViewById(R.id.city_list_city);

        LinearLayoutManager firstLayoutManager = new LinearLayoutManager(activity);
        DividerItemDecoration decoration = new DividerItemDecoration(activity, 1);

        province.setLayoutManager(new LinearLayoutManager(activity));
        province.addItemDecoration(decoration);

        city.setLayoutManager(new LinearLayoutManager(activity));
        city.addItemDecoration(decoration);

        provinceAdapter = new ProvinceAdapter(activity, new IParentTouchCallBack() {
            @Override
            public void onClickItem(int position) {
                // Tapping the row that is already selected does nothing. Otherwise both the old
                // and the new row are rebound, so only the new one gets the highlighted colors.
                if (position != provinceAdapter.getSelection()) {
                    int old = provinceAdapter.getSelection();
                    provinceAdapter.setSelection(position);
                    provinceAdapter.notifyItemChanged(position);
                    provinceAdapter.notifyItemChanged(old);
                    if (null != cityAdapter) {
                        cityAdapter.clearList();
                    }
                    // The city list is taken from cityList at the same index as the tapped
                    // province row, for example row 0 gives the single "全国" city.
                    cityAdapter.setList(cityList.get(position).getCities());
                    cityAdapter.notifyDataSetChanged();
                }
            }
        });
        province.setAdapter(provinceAdapter);


        cityAdapter = new CityAdapter(activity);
        city.setAdapter(cityAdapter);

        View back = view.findViewById(R.id.city_list_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Retry runs the full load again with the current token.
        mStateview.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                getFullCity();
            }
        });
        // Fires on every dismissal, including the one that follows a city pick, so the caller sees
        // onDismiss after the EventBus post.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        getFullCity();
    }

    /**
     * When the token differs, it is stored and a new load is started, and the popup is shown at
     * once while StateView displays loading. When the token matches and data is present, the
     * selection returns to row 0 and its cities without a new load. When the data is empty, a load
     * is started again.
     */
    public void refreshShow(final View view, final String token) {
        if (!this.token.equalsIgnoreCase(token)) {
            this.token = token;
            getFullCity();
        } else {
            if (!CollectionUtils.isEmpty(cityList)) {
                provinceAdapter.setSelection(0);
                provinceAdapter.notifyDataSetChanged();

                cityAdapter.clearList();
                cityAdapter.setList(cityList.get(0).getCities());
                cityAdapter.notifyDataSetChanged();
            } else {
                getFullCity();
            }
        }
        show(view);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * The x offset is two thirds of the screen width minus the dp10 dimension. applyDimension with
     * COMPLEX_UNIT_PX returns its input unchanged, so this is just getDimension. Example: 1080 px
     * wide with dp10 = 30 px gives 720 - 30 = 690.
     */
    public void show(View v) {
        // 设置好参数之后再show
        int xOffInDip = activity.getResources().getDisplayMetrics().widthPixels * 2 / 3 - (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.dp10), activity.getResources().getDisplayMetrics());
        popupWindow.update();
        popupWindow.showAsDropDown(v, xOffInDip, 0);
    }

    private void getFullCity() {
        n params = new n();
        // Without a token the request carries no parameters.
        if (null != token) {
            params.a("token", token);
        }
        m.b("getFullXzqhDataByUser.action", params, new c_2() {

            @Override
            public void onStart() {
                super.onStart();
                // Loading is shown before each load begins, which covers both the first load and
                // retries.
                mStateview.showLoading();
            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                // The TypeReference keeps the nested generic types, so the inner list items come
                // back as FullXzqhObj.
                BaseNetData<BaseNetListData<FullXzqhObj>> data = JSON.parseObject(result, new TypeReference<BaseNetData<BaseNetListData<FullXzqhObj>>>() {
                });
                // Content is shown first and then replaced by the empty message below when the
                // result is null or not "ok".
                mStateview.showContent();
                // The result field is compared with "ok" without regard to case.
                if (null != data && data.getResult().equalsIgnoreCase("ok")) {
                    cityList = data.getData().getData();
                    // Each province gets a "全部" city at index 0 whose id and provinceId are both
                    // the province id. For example, province 5 gets a "全部" entry with id 5 and
                    // provinceId 5.
                    for (FullXzqhObj obj : cityList) {
                        CityFrom cityForm = new CityFrom();
                        cityForm.setId(obj.getId());
                        cityForm.setName("全部");
                        cityForm.setProvinceId(obj.getId());
                        obj.getCities().add(0, cityForm);
                    }
                    // A synthetic nationwide province with id -1 and a single "全国" city, built
                    // with both numeric arguments -1.
                    FullXzqhObj all = new FullXzqhObj();
                    all.setId(-1);
                    all.setIndexId(0);
                    all.setProvinceName("全国");
                    List<CityFrom> citys = new ArrayList<>();
                    citys.add(new CityFrom(-1, -1, "全国"));
                    all.setCities(citys);
                    // Inserting at index 0 shifts every server province down by one row, so row 0
                    // is always the nationwide entry after a load.
                    cityList.add(0, all);
                    // The selection is reset to row 0 before the new list is bound, so an index
                    // from the old list is never used against the new one.
                    provinceAdapter.clearList();
                    provinceAdapter.setSelection(0);
                    provinceAdapter.setList(cityList);
                    provinceAdapter.notifyDataSetChanged();
                    cityAdapter.clearList();
                    cityAdapter.setList(cityList.get(0).getCities());
                    cityAdapter.notifyDataSetChanged();
                } else {
                    mStateview.showEmptyWithMsg("未查询到城市信息！");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Shows the retry view, whose click handler runs getFullCity again.
                mStateview.showRetry();
            }
        });
    }

    public interface IPopWindowActionListener {
        void onGetInfoItem(int position);

        void onDismiss();
    }

    private class ProvinceAdapter extends BaseRecyclerAdapter<FullXzqhObj> {
        private IParentTouchCallBack callBack;
        /**
         * Starts at row 0, the nationwide entry after a load.
         */
        private int mSelectedPos = 0;

        public ProvinceAdapter(Activity activity, IParentTouchCallBack callBack) {
            super(activity);
            this.callBack = callBack;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info_window_list, parent, false);
            return new ParentViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ParentViewHolder viewHolder = (ParentViewHolder) holder;
            final FullXzqhObj data = mList.get(position);
            if (data != null) {
                viewHolder.mName.setText(data.getProvinceName());
                // The selected row is white with yellow text; every other row uses the main
                // background color with black text.
                if (position == mSelectedPos) {
                    viewHolder.mName.setBackgroundResource(R.color.white);
                    viewHolder.mName.setTextColor(mActivity.getResources().getColor(R.color.main_text_yellow_color));
                } else {
                    viewHolder.mName.setBackgroundResource(R.color.main_bg_color);
                    viewHolder.mName.setTextColor(mActivity.getResources().getColor(R.color.main_text_black_color));
                }
                viewHolder.mName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != callBack) {
                            // getAdapterPosition is read at click time rather than captured at
                            // bind time, so the index is current even if rows have moved since
                            // binding.
                            callBack.onClickItem(viewHolder.getAdapterPosition());
                        }
                    }
                });
            }
        }

        public void setSelection(int position) {
            this.mSelectedPos = position;
        }

        public int getSelection() {
            return mSelectedPos;
        }

        class ParentViewHolder extends RecyclerView.ViewHolder {
            TextView mName;

            public ParentViewHolder(View itemView) {
                super(itemView);
                mName = (TextView) itemView.findViewById(R.id.item_info_list_item);
            }
        }
    }

    private class CityAdapter extends BaseRecyclerAdapter<CityFrom> {

        public CityAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info_window_list, parent, false);
            return new ParentViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ParentViewHolder viewHolder = (ParentViewHolder) holder;
            final CityFrom data = mList.get(position);
            if (data != null) {
                viewHolder.mName.setText(data.getName());
                viewHolder.mName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        City city = new City();
                        // Any name containing "全国" or "全部" is treated as the whole province. It
                        // takes provinceId and the currently selected province's name. For
                        // example, the "全部" row under province 5 gives a City with id 5 and that
                        // province's name.
                        if (data.getName().contains("全国") || data.getName().contains("全部")) {
                            city.setId(data.getProvinceId());
                            city.setText(cityList.get(provinceAdapter.getSelection()).getProvinceName());
                        } else {
                            // A normal city keeps its own id and name.
                            city.setId(data.getId());
                            city.setText(data.getName());
                        }
                        // Subscribers receive the choice as a CityHolder on the default EventBus;
                        // the popup itself keeps no record of it.
                        EventBus.getDefault().post(new CityHolder(city));
                        dismiss();
                    }
                });
            }
        }

        class ParentViewHolder extends RecyclerView.ViewHolder {
            TextView mName;

            public ParentViewHolder(View itemView) {
                super(itemView);
                mName = (TextView) itemView.findViewById(R.id.item_info_list_item);
            }
        }
    }
}
