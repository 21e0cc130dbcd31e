/*
 * Verifies a phone number by SMS code, then moves on to ChooseUserTypeActivity. Tapping "get code"
 * checks the number, starts a 60-second countdown on the button and sends "sendValCode.action". A
 * failed request cancels the countdown and resets it. A reply of 24579 opens a dialog that counts
 * down 5 seconds on the main handler and then jumps. The login button sends the phone and code to
 * "validateValCode.action", and status 24577 opens the next screen.
 */
package com.dallalix.teldatro.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.MacUtils;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.CommonDialog;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.XEditText;

public class DemonstrationActivity extends ToolbarActivity {
	/**
	 * 日志输出标志
	 */
	private String TAG = DemonstrationActivity.class.getSimpleName();
	
	@ViewInject(R.id.demonstration_mobile_edt)
	private XEditText								mobileEditText;
	@ViewInject(R.id.demonstration_validate_code_edt)
	private XEditText								validateCodeEditText;
	@ViewInject(R.id.demonstration_validate_code_get_btn)
	private Button									validateCodeButton;
	@ViewInject(R.id.demonstration_btn_login)
	private Button									loginButton;
	/**
	 * Both are re-read from the input fields at the moment each request is made.
	 */
	private String									phone					= null;
	private String									validateCode			= null;
	/**
	 * 正在请求验证码
	 */
	private boolean									isCodeRequesting		= false;
	
	/**
	 * Value the countdown starts from and is reset to, both when it ends and when a request fails.
	 */
	private static final int						COUNTDOWN_SECONDS		= 60;
	/**
	 * 自然倒数时间
	 */
	private int										countdownSeconds		= COUNTDOWN_SECONDS;
	
	/**
	 * Only one instance exists, so the same Runnable can be posted again and again and removed by
	 * removeCallbacks on failure.
	 */
	private final CountdownTask						countdownTask			= new CountdownTask();
	
	/**
	 * The main-handler message code for each one-second step of the auto-jump dialog.
	 */
	private static final int						MSG_AUTO_JUMP			= 1536;
	
