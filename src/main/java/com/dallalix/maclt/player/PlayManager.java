/*
 * Drives playback of one stream at a time through the native MacSdk and keeps the state its calls
 * share. startPlay opens either a browse session (stream type 2) or an FLV session. It then starts
 * a polling thread that posts play info to the caller's Handler each second, and an audio thread
 * that waits for the first audio frame, builds an AudioTrack and feeds it frames. stopPlay
 * reverses that order, stopping both threads before closing the session. The single instance holds
 * the FLV handle and URL read later, so each stop must use the same stream type as its start.
 */
package com.dallalix.maclt.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.dallalix.maclt.sdk.ntv.MacSdk;
import com.dallalix.maclt.sdk.struct.TMvAudInfo;
import com.dallalix.maclt.sdk.struct.TMvFrameInfo;
import com.dallalix.maclt.sdk.struct.TMvPlayReq;
import com.dallalix.maclt.sdk.struct.TMvPtzReq;
import com.dallalix.maclt.sdk.struct.TMvServerInfo;
import com.dallalix.maclt.sdk.struct.TMvStopReq;
import com.dallalix.maclt.sdk.struct.TMvcAudFmtEx;
import com.dallalix.maclt.sdk.struct.TMvcPlayInfo;
import com.teldatro.framework.util.LogUtils;

import java.io.UnsupportedEncodingException;

public class PlayManager implements PlayController {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static PlayManager INSTANCE = new PlayManager();
	private PlayManager() {
		// empty
	}
	
	public static PlayManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Results of the last browse start and stop; stopPlay resets the start result to 1.
	 */
	public int browseStartResult = 1;
	public int browseStopResult = 1;
	public long flvPlayHandle;
	private String flvUrl = null;

	private PlayInfoThread playInfoThread = null;
	private AudioPlayThread audioThread = null;
	
	public void startPlayback(Handler mHandler, Context context, String streamUrl, int initWinId, int streamType) {
		startPlay(mHandler, context, streamUrl, initWinId, streamType);
	}
	
	@Override
	public void startPlay(Handler mHandler, Context context, String streamUrl, int initWinId, int streamType) {
		MacSdk.SetMainCtx(context);

		if (streamType == 2) {
			TMvPlayReq plyReq = new TMvPlayReq();
			plyReq.setAchMoUrl(streamUrl);
			plyReq.setnMprWinId(initWinId);
			browseStartResult = MacSdk.CsBrowseStart(plyReq, MacSdk.getM_strAppPath());
			LogUtils.debug("PlayManager", "*****startPlay  returnSstartBrowse " + browseStartResult);
		} else {
			// Kept for the audio thread, which compares it with the session string MacSdk returns.
			flvUrl = streamUrl;
	    	flvPlayHandle = MacSdk.CsPlayFlv(initWinId, streamUrl, streamUrl, MacSdk.getM_strAppPath());
			LogUtils.debug("PlayManager", "*****startFlvPlay  returnVlues " + flvPlayHandle);
		}
		
		setPlayInfoPolling(mHandler, true, initWinId);
		setAudioPlayback(true, initWinId, streamType);
	}
	
	@Override
	public void stopPlay(Handler mHandler, int winId, int disconnect, int deInit, int streamType) {
		// Both threads are told to stop before the native session closes. They exit at their next
		// loop check, not at once, because neither call waits for them.
		setAudioPlayback(false, winId, streamType);
		setPlayInfoPolling(mHandler, false, winId);
		
		if (streamType == 2) {
			TMvStopReq stpReq = new TMvStopReq();
			stpReq.setnMsrWinId(winId);
			stpReq.setnMsrRetn(disconnect);
			browseStopResult = MacSdk.CsBrowseStop(stpReq, deInit);
			browseStartResult = 1;
			LogUtils.debug("PlayManager", "*****stopBrosPlay  returnStopBrowse:"+browseStopResult+ ";returnSstartBrowse"+browseStartResult);
		} else {
			MacSdk.CsStopFlv(flvPlayHandle, winId);
			flvPlayHandle = 0;
			LogUtils.debug("PlayManager", "*****stopFlvPlay  returnVlues:"+flvPlayHandle);
		}
	}

	@Override
    public void ptzControl(int level, int command, int winId ){
        TMvPtzReq tCsPtz =new TMvPtzReq();
        // The level is narrowed to a byte and sent twice in a two-byte buffer.
        byte[] abyBuf = {(byte) level, (byte) level};
        tCsPtz.setnPrWin(winId);
        tCsPtz.setAbyPrBuf(abyBuf);
        tCsPtz.setnPrLen(abyBuf.length);
        tCsPtz.setnPrCmd(command);
        MacSdk.CsPtzCtrl(tCsPtz);
    }

