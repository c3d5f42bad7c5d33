/*
 * Shows web_layout and, on every resume, calls CigaretteListActivity.invoke when the activity_type
 * extra is ORDER_ACTIVITY or absent. Any other value, SETTING_ACTIVITY included, only shows the
 * layout.
 */
package com.priravio.cigarette.activity;

import android.app.Activity;
import android.os.Bundle;

import com.priravio.cigarette.R;

public class HideTabActivity extends Activity {

    public static final String ACTIVITY_TYPE = "activity_type";
    public static final int ORDER_ACTIVITY = 1;
    public static final int SETTING_ACTIVITY = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
    }

    @Override
    protected void onResume() {
        // A missing extra defaults to ORDER_ACTIVITY, so a plain launch behaves as the order case;
        // this runs again on each return to this screen.
        int activityType = getIntent().getIntExtra(ACTIVITY_TYPE, ORDER_ACTIVITY);
        if (activityType == ORDER_ACTIVITY) {
            CigaretteListActivity.invoke(this);
        }
        super.onResume();
    }

}