	private static final int						ONE_SECOND_MS			= 1000;
	/**
	 * 自然倒数跳转秒数
	 */
	private int										autoJumpSeconds			= 5;
	/**
	 * Set by showAutoJumpDialog and cleared after the jump, so onDestroy only dismisses a dialog
	 * that still exists.
	 */
	private CommonDialog							jumpDialog				= null;
	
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
		return R.layout.activity_demonstration;
	}
	
	
	@Override
	protected void handleMessage3(Message msg) {
		switch (msg.what) {
			case MSG_AUTO_JUMP:
				// Ticks from 5 down. At 0 it removes the tick it has just queued, closes the
				// dialog and opens ChooseUserTypeActivity, about five seconds after the dialog
				// first appears.
				autoJumpSeconds--;
				jumpDialog.setMessageText(getString(R.string.phone_number_verified)
						+ ","
						+ autoJumpSeconds
						+ getString(R.string.after_automatically_jump));
				mainHandler.sendEmptyMessageDelayed(MSG_AUTO_JUMP, ONE_SECOND_MS);
				
				if (autoJumpSeconds == 0) {
					if (mainHandler.hasMessages(MSG_AUTO_JUMP)) {
						mainHandler.removeMessages(MSG_AUTO_JUMP);
					}
					if (jumpDialog != null) {
						if (jumpDialog.isShowing()) {
							jumpDialog.dismiss();
							jumpDialog = null;
						}
					}
					openActivityAndFinish(ChooseUserTypeActivity.class);
				}
				break;
			
			default:
				break;
		}
	}
	
	
	@Override
	protected void initView() {
		
		// The activity itself listens to both buttons, and onClick tells them apart by view id.
		validateCodeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}
	
	
	@Override
	protected void initData() {
		
		setTitle(R.string.title_register);
		mobileEditText.getXEditText().requestFocus();
	}
	
	
	@Override
	public void initEvents() {
		
	}
	
	
	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {
		
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.demonstration_validate_code_get_btn:
				// Taps that KeyboardUtils.isFastClick reports within 1000 ms are ignored.
				if (!KeyboardUtils.isFastClick(1000L)) {
					phone = mobileEditText.getXEditText().getText().toString();
					if (TextUtils.isEmpty(phone)) {
						KeyboardUtils.showToast(this, getString(R.string.phone_number_can_not_be_empty));
					}
					else if (MacUtils.isValidPhone(phone)) {
						// Blocks a second request while the countdown runs. The flag is cleared
						// when the countdown ends or when the request fails.
						if (!isCodeRequesting) {
							validateCodeButton.setEnabled(false);
							isCodeRequesting = true;
							// The countdown starts before the request and is cancelled if the
							// request fails.
							mainHandler.post(countdownTask);
							
							n params = new n(this);
							params.put("phone", phone);
							// A status of 24577 shows the "code sent" toast and moves focus to the
							// code field. 24579 starts the auto-jump dialog.
							m.b("sendValCode.action", params, new c_2() {
								
								
								@Override
								public void onSuccess(Object object) {
									String result = (String) object;
									handleResult(result);
								}
								
								
								public void handleResult(String response) {
									LogUtils.debug(TAG, response);
									ApiResponse responseData = ResponseParser.getInstance().parseAlarmSendResult(response);
									if (responseData.getStatusCode() == 24577) {
										KeyboardUtils.showToast(DemonstrationActivity.this,
												getString(R.string.code_sent_successfully_please_check));
										validateCodeEditText.getXEditText().requestFocus();
									}
									else if (responseData.getStatusCode() == 24579) {// 已验证,跳转
										showAutoJumpDialog();
									}
									else {
										KeyboardUtils.showToast(DemonstrationActivity.this, "");
									}
								}
								
								
								@Override
								public void onFailure(int errorNo, String strMsg) {
									// Undoes what the tap set up: it stops the countdown, restores
									// the seconds, clears the flag and makes the button usable
									// again.
									mainHandler.removeCallbacks(countdownTask);
									countdownSeconds = COUNTDOWN_SECONDS;
									isCodeRequesting = false;
									validateCodeButton.setEnabled(true);
									validateCodeButton.setText(R.string.btn_get_validate_code);
									KeyboardUtils.showToast(DemonstrationActivity.this, strMsg);
								}
								
								
								@Override
								public void onStart() {
									
								}
							});
						}
					}
					else {
						KeyboardUtils.showToast(this, getString(R.string.enter_correct_phone_number));
					}
				}
				break;
			
			case R.id.demonstration_btn_login:
				// Login uses a 2000 ms window for rejecting repeated taps.
				if (!KeyboardUtils.isFastClick(2000L)) {
					if (TextUtils.isEmpty(validateCodeEditText.getXEditText().getText())) {
						KeyboardUtils.showToast(this, getString(R.string.enter_verification_code));
					}
					else {
						if (mobileEditText != null) {
							// Hides the keyboard before the verification call shows its loading
							// dialog.
							KeyboardUtils.hideSoftInput(this, mobileEditText.getXEditText());
						}
						validateCode();
					}
				}
				break;
			
			default:
				break;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (jumpDialog != null) {
			jumpDialog.dismiss();
		}
	}
	
	
	/**
	 * 校验验证码.
	 */
	private void validateCode() {
		// Takes the phone from the field again, so a number changed after requesting the code is
		// what gets validated.
		phone = mobileEditText.getXEditText().getText().toString();
		validateCode = validateCodeEditText.getXEditText().getText().toString();
		n params = new n(this);
		params.put("phone", phone);
		params.put("valCode", validateCode);
		
		m.b("validateValCode.action", params, new c_2() {
			
			@Override
			public void onSuccess(Object object) {
				String result = (String) object;
				handleResult(result);
			}
			
			
			public void handleResult(String response) {
				LogUtils.debug(TAG, response);
				// Closes the loading dialog opened in onStart before the reply is checked.
				dismissLoading();
				ApiResponse<User> responseData = ResponseParser.getInstance().parseUserEntity(response);
				// Success opens ChooseUserTypeActivity and finishes this screen. Any other status
				// shows the message from the reply's response entity.
				if (responseData.getStatusCode() == 24577) {
					openActivityAndFinish(ChooseUserTypeActivity.class);
				}
				else {
					KeyboardUtils.showToast(DemonstrationActivity.this,
							responseData.getResponseEntity().getMessage());
				}
			}
			
			
			@Override
			public void onStart() {
				showLoading(getString(R.string.verification_in));
			}
			
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				dismissLoading();
				KeyboardUtils.showToast(DemonstrationActivity.this, strMsg);
				
			}
		});
	}
	
	
	/**
	 * Resets the count to 5 on every call. The dialog's buttons do nothing, so the countdown alone
	 * decides when the screen moves on.
	 */
	private void showAutoJumpDialog() {
		autoJumpSeconds = 5;
		jumpDialog = new CommonDialog(this, CommonDialog.DlgStyle.NONE, getString(R.string.message_reminder),
				getString(R.string.phone_number_verified_auto_jump), new CommonDialog.OnDlgClkListener() {
					
					@Override
					public void onDlgPositiveBtnClk() {
					}
					
					
					@Override
					public void onDlgOneBtnClk() {
					}
					
					
					@Override
					public void onDlgNegativeBtnClk() {
					}
					
					
					@Override
					public void onCancel() {
					}
				});
		// The dialog is shown only while the activity is not finishing.
		if (!isFinishing()) {
			jumpDialog.show();
		}
		// Schedules the first tick only when none is pending, so a second call does not make the
		// countdown run twice as fast.
		if (!mainHandler.hasMessages(MSG_AUTO_JUMP)) {
			mainHandler.sendEmptyMessageDelayed(MSG_AUTO_JUMP, ONE_SECOND_MS);
		}
	}
	
	/**
	 * Each run shows the current seconds on the button and then counts down. Starting at 60 the
	 * button shows 60, 59, and so on down to 0. On the run after 0 the count falls to -1, and the
	 * task resets the count and the flag and restores the button.
	 */
	private class CountdownTask implements Runnable {
		
		@Override
		public void run() {
			validateCodeButton.setText("(" + countdownSeconds
					+ getString(R.string.after_re_acquisition));
			countdownSeconds--;
			if (countdownSeconds >= 0) {
				mainHandler.postDelayed(this, 1000);
			}
			else {
				countdownSeconds = COUNTDOWN_SECONDS;
				isCodeRequesting = false;
				validateCodeButton.setEnabled(true);
				validateCodeButton.setText(R.string.btn_get_validate_code);
			}
		}
		
	}
	
	
}
