// Stand-in for the EaseMob (环信) chat SDK: EMMessage, one chat message (text or image) with its
// direction and send status.
package com.easemob.chat;

import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

	public enum Type {
		TXT, IMAGE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

	public Status status;
	public Direct direct;
	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private MessageBody body;

	private EMMessage(Type type) {
		this.type = type;
	}

	/** A new message from the logged-in user, not sent yet. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.msgId = String.valueOf(nextId.getAndIncrement());
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.direct = Direct.SEND;
		message.status = Status.CREATE;
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	/** The copy the recipient keeps: same id, sender, recipient, time and body. */
	EMMessage received() {
		EMMessage message = new EMMessage(type);
		message.chatType = chatType;
		message.msgId = msgId;
		message.from = from;
		message.to = to;
		message.msgTime = msgTime;
		message.body = body;
		message.direct = Direct.RECEIVE;
		message.status = Status.SUCCESS;
		return message;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/** The recipient: a user name, or a group id for a group chat. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
