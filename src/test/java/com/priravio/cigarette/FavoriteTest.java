/*
 * Tests the favourites screen, opened from the catalogue's btnFavorite, against StandInServer: the
 * first visit fills it, orders and deletions from its rows reach the server's cart and favourites,
 * and failed saves or expired sessions are handled. Tests also wait for the static flag
 * SaveData.has_add_fav_to_ser to become true, which AppTest's static reset returns to its first
 * value before each test.
 */
package com.priravio.cigarette;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.priravio.cigarette.activity.CigaretteListActivity;
import com.priravio.cigarette.activity.FavoriteActivity;
import com.priravio.cigarette.activity.OrderActivity;
import com.priravio.cigarette.data.Favorite;
import com.priravio.cigarette.data.SaveData;

/** The favourites screen, filled from past orders on the first visit, ordered from and pruned. */
public class FavoriteTest extends AppTest {

	private FavoriteActivity favourites(CigaretteListActivity list) throws InterruptedException {
		list.findViewById(R.id.btnFavorite).performClick();
		return follow(list, FavoriteActivity.class);
	}

	private static String count(FavoriteActivity fav) {
		return ((TextView) fav.findViewById(R.id.tvCount)).getText().toString();
	}

	@Test
	public void firstVisitGathersPastOrdersItemsToOrderFromAndRemove() throws Exception {
		FavoriteActivity fav = favourites(catalogue(login()));
		ListView lv = fav.getListView();
		// The first visit gathers four items; the server's favourites are then compared in order
		// through List.copyOf.
		idleUntil(() -> "共有4条收藏记录".equals(count(fav)) && lv.getCount() == 4 && SaveData.has_add_fav_to_ser);
		assertEquals(List.of("6901028024303", "6931640500084", "6901028047951", "6901028316354"),
				List.copyOf(server.favourites("3101000001")));

		// Row 0's cart count opens the order dialog; once the success message is dismissed the
		// count must read 3.
		lv.getChildAt(0).findViewById(R.id.tvCartNum).performClick();
		AlertDialog order = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) order.findViewById(R.id.etOrderNum)).setText("3");
		order.getButton(BUTTON_POSITIVE).performClick();
		press("添加成功", BUTTON_POSITIVE);
		idleUntil(() -> "3".equals(((TextView) lv.getChildAt(0).findViewById(R.id.tvCartNum)).getText().toString()));

		// Row 1's delete asks for a confirmation naming the item; accepting removes it on the
		// screen and on the server.
		lv.getChildAt(1).findViewById(R.id.ivDelete).performClick();
		press("你是否要删除-白牌(硬)", BUTTON_POSITIVE);
		idleUntil(() -> "共有3条收藏记录".equals(count(fav)));
		assertEquals(List.of("6901028024303", "6901028047951", "6901028316354"), List.copyOf(server.favourites("3101000001")));

		fav.findViewById(R.id.btnShopCart).performClick();
		// Not follow: the test only checks that the cart screen is requested and that leaving
		// uploaded 3 of row 0's item.
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(fav).getNextStartedActivity()) != null);
		assertEquals(OrderActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(Map.of("6901028024303", 3), server.cart("3101000001"));
	}

	/** Opens the order dialog of the favourite with the code and confirms the quantity; returns the dialog. */
	private AlertDialog order(FavoriteActivity fav, String code, String quantity) throws InterruptedException {
		ListView lv = fav.getListView();
		for (int i = 0; i < lv.getCount(); i++) {
			// Rows are built fresh through the adapter, so the item need not be on screen; a
			// missing code leaves whatever dialog was latest to be typed into.
			if (code.equals(((Favorite) lv.getItemAtPosition(i)).fav_cgt_code)) {
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvCartNum).performClick();
			}
		}
		AlertDialog order = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) order.findViewById(R.id.etOrderNum)).setText(quantity);
		order.getButton(BUTTON_POSITIVE).performClick();
		// One main-looper pass so the click's posted work runs.
		idleUntil(() -> true);
		return order;
	}

	@Test
	public void anOverLimitEntryOffersTheLargestMultipleLeft() throws Exception {
		// The account requires quantities in multiples of 2, and its current order holds 1 of the
		// item.
		server.set("3101000001", "is_cgt_qty_multi", "1");
		server.set("3101000001", "cgt_qty_multi", "2");
		server.phoneOrder("3101000001", "6901028030205", 1);
		CigarettePayActivity pay = login();
		pay.findViewById(R.id.changeorder).performClick();
		OrderActivity cart = follow(pay, OrderActivity.class);
		cart.findViewById(R.id.btnList).performClick();
		FavoriteActivity fav = favourites(follow(cart, CigaretteListActivity.class));
		idleUntil(() -> "共有5条收藏记录".equals(count(fav)) && SaveData.has_add_fav_to_ser);
		order(fav, "6901028030205", "2");
		press("添加成功", BUTTON_POSITIVE);
		// After 2 are added, an entry of 4 is over the limit, and the dialog replaces it with 2,
		// the largest multiple of 2 still allowed.
		AlertDialog order = order(fav, "6901028030205", "4");
		assertEquals("2", ((EditText) order.findViewById(R.id.etOrderNum)).getText().toString());
		order.getButton(BUTTON_POSITIVE).performClick();
		press("添加成功", BUTTON_POSITIVE);
	}

	@Test
	public void aFailedSaveLeavesTheTabsAndBackWorking() throws Exception {
		FavoriteActivity fav = favourites(catalogue(login()));
		idleUntil(() -> "共有4条收藏记录".equals(count(fav)) && SaveData.has_add_fav_to_ser);
		order(fav, "6901028024303", "3");
		press("添加成功", BUTTON_POSITIVE);
		// With the server stopped, the save on leaving gets no answer at all, unlike an expired
		// session.
		server.stop();
		saveGetsNoAnswer(fav, R.id.btnShopCart);
	}

	@Test
	public void anExpiredSessionOnTheFirstVisitLeadsBackToLogin() throws Exception {
		CigaretteListActivity list = catalogue(login());
		expireSession();
		FavoriteActivity fav = favourites(list);
		// The negative button of the expired-session prompt must lead back to the login screen.
		press("您的身份已失效，请重新登录!", BUTTON_NEGATIVE);
		follow(fav, LoginActivity.class);
	}

	@Test
	public void anExpiredSessionOnALaterVisitLeadsBackToLogin() throws Exception {
		// Logs in twice in one process before the session expires, covering a visit after an
		// earlier login.
		login();
		LoginActivity again = loginScreen("3101000001", "13800000001", "123456");
		again.findViewById(R.id.btnLogin).performClick();
		CigaretteListActivity list = catalogue(follow(again, CigarettePayActivity.class));
		expireSession();
		FavoriteActivity fav = favourites(list);
		press("您的身份已失效，请重新登录!", BUTTON_NEGATIVE);
		follow(fav, LoginActivity.class);
	}
}
