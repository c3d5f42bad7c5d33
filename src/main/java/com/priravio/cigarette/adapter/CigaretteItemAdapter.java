/*
 * Fills list rows for CigaretteInfo items and drives the product detail lookup from them. getView
 * binds each row: an icon from a cache file or a URL on the stored domain, the title, a red price,
 * the type, a cart count summed from two code-keyed maps, and the promotion, limit and multiple
 * marks. Tapping the cart area hands the item to IDialogCallBack. Tapping the icon chains two
 * AsyncTasks, cgt info and then its description, before opening DetailActivity. Both loadImage
 * methods re-request icons for the rows on screen; the first runs only once until setFirstLoad
 * clears its flag.
 */
package com.priravio.cigarette.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.R;
import com.priravio.cigarette.activity.CigaretteListActivity;
import com.priravio.cigarette.activity.DetailActivity;
import com.priravio.cigarette.data.CgtInfo;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.DescriptionCgtMsg;
import com.priravio.cigarette.net.NewJsonHelper;
import com.priravio.cigarette.util.IDialogCallBack;
import com.priravio.cigarette.util.PreManager;
import com.priravio.webimage.WebImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class CigaretteItemAdapter extends ArrayAdapter<CigaretteInfo> {
	public static final String LOG_TAG = CigaretteItemAdapter.class.getSimpleName();

	private Activity activity;
	
	/**
	 * Guards the first loadImage overload: it is set there after one run and reset only through
	 * setFirstLoad.
	 */
	private boolean firstLoad;
    
    private IDialogCallBack callBack;
    
    /**
     * Pattern with no required integer digits: 12.5 becomes 12.50 and 0 becomes .00.
     */
    private DecimalFormat format = new DecimalFormat(".00");
    
    /**
     * Maps item code to quantity as decimal strings; getView adds it to map_shopCart for the row's
     * count.
     */
    private HashMap<String, String> map_periodorderList = new HashMap<String, String>();
    
    private HashMap<String, String> map_shopCart = new HashMap<String, String>();
    
    public CigaretteItemAdapter(Activity activity, HashMap<String, String> map, HashMap<String, String> map_shopCart, List<CigaretteInfo> objects, IDialogCallBack callBack) {
        super(activity, R.layout.cigarette_item_layout, objects);
        this.activity = activity;
        this.callBack = callBack;
		
		this.map_periodorderList = map;
		
		this.map_shopCart = map_shopCart;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CigaretteInfo orderInfo = getItem(position);
        // Recycled rows are reused, which is why each text below is set in both branches rather
        // than only when it applies.
        RelativeLayout view = (RelativeLayout) convertView;
        
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = (RelativeLayout) vi.inflate(R.layout.cigarette_listitem, parent, false);
        }
        
        WebImageView ivIcon = (WebImageView) view.findViewById(R.id.item_ivIcon);
        
        TextView tvTitle = (TextView) view.findViewById(R.id.item_tvTitle);
        
        TextView tvPrice = (TextView) view.findViewById(R.id.item_tvPrice);
        
        TextView tvType = (TextView) view.findViewById(R.id.item_tvType);
        
        TextView tvPremote = (TextView) view.findViewById(R.id.item_tvPremote);
        
        TextView tvMulti = (TextView) view.findViewById(R.id.item_tvMulti);
        
        TextView tvLmt = (TextView) view.findViewById(R.id.item_tvLmt);
        
        TextView tvCartNum = (TextView) view.findViewById(R.id.item_tvCartNum);
        
        LinearLayout tvShoucang = (LinearLayout) view.findViewById(R.id.item_tvShoucang);
        
        LinearLayout tvXiangqing = (LinearLayout) view.findViewById(R.id.item_tvXiangqing);
        
        tvXiangqing.setVisibility(View.GONE);
        
        tvShoucang.setVisibility(View.GONE);
        
        // Without a callback, no click listener is attached to the cart area.
        if (callBack != null) {
            view.findViewById(R.id.item_rlCart).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.showOrderDialog(orderInfo);
                }
            });
        }
        
        ivIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/*重置Home键标记*/
				CigaretteListActivity.isHomeKeyDown=false;
				// Starts the two-step detail lookup for this item's code; the row does not wait
				// for it.
				getCgtInfo(orderInfo.B);
			}
		});
        
        // The cache path is cacheDir/<B>_middle_left.png; when that file exists the icon loads
        // from disk and no URL is built.
        File file = new File(activity.getCacheDir(), orderInfo.B + "_middle_left.png");
        if (file.exists()) {
            ivIcon.setImageUrl(file);
        } else {
            // The default icon shows until the download completes; the same File that exists()
            // tests above is passed along with the URL.
            ivIcon.setImageResource(R.drawable.default_icon);
            String url = "";
            url = String.format("http://%s/resource/ec/cgtpic/", PreManager.instance().getDoMainUrl(activity))+orderInfo.B+"_middle_left.png";
            Log.v("tag","=33+Constant.ICONURLHEAD:http://%s/resource/ec/cgtpic/,PreManager.instance().getDoMainUrl(activity):"+PreManager.instance().getDoMainUrl(activity)+",orderInfo.B:"+orderInfo.B+", CommonUtils.MIDDLE_RIGHT:_middle_right.png");
            ivIcon.setImageUrl(url, file);
        }
        
        tvTitle.setText(orderInfo.A);
        
        float price = 0;
        
        try {
            // A non-numeric E string leaves price at 0, which is shown as .00.
            price = Float.parseFloat(orderInfo.E);
        } catch (NumberFormatException e) {
        }

        SpannableString spanableInfo = new SpannableString(format.format(price));
        
        int start = 0;
        int end = format.format(price).length();
        
        // The red span covers only the formatted number, so the currency sign and the "/" + G
        // suffix keep the default colour; E "12.5" shows as ￥12.50/ followed by G, with 12.50 in
        // red.
        spanableInfo.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        tvPrice.setText(TextUtils.concat("￥", spanableInfo, "/" + orderInfo.G));
        
        tvType.setText(orderInfo.N);
        
        try {
            String per_order = map_periodorderList.get(orderInfo.B);
            String shopCart_order = map_shopCart.get(orderInfo.B);
            
            int orderNUM = 0;
            
            // Sums both maps for this code, with a missing entry counting as 0: per_order "5" and
            // shopCart_order "3" give 8; a non-numeric value throws and the catch shows 0.
            if (per_order != null) {
				if (shopCart_order != null) {
					orderNUM = Integer.parseInt(per_order) + Integer.parseInt(shopCart_order);
				} else {
					orderNUM = Integer.parseInt(per_order);
				}

			} else {
				if (shopCart_order != null) {
					orderNUM = Integer.parseInt(shopCart_order);
				} else {
					orderNUM = 0;
				}

			}
            
            tvCartNum.setText(orderNUM+"");
            
        } catch (Exception e) {
            tvCartNum.setText("0");
        }
        
        // 促销
        if (orderInfo.C != null && orderInfo.C.length() > 0) {
            tvPremote.setText("促销");
        } else {
            tvPremote.setText("");
        }
        
        // 限量
        if (orderInfo.K != null && orderInfo.K.equals("1")) {
            tvLmt.setText("限");
        } else {
            tvLmt.setText("");
        }
        
        // 倍
        if (orderInfo.J != null && orderInfo.J.equals("1") 
        		&& orderInfo.I != null && orderInfo.I.equals("1")) {
            tvMulti.setText("倍");
        } else {
            tvMulti.setText("");
        }
        
        return view;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public void loadImage(AbsListView view, List<CigaretteInfo> orderList, int visibleItemCount, boolean hasMore) {
        
        // Returns early after the first run, or when at most one row is visible, for example
        // visibleItemCount 1.
        if (firstLoad || visibleItemCount - 1 <= 0) {
            return ;
        }
        
        firstLoad = true;
        
        int count = 0;
        
        // When hasMore is set the last visible child is left out, so 6 visible children load icons
        // for 5 rows.
        if (hasMore) {
            count = visibleItemCount - 1;
        } else {
            count = visibleItemCount;
        }
        
        WebImageView icon = null;
        
        for (int i = 0; i < count; i++) {
            // Pairs child i with orderList item i, counting from the start of the list rather than
            // from the first visible position.
            icon = (WebImageView) view.getChildAt(i).findViewById(R.id.item_ivIcon);
            
            Log.v("tag","=44+Constant.ICONURLHEAD:http://%s/resource/ec/cgtpic/,PreManager.instance().getDoMainUrl(activity):"+PreManager.instance().getDoMainUrl(activity)+",orderList.get(0 + i).B:"+orderList.get(0 + i).B+", CommonUtils.MIDDLE_LEFT:_middle_left.png");
            icon.setImageUrl(String.format("http://%s/resource/ec/cgtpic/", PreManager.instance().getDoMainUrl(activity))+orderList.get(0 + i).B+"_middle_left.png", new File(activity.getCacheDir(), orderList.get(0 + i).B + "_middle_left.png"));
        }
    }
    
    public void loadImage(AbsListView view, List<CigaretteInfo> orderList, boolean isLoading) {
        // Child i maps to item start_index + i: with first visible position 10 and 7 children,
        // isLoading loads items 10 to 15 and skips the last child.
        int start_index = view.getFirstVisiblePosition();
        
        int count = 0;
        
        if (isLoading) {
            count = view.getChildCount() - 1;
        } else {
            count = view.getChildCount();
        }
        
        WebImageView icon = null;
        
        for (int i = 0; i < count; i++) {
            icon = (WebImageView) view.getChildAt(i).findViewById(R.id.item_ivIcon);
            Log.v("tag","=55====="+":"+String.format("http://%s/resource/ec/cgtpic/", PreManager.instance().getDoMainUrl(activity))+orderList.get(start_index + i).B+"_middle_left.png");
            icon.setImageUrl(String.format("http://%s/resource/ec/cgtpic/", PreManager.instance().getDoMainUrl(activity))+orderList.get(start_index + i).B+"_middle_left.png", new File(activity.getCacheDir(), orderList.get(start_index + i).B + "_middle_left.png"));
        }
    }
    
    private void getCgtInfo(final String cgtCode) {
    	AsyncTask<Void, Void, CgtInfo> cgtInfoTask = new AsyncTask<Void, Void, CgtInfo>() {
    		ProgressDialog pd;
    		
    		@Override
    		protected void onPreExecute() {
    			// The dialog is created here on the UI thread and closed in onPostExecute.
    			pd = new ProgressDialog(activity);
    			pd.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the task, so onPostExecute is not called
						// and no detail screen opens.
						cancel(true);
					}
				});
    			pd.setMessage(activity.getString(R.string.cgt_info_msg));
    			pd.show();
    			
    			super.onPreExecute();
    		}
    		
    		@Override
    		protected CgtInfo doInBackground(Void... params) {
    			return NewJsonHelper.instance().getCgtInfo(activity, cgtCode);
    		}
    		
    		@Override
    		protected void onPostExecute(CgtInfo result) {
    			pd.dismiss();
    			
    			if (result != null) {
    				// On "0000" the description is fetched next and the detail screen opens from
    				// there; any other code opens DetailActivity by code alone through invoke1;
    				// null shows a network error.
    				if (result.rtn_code != null && result.rtn_code.equals("0000")) {
            			getCgtDescription(result, cgtCode);
            		} else {
            			DetailActivity.invoke1(activity, cgtCode);
            		} 
				} else {
					Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
				}
    			
    			super.onPostExecute(result);
    		}
    	};
    	cgtInfoTask.execute();
    }
    
    private void getCgtDescription(final CgtInfo cgtInfo, final String cgtCode) {
    	// Runs with no progress dialog, right after the first task has dismissed its own.
    	AsyncTask<Void, Void, DescriptionCgtMsg> getCgtDescription = new AsyncTask<Void, Void, DescriptionCgtMsg>() {
    		@Override
    		protected void onPreExecute() {
    			super.onPreExecute();
    		}
    		
    		@Override
    		protected DescriptionCgtMsg doInBackground(Void... params) {
    			return NewJsonHelper.instance().DescriptionCgtMsg(activity, cgtCode);
    		}
    		
    		@Override
    		protected void onPostExecute(DescriptionCgtMsg result) {
    			// Any failure only clears com_cgt_desc; the detail screen opens in every case.
    			if (result != null) {
    				if (result.rtn_code != null && result.rtn_code.equals("0000")) {
            			cgtInfo.com_cgt_desc = result.desc;
            		} else {
            			cgtInfo.com_cgt_desc = null;
            		} 
    			} else {
    				cgtInfo.com_cgt_desc = null;
    			}
    			
    			DetailActivity.invoke(activity, cgtInfo);
    			
    			super.onPostExecute(result);
    		}
    	};
    	getCgtDescription.execute();
    }
    
    /**
     * 加载图片
     * 
     * @param image
     * @return
     */
    private Drawable getDrawableByBitmap(String image) {
        Bitmap bm = null;
        try {
        	// An OutOfMemoryError while decoding returns null, as does a file that decodeFile
        	// cannot read.
        	bm = BitmapFactory.decodeFile(image); 
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bm = null;
            return null;
        }
        
        return bm == null ? null : new BitmapDrawable(bm);
    }
}
