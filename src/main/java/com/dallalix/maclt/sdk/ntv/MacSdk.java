/*
 * Declares static native entry points in the MacSdkJni library and keeps the Java state used when
 * a native message is broadcast. SetMainCtx must be called before myCallbackFunc, since it stores
 * the context LocalBroadcastManager needs; it also records the app's internal files directory.
 * myCallbackFunc sends a local broadcast built by MessageItem.createBroadcast, whose content comes
 * from JSetMsg.
 */
package com.dallalix.maclt.sdk.ntv;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.dallalix.maclt.sdk.msg.MessageItem;
import com.dallalix.maclt.sdk.struct.TMvAudInfo;
import com.dallalix.maclt.sdk.struct.TMvFrameInfo;
import com.dallalix.maclt.sdk.struct.TMvPlayReq;
import com.dallalix.maclt.sdk.struct.TMvPtzReq;
import com.dallalix.maclt.sdk.struct.TMvRsp;
import com.dallalix.maclt.sdk.struct.TMvServerInfo;
import com.dallalix.maclt.sdk.struct.TMvStopReq;
import com.dallalix.maclt.sdk.struct.TMvcAppCb;
import com.dallalix.maclt.sdk.struct.TMvcPlayInfo;
import com.teldatro.framework.util.LogUtils;

public class MacSdk {
	static final String TAG = "MacSdk";
	static {
		// Runs once when MacSdk is first initialized; if the library cannot be loaded, class
		// initialization fails and no member here, native or not, can be used.
		System.loadLibrary("MacSdkJni");
	}

	/**
	 * Null until SetMainCtx runs, and myCallbackFunc hands it to
	 * LocalBroadcastManager.getInstance.
	 */
	static Context m_scMnCtx;
	
	static String m_strAppPath = "";

	public static void SetMainCtx(Context cCtx) {
		m_scMnCtx = cCtx;
		// Taken from the application context, so the same path results whichever context is
		// passed; setM_strAppPath can overwrite it later.
		m_strAppPath = cCtx.getApplicationContext().getFilesDir()
				.getAbsolutePath();
	}

	public static void myCallbackFunc(String nMsg) {
		// Only receivers registered with LocalBroadcastManager for MessageItem.ACTION_MESSAGE in
		// this process get it, and MessageItem.parseBroadcast turns the Intent back into a
		// Message.
		LocalBroadcastManager.getInstance(m_scMnCtx).sendBroadcast(MessageItem.createBroadcast());
		LogUtils.debug(TAG, "***send a broad cast from JNI layer***"
				+ MessageItem.createBroadcast().getAction());
	}

	public static String getM_strAppPath() {
		return m_strAppPath;
	}

	public static void setM_strAppPath(String m_strAppPath) {
		MacSdk.m_strAppPath = m_strAppPath;
	}

	public native static int CsBrowseStart(TMvPlayReq tPlayReq,
			String sLocalIP);

	public native static int CsBrowseStop(TMvStopReq tStopReq, int nwnd);
	/* Ptz control */
	public native static int CsPtzCtrl(TMvPtzReq tMvCamreqreq);

	/* JNI调用函数 */
	public native static boolean JSetMsg(int[] pwType, byte[] abyBuffer);

	public native static int CsGetPlyInfo(byte byViewId, TMvcPlayInfo ptInfo);

	public native static boolean CsGetVidFrame(byte byViewId, int[] nSize,
			byte[] pbyBuf);

	public native static boolean CsGetAudFrame(byte byViewId,
			byte[] pbyAudDat, int[] pdwLen, int[] pdwTS);

	public native static int CByteToMvRsp(byte[] pabyHdrBuf, int nHdrLen,
			TMvRsp ptMvRsp);

	public native static int CByteToAppCb(byte[] pvSelfType,
			int pvParam, TMvcAppCb ptAppCbParam);

	public native static boolean CsStartAudioCall(int handle, byte[] itemData,
			TMvServerInfo tMvSvrInfo, TMvAudInfo tMvAudInfo,
			TMvFrameInfo tMvFrameInfo);

	public native static boolean CsStopAudioCall();

	public native static int CsSnapShot(String path, int nHandle);

	public native static long CsPlayFlv(int nFlvId, String sIp, String sPort,
			String sToken);

	public native static int CsStopFlv(long nHandle, int nWnd);

	public native static boolean CsGetFlvVideo(int nFlvId, int[] trackNum,
			byte[] pData, int[] nSize, byte[] pbyExtData);

	public native static boolean CsGetFlvAudio(int nFlvId, byte[] pData,
			int[] nSize, byte[] pbyExtData, int[] nLen, int[] dwTimeStamp);

}
