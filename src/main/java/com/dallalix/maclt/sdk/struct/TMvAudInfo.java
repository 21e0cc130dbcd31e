package com.dallalix.maclt.sdk.struct;

/** Audio settings of an audio call (CsStartAudioCall). */
public class TMvAudInfo {
}
