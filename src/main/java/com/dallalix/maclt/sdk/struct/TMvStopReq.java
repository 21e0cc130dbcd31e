package com.dallalix.maclt.sdk.struct;

/** Request to stop a stream (CsBrowseStop); the native side reads the fields. */
public class TMvStopReq {
	int nMsrWinId;
	int nMsrRetn;

	public void setnMsrWinId(int nMsrWinId) {
		this.nMsrWinId = nMsrWinId;
	}

	public void setnMsrRetn(int nMsrRetn) {
		this.nMsrRetn = nMsrRetn;
	}
}