	/**
	 * Only one polling thread exists at a time. Opening while one runs keeps the old thread with
	 * its Handler and window id. Closing only sets its stop flag and drops the reference.
	 */
	@Override
	public void setPlayInfoPolling(Handler handler, boolean isOpen, int winId) {
		if (isOpen) {
			if (null == playInfoThread) {
				playInfoThread = new PlayInfoThread(handler, winId);
				playInfoThread.start();
			}
		} else {
			if (null != playInfoThread) {
				playInfoThread.requestStop();
				playInfoThread = null;
			}
		}
	}
	
	@Override
	public void setAudioPlayback(boolean isOpen, int winId, int streamType) {
		if (isOpen) {
			if (null == audioThread) {
				audioThread = new AudioPlayThread(winId, streamType);
				audioThread.start();
			}
		} else {
			if (null != audioThread) {
				audioThread.requestStop();
				audioThread = null;
			}
		}
	}
	
	@Override
	public boolean startAudioCall(int len, byte[] data, TMvServerInfo device, TMvAudInfo tMvcAudInfo, TMvFrameInfo tMvFrameInfo) {
	    return MacSdk.CsStartAudioCall(len, data, device, tMvcAudInfo, tMvFrameInfo); 
	}

	@Override
    public boolean stopAudioCall() {
        return MacSdk.CsStopAudioCall();
    }
	
	@Override
	public int takeSnapshot(String strPicName, int format) {
		return MacSdk.CsSnapShot(strPicName, format);
	}
	
	private class PlayInfoThread extends Thread {

		private Handler handler;
		private int winId;
		private volatile boolean stopRequested = false;

		public PlayInfoThread(Handler handler, int winId) {
			this.handler = handler;
			this.winId = winId;
		}

		@Override
		public synchronized void run() {
			// One TMvcPlayInfo is reused, so every message carries the same object, which the next
			// poll overwrites about a second later.
			TMvcPlayInfo vidPlyInfo = new TMvcPlayInfo();
			while(!isStopRequested()) {
				MacSdk.CsGetPlyInfo((byte) winId, vidPlyInfo);
				Message message = new Message();
				message.what= 99999;
				message.obj = vidPlyInfo;
				handler.sendMessage(message);
				
				// An interrupt is logged and the loop continues; only requestStop ends it.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		public void requestStop() {
			stopRequested = true;
		}
		
		private boolean isStopRequested() {
			return stopRequested;
		}
		
	}
	
	private class AudioPlayThread extends Thread {

		private final String TAG = AudioPlayThread.class.getSimpleName();
		
		private volatile boolean stopRequested = false;
		/**
		 * One-element arrays act as output parameters that the native calls fill.
		 */
		private int[] audioFormatState = new int[1];
		private int[] extraInfo = new int[7];
		private int[] frameLength = new int[1];
		private TMvcAudFmtEx audioFormat = new TMvcAudFmtEx();
		private int[] formatTypeOut = new int[1];
        private int[] flvLengthOut = new int[1];
        private int[] flvFlagsOut = new int[1];
		private byte[] frameBuffer;
		private byte[] flvBuffer = new byte[4096];
		private AudioTrack audioTrack;
		private int winId = 0;
		private int streamType = 2;

		private final int defaultInterval = 20;
		private final int modeZero = 0;
		private final int modeOne = 1;
		private final int modeTwo = 2;
		private final int modeThree = 3;
		private final int modeFour = 4;
		private final int modeFive = 5;
		private final int modeSix = 6;
		private final int modeSeven = 7;
		private final int modeEight = 8;
		private final int modeNine = 9;
		private final int modeTen = 10;

		public AudioPlayThread(int winId, int streamType) {
			this.winId = winId;
			this.streamType = streamType;
		}
		
