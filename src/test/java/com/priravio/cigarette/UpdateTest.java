package com.priravio.cigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import com.priravio.cigarette.service.DownForceurlService;
import com.priravio.cigarette.util.PreManager;

/** The update the login names, and the forced update DownForceurlService downloads. */
public class UpdateTest extends AppTest {

	private ShadowNotificationManager notices() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Waits for the activity that views (installs) a package. */
	private Intent install(android.app.Activity from) throws InterruptedException {
		// A one-slot array, because the lambda can only write to effectively final locals.
		Intent[] found = new Intent[1];
		idleUntil(() -> {
			// getNextStartedActivity takes intents off the queue, so other activities started
			// earlier are dropped until a VIEW intent appears.
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && Intent.ACTION_VIEW.equals(i.getAction()))
				found[0] = i;
			return found[0] != null;
		});
		// This is the MIME type that Android's package installer opens.
		assertEquals("application/vnd.android.package-archive", found[0].getType());
		return found[0];
	}

	private String forceUrl(String name) {
		return "http://127.0.0.1:" + server.port() + "/download/" + name;
	}

	@Test
	public void downloadsTheUpdateTheLoginNamesWithProgressAndOffersToInstallIt() throws Exception {
		LoginActivity login = loginScreen("3101000002", "13800000003", "1");
		login.findViewById(R.id.btnLogin).performClick();
		dialogSaying("有新版本,请下载更新").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = install(login);
		File apk = new File(login.getCacheDir(), "cigarette-6.7.apk");
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("stand-in download cigarette-6.7.apk\n", Files.readString(apk.toPath()));
		assertEquals("cigarette-6.7.apk", PreManager.instance().getNewApkName(login));
		Notification progress = notices().getNotification(0);
		// The RemoteViews are inflated into a throwaway parent so the test can read the text the
		// progress layout shows.
		TextView text = (TextView) progress.contentView.apply(login, new FrameLayout(login)).findViewById(R.id.n_text);
		assertEquals("当前进度：已完成", text.getText().toString());
	}

	@Test
	public void forcedUpdateIsDownloadedNotifiedAndOfferedForInstallAtTheNextStart() throws Exception {
		// The test expects the forced download on external storage, so storage is reported as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownForceurlService.updataPram = true;
		// buildService alone runs no lifecycle; create() and then startCommand() run onCreate and
		// onStartCommand.
		Robolectric.buildService(DownForceurlService.class, new Intent().putExtra("forceurl", forceUrl("cigarette-6.7.apk")))
				.create().startCommand(0, 1);
		// The download ends on another thread, so the test polls until the notification appears.
		idleUntil(() -> notices().getNotification(0x111) != null);
		assertEquals("cigarette-6.7.apk下载完成", notices().getNotification(0x111).tickerText);
		File apk = new File(Environment.getExternalStorageDirectory(), "cigarette-6.7.apk");
		assertTrue(apk.exists());
		LoginActivity login = follow(start(SplashActivity.class, null), LoginActivity.class);
		// In this dialog the test expects the negative button to lead to the install intent.
		dialogSaying("程序有新版本，请点击确定安装").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(Uri.fromFile(apk), install(login).getData());
	}

	@Test
	public void failedForcedDownloadIsNotifiedAndOffersNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownForceurlService.updataPram = true;
		// An earlier name is stored first, so that its clearing to an empty string shows.
		PreManager.instance().saveIsNewAppDownSCC(app, "cigarette-6.6.apk");
		Robolectric.buildService(DownForceurlService.class, new Intent().putExtra("forceurl", forceUrl("cigarette-9.9.apk")))
				.create().startCommand(0, 1);
		idleUntil(() -> notices().getNotification(0x111) != null);
		assertEquals("cigarette-9.9.apk下载失败", notices().getNotification(0x111).tickerText);
		assertEquals("", PreManager.instance().getIsNewAppDownSCC(app));
	}
}
