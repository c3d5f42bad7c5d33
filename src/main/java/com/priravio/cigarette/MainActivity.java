/*
 * Hosts the five-tab main screen and controls every way of leaving it. initTabhost adds the tabs
 * in a fixed order that getTabIndex mirrors, and the tab listener treats the order tab as a
 * launcher that jumps back to the previous tab. The back key opens a quit or save-order dialog
 * whose logout branch runs a server cancellation in an AsyncTask, while the home key or a
 * user-leave hint broadcasts "home.key.down" to this activity's own receiver. Both paths end in
 * startGetNewMsgService, which unregisters both receivers, notifies the service by broadcast,
 * clears the SaveData caches and finishes; onResume instead redirects to login when a re-login
 * flag is set.
 */
package com.priravio.cigarette;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.priravio.cigarette.activity.HideTabActivity;
import com.priravio.cigarette.activity.OrderActivity;
import com.priravio.cigarette.data.ResultMsg;
import com.priravio.cigarette.data.SaveData;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.net.NewCigaretteNet;
import com.priravio.cigarette.net.NewJsonHelper;
import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.PreManager;
import com.google.gson.JsonParseException;
import com.widget.tab.CTabActivity;
import com.widget.tab.CTabHost;

/**
 * 主界面
 */

public class MainActivity extends CTabActivity implements ViewTreeObserver.OnTouchModeChangeListener {
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * Ids passed to showDialog, which routes them to onCreateDialog below.
     */
    private static final int QUIT_DIALOT_ID = 1001;
    private static final int ORDER_CHANGE_DIALOT_ID = 1002;
    /**
     * Same object as this, kept so the anonymous listeners and the AsyncTask can use it as a
     * Context.
     */
    private Activity activity;
    private CTabHost tabHost;
    /**
     * spec and oneActivity are scratch fields overwritten for each tab in initTabhost.
     */
    private CTabHost.TabSpec spec;
    private ComponentName oneActivity;
    /**
     * Most recently selected tab name, starting as tab_home; the order tab uses it to switch back
     * to the tab shown before.
     */
    private String lastTabName;
    /**
     * True only on the home-key broadcast path, where startGetNewMsgService then skips dismissing
     * pd; onPostExecute resets it to false.
     */
    private boolean key_down=false;

    /**
     * Created in the cancellation task's onPreExecute and dismissed in startGetNewMsgService;
     * stays null until the first logout.
     */
    private ProgressDialog pd;
    /**
     * Static: while true, leaving this activity is handled as a home press in onUserLeaveHint. It
     * is cleared before deliberately opening order screens and set again in onRestart.
     */
    public static  boolean isHomeKeyDown=true;
    public void onAttachedToWindow(){
        // Before Ice Cream Sandwich the keyguard window type is applied so that KEYCODE_HOME can
        // reach onKeyDown.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        super.onAttachedToWindow();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // A home press tears the screen down directly; the event still goes on to the superclass.
        if(KeyEvent.KEYCODE_HOME == keyCode){
            startGetNewMsgService();
        }

        return super.onKeyDown(keyCode, event);
    }
    ShareData sharedata;


    protected void onRestart() {
        // Coming back to this activity re-arms home-key handling that the order paths switched
        // off.
        isHomeKeyDown=true;
        super.onRestart();
    }

    private String icon_url="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate sets up the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        sharedata =new ShareData(MainActivity.this);
        activity = this;
        lastTabName = "tab_home";

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.updata");
        // Maximum priority so this receiver runs first among ordered receivers for the action.
        filter.setPriority(Integer.MAX_VALUE);
        //registerReceiver方法注册广播接收者
        this.registerReceiver(updataTabHost,filter);

