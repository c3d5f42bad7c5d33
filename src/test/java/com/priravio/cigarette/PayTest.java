/*
 * Drives the payment step after an order is submitted, using Robolectric to click through the pay
 * prompt, PaySure and PayPassword. Each screen's result is handed back by hand, because
 * Robolectric does not route activity results on its own. The helpers and server come from
 * OrderScreens: cartOf1 and submit build and send the order, and server.markPaid changes what
 * billing reports between two payment attempts.
 */
package com.priravio.cigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.priravio.cigarette.activity.OrderActivity;
import com.priravio.cigarette.activity.PayPassword;
import com.priravio.cigarette.activity.PaySure;

/** Paying the submitted order: the pay chain to PaySure, its cards, the pay password and the billing answers. */
public class PayTest extends OrderScreens {

	/**
	 * Builds a cart of two brands, 3 and 2 units, and submits it, so the pay prompt is up for the
	 * caller to answer.
	 */
	private OrderActivity submitted1() throws InterruptedException {
		OrderActivity order = cartOf1("红牌(硬)", "3", "金牌(硬)", "2");
		submit(order);
		return order;
	}

	/** Asks PaySure to pay with the given pay password, as PayPassword hands it back, and returns the answer shown. */
	private AlertDialog pay(PaySure sure, String password) throws InterruptedException {
		sure.findViewById(R.id.paysure).performClick();
		// The pay button starts PayPassword for a result, and this request is kept so the answer
		// goes back to the same request below.
		IntentForResult asked = shadowOf(sure).getNextStartedActivityForResult();
		PayPassword pw = start(PayPassword.class, asked.intent);
		type(pw, R.id.paypassword, password);
		pw.findViewById(R.id.paysure_ok).performClick();
		assertTrue(pw.isFinishing());
		// The password screen's result code and intent are delivered to PaySure explicitly.
		// PaySure then asks billing, and await returns the dialog it shows.
		shadowOf(sure).receiveResult(asked.intent, shadowOf(pw).getResultCode(), shadowOf(pw).getResultIntent());
		return await();
	}

	@Test
	public void paysTheSubmittedOrderOnceBillingHasIt() throws Exception {
		OrderActivity order = submitted1();
		String coNum = server.currentOrder(ACCT1);
		// Answering this prompt with the negative button is what goes on to pay.
		press("是否进行支付", AlertDialog.BUTTON_NEGATIVE);
		PaySure sure = follow(order, PaySure.class);
		// The card list loads asynchronously. Waiting for exactly one card means the order number
		// and amount are read from a loaded screen.
		idleUntil(() -> ((ListView) sure.findViewById(R.id.bankCard)).getCount() == 1);
		// The amount covers 3 + 2 = 5 units, shown as "（5条）".
		assertEquals("订单号：" + coNum + "|金额：1270.00元（5条）", text(sure, R.id.paysure_order_number) + "|" + text(sure, R.id.jine));
		sure.findViewById(R.id.paysure).performClick();
		PayPassword pw = start(PayPassword.class, shadowOf(sure).getNextStartedActivityForResult().intent);
		// Confirming with an empty password must only toast and leave the screen open.
		pw.findViewById(R.id.paysure_ok).performClick();
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
		assertFalse(pw.isFinishing());
		AlertDialog answer = pay(sure, "123456");
		assertEquals("支付失败|支付未完成，请在银行端确认", shadowOf(answer).getTitle() + "|" + text(answer));
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(sure.isFinishing());
		// The first attempt fails because billing has no payment yet. After markPaid the same
		// password succeeds, and only the success answer closes PaySure.
		assertTrue(server.markPaid(coNum));
		answer = pay(sure, "123456");
		assertEquals("支付成功", shadowOf(answer).getTitle());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(sure.isFinishing());
	}

	@Test
	public void aPaidOrderIsNotOfferedForPaymentAgain() throws Exception {
		OrderActivity order = submitted1();
		server.markPaid(server.currentOrder(ACCT1));
		press("是否进行支付", AlertDialog.BUTTON_NEGATIVE);
		// With the order already paid, the check progress dialog is dismissed and no pay screen is
		// started afterwards.
		idleUntil(() -> dialog() instanceof ProgressDialog && text(dialog()).equals("查询允许支付结果...") && !dialog().isShowing());
		assertNull(shadowOf(order).getNextStartedActivity());
	}
}
