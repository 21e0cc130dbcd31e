/*
 * Takes a device MAC address typed by the user and, once MacUtils accepts it, opens
 * DeviceEnterModeActivity with that MAC plus the scanTo and rootId values from this screen's own
 * extras. The register button stays disabled while the trimmed text is empty. The screen closes
 * itself when an OperationType event tagged "ADD" arrives through EventBus.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.MacUtils;
import com.dallalix.teldatro.holder.OperationType;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.widgets.XEditText;
import com.umeng.a.c_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManualRegisterActivity extends ToolbarActivity {

	public static final String TAG = ManualRegisterActivity.class.getSimpleName();

	@ViewInject(R.id.manual_register_btn)
	private Button registerBtn;

	@ViewInject(R.id.manual_register_edit)
	private XEditText macEdit;

	private String mac = null;
	/**
	 * Both come from the launch extras and are forwarded unchanged to DeviceEnterModeActivity;
	 * they stay null when the screen is started without extras.
	 */
	private String scanTo = null;
	private String rootId = null;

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
		return R.layout.activity_manual_register;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void handleMessage3(Message msg) {

	}

	@Override
	protected void initView() {
		macEdit.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means text made only of spaces leaves the button disabled.
				mac = s.toString().trim();
				if (!TextUtils.isEmpty(mac)) {
					registerBtn.setEnabled(true);
				} else {
					registerBtn.setEnabled(false);
				}
			}
		});

		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check mac
				if (MacUtils.isValidMac(mac)) {
					Bundle extras = new Bundle();
					extras.putString("INTENT_TAG_MAC", mac);
					extras.putString("SCAN_INTENT_TAG_TO", scanTo);
					extras.putString("INTENT_ROOT_ID_TAG", rootId);
					openActivityWithExtras(DeviceEnterModeActivity.class, extras);
				} else {
					KeyboardUtils.showMessage(ManualRegisterActivity.this, getString(R.string.enter_the_correct_mac_address));
				}
			}
		});
	}

	@Override
	protected void initData() {
		setTitle(R.string.btn_manage_dev);
		// The button starts disabled and stays so until the text listener sees a non-empty value.
		registerBtn.setEnabled(false);
	}

	@Override
	public void initEvents() {

	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		c_2.a(TAG);
		// Focus moves to the MAC box at once, while the keyboard is requested 200 ms later.
		macEdit.getXEditText().requestFocus();
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyboardUtils.showKeyboard(ManualRegisterActivity.this, macEdit.getXEditText());
			}
		}, 200);
	}

	@Override
	protected void onPause() {
		super.onPause();
		c_2.b(TAG);
		if (macEdit != null) {
			KeyboardUtils.hideKeyboard(this, macEdit.getXEditText());
		}
	}

	/**
	 * 注册EventBus
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The extras are read before super.onCreate, so scanTo and rootId already hold their
		// values while it runs.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			scanTo = extras.getString("SCAN_INTENT_TAG_TO");
			rootId = extras.getString("INTENT_ROOT_ID_TAG");
		}

		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	/**
	 * 注销EventBus
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(OperationType opType) {
		// Any other tag, or a null event, leaves the screen open.
		if (opType != null && opType.getTag().equals("ADD")) {
			finish();
		}
	}

}
