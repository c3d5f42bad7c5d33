/*
 * Lists cigarettes from a local database and lets the user search them, mark favourites, open
 * details and add order quantities to a shopping cart that are checked against a per-item limit.
 * Search works through a filter dialog, a voice recognizer or a barcode scanner. onCreate starts
 * two loads, the cart (from the SaveData cache, the server or the local database) and the period
 * orders. Each load posts message 546 to handler, and the second message starts the full cigarette
 * list load. Cart edits build up in addShopCartCgtListMsgToLangChao, and a tab button later
 * uploads them through saveChange before moving to the screen chosen by interfaceId. A home-key
 * broadcast and the static isHomeKeyDown flag finish the screen when the user leaves it by a route
 * other than its own launches.
 */
package com.priravio.cigarette.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.LoginActivity;
import com.priravio.cigarette.MainActivity;
import com.priravio.cigarette.R;
import com.priravio.cigarette.ShareData;
import com.priravio.cigarette.adapter.AutoCursorAdapter;
import com.priravio.cigarette.adapter.CigaretteItemAdapter;
import com.priravio.cigarette.data.CgtInfo;
import com.priravio.cigarette.data.CgtLmtMsg;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.DescriptionCgtMsg;
import com.priravio.cigarette.data.OrderInfo;
import com.priravio.cigarette.data.PeriodorderCgtInfo;
import com.priravio.cigarette.data.ResultMsg;
import com.priravio.cigarette.data.SaveData;
import com.priravio.cigarette.data.ShopCartCgtListMsg;
import com.priravio.cigarette.data.ShopCartMsg;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.net.NewJsonHelper;
import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.IDialogCallBack;
import com.priravio.cigarette.util.PreManager;
import com.google.gson.JsonParseException;
import com.seltanix.zx.CameraObscureActivity;
import com.seltanix.zx.CameraDistinctActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CigaretteListActivity extends ListActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener,
		DialogInterface.OnClickListener {

	/**
	 * Dialog id of the "auto save failed, save by hand?" prompt, shown when the cart upload
	 * returns "1000" or an unknown code.
	 */
	private static final int ORDER_HAS_CGT= 103;

	/**
	 * Dialog id of the plain "added" notice, shared by a successful cart entry and a successful
	 * favourite add.
	 */
	private static final int ADD_TO_ORDER_CAR_SCC = 102;
	
	/**
	 * Dialog id shown when the server answers "2020"; its button opens the login screen and
	 * finishes this one.
	 */
	private static final int DO_NOE_USER = 104;

	private static final String LOG_TAG = CigaretteListActivity.class
			.getSimpleName();

	/**
	 * Managed dialog ids; they must stay distinct from 102, 103 and 104 above, because
	 * onCreateDialog and onPrepareDialog switch on them.
	 */
	private static final int SEARCH_DIALOG_ID = 100,ORDER_NUM_DIALOG_ID = 101;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them to the two
     * scanner screens and the speech recognizer.
     */
    private static final int  AF = 1,
    						 NOTAF = 2,
    						 VOICESEARCH_ORDER = 3;
	/**
	 * Filled by codeArray just before the NOTAF scanner starts, and handed to it under
	 * "barCodeModel".
	 */
	private String [] codeArraylist;
	/**
	 * Picks the action of the candidate dialog's positive button: false runs a keyword search
	 * (viceo), true a code search (erSearchCigarette). onActivityResult sets it before showing
	 * that dialog.
	 */
	private boolean JIANSUOFANGSHI = false;
	/**
	 * Edit field of the most recently built candidate dialog; onClick(DialogInterface, int) reads
	 * the final query from it.
	 */
	private EditText voice_search_editText;

	private AlertDialog alertDialog;

	private CigaretteItemAdapter cigaretteAdapter;
	private ListView listView;

	/**
	 * Searches clear and refill this same instance, then notify the adapter that was given it in
	 * onCreate.
	 */
	private ArrayList<CigaretteInfo> cgtsList;


	private Activity activity;

	/**
	 * Loading progress opened in onCreate; it is closed only by addCgtFromDB, after both startup
	 * loads have reported.
	 */
	private ProgressDialog pd;

	/**
	 * Shown by saveChange while an upload runs and closed at the end of addCgtToShopCart's
	 * onPostExecute, whatever the result.
	 */
	private ProgressDialog saveProgressDialog;

	/**
	 * The currently selected item. It is set by the adapter callbacks or a long click, and read by
	 * the order dialog, the limit checks and the favourite and detail tasks.
	 */
	private CigaretteInfo cigaretteInfo;

	private TextView tvCount;
	
	ShareData sharedata;
	private boolean chickOrderBtu =false;
	/** The home-key receiver's filter, kept for registering it again after a failed save. */
	private IntentFilter filterHomeKeyDown;
	/**
	 * Read from ShareData when the back key is pressed; 1 means simply finish, any other value
	 * opens MainActivity first.
	 */
	int mainFlag;
	/**
	 * Number of 546 messages received so far; it is never reset, so the full list loads once per
	 * instance.
	 */
	private int count = 0;

	/**
	 * Static, so every instance shares it. While it is true, onUserLeaveHint treats leaving as a
	 * home press and finishes. Code that starts this screen's own activities clears it first, and
	 * onRestart and onActivityResult set it again.
	 */
	public static boolean isHomeKeyDown =true;
	
	@Override
	protected void onRestart() {
		// Coming back from a launched screen re-arms the home-key handling that the launch had
		// turned off.
		isHomeKeyDown =true;
		super.onRestart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_list_activity);
		sharedata=new ShareData(this);
		listView = getListView();
		activity = CigaretteListActivity.this;
		SaveData.has_get_cig_msg = true;
		// Both lists must exist before getPeriodorderTask fills PeriodorderList on its background
		// thread and before the cart load adds to the cart list.
		PeriodorderList = new ArrayList<PeriodorderCgtInfo>();
		shopCartMsg.ShopCartCgt_list = new ArrayList<ShopCartCgtListMsg>();
		tvCount = (TextView) findViewById(R.id.tvCount);
		tvCount.setTextSize(16.0f);
		cgtsList = new ArrayList<CigaretteInfo>();
		
		// onUserLeaveHint sends this action; the receiver then unregisters itself and finishes.
		// The filter is kept so a failed save can register the receiver again.
		filterHomeKeyDown = new IntentFilter();
	 	filterHomeKeyDown.addAction("home.key.down");
	 	filterHomeKeyDown.setPriority(Integer.MAX_VALUE);
	 	registerReceiver(homeKeyDown, filterHomeKeyDown);
	 	
		// The adapter gets the period-order map, the cart map and cgtsList, so quantity changes
		// show once those are updated and the adapter is notified. Its callbacks route per-row
		// actions back into this activity.
		cigaretteAdapter = new CigaretteItemAdapter(
				CigaretteListActivity.this,
				map_periodorderList,
				map_shopCart,
				cgtsList,
				new IDialogCallBack() {

					@Override
					public void showOrderDialog(CigaretteInfo orderInfo) {
						// Both counters and the in-cart flag are cleared before each new item, so
						// what was found for the previous cigarette cannot carry over into this one.
						PeriodorderList_order_num = 0;
						has_shopCartMsg_one_order_num = 0;
						has_order_over = false;
						cigaretteInfo = null;
						cigaretteInfo = orderInfo;
						validateLmt();
					}

					@Override
					public void deleteOrderDialog(OrderInfo orderInfo) {

					}

					@Override
					public void add_favorite(CigaretteInfo orderInfo) {
						cigaretteInfo = orderInfo;
						addFavorite();

					}

					@Override
					public void get_cgtInfo(CigaretteInfo orderInfo) {
						// Field B is used as the cigarette code throughout, for the cart, period
						// orders, limits and details.
						getCgtInfo(orderInfo.B);
					}

				});
		listView.setAdapter(cigaretteAdapter);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
		registerForContextMenu(listView);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		findViewById(R.id.btnFavorite).setOnClickListener(this);
		findViewById(R.id.btnShopCart).setOnClickListener(this);
		findViewById(R.id.btnOrders).setOnClickListener(this);
		findViewById(R.id.btnAll).setOnClickListener(this);
		findViewById(R.id.erCodeSearch).setVisibility(View.VISIBLE);
		findViewById(R.id.erCodeSearch).setOnClickListener(this);
		findViewById(R.id.btnCurOrd).setOnClickListener(this);
		findViewById(R.id.rlSearchTop).setVisibility(View.VISIBLE);
		findViewById(R.id.voiceSearch).setVisibility(View.VISIBLE);
		findViewById(R.id.voiceSearch).setOnClickListener(this);
		findViewById(R.id.btnList)
				.setBackgroundResource(R.drawable.tab_search_press);
		// Not cancelable, so the list stays blocked until both startup loads have posted 546 and
		// addCgtFromDB has finished.
		pd = new ProgressDialog(activity);
		pd.setCancelable(false);
		pd.setMessage("正在获取所有卷烟信息");
		pd.show();
		// A cached cart from an earlier load skips the network. The 546 posted by hand here stands
		// in for the one getShopCartTask would post, so the count still reaches 2.
		if (SaveData.get_order_list != null) {
			shopCartMsg.ShopCartCgt_list.addAll(SaveData.get_order_list);
			addShopCartCgtListMsgToLangChao.addAll(SaveData.get_order_list);
			refreshShopCartView();
			Message message = new Message();
			message.what = 546;
			handler.sendMessage(message);
		} else {
			getShopCartTask();
		}
		// Posts the second 546 when the period orders have been read from the database.
		getPeriodorderTask();
	}

	/**
	 * has_order_over marks that the selected code is already in the upload list, so validate adds
	 * to that entry. has_over_cmt marks that the last entry was over the limit, which switches the
	 * rule text and keeps the first requested quantity.
	 */
	private boolean has_order_over = false, has_over_cmt = false;
	/**
	 * Target of a pending save: 1 favourites, 2 orders, 3 period orders, 4 order history, 5
	 * scanner, 6 finish only, and -1 for none.
	 */
	private int interfaceId = -1;
	/**
	 * Set once validate accepts a quantity; saveChange uploads only while it is true, and a
	 * successful upload clears it.
	 */
	private boolean addShotCartHasChange = false;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.cigarette_item_content_menu, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ic_menu_favorite:
			addFavorite();
			break;
		case R.id.ic_menu_detail:
			getCgtInfo(cigaretteInfo.B);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false lets the long click go on to the context menu registered on the list,
		// whose two actions act on this item.
		cigaretteInfo = cigaretteAdapter.getItem(position);
		return false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are created once per id and reused, so text that depends on the current
		// item is refreshed here on every show.
		switch (id) {
		
		case DO_NOE_USER:
			alertDialog = (AlertDialog)dialog;
			alertDialog.setTitle("系统提示");
			alertDialog.setMessage("您的身份已失效，请重新登录!");
			break;
		case SEARCH_DIALOG_ID:
			alertDialog = (AlertDialog) dialog;
			break;
		case ORDER_NUM_DIALOG_ID:
			alertDialog = (AlertDialog) dialog;
			EditText etOrderNum = (EditText) alertDialog
					.findViewById(R.id.etOrderNum);
			// Clears the quantity left over from the previous item.
			etOrderNum.setText("");
			TextView tvRule = (TextView) alertDialog.findViewById(R.id.tvRule);
			// Normal state: show the total already ordered, plus the limit when the "1" preference
			// is set. Example: D "10", cart 3 and period 2 show "ordered 5, limit 10".
			if (!has_over_cmt) {
				if ("1".equals(PreManager.instance().getIsShowCustlmt(activity))) {
					tvRule.setText("1、您已订购"
							+ (has_shopCartMsg_one_order_num + PeriodorderList_order_num)
							+ "条" + "\n2、限量为" + cigaretteInfo.D);
				} else {
					tvRule.setText("您已订购"
							+ (has_shopCartMsg_one_order_num + PeriodorderList_order_num)
							+ "条");
				}
			} else {
					// After an over-limit entry the remaining quantity is shown too; with D "10",
					// cart 3 and period 2 that is 10 - 3 - 2 = 5. D must parse as a number here.
					tvRule.setText("1、您已订购" + (has_shopCartMsg_one_order_num + PeriodorderList_order_num)
							+ "条" + "\n2、烟品限量为" + cigaretteInfo.D + "\n3、当前还可以订购"
							+ (Integer.parseInt(cigaretteInfo.D) - has_shopCartMsg_one_order_num - PeriodorderList_order_num)
							+ "条");
			}
			dialog.setTitle(cigaretteInfo.A + "—订购数量");
			break;
		case ADD_TO_ORDER_CAR_SCC:
			alertDialog = (AlertDialog) dialog;
			break;
		case ORDER_HAS_CGT:
			alertDialog = (AlertDialog) dialog;
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DO_NOE_USER:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("系统提示");
			builder1.setMessage("您的身份已失效，请重新登录!");
			builder1.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(DO_NOE_USER);
					LoginActivity.invoke(activity, "");
					CigaretteListActivity.this.finish();
				}
			});
			dialog = builder1.create();
			break;
		case SEARCH_DIALOG_ID:
			AlertDialog.Builder builderSearch = new AlertDialog.Builder(this);
			builderSearch.setTitle(R.string.search_dialog_title);
			View llSearch = getLayoutInflater().inflate(
					R.layout.search_layout, null, false);
			final AutoCompleteTextView atvCode = (AutoCompleteTextView) llSearch
					.findViewById(R.id.atvCode);
			// Both auto-complete fields read the same short-code cursor; the adapter's last
			// argument, 1 or 2, is the only difference between them.
			AutoCursorAdapter autoAdapter = new AutoCursorAdapter(activity,
					DBAdapter.getInstance(activity).getShortCode(), 1);
			atvCode.setAdapter(autoAdapter);
			final AutoCompleteTextView atvSpell = (AutoCompleteTextView) llSearch
					.findViewById(R.id.atvSpell);
			AutoCursorAdapter autoAdapter22 = new AutoCursorAdapter(activity,
					DBAdapter.getInstance(activity).getShortCode(), 2);
			atvSpell.setAdapter(autoAdapter22);

			final EditText atvJianMa = (EditText) llSearch
					.findViewById(R.id.atvJianMa);
			final Spinner spMfrType = (Spinner) llSearch.findViewById(R.id.spMfrType);
			ArrayAdapter<String> adapterMfr = new ArrayAdapter<String>(CigaretteListActivity.this, android.R.layout.simple_spinner_item, PreManager.instance().getCgtMfr(CigaretteListActivity.this));
			adapterMfr
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spMfrType.setAdapter(adapterMfr);
			final Spinner spCgtType = (Spinner) llSearch.findViewById(R.id.spCgtType);
			ArrayAdapter<String> adapterCgt = new ArrayAdapter<String>(CigaretteListActivity.this, android.R.layout.simple_spinner_item, PreManager.instance().getCgtType(CigaretteListActivity.this));
			adapterCgt
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCgtType.setAdapter(adapterCgt);

			final Spinner spBrdType = (Spinner) llSearch.findViewById(R.id.spBrdType);
			ArrayAdapter<String> adapterBrd = new ArrayAdapter<String>(CigaretteListActivity.this, android.R.layout.simple_spinner_item, PreManager.instance().getBrdType(CigaretteListActivity.this));
			adapterBrd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spBrdType.setAdapter(adapterBrd);

			final Spinner spPrice = (Spinner) llSearch.findViewById(R.id.spPrice);

			builderSearch.setView(llSearch);
			builderSearch.setTitle(R.string.dialog_query_msg);
			builderSearch.setCancelable(false);
			builderSearch.setPositiveButton(R.string.btn_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The price value is taken from search_prices_value at the spinner's
							// selected position, so that array must line up entry by entry with
							// the spinner's entries.
							String price = activity
									.getResources()
									.getStringArray(R.array.search_prices_value)[spPrice
									.getSelectedItemPosition()];
							Log.i("价格", price);
							// Empty text fields are passed as null rather than as empty strings;
							// the spinners always pass their selected text.
							cgtsList.clear();
							cgtsList
									.addAll(DBAdapter
											.getInstance(activity)
											.searchCgt(
													atvCode.getText()
															.toString()
															.length() == 0 ? null
															: atvCode
																	.getText()
																	.toString(),
													atvSpell.getText()
															.toString()
															.length() == 0 ? null
															: atvSpell
																	.getText()
																	.toString(),
													atvJianMa.getText()
															.toString()
															.length() == 0 ? null
															: atvJianMa
																	.getText()
																	.toString(),
													null, spMfrType
															.getSelectedItem()
															.toString(),
													spCgtType
															.getSelectedItem()
															.toString(),
													spBrdType
															.getSelectedItem()
															.toString(),
													price, false));
							cigaretteAdapter.setFirstLoad(false);
							cigaretteAdapter.notifyDataSetChanged();
							tvCount.setText(getString(R.string.list_count_hint,
									cigaretteAdapter.getCount()));
							// Dismissal is explicit because the ButtonHandler swap below stops
							// buttons from closing the dialog themselves.
							dismissDialog(SEARCH_DIALOG_ID);
						}
					});
			builderSearch.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(SEARCH_DIALOG_ID);
						}
					});
			dialog = builderSearch.create();
			break;
		case ORDER_NUM_DIALOG_ID:
			AlertDialog.Builder builderOrder = new AlertDialog.Builder(this);
			View llOrder = getLayoutInflater().inflate(
					R.layout.order_dialog_layout, null, false);
			final EditText etOrderNum = (EditText) llOrder
					.findViewById(R.id.etOrderNum);
			final TextView tvRule = (TextView) llOrder.findViewById(R.id.tvRule);
			// Same rule text as onPrepareDialog's normal state; onPrepareDialog rewrites it on
			// every show anyway.
			if ("1".equals(PreManager.instance().getIsShowCustlmt(activity))) {
				tvRule.setText("1、您已订购"
						+ (has_shopCartMsg_one_order_num + PeriodorderList_order_num)
						+ "条" + "\n2、限量为" + cigaretteInfo.D);
			} else {
				tvRule.setText("您已订购"
						+ (has_shopCartMsg_one_order_num + PeriodorderList_order_num)
						+ "条");
			}
			builderOrder.setView(llOrder);
			builderOrder.setTitle(cigaretteInfo.A + "—订购数量");
			builderOrder.setCancelable(false);
			builderOrder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// validate decides whether the dialog closes; on an over-limit entry
							// it stays open with the field set to the remaining quantity.
							validate(etOrderNum, tvRule);
						}
					});
			builderOrder.setNegativeButton(R.string.btn_cancel, null);
			// Replaces the null listener set on the line above.
			builderOrder.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling leaves the over-limit state, so the next item's dialog
							// starts with the normal rule text.
							has_over_cmt = false;
							dialog.dismiss();
						}
					});
			dialog = builderOrder.create();
			break;
		case ADD_TO_ORDER_CAR_SCC:
			AlertDialog.Builder builderScc = new AlertDialog.Builder(this);
			builderScc.setTitle("提示");
			builderScc.setCancelable(false);
			builderScc.setMessage("添加成功");
			builderScc.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builderScc.create();
			break;
		case ORDER_HAS_CGT:
			AlertDialog.Builder builderDCcc = new AlertDialog.Builder(this);
			builderDCcc.setTitle("提示");
			builderDCcc.setCancelable(false);
			builderDCcc.setMessage("自动保存失败，是否手动保存？");
			builderDCcc.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retries the upload with the same interfaceId, so a later success
							// still goes to the screen the user asked for.
							dialog.dismiss();
							saveChange();
						}
					});
			builderDCcc.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Declining goes to the chosen screen without saving. interfaceId 5 or
							// 6 matches no case and leaves this screen open.
							switch (interfaceId) {
							case 1:
								FavoriteActivity.invoke(activity);
								finish();
								break;
							case 2:
								OrderActivity.invoke(activity);
								finish();
								break;
							case 3:
								PeriodorderActivity.invoke(activity);
								finish();
								break;
							case 4:
								HisOrderActivity.invoke(activity);
								finish();
								break;
							}
							interfaceId = -1;
						}
					});
			dialog = builderDCcc.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		// Only these four dialogs get the handler swap; the login-expired dialog keeps the
		// default, closing on click.
		if (id == SEARCH_DIALOG_ID || id == ORDER_NUM_DIALOG_ID
				|| id == ADD_TO_ORDER_CAR_SCC || id == ORDER_HAS_CGT) {
			// Swap the alert's button handler so a button click no longer dismisses the dialog by itself
			try {
				// Reaches the dialog's private controller and its private button handler by
				// reflection. If either field is missing, the exception is swallowed and the
				// buttons keep their default dismissing behaviour.
				Field field = dialog.getClass().getDeclaredField("mAlert");
			    field.setAccessible(true);
			    Object obj = field.get(dialog);
			    field = obj.getClass().getDeclaredField("mHandler");
			    field.setAccessible(true);
			    field.set(obj, new ButtonHandler(dialog));
			} catch (Exception e) {
			}
		}
		return dialog;
	}

	/**
	 * Only the first matching entry in each list counts. The quantities found feed the rule text
	 * and the remaining-quantity check in validate, and the order dialog opens afterwards.
	 */
	private void judgeHasCgtInshopcartAndInPer() {
		for (int j = 0; j < addShopCartCgtListMsgToLangChao.size(); j++) {
			if (cigaretteInfo.B
					.equals(addShopCartCgtListMsgToLangChao.get(j).cgtcart_cgt_code)) {
				// Quantities are stored as strings and must parse as integers; a match also
				// switches validate to add to this entry.
				has_shopCartMsg_one_order_num = Integer
						.parseInt(addShopCartCgtListMsgToLangChao.get(j).cgtcart_ord_qty);
				has_order_over = true;
				break;
			}
		}
		for (int i = 0; i < PeriodorderList.size(); i++) {
			if (cigaretteInfo.B.equals(PeriodorderList.get(i).order_cgt_code)) {
				PeriodorderList_order_num = Integer
						.parseInt(PeriodorderList.get(i).order_ord_qty
								.toString());
				break;
			}
		}
		showDialog(ORDER_NUM_DIALOG_ID);
	}
	
	/**
	 * A present, non-negative local limit D is used at once. A null or negative one, such as "-1",
	 * is first fetched from the server by getCgtLmt, which continues here on success.
	 */
	private void validateLmt() {
		if ((cigaretteInfo.D != null) && Integer.parseInt(cigaretteInfo.D) >= 0) {
			judgeHasCgtInshopcartAndInPer();
		} else {
			getCgtLmt();
		}
	}

	/**
	 * Quantities of the selected code already in the cart upload list and in the period orders.
	 * Both are reset before each item and after each accepted entry.
	 */
	private int has_shopCartMsg_one_order_num = 0, PeriodorderList_order_num = 0;
	/**
	 * The quantity the user first asked for. It is kept through over-limit retries, so the saved
	 * entry records both the request and the accepted amount.
	 */
	private int requirement = 0;

	protected void validate(EditText etOrderNum, TextView tvRule) {
		// An empty field only raises a toast; the dialog stays open for input.
		if (etOrderNum.getText().length() > 0) {
			// Example: limit 10, ordered 5, the user types 8. The over branch stores 8 and sets
			// has_over_cmt, then fills the field with 5. Confirming 5 skips this line, so the new
			// entry gets req 8 and ord 5.
			if (!has_over_cmt)
				requirement = Integer.parseInt(etOrderNum.getText().toString());
			// Accepts only when limit minus cart minus period quantity is at least the typed
			// amount; Integer.parseInt throws on non-numeric text.
			if (Integer.parseInt(cigaretteInfo.D)
					- has_shopCartMsg_one_order_num
					- PeriodorderList_order_num >= Integer.parseInt(etOrderNum
					.getText().toString())) {
				// An existing entry gets the new amount added, for example ord "3" plus 2 becomes
				// "5".
				if (has_order_over) {
					has_order_over = false;
					for (int i = 0; i < addShopCartCgtListMsgToLangChao.size(); i++) {
						if (cigaretteInfo.B
								.equals(addShopCartCgtListMsgToLangChao.get(i).cgtcart_cgt_code)) {
							addShopCartCgtListMsgToLangChao.get(i).cgtcart_ord_qty = ""
									+ (Integer.parseInt(addShopCartCgtListMsgToLangChao
											.get(i).cgtcart_ord_qty.toString()) + Integer
											.parseInt(etOrderNum.getText()
													.toString()));
							refreshShopCartView();
						}
					}
				} else {
					// New entry: the accepted amount goes to cgtcart_ord_qty and the first request
					// to cgtcart_req_qty.
					ShopCartCgtListMsg shopCartCgtListMsg = new ShopCartCgtListMsg();
					shopCartCgtListMsg.cgtcart_cgt_code = cigaretteInfo.B;
					shopCartCgtListMsg.cgtcart_cgt_name = cigaretteInfo.A;
					shopCartCgtListMsg.cgtcart_req_qty = requirement + "";
					shopCartCgtListMsg.cgtcart_ord_qty = etOrderNum.getText()
							.toString();
					addShopCartCgtListMsgToLangChao.add(shopCartCgtListMsg);
					refreshShopCartView();
				}
				// Records in preferences that the order has unsaved changes, while
				// addShotCartHasChange makes the next saveChange upload.
				PreManager.instance().saveOrderChange(activity, true);
				requirement = 0;
				addShotCartHasChange = true;
				has_shopCartMsg_one_order_num = 0;
				PeriodorderList_order_num = 0;
				has_over_cmt = false;
				System.out.println("输入合法");
				dismissDialog(ORDER_NUM_DIALOG_ID);
				showDialog(ADD_TO_ORDER_CAR_SCC);
			} else {
				// Stays in the dialog. The rule text gains the remaining quantity, and the field
				// is pre-filled with it so a second confirm can pass.
				has_over_cmt = true;
				requirement = Integer.parseInt(etOrderNum.getText().toString());
				tvRule.setText("1、您已订购"
						+ (has_shopCartMsg_one_order_num + PeriodorderList_order_num)
						+ "条" + "\n2、烟品限量为" + cigaretteInfo.D + "\n3、当前还可以订购"
						+ (Integer.parseInt(cigaretteInfo.D)
								- has_shopCartMsg_one_order_num -PeriodorderList_order_num) + "条");
				Toast.makeText(activity, "输入订购量超过限量", Toast.LENGTH_LONG).show();
				etOrderNum.setText(""
						+ (Integer.parseInt(cigaretteInfo.D)
								- has_shopCartMsg_one_order_num - PeriodorderList_order_num));
			}
		} else {
			Toast.makeText(activity, "请输入订购数量", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voiceSearch:
			// Leaving for the recognizer must not count as a home press.
			isHomeKeyDown =false;
			voiceSearch(); 
			break;
		case R.id.erCodeSearch:
			// chickOrderBtu blocks a second tap from starting another save while one is pending.
			// It is cleared in onActivityResult, when voice search cannot start and when a save
			// ends with neither a dialog nor a new screen.
			if(!chickOrderBtu ){
				chickOrderBtu =true;
				interfaceId=5;
				isHomeKeyDown =false;
				// interfaceId 5 matches no navigation case, so saveChange only uploads pending
				// changes, and the scanner opens over this screen. This path does not unregister
				// the receiver, which matches the interfaceId != 5 checks when a save fails.
				saveChange();
				callErCode();
			}
			break;
		case R.id.btnSearch:
			showDialog(SEARCH_DIALOG_ID);
			break;
		case R.id.btnAll:
			// Reads the whole table on the UI thread; a null result leaves an empty list with a
			// count of zero.
			cgtsList.clear();
			ArrayList<CigaretteInfo> list = (DBAdapter
					.getInstance(activity).getAllCgts());
			if (list != null) {
				cgtsList.addAll(list);
				cigaretteAdapter.setFirstLoad(false);
				cigaretteAdapter.notifyDataSetChanged();
				tvCount.setText("共有" + cigaretteAdapter.getCount() + "条记录");
			} else {
				cgtsList.clear();
				cigaretteAdapter.notifyDataSetChanged();
				tvCount.setText("共有" + cgtsList.size() + "条记录");
			}
			break;
		case R.id.btnFavorite:
			if (!chickOrderBtu) {
				chickOrderBtu = true;
				interfaceId = 1;
				isHomeKeyDown =false;
				// The receiver is registered in onCreate (again when the save fails), and
				// unregisterReceiver throws if it is no longer registered. Each exit path, including
				// the receiver itself and the back key, must unregister it at most once.
				unregisterReceiver(homeKeyDown);
				saveChange();
			}
			break;
		case R.id.btnShopCart:
			if (!chickOrderBtu) {
				chickOrderBtu = true;
				interfaceId = 2;
				isHomeKeyDown =false;
				unregisterReceiver(homeKeyDown);
				saveChange();
			}
			break;
		case R.id.btnCurOrd:
			if (!chickOrderBtu) {
				chickOrderBtu = true;
				// Period orders; as in the other tab buttons, the guard, the target and the
				// receiver are set before saveChange can navigate.
				unregisterReceiver(homeKeyDown);
				isHomeKeyDown =false;
				interfaceId = 3;
				saveChange();
			}
			break;
		case R.id.btnOrders:
			if (!chickOrderBtu) {
				chickOrderBtu = true;
				interfaceId = 4;
				isHomeKeyDown =false;
				unregisterReceiver(homeKeyDown);
				saveChange();
			}
			break;
		}
	}

	/**
	 * Started by handler only when both startup loads have reported. It appends the database rows
	 * to cgtsList and closes the startup progress in every outcome.
	 */
	private void addCgtFromDB() {
		AsyncTask<Void, Void, ArrayList<CigaretteInfo>> addFavorite = new AsyncTask<Void, Void, ArrayList<CigaretteInfo>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ArrayList<CigaretteInfo> doInBackground(
					Void... params) {
				ArrayList<CigaretteInfo> result = null;
				try {
					result = DBAdapter.getInstance(activity)
							.getAllCgts();
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(ArrayList<CigaretteInfo> result) {
				if (pd.isShowing() && !isFinishing())
					pd.dismiss();
				// Three outcomes: rows found show the count, an empty table shows "fetched but no
				// data", and null shows a failure toast.
				if (result != null && result.size() > 0) {
					cgtsList.addAll(result);
					tvCount.setText(getString(R.string.list_count_hint,
							result.size()));
				} else if (result != null && result.size() == 0) {
					if (pd.isShowing() && !isFinishing())
						pd.dismiss();
					Toast.makeText(activity, "获取成功，但无烟品数据",
							Toast.LENGTH_LONG).show();
				} else {
					if (pd.isShowing() && !isFinishing())
						pd.dismiss();
					Toast.makeText(activity, "获取卷烟数据失败", Toast.LENGTH_LONG)
							.show();
				}
				cigaretteAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		};
		addFavorite.execute();
	}

	/**
	 * Sends the selected item as a one-element list with type "1". As in the other network tasks
	 * here, a null first reply is retried once, and a JsonParseException leaves null, which shows
	 * the network-error toast.
	 */
	private void addFavorite() {
		AsyncTask<Void, Void, ResultMsg> addFavorite = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(activity);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						cancel(true);
					}
				});
				pd.setMessage(getString(R.string.favorite_add_msg));
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {
					List<CigaretteInfo> cigaretteInfos = new ArrayList<CigaretteInfo>();
					cigaretteInfos.add(cigaretteInfo);
					result = NewJsonHelper.instance().addFavorite(activity,
							"1", cigaretteInfos);
					if (result == null) {
						result = NewJsonHelper.instance().addFavorite(activity,
								"1", cigaretteInfos);
					}
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
				}

				return result;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				if (pd.isShowing() && !isFinishing())
					pd.dismiss();
				if (result != null) {
					// "2020" means the login has expired, "1000" that the server gave no answer,
					// and "0000" success. Other codes are logged and shown.
					if (result.rtn_code != null && "2020".equals(result.rtn_code) ) {
						showDialog(DO_NOE_USER);
					}else if("1000".equals(result.rtn_code) ){
						Toast.makeText(activity, result.rtn_msg + getString(R.string.contact_number), Toast.LENGTH_SHORT).show();
						CommonUtils.loadErr(activity, "1100", "1100,获取收藏列表失败,浪潮接口无响应");
					}else if(result.rtn_code != null && result.rtn_code.equals("0000") ){
						// Drops the cached favourites list in SaveData after a successful add.
						SaveData.list_favs = null;
						showDialog(ADD_TO_ORDER_CAR_SCC);
					} else {
						CommonUtils.loadErr(activity, "1102", "1102,获取收藏列表失败,浪潮返回信息："+result.rtn_code + result.rtn_msg);
						Toast.makeText(activity, result.rtn_msg + getString(R.string.contact_number), Toast.LENGTH_LONG).show();
					}
				} else
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				super.onPostExecute(result);
			}
		};
		addFavorite.execute();
	}

	/**
	 * Fetches the item's limit when D is missing or negative; cancelling the progress cancels the
	 * task.
	 */
	private void getCgtLmt() {
		AsyncTask<Void, Void, CgtLmtMsg> cgtLmt = new AsyncTask<Void, Void, CgtLmtMsg>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(activity);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						cancel(true);
					}
				});
				pd.setMessage(getString(R.string.cgt_lmt_msg));
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected CgtLmtMsg doInBackground(Void... params) {
				CgtLmtMsg result = null;
				try {
					result = NewJsonHelper.instance().getLmt(activity,
							cigaretteInfo.B);
					if (result == null) {
						result = NewJsonHelper.instance().getLmt(activity,
								cigaretteInfo.B);
					}
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
				}

				return result;
			}

			@Override
			protected void onPostExecute(CgtLmtMsg result) {
				if (pd.isShowing() && !isFinishing())
					pd.dismiss();
				if (result != null){
					if (result.rtn_code != null && "2020".equals(result.rtn_code) ) {
						showDialog(DO_NOE_USER);
					}else if("1000".equals(result.rtn_code) ){
						Toast.makeText(activity, result.rtn_msg + getString(R.string.contact_number), Toast.LENGTH_SHORT).show();
						CommonUtils.loadErr(activity, "8000", "8000,获取卷烟单品限量失败,浪潮接口无响应");
					}else if(result.rtn_code != null && result.rtn_code.equals("0000") ){
						// The fetched limit is written into the selected item, so the order
						// dialog, onPrepareDialog and validate can parse it from D.
						cigaretteInfo.D = result.qty_lmt;
						judgeHasCgtInshopcartAndInPer();
					} else {
						CommonUtils.loadErr(activity, "8000", "8000,获取卷烟单品限量失败,浪潮接口返回信息:"+result.rtn_code + result.rtn_msg);
						Toast.makeText(activity, result.rtn_msg + getString(R.string.contact_number), Toast.LENGTH_LONG).show();
					}
				} else
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				super.onPostExecute(result);
			}
		};
		cgtLmt.execute();
	}

	/**
	 * Uploads the whole upload list, not only the new entries, with one retry on a null reply.
	 */
	private void addCgtToShopCart(
			final List<ShopCartCgtListMsg> shopCartCgtListMsg) {
		AsyncTask<Void, Void, ResultMsg> addCgtToShopCart = new AsyncTask<Void, Void, ResultMsg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {
					result = NewJsonHelper.instance().addCgtToShopCart(
							activity, shopCartCgtListMsg);
					if (result == null) {
						result = NewJsonHelper.instance().addCgtToShopCart(
								activity, shopCartCgtListMsg);
					}
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
				}

				return result;
			}

			// A "2020" result falls through with no dialog; the save progress is closed and the
			// screen works again. On "0000", the local cart state (kept for the scanner) and the
			// SaveData cache are cleared before navigating, so the next screen reloads the cart.
			// Every other result offers the manual-save dialog.
			@Override
			protected void onPostExecute(ResultMsg result) {
				if (result != null) {
					if (result.rtn_code == null || !"2020".equals(result.rtn_code) ) {
						if("1000".equals(result.rtn_code) ){
							showDialog(ORDER_HAS_CGT);
							CommonUtils.loadErr(activity, "1700", "1700,添加烟品到购物车失败,浪潮接口无响应");
						}else if(result.rtn_code != null &&  result.rtn_code.equals("0000") ){
							SaveData.get_order_list = null;
							if (interfaceId != 5) { // the scanner opens over this screen, which keeps its cart
								shopCartMsg.ShopCartCgt_list.clear();
								addShopCartCgtListMsgToLangChao.clear();
							}
							addShotCartHasChange = false;
							switch (interfaceId) {
							case 1:
								FavoriteActivity.invoke(activity);
								finish();
								break;
							case 2:
								OrderActivity.invoke(activity);
								finish();
								break;
							case 3:
								PeriodorderActivity.invoke(activity);
								finish();
								break;
							case 4:
								HisOrderActivity.invoke(activity);
								finish();
								break;
							case 6:
								finish();
							}
							interfaceId = -1;
						} else {
							showDialog(ORDER_HAS_CGT);
							CommonUtils.loadErr(activity, "1703", "1703,添加烟品到购物车失败,浪潮接口返回信息："+result.rtn_code + result.rtn_msg);
						}
					}
				} else
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				if (result == null || "2020".equals(result.rtn_code)) {
					// Nothing was saved and no dialog follows: the screen stays as before the
					// button, its buttons free and the receiver a navigation button dropped back.
					chickOrderBtu = false;
					if (interfaceId != 5)
						registerReceiver(homeKeyDown, filterHomeKeyDown);
				}
				// The save progress closes on every path, including those that open the
				// manual-save dialog.
				if (saveProgressDialog != null) {
					saveProgressDialog.dismiss();
				}
				super.onPostExecute(result);
			}
		};
		addCgtToShopCart.execute();
	}

	/**
	 * The complete cart to upload. It is seeded from the server cart or the SaveData cache and
	 * grown by validate, and map_shopCart is rebuilt from it.
	 */
	private List<ShopCartCgtListMsg> addShopCartCgtListMsgToLangChao = new ArrayList<ShopCartCgtListMsg>();
	/**
	 * Cart list kept for this screen; getShopCart may replace its list object with the one read
	 * from the database.
	 */
	private  ShopCartMsg  shopCartMsg =new ShopCartMsg();
	
	/**
	 * "0000" fills both cart lists and caches them in SaveData.get_order_list. "1000", other codes
	 * and null fall back to the local database through getShopCart, and "2020" shows the login
	 * dialog. Message 546 is posted in every case, so the startup count still advances.
	 */
	private void getShopCartTask() {
		AsyncTask<Void, Void, ShopCartMsg> shopCartTask = new AsyncTask<Void, Void, ShopCartMsg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ShopCartMsg doInBackground(Void... params) {
				ShopCartMsg result = null;
				try {
					result = NewJsonHelper.instance().getShopCartInfo(activity);
					if (result == null) {
						result = NewJsonHelper.instance().getShopCartInfo(
								activity);
					}
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(ShopCartMsg result) {
				if (result != null) {
					if (result.rtn_code != null && "2020".equals(result.rtn_code) ) {
						showDialog(DO_NOE_USER);
					}else if("1000".equals(result.rtn_code) ){
						shopCartMsg.ShopCartCgt_list.clear();
						getShopCart();
						CommonUtils.loadErr(activity, "1700", "1700,获取购物车浪潮接口无响应,浪潮服务接口异常");
					}else if(result.rtn_code != null &&  result.rtn_code.equals("0000") ){
						shopCartMsg.ShopCartCgt_list.addAll(result.ShopCartCgt_list);
						addShopCartCgtListMsgToLangChao
								.addAll(result.ShopCartCgt_list);
						SaveData.get_order_list = result.ShopCartCgt_list;
						refreshShopCartView();
					} else {
						shopCartMsg.ShopCartCgt_list.clear();
						addShopCartCgtListMsgToLangChao.clear();
						getShopCart();
						CommonUtils.loadErr(activity, "1701", "1701,获取购物车失败,浪潮服务接口异常");
					} 
				} else {
					shopCartMsg.ShopCartCgt_list.clear();
					getShopCart();
				}
				
				Message message = new Message();
				message.what = 546;
				handler.sendMessage(message);
				super.onPostExecute(result);
			}
		};
		shopCartTask.execute();
	}
	/**
	 * Local fallback: reads the cart rows from the database with one retry, and replaces only the
	 * display list; the upload list is not touched.
	 */
	private void getShopCart(){
		AsyncTask<Void, Void, List<ShopCartCgtListMsg>> deleteShopCart = new AsyncTask<Void, Void, List<ShopCartCgtListMsg>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected List<ShopCartCgtListMsg> doInBackground(
					Void... params) {
				List<ShopCartCgtListMsg> ll = 
						DBAdapter.getInstance(activity).getAllShopcartCgtInfo(activity);
				if(ll == null){
					ll = DBAdapter.getInstance(activity).getAllShopcartCgtInfo(activity);
				}
				return ll;
			}
			
			@Override
			protected void onPostExecute(List<ShopCartCgtListMsg> result) {
				if(result != null){
					shopCartMsg.ShopCartCgt_list.clear();
					shopCartMsg.ShopCartCgt_list = result;
				}
				super.onPostExecute(result);
			}
			
		};
		deleteShopCart.execute();		
	}

	/**
	 * Period-order rows; judgeHasCgtInshopcartAndInPer reads the ordered quantity per code from
	 * here.
	 */
	private List<PeriodorderCgtInfo> PeriodorderList;

	/**
	 * Code to quantity-string maps shared with the adapter, filled from the period orders and from
	 * the upload list.
	 */
	private HashMap<String, String> map_periodorderList = new HashMap<String, String>();
	private HashMap<String, String> map_shopCart = new HashMap<String, String>();

	private void getPeriodorderTask() {
		AsyncTask<Void, Void, List<PeriodorderCgtInfo>> shopCartTask = new AsyncTask<Void, Void, List<PeriodorderCgtInfo>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<PeriodorderCgtInfo> doInBackground(
					Void... params) {
				// The list and map are filled here on the background thread; onPostExecute only
				// posts 546, whatever the outcome.
				List<PeriodorderCgtInfo> result = DBAdapter
						.getInstance(activity).getAllPeriodorderCgtInfo(activity);
				if (result != null && result.size() > 0) {
					PeriodorderList.addAll(result);
					int listCount = result.size();
					for (int i = 0; i < listCount; i++) {
						String orderNum = result.get(i).order_ord_qty;
						String code = result.get(i).order_cgt_code;
						map_periodorderList.put(code, orderNum);
					}
				} else if (result != null && result.size() == 0) {
					PeriodorderList.clear();
					map_periodorderList.clear();
				} else {
					PeriodorderList.clear();
					map_periodorderList.clear();
				}				
				return result;
			}

			@Override
			protected void onPostExecute(List<PeriodorderCgtInfo> result) {
				Message message = new Message();
				message.what = 546;
				handler.sendMessage(message);
				super.onPostExecute(result);
			}
		};
		shopCartTask.execute();
	}

	/**
	 * "0000" goes on to fetch the description before opening details. "1000" only shows a toast,
	 * and other codes open the detail screen with the code alone.
	 */
	private void getCgtInfo(final String cgtCode) {
		AsyncTask<Void, Void, CgtInfo> cgtInfoTask = new AsyncTask<Void, Void, CgtInfo>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(activity);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						cancel(true);
					}
				});
				pd.setMessage(getString(R.string.cgt_info_msg));
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected CgtInfo doInBackground(Void... params) {
				CgtInfo result = null;
				try {
					result = NewJsonHelper.instance().getCgtInfo(activity,
							cgtCode);
					if (result == null) {
						result = NewJsonHelper.instance().getCgtInfo(activity,
								cgtCode);
					}
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
				}

				return result;
			}

			@Override
			protected void onPostExecute(CgtInfo result) {
				if (pd.isShowing() && !isFinishing())
					pd.dismiss();
				if (result != null){
					if("1000".equals(result.rtn_code) ){
						CommonUtils.loadErr(activity, "1602", "1602,获取卷烟信息失败，浪潮接口异常");
						Toast.makeText(activity, result.rtn_msg + getString(R.string.contact_number), Toast.LENGTH_SHORT).show();
					}else if(result.rtn_code != null && result.rtn_code.equals("0000") ){
						getCgtDescription(result, cgtCode);
					}else{
						// Opening the detail screen is not a home press.
						isHomeKeyDown =false;
						DetailActivity.invoke1(activity, cgtCode);
					}
				} else
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				super.onPostExecute(result);
			}
		};
		cgtInfoTask.execute();
	}

	/**
	 * The detail screen opens whatever the outcome; a failed or missing description is passed as
	 * null.
	 */
	private void getCgtDescription(final CgtInfo cgtInfo, final String cgtCode) {
		AsyncTask<Void, Void, DescriptionCgtMsg> getCgtDescription = new AsyncTask<Void, Void, DescriptionCgtMsg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected DescriptionCgtMsg doInBackground(
					Void... params) {
				DescriptionCgtMsg result = NewJsonHelper.instance()
						.DescriptionCgtMsg(activity, cgtCode);
				if (result == null)
					result = NewJsonHelper.instance().DescriptionCgtMsg(
							activity, cgtCode);
				return result;
			}

			@Override
			protected void onPostExecute(DescriptionCgtMsg result) {
				if (result != null){
					if("1000".equals(result.rtn_code) ){
						CommonUtils.loadErr(activity, "1603", "1600,获取卷烟描述失败，浪潮接口无响应");
					}else if(result.rtn_code != null && result.rtn_code.equals("0000") ){
						cgtInfo.com_cgt_desc = result.desc;	
					}else {
						CommonUtils.loadErr(activity, "1603", "1603,获取卷烟描述失败，浪潮接口异常");
						cgtInfo.com_cgt_desc = null;
					}
				} else
					cgtInfo.com_cgt_desc = null;
				isHomeKeyDown =false;
				DetailActivity.invoke(activity, cgtInfo);
				super.onPostExecute(result);
			}
		};
		getCgtDescription.execute();
	}

	/**
	 * With unsaved cart changes, the whole upload list is sent and navigation happens only in
	 * addCgtToShopCart's success branch. Without changes, local cart state is cleared (but for
	 * the scanner) and the screen for interfaceId opens at once. interfaceId 1 opens favourites,
	 * 2 orders, 3 period orders, 4 order history, and 6 only finishes. Any other value, such as 5
	 * from the scan button, stays on this screen. interfaceId is always reset to -1 afterwards.
	 */
	private void saveChange() {
		// With pending changes navigation waits for the upload result; saveProgressDialog stays up
		// until then.
		if (addShotCartHasChange) {
			saveProgressDialog = new ProgressDialog(activity);
			saveProgressDialog.setMessage("正在保存数据...");
			saveProgressDialog.setCancelable(false);
			saveProgressDialog.show();
			addCgtToShopCart(addShopCartCgtListMsgToLangChao);
		} else {
			if (interfaceId != 5) { // the scanner opens over this screen, which keeps its lists
				shopCartMsg.ShopCartCgt_list.clear();
				addShopCartCgtListMsgToLangChao.clear();
				PeriodorderList.clear();
			}
			addShotCartHasChange = false;
			switch (interfaceId) {
			case 1:
				FavoriteActivity.invoke(activity);
				finish();
				break;
			case 2:
				OrderActivity.invoke(activity);
				finish();
				break;
			case 3:
				PeriodorderActivity.invoke(activity);
				finish();
				break;
			case 4:
				HisOrderActivity.invoke(activity);
				finish();
				break;
			case 6:
				finish();
			}
			interfaceId = -1;
		}
	}

	/**
	 * Starts this screen from any activity.
	 */
	public static void invoke(Activity activity) {
		activity.startActivity(new Intent(activity, CigaretteListActivity.class));
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Asks the adapter to load images for the visible rows on every scroll event; the idle
		// callback below loads once scrolling stops.
		cigaretteAdapter.loadImage(view, cgtsList, visibleItemCount, false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (cigaretteAdapter != null) {
				cigaretteAdapter.loadImage(view, cgtsList, false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Listener of the candidate dialog's two buttons. Only the positive one acts; the negative
		// one just closes the dialog.
		switch (arg1) {
		case Dialog.BUTTON_POSITIVE:
			if (!JIANSUOFANGSHI) {
				viceo(voice_search_editText.getText().toString());
			} else {
				erSearchCigarette(voice_search_editText.getText().toString());
			}
			break;
		}
	}

	/**
	 * Stands in for the alert's own button handler. It calls the clicked button's listener but
	 * never dismisses, so the four dialogs above close only when code dismisses them. The weak
	 * reference lets the dialog be collected; get() can then be null.
	 */
	static class ButtonHandler extends Handler {
	    private WeakReference<DialogInterface> mDialog;
	 
	    public ButtonHandler(DialogInterface dialog) {
	        mDialog = new WeakReference<DialogInterface>(dialog);
	    }
	 
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case DialogInterface.BUTTON_NEUTRAL:
	        case DialogInterface.BUTTON_NEGATIVE:
	        case DialogInterface.BUTTON_POSITIVE:
	        	((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(),
	                    msg.what);
	            break;
	        }
	    }
	}
	
	/**
	 * Runs on the main thread. Each load posts 546 once, so the second message means both lists
	 * are ready.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 546) {
				count++;
				// both the shop cart and the period order lists are loaded
				if (count == 2) {
					addCgtFromDB();
				}
			}
		}
	};

	/**
	 * Unregisters itself before finishing, so it cannot be unregistered a second time by the same
	 * instance.
	 */
	private BroadcastReceiver homeKeyDown = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterReceiver(homeKeyDown);
			finish();
		}
	};

	/**
	 * Called when the user leaves by home and similar routes. The broadcast reaches any registered
	 * receiver for the action, and this instance finishes whether or not its own receiver is still
	 * registered.
	 */
	@Override
	protected void onUserLeaveHint() {
		if(isHomeKeyDown){
			Intent intent=new Intent();
			intent.setAction("home.key.down");
			sendBroadcast(intent);
			finish();
		}
		super.onUserLeaveHint();
	}

	/**
	 * Without an installed recognizer, starting the intent throws; the catch frees the button
	 * guard and shows an install hint.
	 */
	private void voiceSearch() {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "开始语音");
			startActivityForResult(intent, VOICESEARCH_ORDER);
		} catch (Exception e) {
			chickOrderBtu = false;
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					"找不到语音识别程序,	请到安卓市场下载“谷歌语音搜索”软件并安装", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The preference from PreManager.getAF picks the scanner; only the NOTAF one receives the code
	 * list.
	 */
	private void callErCode() {
		boolean flag=PreManager.instance().getAF(activity);
		if (flag) {
			Intent intent = new Intent(this, CameraDistinctActivity.class);
			startActivityForResult(intent, AF);

		} else {
			codeArray();
			System.out.println("不是自动对焦");
			Intent intent = new Intent(this, CameraObscureActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArray("barCodeModel", codeArraylist);
			intent.putExtras(bundle);
			startActivityForResult(intent, NOTAF);
		}
	}
	/**
	 * Searches by code with every filter at "全部" and the same price value as viceo. It re-arms the
	 * home-key check because the user is back on this screen.
	 */
	private void erSearchCigarette(String erCode) {
		isHomeKeyDown =true;
		cgtsList.clear();
		cgtsList.addAll(DBAdapter.getInstance(activity)
				.searchCgt(erCode, null, null, null, "全部", "全部", "全部", "e>=0", false));
		cigaretteAdapter.setFirstLoad(false);
		cigaretteAdapter.notifyDataSetChanged();
		tvCount.setText(getString(R.string.list_count_hint, cigaretteAdapter.getCount()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, even a cancel, frees the button guard and re-arms the home-key handling.
		chickOrderBtu = false;
		isHomeKeyDown =true;
		if (requestCode == AF && resultCode == CameraDistinctActivity.RESPOND_CODE) {
			String tdi_code = data.getStringExtra("Result");
			// Drops the last three characters of longer results; for example "123456789" becomes
			// "123456". Results of three characters or fewer are searched as they are.
			if (tdi_code.length() > 3) {
				tdi_code = tdi_code.substring(0, tdi_code.length() - 3);
			}
			erSearchCigarette(tdi_code);
		}
		if (requestCode == NOTAF && resultCode == CameraObscureActivity.RESPOND_CODE) {
			String tdi_code = data.getStringExtra("Result");
			
			if(tdi_code!=null){
				// Drops the last character, splits on commas and removes "null" entries; for
				// example "a,null,b," becomes ["a","b"].
				String [] res = tdi_code.substring(0, tdi_code.length()-1).split(",");
				ArrayList<String> voice_list =new ArrayList<String>();
				for(int i = 0;i < res.length ;i++){
					if(!res[i].equals("null")){
						voice_list.add(res[i]);
					}
				}
				JIANSUOFANGSHI =true;
				viceoSearchDialog(voice_list);
			}else{
				Toast.makeText(this, "扫描二维码失败", 5000).show();
			}
		}
		if (requestCode == VOICESEARCH_ORDER && resultCode == RESULT_OK) {
			ArrayList<String> voice_list = new ArrayList<String>();
			ArrayList<String> results = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (results.size() > 0) {
				// pad the candidates up to six entries
				if (results.size() < 6) {
					int size = results.size();
					for (int i = 0; i < 6 - size; i++) {
						String str = results.get(0);
						results.add(str + "# " + i);
					}
				}

				// Keeps the first copy of each candidate, skips empty strings and keeps the
				// original order.
				for (int i = 0; i < results.size(); i++) {
					boolean flag = false;
					if (!results.get(i).equals("")) {
						for (int j = 0; j < voice_list.size(); j++) {
							if (results.get(i).equals(voice_list.get(j))) {
								flag = true;
								break;
							}
						}
						if (!flag) {
							voice_list.add(results.get(i).toString());
						}
					}
				}
				JIANSUOFANGSHI = false;
				viceoSearchDialog(voice_list);
			} else {
				Toast.makeText(this, "没有解析出任何烟品,请再次尝试", 5000).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keyword search: the keyword goes in the fourth argument, with the other text fields null and
	 * the filters at "全部".
	 */
	private void viceo(String keyword) {
		cgtsList.clear();
		cgtsList.addAll(DBAdapter.getInstance(activity).searchCgt(
				null, null, null, keyword, "全部", "全部", "全部", "e>=0", false));
		cigaretteAdapter.setFirstLoad(false);
		cigaretteAdapter.notifyDataSetChanged();
		tvCount.setText(getString(R.string.list_count_hint,
				cigaretteAdapter.getCount()));
	}

	/**
	 * An unmanaged dialog, so it keeps default button dismissal. The first candidate is
	 * pre-filled, a tapped row replaces the text, and the activity's onClick runs the search.
	 */
	private void viceoSearchDialog(final ArrayList<String> voice_list) {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle("请选择要检索的卷烟");
		View viceo_search = getLayoutInflater()
				.inflate(R.layout.viceo_search_change_layout, null, false);
		ListView voice_search_listView = (ListView) viceo_search
				.findViewById(R.id.voice_search_listView);
		voice_search_editText = (EditText) viceo_search
				.findViewById(R.id.voice_search_editText);
		voice_search_editText.setText("");
		voice_search_editText.setText(voice_list.get(0));
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < voice_list.size(); i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("name", voice_list.get(i));
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(
				this, 
				listItems, 
				R.layout.line, 
				new String[]{"name"}, 
				new int[]{R.id.file_name}
		);
		voice_search_listView.setAdapter(simpleAdapter);

		voice_search_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				voice_search_editText.setText(voice_list.get(arg2));
			}
		});
		b.setView(viceo_search);
		b.setNegativeButton("退出", this);
		b.setPositiveButton("查询", this);
		b.create().show();
	}
	
	/**
	 * Fixed list of code strings handed to the NOTAF scanner.
	 */
	private void codeArray(){
		String[] txtlib =new String[] {"901028047951"
				,"901028030205"
				,"901028316989"
				,"901028099776"
				,"901028024303"
				,"901028022958"
				,"901028316354"
				,"901028180573"
				,"901028024143"
				,"901028142120"
				,"931640500084"
				,"949193288786"
				,"901028316125"
				,"901028315531"
				
				,"901028314459"
				,"901028315197"
				,"901028317177"
				,"901028316866"
				,"901028315562"
				,"901028316415"
				,"901028315982"
				,"901028315432"
				,"901028316378"
				,"901028315012"
				
				,"901028314985"
				,"901028315043"
				,"901028314633"
				,"901028316149"
				,"901028047128"
				,"901028315104"
		         
				,"901028314572",
				"901028314602",
				"901028316569",
				"901028316927",
				"901028316859",
				"901028316750",
				"901028316781",
				"901028317672",
				"901028316620",
				"901028047425",
				
				"901028310833",
				"901028310659",
				"901028310444",
				"901028310864",
				"901028045919",
				"901028310925",
				"901028046893",
				"901028337229",
				"901028310710",
				"901028055482",
				"901028055376",
				"901028055369",
				"901028055505",
				"901028055352",
				"901028055383",
				"901028055475",
				"901028055345",
				"901028310680",
				"901028055338",
				"901028310772",
				"901028051989",
				"901028036467",
				"901028180559"   ,
				"901028075770"
,};
		codeArraylist =txtlib;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Unregisters before finishing; see the note in onClick on unregistering only once.
			unregisterReceiver(homeKeyDown);
			mainFlag=sharedata.getMain();
			if(mainFlag==1){
				finish();
			}else{
				MainActivity.invokeWithPaem(activity, LoginActivity.passMsg);
				finish();
				sharedata.saveMain(1);
			}
		}
		
		// Returns false for every key, including the back key handled above.
		return false;
	}
	
	/**
	 * A non-empty list adds or overwrites code entries, with later duplicates winning, but never
	 * removes codes that have left the list. An empty list clears the map.
	 */
	private void getMap_shopCart() {
		if (addShopCartCgtListMsgToLangChao != null
				&& addShopCartCgtListMsgToLangChao.size() > 0) {
			int listCount = addShopCartCgtListMsgToLangChao.size();
			for (int i = 0; i < listCount; i++) {
				String orderNum = addShopCartCgtListMsgToLangChao.get(i).cgtcart_ord_qty;
				String code = addShopCartCgtListMsgToLangChao.get(i).cgtcart_cgt_code;
				map_shopCart.put(code, orderNum);
			}
		} else {
			map_shopCart.clear();
		}
	}

	/**
	 * Rebuilds map_shopCart off the UI thread, then notifies the adapter on the UI thread in
	 * onPostExecute.
	 */
	private void refreshShopCartView() {
		AsyncTask<Void, Void, CgtLmtMsg> cgtLmt = new AsyncTask<Void, Void, CgtLmtMsg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected CgtLmtMsg doInBackground(Void... params) {
				getMap_shopCart();
				return null;
			}

			@Override
			protected void onPostExecute(CgtLmtMsg result) {
				cigaretteAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		};
		cgtLmt.execute();
	}
	
}
