/*
 * Shows the saved server-host history as a single-choice list and returns the picked host to the
 * caller. onCreate reads the caller's current address from the extras. initData turns each entry
 * of the cached "BaseUrlHistoryKey" array into a Category whose checked flag marks that address,
 * and CategoryAdapter renders the resulting list. Tapping a row checks only that row and calls
 * submitSelection, which returns the row's name under NEW_ADDR_KEY with RESULT_OK and finishes.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.Category;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.cache.CacheStore;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.umeng.a.c_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChangeServerHistoryActivity extends ToolbarActivity {
	
	/**
	 * Result extra holding the host picked from the list.
	 */
	public static final String NEW_ADDR_KEY = "KEY_BUNDLE_NEW_ADDR";
	
	/**
	 * Incoming extra with the host currently typed on the caller's screen, used to pre-check the
	 * matching row.
	 */
	public static final String OLD_ADDR_KEY = "KEY_BUNDLE_OLD_ADDR";
	
	public static final String TAG = ChangeServerHistoryActivity.class.getSimpleName();
	
	@ViewInject(R.id.none_server_container)
	private LinearLayout emptyContainer;
	
	@ViewInject(R.id.change_server_select_list_view)
	private ListView listView;
	
	private String oldAddr = null;
	
	private JSONArray historyArray = null;
	
	/**
	 * One entry per history item, in cached order; its checked flags are shared with the adapter
	 * and with submitSelection.
	 */
	private List<Category> categories = new ArrayList<Category>();

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public boolean showTitle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_changeserver_select;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// oldAddr stays null when the screen is started without extras, and then no row is
		// pre-checked.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			oldAddr = bundle.getString(OLD_ADDR_KEY);
		}
		super.onCreate(savedInstanceState);
	}
    
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void handleMessage3(Message msg) {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        setTitle(R.string.title_change_server_history);
        
		historyArray = CacheStore.getInstance(this, "TeldatroCache").getJSONArray("BaseUrlHistoryKey");

		if (historyArray != null && historyArray.length() != 0) {
			int len = historyArray.length();
			for (int i = 0; i < len; i++) {
				Category category = new Category();
				String item = historyArray.optString(i);
				// Matching ignores case, so HOST1 typed on the caller's screen checks a saved
				// host1 row.
				if (oldAddr != null && !TextUtils.isEmpty(oldAddr)) {
					if (item.equalsIgnoreCase(oldAddr)) {
						category.setChecked(true);
					} else {
						category.setChecked(false);
					}
				} else {
					category.setChecked(false);
				}
				category.setName(item);
				categories.add(category);
			}
		}
		
		// A missing or empty history shows the empty-state container instead of the list.
		if (categories == null || categories.isEmpty()) {
			emptyContainer.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyContainer.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new CategoryAdapter());
		}
    }
    
    @Override
    public void initEvents() {
    }

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {
	}
	
	private void submitSelection() {
		// Takes the first checked row; the row click handler leaves exactly one row checked, so
		// this is the row just tapped.
		Category category = null;
		int size = categories.size();
		for (int i = 0; i < size; i++) {
			if (categories.get(i).isChecked()) {
				category = categories.get(i);
				break;
			}
		}
		
		Intent intent = new Intent();
		intent.putExtra(NEW_ADDR_KEY, category.getName());
		setResult(RESULT_OK, intent);
		finish();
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
    
    private class CategoryAdapter extends BaseAdapter {
    	
    	private LayoutInflater inflater = null;
    	
    	private ViewHolder holder = null;
    	
    	public CategoryAdapter() {
    		inflater = LayoutInflater.from(ChangeServerHistoryActivity.this);
    	}

		@Override
		public int getCount() {
			// The count reads the shared list directly, so rows always mirror categories.
			return (categories.isEmpty() ? 0 : categories.size());
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when no view is recycled; its height is fixed at the dp55
				// dimension, and its holder is stored as the tag so recycled views skip the
				// lookups.
				convertView = inflater.inflate(R.layout.list_item_dvc_resolution_setting, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.list_item_dvc_resolution_setting_name);
				holder.checkedView = (ImageView) convertView.findViewById(R.id.list_item_dvc_resolution_setting_checked);
				AbsListView.LayoutParams lps = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						ChangeServerHistoryActivity.this.getResources().getDimensionPixelSize(R.dimen.dp55));
				convertView.setLayoutParams(lps);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (!categories.isEmpty()) {
				Category itemData = categories.get(position);
				if (itemData != null) {
					holder.nameView.setText(itemData.getName());

					if (itemData.isChecked()) {
						holder.checkedView.setVisibility(View.VISIBLE);
			        } else {
			        	holder.checkedView.setVisibility(View.GONE);
			        }
				}
			}
			
            // The listener is reattached on every bind, so the position it captures always matches
            // the row currently shown in this view.
            convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks the tapped row and clears every other row, then returns the tapped
					// row at once through submitSelection.
					int size = categories.size();
					for (int i = 0; i < size; i++) {
						if (position == i) {
							categories.get(i).setChecked(true);
						} else {
							categories.get(i).setChecked(false);
						}
					}
					notifyDataSetChanged();
					submitSelection();
				}
	        });
			
			return convertView;
		}
    	
		class ViewHolder {
			TextView nameView;
			ImageView checkedView;
		}
    }
}
