// Stand-in for the tab library com.widget.tab, which no registry serves: an ActivityGroup whose content is a CTabHost.
package com.widget.tab;

import android.app.ActivityGroup;

public class CTabActivity extends ActivityGroup {

	private CTabHost tabHost;

	public CTabHost getTabHost() {
		if (tabHost == null) {
			tabHost = new CTabHost(this, getLocalActivityManager(), false);
			setContentView(tabHost);
		}
		return tabHost;
	}
}
