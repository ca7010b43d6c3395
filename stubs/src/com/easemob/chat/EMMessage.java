// Stand-in for the Easemob IM 2.x SDK: one chat message (from, to, text body, time in ms).
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT
	}

	private String from;
	private String to;
	private TextMessageBody body;
	private long msgTime;

	EMMessage(String from, String to, String text, long msgTime) {
		this.from = from;
		this.to = to;
		this.body = new TextMessageBody(text);
		this.msgTime = msgTime;
	}

	/** A new message from the logged-in user; give it a body and a receiver. */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(EMChatManager.getInstance().getCurrentUser(), null, null,
				System.currentTimeMillis());
	}

	public void addBody(TextMessageBody body) {
		this.body = body;
	}

	public TextMessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
