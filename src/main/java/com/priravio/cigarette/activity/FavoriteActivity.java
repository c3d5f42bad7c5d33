/*
 * Shows the user's favourite cigarettes as a list, lets them put a quantity of one into a cart
 * held in memory, and uploads that cart when they switch to another tab. onCreate either reuses
 * the favourites and cart cached in SaveData or starts a chain of AsyncTasks. On a first login
 * that chain begins with orderList and detailOrder, then runs listFavorite, getShopCartTask and
 * configureShowDataTask, which copies cart and periodic-order quantities onto the Favorite rows.
 * Ordering one item runs validateLmt, then getCgtLmt if needed, then shotCartOrderNum, the
 * quantity dialog, validate and addCgtToShotCartList. Tab buttons go through saveChange, which
 * uploads with addCgtToShopCart only when the cart changed and opens the chosen screen once the
 * upload succeeds. A "home.key.down" broadcast, sent on Home or when the user leaves, finishes
 * this screen through homeKeyDown.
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
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.LoginActivity;
import com.priravio.cigarette.MainActivity;
import com.priravio.cigarette.R;
import com.priravio.cigarette.ShareData;
import com.priravio.cigarette.adapter.FavoriteItemAdapter;
import com.priravio.cigarette.data.CgtInfo;
import com.priravio.cigarette.data.CgtLmtMsg;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.DescriptionCgtMsg;
import com.priravio.cigarette.data.Favorite;
import com.priravio.cigarette.data.FavoriteMsg;
import com.priravio.cigarette.data.HisOrderMsg;
import com.priravio.cigarette.data.OrderDetailMsg;
import com.priravio.cigarette.data.OrderInfo;
import com.priravio.cigarette.data.PeriodorderCgtInfo;
import com.priravio.cigarette.data.ResultMsg;
import com.priravio.cigarette.data.SaveData;
import com.priravio.cigarette.data.ShopCartCgtListMsg;
import com.priravio.cigarette.data.ShopCartMsg;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.net.JsonHelper;
import com.priravio.cigarette.net.NewJsonHelper;
import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.IDialogCallBack;
import com.priravio.cigarette.util.PreManager;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for tab clicks, list scrolling and item taps, all wired in onCreate.
 */
