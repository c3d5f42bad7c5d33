/*
 * Shows the user's order history as a list and lets a long-pressed order be opened, re-ordered
 * into the shopping cart, or added to favorites. The list is filled from the static cache
 * SaveData.list_hiss when that is non-null, otherwise from a background request whose result is
 * then cached. Re-ordering is a chain of AsyncTasks that share this activity's fields: oneKeyOrder
 * loads the order lines, getPeriodorderTask loads local period orders, the cached or server cart
 * is read and cleared, chuLiData caps each line by its limit, and addCgtToShopCart sends the
 * merged list. The field pd is created in oneKeyOrder and reused by the later steps, so the chain
 * must start there. The tab buttons, the back key and a "home.key.down" broadcast all unregister
 * the receiver and finish this screen.
 */
package com.priravio.cigarette.activity;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.priravio.cigarette.LoginActivity;
import com.priravio.cigarette.MainActivity;
import com.priravio.cigarette.R;
import com.priravio.cigarette.ShareData;
import com.priravio.cigarette.adapter.HistoryOrderItemAdapter;
import com.priravio.cigarette.data.CgtLmtMsg;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.HisOrder;
import com.priravio.cigarette.data.HisOrderMsg;
import com.priravio.cigarette.data.OrderDetailMsg;
import com.priravio.cigarette.data.OrderInfo;
import com.priravio.cigarette.data.PeriodorderCgtInfo;
import com.priravio.cigarette.data.ResultMsg;
import com.priravio.cigarette.data.SaveData;
import com.priravio.cigarette.data.ShopCartCgtListMsg;
import com.priravio.cigarette.data.ShopCartMsg;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.net.JsonHelper;
import com.priravio.cigarette.net.NewJsonHelper;
import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.PreManager;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * List screen that owns the history adapter and drives the re-order and favorite tasks. Its fields
 * carry data from one task callback to the next, so they are only touched on the UI thread, apart
 * from the background work in chuLiDataInfo and the favorite request.
 */
