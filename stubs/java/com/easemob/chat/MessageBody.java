// Stand-in for the EaseMob (环信) chat SDK: MessageBody, the content of a message.
package com.easemob.chat;

public abstract class MessageBody {
}
