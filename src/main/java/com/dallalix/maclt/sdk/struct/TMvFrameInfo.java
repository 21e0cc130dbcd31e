package com.dallalix.maclt.sdk.struct;

/** Frame settings of an audio call (CsStartAudioCall). */
public class TMvFrameInfo {
}
