/*
 * Shows the award winners list. onCreate binds a WinnerItemAdapter to the lotteryList field, then
 * starts an AsyncTask that fetches the list for the stored company id. The adapter and the task
 * share that one list object, so the task refills it in place and notifies the adapter rather than
 * handing over a new list. A progress dialog covers the fetch, and cancelling the dialog cancels
 * the task.
 */
package com.priravio.cigarette.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.priravio.cigarette.R;
import com.priravio.cigarette.adapter.WinnerItemAdapter;
import com.priravio.cigarette.data.Winner;
import com.priravio.cigarette.data.WinnerList;
import com.priravio.cigarette.net.JsonHelper;
import com.priravio.cigarette.util.PreManager;

import java.util.ArrayList;

/**
 * 获奖名单Activity
 */
@SuppressLint("NewApi")
public class WinnerActivity extends Activity {

	private Context context;

	private ListView winnerListView;
	
	private WinnerItemAdapter winnerItemAdapter;
	
	/**
	 * Shown by the adapter; only its contents are replaced, never the object itself, so the
	 * adapter keeps seeing the same list.
	 */
	private ArrayList<Winner> lotteryList = new ArrayList<Winner>();
	
	private AsyncTask<Void, Void, WinnerList> getDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.winner_activity_layout);

		context = this;

		initView();// 初始化View
		initData();// 初始化数据
		getDataTask();

	}

	/**
	 * 初始化View
	 */
	private void initView() {
		winnerListView = (ListView) findViewById(R.id.winnerListView);
		
	}

	private void initData(){
		/*中奖名单设置适配器*/
		winnerItemAdapter = new WinnerItemAdapter(context, lotteryList);
		winnerListView.setAdapter(winnerItemAdapter);	
	}
	
	private void getDataTask() {
		getDataTask = new AsyncTask<Void, Void, WinnerList>() {

			// Built on the UI thread when getDataTask creates the task object, and shared by
			// onPreExecute and onPostExecute.
			ProgressDialog pd = new ProgressDialog(context);

			@Override
			protected void onPreExecute() {
				pd.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						try {
							// Cancelling the task means onPostExecute is not called for it, so the
							// list is left as it was.
							getDataTask.cancel(true);
						} catch (Exception e) {
						}
					}
				});
				pd.setMessage("数据获取中..."); 
				pd.show();

				super.onPreExecute();
			}

			@Override
			protected WinnerList doInBackground(Void... params) {
				WinnerList winnerList = null;
				// Any exception is swallowed and leaves null, which onPostExecute reports as a
				// network error.
				try {
					winnerList = JsonHelper.instance().getAwardsList(context, PreManager.instance().getComId(context));
				} catch (Exception e) {
					
				}
				
				return winnerList;
			}

			@Override
			protected void onPostExecute(WinnerList result) {
				pd.dismiss();

				if (result != null && !"".equals(result)) {
					// Only rtn_code "0000" replaces the rows; any other code shows the server's
					// rtn_msg and keeps the current rows.
					if (result.rtn_code != null && result.rtn_code.equals("0000")) {
						lotteryList.clear();
						lotteryList.addAll(result.lotList);
						winnerItemAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context, result.rtn_msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
				
				super.onPostExecute(result);
			}
		};
		getDataTask.execute();
	}


}
