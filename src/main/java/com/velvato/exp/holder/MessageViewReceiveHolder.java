package com.velvato.exp.holder;

/**
 * description: 聊天中的接受类型中的ViewHolder
 */
public class MessageViewReceiveHolder extends MessageViewBaseHolder {

}
