/*
 * Downloads a file over HTTP, shows its progress in a status-bar notification, and then offers it
 * for install as an APK. downLoadThing clears any earlier copy and starts the download. Its
 * callbacks drive the shared static fields. Each progress tick rebuilds notification 0. On success
 * the notification becomes an auto-cancelling install prompt and the APK is opened. On failure the
 * notification is removed. Every download posts under the same id 0.
 */
package com.priravio.cigarette.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.priravio.cigarette.R;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DownLoadNotifiTool {

	private static Notification notification;
	private static RemoteViews contentView;
	private static NotificationManager notificationMrg;
	/**
	 * Passed as the third download argument. Nothing shown here changes it from false.
	 */
	private static boolean flag = false;
	private static int DRAWABLEiD = R.drawable.ic_launcher;
	private static final String NOTIFICATIONMSG = "DnwoLoadManager";

	private static Intent notificationIntent1 = null;

	/**
	 * 新版本下载路径
	 * 
	 * @param descurl
	 */
	public static void downLoadThing(final Context context, String descurl,
			String path, final String fileName) {
		// Removes a leftover file at the target before the download writes there.
		delFileIfExists(path + fileName);
		notificationMrg = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		FinalHttp fh = new FinalHttp();
		fh.download(descurl, path + fileName, flag,
				new AjaxCallBack<File>() {

					@Override
					public void onLoading(long count, long current) {
						// Integer percentage: 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
						// Multiplying before dividing keeps small fractions from truncating to 0.
						setNotification(context, notificationMrg,
								(int) ((current * 100) / count));
					}

					@Override
					public void onSuccess(File t) {
						PreManager.instance().saveNewApkName(context, fileName);
						if (notification != null) {
							// Assigned, not OR'ed, so the ongoing flag set during progress is
							// dropped and the finished notification can be dismissed.
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							notificationMrg.notify(0, notification);
						}

						// The install intent points at fileName inside the app cache directory,
						// not at path.
						notificationIntent1 = showInstalledAppDetails(context,
								fileName);
						if (notification != null) { // tapping the finished notification installs
							notification.contentIntent = PendingIntent.getActivity(context, 0, notificationIntent1, 0);
							notificationMrg.notify(0, notification);
						}

						CommonUtils.chmod("", context.getCacheDir()
								.getAbsolutePath()
								+ "/"
								+ fileName);
						CommonUtils.openApk(context, fileName);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// The progress notification does not stay on for a download that stopped.
						notificationMrg.cancel(0);
					}

				});
	}

	private static void setNotification(Context context,
			NotificationManager notificationMrg, int barsize) {
		// Each call builds a fresh intent and Notification and reposts under id 0, so the latest
		// progress replaces the previous one.
		notificationIntent1 = new Intent();
		notificationIntent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent1 = PendingIntent.getActivity(context, 0,
				notificationIntent1, 0);
		notification = new Notification(DRAWABLEiD, NOTIFICATIONMSG,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_layout);
		contentView.setTextViewText(R.id.n_title, "下载提示");
		contentView.setTextViewText(
				R.id.n_text,
				barsize == 100 ? "当前进度：已完成" : "当前进度：" + barsize
						+ "% ");
		contentView.setProgressBar(R.id.n_progress, 100, barsize, false);
		notification.contentView = contentView;
		notification.contentIntent = contentIntent1;
		notificationMrg.notify(0, notification);
	}

	private static void delFileIfExists(String name) {
		File file = new File(name);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 构造安装缓存目录中APK的Intent
	 * 
	 * @param fileName
	 */
	private static Intent showInstalledAppDetails(Context context,
			String fileName) {
		Intent i = new Intent();
		// NEW_TASK lets the intent be started from a Context that is not an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(context.getCacheDir().getAbsoluteFile() + "/"
				+ fileName);
		i.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		return i;
	}

}
