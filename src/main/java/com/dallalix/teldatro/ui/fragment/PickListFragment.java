/*
 * Shows devices as single-choice checked rows in a RecyclerView and reports taps to a
 * PickListener. newInstance hands in the list and the listener. initListeners binds a PickAdapter
 * over that list and fixes the list height for short lists, and initData makes the confirm view
 * call onConfirm. The adapter owns the selected index, rebinds every row when it changes and
 * passes the index to onItemSelected on each tap.
 */
package com.dallalix.teldatro.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.ui.adapter.BaseRecyclerAdapter;
import com.dallalix.teldatro.ui.base.BaseFragment;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PickListFragment extends BaseFragment {

    /**
     * Keeps the list reference and the listener as given. deviceList must be non-null because
     * initListeners calls size() on it, while a null callback is tolerated by the null check at
     * each call site.
     */
    public static PickListFragment newInstance(List<Device> deviceList, PickListener callback) {
        PickListFragment result = new PickListFragment();
        result.devices = deviceList;
        result.callback = callback;

        return result;
    }

    @ViewInject(R.id.fragment_list_pick_list)
    private RecyclerView pickList;
    @ViewInject(R.id.fragment_list_pick_view)
    private View confirmView;

    private List<Device> devices = new ArrayList<>();
    private PickListener callback = null;

    @Override
    protected void handleMessage4(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lsit_pick, container, false);
    }

    @Override
    protected void initData() {
        // Confirm passes no selection, so the listener has to remember the last index it got from
        // onItemSelected.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
    }

    @Override
    protected void initListeners() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        pickList.setLayoutManager(linearLayoutManager);
        pickList.setItemAnimator(new DefaultItemAnimator());
        PickAdapter mAdapter = new PickAdapter(getActivity());
        mAdapter.setList(devices);

        pickList.setAdapter(mAdapter);

        // Two fifths of the screen height in pixels, multiplying before the integer division: a
        // 1920 px screen gives 1920 * 2 / 5 = 768.
        int halfHeight = getResources().getDisplayMetrics().heightPixels * 2 / 5;


        // Only lists with fewer than six devices get this fixed height; longer lists keep the
        // height the layout gives them.
        if (devices.size() < 6) {
            ViewGroup.LayoutParams params = pickList.getLayoutParams();
            params.height = halfHeight;

            pickList.setLayoutParams(params);
            pickList.requestLayout();
        }


    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onNetworkChanged(NetworkState.NetType netType) {

    }

    @Override
    public void loadData() {

    }


    public class PickAdapter extends BaseRecyclerAdapter<Device> {

        /**
         * Starting at 0 marks the first device as checked before any tap, although onItemSelected
         * fires only after a tap.
         */
        private int selectedPosition = 0; //默认选中第一个

        public PickAdapter(Activity context) {
            super(context);
        }

        //建立自己的ViewHolder，可用于绑定控件-------------------------
        class PickViewHolder extends RecyclerView.ViewHolder {

            AppCompatCheckedTextView checkedTextView;

            public PickViewHolder(View itemView) {
                super(itemView);
                checkedTextView = (AppCompatCheckedTextView) itemView.findViewById(R.id.item_list_pick_item);
            }
        }

        //布置ViewHoder显示的布局
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_pick, parent, false);
            return new PickViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            PickViewHolder mHolder = (PickViewHolder) holder;
            final Device mDevice = mList.get(position);

            mHolder.checkedTextView.setChecked(selectedPosition == position);
            mHolder.checkedTextView.setText(mDevice.getName());

            mHolder.checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's position at tap time, not the position it was bound with,
                    // which can be stale after rows move. notifyDataSetChanged then rebinds every
                    // row so the old row loses its check.
                    if (selectedPosition != holder.getAdapterPosition()) {
                        selectedPosition = holder.getAdapterPosition();
                        notifyDataSetChanged();
                    }

                    // Also fires when the row that is already checked is tapped again, so the
                    // listener can get the same index twice.
                    if (callback != null) {
                        callback.onItemSelected(selectedPosition);
                    }
                }
            });
        }

    }

    public interface PickListener {
        void onItemSelected(int position);

        void onConfirm();
    }
}
