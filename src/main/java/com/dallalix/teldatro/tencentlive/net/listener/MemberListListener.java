/*
 * Reports batches of members added to or removed from a list, each batch as an ArrayList of
 * MemberInfo.
 */
package com.dallalix.teldatro.tencentlive.net.listener;

import com.dallalix.teldatro.tencentlive.model.MemberInfo;

import java.util.ArrayList;

public interface MemberListListener {

	void onMembersAdded(ArrayList<MemberInfo> modifiedMembers);

	void onMembersRemoved(ArrayList<MemberInfo> modifiedMembers);
}
