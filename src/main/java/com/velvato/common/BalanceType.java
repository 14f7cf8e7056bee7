/*
 * Integer codes, numbered one to four, for balance entry kinds.
 */
package com.velvato.common;

/**
 * 收支类型
 */
public interface BalanceType {
	int RECHARGE = 1;
	int WITHDRAW = 2;
	int TRANSFER = 3;
	int SERVICE_FEE = 4;
}
