package com.dallalix.maclt.sdk.struct;

/** PTZ command (CsPtzCtrl): window, command and its parameter bytes; the native side reads the fields. */
public class TMvPtzReq {
	int nPrWin;
	int nPrCmd;
	int nPrLen;
	byte[] abyPrBuf;

	public void setnPrWin(int nPrWin) {
		this.nPrWin = nPrWin;
	}

	public void setnPrCmd(int nPrCmd) {
		this.nPrCmd = nPrCmd;
	}

	public void setnPrLen(int nPrLen) {
		this.nPrLen = nPrLen;
	}

	public void setAbyPrBuf(byte[] abyPrBuf) {
		this.abyPrBuf = abyPrBuf;
	}
}
