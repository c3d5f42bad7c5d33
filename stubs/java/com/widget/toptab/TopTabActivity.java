// Stand-in for the top-tab library com.widget.toptab, which no registry serves: an ActivityGroup whose content is a TopTabHost.
package com.widget.toptab;

import android.app.ActivityGroup;

public class TopTabActivity extends ActivityGroup {

	private TopTabHost tabHost;

	public TopTabHost getTabHost() {
		if (tabHost == null) {
			tabHost = new TopTabHost(this, getLocalActivityManager());
			setContentView(tabHost);
		}
		return tabHost;
	}
}
