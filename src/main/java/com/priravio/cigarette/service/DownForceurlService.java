/*
 * Downloads a file named by the "forceurl" intent extra on a background thread, then posts a
 * notification whose tap opens that file as an Android package. The file name is the part of the
 * URL after the last slash. When the static updataPram is set, the result is also recorded through
 * PreManager: the file name on success, an empty string on failure. Each start spawns a new
 * thread, and START_NOT_STICKY keeps the system from restarting a killed service to redeliver the
 * intent.
 */
package com.priravio.cigarette.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.priravio.cigarette.R;
import com.priravio.cigarette.net.HttpDownloader;
import com.priravio.cigarette.util.PreManager;

/**
 * 下载新程序
 * @class: DownForceurlService
 */
public class DownForceurlService extends Service {
	private static final int NOTIFICATION_ID = 0x111;
	private NotificationManager notificationManager;

	private static final String DOWN_LOAD_SCC = "下载完成";
	private static final String DOWN_LOAD_ERR = "下载失败";
	private static final String CHICK_INSTALL = "点击安装";
	
	/**
	 * Read only inside the download thread, where it decides whether the result is saved through
	 * PreManager.
	 */
	public static boolean updataPram = false;
	private Context service;
	
	@Override
	public void onCreate() {
		super.onCreate();
		service = this;	
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Expects extras holding a forceurl string; an intent without extras makes this line
		// throw.
		final String forceUrl = (String)intent.getExtras().get("forceurl");
		final String name = forceUrl.substring(forceUrl.lastIndexOf("/")+1, forceUrl.length());	
		System.out.println("程序更新地址------------->" + forceUrl);
		System.out.println("程序名字------------->" + name);
		Runnable runnable = new Runnable() {
			public void run() {
				HttpDownloader httpDownloader = new HttpDownloader();
				int res = httpDownloader.downAllFile(service, forceUrl, name);
				System.out.println("下载文件返回码------>" + res);
				// downAllFile returns only 1 or 0, so exactly one branch runs.
				if (res == 1) {
					if (updataPram) {
						PreManager.instance().saveIsNewAppDownSCC(service, name);
					}				
					Notification notify = initNotification(name, DOWN_LOAD_SCC, CHICK_INSTALL);
					// initNotification has already posted this notification and set
					// notificationManager, so this call replaces it under the same id.
					notificationManager.notify(NOTIFICATION_ID, notify);
				}else if (res == 0) {
					if (updataPram) {
						PreManager.instance().saveIsNewAppDownSCC(service, "");
					}
					Notification notify = initNotification(name, DOWN_LOAD_ERR, "");
					notificationManager.notify(NOTIFICATION_ID, notify);
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * tishi is appended to the name for the ticker, and text becomes the body. Both outcomes point
	 * the tap at the same file path. This method also assigns notificationManager, which the
	 * download thread uses right after it returns.
	 */
	private Notification initNotification(String name, String tishi,String text) {
		String sdPath = Environment.getExternalStorageDirectory() + "/";
		Intent intent = showInstalledAppDetails(service, sdPath + name);
		PendingIntent pi = PendingIntent.getActivity(service,0,intent,0);	
		Notification notify = new Notification();
		notify.icon = R.drawable.new_msg;
		notify.tickerText = name + tishi;
		notify.when = System.currentTimeMillis();
		notify.defaults = Notification.DEFAULT_SOUND;
		// This overrides the previous assignment, so sound, vibration and lights all use their
		// defaults.
		notify.defaults = Notification.DEFAULT_ALL;
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		notify.setLatestEventInfo(service, name, text, pi);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, notify);
		return notify;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private Intent showInstalledAppDetails(Context context, String path) {
        Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The package-archive MIME type lets the system send this file URI to whichever activity
		// handles package installs.
		intent.setDataAndType(Uri.parse("file://" + path),"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
