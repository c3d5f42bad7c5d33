/*
 * Tests the cart in OrderActivity and the period order in PeriodorderActivity for the two seed
 * accounts: limits and multiples, deleting lines and orders, submitting, the spoken summary, the
 * copy sent on submit, and the balance. Each test checks the places that must agree: the server's
 * carts, order lines and copies per account, the period lines DBAdapter stores, and the screen's
 * texts. Server flags set before login, such as is_del_co, cgt_qty_multi or is_balance_check,
 * decide which rule a test meets. Dialog steps come from OrderScreens and rely on the latest
 * AlertDialog.
 */
package com.priravio.cigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.priravio.cigarette.activity.CigaretteListActivity;
import com.priravio.cigarette.activity.DrawActivity;
import com.priravio.cigarette.activity.OrderActivity;
import com.priravio.cigarette.activity.PeriodorderActivity;
import com.priravio.cigarette.activity.UserSettingActivity;
import com.priravio.cigarette.data.PeriodorderCgtInfo;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.util.AutoSpeeker;
import com.priravio.cigarette.util.PreManager;

/** The cart, the current-period order, deleting, submitting and the balance. */
public class OrderTest extends OrderScreens {

	private OrderActivity orderOf2() throws InterruptedException {
		// The second account already has a current order, so changeorder opens it in the cart.
		CigarettePayActivity pay = login2();
		pay.findViewById(R.id.changeorder).performClick();
		return loaded(follow(pay, OrderActivity.class));
	}

	private static List<PeriodorderCgtInfo> saved(Activity screen) {
		// The period order lines stored locally, each holding an ordered and a requested quantity.
		return DBAdapter.getInstance(screen).getAllPeriodorderCgtInfo(screen);
	}

	/** Waits until the stand-in's cart holds qty of code and the screen's dialogs are closed. */
	private void inCart(String account, String code, int qty) throws InterruptedException {
		// Integer.valueOf(qty).equals is used so that the map's value is never unboxed, since it
		// stays null until the code is in the cart.
		idleUntil(() -> Integer.valueOf(qty).equals(server.cart(account).get(code)) && !dialog().isShowing());
	}

	@Test
	public void changesACartQuantityOnTheServerUpToTheItemLimit() throws Exception {
		OrderActivity order = cartOf1("红牌(硬)", "3", "金牌(硬)", "2");
		// Entering 12 for an item limited to 10 keeps the dialog open with the rule text. The
		// second confirm stores 10 on the server, and the 12 in a_4 equals that 10 plus the 2 of
		// GOLD_HARD.
		orderRow(order, "红牌(硬)").findViewById(R.id.tvCartNum).performClick();
		enter("12");
		assertEquals("1、已订购3条\n2、烟品限量为10\n3、当前还可以订购0-10条", ((TextView) dialog().findViewById(R.id.tvRule)).getText().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Map.of(RED_HARD, 10, GOLD_HARD, 2), server.cart(ACCT1));
		assertEquals("12", text(order, R.id.a_4));
		submit(order);
		idleUntil(() -> saved(order).size() == 2);
		for (PeriodorderCgtInfo line : saved(order)) { // the over-limit entry stays the demand
			assertEquals(line.order_cgt_code.equals(RED_HARD) ? "10 12" : "2 2", line.order_ord_qty + " " + line.order_req_qty);
		}
	}

