// Stand-in for the Tencent AV service, written for this project: the audio/video context that
// exists while a user is logged in.
package com.tencent.av.sdk;

public class AVContext {
}
