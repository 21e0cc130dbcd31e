package com.dallalix.maclt.sdk.struct;

/** Server of an audio call (CsStartAudioCall). */
public class TMvServerInfo {
}
