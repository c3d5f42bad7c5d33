/*
 * Shows the delivery and payment details of the UserInfo handed in under the "userinfo" extra:
 * retail customer type, geographic type, size, limit type, weekday, pay type, bank name and
 * account. initView runs once from onCreate after the layout is set, because the view lookups need
 * the inflated layout.
 */
package com.priravio.cigarette.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.UserInfo;

/**
 * 送货信息界面
 *
 */
public class MaganerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maganer_info_layout);
		initView();
	}

	private void initView() {
		UserInfo ui = (UserInfo) getIntent().getSerializableExtra("userinfo");

		TextView tvRltcustTypeValue = (TextView) findViewById(R.id.tvRtlcustTypeValue);
		tvRltcustTypeValue.setText(ui.rtl_cust_type);
		TextView tvCustgeoTypeValue = (TextView) findViewById(R.id.tvCustgeoTypeValue);
		tvCustgeoTypeValue.setText(ui.cust_geo_type);
		TextView tvCustSizeValue = (TextView) findViewById(R.id.tvCustSizeValue);
		tvCustSizeValue.setText(ui.cust_size);
		TextView tvCustlmtTypeValue = (TextView) findViewById(R.id.tvCustlmtTypeValue);
		tvCustlmtTypeValue.setText(ui.cust_lmt_type);
		TextView tvWeekdyValue = (TextView) findViewById(R.id.tvWeekdayValue);
		tvWeekdyValue.setText(ui.weekday);
		TextView tvPayTypeValue = (TextView) findViewById(R.id.tvPayTypeValue);
		tvPayTypeValue.setText(ui.pay_type);
		TextView tvBankNameValue = (TextView) findViewById(R.id.tvBankNameValue);
		tvBankNameValue.setText(ui.bank_name);
		TextView tvAccountValue = (TextView) findViewById(R.id.tvAccountValue);
		// This account comes from UserInfo.account, not from the stored sync info that
		// AccountActivity reads.
		tvAccountValue.setText(ui.account);
	}
}
