/*
 * Logs in, goes back from the first screen to MainActivity and then works its tabs by index: 1 the
 * catalogue, 2 the interMarketList rows, 3 the messages, 4 the settings. Helpers reach into the
 * selected tab's content, read the message tab's icon and click rows of expandable lists by flat
 * position. Results are checked on screens, on the latest dialog or toast, in PreManager and on
 * the server's records of sign-ins, carts and reports. quit replays the logout and then runs the
 * message service's timer task by hand, and the notification checks depend on that.
 */
package com.priravio.cigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;
import java.time.LocalDate;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.priravio.cigarette.activity.CigaretteListActivity;
import com.priravio.cigarette.activity.DrawActivity;
import com.priravio.cigarette.activity.OrderActivity;
import com.priravio.cigarette.activity.ShowNoticeMsgActivity;
import com.priravio.cigarette.activity.WinnerActivity;
import com.priravio.cigarette.service.GetTobaccoMessengerService;
import com.priravio.cigarette.util.PreManager;

/** MainActivity's five tabs, reached by Back from the screen the landing screen opens, and the jobs they lead to. */
public class MainTabsTest extends AppTest {

	/** From the landing screen through the screen it opens (catalogue, or cart when there is an order) and Back to the main tabs. */
	private MainActivity main(CigarettePayActivity pay) throws InterruptedException {
		Activity screen;
		if (pay.findViewById(R.id.bottonnotorder).getVisibility() == View.VISIBLE) {
			pay.findViewById(R.id.orderbt).performClick();
			screen = follow(pay, CigaretteListActivity.class);
		} else {
			pay.findViewById(R.id.changeorder).performClick();
			screen = follow(pay, OrderActivity.class);
		}
		// Back is sent only once the screen's loading dialogs are gone; main is left idle the same
		// way so that its tabs and dialogs exist before use.
		idleUntilDone();
		// onKeyDown is called directly with a Back event, and the MainActivity it starts is then
		// followed from that screen.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MainActivity main = follow(screen, MainActivity.class);
		idleUntilDone();
		return main;
	}

	private static View tab(MainActivity main, int i) {
		// Tabs are children of the tab widget in tab order; index 0 is home.
		return main.getTabHost().getTabWidget().getChildAt(i);
	}

	/** A view of the selected tab's activity (the tab host's content holds that activity's window). */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(MainActivity main, int id) {
		// The cast is unchecked, so a wrong T fails with ClassCastException where the caller
		// assigns the result; an id absent from the selected tab gives null.
		return (T) ((ViewGroup) main.getTabHost().getChildAt(0)).getChildAt(0).findViewById(id);
	}

