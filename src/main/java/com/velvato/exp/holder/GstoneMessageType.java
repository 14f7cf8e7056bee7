/*
 * Lists chat message kinds, mostly as sent and received pairs, each with a fixed int code from 0
 * to 24 that getValue returns. Codes 14 to 24 are client-defined kinds, and 22 is a single system
 * kind for both directions.
 */
package com.velvato.exp.holder;

/**
 * @description 用来区别客户端自定义的消息类型
 */
public enum GstoneMessageType {
    MESSAGE_TYPE_RECV_TXT(0),                   //收到的文字类型
    MESSAGE_TYPE_SENT_TXT(1),                   //发送的文字类型
    MESSAGE_TYPE_SENT_IMAGE(2),                 //发送的图片类型
    MESSAGE_TYPE_SENT_LOCATION(3),              //发送的位置类型
    MESSAGE_TYPE_RECV_LOCATION(4),              //收到的位置类型
    MESSAGE_TYPE_RECV_IMAGE(5),                 //收到的图片类型
    MESSAGE_TYPE_SENT_VOICE(6),                 //发送的声音类型
    MESSAGE_TYPE_RECV_VOICE(7),                 //收到的声音类型
    MESSAGE_TYPE_SENT_VIDEO(8),                 //发送的视频类型
    MESSAGE_TYPE_RECV_VIDEO(9),                 //收到的视频类型
    MESSAGE_TYPE_SENT_FILE(10),                 //发送的文件类型
    MESSAGE_TYPE_RECV_FILE(11),                 //收到的文件类型
    MESSAGE_TYPE_SENT_VOICE_CALL(12),           //发送的语音电话类型
    MESSAGE_TYPE_RECV_VOICE_CALL(13),           //收到的语音电话类型


    //客户端自定义的消息类型
    MESSAGE_TYPE_SENT_EX_REPRESENT(14),          //律师发送自己信息的类型
    MESSAGE_TYPE_RECV_EX_REPRESENT(15),          //用户收到律师信息的类型

    MESSAGE_TYPE_SENT_EX_DRAW(16),               //律师发起拟稿请求
    MESSAGE_TYPE_RECV_EX_DRAW(17),               //用户收到的拟稿邀请类型,用户发送没有新的类型

    MESSAGE_TYPE_SENT_EX_OTHER(18),              //其他的扩展消息通用类型
    MESSAGE_TYPE_RECV_EX_OTHER(19),              //其他的扩展消息通用类型

    MESSAGE_TYPE_SENT_TENDER(20),                //发送intent界面
    MESSAGE_TYPE_RECV_TENDER(21),                //收到intent界面

    MESSAGE_TYPE_SYSTEM(22),                     //聊天的系统消息，不区别接收或者发送


    MESSAGE_TYPE_SENT_COUPON(23),                //发送优惠券
    MESSAGE_TYPE_RECV_COUPON(24),                //接收优惠券

    /**
     * The lone semicolon ends the constant list so that the field and constructor can follow.
     */
    ;
    /**
     * Each value equals the constant's declaration position, so value and ordinal() agree for
     * every constant; adding a constant out of order would break that match.
     */
    private final int value;
    private GstoneMessageType(int value){
        this.value = value;
    }
    public int getValue(){
        return value;
    }
}
