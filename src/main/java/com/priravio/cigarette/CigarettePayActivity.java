/*
 * Shows one cigarette order (number, quantity, total, type) and its payment state, using a
 * CigaretteContent passed in the launching Intent under "cc". onCreate binds the views, picks
 * which sections show through setView, fills the fields, then starts GetPayTable on a worker
 * thread. The worker queries a payment-result endpoint and posts the reply to handler. The handler
 * parses the JSON on the main thread, sets the pay-state text and copies it into
 * Constant.PAY_STATUS. Each button opens another screen and finishes this one.
 */
package com.priravio.cigarette;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravio.cigarette.activity.CigaretteListActivity;
import com.priravio.cigarette.activity.OrderActivity;
import com.priravio.cigarette.activity.PeriodorderActivity;
import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.Constant;
import com.priravio.cigarette.util.PreManager;
import com.google.gson.Gson;
import com.path.CigaretteContent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/****
 * 香烟支付页面
 */
public class CigarettePayActivity extends Activity {
	private static final String LOG_TAG = CigarettePayActivity.class
			.getSimpleName();
	StringBuffer sb = new StringBuffer();
	CigaretteContent cc;
	Button orderbt, changeorder;// 预订烟草按钮和修改订单按钮
	TextView ordernum, cigaretternum, howmatch;// 预订单号,订购的烟草数量,一共花费

	/** bottom信息部分 ***/
	LinearLayout bottommsg;
	TextView bottommsg1, bottommsg2;
	/**
	 * Response body set by GetPayTable, or "" when there is no order number or the request fails;
	 * the handler reads the copy carried in the Message.
	 */
	String strs ;
	/** specificmsg部分 **/
	Button selecttable;

	RelativeLayout specificmsg;

	/**
	 * 支付控件
	 */
	LinearLayout payorchange;
	Button paybt;
	TextView notpay;
	private TextView txtPayState;
	String queryUrl;

	TextView typetv;

	/**
	 * 未预订状态的布局
	 */
	LinearLayout bottonnotorder, paystatetitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature only works before content is set, so this must stay ahead of
		// setContentView.
		setFullScreen();
		setContentView(R.layout.activity_cigarette_pay);
		// Must run before setView, which changes the visibility of the views bound here.
		inif();

		/**
		 * 信息类CigaretteContent
		 */
		cc = (CigaretteContent) this.getIntent().getSerializableExtra("cc");

		// The Intent must carry a CigaretteContent under "cc"; its orderNum, state and what are
		// read directly.
		String orderNumString = cc.orderNum;
		String state = cc.state;
		String what = cc.what;

		// 根据订单状态设置界面
		setView(state, what, orderNumString);
		// The literal text "null" is treated like a null reference, showing "0".
		if (orderNumString == null || orderNumString.equals("null")) {
			ordernum.setText("0");
		} else {
			ordernum.setText(orderNumString);
		}

		if (cc.howmach == null || cc.howmach.equals("null")) {
			howmatch.setText("0元");
		} else {
			howmatch.setText(CommonUtils.turnIntoRoundTwoDecimalPlaces(cc.howmach)+ "元");
			// 以元单位
		}

		if (cc.howmanyorder == null || cc.howmanyorder.equals("null")) {
			cigaretternum.setText("0");
		} else {
			// 把信息插进去
			cigaretternum.setText(cc.howmanyorder);
		}

		typetv.setText(cc.type);

		// Runs after setView, so this decides the final visibility of both buttons, including a
		// changeorder that setView set to GONE; INVISIBLE keeps their layout space.
		if (orderNumString == null || orderNumString.equals("null")
				|| cc.howmanyorder == null || cc.howmanyorder.equals("null")) {
			// 没有订单时隐藏支付和修改订单按钮
			paybt.setVisibility(View.INVISIBLE);
			changeorder.setVisibility(View.INVISIBLE);
		} else {
			paybt.setVisibility(View.VISIBLE);
			changeorder.setVisibility(View.VISIBLE);
		}

