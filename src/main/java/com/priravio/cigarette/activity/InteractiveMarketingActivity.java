/*
 * Shows a four-group expandable list and drives a chain that adds a recommended item to the
 * shopping cart. Opening group 0 fetches recommendations into that group's data and redraws the
 * list. Groups 1 to 3 open other activities, or show a toast when their conditions fail. Picking a
 * recommended item looks it up in the local database, reads this period's ordered quantity, checks
 * the server cart and resolves the allowed amount. It then opens a quantity dialog whose input
 * addRecommCgt checks before sending the whole cart back. Each async step starts the next from its
 * onPostExecute, so the shared fields are always filled in this order.
 */
package com.priravio.cigarette.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.LoginActivity;
import com.priravio.cigarette.MainActivity;
import com.priravio.cigarette.R;
import com.priravio.cigarette.adapter.InteractiveMarketingAdapter;
import com.priravio.cigarette.data.CgtLmtMsg;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.InteractiveGroup;
import com.priravio.cigarette.data.OrderHelp;
import com.priravio.cigarette.data.Periodorder;
import com.priravio.cigarette.data.PeriodorderCgtInfo;
import com.priravio.cigarette.data.RecomTab;
import com.priravio.cigarette.data.RecomTabListInfo;
import com.priravio.cigarette.data.RecommMsg;
import com.priravio.cigarette.data.ResultMsg;
import com.priravio.cigarette.data.SaveData;
import com.priravio.cigarette.data.ShopCartCgtListMsg;
import com.priravio.cigarette.data.ShopCartMsg;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.net.JsonHelper;
import com.priravio.cigarette.net.NewJsonHelper;
import com.priravio.cigarette.util.OrderAssistDialogCallBack;
import com.priravio.cigarette.util.PreManager;
import com.priravio.cigarette.util.RecommendDialogCallBack;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

@SuppressLint("NewApi")
public class InteractiveMarketingActivity extends Activity{
	private Activity activity;
	/**
	 * Four groups built by initialListGroup; the group-click listener and the recommendation task
	 * address them by fixed index 0 to 3.
	 */
	private ArrayList<InteractiveGroup> grouplist;
	private InteractiveMarketingAdapter ImAdapter;
	private ExpandableListView imlistView;
	public static final String LOG_TAG = InteractiveMarketingActivity.class
			.getSimpleName();
	/**
	 * Reloaded from the local database on every item pick and read by the dialog, the validation
	 * and the cart tasks that follow.
	 */
	private CigaretteInfo cigaretteInfo; //保存用户选中的商品
	private RecomTabListInfo recomTab;   //保存推荐商品的对象
	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog
	 * refreshes it before every later show.
	 */
	private static final int RECOM_DIALOG_ID = 0x64;//对话框ID
	private static final int HAS_CGT_IN_ORDER = 0x66;//在购物车中已添加商品
	private static final int ADD_ORDER_SCC = 0x67;//成功添加到购物车

	private EditText etOrderNum;  //输入的订货数量
	private TextView tvRule;	  //显示限量规则的TextView
	private AlertDialog.Builder dialog;  //对话框构造器对象
	private AlertDialog alertDialog; //对话框对象
	/**
	 * Step size for order quantities; GetLimInTime sets it before each quantity dialog, and 1
	 * means any amount passes.
	 */
	private int multiNum = 1;	//单品倍数
	private static final int DO_NOE_USER = 0x65;  //身份失效对话框标示ID
	private RecomTab recomList;
	private List<String> list_sale_ploys;
	private RecommMsg orderList;
	private String str = "";
	/**
	 * Working copy of the cart sent to the server: getShopCartTask fills it from the server's list
	 * and addCgtToShopCart appends to or rebuilds it.
	 */
	private ShopCartMsg AllShopCartCgtListMsg = new  ShopCartMsg();//购物车中所有商品
	private ShopCartMsg yuanShishopCartCgtListMsg = new  ShopCartMsg();//保存从服务端获取的购物车信息对象
	private Periodorder periodorders = new Periodorder();//本期订单所有商品对象
	/**
	 * Quantity of the chosen item already in this period's local order, or 0 when absent; it is
	 * subtracted from the parsed D value wherever the remaining amount is computed.
	 */
	private int periodorderOrderNum=0;//保存本期订单指定商品的订购数量

