package com.velvato.exp.holder;

/**
 * description: 聊天中的发送类型中的ViewHolder
 */
public class MessageViewSendHolder extends MessageViewBaseHolder {
}
