/*
 * Displays the management details of the UserInfo passed in under the "userinfo" extra: sales
 * center, department, salesman name and mobile, licence code and licence date. Each value is
 * copied into its text view once, during creation.
 */
package com.priravio.cigarette.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.UserInfo;

/**
 * 管理信息
 *
 */
public class AdminInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_info_layout);
		initView();
	}

	/**
	 * Expects the starting intent to carry a UserInfo under "userinfo", as SettingActivity
	 * supplies for this tab.
	 */
	private void initView() {
		UserInfo ui = (UserInfo) getIntent().getSerializableExtra("userinfo");
		TextView tvSaleCenterVale = (TextView) findViewById(R.id.tvSaleCenterValue);
		tvSaleCenterVale.setText(ui.sale_center_name);
		TextView tvDeptNameValue = (TextView) findViewById(R.id.tvDeptNameValue);
		tvDeptNameValue.setText(ui.sale_dept_name);
		TextView tvSaleMaganerValue = (TextView) findViewById(R.id.tvSaleManagerValue);
		tvSaleMaganerValue.setText(ui.slsman_name);
		TextView tvSaleMaganerPhone = (TextView) findViewById(R.id.tvSaleManagerPhoneValue);
		tvSaleMaganerPhone.setText(ui.slsman_mobile);
		TextView tvLicenceCodeValue = (TextView) findViewById(R.id.tvLicenceCodeValue);
		tvLicenceCodeValue.setText(ui.license_code);
		TextView tvLicenceDateValue = (TextView) findViewById(R.id.tvLicenceDateValue);
		tvLicenceDateValue.setText(ui.license_date);
	}
}
