/*
 * Binds favorite entries to list rows and handles deleting them. Each row looks up the product
 * record by fav_cgt_code, shows its icon, text and badges, and sums that code's counts from the
 * two maps passed in. Tapping a row's delete icon stores the row index in the position field and
 * opens a confirmation dialog. Confirming runs an AsyncTask that asks the server to delete; on
 * "0000" it removes the entry, refreshes the list, clears SaveData.list_favs and rewrites the
 * count label. The loadImage methods reload icons for visible rows, using the same cache file
 * names as getView.
 */
package com.priravio.cigarette.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.Favorite;
import com.priravio.cigarette.data.ResultMsg;
import com.priravio.cigarette.data.SaveData;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.net.JsonHelper;
import com.priravio.cigarette.net.NewJsonHelper;
import com.priravio.cigarette.util.IDialogCallBack;
import com.priravio.cigarette.util.PreManager;
import com.priravio.webimage.WebImageView;
import com.google.gson.JsonParseException;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FavoriteItemAdapter extends ArrayAdapter<Favorite> 
{
	public static final String LOG_TAG = FavoriteItemAdapter.class.getSimpleName();
	private Activity activity;
	private List<Favorite> objects;
	/**
	 * Both maps are keyed by fav_cgt_code and hold counts as numeric strings that getView adds
	 * together. The constructor replaces these empty defaults with the caller's own maps, so the
	 * caller's later changes appear on the next bind.
	 */
	private HashMap<String, String> map_periodorderList = new HashMap<String, String>();
	private HashMap<String, String> map_shopCart = new HashMap<String, String>();
	/**
	 * Latch set by the first loadImage overload, so that overload does its work at most once per
	 * adapter.
	 */
	private boolean firstLoad;
	private IDialogCallBack callBack;
	/**
	 * Label outside the list, rewritten after each successful delete with the new size of objects.
	 */
	private TextView tvCount;
	
	public FavoriteItemAdapter(Activity activity, List<Favorite> objects,
			HashMap<String, String> map_shopCart,
			HashMap<String, String> map_periodorderList,
			TextView tvCount, IDialogCallBack callBack) 
	{
        super(activity, R.layout.cigarette_item_layout, objects);
        this.activity = activity;
        this.callBack = callBack;  
        this.objects = objects;
        this.tvCount= tvCount;
        this.map_periodorderList = map_periodorderList;
        this.map_shopCart = map_shopCart;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final Favorite favorite = getItem(position);
		// The cast requires any recycled view passed in to be a RelativeLayout, or a
		// ClassCastException is thrown.
		View row = (RelativeLayout)convertView;
		if(null == row){
			row = activity.getLayoutInflater().inflate(R.layout.cigarette_item_layout, parent, false);
        }
		// The record is fetched on every bind and used without a null check, so every favorite's
		// code must exist in the local database. The delete listener captures this record for the
		// dialog text.
		final CigaretteInfo cgtInfo = DBAdapter.getInstance(activity).getCgtInfo(favorite.fav_cgt_code);
		WebImageView ivIcon = (WebImageView)row.findViewById(R.id.ivIcon);
		TextView tvTitle = (TextView)row.findViewById(R.id.tvTitle);
		TextView tvPrice = (TextView)row.findViewById(R.id.tvPrice);
		TextView tvType = (TextView)row.findViewById(R.id.tvType);
		TextView tvPremote = (TextView)row.findViewById(R.id.tvPremote);
		TextView tvMulti = (TextView)row.findViewById(R.id.tvMulti);
		TextView tvLmt = (TextView)row.findViewById(R.id.tvLmt);
		ImageView ivDelete = (ImageView)row.findViewById(R.id.ivDelete);
		ivDelete.setVisibility(View.VISIBLE);
		TextView tvCartNum = (TextView)row.findViewById(R.id.tvCartNum);
		tvCartNum.setVisibility(View.VISIBLE);
		
		// Example: per_order "3" and shopCart_order "2" give 5, and only shopCart_order "2" gives
		// 2. A non-numeric value throws inside the try, and the catch shows "0".
		int orderNUM = 0;
		try{
			String per_order =  map_periodorderList.get(favorite.fav_cgt_code);
			String shopCart_order =  map_shopCart.get(favorite.fav_cgt_code);
		    if(per_order != null){
		    	if(shopCart_order != null){
		    		orderNUM = Integer.parseInt(per_order) + Integer.parseInt(shopCart_order);
		    	}else{
		    		orderNUM = Integer.parseInt(per_order);
		    	}
		    }else{
		    	if(shopCart_order != null){
		    		orderNUM = Integer.parseInt(shopCart_order);
		    	}
		    }
		    tvCartNum.setText(orderNUM + "");
		}catch(Exception e){
			tvCartNum.setText("0");
		}
		// The listener captures this bind's position. It copies that value into the field before
		// opening the dialog because deleteFavorite's task reads the index from the field, not
		// from a parameter.
		ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FavoriteItemAdapter.this.position = position;
				delDialog(cgtInfo.A);
			}
		});
		
		// The count tap is wired only when a callback was given. It queries the record again at
		// tap time instead of reusing cgtInfo.
		if(callBack != null){
			row.findViewById(R.id.tvCartNum).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				   callBack.showOrderDialog(DBAdapter.getInstance(activity).getCgtInfo(favorite.fav_cgt_code));
				}
			});
		}
		row.findViewById(R.id.ivCart).setVisibility(View.GONE);
		
		// The cache name is fav_cgt_code plus "_middle_left.png", the same name the download and
		// both loadImage methods use, so a downloaded icon is found here on later binds.
		File file = new File(activity.getCacheDir(),favorite.fav_cgt_code+"_middle_left.png");
		if(file.exists()){
			ivIcon.setImageUrl(file);
		}else{
			ivIcon.setImageResource(R.drawable.default_icon);
			ivIcon.setImageUrl(String.format("http://%s/resource/ec/cgtpic/", PreManager.instance().getDoMainUrl(activity)) + favorite.fav_cgt_code + "_middle_left.png", file);
		}
		
		tvTitle.setText(cgtInfo.A);
	        tvPrice.setText("￥"+cgtInfo.E+"/"+cgtInfo.G);
		tvType.setText(cgtInfo.N);
		// The mark depends only on C being non-empty; null or "" clears it.
		if(cgtInfo.C != null && cgtInfo.C.length() > 0){
			tvPremote.setText("促销");
		}else{
			tvPremote.setText("");
		}
		// equals is called on K itself, so K must be non-null for every favorite's
		// info.
		if(cgtInfo.K.equals("1")){
			tvLmt.setText("限");
		}else{
			tvLmt.setText("");
		}
		// The "倍" mark appears only when J and I are both "1". A null in either
		// clears it.
		if(cgtInfo.J != null ){
		    if(cgtInfo.J.equals("1") && cgtInfo.I != null){
		    	if(cgtInfo.I.equals("1")){
			    	tvMulti.setText("倍");
				}else {tvMulti.setText("");}
		    }else {tvMulti.setText("");}
		}else {tvMulti.setText("");}
					
		return row;
	}
	
	/**
	 * Example: visibleItemCount 6 with hasMore loads 5 rows, because the last child is not a
	 * favorite row. A count of 1 or less skips everything and leaves the latch unset. Child i is
	 * paired with favList index i, so this matches only when the list starts at the top.
	 */
	public void loadImage(AbsListView view, List<Favorite> favList, int visibleItemCount, boolean hasMore){
		if(!firstLoad && visibleItemCount -1 > 0){
			firstLoad = true;
			int count = visibleItemCount;
			if(hasMore){
				count--;
			}
			WebImageView t;
			for(int i=0; i<count; i++){
				t = (WebImageView)view.getChildAt(i).findViewById(R.id.ivIcon);
					t.setImageUrl(String.format("http://%s/resource/ec/cgtpic/", PreManager.instance().getDoMainUrl(activity)) + favList.get(i + 0).fav_cgt_code + "_middle_left.png", 
							new File(activity.getCacheDir(),favList.get(i + 0).fav_cgt_code+"_middle_left.png"));
			}
		}
	}
	
	/**
	 * Example: first visible position 10 and 8 children with isLoading set load 7 rows, pairing
	 * child i with favList index 10 + i. Every counted child must contain ivIcon.
	 */
	public void loadImage(AbsListView view, List<Favorite> favList, boolean isLoading){
		int first = view.getFirstVisiblePosition();
		int count = view.getChildCount();
		if(isLoading){
			count--;
		}
		WebImageView t;
		for(int i=0; i<count; i++){
			t = (WebImageView)view.getChildAt(i).findViewById(R.id.ivIcon);
				t.setImageUrl(String.format("http://%s/resource/ec/cgtpic/", PreManager.instance().getDoMainUrl(activity)) + favList.get(first + i).fav_cgt_code + "_middle_left.png", 
						new File(activity.getCacheDir(), favList.get(first + i).fav_cgt_code + "_middle_left.png"));
		}
	}
    private int position;
    /**
     * The server deletion runs in an AsyncTask; the ProgressDialog is shown before it starts, and
     * cancelling that dialog cancels the task.
     */
    private void deleteFavorite(){
    	AsyncTask<Void, Void, ResultMsg> addFavorite = new AsyncTask<Void, Void, ResultMsg>(){
    		ProgressDialog pd;
    		@Override
    		protected void onPreExecute() {
    			pd = new ProgressDialog(activity);
    			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
    			pd.setMessage(activity.getString(R.string.favorite_delete_msg));
    			pd.show();
    			super.onPreExecute();
    		}
			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg resultMsg = null;
				try {
					// A null reply is retried once. A JsonParseException is logged and leaves
					// null, which onPostExecute reports as a network error. Both tries read the
					// index from the shared position field.
					resultMsg = NewJsonHelper.instance().deleteFavorite(activity, "1", getItem(position).fav_cgt_code);
					if(resultMsg == null){
						resultMsg = NewJsonHelper.instance().deleteFavorite(activity, "1", getItem(position).fav_cgt_code);
					}
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
				}
				return resultMsg;
			}
			
			@Override
			protected void onPostExecute(final ResultMsg result) {
				// The dialog may already be gone if the user cancelled it, so it is dismissed only
				// while still showing.
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
				if(result != null){
					if(result.rtn_code != null && result.rtn_code.equals("0000")){
						// objects is the list handed to the ArrayAdapter constructor, so removing
						// from it and calling notifyDataSetChanged redraws the list without the
						// entry. SaveData.list_favs is then cleared and the label recounted from
						// objects.size().
						objects.remove(position);
						notifyDataSetChanged();
						SaveData.list_favs = null;
						tvCount.setText("共有" + objects.size() + "条" + "收藏记录");
						Toast.makeText(activity, R.string.favorite_delete_success,
								Toast.LENGTH_SHORT).show();
					}else{
						// Any other code is reported on a separate thread, away from the UI thread
						// that runs onPostExecute. The report uses code "2003" and rtn_code joined
						// with rtn_msg, and exceptions are only printed. The toast shows rtn_msg
						// followed by the contact-number string.
						Runnable run = new Runnable() {
							public void run() {
								try {
									JsonHelper.instance().reportingErr(
											activity, "2003",
											result.rtn_code + result.rtn_msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						Thread thread = new Thread(run);
						thread.start();
						Toast.makeText(activity, result.rtn_msg + activity.getString(R.string.contact_number),
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		};
		
		addFavorite.execute();
    }
    /**
     * Asks for confirmation, showing the given name. The negative button has an empty handler, so
     * it just closes the dialog; only the positive button calls deleteFavorite.
     */
    private void delDialog(String name) {
		
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle("温馨提示");
		b.setMessage("你是否要删除-" + name);
		b.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}

				});
		b.setPositiveButton("删除", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				deleteFavorite();
			}

		});
		AlertDialog ad = b.create();
		ad.show();

	}
}
