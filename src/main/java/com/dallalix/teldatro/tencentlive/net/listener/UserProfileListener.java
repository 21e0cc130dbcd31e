/*
 * Delivers Tencent IM user profiles, either as a list with a result code or one at a time.
 */
package com.dallalix.teldatro.tencentlive.net.listener;

import com.tencent.TIMUserProfile;

import java.util.List;

public interface UserProfileListener {

	 void onProfilesLoaded(int code, List<TIMUserProfile> profiles);

	 void onProfileLoaded(TIMUserProfile item);
}
