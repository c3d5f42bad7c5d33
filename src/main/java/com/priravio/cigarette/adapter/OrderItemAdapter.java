/*
 * Shows OrderInfo rows in cigarette_item_layout, with price, marks and quantity taken straight
 * from each OrderInfo. When isHis is set the delete icon is hidden; otherwise a tap on it reports
 * the OrderInfo to IDialogCallBack. A tap on the cart area looks up the CigaretteInfo for the
 * row's code at tap time and passes it to the same callback. getView shows only cached icon files.
 * The two loadImage methods start URL-based loads for the rows on screen: one runs once for the
 * first screen, the other can run again for the current scroll position.
 */
package com.priravio.cigarette.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.OrderInfo;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.util.IDialogCallBack;
import com.priravio.cigarette.util.PreManager;
import com.priravio.webimage.WebImageView;

import java.io.File;
import java.util.List;

public class OrderItemAdapter extends ArrayAdapter<OrderInfo>
{
	public static final String LOG_TAG = OrderItemAdapter.class.getSimpleName();
	private Activity activity;
	private IDialogCallBack callBack;
	private boolean isHis;

	public OrderItemAdapter(Activity activity, List<OrderInfo> objects,IDialogCallBack callBack,boolean isHis)
	{
		super(activity, R.layout.cigarette_item_layout, objects);
		this.activity = activity;
		this.callBack = callBack;
		this.isHis = isHis;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final OrderInfo orderInfo = getItem(position);
		RelativeLayout view = (RelativeLayout) convertView;
		// Recycled rows are reused. Each field and visibility below is reset so that nothing from
		// an earlier row remains.
		if (view == null)
		{
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (RelativeLayout) vi.inflate(R.layout.cigarette_item_layout, parent, false);
		}

		WebImageView ivIcon = (WebImageView) view.findViewById(R.id.ivIcon);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		TextView tvType = (TextView) view.findViewById(R.id.tvType);
		TextView tvPremote = (TextView) view.findViewById(R.id.tvPremote);
		TextView tvMulti = (TextView) view.findViewById(R.id.tvMulti);
		TextView tvLmt = (TextView) view.findViewById(R.id.tvLmt);
		TextView tvCartNum = (TextView) view.findViewById(R.id.tvCartNum);
		
		view.findViewById(R.id.ivCart).setVisibility(View.GONE);
		
		if (callBack != null)
		{
			view.findViewById(R.id.rlCart).setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The DB lookup happens when the cart area is tapped, not when the row is
					// bound.
					callBack.showOrderDialog(DBAdapter.getInstance(activity).getCgtInfo(orderInfo.order_cgt_code));
				}
			});
		}
		
		if(isHis)
		{
			view.findViewById(R.id.ivDelete).setVisibility(View.GONE);
			
		}else
		{
			view.findViewById(R.id.ivDelete).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ivDelete).setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					callBack.deleteOrderDialog(orderInfo);
				}
			});
		}

		// Only the cache file is set here. Network loads are started through loadImage.
		ivIcon.setImageUrl(new File(activity.getCacheDir(), orderInfo.order_cgt_code + "_middle_left.png"));
		tvTitle.setText(orderInfo.order_cgt_name);
		tvPrice.setText("￥" + orderInfo.order_price+"/"+orderInfo.order_um_sale_name);
		tvType.setText(orderInfo.order_brd_type_name);
		if (orderInfo.cgtcart_promote != null && orderInfo.cgtcart_promote.length() > 0)
			tvPremote.setText("促销");
		else
			tvPremote.setText("");
		if (orderInfo.order_is_co_lmt != null && orderInfo.order_is_co_lmt.equals("1"))
			tvLmt.setText("限");
		else
			tvLmt.setText("");
		if (orderInfo.order_is_co_multi != null && orderInfo.order_is_co_multi.equals("1")&& orderInfo.order_is_multi != null && orderInfo.order_is_multi.equals("1"))
			tvMulti.setText("倍");
		else
			tvMulti.setText("");
		tvCartNum.setText(orderInfo.order_ord_qty);
		return view;
	}
	
	/**
	 * Set by the first loadImage overload once it has run, and never cleared in this class.
	 */
	private boolean firstLoad;
	public void loadImage(AbsListView view, List<OrderInfo> orderList, int visibleItemCount, boolean hasMore)
	{
		// With one visible item or none, the method returns without setting firstLoad, so a later
		// call can still run.
		if (firstLoad || visibleItemCount - 1 <= 0)
			return;
		else
		{
			firstLoad = true;
		}
		int count = 0;
		// With hasMore the last visible child is skipped. For example, 6 visible items load rows 0
		// to 4 of orderList.
		if(hasMore)
			count  = visibleItemCount - 1 ;
		else
			count = visibleItemCount;
		for (int i = 0; i < count; i++)
		{
			WebImageView t = (WebImageView) view.getChildAt(i).findViewById(R.id.ivIcon);
			t.setImageUrl(String.format("http://%s/resource/ec/cgtpic/", PreManager.instance().getDoMainUrl(activity)) + orderList.get(0+ i).order_cgt_code + "_middle_left.png", new File(activity.getCacheDir(), orderList.get(0 + i).order_cgt_code+ "_middle_left.png"));
		}
	}

	public void loadImage(AbsListView view, List<OrderInfo> orderList, boolean isLoading)
	{
		// Child i on screen maps to orderList index first + i. For example, with first 10, 4
		// children and isLoading set, rows 10 to 12 are loaded and the last child is skipped.
		int first = view.getFirstVisiblePosition();
		int count ;
		if(isLoading)
			count = view.getChildCount() - 1;
		else
			count = view.getChildCount();
		
		for (int i = 0; i < count; i++)
		{
			WebImageView t = (WebImageView) view.getChildAt(i).findViewById(R.id.ivIcon);
			t.setImageUrl(String.format("http://%s/resource/ec/cgtpic/", PreManager.instance().getDoMainUrl(activity)) + orderList.get(first + i).order_cgt_code + "_middle_left.png", new File(activity.getCacheDir(), orderList.get(first + i).order_cgt_code+ "_middle_left.png"));
		}
	}
}
