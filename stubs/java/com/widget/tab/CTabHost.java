// Stand-in for the tab library com.widget.tab, which no registry serves: a tab bar of indicators over (or under) the content of the selected tab's activity.
package com.widget.tab;

import java.util.ArrayList;
import java.util.List;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravio.cigarette.R;

public class CTabHost extends LinearLayout {

	public interface OnTabChangeListener {
		void onTabChanged(String tabId);
	}

	private final LocalActivityManager manager;
	private final LinearLayout tabWidget;
	private final FrameLayout content;
	private final List<TabSpec> tabs = new ArrayList<TabSpec>();
	private int current = -1;
	private OnTabChangeListener listener;

	protected CTabHost(Context context, LocalActivityManager manager, boolean barOnTop) {
		super(context);
		this.manager = manager;
		setOrientation(VERTICAL);
		tabWidget = new LinearLayout(context);
		content = new FrameLayout(context);
		LayoutParams fill = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		LayoutParams bar = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (barOnTop) {
			addView(tabWidget, bar);
		}
		addView(content, fill);
		if (!barOnTop) {
			addView(tabWidget, bar);
		}
	}

	public TabSpec newTabSpec(String tag) {
		return new TabSpec(tag);
	}

	public ViewGroup getTabWidget() {
		return tabWidget;
	}

	public void setOnTabChangedListener(OnTabChangeListener l) {
		listener = l;
	}

	public void addTab(TabSpec spec) {
		final int index = tabs.size();
		tabs.add(spec);
		spec.indicator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(index);
			}
		});
		tabWidget.addView(spec.indicator, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		if (current == -1) {
			setCurrentTab(0);
		}
	}

	public void setCurrentTab(int index) {
		if (index < 0 || index >= tabs.size() || index == current) {
			return;
		}
		current = index;
		TabSpec spec = tabs.get(index);
		View view = manager.startActivity(spec.tag, spec.intent).getDecorView();
		content.removeAllViews();
		content.addView(view);
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).indicator.setBackgroundColor(i == current ? 0xFFB0C4DE : 0xFFF5F5F5);
		}
		if (listener != null) {
			listener.onTabChanged(spec.tag);
		}
	}

	public class TabSpec {
		private final String tag;
		private View indicator;
		private Intent intent;

		private TabSpec(String tag) {
			this.tag = tag;
		}

		public TabSpec setIndicator(Drawable icon) {
			indicator = LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator, tabWidget, false);
			((ImageView) indicator.findViewById(R.id.icon)).setImageDrawable(icon);
			return this;
		}

		public TabSpec setIndicator(CharSequence label) {
			TextView text = new TextView(getContext());
			text.setText(label);
			text.setPadding(8, 12, 8, 12);
			indicator = text;
			return this;
		}

		public TabSpec setContent(Intent intent) {
			this.intent = intent;
			return this;
		}
	}
}
