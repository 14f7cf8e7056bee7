// Stand-in for the Easemob chat SDK: base type of a message body.
package com.easemob.chat;

public abstract class MessageBody {
}
