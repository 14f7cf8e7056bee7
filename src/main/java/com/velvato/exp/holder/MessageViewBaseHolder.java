package com.velvato.exp.holder;

/**
 * description:聊天中基类ViewHolder
 */
public class MessageViewBaseHolder {
}
