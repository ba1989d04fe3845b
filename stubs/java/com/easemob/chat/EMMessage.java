// Stand-in for the chat SDK's EMMessage: one chat message, kept in memory by the chat stand-in.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {

    public enum Type {
        TXT, VIDEO
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public enum Direct {
        SEND, RECEIVE
    }

    /**
     * Messages here start as SUCCESS because nothing is sent; the real SDK's Status also has
     * INPROGRESS and CREATE for messages still in flight.
     */
    public enum Status {
        SUCCESS, FAIL
    }

    public Direct direct;
    public Status status = Status.SUCCESS;
    public boolean isAcked;

    private final Type type;
    private ChatType chatType;
    private final String from;
    private final String to;
    private final MessageBody body;
    private final String msgId = UUID.randomUUID().toString();
    private final long msgTime = System.currentTimeMillis();

    /** A one-to-one message; to add it to a conversation, see EMConversation.addMessage. */
    public EMMessage(Type type, Direct direct, String from, String to, MessageBody body) {
        this.type = type;
        this.chatType = ChatType.Chat;
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.body = body;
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

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public MessageBody getBody() {
        return body;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