		@Override
		public synchronized void run() {
			// If stop is requested before any frame arrives, no AudioTrack is created and the
			// thread simply ends.
			if (initAudioTrack()) {
				audioTrack.flush();
				audioTrack.play();
				
				// initAudioTrack sets the state to 2, so each loop waits 20 ms.
				int sleepTime = getSleepInterval();
				while(!isStopRequested()) {
					boolean isAudioDataReturn = false;
					
					if (2 == streamType) {
						isAudioDataReturn = MacSdk.CsGetAudFrame((byte) winId, frameBuffer, frameLength, formatTypeOut);
					} else {
						isAudioDataReturn = MacSdk.CsGetFlvAudio((byte) winId, frameBuffer, frameLength, flvBuffer, flvLengthOut, flvFlagsOut);
					}
					
					// The native call sets frameLength[0], which gives how many bytes of
					// frameBuffer to play.
					if (isAudioDataReturn) {
						audioTrack.write(frameBuffer, 0, frameLength[0]);
					}

					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Cleanup runs only after stop is requested, and the track is released from this
				// thread.
				audioTrack.flush();
				audioTrack.stop();
				audioTrack.release();
			}
		}
		
		private boolean initAudioTrack() {
			boolean isAudioStart = true;
			
			isAudioStart = waitForFrame();
			
			if (isAudioStart) {
				audioFormatState[0] = 2;
				// The three format fields are passed as AudioTrack's sample rate, channel config
				// and encoding arguments, both here and in the constructor.
				int minBuffSize = AudioTrack.getMinBufferSize(audioFormat.nSamplesPerSec, audioFormat.nChannels, audioFormat.nAvgBytesPerSec);
				// A new buffer replaces the one waitForFrame filled, so the probing frame is not
				// written to the track.
				frameBuffer = new byte[10 * 1024];
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioFormat.nSamplesPerSec,
						audioFormat.nChannels, audioFormat.nAvgBytesPerSec, minBuffSize, AudioTrack.MODE_STREAM);
			}
			
			return isAudioStart;
		}
		
		/**
		 * Polls the native source every 500 ms until a frame arrives or stop is requested, and
		 * fills audioFormat from the reported format.
		 */
		private boolean waitForFrame() {
			boolean isFrameComing = false;
			frameBuffer = new byte[10 * 1024];
			
            while (!isStopRequested()) {
            	LogUtils.debug(TAG, "isFrameComing ---> begin");
            	
            	boolean isFrame = false;
            	
    			if (2 == streamType) {
        			isFrame = MacSdk.CsGetAudFrame((byte) winId, frameBuffer, frameLength, formatTypeOut);
        			
        			// Format type 2 gives 16000 Hz with channel value 12; any other type gives
        			// 8000 Hz with 4.
        			if (2 == formatTypeOut[0]) {
        				audioFormat.nSamplesPerSec = 16000;
        				audioFormat.nChannels = 12;
        			} else {
        				audioFormat.nSamplesPerSec = 8000;
        				audioFormat.nChannels = 4;
        			}
    			} else {
    				try {
						// Before each call the buffer is reset to the URL bytes. The call writes
						// back a session string, and only a result equal to flvUrl counts.
						flvBuffer = flvUrl.getBytes("UTF8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
    				isFrame = MacSdk.CsGetFlvAudio((byte) winId, frameBuffer, frameLength, flvBuffer, flvLengthOut, flvFlagsOut);
    				String mSessionId = null;
					try {
						mSessionId = new String(flvBuffer, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
    				if (!flvUrl.equals(mSessionId)) {
        				// A mismatch retries at once, without the 500 ms wait below.
        				continue;
    				}
    				// For FLV the rate comes from flvLengthOut: 1 gives 16000 Hz and any other
    				// value gives 8000 Hz.
    				if (1 == flvLengthOut[0]) {
        				audioFormat.nSamplesPerSec = 16000;
        				audioFormat.nChannels = 12;
        			} else {
        				audioFormat.nSamplesPerSec = 8000;
        				audioFormat.nChannels = 4;
        			}
    			}
    			audioFormat.nAvgBytesPerSec = 2;

                LogUtils.debug(TAG, "***isFrameComing ---> end");
                
                if (isFrame) {
                	isFrameComing = true;
                	break;
                } else {
                	try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
            }
            
			return isFrameComing;
		}
		
		private int getSleepInterval() {
			// States 2, 3, 4, 7 and 10 give 20 ms, state 5 gives 40 ms, and any other value leaves
			// -1.
			int sleepTime = -1;
			
			switch (audioFormatState[0]) {
				case 2:
				case 3:
				case 4:
					sleepTime = defaultInterval;
					break;
				case 5:
				    sleepTime = modeTwo * defaultInterval;
				    break;
				case 7:
					sleepTime = defaultInterval;
					break;
				case 10:
					sleepTime = defaultInterval;
					break;
			}
			return sleepTime;
		}

		public void requestStop() {
			stopRequested = true;
		}
		
		private boolean isStopRequested() {
			return stopRequested;
		}
		
	}

}
