/*
 * Binds a two-group expandable list in which group 0 lists the entries of
 * grouplist.get(0).shopCartCgtListMsg and group 1 lists the entries of
 * grouplist.get(1).periodorderCgtInfo. Group headers show how many entries the group has and the
 * sum of their quantities. Each child row uses the entry's code to look up a CigaretteInfo through
 * DBAdapter, and fills an icon, title, price, marks and quantity from it. Taps on a row's delete
 * icon or quantity go to OrderDialogCallBack as a (groupPosition, childPosition) pair. The delete
 * button on group 1's header goes to DelPerListCallBack.
 */
package com.priravio.cigarette.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.New_order_list_Group;
import com.priravio.cigarette.data.PeriodorderCgtInfo;
import com.priravio.cigarette.data.ShopCartCgtListMsg;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.util.DelOrderCarCallBack;
import com.priravio.cigarette.util.DelPerListCallBack;
import com.priravio.cigarette.util.OrderDialogCallBack;
import com.priravio.cigarette.util.PreManager;
import com.priravio.webimage.WebImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class New_order_Adapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<New_order_list_Group> grouplist;
	/**
	 * The pattern has no required integer digits, so 12.5 is shown as "12.50" and 0 as ".00".
	 */
	private DecimalFormat format = new DecimalFormat(".00");
	private DelPerListCallBack dePerCallBack;
	private DelOrderCarCallBack delOrderCallBack;
	private OrderDialogCallBack shopCartCallBack;

	/**
	 * With this constructor all three callbacks stay null, so no click listeners are ever
	 * attached.
	 */
	public New_order_Adapter(Context context,
			ArrayList<New_order_list_Group> grouplist) {
		this.context = context;
		this.grouplist = grouplist;
		mInflater = LayoutInflater.from(context);
	}

	public New_order_Adapter(Context context,
			ArrayList<New_order_list_Group> grouplist,
			DelPerListCallBack dePerCallBack,
			DelOrderCarCallBack delOrderCallBack,
			OrderDialogCallBack shopCartCallBack) {
		this.context = context;
		this.grouplist = grouplist;
		this.dePerCallBack = dePerCallBack;
		this.delOrderCallBack = delOrderCallBack;
		this.shopCartCallBack = shopCartCallBack;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return grouplist.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return grouplist.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// A recycled header may come from the other group, so every field below is set again on
		// each call.
		RelativeLayout ll = (RelativeLayout) convertView;
		if (ll == null) {
			ll = (RelativeLayout) mInflater.inflate(R.layout.line, null);
		}
		New_order_list_Group ig = (New_order_list_Group) this
				.getGroup(groupPosition);
		TextView tv = (TextView) ll.findViewById(R.id.file_name);
		TextView all_size = (TextView) ll.findViewById(R.id.all_size);
		Button del_order_or_per = (Button) ll
				.findViewById(R.id.del_order_or_per);
		// The button is made visible before the branches because group 0 hides it and its view may
		// be reused for group 1.
		del_order_or_per.setVisibility(View.VISIBLE);
		if (groupPosition == 1) {

			int perConut = 0;
			int pernum = grouplist.get(1).periodorderCgtInfo.size();
			// Each order_ord_qty is parsed as an int, and a non-numeric value throws. For example,
			// quantities "2" and "3" give the text "(2种烟共5条)".
			for (int i = 0; i < pernum; i++) {
				perConut += Integer
						.parseInt(grouplist.get(1).periodorderCgtInfo.get(i).order_ord_qty);
			}
			tv.setText(ig.groupName);
			all_size.setText("(" + grouplist.get(1).periodorderCgtInfo.size()
					+ "种烟共" + perConut + "条)");
			del_order_or_per.setText("删除订单");

			// The header button only gets a listener when a DelPerListCallBack was given.
			if (dePerCallBack != null) {
				del_order_or_per.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dePerCallBack.shoDelPerListDialog();
					}
				});
			}

		} else if (groupPosition == 0) {
			// The cart group's header has no delete action.
			del_order_or_per.setVisibility(View.GONE);
			int perConut = 0;
			int pernum = grouplist.get(0).shopCartCgtListMsg.size();
			for (int i = 0; i < pernum; i++) {
				perConut += Integer
						.parseInt(grouplist.get(0).shopCartCgtListMsg.get(i).cgtcart_ord_qty);
			}
			tv.setText(ig.groupName);
			all_size.setText("(" + grouplist.get(0).shopCartCgtListMsg.size()
					+ "种烟共" + perConut + "条)");

		}
		
		return ll;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Positions other than 0 and 1 return null.
		Object o = null;
		switch (groupPosition) {
		case 0:
	
			o = grouplist.get(groupPosition).shopCartCgtListMsg
					.get(childPosition);
			break;
		case 1:
			o = grouplist.get(groupPosition).periodorderCgtInfo
					.get(childPosition);
			break;
		}

		return o;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Any group other than 0 or 1 reports zero children.
		int size = 0;
		switch (groupPosition) {
		case 0:
			size = grouplist.get(groupPosition).shopCartCgtListMsg.size();
			break;
		case 1:
			size = grouplist.get(groupPosition).periodorderCgtInfo.size();
			break;
		}
		return size;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		RelativeLayout layout = (RelativeLayout) convertView;
		// A new row is inflated on every call, so no text or listener can carry over from another
		// row.
		layout = (RelativeLayout) mInflater.inflate(
				R.layout.cigarette_item_layout, null);

		CigaretteInfo orderInfo;
		switch (groupPosition) {
		case 0:
			ShopCartCgtListMsg shopCartCgtListMsg = new ShopCartCgtListMsg();
			shopCartCgtListMsg = grouplist.get(groupPosition).shopCartCgtListMsg
					.get(childPosition);
			
			// If the code has no match, orderInfo is null and the row is returned inflated but
			// unfilled.
			orderInfo = DBAdapter.getInstance(context).getCgtInfo(
					shopCartCgtListMsg.cgtcart_cgt_code);
			if (orderInfo != null) {
				WebImageView ivIcon = (WebImageView) layout
						.findViewById(R.id.ivIcon);
				TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
				TextView tvPrice = (TextView) layout.findViewById(R.id.tvPrice);
				TextView tvType = (TextView) layout.findViewById(R.id.tvType);
				TextView tvPremote = (TextView) layout
						.findViewById(R.id.tvPremote);
				TextView tvMulti = (TextView) layout.findViewById(R.id.tvMulti);
				TextView tvLmt = (TextView) layout.findViewById(R.id.tvLmt);
				TextView tvCartNum = (TextView) layout
						.findViewById(R.id.tvCartNum);

				layout.findViewById(R.id.ivDelete).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.ivCart).setVisibility(View.GONE);

				// Both the delete icon and the quantity pass their positions to the callback. The
				// callback is expected to resolve them against grouplist.
				if (shopCartCallBack != null) {
					layout.findViewById(R.id.ivDelete).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									 shopCartCallBack.deleteOrderDialog(groupPosition,childPosition);
								}
							});

					tvCartNum.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							 shopCartCallBack.showOrderDialog( groupPosition, childPosition);
						}
					});
				}


				// A cached image file named from B is shown directly when it exists. Otherwise the
				// default icon stays up while setImageUrl is given a URL built from the domain in
				// PreManager, together with this file.
				File file = new File(context.getCacheDir(), orderInfo.B
						+ "_middle_left.png");
				if (file.exists()) {
					ivIcon.setImageUrl(file);
				} else {
					ivIcon.setImageResource(R.drawable.default_icon);
					ivIcon.setImageUrl(
							String.format("http://%s/resource/ec/cgtpic/",
									PreManager.instance().getDoMainUrl(context))
									+ orderInfo.B + "_middle_right.png",
							file);
				}
				tvTitle.setText(orderInfo.A);
				float price = 0;
				// An unparsable E leaves the price at 0, which is shown as ".00".
				try {
					price = Float.parseFloat(orderInfo.E);
				} catch (NumberFormatException e) {
				}
				// For example, E "12.5" and G "x" give "￥12.50/x".
				tvPrice.setText("￥" + format.format(price)+"/"+orderInfo.G);
				tvType.setText(orderInfo.N);
				// Any non-empty C value marks the row as promoted.
				if (orderInfo.C != null && orderInfo.C.length() > 0)
					tvPremote.setText("促销");
				else
					tvPremote.setText("");
				// The limit mark appears only when K is exactly "1".
				if (orderInfo.K != null && orderInfo.K.equals("1"))
					tvLmt.setText("限");
				else
					tvLmt.setText("");

				// The multiple mark needs both J and I to be "1".
				if (orderInfo.J != null
						&& orderInfo.J.equals("1")
						&& orderInfo.I != null
						&& orderInfo.I.equals("1"))
					tvMulti.setText("倍");
				else
					tvMulti.setText("");

				tvCartNum.setText(shopCartCgtListMsg.cgtcart_ord_qty);
			}
			break;
		case 1:
			// This group fills the same fields as group 0, keyed by order_cgt_code, and shows
			// order_ord_qty.
			PeriodorderCgtInfo periodorderCgtInfo = new PeriodorderCgtInfo();
			periodorderCgtInfo = grouplist.get(groupPosition).periodorderCgtInfo
					.get(childPosition);
			orderInfo = DBAdapter.getInstance(context).getCgtInfo(
					periodorderCgtInfo.order_cgt_code);

			if (orderInfo != null) {
				WebImageView ivIcon = (WebImageView) layout
						.findViewById(R.id.ivIcon);
				TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
				TextView tvPrice = (TextView) layout.findViewById(R.id.tvPrice);
				TextView tvType = (TextView) layout.findViewById(R.id.tvType);
				TextView tvPremote = (TextView) layout
						.findViewById(R.id.tvPremote);
				TextView tvMulti = (TextView) layout.findViewById(R.id.tvMulti);
				TextView tvLmt = (TextView) layout.findViewById(R.id.tvLmt);
				TextView tvCartNum = (TextView) layout
						.findViewById(R.id.tvCartNum);

				layout.findViewById(R.id.ivCart).setVisibility(View.GONE);
				layout.findViewById(R.id.ivDelete).setVisibility(View.VISIBLE);
				File file = new File(context.getCacheDir(), orderInfo.B
						+ "_middle_left.png");
				if (file.exists()) {
					ivIcon.setImageUrl(file);
				} else {
					ivIcon.setImageResource(R.drawable.default_icon);
					ivIcon.setImageUrl(
							String.format("http://%s/resource/ec/cgtpic/",
									PreManager.instance().getDoMainUrl(context))
									+ orderInfo.B + "_middle_right.png",
							file);
				}
				tvTitle.setText(orderInfo.A);
				float price = 0;
				try {
					price = Float.parseFloat(orderInfo.E);
				} catch (NumberFormatException e) {
				}
				tvPrice.setText("￥" + format.format(price)+ "/"+orderInfo.G);
				tvType.setText(orderInfo.N);
				if (orderInfo.C != null && orderInfo.C.length() > 0)
					tvPremote.setText("促销");
				else
					tvPremote.setText("");
				if (orderInfo.K != null && orderInfo.K.equals("1"))
					tvLmt.setText("限");
				else
					tvLmt.setText("");
				if (orderInfo.J != null
						&& orderInfo.J.equals("1")
						&& orderInfo.I != null
						&& orderInfo.I.equals("1"))
					tvMulti.setText("倍");
				else
					tvMulti.setText("");

				tvCartNum.setText(periodorderCgtInfo.order_ord_qty);
				// These listeners use the same OrderDialogCallBack as the cart group. Group 1's
				// positions reach it as well.
				if (shopCartCallBack != null) {
					tvCartNum.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							 shopCartCallBack.showOrderDialog( groupPosition, childPosition);
						}
					});

					layout.findViewById(R.id.ivDelete).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									 shopCartCallBack.deleteOrderDialog(groupPosition,childPosition);
								}
							});

				}
			}
			break;
		default:
			// Any group other than 0 or 1 yields no view.
			return null;
		}
		return layout;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
