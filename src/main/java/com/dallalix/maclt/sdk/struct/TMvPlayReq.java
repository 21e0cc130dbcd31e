package com.dallalix.maclt.sdk.struct;

/** Request to start a stream (CsBrowseStart); the native side reads the fields. */
public class TMvPlayReq {
	String achMoUrl;
	int nMprWinId;

	public void setAchMoUrl(String achMoUrl) {
		this.achMoUrl = achMoUrl;
	}

	public void setnMprWinId(int nMprWinId) {
		this.nMprWinId = nMprWinId;
	}
}
