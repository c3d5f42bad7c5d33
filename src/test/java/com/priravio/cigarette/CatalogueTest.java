/*
 * Drives the catalogue screen against StandInServer: listing in six sort modes, the search dialog,
 * the order dialog with its limit rule, favourites from the row menu, the detail screen and row
 * pictures. The helpers read rows through the list's adapter, open dialogs by clicking row views
 * and wait with idleUntil for work done off the main thread; server.cart and server.favourites
 * show what the app uploaded.
 */
package com.priravio.cigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.priravio.cigarette.activity.CigaretteListActivity;
import com.priravio.cigarette.activity.DetailActivity;
import com.priravio.cigarette.activity.OrderActivity;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.util.PreManager;

import standin.StartApp;

public class CatalogueTest extends AppTest {

	@Test
	public void browsesInEachSortModeWithTheCurrentOrderOnTheRows() throws Exception {
		// The current order holds 2 of this item, which its row shows; items with nothing ordered
		// show 0.
		CigaretteListActivity list = catalogueWithOrder("6901028024143", 2);
		assertEquals("2", text(row(list, "6901028024143"), R.id.item_tvCartNum));
		assertEquals("0", text(row(list, "6901028047951"), R.id.item_tvCartNum));
		assertEquals("", text(row(list, "6901028047951"), R.id.item_tvPremote));
		assertEquals("促销", text(row(list, "6901028030205"), R.id.item_tvPremote));
		// One sort key per mode. %06.2f pads to a fixed width so string order matches numeric
		// order, e.g. 8 gives "008.00" and 25.5 gives "025.50"; mode 2 uses 1000 minus the value,
		// giving "992.00" and "974.50", so an ascending key means a descending value for values
		// under 1000.
		List<Function<CigaretteInfo, String>> keys = Arrays.asList(c -> c.B, c -> String.format("%06.2f", Float.parseFloat(c.E)),
				c -> String.format("%06.2f", 1000 - Float.parseFloat(c.E)), c -> c.A, c -> c.M, c -> c.L);
		for (int mode = 0; mode < 6; mode++) {
			// Saving the mode and pressing btnAll makes the list redraw in that mode.
			PreManager.instance().saveCgtShowMode(list, mode);
			list.findViewById(R.id.btnAll).performClick();
			List<String> shown = new ArrayList<>();
			for (CigaretteInfo c : items(list)) {
				shown.add(keys.get(mode).apply(c));
			}
			List<String> sorted = new ArrayList<>(shown);
			sorted.sort(Comparator.naturalOrder());
			// Mode 0 must keep the seed order; every other mode passes only if its keys were
			// already in sorted order.
			assertEquals("mode " + mode, mode == 0 ? seedOrder() : sorted, shown);
		}
	}

	@Test
	public void searchesByEveryFieldWithCompletionsAndTheCachedLists() throws Exception {
		CigaretteListActivity list = catalogue(login());
		list.findViewById(R.id.btnSearch).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		AutoCompleteTextView code = search.findViewById(R.id.atvCode), spell = search.findViewById(R.id.atvSpell);
		code.setText("69316");
		spell.setText("jp");
		// Completions arrive asynchronously: 69316 must match one code and jp two entries.
		idleUntil(() -> code.getAdapter().getCount() == 1 && spell.getAdapter().getCount() == 2);
		assertEquals("6931640500084", completion(code));
		// The code field is then narrowed and combined with the other fields and spinners, which
		// together leave one match.
		code.setText("690102802");
		((TextView) search.findViewById(R.id.atvJianMa)).setText("100");
		// pick also returns the spinner's size, so these check how many entries each type list
		// offers.
		assertEquals(4, pick(search, R.id.spMfrType, "乙卷烟厂"));
		assertEquals(5, pick(search, R.id.spCgtType, "一类烟"));
		assertEquals(7, pick(search, R.id.spBrdType, "金牌"));
		pick(search, R.id.spPrice, "300-500元");
		press(search);
		assertEquals(Arrays.asList("6901028022958"), codes(list));
		assertEquals("共1条记录", text(list.getWindow().getDecorView(), R.id.tvCount));
	}

