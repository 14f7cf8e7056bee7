/*
 * Central table of server endpoints, the API version and shared setting key names used by the
 * client. Most addresses are compile-time constant strings built by joining a host, a path and a
 * version query, so javac inlines them into every class that reads them, and a change here needs
 * those classes recompiled. Addresses that need caller data are built by static methods that
 * append query parameters with String.format. The only mutable member is CERTIFY_STATUS, which any
 * code can read and write as process-wide state.
 */
package com.velvato.exp.config;

public class Config {

    /**
     * Base for every API path below except URL_UPLOAD, which alone goes through DATA_HOST.
     */
    public static final String HOST = "https://api.service.example";
    public static final String DATA_HOST = "https://upload.service.example";
    /**
     * Bare host names with no scheme, unlike HOST and DATA_HOST.
     */
    public static final String HOST_DATA_PROTOCAL = "upload.service.example";
    /**
     * Paths from here on write the version text directly instead of referencing VERSION.
     */
    public static final String URL_GET_VERIFYCODE = HOST + "/comm/Verify.do?v=2.2.2";
    public static final String URL_GET_CAPTCHA = HOST + "/comm/Captcha.do?v=2.2.2";
    public static final String URL_UPLOAD = DATA_HOST + "/data/upload.do?v=2.2.2";
    public static final String URL_UPDATE = HOST + "/comm/Update.do?v=2.2.2";
    public static final String URL_REGISTER = HOST + "/exp/Reg.do?v=2.2.2";
    public static final String URL_LOGIN = HOST + "/exp/Login.do?v=2.2.2";
    public static final String URL_GET_EMPLOY_AGREEMENT_LIST = HOST + "/exp/PactList.do?v=2.2.2";
    public static final String URL_GET_TRADE_LIST = HOST + "/exp/TradeList.do?v=2.2.2";
    public static final String URL_GET_HOMEPAGE_INF = HOST + "/exp/Homepage.do?v=2.2.2";
    public static final String URL_GET_SETTING = HOST + "/exp/Settings.do?v=2.2.2";
    public static final String URL_GET_DOCUMENTLIST = HOST + "/exp/DocList.do?v=2.2.2";
    public static final String URL_GET_BUDDY_LIST = HOST + "/exp/BuddyList.do?v=2.2.2";
    public static final String URL_GET_QUESTIONS = HOST + "/exp/QuestList.do?v=2.2.2";
    public static final String URL_MODIFYINFO = HOST + "/exp/ModifyInfo.do?v=2.2.2";
    public static final String URL_GET_PERSONAL_DATAS = HOST + "/exp/UserInfo.do?v=2.2.2";
    public static final String URL_TRADE_DETAIL = HOST + "/exp/TradeDetail.do?v=2.2.2";
    public static final String URL_EXP_SET = HOST + "/exp/Set.do?v=2.2.2";
    public static final String URL_LOCK_QUESTION = HOST + "/exp/Lock.do?v=2.2.2";
    /**
     * Same address as URL_GET_QUESTIONS, so both must change together if the path moves.
     */
    public static final String URL_GET_QUESTION_LIST = HOST + "/exp/QuestList.do?v=2.2.2";
    public static final String URL_BIDLIST = HOST + "/exp/BidList.do?v=2.2.2";
    public static final String URL_BIDDETAIL = HOST + "/exp/BidDetail.do?v=2.2.2";
    public static final String URL_GET_QUESTDETAILS = HOST + "/exp/QuestDetail.do?v=2.2.2";
    public static final String URL_GET_EXPERTLIST = HOST + "/exp/QueryExpert.do?v=2.2.2";
    public static final String URL_GET_EXPERT_DETAILS = HOST + "/exp/ExpertInfo.do?v=2.2.2";
    public static final String URL_MODIFY_INF = HOST + "/exp/ModifyInfo.do?v=2.2.2";
    public static final String URL_MODIFY_PASSWORD = HOST + "/exp/Pwd.do?v=2.2.2";
    public static final String URL_GETCERTLIST = HOST + "/exp/CertList.do?v=2.2.2";
    public static final String URL_GET_SPECIAL_LIST = HOST + "/exp/SpecialList.do?v=2.2.2";
    public static final String URL_GET_EXPERT_LIST = HOST + "/exp/ExpertList.do?v=2.2.2";
    public static final String URL_ADD_BUTTY = HOST + "/exp/AddBuddy.do?v=2.2.2";
    public static final String URL_FEEDBACK = HOST + "/exp/Feedback.do?v=2.2.2";
    public static final String URL_INVITE_TO_ARGUE = HOST + "/exp/Invite.do?v=2.2.2";//发起人邀请专家备案
    public static final String URL_PUBBID = HOST + "/exp/SendBid.do?v=2.2.2";
    /**
     * Despite its name this points at QueryTender, the same address as URL_QUERYTENDER.
     */
    public static final String URL_ModifyInfo = HOST + "/exp/QueryTender.do?v=2.2.2";//查询出的标的等信息
    public static final String URL_GET_GROUP_DOC_LIST = HOST + "/exp/DocList.do?v=2.2.2";
    public static final String URL_SENDBID = HOST + "/exp/SendBid.do?v=2.2.2";//发标
    public static final String URL_BID = HOST + "/exp/Bid.do?v=2.2.2";//竞标
    public static final String URL_TRADE = HOST + "/exp/Trade.do?v=2.2.2";
    public static final String URL_CASH = HOST + "/exp/Cash.do?v=2.2.2";
    public static final String URL_TENDERLIST = HOST + "/exp/TenderList.do?v=2.2.2";
    public static final String URL_TENDERDETAIL = HOST + "/exp/TenderDetail.do?v=2.2.2";
    public static final String URL_QUERYTENDER = HOST + "/exp/QueryTender.do?v=2.2.2";
    public static final String URL_Answer = HOST + "/exp/Answer.do?v=2.2.2";
    public static final String URL_Certificate = HOST + "/exp/Certificate.do?v=2.2.2";
    public static final String URL_BIDDERLIST = HOST + "/exp/BidderList.do?v=2.2.2";
    public static final String URL_CreateGroup = HOST + "/exp/CreateGroup.do?v=2.2.2";
    public static final String URL_UPLOADDOC = HOST + "/exp/Doc.do?v=2.2.2";//上传文档
    /**
     * Same address as URL_GET_BUDDY_LIST.
     */
    public static final String URL_BUDDYLIST = HOST + "/exp/BuddyList.do?v=2.2.2";
    public static final String URL_CERTIFICATE = HOST + "/exp/Certificate.do?v=2.2.2";
    public static final String URL_GET_COUPON_INFO = HOST + "/exp/CouponInfo.do?v=2.2.2";
    public static final String URL_GETCOUPON = HOST + "/exp/Coupon.do?v=2.2.2";
    public static final String URL_SAVECOUPON = HOST + "/exp/SaveCoupon.do?v=2.2.2"; // 保存优惠券
    /**
     * Same address as URL_CreateGroup.
     */
    public static final String URL_CREATGROUP = HOST + "/exp/CreateGroup.do?v=2.2.2";
    public static final String URL_COMMIT_PACT = HOST + "/exp/CommitPact.do";
    public static final String URL_GET_COMMENT_LIST = HOST + "/exp/CommentList.do?v=2.2.2";
    public static final String URL_GET_BALANCE = HOST + "/exp/Balance.do?v=2.2.2";
    public static final String URL_WATCH_EMPLOY_AGREEMENT = HOST + "/exp/EmployPact.do?v=2.2.2";
    public static final String HOST_WITHOUT_PROTOCAL = "api.service.example";
    public static final String HOST_WITHOUT_PROTOCAL_TEST = "t-api.service.example";
    /**
     * Only the builder methods that concatenate VERSION pick up a change here; the constants above
     * and builders such as getAddPresetAnswerUrl with a literal 2.2.2 keep the old value.
     */
    public static final String VERSION = "2.2.2";
    public static final String CONTENT_TYPE = "application/json";
    public static final String SP_NAME_CONFIG = "config";
    public static final String SP_PAY_PWD = "pay_pwd";
    public static final String SP_KEY_ALIPAY_ACCOUNT_ID = "alipay_account_ID";
    public static final String SP_ISORNOT_HASPAYPWD = "isornot_paypwd";
    /**
     * Static and not final, so this flag is one shared value for the whole process; it starts
     * false and any class may change it.
     */
    public static boolean CERTIFY_STATUS = false;

