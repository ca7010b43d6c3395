// Stand-in for the Easemob IM 2.x SDK: the messages between the logged-in user and one other user.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private String userName;
	private List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}
}