		// The network call runs off the main thread; its result comes back only through handler.
		new Thread(new GetPayTable()).start();
	}

	public class GetPayTable implements Runnable {

		@SuppressLint("ShowToast")
		@Override
		public void run() {
			try {
				// Null, "null" or empty order numbers skip the request and post "".
				if (cc.orderNum != null && !cc.orderNum.equals("null")
						&& !cc.orderNum.equals("")) {

					// The base address comes from PreManager with the given default; order number,
					// xingshangmengID and companyID are appended as query values.
					queryUrl = PreManager.instance().getFixedUrl(CigarettePayActivity.this, "https://www.payment-query.example") + "/epay/order/pay/result/qry?service_code=013&key=YOUR_API_KEY&version=1.0.0&from_order_id="
							+ cc.orderNum + "&ref_id=" + cc.xingshangmengID + "&company_id=" + cc.companyID;
						
					URL url = new URL(queryUrl);
					HttpURLConnection huc = (HttpURLConnection) url
							.openConnection();
					huc.setRequestMethod("GET");

					// An HTTP error status makes getInputStream throw, which lands in the catch
					// below and posts "".
					InputStream is = huc.getInputStream();
					byte[] bytes = new byte[1024];
					ByteArrayOutputStream all = new ByteArrayOutputStream();
					int len;
					// Copies the body in 1024-byte chunks until read returns -1.
					while ((len = is.read(bytes)) != -1)
						all.write(bytes, 0, len);
					// Decodes with the platform default charset.
					strs = new String(all.toByteArray());
					Log.v("tag","支付REQ:" + cc.orderNum + ",RES:" + strs);
				} else {
					strs = "";
				}
			} catch (Exception e) {
				strs = "";
				e.printStackTrace();
			}
			// what = 0 is the only code handleMessage acts on.
			Message m = new Message();
			m.obj = strs;
			m.what = 0;
			handler.sendMessage(m);
		}
	}

	/***************
	 * 展示支付状态
	 **********/
	Handler handler = new Handler() {
		// Runs on the thread that created the handler field, which is the activity's main thread,
		// so views can be touched here.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				String str = msg.obj.toString();
				Log.v("tag", "付款状态：" + str);
				// "" means there is no order or the query failed, so the screen shows the
				// still-fetching text and no JSON is parsed.
				if (str.equals("")) {
					txtPayState.setText("正在获取状态");
				} else {
					Gson g = new Gson();
					Result res = g.fromJson(str, Result.class);
					// Counts as paid only when the outer result_code is "0000" and the nested data
					// exists with resp_code "000000"; a missing code or data object falls to the
					// unpaid branch.
					if ("0000".equals(res.result_code) && res.data != null
							&& "000000".equals(res.data.resp_code)) {
						txtPayState.setText("已付款");
						payorchange.setVisibility(View.INVISIBLE);
					} else {
						txtPayState.setText("等待付款");
						payorchange.setVisibility(View.VISIBLE);
						if (cc != null) {
							// A local state of "1" overrides a not-paid query result and shows
							// paid; cc.state must be non-null here.
							if (cc.state.equals("1")) {
								txtPayState.setText("已付款");
								payorchange.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
				// 保存支付状态
				Constant.PAY_STATUS = txtPayState.getText().toString();
			}
		}
	};

	/**
	 * Gson fills these fields by matching the JSON keys result_code, result_msg, data and
	 * resp_code.
	 */
	public class Result {
		public String result_code;
		public String result_msg;
		public resultData data;

		class resultData {
			public String resp_code;// "000000" 表示已付款
			public String resp_msg;
		}
	}

	/**
	 * On any broadcast it receives, it unregisters itself first and then closes the screen.
	 */
	private BroadcastReceiver homeKeyDown = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterReceiver(homeKeyDown);
			finish();
		}
	};

	/*****
	 * 设置界面
	 ****/
	private void setView(String state, String what, String orderNum) {
		// Example: what "2", order "A1", state "1" gives OrderView; state "0" gives
		// OrderNotPayView with changeorder GONE; what "1" with state "null" becomes "0" and gives
		// OrderView. A what that is neither "0" nor "1" falls to the last branch.
		if (state.equals("null"))
			state = "0";

		if (what.equals("0")) {// 没有点击香烟的状态
			NotOrderView();
		} else if (what.equals("1")) {
			if (state.equals("0")) {
				OrderView();
			} else {
				OrderNotPayView();
			}
		} else {
			if ("".equals(orderNum)) {
				OrderNotPayView();
			} else {
				if (state.equals("1")) {
					OrderView();// 已经订购，已经支付
				} else {// 已经订购，但是没有支付
					OrderNotPayView();
					changeorder.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Binds the views and attaches the click listeners; servicePhone is already set because field
	 * initializers run before onCreate.
	 */
	public void inif() {
		txtPayState = (TextView) findViewById(R.id.txtPayState);

		bottommsg = (LinearLayout) findViewById(R.id.bottommsg);
		bottommsg2 = (TextView) findViewById(R.id.bottommsg2);

		orderbt = (Button) findViewById(R.id.orderbt);
		changeorder = (Button) findViewById(R.id.changeorder);
		paybt = (Button) findViewById(R.id.paybt);

		ordernum = (TextView) findViewById(R.id.ordernum);
		cigaretternum = (TextView) findViewById(R.id.cigaretternum);
		howmatch = (TextView) findViewById(R.id.howmatch);

		selecttable = (Button) findViewById(R.id.selecttable);

		paystatetitle = (LinearLayout) findViewById(R.id.paystatetitle);
		specificmsg = (RelativeLayout) findViewById(R.id.specificmsg);

		payorchange = (LinearLayout) findViewById(R.id.payorchange);
		notpay = (TextView) findViewById(R.id.notpay);
		typetv = (TextView) findViewById(R.id.typetv);

		bottonnotorder = (LinearLayout) findViewById(R.id.bottonnotorder);

		bottommsg2.setText(servicePhone);
		bottommsg2.setOnClickListener(new bitphones());
		orderbt.setOnClickListener(new OrderCigarette());
		changeorder.setOnClickListener(new ChangeOrder());
		selecttable.setOnClickListener(new WatchMore());
		paybt.setOnClickListener(new PayBt());
	}

	private String servicePhone = "4000000000";

	public class bitphones implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// ACTION_CALL places the call directly rather than opening the dialer, which needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel://" + servicePhone));
			startActivity(intent);
		}
	}

	public void setFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 没有预定任何费用
	 */
	public void NotOrderView() {
		// With no order, only the bottom message and the go-order section remain.
		paystatetitle.setVisibility(View.GONE);
		specificmsg.setVisibility(View.GONE);
		payorchange.setVisibility(View.GONE);

		bottommsg.setVisibility(View.VISIBLE);
		bottonnotorder.setVisibility(View.VISIBLE);
	}

	/**
	 * 有金额表示，预订订单成功
	 */
	public void OrderView() {
		// Differs from OrderNotPayView only in showing payorchange.
		bottonnotorder.setVisibility(View.GONE);

		paystatetitle.setVisibility(View.VISIBLE);
		specificmsg.setVisibility(View.VISIBLE);
		payorchange.setVisibility(View.VISIBLE);

		bottommsg.setVisibility(View.VISIBLE);
	}

	/**
	 * "去选烟草"屏幕上的按钮
	 */
	public class OrderCigarette implements View.OnClickListener {
		@Override
		public void onClick(View v) {// 订购烟草的按钮
			// finish() removes this screen, so Back from the list does not return here.
			Intent intent = new Intent(CigarettePayActivity.this, CigaretteListActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 修改订单按钮
	 */
	public class ChangeOrder implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			goToChangeList();
		}
	}

	/**
	 * 修改订单按钮后画面。
	 */
	public void goToChangeList() {
		// Opens the order screen and finishes this one; goToCurrentOrderList goes to the same
		// screen.
		Intent intent = new Intent(this, OrderActivity.class);
		this.startActivity(intent);
		finish();
	}

	
	/**
	 * 订购列表画面
	 */
	public void goToCurrentOrderList() {
		Intent intent = new Intent(this, OrderActivity.class);
		this.startActivity(intent);
		finish();
	}

	/**
	 * 查看更多详单+支付
	 */
	public class WatchMore implements View.OnClickListener {// 查看更多详单
		@Override
		public void onClick(View v) {
			// Shares goToPay with PayBt, so both buttons open the same screen.
			goToPay();
		}
	}

	/** 支付按钮 */
	public class PayBt implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			goToPay();
		}
	}

	/***********
	 * 已订购未支付的界面
	 ****************/
	public void OrderNotPayView() {
		// payorchange starts hidden, but the handler shows it again when the query reports unpaid
		// and cc.state is not "1".
		payorchange.setVisibility(View.GONE);

		bottonnotorder.setVisibility(View.GONE);

		paystatetitle.setVisibility(View.VISIBLE);
		specificmsg.setVisibility(View.VISIBLE);
		bottommsg.setVisibility(View.VISIBLE);
	}

	/**********
	 * 跳到支付页面。
	 */
	public void goToPay() {
		// Opens PeriodorderActivity with no extras and finishes this screen.
		Intent intent = new Intent(this, PeriodorderActivity.class);
		startActivity(intent);
		finish();
	}


}
