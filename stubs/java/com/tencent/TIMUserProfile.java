// Stand-in for the Tencent IM service, written for this project: a user's profile, the type the
// live-course listeners receive.
package com.tencent;

public class TIMUserProfile {
}
