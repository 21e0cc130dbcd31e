package com.dallalix.maclt.sdk.struct;

/** Audio format of a stream, as the player sets up its AudioTrack. */
public class TMvcAudFmtEx {
	public int nSamplesPerSec;
	public int nChannels;
	public int nAvgBytesPerSec;
}
