/*
 * Serializable record of one balance entry with public mutable fields and a fixed version id.
 */
package com.velvato.common.data;

import java.io.Serializable;

/**
 * 收支明细
 */
public class BalanceDetailsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String tradeNo;
	public int balanceType;
	public boolean isIncome;
	public double fee;
	public int billId;
	public long timesTamp;
	public double balance;
	public int payType;
	public String remark;
	public long payDate;
	public String tradeStatus;
}
