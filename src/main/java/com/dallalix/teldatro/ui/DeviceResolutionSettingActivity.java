/*
 * Shows a list of three resolution options for the current device. Tapping a row makes it the only
 * checked option, redraws the list and submits that option's id to the server straight away. The
 * activity's categories list is shared with the inner adapter, and initData fills it before the
 * adapter is attached. On success a message is shown and the screen closes. A failure status whose
 * message is INVALID_TOKEN logs the user out, posts a LogoutEvent and opens the login screen.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.model.Category;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.umeng.a.c_2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceResolutionSettingActivity extends ToolbarActivity {
	
	public static final String TAG = DeviceResolutionSettingActivity.class.getSimpleName();
	
	@ViewInject(R.id.device_resolution_setting_list_view)
	private ListView listView;
	
	/**
	 * Set by submitResolution to the first checked entry, and that entry's id is sent as "type".
	 */
	private Category selectedCategory = new Category();
	/**
	 * The insertion order in initData fixes each row's position, and each position equals the id
	 * given to that row.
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
		return R.layout.activity_device_resolution_setting;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		
		super.onCreate(savedInstanceState);
	}

    @Override
	protected void handleMessage3(Message msg) {
	}

	@Override
	protected void initView() {
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
			
		});
		
	}

	@Override
	protected void initData() {
		setTitle(R.string.title_resolution);
		
		// The ids 0, 1 and 2 are the values sent as "type". For example, tapping the third row
		// sends type "2".
		Category m0 = new Category();
		m0.setId(0);
		m0.setChecked(false);
		m0.setName(getString(R.string.definition));
		categories.add(m0);
		
		Category m1 = new Category();
		m1.setId(1);
		m1.setChecked(false);
		m1.setName(getString(R.string.device_setting_highdefinition));
		categories.add(m1);
		
		Category m2 = new Category();
		m2.setId(2);
		m2.setChecked(false);
		m2.setName(getString(R.string.very_high_quality));
		categories.add(m2);
		
		// The adapter is attached only after the three entries are added, so the first layout
		// already has all three rows.
		listView.setAdapter(new ResolutionAdapter());
	}

	@Override
	public void initEvents() {
		
	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {
		
	}
	
	/**
	 * Scans the list in order and takes the first checked entry. The row click handler checks
	 * exactly one entry before calling this.
	 */
	private void submitResolution() {
		int size = categories.size();
		for (int i = 0; i < size; i++) {
			if(categories.get(i).isChecked()) {
				selectedCategory = categories.get(i);
				break;
			}
		}
		
		// The dialog is dismissed in both onFailure and handleResponse, so each outcome closes it.
		showLoading(getString(R.string.dialog_wait_message));
		n params = new n(this);
		params.put("token", getCurrentUser().getToken());
		// Assumes the application has a current device set.
		params.put("id", getBaseApplication().getCurrentDevice().getId());
		params.put("type", String.valueOf(selectedCategory.getId()));
		
		m.b("setDeviceResolution.action", params, new com.caoustc.okhttplib.a.a.c_2() {
			
			@Override
			public void onFailure(int failureCode, String content) {
				dismissLoading();
				// The server_response_error string is formatted with failureCode.
				KeyboardUtils.showMessage(getApplicationContext(), String.format(getString(R.string.server_response_error), failureCode));
			}
			
			@Override
			public void onSuccess(Object responseBody) {
				handleResponse((String) responseBody);
			}
			
			public void handleResponse(String responseBody) {
				dismissLoading();
				LogUtils.debug(TAG, responseBody);
				ApiResponse<BaseOperateEntity> apiResponse = ResponseParser.getInstance().parseBaseOperateEntity(responseBody);
				
				// 24578: request failed, 24577: request succeeded
				if (apiResponse.getStatusCode() == 24578) {
					// The message is compared ignoring case.
					if(apiResponse.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
						// Local logout happens before LogoutEvent is posted and the login screen
						// opens.
						getBaseApplication().logout();
						
						EventBus.getDefault().post(new LogoutEvent());
						openActivity(LoginActivity.class);
					} else {
						KeyboardUtils.showMessage(DeviceResolutionSettingActivity.this, apiResponse.getResponseEntity().getMessage());
					}
				} else if(apiResponse.getStatusCode() == 24577) {
					KeyboardUtils.showMessage(DeviceResolutionSettingActivity.this, getString(R.string.successful_operation));
					// The screen closes only on success. After an error the list stays open so the
					// user can pick again.
					finish();
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
		});
		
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
	
	/**
	 * Reads the activity's categories list directly. The holder field is overwritten by each
	 * getView call.
	 */
	private class ResolutionAdapter extends BaseAdapter {
		
		private LayoutInflater inflater = null;
		private ViewHolder holder = null;
		
		public ResolutionAdapter() {
			this.inflater = LayoutInflater.from(DeviceResolutionSettingActivity.this);
		} 
		
		@Override
		public int getCount() {
			return categories.isEmpty() ? 0 : categories.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated only when there is no recycled view. Recycled rows get their
			// ViewHolder back from the view tag.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_dvc_resolution_setting, null);
				holder = new ViewHolder();
				
				holder.nameView = (TextView) convertView.findViewById(R.id.list_item_dvc_resolution_setting_name);
				holder.checkedView = (ImageView) convertView.findViewById(R.id.list_item_dvc_resolution_setting_checked);
				
				// Each row is given full width and a fixed height taken from the dp55 dimension.
				@SuppressWarnings("deprecation")
				AbsListView.LayoutParams lps = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 
						(int)getResources().getDimensionPixelSize(R.dimen.dp55));
				convertView.setLayoutParams(lps);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(!categories.isEmpty()) {
				Category itemData = categories.get(position);
				if(itemData != null) {
					holder.nameView.setText(itemData.getName());
					
					// The checkmark of an unchecked row is GONE, not just invisible, so it takes
					// no space.
					if(itemData.isChecked()) {
						holder.checkedView.setVisibility(View.VISIBLE);
					} else {
						holder.checkedView.setVisibility(View.GONE);
					}
				}
			}
			
			// The listener is set again on every bind, so the captured position always matches the
			// row now shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Makes the tapped row the only checked one. For example, tapping position 1
					// leaves the flags as false, true, false.
					int size = categories.size();
					for (int i = 0; i < size; i++) {
						if(position == i) {
							categories.get(i).setChecked(true);
						} else {
							categories.get(i).setChecked(false);
						}
					}
					// The list is redrawn before the request, so the new checkmark shows while the
					// upload runs.
					notifyDataSetChanged();
					submitResolution();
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
