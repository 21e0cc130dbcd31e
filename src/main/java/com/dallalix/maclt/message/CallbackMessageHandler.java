/*
 * Handles callback messages whose obj is a MessageItem and republishes selected results as local
 * broadcasts under MESSAGE_ACTION. MacSdk decodes the raw body into a TMvcAppCb, and its nAcErrNo
 * becomes the broadcast's MESSAGE_ID_EXTRA. It broadcasts for message types 1, 40, 88 and 100, and
 * separately whenever the error number is 18210, so a matching type with that error sends two
 * broadcasts.
 */
package com.dallalix.maclt.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dallalix.maclt.sdk.msg.MessageItem;
import com.dallalix.maclt.sdk.ntv.MacSdk;
import com.dallalix.maclt.sdk.struct.TMvcAppCb;
import com.dallalix.maclt.util.SnapshotUtil;

public class CallbackMessageHandler extends BaseMessageHandler{

    public static final String MESSAGE_ACTION = "Message_CallBack";
    public final static String MESSAGE_ID_EXTRA = "Message_CallBack_Id";
    private static final String TAG = CallbackMessageHandler.class.getSimpleName();
	private Context context = null;
	
	public CallbackMessageHandler(Context context, Handler parentHandler) {
	    super(parentHandler);
	    this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		//上报回调消息
		MessageItem msgItem = (MessageItem) msg.obj;
		int nMsgId = msgItem.getType();
		TMvcAppCb tMvcAdrAppCp = new TMvcAppCb();
		MacSdk.CByteToAppCb(msgItem.getBody(), msgItem.getBufLen(), tMvcAdrAppCp);
		// Used only for logging. The body must hold at least 4 bytes, or the copy in
		// extractErrorCode throws.
		int errorCode = extractErrorCode(msgItem);
		Log.i(TAG,"***error code is..:"+errorCode+", msgTp:"+tMvcAdrAppCp.getnAcMsgTp()+", Err:"+tMvcAdrAppCp.getnAcErrNo());
        switch(nMsgId){
	        case 1:
	        case 40:
	        case 88:
	        case 100:
	            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MESSAGE_ACTION).putExtra(MESSAGE_ID_EXTRA, tMvcAdrAppCp.getnAcErrNo()));
	            break;
        }

        if (tMvcAdrAppCp.getnAcErrNo() == 18210) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MESSAGE_ACTION).putExtra(MESSAGE_ID_EXTRA, tMvcAdrAppCp.getnAcErrNo()));
        }
	}
	
	/**
	 * Copies the first four body bytes and hands them to SnapshotUtil.readLittleEndianInt.
	 */
	private int extractErrorCode(MessageItem msgItem) {
		byte[] data = new byte[4];
		byte[] msgBody = msgItem.getBody();
        for (int idx = 0; idx < data.length; idx ++) {
            data[idx] = msgBody[idx];
        }
        return SnapshotUtil.readLittleEndianInt(data);
    }

}
