/*
 * Shows today's date and the bank account number from the stored sync info, filling both views
 * once when the tab page is created.
 */
package com.priravio.cigarette.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.priravio.cigarette.R;
import com.priravio.cigarette.util.PreManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 账户信息界面
 *
 */
public class AccountActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info_layout);
		TextView tvDateValue = (TextView) findViewById(R.id.tvDateValue);
		TextView tvBankAccountValue = (TextView) findViewById(R.id.tvBankAccountValue);
		// The pattern gives a four-digit year, then the month and day as two digits each, joined
		// by dashes.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		tvDateValue.setText(sf.format(new Date()));
		// An account of "-1" marks it as unknown, so the fixed unknown text is shown instead of
		// the number.
		if (PreManager.instance().getSynchInfo(this).bank_acc.equals("-1"))
			tvBankAccountValue.setText("未知");
		else
			tvBankAccountValue.setText(PreManager.instance().getSynchInfo(this).bank_acc);
	}
}
