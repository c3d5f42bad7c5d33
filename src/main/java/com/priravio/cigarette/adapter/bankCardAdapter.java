/*
 * Lists bank cards, with a check image marking one selected row. getView fills in the bank name,
 * card number and card type from each BankMsg. It draws check_b on the row at clickPosition and
 * check_a on every other row. setSelectedPosition only moves that index, so the change appears
 * once the rows are drawn again.
 */
package com.priravio.cigarette.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.BankMsg;

import java.util.ArrayList;

public class bankCardAdapter extends BaseAdapter {
	private ArrayList<BankMsg> list;
	private Context mContext;
	/**
	 * Defaults to 0, so the first card shows as selected until setSelectedPosition is called.
	 */
	private int clickPosition;

	public bankCardAdapter(Context mContext, ArrayList<BankMsg> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with no parent, so the layout params on the item layout's root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.banklayout, null);
			viewHolder = new ViewHolder();
			viewHolder.checkBox = (ImageView) convertView
					.findViewById(R.id.checkBox);
			viewHolder.card = (TextView) convertView.findViewById(R.id.card);
			viewHolder.card_name = (TextView) convertView
					.findViewById(R.id.card_name);
			viewHolder.bind_card_name = (TextView) convertView
					.findViewById(R.id.bind_card_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.card_name.setText(list.get(position).bank_name);
		viewHolder.card.setText(list.get(position).card_number);
		viewHolder.bind_card_name.setText(list.get(position).card_type);

		// Both branches set the drawable, so a recycled row that was selected before is reset to
		// check_a.
		if (position == clickPosition) {
			viewHolder.checkBox.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.check_b));

		} else {
			viewHolder.checkBox.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.check_a));
		}

		return convertView;
	}

	/**
	 * Only stores the index; the caller must trigger a redraw, for example with
	 * notifyDataSetChanged, for the check to move.
	 */
	public void setSelectedPosition(int position) {
		clickPosition = position;
	}

	public class ViewHolder {
		private ImageView checkBox;
		public TextView card, card_name, bind_card_name;
	}
}
