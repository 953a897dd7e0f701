// Stand-in for the EaseMob (环信) chat SDK: GroupChangeListener, told when the user leaves a group.
package com.easemob.chat;

public interface GroupChangeListener {

	void onUserRemoved(String groupId, String groupName);

	void onGroupDestroy(String groupId, String groupName);
}
