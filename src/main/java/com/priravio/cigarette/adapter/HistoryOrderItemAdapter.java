/*
 * Lists past orders, filling each row with a HisOrder's date, quantity and amount; rows are reused
 * through convertView. The loadImage methods follow the same pattern as the other adapters,
 * setting icons on visible children from a CigaretteInfo list by each entry's com_cgt_icon URL and
 * iconFileName cache file.
 */
package com.priravio.cigarette.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.HisOrder;
import com.priravio.webimage.WebImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryOrderItemAdapter extends ArrayAdapter<HisOrder> 
{
	public static final String LOG_TAG = HistoryOrderItemAdapter.class.getSimpleName();
	private Activity activity;
	/**
	 * Latch that lets the first loadImage overload do its work at most once per adapter.
	 */
	private boolean firstLoad;
	
	public HistoryOrderItemAdapter(Activity activity, List<HisOrder> objects) 
	{
        super(activity, R.layout.historyt_order_item_layout, objects);
        this.activity = activity;        
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final HisOrder cigarette = getItem(position);

		// A recycled row is reused as is, since getView overwrites all three text fields on every
		// bind.
		View zlView = convertView;
		if(null == zlView){
			LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			zlView = li.inflate(R.layout.historyt_order_item_layout, parent, false);			
        }
		
		// tvTitle is bound to R.id.tvDate and receives order_date.
		TextView tvTitle = (TextView)zlView.findViewById(R.id.tvDate);
		TextView tvTotalNum = (TextView)zlView.findViewById(R.id.tvTotalNum);
		TextView tvTotalMoney = (TextView)zlView.findViewById(R.id.tvTotalMoney);
		
              tvTitle.setText(cigarette.order_date);
		tvTotalNum.setText(cigarette.order_ord_qty);
		tvTotalMoney.setText(cigarette.ord_amt_sum);
		
		return zlView;
		
	}
	
	public void loadImage(AbsListView view, ArrayList<CigaretteInfo> cgtList, int visibleItemCount, boolean hasMore){
		// Example: visibleItemCount 5 with hasMore loads 4 rows, pairing child i with cgtList
		// index i. A count of 1 or less skips everything and leaves firstLoad false, so a later
		// call can still run.
		if(!firstLoad && visibleItemCount -1 > 0){
			firstLoad = true;
			int count = visibleItemCount;
			if(hasMore){
				count--;
			}
			WebImageView t;
			for(int i=0; i<count; i++){
				t = (WebImageView)view.getChildAt(i).findViewById(R.id.ivIcon);
						t.setImageUrl(cgtList.get(i+0).com_cgt_icon, new File(activity.getCacheDir(),cgtList.get(i + 0).iconFileName));
			}
		}
	}
	
	public void loadImage(AbsListView view, ArrayList<CigaretteInfo> cgtList, boolean isLoading){
		// Example: first visible position 3 and 4 children with isLoading set load 3 rows, with
		// cgtList indices 3 to 5. Each counted child must contain an ivIcon view.
		int first = view.getFirstVisiblePosition();
		int count = view.getChildCount();
		if(isLoading){
			count--;
		}
		WebImageView t;
		for(int i=0; i<count; i++){
			t = (WebImageView)view.getChildAt(i).findViewById(R.id.ivIcon);
					t.setImageUrl(cgtList.get(first + i).com_cgt_icon, new File(activity.getCacheDir(), cgtList.get(first + i).iconFileName));
		}
	}
}
