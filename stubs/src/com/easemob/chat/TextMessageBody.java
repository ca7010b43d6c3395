// Stand-in for the Easemob IM 2.x SDK: the text of a text message.
package com.easemob.chat;

public class TextMessageBody {

	private String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
