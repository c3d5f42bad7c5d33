/*
 * Lets the user choose between showing all goods or only orderable ones, stored as a boolean
 * through PreManager. The saved flag picks the starting radio button, and each later change is
 * written back at once.
 */
package com.priravio.cigarette.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priravio.cigarette.R;
import com.priravio.cigarette.util.PreManager;

/**
 * 设置商品显示界面
 *
 */
public class ShowSettingActivity extends Activity {
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_info_layout);
		activity = this;
		RadioButton rbtnAll = (RadioButton) findViewById(R.id.rbtnAll);
		RadioButton rbtnIsOrder = (RadioButton) findViewById(R.id.rbtnIsOrder);
		// The button is checked before the listener is attached, so setting this starting state
		// does not write back to the preferences.
		if (PreManager.instance().getOrderable(this)) {
			rbtnIsOrder.setChecked(true);
		} else {
			rbtnAll.setChecked(true);
		}
		RadioGroup rgShow = (RadioGroup) findViewById(R.id.rgShow);
		rgShow.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rbtnAll stores false and rbtnIsOrder stores true; any other id leaves the stored
				// flag unchanged.
				switch (checkedId) {
				case R.id.rbtnAll:
					PreManager.instance().setOrderable(activity, false);
					break;
				case R.id.rbtnIsOrder:
					PreManager.instance().setOrderable(activity, true);
					break;
				}
			}
		});
	}
}
