/*
 * Base for list adapters that keeps rows in a public items list, together with the host Activity,
 * an optional Handler and an optional ListView. Subclasses implement only getView; counts and
 * items come from the list, and each row's id is its position. setItems and appendItems change the
 * list and then call notifyDataSetChanged. addItems and addItemsArray only append, so their
 * callers must refresh the list view themselves.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatro.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    public List<T> items = new ArrayList<T>();
    public Activity activity;
    public Handler handler;
    public ListView listView;

    public BaseListAdapter(Activity activity) {
        this.activity = activity;
    }

    public BaseListAdapter(Activity activity, Handler mHandler) {
        this.activity = activity;
        this.handler = mHandler;
    }

    public void clearItems() {
        if (!CollectionUtils.isEmpty(items)) {
            items.clear();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items == null ? null : this.items.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null or empty list is rejected with NullPointerException rather than ignored, and an empty
     * array passed through addItemsArray is rejected the same way.
     */
    public void addItems(List<T> list) {
        if (list == null || list.isEmpty()) {
            throw new NullPointerException("List data is null !");
        }
        this.items.addAll(list);
    }

    public void addItemsArray(T[] list) {
        List<T> dataList = new ArrayList<T>(list.length);
        for (T t : list) {
            dataList.add(t);
        }
        addItems(dataList);
    }

    public List<T> getItems() {
        return this.items;
    }

    /**
     * Replaces the contents by copying entries into the existing list, so the caller's list is not
     * stored; passing null just empties the adapter.
     */
    public void setItems(List<T> items) {
        if (!this.items.isEmpty()) {
            this.items.clear();
        }
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                addItem(items.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public void appendItems(List<T> items) {
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                addItem(items.get(i));
            }
        }
        notifyDataSetChanged();
    }

    private void addItem(T item) {
        items.add(item);
    }

    /**
     * Null is rejected with NullPointerException.
     */
    public void setListView(ListView listView) {
        if (listView == null) {
            throw new NullPointerException("ListView view is null!");
        }
        this.listView = listView;
    }

    public ListView getListView() {
        return listView;
    }

    public View inflateLayout(int resource) {
        return getLayoutInflater().inflate(resource, null);
    }

    public LayoutInflater getLayoutInflater() {
        return activity.getLayoutInflater();
    }

    public TextView findTextView(int resId, View rootView) {
        return (TextView) rootView.findViewById(resId);
    }

    public Button findButton(int resId, View rootView) {
        return (Button) rootView.findViewById(resId);

    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
