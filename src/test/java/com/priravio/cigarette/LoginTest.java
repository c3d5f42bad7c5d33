/*
 * Drives the login screen and the landing screen that follows it in Robolectric, using the server
 * and app that AppTest provides. A successful login is checked through what it leaves behind:
 * catalogue rows in DBAdapter, and the server address, account and activation in PreManager. Other
 * tests cover refusals, saved accounts refilled from PreManager, and the account and mobile read
 * aloud through AutoSpeeker's sound pool. They also cover the cancel button's broadcast, and the
 * pay state and buttons of CigarettePayActivity. Most results arrive after a click has returned,
 * so they are awaited with idleUntil rather than asserted at once.
 */
package com.priravio.cigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.priravio.cigarette.activity.CigaretteListActivity;
import com.priravio.cigarette.activity.OrderActivity;
import com.priravio.cigarette.activity.PeriodorderActivity;
import com.priravio.cigarette.data.UserInof;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.util.AutoSpeeker;
import com.priravio.cigarette.util.PreManager;


public class LoginTest extends AppTest {

	@Test
	public void logsInSyncsTheCatalogueAndLandsOnTheOrderScreen() throws Exception {
		CigarettePayActivity pay = login();
		// After login the catalogue sync has stored twelve rows locally, and the server address is
		// kept as host and port with no scheme in front.
		assertEquals(12, DBAdapter.getInstance(pay).getAllCgts().size());
		assertEquals("127.0.0.1:" + server.port(), PreManager.instance().getRusURL(pay));
		assertEquals("3101000001", PreManager.instance().getAccount(pay));
	}

