/*
 * Lets the user append a detail to a location text given by the caller and returns the combined
 * text. The starting text comes from the INTENT_TIPS_TAG extra; each edit previews it as
 * text-input, and submit returns the result under "result" with RESULT_OK, then finishes.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;

public class ShopLocationDetailSettingActivity extends ToolbarActivity {
	
	/**
	 * Extra key under which the caller passes the starting location text.
	 */
	public static final String TIPS_TAG = "INTENT_TIPS_TAG";
	
	@ViewInject(R.id.shop_location_detail_setting_tips)
	private TextView tipsView;
	
	@ViewInject(R.id.shop_location_detail_setting_edit)
	private EditText editView;
	
	@ViewInject(R.id.shop_location_detail_setting_submit)
	private Button submitButton;
	
	private String tips = null;
	
	private String inputText = null;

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
		return R.layout.activity_shop_location_detail_setting;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras may be absent, in which case tips stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			tips = bundle.getString(TIPS_TAG);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View view) {}

	@Override
	protected void handleMessage3(Message msg) { 
		
	}

	@Override
	protected void initView() {
		
		editView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Input is trimmed before the preview: tips "Floor 2" with input " A " shows
				// "Floor 2-A".
				inputText = s.toString().trim();
				tipsView.setText(tips + "-" + inputText);
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Empty or whitespace-only input returns tips unchanged; otherwise the joined text
				// is returned.
				if (inputText != null && !TextUtils.isEmpty(inputText)) {
					tips = tips + "-" + inputText; 
				}
				// The caller reads the combined text from the "result" key.
				bundle.putString("result", tips);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		
		setTitle(R.string.title_setting);
		
		// Without a non-empty tips value the tips view keeps its text from the layout.
		if (tips != null && !TextUtils.isEmpty(tips)) {
			tipsView.setText(tips);
		}
	}

	@Override
	public void initEvents() {
		
	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType type) {
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Guards against a view that was never bound before hiding the keyboard.
		if (editView != null) {
			KeyboardUtils.hideSoftInput(this, editView);
		}
	}

}