	private static int icon(MainActivity main) {
		// Reads the resource id that the message tab's icon was created from, which is how the
		// has-message, pressed and normal states are told apart.
		return shadowOf(((ImageView) tab(main, 3).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	private void clickRow(ExpandableListView list, int position) {
		// The row view is built anew from the adapter rather than taken from the laid-out
		// children. Positions count group and child rows together as the expandable list flattens
		// them, so clicking group 0 of a one-row list expands it to two.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	private void idleUntilDone() throws InterruptedException {
		// Counts as done when there is no dialog at all (null is no ProgressDialog), when the
		// latest dialog is of another kind, or when it is hidden.
		idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backFromTheCatalogueOpensTheFiveTabs() throws Exception {
		MainActivity main = main(login());
		ViewPager pager = (ViewPager) find(main, R.id.guidePages);
		// The home pager has two pages; the first picture is awaited until its background is no
		// longer R.drawable.b.
		assertEquals(2, pager.getAdapter().getCount());
		View picture = pager.getChildAt(0).findViewById(R.id.show_icon);
		idleUntil(() -> shadowOf(picture.getBackground()).getCreatedFromResId() != R.drawable.b);
		assertEquals(R.drawable.tab_message_has_msg, icon(main));
		// Tab 1 starts the catalogue as a screen of its own, and find still returns the home pager
		// afterwards.
		tab(main, 1).performClick();
		follow(main, CigaretteListActivity.class);
		assertNotNull(find(main, R.id.guidePages));
		tab(main, 2).performClick();
		assertNotNull(find(main, R.id.interMarketList));
		tab(main, 3).performClick();
		assertNotNull(find(main, R.id.messagelist));
		tab(main, 4).performClick();
		assertNotNull(find(main, R.id.modify_pass));
		// Coming back home after the message tab was visited leaves that tab's icon normal rather
		// than has-message.
		tab(main, 0).performClick();
		assertEquals(R.drawable.tab_message_normal, icon(main));
	}

	@Test
	public void homeOffersTheNewNoticeAndShowsIt() throws Exception {
		MainActivity main = main(login());
		// Once main is reached, the latest alert dialog offers the new notice; its positive button
		// opens ShowNoticeMsgActivity with the title, the publisher and the HTML body.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新公告信息", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShowNoticeMsgActivity notice = follow(main, ShowNoticeMsgActivity.class);
		assertEquals("公告标题：春节期间订货安排", ((TextView) notice.findViewById(R.id.notice_title)).getText().toString());
		assertEquals("发布人：示例市烟草公司", ((TextView) notice.findViewById(R.id.notice_sendUser)).getText().toString());
		WebView web = (WebView) notice.findViewById(R.id.webView);
		assertEquals("<html><head></head><body><p>春节期间订货日调整为<b>周二、周四</b>，请提前备货。</p></body></html>",
				shadowOf(web).getLastLoadDataWithBaseURL().data);
		// The first amplification sets the WebView text zoom to 150, further presses end in the
		// maximum toast, and two narrow presses bring the zoom back to 100.
		notice.findViewById(R.id.amplification).performClick();
		assertEquals(150, web.getSettings().getTextZoom());
		notice.findViewById(R.id.amplification).performClick();
		notice.findViewById(R.id.amplification).performClick();
		assertEquals("已是最大...", ShadowToast.getTextOfLatestToast());
		notice.findViewById(R.id.narrow).performClick();
		notice.findViewById(R.id.narrow).performClick();
		assertEquals(100, web.getSettings().getTextZoom());
		notice.findViewById(R.id.sceen_change).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, notice.getRequestedOrientation());
		// Row 1 of interMarketList opens a notice as well.
		tab(main, 2).performClick();
		clickRow(find(main, R.id.interMarketList), 1);
		follow(main, ShowNoticeMsgActivity.class);
	}

	@Test
	public void messagesTabListsAndShowsTheRetailersMessages() throws Exception {
		MainActivity main = main(login());
		// Opening the message tab clears the new-message flag and shows the pressed icon.
		tab(main, 3).performClick();
		idleUntilDone();
		assertFalse(PreManager.instance().getHasNewMsg(app));
		assertEquals(R.drawable.tab_message_press, icon(main));
		ExpandableListView list = find(main, R.id.messagelist);
		// The list starts with one collapsed group. Clicking it adds its single message row, and
		// clicking that row shows the message with the sender and date above the body, separated
		// by a blank line.
		assertEquals(1, list.getCount());
		clickRow(list, 0);
		idleUntil(() -> list.getCount() == 2);
		clickRow(list, 1);
		idleUntilDone();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新品上市", shadowOf(shown).getTitle().toString());
		assertEquals("示例市烟草公司  2025-01-10\n\n金牌(软)本周起上市，欢迎订购。", shadowOf(shown).getMessage().toString());
		// This test opens the message before quitting and gets no 0x1123 notification;
		// quitLogsOutAndTheMessageServiceNotifiesOfANewMessage only opens the tab, and it does get
		// one.
		quit(main);
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0x1123));
	}

	/** Back, confirm the quit dialog, wait for the logout; then the service the broadcast started runs its timer's check. */
	private void quit(MainActivity main) throws Exception {
		// Back goes through dispatchKeyEvent here. The quit dialog's positive button starts the
		// logout, and isFinishing is awaited because the screen finishes only later.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(main::isFinishing);
		// The service's start intent is taken from the app, and the service is built, created and
		// started with that intent by hand.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GetTobaccoMessengerService.class.getName(), started.getComponent().getClassName());
		GetTobaccoMessengerService service = Robolectric.buildService(GetTobaccoMessengerService.class, started).create().startCommand(0, 1).get();
		// Scans the service's numbered nested classes $1, $2 and so on for the first TimerTask. It
		// builds that task with this service as its enclosing instance and runs the check once, on
		// this thread. If the numbers run out first, Class.forName throws and the test fails.
		for (int i = 1;; i++) {
			Class<?> c = Class.forName(GetTobaccoMessengerService.class.getName() + "$" + i);
			if (TimerTask.class.isAssignableFrom(c)) {
				Constructor<?> k = c.getDeclaredConstructor(GetTobaccoMessengerService.class);
				k.setAccessible(true);
				((TimerTask) k.newInstance(service)).run();
				return;
			}
		}
	}

	@Test
	public void quitLogsOutAndTheMessageServiceNotifiesOfANewMessage() throws Exception {
		MainActivity main = main(login());
		tab(main, 3).performClick();
		idleUntilDone();
		quit(main);
		// After quit the server shows the account signed out, and the notify flag, the program
		// flag and ShareData's main are all reset.
		assertFalse(server.signedIn("3101000001"));
		assertFalse(PreManager.instance().getDoNotify(app));
		assertFalse(PreManager.instance().getProgramIsFunction(app));
		assertEquals(0, new ShareData(app).getMain());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service's thread sets the new-message flag just after it posts the notification.
		idleUntil(() -> shadowOf(manager).getNotification(0x1123) != null && PreManager.instance().getHasNewMsg(app));
		// The notification's content intent, read from its PendingIntent's saved intent, opens
		// SplashActivity.
		assertEquals(SplashActivity.class.getName(),
				shadowOf(shadowOf(manager).getNotification(0x1123).contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(PreManager.instance().getHasNewMsg(app));
	}

	@Test
	public void homeKeyLeavesWithoutTheServerLogout() throws Exception {
		MainActivity main = main(login());
		// performUserLeaving is called by reflection to give the leave hint that a Home press
		// produces. main finishes and starts the message service, but no logout reaches the
		// server.
		ReflectionHelpers.callInstanceMethod(main, "performUserLeaving");
		idleUntil(main::isFinishing);
		assertEquals(GetTobaccoMessengerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(server.signedIn("3101000001"));
		main.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)); // the key after its leave hint
	}

	@Test
	public void aSecondStartOfTheMessageServiceStopsTheFirstTimer() {
		// The Timer of the first start is taken by reflection before the second start replaces it.
		ServiceController<GetTobaccoMessengerService> service = Robolectric.buildService(GetTobaccoMessengerService.class).create().startCommand(0, 1);
		Timer first = ReflectionHelpers.getField(service.get(), "timer");
		service.startCommand(0, 2);
		// Timer.schedule throws IllegalStateException once a timer is cancelled, so the second
		// start must have cancelled the first timer.
		assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));
		// destroy ends the service so that its timer does not outlive the test.
		service.destroy();
	}

