/*
 * Collects a device's MAC address, plus the network name and key for Wi-Fi devices, before the
 * device is added. The mode string read from SCAN_INTENT_TAG_TO decides the layout.
 * INTENT_TAG_TO_LINE shows only the register button, which calls addDevice.action straight from
 * here. INTENT_TAG_TO_WIFI shows the Wi-Fi fields, fills in the current SSID, and hands all values
 * to DeviceEnterApModeActivity through the next button. Text listeners copy each field into a
 * string field and enable the buttons, so the click handlers work from those fields rather than
 * from the views.
 */
package com.dallalix.teldatro.ui;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.holder.OperationType;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.color.MacUtils;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.widgets.XEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceEnterModeActivity extends ToolbarActivity {

	@ViewInject(R.id.device_enter_mode_reg_btn)
	private Button registerButton;

	@ViewInject(R.id.device_enter_mode_next_btn)
	private Button nextButton;

	@ViewInject(R.id.device_enter_mode_mac_addr)
	private XEditText macEdit;

	@ViewInject(R.id.device_enter_mode_wifi_ssid)
	private XEditText ssidEdit;

	@ViewInject(R.id.device_enter_mode_wifi_key)
	private XEditText keyEdit;

	@ViewInject(R.id.device_enter_mode_wifi_layout)
	private LinearLayout wifiLayout;

	public static final String	TAG					= DeviceEnterModeActivity.class.getSimpleName();

	public static final String	EXTRA_MAC			= "INTENT_TAG_MAC";
	/**
	 * Prefilled from the EXTRA_MAC extra, then kept equal to the trimmed MAC field text by its
	 * listener.
	 */
	private String				macAddress			= null;
	private String				wifiSsid			= null;
	/**
	 * May stay null or empty; unlike the MAC and SSID, it never affects whether a button is
	 * enabled.
	 */
	private String				wifiKey				= null;
	/**
	 * Expected to be INTENT_TAG_TO_LINE or INTENT_TAG_TO_WIFI, matched ignoring case; any other
	 * value leaves the visibility of wifiLayout and registerButton unchanged by this code.
	 */
	private String				toMode				= null;

	private String				rootId				= null;

	private WifiManager			wifiManager			= null;

	@Override
	public void onClick(View v) {

	}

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

		return R.layout.activity_device_enter_mode;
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
				// In Wi-Fi mode, next needs both the MAC and the SSID to be non-empty after
				// trimming; in cable mode, register needs only the MAC. For example, typing "  "
				// leaves macAddress empty and disables the button.
				macAddress = s.toString().trim();
				if (toMode.equalsIgnoreCase("INTENT_TAG_TO_WIFI")) {
					if (TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(wifiSsid)) {
						nextButton.setEnabled(false);
					} else {
						nextButton.setEnabled(true);
					}
				} else if (toMode.equalsIgnoreCase("INTENT_TAG_TO_LINE")) {
					if (TextUtils.isEmpty(macAddress)) {
						registerButton.setEnabled(false);
					} else {
						registerButton.setEnabled(true);
					}
				}
			}
		});

		ssidEdit.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Applies the next-button rule without checking toMode.
				wifiSsid = s.toString().trim();
				if (TextUtils.isEmpty(wifiSsid) || TextUtils.isEmpty(macAddress)) {
					nextButton.setEnabled(false);
				} else {
					nextButton.setEnabled(true);
				}
			}
		});

		keyEdit.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Stored trimmed, so leading or trailing spaces typed into the key field are
				// dropped before the key is passed on.
				wifiKey = s.toString().trim();

			}

		});

		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons check for an empty MAC first and then for MacUtils.isValidMac, with
				// a different toast for each failure.
				if (!TextUtils.isEmpty(macAddress)) {
						if (MacUtils.isValidMac(macAddress)) {
							submitDevice();
						} else {
							KeyboardUtils.showToast(DeviceEnterModeActivity.this, getString(R.string.enter_the_correct_mac_address));
						}

				} else {
					KeyboardUtils.showToast(DeviceEnterModeActivity.this, getString(R.string.mac_address_not_be_empty));
				}
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(macAddress)) {
						if (MacUtils.isValidMac(macAddress)) {
							// The four values go out under the keys DeviceEnterApModeActivity
							// reads in its onCreate; rootId is forwarded unchanged from this
							// screen's own extras.
							Bundle bundle = new Bundle();
							bundle.putString(EXTRA_MAC, macAddress);
							bundle.putString(DeviceEnterApModeActivity.INTENT_TAG_WIFI_KEY, wifiKey);
							bundle.putString(DeviceEnterApModeActivity.INTENT_TAG_WIFI_SSID, wifiSsid);
							bundle.putString(DeviceEnterModeHelpActivity.EXTRA_ROOT_ID, rootId);
							openActivityWithExtras(DeviceEnterApModeActivity.class, bundle);
						} else {
							KeyboardUtils.showToast(DeviceEnterModeActivity.this, getString(R.string.enter_the_correct_mac_address));
						}

				} else {
					KeyboardUtils.showToast(DeviceEnterModeActivity.this, getString(R.string.mac_address_not_be_empty));
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so anything the superclass runs during creation
		// already sees them; without extras, toMode stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			macAddress = bundle.getString(EXTRA_MAC);
			toMode = bundle.getString("SCAN_INTENT_TAG_TO");
			rootId = bundle.getString(DeviceEnterModeHelpActivity.EXTRA_ROOT_ID);
		}
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so an "ADD" post reaches this screen for
		// as long as it exists.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(OperationType operation) {
		// A successful registration here or in DeviceEnterApModeActivity posts "ADD", which closes
		// this screen; other tags are ignored.
		if (operation != null && operation.getTag().equals("ADD")) {
			finish();
		}
	}

	@Override
	public void initEvents() {
	}

	@Override
	protected void initData() {
		setTitle(R.string.add_device);

		if (null != toMode && !TextUtils.isEmpty(toMode)) {
			if (toMode.equalsIgnoreCase("INTENT_TAG_TO_LINE")) {
				wifiLayout.setVisibility(View.GONE);
				registerButton.setVisibility(View.VISIBLE);
			} else if (toMode.equalsIgnoreCase("INTENT_TAG_TO_WIFI")) {
				wifiLayout.setVisibility(View.VISIBLE);
				registerButton.setVisibility(View.GONE);
				fillWifiSsid();
			}
		}
		// Both buttons start disabled each time initData runs; only the MAC and SSID listeners
		// turn them back on.
		nextButton.setEnabled(false);
		registerButton.setEnabled(false);
		macEdit.setXEditTextEditable(true);

		if (!TextUtils.isEmpty(macAddress)) {
			// A MAC passed in from the previous screen is shown in the field, so the user can
			// check or edit it before continuing.
			macEdit.getXEditText().setText(macAddress);
		}

		macEdit.getXEditText().clearFocus();
		ssidEdit.getXEditText().clearFocus();

	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.c_2.a(TAG);
		// In Wi-Fi mode the key field gets focus, and the keyboard is shown 200 ms later through
		// mainHandler; onPause hides it again.
		if (null != toMode && !TextUtils.isEmpty(toMode)) {
			if (toMode.equalsIgnoreCase("INTENT_TAG_TO_WIFI")) {
				keyEdit.getXEditText().requestFocus();
				mainHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						KeyboardUtils.showKeyboard(DeviceEnterModeActivity.this, keyEdit.getXEditText());
					}
				}, 200);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.c_2.b(TAG);
		if (null != keyEdit) {
			KeyboardUtils.hideKeyboard(this, keyEdit.getXEditText());
		}
	}

	/**
	 * 添加设备
	 */
	private void submitDevice() {
		addDevice(macAddress, rootId);
	}

	/**
	 * 添加设备
	 * 
	 * @param mac
	 * @param parentId
	 */
	private void addDevice(String mac, String parentId) {
		n params = new n(this);
		params.a("token", getCurrentUser().getToken());
		params.a("mac", mac);
		params.a("parentId", parentId);

		// Unlike DeviceEnterApModeActivity, the loading dialog is opened here, just before the
		// call, with the action name and params passed to showLoadingWithCancelRequest.
		showLoadingWithCancelRequest(getString(R.string.message_register_ing), "addDevice.action", params, false);

		m.b("addDevice.action", params, 2 * 60 * 1000, new com.caoustc.okhttplib.a.a.c_2() {

			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(Object data) {
				handleResponse((String) data);
			}

			public void handleResponse(String responseString) {
				dismissLoading();
				// Status 24577 shows the success toast, posts "ADD" and finishes. Status 24578
				// either logs out on INVALID_TOKEN, matched ignoring case, or shows the response
				// message. Any other status only closes the dialog.
				ApiResponse<BaseOperateEntity> apiResponse = ResponseParser.getInstance().parseBaseOperateEntity(responseString);
				if (apiResponse.getStatusCode() == 24577) {
					KeyboardUtils.showToast(DeviceEnterModeActivity.this, getString(R.string.message_register_success));
					EventBus.getDefault().post(new OperationType("ADD"));
					finish();
				} else if (apiResponse.getStatusCode() == 24578) {
					if (apiResponse.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
						getBaseApplication().logout();
						EventBus.getDefault().post(new LogoutEvent());
						openActivity(LoginActivity.class);
					} else {
						KeyboardUtils.showToast(DeviceEnterModeActivity.this, apiResponse.getResponseEntity().getMessage());
					}

				}
			}

			@Override
			public void onFailure(int failureType, final String message) {
				// A failure closes the dialog and shows the message given to onFailure;
				// failureType is only logged.
				dismissLoading();
				LogUtils.debug(TAG, "failureCode ---> " + failureType);
				KeyboardUtils.showToast(DeviceEnterModeActivity.this, message);
			}
		});
	}

	private void fillWifiSsid() {
		// Wi-Fi is switched on if it is off before the current connection's SSID is read.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiSSID = wifiInfo.getSSID();
        // the system reports the SSID wrapped in quotes
        if (null != wifiSSID && !TextUtils.isEmpty(wifiSSID) && wifiSSID.contains("\"") && wifiSSID.startsWith("\"")) {
                // Drops the first and last characters when the name starts with a quote, so
                // "\"Home\"" becomes "Home".
                wifiSSID = wifiSSID.substring(1, wifiSSID.length() - 1);
        }
        
        // An empty name leaves the SSID field untouched, so the user must type it in.
        if(!TextUtils.isEmpty(wifiSSID)) {
            ssidEdit.getXEditText().setText(wifiSSID);
        }
	}
}
