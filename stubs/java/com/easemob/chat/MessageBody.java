// Stand-in for the chat SDK's MessageBody: the content of a chat message (see VideoMessageBody).
package com.easemob.chat;

public abstract class MessageBody {
}
