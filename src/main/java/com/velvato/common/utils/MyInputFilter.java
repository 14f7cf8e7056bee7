/*
 * Limits a text field by weighted length: characters below 128 count 1, others count 2, and the
 * total may not pass maxLen. The filter counts the whole existing text first, including any range
 * the edit replaces, then as much of the insertion as fits. When needCovert is set, the kept part
 * is passed through BCCovert.qj2bj.
 */
package com.velvato.common.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

public class MyInputFilter implements InputFilter{

	/**
	 * 限制输入字数：ASCII字符计1，其他字符（如汉字）计2，总数不超过maxLen。
	 * **/
	private int maxLen;//最大字数
	private Boolean hasChinese;
	Context content;
	/**
	 * Only the four-argument constructor sets this; the other constructors leave it false.
	 */
	boolean needCovert = false;//判断是否要切换全角输入
	
	public MyInputFilter(int maxLen,Context context,Boolean hasChinese,boolean covert){
		this.maxLen=maxLen;
		this.content=context;
		this.hasChinese = hasChinese;
		this.needCovert=covert;
	}
	public MyInputFilter(int maxLen,Context context,Boolean hasChinese){
		this.maxLen=maxLen;
		this.content=context;
		this.hasChinese = hasChinese;
	}
	public MyInputFilter(int maxLen,Context context){
		// hasChinese defaults to true.
		this(maxLen,context,true);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		int dindex = 0;
		int count = 0;
		//得到当前字符数
		while(count <= maxLen && dindex < dest.length()){	
			char c = dest.charAt(dindex++);
			if (c < 128) {
				count = count + 1;
			} else {
				count = count + 2;
			}
		}
		if(count > maxLen){
			// Example: with maxLen 3 and old text "ab中", the counts are 1, 2 and 4, so dindex is 3
			// and the method returns "ab".
			return needCovert?BCCovert.qj2bj(dest.subSequence(0, dindex-1)):dest.subSequence(0, dindex-1);	
		}
		int sindex = 0;
		while(count <= maxLen && sindex < source.length()){
			char c = source.charAt(sindex++); 
			if (c < 128) {
				count = count + 1;
			} else {
				count = count + 2;
			}
		}
		// If old text exists, the whole insertion is refused. Into empty text, sindex-- drops the
		// overflowing character. Example: maxLen 3 and "a中b" count 1, 3 and 4, so "a中" is kept.
		if(count > maxLen){
			if(dest.length()!=0){
				hasChinese.booleanValue();
				return source.subSequence(0, 0);
			}
			sindex--;
		}
			
		return needCovert?BCCovert.qj2bj(source.subSequence(0, sindex)):source.subSequence(0, sindex);
	}

}
