// Stand-in for the Easemob IM 2.x SDK: group manager. The stand-in IM server has no groups.
package com.easemob.chat;

public class EMGroupManager {

	private static EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