	@Override
	protected void onResume(){
		super.onResume();
		// Every group is collapsed on return, so a later tap always takes the not-yet-expanded
		// path in the click listener and refetches or relaunches.
		int count = imlistView.getCount();
		for (int i = 0; i < count; i++) {
			imlistView.collapseGroup(i);
		}	
	}
	
	@Override
	protected void onPause(){
		SaveData.has_get_cig_msg = true;
		super.onPause();
	}
	@Override
	public void onAttachedToWindow() {
		// On releases before Ice Cream Sandwich this window type was the usual way for an activity
		// to receive the Home key in onKeyDown; newer releases skip it.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home broadcasts a custom action and finishes this screen; the event is still passed to
		// the superclass afterwards.
		if(KeyEvent.KEYCODE_HOME==keyCode){//监听home键 
			Intent intent = new Intent();  
		    intent.setAction("home.key.down");  
		    sendBroadcast(intent);  
		    this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_marketing_layout);
		activity = this;
		//初始化活动列表分组
		initialListGroup();
		// These lists must exist before any async task adds to or clears them.
		yuanShishopCartCgtListMsg.ShopCartCgt_list = new ArrayList<ShopCartCgtListMsg>();
		AllShopCartCgtListMsg.ShopCartCgt_list = new ArrayList<ShopCartCgtListMsg>();
		periodorders.list_Periodorder = new ArrayList<PeriodorderCgtInfo>();

		//判断是否能进行订单辅助
		PreManager.instance().getOrderable(activity);
		
		ImAdapter = new InteractiveMarketingAdapter(activity,grouplist, new RecommendDialogCallBack() {
			@Override
			public void showRecommendDialog(RecomTabListInfo recomTab, int itemNum) {
				// The adapter calls this when a recommended item is chosen; the item is kept for
				// validateLmt and every later step of the chain.
				InteractiveMarketingActivity.this.recomTab=null;
				InteractiveMarketingActivity.this.recomTab = recomTab;
				validateLmt();
			}
		}, new OrderAssistDialogCallBack() {
			@Override
			public void showAssistDialog(OrderHelp orderAssistMsg) {
			}
		});
		imlistView = (ExpandableListView) findViewById(R.id.interMarketList);
		imlistView.setAdapter(ImAdapter);
		imlistView.setFocusable(true);
		imlistView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true below stops the default expand handling, so this listener
						// does all expanding itself and keeps at most one group open.
						boolean isExpand = imlistView.isGroupExpanded(groupPosition);
						int count = imlistView.getCount();
						if(!isExpand&&groupPosition==0){
							// Group 0's old items are cleared and the list redrawn before the
							// fetch, so stale recommendations are not shown while it runs.
							grouplist.get(0).recomList.recomTabListInfoList.clear();
							ImAdapter.notifyDataSetChanged();
							getRecommTask();
						}
		
						if (!isExpand && groupPosition == 1) {
							if (SaveData.noticeDetail != null) {
								MainActivity.isHomeKeyDown = false;
								Intent intent = new Intent(
										InteractiveMarketingActivity.this,
										ShowNoticeMsgActivity.class);
								startActivity(intent);
							} else {
								Toast.makeText(activity,
										"无公告信息...", Toast.LENGTH_LONG)
										.show();
							}
						}
						if (!isExpand && groupPosition == 2) {
							System.out.println("hehe------->" + PreManager.instance().getDrawUrl(activity));
							// The draw screen opens only when the stored flag is "1", the stored
							// URL is non-empty and getHasOrder is true; otherwise a toast is
							// shown.
							if (PreManager.instance().getIsShowDraw(activity).equals("1")
									&& !"".equals(PreManager.instance().getDrawUrl(activity))&&PreManager.instance().getHasOrder(activity)) {
								MainActivity.isHomeKeyDown = false;
								Intent intent = new Intent(
										InteractiveMarketingActivity.this,
										DrawActivity.class);
								startActivity(intent);				
							}
							else {
								Toast.makeText(activity,getString(R.string.url_is_not_use),
										Toast.LENGTH_LONG).show();
							}
						}						
						if (!isExpand && groupPosition == 3) {
									MainActivity.isHomeKeyDown = false;
									Intent intent = new Intent(
											InteractiveMarketingActivity.this,
											WinnerActivity.class);
									startActivity(intent);
						}
						// The tapped group expands only if it was closed; all others collapse, and
						// a second tap on an open group closes it.
						for (int i = 0; i < count; i++) {
							if (i == groupPosition&&!isExpand) {
								imlistView.expandGroup(i);
								imlistView.setSelectedGroup(i);
							} else {
								imlistView.collapseGroup(i);
							}
						}
						return true;
					}
				});
	}
	
	/**
	 * The first step of the chain after a pick: when the item code is missing from the local
	 * database the chain stops with a toast, and nothing is fetched.
	 */
	private void validateLmt() {
		//从本地获取商品信息,同时判断订量;
		cigaretteInfo=null;
		cigaretteInfo = DBAdapter.getInstance(activity).getCgtInfo(recomTab.itemCode);
		if(cigaretteInfo!=null){
			getPeriodorderTask();
		}else{
			Toast.makeText(activity, R.string.cgt_not_exsit,Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DO_NOE_USER:
			AlertDialog alertDialog = (AlertDialog) dialog;
			alertDialog.setTitle("系统提示");
			alertDialog.setMessage("您的身份已失效，请重新登录!");
			break;
		case RECOM_DIALOG_ID:
			AlertDialog recomDialog = (AlertDialog) dialog;
			EditText etOrderNum = (EditText) recomDialog
					.findViewById(R.id.etOrderNum);
			etOrderNum.setText("");
			// Remaining amount is the parsed D value minus the period quantity, for example 20
			// minus 5 gives 15.
			int count = (Integer.parseInt(cigaretteInfo.D) - periodorderOrderNum);
			// The recommended number is prefilled only when it is non-empty and strictly below the
			// remaining amount: with 15 left and "10" recommended, 10 is shown; with "20"
			// recommended, 15 is shown.
			if(!"".equals(recomTab.recomNum)&&count>Integer.parseInt(recomTab.recomNum)){
				etOrderNum.setText(recomTab.recomNum);
			}else{
				etOrderNum.setText(new StringBuilder().append(count).toString());
			}
			TextView tvRule = (TextView) recomDialog
					.findViewById(R.id.tvRule);
			tvRule.setText("推荐信息:"+recomTab.content+"\n1、本期订单中已有"+periodorderOrderNum+"条\n2、限量为"+cigaretteInfo.D+"\n3、单品倍数为"+multiNum+"\n4、当前还可以订购"+count+"条");		
			recomDialog.setTitle(cigaretteInfo.A + "—订购数量");
		break;
		case HAS_CGT_IN_ORDER:
			AlertDialog builder = (AlertDialog) dialog;
			builder.setTitle("提示");
			builder.setMessage("购物车中以存在该烟品,请到购物车中修改订购量");
		break;
		case ADD_ORDER_SCC:
			AlertDialog builder1 = (AlertDialog) dialog;
			builder1.setTitle("提示");
			// The message is set again on each later show, replacing the str text used when the
			// dialog was first created.
			builder1.setMessage("成功添加到购物车中");
		break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case RECOM_DIALOG_ID:
			dialog = new android.app.AlertDialog.Builder(activity);
			LayoutInflater inflater = getLayoutInflater();
			View llOrder = inflater.inflate(
					R.layout.order_dialog_layout, null, false);
			// These widgets are also stored in fields, and the neutral button validates the stored
			// etOrderNum.
			tvRule = (TextView) llOrder.findViewById(R.id.tvRule);

			int count = (Integer.parseInt(cigaretteInfo.D) - periodorderOrderNum);
			tvRule.setText("推荐信息:"+recomTab.content+"\n1、本期订单中已有"+periodorderOrderNum+"条\n2、限量为"+cigaretteInfo.D+"\n3、单品倍数为"+multiNum+"\n4、当前还可以订购"+count+"条");
			
			etOrderNum = (EditText) llOrder.findViewById(R.id.etOrderNum);
			etOrderNum.setText("");
			if(!"".equals(recomTab.recomNum)&&count>Integer.parseInt(recomTab.recomNum)){
				etOrderNum.setText(new StringBuilder().append(recomTab.recomNum).toString());
			}else{
				etOrderNum.setText(new StringBuilder().append(count).toString());
			}
			dialog.setView(llOrder);
			dialog.setTitle(new StringBuilder().append(cigaretteInfo.A)
					.append("—订购数量").toString());
			// Not cancelable, so the dialog closes only through dismissDialog calls from the
			// cancel button or a successful add.
			dialog.setCancelable(false);
			dialog.setNeutralButton(R.string.btn_shopcart,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							addRecommCgt(etOrderNum);
						}
					});
			dialog.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(RECOM_DIALOG_ID);
						}
					});
			alertDialog = dialog.create();
			// 替换对话框内部的按钮Handler,点击按钮后对话框不会自动关闭
			try {
				// The dialog's internal controller handler is swapped by reflection for
				// ButtonHandler, so a button press runs only its listener; invalid input then
				// leaves the dialog open with a corrected number.
				Field field = alertDialog.getClass()
						.getDeclaredField("mAlert");
				field.setAccessible(true);
				Object obj = field.get(alertDialog);
				field = obj.getClass().getDeclaredField("mHandler");
				field.setAccessible(true);
				field.set(obj, new ButtonHandler(alertDialog));
			} catch (Exception e) {
			}
			return alertDialog;
		case DO_NOE_USER:// 身份信息失效提示对话框
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle("系统提示");
			dialog.setMessage("您的身份已失效，请重新登录!");
			dialog.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(DO_NOE_USER);
							LoginActivity
									.invoke(activity, "");
						}
					});
			alertDialog = dialog.create();
			return alertDialog;
		case HAS_CGT_IN_ORDER:
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setMessage("购物车中以存在该烟品,请到购物车中修改订购量");
			dialog.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(HAS_CGT_IN_ORDER);
						}
					});
			alertDialog = dialog.create();
			return alertDialog;
		case ADD_ORDER_SCC:
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			// str is read only when this dialog is first built; later shows take their text from
			// onPrepareDialog.
			dialog.setMessage(str);
			dialog.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(ADD_ORDER_SCC);
							OrderActivity.invoke(activity);
						}
					});
			alertDialog = dialog.create();
			return alertDialog;
		default:
			return super.onCreateDialog(id);
		}
	}
	
	/**
	 * Checks the typed quantity against the recommended number, the parsed D value, the period
	 * quantity and multiNum. A valid amount is stored on cigaretteInfo, sent by
	 * addCgtToShopCart(false) and closes the dialog; otherwise the field is rewritten with a
	 * suggestion and the dialog stays open.
	 */
	protected void addRecommCgt(EditText etOrderNum) {
		if (etOrderNum.getText().length() > 0) {
			// Non-empty text is assumed numeric; parseInt throws on anything else.
			int orderNum = Integer.parseInt(etOrderNum.getText().toString());
			// An empty recommended number yields 0, but that value is read only inside the branch
			// below, which requires a non-empty one.
			int cgtMax = "".equals(recomTab.recomNum.toString()) ? 0 : Integer.parseInt(recomTab.recomNum.toString());//计算推荐限量
			if (recomTab.recomNum.toString() != null
					&& !"".equals(recomTab.recomNum.toString())) {//存在推荐限量
				// When the recommendation exceeds D, the bound is what remains this period
				// instead: D 20 with 5 ordered gives 15.
				if(cgtMax>Integer.parseInt(cigaretteInfo.D)){//推荐限量大于本期限量
					int coount = (Integer.parseInt(cigaretteInfo.D) - periodorderOrderNum);
					if(coount>=orderNum){
						if (multiNum != 1) {
							if (orderNum % multiNum != 0) {
								Toast.makeText(activity, this.getString(
										R.string.input_number_error,
										multiNum), Toast.LENGTH_LONG).show();
								// Rounds up to the next multiple: 6 with step 4 becomes 8, shown
								// only when it is below the remaining amount, else "0".
								int num = (orderNum / multiNum + 1)
										* multiNum;

								if (num < coount) {
									etOrderNum.setText(num + "");
								} else {
									etOrderNum.setText("0");
								}
							} else {
								cigaretteInfo.com_cgt_cart_num = etOrderNum
											.getText().toString();
								addCgtToShopCart(false);
								dismissDialog(RECOM_DIALOG_ID);
							}
						} else {
								cigaretteInfo.com_cgt_cart_num = etOrderNum
										.getText().toString();
								addCgtToShopCart(false);
								dismissDialog(RECOM_DIALOG_ID);
							}
					}else{
						if (multiNum != 1) {
								// Too large an entry is replaced by the largest multiple within
								// the remaining amount: 15 left with step 4 gives 12.
								etOrderNum.setText(coount/multiNum*multiNum+"");
							} else {
								etOrderNum.setText(new StringBuilder().append(coount).toString());
							}
					}
				}else{//推荐限量小于等于本期限量
					// Here the recommended number is the cap. For example, with cap 10 and step 4,
					// an entry of 6 becomes 8, and an entry of 10 rounds to 12 and falls back to
					// 8.
					if(cgtMax>=orderNum){//推荐限量不小于输入数量
						if (multiNum != 1) {
							if (orderNum % multiNum != 0) {
								Toast.makeText(activity, this.getString(
										R.string.input_number_error,
										multiNum), Toast.LENGTH_LONG).show();
								int num = (orderNum / multiNum + 1)
										* multiNum;

								if (num < cgtMax) {
									etOrderNum.setText(num + "");
								} else {
									etOrderNum.setText("" + (num - multiNum));
								}
							} else {
								cigaretteInfo.com_cgt_cart_num = etOrderNum
										.getText().toString();
								addCgtToShopCart(false);
								dismissDialog(RECOM_DIALOG_ID);
							}
						} else {
							cigaretteInfo.com_cgt_cart_num = etOrderNum
									.getText().toString();
							addCgtToShopCart(false);
							dismissDialog(RECOM_DIALOG_ID);
						}
					}else{
						if (multiNum != 1) {
							// An entry above the cap is replaced by the cap rounded down to the
							// step, for example 10 with step 4 gives 8.
							etOrderNum.setText(""+Integer.parseInt(recomTab.recomNum.toString())/multiNum*multiNum);
						} else {
							etOrderNum.setText(recomTab.recomNum.toString());
						}
					}
				}
			} else {//不存在推荐限量
				// With no recommended number only the remaining period amount bounds the entry,
				// and a mismatch with the step is rounded up as above.
				if (Integer.parseInt(cigaretteInfo.D) - periodorderOrderNum >= orderNum) {//判断输入数量是否大于当前还可以购买数量
					if (multiNum != 1
							&& orderNum % multiNum != 0) {
						Toast.makeText(activity,
								this.getString(R.string.input_number_error,
										multiNum), Toast.LENGTH_LONG).show();
						int num = (orderNum / multiNum + 1)
								* multiNum;

						if (num < Integer.parseInt(cigaretteInfo.D)
								- periodorderOrderNum) {
							etOrderNum.setText(num + "");
						} else {
							etOrderNum.setText("0");
						}
					} else {//执行订购操作
						cigaretteInfo.com_cgt_cart_num = etOrderNum.getText()
								.toString();
						addCgtToShopCart(false);
						dismissDialog(RECOM_DIALOG_ID);
					}
				} else {//输入数量大于当前还可以购买数量,将数量更改为现在可以买的最大值
					// Entries above the remaining amount are replaced with a value derived from it
					// and the dialog stays open for another try.
					int num = Integer.parseInt(cigaretteInfo.D)
							- periodorderOrderNum;
					if (multiNum != 1) {
						etOrderNum.setText(num/multiNum+"");
					} else {
						etOrderNum.setText(new StringBuilder().append(num).toString());
					}
				}
			}
		}else{
			// An empty field only shows a toast; the dialog stays open because ButtonHandler does
			// not dismiss it.
			Toast.makeText(activity, R.string.input_order_num,
					Toast.LENGTH_LONG).show();
		}
	}
	
	//获取推荐烟品的异步任务
	private void getRecommTask() {
		// Loads recommendations for group 0 behind a cancelable progress dialog; cancelling calls
		// cancel(true), and AsyncTask then skips onPostExecute.
		AsyncTask<Void, Void, RecomTab> getRecommTask = new AsyncTask<Void, Void, RecomTab>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(activity);
				pd.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
				pd.setMessage(getString(R.string.get_recomm_msg));
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected RecomTab doInBackground(Void... params) {
				try {
					RecomTab msg = JsonHelper.instance().getRecommendCgt(
							activity);
					// A null reply triggers exactly one more request; any exception is logged and
					// null is returned, which onPostExecute reports as a network error.
					if (msg == null) {
						msg = JsonHelper.instance().getRecommendCgt(
								activity);
					}
					return msg;
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
				} catch (ClientProtocolException e) {
					Log.e(LOG_TAG, "ClientProtocolException", e);
				} catch (IOException e) {
					Log.e(LOG_TAG, "IOException", e);
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(RecomTab result) {
				pd.dismiss();
				if (result != null) {
					if (result.rtn_code != null
							&& result.rtn_code.equals("0000")) {
						if (result.recomTabListInfoList != null&&result.recomTabListInfoList.size()>0) {
							// Only group 0's reference is replaced; the other groups keep the
							// shared RecomTab built in initialListGroup.
							grouplist.get(0).recomList = null;
							grouplist.get(0).recomList = result;
							ImAdapter.notifyDataSetChanged();
							for(int i=0;i<recomList.recomTabListInfoList.size();i++){
							}		
							// After loading, group 0 is forced open and the rest closed, matching
							// the listener's one-open-group rule.
							int count = imlistView.getCount();
							for (int i = 0; i < count; i++) {
								if (i == 0) {
									imlistView.expandGroup(i);
								} else {
									imlistView.collapseGroup(i);
								}
							}
						}else{
							// An empty or missing list clears whatever group 0 currently holds, so
							// no old items stay visible.
							grouplist.get(0).recomList.recomTabListInfoList.clear();
							ImAdapter.notifyDataSetChanged();
							Toast.makeText(
									activity,
									"无新品推荐信息",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								activity,
								result.rtn_msg
										+ getString(R.string.contact_number),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		};
		getRecommTask.execute();
	}
	
		/**
		 * Sends the full cart list to the server. With flag false the chosen item is appended to
		 * the list copied from the server. With flag true the list is rebuilt from this period's
		 * order entries. Only the false path is called here.
		 */
		private void addCgtToShopCart(final boolean flag) {
			AsyncTask<Void, Void, ResultMsg> addCgtToShopCart = new AsyncTask<Void, Void, ResultMsg>() {
				ProgressDialog pd;
				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(activity);
					pd.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
					pd.setMessage(getString(R.string.added_order_now));
					pd.show();
					super.onPreExecute();
				}

				@SuppressWarnings("deprecation")
				@Override
				protected ResultMsg doInBackground(Void... params) {
					try {

						if(flag==false){
							ShopCartCgtListMsg info = new  ShopCartCgtListMsg();
							info.cgtcart_cgt_code = cigaretteInfo.B;
							info.cgtcart_cgt_name= cigaretteInfo.A;
							// Requested and ordered quantities both take the number accepted in
							// the dialog.
							info.cgtcart_req_qty = new StringBuilder().append(cigaretteInfo.com_cgt_cart_num)
									.toString();
							info.cgtcart_ord_qty = new StringBuilder().append(cigaretteInfo.com_cgt_cart_num)
									.toString();
							AllShopCartCgtListMsg.ShopCartCgt_list.add(info);
						}else{
							//用本期订单中的商品重新生成购物车列表
									AllShopCartCgtListMsg.ShopCartCgt_list.clear();
									// Period entries whose code is not in the local database are
									// skipped rather than sent without a name.
									for(int i = 0;i<periodorders.list_Periodorder.size();i++){
										CigaretteInfo bmInfo = DBAdapter.getInstance(activity)
												.getCgtInfo(periodorders.list_Periodorder.get(i).order_cgt_code);
										if (bmInfo != null) {
											ShopCartCgtListMsg info = new  ShopCartCgtListMsg();
											info.cgtcart_cgt_code = periodorders.list_Periodorder.get(i).order_cgt_code;
											info.cgtcart_cgt_name= bmInfo.A;
											info.cgtcart_req_qty = periodorders.list_Periodorder.get(i).order_ord_qty;
											info.cgtcart_ord_qty = periodorders.list_Periodorder.get(i).order_ord_qty;
											AllShopCartCgtListMsg.ShopCartCgt_list.add(info);
										}
									}
						}
						// As in the other tasks, a null reply gets one retry; only
						// JsonParseException is caught, so other exceptions propagate out of
						// doInBackground.
						ResultMsg msg = NewJsonHelper.instance()
								.addCgtToShopCart(activity,AllShopCartCgtListMsg.ShopCartCgt_list);
						if (msg == null) {
							msg = NewJsonHelper.instance().addCgtToShopCart(
									activity,AllShopCartCgtListMsg.ShopCartCgt_list);
						}
						return msg;
					} catch (JsonParseException e) {
						Log.e(LOG_TAG, "JsonParseException", e);
					}
						return null;
				}

				@Override
				protected void onPostExecute(final ResultMsg result) {
					pd.dismiss();
					if (result != null) {
						// Code "2020" shows the identity-expired dialog, whose button leads to
						// LoginActivity.
						if (result.rtn_code != null&&"2020".equals(result.rtn_code)) {
							showDialog(DO_NOE_USER);
						} else if (result.rtn_code != null
								&& result.rtn_code.equals("0000")) {
							if (flag == false) {
								Toast.makeText(activity,
										R.string.added_order_scc,
										Toast.LENGTH_LONG).show();
							} else {
								str = "成功添加到购物车";
								InteractiveMarketingActivity.this
										.showDialog(ADD_ORDER_SCC);
							}
						} else {
							// Error reporting does network work, so it runs on a new thread rather
							// than the UI thread that runs onPostExecute.
							Runnable myRunnable = new Runnable() {
								public void run() {
									try {
										JsonHelper
												.instance()
												.reportingErr(
														activity,
														"3002",
														result.rtn_code
																+ result.rtn_msg);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							Thread mythread = new Thread(myRunnable);
							mythread.start();
							Toast.makeText(
									activity,
									result.rtn_msg
											+ getString(R.string.contact_number),
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(activity, R.string.network_error,
								Toast.LENGTH_LONG).show();
					}

					super.onPostExecute(result);
				}
			};
			addCgtToShopCart.execute();
		}
		
		//从购物车获取已有的商品
		private void getShopCartTask() {
			AsyncTask<Void, Void, ShopCartMsg> shopCartTask = new AsyncTask<Void, Void, ShopCartMsg>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected ShopCartMsg doInBackground(Void... params) {
					try {
						ShopCartMsg msg = NewJsonHelper.instance().getShopCartInfo(
								activity);
						if (msg == null) {
							msg = NewJsonHelper.instance().getShopCartInfo(activity);
						}
						return msg;
					} catch (JsonParseException e) {
						Log.e(LOG_TAG, "JsonParseException", e);
					}
					return null;
				}

				@Override
				protected void onPostExecute(ShopCartMsg result) {
					if (result != null) {						
						if (result.rtn_code != null
								&& "2020".equals(result.rtn_code)) {
							showDialog(DO_NOE_USER);
						} else if (result.rtn_code != null
								&& result.rtn_code.equals("0000")) {
							boolean has_cgt_in_order = false;
							//判断购物车中是否存在已添加商品
							for (int i = 0; i < result.ShopCartCgt_list.size(); i++) {
								// Codes are compared as strings and the loop stops at the first
								// match.
								if (cigaretteInfo.B.toString().equals(
										result.ShopCartCgt_list.get(i).cgtcart_cgt_code.toString())) {
									has_cgt_in_order = true;
									

								break;
								}
							}
							if (has_cgt_in_order) {
								showDialog(HAS_CGT_IN_ORDER);

							} else {
								//以下代码为从购物车获取成功，不存在已添加过的订单，并且弹出对话框操作
									AllShopCartCgtListMsg.ShopCartCgt_list.clear();
									AllShopCartCgtListMsg.ShopCartCgt_list.addAll(result.ShopCartCgt_list);
									yuanShishopCartCgtListMsg.ShopCartCgt_list.addAll(result.ShopCartCgt_list);
									GetLimInTime();
							}
							
						} else {
							Toast.makeText(
									activity,
									result.rtn_msg
											+ getString(R.string.contact_number),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, R.string.network_error,
								Toast.LENGTH_SHORT).show();
					}
					super.onPostExecute(result);
				}
			};
			shopCartTask.execute();
		}
		//从本地数据库获取本期订单中商品
		private void getPeriodorderTask() {
			AsyncTask<Void, Void, List<PeriodorderCgtInfo>> periodorderTask = new AsyncTask<Void, Void, List<PeriodorderCgtInfo>>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected List<PeriodorderCgtInfo> doInBackground(Void... params) {
					List<PeriodorderCgtInfo> msg = new ArrayList<PeriodorderCgtInfo>();
					msg = DBAdapter.getInstance(activity).getAllPeriodorderCgtInfo(activity);
					return msg;
				}
				@Override
				protected void onPostExecute(List<PeriodorderCgtInfo> result) {
					if (result != null&&result.size()>=0) {									
								// Reset first so an item missing from the period order counts as
								// 0; the first entry with a matching code supplies the quantity.
								periodorderOrderNum = 0;
								for (int i = 0; i < result.size(); i++) {
									if (recomTab.itemCode.equals(result.get(i).order_cgt_code)) {
										periodorderOrderNum=Integer.parseInt(result.get(i).order_ord_qty);
										break;
									}
								}
								getShopCartTask();
					}
					super.onPostExecute(result);
				}
			};
			periodorderTask.execute();
		}
		//从服务端获取限量
		private void getCgtLmt() {
			AsyncTask<Void, Void, CgtLmtMsg> cgtLmt = new AsyncTask<Void, Void, CgtLmtMsg>() {
				ProgressDialog pd;

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(activity);
					pd.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
					pd.setMessage(getString(R.string.cgt_lmt_msg));
					pd.show();
					super.onPreExecute();
				}

				@Override
				protected CgtLmtMsg doInBackground(Void... params) {
					try {
						return NewJsonHelper.instance().getLmt(
								activity,cigaretteInfo.B);
					} catch (JsonParseException e) {
						Log.e(LOG_TAG, "JsonParseException", e);
					}
					return null;
				}

				@Override
				protected void onPostExecute(CgtLmtMsg result) {
					pd.dismiss();
					if (result != null) {
						if (result.rtn_code != null
								&& "2020".equals(result.rtn_code)) {
							InteractiveMarketingActivity.this
									.showDialog(DO_NOE_USER);
						} else if (result.rtn_code != null
								&& result.rtn_code.equals("0000")) {
							cigaretteInfo.D = result.qty_lmt;
							if (Integer.parseInt(cigaretteInfo.D) > 0) {
								showDialog(RECOM_DIALOG_ID);
							} else {
								Toast.makeText(activity,
										R.string.cgt_limit_zero,
										Toast.LENGTH_SHORT).show();
							}

						} else {
							// Failure is reported in the background with code "1007" and any
							// exception there is dropped, while the toast shows the server
							// message.
							Runnable myRunnable = new Runnable() {
								public void run() {
									try {
										JsonHelper.instance().reportingErr(
												activity, "1007", "获取限量失败");
									} catch (Exception e) {
									}
								}
							};
							Thread mythread = new Thread(myRunnable);
							mythread.start();
							Toast.makeText(
									activity,
									result.rtn_msg
											+ getString(R.string.contact_number),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(activity, R.string.network_error,
								Toast.LENGTH_LONG).show();
					}

					super.onPostExecute(result);
				}
			};
			cgtLmt.execute();
		}
		
		//确定单品倍数,有限量时弹出订购对话框,否则从服务端获取限量
		private void GetLimInTime() {
			if (cigaretteInfo.I.equals("1")) {
				multiNum = Integer.parseInt(PreManager.instance()
						.getSynchInfo(activity).cgt_qty_multi);
			}else {
				multiNum = 1;
			}
			
			if (cigaretteInfo.D != null) {
				// Zero or a negative value shows a toast instead of the dialog.
				if (Integer.parseInt(cigaretteInfo.D) > 0) {
					showDialog(RECOM_DIALOG_ID);
				} else {
					Toast.makeText(activity,
							R.string.cgt_limit_zero,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				getCgtLmt();
			}
		
	}
	
	/**
	 * All four groups share one RecomTab, one RecommMsg and one list, so clearing group 0's list
	 * before its first reload also clears what the others reference.
	 */
	private void initialListGroup() {
		recomList = new RecomTab();
		recomList.recomTabListInfoList = new ArrayList<RecomTabListInfo>();
		orderList = new RecommMsg();
		orderList.OrderHelpList = new ArrayList<OrderHelp>();
		list_sale_ploys = new ArrayList<String>();
		grouplist = new ArrayList<InteractiveGroup>();
		grouplist.add(new InteractiveGroup("0", "新品推荐", recomList, orderList,list_sale_ploys));
		grouplist.add(new InteractiveGroup("1", "公告信息", recomList, orderList,list_sale_ploys));
		grouplist.add(new InteractiveGroup("2", "抽奖", recomList, orderList,list_sale_ploys));
		grouplist.add(new InteractiveGroup("3", "本月获奖名单", recomList, orderList,list_sale_ploys));
	}
	/**
	 * Installed by reflection in onCreateDialog as the quantity dialog's button handler. It holds
	 * the dialog weakly, so the handler does not keep a closed dialog alive.
	 */
	static class ButtonHandler extends Handler {
		private WeakReference<DialogInterface> mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only the three button messages are handled, each by calling the listener carried in
			// msg.obj; any other message is dropped, so the dialog stays open until a listener
			// calls dismissDialog.
			switch (msg.what) {

			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				((DialogInterface.OnClickListener) msg.obj).onClick(
						mDialog.get(), msg.what);
				break;
			}
		}}
}
