/*
 * Lazily created singleton that keeps a list of registered activities. Each time one is added, it
 * first drops any listed activity that is finishing or changing configuration.
 */
package com.velvato.exp.controller;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities that registered themselves.
 */
public class MyApplication {
	private static MyApplication instance;
	private final List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		Iterator<Activity> it = activityList.iterator();
		// Iterator.remove is used so entries can be dropped during the loop without
		// ConcurrentModificationException.
		while (it.hasNext()) {
			Activity a = it.next();
			if (a.isFinishing() || a.isChangingConfigurations()) {
				it.remove();
			}
		}
		// There is no duplicate check, so registering the same activity twice keeps two entries.
		activityList.add(activity);
	}
}
