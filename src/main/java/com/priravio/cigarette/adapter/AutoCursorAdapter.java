/*
 * Supplies autocomplete suggestions from a database Cursor, showing and completing with column
 * index 1 of each row. Filtering uses a FilterQueryProvider when one is set. Otherwise it runs a
 * prefix GLOB query through DBAdapter, chosen by autoType.
 */
package com.priravio.cigarette.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.priravio.cigarette.db.DBAdapter;

public class AutoCursorAdapter extends CursorAdapter implements Filterable {

	// 首字母
	public static final int AUTO_CODE = 1;

	// 拼音
	public static final int AUTO_SPELL = 2;

	/**
	 * Selects the query in runQueryOnBackgroundThread; only AUTO_CODE and AUTO_SPELL produce a
	 * cursor, and any other value yields null.
	 */
	private int autoType;

	private Context mContent;

	public AutoCursorAdapter(Context context, Cursor c,int autoType) {
		super(context, c);
		this.mContent = context;
		this.autoType = autoType;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent,
				false);
		((TextView) view).setText(cursor.getString(1));
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(1));
	}

	@Override
	public String convertToString(Cursor cursor) {
		return cursor.getString(1);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor = null;
		// A provider set from outside takes priority over both built-in queries.
		if (getFilterQueryProvider() != null) {
			cursor = getFilterQueryProvider().runQuery(constraint);
		} else {
			StringBuilder buffer = null;
			String[] args = null;
			switch (autoType) {
			case AUTO_CODE: // 根据简码搜索
				System.out.println("1111111111111");
				// 查询条件
				if (constraint != null) {
					// Builds a prefix match: typing zh gives the argument zh*, so GLOB matches
					// values starting with zh, case-sensitively.
					buffer = new StringBuilder();
					buffer.append("b" + " GLOB ?");
					args = new String[] { constraint + "*" };
				}
				// With a null constraint, buffer and args both stay null and are passed on as
				// null.
				cursor = DBAdapter.getInstance(mContent).getFilterShortCode(buffer, args);
				break;
			case AUTO_SPELL:
				// 查询条件
				if (constraint != null) {
					buffer = new StringBuilder();
					buffer.append("o" + " GLOB ?");
					args = new String[] { constraint + "*" };
				}
				cursor = DBAdapter.getInstance(mContent).getFilterSpell(buffer, args);
				break;
			}
		}

		return cursor;
	}
}
