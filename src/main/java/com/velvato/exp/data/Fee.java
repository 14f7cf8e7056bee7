/*
 * Holds one named service charge with a float price; code that reads price must treat -1 as a
 * marker rather than an amount.
 */
package com.velvato.exp.data;

/**
 * 服务收费：名称和价格（-1表示取消）
 */
public class Fee {
	private String fee_name;
	private float price;

	public String getFee_name() {
		return fee_name;
	}

	public void setFee_name(String fee_name) {
		this.fee_name = fee_name;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
