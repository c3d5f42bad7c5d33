/*
 * Builds a top-tab screen with six pages, each started as its own activity from an explicit
 * component in the com.priravio.cigarette package. The UserInfo received under "userinfo" is
 * copied into the intents of the first four tabs, which read it back under the same key; the
 * display and password tabs get no extra. invoke is the entry point that starts this screen with
 * that UserInfo.
 */
package com.priravio.cigarette.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.UserInfo;
import com.widget.toptab.TopTabActivity;
import com.widget.toptab.TopTabHost;

/**
 * 设置界面
 *
 */
public class SettingActivity extends TopTabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate, because window features must be set before any content
		// is added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		UserInfo ui = (UserInfo) getIntent().getSerializableExtra("userinfo");
		TopTabHost mTabHost = getTabHost();

		// Components are named by package and full class name strings, so renaming or moving a
		// tab's class needs a matching change here.
		ComponentName componentName = new ComponentName("com.priravio.cigarette", "com.priravio.cigarette.activity.BaseInfoActivity");
		// The tag "base_info" identifies the tab, while its indicator text comes from string
		// resources.
		TopTabHost.TabSpec tabSpec = mTabHost.newTabSpec("base_info").setIndicator(getString(R.string.setting_base_info));
		Intent intent = new Intent();
		intent.putExtra("userinfo", ui);
		intent.setComponent(componentName);
		tabSpec.setContent(intent);
		mTabHost.addTab(tabSpec);

		componentName = new ComponentName("com.priravio.cigarette", "com.priravio.cigarette.activity.AdminInfoActivity");
		tabSpec = mTabHost.newTabSpec("admin_info").setIndicator(getString(R.string.setting_admin_info));
		intent = new Intent();
		intent.putExtra("userinfo", ui);
		intent.setComponent(componentName);
		tabSpec.setContent(intent);
		mTabHost.addTab(tabSpec);

		componentName = new ComponentName("com.priravio.cigarette", "com.priravio.cigarette.activity.MaganerActivity");
		tabSpec = mTabHost.newTabSpec("maganer_info").setIndicator(getString(R.string.setting_maganer_info));
		intent = new Intent();
		intent.putExtra("userinfo", ui);
		intent.setComponent(componentName);
		tabSpec.setContent(intent);
		mTabHost.addTab(tabSpec);

		componentName = new ComponentName("com.priravio.cigarette", "com.priravio.cigarette.activity.AccountActivity");
		tabSpec = mTabHost.newTabSpec("account_info").setIndicator(getString(R.string.setting_account_info));
		intent = new Intent();
		intent.putExtra("userinfo", ui);
		intent.setComponent(componentName);
		tabSpec.setContent(intent);
		mTabHost.addTab(tabSpec);
		
		// ShowSettingActivity reads its state from PreManager, so this intent carries no UserInfo.
		componentName = new ComponentName("com.priravio.cigarette", "com.priravio.cigarette.activity.ShowSettingActivity");
		tabSpec = mTabHost.newTabSpec("show_info").setIndicator(getString(R.string.setting_show));
		intent = new Intent();
		intent.setComponent(componentName);
		tabSpec.setContent(intent);
		mTabHost.addTab(tabSpec);
		
		// ModifyActivity needs no user data, so its intent also has no extra.
		componentName = new ComponentName("com.priravio.cigarette", "com.priravio.cigarette.activity.ModifyActivity");
		tabSpec = mTabHost.newTabSpec("modify_password").setIndicator(getString(R.string.setting_modify));
		intent = new Intent();
		intent.setComponent(componentName);
		tabSpec.setContent(intent);
		mTabHost.addTab(tabSpec);
	}

	/**
	 * 定向加载到本界面
	 */
	public static void invoke(final Activity activity, UserInfo ui) {
		// The extra key must match the one onCreate reads, or the tabs get null from
		// getSerializableExtra.
		Intent intent = new Intent(activity, SettingActivity.class);
		intent.putExtra("userinfo", ui);
		activity.startActivity(intent);
	}
}