    /**
     * The uid is formatted as decimal text, so uid 42 gives HOST followed by
     * /exp/UserInfo.do?v=2.2.2&uid=42.
     */
    public static String getUserInfoUrl(int uid) {
        return String.format("%1$s/exp/UserInfo.do?v=%2$s&uid=%3$s", HOST,
                VERSION, uid);
    }

    public static String getQueryNamesUrl() {
        return HOST + "/exp/QueryByID.do?v=" + VERSION;
    }

    public static String getQueryByPhoneNum() {// 根据手机号查专家信息（互助论证）
        return HOST + "/exp/QueryByMobile.do?v=" + VERSION;
    }

    public static String getInviteReviewUrl() {
        return HOST + "/exp/InviteReview.do?v=" + VERSION;
    }

    public static String getScanFinishUrl() {
        return HOST + "/exp/Scan.do?v=" + VERSION;
    }

    public static String getWebloginUrl() {
        return HOST + "/exp/ConfirmWeb.do?v=" + VERSION;
    }

    /**
     * The URL ends with an empty k parameter, so any text a caller appends becomes its value; p
     * and c stay fixed.
     */
    public static String getPresetAnswerListUrl() {
        return HOST + "/exp/QueryAnswer.do?v=" + VERSION + "&p=0&c=10000&k=";
    }

