/*
 * Shows a help picture for the chosen connection type and then opens the QR scanner. The from and
 * to modes and the root id arrive as extras and are passed on unchanged to CaptureActivity under
 * the same keys. The screen subscribes to OperationType events and closes once a device has been
 * added.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.holder.OperationType;
import com.dallalix.teldatro.qrcode.CaptureActivity;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.photoview.PhotoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceEnterModeHelpActivity extends ToolbarActivity {


	@ViewInject(R.id.device_enter_mode_help_image)
	private PhotoView		helpImage;

	@ViewInject(R.id.device_enter_mode_help_next)
	private Button			nextButton;

	public static final String EXTRA_ROOT_ID = "INTENT_ROOT_ID_TAG";
	
	private String fromMode = null;
	private String toMode = null;
	
	private String rootId = null;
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

		return R.layout.activity_device_enter_mode_help;
	}

	@Override
	protected void handleMessage3(Message msg) {
	}

	@Override
	protected void initView() {

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Uses the same SCAN_INTENT_TAG_TO key that DeviceEnterModeActivity reads its mode
				// from.
				bundle.putString("SCAN_INTENT_TAG_FROM", fromMode);
				bundle.putString("SCAN_INTENT_TAG_TO", toMode);
				bundle.putString(EXTRA_ROOT_ID, rootId);
				openActivityWithExtras(CaptureActivity.class, bundle);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so the fields are set before anything the
		// superclass runs during creation.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fromMode = bundle.getString("SCAN_INTENT_TAG_FROM");
			toMode = bundle.getString("SCAN_INTENT_TAG_TO");
			rootId = bundle.getString(EXTRA_ROOT_ID);
		}
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(OperationType operation) {
		// A successful add posts "ADD", which finishes this help screen as well, so going back
		// does not return to it.
		if (operation != null && operation.getTag().equals("ADD")) {
			finish();
		}
	}

	@Override
	public void initEvents() {

	}

	@Override
	protected void initData() {
		setTitle(R.string.add_device_internet);
		
		// toMode must be non-null here. INTENT_TAG_TO_WIFI and INTENT_TAG_TO_LINE each pick their
		// reminder image, and any other value leaves the image unset by this code.
		if(toMode.equalsIgnoreCase("INTENT_TAG_TO_WIFI")){
			helpImage.setImageResource(R.drawable.myvideo_wifi_reminder);
		}else if(toMode.equalsIgnoreCase("INTENT_TAG_TO_LINE")){
			helpImage.setImageResource(R.drawable.myvideo_cablenetwork_reminder);
		}
	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {

	}
}
