/*
 * Shows message categories as groups of an expandable list and loads each group's messages only
 * when it is needed. onCreate binds one adapter to the groupData and childData lists, then
 * getUserMsgList adds a group map and an empty child list for each category. Expanding a group
 * whose child list is empty runs getUserMsg with that category's code. Tapping a child runs
 * getUserMsgDetail with its msgId and shows the message in a dialog. All three tasks change the
 * shared lists only in onPostExecute, on the UI thread, and then notify the adapter.
 */
package com.priravio.cigarette.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.CgtMs;
import com.priravio.cigarette.data.CgtMsAll;
import com.priravio.cigarette.data.CgtMsAllList;
import com.priravio.cigarette.data.CgtMsgListMsg;
import com.priravio.cigarette.net.JsonHelper;
import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.PreManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MainActivity's message tab: the message categories, each category's messages loaded when it is
 * opened, and one message in a dialog when tapped.
 */
public class CigaretteMessageActivity extends Activity {

	private static final String LOG_TAG = CigaretteMessageActivity.class.getSimpleName();

	private Activity activity;
	/**
	 * groupData and childData are parallel: childData at index i holds the children of group i.
	 * getUserMsgList always adds to both together, so the onGroupExpand and onChildClick lookups
	 * stay in range.
	 */
	private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	/**
	 * The adapter keeps references to the two lists, so changing them and then calling
	 * notifyDataSetChanged is how the view updates.
	 */
	private SimpleExpandableListAdapter msAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before the content view is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cigarette_ms_layout);
		activity = this;
		ExpandableListView messagelist = (ExpandableListView) findViewById(R.id.messagelist);
		// Group rows show "msgCategory" and child rows show "title" and "date". "msgCategoryCode"
		// and "msgId" ride along in the same maps for the later requests but are never displayed.
		msAdapter = new SimpleExpandableListAdapter(activity,
				groupData, android.R.layout.simple_expandable_list_item_1,
				new String[] { "msgCategory" }, new int[] { android.R.id.text1 },
				childData, android.R.layout.simple_list_item_2,
				new String[] { "title", "date" }, new int[] { android.R.id.text1, android.R.id.text2 });
		messagelist.setAdapter(msAdapter);
		// The empty view stays visible while groupData is empty, both before the list arrives and
		// after a failed load.
		messagelist.setEmptyView(findViewById(R.id.tvMessageNull));
		messagelist.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// An empty child list stands for "not loaded yet". A category whose answer had no
				// messages therefore stays empty and is requested again on every expand.
				if (childData.get(groupPosition).size() == 0)
					getUserMsg(groupPosition);
			}
		});
		messagelist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Every child map carries "msgId" because getUserMsg always puts it there.
				getUserMsgDetail(childData.get(groupPosition).get(childPosition).get("msgId"));
				return true;
			}
		});
		// groupData is only ever appended to, so this must run once per activity instance or the
		// categories would repeat.
		getUserMsgList();
	}

	/** 消息页显示时，新消息标志置为已读并通知主界面刷新图标 */
	@Override
	protected void onResume() {
		super.onResume();
		PreManager.instance().saveHasNewMsg(activity, false);
		sendBroadcast(new Intent("com.updata"));
	}

	/**
	 * Fetches the categories behind a progress dialog. A null result, including an exception that
	 * doInBackground logged, shows the network error. A null rtn_code shows rtn_msg. A non-null
	 * code with a null list changes nothing, so the empty view stays.
	 */
	private void getUserMsgList() {
		new AsyncTask<Void, Void, CgtMsAllList>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(activity);
				pd.setMessage("正在获取消息...");
				pd.show();
			}

			@Override
			protected CgtMsAllList doInBackground(Void... params) {
				try {
					return JsonHelper.instance().getUserMsgList(activity);
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(CgtMsAllList result) {
				pd.dismiss();
				if (result == null) {
					Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
				} else if (result.rtn_code == null) {
					Toast.makeText(activity, result.rtn_msg, Toast.LENGTH_LONG).show();
				} else if (result.cgtAllList != null) {
					for (CgtMsgListMsg msg : result.cgtAllList) {
						Map<String, String> group = new HashMap<String, String>();
						group.put("msgCategory", msg.msgCategory);
						group.put("msgCategoryCode", msg.msgCategoryCode);
						groupData.add(group);
						childData.add(new ArrayList<Map<String, String>>());
					}
					msAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	/**
	 * Fetches one category's messages with no progress dialog. The category code is parsed from
	 * the group's stored string, so a non-numeric code throws inside doInBackground and ends as
	 * the network-error toast.
	 */
	private void getUserMsg(final int groupPosition) {
		new AsyncTask<Void, Void, CgtMsAll>() {
			@Override
			protected CgtMsAll doInBackground(Void... params) {
				try {
					return JsonHelper.getUserMsg(activity, "1",
							Integer.parseInt(groupData.get(groupPosition).get("msgCategoryCode")));
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(CgtMsAll result) {
				if (result == null) {
					Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
				} else if (result.rtn_code == null) {
					Toast.makeText(activity, result.rtn_msg, Toast.LENGTH_LONG).show();
				} else if (result.cgtAllList == null) {
					Toast.makeText(activity, "暂无消息", Toast.LENGTH_SHORT).show();
				} else {
					List<Map<String, String>> children = childData.get(groupPosition);
					// Clearing before refilling lets a second answer for the same group replace
					// the first instead of doubling it. This can happen when the group is
					// collapsed and expanded again before the first answer arrives.
					children.clear();
					for (CgtMs ms : result.cgtAllList) {
						Map<String, String> child = new HashMap<String, String>();
						child.put("msgId", ms.msgId);
						child.put("title", ms.title);
						// The second line of a row joins author and crtDate with two spaces.
						child.put("date", ms.author + "  " + ms.crtDate);
						children.add(child);
					}
					msAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	/**
	 * Unlike the list calls, this branches on the exact rtn_code: "2020" goes to
	 * CommonUtils.dialogMsg, "0000" shows the message, and any other code, null included, shows
	 * rtn_msg.
	 */
	private void getUserMsgDetail(final String msgId) {
		new AsyncTask<Void, Void, CgtMs>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(activity);
				pd.setMessage("正在获取消息内容...");
				pd.show();
			}

			@Override
			protected CgtMs doInBackground(Void... params) {
				try {
					return JsonHelper.instance().getUserMsgDetail(activity, msgId);
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(CgtMs result) {
				pd.dismiss();
				if (result == null) {
					Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
				} else if ("2020".equals(result.rtn_code)) {
					CommonUtils.dialogMsg(activity);
				} else if ("0000".equals(result.rtn_code)) {
					AlertDialog.Builder b = new AlertDialog.Builder(activity);
					b.setTitle(result.title);
					// The dialog body is author and date, then a blank line, then the content.
					b.setMessage(result.author + "  " + result.crtDate + "\n\n" + result.content);
					b.setPositiveButton("确定", null);
					b.create().show();
				} else {
					Toast.makeText(activity, result.rtn_msg, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
