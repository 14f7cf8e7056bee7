/*
 * Application subclass that stores itself in a static field during onCreate so that getInstance
 * can reach it, and holds public static references for three activities.
 */
package com.velvato.exp.utils;

import android.app.Application;

import com.velvato.exp.activity.ImageGridActivity;
import com.velvato.exp.activity.MyCertificateActivity;
import com.velvato.exp.activity.TestPicActivity;

public class MyAppa extends Application {
	private static MyAppa instance;
	public static ImageGridActivity igAct;
	public static TestPicActivity testPicAct;
	public static MyCertificateActivity myCertifivateAct;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * The value is null until onCreate has run.
	 */
	public static MyAppa getInstance() {
		return instance;
	}

}
