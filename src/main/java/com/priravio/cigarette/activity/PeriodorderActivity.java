/*
 * Lists this period's order lines read from DBAdapter and lets the user change a line's quantity
 * or delete it. A tap on a row or its delete icon goes through PerioderCallBack. A quantity change
 * first makes sure the item's D is known, asking the server in getCgtLmt when it is empty, then
 * shows the quantity dialog, whose confirm runs validate. Both edits end in saveChange.
 * cigaretteInfo and order_list_item_count carry the chosen item and row from the click through the
 * dialogs to their handlers. The tab buttons, the back key and the home-key broadcast all finish
 * the activity after the homeKeyDown receiver is unregistered.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.LoginActivity;
import com.priravio.cigarette.MainActivity;
import com.priravio.cigarette.R;
import com.priravio.cigarette.ShareData;
import com.priravio.cigarette.adapter.PeriOrderItemAdapter;
import com.priravio.cigarette.data.CgtLmtMsg;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.PeriodorderCgtInfo;
import com.priravio.cigarette.data.SynchInfo;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.net.NewJsonHelper;
import com.priravio.cigarette.util.PerioderCallBack;
import com.priravio.cigarette.util.PreManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The current-period order from the local table. Quantity changes and deletions are saved there
 * and marked as an order change; OrderActivity submits them.
 */
