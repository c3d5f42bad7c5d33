/*
 * Checks that the splash screen forwards to login with its fields visible, and how it handles the
 * two stored lists of partner apps. Each entry pairs a package with an apk. Installed entries are
 * removed, uninstalled ones with a file on external storage prompt for install, and what remains
 * is saved back through PreManager. The activity is also cycled through stop and restart while a
 * prompt shows, and checkNetTask is then awaited.
 */
package com.priravio.cigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.priravio.cigarette.util.PreManager;

public class SplashActivityTest extends AppTest {

	@Test
	public void splashLeadsToLoginWithItsFields() throws Exception {
		SplashActivity splash = start(SplashActivity.class, null);
		LoginActivity login = follow(splash, LoginActivity.class);
		for (int id : new int[] { R.id.etUserId, R.id.etMobile, R.id.etUserPwd, R.id.btnLogin, R.id.btnCancel }) {
			assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
		}
	}

	/** Partner apps: an installed entry is dropped without skipping the next, and a return from the installer starts no second check. */
	@Test
	public void partnerAppsAreEachCheckedOnce() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Packages a and c are installed, and b and d are not.
		for (String installed : new String[] { "com.example.a", "com.example.c" }) {
			PackageInfo p = new PackageInfo();
			p.packageName = installed;
			shadowOf(app.getPackageManager()).installPackage(p);
		}
		File sd = Environment.getExternalStorageDirectory();
		sd.mkdirs();
		// Apk files exist only for the uninstalled b and d, so only those two prompt.
		assertTrue(new File(sd, "b.apk").createNewFile() && new File(sd, "d.apk").createNewFile());
		// The first list holds package,apk pairs and the second holds url,package pairs, with
		// entries split by ";".
		PreManager.instance().saveRecommendPramNameAndPageName(app, "com.example.a,a.apk;com.example.b,b.apk");
		PreManager.instance().saveBindUrl(app, "http://h/c.apk,com.example.c;http://h/d.apk,com.example.d");
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		press("您有新的应用b.apk未安装", DialogInterface.BUTTON_POSITIVE);
		dialogSaying("新的应用d.apk下载完成是否安装");
		// A full stop and restart while the d.apk prompt shows, as when returning from the
		// installer.
		c.pause().stop().restart().start().resume();
		idleUntil(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>> getField(c.get(), "checkNetTask").getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("d.apk"));
		press("新的应用d.apk下载完成是否安装", DialogInterface.BUTTON_NEGATIVE);
		follow(c.get(), LoginActivity.class);
		// The installed a and c are dropped, and b and d, still uninstalled, are kept in their
		// lists.
		assertEquals("com.example.b,b.apk", PreManager.instance().getRecommendPramNameAndPageName(app));
		assertEquals("http://h/d.apk,com.example.d", PreManager.instance().getBindUrl(app));
	}
}
