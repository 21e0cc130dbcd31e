/*
 * Drives the Wi-Fi step of adding a device. The SSID, key, MAC and root id arrive as extras, and a
 * tap on the register button starts a WifiConfigThread with them. handleMessage3 then reads the
 * reply codes. A zero result code only sets wifiConfigured and keeps the loading dialog up. The
 * addDevice.action call waits for the next network change, which the user can trigger from system
 * Wi-Fi settings through the open-Wi-Fi button. On a success status the activity posts
 * OperationType("ADD"), and the two earlier screens of this flow listen for it to close
 * themselves.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.holder.OperationType;
import com.dallalix.teldatro.net.RequestFormatter;
import com.dallalix.teldatro.net.WifiConfigThread;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;

import org.greenrobot.eventbus.EventBus;

public class DeviceEnterApModeActivity extends ToolbarActivity {

	private static final String TAG = DeviceEnterApModeActivity.class.getSimpleName();
	
	public static final String INTENT_TAG_WIFI_SSID = "INTENT_TAG_WIFI_SSID";

	public static final String INTENT_TAG_WIFI_KEY = "INTENT_TAG_WIFI_KEY";

	@ViewInject(R.id.device_enter_ap_mode_reg_btn)
	private Button			registerButton;

	@ViewInject(R.id.device_enter_ap_mode_open_wifi_btn)
	private Button			openWifiButton;

	/**
	 * Set in startApConfig and cleared in both handleMessage3 branches and in onDestroy, so it
	 * holds a thread only between a register tap and its reply.
	 */
	private WifiConfigThread wifiConfigThread	= null;

	private String			macAddress		= null;

	private String			rootId			= null;
	private String			wifiKey			= null;
	private String			wifiSsid		= null;

	/**
	 * True only after the device returned result code 0; onNetworkStateChanged requires it before
	 * registering.
	 */
	private boolean			wifiConfigured	= false;
	
	/**
	 * Never reset, so each instance of this screen calls registerDevice at most once, even if the
	 * network changes again later.
	 */
	private boolean			registerStarted	= false;

	@Override
	public void onClick(View view) {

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

		return R.layout.activity_device_wifi_ap_mode;
	}

	@Override
	protected void handleMessage3(Message msg) {
		if (msg != null) {
			switch (msg.what) {
			// result sent back by the device after the configuration
			case 8193:
				if (null != wifiConfigThread) {
					wifiConfigThread.shutdown();
					wifiConfigThread = null;
				}
				if (msg.obj != null) {
					String resultStr = (String) msg.obj;
					LogUtils.debug(TAG, "D3 ---- result ---> " + resultStr);
					// Code 0 marks success and leaves the loading dialog showing until addDevice's
					// callback dismisses it. Code 2 gets the MAC-address message, and any other
					// code gets the generic send-failed message.
					int resultCode = RequestFormatter.getInstance().parseResultCode(resultStr);
					if (resultCode == 0) {
						wifiConfigured = true;
					} else if (resultCode == 2) {
						wifiConfigured = false;
						dismissLoading();
						KeyboardUtils.showToast(this, getString(R.string.mac_address_not_device_re_obtain));
					} else {
						wifiConfigured = false;
						dismissLoading();
						KeyboardUtils.showToast(this, getString(R.string.info_send_failed_try_again));
					}
				} else {
					// A reply with no payload only closes the dialog and leaves wifiConfigured
					// unchanged.
					dismissLoading();
				}
				break;
			// the device could not be reached
			case 12289:
				wifiConfigured = false;
				if (null != wifiConfigThread) {
					wifiConfigThread.shutdown();
					wifiConfigThread = null;
				}
				dismissLoading();
				KeyboardUtils.showToast(this, getString(R.string.connected_teldatro_wireless_then_register));
				break;
			}
		}
	}

	@Override
	protected void initView() {
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startApConfig();
			}
		});
		openWifiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the system Wi-Fi settings so the user can switch networks, which is what
				// fires onNetworkStateChanged after a successful configuration.
				Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The fields are filled before super.onCreate, so anything the superclass runs during
		// creation already sees them; with no extras all four stay null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			macAddress = bundle.getString(DeviceEnterModeActivity.EXTRA_MAC);
			wifiKey = bundle.getString(DeviceEnterApModeActivity.INTENT_TAG_WIFI_KEY);
			wifiSsid = bundle.getString(DeviceEnterApModeActivity.INTENT_TAG_WIFI_SSID);
			rootId = bundle.getString(DeviceEnterModeHelpActivity.EXTRA_ROOT_ID);
		}
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initEvents() {

	}

	@Override
	protected void initData() {
		setTitle(R.string.add_device);

	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {
		// once the device got the configuration, register it a single time after the network has switched
		if(wifiConfigured && !registerStarted){
			registerStarted = true;
			showLoading(getString(R.string.message_register_ing));
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Registration runs on a new thread after a 10-second pause; an interrupt
						// only prints the stack trace, and registration still goes ahead.
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					registerDevice();
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.c_2.a(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.c_2.b(TAG);
	}

	@Override
	protected void onDestroy() {
		// Stops a configuration still in progress when the screen is destroyed.
		if (null != wifiConfigThread) {
			wifiConfigThread.shutdown();
			wifiConfigThread = null;
		}
		super.onDestroy();
	}
	
	
	private void registerDevice(){
		addDevice(macAddress, rootId);
	}
	
	/**
	 * 添加设备
	 * 
	 * @param mac
	 * @param parentId
	 */
	private void addDevice(String mac, String parentId) {
		// Sends the current user's token, the MAC and the parent id under the keys token, mac and
		// parentId; the 2 * 60 * 1000 passed below evaluates to 120000.
		n params = new n(this);
		params.a("token", getCurrentUser().getToken());
		params.a("mac", mac);
		params.a("parentId", parentId);
		
		LogUtils.debug(TAG, "mac ---> " + mac);
		LogUtils.debug(TAG, "parentId ---> " + parentId);

		m.b("addDevice.action", params, 2 * 60 * 1000, new com.caoustc.okhttplib.a.a.c_2() {

			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(Object data) {
				handleResponse((String) data);
			}

			public void handleResponse(String responseString) {
				dismissLoading();
				// handleResponse is reached only through onSuccess; a status other than 24577 or
				// 24578 closes the dialog and shows nothing.
				ApiResponse<BaseOperateEntity> apiResponse = ResponseParser.getInstance().parseBaseOperateEntity(responseString);
				if (apiResponse.getStatusCode() == 24577) {
					KeyboardUtils.showToast(DeviceEnterApModeActivity.this, getString(R.string.message_register_success));
					// Posting "ADD" also makes DeviceEnterModeActivity and
					// DeviceEnterModeHelpActivity finish, since both subscribe to OperationType.
					EventBus.getDefault().post(new OperationType("ADD"));
					finish();
				} else if (apiResponse.getStatusCode() == 24578) {
					// An INVALID_TOKEN message, matched ignoring case, logs the user out, posts
					// LogoutEvent and opens LoginActivity; any other message text is shown as a
					// toast.
					if (apiResponse.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
						getBaseApplication().logout();
						EventBus.getDefault().post(new LogoutEvent());
						openActivity(LoginActivity.class);
					} else {
						KeyboardUtils.showToast(DeviceEnterApModeActivity.this, apiResponse.getResponseEntity().getMessage());
					}

				}
			}

			@Override
			public void onFailure(int failureType, final String message) {
				dismissLoading();
				LogUtils.debug(TAG, "failureCode ---> " + failureType);
				KeyboardUtils.showToast(DeviceEnterApModeActivity.this, message);
			}
		});
	}
	
	private void startApConfig(){
		// This dialog stays up through the configuration and, when it succeeds, through the later
		// registration as well.
		showLoading(getString(R.string.configuration_network));
		wifiConfigThread = new WifiConfigThread(mainHandler, wifiSsid, wifiKey, macAddress);
		wifiConfigThread.start();
	}

}
