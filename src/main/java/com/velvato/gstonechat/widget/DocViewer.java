/*
 * Shows one document by its object name, using a local copy when one exists and otherwise
 * downloading it while the text reports progress. The download callbacks run away from the view's
 * thread, so each outcome is posted back to the view before its text changes. Every route to a
 * ready file ends in showFile, which shows the name and size and sends the local DOWN_SUCCESS
 * broadcast. The running download is kept in task so that setCurrentTask(false) can cancel it.
 */
package com.velvato.gstonechat.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.net.IAsyncTask;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.common.utils.FileSizeUtil;

import java.io.File;
import java.io.IOException;

/**
 * 显示文档：本地没有时先下载，显示进度；文件就绪后显示文件名和大小，并发本地广播DOWN_SUCCESS（extra
 * "fpath"为文件路径）
 */
public class DocViewer extends TextView {
	/**
	 * Holds the download started by the last displayDocFile call; it is null before any download
	 * and after a cancel.
	 */
	private IAsyncTask task;

	public DocViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * 为false时取消正在进行的下载
	 */
	public void setCurrentTask(boolean keep) {
		if (!keep && task != null) {
			task.cancel();
			task = null;
		}
	}

	public void displayDocFile(String objectName) {
		try {
			// The success callback shows this same File, so the download's target and this lookup
			// must name the same path.
			final File file = MyFileStorage.getMyDocument(getContext(), objectName);
			if (file.exists()) {
				showFile(file);
				return;
			}
			setText("正在下载…");
			task = MyFileStorage.downloadDocument(getContext(), objectName, new SaveCallback() {
				@Override
				public void onSuccess(String objectKey) {
					post(new Runnable() {
						@Override
						public void run() {
							showFile(file);
						}
					});
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					post(new Runnable() {
						@Override
						public void run() {
							setText("下载失败");
						}
					});
				}

				@Override
				public void onProgress(String objectKey, final int byteCount, final int totalSize) {
					post(new Runnable() {
						@Override
						public void run() {
							// Multiplying before dividing keeps integer precision: 512 of 2048
							// bytes gives 51200 / 2048 = 25, shown as 25%.
							setText("正在下载 " + byteCount * 100 / totalSize + "%");
						}
					});
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException from the local lookup or from starting the download ends in the
			// failure text, and no task is kept.
			setText("下载失败");
		}
	}

	private void showFile(File file) {
		setText(file.getName() + "\n" + FileSizeUtil.getAutoFileOrFilesSize(file.getPath()));
		Intent intent = new Intent("DOWN_SUCCESS");
		intent.putExtra("fpath", file.getAbsolutePath());
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}
}
