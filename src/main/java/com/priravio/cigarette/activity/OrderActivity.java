/*
 * Shows the shopping cart (group 0, fetched through NewJsonHelper or reused from SaveData's cached
 * list) and the current-period order (group 1, read from the local database) in one expandable
 * list. The user can edit quantities, delete rows, clear the cart, delete the period order and
 * submit. Adapter callbacks store the tapped group and row in shared fields before any dialog
 * opens. calAccount rebuilds the totals that later steps read. Submitting runs validateOrder,
 * checkOrder and validateOrderList, then the summary from name, then submitOrderToLangChaoServer,
 * submitOrderToYingLiServer with local saving, and an optional payment chain that ends in PaySure.
 */
package com.priravio.cigarette.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.LoginActivity;
import com.priravio.cigarette.MainActivity;
import com.priravio.cigarette.R;
import com.priravio.cigarette.ShareData;
import com.priravio.cigarette.adapter.New_order_Adapter;
import com.priravio.cigarette.adapter.SalesCgtItemAdapter;
import com.priravio.cigarette.data.AddPerCgtToYingLi;
import com.priravio.cigarette.data.CgtChange;
import com.priravio.cigarette.data.CgtLmtMsg;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.HisOrderMsg;
import com.priravio.cigarette.data.MatchingStrategy;
import com.priravio.cigarette.data.New_order_list_Group;
import com.priravio.cigarette.data.OrderDetailMsg;
import com.priravio.cigarette.data.OrderInfo;
import com.priravio.cigarette.data.PeriodorderCgtInfo;
import com.priravio.cigarette.data.ResultMsg;
import com.priravio.cigarette.data.SalePloy;
import com.priravio.cigarette.data.SalesMixStrategy;
import com.priravio.cigarette.data.SaveData;
import com.priravio.cigarette.data.ShopCartCgtListMsg;
import com.priravio.cigarette.data.ShopCartMsg;
import com.priravio.cigarette.data.SubmitCgtInfo;
import com.priravio.cigarette.data.SubmitOrderMsg;
import com.priravio.cigarette.data.isPayOrders;
import com.priravio.cigarette.data.payEasyData;
import com.priravio.cigarette.data.phoneOrder_Lock;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.net.JsonHelper;
import com.priravio.cigarette.net.NewJsonHelper;
import com.priravio.cigarette.util.AutoSpeeker;
import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.DelOrderCarCallBack;
import com.priravio.cigarette.util.DelPerListCallBack;
import com.priravio.cigarette.util.OrderDialogCallBack;
import com.priravio.cigarette.util.PreManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class OrderActivity extends ListActivity implements OnClickListener,
		DialogInterface.OnClickListener {
	
	private static final String LOG_TAG = OrderActivity.class.getSimpleName();
	/**
	 * IDs for the managed dialogs. onCreateDialog builds a dialog once per ID for the life of the
	 * activity. onPrepareDialog rewrites the parts that change, such as title, message or rule
	 * text, before each showing.
	 */
	private static final int MSG_DIALOG_ID = 100;
	private static final int ORDER_NUM_DIALOG_ID = 101;
	private static final int DELETE_ITEM_DIALOG_ID = 102;
	private static final int DELETE_ORDER_DIALOG_ID = 103;
	private static final int CLEAR_ORDER_CAR_DIALOG_ID = 104;
	private static final int ADD_TO_ORDER_CAR_FAILURE = 105;
	private static final int VALIDATE_ORDER_DIALOG_ID = 106;
	private static final int DELETE_ITEM_FOR_PER_DIALOG_ID = 107;
	private static final int DO_NOE_USER = 108;
	private static final int SHOW_ORDER_MSG = 109;
	private static final int NOTICE = 110;
	/**
	 * Set true only in updataPeriodorderDb, after a successful submission has been saved.
	 * MSG_DIALOG_ID's confirm button then opens DrawActivity unless the draw preference reads "0".
	 * onCreate clears it for each new screen.
	 */
	private boolean submitScc=false;
	private TextView totalMoneyView;
	private TextView totalQtyView;
	private TextView balanceView;
	private TextView accountTypeView;
	private TextView remainingQtyView;
	private TextView multiQtyView;
	private TextView nonMultiQtyView;
	/** <code>periodorder_list</code> 本期订单列表 */
	private List<PeriodorderCgtInfo> periodorder_list = new ArrayList<PeriodorderCgtInfo>();
	/**
	 * Only its ShopCartCgt_list is used. initExpandableListView gives it a fresh list for the two
	 * groups, and its size is passed as the delete count when a submitted cart is cleared.
	 */
	private ShopCartMsg shopCartMsg = new ShopCartMsg();
	/** 本期订单是否有删除，修改操作 */
	private boolean has_per_list_change = false;
	/**
	 * Position of the row the user acted on, set by the adapter callbacks.
	 * msg_group_list_item_count is the group: 0 for the cart, 1 for the period order. The dialog
	 * builders, validate, updateUI and deleteShopCart all read both values, so they must still
	 * point at the same row when the dialog is answered.
	 */
	private int order_list_item_count = 0;
	private int msg_group_list_item_count = 0;
	/** 防止重复点击 */
	private boolean chickOrderBtu = false;
	/** <code>msg_group_list</code> adapter 数据结构 */
	private ArrayList<New_order_list_Group> msg_group_list;
	private New_order_Adapter new_order_Adapter;
	private ExpandableListView order_expandable_listView;
	private ListView listView;
	/**
	 * Catalogue record of the item being edited, looked up by code through DBAdapter; it is null
	 * when the code is not in the local catalogue. validate writes the entered quantities into its
	 * shor_cart_cmt and com_cgt_cart_num fields, which are later copied into a list row.
	 */
	private CigaretteInfo cigaretteInfo;
	/**
	 * Message text for MSG_DIALOG_ID. submitOrderToLangChaoServer builds a new one before each
	 * showing.
	 */
	private StringBuilder sbMsg;
	private Activity activity;
	/**
	 * Order-wide bounds, parsed from the synced settings on every calAccount call. checkOrder
	 * reads them, so calAccount must have run after the last list change.
	 */
	private int maxQty;
	private int minQty;
	/**
	 * Read from ShareData when BACK is pressed. Any value other than 1 makes BACK open
	 * MainActivity first and then store 1.
	 */
	int mainState;
	/**
	 * True from the submit button until validation fails, the summary is cancelled, or a
	 * deleteShopCart finishes. While it is true, a one-row delete empties the whole cart group and
	 * shows the clearing message.
	 */
	private boolean is_add_to_ser = false;
	/** 是否防止按home键进入主界面 */
	private boolean isHomeKeyDown = true;
	ShareData sharedata ;
	/** 语音是否正在播放 */
	private boolean has_voice_play = false;
	private LayoutInflater inflater;
	/** 输入数量是否超过限量 */
	private boolean has_over_cmt = false;
	/**
	 * Rebuilt from both groups by calAccount. totalQty counts every catalogued row, totalMultiQty
	 * only rows whose J field is "1", and totalOrderQty only rows whose K field is "1".
	 */
	private int totalQty = 0;
	private int totalMultiQty = 0;
	private int totalOrderQty = 0;
	/** 对话框跳转界面ID */
	private int trueInterfce = 0;
	/**
	 * The quantity the user entered when it exceeded the value in D. While has_over_cmt is set,
	 * the next confirmation stores this number as the requested quantity instead of the corrected
	 * entry. The cancel button and updateUI reset both.
	 */
	private int requirement = 0;
	/**
	 * pdd is recreated by each deleteShopCart. ppdd is created once in onCreate and shared by
	 * getShopCartTask and getperiodorderCartTask, so it stays visible until the period order has
	 * loaded.
	 */
	private ProgressDialog pdd ;
	private ProgressDialog ppdd ;
	/**
	 * Quantity of the edited item already held, summed by judgeHasCgtInshopcartAndInPer from the
	 * first matching row in each group. It is shown in the quantity dialog's rule text.
	 */
	private int nowOrderNum = 0;
	/**
	 * Sum of catalogue price E times ordered quantity over the catalogued rows of both groups,
	 * accumulated through CommonUtils. The summary, the header and the payment chain show it
	 * rounded to two decimals.
	 */
	private double totalMoney = 0;
	/**
	 * Submission lines, rebuilt by validateOrderList only when every check passes. The summary
	 * counts its entries, and the summary's positive button submits it.
	 */
	private ArrayList<SubmitCgtInfo> addLangChaoCgtInfoList;
	/**
	 * Message copied into ADD_TO_ORDER_CAR_FAILURE when onCreateDialog first builds that dialog;
	 * the builder then clears it.
	 */
	private String OperationMsg = "";
	/**
	 * Code, requested quantity and ordered quantity for each submitted item. It is built alongside
	 * addLangChaoCgtInfoList and serialised to JSON by submitOrderToYingLiServer.
	 */
	private ArrayList<AddPerCgtToYingLi> add;
	private String validateStr = "";
	/**
	 * Empty until a balance query answers. It then holds one of: the numeric text from
	 * getBalance2, the failure text 获取失败, or result_msg from the pay-user query. checkOrder and
	 * the submit handler parse it as a number where they can, and treat the other texts as zero or
	 * as a pay user.
	 */
	private String balance = "";
	/**
	 * Rule prefix set in onPrepareDialog. validate reuses it when it rewrites the rule text after
	 * an over-limit entry.
	 */
	private String str = "";
	/**
	 * Text shown in the balance view; calAccount sets it from balance.
	 */
	private String accountLeft;
	/**接收语音是否播放完成*/
	private BroadcastReceiver paly_over =new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this broadcast clears the voice flag, so the summary buttons stay blocked until
			// it arrives.
			has_voice_play = false;
			
		}
	};
	/** 是否按home键 */
	private BroadcastReceiver homeKeyDown = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			// Unregistering first means a second broadcast cannot reach this instance.
			// jumpInterface wraps its own unregister in a try because the receiver may already be
			// gone by then.
			unregisterReceiver(homeKeyDown);
			OrderActivity.this.finish();
		}
	};

	@Override
	protected void onRestart() {
		// Returning to this screen re-arms the HOME check that deliberate navigation switched off.
		isHomeKeyDown = true;
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because the platform rejects a window-feature request
		// made after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_list_activity);
		sharedata = new ShareData(this);
		// The plain list inherited from ListActivity is hidden; the expandable list below shows
		// the data.
		listView = getListView();
		listView.setVisibility(View.GONE);
		activity = this;
		submitScc=false;
		// Must run before the adapter is built, because the adapter is constructed with
		// msg_group_list.
		initExpandableListView(); 
		// This class sends the action itself, from onKeyDown and onUserLeaveHint. Any activity
		// registered for it finishes when it arrives.
		IntentFilter filterHomeKeyDown = new IntentFilter();
		filterHomeKeyDown.addAction("home.key.down");
		filterHomeKeyDown.setPriority(Integer.MAX_VALUE);
		registerReceiver(homeKeyDown, filterHomeKeyDown);
		ppdd = new ProgressDialog(activity);
		addLangChaoCgtInfoList = new ArrayList<SubmitCgtInfo>();
		add = new ArrayList<AddPerCgtToYingLi>();
		order_expandable_listView = (ExpandableListView) findViewById(R.id.order_expandable_listView);
		order_expandable_listView.setVisibility(View.VISIBLE);
		order_expandable_listView.setOnGroupClickListener(null);
		order_expandable_listView.setOnGroupExpandListener(null);
		// The adapter receives three callback objects: one for the period-order delete button, an
		// empty cart-assist callback, and one for per-row quantity edits and deletes.
		new_order_Adapter = new New_order_Adapter(activity, msg_group_list, new DelPerListCallBack() {
			
					@Override
					public void shoDelPerListDialog() {
						// Deleting the period order needs rows in group 1 and the delete
						// preference equal to "1"; otherwise a toast explains which condition
						// failed.
						String is_del_co = PreManager.instance().getIsDelCo(activity);
						if(msg_group_list.get(1).periodorderCgtInfo.size()>0){/*判断是否可以删除*/
								if("1".equals(is_del_co))
									{
										showDialog(DELETE_ORDER_DIALOG_ID);
									}
								else{
									Toast.makeText(activity, "当前不允许删除订单", 3000).show();
								}
								
						}else{
							Toast.makeText(activity, "本期订单为空", 3000).show();
						}
					}
				}, new DelOrderCarCallBack() {
					
					@Override
					public void showAssistDialog() {
					}
					
					@Override
					public void submitOrderList() {
					}
				}, new OrderDialogCallBack() {
					
					@Override
					public void showOrderDialog(int group_position,int child_position) {
						// The group index selects which list holds the tapped row. The row's code
						// is looked up in the local catalogue, and validateLmt handles a missing
						// record.
						cigaretteInfo = null;
						msg_group_list_item_count=0;
						order_list_item_count=0;
						msg_group_list_item_count = group_position;
						order_list_item_count = child_position;
						if(msg_group_list_item_count == 1){
							cigaretteInfo = DBAdapter.getInstance(activity).getCgtInfo(msg_group_list.get(1).periodorderCgtInfo.get(order_list_item_count).order_cgt_code);
							
						}
						else{
							cigaretteInfo = DBAdapter.getInstance(activity).getCgtInfo(msg_group_list.get(0).shopCartCgtListMsg.get(order_list_item_count).cgtcart_cgt_code);
						}
						validateLmt();
						
											
					}

					@Override
					public void deleteOrderDialog(int group_position,int childPosition) {
						// Cart rows go to a confirm dialog that deletes on the server.
						// Period-order rows need the catalogue record for the dialog text, and are
						// only removed from the local list.
						msg_group_list_item_count = group_position;
						order_list_item_count = childPosition;
						if(msg_group_list_item_count == 0)
							showDialog(DELETE_ITEM_DIALOG_ID);
						else{
							cigaretteInfo = null;
							cigaretteInfo = DBAdapter.getInstance(activity).getCgtInfo(msg_group_list.get(1).periodorderCgtInfo.get(order_list_item_count).order_cgt_code);
							showDialog(DELETE_ITEM_FOR_PER_DIALOG_ID);
						}
						
					}
				});
		order_expandable_listView.setAdapter(new_order_Adapter);
		// While every group is collapsed, getCount returns the number of groups, so this loop
		// expands both groups.
		int count = order_expandable_listView.getCount();
		for (int i = 0; i < count; i++) {
			order_expandable_listView.expandGroup(i);
		}
		// Marks the cart tab as the current one.
		findViewById(R.id.btnShopCart).setBackgroundResource(
				R.drawable.tab_cart_shop_press);
		findViewById(R.id.btnList).setOnClickListener(this);
		findViewById(R.id.btnOrders).setOnClickListener(this);
		findViewById(R.id.btnFavorite).setOnClickListener(this);
		findViewById(R.id.rlShopCartTop).setVisibility(View.VISIBLE);
		findViewById(R.id.btnCurOrd).setOnClickListener(this);
		findViewById(R.id.linearLayout1).setVisibility(View.GONE);
		findViewById(R.id.clear_submit_relativeLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.clear_order_list).setOnClickListener(this);
		findViewById(R.id.submit_order_list).setOnClickListener(this);
		/*订单购物车信息显示，关联ui控件*/
		inflater = LayoutInflater.from(activity);
		LinearLayout order_in = (LinearLayout)inflater.inflate(R.layout.order_info_layout, null);
		totalMoneyView = (TextView)order_in.findViewById(R.id.a_2);
		totalQtyView = (TextView)order_in.findViewById(R.id.a_4);
		balanceView = (TextView)order_in.findViewById(R.id.b_2);
		accountTypeView = (TextView)order_in.findViewById(R.id.b_1);
		remainingQtyView = (TextView)order_in.findViewById(R.id.b_4);
		multiQtyView = (TextView)order_in.findViewById(R.id.c_2);
		nonMultiQtyView = (TextView)order_in.findViewById(R.id.c_4);
		RelativeLayout re = (RelativeLayout) findViewById(R.id.rlShopCartTop);
		re.removeAllViews();
		re.addView(order_in);
		// This first pass runs with empty lists and an empty balance, so the header shows zero
		// totals and the fetching-balance text.
		calAccount();//计算账户信息
		
			// A cart list cached by an earlier successful fetch is reused without a network call.
			// Both paths end in getperiodorderCartTask, which dismisses ppdd.
			if(SaveData.get_order_list!=null){
				ppdd.setMessage("正在获取购物车信息");
				ppdd.show();
				msg_group_list.get(0).shopCartCgtListMsg.addAll(SaveData.get_order_list);
				getperiodorderCartTask();
			}else {
				getShopCartTask();
			}
		
		
	}

	/**
	 * Runs before every showing of a managed dialog, after onCreateDialog's one-time build, so any
	 * text that depends on the current item must be set here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		AlertDialog alertDialog;
		switch (id) {
		case MSG_DIALOG_ID:
			alertDialog = (AlertDialog) dialog;
			alertDialog.setMessage(sbMsg.toString());
			break;
		case ORDER_NUM_DIALOG_ID:
			alertDialog=(AlertDialog) dialog;
			EditText etOrderNum = (EditText)alertDialog.findViewById(R.id.etOrderNum);
			etOrderNum.setText("");
			TextView tvRule = (TextView) alertDialog.findViewById(R.id.tvRule);
			/*进行约束条件判断,这里先判断1、已订购，2、限量*/
			
			 str="1、已订购";
			
			// The value in D is shown only when the show-limit preference is "1".
			if("1".equals(PreManager.instance().getIsShowCustlmt(activity)))
				tvRule.setText(str+nowOrderNum+"条\n"+
						"2、限量为"+cigaretteInfo.D);
			else
				tvRule.setText("已订购"+nowOrderNum+"条");
			// Refreshes the title, which onCreateDialog set for whichever item was being edited
			// when the dialog was first built.
			if(msg_group_list_item_count == 0){
				dialog.setTitle(cigaretteInfo.A+"—订购数量");
			}
			else{
				dialog.setTitle(cigaretteInfo.A+"—订购数量");
			}
			break;
		case DELETE_ITEM_DIALOG_ID:
			alertDialog = (AlertDialog) dialog;
			String name = msg_group_list.get(0).shopCartCgtListMsg.get(order_list_item_count).cgtcart_cgt_name;
			alertDialog.setMessage(getString(R.string.dialog_delete_order_msg,name));
			break;
		case DELETE_ITEM_FOR_PER_DIALOG_ID:
			alertDialog = (AlertDialog)dialog;
			dialog.setTitle("温馨提示");
			alertDialog.setMessage(getString(R.string.dialog_delete_order_msg,cigaretteInfo.A));
			break;
		case ADD_TO_ORDER_CAR_FAILURE:
			AlertDialog dialog1 = (AlertDialog)dialog;
			break;
		case VALIDATE_ORDER_DIALOG_ID:
			alertDialog = (AlertDialog) dialog;
			alertDialog.setTitle("提示");
			alertDialog.setMessage(validateStr);
			break;
		case DO_NOE_USER:
			alertDialog = (AlertDialog) dialog;
			alertDialog.setTitle("系统提示");
			alertDialog.setMessage("您的身份已失效，请重新登录!");
			break;
		case SHOW_ORDER_MSG:
			
			
			alertDialog= (AlertDialog) dialog;
			alertDialog.setTitle("订单信息");
			// Each showing gets a new content view with the current counts. The end-of-speech
			// receiver is registered, and speech starts only when the voice preference is on.
			View play_viceo = getLayoutInflater().inflate(R.layout.play_viceo_layout, null, false);
			TextView ti_jiao_msg = (TextView) play_viceo.findViewById(R.id.ti_jiao_msg);
			
			alertDialog.setView(play_viceo);
			ti_jiao_msg.setText("您本次订单信息：\n"+"\t\t"+"选取："+addLangChaoCgtInfoList.size()+"种烟品\n"+
					"\t\t"+"总计："+totalQty+"条\n"+
					"\t\t"+"合计："+CommonUtils.turnIntoRoundTwoDecimalPlaces(totalMoney+"")+"元"
					);
			boolean flag = PreManager.instance().getPlayVoice(activity);
			regBro();
			if(flag){
				playViceo(true);
			}
			break;
		case NOTICE:
			alertDialog = (AlertDialog)dialog;
			dialog.setTitle("温馨提示");
			alertDialog.setMessage("购物车已更改，是否提交?");
			break;
		}
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case MSG_DIALOG_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_sys_title);
			builder.setMessage(sbMsg.toString());
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.btn_confirm,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming opens DrawActivity only after a successful submit and
							// when the draw preference is not "0". isHomeKeyDown is cleared first
							// so the move does not finish this screen.
							if(submitScc&&!PreManager.instance().getIsShowDraw(activity).equals("0")){
								isHomeKeyDown = false;
								Intent intent = new Intent(activity,DrawActivity.class);
								startActivity(intent);
							}
							
						}
					});
			dialog = builder.create();
			break;
		case ORDER_NUM_DIALOG_ID:
			AlertDialog.Builder builders = new AlertDialog.Builder(this);
			// The EditText and rule view are final so that the button listener can hand them to
			// validate.
			final View llOrder = getLayoutInflater().inflate(R.layout.order_dialog_layout, null,false);
			final EditText etOrderNum = (EditText)llOrder.findViewById(R.id.etOrderNum);
			final TextView tvRule = (TextView) llOrder.findViewById(R.id.tvRule);
			builders.setView(llOrder);
			// At first build the title is chosen from the group the row belongs to;
			// onPrepareDialog refreshes it for later items.
			if(msg_group_list_item_count == 1){
				CigaretteInfo orderInfo = null;
				orderInfo = DBAdapter.getInstance(activity).getCgtInfo(msg_group_list.get(1).periodorderCgtInfo.get(order_list_item_count).order_cgt_code);
				String name ="";
				if(orderInfo != null){
					name = orderInfo.A;
				}
				builders.setTitle(name+"—订购数量");	
			}else 
				builders.setTitle(msg_group_list.get(0).shopCartCgtListMsg.get(order_list_item_count).cgtcart_cgt_name+"—订购数量");
			
			builders.setCancelable(false);
			builders.setPositiveButton(R.string.btn_confirm,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Group 1 passes true, so an accepted quantity only changes the local
							// period-order list. Group 0 passes false, so the cart is sent to the
							// server.
							if(msg_group_list_item_count == 1){
								validate(etOrderNum, tvRule, true);
							}else{
								validate(etOrderNum, tvRule, false);
							}
								
						}
					});
			builders.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling forgets any earlier over-limit entry, so the next edit
							// starts fresh.
							has_over_cmt = false;
							requirement =0;
							dialog.dismiss();
						}
					});
			dialog= builders.create();
			// Replaces the button message handler inside the platform AlertDialog with
			// CigaretteListActivity.ButtonHandler, reaching it through the private mAlert and
			// mHandler fields. If the running platform names those fields differently, the
			// exception is ignored and the default handler stays.
			try {
				Field field = dialog.getClass().getDeclaredField("mAlert");
				field.setAccessible(true);
				Object obj = field.get(dialog);
				field = obj.getClass().getDeclaredField("mHandler");
				field.setAccessible(true);
				field.set(obj,
						new CigaretteListActivity.ButtonHandler(dialog));

			} catch (Exception e) {

			}
			
			break;
		case DELETE_ITEM_DIALOG_ID:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(R.string.dialog_sys_title);
			String name1 = msg_group_list.get(0).shopCartCgtListMsg.get(order_list_item_count).cgtcart_cgt_name;
			builder1.setMessage(getString(R.string.dialog_delete_order_msg,
					name1));
			builder1.setCancelable(false);
			builder1.setPositiveButton(R.string.btn_confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A single code with count 1 takes the one-row path in deleteShopCart.
							ArrayList<String> code_list = new ArrayList<String>();
							code_list.add(msg_group_list.get(0).shopCartCgtListMsg.get(order_list_item_count).cgtcart_cgt_code);
							deleteShopCart(1, code_list);

						}
					});
			builder1.setNegativeButton(R.string.btn_no, null);
			dialog = builder1.create();
			break;
		case DELETE_ORDER_DIALOG_ID:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(R.string.dialog_sys_title);
			builder2.setMessage("您是否要删除本期订单?");
			builder2.setCancelable(false);
			builder2.setPositiveButton(R.string.btn_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteOrder();
					}
				});
			builder2.setNegativeButton(R.string.btn_cancel, null);
			dialog = builder2.create();
			break;
		case CLEAR_ORDER_CAR_DIALOG_ID:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setTitle(R.string.dialog_sys_title);
			builder3.setMessage("您是否要清空购物车?");
			builder3.setCancelable(false);
			builder3.setPositiveButton(R.string.btn_confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sends every cart code with the cart size as the count. A size above
							// 1 takes deleteShopCart's clear-all path.
							ArrayList<String> code = new ArrayList<String>();
							int size = msg_group_list.get(0).shopCartCgtListMsg.size();
							for (int i = 0; i < size; i++) {
								code.add(msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_cgt_code);
							}
							deleteShopCart(size, code);

						}
					});
			builder3.setNegativeButton(R.string.btn_cancel, null);
			dialog = builder3.create();
			break;
		case ADD_TO_ORDER_CAR_FAILURE:
			AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
			builder4.setTitle("提示");
			builder4.setCancelable(false);
			builder4.setMessage(OperationMsg);
			builder4.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder4.create();
			try {
				Field field = dialog.getClass().getDeclaredField("mAlert");
				field.setAccessible(true);
				Object obj = field.get(dialog);
				field = obj.getClass().getDeclaredField("mHandler");
				field.setAccessible(true);
				field.set(obj,
						new CigaretteListActivity.ButtonHandler(dialog));

			} catch (Exception e) {

			}
			// Cleared once it has been copied into the builder.
			OperationMsg = "";
			break;
		case VALIDATE_ORDER_DIALOG_ID:
			AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
			builder5.setTitle("提示");
			
			builder5.setMessage(validateStr);
			builder5.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(VALIDATE_ORDER_DIALOG_ID);
					
				}
			});
			dialog = builder5.create();
			
			break;

		case DELETE_ITEM_FOR_PER_DIALOG_ID:
			AlertDialog.Builder builder6= new AlertDialog.Builder(this);
			builder6.setTitle(R.string.dialog_sys_title);
			// This second setTitle replaces the first one.
			builder6.setTitle(cigaretteInfo.A+"—订购数量");
			builder6.setMessage(getString(R.string.dialog_delete_order_msg, cigaretteInfo.A));
			builder6.setCancelable(false);
			builder6.setPositiveButton(R.string.btn_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes the row locally only. has_per_list_change makes leaving the
						// screen ask whether to submit, and calAccount refreshes the totals.
						msg_group_list.get(1).periodorderCgtInfo.remove(order_list_item_count);
						new_order_Adapter.notifyDataSetChanged();
						has_per_list_change = true;
						/*重新计算*/
						calAccount();
					}
				});
			builder6.setNegativeButton(R.string.btn_no, null);
			dialog = builder6.create();
			break;

		case DO_NOE_USER:
			AlertDialog.Builder builder7 = new AlertDialog.Builder(this);
			builder7.setTitle("系统提示");
			builder7.setMessage("您的身份已失效，请重新登录!");
			builder7.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closes this screen and sends the user to the login screen.
					dismissDialog(DO_NOE_USER);
					finish();
					LoginActivity.invoke(activity, "");
					
					
				}
			});
			dialog = builder7.create();
			
			break;
		case SHOW_ORDER_MSG:
			AlertDialog.Builder builder9= new AlertDialog.Builder(this);
			builder9.setTitle("订单信息");
			final View play_viceo = getLayoutInflater().inflate(R.layout.play_viceo_layout, null, false);
			final TextView ti_jiao_msg = (TextView) play_viceo.findViewById(R.id.ti_jiao_msg);
			ImageView play_ti_jiao_msg = (ImageView) play_viceo.findViewById(R.id.play_ti_jiao_msg);
			play_ti_jiao_msg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!has_voice_play)
						playViceo(true);
				}
			});
			builder9.setView(play_viceo);
			
			ti_jiao_msg.setText("您本次订单信息：\n"+"\t\t"+"选取："+addLangChaoCgtInfoList.size()+"种烟品\n"+
					"\t\t"+"总计："+totalQty+"条\n"+
					"\t\t"+"合计："+CommonUtils.turnIntoRoundTwoDecimalPlaces(totalMoney+"")+"元"
					);
			builder9.setPositiveButton(R.string.btn_confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Setting the dialog's private mShowing flag to false makes the
							// platform skip its own dismissal after the button click, so the
							// summary stays up while speech plays. Setting it to true lets that
							// dismissal go ahead.
							if(has_voice_play)
							{
								try {
									Field field1 = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field1.setAccessible(true);
									field1.set(dialog, false);
								}catch (Exception e) {
									e.printStackTrace();
								}
								
							}else{
								try{
									Log.v("tag", "``````11111```````");
									Field field1 = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field1.setAccessible(true);
									field1.set(dialog, true);
									has_voice_play = false;
								}catch ( Exception e) {
									e.printStackTrace();
								}
							}
							
							// Submission happens only after speech has ended. The receiver is
							// unregistered here because regBro registers it again on the next
							// showing.
							if(has_voice_play)
								Toast.makeText(activity, "请等待语音播报完成再进行提交操作", Toast.LENGTH_SHORT).show();
							else
							{
								dismissDialog(SHOW_ORDER_MSG);
								unregisterReceiver(paly_over);
								submitOrderToLangChaoServer(addLangChaoCgtInfoList);
							}
							
								
						}
					});
			builder9.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(has_voice_play)
							{
								try {
									Field field1 = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field1.setAccessible(true);
									field1.set(dialog, false);
								}catch (Exception e) {
									e.printStackTrace();
								}
								
							}else{
								Log.v("tag", "``````2222222```````");
								try{
									
									Field field1 = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field1.setAccessible(true);
									field1.set(dialog, true);
									has_voice_play = false;
								}catch ( Exception e) {
									e.printStackTrace();
								}
							}
							if(has_voice_play)
								Toast.makeText(activity, "请等待语音播报完成再退出", Toast.LENGTH_SHORT).show();
							else
							{
								dismissDialog(SHOW_ORDER_MSG);
								unregisterReceiver(paly_over);
							}
							
								
						}
					});
			dialog = builder9.create();
			break;
		case NOTICE:
			AlertDialog.Builder builder10 = new AlertDialog.Builder(this);
			builder10.setTitle("温馨提示");
			builder10.setMessage("购物车已更改，是否提交?");
			builder10.setCancelable(false);
			// Confirming only closes the prompt, so the user can stay and submit. Cancelling goes
			// on to the screen recorded in trueInterfce.
			builder10.setPositiveButton(R.string.btn_confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
								
						}
					});
			builder10.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							jumpInterface(trueInterfce);
						}
					});
			dialog = builder10.create();
			try {
				Field field = dialog.getClass().getDeclaredField("mAlert");
				field.setAccessible(true);
				Object obj = field.get(dialog);
				field = obj.getClass().getDeclaredField("mHandler");
				field.setAccessible(true);
				field.set(obj,
						new CigaretteListActivity.ButtonHandler(dialog));

			} catch (Exception e) {

			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	@SuppressLint("NewApi")
	public void onAttachedToWindow() {

		// Below Ice Cream Sandwich, the keyguard window type is the known way for a HOME press to
		// reach onKeyDown, where the KEYCODE_HOME branch handles it. Later platform levels skip
		// this.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);

		super.onAttachedToWindow();

	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With unsubmitted period-order edits, BACK asks first. Answering no runs
			// jumpInterface(5), which finishes this screen.
			if(has_per_list_change){
				mainState = sharedata.getMain();
				if(mainState==1){
					showNoticMsg(5);
				}else {
					MainActivity.invokeWithPaem(activity, LoginActivity.passMsg);
					showNoticMsg(5);
					sharedata.saveMain(1);
				}
				return true; // the screen stays for the prompt's answer
			}else {
				// With no pending edits the screen finishes at once. saveChange(5) then goes
				// straight to jumpInterface, because no change is flagged.
				mainState = sharedata.getMain();
				if(mainState==1){
					OrderActivity.this.finish();
					saveChange(5);
					
				}else {
					
					MainActivity.invokeWithPaem(activity, LoginActivity.passMsg);
					OrderActivity.this.finish();
					saveChange(5);
					sharedata.saveMain(1);
				}
				
			}
		}
		
		// Broadcasts the HOME action, so every activity registered for it finishes, this one
		// included.
		if (KeyEvent.KEYCODE_HOME == keyCode) {
			Intent intent = new Intent();
			intent.setAction("home.key.down");
			sendBroadcast(intent);
			saveChange(5);
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_order_list:
			// Clearing needs at least one cart row.
			if (msg_group_list.get(0).shopCartCgtListMsg.size() > 0)
				showDialog(CLEAR_ORDER_CAR_DIALOG_ID);
			else
				Toast.makeText(activity, "购物车为空", 3000).show();
			break;
		case R.id.submit_order_list:
			// Submitting needs the synced is_order value "1" and an order status other than "2".
			if(PreManager.instance().getSynchInfo(activity).is_order.equals("1")){
				if(PreManager.instance().getOrderStatus(activity).equals("2")){
					Toast.makeText(activity, R.string.do_not_change_order, Toast.LENGTH_SHORT).show();
					break;
				}
				// At least one row in either group is needed. Passing null means no sale-mix items
				// are added to the check.
				if(msg_group_list.get(1).periodorderCgtInfo.size()>0 || msg_group_list.get(0).shopCartCgtListMsg.size()>0){
						is_add_to_ser = true;
						validateOrder(null);
						
						
				}else{
					Toast.makeText(activity, R.string.order_list_null, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(activity, R.string.not_order, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnList:
			// chickOrderBtu blocks repeated taps until the change prompt's 是 button or
			// updataInterface clears it. Codes 1 to 4 map to screens in jumpInterface.
			if (!chickOrderBtu) {
				chickOrderBtu = true;
				isHomeKeyDown = false;
				saveChange(2);
			}
			break;
	
		case R.id.btnFavorite:
			if (!chickOrderBtu) {
				chickOrderBtu = true;
				isHomeKeyDown = false;
				saveChange(1);
			}
			break;
		case R.id.btnCurOrd:
			if (!chickOrderBtu) {
				chickOrderBtu = true;
				isHomeKeyDown = false;
				saveChange(3);
			}
			break;
		case R.id.btnOrders:
			if (!chickOrderBtu) {
				chickOrderBtu = true;
				
				isHomeKeyDown = false;
				saveChange(4);
			}
			break;
		}

	}
	
	
	public static void invoke(Activity activity) {
		activity.startActivity(new Intent(activity, OrderActivity.class));
	}
	
	

	/** 判断购物车里和 本期订单里 是否已有此烟品，若有则取出数量，并弹出订购数量框 */
	private void judgeHasCgtInshopcartAndInPer(){
		// Only the first matching row in each group is counted: 5 in the period order plus 3 in
		// the cart gives nowOrderNum 8. A non-numeric quantity makes parseInt throw.
		nowOrderNum =0;
		int per_size = msg_group_list.get(1).periodorderCgtInfo.size();
		int order_size = msg_group_list.get(0).shopCartCgtListMsg.size();
		for (int i = 0; i < per_size; i++) {
			
			if(cigaretteInfo.B.equals(msg_group_list.get(1).periodorderCgtInfo.get(i).order_cgt_code)){
				nowOrderNum += Integer.parseInt(msg_group_list.get(1).periodorderCgtInfo.get(i).order_ord_qty);
				break;
			}
		}
		for (int i = 0; i < order_size; i++) {
			
			if(cigaretteInfo.B.equals(msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_cgt_code)){
				nowOrderNum += Integer.parseInt(msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_ord_qty);
				break;
			}
		}

		showDialog(ORDER_NUM_DIALOG_ID);
	}
	/** 判断是否已有限量，没有则先获取限量 */
	private void validateLmt() {
		if (cigaretteInfo == null) { // the item is not in the local catalogue
			Toast.makeText(activity, R.string.cgt_not_exsit, Toast.LENGTH_SHORT).show();
			return;
		}
		//判断是否有限量标识<code>cigaretteInfo.D</code>
		if (cigaretteInfo.D != null && cigaretteInfo.D.length() > 0) { 
			// A non-empty D goes straight to the quantity dialog. Otherwise the value is fetched
			// first, and the dialog follows from getCgtLmt's success path.
			judgeHasCgtInshopcartAndInPer();
		} else {
			
			getCgtLmt();
		}
	}

	/** 获取烟品的限量 */
	private void getCgtLmt() {
		// Shows a progress dialog while fetching; cancelling that dialog cancels the task.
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
				CgtLmtMsg result = null;
				try {
					result = NewJsonHelper.instance().getLmt(activity,
							cigaretteInfo.B);
					// A null result triggers exactly one more call. Most remote reads in this
					// class use the same single retry.
					if(result==null){
						result = NewJsonHelper.instance().getLmt(activity, cigaretteInfo.B);
					}
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(CgtLmtMsg result) {
				pd.dismiss();
				if (result != null) {
					// 2020 opens the re-login dialog. 1000 shows a failure toast and reports in
					// the background. 0000 stores qty_lmt into D on this in-memory record, or "0"
					// when absent, then opens the quantity dialog. Any other code reports and
					// shows rtn_msg. A null result means no answer arrived.
					if(result.rtn_code!=null&& "2020".equals(result.rtn_code)){
						showDialog(DO_NOE_USER);
					}else if ("1000".equals(result.rtn_code)) {
						Toast.makeText(activity, "获取信息失败", Toast.LENGTH_SHORT)
								.show();
						// The report is a network call, so it runs on its own thread and any
						// failure is ignored.
						Runnable r = new Runnable() {
							
							@Override
							public void run() {
								try
								  {
									JsonHelper.instance().reportingErr(activity, "1007", "获取限量失败");
								  }catch(Exception e)
								  {}
							}
						};
						Thread t = new Thread(r);
						t.start();
					} else if (result.rtn_code!=null && result.rtn_code.equals("0000")) {
						if(result.qty_lmt==null)
							cigaretteInfo.D="0";
						else
							cigaretteInfo.D = result.qty_lmt;
						judgeHasCgtInshopcartAndInPer();
					} else {
						Runnable r = new Runnable() {
							
							@Override
							public void run() {
								try
								  {
									JsonHelper.instance().reportingErr(activity, "1007", result.rtn_code+result.rtn_msg);
								  } catch(Exception e) {
									  e.printStackTrace();
								  }
							}
						};
						Thread t = new Thread(r);
						t.start();
						Toast.makeText(activity, result.rtn_msg + getString(R.string.contact_number), Toast.LENGTH_LONG).show();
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
	
	/** 本地验证限量 */
	protected void validate(EditText etOrderNum, TextView tvRule, boolean change_order_num_for_per_list) {
		// Empty input only shows a toast and leaves the dialog open.
		if (etOrderNum.getText().length() > 0) {
			// The requested quantity is written to the row before any check. It is the earlier
			// over-limit number when has_over_cmt is set, otherwise the number just entered.
			if (has_over_cmt) {
				cigaretteInfo.shor_cart_cmt = String.valueOf(requirement);
				if (msg_group_list_item_count == 1) {
					msg_group_list.get(1).periodorderCgtInfo.get(order_list_item_count).order_req_qty = String
							.valueOf(requirement);
				}
				else{
					msg_group_list.get(0).shopCartCgtListMsg.get(order_list_item_count).cgtcart_req_qty = String
					.valueOf(requirement);
				}
			} else {
				requirement = 0;
				requirement = Integer
						.parseInt(etOrderNum.getText().toString());
				cigaretteInfo.shor_cart_cmt = String.valueOf(requirement);
				if (msg_group_list_item_count == 1) {
					msg_group_list.get(1).periodorderCgtInfo.get(order_list_item_count).order_req_qty = String
							.valueOf(requirement);
				}
				else{
					msg_group_list.get(0).shopCartCgtListMsg.get(order_list_item_count).cgtcart_req_qty = String
					.valueOf(requirement);
				}
			}
			// orderNum is the entered number. The multiple on the next line is parsed on every
			// call, even when the multiple check is off.
			int orderNum = Integer.parseInt(etOrderNum.getText().toString());
			//多条订规的倍数
			int multiNum = Integer.parseInt(PreManager.instance().getSynchInfo(activity).cgt_qty_multi);
			
			// Example with D = 20: entering 25 fails this test, and the else branch puts 20 in the
			// field. Confirming 20 then passes, and because has_over_cmt is set the row keeps 25
			// as requested and 20 as ordered.
			if (Integer.parseInt(cigaretteInfo.D) >= orderNum) { // 不超过该烟品限量
				if(PreManager.instance().getSynchInfo(activity).is_cgt_qty_mulit!=null&&PreManager.instance().getSynchInfo(activity).is_cgt_qty_mulit.equals("1")){//表示进行多条验证
					if(cigaretteInfo.I.equals("1")){//表示需要进行多条订规验证
						// A non-multiple is rounded up and offered again. With a multiple of 5,
						// entering 7 gives (7/5+1)*5 = 10. The field shows 10 only if 10 is below
						// D, otherwise 0, and the dialog stays open for another confirmation.
						if(orderNum%multiNum!=0){
							Toast.makeText(activity, getString(R.string.input_multi_hint,PreManager.instance().getSynchInfo(activity).cgt_qty_multi), Toast.LENGTH_LONG).show();
							int num1 = (orderNum/multiNum + 1)*multiNum;
							if(num1<Integer.parseInt(cigaretteInfo.D))
								etOrderNum.setText(num1+"");
							else
								etOrderNum.setText("0");
						}else{
							// Accepted: the ordered quantity is stored on cigaretteInfo. A
							// period-order edit then updates locally. A cart edit sends the whole
							// rebuilt cart, and the success path of that call runs updateUI.
							dismissDialog(ORDER_NUM_DIALOG_ID);
							cigaretteInfo.com_cgt_cart_num = etOrderNum.getText().toString();
							if (change_order_num_for_per_list) {
								has_per_list_change = true;
								updateUI();
							} else {
								addCgtToShopCart(paAddToOrderList());
							}
							
						}
					}else{
						dismissDialog(ORDER_NUM_DIALOG_ID);
						cigaretteInfo.com_cgt_cart_num = etOrderNum.getText().toString();
						if (change_order_num_for_per_list) {
							has_per_list_change = true;
							updateUI();
						} else {
							addCgtToShopCart(paAddToOrderList());
						}
						
					}
				}else{
					dismissDialog(ORDER_NUM_DIALOG_ID);
					cigaretteInfo.com_cgt_cart_num = etOrderNum.getText().toString();
					if (change_order_num_for_per_list) {
						has_per_list_change = true;
						updateUI();
					} else {
						addCgtToShopCart(paAddToOrderList());
					}
					
				}
				
			} else {	//大于该烟品限量
				// The rule text gains the value in D and the allowed range 0 to D.
				tvRule.setText(str+nowOrderNum+"条\n"+
						"2、烟品"+"限量为"+
						cigaretteInfo.D+"\n" 
						+"3、当前还可以订购"+"0-"+
						Integer.parseInt(cigaretteInfo.D)+"条");
				has_over_cmt = true;
				requirement = Integer
						.parseInt(etOrderNum.getText().toString());
				cigaretteInfo.shor_cart_cmt = String.valueOf(requirement);
				if(PreManager.instance().getSynchInfo(activity).is_cgt_qty_mulit!=null&&PreManager.instance().getSynchInfo(activity).is_cgt_qty_mulit.equals("1")){//表示进行多条验证
					if(cigaretteInfo.I.equals("1")){//表示需要进行多条订规验证		
						// Rounds D down to the multiple: D = 23 with a multiple of 5 gives 23/5*5
						// = 20.
						etOrderNum.setText(Integer.parseInt(cigaretteInfo.D)/multiNum*multiNum+"");
					}else {
						etOrderNum.setText(cigaretteInfo.D);
					}
				}else {//非多条验证
					etOrderNum.setText(cigaretteInfo.D);
				}
				Toast.makeText(activity, R.string.input_order_num_out,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity, R.string.input_order_num,
					Toast.LENGTH_LONG).show();
		}
	}

	/** 单独修改订单中烟品数量时，更新列表数据并刷新 */
	private void updateUI(){
		// Clears the over-limit memory first, since the quantity it held has now been used.
		has_over_cmt = false;
		requirement = 0;
		if (msg_group_list_item_count == 1) {
			int size = msg_group_list.get(1).periodorderCgtInfo.size();
			for (int i = 0; i <size; i++) {
				// Each pass tests the selected row at order_list_item_count against the edited
				// code. On a match, the row takes the quantities stored on cigaretteInfo.
				if(msg_group_list.get(1).periodorderCgtInfo.get(order_list_item_count).order_cgt_code.equals(cigaretteInfo.B)){
					msg_group_list.get(1).periodorderCgtInfo.get(order_list_item_count).order_ord_qty = cigaretteInfo.com_cgt_cart_num;
					msg_group_list.get(1).periodorderCgtInfo.get(order_list_item_count).order_req_qty = cigaretteInfo.shor_cart_cmt;
					// Persists that the period order was edited, in addition to the in-memory
					// has_per_list_change.
					PreManager.instance().saveOrderChange(activity, true);
					has_per_list_change =true;
					break;
				}
			}
		}else{
			int size = msg_group_list.get(0).shopCartCgtListMsg.size();
			for (int i = 0; i < size; i++) {
				if(msg_group_list.get(0).shopCartCgtListMsg.get(order_list_item_count).cgtcart_cgt_code.equals(cigaretteInfo.B)){
					msg_group_list.get(0).shopCartCgtListMsg.get(order_list_item_count).cgtcart_ord_qty = cigaretteInfo.com_cgt_cart_num;
					msg_group_list.get(0).shopCartCgtListMsg.get(order_list_item_count).cgtcart_req_qty = cigaretteInfo.shor_cart_cmt;
					break;
				}
			}
		}
		new_order_Adapter.notifyDataSetChanged();
		calAccount();
	}
	
	
	private void getShopCartTask() {
		AsyncTask<Void, Void, ShopCartMsg> shopCartTask = new AsyncTask<Void, Void, ShopCartMsg>() {
			@Override
			protected void onPreExecute() {
				// ppdd was created in onCreate; cancelling it cancels this fetch.
				ppdd.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
				ppdd.setMessage("正在获取购物车信息");
				ppdd.show();
				super.onPreExecute();
			}

			@Override
			protected ShopCartMsg doInBackground(Void... params) {
				ShopCartMsg result = null;
				try {
					result = NewJsonHelper.instance().getShopCartInfo(activity);
					if(result==null){
						result = NewJsonHelper.instance().getShopCartInfo(activity);
					}
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
				}
				return result;
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(ShopCartMsg result) {
				if (result != null) {
					// 2020 opens re-login. 0000 caches the list in SaveData so the next opening
					// skips this fetch, adds the list to group 0, and continues to the
					// period-order load, which dismisses ppdd. Other codes and null dismiss ppdd
					// here and report the error or show a toast.
					if(result.rtn_code!=null&& "2020".equals(result.rtn_code)){
						ppdd.dismiss();
						showDialog(DO_NOE_USER);
					}else if ("1000".equals(result.rtn_code)) {
						
						CommonUtils.loadErr(activity, "1700", "1700,获取购物车浪潮接口无响应,浪潮服务接口异常");
						
						ppdd.dismiss();
					} else if (result.rtn_code!=null && result.rtn_code.equals("0000")) {
						SaveData.get_order_list=null;
						SaveData.get_order_list = result.ShopCartCgt_list;
						msg_group_list.get(0).shopCartCgtListMsg.addAll(result.ShopCartCgt_list);
						getperiodorderCartTask();
						
					} else {
						ppdd.dismiss();
						CommonUtils.loadErr(activity, "1701", "1701,获取购物车失败,浪潮服务接口异常");
					}
				} else {
					ppdd.dismiss();
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}

				super.onPostExecute(result);
			}

		};
		shopCartTask.execute();
		}
	
	
	/** 提交修改后的烟品到购物车 */
	private void addCgtToShopCart(
			final List<ShopCartCgtListMsg> shopCartCgtListMsg) {
		// Sends the full cart rebuilt by paAddToOrderList. This progress dialog has no cancel
		// listener.
		AsyncTask<Void, Void, ResultMsg> addCgtToShopCart = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog pDialog = new ProgressDialog(activity);
			@Override
			protected void onPreExecute() {
				pDialog.setMessage("正在保存数据...");
				pDialog.show();
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {
					result = NewJsonHelper.instance().addCgtToShopCart(
							activity, shopCartCgtListMsg);
					if(result==null){
						result = NewJsonHelper.instance().addCgtToShopCart(
								activity, shopCartCgtListMsg);
					}
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				if (pDialog!=null&&pDialog.isShowing()) {
					pDialog.dismiss();
				}
				if (result != null) {
					// 2020 opens re-login. 0000 applies the new quantity locally through updateUI.
					// 1000 and any other code show ADD_TO_ORDER_CAR_FAILURE.
					if(result.rtn_code!=null&& "2020".equals(result.rtn_code)){
						showDialog(DO_NOE_USER);
					}else if ("1000".equals(result.rtn_code)) {
						CommonUtils.loadErr(activity, "1700", "1700,添加烟品到购物车失败,浪潮接口无响应");
						OperationMsg = "修改失败，请重试或稍后在试";
						
						showDialog(ADD_TO_ORDER_CAR_FAILURE);
					} else if (result.rtn_code!=null && result.rtn_code.equals("0000")) {
						Toast.makeText(activity, "修改成功", Toast.LENGTH_LONG).show();
						updateUI();
					} else {
						CommonUtils.loadErr(activity, "1703", "1703,添加烟品到购物车失败,浪潮接口返回信息："+result.rtn_code+result.rtn_msg);
						OperationMsg = result.rtn_msg;
						
						showDialog(ADD_TO_ORDER_CAR_FAILURE);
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

	/** 删除购物车烟品 */
	private void deleteShopCart(final int num, final ArrayList<String> cgt_code) {
		AsyncTask<Void, Void, ResultMsg> deleteShopCart = new AsyncTask<Void, Void, ResultMsg>() {

			@Override
			protected void onPreExecute() {
				// A new progress dialog for each delete, kept in pdd so that onPostExecute can
				// close it.
				pdd = new ProgressDialog(activity);
				pdd.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
				// A count of 1 during a submit, or any count above 1, shows the clearing message.
				// A plain one-row delete shows the deleting message.
				if(num==1){
					if(!is_add_to_ser)
						pdd.setMessage("正在删除");
					else
						pdd.setMessage("正在清空购物车列表");
				}else if (num>1) {
					pdd.setMessage("正在清空购物车列表");
				}
				pdd.show();
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {
					result = NewJsonHelper.instance().deleteShopCart(activity,
							num, cgt_code);
					if(result==null){
						result = NewJsonHelper.instance().deleteShopCart(activity,
								num, cgt_code);
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception", e);
				}
				return result;
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(ResultMsg result) {
				pdd.dismiss();
				if (result != null) {
					if(result.rtn_code!=null&& "2020".equals(result.rtn_code)){
						showDialog(DO_NOE_USER);
					}else if (result.rtn_code!=null && "1000".equals(result.rtn_code)) {
						if (num == 1)
							OperationMsg = "删除失败";
						else if (num > 1)
							OperationMsg = "清空失败";
						
						showDialog(ADD_TO_ORDER_CAR_FAILURE);
						CommonUtils.loadErr(activity, "1702", "1702,清空购物车失败,浪潮服务接口异常");
					} else if (result.rtn_code!=null && result.rtn_code.equals("0000")) {
						// Drops the cached cart, so the next opening fetches it from the server
						// again.
						SaveData.get_order_list=null;
						// The cart group is emptied for a count of 1 during a submit, for the last
						// remaining row, or for any other count. Otherwise only the row at
						// order_list_item_count is removed.
						if (num == 1) {
							if (is_add_to_ser) {
								msg_group_list.get(0).shopCartCgtListMsg
										.clear();
							} else {
								if(msg_group_list.get(0).shopCartCgtListMsg.size()==1){
									msg_group_list.get(0).shopCartCgtListMsg.clear();
								}else {
									msg_group_list.get(0).shopCartCgtListMsg.remove(order_list_item_count);
								}
							}
						} else {
							msg_group_list.get(0).shopCartCgtListMsg.clear();
						}
						/*重新计算*/
						new_order_Adapter.notifyDataSetChanged();
						calAccount();
					} else {
						if (num == 1) {
							Toast.makeText(activity, "删除失败",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(activity, "清空购物车列表失败",
									Toast.LENGTH_LONG).show();
						}
						CommonUtils.loadErr(activity, "1702", "1702,清空购物车失败,浪潮服务接口返回信息："+result.rtn_code+result.rtn_msg);
					}
				} else {
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
				// Reset whatever the outcome, so the next one-row delete is not treated as part of
				// a submit.
				is_add_to_ser=false;
				super.onPostExecute(result);
			}

		};
		deleteShopCart.execute();
	}

	/** 提交订单时验证订单列表是否有误 */
	private void validateOrder(final ArrayList<MatchingStrategy>  salseList) {
		AsyncTask<Void, Void, String> cgtLmt = new AsyncTask<Void, Void, String>() {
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
				pd.setMessage("正在验证订单信息 ...");
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				// checkOrder runs on the worker thread because validateOrderList may call the
				// limit service.
				String result ="";
				result = checkOrder(salseList);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				pd.dismiss();
				
				// "0000" opens the summary dialog. Any other string is an error message, shown in
				// VALIDATE_ORDER_DIALOG_ID.
				if (result.equals("0000")) {
						System.out.println("是否要搭配------>"+PreManager.instance().getCheckSalse(activity));
						name();					
				} else {
					is_add_to_ser = false;
					validateStr = result;
					showDialog(VALIDATE_ORDER_DIALOG_ID);
				}
				Log.v("tag", "result:"+result);
				super.onPostExecute(result);
			}
		};
		cgtLmt.execute();

	}

	private String checkOrder(ArrayList<MatchingStrategy>  salseList) {
		// Builds new row objects, so the merge does not change the adapter's rows.
		List<ShopCartCgtListMsg> list = new ArrayList<ShopCartCgtListMsg>();
		int perSize = msg_group_list.get(1).periodorderCgtInfo.size();
		int orderSize = msg_group_list.get(0).shopCartCgtListMsg.size();
		ShopCartCgtListMsg cartCgtListMsg =null;
		for (int i = 0; i < perSize; i++) {
			cartCgtListMsg = new ShopCartCgtListMsg();
			
			cartCgtListMsg.cgtcart_cgt_code = msg_group_list.get(1).periodorderCgtInfo.get(i).order_cgt_code;
			cartCgtListMsg.cgtcart_cgt_name = msg_group_list.get(1).periodorderCgtInfo.get(i).order_cgt_name;
			cartCgtListMsg.cgtcart_ord_qty = msg_group_list.get(1).periodorderCgtInfo.get(i).order_ord_qty;
			cartCgtListMsg.cgtcart_req_qty = msg_group_list.get(1).periodorderCgtInfo.get(i).order_req_qty;
			cartCgtListMsg.cgtcart_rtlprice = msg_group_list.get(1).periodorderCgtInfo.get(i).order_price;
			cartCgtListMsg.cgtcart_qty_lmt = msg_group_list.get(1).periodorderCgtInfo.get(i).order_qty_lmt;
			list.add(cartCgtListMsg);
		}
		// A cart row whose code is already in the list adds to that entry: period order 10 plus
		// cart 5 of one code gives 15 ordered, and requested quantities add the same way. New
		// codes are appended.
		for (int i = 0; i < orderSize; i++) {
			boolean flag =false;
			int list_size = list.size();
			for (int j = 0; j < list_size; j++) {
				if(msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_cgt_code.equals(list.get(j).cgtcart_cgt_code)){
					
					list.get(j).cgtcart_ord_qty = Integer.parseInt(list.get(j).cgtcart_ord_qty)+Integer.parseInt(msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_ord_qty)+"";
					list.get(j).cgtcart_req_qty = Integer.parseInt(list.get(j).cgtcart_req_qty)+Integer.parseInt(msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_req_qty)+"";
					flag = true;
					break;
				}
			}
			if(!flag){
				cartCgtListMsg = new ShopCartCgtListMsg();
				
				cartCgtListMsg.cgtcart_cgt_code = msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_cgt_code;
				cartCgtListMsg.cgtcart_cgt_name = msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_cgt_name;
				cartCgtListMsg.cgtcart_ord_qty = msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_ord_qty;
				cartCgtListMsg.cgtcart_req_qty = msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_req_qty;
				cartCgtListMsg.cgtcart_rtlprice = msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_rtlprice;
				cartCgtListMsg.cgtcart_qty_lmt = msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_qty_lmt;
				list.add(cartCgtListMsg) ;
			}
		}
		//还需要判断销售政策搭配赠送的产品，如果搭配中产品和当前订单中的产品有重复，需要加上订购量
		if(salseList!=null){
			// Sale-mix items add their salseOrderNum to both ordered and requested quantities, or
			// are appended with it, so the limit checks see the combined amount.
			for (int i = 0; i < salseList.size(); i++) {
				
				boolean fl =false;
				int lenght = list.size();
				for (int j = 0; j < lenght; j++) {
					if(salseList.get(i).CGT_CARTON_CODE.equals(list.get(j).cgtcart_cgt_code)){
						
						list.get(j).cgtcart_ord_qty = Integer.parseInt(list.get(j).cgtcart_ord_qty)+Integer.parseInt(salseList.get(i).salseOrderNum)+"";
						list.get(j).cgtcart_req_qty = Integer.parseInt(list.get(j).cgtcart_req_qty)+Integer.parseInt(salseList.get(i).salseOrderNum)+"";
						fl = true;
						break;
					}
				}
				if(!fl){
					cartCgtListMsg = new ShopCartCgtListMsg();
					cartCgtListMsg.cgtcart_cgt_code = salseList.get(i).CGT_CARTON_CODE;
					cartCgtListMsg.cgtcart_cgt_name = salseList.get(i).CGT_NAME;
					cartCgtListMsg.cgtcart_ord_qty = salseList.get(i).salseOrderNum;
					cartCgtListMsg.cgtcart_req_qty = salseList.get(i).salseOrderNum;
					cartCgtListMsg.cgtcart_rtlprice = salseList.get(i).RETAIL_PRICE;
					cartCgtListMsg.cgtcart_qty_lmt = salseList.get(i).QTY;
					list.add(cartCgtListMsg);
				}
			}
		}
		
		return validateOrderList(list);
	}

	/**
	 * Returns "0000" when every check passes, otherwise the first error message found.
	 */
	private String validateOrderList(List<ShopCartCgtListMsg> ll) {
		String bank_msg = "";
		for (int i = 0; i < ll.size(); i++) {
			
			// Every row must exist in the local catalogue; the first missing code ends the check.
			CigaretteInfo orderInfoMsg = DBAdapter.getInstance(activity).getCgtInfo(ll.get(i).cgtcart_cgt_code);
			if (orderInfoMsg == null) {
				bank_msg = "本地无编码" + ll.get(i).cgtcart_cgt_code+ "的烟品，不能订购，请删除...";
				return bank_msg;
			} else {
				// A non-null, non-negative D is compared directly and copied into the row's limit.
				// Otherwise the limit is fetched with up to three calls, and "0" is used if none
				// succeeds, so an unknown limit rejects any positive quantity.
				if (orderInfoMsg.D != null && Integer.parseInt(orderInfoMsg.D) >= 0) {
					if (Integer.parseInt(ll.get(i).cgtcart_ord_qty) > Integer
							.parseInt(orderInfoMsg.D)) {
						bank_msg = orderInfoMsg.A + "订购量大于限量，该烟品的限量为"
								+ orderInfoMsg.D;
						return bank_msg;
					}else{
						ll.get(i).cgtcart_qty_lmt = orderInfoMsg.D;
					}
				}else {
					CgtLmtMsg cgtLmtMsg = NewJsonHelper.instance().getLmt(activity, ll.get(i).cgtcart_cgt_code);
					if(cgtLmtMsg==null){
						cgtLmtMsg = NewJsonHelper.instance().getLmt(activity, ll.get(i).cgtcart_cgt_code);
					}
					String xianLiang = "";
					if (cgtLmtMsg!=null&&cgtLmtMsg.rtn_code!=null&&cgtLmtMsg.rtn_code.equals("0000")) {
						xianLiang = cgtLmtMsg.qty_lmt;
						ll.get(i).cgtcart_qty_lmt = cgtLmtMsg.qty_lmt;
						
					} else {
						cgtLmtMsg = NewJsonHelper.instance().getLmt(activity, ll.get(i).cgtcart_cgt_code);
						if(cgtLmtMsg!=null && cgtLmtMsg.rtn_code!=null && cgtLmtMsg.rtn_code.equals("0000")){
							xianLiang =cgtLmtMsg.qty_lmt;
							ll.get(i).cgtcart_qty_lmt = cgtLmtMsg.qty_lmt;
						}else {
							xianLiang ="0";
							ll.get(i).cgtcart_qty_lmt = "0";
						}
						
						
					}
					
					// Same over-limit message as the catalogue case, using the fetched value.
					if (Integer.parseInt(ll.get(i).cgtcart_ord_qty) > Integer.parseInt(xianLiang)) {
						bank_msg = orderInfoMsg.A + "订购量大于限量，该烟品的限量为"+ xianLiang;
						return bank_msg;
					}
				}
					
			}
		}

		/*************************销售政策搭配校验************************/
		if("1".equals(SaveData.is_saleploy_chk)
				&&PreManager.instance().getSynchInfo(activity).List_sale_ploy_count!=null
				&&Integer.parseInt(PreManager.instance().getSynchInfo(activity).List_sale_ploy_count)>0){
			// The policy check runs only when SaveData.is_saleploy_chk is "1" and the synced
			// policy count is above zero.
			List<SalePloy> list_sale_ploys = PreManager.instance().getSynchInfo(activity).List_sale_ploys;
			for (int i = 0; i < list_sale_ploys.size(); i++) {
				SalePloy saleploy = new SalePloy();
				saleploy = list_sale_ploys.get(i);
				int saleQty = 0;
				int unsaleQty = 0;
				ArrayList<String> un_sale_code = new ArrayList<String>();
				ArrayList<String> sale_rule_tip = new ArrayList<String>();
				ArrayList<String> un_sale_code_num = new ArrayList<String>();
				ArrayList<String> saletip = new ArrayList<String>();
				/*收集同一销售品规对应的搭配品规及比例*/
				for (int n = 0; n < list_sale_ploys.size(); n++) {
					// Collects every policy row with the same sale code, itself included, that has
					// both quantities. For each it keeps the companion code, the tip text and the
					// ratio unsale_qty/sale_qty.
					if(saleploy.sale_cgt_code.equals(list_sale_ploys.get(n).sale_cgt_code)
							&&list_sale_ploys.get(n).unsale_qty!=null&&list_sale_ploys.get(n).sale_qty!=null){
						un_sale_code.add(list_sale_ploys.get(n).unsale_cgt_code);
						sale_rule_tip.add(list_sale_ploys.get(n).rule_tip);
						un_sale_code_num.add("0");
						float tip = Float.parseFloat(list_sale_ploys.get(n).unsale_qty)/Float.parseFloat(list_sale_ploys.get(n).sale_qty);
						saletip.add(tip+"");
					}
				}
				int size = un_sale_code.size();
				// With one companion, the sale item passes when the companion was ordered and sale
				// quantity times ratio does not exceed it. With a ratio of 1/2 and 30 sale
				// ordered, at least 15 companion are needed; ordering 14 returns rule_tip. If no
				// sale item was ordered, the policy is skipped.
				if(size==1){
					for (int j = 0; j < ll.size(); j++) {
						if(un_sale_code.get(0).equals(ll.get(j).cgtcart_cgt_code)){
							unsaleQty = Integer.parseInt(ll.get(j).cgtcart_ord_qty);
						}else if(saleploy.sale_cgt_code.equals(ll.get(j).cgtcart_cgt_code)){
							saleQty = Integer.parseInt(ll.get(j).cgtcart_ord_qty);
						}
					}
					if(saleQty!=0){
						float ff = Float.parseFloat(saleploy.unsale_qty)/Float.parseFloat(saleploy.sale_qty);
						if(unsaleQty!=0&&!(saleQty*ff>unsaleQty)){
							continue;
						}
						return saleploy.rule_tip;
					}
				}else if(size>1){
					/*取出各搭配品规的订购量*/
					for (int m = 0; m < un_sale_code.size(); m++) {
						// Looks up the companion's ordered quantity in the merged list, using "0"
						// when no row matches.
						for (int j = 0; j < ll.size(); j++) {
							if(un_sale_code.get(m).equals(ll.get(j).cgtcart_cgt_code)){
								un_sale_code_num.set(m, ll.get(j).cgtcart_ord_qty);
								break;
							}
							if(j==ll.size()-1){
								un_sale_code_num.set(m, "0");
							}
						}
					}
					for (int j = 0; j < ll.size(); j++) {
						ShopCartCgtListMsg orderInfo = new ShopCartCgtListMsg();
						orderInfo = ll.get(j);
						if(saleploy.sale_cgt_code.equals(orderInfo.cgtcart_cgt_code)){
							saleQty = Integer.parseInt(orderInfo.cgtcart_ord_qty);
						}
					}
					int all_un_sail_num = 0;
					for (int j = 0; j < un_sale_code_num.size(); j++) {
						all_un_sail_num += Integer.parseInt(un_sale_code_num.get(j));
					}
					// With several companions, none ordered returns the tip. Otherwise companions
					// are taken in order: each nonzero one either covers the remaining sale
					// quantity, which ends the check, or reduces that quantity by the sale units
					// it covers. Example, ratios 0.5, 30 sale, companions 10 and 5: 30*0.5 = 15 >
					// 10, so sale drops by 10/0.5 = 20 to 10; then 10*0.5 = 5 is not above 5, and
					// the policy passes.
					if(saleQty!=0){
						if(all_un_sail_num==0){
							return saleploy.rule_tip;
						}
						int last = 0;
						for (int j = 0; j < un_sale_code_num.size(); j++) {
							int count = Integer.parseInt(un_sale_code_num.get(j));
							// A companion with zero ordered is skipped unless it is the last one.
							// In that case the tip of the last nonzero companion checked, or of
							// the first companion, is returned.
							if(count==0){
								if(j==un_sale_code_num.size()-1){
									return sale_rule_tip.get(last);
								}
							}else{
								float ff = Float.parseFloat(saletip.get(j)); // already companion per sale item
								if(!(saleQty*ff>count)){
									break;
								}
								if(j==un_sale_code_num.size()-1){
									return sale_rule_tip.get(j);
								}
								saleQty -= (int)(count/ff);
								last = j;
							}
						}
					}
				}
			}
		}
		/*************************存款是否小于订单款************************/
		float bank = 0 ;
		// Turns the balance text into a number. The failure text and the non-electronic text give
		// 0. The pay-user text gives totalMoney, so the balance test passes. Numeric text is
		// parsed. Unparsable text is an error when balance checking is on, and 0 otherwise.
		if("获取失败".equals(balance)){
			bank = 0;
		}else if(balance!=null&&!"".equals(balance)){
			if(balance.indexOf("不是电子结算客户")!=-1){
				bank = 0;
				
			}else if (balance.equals("易付用户")) {
				bank = (float) totalMoney;
			}
			else{
				Log.v("tag", balance+"===bank_msg==="+bank_msg);
				try{
					
				
				bank = Float.parseFloat(balance);
				}
				catch(Exception e){
					if(PreManager.instance().getIsBalanceSubmit(activity).equals("1")){
						return "由于账户余额信息获取有误，无法提交订单，请联系您的客户经理";
					}
					bank = 0;	
				}
			}
		}else{
			bank = 0;
		}
		
		
		/*************************验证订单总量是否满足最小、最大限量和是否是多品规的整数倍*****************************/
		int multiNum = Integer.parseInt(PreManager.instance().getSynchInfo(activity).co_qty_multi);
		// The checks run in order and the first failure is returned. With min 5, max 200 and
		// multiple 5: totalQty 203 fails the maximum, and totalQty 100 with totalMultiQty 12 fails
		// the multiple check.
		if(totalQty <minQty){//订单总计合量小于订单最小限量
			return "订单总计合量小于订单最小限量"+minQty;
		}else if(totalQty > maxQty){//订单总计合量大于订单最大限量
			return "订单总计合量大于订单最大限量"+maxQty;
		}else if(PreManager.instance().getSynchInfo(activity).is_co_qty_multi.equals("1")&&totalMultiQty%multiNum!=0){
			return "订单总计合量不满足"+multiNum+"的倍数";
		}else if(PreManager.instance().getIsBalanceSubmit(activity).equals("1")&&bank<totalMoney){//需要余额校验且账户余额小于订单总额
			return "账户余额不足，无法提交订单";
		}else{
			// Rebuilds both submission lists from the merged rows. Every catalogue lookup here
			// succeeds, because the first loop already returned on any missing code.
			if(addLangChaoCgtInfoList!=null)addLangChaoCgtInfoList.clear();
			add.clear();
			for (ShopCartCgtListMsg orderInfo : ll) {
				CigaretteInfo orderCgt = DBAdapter.getInstance(activity).getCgtInfo(orderInfo.cgtcart_cgt_code);
				
				SubmitCgtInfo cgtInfo = new SubmitCgtInfo();
				
				
				cgtInfo.cgt_carton_code=orderInfo.cgtcart_cgt_code;
				cgtInfo.cgt_name=orderCgt.A;
				cgtInfo.cgt_short_code = orderCgt.S;
				cgtInfo.unit_sale_name = orderCgt.G;
				cgtInfo.qty_demand = orderInfo.cgtcart_req_qty;
				cgtInfo.qty_confirm = orderInfo.cgtcart_ord_qty;
				cgtInfo.qty_order = orderInfo.cgtcart_ord_qty;
				
				
				cgtInfo.trade_price=orderCgt.E;
				cgtInfo.retail_price=orderCgt.F;
				// The amount is catalogue price E times the ordered quantity, computed in float.
				cgtInfo.amt_order=Float.toString(Float.parseFloat(orderCgt.E)*Float.parseFloat(orderInfo.cgtcart_ord_qty));
				cgtInfo.qty_control=orderInfo.cgtcart_qty_lmt;
				
				addLangChaoCgtInfoList.add(cgtInfo);
				AddPerCgtToYingLi addPerCgtToYingLi = new AddPerCgtToYingLi();
				addPerCgtToYingLi.tabCode = orderInfo.cgtcart_cgt_code;
				addPerCgtToYingLi.reqNum = orderInfo.cgtcart_req_qty;
				addPerCgtToYingLi.ordNum = orderInfo.cgtcart_ord_qty;
				add.add(addPerCgtToYingLi);
				
			}
			return "0000";
		}
		
	}

	/**
	 * Fetches the account balance only after getBalance finds the user is not a pay user. Every
	 * outcome ends in calAccount, so the header shows the result.
	 */
	private void getBalance2(){//电子账户余额
		
		AsyncTask<Void, Void, ResultMsg> getUserBlankInfo = new AsyncTask<Void, Void, ResultMsg>() {

			@Override
			protected void onPreExecute() {
				
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg results = null;
				try {
					results = NewJsonHelper.instance().getBalance(
							activity);
					if(results==null){
						results = NewJsonHelper.instance().getBalance(
								activity);
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception", e);
				}
				return results;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				if (result != null) {
					if ("1000".equals(result.rtn_code)) {
						
						balance="获取失败";
						CommonUtils.loadErr(activity, "1500", "1500,获取银行余额失败,浪潮服务接口无响应");
					} else if (result.rtn_code!=null && result.rtn_code.equals("0000")) {
						balance= result.bank_acc;
						SaveData.balance=balance;
					} else {
						balance="获取失败";
						CommonUtils.loadErr(activity, "1501", "1501,获取银行余额失败,浪潮服务接口异常");
					}
				} else {
					balance="获取失败";
				}
				calAccount();
				super.onPostExecute(result);
			}

		};
		getUserBlankInfo.execute();
		
	
	}
	
	
	/** 计算账户信息 */
	private void calAccount() {
		// Recomputes everything from scratch on each call, so it can follow any list change. Rows
		// whose code is not in the catalogue add nothing.
		totalQty =0;
		totalMoney =0;
		totalOrderQty =0;
		totalMultiQty=0;
		int per_size = msg_group_list.get(1).periodorderCgtInfo.size();
		for (int i = 0; i < per_size; i++) {
			PeriodorderCgtInfo code = msg_group_list.get(1).periodorderCgtInfo.get(i);
			CigaretteInfo orderCgt = DBAdapter.getInstance(activity).getCgtInfo(code.order_cgt_code);
			if(orderCgt!=null){
				if(orderCgt.K.equals("1")) 
					totalOrderQty += Integer.parseInt(code.order_ord_qty);
				
				if(orderCgt.J.equals("1")){
					totalMultiQty +=Integer.parseInt(code.order_ord_qty);
				}
				totalQty += Integer.parseInt(code.order_ord_qty);
				// CommonUtils.multiply and add work on the price text and the quantity, and return
				// the running total.
				double amt = Double.valueOf(CommonUtils.multiply(orderCgt.E, code.order_ord_qty));
				 Log.v("tag", "1卷烟价格："+orderCgt.E+"\n");
				totalMoney = CommonUtils.add(totalMoney,amt);
				// Log output only.
				Log.v("tag", "1totalMoney==:"+totalMoney+"，分："+new PaySure().yuan2fen(totalMoney+"")+"，四舍五入："+CommonUtils.turnIntoRoundTwoDecimalPlaces(totalMoney+""));
			}
		}
		
		int order_size = msg_group_list.get(0).shopCartCgtListMsg.size();
		for (int i = 0; i < order_size; i++) {
			ShopCartCgtListMsg order_list = msg_group_list.get(0).shopCartCgtListMsg.get(i);
			CigaretteInfo orderCgt = DBAdapter.getInstance(activity).getCgtInfo(order_list.cgtcart_cgt_code);
			if(orderCgt!=null){
				if(orderCgt.K.equals("1")) 
					totalOrderQty += Integer.parseInt(order_list.cgtcart_ord_qty);
				
				if(orderCgt.J.equals("1")){
					totalMultiQty +=Integer.parseInt(order_list.cgtcart_ord_qty);
				}
				totalQty += Integer.parseInt(order_list.cgtcart_ord_qty);
				double amt = Double.valueOf(CommonUtils.multiply(orderCgt.E, order_list.cgtcart_ord_qty));
				Log.v("tag", "2卷烟价格："+orderCgt.E+"\n");
				totalMoney = CommonUtils.add(totalMoney,amt);
			}
		}
		
		// co_max_qty and co_min_qty must parse as integers, or this throws.
		maxQty = Integer.parseInt(PreManager.instance().getSynchInfo(activity).co_max_qty);
		minQty = Integer.parseInt(PreManager.instance().getSynchInfo(activity).co_min_qty);
		// The balance text picks what the header shows. Empty text shows the fetching message. The
		// non-electronic text shows an empty balance with the online-settlement label. Numeric
		// text is shown as is.
		if("".equals(balance)){
			accountLeft="正在获取余额";
		}else {
			
			if("易付用户".equals(balance)){
				accountTypeView.setText("易付用户    ");
				
			}else if ("不是电子结算客户!".equals(balance)) {
				accountLeft = "";
				accountTypeView.setText("网结用户    ");
			}else {
				accountLeft = balance;
			}
			Log.v("tag", balance+"balance");
		}
		// A maximum longer than five characters, such as "999999", is shown as unlimited.
		// Otherwise the remaining count is the maximum minus the total: 300 - 120 = 180.
		if(PreManager.instance().getSynchInfo(activity).co_max_qty!=null&&PreManager.instance().getSynchInfo(activity).co_max_qty.length()>5){
		//如果过大则表示无限量
			totalMoneyView.setText(CommonUtils.turnIntoRoundTwoDecimalPlaces(totalMoney+""));
			totalQtyView.setText(totalQty + "");
			balanceView.setText(accountLeft + "");
			remainingQtyView.setText("不限量");
			multiQtyView.setText(totalMultiQty + "");
			nonMultiQtyView.setText((totalQty - totalMultiQty) + "");
		}else {
			totalMoneyView.setText(CommonUtils.turnIntoRoundTwoDecimalPlaces(totalMoney+""));
			totalQtyView.setText(totalQty + "");
			balanceView.setText(accountLeft + "");
			remainingQtyView.setText((maxQty - totalQty) + "");
			multiQtyView.setText(totalMultiQty + "");
			nonMultiQtyView.setText((totalQty - totalMultiQty) + "");
		}
		Log.v("tag", "totalMoney==:"+totalMoney+",,");
	}

	/** 删除订单 */
	private void deleteOrder() {
		// Deletes the period order on the first service. On 0000 the progress dialog is handed to
		// deleteShopCartInYingliServer, which clears the local data and dismisses it.
		AsyncTask<Void, Void, ResultMsg> deleteOrder = new AsyncTask<Void, Void, ResultMsg>() {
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
				pd.setMessage(activity.getString(R.string.delete_order_msg));
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {
					result = NewJsonHelper.instance().deleteOrder(activity);
					if(result==null){
						result = NewJsonHelper.instance().deleteOrder(activity);
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				if (result != null) {
					// Closes the progress dialog for every non-null answer; the later dismiss
					// calls in the branches repeat this.
					pd.dismiss();
					if(result.rtn_code!=null&& "2020".equals(result.rtn_code)){
						showDialog(DO_NOE_USER);
					}else if ("1000".equals(result.rtn_code)) {
						pd.dismiss();
						Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT)
								.show();
						CommonUtils.loadErr(activity, "9000", "9000,在浪潮的服务器上清空本期订单失败,浪潮服务接口无响应");
					} else if (result.rtn_code!=null && result.rtn_code.equals("0000")) {
						CommonUtils.loadErr(activity, "9005", "9005,用户在新商盟上删除订单成功");
						deleteShopCartInYingliServer(pd);
					} else {
						pd.dismiss();
						CommonUtils.loadErr(activity, "9003", "9003,在浪潮的服务器上清空本期订单失败,浪潮服务接口返回信息："+result.rtn_code+result.rtn_msg);
					}
				} else {
					pd.dismiss();
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}

		};
		deleteOrder.execute();
	}

	/*** 在英黎业务中心站清空本期订单，并清空本地数据*/
	private void deleteShopCartInYingliServer(final ProgressDialog pd) {
		// This second deletion has no retry. The local database, the order flags and group 1 are
		// cleared after it answers, whatever the outcome.
		AsyncTask<Void, Void, ResultMsg> deleteShopCartInYingliServer = new AsyncTask<Void, Void, ResultMsg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {
					result = JsonHelper.instance().deleteOrder(activity);
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				if (result != null) {
					if (result.rtn_code!=null && result.rtn_code.equals("0000")) {
						CommonUtils.loadErr(activity, "9006", "9006,英黎业务中心站清空本期订单成功");
					}else {
						CommonUtils.loadErr(activity, "9004", "9004,英黎业务中心站清空本期订单失败,英黎业务中心站清空本期订单接口返回信息："+result.rtn_code+result.rtn_msg);
					}
				} else {
					CommonUtils.loadErr(activity, "9004", "9004,英黎业务中心站清空本期订单失败,英黎业务中心站清空本期订单接口异常或当前网络不可用");
				}
				DBAdapter.getInstance(activity).deleteAllperiodorderCgtInfo();/*重新把数据库中的本期订单清空*/
				PreManager.instance().saveHasOrder(activity, false);/*更新订单的状态*/
				PreManager.instance().saveOrderChange(activity, false);/*更新订单是否修改的标志*/
				// Resets the stored order number to "0".
				PreManager.instance().saveCoNum(activity, "0");/*重置订单号*/
				msg_group_list.get(1).periodorderCgtInfo.clear();
				calAccount();/*更新数据*/
				new_order_Adapter.notifyDataSetChanged();
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				super.onPostExecute(result);
			}
		};
		deleteShopCartInYingliServer.execute();
	}
	/*** 提交订单到浪潮接口 */
	private void submitOrderToLangChaoServer(final ArrayList<SubmitCgtInfo> cgtInfoList) {
		AsyncTask<Void, Void, SubmitOrderMsg> submitOrder = new AsyncTask<Void, Void, SubmitOrderMsg>() {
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
				pd.setMessage(activity.getString(R.string.validate_order_msg));
				pd.show();
				super.onPreExecute();
			}
			@Override
			protected SubmitOrderMsg doInBackground(Void... params) {
				SubmitOrderMsg result = null;
				try {
					// isAdd is "1" only when no order is recorded for the period yet; it is sent
					// with the lines.
					String isAdd;
					if (PreManager.instance().getHasOrder(activity))
						isAdd = "0";
					else
						isAdd = "1";

					// Submission is tried once, unlike the reads, so a failed call is not sent
					// again automatically.
					result = NewJsonHelper.instance().submitOrder(activity, isAdd,
							cgtInfoList);
					
				} catch (Exception e) {
					Log.e(LOG_TAG, "ClientProtocolException", e);
				}
				return result;
			}
			@Override
			protected void onPostExecute(SubmitOrderMsg result) {
				pd.dismiss();

				if (result != null) {
					// 2020 opens re-login. 1111 shows a toast. 1000 shows rtn_msg plus each change
					// description in MSG_DIALOG_ID. 0000 is the success path. Any other code shows
					// a toast and then rtn_msg.
					if(result.rtn_code!=null&& "2020".equals(result.rtn_code)){
						showDialog(DO_NOE_USER);
					}else if ("1111".equals(result.rtn_code)) {
						Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT)
								.show();
						CommonUtils.loadErr(activity, "7000", "7000,提交订单到浪潮的服务器上,接口无响应");
					}  else if (result.rtn_code != null
							&& result.rtn_code.equals("1000")) {
						sbMsg = new StringBuilder();
						sbMsg.append(result.rtn_msg);
						try {
							if (result.cgt_changes != null) {
								for (CgtChange cgtChange : result.cgt_changes) {
									sbMsg.append(cgtChange.desc);
								}
							}
						} catch (Exception e) {
						}
						showDialog(MSG_DIALOG_ID);
					} else if (result.rtn_code!=null && result.rtn_code.equals("0000")) {
						CommonUtils.loadErr(activity, "7003", "7003,提交订单到新商盟成功");
						// On success, stores the order number (or ""), the order date, has-order
						// true, and clears the changed flag before building the message.
						if (result.co_num != null && !"".equals(result.co_num) ) {
							PreManager.instance().saveCoNum(activity, result.co_num);
						}else {
							PreManager.instance().saveCoNum(activity,"");
						}
						
						PreManager.instance().saveOrderDate(activity, result.order_date);
						PreManager.instance().saveHasOrder(activity, true); /* 更新订单的状态 */
						PreManager.instance().saveOrderChange(activity, false);/*更新订单是否修改的标志*/
						sbMsg = new StringBuilder();
						boolean fl;
						float bank = 0.00F;
						// fl is true only when balance parses as a number.
						if("获取失败".equals(balance)){
							fl=false;
						}else if(balance!=null&&!"".equals(balance)){
							if(balance.indexOf("不是电子结算客户")!=-1){
								fl=false;
								
							}else {
								fl=false;
								try {
									bank = Float.parseFloat(balance);
									fl=true;
								} catch (Exception e) {
								}
							}
						}else{
							fl=false;
							bank = 0.00F;
						}
						if(result.order_change_amt_sum!=null&&!"".equals(result.order_change_amt_sum)&&fl){
							
							boolean f;
							float order_change_amt_sum;
							try {
								order_change_amt_sum = Float.parseFloat(result.order_change_amt_sum);
								f=true;
							} catch (Exception e) {
								order_change_amt_sum = -1;
								f =false;
							}
						
							
							if(f){
								// A shortfall line is added when the server's changed amount
								// exceeds the balance. A balance of 100 and a sum of 150.5 give
								// 50.50, shown with a leading minus.
								if(order_change_amt_sum>bank){
									float count = order_change_amt_sum -bank;
									sbMsg.append("您的账户余额为 -"+CommonUtils.turnIntoRoundTwoDecimalPlaces(count+"")+",请及时补足"+"\n");
								}
							}
					}
						sbMsg.append(result.rtn_msg);
						try {
							if (result.cgt_changes != null&&"".equals(result.cgt_changes)) {
								for (CgtChange cgtChange : result.cgt_changes) {
									sbMsg.append(cgtChange.desc);
										
										}
							}
						} catch (Exception e) {
						}
						// Totals and the order number are appended only when that preference is
						// on.
						boolean bo =PreManager.instance().getShowSumScc(activity);
						if(bo){
							String str ="\n1、总条数："+result.vfy_qty_sum+"条"+"\n"+"2、总金额："+result.order_change_amt_sum+"元"+"\n"+"3、订单号："+result.co_num;
							sbMsg.append(str);
						}
						
						// If the server returned the lines, the local save and the second
						// submission start at once. If not, the period order is fetched by date
						// first, using the saved period time or else the order date.
						if(result.order_cgts!=null&&result.order_cgts.size()!=0){
							submitOrderToYingLiServer(result.order_cgts);
						}else{/*接口未返回提交的烟品时，重新查询本期订单*/
							if(!PreManager.instance().getPreTime(activity).equals(""))
								getPeriodorder(PreManager.instance().getPreTime(activity));
							else 
								getPeriodorder(result.order_date+"");
								
						}
						// The payment prompt opens now, without waiting for the second submission
						// or the local save.
						pay_suredalog();
					} else {
						CommonUtils.loadErr(activity, "7002", "7002,提交订单到浪潮的服务器上失败,浪潮接口返回信息："+result.rtn_code+result.rtn_msg);
						if(result.rtn_msg!=null&&!"".equals(result.rtn_msg))
							Toast.makeText(activity, result.rtn_msg+getString(R.string.contact_number),
									Toast.LENGTH_LONG).show();
						else {
							Toast.makeText(activity, "提交订单失败"+getString(R.string.contact_number),
									Toast.LENGTH_LONG).show();
						}
						sbMsg = new StringBuilder();
						sbMsg.append(result.rtn_msg);
						showDialog(MSG_DIALOG_ID);
					}
				} else {
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		};
		submitOrder.execute();
	}
/*********************************************************************************************************************/
	/** 提交订单烟品到英黎业务中心站，并清空购物车、保存本期订单 */
	private void submitOrderToYingLiServer(final List<OrderInfo> list) {
		// Posts the accumulated add list as JSON with the submitted totals, kept before the cart
		// deletion recounts the screen's; the outcome is only logged.
		final int qty = totalQty;
		final double money = totalMoney;
		AsyncTask<Void, Void, ResultMsg> submitOrderToYingLiServer = new AsyncTask<Void, Void, ResultMsg>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {
					// Serialises add, which the last successful validateOrderList built. The money
					// is rounded to two decimals before it is sent.
					Gson gson = new Gson();
					String cgtListJsonString =gson.toJson(add);
					result = JsonHelper.instance().submitOrder(activity, qty, Float.valueOf(CommonUtils.turnIntoRoundTwoDecimalPlaces(money+"")), cgtListJsonString);
				} catch (Exception e) {
					Log.e(LOG_TAG, "ClientProtocolException", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				// The outcome is only reported through loadErr; nothing on screen changes.
				if (result != null) {
					if (result.rtn_code!=null && result.rtn_code.equals("0000")) {
						CommonUtils.loadErr(activity, "7004", "7004,提交订单到英黎业务中心站成功");
					}else{
						CommonUtils.loadErr(activity, "7003", "7003,提交到英黎业务中心失败，英黎中心站返回信息："+result.rtn_code+result.rtn_msg);
					}
				} else {
					CommonUtils.loadErr(activity, "7003", "7003,提交到英黎业务中心失败,网络异常，或当前网络不可用");
				}
				super.onPostExecute(result);
			}
		};
		
		// Clears the submitted cart on the server when the cart has rows. The count passed is the
		// size of shopCartMsg.ShopCartCgt_list, and it picks deleteShopCart's path.
		ArrayList<String> code = new ArrayList<String>();//清空购物车中的烟品
		int shopCarSize = msg_group_list.get(0).shopCartCgtListMsg.size();
		if(shopCarSize>0){
			for (int i = 0; i < shopCarSize; i++) {
				code.add(msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_cgt_code);
			}
			deleteShopCart(shopCartMsg.ShopCartCgt_list.size(), code);
		}
		// The submitted order now matches the server, so leaving the screen no longer prompts.
		has_per_list_change = false;
		// The lines are saved and shown before this task posts; updataPeriodorderDb then shows
		// MSG_DIALOG_ID.
		updataPeriodorderDb(list);
		submitOrderToYingLiServer.execute();
		
	}
	/** 从本地数据库读取本期订单 */
	private void getperiodorderCartTask() {
		AsyncTask<Void, Void,  List<PeriodorderCgtInfo>> shopCartTask = new AsyncTask<Void, Void, List<PeriodorderCgtInfo>>() {
			
			@Override
			protected void onPreExecute() {
				
				super.onPreExecute();
			}

			@Override
			protected List<PeriodorderCgtInfo> doInBackground(Void... params) {
				List<PeriodorderCgtInfo> result = new ArrayList<PeriodorderCgtInfo>();
				
				// Loads the saved period order and drops an entry when its code returns no
				// catalogue record.
				result = DBAdapter.getInstance(activity).getAllPeriodorderCgtInfo(activity);
				for (int j = 0; j < result.size(); j++) {
					CigaretteInfo orderInfo = DBAdapter.getInstance(activity).getCgtInfo(result.get(j).order_cgt_code);
					if(orderInfo==null){
						result.remove(j);
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute( List<PeriodorderCgtInfo> result) {
				if(result!=null){
					if(result.size()>=0){
						msg_group_list.get(1).periodorderCgtInfo.addAll(result);
						new_order_Adapter.notifyDataSetChanged();
					}
				}
				// A balance cached by an earlier getBalance2 is reused. Otherwise the pay-user
				// query runs, which leads either to a bank balance or to the pay-user label.
				if(SaveData.balance!=null){
					balance=SaveData.balance;
					calAccount();
				}else {
					calAccount();
					getBalance(activity);
				}
				
				// Closes the loading dialog opened in onCreate or getShopCartTask.
				if(ppdd!=null&&ppdd.isShowing())
					ppdd.dismiss();
				super.onPostExecute(result);
			}

		};
		shopCartTask.execute();
	}
/*************************************************************************************************************************/
	/** 把本期订单保存到本地数据库，然后更新界面 */
	private void updataPeriodorderDb(final List<OrderInfo> list) {
		AsyncTask<Void, Void, String> updataPeriodorderDb = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				// Keeps only the code and quantities. A failed save is swallowed and gives a null
				// result, which onPostExecute ignores.
				List<PeriodorderCgtInfo> periodorderCgtInfo = new ArrayList<PeriodorderCgtInfo>();
				PeriodorderCgtInfo info =null;
				String s =null;
				try {
					
					for (int i = 0; i < list.size(); i++) {
						info = new PeriodorderCgtInfo();
						info.order_cgt_code = list.get(i).order_cgt_code;
						info.order_ord_qty = list.get(i).order_ord_qty;
						info.order_req_qty = list.get(i).order_req_qty;
						periodorderCgtInfo.add(info);
					}
					long saveperiodorderCgtInfo = DBAdapter.getInstance(activity).savePeriodorderCgtInfo(activity,
							periodorderCgtInfo);
					s = saveperiodorderCgtInfo + "";
				} catch (Exception e) {
					
				}
				
				return s;
			}

			@Override
			protected void onPostExecute( String result) {
				// Runs even if the save failed: marks the submit as done, shows the submit message
				// and redraws from the list.
				submitScc=true;
				showDialog(MSG_DIALOG_ID);
				updataInterface(list);
				super.onPostExecute(result);
			}

		};
		updataPeriodorderDb.execute();
	}

	/** 更新界面 并 重新计算账户信息 */
	private void updataInterface(List<OrderInfo> list) {
		// Empties the cart group and rebuilds group 1 from the submitted lines, copying only code
		// and ordered quantity. chickOrderBtu is released so the tabs work again.
		chickOrderBtu = false;
		msg_group_list.get(0).shopCartCgtListMsg.clear();
		msg_group_list.get(1).periodorderCgtInfo.clear();
		PeriodorderCgtInfo shop = null;
		for (int i = 0; i < list.size(); i++) {
			shop = new PeriodorderCgtInfo();
			shop.order_cgt_code = list.get(i).order_cgt_code;
			shop.order_ord_qty = list.get(i).order_ord_qty;
			msg_group_list.get(1).periodorderCgtInfo.add(shop);
		}
		
		new_order_Adapter.notifyDataSetChanged();
		// 计算账户信息
		calAccount();
	}

	
	private void jumpInterface(int num){
		// Kept so that NOTICE's cancel button can repeat the same move.
		trueInterfce = num;
		// With both groups empty nothing is left unsubmitted, so the stored change flag is
		// cleared.
		if(msg_group_list.get(0).shopCartCgtListMsg.size()==0&&msg_group_list.get(1).periodorderCgtInfo.size()==0){
			PreManager.instance().saveOrderChange(activity, false);
		}
		// The HOME receiver may already have unregistered itself; the platform then throws, and
		// the exception is ignored here.
		try {
			unregisterReceiver(homeKeyDown);
		} catch (Exception e) {
			
		}
		// 1 opens favourites, 2 the catalogue list, 3 the period-order screen, 4 history, and 5
		// only finishes. Each move finishes this screen.
		switch (num) {
		case 1:
			FavoriteActivity.invoke(activity);
			finish();
			break;
		case 2:
			CigaretteListActivity.invoke(activity);
			finish();
			break;
		case 3:
			PeriodorderActivity.invoke(activity);
			finish();
			break;
		case 4:
			HisOrderActivity.invoke(activity);
			finish();
			break;

		case 5:
			finish();
			break;
		default:
			break;
		}
	}
	/** 判断本期订单是否进行过修改 */
	private void saveChange(int num){
		// Unsubmitted period-order edits ask the user first; otherwise the move happens at once.
		if (has_per_list_change) {
			showNoticMsg(num);
		}else {
			jumpInterface(num);
		}
	}
	
	
	/**
     * 提供精确的小数位四舍五入处理。
     * 
     * @param v 需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public double roundNum(Double v, int scale) {
        // Building from Double.toString keeps the decimal text. 2.675 becomes 2.68 with HALF_UP,
        // whereas new BigDecimal(2.675) holds 2.67499... and rounds to 2.67. Dividing by one with
        // a scale is what applies the rounding.
        BigDecimal b = new BigDecimal(Double.toString(v));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    private void playViceo(final boolean flag){
    	
    	// Set before the thread starts so the summary buttons block at once; only the paly_over
    	// broadcast clears it.
    	has_voice_play= true;
    	Runnable r = new Runnable() {
			
			@Override
			public void run() {
				AutoSpeeker aspeaker = new AutoSpeeker(activity);
				ArrayList<String> list = new ArrayList<String>();
				// false plays a fixed list of entries. true adds entries carrying the item count,
				// the total quantity and the rounded total money between fixed ones. The list is
				// handed to AutoSpeeker.playCustomViceo on this worker thread.
				if(!flag){
					list.add("YY+3000+23");
					list.add("YY+1200+19");
					list.add("YY+500+22");
					list.add("YY+100+26");
				}else {
					list.add("YY+2000+21");
					list.add("SZ+300+"+addLangChaoCgtInfoList.size());
					list.add("YY+1000+27");
					list.add("YY+500+28");
					list.add("SZ+500+"+totalQty);
					list.add("YY+500+24");
					list.add("YY+500+20");
					float s = Float.valueOf(CommonUtils.turnIntoRoundTwoDecimalPlaces(totalMoney+""));
					list.add("JE+500+"+s);
					list.add("YY+1300+19");
					list.add("YY+800+25");
					list.add("YY+1000+26");
				}
				aspeaker.playCustomViceo(list);
			}
		};
		Thread t = new Thread(r);
		t.start();
		
    }
    private void regBro(){
    	// Registered each time a summary opens. The summary buttons unregister it when they let
    	// the dialog close.
    	IntentFilter f = new IntentFilter();
    	f.addAction("play.voice.over.in.ordre");
    	f.setPriority(Integer.MAX_VALUE);
    	registerReceiver(paly_over, f);
    }
    
	@Override
	protected void onUserLeaveHint() {
		
		// When the user leaves without going through this screen's own navigation, it broadcasts
		// the HOME action and finishes.
		if (isHomeKeyDown) {
			Intent intent = new Intent();
			intent.setAction("home.key.down");
			sendBroadcast(intent);
			finish();
		}
		super.onUserLeaveHint();
	}
	
	private void name() {
		// Builds and shows the summary with this activity as the button listener, so
		// onClick(DialogInterface, int) handles the answer. The play icon restarts speech only
		// when none is playing.
		AlertDialog.Builder b= new AlertDialog.Builder(activity);
		b.setTitle("订单信息");
		View play_viceo = getLayoutInflater().inflate(R.layout.play_viceo_layout, null, false);
		TextView ti_jiao_msg = (TextView) play_viceo.findViewById(R.id.ti_jiao_msg);
		ImageView play_ti_jiao_msg = (ImageView) play_viceo.findViewById(R.id.play_ti_jiao_msg);
		play_ti_jiao_msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!has_voice_play)
					playViceo(true);
			}
		});
		ti_jiao_msg.setText("您本次订单信息：\n"+"\t\t"+"选取："+addLangChaoCgtInfoList.size()+"种烟品\n"+
				"\t\t"+"总计："+totalQty+"条\n"+
				"\t\t"+"合计："+CommonUtils.turnIntoRoundTwoDecimalPlaces(totalMoney+"")+"元"
				);
		b.setView(play_viceo);
		b.setNegativeButton("取消", this);
		b.setPositiveButton("确定", this);
		b.create().show();
		
		// Registers the end-of-speech receiver before any speech starts, so the finishing
		// broadcast is not missed.
		boolean flag = PreManager.instance().getPlayVoice(activity);
		regBro();
		if(flag){
			playViceo(true);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both buttons use the mShowing flag to keep the dialog up while speech plays, and a toast
		// explains why.
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			if(has_voice_play)
			{
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false);
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}else{
				try{
					
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
					has_voice_play = false;
				}catch ( Exception e) {
					e.printStackTrace();
				}
			}
			if(has_voice_play)
				Toast.makeText(activity, "请等待语音播报完成再退出", Toast.LENGTH_SHORT).show();
			else
			{
				// Cancelling ends the submit, so later one-row deletes behave normally.
				is_add_to_ser = false;
				unregisterReceiver(paly_over);
			}
			
			break;
		case DialogInterface.BUTTON_POSITIVE:
			if(has_voice_play)
			{
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false);
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}else{
				try{
					
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
					has_voice_play = false;
				}catch ( Exception e) {
					e.printStackTrace();
				}
			}
			
			if(has_voice_play)
				Toast.makeText(activity, "请等待语音播报完成再进行提交操作", Toast.LENGTH_SHORT).show();
			else
			{
				// Submits the lines built by the last successful validateOrderList.
				unregisterReceiver(paly_over);
				submitOrderToLangChaoServer(addLangChaoCgtInfoList);
			}
			break;

		default:
			break;
		}
	}
	
	private void showNoticMsg(final int num){
		// 是 keeps the user on this screen with the tabs unlocked, so they can submit. 否 moves on
		// without submitting the edits.
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle("温馨提示");
		b.setMessage("本期订单已改变，是否提交?");
		b.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chickOrderBtu = false;
			}
		});
		b.setNegativeButton("否", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				jumpInterface(num);
				
			}
		});
		b.create().show();
	}

	/**  <code>msg_group_list</code> adapter 数据结构 */
	private void initExpandableListView() {
		// Both groups are constructed with the same period-order and cart lists. The code reads
		// the cart through group 0's shopCartCgtListMsg and the period order through group 1's
		// periodorderCgtInfo.
		shopCartMsg.ShopCartCgt_list = new ArrayList<ShopCartCgtListMsg>();
		msg_group_list = new ArrayList<New_order_list_Group>();
		msg_group_list
				.add(new New_order_list_Group("0", "购物车",
						periodorder_list,
						shopCartMsg.ShopCartCgt_list));
		msg_group_list
				.add(new New_order_list_Group("1", "本期订单",
						periodorder_list,
						shopCartMsg.ShopCartCgt_list));
	}
	
	/** 生成修改后的购物车烟品列表 */
	private List<ShopCartCgtListMsg> paAddToOrderList() {
		// Copies every cart row, replacing the edited item's quantities with those on
		// cigaretteInfo; only name, code and quantities are copied. If the edited code is not in
		// the cart, the list comes back unchanged.
		int size = msg_group_list.get(0).shopCartCgtListMsg.size();
		List<ShopCartCgtListMsg> add_list = new ArrayList<ShopCartCgtListMsg>();
		for (int i = 0; i < size; i++) {
			ShopCartCgtListMsg listMsg = null;
			boolean flag = false;
			if (msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_cgt_code
					.equals(cigaretteInfo.B)) {
				listMsg = new ShopCartCgtListMsg();
				listMsg.cgtcart_cgt_name = cigaretteInfo.A;
				listMsg.cgtcart_cgt_code = cigaretteInfo.B;
				listMsg.cgtcart_req_qty = cigaretteInfo.shor_cart_cmt;
				listMsg.cgtcart_ord_qty = cigaretteInfo.com_cgt_cart_num;
				add_list.add(listMsg);
				flag = true;
			}
			if (!flag) {
				listMsg = new ShopCartCgtListMsg();
				listMsg.cgtcart_cgt_name = msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_cgt_name;
				listMsg.cgtcart_cgt_code = msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_cgt_code;
				listMsg.cgtcart_req_qty = msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_req_qty;
				listMsg.cgtcart_ord_qty = msg_group_list.get(0).shopCartCgtListMsg.get(i).cgtcart_ord_qty;
				add_list.add(listMsg);
			}
		}
		return add_list;
	}

	/** 按日期查询本期订单明细，再提交到英黎业务中心站 */
	private void getPeriodorder(final String time){
		AsyncTask<Void, Void,  ArrayList<OrderInfo>> updataPeriodorderDb = new AsyncTask<Void, Void, ArrayList<OrderInfo>>() {

			@Override
			protected void onPreExecute() {
				
				super.onPreExecute();
			}

			@Override
			protected ArrayList<OrderInfo> doInBackground(Void... params) {
				// Looks up history for the single given day, takes the first record's order
				// number, then fetches its details. Any failure, including an empty history list,
				// is caught and gives null.
				ArrayList<OrderInfo> s=null;
				OrderDetailMsg orderDetailMsg=null;
				try {
					HisOrderMsg hisOrderMsg =null;
					if(time!=null&&!time.equals("")){
						hisOrderMsg = NewJsonHelper.instance().historyOrder(activity, time, time);
						if(hisOrderMsg==null){
							hisOrderMsg = NewJsonHelper.instance().historyOrder(activity, time, time);
						}
					}  if(hisOrderMsg!=null){
						if(hisOrderMsg.rtn_code!=null&&hisOrderMsg.rtn_code.equals("0000")) {
							orderDetailMsg = getOrderInfo(hisOrderMsg);
							if(orderDetailMsg!=null&&orderDetailMsg.rtn_code.equals("0000")){
								
								if(hisOrderMsg.list_hiss.get(0).co_num!=null&&!"".equals(hisOrderMsg.list_hiss.get(0).co_num) ){
									PreManager.instance().saveCoNum(activity, hisOrderMsg.list_hiss.get(0).co_num);
								}else {
									PreManager.instance().saveCoNum(activity,"");
								}
								s =orderDetailMsg.order_cgts; 
							}
						}
					}
					
				} catch (Exception e) {
					
				}
				
				return s;
			}

			@Override
			protected void onPostExecute( ArrayList<OrderInfo> result) {
				// A null result still continues with an empty list, so the cart is still cleared
				// and the submit message shown, with an empty period order.
				if(result!=null){
					submitOrderToYingLiServer(result);
				}else {
					result = new ArrayList< OrderInfo>();
					submitOrderToYingLiServer(result);
				}
				super.onPostExecute(result);
			}

		};
		updataPeriodorderDb.execute();
	}

	private OrderDetailMsg getOrderInfo(HisOrderMsg hisOrderMsg) {
		// Fetches details for the first history record, with one retry; a parse failure returns
		// null.
		OrderDetailMsg orderDetailMsg = null;
		try{
			
			orderDetailMsg = NewJsonHelper.instance().historyOrderDetail(
			activity, hisOrderMsg.list_hiss.get(0).co_num);
			if(orderDetailMsg==null){
				orderDetailMsg = NewJsonHelper.instance().historyOrderDetail(
						activity, hisOrderMsg.list_hiss.get(0).co_num);
			}
		}catch(JsonParseException e){
			//没有返回数据报错
			orderDetailMsg=null;
		}
		return orderDetailMsg;
	}
	/**获取销售政策配货搭配 */
	private void getSalesMixStrategy(final ArrayList<SubmitCgtInfo> list) {
		AsyncTask<Void, Void,  SalesMixStrategy> updataPeriodorderDb = new AsyncTask<Void, Void, SalesMixStrategy>() {

			@Override
			protected void onPreExecute() {
				
				super.onPreExecute();
			}

			@Override
			protected SalesMixStrategy doInBackground(Void... params) {
				
				SalesMixStrategy salesMixStrategy = null;
				try {
					
					System.out.println("---1111111");
					salesMixStrategy = NewJsonHelper.instance().getSalesMixStrategy(activity,list);/*list为订单*/
					
				} catch (Exception e) {
					
				}
				
				return salesMixStrategy;
			}
			
			@Override
			protected void onPostExecute( SalesMixStrategy result) {
				// A non-empty strategy list goes to showSalesMixStrategy, an empty one straight to
				// the summary, and null to a network-error toast.
				if(result!=null){
					System.out.println("---444444------->"+result.list);
					System.out.println("---444444------->"+result.list.size());
					if(result.list.size()>0){
						System.out.println("---555555555------->"+result);
						showSalesMixStrategy(result.list,result.isShow);/*直接显示销售政策搭配*/
					}else {
						name();
					}
				}else{
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}

		};
		updataPeriodorderDb.execute();
	}
	
	private void showSalesMixStrategy(final ArrayList<MatchingStrategy> list,String isShow){
		// Confirming reruns validation with the strategy items counted in. A cancel button is
		// added only when isShow is "1", and the dialog cannot be dismissed any other way.
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setCancelable(false);
		b.setTitle(getString(R.string.sales_notice));
		b.setPositiveButton(getString(R.string.btn_confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						validateOrder(list);
					}
				});
		if(isShow.equals("1")){
			
			b.setNegativeButton(getString(R.string.btn_cancel), null);
		}
		View view= getLayoutInflater().inflate(R.layout.sales_mix_strategy_list_layout, null, false);
		ListView salesListView = (ListView)view.findViewById(R.id.salesListView);
		SalesCgtItemAdapter salesCgtItemAdapter = new SalesCgtItemAdapter(activity, list);
		salesListView.setAdapter(salesCgtItemAdapter);
		b.setView(view);
		b.create().show();
				
	}
	
	
		private void pay_suredalog() {
			// The confirm label sits on the negative button and the cancel label on the positive
			// one. Confirming starts the payment chain with type 1 and the rounded total.
			AlertDialog.Builder b = new AlertDialog.Builder(activity);
			b.setTitle("支付");
			b.setMessage("提交成功，是否进行支付？");
			b.setNegativeButton("确定",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					queryEasy_to_pay(activity,1,Float.valueOf(CommonUtils
							.turnIntoRoundTwoDecimalPlaces(totalMoney+"")), totalQty);
				}
			});
			b.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			b.create().show();
		}

		/* 查询是否为易付用户，是则继续查询此订单是否允许支付 */
		@SuppressWarnings("deprecation")
		protected void queryEasy_to_pay(final Activity activity,final int type, final float totalMoney2,
				final int totalQty2) {
			// Checks the account's pay-user status. "0001" means the user must register first; any
			// other code goes on to isPayOrders. The progress dialog's cancel listener does
			// nothing, so backing out only closes the dialog while the query continues.
			new AsyncTask<Void, Void, payEasyData>() {
				ProgressDialog pd = null;

				@Override
				protected void onPreExecute() {

					pd = new ProgressDialog((Context) activity);
					pd.setCanceledOnTouchOutside(false);
					pd.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
					pd.setMessage("查询易付用户...");
					pd.show();
				}

				@Override
				protected payEasyData doInBackground(Void... params) {

					try {
						return JsonHelper.instance().payEasyUser(
								activity,
								PreManager.instance().getAccount(activity)
										.toString());
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}

				@SuppressWarnings("deprecation")
				@Override
				protected void onPostExecute(payEasyData result) {
					pd.dismiss();
					Log.v("tag", "查询易付用户...");
					if (result != null) {
						if (result.result_code.equals("0001")) {
							Toast.makeText(activity,
									"请先注册绑定，成为易付用户!",
									2000).show();
						} else {
							Log.v("tag", "是否允许支付（对账）开始了...");
							isPayOrders(activity,type, totalMoney2, totalQty2);
						}
					} else {
						Toast.makeText(activity,
								activity.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
					}
				}

			}.execute();
		}

		
/*******************************************************************************************************/
		/* 锁定手机端订单信息 */
		@SuppressWarnings("deprecation")
		protected void phoneOrdersLock(final Activity activity,final int type,final float totalMoney,final int totalQty) {
			// Locks the order on the phone side before payment, then opens PaySure when the
			// service allows it.
			new AsyncTask<Void, Void, phoneOrder_Lock>() {
				ProgressDialog pd = null;

				@Override
				protected void onPreExecute() {
					Log.v("tag", "手机订单锁定...");
					pd = new ProgressDialog((Context) activity);
					pd.setCanceledOnTouchOutside(false);
					pd.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
					pd.setMessage("手机订单锁定...");
					pd.show();
				}

				@Override
				protected phoneOrder_Lock doInBackground(Void... params) {
					phoneOrder_Lock result=null;
					if(PreManager.instance().bankId!=null){
						String comId = PreManager.instance().comId;
					}
					// Builds the query string from the stored company, account, order number,
					// period and dates, with a fixed bank id and empty times. ordAmtSum is the
					// float's text followed by "0", so 12.5 becomes "12.50".
					String paramsUrl = "?orgCode="
							+ PreManager.instance().getComId(activity)
							+ "&custCode="
							+ PreManager.instance().getAccount(activity)
							+ "&bankId="
							+"10000"
							+"&coNum="
							+ PreManager.instance().getCoNum(activity)
							+ "&ordQtySum="
							+ totalQty
							+ "&ordAmtSum="
							+ totalMoney
							+"0"
							+ "&beginTime="
							+ ""
							+ "&endTime="
							+ ""
							+ "&periods="
							+ PreManager.instance().getPeriods(activity)
							+ "&prdStDate="
							+ PreManager.instance().getCycleStartDate(
									activity) + "&orderDate="
							+ PreManager.instance().getOrderDate(activity)
							+ "&payOrg="
							+ PreManager.instance().getComId(activity);
					// Stored before the call, so the amount is saved even when the lock fails.
					PreManager.instance().saveOrderMoney(activity, totalMoney+"");
					try {
						result = JsonHelper.instance().phoneOrdersLock(
								activity, paramsUrl);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return result;
				}

				@SuppressWarnings("deprecation")
				@Override
				protected void onPostExecute(phoneOrder_Lock result) {
					pd.dismiss();
					if (result != null) {
						// "000" with is_syn "1" opens PaySure with the quantity and money;
						// isHomeKeyDown is cleared first so leaving does not finish this screen.
						// Other codes show the code and message.
						if (result.getCode().equals("000")) {
							if (result.getIs_syn().equals("1")) {
								isHomeKeyDown = false;
								Intent s = new Intent(activity, PaySure.class);
								s.putExtra("number", totalQty+"");
								s.putExtra("money", totalMoney);
								activity.startActivity(s);
							}
						} else {
							Toast.makeText(
									activity,
									"返回码：" + result.getCode() + ","
											+ result.getMsg(), 5000).show();
						}
					} else {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.network_error), Toast.LENGTH_LONG).show();
					}
				}

			}.execute();

		}

		/* 判断当前这次订单易付支付处于可支付或者支付成功后的中间状态 */
		@SuppressWarnings("deprecation")
		protected void isPayOrders(final Activity activity,final int type, final float totalMoney2,
				final int totalQty2) {
			new AsyncTask<Void, Void, isPayOrders>() {
				ProgressDialog pd = null;

				@Override
				protected void onPreExecute() {
					Log.v("tag", "查询允许支付结果...");
					pd = new ProgressDialog((Context) activity);
					pd.setCanceledOnTouchOutside(false);
					pd.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
					pd.setMessage("查询允许支付结果...");
					pd.show();
				}

				@Override
				protected isPayOrders doInBackground(Void... params) {
					isPayOrders result = null;
					// Asks whether the order number saved at submission may be paid. "000" with
					// is_allow "1" continues to phoneOrdersLock.
					String paramsUrl = "?orgCode="
							+ PreManager.instance().getComId(activity)
							+ "&coNum="
							+ PreManager.instance().getCoNum(activity);
					try {
						result = JsonHelper.instance().getPayOrders(activity,
								paramsUrl);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return result;
				}

				@SuppressWarnings("deprecation")
				@Override
				protected void onPostExecute(isPayOrders result) {
					pd.dismiss();
					if (result != null) {
						if (result.getCode().equals("000")) {
							if (result.getIs_allow().equals("1")) {
								phoneOrdersLock(activity,type, totalMoney2, totalQty2);
							}
						} else {
							Toast.makeText(
									activity,
									"返回码：" + result.getCode() + ","
											+ result.getMsg(), 5000).show();
						}
					} else {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.network_error), Toast.LENGTH_LONG).show();
					}
				}

			}.execute();

		}
		
		public void getBalance(final Activity activity) {
			
			new AsyncTask<Void, Void, payEasyData>() {
			

					@Override
					protected void onPreExecute() {
						
						
					}

					@Override
					protected payEasyData doInBackground(Void... params) {

						try {
							return JsonHelper.instance().payEasyUser(
									activity,PreManager.instance().getAccount(activity)
									.toString());
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return null;
					}

					@SuppressWarnings("deprecation")
					@Override
					protected void onPostExecute(payEasyData result) {
						
						// "0001" leads to the bank balance through getBalance2. Any other code
						// records result_msg as the balance and labels the account as a pay user,
						// with an empty balance view. A null result leaves balance empty, so the
						// header keeps the fetching text.
						if (result != null) {
							if (result.result_code.equals("0001")) {
								
								getBalance2();
							} else {
								balance = result.result_msg;
								accountTypeView.setText("易付用户    ");
								balanceView.setText("");
								
							}
						}
					}

				}.execute();
		}
}