	@Test
	public void refusalsKeepTheLoginScreen() throws Exception {
		// loginScreen takes account, mobile and password in that order, so here only the account
		// is empty, and that alone gives the account_null toast.
		LoginActivity login = loginScreen("", "13800000001", "123456");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(login.getString(R.string.account_null), ShadowToast.getTextOfLatestToast());

		// Only the password differs from the seed account's 123456, and its refusal is awaited
		// rather than asserted at once. String.valueOf keeps a missing toast text from throwing
		// inside the condition.
		type(login, R.id.etUserId, "3101000001");
		type(login, R.id.etUserPwd, "654321");
		login.findViewById(R.id.btnLogin).performClick();
		idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("密码错误"));
		// A refusal starts no activity and leaves the login screen open.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aSyncWithoutTheOptionalDeleteAndBalanceFlagsStillLandsOnTheOrderScreen() throws Exception {
		server.set("3101000001", "is_del_co", ""); // the stand-in leaves out empty fields
		server.set("3101000001", "is_balance_check", "");
		login();
		// With is_del_co sent empty, the stored value still reads "0", so later checks of it get a
		// defined answer.
		assertEquals("0", PreManager.instance().getIsDelCo(app));
	}

	@Test
	public void anUnknownActivationIsRenewed() throws Exception {
		// A value saved before login must be replaced by the one the login itself obtains.
		PreManager.instance().saveUsercombo(app, "stale");
		CigarettePayActivity pay = login();
		assertNotEquals("stale", PreManager.instance().getUsercombo(pay));
	}

	@Test
	public void anExpiredSessionLeadsBackToLogin() throws Exception {
		CigarettePayActivity pay = login();
		// The session expires after login, so the next request from the catalogue meets it; the
		// dialog containing 身份已失效 is answered with its negative button, which leads back to
		// LoginActivity.
		expireSession();
		pay.findViewById(R.id.orderbt).performClick();
		CigaretteListActivity list = follow(pay, CigaretteListActivity.class);
		press("身份已失效", DialogInterface.BUTTON_NEGATIVE);
		follow(list, LoginActivity.class);
	}

	/** Logs in with the first seed account, 记住密码 ticked, and returns the next login screen, filled with it. */
	private LoginActivity filledLoginScreen() throws InterruptedException {
		LoginActivity login = loginScreen("3101000001", "13800000001", "123456");
		login.findViewById(R.id.saveCipher).performClick();
		login.findViewById(R.id.btnLogin).performClick();
		follow(login, CigarettePayActivity.class);
		// A fresh start through SplashActivity yields the second login screen, which is filled
		// from the account saved by the first login.
		return follow(start(SplashActivity.class, null), LoginActivity.class);
	}

	@Test
	public void remembersThePasswordAndFillsASavedAccount() throws Exception {
		LoginActivity login = filledLoginScreen();
		assertEquals("3101000001", text(login, R.id.etUserId));
		assertEquals("123456", text(login, R.id.etUserPwd));
		// Clearing the account and typing it again refills the mobile and the password from the
		// saved entry for that account.
		type(login, R.id.etUserId, "");
		type(login, R.id.etUserId, "3101000001");
		assertEquals("13800000001", text(login, R.id.etMobile));
		assertEquals("123456", text(login, R.id.etUserPwd));

		// 3101000001 is already saved, as the refill above shows; three more accounts on top of it
		// still leave three entries, with the last one saved first, so one entry is dropped.
		for (String account : new String[] { "1", "2", "3" }) {
			PreManager.instance().saveUserinfo(login, new UserInof(account, "", "", "0"));
		}
		assertEquals(3, PreManager.instance().getUserinfo(login).size());
		assertEquals("3", PreManager.instance().getUserinfo(login).getFirst().getAccount());
	}

	@Test
	public void anotherAccountSetInOneChangeOnTheFilledInScreenLogsIn() throws Exception {
		LoginActivity login = filledLoginScreen();
		// The values typed over the refilled ones are what logs in; this account is offered a new
		// version, which the negative button declines before the landing screen opens.
		type(login, R.id.etUserId, "3101000002");
		type(login, R.id.etMobile, "13800000003");
		type(login, R.id.etUserPwd, "1");
		login.findViewById(R.id.btnLogin).performClick();
		press("新版本", DialogInterface.BUTTON_NEGATIVE);
		follow(login, CigarettePayActivity.class);
	}

	@Test
	public void readsTheAccountAloudAndStops() throws Exception {
		LoginActivity login = loginScreen("3101000001", "13800000001", "123456");
		// paly_account reads 3101000001 digit by digit, so the three, zero and one sounds all
		// play; has_play, read by reflection, turns false once playback ends.
		login.findViewById(R.id.paly_account).performClick();
		idleUntil(() -> played(R.raw.three) && played(R.raw.zero) && played(R.raw.one));
		idleUntil(() -> !(Boolean) ReflectionHelpers.getField(login, "has_play"));

		// The mobile 13800000001 starts with a one, and the second click stops playback before its
		// 3 is reached. played reads soundPool afresh, and the three heard during the account is
		// not reported by the pool the field now holds.
		login.findViewById(R.id.paly_mobile).performClick();
		idleUntil(() -> played(R.raw.one));
		login.findViewById(R.id.paly_mobile).performClick();
		idleUntil(() -> !(Boolean) ReflectionHelpers.getField(login, "has_play"));
		assertFalse(played(R.raw.three));
	}

	@Test
	public void cancelLeavesAndAsksForTheMessageService() throws Exception {
		LoginActivity login = loginScreen("", "", "");
		login.findViewById(R.id.btnCancel).performClick();
		assertTrue(login.isFinishing());
		assertFalse(PreManager.instance().getDoNotify(login));
		// The broadcast is awaited among the app's broadcast intents instead of being expected at
		// once.
		idleUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "arui.alarm.action".equals(i.getAction())));
	}

	@Test
	public void landingScreenShowsTheOrderItsPaymentAndItsWays() throws Exception {
		LoginActivity login = loginScreen("3101000002", "13800000003", "1");
		login.findViewById(R.id.btnLogin).performClick();
		press("新版本", DialogInterface.BUTTON_NEGATIVE);
		CigarettePayActivity pay = follow(login, CigarettePayActivity.class);
		// The number shown is the second account's current order on the server, and that order has
		// 12 items.
		String coNum = server.currentOrder("3101000002");
		assertEquals(coNum, text(pay, R.id.ordernum));
		assertEquals("12", text(pay, R.id.cigaretternum));
		idleUntil(() -> "等待付款".equals(text(pay, R.id.txtPayState)));

		server.markPaid(coNum);
		server.set("3101000002", "bill_acct_id", "6".repeat(1100)); // a pay-state reply longer than 1024 bytes
		// A fresh CigarettePayActivity started with the same intent fetches the pay state again,
		// this time after the order was marked paid.
		CigarettePayActivity again = start(CigarettePayActivity.class, pay.getIntent());
		idleUntil(() -> "已付款".equals(text(again, R.id.txtPayState)));

		// Each assertLeadsTo finishes the screen it clicks, so the two later checks start new
		// landing screens from the same intent.
		assertLeadsTo(pay, R.id.orderbt, CigaretteListActivity.class);
		assertLeadsTo(start(CigarettePayActivity.class, pay.getIntent()), R.id.changeorder, OrderActivity.class);
		assertLeadsTo(start(CigarettePayActivity.class, pay.getIntent()), R.id.paybt, PeriodorderActivity.class);
	}

	/**
	 * Checks both the class of the next started activity and that the landing screen finishes; if
	 * nothing was started, next is null and the test fails there.
	 */
	private void assertLeadsTo(CigarettePayActivity pay, int button, Class<?> screen) {
		pay.findViewById(button).performClick();
		Intent next = shadowOf(pay).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertTrue(pay.isFinishing());
	}

	private static boolean played(int sound) {
		// soundPool is a static field of AutoSpeeker, read by reflection and unwrapped to its
		// Robolectric shadow to ask whether the raw resource was played.
		Object pool = ReflectionHelpers.getStaticField(AutoSpeeker.class, "soundPool");
		return ((ShadowSoundPool) org.robolectric.shadow.api.Shadow.extract(pool)).wasResourcePlayed(sound);
	}

	private static String text(android.app.Activity activity, int id) {
		// Assumes the id belongs to a TextView; the text is turned into a String so that
		// assertEquals compares by value.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
