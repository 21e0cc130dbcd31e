/*
 * Lets the user pick either the default server host or a typed-in address, and confirms and stores
 * that choice when leaving the screen. initData reads the saved host from the "TeldatroCache"
 * store to preselect a radio button and fill the field. Editing or touching the field switches the
 * group to the "other" option. The history button opens ChangeServerHistoryActivity with request
 * code 100, and its result is written back into the field. Both back paths run
 * checkAndApplyServer, which compares the selection with the host loaded at start and either
 * finishes at once or asks for confirmation before updating ServerConfig, the cache and the
 * history list.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.caoustc.okhttplib.a.k;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ServerConfig;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.CommonDialog;
import com.teldatro.framework.cache.CacheStore;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.XEditText;
import com.umeng.a.c_2;

import org.json.JSONArray;

public class ChangeServerActivity extends ToolbarActivity {
	
	private static final String TAG = ChangeServerActivity.class.getSimpleName();
	
    @ViewInject(R.id.change_server_rg)
    RadioGroup serverGroup;

    @ViewInject(R.id.change_server_addr_edit)
    XEditText addressEdit;

    @ViewInject(R.id.change_server_history)
    Button historyButton;
    
    /**
     * Trimmed field text as last seen by the text-change listener; it stays null until that
     * listener has run.
     */
    private String inputAddr = null;
	
	/**
	 * Set by checkAndApplyServer from the checked radio button and read later by the confirmation
	 * dialog's positive callback.
	 */
	private String selectedAddr = null;
	
	/**
	 * Host in effect when the screen opened, with an empty cache mapped to the default host
	 * string, so an unchanged choice can close without a dialog.
	 */
	private String originalAddr = null;
	
	/**
	 * Saved history list, reloaded from the cache each time a change is confirmed.
	 */
	private JSONArray historyArray = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_server;
    }

    @Override
    public boolean canFinishOnBack() {
    	// Runs the same check as onBackPressed; the screen is only finished inside
    	// checkAndApplyServer.
    	checkAndApplyServer();
    	return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void handleMessage3(Message msg) {
    }

    @Override
    protected void initView() {
    	addressEdit.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming makes an all-space entry count as empty, and any non-empty entry
				// selects the "other" option, so typing implies that choice.
				inputAddr = s.toString().trim();
				if (!TextUtils.isEmpty(inputAddr)) {
					serverGroup.check(R.id.change_server_other);
				}
			}
    	});
    	
    	addressEdit.getXEditText().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field also selects "other"; returning false leaves the touch
				// unconsumed, so the field still handles it normally.
				serverGroup.check(R.id.change_server_other);
				return false;
			}
    		
    	});

    	serverGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.change_server_default:
						if (addressEdit != null) {
	        	    		// Choosing the default option hides the keyboard because the address
	        	    		// field is not needed.
	        	    		KeyboardUtils.hideKeyboard(ChangeServerActivity.this, addressEdit.getXEditText());
						}
						break;
					case R.id.change_server_other:
						if (addressEdit != null) {
			        	    // The keyboard is shown through the base class handler after a 200 ms
			        	    // delay rather than at once.
			        	    mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
		    	    				KeyboardUtils.showKeyboard(ChangeServerActivity.this, addressEdit.getXEditText());
								}
			        	    }, 200);
						}
						break;
				}
			}
    	});
    	
    	historyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Only a non-empty typed address is passed, so the history screen can mark the
				// matching entry as checked.
				if (inputAddr != null && !TextUtils.isEmpty(inputAddr)) {
					bundle.putString(ChangeServerHistoryActivity.OLD_ADDR_KEY, inputAddr);
				}
				// Request code 100 is the one matched in onActivityResult.
				ChangeServerActivity.this.openActivityForResultWithExtras(
						ChangeServerHistoryActivity.class,
						100,
						bundle);
			}
    	});
    }

    @Override
    protected void initData() {

        setTitle(R.string.title_change_server);
        
        // A missing or empty saved host, or the default host string itself, selects the default
        // option and blanks the field; any other saved host selects "other" and fills the field.
        String baseUrl = CacheStore.getInstance(this, "TeldatroCache").getString("BaseUrlKey");
        if (TextUtils.isEmpty(baseUrl) || baseUrl.equals("www.default-host.example")) {
        	serverGroup.check(R.id.change_server_default);
        	addressEdit.getXEditText().setText("");
        	originalAddr = "www.default-host.example";
        } else {
        	serverGroup.check(R.id.change_server_other);
        	addressEdit.getXEditText().setText(baseUrl);
        	originalAddr = baseUrl;
        }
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
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.b(TAG);
        if (addressEdit != null) {
	    	KeyboardUtils.hideKeyboard(ChangeServerActivity.this, addressEdit.getXEditText());
        }
    }
	
	@Override
	public void onBackPressed() {
    	checkAndApplyServer();
	}
	
	private void checkAndApplyServer() {
    	// Maps the checked option to a host: the default host string for the default option, and
    	// the trimmed typed text for the other option.
    	int checkId = serverGroup.getCheckedRadioButtonId();
    	switch (checkId) {
			case R.id.change_server_default:
				selectedAddr = "www.default-host.example";
				break;
			case R.id.change_server_other:
				selectedAddr = inputAddr;
				break;
    	}
    	
    	// Example: the screen opened with saved host srv1 and the user leaves it unchanged, so
    	// selectedAddr equals originalAddr and the screen closes without a dialog.
    	if (selectedAddr != null && selectedAddr.equals(originalAddr)) {
    		finish();
    	} else {
    		// A null or empty selection, such as the other option with a blank field, shows a
    		// toast and keeps the screen open.
    		if (selectedAddr != null && !TextUtils.isEmpty(selectedAddr)) {
    			String message = selectedAddr;
    			// The default host is shown by its localized label instead of the raw string.
    			if (selectedAddr.equals("www.default-host.example")) {
    				message = getString(R.string.default_address);
    			}
    			message = getString(R.string.current_server_address) + message;
    			CommonDialog mCommonDialog = new CommonDialog(ChangeServerActivity.this, CommonDialog.DlgStyle.TWO_BTN, getString(R.string.prompt), message, new CommonDialog.OnDlgClkListener() {
					@Override
					public void onDlgPositiveBtnClk() {
		    			// The base URL wraps the host with the http scheme and the /service/ path,
		    			// while the cache keeps only the bare host that initData reads back.
		    			ServerConfig.getInstance().setBaseUrl("http://" + selectedAddr + "/service/");
		    			CacheStore localCache = CacheStore.getInstance(ChangeServerActivity.this, "TeldatroCache");
		    			localCache.put("BaseUrlKey", selectedAddr);
		    			historyArray = localCache.getJSONArray("BaseUrlHistoryKey");
		    			
		    			k.a().a(ServerConfig.getInstance().getBaseUrl());
		    			// The default host is never added to history. Any other host is appended
		    			// only if a linear scan finds no equal entry, and the array is written
		    			// back even when it is unchanged.
		    			if (!selectedAddr.equals("www.default-host.example")) {
			    			boolean isAdded = false;
							if (historyArray != null) {
								int len = historyArray.length();
								for (int i = 0; i < len; i++) {
									String item = historyArray.optString(i);
				    				if (item.equals(selectedAddr)) {
				    					isAdded = true;
				    					break;
				    				}
								}
								if (!isAdded) {
									historyArray.put(selectedAddr);
								}
							} else {
								historyArray = new JSONArray();
								historyArray.put(selectedAddr);
							}
			    			localCache.put("BaseUrlHistoryKey", historyArray);
		    			}
		    			
		    			LogUtils.debug(TAG, ServerConfig.getInstance().getBaseUrl());
		    			
		    			// Finishing happens only after a positive click; the negative button and
		    			// cancel leave the screen open.
		    			ChangeServerActivity.this.finish();
					}

					@Override
					public void onDlgNegativeBtnClk() {
					}

					@Override
					public void onDlgOneBtnClk() {
					}

					@Override
					public void onCancel() {
					}
    			});
    			mCommonDialog.show();
    		} else {
    			KeyboardUtils.showToast(this, getString(R.string.server_address_cannot_be_empty));
    		}
    	}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only an OK result for request code 100 that carries a non-empty host replaces the field
		// text.
		if (resultCode == RESULT_OK && requestCode == 100) {
			String ip = data.getStringExtra(ChangeServerHistoryActivity.NEW_ADDR_KEY);
			if (ip != null && !TextUtils.isEmpty(ip)) {
				addressEdit.getXEditText().setText(ip);
			}
		}
	}

}