        IntentFilter filterHomeKeyDown =new IntentFilter();
        filterHomeKeyDown.addAction("home.key.down");
        filterHomeKeyDown.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(homeKeyDown,filterHomeKeyDown);
        // Read before initTabhost because the home tab forwards it; it is null when the activity
        // was started through invoke.
        icon_url = getIntent().getStringExtra("iconUrl");
        initTabhost();
        PreManager.instance().saveDoNotify(activity, true);
    }


    private void onClick() {
        this.tabHost.setOnTabChangedListener(new CTabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabName) {
                // Selecting the order tab resets the message flag, turns off home-key handling and
                // immediately switches back to the previous tab.
                if (tabName.equals("tab_order")) {
                    SaveData.has_get_cig_msg=false;
                    isHomeKeyDown=false;
                    MainActivity.this.tabHost
                            .setCurrentTab(getTabIndex(lastTabName));
                } else if (tabName.equals("tab_interaction")) {
                    // Child 3 is the message tab; while it is selected it shows the pressed icon,
                    // with the badge variant when PreManager reports new messages.
                    ImageView im = (ImageView) tabHost.getTabWidget()
                            .getChildAt(3).findViewById(R.id.icon);
                    boolean if_hasMsg = PreManager.instance().getHasNewMsg(
                            activity);
                    if (if_hasMsg) {
                        im
                                .setImageResource(R.drawable.tab_message_press_has_msg);
                    } else {
                        im.setImageResource(R.drawable.tab_message_press);
                    }
                } else {
                    // Any other tab puts the message tab icon back to its normal (unpressed)
                    // variant.
                    lastTabName = tabName;
                    ImageView im = (ImageView) tabHost.getTabWidget()
                            .getChildAt(3).findViewById(R.id.icon);
                    boolean if_hasMsg = PreManager.instance().getHasNewMsg(
                            activity);
                    if (if_hasMsg) {
                        im
                                .setImageResource(R.drawable.tab_message_normal_has_msg);
                    } else {
                        im.setImageResource(R.drawable.tab_message_normal);
                    }
                }
                // Runs for every tab, tab_order included, so after an order-tab visit lastTabName
                // is "tab_order", which getTabIndex maps to 0.
                lastTabName = tabName;
            }
        });
        PreManager.instance().saveDoNotify(activity, true);
    }

    private void initTabhost() { // 初始化TabMainActivity

        this.tabHost = this.getTabHost();

        // Tabs are added as home 0, order 1, service 2, interaction 3, setting 4; getTabIndex and
        // getChildAt(3) depend on this order.
        this.oneActivity = new ComponentName("com.priravio.cigarette",
                "com.priravio.cigarette.activity.HomeActivity");
        this.spec = this.tabHost.newTabSpec("tab_home").setIndicator(
                this.getResources().getDrawable(R.drawable.tab_home));
        Intent oneIntent = new Intent();
        oneIntent.putExtra("iconUrl",icon_url);
        oneIntent.setComponent(this.oneActivity);
        this.spec.setContent(oneIntent);
        this.tabHost.addTab(this.spec);

        // 通过订烟
        this.oneActivity = new ComponentName("com.priravio.cigarette",
                "com.priravio.cigarette.activity.HideTabActivity");
        this.spec = this.tabHost.newTabSpec("tab_order").setIndicator(
                this.getResources().getDrawable(R.drawable.tab_order));
        Intent twoIntent = new Intent();
        // Tells HideTabActivity which screen to host.
        twoIntent.putExtra(HideTabActivity.ACTIVITY_TYPE, HideTabActivity.ORDER_ACTIVITY);
        twoIntent.setComponent(this.oneActivity);
        this.spec.setContent(twoIntent);
        this.tabHost.addTab(this.spec);

        // 点击进入服务见面
        this.oneActivity = new ComponentName("com.priravio.cigarette",
                "com.priravio.cigarette.activity.InteractiveMarketingActivity");
        this.spec = this.tabHost.newTabSpec("tab_service").setIndicator(
                this.getResources().getDrawable(R.drawable.tab_service));
        final Intent oneIntent3 = new Intent();
        oneIntent3.setComponent(this.oneActivity);
        this.spec.setContent(oneIntent3);
        this.tabHost.addTab(this.spec);

        // 订烟消息
        this.oneActivity = new ComponentName("com.priravio.cigarette",
                "com.priravio.cigarette.activity.CigaretteMessageActivity");
        // The initial message icon is chosen from the stored new-message flag; later changes come
        // from the listener and the updataTabHost receiver.
        boolean has_new_msg = PreManager.instance().getHasNewMsg(activity);
        if (has_new_msg) {
            this.spec = this.tabHost.newTabSpec("tab_interaction").setIndicator(
                    this.getResources().getDrawable(R.drawable.tab_message_has_msg));
        } else {
            this.spec = this.tabHost.newTabSpec("tab_interaction").setIndicator(
                    this.getResources().getDrawable(R.drawable.tab_message));
        }

        Intent fourIntent = new Intent();
        fourIntent.setComponent(this.oneActivity);
        this.spec.setContent(fourIntent);
        this.tabHost.addTab(this.spec);

        // 个人设置
        this.oneActivity = new ComponentName("com.priravio.cigarette",
                "com.priravio.cigarette.activity.UserSettingActivity");
        this.spec = this.tabHost.newTabSpec("tab_setting").setIndicator(
                this.getResources().getDrawable(R.drawable.tab_setting));
        final Intent fiveIntent = new Intent();
        fiveIntent.setComponent(this.oneActivity);
        this.spec.setContent(fiveIntent);
        this.tabHost.addTab(this.spec);
        // The listener is attached only after all tabs exist, so adding them does not run the
        // tab-switch logic.
        onClick();
        PreManager.instance().saveDoNotify(activity, true);
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and reused by later showDialog calls.
        Dialog dialog = null;
        switch (id) {
            case QUIT_DIALOT_ID:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.quit_dialog_title);
                builder.setMessage(R.string.quit_dialog_msg);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.btn_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logout: closes the database, clears the pending order change and
                                // notification flag, stores the current account as the last
                                // logged-in one, then contacts the server.
                                DBAdapter.getInstance(activity).close();
                                PreManager.instance().saveOrderChange(activity, false);
                                dialog.dismiss();
                                PreManager.instance().saveDoNotify(activity, false);
                                PreManager.instance().saveLastLandUserAcc(activity, PreManager.instance().getAccount(activity).toString());
                                cancellationCentralStation();
                            }
                        });
                builder.setNegativeButton(R.string.btn_cancel, null);
                dialog = builder.create();
                break;
            case ORDER_CHANGE_DIALOT_ID:
                // 提交或者保存 对话框
                AlertDialog.Builder builder_1 = new AlertDialog.Builder(this);
                builder_1.setTitle(R.string.dialog_order_save);
                builder_1.setMessage(R.string.dialog_order_save_msg);
                builder_1.setCancelable(false);
                builder_1.setPositiveButton(R.string.ti_jiao,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Home-key handling is switched off first so that opening
                                // OrderActivity does not trigger onUserLeaveHint teardown.
                                isHomeKeyDown=false;
                                OrderActivity.invoke(activity);

                            }
                        });
                builder_1.setNegativeButton(R.string.btn_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining to submit discards the change and runs the same logout
                                // sequence as the quit dialog.
                                DBAdapter.getInstance(activity).close();
                                PreManager.instance().saveOrderChange(activity, false);
                                dialog.dismiss();
                                PreManager.instance().saveLastLandUserAcc(activity,
                                        PreManager.instance().getAccount(activity)
                                                .toString());
                                PreManager.instance().saveDoNotify(activity, false);
                                cancellationCentralStation();

                            }
                        });
                dialog = builder_1.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Maps a tab name to its index in initTabhost's order, e.g. "tab_service" gives 2; unlisted
     * names, including "tab_order", fall back to 0.
     */
    private int getTabIndex(String tabName) {
        int index = 0;
        if (tabName.equals("tab_home")) {
            index = 0;
        } else if (tabName.equals("tab_service")) {
            index = 2;
        } else if (tabName.equals("tab_interaction")) {
            index = 3;
        } else if (tabName.equals("tab_setting")) {
            index = 4;
        }
        return index;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean eventHandled = false;
        // Only the back key's down event is intercepted; with a pending order change the save
        // dialog is shown, otherwise the quit dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (PreManager.instance().getOrderChange(activity)) {
                showDialog(ORDER_CHANGE_DIALOT_ID);
            } else {
                showDialog(QUIT_DIALOT_ID);
            }
            // Returning true consumes the down event so the superclass never finishes the activity
            // on back.
            eventHandled = true;
        } else {
            eventHandled = super.dispatchKeyEvent(event);
        }
        return eventHandled;
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {

    }

    protected void onResume() {
        super.onResume();
        // When a re-login is required the user is sent to LoginActivity and this screen is closed
        // without running the logout sequence.
        if (PreManager.instance().getReLogin(this)) {
            // 跳转到登录界面
            startActivity(new Intent(this, LoginActivity.class));
            // Both receivers are registered together in onCreate, so updataTabHost being non-null
            // means both are still registered; nulling it prevents a second unregister, which
            // would throw.
            if (this.updataTabHost != null) {
                unregisterReceiver(updataTabHost);
                unregisterReceiver(homeKeyDown);
                updataTabHost = null;
            }
            finish();
        }
    }

    /**
     * Plain launcher; the home tab then receives a null iconUrl.
     */
    public static void invoke(Activity activity){
        activity.startActivity(new Intent(activity,MainActivity.class));
    }
    /**
     * Launcher that passes iconUrl on to the home tab.
     */
    public static void invokeWithPaem(Activity activity,String iconUrl){
        Intent intent =new Intent(activity,MainActivity.class);
        intent.putExtra("iconUrl",iconUrl);
        activity.startActivity(intent);
    }

    private void cancellationCentralStation() {
        // Server cancellation runs off the main thread behind a progress dialog; teardown happens
        // in onPostExecute.
        AsyncTask<Void, Void, ResultMsg> cancellationCentralStation = new AsyncTask<Void, Void, ResultMsg>() {

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(activity);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the task, and a cancelled
                        // AsyncTask skips onPostExecute, so no teardown runs on that path.
                        cancel(true);
                    }
                });
                pd.setMessage("正在注销...");
                pd.show();
                super.onPreExecute();
            }

            @Override
            protected ResultMsg doInBackground(Void... params) {
                ResultMsg msg = null;
                try {
                    // A JsonParseException leaves msg null, which onPostExecute tolerates.
                    msg = NewJsonHelper.instance().cancellationToCenter(activity);
                } catch (JsonParseException e) {
                    Log.e(LOG_TAG, "JsonParseException", e);
                }
                return msg;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                // Whatever the server answered, including null, execution falls through to the
                // teardown below.
                if (result != null && result.rtn_code != null) {
                    if (result.rtn_code.equals("0000")) {

                    } else {
                    }
                }
                // Clearing key_down lets startGetNewMsgService dismiss the progress dialog on this
                // path.
                key_down=false;
                startGetNewMsgService();
                super.onPostExecute(result);
            }
        };
        cancellationCentralStation.execute();

    }

    private void startGetNewMsgService() {
        // Marks the program as no longer running and resets the flow-rate counter and the
        // NewCigaretteNet state before handing over to the service.
        PreManager.instance().saveProgramIsFunction(activity, false);

        CommonUtils.nowNetNetFlowRate = 0;
        NewCigaretteNet.setNull();
        // 注销后取消广播接收者
        if (this.updataTabHost != null) {
            unregisterReceiver(updataTabHost);
            unregisterReceiver(homeKeyDown);
            updataTabHost = null;
        }
        //通知service
        Intent intentservice =new  Intent();
        // The service is told through a broadcast with this action rather than a direct start.
        intentservice.setAction("arui.alarm.action");
        sendBroadcast(intentservice);

        // On the home-key path pd is left alone; otherwise the logout progress dialog is closed
        // before finishing.
        if (!key_down && pd != null)
            pd.dismiss();
        clearCach();
        // finish only schedules the close, so the saveMain call after it still runs.
        finish();

        sharedata.saveMain(0);
    }
    @Override
    protected void onUserLeaveHint() {
        // Leaving through home broadcasts to this activity's own homeKeyDown receiver and
        // finishes; order navigation avoids this by clearing isHomeKeyDown first.
        if(isHomeKeyDown)
        {
            Intent intent =new Intent();
            intent.setAction("home.key.down");
            MainActivity.this.sendBroadcast(intent);
            finish();
        }
        super.onUserLeaveHint();
    }

    /**
     * Handles "com.updata" by refreshing the message tab icon (child 3) to its pressed form, with
     * or without the new-message badge.
     */
    private BroadcastReceiver updataTabHost = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ImageView im = (ImageView) tabHost.getTabWidget().getChildAt(3)
                    .findViewById(R.id.icon);
            boolean if_hasMsg = PreManager.instance()
                    .getHasNewMsg(context);

            if (if_hasMsg) {
                im.setImageResource(R.drawable.tab_message_press_has_msg);
            } else {
                im.setImageResource(R.drawable.tab_message_press);
            }

        }
    };
    /**
     * Handles "home.key.down" from onUserLeaveHint: marks the home path and runs the shared
     * teardown.
     */
    private BroadcastReceiver homeKeyDown = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            key_down=true;
            startGetNewMsgService();
        }
    };
    /**
     * Resets the shared SaveData caches so the next session starts empty; has_get_cig_msg is set
     * back to true.
     */
    private void clearCach() {
        SaveData.is_saleploy_chk = "0";
        SaveData.list_hiss = null;
        SaveData.list_favs = null;
        SaveData.balance = null;
        SaveData.get_order_list = null;
        SaveData.has_get_cig_msg = true;
        SaveData.noticeToShow=null;
        SaveData.noticeDetail=null;
    }
}
