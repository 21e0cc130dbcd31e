/*
 * Plain data holder of seven int fields, each with a getter and setter and no other logic;
 * MacSdk.CByteToAppCb takes an instance of it as a parameter.
 */
package com.dallalix.maclt.sdk.struct;

public class TMvcAppCb {
	/**
	 * Package-private fields, so code in this package may bypass the accessors; all start at 0.
	 */
	int nAcCtxt;
	int nAcErrNo;
	int nAcMsgTp;
	int nAcRetn;
	int nAcRsvd;
	int nAcSesn;
	int nAcWinId;

	public int getnAcWinId() {
		return nAcWinId;
	}

	public void setnAcWinId(int nAcWinId) {
		this.nAcWinId = nAcWinId;
	}

	public int getnAcMsgTp() {
		return nAcMsgTp;
	}

	public void setnAcMsgTp(int nAcMsgTp) {
		this.nAcMsgTp = nAcMsgTp;
	}

	public int getnAcErrNo() {
		return nAcErrNo;
	}

	public void setnAcErrNo(int nAcErrNo) {
		this.nAcErrNo = nAcErrNo;
	}

	public int getnAcCtxt() {
		return nAcCtxt;
	}

	public void setnAcCtxt(int nAcCtxt) {
		this.nAcCtxt = nAcCtxt;
	}

	public int getnAcSesn() {
		return nAcSesn;
	}

	public void setnAcSesn(int nAcSesn) {
		this.nAcSesn = nAcSesn;
	}

	public int getnAcRetn() {
		return nAcRetn;
	}

	public void setnAcRetn(int nAcRetn) {
		this.nAcRetn = nAcRetn;
	}

	public int getnAcRsvd() {
		return nAcRsvd;
	}

	public void setnAcRsvd(int nAcRsvd) {
		this.nAcRsvd = nAcRsvd;
	}

}