	@Test
	public void periodOrderScreenChangesAndDeletesLinesOnlyOnThePhone() throws Exception {
		CigarettePayActivity pay = login2();
		// paybt opens the period order screen; its two lines of 2 and 10 give the 12 shown.
		pay.findViewById(R.id.paybt).performClick();
		PeriodorderActivity period = follow(pay, PeriodorderActivity.class);
		ListView list = period.getListView();
		View cyan = row(list, "青牌(硬)");
		String coNum = server.currentOrder(ACCT2);
		assertEquals("本期订单号：" + coNum + "|共2种，12条", text(period, R.id.tvOrdNum) + "|" + text(period, R.id.tvNum));
		// Entering 16 for the cyan row leaves 15 in the field, the item's limit. Confirming keeps
		// 15 as the ordered quantity, and 16 is saved as the requested one.
		list.performItemClick(cyan, list.indexOfChild(cyan), 0);
		enter("16");
		assertEquals("15", ((TextView) dialog().findViewById(R.id.etOrderNum)).getText().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		row(list, "白牌(软)").findViewById(R.id.ivDelete).performClick();
		assertEquals("确定删除白牌(软)吗？", text(await()));
		click(AlertDialog.BUTTON_POSITIVE);
		// After 白牌(软) is deleted, one line of 15 remains. The changes are saved locally and
		// flagged in PreManager, while the server's order still holds 2 and 10.
		assertEquals("共1种，15条", text(period, R.id.tvNum));
		List<PeriodorderCgtInfo> lines = saved(period);
		assertEquals(1, lines.size());
		assertEquals(CYAN_HARD + " 15 16", lines.get(0).order_cgt_code + " " + lines.get(0).order_ord_qty + " " + lines.get(0).order_req_qty);
		assertTrue(PreManager.instance().getOrderChange(period));
		assertEquals(Map.of(CYAN_HARD, 2, WHITE_SOFT, 10), server.orderLines(coNum));
	}

	@Test
	public void deletesACartLineThenClearsTheCart() throws Exception {
		OrderActivity order = cartOf1("红牌(硬)", "3", "金牌(硬)", "2");
		// Deleting 红牌(硬) leaves only the 2 of GOLD_HARD in the server's cart. Clearing empties the
		// cart, and a second clear finds it empty.
		orderRow(order, "红牌(硬)").findViewById(R.id.ivDelete).performClick();
		assertEquals("确定删除红牌(硬)吗？", text(await()));
		click(AlertDialog.BUTTON_POSITIVE);
		idleUntil(() -> server.cart(ACCT1).equals(Map.of(GOLD_HARD, 2)) && !dialog().isShowing());
		order.findViewById(R.id.clear_order_list).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		idleUntil(() -> server.cart(ACCT1).isEmpty() && !dialog().isShowing());
		assertEquals("0", text(order, R.id.a_4));
		order.findViewById(R.id.clear_order_list).performClick();
		assertEquals("购物车为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletesTheWholeCurrentOrderWhenTheServerAllowsIt() throws Exception {
		// With is_del_co at 1, the whole current order may be deleted; afterwards the server has
		// no current order and the stored order number is "0".
		server.set(ACCT2, "is_del_co", "1");
		OrderActivity order = orderOf2();
		assertEquals(2, saved(order).size());
		row(order.findViewById(R.id.order_expandable_listView), "本期订单").findViewById(R.id.del_order_or_per).performClick();
		assertEquals("您是否要删除本期订单?", text(await()));
		click(AlertDialog.BUTTON_POSITIVE);
		idleUntil(() -> saved(order).isEmpty() && !dialog().isShowing());
		assertNull(server.currentOrder(ACCT2));
		assertEquals("0|0", PreManager.instance().getCoNum(order) + "|" + text(order, R.id.a_4));
	}

	@Test
	public void refusesToDeleteOrSubmitAnOrderAgainstTheServerRules() throws Exception {
		OrderActivity order = orderOf2();
		// Without is_del_co, deleting the order only gives a toast. Deleting 白牌(软) leaves 2, below
		// the minimum of 5, so the submit is refused. Leaving through btnList or Back then asks to
		// submit the changed order, and neither the server nor the local lines change.
		View group = row(order.findViewById(R.id.order_expandable_listView), "本期订单");
		group.findViewById(R.id.del_order_or_per).performClick();
		assertEquals("当前不允许删除订单", ShadowToast.getTextOfLatestToast());
		orderRow(order, "白牌(软)").findViewById(R.id.ivDelete).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("2", text(order, R.id.a_4));
		order.findViewById(R.id.submit_order_list).performClick();
		assertEquals("订单总计合量小于订单最小限量5", text(await()));
		click(AlertDialog.BUTTON_NEGATIVE);
		order.findViewById(R.id.btnList).performClick();
		assertEquals("本期订单已改变，是否提交?", text(await()));
		click(AlertDialog.BUTTON_POSITIVE);
		order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("本期订单已改变，是否提交?", text(await()));
		assertFalse(order.isFinishing());
		assertEquals(Map.of(CYAN_HARD, 2, WHITE_SOFT, 10), server.orderLines(server.currentOrder(ACCT2)));
		assertEquals(2, saved(order).size());
	}

	@Test
	public void checksItemMultiplesTheMaximumAndOrderMultiplesBeforeSubmitting() throws Exception {
		// Items must come in multiples of 2, and an order may hold at most 10 items, in a multiple
		// of 5.
		server.set(ACCT1, "is_cgt_qty_multi", "1");
		server.set(ACCT1, "cgt_qty_multi", "2");
		server.set(ACCT1, "co_max_qty", "10");
		server.set(ACCT1, "is_co_qty_multi", "1");
		server.set(ACCT1, "co_qty_multi", "5");
		OrderActivity order = cartOf1("红牌(软)", "2", "红牌(硬)", "8");
		orderRow(order, "红牌(软)").findViewById(R.id.tvCartNum).performClick();
		// 3 is no multiple of 2, so a toast shows and the field is raised to 4, which is then
		// confirmed.
		enter("3");
		assertEquals("订购数量须为2的倍数", ShadowToast.getTextOfLatestToast());
		assertEquals("4", ((TextView) dialog().findViewById(R.id.etOrderNum)).getText().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		inCart(ACCT1, RED_SOFT, 4);
		// 4 + 8 = 12 is over the maximum of 10; after 红牌(硬) is lowered to 3, 4 + 3 = 7 fits the
		// maximum but is no multiple of 5.
		order.findViewById(R.id.submit_order_list).performClick();
		assertEquals("订单总计合量大于订单最大限量10", text(await()));
		click(AlertDialog.BUTTON_NEGATIVE);
		orderRow(order, "红牌(硬)").findViewById(R.id.tvCartNum).performClick();
		enter("3");
		inCart(ACCT1, RED_HARD, 3);
		order.findViewById(R.id.submit_order_list).performClick();
		assertEquals("订单总计合量不满足5的倍数", text(await()));
	}

	@Test
	public void submitsTheCartAsTheNewPeriodOrderAfterTheSpokenSummary() throws Exception {
		OrderActivity order = cartOf1("红牌(硬)", "3", "金牌(硬)", "2");
		// With voice on, the end of the spoken summary is signalled by the
		// play.voice.over.in.ordre broadcast, which the receiver records.
		PreManager.instance().savePlayVoice(order, true);
		boolean[] spoken = new boolean[1];
		order.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				spoken[0] = true;
			}
		}, new IntentFilter("play.voice.over.in.ordre"));
		order.findViewById(R.id.submit_order_list).performClick();
		AlertDialog summary = await();
		assertEquals("您本次订单信息：\n\t\t选取：2种烟品\n\t\t总计：5条\n\t\t合计：1270.00元",
				((TextView) summary.findViewById(R.id.ti_jiao_msg)).getText().toString());
		// Confirming while the summary is still being spoken is refused with a toast, and nothing
		// reaches the server until the broadcast arrives; the second confirm then submits.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("请等待语音播报完成再进行提交操作", ShadowToast.getTextOfLatestToast());
		// Allows up to 45 seconds for the summary to finish.
		await(45, () -> spoken[0]);
		assertNull(server.currentOrder(ACCT1));
		click(AlertDialog.BUTTON_POSITIVE);
		AlertDialog message = submitted();
		String coNum = server.currentOrder(ACCT1);
		// The submitted order holds the cart's lines. The cart is then emptied, two lines are
		// saved locally, and a_4 and a_2 read the summary's 5 and 1270.00.
		assertEquals(Map.of(RED_HARD, 3, GOLD_HARD, 2), server.orderLines(coNum));
		assertEquals(coNum, PreManager.instance().getCoNum(order));
		idleUntil(() -> server.cart(ACCT1).isEmpty() && saved(order).size() == 2);
		assertEquals("5|1270.00", text(order, R.id.a_4) + "|" + text(order, R.id.a_2));
		message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> !message.isShowing());
		// Closing the success message opens DrawActivity.
		assertEquals(DrawActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void summaryAmountsAreSpokenWithTheirYuanAndNoStrayLing() {
		// 一万元 and 十亿一千二百三十四万元: no 零 in either.
		new AutoSpeeker(app).playCustomViceo(new ArrayList<>(List.of("JE+0+10000", "JE+0+1012340000")));
		// AutoSpeeker plays through its static soundPool, which is checked through its Robolectric
		// shadow.
		ShadowSoundPool pool = Shadow.extract(ReflectionHelpers.getStaticField(AutoSpeeker.class, "soundPool"));
		assertEquals(0, pool.getResourcePlaybacks(R.raw.zero).size());
		assertEquals(2, pool.getResourcePlaybacks(R.raw.yuan).size());
	}

	@Test
	public void theBusinessCentreCopyHoldsOnlyTheAcceptedSubmitsLinesAndTotals() throws Exception {
		OrderActivity order = orderOf2();
		order.findViewById(R.id.btnList).performClick();
		// The second account adds 2 of 白牌(硬) to its current order of 2 and 10.
		order = cart(follow(order, CigaretteListActivity.class), "白牌(硬)", "2");
		order.findViewById(R.id.submit_order_list).performClick();
		assertEquals("账户余额不足，无法提交订单", text(await())); // this account's balance is checked before the summary
		click(AlertDialog.BUTTON_NEGATIVE);
		orderRow(order, "白牌(硬)").findViewById(R.id.tvCartNum).performClick();
		// Lowering the new line to 1 lets the balance check pass.
		enter("1");
		inCart(ACCT2, WHITE_HARD, 1);
		order.findViewById(R.id.submit_order_list).performClick();
		await();
		// With the AsyncTask executor replaced by a PausedExecutorService, every task waits until
		// it is run, so each result is handled on the main looper before the next task starts.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		click(AlertDialog.BUTTON_POSITIVE);
		do { // one task at a time, each result landing, up to the cart's deletion; then the period save and the copy
			assertTrue(tasks.runNext());
			shadowOf(Looper.getMainLooper()).idle();
		} while (!server.cart(ACCT2).isEmpty());
		// runAll then runs the remaining tasks, including the ones that write the copy.
		tasks.runAll();
		String coNum = server.currentOrder(ACCT2);
		// qty 13 is 2 + 10 + 1. Each line lists the code, the ordered quantity and the requested
		// quantity, and the date field is removed before comparing.
		assertEquals("qty=13,money=800.0,lines=" + CYAN_HARD + ":2:2;" + WHITE_SOFT + ":10:10;" + WHITE_HARD + ":1:1;", server.copies.get(coNum).replaceAll(",date=[^,]*", ""));
	}

	@Test
	public void showsTheSettlementBalanceOnTheOrderAndSettingsScreens() throws Exception {
		OrderActivity order = cartOf1();
		// An empty cart is enough to load the balance area, and b_1 shows 易付用户 for this account.
		assertEquals("易付用户", text(order, R.id.b_1).trim());
		order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MainActivity main = follow(order, MainActivity.class);
		dialogSaying("有新公告信息");
		main.getTabHost().getTabWidget().getChildAt(4).performClick();
		// The settings tab runs as a child activity, so it is fetched from the
		// LocalActivityManager under tab_setting. Its balance view becomes visible later, and
		// clicking it fills four_b with 5000.00.
		UserSettingActivity settings = (UserSettingActivity) main.getLocalActivityManager().getActivity("tab_setting");
		idleUntil(() -> settings.findViewById(R.id.balance).getVisibility() == View.VISIBLE);
		settings.findViewById(R.id.balance).performClick();
		idleUntil(() -> "5000.00".equals(text(settings, R.id.four_b)));
	}

	@Test
	public void aRetailerWhoIsNoEasyPayUserGetsTheLimitTheShortfallAndNoPayment() throws Exception {
		// With is_balance_check at 0, the order screen shows 800.00 in b_2 as soon as it has
		// loaded.
		server.set(ACCT2, "is_balance_check", "0");
		OrderActivity order = orderOf2();
		assertEquals("800.00", text(order, R.id.b_2));
		order.findViewById(R.id.btnList).performClick();
		order = cart(follow(order, CigaretteListActivity.class), "青牌(硬)", "13");
		// 14 on top of the current order's 2 gives 16, over the limit of 15 for 青牌(硬); 13 + 2 = 15
		// passes.
		orderRow(order, "青牌(硬)").findViewById(R.id.tvCartNum).performClick();
		enter("14");
		inCart(ACCT2, CYAN_HARD, 14);
		order.findViewById(R.id.submit_order_list).performClick();
		assertEquals("青牌(硬)订购量大于限量，该烟品的限量为15", text(await()));
		click(AlertDialog.BUTTON_NEGATIVE);
		orderRow(order, "青牌(硬)").findViewById(R.id.tvCartNum).performClick();
		enter("13");
		inCart(ACCT2, CYAN_HARD, 13);
		// The submit succeeds with a balance of -1500.00, and declining the payment ends in a
		// toast asking the user to register.
		assertTrue(text(submit(order)).startsWith("您的账户余额为 -1500.00,请及时补足\n订单提交成功"));
		press("是否进行支付", AlertDialog.BUTTON_NEGATIVE);
		idleUntil(() -> "请先注册绑定，成为易付用户!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
