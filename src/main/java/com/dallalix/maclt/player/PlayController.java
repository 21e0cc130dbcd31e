/*
 * Declares the playback operations PlayManager provides for a video window: starting and stopping
 * a stream, sending PTZ commands, switching play-info polling and audio output on or off, two-way
 * audio calls and snapshots. In PlayManager, stream type 2 selects the browse path and any other
 * value uses FLV.
 */
package com.dallalix.maclt.player;

import android.content.Context;
import android.os.Handler;

import com.dallalix.maclt.sdk.struct.TMvAudInfo;
import com.dallalix.maclt.sdk.struct.TMvFrameInfo;
import com.dallalix.maclt.sdk.struct.TMvServerInfo;

public interface PlayController {

	public abstract void startPlay(Handler mHandler, Context context, String streamUrl, int initWinId, int streamType);
	
	public abstract void stopPlay(Handler mHandler, int winId, int disconnect, int deInit, int streamType);
	
	public abstract void ptzControl(int level, int command, int winId);
	
	public abstract void setPlayInfoPolling(Handler mHandler, boolean isOpen, int winId);
	
	public abstract void setAudioPlayback(boolean isOpen, int winId, int streamType);
	
	public abstract boolean startAudioCall(int len, byte[] data, TMvServerInfo device, TMvAudInfo tMvcAudInfo, TMvFrameInfo tMvFrameInfo);
	
	public abstract boolean stopAudioCall();
	
	public abstract int takeSnapshot(String strPicName, int format);

}
