/*
 * Shows the lines of one past order and whether it is paid. onCreate reads the HisOrder passed by
 * invoke and binds an empty orderInfoList to OrderItemAdapter. It then starts two background tasks
 * keyed by the order's co_num. detailOrder fetches the lines through NewJsonHelper and appends
 * them to the shared list, while morePay asks JsonHelper for the payment state and writes it into
 * tvStatus. Failed replies are reported through JsonHelper.reportingErr on a separate thread and
 * shown as toasts, and code 2020 opens a dialog that leads to LoginActivity.
 */
package com.priravio.cigarette.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.LoginActivity;
import com.priravio.cigarette.R;
import com.priravio.cigarette.adapter.OrderItemAdapter;
import com.priravio.cigarette.data.HisOrder;
import com.priravio.cigarette.data.OrderDetailMsg;
import com.priravio.cigarette.data.OrderInfo;
import com.priravio.cigarette.data.QuerySurePay;
import com.priravio.cigarette.net.JsonHelper;
import com.priravio.cigarette.net.NewJsonHelper;
import com.priravio.cigarette.util.PreManager;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史订单详情
 *
 */
public class OrderDetailActivity extends ListActivity implements
		AbsListView.OnScrollListener {

	private final static String LOG_TAG = OrderDetailActivity.class
			.getSimpleName();
	/**
	 * Id of the managed dialog built in onCreateDialog and retitled in onPrepareDialog.
	 */
	private static final int DO_NOE_USER = 110;
	private Activity activity;
	private ListView listView;
	private HisOrder hisOrder;
	private List<OrderInfo> orderInfoList;
	private OrderItemAdapter orderDetailAdapter;
	private TextView tvCount;
	private AlertDialog alertDialog;
	/**
	 * Never changed, so every user-initiated leave broadcasts home.key.down and finishes this
	 * screen.
	 */
	private boolean isHomeKeyDown = true;
	private TextView tvStatus;
	
	@Override
	protected void onUserLeaveHint() {
		if (isHomeKeyDown) {
			Intent broadcastForOrder = new Intent();
			broadcastForOrder.setAction("home.key.down");
			sendBroadcast(broadcastForOrder);

			finish();
		}

		super.onUserLeaveHint();
	}

	@Override
	@SuppressLint("NewApi")
	public void onAttachedToWindow() {
		// Same pre-4.0 window-type change as on the cigarette detail page, so that Home reaches
		// onKeyDown.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			this.getWindow().setType(
					WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		if (KeyEvent.KEYCODE_HOME == keyCode) {
			Intent broadcastForOrder = new Intent();
			broadcastForOrder.setAction("home.key.down");
			sendBroadcast(broadcastForOrder);

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_list_activity);
		listView = getListView();
		activity = this;

		// The his_order extra is required: co_num is read at the end of onCreate and by both
		// background tasks.
		hisOrder = (HisOrder) getIntent().getSerializableExtra("his_order");
		orderInfoList = new ArrayList<OrderInfo>();
		// The adapter holds this same list object, so addAll in detailOrder followed by
		// notifyDataSetChanged is enough to refresh the rows.
		orderDetailAdapter = new OrderItemAdapter(activity, orderInfoList, null, true);
		listView.setAdapter(orderDetailAdapter);
		listView.setOnScrollListener(this);
		// Reuses new_list_activity: its bottom bar and search controls are hidden, and its top
		// area shows the order number and the status.
		findViewById(R.id.llBottom).setVisibility(View.GONE);
		
		detailOrder();
		findViewById(R.id.rlSearchTop).setVisibility(View.VISIBLE);
		tvCount = (TextView) findViewById(R.id.tvCount);
		tvStatus = (TextView) findViewById(R.id.tvStatusa);
		tvStatus.setVisibility(View.VISIBLE);
		findViewById(R.id.erCodeSearch).setVisibility(View.GONE);
		findViewById(R.id.btnSearch).setVisibility(View.GONE);
		findViewById(R.id.btnAll).setVisibility(View.GONE);
		// tvStatus is looked up before this call, since the task's result is written into it.
		morePay();
		tvCount.setTextSize(16);
		tvCount.setText("订单号:" + hisOrder.co_num);
	}

	/**
	 * Runs on every showDialog, including reuse of the cached dialog, and sets the title and
	 * message again.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DO_NOE_USER: {
			AlertDialog alertDialog = (AlertDialog) dialog;
			alertDialog.setTitle("系统提示");
			alertDialog.setMessage("您的身份已失效，请重新登录!");
		}
			break;
		}

		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Built once per id and then cached by the activity. The button closes the dialog, opens
	 * LoginActivity with an empty argument and finishes this screen.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DO_NOE_USER:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("系统提示");
			builder.setMessage("您的身份已失效，请重新登录!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface di, int i) {
							dismissDialog(DO_NOE_USER);
							LoginActivity.invoke(activity, "");
							finish();
						}
					});

			alertDialog = builder.create();
			dialog = alertDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * 获取订单详情
	 */
	private void detailOrder() {
		// Runs the detail request off the UI thread, with a cancellable progress dialog shown
		// meanwhile.
		AsyncTask<Void, Void, OrderDetailMsg> detailFavorite = new AsyncTask<Void, Void, OrderDetailMsg>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(activity);
				// Cancelling the progress dialog cancels the task; a cancelled AsyncTask skips
				// onPostExecute, so no toast or list update follows.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						cancel(true);
					}
				});
				pd.setMessage(activity
						.getString(R.string.history_order_detail_msg));
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected OrderDetailMsg doInBackground(Void... arg0) {
				OrderDetailMsg list = null;
				try {
					list = NewJsonHelper.instance().historyOrderDetail(
							activity, hisOrder.co_num);
					// A null first reply is retried once. A JsonParseException from either call
					// leaves null, which onPostExecute reports as a network error.
					if (list == null) {
						list = NewJsonHelper.instance().historyOrderDetail(
								activity, hisOrder.co_num);
					}

				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
				}

				return list;
			}

			@Override
			protected void onPostExecute(final OrderDetailMsg result) {
				// Dismissed before any branch, so every outcome below leaves no spinner.
				pd.dismiss();
				if (result != null) {
					// 2020 shows the DO_NOE_USER dialog; this check stands on its own, before the
					// 1000 / 0000 / other split.
					if (result.rtn_code != null
							&& "2020".equals(result.rtn_code)) {
						showDialog(DO_NOE_USER);
					}
					if (result.rtn_code != null
							&& "1000".equals(result.rtn_code)) {
						// reportingErr runs on a new thread so its network call stays off the UI
						// thread; its exceptions are only printed.
						Runnable runnable = new Runnable() {

							@Override
							public void run() {
								try {
									JsonHelper.instance().reportingErr(
											activity,
											"2007",
											"获取订单详情失败");
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						};
						Thread thread = new Thread(runnable);
						thread.start();

						Toast.makeText(activity, "获取信息失败", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (result.rtn_code != null
								&& result.rtn_code.equals("0000")) {
							// A 0000 reply without order_cgts leaves the list empty and shows no
							// message.
							if (result.order_cgts != null) {
								orderInfoList.addAll(result.order_cgts);
								orderDetailAdapter.notifyDataSetChanged();
							}
						} else {
							// Any other code, null included, is reported as code and message
							// joined into one string. For example, code 3001 with message busy
							// gives 3001busy. The toast shows rtn_msg followed by contact_number.
							Runnable runnable = new Runnable() {

								@Override
								public void run() {
									try {
										JsonHelper
												.instance()
												.reportingErr(
														activity,
														"2007",
														""
																+ result.rtn_code
																+ result.rtn_msg);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							Thread thread = new Thread(runnable);
							thread.start();
							Toast.makeText(activity,
									result.rtn_msg
											+ getString(R.string.contact_number),
									Toast.LENGTH_LONG).show();
						}
					}

				} else {
					// null here means no reply or a parse failure in doInBackground.
					Toast.makeText(activity,
							getString(R.string.network_error),
							Toast.LENGTH_LONG).show();

				}

				super.onPostExecute(result);
			}

		};
		detailFavorite.execute();
	}

	/**
	 * 调用该 Activity
	 *
	 * @param activity
	 */
	public static void invoke(Activity activity, HisOrder hisOrder) {
		Intent intent = new Intent(activity, OrderDetailActivity.class);
		intent.putExtra("his_order", hisOrder);
		activity.startActivity(intent);
	}

	/**
	 * Called on every scroll change; passes the visible row count to the adapter's four-argument
	 * loadImage with false.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (orderDetailAdapter != null) {
			orderDetailAdapter
					.loadImage(view, orderInfoList, visibleItemCount, false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only reaching the idle state triggers the three-argument loadImage; fling and touch
		// scroll do nothing here.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (orderDetailAdapter != null) {
				orderDetailAdapter.loadImage(view, orderInfoList, false);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}
	
	private void morePay(){
		// Builds the payment query from service code 013, this order's number as from_order_id,
		// and the account and company id stored in PreManager; the reply is read on the UI thread
		// in onPostExecute.
		new AsyncTask<Void, Void, QuerySurePay>(){
			@Override
			protected QuerySurePay doInBackground(Void... arg0) {		
				Map<String, String> param = new HashMap<String, String>();
				param.put("service_code", "013");
				param.put("key", "YOUR_SERVICE_KEY");
				param.put("version", "1.0.0");
				param.put("from_order_id", hisOrder.co_num);
				param.put("ref_id", PreManager.instance().getAccount(activity));
				param.put("company_id", PreManager.instance().getComId(activity));
				return JsonHelper.instance().morePay(activity, param);
			}
			
			@Override
			protected void onPostExecute(QuerySurePay result) {
				// Paid only when result_code is "0000", data is present and resp_code is "000000".
				// Every other response, or none, shows unpaid.
				if(result!=null&&"0000".equals(result.result_code)&&result.data!=null&&"000000".equals(result.data.getResp_code())){
					tvStatus.setText("已付款");
				}else{
					tvStatus.setText("未付款");
				}
			}
		}.execute();
	}

}
