/*
 * Covers the settings tab hosted by MainActivity: reaching it through login, the catalogue and
 * Back, then the account sections, password change, display choices, data traffic and a
 * recommended app download. settings stores the tab host in main and the tab's UserSettingActivity
 * in s, so every test calls it first, and text and modify work on s. Display choices are checked
 * through PreManager and the catalogue tab, and a changed password is checked by logging in again.
 */
package com.priravio.cigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.priravio.cigarette.activity.CigaretteListActivity;
import com.priravio.cigarette.activity.UserSettingActivity;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.util.PreManager;
import com.seltanix.zx.CameraDistinctActivity;

public class SettingsTest extends AppTest {

	/**
	 * Kept by settings so that tests can switch to other tabs later.
	 */
	private MainActivity main;
	private UserSettingActivity s;

	/** From the start to the settings tab: catalogue, Back to the tabs, the last tab, its account data loaded. */
	private UserSettingActivity settings() throws Exception {
		CigarettePayActivity pay = login();
		pay.findViewById(R.id.orderbt).performClick();
		CigaretteListActivity list = follow(pay, CigaretteListActivity.class);
		// Back from the catalogue leads to the tabbed MainActivity.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main = follow(list, MainActivity.class);
		// Clicking the tab makes the LocalActivityManager create the settings activity, which is
		// then fetched by its tag.
		main.getTabHost().getTabWidget().getChildAt(4).performClick();
		s = (UserSettingActivity) main.getLocalActivityManager().getActivity("tab_setting");
		// Tests read fields as soon as this returns, so it waits until the section header is
		// showing.
		idleUntil(() -> s.findViewById(R.id.base_info).getVisibility() == View.VISIBLE);
		return s;
	}

