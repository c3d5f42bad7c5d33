/*
 * Shared steps for the order tests: logins for both seed accounts, filling the catalogue's cart,
 * finding list rows by title and driving the quantity and confirmation dialogs. Every dialog
 * helper works on Robolectric's latest AlertDialog, so steps must follow the order in which the
 * screens show their dialogs. The qualifier gives a screen 3000dp high, and row only searches the
 * rows a list has laid out.
 */
package com.priravio.cigarette;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.priravio.cigarette.activity.CigaretteListActivity;
import com.priravio.cigarette.activity.OrderActivity;

/** Steps of the cart, order and pay tests: the second account's login, filling the cart, rows and dialogs. */
@Config(qualifiers = "w400dp-h3000dp")
public abstract class OrderScreens extends AppTest {
	/**
	 * The two seed accounts, and the item codes under which the server keys its carts and order
	 * lines.
	 */
	static final String ACCT1 = "3101000001", ACCT2 = "3101000002";
	static final String RED_HARD = "6901028047951", RED_SOFT = "6901028030205", GOLD_HARD = "6901028024303",
			CYAN_HARD = "6901028024143", WHITE_SOFT = "6949193288786", WHITE_HARD = "6931640500084";

	/** Logs in with the second seed account, declining the update it is offered. */
	protected CigarettePayActivity login2() throws InterruptedException {
		LoginActivity login = loginScreen(ACCT2, "13800000003", "1");
		login.findViewById(R.id.btnLogin).performClick();
		press("新版本", AlertDialog.BUTTON_NEGATIVE);
		return follow(login, CigarettePayActivity.class);
	}

	/** Logs in with the first seed account and opens its cart through the catalogue, ordering the named items there. */
	protected OrderActivity cartOf1(String... nameQty) throws InterruptedException {
		return cart(catalogue(login()), nameQty);
	}

	/** Orders the named items in the catalogue (name, quantity, ...), then opens the cart. */
	protected OrderActivity cart(CigaretteListActivity list, String... nameQty) throws InterruptedException {
		// nameQty holds name and quantity pairs; an odd count throws
		// ArrayIndexOutOfBoundsException at nameQty[i + 1].
		for (int i = 0; i < nameQty.length; i += 2) {
			row(list.getListView(), nameQty[i]).findViewById(R.id.item_rlCart).performClick();
			enter(nameQty[i + 1]);
		}
		list.findViewById(R.id.btnShopCart).performClick();
		return loaded(follow(list, OrderActivity.class));
	}

	/** Waits until the order screen has its cart, period order and balance. */
	protected OrderActivity loaded(OrderActivity order) throws InterruptedException {
		idleUntil(() -> !"正在获取余额".equals(text(order, R.id.b_2)));
		return order;
	}

	/** The first laid-out row of the list whose title (item name or group name) is name. */
	protected View row(ViewGroup list, String name) throws InterruptedException {
		// The array lets the polled lambda keep its match, since a local variable cannot be
		// assigned inside a lambda.
		View[] found = new View[1];
		idleUntil(() -> {
			// Going from the last child to the first, a later match overwrites an earlier one, so
			// the result is the lowest-indexed matching row; a match from an earlier poll is kept.
			for (int i = list.getChildCount() - 1; i >= 0; i--) {
				View v = list.getChildAt(i);
				// Rows carry their titles under different ids depending on the list; a view
				// without the id gives null and is skipped.
				for (int id : new int[] { R.id.tvTitle, R.id.item_tvTitle, R.id.file_name }) {
					TextView t = v.findViewById(id);
					if (t != null && name.equals(t.getText().toString())) {
						found[0] = v;
					}
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	protected View orderRow(OrderActivity order, String name) throws InterruptedException {
		return row(order.findViewById(R.id.order_expandable_listView), name);
	}

	/** Types a quantity into the quantity dialog once it shows and confirms it. */
	protected void enter(String qty) throws InterruptedException {
		// The dialog may show only after pending work, so its etOrderNum field is awaited rather
		// than assumed.
		idleUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.etOrderNum) != null);
		((EditText) dialog().findViewById(R.id.etOrderNum)).setText(qty);
		click(AlertDialog.BUTTON_POSITIVE);
	}

	protected void click(int button) {
		dialog().getButton(button).performClick();
		// Idles the main looper so that work posted by the click has run before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog the screen shows once its progress dialogs are gone. */
	protected AlertDialog await() throws InterruptedException {
		// Skips progress dialogs and waits for the dialog that follows them.
		idleUntil(() -> dialog() != null && dialog().isShowing() && !(dialog() instanceof ProgressDialog));
		return dialog();
	}

	/** Submits the order screen's order: the check, the summary confirmed, then the follow-up dialogs. */
	protected AlertDialog submit(OrderActivity order) throws InterruptedException {
		order.findViewById(R.id.submit_order_list).performClick();
		await().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return submitted();
	}

	/** Waits for the dialogs that follow a submit the server took and returns the message dialog. */
	protected AlertDialog submitted() throws InterruptedException {
		// The pay question is awaited first and then the success message. The pay dialog is left
		// open, and aRetailerWhoIsNoEasyPayUserGetsTheLimitTheShortfallAndNoPayment answers it
		// afterwards with press.
		dialogSaying("是否进行支付");
		return dialogSaying("订单提交成功");
	}

	/** Waits up to the given seconds, in steps of idleUntil, for done. */
	protected void await(int seconds, BooleanSupplier done) throws InterruptedException {
		// i grows by 15 for each failed idleUntil. With seconds at 45, the failures at 15 and 30
		// are swallowed and the one at 45 is rethrown. done is checked before every attempt, so a
		// condition that is already true returns at once.
		for (int i = 15; !done.getAsBoolean(); i += 15) {
			try {
				idleUntil(done);
			} catch (AssertionError e) {
				if (i >= seconds) {
					throw e;
				}
			}
		}
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String text(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	protected static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
