/*
 * Serializable bundle of payment inputs, built by the caller and read by PaymentHelper.
 * PaymentHelper sends tradeType, payMod, destinationType, destinationID, fee and description to
 * the server, and gives payMod and fee to the pay SDK.
 */
package com.velvato.common.data;

import java.io.Serializable;

/**
 * 支付参数
 */
public class PaymentParameter implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable while field names and types stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private int payMod;
	private float fee;
	private int tradeType;
	private int destinationType;
	private int destinationID;
	private String description;
	private String serviceName;
	private String msgID;
	private String chatGroupId;

	public int getPayMod() {
		return payMod;
	}

	public void setPayMod(int payMod) {
		this.payMod = payMod;
	}

	public float getFee() {
		return fee;
	}

	public void setFee(float fee) {
		this.fee = fee;
	}

	public int getTradeType() {
		return tradeType;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

	public int getDestinationType() {
		return destinationType;
	}

	public void setDestinationType(int destinationType) {
		this.destinationType = destinationType;
	}

	public int getDestinationID() {
		return destinationID;
	}

	public void setDestinationID(int destinationID) {
		this.destinationID = destinationID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * serviceName, msgID and chatGroupId have only setters, so this class offers no way to read
	 * them back.
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public void setChatGroupId(String chatGroupId) {
		this.chatGroupId = chatGroupId;
	}
}
