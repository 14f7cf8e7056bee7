/*
 * Serializable value object for one prepayment record: an int database id and three nullable
 * fields. equals and hashCode both cover all four fields. Two instances are therefore equal only
 * when the ids match and each nullable field matches, with null counting as equal to null.
 */
package com.velvato.exp.data;

import java.io.Serializable;

/**
 * 预付信息
 *
 */
public class Advance implements Serializable{
	/** The internal DB id */
	private int _id;
	/** 预付金额**/
	private Integer prepay;
	/** 预付目标**/
	private String goal;
	/** 预付索酬  表示是否需要该天使预付费**/
	private Integer pay;
	
	/**
	 * Leaves _id at 0 and every other field null.
	 */
	public Advance(){
	}
	
	public Advance(int _id) {
		super();
		this._id = _id;
	}
	

	/**
	 * Sets the three data fields and leaves _id at 0.
	 */
	public Advance(Integer prepay, String goal, Integer pay) {
		super();
		this.prepay = prepay;
		this.goal = goal;
		this.pay = pay;
	}

	public Advance(int _id, Integer prepay, String goal, Integer pay) {
		super();
		this._id = _id;
		this.prepay = prepay;
		this.goal = goal;
		this.pay = pay;
	}

	@Override
	public String toString() {
		return "Advance{" +
				"_id=" + _id +
				", prepay=" + prepay +
				", goal='" + goal + '\'' +
				", pay=" + pay +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Advance)) return false;

		Advance advance = (Advance) o;

		if (_id != advance._id) return false;
		// Each nullable field is compared null-safely: two nulls match, but a null and a value do
		// not.
		if (goal != null ? !goal.equals(advance.goal) : advance.goal != null) return false;
		if (pay != null ? !pay.equals(advance.pay) : advance.pay != null) return false;
		return prepay != null ? prepay.equals(advance.prepay) : advance.prepay == null;

	}

	@Override
	public int hashCode() {
		// Combines the same fields as equals, using the usual multiplier of 31, so equal objects
		// get equal hashes. A null field contributes 0.
		int result = _id;
		result = 31 * result + (prepay != null ? prepay.hashCode() : 0);
		result = 31 * result + (goal != null ? goal.hashCode() : 0);
		result = 31 * result + (pay != null ? pay.hashCode() : 0);
		return result;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void setPrepay(Integer prepay) {
		this.prepay = prepay;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public void setPay(Integer pay) {
		this.pay = pay;
	}

	public int get_id() {
		return _id;
	}

	public Integer getPrepay() {
		return prepay;
	}

	public String getGoal() {
		return goal;
	}

	public Integer getPay() {
		return pay;
	}

	
}
