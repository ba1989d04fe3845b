// Stand-in for the chat SDK's EMChatManager: conversations and messages are kept in memory; login always succeeds.
// No chat server behind it: nothing is sent or fetched.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.Hashtable;

public class EMChatManager {

    private static final EMChatManager instance = new EMChatManager();

    private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    private final EMChatOptions options = new EMChatOptions();
    private String currentUser;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(String userName, String password, EMCallBack callback) {
        synchronized (this) {
            currentUser = userName;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout() {
        synchronized (this) {
            currentUser = null;
        }
    }

    /** The user of the last login, or null. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public String getIncomingCallBroadcastAction() {
        return "com.easemob.chat.incomingcall";
    }

    /** The live table: callers lock it while they read it. */
    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations;
    }

    /** The conversation with this user, made empty when there is none yet. */
    public EMConversation getConversation(String userName) {
        synchronized (conversations) {
            EMConversation c = conversations.get(userName);
            if (c == null) {
                c = new EMConversation(userName);
                conversations.put(userName, c);
            }
            return c;
        }
    }

    public boolean deleteConversation(String userName) {
        return conversations.remove(userName) != null;
    }

    /**
     * Only the isAcked flag changes here; the real SDK's ackMessageRead also sends a read receipt
     * to the message's sender over its chat connection.
     */
    public void ackMessageRead(String userName, String msgId) {
        EMConversation c = conversations.get(userName);
        EMMessage m = c == null ? null : c.findMessage(msgId);
        if (m != null) {
            m.isAcked = true;
        }
    }

    /** Keeps the message in the conversation with its receiver; nothing leaves the device. */
    public void sendMessage(EMMessage message) {
        getConversation(message.getTo()).addMessage(message);
    }

    /** No server holds the message's files, so there is nothing to fetch. */
    public void asyncFetchMessage(EMMessage message) {
    }
}
