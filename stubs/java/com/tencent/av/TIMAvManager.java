// Stand-in for the Tencent AV service, written for this project: the stream types the live-course
// listeners name.
package com.tencent.av;

public class TIMAvManager {

	/** Result of a change of the room's push streams. */
	public static class StreamRes {
	}
}
