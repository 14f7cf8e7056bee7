/*
 * Gates each Android log call on one static level: a method logs only when level is at least its
 * threshold, which runs from 1 for e up to 5 for v.
 */
package com.velvato.common.utils;

import android.util.Log;

public class LogUtil {
	/**
	 * At 0 no method logs; at 5 all five do, and at 3 only e, w and i do.
	 */
	private static int level = 0;
	private static final int N = 6;//nothing
	private static final int E = 1;//error
	private static final int W = 2;//warning
	private static final int I = 3;//information
	private static final int D = 4;//debug
	private static final int V = 5;//verbose

	public static void v(String tag, String content){
		if(level >= V){
			Log.v(tag, content);
		}
	}

	public static void d(String tag, String content){
		if(level >= D){
			Log.d(tag, content);
		}
	}

	public static void i(String tag, String content){
		if(level >= I){
			Log.i(tag, content);
		}
	}

	public static void w(String tag, String content){
		if(level >= W){
			Log.w(tag, content);
		}
	}

	public static void e(String tag, String content){
		if(level >= E){
			Log.e(tag, content);
		}
	}
}