	@Test
	public void addsToTheCartAfterFetchingTheLimitAndUploadsOnLeaving() throws Exception {
		CigaretteListActivity list = catalogue(login());
		AlertDialog dialog = orderDialog(list, "6901028316989", "6");
		// The rule text appears once the limit is fetched: nothing ordered yet, limit 10.
		assertEquals("1、您已订购0条\n2、限量为10", text(dialog, R.id.tvRule));
		press(dialog);
		assertEquals("添加成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		idleUntil(() -> "6".equals(text(row(list, "6901028316989"), R.id.item_tvCartNum)));
		list.findViewById(R.id.btnShopCart).performClick();
		follow(list, OrderActivity.class);
		// Leaving for the cart screen uploaded the cart, which the server must hold as one line of
		// 6.
		assertEquals(Map.of("6901028316989", 6), server.cart("3101000001"));
	}

	@Test
	public void limitCountsTheCurrentOrderAndTheCartAndKeepsOneCartLine() throws Exception {
		// Worked numbers, limit 10: the current order has 3 and the first add puts 4 in the cart,
		// so a second 4 makes 3 + 4 + 4 = 11 and is refused; the dialog then proposes 10 - 7 = 3,
		// and accepting it brings the cart to 7, shown as 10 on the row.
		CigaretteListActivity list = catalogueWithOrder("6901028047951", 3);
		// Visits the scanner and returns with no code, before and after the first add; the test
		// then waits for the server's cart to hold that add.
		scanNothing(list);
		AlertDialog dialog = orderDialog(list, "6901028047951", "4");
		press(dialog);
		scanNothing(list);
		idleUntil(() -> Map.of("6901028047951", 4).equals(server.cart("3101000001")));
		dialog = orderDialog(list, "6901028047951", "4");
		assertEquals("1、您已订购7条\n2、限量为10", text(dialog, R.id.tvRule));
		press(dialog);
		assertEquals("输入订购量超过限量", ShadowToast.getTextOfLatestToast());
		// An over-limit entry keeps the dialog open and rewrites its rule to show what is left.
		assertTrue(dialog.isShowing());
		assertEquals("1、您已订购7条\n2、烟品限量为10\n3、当前还可以订购3条", text(dialog, R.id.tvRule));
		assertEquals("3", text(dialog, R.id.etOrderNum));
		press(dialog);
		assertTrue(!dialog.isShowing());
		idleUntil(() -> "10".equals(text(row(list, "6901028047951"), R.id.item_tvCartNum)));
		// Cancelling must leave the cart unchanged; idleUntil with a true condition runs one pass
		// of the main looper.
		orderDialog(list, "6901028047951", "1").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> true);
		press(orderDialog(list, "6901028099776", "2"));
		list.findViewById(R.id.btnShopCart).performClick();
		follow(list, OrderActivity.class);
		// Both adds to the same item end as one line of 7, not lines of 4 and 3.
		assertEquals(Map.of("6901028047951", 7, "6901028099776", 2), server.cart("3101000001"));
	}

	@Test
	public void aSaveThatGetsNoAnswerLeavesTheButtonsAndBackWorking() throws Exception {
		CigaretteListActivity list = catalogue(login());
		press(orderDialog(list, "6901028316989", "6"));
		// The session expires after the add, so the save on leaving gets no usable answer.
		expireSession();
		saveGetsNoAnswer(list, R.id.btnShopCart);
	}

