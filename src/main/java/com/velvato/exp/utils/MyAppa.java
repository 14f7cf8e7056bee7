package com.velvato.exp.utils;

import android.app.Application;

import com.velvato.exp.activity.ImageGridActivity;
import com.velvato.exp.activity.MyCertificateActivity;
import com.velvato.exp.activity.TestPicActivity;

/**
 * The static Activity fields keep references that live past those Activities unless they are
 * cleared.
 */
public class MyAppa extends Application {
	private static MyAppa instance;
	public static ImageGridActivity igAct;
	public static TestPicActivity testPicAct;
	public static MyCertificateActivity myCertifivateAct;

	/**
	 * The value is null unless instance is assigned somewhere else.
	 */
	public static MyAppa getInstance() {
		return instance;
	}

}
