/*
 * Mutable coupon record implementing Serializable. Every field is a String or an int, so default
 * Java serialization covers the whole object. Fields are null or zero until set, and nothing here
 * checks that type, cost or the flag values stay within any range.
 */
package com.velvato.exp.data;

import java.io.Serializable;

/**
 * 卡券：type 1 优惠卡，2 代金券
 */
public class CashCoupon implements Serializable {
	private String coupon_id;
	private int type;
	private int cost;
	private int is_active;
	private int one_time;
	private String source_uri;

	public String getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public int getIs_active() {
		return is_active;
	}

	public void setIs_active(int is_active) {
		this.is_active = is_active;
	}

	public void setOne_time(int one_time) {
		this.one_time = one_time;
	}

	public String getSource_uri() {
		return source_uri;
	}

	public void setSource_uri(String source_uri) {
		this.source_uri = source_uri;
	}
}
