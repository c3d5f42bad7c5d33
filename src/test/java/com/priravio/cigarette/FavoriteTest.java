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
import com.priravio.cigarette.data.SaveData;

/** J22: the favourites screen, filled from past orders on the first visit, ordered from and pruned. */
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
		idleUntil(() -> "共有4条收藏记录".equals(count(fav)) && lv.getCount() == 4 && SaveData.has_add_fav_to_ser);
		assertEquals(List.of("6901028024303", "6931640500084", "6901028047951", "6901028316354"),
				List.copyOf(server.favourites("3101000001")));

		lv.getChildAt(0).findViewById(R.id.tvCartNum).performClick();
		AlertDialog order = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) order.findViewById(R.id.etOrderNum)).setText("3");
		order.getButton(BUTTON_POSITIVE).performClick();
		press("添加成功", BUTTON_POSITIVE);
		idleUntil(() -> "3".equals(((TextView) lv.getChildAt(0).findViewById(R.id.tvCartNum)).getText().toString()));

		lv.getChildAt(1).findViewById(R.id.ivDelete).performClick();
		press("你是否要删除-白牌(硬)", BUTTON_POSITIVE);
		idleUntil(() -> "共有3条收藏记录".equals(count(fav)));
		assertEquals(List.of("6901028024303", "6901028047951", "6901028316354"), List.copyOf(server.favourites("3101000001")));

		fav.findViewById(R.id.btnShopCart).performClick();
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(fav).getNextStartedActivity()) != null);
		assertEquals(OrderActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(Map.of("6901028024303", 3), server.cart("3101000001"));
	}

	@Test
	public void anExpiredSessionOnALaterVisitLeadsBackToLogin() throws Exception {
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