	@Test
	public void addsAFavouriteFromTheRowMenu() throws Exception {
		CigaretteListActivity list = catalogue(login());
		menu(list, "6901028099776", R.string.menu_favorite);
		idleUntil(() -> server.favourites("3101000001").contains("6901028099776"));
		idleUntil(() -> "添加成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void showsTheDetailWithItsGalleryFromTheIconAndTheRowMenu() throws Exception {
		CigaretteListActivity list = catalogue(login());
		row(list, "6901028022958").findViewById(R.id.item_ivIcon).performClick();
		DetailActivity detail = follow(list, DetailActivity.class);
		String text = text(detail.getWindow().getDecorView(), R.id.tvDetail);
		assertTrue(text, text.contains("名称：金牌(软)") && text.contains("焦油量：10") && text.contains("描述：金牌(软)，乙卷烟厂出品"));
		File body = new File(detail.getCacheDir(), "6901028022958_middle_body.png");
		// Waits for the gallery's image to be cached under this file name before paging through
		// it.
		idleUntil(body::exists);
		detail.findViewById(R.id.ivLeft).performClick();
		// At the first picture, left only shows a toast; right then moves the gallery to position
		// 1.
		assertEquals("已是第一张", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.ivRight).performClick();
		assertEquals(1, ((android.widget.Gallery) detail.findViewById(R.id.glIcons)).getSelectedItemPosition());
		menu(list, "6901028142120", R.string.menu_detail);
		detail = follow(list, DetailActivity.class);
		text = text(detail.getWindow().getDecorView(), R.id.tvDetail);
		assertTrue(text, text.contains("名称：青牌(中支)") && text.contains("描述：青牌(中支)"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawsTheRowsWithTheirItemPictures() throws Exception {
		CigaretteListActivity list = catalogue(login());
		// The first row's picture must be cached before the screen is drawn.
		idleUntil(() -> new File(list.getCacheDir(), "6901028047951_middle_left.png").exists());
		Bitmap screen = StartApp.draw(list);
		View icon = list.getListView().getChildAt(0).findViewById(R.id.item_ivIcon);
		int[] at = new int[2];
		icon.getLocationInWindow(at);
		// The expected colour comes from the code's hashCode: & binds first and 0x7f7f7f keeps
		// each colour channel below 0x80, then | 0xff404040 makes it opaque and sets bit 0x40 in
		// each channel, so every channel ends between 0x40 and 0x7f.
		assertEquals("6901028047951".hashCode() & 0x7f7f7f | 0xff404040, screen.getPixel(at[0] + icon.getWidth() / 2, at[1] + icon.getHeight() / 2));
	}

	/** Gives the account a current order of one line, logs in and opens the catalogue from the cart screen that the landing screen's change button opens. */
	private CigaretteListActivity catalogueWithOrder(String code, int quantity) throws InterruptedException {
		server.phoneOrder("3101000001", code, quantity);
		CigarettePayActivity pay = login();
		// The change button leads to the cart screen, whose group 1 must list the one current
		// order line before going on.
		pay.findViewById(R.id.changeorder).performClick();
		OrderActivity order = follow(pay, OrderActivity.class);
		ExpandableListView groups = order.findViewById(R.id.order_expandable_listView);
		idleUntil(() -> groups.getExpandableListAdapter().getChildrenCount(1) == 1);
		order.findViewById(R.id.btnList).performClick();
		CigaretteListActivity list = follow(order, CigaretteListActivity.class);
		idleUntil(() -> list.getListView().getCount() == 12);
		return list;
	}

	private static List<String> seedOrder() {
		return Arrays.asList("6901028047951", "6901028030205", "6901028316989", "6901028099776", "6901028024303", "6901028022958",
				"6901028316354", "6901028180573", "6901028024143", "6901028142120", "6931640500084", "6949193288786");
	}

	static List<CigaretteInfo> items(CigaretteListActivity list) {
		List<CigaretteInfo> l = new ArrayList<>();
		ListView lv = list.getListView();
		for (int i = 0; i < lv.getCount(); i++) {
			l.add((CigaretteInfo) lv.getItemAtPosition(i));
		}
		return l;
	}

	static List<String> codes(CigaretteListActivity list) {
		List<String> l = new ArrayList<>();
		for (CigaretteInfo c : items(list)) {
			l.add(c.B);
		}
		return l;
	}

	/** The row the list shows for an item, as its adapter draws it. */
	static View row(CigaretteListActivity list, String code) {
		ListView lv = list.getListView();
		// getView with a null convert view builds a fresh row from the adapter, not the one on
		// screen, so clicks on it run the adapter's listeners for that position; the code must be
		// in the list.
		return lv.getAdapter().getView(codes(list).indexOf(code), null, lv);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(android.app.Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	private static String completion(AutoCompleteTextView v) {
		// The search completions come from a CursorAdapter; its first row is turned into the text
		// it would insert.
		return ((android.widget.CursorAdapter) v.getAdapter()).convertToString((android.database.Cursor) v.getAdapter().getItem(0)).toString();
	}

	/** Opens the scanner from the scan button and comes back from it without a code. */
	private void scanNothing(CigaretteListActivity list) {
		list.findViewById(R.id.erCodeSearch).performClick();
		// Delivers a cancelled result with no data for the scanner intent the click started.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
	}

	/** Presses the dialog's positive button and runs what the click posts. */
	private void press(AlertDialog dialog) throws InterruptedException {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> true);
	}

	private static void type(AlertDialog dialog, String quantity) {
		((TextView) dialog.findViewById(R.id.etOrderNum)).setText(quantity);
	}

	/** Presses the row's order button and waits for the quantity dialog, then types the quantity. */
	private AlertDialog orderDialog(CigaretteListActivity list, String code, String quantity) throws InterruptedException {
		row(list, code).findViewById(R.id.item_rlCart).performClick();
		// The quantity dialog may appear only after a fetch, so the test waits until the latest
		// dialog has etOrderNum and is showing.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etOrderNum) != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		type(dialog, quantity);
		return dialog;
	}

	/** Selects the entry of a spinner in the search dialog and returns how many entries it has. */
	private static int pick(AlertDialog dialog, int id, String entry) {
		Spinner s = dialog.findViewById(id);
		// Every matching entry is selected, so the last match wins; with none, the assertion below
		// fails.
		for (int i = 0; i < s.getCount(); i++) {
			if (entry.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
			}
		}
		assertEquals(entry, s.getSelectedItem());
		return s.getCount();
	}

	/** Long-presses the item's row, as the list does on a long touch, and picks the entry of the context menu it opens. */
	private void menu(CigaretteListActivity list, String code, int title) throws InterruptedException {
		ListView lv = list.getListView();
		int pos = codes(list).indexOf(code);
		// performLongPress is not public, so it is called reflectively with the row, position and
		// id the list would pass.
		ReflectionHelpers.callInstanceMethod(android.widget.AbsListView.class, lv, "performLongPress", ClassParameter.from(View.class, row(list, code)),
				ClassParameter.from(int.class, pos), ClassParameter.from(long.class, lv.getItemIdAtPosition(pos)));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Under Robolectric the context menu shows as an AlertDialog; the entry whose text equals
		// the title's string is clicked, none if absent.
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			if (list.getString(title).equals(menu.getListView().getItemAtPosition(i).toString())) {
				shadowOf(menu).clickOnItem(i);
			}
		}
	}
}
