/*
 * Presents a share screen whose single button opens the ShareModeBar picker, and a picked entry
 * hands this activity and one SHARE_MEDIA platform to ShareHelper. The activity keeps no state
 * beyond its two injected views. Results that come back to it are passed on to the Umeng share SDK
 * so that shares started here can finish.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.ShareHelper;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.ShareModeBar;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareActivity extends ToolbarActivity {
	
	@ViewInject(R.id.share_tips)
	private TextView tipsText;
	@ViewInject(R.id.share_btn)
	private Button shareButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_share;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void handleMessage3(Message message) {
		
	}

	@Override
	protected void initView() {
		// The listener is attached in initView, which needs the injected shareButton to be bound
		// already; each click builds a new picker with its own set of callbacks.
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareModeBar.showShareMode(ShareActivity.this, new ShareModeBar.OnShareModeBarClickListener() {
					
					// Each callback maps one picker entry to a fixed platform constant and passes
					// this activity as the screen the share runs from.
					@Override
					public void onWeiboClick() {
						ShareHelper.shareToPlatform(ShareActivity.this, SHARE_MEDIA.SINA);
					}
					
					@Override
					public void onWeChatFirendClick() {
						ShareHelper.shareToPlatform(ShareActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE);
					}
					
					@Override
					public void onWeChatClick() {
						ShareHelper.shareToPlatform(ShareActivity.this, SHARE_MEDIA.WEIXIN);
						
					}
					
					@Override
					public void onEmailClick() {
						ShareHelper.shareToPlatform(ShareActivity.this, SHARE_MEDIA.QQ);
					}

					@Override
					public void onCancelClick() {
						
					}
				}, null);
				
			}
		});
	}

	@Override
	protected void initData() {
		setTitle(R.string.mine_share);
		if("com.example.store.main".equals("com.example.store.partner")){
			tipsText.setText(R.string.share_tips_other);
			shareButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void initEvents() {
	
	}
	
	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

}
