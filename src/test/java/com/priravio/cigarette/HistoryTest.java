/*
 * Tests the past-orders screen reached from the catalogue's btnOrders: the list, an order's lines
 * and paid state, one-key reorder into the cart under item limits, adding to favourites, and
 * expired sessions. The menu helper picks context-menu items by index, and server.cart and
 * server.favourites show what the app uploaded.
 */
package com.priravio.cigarette;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.priravio.cigarette.activity.CigaretteListActivity;
import com.priravio.cigarette.activity.HisOrderActivity;
import com.priravio.cigarette.activity.OrderDetailActivity;
import com.priravio.cigarette.data.HisOrder;

/** Past orders, their lines and payment, one-key reorder and adding them to favourites. */
public class HistoryTest extends AppTest {

	private static final String EXPIRED = "您的身份已失效，请重新登录!";

	/** The history screen from the catalogue's bottom bar, with its two past orders listed. */
	private HisOrderActivity history(CigarettePayActivity pay) throws InterruptedException {
		CigaretteListActivity list = catalogue(pay);
		list.findViewById(R.id.btnOrders).performClick();
		HisOrderActivity his = follow(list, HisOrderActivity.class);
		// The seed account has two past orders.
		idleUntil(() -> his.getListView().getChildCount() == 2);
		return his;
	}

	/** Long-presses a row and picks an item of its context menu (0 detail, 1 one key, 2 favourites). */
	private static void menu(HisOrderActivity his, int row, int item) {
		ListView lv = his.getListView();
		// showContextMenuForChild opens the row's menu, which Robolectric shows as an AlertDialog.
		lv.showContextMenuForChild(lv.getChildAt(row));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String day(int plus) {
		// Dates are relative to today in yyyyMMdd form, so the expected days match orders placed 7
		// and 14 days back.
		return LocalDate.now().plusDays(plus).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	@Test
	public void listsPastOrdersNewestFirst() throws Exception {
		ListView lv = history(login()).getListView();
		// Row 0 is the order from 7 days ago, row 1 the older one.
		assertEquals(day(-7), text(lv.getChildAt(0), R.id.tvDate));
		assertEquals("15", text(lv.getChildAt(0), R.id.tvTotalNum));
		assertEquals("2000.00", text(lv.getChildAt(0), R.id.tvTotalMoney));
		assertEquals(day(-14), text(lv.getChildAt(1), R.id.tvDate));
		assertEquals("23", text(lv.getChildAt(1), R.id.tvTotalNum));
	}

	@Test
	public void showsAPastOrdersLinesAndWhetherItWasPaid() throws Exception {
		HisOrderActivity his = history(login());
		ListView lv = his.getListView();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		OrderDetailActivity detail = follow(his, OrderDetailActivity.class);
		View root = detail.getWindow().getDecorView();
		// Lines and pay status load asynchronously; the status reads unpaid until the server marks
		// the order paid.
		idleUntil(() -> detail.getListView().getChildCount() == 2 && "未付款".equals(text(root, R.id.tvStatusa)));
		String coNum = ((HisOrder) detail.getIntent().getSerializableExtra("his_order")).co_num;
		assertEquals("订单号:" + coNum, text(root, R.id.tvCount));
		View first = detail.getListView().getChildAt(0);
		assertEquals("红牌(硬)", text(first, R.id.tvTitle));
		assertEquals("5", text(first, R.id.tvCartNum));

		server.markPaid(coNum);
		// A new screen from the same intent queries the pay status again.
		OrderDetailActivity again = start(OrderDetailActivity.class, detail.getIntent());
		idleUntil(() -> "已付款".equals(text(again.getWindow().getDecorView(), R.id.tvStatusa)));

		server.stop(); // no answer to the pay query
		// With no answer to the query the status falls back to unpaid.
		OrderDetailActivity offline = start(OrderDetailActivity.class, detail.getIntent());
		idleUntil(() -> "未付款".equals(text(offline.getWindow().getDecorView(), R.id.tvStatusa)));
	}

	@Test
	public void reordersAPastOrderIntoTheCartUpToEachItemsLimit() throws Exception {
		HisOrderActivity his = history(login());
		// Each reorder of row 0 adds 5 and 10; the first item stops at its limit 10 after two
		// rounds (5 + 5), and the second reaches 30 after three (10 + 10 + 10).
		for (int i = 1; i <= 3; i++) {
			menu(his, 0, 1);
			press("添加烟品到购物车成功", BUTTON_NEGATIVE);
			if (i == 1) {
				assertEquals(Map.of("6901028047951", 5, "6901028316354", 10), server.cart("3101000001"));
			}
		}
		// The first item's limit is 10, the second's 30.
		assertEquals(Map.of("6901028047951", 10, "6901028316354", 30), server.cart("3101000001"));
	}

	@Test
	public void reorderAddsToTheCartBesideTheCurrentOrder() throws Exception {
		server.phoneOrder("3101000001", "6901028316354", 2);
		CigaretteListActivity list = catalogue(login());
		list.findViewById(R.id.btnOrders).performClick();
		HisOrderActivity his = follow(list, HisOrderActivity.class);
		// Three rows now; two reorders of row 1 add 5 and 10 each, giving 10 and 20, and 2 + 20
		// stays under 30.
		idleUntil(() -> his.getListView().getChildCount() == 3);
		for (int i = 0; i < 2; i++) {
			menu(his, 1, 1);
			press("添加烟品到购物车成功", BUTTON_NEGATIVE);
		}
		// The current order holds 2 of the second item, whose limit is 30: 10 + 10 fit beside it.
		assertEquals(Map.of("6901028047951", 10, "6901028316354", 20), server.cart("3101000001"));
	}

	@Test
	public void reorderTakesTheServersLimitForItemsWithoutTheirOwn() throws Exception {
		LoginActivity login = loginScreen("3101000002", "13800000003", "1");
		login.findViewById(R.id.btnLogin).performClick();
		// This account's login first prompts for an update; the negative button dismisses it.
		press("有新版本,请下载更新" + login.updateStr, BUTTON_NEGATIVE);
		HisOrderActivity his = history(follow(login, CigarettePayActivity.class));
		for (int i = 0; i < 2; i++) {
			menu(his, 1, 1);
			press("添加烟品到购物车成功", BUTTON_NEGATIVE);
		}
		// This account's limit is 5 for items the catalogue gives none.
		assertEquals(Map.of("6901028316989", 5, "6901028180573", 4), server.cart("3101000002"));
	}

	@Test
	public void addsAPastOrdersItemsToFavourites() throws Exception {
		menu(history(login()), 1, 2);
		// Row 1's past order holds these two items, which must become the server's favourites.
		press("添加成功", BUTTON_NEGATIVE);
		assertEquals(Set.of("6901028024303", "6931640500084"), server.favourites("3101000001"));
	}

	@Test
	public void anExpiredSessionOnTheHistoryScreensLeadsBackToLogin() throws Exception {
		HisOrderActivity his = history(login());
		ListView lv = his.getListView();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The detail intent is taken now, before expiry, which also removes it from the queue so
		// follow below finds the login intent.
		Intent detail = shadowOf(his).getNextStartedActivity();
		expireSession();

		menu(his, 0, 1);
		press(EXPIRED, BUTTON_NEGATIVE);
		follow(his, LoginActivity.class);

		// Started after expiry, the detail screen's own queries must meet the expired session too.
		OrderDetailActivity screen = start(OrderDetailActivity.class, detail);
		press(EXPIRED, BUTTON_NEGATIVE);
		follow(screen, LoginActivity.class);
	}
}