	private String text(int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAccountSections() throws Exception {
		settings();
		// Each header opens its own section, so it is clicked before any of its fields are read.
		s.findViewById(R.id.base_info).performClick();
		assertEquals("张三", text(R.id.one_b));
		s.findViewById(R.id.Administration_information).performClick();
		assertEquals("13900000001", text(R.id.tow_d));
		s.findViewById(R.id.M_info).performClick();
		assertEquals("星期二", text(R.id.three_e));
		assertEquals("6222000000000001", text(R.id.three_h));
	}

	/** Types the three password fields, presses the change button and returns the toast it gives. */
	private String modify(String old, String pwd, String again) throws Exception {
		type(s, R.id.ole_pwss, old);
		type(s, R.id.new_pwss, pwd);
		type(s, R.id.new_pwss_agion, again);
		// Resetting first makes the wait below see only this click's toast, not one left by an
		// earlier call.
		ShadowToast.reset();
		s.findViewById(R.id.btnModify).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changesThePasswordForTheNextLogin() throws Exception {
		// Success is reported by a dialog rather than a toast. Logging in again with 654321 proves
		// the server took the new password.
		settings().findViewById(R.id.modify_pass).performClick();
		type(s, R.id.ole_pwss, "123456");
		type(s, R.id.new_pwss, "654321");
		type(s, R.id.new_pwss_agion, "654321");
		s.findViewById(R.id.btnModify).performClick();
		dialogSaying("密码修改成功");
		LoginActivity login = loginScreen("3101000001", "13800000001", "654321");
		login.findViewById(R.id.btnLogin).performClick();
		follow(login, CigarettePayActivity.class);
	}

	@Test
	public void refusesAnEmptyOldPasswordUnequalNewOnesAndAWrongOldPassword() throws Exception {
		settings().findViewById(R.id.modify_pass).performClick();
		// The refusals run in turn on one screen: empty old password, empty new password, a repeat
		// that differs (654321 against 654322), and a wrong old password whose message ends with
		// the contact number string.
		assertEquals(s.getString(R.string.old_pwd_null), modify("", "654321", "654321"));
		assertEquals(s.getString(R.string.new_pwd_null), modify("123456", "", "654321"));
		assertEquals(s.getString(R.string.pwd1_pwd2_msg), modify("123456", "654321", "654322"));
		assertEquals("原密码错误" + s.getString(R.string.contact_number), modify("12345", "654321", "654321"));
	}

	@Test
	public void keepsTheDisplayChoicesThatTheCatalogueFollows() throws Exception {
		// Descending order is chosen first, then the show section, where four options are clicked.
		// Three of them are confirmed through PreManager just below.
		settings().findViewById(R.id.cgt_show_modle).performClick();
		s.findViewById(R.id.cgt_show_modle_linearLayout_descending_order).performClick();
		s.findViewById(R.id.show).performClick();
		for (int id : new int[] { R.id.five_tow_show_all, R.id.five_play_viceo, R.id.five_show_sum_scc, R.id.five_auto_load })
			s.findViewById(id).performClick();
		PreManager p = PreManager.instance();
		assertTrue(p.getPlayVoice(s) && p.getShowSumScc(s) && p.getLoadFavo(s));
		main.getTabHost().getTabWidget().getChildAt(1).performClick();
		CigaretteListActivity list = follow(main, CigaretteListActivity.class);
		ListAdapter rows = list.getListView().getAdapter();
		// With these choices the catalogue shows 12 rows, running from 红牌(软) first to 白牌(软) last.
		idleUntil(() -> rows.getCount() == 12);
		assertEquals("红牌(软)", ((CigaretteInfo) rows.getItem(0)).A);
		assertEquals("白牌(软)", ((CigaretteInfo) rows.getItem(11)).A);
		list.findViewById(R.id.erCodeSearch).performClick();
		// The saved choices also switch the scan button to CameraDistinctActivity, the scanner
		// ScanTest reaches with AF on.
		assertEquals(CameraDistinctActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showsTheDataTrafficOfThisSessionAndOfAll() throws Exception {
		// The total is seeded at 1048576, and the screen shows kb. Since 1048576 / 1024 = 1024,
		// "all" must exceed 1024 once this session's traffic is added.
		PreManager.instance().saveAllNetFlowrate(app, "1048576");
		settings().findViewById(R.id.flow_rate).performClick();
		long now = Long.parseLong(text(R.id.liu_liang_ben).replace(" kb", ""));
		long all = Long.parseLong(text(R.id.liu_liang_all).replace(" kb", ""));
		assertTrue(now > 0 && all > 1024);
	}

	@Test
	public void downloadsARecommendedAppThenOffersToInstallItsFile() throws Exception {
		// The download goes to external storage, which must report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Gallery apps = (Gallery) settings().findViewById(R.id.software_gallery);
		// The adapter and the cached icon both arrive asynchronously. Waiting for the icon file
		// means the list of two entries is ready.
		idleUntil(() -> apps.getAdapter() != null && new File(s.getCacheDir(), "示例进销存.png").exists());
		assertEquals(2, apps.getAdapter().getCount());
		View second = apps.getAdapter().getView(1, null, apps);
		assertEquals("示例进销存", ((TextView) second.findViewById(R.id.pram_show_name)).getText().toString());
		File apk = new File(Environment.getExternalStorageDirectory(), "stock.apk");
		// The first click asks whether to download. Confirming downloads the file and then starts
		// an install intent for it.
		apps.performItemClick(second, 1, 1);
		press("您是否要下载？", DialogInterface.BUTTON_POSITIVE);
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda hand the started intent out for the asserts.
		idleUntil(() -> (install[0] = shadowOf(s).getNextStartedActivity()) != null);
		assertEquals("stand-in download stock.apk\n", Files.readString(apk.toPath()));
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// A second click finds the file already present and starts the install intent straight
		// away.
		apps.performItemClick(second, 1, 1);
		assertEquals(Uri.fromFile(apk), shadowOf(s).getNextStartedActivity().getData());
	}
}
