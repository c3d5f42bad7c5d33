/*
 * Shows the cigarette lines of a stored order as list rows and fills in their icons. Each row is
 * bound from a PeriodorderCgtInfo whose order_cgt_code is looked up through DBAdapter to get the
 * CigaretteInfo that supplies the row's text, while the quantity comes from the order item itself.
 * getView only points the icon at a cache file. The two loadImage methods give the rows on screen
 * a download URL, built from the domain in PreManager, together with that same file, so images
 * reach the cache. isHis hides the delete control, and the cart button is hidden on every bind.
 */
package com.priravio.cigarette.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.PeriodorderCgtInfo;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.util.PerioderCallBack;
import com.priravio.cigarette.util.PreManager;
import com.priravio.webimage.WebImageView;

import java.io.File;
import java.util.List;

public class PeriOrderItemAdapter extends ArrayAdapter<PeriodorderCgtInfo> {
	public static final String LOG_TAG = OrderItemAdapter.class.getSimpleName();

	/**
	 * Set once the first loadImage variant has run, so the first screen is filled only one time;
	 * nothing in this class resets it.
	 */
	private 		boolean 		firstLoad;

	private 		boolean			isHis;

	private             PerioderCallBack					callBack;
	private             Activity							activity;



	public PeriOrderItemAdapter(Activity context,
                                java.util.List<PeriodorderCgtInfo> cgtItems,PerioderCallBack callBack,boolean isHis) {
		super(context, R.layout.cigarette_item_layout, cgtItems);

		this.activity = context;
		this.callBack = callBack;
		this.isHis = isHis;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PeriodorderCgtInfo order = getItem(position);
		
		// Recycled rows are reused as they are, so every text field below is rewritten on each
		// bind to keep stale text from another row from showing.
		RelativeLayout view = (RelativeLayout) convertView;
		
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (RelativeLayout) vi.inflate(R.layout.cigarette_item_layout, parent, false);
		}

		// A database lookup runs on each bind, keyed by the order's code; the row's labels come
		// from that record rather than from the order item.
		CigaretteInfo orderInfo = DBAdapter.getInstance(activity).getCgtInfo(order.order_cgt_code);
		
		WebImageView ivIcon = (WebImageView) view.findViewById(R.id.ivIcon);

		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		TextView tvType = (TextView) view.findViewById(R.id.tvType);
		TextView tvPremote = (TextView) view.findViewById(R.id.tvPremote);
		TextView tvMulti = (TextView) view.findViewById(R.id.tvMulti);
		TextView tvLmt = (TextView) view.findViewById(R.id.tvLmt);
		TextView tvCartNum = (TextView) view.findViewById(R.id.tvCartNum);

        View addBtn = view.findViewById(R.id.ivCart);
        addBtn.setVisibility(View.GONE);

		// An adapter has one fixed isHis, so all of its recycled rows share the same delete-icon
		// visibility.
		if(isHis){
            View ivDelBtn = view.findViewById(R.id.ivDelete);
            ivDelBtn.setVisibility(View.GONE);
        }

		// Only the cached file is given here, with no URL, so a row whose image was never fetched
		// shows no picture until a loadImage call supplies the URL.
		ivIcon.setImageUrl(new File(activity.getCacheDir(), order.order_cgt_code + "_middle_left.png"));

		tvTitle.setText(orderInfo.A);
		// The price joins E and G with a slash after a yuan sign; for example, E "12.5" and G "x"
		// give "￥12.5/x".
		tvPrice.setText("￥" + orderInfo.E + "/" + orderInfo.G);
		tvType.setText(orderInfo.N);
		
		// A non-empty C shows the promotion tag; a null or empty C clears it, so a recycled row
		// loses its old tag.
		if (orderInfo.C != null && orderInfo.C.length() > 0) {
			tvPremote.setText("促销");
		} else {
			tvPremote.setText("");
		}

		// The limit marker appears only when K is exactly "1".
		if (orderInfo.K != null && orderInfo.K.equals("1")) {
			tvLmt.setText("限");
		} else {
			tvLmt.setText("");
		}

		if (orderInfo.J != null && orderInfo.J.equals("1") && orderInfo.I != null && orderInfo.I.equals("1")) {
			tvMulti.setText("倍");
		} else {
			tvMulti.setText("");
		}

		tvCartNum.setText(order.order_ord_qty);

		return view;
	}

	/**
	 * Fills the first screen once. With 5 visible items and hasMore true, count becomes 4, so
	 * children 0 to 3 get URLs for orderList items 0 to 3. A call with fewer than two visible
	 * items returns before setting firstLoad, so a later call can still run.
	 */
	public void loadImage(AbsListView view, List<PeriodorderCgtInfo> orderList, int visibleItemCount, boolean hasMore) {
		if (firstLoad || visibleItemCount - 1 <= 0) {
			return;
		}
		firstLoad = true;

		int count = visibleItemCount;

		if (hasMore) {
			count--;
		}

		for (int i = 0; i < count; i++) {
			WebImageView icon = (WebImageView) view.getChildAt(i).findViewById(R.id.ivIcon);
			icon.setImageUrl(String.format("http://%s/resource/ec/cgtpic/", PreManager.instance().getDoMainUrl(activity))
					+ orderList.get(0 + i).order_cgt_code + "_middle_left.png",
					new File(activity.getCacheDir(), orderList.get(0 + i).order_cgt_code + "_middle_left.png"));
		}
	}

	/**
	 * Loads icons for the rows now on screen, mapping child i to list index
	 * getFirstVisiblePosition() + i. For example, first 10 with 6 children gives indexes 10 to 15,
	 * or 10 to 14 when isLoading drops the last child.
	 */
	public void loadImage(AbsListView view, List<PeriodorderCgtInfo> orderList, boolean isLoading) {
		int first = view.getFirstVisiblePosition();
		int count = view.getChildCount();

		if (isLoading) {
			count--;
		}

		for (int i = 0; i < count; i++) {
			WebImageView icon = (WebImageView) view.getChildAt(i).findViewById(R.id.ivIcon);
			icon.setImageUrl(String.format("http://%s/resource/ec/cgtpic/", PreManager.instance().getDoMainUrl(activity))
					+ orderList.get(first + i).order_cgt_code + "_middle_left.png",
					new File(activity.getCacheDir(), orderList.get(first + i).order_cgt_code + "_middle_left.png"));
		}
	}

}
