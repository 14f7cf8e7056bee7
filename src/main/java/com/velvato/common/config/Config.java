/*
 * Builds the server request URLs used across the app and holds fixed hosts and image-size
 * suffixes. Most builders join HOST, the environment name from AppContext.getEnvTypeName(), an
 * action path ending in .do, and VERSION as the v parameter, then add action-specific query
 * values. The environment is read on every call, so a URL built before the environment changes
 * keeps the old segment. Some builders use String.format with positional indices and others use
 * plain concatenation, but both give the same shape. getLegalPackagesByInviteUrl is the one
 * builder that URL-encodes its argument.
 */
package com.velvato.common.config;

import com.velvato.common.context.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class Config {
    /**
     * 配置文件名称
     */
    public static final String CONFIG_SETTING = "";

    /**
     * 服务器版本号
     */
    public static final String VERSION = "2.2.2";

    public static final String HOST = "https://app.service-host.example";// 正式服务器地址域名
    public static final String DATA_HOST = "https://data.service-host.example"; // 文件服务器地址
    public static final String HOST_WITHOUT_PROTOCAL = "app.service-host.example";
    public static final String HOST_DATA_PROTOCAL = "data.service-host.example";
    public static final String HOST_PICTURE_CHAT_COMPRESS = "http://transfer.service-host.example/";
    public static final String HOST_PICTURE_FEED_CIRCLE = "http://app.service-host.example/data/imgcompress?on=";
    public static final String HOST_PICTURE_FEED_DETAIL = "http://media-bucket.oss-storage.example/";
    /**
     * It begins with & and so only forms a valid query when appended after an existing parameter,
     * such as the on= value that HOST_PICTURE_FEED_CIRCLE ends with.
     */
    public static final String FEED_PICTURE_WIDTH_HEIGHT_STR = "&w=300&h=300";
    public static final String OSS_FEED_PICTURE_WIDTH_HEIGHT_STR = "@0e_300w_1l_70Q.jpg";
    public static final boolean IS_USE_TEST_PRICE = false;
    public static final int LOG_LEVEL = 0;

    // 用户头像URL
    public static final String ICON_USR_URL = "http://pp.myapp.com/ma_icon/0/icon_12058417_1437531795/96";
    // 专家头像URL
    public static final String ICON_EXP_URL = "http://pp.myapp.com/ma_icon/0/icon_12059559_1437532162/96";

    public static String getSendMsgUrl() {
        // Worked example: with environment name E this returns HOST + "/E/SendMsg.do?v=2.2.2".
        // Every format-based builder follows this pattern.
        return String.format("%1$s/%2$s/SendMsg.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    public static String getGroupListUrl() {
        return String
                .format("%1$s/%2$s/GroupList.do?v=%3$s&ct=2&sort=1&sd=1", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    public static String getGroupInfoUrl(String homeGId) {
        return String.format("%1$s/%2$s/GroupInfo.do?v=%3$s&gi=%4$s&sd=1", HOST, AppContext.getEnvTypeName(), VERSION,
                homeGId);
    }
    public static String getGroupMsgUrl(String homeGId, int count, long finalRecordTime) {
        // Positional indices let the query order differ from the argument order. homeGId "g1",
        // count 20 and finalRecordTime 1000 give ...&gi=g1&o=1&t=0&ts=1000&c=20, with the time
        // before the count.
        return String.format("%1$s/%2$s/GroupMsgList.do?v=%3$s&gi=%4$s&o=1&t=0&ts=%5$s&c=%6$s", HOST,
                AppContext.getEnvTypeName(), VERSION, homeGId, finalRecordTime, count);
    }
    public static String getNamesUrl() {
        return String.format("%1$s/%2$s/QueryByID.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }

    public static String getAddMemberUrl() {
        // Concatenation yields the same HOST/env/Action.do?v=VERSION shape as the format-based
        // builders.
        return HOST + "/" + AppContext.getEnvTypeName() + "/InviteJoinGroup.do?v=" + VERSION;
    }
    public static String getKickGroupMemberUrl() {
        return String.format("%1$s/%2$s/KickGroupMember.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    public static String getGroupRenameUrl() {
        return String
                .format("%1$s/%2$s/ModifyGroupInfo.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    public static String getQuitGroupUrl(String imFId) {
        return String.format("%1$s/%2$s/Delete.do?v=%3$s&qi=%4$s", HOST, AppContext.getEnvTypeName(), VERSION, imFId);
    }
    public static String getExpertInfoUrl(int id) {
        return String.format("%1$s/%2$s/ExpertInfo.do?v=%3$s&ei=%4$s", HOST, AppContext.getEnvTypeName(), VERSION, id);
    }
    public static String getEditExpertInfoUrl() {
        // Uses the fixed segment exp in place of the environment name, so this and getExpertSetUrl
        // give the same path in every environment.
        return String.format("%1$s/exp/ModifyInfo.do?v=%2$s", HOST, VERSION);
    }
    public static String getExpertSetUrl() {
        return String.format("%1$s/exp/Set.do?v=%2$s", HOST, VERSION);
    }
    public static String getReviewsUrl(int id) {
        // Only the expert id varies; the remaining query values are the same on every call.
        return String.format("%1$s/%2$s/CommentList.do?v=%3$s&ei=%4$s&c=10000&p=0", HOST, AppContext.getEnvTypeName(),
                VERSION, id);
    }
    public static String getTraeDetailUrl(String billNumber) {
        return String.format("%1$s/%2$s/TradeDetail.do?v=%3$s&tn=%4$s", HOST, AppContext.getEnvTypeName(), VERSION,
                billNumber);
    }
    public static String getTraeStatusUrl() {
        return String.format("%1$s/%2$s/QueryMsgStat.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    public static String getCreateGroupUrl() {
        return String.format("%1$s/%2$s/CreateGroup.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    public static String getDocConvertUrl() {
        return String.format("%1$s/data/Convert.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    public static String getQueryServiceUrl() {
        return HOST + "/" + AppContext.getEnvTypeName() + "/QuerySvc.do?v=" + VERSION;
    }

    public static String getBuddyGroupListUrl() {
        return HOST + "/" + AppContext.getEnvTypeName() + "/BuddyGroupList.do?v=" + VERSION;
    }

    public static String getBuddyGroupUrl() {
        return HOST + "/" + AppContext.getEnvTypeName() + "/BuddyGroup.do?v=" + VERSION;
    }

    public static String getEditBuddyGroupUrl() {
        return HOST + "/" + AppContext.getEnvTypeName() + "/EditBuddyGroup.do?v=" + VERSION;
    }
    public static String getScanBarcodeUrl() {
        return String.format("%1$s/%2$s/Matrix.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }

    public static String getVelvaToCircleFeedUrl() {
        return HOST + "/" + AppContext.getEnvTypeName() + "/FeedTimeline.do?v=" + VERSION;
    }
    public static String getVelvaToCircleFeedDetailUrl() {
        return HOST + "/" + AppContext.getEnvTypeName() + "/FeedDetail.do?v=" + VERSION;
    }

    public static String getPublishCommentFeedUrl() {
        return HOST + "/" + AppContext.getEnvTypeName() + "/CommentFeed.do?v=" + VERSION;
    }

    public static String getDeleteVelvaToCircleFeedUrl() {
        return HOST + "/" + AppContext.getEnvTypeName() + "/DeleteFeed.do?v=" + VERSION;
    }

    public static String getPublishVelvaToCircleFeedUrl() {
        return HOST + "/" + AppContext.getEnvTypeName() + "/SubmitFeed.do?v=" + VERSION;
    }

    public static String getDeleteVelvaToCircleCommentUrl() {
        return HOST + "/" + AppContext.getEnvTypeName() + "/DeleteComment.do?v=" + VERSION;
    }
    public static String getEachotherReviewUrl() {
        return HOST + "/" + AppContext.getEnvTypeName() + "/EachotherReview.do?v=" + VERSION;
    }
    public static String getEachotherReviewsUrl() {
        return HOST + "/" + AppContext.getEnvTypeName() + "/EachotherReviews.do?v=" + VERSION;
    }
    public static String getDeleteEachotherReviewUrl() {
        return HOST + "/" + AppContext.getEnvTypeName() + "/DeleteEachotherReview.do?v=" + VERSION;
    }
    /**
     * Both longs are formatted in decimal by %s, so FeedID 42 and dataVersion 3 add &fid=42&dv=3.
     */
    public static String getFeedByID(long FeedID, long dataVersion) {
        return String.format("%1$s/%2$s/FeedDetail.do?v=%3$s&fid=%4$s&dv=%5$s", HOST, AppContext.getEnvTypeName(),
                VERSION, FeedID, dataVersion);
    }
    public static String getShareUrl(int shareType, String sharedObjId) {
        // shareType is printed as a number and sharedObjId is inserted as given, so 2 and "abc"
        // add &st=2&id=abc.
        return String.format("%1$s/%2$s/ShareUrl.do?v=%3$s&st=%4$s&id=%5$s", HOST, AppContext.getEnvTypeName(),
                VERSION, shareType, sharedObjId);
    }
    public static String getQueryInviteCodeUrl() {
        // Reads the current user at call time. If AppContext.getCurrentUser() returns null, this
        // throws NullPointerException, so call it only after a user is set.
        return String.format("%1$s/%2$s/QueryInviteCode.do?v=%3$s&uri=%4$s", HOST, AppContext.getEnvTypeName(),
                VERSION, AppContext.getCurrentUser().getUri());
    }
    public static String getProductPriceUseICUrl(String inviteCode) {
        return String.format("%1$s/%2$s/ProductPriceUseIC.do?v=%3$s&ic=%4$s", HOST, AppContext.getEnvTypeName(),
                VERSION, inviteCode);
    }
    // 获取雷阵雨律服创客办公底部的url
    public static String getDispatchUrl() {
        return String.format("%1$s/%2$s/DispatchUrl.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    public static String getUnscrambleFileName() {
        // Returns the UnscrambleDoc.do request URL; it takes no file name argument.
        return String.format("%1$s/%2$s/UnscrambleDoc.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    // 获取365版本服务的价格
    public static String getPlus365ServicePriceUrl() {
        return String.format("%1$s/%2$s/Plus365ServicePrice.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    // 获取律服法律库的url
    public static String getLawlibraryUrl() {
        return String.format("%1$s/%2$s/Lawlibrary.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    // 查询邀请码是否有效
    public static String getInviteCodeValid(String inviteCode) {
        return String.format("%1$s/%2$s/InviteCodeValid.do?v=%3$s&ic=%4$s", HOST, AppContext.getEnvTypeName(), VERSION,
                inviteCode);
    }
    // 查询邀请码是否有效
    public static String getInviteCodeValid(String inviteCode, int productType) {
        // Builds the same request as the one-argument overload, with &pt= and the product type
        // appended.
        return String.format("%1$s/%2$s/InviteCodeValid.do?v=%3$s&ic=%4$s&pt=%5$s", HOST, AppContext.getEnvTypeName(),
                VERSION, inviteCode, productType);
    }
    // 交易相关
    public static String getTradeUrl() {
        return String.format("%1$s/%2$s/Trade.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    public static String getProductPriceUrl(int productType) {
        return String.format("%1$s/%2$s/ProductPrice.do?v=%3$s&pt=%4$s", HOST, AppContext.getEnvTypeName(), VERSION,
                productType);
    }

    public static String getDocTmplUrl() {
        return String.format("%1$s/%2$s/DocTmpl.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }

    public static String getPushStatUrl() {
        return String.format("%1$s/%2$s/PushStat.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }

    // 获取个人、企业年度、月度产品价格
    public static String getLegalPackagesUrl() {
        return String
                .format("%1$s/%2$s/LegalPackages.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    public static String getLegalServiceLimitDateUrl(int serviceType) {
        // serviceType is appended as st; getLegalServiceLogUrl below documents the values 0, 1 and
        // 2.
        return String.format("%1$s/%2$s/LegalServiceLimitDate.do?v=%3$s&st=%4$s", HOST, AppContext.getEnvTypeName(),
                VERSION, serviceType);
    }

    /**
     * @param inviteCode 需要查询的邀请码
     */
    public static String getLegalPackagesByInviteUrl(String inviteCode) {
        // Starts as null and stays null if encoding fails, so in that case callers receive null
        // rather than an exception.
        String url = null;
        try {
            // The invite code is URL-encoded as UTF-8, so "a b&c" becomes a+b%26c and cannot split
            // the query. UTF-8 is always supported by Java, so the catch is not expected to run,
            // while a null inviteCode makes encode throw NullPointerException.
            url = String
                    .format("%1$s/%2$s/LegalPackagesByInvite.do?v=%3$s&ic=%4$s", HOST, AppContext.getEnvTypeName(),
                            VERSION,
                            URLEncoder.encode(inviteCode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getLegalServiceListUrl() {
        return String
                .format("%1$s/%2$s/LegalServiceList.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    /**
     * @param serviceType 0:公用；1:计次(完成一次减1)；2:计时(计算有效期)
     */
    public static String getLegalServiceLogUrl(int serviceType) {
        return String.format("%1$s/%2$s/LegalServiceLog.do?v=%3$s&st=%4$s", HOST, AppContext.getEnvTypeName(), VERSION,
                serviceType);
    }

    // 根据不同的环境及身份，获取app icon的url
    public static String getAppIconUrl() {
        String appIconUrl = "";
        // getEnvType is read once per branch. A value of 2 selects the expert share icon and 1 the
        // user share icon; any other value returns the initial empty string.
        if (AppContext.getEnvType() == 2) {
            appIconUrl = "http://media-bucket.oss-storage.example/app_icon_for_share_exp.png";
        } else if (AppContext.getEnvType() == 1) {
            appIconUrl = "http://media-bucket.oss-storage.example/app_icon_for_share_usr.png";
        }
        return appIconUrl;
    }

    /**
     * 获取用户可用金币余额信息
     */
    public static String getBalanceUrl() {
        return String.format("%1$s/%2$s/Balance.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }

    /**
     * 轮询交易状态
     */
    public static String getTradeStatusUrl(String billNumber) {
        // Uses the same tn parameter as getTraeDetailUrl. Each call builds a fresh URL, so polling
        // simply calls this again with the same bill number.
        return String.format("%1$s/%2$s/TradeStatus.do?v=%3$s&tn=%4$s", HOST, AppContext.getEnvTypeName(), VERSION,
                billNumber);
    }

    /**
     * 绑定或改绑手机号
     */
    public static String getBindMobileNoUrl() {
        return String.format("%1$s/%2$s/BindMobileNo.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    /**
     * 钱包交易明细
     */
    public static String getBalanceDetailUrl(String billNumber) {
        // Shares the BalanceDetail.do path with getBanlanceDetlUrl. This one adds a tn bill
        // number, while the other sends no query value beyond v.
        return String
                .format("%1$s/%2$s/BalanceDetail.do?v=%3$s&tn=%4$s", HOST, AppContext.getEnvTypeName(), VERSION,
                        billNumber);
    }
    /**
     * 钱包列表
     */
    public static String getBanlanceListUrl() {
        return String.format("%1$s/%2$s/BalanceList.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    /**
     * 金币交易列表
     */
    public static String getBanlanceDetlUrl() {
        return String
                .format("%1$s/%2$s/BalanceDetail.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    /**
     * 提现初始化
     */
    public static String getWithDrawInfoUrl() {
        return String.format("%1$s/%2$s/WithDrawInfo.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    /**
     * 提现交易
     */
    public static String getWithDrawUrl() {
        // The withdraw request uses the Cash.do action, not a path named after withdrawing.
        return String.format("%1$s/%2$s/Cash.do?v=%3$s", HOST, AppContext.getEnvTypeName(), VERSION);
    }
    // 查看是否有权限使用法律库
    public static String getLawLibraryAuthUrl(String onFileName, String type) {
        // onFileName goes into on and type into t, both inserted as given and in that order.
        return String.format("%1$s/%2$s/LawLibraryAuth.do?v=%3$s&on=%4$s&t=%5$s", HOST, AppContext.getEnvTypeName(),
                VERSION, onFileName, type);
    }

}
