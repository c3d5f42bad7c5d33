// Stand-in for the top-tab library com.widget.toptab, which no registry serves: the tab host with its bar of text indicators on top.
package com.widget.toptab;

import android.app.LocalActivityManager;
import android.content.Context;

import com.widget.tab.CTabHost;

public class TopTabHost extends CTabHost {

	public TopTabHost(Context context, LocalActivityManager manager) {
		super(context, manager, true);
	}
}
