/*
 * Maps server result codes to Chinese messages for display. Unknown codes fall back to a generic
 * failure text with the code appended; for example, 2000 gives 操作失败(2000).
 */
package com.velvato.common.config;

public class ErrorCode {

	public static String getErrorCodeDescription(int code) {
		switch (code) {
		case 1001:
			return "验证码错误";
		case 1004:
			return "该手机号已注册";
		case 1006:
			return "原密码错误";
		case 1011:
			return "问题已被抢答";
		case 1012:
			return "已经是好友";
		case 1014:
			return "您已不在该群组中";
		case 1016:
			return "该群组已解散";
		case 1041:
			return "支付密码错误";
		case 1042:
			return "余额不足";
		case 1043:
			return "今日提现次数已用完";
		case 1031:
			return "内容已删除";
		case 1032:
			return "请求已发送，等待对方验证";
		default:
			return "操作失败(" + code + ")";
		}
	}
}
