/*
 * Polls the native SDK about every 30 ms for a decoded RGB_565 frame, copies it into the shared
 * SnapshotUtil.snapshotBitmap and asks SurfaceRenderer to draw it. The frame buffer, the bitmap
 * and the frameLocked flag are static fields of SnapshotUtil, and the pixel copy is done under
 * SurfaceRenderer.frameLock. The loop runs until requestStop is called.
 */
package com.dallalix.maclt.opengl;

import android.graphics.Bitmap;

import com.dallalix.maclt.sdk.ntv.MacSdk;
import com.dallalix.maclt.util.SnapshotUtil;
import com.teldatro.framework.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class RenderThread extends Thread {

	/**
	 * Static, so every thread shares the last recorded frame size; the starting values only size
	 * the first frameBuffer.
	 */
	private static int frameWidth = 1920;
	private static int frameHeight = 1080;
	
	private String logTag = "MyRendererThread";
	
	/**
	 * volatile so a requestStop call from another thread is seen by the loop, which checks it
	 * after each sleep.
	 */
	private volatile boolean stopRequested = false;	
	private final int frameCountLimit = 100;
	
	private byte winId;
	private int sourceType;
	private String url;
	
	private SurfaceRenderer renderer;
	
	
	public RenderThread(SurfaceRenderer renderer, byte winId, int sourceType, String url) {
		
		this.renderer = renderer;
		this.winId = winId;
		this.sourceType = sourceType;
		this.url = url;
	}
		
	@Override
	public synchronized void run() {

		int tmpFrameCount = 0;			
		int[] mWidthHeight = new int[2];
		while(!stopRequested) {	
			
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
			
			if(SnapshotUtil.frameBuffer == null) SnapshotUtil.frameBuffer = new byte[frameWidth * frameHeight * 2];
			
			if(stopRequested) break;			
			
			boolean getFrameSuccess = false;
			if(sourceType == 2){//实时设备视频
				getFrameSuccess = MacSdk.CsGetVidFrame(winId, mWidthHeight, SnapshotUtil.frameBuffer);
				LogUtils.debug(logTag, "mWinId"+winId+"mWidth"+mWidthHeight[0]+"mHeight"+mWidthHeight[1]);
			}else{
				int[] flvBufferSize = new int[2];
				byte[] sessionId = new byte[4096];
				try {
					sessionId = url.getBytes("UTF8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				getFrameSuccess = MacSdk.CsGetFlvVideo(winId, mWidthHeight, SnapshotUtil.frameBuffer, flvBufferSize, sessionId);
				String mSessionId = null;
				try {
					mSessionId = new String(sessionId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The frame is kept only if sessionId, decoded after the call, still equals url.
				if(!url.equals(mSessionId)){
					continue;
				}
			}
			
			if(mWidthHeight[0] == 0 || mWidthHeight[1] == 0) continue;
			
			// A frame larger than the buffer is dropped; the buffer is grown for the next one.
			if(SnapshotUtil.frameBuffer.length < mWidthHeight[0] * mWidthHeight[1] * 2) {
				// E.g. a 2560x1440 frame needs 2560*1440*2 = 7,372,800 bytes, more than the
				// starting 4,147,200, so it is skipped and later frames of that size fit.
				SnapshotUtil.frameBuffer = new byte[mWidthHeight[0] * mWidthHeight[1] * 2];
				continue;
			}
			
			if(!renderer.surfaceReady || !getFrameSuccess || SnapshotUtil.frameLocked) continue;
							
			boolean isFrameSizeChange = updateBitmapSize(mWidthHeight[0], mWidthHeight[1]);
			
			ByteBuffer buffer = ByteBuffer.wrap(SnapshotUtil.frameBuffer);
			buffer.rewind();				
			// drawFrame and stop take the same lock, so pixels are not copied while the renderer
			// scales snapshotBitmap or while stop recycles and nulls it.
			synchronized (SurfaceRenderer.frameLock) {
				if(SnapshotUtil.snapshotBitmap != null) SnapshotUtil.snapshotBitmap.copyPixelsFromBuffer(buffer);
			}
			
			renderer.drawFrame(isFrameSizeChange);
			
			tmpFrameCount ++;
			if( tmpFrameCount==frameCountLimit ){
				tmpFrameCount = 0;
			}
		}
	}
	
	
	/**
	 * Replaces the bitmap when it is missing or its size differs, e.g. 1280x720 after 1920x1080,
	 * and returns true so drawFrame rebuilds its power-of-two copy.
	 */
	private boolean updateBitmapSize(int mWidth, int mHeight) {
		
		boolean frameSizeChanged = false;
		
		if(SnapshotUtil.snapshotBitmap == null){
			SnapshotUtil.snapshotBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
			frameWidth = mWidth;
			frameHeight= mHeight;
			frameSizeChanged = true;
		}
		else {
			if(frameWidth == mWidth && frameHeight == mHeight)
				frameSizeChanged = false;
			else {
				SnapshotUtil.snapshotBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
				frameWidth = mWidth;
				frameHeight= mHeight;
				frameSizeChanged = true;
			}
		}
		return frameSizeChanged;		
	}

	
	public void requestStop() {
		
		stopRequested = true;
	}
}