public class PeriodorderActivity extends ListActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Dialog ids used by the managed showDialog, onCreateDialog and onPrepareDialog calls.
	 */
	private static final int ORDER_NUM_DIALOG_ID = 101;
	private static final int DELETE_ITEM_DIALOG_ID = 102;
	private static final int DO_NOE_USER = 104;

	private Activity activity;
	private List<PeriodorderCgtInfo> periodorderList;
	private PeriOrderItemAdapter periOrderAdapter;
	private PerioderCallBack callBack;
	private CigaretteInfo cigaretteInfo;
	/**
	 * etOrderNum and tvRule are created in onCreateDialog. showDialog always runs that before
	 * onPrepareDialog or a button click can use them.
	 */
	private EditText etOrderNum;
	private TextView tvRule;
	/**
	 * Holds the selected row index: onItemClick and deleteOrderDialog both store the position
	 * here, and validate and the delete confirm index periodorderList with it.
	 */
	private int order_list_item_count = 0;
	/**
	 * Holds the quantity first asked for before an over-limit correction and is saved as
	 * order_req_qty. With D of 10, entering 15 keeps requirement at 15 and suggests 10; confirming
	 * 10 then saves an ordered 10 and a requested 15.
	 */
	private int requirement = 0;
	/**
	 * Set when an entry exceeded the limit. It is cleared when the dialog is opened, on cancel and
	 * after a save, so a new entry starts a fresh request.
	 */
	private boolean has_over_cmt = false;
	/**
	 * True means leaving the screen counts as a home press. onClick clears it before its own
	 * navigation, and onRestart sets it again.
	 */
	private boolean isHomeKeyDown = true;
	/**
	 * Lets onClick act only once, because the receiver is unregistered there and unregistering it
	 * a second time would throw IllegalArgumentException.
	 */
	private boolean chickOrderBtu = false;
	int mainState;
	ShareData sharedata;

	@Override
	protected void onRestart() {
		isHomeKeyDown = true;
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_list_activity);
		sharedata = new ShareData(this);
		activity = this;

		IntentFilter filterHomeKeyDown = new IntentFilter();
		filterHomeKeyDown.addAction("home.key.down");
		// The same "home.key.down" action that onUserLeaveHint broadcasts is received here, so any
		// sender of it closes this screen.
		filterHomeKeyDown.setPriority(Integer.MAX_VALUE);
		registerReceiver(homeKeyDown, filterHomeKeyDown);

		periodorderList = new ArrayList<PeriodorderCgtInfo>();
		callBack = new PerioderCallBack() {

			@Override
			public void showOrderDialog(CigaretteInfo cgtInfo) {
				cigaretteInfo = cgtInfo;
				has_over_cmt = false;
				validateLmt();
			}

			@Override
			public void deleteOrderDialog(CigaretteInfo cgtInfo, int size) {
				cigaretteInfo = cgtInfo;
				order_list_item_count = size;
				showDialog(DELETE_ITEM_DIALOG_ID);
			}
		};
		// getView is overridden so the delete icon gets a listener for its current position on
		// every bind; rows are recycled, so an old listener would point at the wrong row.
		periOrderAdapter = new PeriOrderItemAdapter(activity, periodorderList, callBack, false) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.findViewById(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row position goes in as the size argument, which deleteOrderDialog
						// stores as the selected row that the delete confirm removes.
						callBack.deleteOrderDialog(DBAdapter.getInstance(activity).getCgtInfo(
								periodorderList.get(position).order_cgt_code), position);
					}
				});
				return view;
			}
		};
		getListView().setAdapter(periOrderAdapter);
		getListView().setOnItemClickListener(this);
		getListView().setOnScrollListener(this);
		findViewById(R.id.btnList).setOnClickListener(this);
		findViewById(R.id.btnFavorite).setOnClickListener(this);
		findViewById(R.id.btnShopCart).setOnClickListener(this);
		findViewById(R.id.btnOrders).setOnClickListener(this);
		findViewById(R.id.btnCurOrd).setBackgroundResource(R.drawable.tab_history_press);
		findViewById(R.id.tvOrdNum).setVisibility(View.VISIBLE);
		findViewById(R.id.tvNum).setVisibility(View.VISIBLE);
		getPeriodorderTask();
	}

	private void getPeriodorderTask() {
		new AsyncTask<Void, Void, List<PeriodorderCgtInfo>>() {
			@Override
			protected List<PeriodorderCgtInfo> doInBackground(Void... params) {
				// The database is read off the UI thread; the list is changed only in
				// onPostExecute.
				return DBAdapter.getInstance(activity).getAllPeriodorderCgtInfo(activity);
			}

			@Override
			protected void onPostExecute(List<PeriodorderCgtInfo> result) {
				if (result != null) {
					// Appends to the same list object the adapter was given, so refresh only has
					// to notify it.
					periodorderList.addAll(result);
				}
				if (periodorderList.size() == 0) {
					Toast.makeText(activity, "本期订单为空", Toast.LENGTH_SHORT).show();
				}
				refresh();
			}
		}.execute();
	}

	/** 刷新列表和订单号、总条数 */
	private void refresh() {
		// Sums the stored quantities: rows "5" and "10" show "共2种，15条". A non-numeric stored
		// quantity would make parseInt throw here.
		int qty = 0;
		for (PeriodorderCgtInfo info : periodorderList) {
			qty += Integer.parseInt(info.order_ord_qty);
		}
		((TextView) findViewById(R.id.tvOrdNum)).setText("本期订单号：" + PreManager.instance().getCoNum(activity));
		((TextView) findViewById(R.id.tvNum)).setText("共" + periodorderList.size() + "种，" + qty + "条");
		periOrderAdapter.notifyDataSetChanged();
	}

	/** 本期订单改动只存本地，等购物车提交 */
	private void saveChange() {
		// The whole list is passed on every edit, so both a changed quantity and a removed row are
		// saved the same way.
		DBAdapter.getInstance(activity).savePeriodorderCgtInfo(activity, periodorderList);
		PreManager.instance().saveOrderChange(activity, true);
		// Refreshing after the save keeps the header totals in step with what was just stored.
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		order_list_item_count = position;
		callBack.showOrderDialog(DBAdapter.getInstance(activity).getCgtInfo(periodorderList.get(position).order_cgt_code));
	}

	private void validateLmt() {
		// A non-empty D is reused without a network call; only an empty or null D triggers
		// getCgtLmt.
		if (cigaretteInfo.D != null && cigaretteInfo.D.length() > 0) {
			showDialog(ORDER_NUM_DIALOG_ID);
		} else {
			getCgtLmt();
		}
	}

	private void getCgtLmt() {
		new AsyncTask<Void, Void, CgtLmtMsg>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(activity);
				pd.setCancelable(false);
				pd.setMessage(getString(R.string.cgt_lmt_msg));
				pd.show();
			}

			@Override
			protected CgtLmtMsg doInBackground(Void... params) {
				CgtLmtMsg result = NewJsonHelper.instance().getLmt(activity, cigaretteInfo.B);
				// Retries once when the first call returns null, then gives up with the
				// network-error toast.
				if (result == null) {
					result = NewJsonHelper.instance().getLmt(activity, cigaretteInfo.B);
				}
				return result;
			}

			@Override
			protected void onPostExecute(CgtLmtMsg result) {
				pd.dismiss();
				if (result == null) {
					Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
				} else if ("2020".equals(result.rtn_code)) {
					// "2020" leads to the re-login dialog instead of the quantity dialog.
					showDialog(DO_NOE_USER);
				} else if ("0000".equals(result.rtn_code)) {
					// A missing qty_lmt is stored as "0", so validate will only accept 0 and will
					// suggest 0 for any larger entry.
					cigaretteInfo.D = result.qty_lmt == null ? "0" : result.qty_lmt;
					showDialog(ORDER_NUM_DIALOG_ID);
				} else {
					Toast.makeText(activity, result.rtn_msg + getString(R.string.contact_number), Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	private String ruleText() {
		// Shows what the selected row already has ordered, and adds the limit only when
		// getIsShowCustlmt returns "1".
		String ordered = periodorderList.get(order_list_item_count).order_ord_qty;
		if ("1".equals(PreManager.instance().getIsShowCustlmt(activity)))
			return "1、已订购" + ordered + "条\n2、限量为" + cigaretteInfo.D;
		return "已订购" + ordered + "条";
	}

	/** 按购物车里本期订单的规则验证：不超过限量D，需多条验证的烟品为倍数 */
	protected void validate() {
		// An empty entry only warns; the dialog is kept open for another try.
		if (etOrderNum.getText().length() == 0) {
			Toast.makeText(activity, R.string.input_order_num, Toast.LENGTH_LONG).show();
			return;
		}
		int orderNum = Integer.parseInt(etOrderNum.getText().toString());
		if (!has_over_cmt)
			requirement = orderNum;
		int lmt = Integer.parseInt(cigaretteInfo.D);
		SynchInfo synchInfo = PreManager.instance().getSynchInfo(activity);
		int multiNum = 1;
		if (synchInfo != null && "1".equals(synchInfo.is_cgt_qty_mulit) && "1".equals(cigaretteInfo.I))
			multiNum = Integer.parseInt(synchInfo.cgt_qty_multi);
		if (lmt >= orderNum) {
			if (orderNum % multiNum != 0) {
				Toast.makeText(activity, getString(R.string.input_multi_hint, multiNum + ""), Toast.LENGTH_LONG).show();
				// Rounds up to the next multiple. With multiNum 5 and D 20, entering 12 suggests
				// 15; entering 18 rounds to 20, which is not below 20, so the field is set to "0".
				int num1 = (orderNum / multiNum + 1) * multiNum;
				etOrderNum.setText(num1 < lmt ? num1 + "" : "0");
				return;
			}
			// The dialog has to be dismissed here explicitly, since the confirm click itself does
			// not close it.
			dismissDialog(ORDER_NUM_DIALOG_ID);
			PeriodorderCgtInfo info = periodorderList.get(order_list_item_count);
			info.order_ord_qty = orderNum + "";
			info.order_req_qty = requirement + "";
			has_over_cmt = false;
			saveChange();
		} else {
			// Over the limit, the field is given the largest multiple not above it, e.g. D 23 with
			// multiNum 5 suggests 20, and the dialog stays open.
			has_over_cmt = true;
			requirement = orderNum;
			tvRule.setText("1、已订购" + periodorderList.get(order_list_item_count).order_ord_qty + "条\n2、烟品限量为" + lmt
					+ "\n3、当前还可以订购0-" + lmt + "条");
			etOrderNum.setText(lmt / multiNum * multiNum + "");
			Toast.makeText(activity, R.string.input_order_num_out, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case ORDER_NUM_DIALOG_ID:
			// onCreateDialog runs only once per id, so the input, rule text and title are reset
			// here each time the dialog is shown for the newly chosen item.
			etOrderNum.setText("");
			tvRule.setText(ruleText());
			dialog.setTitle(cigaretteInfo.A + "—订购数量");
			break;
		case DELETE_ITEM_DIALOG_ID:
			((AlertDialog) dialog).setMessage(getString(R.string.dialog_delete_order_msg, cigaretteInfo.A));
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DO_NOE_USER:
			builder.setTitle("系统提示");
			builder.setMessage("您的身份已失效，请重新登录!");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(DO_NOE_USER);
					// Opens login with an empty argument and closes this screen.
					LoginActivity.invoke(activity, "");
					finish();
				}
			});
			return builder.create();
		case ORDER_NUM_DIALOG_ID:
			View llOrder = getLayoutInflater().inflate(R.layout.order_dialog_layout, null, false);
			etOrderNum = (EditText) llOrder.findViewById(R.id.etOrderNum);
			tvRule = (TextView) llOrder.findViewById(R.id.tvRule);
			builder.setView(llOrder);
			builder.setTitle(cigaretteInfo.A + "—订购数量");
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					validate();
				}
			});
			builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					has_over_cmt = false;
					dialog.dismiss();
				}
			});
			Dialog dialog = builder.create();
			// 替换按钮Handler,验证不通过时对话框不关闭
			try {
				// Swaps AlertDialog's private mAlert.mHandler for
				// CigaretteListActivity.ButtonHandler. If those fields are missing, the exception
				// is swallowed and the standard handler stays, which closes the dialog on any
				// button press.
				Field field = dialog.getClass().getDeclaredField("mAlert");
				field.setAccessible(true);
				Object obj = field.get(dialog);
				field = obj.getClass().getDeclaredField("mHandler");
				field.setAccessible(true);
				field.set(obj, new CigaretteListActivity.ButtonHandler(dialog));
			} catch (Exception e) {
			}
			return dialog;
		case DELETE_ITEM_DIALOG_ID:
			builder.setTitle("温馨提示");
			builder.setMessage(getString(R.string.dialog_delete_order_msg, cigaretteInfo.A));
			builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removes the row stored as selected, then saves and refreshes like a quantity
					// change.
					periodorderList.remove(order_list_item_count);
					saveChange();
				}
			});
			builder.setNegativeButton(R.string.btn_no, null);
			return builder.create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onClick(View v) {
		if (chickOrderBtu)
			return;
		chickOrderBtu = true;
		isHomeKeyDown = false;
		// Unregistering before navigating keeps the receiver from outliving this activity once it
		// finishes.
		unregisterReceiver(homeKeyDown);
		switch (v.getId()) {
		case R.id.btnList:
			CigaretteListActivity.invoke(activity);
			break;
		case R.id.btnFavorite:
			FavoriteActivity.invoke(activity);
			break;
		case R.id.btnShopCart:
			OrderActivity.invoke(activity);
			break;
		case R.id.btnOrders:
			HisOrderActivity.invoke(activity);
			break;
		}
		finish();
	}

	public static void invoke(Activity activity) {
		activity.startActivity(new Intent(activity, PeriodorderActivity.class));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Image loading is delegated to the adapter for the visible rows while scrolling, and
		// again once scrolling stops.
		periOrderAdapter.loadImage(view, periodorderList, visibleItemCount, false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			periOrderAdapter.loadImage(view, periodorderList, false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving by back unregisters the receiver first. It then either just finishes when
			// the saved main state is 1, or opens MainActivity with LoginActivity.passMsg and
			// saves 1 so that later back presses only finish.
			unregisterReceiver(homeKeyDown);
			mainState = sharedata.getMain();
			if (mainState == 1) {
				finish();
			} else {
				MainActivity.invokeWithPaem(activity, LoginActivity.passMsg);
				finish();
				sharedata.saveMain(1);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onUserLeaveHint() {
		// Called when the user leaves by their own action. The broadcast also reaches this
		// activity's own receiver, which unregisters it, and it is skipped when isHomeKeyDown was
		// cleared by in-app navigation.
		if (isHomeKeyDown) {
			Intent intent = new Intent();
			intent.setAction("home.key.down");
			sendBroadcast(intent);
			finish();
		}
		super.onUserLeaveHint();
	}

	private BroadcastReceiver homeKeyDown = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterReceiver(homeKeyDown);
			finish();
		}
	};
}