public class FavoriteActivity extends ListActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    /**
     * IDs of the managed dialogs built in onCreateDialog. showDialog builds each one once per id
     * and reuses it, and onPrepareDialog runs before every showing.
     */
    private static final int ORDER_NUM_DIALOG_ID = 101;
    private static final String LOG_TAG = FavoriteActivity.class.getSimpleName();
    private Activity activity;
    /**
     * The same list object is handed to FavoriteItemAdapter, so rows are changed in place and
     * followed by notifyDataSetChanged. Replacing the field with a new list would disconnect it
     * from the adapter.
     */
    private List<Favorite> favoriteList;
    private FavoriteItemAdapter favoriteAdapter;
    private ListView listView;
    private TextView tvCount;
    private ProgressDialog progressDialog;
    private ProgressDialog saveProgressDialog;
    /**
     * The item whose quantity dialog is open, set by the adapter callback. validate, getCgtLmt,
     * onPrepareDialog and addCgtToShotCartList all read it.
     */
    private CigaretteInfo cigaretteInfo;
    private static final int ADD_TO_ORDER_CAR_SCC = 102;
    private static final int ADD_TO_ORDER_CAR_FAILURE = 103;
    private static final int DO_NOE_USER = 104;
    private static final int ORDER_HAS_CGT = 105;
    /**
     * Quantity accepted by validate. It becomes the new cart row's cgtcart_ord_qty and is reset to
     * 0 after each add.
     */
    private int reqQty;
    private Button not_auto_load;
     ShareData sharedata ;
     /**
      * When true, onUserLeaveHint treats leaving the screen as Home and finishes. It is cleared
      * before each in-app screen launch and set again in onRestart.
      */
     private boolean isHomeKeyDown = true;
     /**
      * Cleared when the cart could not be fetched from the server. configureShowDataTask then
      * writes "0" as the cart quantity of every favourite instead of matching codes.
      */
     private boolean has_get_shor_cart_scc = true;
     /**
      * Gates the periodic-order merge in configureShowDataTask and the manual load in onClick.
      */
     private boolean has_get_per_scc = true;
     private boolean chickOrderBtu = false;
     /** The home-key receiver's filter, kept for registering it again after a failed save. */
     private IntentFilter home_key_down_broadcast;
     /**
      * Set by addCgtToShotCartList and cleared after a successful upload or a save without
      * changes. saveChange uploads only while it is true.
      */
     private boolean has_order_list_change = false;
     /**
      * True after an entry went over the limit, so that a later confirm keeps the first requested
      * amount in xqlQty. Cancel and a successful add clear it.
      */
     private boolean has_over_cmt = false;
     /**
      * Target chosen in onClick: 1 opens CigaretteListActivity, 2 OrderActivity, 3
      * PeriodorderActivity and 4 HisOrderActivity. It is read after the save and set back to -1.
      */
     private int interfaceId = -1;
     /**
      * Quantities of the current item already in the cart and in the periodic-order list.
      * showOrderDialog resets them to 0 and shotCartOrderNum fills them.
      */
     private int shor_cart_order_num = 0;
     private int PeriodorderList_order_num = 0;
     /**
      * requirement and xqlQty keep the quantity the user first typed, which becomes
      * cgtcart_req_qty. reqQty can be smaller once the limit has clamped the field.
      */
     private int requirement = 0;
     /**
      * Server message for the failure dialog. It is read when that dialog is built and then
      * emptied.
      */
     private String OperationMsg = "";
     private String xqlQty = "";
     /**
      * Working cart: loaded from the server, the SaveData cache or the DB, edited by
      * addCgtToShotCartList and uploaded whole by saveChange. getshopCartMsg receives the same
      * rows each time this list is filled or cleared.
      */
     private ShopCartMsg shopCartMsg = new ShopCartMsg();
     private ShopCartMsg getshopCartMsg = new ShopCartMsg();
     /**
      * Keyed by item code, so each code met while walking past orders is added once.
      * CigaretteInfoList keeps those entries in order for listFavorite to send as favourites.
      */
     private Map<String , CigaretteInfo> CigaretteList = new HashMap<String, CigaretteInfo>();
	/**
	 * Order numbers gathered by orderList. orderNumListCount is the index of the order that
	 * detailOrder is currently fetching.
	 */
	private List<String> orderNumList;
	private int orderNumListCount = 0;
	private List<CigaretteInfo> CigaretteInfoList;
	/**
	 * Periodic-order rows read from the local DB once in onCreate. shotCartOrderNum looks
	 * quantities up here.
	 */
	private List<PeriodorderCgtInfo> PeriodorderList;
	/**
	 * Code-to-quantity maps handed to the adapter's constructor. getMap_PerOrderNum and
	 * getMap_shopCart refill them in place, so the adapter keeps the same map objects.
	 */
	private HashMap<String,String> map_periodorderList = new HashMap<String, String>();
	private HashMap<String, String> map_shopCart = new HashMap<String, String>();
	/**
	 * When true, onCreate walks the past orders before loading favourites, listFavorite shows no
	 * progress of its own, and the manual load in onClick refuses to run.
	 */
	public static boolean FIRST = false;
    
	
	/**
	 * Advances the order-detail walk. Each outcome of detailOrder posts what=1. With orders [a, b,
	 * c], orderList starts a; then the count becomes 1 and b starts, then 2 and c starts, then 3
	 * equals the size and listFavorite runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			if (m.what == 1) {
				// The pre-increment matters: the count moves to the next index before it is
				// compared with the size, so the last order ends the walk instead of being fetched
				// twice.
				if (++orderNumListCount == orderNumList.size()) {
					listFavorite();
				} else {
					detailOrder(orderNumList.get(orderNumListCount));
				}
			}
		}
	};
    
	/**
	 * Unregisters itself before finishing, so the registration made in onCreate or after a failed
	 * save does not outlive the screen.
	 */
	private BroadcastReceiver homeKeyDown = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterReceiver(homeKeyDown);
			finish();
		}
	};
	/**
	 * Value of sharedata.getMain() read on Back. When it is 1, Back only finishes this screen.
	 */
	int mainState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_list_activity);
        sharedata = new ShareData(this);
        activity = this;
        listView = getListView();
        listView.setOnItemClickListener(this);
        home_key_down_broadcast = new IntentFilter();
		home_key_down_broadcast.addAction("home.key.down");
		home_key_down_broadcast.setPriority(Integer.MAX_VALUE);
		registerReceiver(homeKeyDown, home_key_down_broadcast);
       	shopCartMsg.ShopCartCgt_list = new ArrayList<ShopCartCgtListMsg>();
       	orderNumList = new ArrayList<String>();
       	CigaretteInfoList = new ArrayList<CigaretteInfo>();
       	PeriodorderList = new ArrayList<PeriodorderCgtInfo>();
       	getshopCartMsg.ShopCartCgt_list = new ArrayList<ShopCartCgtListMsg>();
        favoriteList =  new ArrayList<Favorite>();
        tvCount = (TextView)findViewById(R.id.tvCount);
        tvCount.setTextSize(16);
        // Shows a count of 0 until a load finishes. configureShowDataTask and the manual load
        // write the real count.
        tvCount.setText("共有" + favoriteList.size() + "条收藏记录");
        
        favoriteAdapter =
            new FavoriteItemAdapter(activity, favoriteList,map_shopCart,map_periodorderList, tvCount, new IDialogCallBack() {
                    @Override
                    public void showOrderDialog(CigaretteInfo cigaretteInfo) {
                    	shor_cart_order_num = 0;
                    	PeriodorderList_order_num = 0;
                    	FavoriteActivity.this.cigaretteInfo = null;
                        FavoriteActivity.this.cigaretteInfo = cigaretteInfo;
                        validateLmt();
                    }

					@Override
					public void deleteOrderDialog(OrderInfo orderInfo) {
					}

					@Override
					public void add_favorite(CigaretteInfo orderInfo) {
					}

					@Override
					public void get_cgtInfo(CigaretteInfo orderInfo) {
					}
                }
            );
        listView.setAdapter(favoriteAdapter);
        listView.setOnScrollListener(this);
        View btnFavorite = findViewById(R.id.btnFavorite);
        btnFavorite.setBackgroundResource(R.drawable.tab_favorite_press);
        findViewById(R.id.btnList).setOnClickListener(this);
        findViewById(R.id.btnShopCart).setOnClickListener(this);
        findViewById(R.id.btnOrders).setOnClickListener(this);
        findViewById(R.id.btnCurOrd).setOnClickListener(this);
        findViewById(R.id.rlSearchTop).setVisibility(View.VISIBLE);
        findViewById(R.id.erCodeSearch).setVisibility(View.GONE);
        findViewById(R.id.btnSearch).setVisibility(View.GONE);
        findViewById(R.id.btnAll).setVisibility(View.GONE);
        not_auto_load = (Button) findViewById(R.id.not_auto_load);
        not_auto_load.setVisibility(View.GONE);
        progressDialog = new ProgressDialog(activity);
        // Replaces the empty list above with the DB rows. getMap_PerOrderNum then copies them into
        // the adapter's map.
        PeriodorderList = DBAdapter.getInstance(activity).getAllPeriodorderCgtInfo(activity);
       getMap_PerOrderNum();

        // SaveData is a static cache shared across screens. list_favs is set after a successful
        // fetch and cleared once sendFavoriteListToServer succeeds; get_order_list is cleared
        // after a successful cart upload.
        if(SaveData.list_favs == null){
        	if (FIRST) {
				orderList();
			} else {
				listFavorite();
			}
   
        }else{
        	// Cached path: the favourites are not fetched again. The cart comes from the network
        	// only when its cache is empty; otherwise both cart lists are rebuilt from the cache
        	// before configureShowDataTask merges them.
        	favoriteList.addAll(SaveData.list_favs);
        	 if(SaveData.get_order_list == null){
   	          getShopCartTask();
        	 }else{
        		 shopCartMsg.ShopCartCgt_list.clear();
        		 shopCartMsg.ShopCartCgt_list.addAll(SaveData.get_order_list);
        		 getshopCartMsg.ShopCartCgt_list.clear();
        		 getshopCartMsg.ShopCartCgt_list.addAll(SaveData.get_order_list);
      	          getMap_shopCart();
      	          configureShowDataTask();
        	 }
        }
    }
    @Override
	protected void onRestart() {
	// Coming back to this screen re-arms the Home handling that in-app navigation switched off.
	isHomeKeyDown = true;
	super.onRestart();
}
    @SuppressLint("NewApi")
	@Override
	public void onAttachedToWindow() {
		// Only releases before 4.0 let the added window become a keyguard window, which the
		// KEYCODE_HOME branch in onKeyDown depends on. Later ones throw.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}
    
    /**
     * Back unregisters the receiver so it does not stay registered after finish. When mainState is
     * not 1, MainActivity is started with LoginActivity.passMsg and 1 is stored, so later Backs
     * only finish. Home broadcasts home.key.down and finishes. Both keys still pass to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	unregisterReceiver(homeKeyDown);
       	 mainState = sharedata.getMain();
       	 if(mainState == 1){
       		 finish();
       	 }else{
       		 MainActivity.invokeWithPaem(activity,LoginActivity.passMsg);
       		 finish();
       		 sharedata.saveMain(1);
       	 }
        }
        if (KeyEvent.KEYCODE_HOME == keyCode) {
			Intent intent = new Intent();
			intent.setAction("home.key.down");
			sendBroadcast(intent);
			finish();
		}
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
    	// chickOrderBtu latches on the first click. The navigation buttons leave it true, so
    	// repeated taps cannot start a second save or navigation. Only not_auto_load and a failed
    	// save set it back.
    	if (!chickOrderBtu) {
    		chickOrderBtu = true;
    		switch (v.getId()) {
            // Each tab case clears isHomeKeyDown so the pause is not taken for Home, records the
            // target and calls saveChange. The actual navigation happens in saveChange or after
            // the upload.
            case R.id.btnList:
            	isHomeKeyDown = false;
            	interfaceId = 1;
                saveChange();
            	break;
            // Manual load: the latch is released at once so the button can be pressed again. It
            // runs only when automatic loading is off and this is not a first login. It merges the
            // periodic-order rows from the DB into the favourites and sends the list to the
            // server; with no rows only the completion toast appears.
            case R.id.not_auto_load:
            	chickOrderBtu = false;
            	boolean ff = PreManager.instance().getLoadFavo(activity);
            	if (ff) {
            		Toast.makeText(activity, "当前为自动加载状态,不需要在手动加载", 3000).show();
            		return;
            	}else {
            		if (FIRST) {
            			Toast.makeText(activity, "您是第一次登录,已为您加载过", 3000).show();
            			return;
            		}
            		    if (has_get_per_scc) {
            		    	progressDialog.setMessage("正在加载数据...");
            		    	progressDialog.show();
            		    	List<PeriodorderCgtInfo> perrList = new ArrayList<PeriodorderCgtInfo>();
            		    	perrList = DBAdapter.getInstance(activity).getAllPeriodorderCgtInfo(activity);
                			if (perrList != null && perrList.size() > 0) {
                				loadPeriTofav(perrList);
                				tvCount.setText("共有" + favoriteList.size() + "条收藏记录");
                    			favoriteAdapter.notifyDataSetChanged();
                    			sendFavoriteListToServer();
                			}
                			Toast.makeText(activity, "数据加载完成", 2000).show();
                			progressDialog.dismiss();
						}else {
							Toast.makeText(activity, "已加载过数据，不需要再次加载", 3000).show();
							return;
                		}            		
            	}
            	break;
             case R.id.btnShopCart:
            	 isHomeKeyDown = false;
            	 interfaceId = 2;
 				 saveChange();
                break ;
             case R.id.btnCurOrd:
            	 isHomeKeyDown = false;
            	 interfaceId = 3;
            	 saveChange();
            	break ;
             case R.id.btnOrders:
           	  isHomeKeyDown = false;
           	  interfaceId = 4;
           	  saveChange();
           	break ;
             default:
            	break ;
             }
		}
    }
    
    /**
     * Runs before each showing. onCreateDialog set the title for the first item only, so the
     * quantity dialog's input is cleared and its title and rule text are rebuilt for the current
     * item here.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case ORDER_NUM_DIALOG_ID:
            AlertDialog alertDialog = (AlertDialog) dialog;
            EditText etOrderNum = (EditText) alertDialog.findViewById(R.id.etOrderNum);
            etOrderNum.setText("");
            TextView tvRule = (TextView) alertDialog.findViewById(R.id.tvRule);
            dialog.setTitle(cigaretteInfo.A + "—订购数量");
            // The limit cigaretteInfo.D appears only when getIsShowCustlmt returns "1". Otherwise
            // only the ordered total shows, for example 3 in the cart and 5 periodic give 8.
            if("1".equals(PreManager.instance().getIsShowCustlmt(activity))) {
                tvRule.setText("1、已订购" + (shor_cart_order_num+PeriodorderList_order_num) + "条\n" + "2、限量为" + cigaretteInfo.D);
            }else {
            	tvRule.setText("已订购" + (shor_cart_order_num+PeriodorderList_order_num) + "条");
            }
            break;
        case DO_NOE_USER:
            alertDialog = (AlertDialog) dialog;
            alertDialog.setTitle("系统提示");
            alertDialog.setMessage("您的身份已失效，请重新登录!");
            break;
        // These cases only cast; their dialogs need no per-showing change.
        case ADD_TO_ORDER_CAR_SCC:
            AlertDialog dialog1 = (AlertDialog) dialog;
            break;
        case ADD_TO_ORDER_CAR_FAILURE:
            dialog1 = (AlertDialog) dialog;
            break;
        case ORDER_HAS_CGT:
            dialog1 = (AlertDialog) dialog;
            break;
        default:
            break;
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Each id is built here once. Later showDialog calls reuse the dialog and go through
     * onPrepareDialog.
     */
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        switch (id) {
        case ORDER_NUM_DIALOG_ID:
            AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
            View llOrder = getLayoutInflater().inflate(R.layout.order_dialog_layout, null, false);
            final EditText etOrderNum = (EditText) llOrder.findViewById(R.id.etOrderNum);
            final TextView tvRule = (TextView) llOrder.findViewById(R.id.tvRule);
            dialog2.setView(llOrder);
            dialog2.setTitle(cigaretteInfo.A + "—订购数量");
            dialog2.setCancelable(false);
            // The positive button hands the field and rule text to validate. The dialog is closed
            // explicitly only by addCgtToShotCartList after a successful add.
            dialog2.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            	validate(etOrderNum,tvRule);
                        }
                    });
            // The second setNegativeButton call replaces this one.
            dialog2.setNegativeButton(R.string.btn_cancel, null);
            dialog2.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.out.println("取消");
					// Cancelling drops the over-limit state, so the next item's first entry is
					// recorded fresh as xqlQty.
					has_over_cmt = false;
					dialog.dismiss();
				}
			});
            dialog = dialog2.create();
            // Replaces the mHandler of the AlertController held in the dialog's mAlert field with
            // a CigaretteListActivity.ButtonHandler built for this dialog. Any exception, such as
            // a field missing on a given Android build, is swallowed and the stock handler stays.
            try {
                Field field = dialog.getClass().getDeclaredField("mAlert");
                field.setAccessible(true);
                Object obj = field.get(dialog);
                field = obj.getClass().getDeclaredField("mHandler");
                field.setAccessible(true);
                field.set(obj, new CigaretteListActivity.ButtonHandler(dialog));
            } catch (Exception e) {
            }
            break;
        case DO_NOE_USER:
            dialog2 = new AlertDialog.Builder(this);
            dialog2.setTitle("系统提示");
            dialog2.setMessage("您的身份已失效，请重新登录!");
            dialog2.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closes this dialog, then opens LoginActivity with an empty string.
                    dismissDialog(DO_NOE_USER);
                    LoginActivity.invoke(activity,"");
                }
            });
            dialog = dialog2.create();
            break;
        case ADD_TO_ORDER_CAR_SCC:
            dialog2 = new AlertDialog.Builder(this);
            dialog2.setTitle("提示");
            dialog2.setCancelable(false);
            dialog2.setMessage("添加成功");
            dialog2.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                        }
                    });
            dialog = dialog2.create();
            // Same handler swap as for the quantity dialog.
            try {
                Field field = dialog.getClass().getDeclaredField("mAlert");
                field.setAccessible(true);
                Object obj = field.get(dialog);
                field = obj.getClass().getDeclaredField("mHandler");
                field.setAccessible(true);
                field.set(obj, new CigaretteListActivity.ButtonHandler(dialog));
            } catch (Exception e) {
            }
            break;
        case ADD_TO_ORDER_CAR_FAILURE:
            dialog2 = new AlertDialog.Builder(this);
            dialog2.setTitle("提示");
            dialog2.setCancelable(false);
            // OperationMsg is read here, when the dialog is first built, and emptied at the end of
            // this case.
            dialog2.setMessage(OperationMsg + "请再次尝试");
            dialog2.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
				System.out.println("确定");
                            dialog.dismiss();
                        }
                    });
            dialog = dialog2.create();
            // Same handler swap as for the quantity dialog.
            try {
                Field field = dialog.getClass().getDeclaredField("mAlert");
                field.setAccessible(true);
                Object obj = field.get(dialog);
                field = obj.getClass().getDeclaredField("mHandler");
                field.setAccessible(true);
                field.set(obj, new CigaretteListActivity.ButtonHandler(dialog));
            } catch (Exception e) {
            }
            OperationMsg = "";
            break;
        case ORDER_HAS_CGT:
            dialog2 = new AlertDialog.Builder(this);
            dialog2.setTitle("提示");
            dialog2.setCancelable(false);
            // Confirm calls saveChange again. Cancel opens the screen recorded in interfaceId
            // without saving, then resets interfaceId.
            dialog2.setMessage("自动保存失败，是否手动保存？");
            dialog2.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
				System.out.println("确定");
                            dialog.dismiss();
                            saveChange();
                        }
                    });
            dialog2.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.out.println("取消");
					dialog.dismiss();
					switch (interfaceId) {
					case 1:
						CigaretteListActivity.invoke(activity);
						finish();
						break;
					case 2:
						OrderActivity.invoke(activity);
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
					default:
						break;
					}
					interfaceId  =-1;
				}
			});
            dialog = dialog2.create();
            // Same handler swap as for the quantity dialog.
            try {
                Field field = dialog.getClass().getDeclaredField("mAlert");
                field.setAccessible(true);
                Object obj = field.get(dialog);
                field = obj.getClass().getDeclaredField("mHandler");
                field.setAccessible(true);
                field.set(obj, new CigaretteListActivity.ButtonHandler(dialog));
            } catch (Exception e) {
            }
            break;
        default: {
            dialog = super.onCreateDialog(id);
        }
            break;
        }
        return dialog;
    }
    /**
     * Checks the typed quantity against what is left and against the multiple rule, then either
     * adds it or corrects the field. left = cgtMax - periodic - cart; for example cgtMax 20 with 5
     * periodic and 3 in the cart leaves 12. Empty input only shows a toast, and non-numeric text
     * makes parseInt throw.
     */
    protected void validate(EditText etOrderNum,TextView tvRule) {
        if (etOrderNum.getText().length() > 0) {
        	// Only the first submit records the typed amount. Typing 15 with 12 left sets xqlQty
        	// to "15" and the field to 12; confirming 12 then adds a row with order quantity 12
        	// and requested quantity "15".
        	if (!has_over_cmt) {
        		requirement= Integer.parseInt(etOrderNum.getText().toString()) ;
        		xqlQty = requirement+"";
			}
        	int orderNum = Integer.parseInt(etOrderNum.getText().toString());
            // cgt_qty_multi is parsed even when the multiple rule is off, so it must be numeric in
            // every case. If the rule applies and the value is 0, the % below throws
            // ArithmeticException.
            int multiNum = Integer.parseInt(PreManager.instance().getSynchInfo(activity).cgt_qty_multi);
            int cgtMax = Integer.parseInt(cigaretteInfo.D);
            reqQty = orderNum;
		if (cgtMax -PeriodorderList_order_num -shor_cart_order_num >= orderNum) {
			if (PreManager.instance().getSynchInfo(activity)
					.is_cgt_qty_mulit != null
					&& PreManager.instance().getSynchInfo(activity)
							.is_cgt_qty_mulit.equals("1")) {
				// The multiple rule applies only when the synch setting is_cgt_qty_mulit is "1"
				// and cigaretteInfo.I is "1". Otherwise the quantity is added as typed.
				if (cigaretteInfo.I.equals("1")) {
					if (orderNum % multiNum != 0) {
						Toast.makeText(
								activity,
								getString(
										R.string.input_number_error,
										PreManager.instance()
												.getSynchInfo(activity).cgt_qty_multi),
								Toast.LENGTH_LONG).show();
						// Rounds up to the next multiple, or down one multiple if the rounded
						// value is not below left. With 12 left and a multiple of 5: 7 becomes 10,
						// while 11 gives 15, which is not below 12, so 10. Only the field changes,
						// and the user must confirm again.
						int num = (orderNum / multiNum + 1) * multiNum;
						if (num < cgtMax
								-PeriodorderList_order_num
								-shor_cart_order_num ) {
							etOrderNum
									.setText(num + "");
						} else {
							etOrderNum
									.setText((num - multiNum) + "");
						}

					} else {
						addCgtToShotCartList(orderNum);
					}
				} else {
					addCgtToShotCartList(orderNum);
				}
			}else{
				addCgtToShotCartList(orderNum);
			}
                 }else {
                	// Over the limit: the rule text lists the ordered amount, the limit and what
                	// remains, and the field is set to the largest allowed amount. With 12 left
                	// and a multiple of 5 this is 12/5*5 = 10; without the rule it is 12. If left
                	// is already -2, integer division truncates toward zero and the field gets 0,
                	// or -2 without the rule.
                	tvRule.setText("1、您已订购" + (shor_cart_order_num+PeriodorderList_order_num)  + "条\n" + "2、烟品限量为" + cigaretteInfo.D + "\n3、当前还可以订购" + (Integer.parseInt(cigaretteInfo.D)-shor_cart_order_num-PeriodorderList_order_num) + "条");
                	 has_over_cmt = true;
                	 requirement= Integer.parseInt(etOrderNum.getText().toString()) ;
             		xqlQty = requirement+"";
                	 if (PreManager.instance().getSynchInfo(activity)
								.is_cgt_qty_mulit != null
								&& PreManager.instance().getSynchInfo(activity)
										.is_cgt_qty_mulit.equals("1")) {
                		 if (cigaretteInfo.I.equals("1")) {
             				// the largest multiple still allowed
             				etOrderNum.setText((cgtMax
             								-PeriodorderList_order_num
             								-shor_cart_order_num) /multiNum * multiNum
             								+ "");
             					}else{
             						int count = cgtMax
             								-PeriodorderList_order_num
             								-shor_cart_order_num ;
             						etOrderNum.setText(count
             								+ "");
             					}
                	}else{
                		int num = cgtMax
								-PeriodorderList_order_num
								-shor_cart_order_num ;
						etOrderNum.setText(num+"");
                	}
                     Toast.makeText(activity, "输入订购量超过限量", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, "请输入订购数量", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Merges by code cigaretteInfo.B. An existing row's cgtcart_ord_qty grows by orderNum ("4"
     * plus 6 gives "10") and keeps its requested quantity. A new row takes xqlQty as the requested
     * quantity and reqQty as the ordered one. Afterwards the per-entry state is reset, the cart is
     * marked changed, map_shopCart is refreshed and the success dialog replaces the quantity
     * dialog.
     */
    private void addCgtToShotCartList(int orderNum){
		boolean flag = false;
		int size = shopCartMsg.ShopCartCgt_list.size();
		for (int i = 0; i < size; i++) {
			if(cigaretteInfo.B.equals(shopCartMsg.ShopCartCgt_list.get(i).cgtcart_cgt_code)){
				shopCartMsg.ShopCartCgt_list.get(i).cgtcart_ord_qty = Integer.parseInt(shopCartMsg.ShopCartCgt_list.get(i).cgtcart_ord_qty) + orderNum +"";
				flag = true;
				break;
			}
		}
		if (!flag) {
			ShopCartCgtListMsg shopCartCgtListMsg = new ShopCartCgtListMsg();
			shopCartCgtListMsg.cgtcart_cgt_code = cigaretteInfo.B;
			shopCartCgtListMsg.cgtcart_cgt_name = cigaretteInfo.A;
			shopCartCgtListMsg.cgtcart_req_qty = xqlQty  ;
			shopCartCgtListMsg.cgtcart_ord_qty = reqQty +"";
			shopCartMsg.ShopCartCgt_list.add(shopCartCgtListMsg);
	    }
		xqlQty = "";
		requirement = 0;
		has_order_list_change = true;
		has_over_cmt = false;
		reqQty = 0;
		getMap_shopCart();
		dismissDialog(ORDER_NUM_DIALOG_ID);
		 showDialog(ADD_TO_ORDER_CAR_SCC);
	}

    
    /**
     * Copies quantities onto the Favorite rows the adapter draws. Each favourite whose code
     * matches a cart row with a non-null code takes that row's quantity, and with several matches
     * the last one wins. If the cart fetch failed, "0" is written instead.
     */
    private void configureShowDataTask(){
		AsyncTask<Void, Void, String> shopCartTask = new AsyncTask<Void, Void, String>() {
		  @Override
				protected void onPreExecute() {
			  super.onPreExecute();
				}
		  @Override
				protected String doInBackground(Void... params) {
					if (has_get_shor_cart_scc) {
						for (int j = 0; j < favoriteList.size(); j++) {
							for (int i = 0; i < shopCartMsg.ShopCartCgt_list.size(); i++) {
								// fav_cgt_code must be non-null, because toString is called on it.
								if(shopCartMsg.ShopCartCgt_list.get(i).cgtcart_cgt_code !=null && shopCartMsg.ShopCartCgt_list.get(i).cgtcart_cgt_code.toString().equals(favoriteList.get(j).fav_cgt_code.toString())){
									    favoriteList.get(j).shor_cart_order_num = shopCartMsg.ShopCartCgt_list.get(i).cgtcart_ord_qty.toString();
								}
							}
						}
					}else{
						for (int j = 0; j < favoriteList.size(); j++) {
							favoriteList.get(j).shor_cart_order_num = "0";
						}
					}
					
					if (has_get_per_scc) {
						// The periodic merge runs only when automatic loading is on, and it is
						// posted to the UI thread.
						boolean fl = PreManager.instance().getLoadFavo(activity);
						if (fl) {
							List<PeriodorderCgtInfo> perrList = new ArrayList<PeriodorderCgtInfo>();
							perrList = DBAdapter.getInstance(activity).getAllPeriodorderCgtInfo(activity);
							// The list the adapter shows grows on the main thread, told at once.
							final List<PeriodorderCgtInfo> rows = perrList;
							runOnUiThread(new Runnable() {
								public void run() {
									loadPeriTofav(rows);
									favoriteAdapter.notifyDataSetChanged();
								}
							});
						}
					}else{
						for (int j = 0; j < favoriteList.size(); j++) {
							favoriteList.get(j).per_order_num = "0";
						}
					}				
					return null;
				}

	   @Override
				protected void onPostExecute(String result) {
			// The merge posted by runOnUiThread was queued on the main thread before this
			// callback, so the count below already includes the merged rows. The list is sent to
			// the server unless it is empty or SaveData.has_add_fav_to_ser shows it was already
			// sent.
			progressDialog.dismiss();
			tvCount.setText("共有" + favoriteList.size() + "条收藏记录");
			favoriteAdapter.notifyDataSetChanged();
			if (favoriteList != null && favoriteList.size() == 0 ) {
			}else {
				if (SaveData.has_add_fav_to_ser) {
					
				}else {
					sendFavoriteListToServer();
				}
			}
					super.onPostExecute(result);
				}
	   
			};
			shopCartTask.execute();
}
    /**
     * Fetches the cart from the server, retrying once on null; a JsonParseException also counts as
     * null. The handler first clears the working cart. "2020" shows the re-login dialog and "0000"
     * fills both lists and the cache. "1000", any other code and null fall back to the DB copy
     * through getShopCart, and "1000" and null also mark the fetch as failed.
     * configureShowDataTask starts on every branch without waiting for getShopCart.
     */
    private void getShopCartTask(){
		AsyncTask<Void, Void, ShopCartMsg> shopCartTask = new AsyncTask<Void, Void, ShopCartMsg>() {
		  @Override
				protected void onPreExecute() {
			  super.onPreExecute();
				}
		  @Override
				protected ShopCartMsg doInBackground(Void... params) {
				ShopCartMsg cartMsg;
				try {
					cartMsg = NewJsonHelper.instance().getShopCartInfo(activity);
					if (cartMsg == null) {
						cartMsg = NewJsonHelper.instance().getShopCartInfo(activity);
					}
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
					cartMsg = null;
				}
				return cartMsg;
			}

	   @Override
				protected void onPostExecute(final ShopCartMsg result) {
       		shopCartMsg.ShopCartCgt_list.clear();
			if (result != null) {
				if (result.rtn_code != null && "2020".equals(result.rtn_code)) {
					progressDialog.dismiss();
					showDialog(DO_NOE_USER);
				} else if ("1000".equals(result.rtn_code)) {
					Toast.makeText(activity, result.rtn_msg + getString(R.string.contact_number), Toast.LENGTH_SHORT).show();
					 has_get_shor_cart_scc = false;//默认是为true,如果出现异常为false
					 getShopCart();
				} else if (result.rtn_code != null && result.rtn_code.equals("0000")) {
					SaveData.get_order_list = result.ShopCartCgt_list;
					shopCartMsg.ShopCartCgt_list.addAll(result.ShopCartCgt_list);
					getshopCartMsg.ShopCartCgt_list.addAll(result.ShopCartCgt_list);
					has_get_shor_cart_scc = true;
					getMap_shopCart();
				}else{
					 getShopCart();
				}
		     }else{
		    	 has_get_shor_cart_scc = false;//默认是为true,如果出现异常为false
		    	 getShopCart();
		     }
			configureShowDataTask();
					super.onPostExecute(result);
				}
			};
			shopCartTask.execute();
}
    
    /**
     * Reads the cart stored in the local DB, retrying once on null, and replaces both cart lists
     * with the rows. A null second read leaves the lists as they were.
     */
    private void getShopCart() {
		AsyncTask<Void, Void, List<ShopCartCgtListMsg>> deleteShopCart = new AsyncTask<Void, Void, List<ShopCartCgtListMsg>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		@Override
		    protected List<ShopCartCgtListMsg> doInBackground(Void... params) {	
				List<ShopCartCgtListMsg> ll =DBAdapter.getInstance(activity).getAllShopcartCgtInfo(activity);
				if (ll == null) {
					ll =DBAdapter.getInstance(activity).getAllShopcartCgtInfo(activity);
				}
				return ll;
			}
		@Override
		    protected void onPostExecute(List<ShopCartCgtListMsg> result) {
			if (result != null) {
				getshopCartMsg.ShopCartCgt_list.clear();
				getshopCartMsg.ShopCartCgt_list.addAll(result);
				shopCartMsg.ShopCartCgt_list.clear();
				shopCartMsg.ShopCartCgt_list.addAll(result);
			}
			super.onPostExecute(result);
		}
	};
	deleteShopCart.execute();
}
    private void listFavorite() {
        AsyncTask<Void, Void, FavoriteMsg> listFavorite = new AsyncTask<Void, Void, FavoriteMsg>() {
            @Override
            protected void onPreExecute() {
            	// On a first login orderList has already shown this progress dialog, so it is not
            	// shown again.
            	if (!FIRST) {
            	progressDialog.setMessage(activity.getString(R.string.favorite_list_msg));
                progressDialog.show();
				}
                
                super.onPreExecute();
            }

            @Override
            protected FavoriteMsg doInBackground(Void... params) {
                // The items the first-time walk gathered from past orders become favourites first.
                if (!CigaretteInfoList.isEmpty()) {
                	NewJsonHelper.instance().addFavorite(activity, CigaretteInfoList.size() + "", CigaretteInfoList);
                }
                // Retries once on null. Favourites whose code has no row in the local DB are
                // dropped.
                FavoriteMsg favoriteMsg = NewJsonHelper.instance().listFavorite(activity);
                if (favoriteMsg == null) {
                	favoriteMsg = NewJsonHelper.instance().listFavorite(activity);
                }
                if(favoriteMsg != null && favoriteMsg.list_favs.size()>0){
                	for (int i = 0; i < favoriteMsg.list_favs.size(); i++) {
                		CigaretteInfo cgtInfo = DBAdapter.getInstance(activity).getCgtInfo(favoriteMsg.list_favs.get(i).fav_cgt_code);
                		if (cgtInfo == null) {
							favoriteMsg.list_favs.remove(i);
							i--;// 删除元素后下标回退,避免跳过下一个元素
						}
					}
					return favoriteMsg;
                }else {
					return favoriteMsg;
				}
            }

            @Override
            protected void onPostExecute(final FavoriteMsg result) {
            	
                // "0000" caches and appends the favourites, then takes cart quantities from
                // SaveData or the network. "4001" skips the favourites but still loads the cart.
                // "2020", "1000", other codes and null dismiss the progress and report the
                // failure.
                if (result != null) {
                    if (result.rtn_code != null && "2020".equals(result.rtn_code)) {
                    	progressDialog.dismiss();
                        showDialog(DO_NOE_USER);
                    } else if ("1000".equals(result.rtn_code)) {
                    	progressDialog.dismiss();
                    	Toast.makeText(activity, result.rtn_msg + getString(R.string.contact_number), Toast.LENGTH_SHORT).show();
                    	 CommonUtils.loadErr(activity,"0100", "0100,获取收藏列表浪潮接口无返回数据");
                    } else if (result.rtn_code != null && result.rtn_code.equals("0000")) {
                    	SaveData.list_favs = result.list_favs;
						favoriteList.addAll(result.list_favs);
                        if(SaveData.get_order_list == null){
                        	 getShopCartTask();
                        }else{
                        	 // The cached cart is appended without clearing; the cart lists are
                        	 // still empty when this branch runs.
                        	 shopCartMsg.ShopCartCgt_list.addAll(SaveData.get_order_list);
                        	 getshopCartMsg.ShopCartCgt_list.addAll(SaveData.get_order_list);
                        	 has_get_shor_cart_scc = true;
                        	 getMap_shopCart();
                        	 configureShowDataTask();
                        }
                    }else if (result.rtn_code != null && result.rtn_code.equals("4001")) {
                        if(SaveData.get_order_list == null){
                        	 getShopCartTask();
                        }else{
                        	 shopCartMsg.ShopCartCgt_list.addAll(SaveData.get_order_list);
                        	 getshopCartMsg.ShopCartCgt_list.addAll(SaveData.get_order_list);
                        	 has_get_shor_cart_scc = true;
                        	 getMap_shopCart();
                        	 configureShowDataTask();
                        }
                    } else {
                    	progressDialog.dismiss();
                        Toast.makeText(activity, result.rtn_msg + getString(R.string.contact_number), Toast.LENGTH_SHORT).show();
                        CommonUtils.loadErr(activity,"0102", "0102,获取收藏列表失败,浪潮返回信息："+result.rtn_code+result.rtn_msg);
                    }
                } else {
                	progressDialog.dismiss();
                   Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
                super.onPostExecute(result);
            }
        };
        listFavorite.execute();
    }
    /**
     * Uploads the whole cart list, retrying once on null, and first dismisses the save progress if
     * it is showing. On "0000" the cart cache and both lists are cleared, the change flag is
     * dropped and the screen recorded in interfaceId opens. Other results lead to a dialog, a
     * toast or an error report.
     */
    private void addCgtToShopCart(final List<ShopCartCgtListMsg> shopCartCgtListMsg) {
        AsyncTask<Void, Void, ResultMsg> addCgtToShopCart = new AsyncTask<Void, Void, ResultMsg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ResultMsg doInBackground(Void... params) {
            	ResultMsg mResultMsg;
				try {
					mResultMsg = NewJsonHelper.instance().addCgtToShopCart(activity,shopCartCgtListMsg);
					if (mResultMsg == null) {
						mResultMsg = NewJsonHelper.instance().addCgtToShopCart(activity,shopCartCgtListMsg);
					}
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
					mResultMsg = null;
				}
                return mResultMsg;
            }

            @Override
            protected void onPostExecute(final ResultMsg result) {
            	if (saveProgressDialog != null) {
            		if (saveProgressDialog.isShowing()) {
					saveProgressDialog.dismiss();
            		}
				}
                if (result != null) {
                    if (result.rtn_code != null && "2020".equals(result.rtn_code)) {
                        showDialog(DO_NOE_USER);
                    } else if ("1000".equals(result.rtn_code)) {
                    	CommonUtils.loadErr(activity,"1700", "1700,添加烟品到购物车失败,浪潮接口无响应");
                        Toast.makeText(activity, "获取信息失败", Toast.LENGTH_SHORT).show();
                    } else if (result.rtn_code != null && result.rtn_code.equals("0000")) {
                    	SaveData.get_order_list = null; //保存成功后清空已获取的购物车列表
                    	shopCartMsg.ShopCartCgt_list.clear();
                    	getshopCartMsg.ShopCartCgt_list.clear();
			has_order_list_change = false;
                   			switch (interfaceId) {
					case 1:
						CigaretteListActivity.invoke(activity);
						finish();
						break;
					case 2:
						OrderActivity.invoke(activity);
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
					default:
						break;
					}
					interfaceId  =-1;
                    } else {
                        // The server message is kept for the failure dialog built in
                        // onCreateDialog.
                        OperationMsg = result.rtn_msg;
                        showDialog(ADD_TO_ORDER_CAR_FAILURE);
                        CommonUtils.loadErr(activity,"1703", "1703,添加烟品到购物车失败,浪潮接口返回信息："+result.rtn_code + result.rtn_msg);
                    }
                } else {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
                if (result == null || !"0000".equals(result.rtn_code) && !"2020".equals(result.rtn_code)) {
                	// The save failed and the screen stays: its tab buttons and the receiver
                	// saveChange dropped work again, for another try or for Back.
                	chickOrderBtu = false;
                	registerReceiver(homeKeyDown, home_key_down_broadcast);
                }

                super.onPostExecute(result);
            }
        };
        addCgtToShopCart.execute();
    }

    public static void invoke(Activity activity) {
		activity.startActivity(new Intent(activity, FavoriteActivity.class));
    }
    

    /**
     * Each scroll callback hands the list and the visible count to favoriteAdapter.loadImage. When
     * scrolling stops, onScrollStateChanged calls the overload without a count.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
       if (  favoriteAdapter != null) {
		favoriteAdapter.loadImage(view, favoriteList, visibleItemCount, false);
	}
    }
    

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (favoriteAdapter != null) {
                	favoriteAdapter.loadImage(view, favoriteList, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens details for the tapped favourite through getCgtInfo.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getCgtInfo(favoriteList.get(position).fav_cgt_code);
    }

    /**
     * Cancelling the progress dialog cancels the task, and AsyncTask then skips onPostExecute, so
     * no detail screen opens. "0000" continues to getCgtDescription. "1000" reports an error on a
     * new thread and shows a toast. Any other code opens DetailActivity.invoke1 with only the
     * code.
     */
    private void getCgtInfo(final String cgtCode) {
        AsyncTask<Void, Void, CgtInfo> cgtInfoTask = new AsyncTask<Void, Void, CgtInfo>() {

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
                pd.setMessage(getString(R.string.cgt_info_msg));
                pd.show();

                super.onPreExecute();
            }

            @Override
            protected CgtInfo doInBackground(Void... params) {
                CgtInfo cgtInfo;
				try {
					cgtInfo = NewJsonHelper.instance().getCgtInfo(activity, cgtCode);
					if (cgtInfo == null) {
						cgtInfo = NewJsonHelper.instance().getCgtInfo(activity, cgtCode);
					}
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
					cgtInfo = null;
				}
                return cgtInfo;
            }

            @Override
            protected void onPostExecute(final CgtInfo result) {
                pd.dismiss();
                if (result != null) {
                    if ("1000".equals(result.rtn_code)) {
                    	Runnable runnable = new Runnable() {
                			
                			public void run() {
                				try {
                					JsonHelper.instance().reportingErr(activity,"1008","获取卷烟信息失败");
                				} catch (Exception e) {
                					e.printStackTrace();
                				}
                			}
                		};
                		Thread thread = new Thread(runnable);
                		thread.start();
                                Toast.makeText(activity, result.rtn_msg + getString(R.string.contact_number), Toast.LENGTH_SHORT).show();
                    }
                    else if (result.rtn_code != null && result.rtn_code.equals("0000")) {
                        getCgtDescription(result, cgtCode);
                    } else {
			// Cleared first so that starting the detail screen is not taken for Home.
			isHomeKeyDown = false;
                    	DetailActivity.invoke1(activity,cgtCode);
                    }
                } else {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
                super.onPostExecute(result);
            }
        };
        cgtInfoTask.execute();
    }

    /**
     * The detail screen opens with cgtInfo on every outcome. The description is set on "0000", set
     * to null on other codes or no reply, and left as it was on "1000" after the error report.
     */
    private void getCgtDescription(final CgtInfo cgtInfo, final String cgtCode) {
        AsyncTask<Void, Void, DescriptionCgtMsg> getCgtDescription = new AsyncTask<Void, Void,
                DescriptionCgtMsg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected DescriptionCgtMsg doInBackground(Void... params) {
            	DescriptionCgtMsg descriptionCgtMsg  = NewJsonHelper.instance().
            	                DescriptionCgtMsg(activity, cgtCode);
            	if(descriptionCgtMsg == null){
            		descriptionCgtMsg  = NewJsonHelper.instance().
                	        DescriptionCgtMsg(activity, cgtCode);
				}   
                return descriptionCgtMsg;
            }

            @Override
            protected void onPostExecute(DescriptionCgtMsg result) {
                if (result != null) {
                    if ("1000".equals(result.rtn_code)) {
                    	// 将错误上传到服务器
                		Runnable runnable = new Runnable() {
                			
                			public void run() {
                				try {
                					JsonHelper.instance().reportingErr(activity,"1009","获取卷烟描述");
                				} catch (Exception e) {
                					e.printStackTrace();
                				}
                			}
                		};
                		Thread thread = new Thread(runnable);
                		thread.start();
                    }
                    else if (result.rtn_code != null && result.rtn_code.equals("0000")) {
                        cgtInfo.com_cgt_desc = result.desc;
                    } else {
                        cgtInfo.com_cgt_desc = null;
                    }
                } else {
                    cgtInfo.com_cgt_desc = null;
                }
                
                isHomeKeyDown = false;
                DetailActivity.invoke(activity, cgtInfo);
                super.onPostExecute(result);
            }
        };
        getCgtDescription.execute();
    }
    /**
     * A null or negative cigaretteInfo.D makes getCgtLmt fetch a value and then continue to
     * shotCartOrderNum; otherwise ordering goes on at once. A non-numeric D makes parseInt throw.
     */
    private void validateLmt() {
       
            if ( cigaretteInfo.D == null || Integer.parseInt(cigaretteInfo.D) <0) {
        	
            //重新获取限量
            getCgtLmt();
            } else {
            shotCartOrderNum();
        }
    }
    /**
     * Takes the quantities of the first cart row and the first periodic row whose code equals
     * cigaretteInfo.B. A code missing from either list keeps the 0 set by showOrderDialog. For
     * example 3 in the cart and 5 periodic leave cgtMax minus 8 to order.
     */
    private void shotCartOrderNum(){
    	 for (int i = 0; i < shopCartMsg.ShopCartCgt_list.size(); i++) {
			if (cigaretteInfo.B.equals(shopCartMsg.ShopCartCgt_list.get(i).cgtcart_cgt_code)) {
				shor_cart_order_num = Integer.parseInt(shopCartMsg.ShopCartCgt_list.get(i).cgtcart_ord_qty);
				break;
			}	
		}
    	 for (int i = 0; i < PeriodorderList.size(); i++) {
 			if (cigaretteInfo.B.equals(PeriodorderList.get(i).order_cgt_code)) {
 				PeriodorderList_order_num = Integer.parseInt(PeriodorderList.get(i).order_ord_qty);
 				break;
 			}	
 		}
        showDialog(ORDER_NUM_DIALOG_ID);
    }
    /**
     * Drops the home receiver first because the screen is about to be left; a failed upload
     * registers it again. With changes, a non-cancelable progress dialog shows and the upload
     * starts, and navigation waits for success. Without changes, the cart lists are cleared and
     * the target screen opens at once.
     */
    private void saveChange(){
    	unregisterReceiver(homeKeyDown);
	if (has_order_list_change) {
		saveProgressDialog = new ProgressDialog(activity);
		saveProgressDialog.setMessage("正在保存数据...");
		saveProgressDialog.setCancelable(false);
		saveProgressDialog.show();
		 addCgtToShopCart(shopCartMsg.ShopCartCgt_list);
	}else{
		shopCartMsg.ShopCartCgt_list.clear();
    	getshopCartMsg.ShopCartCgt_list.clear();
			has_order_list_change = false;
			switch (interfaceId) {
			case 1:
				CigaretteListActivity.invoke(activity);
				finish();
				break;
			case 2:
		OrderActivity.invoke(activity);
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
			default:
				break;
			}
			interfaceId  =-1;
	}
    }
    /**
	 * 获取限量
	 */
	private void getCgtLmt() {
		// Cancelable like getCgtInfo. On "0000" the fetched qty_lmt is stored in cigaretteInfo.D
		// and shotCartOrderNum opens the quantity dialog. "1000" and other codes show a toast and
		// report an error on a new thread; "2020" shows the re-login dialog.
		AsyncTask<Void, Void, CgtLmtMsg> cgtLmt = new AsyncTask<Void, Void, CgtLmtMsg>() {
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
				pd.setMessage(getString(R.string.cgt_lmt_msg));
				pd.show();

				super.onPreExecute();
			}

			@Override
			protected CgtLmtMsg doInBackground(Void... params) {
				CgtLmtMsg cgtLmtMsg;
				try {
					cgtLmtMsg = NewJsonHelper.instance().getLmt(activity,cigaretteInfo.B);
					if (cgtLmtMsg == null) {
						cgtLmtMsg = NewJsonHelper.instance().getLmt(activity,cigaretteInfo.B);
					}
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
					cgtLmtMsg = null;
				}
				return cgtLmtMsg;
			}

			@Override
			protected void onPostExecute(final CgtLmtMsg result) {
				pd.dismiss();
				if (result != null) {
					if (result.rtn_code != null
							&& "2020".equals(result.rtn_code)) {
						showDialog(DO_NOE_USER);
					} else if ("1000".equals(result.rtn_code)) {
						Toast.makeText(activity, "获取限量失败",Toast.LENGTH_SHORT).show();
						// 将错误上传到服务器
						Runnable runnable = new Runnable() {
		                			
		                			public void run() {
		                				try {
		                					JsonHelper.instance().reportingErr(activity,"1007","获取限量失败");
		                				} catch (Exception e) {
		                					e.printStackTrace();
		                				}
		                			}
		                		};
		                		Thread thread = new Thread(runnable);
		                		thread.start();
					} else if (result.rtn_code != null && result.rtn_code.equals("0000")) {
						cigaretteInfo.D = result.qty_lmt;
							shotCartOrderNum();
					} else {
						Runnable runnable = new Runnable() {
		                			
		                			public void run() {
		                				try {
		                					JsonHelper.instance().reportingErr(activity,"1007",result.rtn_code+result.rtn_msg);
		                				} catch (Exception e) {
		                					e.printStackTrace();
		                				}
		                			}
		                		};
		                		Thread thread = new Thread(runnable);
		                		thread.start();
		                                Toast.makeText(activity, result.rtn_msg + getString(R.string.contact_number), Toast.LENGTH_LONG)
		                                        .show();
					}
				} else {
					Toast.makeText(activity, R.string.network_error,Toast.LENGTH_LONG).show();
				}

				super.onPostExecute(result);
			}
		};
		cgtLmt.execute();
	}
	  /**
	   * Fetches past orders for the month before the stored date and starts the detail walk with
	   * the first order number. The progress dialog shown here stays up through the walk and
	   * listFavorite. A missing stored date gives a null result, which goes straight to
	   * listFavorite.
	   */
	  private void orderList() {
	        AsyncTask<Void, Void, HisOrderMsg> orderList = new AsyncTask<Void, Void,
	        HisOrderMsg>() {
	            @Override
	            protected void onPreExecute() {
	            	progressDialog.setMessage("正在获取...");
					progressDialog.show();
	                super.onPreExecute();
	            }

	            @Override
	            protected HisOrderMsg doInBackground(Void... params) {
	            	String str = PreManager.instance().getLandsysDate(activity);
	            	HisOrderMsg hisOrderMsg = null;
	            	if (str != null) {
	            		// The range runs from one month before str (yyyyMMdd) up to str: 20240315 asks
	            		// from 20240215, and 20240115 from 20231215. parseInt throws if str is not numeric.
	            		hisOrderMsg = NewJsonHelper.instance().historyOrder(activity, (Integer.parseInt(str)-(str.startsWith("01", 4) ? 8900 : 100))+"", str);//获取历史订单
					if (hisOrderMsg == null) {
						hisOrderMsg = NewJsonHelper.instance().historyOrder(activity, (Integer.parseInt(str)-(str.startsWith("01", 4) ? 8900 : 100))+"", str);
					}
					}
	                return hisOrderMsg;
	            }

	            @Override
	            protected void onPostExecute(final HisOrderMsg result) {
	                if (result != null) {
	                    // 2020 ends the flow with the new-login prompt. Every other outcome, null
	                    // included, still loads the favorites.
	                    if (result.rtn_code != null
	    					&& "2020".equals(result.rtn_code)) {
	                    	progressDialog.dismiss();
	                    	showDialog(DO_NOE_USER);
	                    } else if ("1000".equals(result.rtn_code)) {
	                    	listFavorite();
	                    } else if (result.rtn_code != null && result.rtn_code.equals("0000")) {
	    					// Each past order contributes its number. An empty list skips the walk
	    					// and goes straight to listFavorite.
	    					int size = result.list_hiss.size();
	    					for (int i = 0; i < size; i++) {
	    						orderNumList.add(result.list_hiss.get(i).co_num);
	    					}
	    					if (orderNumList.isEmpty()) {
	    						listFavorite();
	    					} else {
	    						detailOrder(orderNumList.get(0));
	    					}
	                      } else {
	                    	listFavorite();
	                    }
	                } else {
	                	listFavorite();
	                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
	                }
	                super.onPostExecute(result);
	            }
	        };
	        orderList.execute();
	    }
	  /**
	   * Builds one CigaretteInfo per item code found in the order's lines, skipping codes already
	   * in CigaretteList. Every result, failure included, posts what=1 so the walk moves on.
	   */
	  private void detailOrder(final String orderNum) {
			AsyncTask<Void, Void, OrderDetailMsg> detailFavorite = new AsyncTask<Void, Void, OrderDetailMsg>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected OrderDetailMsg doInBackground(Void... params) {
					
					OrderDetailMsg or;
					try {
						or = NewJsonHelper.instance().historyOrderDetail(activity,orderNum);
						if (or == null) {
							or = NewJsonHelper.instance().historyOrderDetail(activity,orderNum);
						}
					} catch (JsonParseException e) {
						Log.e(LOG_TAG, "JsonParseException", e);
						or = null;
					}
					return or;
				}

				@Override
				protected void onPostExecute(final OrderDetailMsg result) {
					if (result != null) {
						if (result.rtn_code != null && "2020".equals(result.rtn_code)) {
							
                            Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} else if (result.rtn_code != null && "1000".equals(result.rtn_code)) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} else if (result.rtn_code != null && result.rtn_code.equals("0000")) {
							for (int i = 0; i < result.order_cgts.size(); i++ ) {
								if (!CigaretteList.containsKey(result.order_cgts.get(i).order_cgt_code)) {
									CigaretteInfo info = new CigaretteInfo();
									info.A = result.order_cgts.get(i).order_cgt_name;
									info.B = result.order_cgts.get(i).order_cgt_code;
									CigaretteList.put(result.order_cgts.get(i).order_cgt_code,info);
									CigaretteInfoList.add(info);
								}
							}
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					} else {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
		                super.onPostExecute(result);
			            }
			        };
			        detailFavorite.execute();
			    }
	  
	  /**
	   * Runs on a plain thread and sends every favourite's code and name in one addFavorite call.
	   * On "0000" it empties the SaveData list, so the next onCreate fetches favourites again, and
	   * sets has_add_fav_to_ser so configureShowDataTask does not send them again.
	   */
	  private void sendFavoriteListToServer() {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					List<CigaretteInfo> list = new ArrayList<CigaretteInfo>();
					for (int i = 0; i < favoriteList.size(); i++) {
						CigaretteInfo info = new CigaretteInfo();
						info.B = favoriteList.get(i).fav_cgt_code;
						info.A = favoriteList.get(i).fav_cgt_name;
						list.add(info);
					}
					ResultMsg resultMsg = NewJsonHelper.instance()
							.addFavorite(activity, list.size() + "", list);
					if (resultMsg != null) {
						if (resultMsg.rtn_code != null && resultMsg.rtn_code
								.equals("0000")) {
							SaveData.list_favs = null;
							SaveData.has_add_fav_to_ser = true;
						} 
					} 
				}
			};
			Thread thread = new Thread(runnable);
			thread.start();
		}
    /**
     * Android also calls this when the activity starts another one without
     * FLAG_ACTIVITY_NO_USER_ACTION. That is why each in-app launch clears isHomeKeyDown before it
     * starts.
     */
    @Override
	protected void onUserLeaveHint() {
		if (isHomeKeyDown) {
			Intent intent = new Intent();
			intent.setAction("home.key.down");
			sendBroadcast(intent);
			finish();
		}
		super.onUserLeaveHint();
	}
  /**
   * For each periodic row, a favourite with the same code gets the row's quantity; otherwise a new
   * Favorite with the row's code, name and quantity is appended. Both branches append in the same
   * way when the list is empty. Codes, names and quantities must be non-null, because toString is
   * called on them.
   */
  private void loadPeriTofav(List<PeriodorderCgtInfo> perrList){
	if (perrList != null && perrList.size() > 0) {
		for (int j = 0; j < perrList.size(); j++) {
			boolean flag = false;
			int size = favoriteList.size();
			if (size > 0) {
				for (int i = 0; i < favoriteList.size(); i++) {
					    if(perrList.get(j).order_cgt_code.toString().equals(favoriteList.get(i).fav_cgt_code.toString())){
					    	favoriteList.get(i).per_order_num = perrList.get(j).order_ord_qty.toString();
						flag = true;
						break;
					}
				}
				if (!flag) {
					 Favorite result = new Favorite();
					 result.fav_cgt_code= perrList.get(j).order_cgt_code.toString();
					 result.fav_cgt_name = perrList.get(j).order_cgt_name.toString();
					 result.per_order_num = perrList.get(j).order_ord_qty.toString();
					 favoriteList.add(result);
			}
			}else {
				 Favorite result = new Favorite();
				 result.fav_cgt_code= perrList.get(j).order_cgt_code.toString();
				 result.fav_cgt_name = perrList.get(j).order_cgt_name.toString();
				 result.per_order_num = perrList.get(j).order_ord_qty.toString();
				 favoriteList.add(result);
			}
					
		}
	}
}
  
  /**
   * Stores each cart row's quantity under its code, and a later row with the same code overwrites
   * an earlier one. While the cart has rows, keys are only added or updated; an empty cart clears
   * the whole map. The adapter is then told to redraw.
   */
  private void getMap_shopCart() {
		if(shopCartMsg != null && shopCartMsg.ShopCartCgt_list.size() > 0) {
			int listCount = shopCartMsg.ShopCartCgt_list.size();
			for(int i = 0; i < listCount; i++) {
				String orderNum = shopCartMsg.ShopCartCgt_list.get(i).cgtcart_ord_qty;
				String code  = shopCartMsg.ShopCartCgt_list.get(i).cgtcart_cgt_code;
				map_shopCart.put(code, orderNum);
			}
		} else {
			
			map_shopCart.clear();
		}
		favoriteAdapter.notifyDataSetChanged();
	}
  
  /**
   * Builds the periodic-order map the same way from PeriodorderList, without notifying the
   * adapter. It runs in onCreate before any data has loaded.
   */
  private void getMap_PerOrderNum() {
  	if(PeriodorderList.size() > 0) {
  		for(int i = 0; i < PeriodorderList.size(); i++) {
  			String orderNum = PeriodorderList.get(i).order_ord_qty;
  			String code = PeriodorderList.get(i).order_cgt_code;
  			map_periodorderList.put(code, orderNum);
  		}
  	} else {
  		map_periodorderList.clear();
  	}
  }
}
