/*
 * Mutable record that ties a chat message id to an order status, with update and expiry times.
 */
package com.velvato.gstonechat.data;

/**
 * 消息订单的支付状态
 */
public class OrderInfo {
	private int id;
	private String msgId;
	private int status;
	private long updatetime;
	private long expiredtime;

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public long getExpiredtime() {
		return expiredtime;
	}

	public void setExpiredtime(long expiredtime) {
		this.expiredtime = expiredtime;
	}
}
