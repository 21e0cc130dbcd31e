package com.dallalix.maclt.sdk.struct;

/** Decoded SDK response (CByteToMvRsp). */
public class TMvRsp {
}
