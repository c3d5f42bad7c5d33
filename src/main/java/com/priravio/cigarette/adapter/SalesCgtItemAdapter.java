/*
 * Lists special-price cigarettes from a MatchingStrategy list and lets the user step each one's
 * order quantity up or down. getView binds the name and quantity, wires the minus and plus views
 * to changeOrderNum, and shows the icon from the cache directory or starts its download.
 * changeOrderNum edits salseOrderNum in place on the shared list and then redraws the rows.
 * Quantities are kept as strings and parsed on each change, bounded below by MINORDERNUM and above
 * by the row's QTY.
 */
package com.priravio.cigarette.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.MatchingStrategy;
import com.priravio.cigarette.util.PreManager;
import com.priravio.webimage.WebImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SalesCgtItemAdapter extends BaseAdapter {

	private Activity activity;
    /**
     * Lower bound for a quantity; the minus view stops at this value.
     */
    private final int MINORDERNUM = 0;


//	特价卷烟显示
	private  ArrayList<MatchingStrategy> salesList=null;


	/**
	 * The list is held by reference, so quantity edits made here are seen by whoever passed it in.
	 */
	public SalesCgtItemAdapter(Activity context,
                               ArrayList<MatchingStrategy> salesList) {
		this.activity = context;
		this.salesList = salesList;
	}


	@Override
	public int getCount() {
		return salesList.size();
	}

	@Override
	public Object getItem(int position) {
		return salesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        final MatchingStrategy orderInfo = (MatchingStrategy) getItem(position);
        // The listeners capture this row's item and index; they are set again on every bind, so a
        // recycled view never acts on the row it showed before.
        final int	pos		=		position;
		RelativeLayout view = (RelativeLayout) convertView;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (RelativeLayout) vi.inflate(R.layout.sales_cgt_item_layout,
					parent, false);
		}

		WebImageView cgtIvIcon = (WebImageView) view.findViewById(R.id.cgtIvIcon);

		TextView tvCgtName = (TextView) view.findViewById(R.id.tvCgtName);

		TextView tvCgtPremote = (TextView) view.findViewById(R.id.tvCgtPremote);

		TextView minusTv = (TextView) view.findViewById(R.id.minusTv);

		TextView cgtTvNum = (TextView) view.findViewById(R.id.cgtTvNum);

		TextView addTv = (TextView) view.findViewById(R.id.addTv);


		tvCgtName.setText(orderInfo.CGT_NAME);
		// salseOrderNum holds text, and changeOrderNum writes it back as a string, so it is shown
		// as-is rather than read as a resource id.
		cgtTvNum.setText(orderInfo.salseOrderNum);

		minusTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeOrderNum(orderInfo, pos,false);
			}
		});

		addTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeOrderNum(orderInfo, pos,true);
			}
		});

		File file = new File(activity.getCacheDir(),
				orderInfo.CGT_CARTON_CODE + "_middle_left.png");
		// A cached icon is used directly. Otherwise the placeholder shows while
		// "_middle_left.png" is downloaded into its cache file, which later binds then find.
		if (file.exists()) {
			cgtIvIcon.setImageUrl(file);
		}else {
			cgtIvIcon.setImageResource(R.drawable.default_icon);
			cgtIvIcon
					.setImageUrl(
							String.format("http://%s/resource/ec/cgtpic/",
									PreManager.instance().getDoMainUrl(activity))
									+ orderInfo.CGT_CARTON_CODE + "_middle_left.png",
							file);
		}


		return view;
	}


	// 改变订货数量
	private void changeOrderNum(MatchingStrategy orderInfo, int pos,boolean isAdd) {
		// Both values are parsed on each click; a non-numeric or null quantity or QTY lands in the
		// catch, which only shows an error toast and leaves the list unchanged.
		try {
			int orderNum = Integer.parseInt(orderInfo.salseOrderNum);

			int sellNum = Integer.parseInt(orderInfo.QTY);

			if (isAdd) {
				// Plus stops at QTY. With QTY "3", quantities go 0, 1, 2, 3, and a fourth press
				// only shows the maximum-quantity message.
				if (orderNum < sellNum) {
					salesList.get(pos).salseOrderNum = ""+(orderNum + 1);
				} else {
					Toast.makeText(activity, "已是最大订购量", Toast.LENGTH_LONG).show();
				}
			} else {
				// Minus stops at zero. From "1" a press gives "0", and a further press only shows
				// the minimum-quantity message.
				if (orderNum > MINORDERNUM) {
					salesList.get(pos).salseOrderNum = ""+(orderNum - 1);
				} else {
					Toast.makeText(activity, "已是最小订购量", Toast.LENGTH_LONG).show();
				}
			}

			// Runs even when a bound was hit, rebinding the visible rows so the new text appears.
			notifyDataSetChanged();
		} catch (Exception e) {
			Toast.makeText(activity, "数据有误", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Pairs the view's children in order with orderList from index 0 and takes each icon from
	 * R.id.ivIcon in the row. With 4 visible items and hasMore true, only children 0 to 2 are
	 * filled.
	 */
	public void loadImage(AbsListView view, List<CigaretteInfo> orderList,
						  int visibleItemCount, boolean hasMore) {

		int count = visibleItemCount;

		if (hasMore) {
			count--;
		}

		for (int i = 0; i < count; i++) {
			WebImageView icon = (WebImageView) view.getChildAt(i).findViewById(
					R.id.ivIcon);
			icon.setImageUrl(
					String.format("http://%s/resource/ec/cgtpic/",
							PreManager.instance().getDoMainUrl(activity))
							+ orderList.get(0 + i).B + "_middle_left.png",
					new File(activity.getCacheDir(), orderList.get(0 + i).B
							+ "_middle_left.png"));
		}
	}

	/**
	 * Maps child i to orderList index getFirstVisiblePosition() + i, and skips the last child when
	 * isLoading is true.
	 */
	public void loadImage(AbsListView view, List<CigaretteInfo> orderList,
						  boolean isLoading) {
		int first = view.getFirstVisiblePosition();
		int count = view.getChildCount();

		if (isLoading) {
			count--;
		}

		for (int i = 0; i < count; i++) {
			WebImageView icon = (WebImageView) view.getChildAt(i).findViewById(
					R.id.ivIcon);
			icon.setImageUrl(
					String.format("http://%s/resource/ec/cgtpic/",
							PreManager.instance().getDoMainUrl(activity))
							+ orderList.get(first + i).B + "_middle_left.png",
					new File(activity.getCacheDir(), orderList.get(first + i).B
							+ "_middle_left.png"));
		}
	}

}
