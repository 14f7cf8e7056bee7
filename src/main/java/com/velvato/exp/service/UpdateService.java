/*
 * Downloads an update package in the background, shows progress in a custom notification, then
 * opens the package installer. onStartCommand reads the app name and URL from the intent and asks
 * FileUtil to create the target file. Only if that succeeds does it post the progress notification
 * and start DownLoadThread. The thread writes to FileUtil.updateFile, refreshes the shared
 * RemoteViews in two-percent steps, and reports DOWN_OK or DOWN_ERROR to a Handler. The Handler
 * swaps in a finished or failed notification under the same id. createNotification must run before
 * the download, because the thread uses notificationManager, notification and contentView.
 */
package com.velvato.exp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.velvato.common.net.ServerUrl;
import com.velvato.common.utils.LogUtil;
import com.velvato.exp.R;
import com.velvato.exp.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	private static final int TIMEOUT = 10 * 1000;// 超时
	/**
	 * Static, so each start command overwrites it; the download thread reads it when its run
	 * begins.
	 */
	private static String down_url;
	/**
	 * Step size, in percent, between progress notification updates.
	 */
	private static final int down_step_custom = 2;
	private static final int DOWN_OK = 1;
	private static final int DOWN_ERROR = 0;

	private String app_name;
	
	public static final String Install_Apk = "Install_Apk";

	private NotificationManager notificationManager;
	private Notification notification;

	private RemoteViews contentView;
	private PendingIntent pendingIntent;
	private Intent updateIntent;
	
	private String TAG = UpdateService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; callers start the service with an intent carrying Key_App_Name
		// and Key_Down_Url.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		app_name = intent.getStringExtra("Key_App_Name");
		down_url = intent.getStringExtra("Key_Down_Url");

		FileUtil.createFile(app_name);
		
		// Success is read from FileUtil's static flag; on failure the service stops without
		// posting anything.
		if (FileUtil.isCreateFileSucess == true) {
			createNotification();
			createThread();
		} else {
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);

	}

	// 创建下载线程
	public void createThread() {
		final DownLoadThread downLoad = new DownLoadThread();
		downLoad.start();
	}

	/**
	 * Opens the downloaded file in a new task with the package-archive MIME type.
	 */
	void installApk() {
		File apkfile = FileUtil.updateFile;
		Uri uri = Uri.fromFile(apkfile);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(i);
	}

	void installApkN() {
		File apkfile = FileUtil.updateFile;

		Uri uri = Uri.fromFile(apkfile);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(uri, "application/vnd.android.package-archive");

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Wraps the installer intent so tapping the finished notification reopens it. The same id
		// replaces the progress notification, and the installer is also launched at once below.
		pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
		notification = new Notification.Builder(this).setSmallIcon(R.drawable.app_icon).setContentTitle(app_name).setAutoCancel(true)
				.setContentText(app_name + this.getString(R.string.down_sucess)).setContentIntent(pendingIntent).build();
		notificationManager.notify(R.layout.download_notification, notification);
		startActivity(i);

	}

	public void createNotification() {
		// Posts the initial notification with ticker text and the download_notification layout at
		// 0%. This call is also where notificationManager is first assigned.
		notification = new Notification(
				R.drawable.app_icon,
				app_name + this.getString(R.string.is_downing),
				System.currentTimeMillis());

		notification.flags = Notification.FLAG_AUTO_CANCEL;

		contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification);
		contentView.setTextViewText(R.id.download_app_name, app_name
				+ this.getString(R.string.is_downing));
		contentView.setTextViewText(R.id.download_app_tv_progress, 0 + "%");
		contentView.setProgressBar(R.id.download_app_progressbar, 100, 0, false);
		notification.contentView = contentView;
		notificationManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notificationManager.notify(R.layout.download_notification,
				notification);
	}

	private class DownLoadThread extends Thread {

		@Override
		public void run() {
			// A message is sent only when the size is positive or an exception occurs; a zero-byte
			// download sends nothing and leaves the progress notification as it is.
			Message message = new Message();
			try {
				long downloadSize = downloadUpdateFile(down_url,
						FileUtil.updateFile.toString());
				if (downloadSize > 0) {
					// down success
					message.what = DOWN_OK;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWN_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	public long downloadUpdateFile(String down_url, String file)
			throws Exception {
		int updateCount = 0;
		int downloadCount = 0;

		// The URL is passed through ServerUrl.rewrite before the connection is opened.
		URL url = new URL(ServerUrl.rewrite(down_url));
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		int totalSize = httpURLConnection.getContentLength();

		// Only 404 is rejected here. Other error statuses make getInputStream throw, and that
		// exception reaches the thread's catch block as DOWN_ERROR.
		if (httpURLConnection.getResponseCode() == 404) {
			throw new Exception("fail!");
		}

		InputStream is = httpURLConnection.getInputStream();
		// Opened with append false, so any earlier contents of the file are overwritten.
		OutputStream os = new FileOutputStream(file, false);
		byte[] buffer = new byte[1024];
		int readsize = 0;

		while ((readsize = is.read(buffer)) != -1) {
			os.write(buffer, 0, readsize);
			downloadCount = downloadCount + readsize;

			// The first chunk always raises updateCount to 2. After that, it rises by 2 each time
			// the real percent minus 2 reaches it. For example, with totalSize 1000, after 60
			// bytes the percent is 6, 6-2=4 is at least 2, so updateCount becomes 4. The long cast
			// keeps downloadCount*100 from overflowing an int past about 21 MB.
			if (updateCount == 0
					|| ((long) downloadCount * 100 / totalSize - down_step_custom) >= updateCount) {
				updateCount += down_step_custom;
				contentView.setTextViewText(R.id.download_app_tv_progress,
						updateCount + "%");
				contentView.setProgressBar(R.id.download_app_progressbar, 100,
						updateCount, false);
				notification.contentView = contentView;
				notificationManager.notify(R.layout.download_notification,
						notification);
			}
		}
		
		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
		}
		is.close();
		os.close();
		return downloadCount;
	}

	/**
	 * Created when the service is constructed, so it runs on that thread's Looper, and the
	 * notification swaps and startActivity happen there.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DOWN_OK:
				installApkN();
				LogUtil.e(TAG,"NO CLOSED");
				break;
			case DOWN_ERROR:
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification = new Notification.Builder(UpdateService.this).setSmallIcon(R.drawable.app_icon).setContentTitle(app_name)
						.setAutoCancel(true).setContentText(UpdateService.this.getString(R.string.down_fail)).build();
				notificationManager.notify(R.layout.download_notification, notification);
				// The service stops itself only on failure; after success it keeps running.
				stopSelf();
				break;
			}
		}
	};

}
