/*
 * Pays the current order in three steps. onCreate shows the order number, account and amount, then
 * getBank fills bankList and stores bill_acct_id. The pay button opens PayPassword for a result,
 * passing the chosen card's cust_id. A result code of 2 from PayPassword runs pay, which sends the
 * account ids, card number, password, order number and amount in fen to unionpayPayment.
 * clickPosition ties the list selection to both the PayPassword request and the card number that
 * is sent.
 */
package com.priravio.cigarette.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.R;
import com.priravio.cigarette.adapter.bankCardAdapter;
import com.priravio.cigarette.data.BankMsg;
import com.priravio.cigarette.data.BankMsgs;
import com.priravio.cigarette.data.payEasyData;
import com.priravio.cigarette.net.JsonHelper;
import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.PreManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pays the current order (extras "number": cartons, "money": yuan) with a bound bank card and the
 * pay password from PayPassword.
 */
public class PaySure extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Activity activity;
	private bankCardAdapter bankAdapter;
	private ArrayList<BankMsg> bankList = new ArrayList<BankMsg>();
	/**
	 * bill_acct_id stays null until getBank gets "0000". bankList can only become non-empty in
	 * that same branch, so the pay button's empty check also ensures it is set.
	 */
	private String bill_acct_id;
	/**
	 * Defaults to 0, so the first card is used if the user never taps one; it is valid only while
	 * bankList is non-empty.
	 */
	private int clickPosition = 0;
	/**
	 * Falls back to 0 when the "money" extra is missing.
	 */
	private float money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paysure);
		activity = this;
		money = getIntent().getFloatExtra("money", 0);
		((TextView) findViewById(R.id.paysure_order_number)).setText("订单号：" + PreManager.instance().getCoNum(activity));
		((TextView) findViewById(R.id.paysure_account)).setText("账号：" + PreManager.instance().getAccount(activity));
		((TextView) findViewById(R.id.jine)).setText("金额：" + CommonUtils.turnIntoRoundTwoDecimalPlaces(money + "")
				+ "元（" + getIntent().getStringExtra("number") + "条）");
		ListView bankCard = (ListView) findViewById(R.id.bankCard);
		bankAdapter = new bankCardAdapter(activity, bankList);
		bankCard.setAdapter(bankAdapter);
		bankCard.setOnItemClickListener(this);
		findViewById(R.id.paysure).setOnClickListener(this);
		findViewById(R.id.paysure_order_cancle).setOnClickListener(this);
		getBank();
	}

	/** 元转分，如"12.5"为"1250" */
	public String yuan2fen(String yuan) {
		return new BigDecimal(yuan).multiply(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).toString();
	}

	/**
	 * Builds a new map on every call, so pay can add its own keys without changing the one getBank
	 * sent.
	 */
	private Map<String, String> accountParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ref_id", PreManager.instance().getAccount(activity));
		params.put("company_id", PreManager.instance().getComId(activity));
		return params;
	}

	private void getBank() {
		new AsyncTask<Void, Void, BankMsgs>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(activity);
				pd.setCancelable(false);
				pd.setMessage("正在获取银行卡信息...");
				pd.show();
			}

			@Override
			protected BankMsgs doInBackground(Void... params) {
				// There is no try/catch here; a null result is handled in onPostExecute as a
				// network error.
				return JsonHelper.instance().getBank(activity, accountParams());
			}

			@Override
			protected void onPostExecute(BankMsgs result) {
				pd.dismiss();
				if (result == null) {
					Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
				} else if ("0000".equals(result.result_code)) {
					bill_acct_id = result.bill_acct_id;
					// addAll appends to the list the adapter already holds; getBank runs only from
					// onCreate, so cards are not doubled.
					bankList.addAll(result.list);
					bankAdapter.notifyDataSetChanged();
					if (bankList.size() == 0)
						Toast.makeText(activity, "请先绑定银行卡", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(activity, result.result_msg, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	/**
	 * cust_id is the one PayPassword returns. card_number is read from bankList at clickPosition
	 * when the request is built, so a later tap on another card changes which card number is sent.
	 */
	private void pay(final String paypassword, final String cust_id) {
		new AsyncTask<Void, Void, payEasyData>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(activity);
				pd.setCancelable(false);
				pd.setMessage("正在支付...");
				pd.show();
			}

			@Override
			protected payEasyData doInBackground(Void... params) {
				Map<String, String> param = accountParams();
				param.put("bill_acct_id", bill_acct_id);
				param.put("cust_id", cust_id);
				param.put("card_number", bankList.get(clickPosition).card_number);
				param.put("pay_password", paypassword);
				param.put("from_order_id", PreManager.instance().getCoNum(activity));
				// The float amount is converted to fen here: 12.5 goes through "12.5" and is sent
				// as "1250".
				param.put("order_amt", yuan2fen(money + ""));
				return JsonHelper.instance().unionpayPayment(activity, param);
			}

			@Override
			protected void onPostExecute(payEasyData result) {
				pd.dismiss();
				if (result == null) {
					Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
					return;
				}
				// Only "0000" counts as paid. The dialog shows result_msg either way, but only a
				// success closes this screen when OK is pressed, so a failure leaves it open for
				// another try.
				final boolean paid = "0000".equals(result.result_code);
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(paid ? "支付成功" : "支付失败");
				b.setMessage(result.result_msg);
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (paid)
							finish();
					}
				});
				b.create().show();
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Records the chosen card and has the adapter redraw its highlight.
		clickPosition = position;
		bankAdapter.setSelectedPosition(position);
		bankAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paysure:
			if (bankList.size() == 0) {
				Toast.makeText(activity, "请先绑定银行卡", Toast.LENGTH_LONG).show();
				break;
			}
			Intent intent = new Intent(activity, PayPassword.class);
			intent.putExtra("bill_acct_id", bill_acct_id);
			intent.putExtra("cust_id", bankList.get(clickPosition).cust_id);
			// The request code is 1, but onActivityResult looks only at the result code.
			startActivityForResult(intent, 1);
			break;
		case R.id.paysure_order_cancle:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 carries the password extras. Any other result, such as a back press,
		// does nothing, and checking the code first avoids reading a possibly null Intent.
		if (resultCode == 2) {
			pay(data.getStringExtra("paypassword"), data.getStringExtra("cust_id"));
		}
	}
}
