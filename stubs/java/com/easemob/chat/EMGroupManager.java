// Stand-in for the EaseMob (环信) chat SDK: EMGroupManager. The groups are made on the school platform
// (their ids come from its API) and nothing in-process removes a user from one, so there is nothing
// to load and no change to report.
package com.easemob.chat;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}

	public void addGroupChangeListener(GroupChangeListener listener) {
	}

	public void removeGroupChangeListener(GroupChangeListener listener) {
	}
}
