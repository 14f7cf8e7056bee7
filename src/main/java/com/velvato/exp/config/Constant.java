/*
 * Holds fixed integer codes for user types, scan sources, review notices, contact actions and
 * new-friend states, along with limits on text lengths and counts, setting key names and one
 * shared executor. The codes are plain ints compared by value, so within each group the values
 * must stay distinct for comparisons to tell cases apart.
 */
package com.velvato.exp.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Constant {
    /**
     * User type codes run from 1 to 3 with no 0 defined, so a default-initialised int matches none
     * of them.
     */
    final public static int USR_TYPE_LAWYER = 1;
    final public static int USR_TYPE_ACCOUNTANT = 2;
    final public static int USR_TYPE_SPONSOR = 3;
    /**
     * A single worker thread runs submitted tasks one at a time in submission order, so work sent
     * here never overlaps. The field is public and not final, so any class can replace it, and
     * nothing here shuts it down.
     */
    public static ExecutorService poolDB = Executors
            .newSingleThreadExecutor();
    // 创建群组时标题长度限制
    public static final int MAX_TITLE_LEN = 150;
    // 创建群组时内容长度限制
    public static final int MAX_CONTENT_LEN = 500;
    // 消息列表中显示的未读消息最大数量
    public static final int MAX_MSG_DISP_COUNT = 99;
    // 来自普通用户的uid前缀
    public static final String PREFIX_UID_USER = "u";
    // 来自专家的uid前缀
    public static final String PREFIX_UID_EXP = "e";
    // 二维码扫描来源 -- 聊天页面
    public static final int SCAN_SOURCE_CHAT = 1;
    // 二维码扫描来源 -- 标的详情页面
    public static final int SCAN_SOURCE_TENDER = 2;
    // 二维码扫描来源 -- 竞标详情页面
    public static final int SCAN_SOURCE_BID = 3;
    // 二维码扫描来源 -- 专家详情页面
    public static final int SCAN_SOURCE_EXP = 4;
    // 二维码扫描来源 -- 听证详情页面
    public static final int SCAN_SOURCE_DOC = 5;
    // 备案通知消息 -- 发起人类型备案
    public static final int REVIEW_TENDER = 1;
    // 备案通知消息 -- 竞标备案
    public static final int REVIEW_BID = 2;
    // 备案通知消息 -- 代理合同备案
    public static final int REVIEW_PACT = 3;
    // 备案通知消息 -- 文档备案
    public static final int REVIEW_DOC = 4;
    // 联系人操作 -- 发送好友请求
    public static final int CONTACTS_OPERATION_SEND = 0;
    // 联系人操作 -- 添加好友
    public static final int CONTACTS_OPERATION_ADD = 1;
    // 联系人操作 -- 拒绝好友请求
    public static final int CONTACTS_OPERATION_INVITE = 2;
    // 联系人操作 -- 删除好友
    public static final int CONTACTS_OPERATION_DELETE = 3;
    // 联系人操作 -- 通过好友请求
    public static final int CONTACTS_OPERATION_PASS = 4;
    // 新发现状态 -- 收到好友请求
    public static final int NEWFRIEND_ACCEPT = 0;
    // 新发现状态 -- 已发送请求
    public static final int NEWFRIEND_ADDING = 1;
    // 新发现状态 -- 被拒绝
    public static final int NEWFRIEND_ADDED = 2;
    // 新发现状态 -- 已成为好友
    public static final int NEWFRIEND_ACCEPTED = 3;
    // adminId
    public static final String CONVERSATION_ADMIN = "admin";
    // 关闭聊天界面广播
    public static final String COLSE_CHATACTIVITY = "close_chatactivity";
    /**
     * 拒绝接收匿名公开问题
     * value为布尔类型
     * 默认为false
     */
    public static final String SETTING_IS_ACCEPT_FREE_QUESTION = "setting_accept_free_question";
    /**
     * 消息是否带小红点儿
     * value为布尔类型
     * 默认为false
     */
    public static final String SETTING_IS_RENDER = "setting_render";

}
