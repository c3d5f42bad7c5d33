/*
 * Fills the basic-information page. The login account comes from stored preferences, and every
 * other field comes from the UserInfo passed in the "userinfo" extra. All views are set once in
 * initView, called right after the layout is inflated in onCreate, so the values do not refresh
 * while the activity lives.
 */
package com.priravio.cigarette.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.UserInfo;
import com.priravio.cigarette.util.PreManager;

/**
 * 基本信息
 *
 */
public class BaseInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_info_layout);
		initView();
	}

	private void initView() {
		// The UserInfo must have been put under "userinfo" by the starter, as SettingActivity does
		// for this tab.
		UserInfo ui = (UserInfo) getIntent().getSerializableExtra("userinfo");
		TextView tvAccountValue = (TextView) findViewById(R.id.tvAccountValue);
		// The account is the only value taken from PreManager rather than the UserInfo object,
		// read with this activity as the context.
		tvAccountValue.setText(PreManager.instance().getAccount(this));

		TextView tvNickNameValue = (TextView) findViewById(R.id.tvNickNameValue);
		tvNickNameValue.setText(ui.nick_name);

		TextView tvUserType = (TextView) findViewById(R.id.tvUserTypeValue);
		// The user type shows cust_lmt_type, the same field that MaganerActivity shows as its
		// limit type.
		tvUserType.setText(ui.cust_lmt_type);

		TextView tvCompanyValue = (TextView) findViewById(R.id.tvCompanyValue);
		tvCompanyValue.setText(ui.com_name);

		TextView tvPhoneValue = (TextView) findViewById(R.id.tvPhoneValue);
		tvPhoneValue.setText(ui.phone);

		TextView tvMobileValue = (TextView) findViewById(R.id.tvMobileValue);
		tvMobileValue.setText(ui.mobile);

		TextView tvQQValue = (TextView) findViewById(R.id.tvQQValue);
		tvQQValue.setText(ui.qq);

		TextView tvMSNValue = (TextView) findViewById(R.id.tvMSNValue);
		tvMSNValue.setText(ui.msn);

		TextView tvBirthDayValue = (TextView) findViewById(R.id.tvBirthdayValue);
		tvBirthDayValue.setText(ui.birthday);

		TextView tvMengHaoValue = (TextView) findViewById(R.id.tvMenghaoValue);
		tvMengHaoValue.setText(ui.meng_id);

		TextView tvCustCodeValue = (TextView) findViewById(R.id.tvCustCodeValue);
		tvCustCodeValue.setText(ui.cust_code);

		TextView tvShortCodeValue = (TextView) findViewById(R.id.tvShortCodeValue);
		tvShortCodeValue.setText(ui.short_code);
	}
}