	@Test
	public void quitWithAnUnsavedCartChangeOffersTheOrderScreen() throws Exception {
		MainActivity main = main(login());
		tab(main, 1).performClick();
		CigaretteListActivity list = follow(main, CigaretteListActivity.class);
		idleUntilDone();
		ListView rows = list.getListView();
		// The first catalogue row's cart area opens the quantity dialog, and confirming 1 there
		// marks the order as changed in PreManager.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_rlCart).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etOrderNum) != null);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etOrderNum)).setText("1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> PreManager.instance().getOrderChange(app));
		// Back from the catalogue returns to main, whose own Back then offers the order screen
		// because of the change. Confirming leads to OrderActivity, and the account stays signed
		// in.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		follow(main, OrderActivity.class);
		assertTrue(server.signedIn("3101000001"));
	}

	@Test
	public void secondAccountHasNoNoticeAndNoDraw() throws Exception {
		LoginActivity login = loginScreen("3101000002", "13800000003", "1");
		login.findViewById(R.id.btnLogin).performClick();
		// The second account is offered an update, answered with the negative button, and its home
		// tab reports in a toast that there is no notice.
		idleUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("有新版本"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		MainActivity main = main(follow(login, CigarettePayActivity.class));
		assertEquals("获取公告信息成功，当前无公告信息...", ShadowToast.getTextOfLatestToast());
		tab(main, 2).performClick();
		// Row 2, which opens DrawActivity for the first account, only gives a toast here and
		// starts nothing.
		clickRow(find(main, R.id.interMarketList), 2);
		assertEquals("链接不可用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void recommendedProductGoesIntoTheCartWithinItsChecks() throws Exception {
		MainActivity main = main(login());
		tab(main, 2).performClick();
		ExpandableListView list = find(main, R.id.interMarketList);
		// Expanding row 0 gives six rows in all, and row 1 is its first product.
		clickRow(list, 0);
		idleUntil(() -> list.getCount() == 6);
		View first = list.getAdapter().getView(1, null, list).findViewById(R.id.recomTab);
		first.performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etOrderNum) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText number = (EditText) dialog.findViewById(R.id.etOrderNum);
		// The dialog proposes 5. Confirming 6 with the neutral button sets the field back to 5 and
		// keeps the dialog open, and a second neutral press puts the 5 into the server's cart.
		assertEquals("5", number.getText().toString());
		number.setText("6");
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idleUntil(() -> true);
		assertEquals("5", number.getText().toString());
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idleUntil(() -> !server.cart("3101000001").isEmpty());
		assertEquals(Map.of("6901028022958", 5), server.cart("3101000001"));
		idleUntilDone();
		// Adding the same product again is refused with a message that it is already in the cart.
		first.performClick();
		idleUntil(() -> "购物车中以存在该烟品,请到购物车中修改订购量".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		list.getAdapter().getView(2, null, list).findViewById(R.id.recomTab).performClick();
		// Row 2's product reuses the same dialog object, retitled with that product's name.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() == dialog && dialog.isShowing());
		assertEquals("蓝牌(细支)—订购数量", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void drawPageOpensWithTheOrdersParameters() throws Exception {
		// The order of 2 is placed on the server before login. The draw URL carries the company,
		// customer, phone, that order number and an order cycle made of today's ISO date twice,
		// joined by a dash.
		String coNum = server.phoneOrder("3101000001", "6901028047951", 2);
		MainActivity main = main(login());
		tab(main, 2).performClick();
		clickRow(find(main, R.id.interMarketList), 2);
		DrawActivity draw = follow(main, DrawActivity.class);
		String today = LocalDate.now().toString();
		assertEquals("http://127.0.0.1:" + server.port() + "/draw?compId=11310101&custId=3101000001&cellPhone=13800000001&orderCycle="
				+ today + "-" + today + "&orderNum=" + coNum, shadowOf((WebView) draw.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void winnersOfTheRetailersCompanyAreListed() throws Exception {
		MainActivity main = main(login());
		tab(main, 2).performClick();
		// Row 3 opens WinnerActivity, whose list fills later with two winners, each shown with
		// account, award and time.
		clickRow(find(main, R.id.interMarketList), 3);
		WinnerActivity winners = follow(main, WinnerActivity.class);
		ListView list = (ListView) winners.findViewById(R.id.winnerListView);
		idleUntil(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("3101000001", ((TextView) row.findViewById(R.id.accTv)).getText().toString());
		assertEquals("一等奖5000", ((TextView) row.findViewById(R.id.awardsTv)).getText().toString());
		assertEquals("2025-01-08", ((TextView) row.findViewById(R.id.timeTv)).getText().toString());
		assertEquals("二等奖800", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.awardsTv)).getText().toString());
	}

	@Test
	public void failedPasswordChangeIsReportedToTheServer() throws Exception {
		MainActivity main = main(login());
		tab(main, 4).performClick();
		idleUntilDone();
		// 000000 is not the account's password, 123456, and the failed change is reported to the
		// server under code 4002; the report is awaited in server.reports.
		find(main, R.id.modify_pass).performClick();
		((EditText) find(main, R.id.ole_pwss)).setText("000000");
		((EditText) find(main, R.id.new_pwss)).setText("654321");
		((EditText) find(main, R.id.new_pwss_agion)).setText("654321");
		find(main, R.id.btnModify).performClick();
		idleUntil(() -> server.reports.contains("3101000001|4002|4002,修改密码失败,浪潮服务接口异常"));
	}
}
