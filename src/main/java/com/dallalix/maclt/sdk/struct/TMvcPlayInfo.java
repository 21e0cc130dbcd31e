package com.dallalix.maclt.sdk.struct;

/** Play state of a window, filled by the native side (CsGetPlyInfo). */
public class TMvcPlayInfo {
}
