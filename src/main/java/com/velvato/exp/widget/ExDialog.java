/*
 * Activity that lists a directory and walks it on tap: tapping a directory replaces the listing,
 * and tapping a file ends the activity with that file's path. mFiles and the adapter's names are
 * filled in the same order, so one list position indexes both.
 */
package com.velvato.exp.widget;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 文件浏览窗口：从Intent的data目录开始浏览，选中文件后以extra "path"返回其路径。标题取extra "explorer_title"。
 */
public class ExDialog extends ListActivity {
	private ArrayList<File> mFiles = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("explorer_title"));
		// The start directory comes from the Intent's data uri, so launching without data throws
		// here.
		showDir(new File(getIntent().getData().getPath()));
	}

	private void showDir(File dir) {
		mFiles.clear();
		ArrayList<String> names = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			mFiles.add(dir.getParentFile());
			names.add("..");
		}
		// listFiles returns null for an unreadable path or a non-directory, and then only the ".."
		// entry shows; the children are sorted by pathname.
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File f : children) {
				mFiles.add(f);
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = mFiles.get(position);
		if (f.isDirectory()) {
			showDir(f);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("path", f.getAbsolutePath()));
			finish();
		}
	}
}