    /**
     * getAddPresetAnswerUrl and getDeletePresetAnswerUrl return the same string.
     */
    public static String getAddPresetAnswerUrl() {
        return HOST + "/exp/ModelAnswer.do?v=2.2.2";
    }

    public static String getDeletePresetAnswerUrl() {
        return HOST + "/exp/ModelAnswer.do?v=2.2.2";
    }

    /**
     * Same path as URL_COMMIT_PACT but with the version query attached.
     */
    public static String getCaseAgentUrl() {
        return HOST + "/exp/CommitPact.do?v=2.2.2";
    }

    public static String getAddMemberUrl() {
        return HOST + "/exp/Invite.do?v=2.2.2";
    }

    /**
     * Same address as getQueryByPhoneNum, with the version written literally.
     */
    public static String getExpIdUrl() {
        return HOST + "/exp/QueryByMobile.do?v=2.2.2";
    }

    /**
     * qi is inserted as given, with no URL encoding, so callers must pass text that is already
     * valid inside a query string.
     */
    public static String getAnswerUrl(String qi) {
        return String.format("%1$s/exp/Answer.do?v=%2$s&qi=%3$s", HOST,
                VERSION, qi);
    }

    /**
     * Only gi and c vary: groupId g7 and docCount 20 give
     * ...GroupMsgList.do?v=2.2.2&gi=g7&o=1&t=1&p=0&c=20.
     */
    public static String getGroupDocUrl(String groupId, int docCount) {
        return HOST + "/exp/GroupMsgList.do?v=2.2.2"
                + String.format("&gi=%1$s&o=1&t=1&p=0&c=%2$s", groupId, docCount);
    }

    public static String getBuddySetUrl() {
        return HOST + "/exp/SetBuddy.do?v=2.2.2";
    }

    public static String getBuddyUrl() {
        return HOST + "/exp/Buddy.do?v=2.2.2";
    }

    /**
     * status is formatted with %s and both URIs are inserted without encoding; a null URI becomes
     * the text null. For example, status 1 with a and b gives
     * ...CouponList.do?v=2.2.2&t=1&su=a&du=b.
     */
    public static String getCouponList(int status, String sourceUri, String destinationUri) {
        return HOST
                + "/exp/CouponList.do?v="
                + VERSION
                + String.format("&t=%1$s&su=%2$s&du=%3$s", status, sourceUri,
                destinationUri);
    }


}
