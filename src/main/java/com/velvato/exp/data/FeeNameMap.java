/*
 * Shares one static, mutable map of name strings to price strings across the whole process.
 */
package com.velvato.exp.data;

import java.util.HashMap;

/**
 * 代理类服务名称到价格的记录
 */
public class FeeNameMap {
	public static HashMap<String, String> hashMap0 = new HashMap<String, String>();
}
