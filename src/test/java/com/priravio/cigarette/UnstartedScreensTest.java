/*
 * Launches SettingActivity and WebQQActivity directly and checks what each shows. login must run
 * first so that SaveData.userInfo is filled before it is passed in the "userinfo" extra. Each of
 * the six TopTabHost tabs after the first is clicked before its activity is fetched from the
 * LocalActivityManager by tag. The web screen loads a fixed page, registers a script interface
 * named "data" and finishes on Back.
 */
package com.priravio.cigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.priravio.cigarette.activity.SettingActivity;
import com.priravio.cigarette.data.SaveData;
import com.priravio.cigarette.util.PreManager;
import com.widget.toptab.TopTabHost;

/** The screens nothing in the app starts, started directly as their own starters would. */
public class UnstartedScreensTest extends AppTest {

	/**
	 * The fields are read from the tab's own activity, because each tab's views live in that
	 * activity and not in SettingActivity.
	 */
	private static String text(Activity tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	@Test
	public void settingScreenShowsItsSixTabsAndChangesThePassword() throws Exception {
		CigarettePayActivity pay = login();
		SettingActivity set = start(SettingActivity.class, new Intent(pay, SettingActivity.class).putExtra("userinfo", SaveData.userInfo));
		TopTabHost host = set.getTabHost();
		LocalActivityManager tabs = set.getLocalActivityManager();
		assertEquals(6, host.getTabWidget().getChildCount());
		assertEquals("3101000001", text(tabs.getActivity("base_info"), R.id.tvAccountValue));
		host.getTabWidget().getChildAt(1).performClick();
		assertEquals("13900000001", text(tabs.getActivity("admin_info"), R.id.tvSaleManagerPhoneValue));
		host.getTabWidget().getChildAt(2).performClick();
		assertEquals("6222000000000001", text(tabs.getActivity("maganer_info"), R.id.tvAccountValue));
		host.getTabWidget().getChildAt(3).performClick();
		assertEquals("5000.00", text(tabs.getActivity("account_info"), R.id.tvBankAccountValue));
		host.getTabWidget().getChildAt(4).performClick();
		// Choosing to show all turns the orderable preference off.
		tabs.getActivity("show_info").findViewById(R.id.rbtnAll).performClick();
		assertFalse(PreManager.instance().getOrderable(pay));
		host.getTabWidget().getChildAt(5).performClick();
		Activity modify = tabs.getActivity("modify_password");
		type(modify, R.id.etOldPwd, "123456");
		type(modify, R.id.etNewPwd1, "654321");
		type(modify, R.id.etNewPwd2, "654321");
		modify.findViewById(R.id.btnModify).performClick();
		// This screen reports a successful change by toast, unlike the settings tab, which uses a
		// dialog.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webQQOpensItsPageWithItsScriptBridgeAndBackCloses() {
		WebQQActivity qq = start(WebQQActivity.class, null);
		WebView page = (WebView) qq.findViewById(R.id.wv);
		assertEquals("https://web2.qq.com/webqq.html", shadowOf(page).getLastLoadedUrl());
		assertNotNull(shadowOf(page).getJavascriptInterface("data"));
		// onKeyDown is called directly with Back, and the screen must finish.
		qq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(qq.isFinishing());
	}
}