@SuppressLint("NewApi")
public class HisOrderActivity extends ListActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private static final String LOG_TAG = HisOrderActivity.class.getSimpleName();

	/**
	 * Dialog id for the re-login prompt, which any task shows when the server answers rtn_code
	 * "2020".
	 */
	private static final int DO_NOE_USER = 110;
	/**
	 * Dialog id for the generic notice, whose text is taken from validateStr each time it is
	 * shown.
	 */
	private static final int VALIDATE_ORDER_DIALOG_ID = 111;
	private HistoryOrderItemAdapter hisOrderadapter;
	private List<HisOrder> hisOrderList;
	private List<OrderInfo> orderInfoList;
	/**
	 * The row chosen by the last click or long click; the context menu actions and oneKeyOrder
	 * read it, so it must be set before the menu opens.
	 */
	private HisOrder hisOrder;
	/**
	 * Progress dialog shared by the re-order chain. Later steps call setMessage, isShowing and
	 * dismiss on it, so it has to be created first by oneKeyOrder.
	 */
	private ProgressDialog pd;
	int mainState;
	ShareData sharedata;
	private AlertDialog alertDialog;
	private List<ShopCartCgtListMsg> shopCartList;
	/**
	 * Cart lines to upload. They are rebuilt from the cached or server cart and then merged with
	 * the history order lines by addToList.
	 */
	private List<ShopCartCgtListMsg> addToShopCartList;
	private List<PeriodorderCgtInfo> PeriodorderList;

	private Activity activity;

	/**
	 * When true, leaving the screen through onUserLeaveHint broadcasts "home.key.down" and
	 * finishes. It is cleared before this screen deliberately starts another one, and set again in
	 * onRestart.
	 */
	private boolean isHomeKeyDown = true;
	/**
	 * Set by the first tab click and never cleared in this class, so every later tab click is
	 * ignored while the activity lives.
	 */
	private boolean chickOrderBtu = false;
	// 当前烟品的限量
	private int xianLang = -1;
	/**
	 * Message for the VALIDATE_ORDER_DIALOG_ID dialog. It must be assigned before showDialog,
	 * because onPrepareDialog copies it into the reused dialog.
	 */
	private String validateStr = "";

	/**
	 * On platform versions before Ice Cream Sandwich, the window type is changed to TYPE_KEYGUARD
	 * before the window attaches; on later versions only the super call runs.
	 */
	@Override
	public void onAttachedToWindow() {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}

	/**
	 * Back unregisters the receiver and then checks the stored main state: 1 just finishes, while
	 * any other value opens MainActivity with LoginActivity.passMsg, finishes and stores 1. Home
	 * broadcasts "home.key.down" and finishes. Every key is still passed to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The receiver is removed here because finish() follows, and onReceive would otherwise
			// unregister it a second time. Unregistering a receiver that is not registered throws
			// IllegalArgumentException.
			unregisterReceiver(homeKeyDown);
			mainState = sharedata.getMain();
			if (mainState == 1) {
				finish();
			} else {
				MainActivity.invokeWithPaem(activity,
						LoginActivity.passMsg);
				finish();
				sharedata.saveMain(1);
			}
		}

		if (KeyEvent.KEYCODE_HOME == keyCode) {
			Intent intent = new Intent();
			intent.setAction("home.key.down");
			sendBroadcast(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Restores the home-leave behaviour that onItemClick and onItemLongClick turned off before
	 * opening the order detail screen.
	 */
	@Override
	protected void onRestart() {
		isHomeKeyDown = true;
		super.onRestart();
	}

	/**
	 * Wires up the tab buttons, the list and its context menu, and registers the "home.key.down"
	 * receiver. It then fills the list from the cache or starts orderList.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_list_activity);
		sharedata = new ShareData(HisOrderActivity.this);
		activity = this;

		IntentFilter filterHomeKeyDown = new IntentFilter();
		filterHomeKeyDown.addAction("home.key.down");
		// 设置优先级为最高
		filterHomeKeyDown.setPriority(Integer.MAX_VALUE);
		// The receiver stays registered until one of the leave paths unregisters it. Each path
		// does this exactly once before finish.
		registerReceiver(homeKeyDown, filterHomeKeyDown);

		PeriodorderList = new ArrayList<PeriodorderCgtInfo>();
		hisOrderList = new ArrayList<HisOrder>();
		addToShopCartList = new ArrayList<ShopCartCgtListMsg>();
		shopCartList = new ArrayList<ShopCartCgtListMsg>();
		hisOrderadapter = new HistoryOrderItemAdapter(activity, hisOrderList);
		orderInfoList = new ArrayList<OrderInfo>();
		findViewById(R.id.btnList).setOnClickListener(this);
		findViewById(R.id.btnShopCart).setOnClickListener(this);
		findViewById(R.id.btnFavorite).setOnClickListener(this);
		findViewById(R.id.btnCurOrd).setOnClickListener(this);
		findViewById(R.id.rlOrderTop).setVisibility(View.VISIBLE);
		findViewById(R.id.btnOrders).setBackgroundResource(
				R.drawable.tab_history_press);
		getListView().setAdapter(hisOrderadapter);
		getListView().setOnItemClickListener(this);
		getListView().setOnItemLongClickListener(this);
		registerForContextMenu(getListView());

		findViewById(R.id.llOrderTop).setVisibility(View.GONE);
		// A null cache means no fetch has run yet, so orderList is started. An empty cache means
		// the last fetch found nothing, so only the "no records" toast is shown and the server is
		// not asked again.
		if (SaveData.list_hiss != null) {
			if (SaveData.list_hiss.size() > 0) {
				hisOrderList.addAll(SaveData.list_hiss);
			} else {
				hisOrderList.clear();
				Toast.makeText(activity, "获取成功，但无记录", Toast.LENGTH_SHORT)
						.show();
			}
			hisOrderadapter.notifyDataSetChanged();
		} else {
			orderList();
		}
	}

	/**
	 * Every branch clears isHomeKeyDown, so onUserLeaveHint does not broadcast while the next
	 * screen starts. It then unregisters the receiver, opens the chosen screen and finishes this
	 * one.
	 */
	@Override
	public void onClick(View v) {
		if (!chickOrderBtu) {
			chickOrderBtu = true;
			switch (v.getId()) {
			case R.id.btnList:
				isHomeKeyDown = false;
				unregisterReceiver(homeKeyDown);
				CigaretteListActivity.invoke(activity);
				finish();
				break;
			case R.id.btnFavorite:
				isHomeKeyDown = false;
				unregisterReceiver(homeKeyDown);
				FavoriteActivity.invoke(activity);
				finish();
				break;
			case R.id.btnShopCart:
				isHomeKeyDown = false;
				unregisterReceiver(homeKeyDown);
				OrderActivity.invoke(activity);
				finish();
				break;

			case R.id.btnCurOrd:
				isHomeKeyDown = false;
				unregisterReceiver(homeKeyDown);
				PeriodorderActivity.invoke(activity);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The dialogs are created once and then reused, so the title and text are set again here
	 * before each showing. Without this, the generic notice would keep the first validateStr it
	 * was built with.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		AlertDialog alertDialog;
		switch (id) {
		case DO_NOE_USER:
			alertDialog = (AlertDialog) dialog;
			alertDialog.setTitle("系统提示");
			alertDialog.setMessage("您的身份已失效，请重新登录!");
			break;
		case VALIDATE_ORDER_DIALOG_ID:
			alertDialog = (AlertDialog) dialog;
			alertDialog.setTitle("提示");
			alertDialog.setMessage(validateStr);
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Builds the two dialogs on their first showing and keeps the latest one in the alertDialog
	 * field. Confirming the re-login dialog opens LoginActivity with an empty string and finishes
	 * this screen.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog alertDialog;
		switch (id) {
		case DO_NOE_USER:
			AlertDialog.Builder dialog = new AlertDialog.Builder(HisOrderActivity.this);
			dialog.setTitle("系统提示");
			dialog.setMessage("您的身份已失效，请重新登录!");
			dialog.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(DO_NOE_USER);
							LoginActivity.invoke(activity, "");
							finish();
							return;
						}
					});
			this.alertDialog = dialog.create();
			alertDialog = this.alertDialog;
			break;
		case VALIDATE_ORDER_DIALOG_ID:
			AlertDialog.Builder dialog5 = new AlertDialog.Builder(HisOrderActivity.this);
			dialog5.setTitle("提示");
			dialog5.setMessage(validateStr);
			dialog5.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(VALIDATE_ORDER_DIALOG_ID);
						}
					});
			this.alertDialog = dialog5.create();
			alertDialog = this.alertDialog;
			break;
		default:
			alertDialog = super.onCreateDialog(id);
			break;
		}
		return alertDialog;
	}

	/**
	 * Downloads the order history, from the fixed start value "20000101" up to the stored date,
	 * and stores it newest-last reversed. This task has its own local progress dialog, so the
	 * shared field pd is not touched.
	 */
	private void orderList() {
		AsyncTask<Void, Void, HisOrderMsg> orderList = new AsyncTask<Void, Void, HisOrderMsg>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(activity);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the progress dialog cancels the task. A cancelled AsyncTask
						// skips onPostExecute, so the list stays empty.
						cancel(true);
					}
				});
				pd.setMessage(activity.getString(R.string.history_order_msg));
				pd.show();
				// The list is cleared before the request, so stale rows are not shown while the
				// new data loads.
				hisOrderList.clear();
				hisOrderadapter.notifyDataSetChanged();
				super.onPreExecute();
			}

			@Override
			protected HisOrderMsg doInBackground(Void... params) {
				HisOrderMsg hisOrderMsg = null;
				// With no stored date no request is made, and the null result ends in the
				// network-error toast. A null reply is retried exactly once.
				String str = PreManager.instance().getLandsysDate(activity);
				if (str != null) {
					hisOrderMsg = NewJsonHelper.instance().historyOrder(activity,
							"20000101", str);
					if (hisOrderMsg == null) {
						hisOrderMsg = NewJsonHelper.instance().historyOrder(activity,
								"20000101", str);
					}
				}

				return hisOrderMsg;
			}

			@Override
			protected void onPostExecute(HisOrderMsg result) {
				pd.dismiss();
				if (result != null) {
					// rtn_code "2020" opens the re-login dialog. "1000" logs error 1300 and shows
					// two toasts. "0000" fills and caches the list. "4001" caches an empty list.
					// Any other code logs 1302 and shows rtn_msg in the notice dialog.
					if (result.rtn_code != null
							&& "2020".equals(result.rtn_code)) {
						showDialog(DO_NOE_USER);
					} else if ("1000".equals(result.rtn_code)) {
						CommonUtils.loadErr(activity, "1300", "1300,获取历史订单列表失败，浪潮接口无响应");
						Toast.makeText(activity,
								result.rtn_msg + getString(R.string.contact_number),
								Toast.LENGTH_SHORT).show();
						Toast.makeText(activity, "获取成功，但无记录",
								Toast.LENGTH_SHORT).show();
					} else if (result.rtn_code != null
							&& result.rtn_code.equals("0000")) {
						List<HisOrder> list_hiss = new ArrayList<HisOrder>();
						// The items are copied in reverse order. With size 3, i=0 copies index 2
						// and i=2 copies index 0, so the last item from the server ends up first.
						for (int i = 0, size = result.list_hiss.size(); i < size; i++) {
							HisOrder hisOrder = new HisOrder();
							hisOrder.co_num = result.list_hiss
									.get(size - 1 - i).co_num;
							hisOrder.order_date = result.list_hiss.get(
									size - 1 - i).order_date;
							hisOrder.pmt_status = result.list_hiss.get(
									size - 1 - i).pmt_status;
							hisOrder.order_ord_qty = result.list_hiss.get(
									size - 1 - i).order_ord_qty;
							hisOrder.ord_qty_sum = result.list_hiss.get(
									size - 1 - i).ord_qty_sum;
							hisOrder.vfy_qty_sum = result.list_hiss.get(
									size - 1 - i).vfy_qty_sum;
							hisOrder.ord_amt_sum = result.list_hiss.get(
									size - 1 - i).ord_amt_sum;
							hisOrder.note = result.list_hiss.get(
									size - 1 - i).note;
							hisOrder.type = result.list_hiss.get(
									size - 1 - i).type;
							list_hiss.add(hisOrder);
						}
						// Caching the copies lets onCreate skip the request the next time this
						// screen opens.
						SaveData.list_hiss = list_hiss;
						hisOrderList.addAll(list_hiss);
						hisOrderadapter.notifyDataSetChanged();
					} else if (result.rtn_code != null
							&& result.rtn_code.equals("4001")) {
						// An empty, non-null cache makes the next onCreate show the "no records"
						// toast instead of asking again.
						List<HisOrder> list_hiss = new ArrayList<HisOrder>();
						list_hiss.clear();
						SaveData.list_hiss = list_hiss;
						hisOrderList.clear();
						hisOrderadapter.notifyDataSetChanged();
						Toast.makeText(activity, "获取成功，但无记录",
								Toast.LENGTH_SHORT).show();
					} else {
						CommonUtils.loadErr(activity, "1302", "1302,历史订单列表同步失败,浪潮服务接口返回信息："
								+ result.rtn_code + result.rtn_msg);
						validateStr = result.rtn_msg;
						showDialog(VALIDATE_ORDER_DIALOG_ID);

					}
				} else {
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);

			}

		};
		orderList.execute();

	}

	/*********************************** one key, favorites ***************************************/

	// 一键下单和添加收藏
	private void oneKeyOrder(final int id) {
		AsyncTask<Void, Void, OrderDetailMsg> detailFavorite = new AsyncTask<Void, Void, OrderDetailMsg>() {

			@Override
			protected void onPreExecute() {
				// This assigns the shared field, not a local one. For a re-order the dialog stays
				// open through getPeriodorderTask, the cart steps and addCgtToShopCart, which
				// dismisses it at the end.
				pd = new ProgressDialog(activity);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
				pd.setMessage("获取订单信息...");
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected OrderDetailMsg doInBackground(Void... params) {
				OrderDetailMsg orderDetailMsg = NewJsonHelper.instance()
						.historyOrderDetail(activity, hisOrder.co_num);
				if (orderDetailMsg == null) {
					orderDetailMsg = NewJsonHelper.instance()
							.historyOrderDetail(activity, hisOrder.co_num);
				}
				return orderDetailMsg;
			}

			@Override
			protected void onPostExecute(OrderDetailMsg result) {
				if (result != null) {
					if (result.rtn_code != null
							&& "2020".equals(result.rtn_code)) {
						pd.dismiss();
						showDialog(DO_NOE_USER);
					} else if (result.rtn_code != null
							&& "1000".equals(result.rtn_code)) {
						pd.dismiss();
						validateStr = "";
						validateStr = "获取订单信息失败";
						showDialog(VALIDATE_ORDER_DIALOG_ID);
					} else if (result.rtn_code != null
							&& result.rtn_code.equals("0000")) {
						orderInfoList.clear();
						orderInfoList.addAll(result.order_cgts);
						// For a re-order, pd is left showing on purpose; only the favorite path
						// dismisses it here, before addFavorite opens its own dialog.
						if (id == 0) {
							getPeriodorderTask();
						} else if (id == 1) {
							pd.dismiss();
							addFavorite();
						}
					} else {
						pd.dismiss();
						validateStr = "";
						validateStr = result.rtn_msg;
						showDialog(VALIDATE_ORDER_DIALOG_ID);
					}
				} else {
					pd.dismiss();
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}

		};

		detailFavorite.execute();
	}

	/**
	 * 获取本地订单列表
	 */
	private void getPeriodorderTask() {
		AsyncTask<Void, Void, List<PeriodorderCgtInfo>> shopCartTask = new AsyncTask<Void, Void, List<PeriodorderCgtInfo>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<PeriodorderCgtInfo> doInBackground(Void... params) {
				return DBAdapter.getInstance(activity)
						.getAllPeriodorderCgtInfo(activity);
			}

			@Override
			protected void onPostExecute(List<PeriodorderCgtInfo> result) {
				// A null result from the database leaves PeriodorderList empty, so perNum in
				// addToList becomes 0 for every product.
				PeriodorderList.clear();
				if (result != null) {
					if (result.size() > 0) {
						PeriodorderList.addAll(result);
					} else {
						PeriodorderList.clear();
					}
				}

				if (SaveData.get_order_list != null) {
					shopCartList.clear();
					shopCartList.addAll(SaveData.get_order_list);
					// The cached cart items are kept so they can be sent back together with the
					// order items after the server cart is cleared. Copies of them are merged, so
					// the cache keeps the cart as it was for another try.
					addToShopCartList.clear();
					for (ShopCartCgtListMsg cached : SaveData.get_order_list) {
						ShopCartCgtListMsg copy = new ShopCartCgtListMsg();
						copy.cgtcart_cgt_code = cached.cgtcart_cgt_code;
						copy.cgtcart_cgt_name = cached.cgtcart_cgt_name;
						copy.cgtcart_req_qty = cached.cgtcart_req_qty;
						copy.cgtcart_ord_qty = cached.cgtcart_ord_qty;
						addToShopCartList.add(copy);
					}
					// A non-empty cached cart is deleted on the server by code, and deleteShopCart
					// continues with chuLiData when that succeeds. An empty cache skips the
					// delete.
					if (SaveData.get_order_list.size() > 0) {
						ArrayList<String> code = new ArrayList<String>();
						code.clear();
						for (int i = 0; i < SaveData.get_order_list.size(); i++) {
							code.add(SaveData.get_order_list.get(i).cgtcart_cgt_code);
						}
						deleteShopCart(SaveData.get_order_list.size(), code);
					} else {
						chuLiData();
					}

				} else {
					getShopCartTask();
				}

				super.onPostExecute(result);
			}

		};

		shopCartTask.execute();
	}

	/**
	 * chuLiDataInfo may make network calls for limits, so it runs in doInBackground.
	 * addCgtToShopCart then starts from onPostExecute on the UI thread, after all lines are
	 * merged.
	 */
	private void chuLiData() {
		AsyncTask<Void, Void, String> shopCartTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected String doInBackground(Void... params) {
				chuLiDataInfo();
				return null;

			}

			@Override
			protected void onPostExecute(String result) {
				addCgtToShopCart();
				super.onPostExecute(result);
			}
		};
		shopCartTask.execute();
	}

	/**
	 * Works out a limit for each order line that has local product data, and skips lines without
	 * it. A positive D is used as the limit and a D of 0 gives 0. A null or negative D asks the
	 * server, retrying once on null, and uses qty_lmt on "0000" or 0 otherwise. Both D and qty_lmt
	 * must parse as integers, or parseInt throws.
	 */
	private void chuLiDataInfo() {
		for (int i = 0; i < orderInfoList.size(); i++) {
			xianLang = -1;
			CigaretteInfo cgtInfo = DBAdapter.getInstance(activity)
					.getCgtInfo(orderInfoList.get(i).order_cgt_code);
			if (cgtInfo != null) {
				if (cgtInfo.D != null && Integer.parseInt(cgtInfo.D) > 0) {
					xianLang = Integer.parseInt(cgtInfo.D);
				} else if (cgtInfo.D != null && Integer.parseInt(cgtInfo.D) == 0) {
					xianLang = 0;
				} else {
					CgtLmtMsg cgtLmtMsg = NewJsonHelper.instance().getLmt(
							activity, orderInfoList.get(i).order_cgt_code);
					if (cgtLmtMsg == null) {
						cgtLmtMsg = NewJsonHelper.instance().getLmt(
								activity, orderInfoList.get(i).order_cgt_code);
					}
					if (cgtLmtMsg != null && cgtLmtMsg.rtn_code != null
							&& "0000".equals(cgtLmtMsg.rtn_code)) {
						xianLang = Integer.parseInt(cgtLmtMsg.qty_lmt);
					} else {
						xianLang = 0;
					}
				}
				OrderInfo orderInfo = orderInfoList.get(i);
				validateOrderList(orderInfo);
			}
		}
	}

	/**
	 * 验证订单中的是否超出限量
	 * 
	 * @param orderInfo
	 */
	private void validateOrderList(OrderInfo orderInfo) {
		// 可以下单
		if (xianLang > 0) {
			addToList(orderInfo);
		}
		else if (xianLang != 0) {
		}

	}

	/**
	 * 添加到购物车列表
	 * 
	 * @param orderInfo
	 */
	private void addToList(OrderInfo orderInfo) {
		int perNum = 0;
		// Only the first period-order line with the same code counts; later duplicates are
		// ignored.
		for (int i = 0; i < PeriodorderList.size(); i++) {
			if (orderInfo.order_cgt_code
					.equals(PeriodorderList.get(i).order_cgt_code)) {
				perNum = Integer
						.parseInt(PeriodorderList.get(i).order_ord_qty);
				break;
			}
		}

		boolean ff = false;
		for (int i = 0; i < addToShopCartList.size(); i++) {
			if (orderInfo.order_cgt_code
					.equals(addToShopCartList.get(i).cgtcart_cgt_code)) {
				int orderNum = Integer
						.parseInt(addToShopCartList.get(i).cgtcart_ord_qty);
				// Example: xianLang 10, perNum 3, order 4, cart 2. Since 7 >= 6, the cart quantity
				// becomes 4 + 2 = 6. If the order were 6, the check 7 >= 8 fails and the
				// quantity is set to 7.
				if (xianLang - perNum >= Integer
						.parseInt(orderInfo.order_ord_qty) + orderNum) {

					addToShopCartList.get(i).cgtcart_ord_qty =
							(Integer.parseInt(orderInfo.order_ord_qty)
									+ orderNum) + "";
				} else {
					addToShopCartList.get(i).cgtcart_ord_qty =
							(xianLang - perNum) + "";
				}
				ff = true;
				break;
			}
		}
		if (!ff) {
			ShopCartCgtListMsg shopCartCgtListMsg = new ShopCartCgtListMsg();
			shopCartCgtListMsg.cgtcart_cgt_code = orderInfo.order_cgt_code;
			shopCartCgtListMsg.cgtcart_cgt_name = orderInfo.order_cgt_name;
			// The requested quantity is copied unchanged. Only the order quantity is capped by the
			// limit.
			shopCartCgtListMsg.cgtcart_req_qty = orderInfo.order_req_qty;
			if (xianLang - perNum >= Integer.parseInt(orderInfo.order_ord_qty)) {
				shopCartCgtListMsg.cgtcart_ord_qty = orderInfo.order_ord_qty;
			} else {
				shopCartCgtListMsg.cgtcart_ord_qty = (xianLang - perNum) + "";
			}
			addToShopCartList.add(shopCartCgtListMsg);
		}
	}

	/**
	 * 获取购物车信息
	 */
	private void getShopCartTask() {
		AsyncTask<Void, Void, ShopCartMsg> shopCartTask = new AsyncTask<Void, Void, ShopCartMsg>() {

			@Override
			protected void onPreExecute() {
				pd.setMessage("正在获取购物车信息");
				super.onPreExecute();
			}

			@Override
			protected ShopCartMsg doInBackground(Void... params) {
				try {
					ShopCartMsg cartMsg = NewJsonHelper.instance()
							.getShopCartInfo(activity);
					if (cartMsg == null) {
						cartMsg = NewJsonHelper.instance().getShopCartInfo(
								activity);
					}

					return cartMsg;
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
					return null;
				}

			}

			@Override
			protected void onPostExecute(ShopCartMsg result) {
				// Cleared first so the server cart becomes the base that addToList merges into. On
				// any failure the list stays empty.
				addToShopCartList.clear();
				if (result != null) {
					if (result.rtn_code != null
							&& "2020".equals(result.rtn_code)) {
						pd.dismiss();
						shopCartList.clear();
						showDialog(DO_NOE_USER);
					} else if ("1000".equals(result.rtn_code)) {
						// Error reports go out on a separate thread. They make a network call,
						// which Android does not allow on the main thread where onPostExecute
						// runs.
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								try {
									JsonHelper.instance().reportingErr(activity,
											"2009", "获取购物车");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						Thread thread = new Thread(runnable);
						thread.start();
						pd.dismiss();
						shopCartList.clear();
						validateStr = "";
						validateStr = "获取购物车信息失败";
						showDialog(VALIDATE_ORDER_DIALOG_ID);
					} else if (result.rtn_code != null
							&& result.rtn_code.equals("0000")) {
						if (result.ShopCartCgt_list.size() >= 0) {
							shopCartList.clear();
							shopCartList.addAll(result.ShopCartCgt_list);
							// The server cart is copied into both lists: shopCartList supplies the
							// codes to delete, and addToShopCartList holds the lines to send back
							// after merging.
							addToShopCartList.addAll(result.ShopCartCgt_list);
							// A non-empty cart is cleared on the server before uploading, and the
							// chain goes on to chuLiData from deleteShopCart. An empty cart goes
							// straight to chuLiData.
							if (shopCartList.size() > 0) {

								ArrayList<String> code = new ArrayList<String>();
								code.clear();
								for (int i = 0; i < shopCartList.size(); i++) {
									code.add(shopCartList.get(i).cgtcart_cgt_code);
								}
								deleteShopCart(shopCartList.size(), code);
							} else {
								chuLiData();
							}
						} else {
							pd.dismiss();
							validateStr = "";
							validateStr = result.rtn_msg;
							showDialog(VALIDATE_ORDER_DIALOG_ID);
						}
					} else {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								try {
									JsonHelper.instance().reportingErr(activity,
											"2009", result.rtn_code
											+ result.rtn_msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						Thread thread = new Thread(runnable);
						thread.start();
						pd.dismiss();
						validateStr = "";
						validateStr = result.rtn_msg;
						showDialog(VALIDATE_ORDER_DIALOG_ID);
					}
				} else {
					pd.dismiss();
					shopCartList.clear();
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		};

		shopCartTask.execute();
	}

	/**
	 * 清空购物车列表
	 */
	private void deleteShopCart(final int num,
			final ArrayList<String> cgt_code) {
		AsyncTask<Void, Void, ResultMsg> deleteShopCart = new AsyncTask<Void, Void, ResultMsg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg resultMsg = NewJsonHelper.instance().deleteShopCart(
						activity, num, cgt_code);
				if (resultMsg == null) {
					resultMsg = NewJsonHelper.instance().deleteShopCart(
							activity, num, cgt_code);
				}
				return resultMsg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				if (result != null) {
					if (result.rtn_code != null
							&& "2020".equals(result.rtn_code)) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						showDialog(DO_NOE_USER);
					} else if (result.rtn_code != null
							&& "1000".equals(result.rtn_code)) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								try {
									JsonHelper.instance().reportingErr(activity,
											"3001", "清空购物车失败");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						Thread thread = new Thread(runnable);
						thread.start();
						validateStr = "";
						validateStr = "获取购物车信息失败";
						showDialog(VALIDATE_ORDER_DIALOG_ID);
					} else if (result.rtn_code != null
							&& result.rtn_code.equals("0000")) {
						chuLiData();
					} else {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								try {
									JsonHelper.instance().reportingErr(activity,
											"3001", result.rtn_code
											+ result.rtn_msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						Thread thread = new Thread(runnable);
						thread.start();
						validateStr = "";
						validateStr = "获取购物车信息失败";
						showDialog(VALIDATE_ORDER_DIALOG_ID);
					}
				} else {
					if (pd.isShowing()) {
						pd.dismiss();
					}
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}

		};

		deleteShopCart.execute();

	}

	/**
	 * 加入购物车
	 */
	private void addCgtToShopCart() {
		AsyncTask<Void, Void, ResultMsg> addCgtToShopCart = new AsyncTask<Void, Void, ResultMsg>() {
			@Override
			protected void onPreExecute() {
				pd.setMessage("正在添加烟品到购物车...");
				if (!pd.isShowing()) {
					pd.show();
				}
				super.onPreExecute();

			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg resultMsg;
				try {
					resultMsg = NewJsonHelper.instance().addCgtToShopCart(activity,
							addToShopCartList);
					if (resultMsg == null) {
						resultMsg = NewJsonHelper.instance().addCgtToShopCart(
								activity, addToShopCartList);
					}
					return resultMsg;
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
					return null;
				}

			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				pd.dismiss();

				if (result != null) {
					if (result.rtn_code != null
							&& "2020".equals(result.rtn_code)) {
						showDialog(DO_NOE_USER);
					} else if ("1000".equals(result.rtn_code)) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								try {
									JsonHelper.instance().reportingErr(activity,
											"3002", "添加烟品到购物车中失败");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						Thread thread = new Thread(runnable);
						thread.start();
						validateStr = "";
						validateStr = "添加烟品到购物车失败";
						showDialog(VALIDATE_ORDER_DIALOG_ID);
					} else if (result.rtn_code != null
							&& result.rtn_code.equals("0000")) {
						// On success the cached cart is dropped. The next re-order then reads the
						// cart from the server instead of the copy that was just uploaded.
						SaveData.get_order_list = null;
						validateStr = "";
						validateStr = "添加烟品到购物车成功";
						showDialog(VALIDATE_ORDER_DIALOG_ID);
					} else {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								try {
									JsonHelper.instance().reportingErr(activity,
											"3002", result.rtn_code
											+ result.rtn_msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						Thread thread = new Thread(runnable);
						thread.start();
						validateStr = "";
						validateStr = result.rtn_msg;
						showDialog(VALIDATE_ORDER_DIALOG_ID);
					}
				} else {
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		};

		addCgtToShopCart.execute();
	}

	/**
	 * 添加收藏
	 */
	private void addFavorite() {
		AsyncTask<Void, Void, ResultMsg> addFavorite = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(activity);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
				pd.setMessage(getString(R.string.favorite_add_msg));
				pd.show();
				super.onPreExecute();

			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				try {
					List<CigaretteInfo> list = new ArrayList<CigaretteInfo>();
					for (int i = 0, size = orderInfoList.size(); i < size; i++) {
						CigaretteInfo cigaretteInfo = new CigaretteInfo();
						cigaretteInfo.A = orderInfoList.get(i).order_cgt_name;
						cigaretteInfo.B = orderInfoList.get(i).order_cgt_code;
						list.add(cigaretteInfo);
					}
					ResultMsg msg = NewJsonHelper.instance().addFavorite(activity,
							orderInfoList.size() + "", list);
					if (msg == null) {
						msg = NewJsonHelper.instance().addFavorite(activity,
								orderInfoList.size() + "", list);
					}
					return msg;
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
					return null;
				}

			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				pd.dismiss();
				if (result != null) {
					if (result.rtn_code != null
							&& "2020".equals(result.rtn_code)) {
						showDialog(DO_NOE_USER);
					} else if ("1000".equals(result.rtn_code)) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								try {
									JsonHelper.instance().reportingErr(activity,
											"2001", "添加到收藏失败");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						Thread thread = new Thread(runnable);
						thread.start();
						Toast.makeText(
								activity,
								result.rtn_msg + getString(R.string.contact_number),
								Toast.LENGTH_SHORT).show();
					} else if (result.rtn_code != null
							&& result.rtn_code.equals("0000")) {
						validateStr = "";
						validateStr = "添加成功";
						// Clearing the favorites cache makes the favorites screen load fresh data,
						// which will include the items just added.
						SaveData.list_favs = null;
						showDialog(VALIDATE_ORDER_DIALOG_ID);
					} else {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								try {
									JsonHelper.instance().reportingErr(activity,
											"2001", result.rtn_code
											+ result.rtn_msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						Thread thread = new Thread(runnable);
						thread.start();
						validateStr = "";
						validateStr = result.rtn_msg;
						showDialog(VALIDATE_ORDER_DIALOG_ID);
					}
				} else {
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}

		};

		addFavorite.execute();

	}

	/*********************************** events listener ***************************************/

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.history_order_menu, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Every action works on hisOrder, which onItemLongClick set just before the menu opened.
	 * Selecting a one-key or favorite action starts the task chain for that order.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ic_menu_order_detail:
			OrderDetailActivity.invoke(activity, hisOrder);
			break;
		case R.id.ic_menu_one_key:
			oneKeyOrder(0);
			break;
		case R.id.ic_menu_to_per:
			oneKeyOrder(1);
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/*********************************** helper ***************************************/

	public static void invoke(Activity activity) {
		activity.startActivity(new Intent(activity, HisOrderActivity.class));
	}

	/**
	 * isHomeKeyDown is cleared so that opening the detail screen does not finish this one through
	 * onUserLeaveHint.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		isHomeKeyDown = false;
		hisOrder = null;
		hisOrder = hisOrderList.get(position);
		OrderDetailActivity.invoke(activity, hisOrder);
	}

	/**
	 * Returning false leaves the long press unconsumed, so the context menu registered in onCreate
	 * still opens, with hisOrder already set to this row.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		isHomeKeyDown = false;
		hisOrder = null;
		hisOrder = hisOrderList.get(position);
		return false;
	}

	/**
	 * When the user leaves by any means other than this screen's own navigation, the
	 * "home.key.down" broadcast is sent and this screen finishes. Other screens that receive the
	 * same action also close.
	 */
	@Override
	protected void onUserLeaveHint() {
		if (isHomeKeyDown) {
			Intent intent = new Intent();
			intent.setAction("home.key.down");
			sendBroadcast(intent);
			finish();
		}
		super.onUserLeaveHint();
	}

	/**
	 * Receiving the broadcast, including the one this activity sends itself, unregisters the
	 * receiver and finishes the activity.
	 */
	private BroadcastReceiver homeKeyDown = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterReceiver(homeKeyDown);
			finish();
		}
	};
}
