/*
 * Settings screen whose controls stay locked until the account profile loads. onResume fetches the
 * profile in the background, and only a "0000" reply merges the cached SaveData.userInfo into it,
 * sets flag and reveals the section headers. Each header opens its own panel and closes the
 * others. A per-section boolean tracks whether the next click opens or closes, and allGone
 * collapses everything. Toggle rows write preferences through PreManager and show the choice with
 * save/notsave backgrounds. A worker thread loads a list of recommended apps, and the Handler uses
 * messages 256, 288 and 272 to build the gallery adapter, attach it, and start the installer after
 * a download.
 */
package com.priravio.cigarette.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.LoginActivity;
import com.priravio.cigarette.MainActivity;
import com.priravio.cigarette.R;
import com.priravio.cigarette.data.BalanceMsg;
import com.priravio.cigarette.data.Down_pram_list;
import com.priravio.cigarette.data.ResultMsg;
import com.priravio.cigarette.data.SaveData;
import com.priravio.cigarette.data.UserInfo;
import com.priravio.cigarette.net.HttpDownloader;
import com.priravio.cigarette.net.JsonHelper;
import com.priravio.cigarette.net.NewJsonHelper;
import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.FileUtils;
import com.priravio.cigarette.util.PreManager;
import com.priravio.webimage.WebImageView;
import com.google.gson.JsonParseException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One onClick serves every header, toggle and button registered in onCreate, and it ignores all
 * clicks while flag is false.
 */
public class UserSettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Dialog id passed to showDialog by both userInfoTask and modifyPwdTask when a reply carries
	 * rtn_code "2020"; onCreateDialog builds it once and its button hands over to
	 * LoginActivity.invoke.
	 */
	private static final int DO_NOE_USER = 101;// 当身份过期时候的提示dialog
	private Activity activity;
	/**
	 * Dialog id shown after a password change returns "0000"; both dialog callbacks read its
	 * message from midyResultMsg, so that field must be set before showDialog is called with this
	 * id.
	 */
	private static final int MS_DETAIL_DIALOG_ID = 100;
	/**
	 * Set only in modifyPwdTask's "0000" branch, immediately before
	 * showDialog(MS_DETAIL_DIALOG_ID).
	 */
	private ResultMsg midyResultMsg;
	private Gallery gallery;
	/**
	 * The six display-mode buttons in a fixed order; a button's index here is the mode number that
	 * saveShowModle stores, so index 3 is the name button and index 5 the type button.
	 */
	private List<ImageView> ImageViewlist;
	/**
	 * Content panels, each made visible by exactly one header; six is the password panel and sits
	 * in a RelativeLayout instead.
	 */
	private LinearLayout one, tow, three, four, five_tow,cgt_show_modle_linearLayout;
	private RelativeLayout six;
	private LinearLayout liu_liang;
	// 展示基本信息控件
	private ImageView image_one;
	private TextView one_a, one_b, one_c, one_d, one_e, one_f, one_g, one_h,
			one_i, one_j, one_k, one_l;
	// 展示经销商信息控件
	private ImageView image_tow;
	private TextView tow_a, tow_b, tow_c, tow_d, tow_e, tow_f;
	private ImageView image_three;
	private TextView three_a, three_b, three_c, three_d, three_e, three_f,
			three_g, three_h;
	// 结算余额
	private ImageView image_four;
	private TextView four_a;
	private TextView four_b;// 余额
	// 流量显示
	private ImageView image_flow_rate;
	private TextView liu_liang_all;
	private TextView liu_liang_ben;

	private ImageView cgt_show_modle_linearLayout_default;
	private ImageView cgt_show_modle_linearLayout_ascending_order;
	private ImageView cgt_show_modle_linearLayout_descending_order;
	private ImageView cgt_show_modle_linearLayout_name;
	private ImageView cgt_show_modle_linearLayout_factory;
	private ImageView cgt_show_modle_linearLayout_type;
	
	private ImageView show_modle;
	private ImageView image_five;// 图片
	private ImageView five_tow_show_all;
	private ImageView five_tow_show_order_cgt;
	private ImageView five_play_viceo, five_not_play_voice,
			five_show_sum_scc;
	private ImageView five_auto_load;// 自动加载上次收藏信息
	private ImageView image_six;// 修改密码的箭头图片
	// 修改密码的信息
	private EditText ole_pwss, new_pwss, new_pwss_agion;
	/**
	 * Progress dialog of userInfoTask, kept in a field because userInfo(), called from
	 * onPostExecute on success, is what dismisses it.
	 */
	private ProgressDialog pdd;
	/**
	 * Replaced by the server reply on success and set to null on an unrecognised reply code; the
	 * show* methods read it when a panel opens.
	 */
	private UserInfo userinfo;
	/**
	 * Per-section open/closed toggles: true means the next click on that header opens the section,
	 * false means the next click collapses everything.
	 */
	private boolean tow_flag = true;
	private boolean three_flag = true;
	private boolean four_flag = true;
	private boolean five_flag = true;
	private boolean six_flag = true;
	private boolean flow_rate_flag = true;
	/**
	 * Gate for onClick; set to true only in userInfo(), together with getUserInfoFlag, once cached
	 * profile data exists.
	 */
	private boolean flag = false;
	private boolean one_flag = true;
	private boolean cgt_show_modle_flag = true;
	/**
	 * Today's date as yyyy-MM-dd, rebuilt each time the balance panel opens.
	 */
	private String time = "";
	/**
	 * Builder and dialog shared by both dialog ids; alertDialog always holds whichever dialog was
	 * last created or prepared.
	 */
	private AlertDialog.Builder dialog;
	private AlertDialog alertDialog;
	/**
	 * One-element attribute array holding galleryItemBackground; the constant below is the index
	 * of that attribute in it.
	 */
	public int[] Gallery = { android.R.attr.galleryItemBackground, };
	public static final int Gallery_android_galleryItemBackground = 0;
	
	public static final String LOG_TAG = UserSettingActivity.class.getSimpleName();
	/**
	 * Set once the profile has loaded, so onResume does not fetch it again each time the screen
	 * comes back to the front.
	 */
	private boolean getUserInfoFlag = false;
	/**
	 * Built in initGalleryAdapter on a worker thread and attached to the gallery only in the
	 * handler's 288 branch on the main thread.
	 */
	private BaseAdapter adapter;

	/**
	 * Fetched by onCreate's worker thread; gallery clicks and the adapter index list.list by the
	 * clicked or drawn position.
	 */
	private Down_pram_list list;
	/**
	 * True only when the fetched list has at least one entry; it decides whether message 256 is
	 * sent.
	 */
	private boolean hasDownPram = false;

	/**
	 * Clears MainActivity.isHomeKeyDown, marks SaveData.has_get_cig_msg, collapses all panels and,
	 * until the first successful load, starts the profile request.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		MainActivity.isHomeKeyDown = false;
		SaveData.has_get_cig_msg = true;
		// Runs on every resume, so returning to the screen always shows all sections collapsed
		// with up arrows.
		allGone();
		if (!getUserInfoFlag) {
			userInfoTask();
		}
	}
	
	 /**
     *<家的功能的实现>        
     */
    @SuppressLint("NewApi")
	@Override
    public void onAttachedToWindow() {
     // Below Ice Cream Sandwich the window type is switched to TYPE_KEYGUARD before attaching;
     // newer versions keep the default type.
     if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
         this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
     super.onAttachedToWindow();
    }
  
    /**
     * On HOME it broadcasts the "home.key.down" action and finishes the activity; every key, HOME
     * included, is still passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
     //如果是HOME键
     if(KeyEvent.KEYCODE_HOME == keyCode){
      Intent intent = new Intent();
      intent.setAction("home.key.down");
      sendBroadcast(intent);
      this.finish();
     }
     return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.user_setting_main_layout);
		// Kept as a field so the anonymous listeners, tasks and runnables below can use the
		// activity as a Context.
		activity = this;
		gallery = (Gallery) findViewById(R.id.software_gallery);

		ImageViewlist = new ArrayList<ImageView>();
		userinfo = new UserInfo();
		// Loads the recommended-app list off the main thread; the only view change it makes,
		// hiding the gallery, is posted back with runOnUiThread.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					list = JsonHelper.getDownPramInfo(activity);
					// A non-null list whose list.list has at least one entry counts as data;
					// anything else hides the gallery.
					if (list != null && !"".equals(list)
							&& list.list.size() != 0) {
						// 有数据
						hasDownPram = true;

					} else {
						// 没数据，隐藏 (on the main thread, which alone may touch the view)
						runOnUiThread(new Runnable() {
							public void run() {
								gallery.setVisibility(View.GONE);
							}
						});
						hasDownPram = false;

					}

					// Message 256 makes the handler build the adapter on yet another thread; that
					// thread then posts 288, which attaches the adapter on the main thread.
					if (hasDownPram) {
						Message message = new Message();
						message.what = 256;
						handler.sendMessage(message);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		Thread thread = new Thread(runnable);
		thread.start();

		// A click has three outcomes: no SD card gives a toast; an app whose entrance is already
		// installed gives a toast; otherwise the APK is installed if already on disk, or the user
		// is asked whether to download it.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int post,
					long id) {
				if (!FileUtils.isExistsSDCard()) {
					Toast.makeText(activity, "SD卡不存在,请插入SD卡", 2000).show();
				} else if (CommonUtils.isApkInstalled(activity,
						list.list.get(post).entrance)) {
					Toast.makeText(activity, "您已安装该程序", 1500).show();
				} else {
					final int pos = post;
					// Takes the text after the last "/" of the item's url, so "a/b/app.apk" gives
					// "app.apk"; a url with no slash gives lastIndexOf -1 + 1 = 0 and keeps the
					// whole string.
					final String name = list.list
							.get(post).url
							.substring(list.list.get(post).url
									.lastIndexOf("/") + 1, list.list
									.get(post).url.length());
					// An already downloaded file goes straight to the installer without a
					// confirmation dialog.
					if (CommonUtils.isFileExist(activity, name)) {
						// 如果文件存在
						installationPram(name);
					} else {
						AlertDialog.Builder b = new AlertDialog.Builder(activity);
						b.setCancelable(false);
						b.setTitle("温馨提示");
						b.setMessage("您是否要下载？");
						b.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// The stored record is a list of "entrance,name" pairs
										// joined by ";": with bb = "x.y,a.apk" and a new pair p.q
										// / b.apk it becomes "x.y,a.apk;p.q,b.apk".
										String bb = PreManager.instance()
												.getRecommendPramNameAndPageName(
														activity);
										String ss = null;
										// An empty record starts the list with no leading ";".
										if ("".equals(bb)) {
											ss = list.list
													.get(pos).entrance
													+ "," + name;

										} else {
											ss = new StringBuilder(String.valueOf(bb)).append(
													";").append(
													list.list
															.get(pos).entrance)
													.append(",")
													.append(name).toString();
										}
										// The pair is saved before the download starts, so it is
										// recorded whatever the download's outcome.
										PreManager.instance()
												.saveRecommendPramNameAndPageName(
														activity, ss);
										showSoftwareInfo(
												list.list
														.get(pos).url,
												name);
									}
								});

						// Passing null as the listener means "退出" only dismisses the dialog.
						b.setNegativeButton("退出", null);
						b.create().show();
					}
				}

			}
		});
		one = (LinearLayout) findViewById(R.id.one);
		tow = (LinearLayout) findViewById(R.id.tow);
		three = (LinearLayout) findViewById(R.id.three);
		four = (LinearLayout) findViewById(R.id.four);
		five_tow = (LinearLayout) findViewById(R.id.five_tow);
		six = (RelativeLayout) findViewById(R.id.six);
		liu_liang = (LinearLayout) findViewById(R.id.liu_liang);
		cgt_show_modle_linearLayout = (LinearLayout) findViewById(R.id.cgt_show_modle_linearLayout);
		// Headers are registered now but stay hidden until userInfo() shows them after a
		// successful profile load.
		findViewById(R.id.base_info).setOnClickListener(this);
		findViewById(R.id.base_info).setVisibility(View.GONE);
		image_one = (ImageView) findViewById(R.id.image_one);
		one_a = (TextView) findViewById(R.id.one_a);
		one_b = (TextView) findViewById(R.id.one_b);
		one_c = (TextView) findViewById(R.id.one_c);
		one_d = (TextView) findViewById(R.id.one_d);
		one_e = (TextView) findViewById(R.id.one_e);
		one_f = (TextView) findViewById(R.id.one_f);
		one_g = (TextView) findViewById(R.id.one_g);
		one_h = (TextView) findViewById(R.id.one_h);
		one_i = (TextView) findViewById(R.id.one_i);
		one_j = (TextView) findViewById(R.id.one_j);
		one_k = (TextView) findViewById(R.id.one_k);
		one_l = (TextView) findViewById(R.id.one_l);

		findViewById(R.id.Administration_information).setOnClickListener(this);
		findViewById(R.id.Administration_information).setVisibility(View.GONE);

		image_tow = (ImageView) findViewById(R.id.image_tow);
		tow_a = (TextView) findViewById(R.id.tow_a);
		tow_b = (TextView) findViewById(R.id.tow_b);
		tow_c = (TextView) findViewById(R.id.tow_c);
		tow_d = (TextView) findViewById(R.id.tow_d);
		tow_e = (TextView) findViewById(R.id.tow_e);
		tow_f = (TextView) findViewById(R.id.tow_f);

		findViewById(R.id.M_info).setOnClickListener(this);
		findViewById(R.id.M_info).setVisibility(View.GONE);

		image_three = (ImageView) findViewById(R.id.image_three);
		three_a = (TextView) findViewById(R.id.three_a);
		three_b = (TextView) findViewById(R.id.three_b);
		three_c = (TextView) findViewById(R.id.three_c);
		three_d = (TextView) findViewById(R.id.three_d);
		three_e = (TextView) findViewById(R.id.three_e);
		three_f = (TextView) findViewById(R.id.three_f);
		three_g = (TextView) findViewById(R.id.three_g);
		three_h = (TextView) findViewById(R.id.three_h);
		findViewById(R.id.balance).setOnClickListener(this);
		findViewById(R.id.balance).setVisibility(View.GONE);
		image_four = (ImageView) findViewById(R.id.image_four);
		four_a = (TextView) findViewById(R.id.four_a);// 日期
		four_b = (TextView) findViewById(R.id.four_b);// 金额

		findViewById(R.id.flow_rate).setOnClickListener(this);
		findViewById(R.id.flow_rate).setVisibility(View.GONE);
		image_flow_rate = (ImageView) findViewById(R.id.image_flow_rate);

		liu_liang_all = (TextView) findViewById(R.id.liu_liang_all);
		liu_liang_ben = (TextView) findViewById(R.id.liu_liang_ben);

		show_modle = (ImageView) findViewById(R.id.show_modle);
		findViewById(R.id.cgt_show_modle).setOnClickListener(this);
		findViewById(R.id.cgt_show_modle).setVisibility(View.GONE);
		
		cgt_show_modle_linearLayout_default = (ImageView) findViewById(R.id.cgt_show_modle_linearLayout_default);
		cgt_show_modle_linearLayout_ascending_order = (ImageView) findViewById(R.id.cgt_show_modle_linearLayout_ascending_order);
		cgt_show_modle_linearLayout_descending_order = (ImageView) findViewById(R.id.cgt_show_modle_linearLayout_descending_order);
		cgt_show_modle_linearLayout_name = (ImageView) findViewById(R.id.cgt_show_modle_linearLayout_name);
		cgt_show_modle_linearLayout_factory = (ImageView) findViewById(R.id.cgt_show_modle_linearLayout_factory);
		cgt_show_modle_linearLayout_type = (ImageView) findViewById(R.id.cgt_show_modle_linearLayout_type);
		// The add order fixes the mode numbers: default 0, ascending 1, descending 2, name 3,
		// factory 4, type 5.
		ImageViewlist.add(cgt_show_modle_linearLayout_default);
		ImageViewlist.add(cgt_show_modle_linearLayout_ascending_order);
		ImageViewlist.add(cgt_show_modle_linearLayout_descending_order);
		ImageViewlist.add(cgt_show_modle_linearLayout_name);
		ImageViewlist.add(cgt_show_modle_linearLayout_factory);
		ImageViewlist.add(cgt_show_modle_linearLayout_type);
		cgt_show_modle_linearLayout_default.setOnClickListener(this);
		cgt_show_modle_linearLayout_ascending_order.setOnClickListener(this);
		cgt_show_modle_linearLayout_descending_order.setOnClickListener(this);
		cgt_show_modle_linearLayout_name.setOnClickListener(this);
		cgt_show_modle_linearLayout_factory.setOnClickListener(this);
		cgt_show_modle_linearLayout_type.setOnClickListener(this);
		// Restores the saved display mode by highlighting its button; saveShowModle also writes
		// the same value back to the preferences.
		int cgtShowMode = PreManager.instance().getCgtShowMode(activity);
		saveShowModle(cgtShowMode);
		findViewById(R.id.show).setOnClickListener(this);
		findViewById(R.id.show).setVisibility(View.GONE);
		image_five = (ImageView) findViewById(R.id.image_five);
		five_tow_show_all = (ImageView) findViewById(R.id.five_tow_show_all);
		five_tow_show_order_cgt = (ImageView) findViewById(R.id.five_tow_show_order_cgt);
		five_tow_show_all.setOnClickListener(this);
		five_tow_show_order_cgt.setOnClickListener(this);
		five_play_viceo = (ImageView) findViewById(R.id.five_play_viceo);
		five_not_play_voice = (ImageView) findViewById(R.id.five_not_play_voice);

		five_show_sum_scc = (ImageView) findViewById(R.id.five_show_sum_scc);

		five_play_viceo.setOnClickListener(this);
		five_not_play_voice.setOnClickListener(this);
		five_show_sum_scc.setOnClickListener(this);

		five_auto_load = (ImageView) findViewById(R.id.five_auto_load);
		five_auto_load.setOnClickListener(this);

		// This pair and the voice pair below work as radio buttons: the chosen one gets the save
		// background and the other gets notsave.
		boolean __flag__ = PreManager.instance().getAF(activity);// 联系人收藏
		if (__flag__) {
			five_tow_show_all.setBackgroundResource(R.drawable.save);
			five_tow_show_order_cgt
					.setBackgroundResource(R.drawable.notsave);
		} else {
			five_tow_show_all.setBackgroundResource(R.drawable.notsave);
			five_tow_show_order_cgt.setBackgroundResource(R.drawable.save);
		}

		boolean f = PreManager.instance().getPlayVoice(activity);
		if (f) {
			five_play_viceo.setBackgroundResource(R.drawable.save);
			five_not_play_voice.setBackgroundResource(R.drawable.notsave);
		} else {
			five_not_play_voice.setBackgroundResource(R.drawable.save);
			five_play_viceo.setBackgroundResource(R.drawable.notsave);
		}

		// Single on/off toggles: save means the stored preference is true.
		boolean bo = PreManager.instance().getShowSumScc(activity);
		if (!bo) {
			five_show_sum_scc.setBackgroundResource(R.drawable.notsave);
		} else {
			five_show_sum_scc.setBackgroundResource(R.drawable.save);
		}
		boolean boo = PreManager.instance().getLoadFavo(activity);
		if (!boo) {
			five_auto_load.setBackgroundResource(R.drawable.notsave);
		} else {
			five_auto_load.setBackgroundResource(R.drawable.save);
		}

		findViewById(R.id.updata_parm).setOnClickListener(this);

		findViewById(R.id.modify_pass).setOnClickListener(this);
		findViewById(R.id.modify_pass).setVisibility(View.GONE);
		image_six = (ImageView) findViewById(R.id.image_six);
		ole_pwss = (EditText) findViewById(R.id.ole_pwss);
		new_pwss = (EditText) findViewById(R.id.new_pwss);
		new_pwss_agion = (EditText) findViewById(R.id.new_pwss_agion);
		findViewById(R.id.btnModify).setOnClickListener(this);
		// All panels start hidden; allGone below also resets the arrows and the toggle flags
		// before the first click.
		tow.setVisibility(View.GONE);
		one.setVisibility(View.GONE);
		three.setVisibility(View.GONE);
		four.setVisibility(View.GONE);
		five_tow.setVisibility(View.GONE);
		six.setVisibility(View.GONE);

		allGone();

	}

	/**
	 * Runs every time showDialog reuses a cached dialog, so it refreshes the message; a later
	 * password change then shows the new rtn_msg instead of the one captured at creation.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case MS_DETAIL_DIALOG_ID:
			alertDialog = (AlertDialog) dialog;
			alertDialog.setTitle("提示");
			alertDialog.setMessage("" + midyResultMsg.rtn_msg);// 设置提示消息

			break;
		case DO_NOE_USER:
			alertDialog = (AlertDialog) dialog;
			alertDialog.setTitle("系统提示");
			alertDialog.setMessage("您的身份已失效，请重新登录!");
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Called only the first time each id is shown; later showDialog calls reuse the returned
	 * dialog and go through onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case MS_DETAIL_DIALOG_ID:
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示").setMessage("" + midyResultMsg.rtn_msg)
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// dismissDialog keeps the dialog cached for the next
									// showDialog; allGone then collapses the password panel.
									dismissDialog(MS_DETAIL_DIALOG_ID);
									allGone();
								}
							});
			alertDialog = dialog.create();// 创建对话框
			return alertDialog;// 返回对话框实例
		case DO_NOE_USER:
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle("系统提示").setMessage("您的身份已失效，请重新登录!")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dismissDialog(DO_NOE_USER);
									LoginActivity.invoke(activity, "");
								}
							});
			alertDialog = dialog.create();// 创建对话框
			return alertDialog;// 返回对话框实例
		}
		return super.onCreateDialog(id);

	}

	@Override
	public void onClick(View v) {
		// Until userInfo() succeeds every click is dropped, including the mode and preference
		// toggles.
		if (flag) {
			switch (v.getId()) {
			// Every header case follows the same pattern: the first click points this arrow down
			// and the others up, shows this panel alone and fills it; a second click resets
			// everything through allGone.
			case R.id.base_info:
				/* 展示用户的基本信息 */
				if (one_flag) {
					one_flag=false;
					image_one.setBackgroundResource(R.drawable.down);
					image_tow.setBackgroundResource(R.drawable.up);
					image_three.setBackgroundResource(R.drawable.up);
					image_four.setBackgroundResource(R.drawable.up);
					image_five.setBackgroundResource(R.drawable.up);
					image_six.setBackgroundResource(R.drawable.up);
					image_flow_rate.setBackgroundResource(R.drawable.up);
					show_modle.setBackgroundResource(R.drawable.up);
					liu_liang.setVisibility(View.GONE);
					cgt_show_modle_linearLayout.setVisibility(View.GONE);
					one.setVisibility(View.VISIBLE);
					tow.setVisibility(View.GONE);
					three.setVisibility(View.GONE);
					four.setVisibility(View.GONE);
					six.setVisibility(View.GONE);
					five_tow.setVisibility(View.GONE);
					// The panel is refilled each time it opens, so it always reflects the current
					// userinfo.
					showBasic_information();
				} else {
					one_flag = true;
					allGone();
				}

				break;
			case R.id.Administration_information:
				/* 展示用户的经销商信息 */
				if (tow_flag) {
					tow_flag = false;
					image_one.setBackgroundResource(R.drawable.up);
					image_tow.setBackgroundResource(R.drawable.down);
					image_three.setBackgroundResource(R.drawable.up);
					image_four.setBackgroundResource(R.drawable.up);
					image_five.setBackgroundResource(R.drawable.up);
					image_six.setBackgroundResource(R.drawable.up);
					image_flow_rate.setBackgroundResource(R.drawable.up);
					show_modle.setBackgroundResource(R.drawable.up);
					liu_liang.setVisibility(View.GONE);
					cgt_show_modle_linearLayout.setVisibility(View.GONE);
					tow.setVisibility(View.VISIBLE);
					one.setVisibility(View.GONE);
					three.setVisibility(View.GONE);
					four.setVisibility(View.GONE);
					six.setVisibility(View.GONE);
					five_tow.setVisibility(View.GONE);
					showAdministration_information();
				} else {
					tow_flag = true;
					allGone();
				}

				break;
			case R.id.M_info:
				/* 展示用户的管理信息 */
				if (three_flag) {
					three_flag = false;
					image_one.setBackgroundResource(R.drawable.up);
					image_tow.setBackgroundResource(R.drawable.up);
					image_three.setBackgroundResource(R.drawable.down);
					image_four.setBackgroundResource(R.drawable.up);
					image_five.setBackgroundResource(R.drawable.up);
					image_six.setBackgroundResource(R.drawable.up);
					image_flow_rate.setBackgroundResource(R.drawable.up);
					show_modle.setBackgroundResource(R.drawable.up);
					liu_liang.setVisibility(View.GONE);
					cgt_show_modle_linearLayout.setVisibility(View.GONE);
					three.setVisibility(View.VISIBLE);
					one.setVisibility(View.GONE);
					tow.setVisibility(View.GONE);
					four.setVisibility(View.GONE);
					six.setVisibility(View.GONE);
					five_tow.setVisibility(View.GONE);
					showManagement_information();
				} else {
					three_flag = true;
					allGone();
				}

				break;
			case R.id.balance:
				/* RMB余额计算 */

				if (four_flag) {
					four_flag = false;
					image_one.setBackgroundResource(R.drawable.up);
					image_tow.setBackgroundResource(R.drawable.up);
					image_three.setBackgroundResource(R.drawable.up);
					image_four.setBackgroundResource(R.drawable.down);
					image_five.setBackgroundResource(R.drawable.up);
					image_six.setBackgroundResource(R.drawable.up);
					image_flow_rate.setBackgroundResource(R.drawable.up);
					show_modle.setBackgroundResource(R.drawable.up);
					liu_liang.setVisibility(View.GONE);
					cgt_show_modle_linearLayout.setVisibility(View.GONE);
					four.setVisibility(View.VISIBLE);
					one.setVisibility(View.GONE);
					tow.setVisibility(View.GONE);
					three.setVisibility(View.GONE);
					six.setVisibility(View.GONE);
					five_tow.setVisibility(View.GONE);
					// Uses the process-wide cached balance when present; otherwise it starts a
					// request.
					showBalance_information();
				} else {
					four_flag = true;
					allGone();
				}

				break;
			case R.id.flow_rate:
				/* 流量显示 */

				if (flow_rate_flag) {
					flow_rate_flag = false;
					image_one.setBackgroundResource(R.drawable.up);
					image_tow.setBackgroundResource(R.drawable.up);
					image_three.setBackgroundResource(R.drawable.up);
					image_four.setBackgroundResource(R.drawable.up);
					image_flow_rate.setBackgroundResource(R.drawable.down);
					image_five.setBackgroundResource(R.drawable.up);
					image_six.setBackgroundResource(R.drawable.up);
					show_modle.setBackgroundResource(R.drawable.up);
					
					liu_liang.setVisibility(View.VISIBLE);
					cgt_show_modle_linearLayout.setVisibility(View.GONE);
					four.setVisibility(View.GONE);
					one.setVisibility(View.GONE);
					tow.setVisibility(View.GONE);
					three.setVisibility(View.GONE);
					six.setVisibility(View.GONE);
					five_tow.setVisibility(View.GONE);
					// Recomputes both traffic figures each time the panel opens.
					seeFlowRate();
				} else {
					flow_rate_flag = true;
					allGone();
				}

				break;
			// This section has no fill method; its six buttons already show the stored mode,
			// highlighted by saveShowModle.
			case R.id.cgt_show_modle:

				/*香烟展示模式*/
				if (cgt_show_modle_flag) {
					cgt_show_modle_flag = false;
					image_one.setBackgroundResource(R.drawable.up);
					image_tow.setBackgroundResource(R.drawable.up);
					image_three.setBackgroundResource(R.drawable.up);
					image_four.setBackgroundResource(R.drawable.up);
					image_four.setBackgroundResource(R.drawable.up);
					image_flow_rate.setBackgroundResource(R.drawable.up);
					image_five.setBackgroundResource(R.drawable.up);
					image_six.setBackgroundResource(R.drawable.up);
					show_modle.setBackgroundResource(R.drawable.down);
					cgt_show_modle_linearLayout.setVisibility(View.VISIBLE);
					
					liu_liang.setVisibility(View.GONE);
					four.setVisibility(View.GONE);
					one.setVisibility(View.GONE);
					tow.setVisibility(View.GONE);
					three.setVisibility(View.GONE);
					six.setVisibility(View.GONE);
					five_tow.setVisibility(View.GONE);
					
				} else {
					cgt_show_modle_flag = true;
					allGone();
				}
				break;
			// Each mode button stores its position in ImageViewlist and re-highlights the row.
			case R.id.cgt_show_modle_linearLayout_default:
				saveShowModle(0);
			
				break;
			case R.id.cgt_show_modle_linearLayout_ascending_order:
				saveShowModle(1);
			
				break;
			case R.id.cgt_show_modle_linearLayout_descending_order:
				saveShowModle(2);
				
				break;
			case R.id.cgt_show_modle_linearLayout_name:
				saveShowModle(3);
				
				break;
			case R.id.cgt_show_modle_linearLayout_factory:
				saveShowModle(4);
				
				break;
			case R.id.cgt_show_modle_linearLayout_type:
				saveShowModle(5);
				
				break;
			case R.id.show:
				/* 展示 联系人和收藏 */

				if (five_flag) {
					five_flag = false;
					image_one.setBackgroundResource(R.drawable.up);
					image_tow.setBackgroundResource(R.drawable.up);
					image_three.setBackgroundResource(R.drawable.up);
					image_four.setBackgroundResource(R.drawable.up);
					image_five.setBackgroundResource(R.drawable.down);
					image_six.setBackgroundResource(R.drawable.up);
					image_flow_rate.setBackgroundResource(R.drawable.up);
					show_modle.setBackgroundResource(R.drawable.up);
					cgt_show_modle_linearLayout.setVisibility(View.GONE);
					liu_liang.setVisibility(View.GONE);
					one.setVisibility(View.GONE);
					tow.setVisibility(View.GONE);
					three.setVisibility(View.GONE);
					four.setVisibility(View.GONE);
					six.setVisibility(View.GONE);
					five_tow.setVisibility(View.VISIBLE);

				} else {
					five_flag = true;
					allGone();
				}
				break;
			// Writes the choice straight away; there is no separate confirm step.
			case R.id.five_tow_show_all:
				five_tow_show_all.setBackgroundResource(R.drawable.save);
				five_tow_show_order_cgt
						.setBackgroundResource(R.drawable.notsave);

				// 显示联系人收藏
				PreManager.instance().setAF(activity, true);

				break;
			case R.id.five_tow_show_order_cgt:
				five_tow_show_order_cgt.setBackgroundResource(R.drawable.save);
				five_tow_show_all.setBackgroundResource(R.drawable.notsave);
				PreManager.instance().setAF(activity, false);
				break;

			case R.id.five_play_viceo:
				five_play_viceo.setBackgroundResource(R.drawable.save);
				five_not_play_voice.setBackgroundResource(R.drawable.notsave);
				PreManager.instance().savePlayVoice(activity, true);
				break;
			case R.id.five_not_play_voice:
				five_not_play_voice.setBackgroundResource(R.drawable.save);
				five_play_viceo.setBackgroundResource(R.drawable.notsave);
				PreManager.instance().savePlayVoice(activity, false);

				break;

			// Reads the stored value instead of the button's look, so the preference decides the
			// toggle, and the button then shows the inverted value.
			case R.id.five_auto_load:
				boolean ff = PreManager.instance().getLoadFavo(activity);
				if (ff) {
					// 关闭
					five_auto_load.setBackgroundResource(R.drawable.notsave);
					PreManager.instance().saveLoadFavo(activity, false);
				} else {
					// 开启
					five_auto_load.setBackgroundResource(R.drawable.save);
					PreManager.instance().saveLoadFavo(activity, true);
				}
				break;
				
			case R.id.five_show_sum_scc:
				boolean bo = PreManager.instance().getShowSumScc(activity);
				if (!bo) {
					five_show_sum_scc.setBackgroundResource(R.drawable.save);
					PreManager.instance().saveShowSumScc(activity, true);
				} else {
					five_show_sum_scc
							.setBackgroundResource(R.drawable.notsave);
					PreManager.instance().saveShowSumScc(activity, false);
				}
				break;
	
			// Opening the panel clears all three fields so earlier input never carries over.
			case R.id.modify_pass:
				/* 修改密码 */

				if (six_flag) {
					six_flag = false;
					image_one.setBackgroundResource(R.drawable.up);
					image_tow.setBackgroundResource(R.drawable.up);
					image_three.setBackgroundResource(R.drawable.up);
					image_four.setBackgroundResource(R.drawable.up);
					image_six.setBackgroundResource(R.drawable.down);
					image_five.setBackgroundResource(R.drawable.up);
					image_flow_rate.setBackgroundResource(R.drawable.up);
					show_modle.setBackgroundResource(R.drawable.up);
					
					liu_liang.setVisibility(View.GONE);
					cgt_show_modle_linearLayout.setVisibility(View.GONE);
					one.setVisibility(View.GONE);
					tow.setVisibility(View.GONE);
					three.setVisibility(View.GONE);
					four.setVisibility(View.GONE);
					six.setVisibility(View.VISIBLE);
					five_tow.setVisibility(View.GONE);
					ole_pwss.setText("");
					new_pwss.setText("");
					new_pwss_agion.setText("");
				} else {
					six_flag = true;
					allGone();
				}
				break;
			// Validation happens first; the network request is made only if all three fields pass.
			case R.id.btnModify:
				showModify_password();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 展示基本信息
	 */
	private void showBasic_information() {

		// The account name comes from preferences rather than from the profile reply.
		one_a.setText(PreManager.instance().getAccount(activity).toString());// 用户名
		one_b.setText(userinfo.nick_name);// 联系人
		one_f.setText(userinfo.mobile);// 手机
		one_c.setText(userinfo.user_type_name);
		one_d.setText(userinfo.com_name);// 公司名称
		if (userinfo.phone != null) {
			one_e.setText(userinfo.phone);// 座机
		} else {
			one_e.setText("");
		}

		one_g.setText(userinfo.qq);// QQ
		one_h.setText(userinfo.msn);// MSN
		one_i.setText(userinfo.birthday);// 生日
		one_j.setText(userinfo.meng_id);// 盟主
		one_k.setText(userinfo.cust_code);// 客户代码
		one_l.setText((userinfo.short_code));// 经销商短代码
	}

	/**
	 * 展示经销商的信息
	 */
	private void showAdministration_information() {
		tow_a.setText(userinfo.sale_center_name);// 所属营销中心
		tow_b.setText(userinfo.sale_dept_name);// 所属营销部门
		tow_c.setText(userinfo.slsman_name);// 客户经理
		tow_d.setText(userinfo.slsman_mobile);// 手机号码
		tow_e.setText(userinfo.license_code);// 许可证号码
		tow_f.setText(userinfo.license_date);// lisence日期
	}
	
	/**
	 * 展示管理信息
	 */
	private void showManagement_information() {
		three_a.setText(userinfo.rtl_cust_type);// 零售户类型
		three_b.setText(userinfo.cust_geo_type);// 地理类型
		three_c.setText(userinfo.cust_size);// 规模类型
		three_d.setText(userinfo.cust_lmt_type);// 授信额度
		three_e.setText(userinfo.weekday);// 订烟休息日
		three_f.setText(userinfo.pay_type);// 付款方式
		three_g.setText(userinfo.bank_name);// 银行
		three_h.setText(userinfo.account);// 银行帐号
	}
	
	/**
	 * 展示结算余额的信息
	 */
	private void showBalance_information() {
		// Only the date is shown, for example 2024-03-05 style, with a month and day of two digits
		// each.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		time = dateFormat.format(new Date()).toString();
		four_a.setText(new StringBuilder(time).toString());
		// get balance
		if (SaveData.balance == null) {
			getBalance();
		} else {
			four_b.setText(SaveData.balance);
		}
	}
	
	/**
	 * 查看流量
	 */
	private void seeFlowRate() {
		
		// The counter is divided by 1024 with integer division, so 5000 shows as "4 kb" and
		// anything below 1024 shows as "0 kb".
		liu_liang_ben.setText(new StringBuilder()
		.append(CommonUtils.nowNetNetFlowRate
				/ 1024L)
		.append(" kb")
		.toString());
		// The running total is stored as a string; Long.parseLong throws NumberFormatException if
		// it is not a plain integer.
		String Sallflow = PreManager.instance()
		.getAllNetFlowrate(activity);
		
		liu_liang_all.setText(new StringBuilder()
				.append(Long
						.parseLong(Sallflow)
						/ 1024L).append(" kb")
				.toString());
		
	}
	/**
	 * 展示方式
	 * @param pos
	 */
	private void saveShowModle(int pos) {
		//把展示方式保存到preference中去
		PreManager.instance().saveCgtShowMode(activity, pos);
		// Exactly one button is highlighted: the one whose index equals pos. A pos outside 0–5 is
		// still stored but leaves every button notsave.
		for (int i = 0; i < ImageViewlist.size(); i++) {
			if (pos==i) {
				ImageViewlist.get(i).setBackgroundResource(R.drawable.save);
			}else {
				ImageViewlist.get(i).setBackgroundResource(R.drawable.notsave);
			}
		}
		
	}
	/**
	 * 验证修改密码是否合法
	 */
	private void showModify_password() {
		// Checks run in order: an empty old password is reported first; then both new fields must
		// be non-empty and equal. For example old "a", new "b", repeat "" gives the new_pwd_null
		// message.
		if (ole_pwss.getText().length() == 0) {
			Toast.makeText(this, R.string.old_pwd_null, Toast.LENGTH_LONG)
					.show();
		} else if (new_pwss.getText().length() > 0
				&& new_pwss_agion.getText().length() > 0) {
			if (new_pwss.getText().toString().equals(
					new_pwss_agion.getText().toString())) {
				modifyPwdTask();
			} else {
				Toast.makeText(this, R.string.pwd1_pwd2_msg, Toast.LENGTH_LONG)
						.show();
			}

		} else {
			Toast.makeText(this, R.string.new_pwd_null, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 获取个人信息
	 */
	private void userInfoTask() {
		// The progress dialog can be cancelled, and cancel(true) then stops the task so that
		// onPostExecute does not run for it.
		AsyncTask<Void, Void, UserInfo> userInfoTask = new AsyncTask<Void, Void, UserInfo>() {
			@Override
			protected void onPreExecute() {
				pdd = new ProgressDialog(activity);
				pdd.setMessage(getString(R.string.setting_msg));
				pdd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
				pdd.show();
				super.onPreExecute();
			}

			@Override
			protected UserInfo doInBackground(Void... params) {
				UserInfo userInfo = null;
				try {
					// Only JsonParseException is caught; it turns into a null result, which
					// onPostExecute reports as a network error.
					userInfo = NewJsonHelper.instance().getUserInfo(activity,
							SaveData.userComId,
							PreManager.instance().getAccount(activity));
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
				}
				return userInfo;
			}

			@Override
			protected void onPostExecute(UserInfo result) {
				if (result != null) {
					// Reply codes are handled in order: "2020" opens the re-login dialog, "1000"
					// reports a failure, "0000" accepts the profile, and anything else shows
					// rtn_msg and logs it through loadErr.
					if (result.rtn_code != null
							&& "2020".equals(result.rtn_code)) {
						pdd.dismiss();
						showDialog(DO_NOE_USER);
					} else if (result.rtn_code != null
							&& "1000".equals(result.rtn_code)) {
						// 超时未响应
						pdd.dismiss();
						Toast.makeText(activity, "获取用户信息失败", Toast.LENGTH_SHORT).show();
						CommonUtils
								.loadErr(
										activity,
										"3002",
										"3002,获取个人信息失败,浪潮服务接口异常");

					} else if (result.rtn_code != null
							&& result.rtn_code.equals("0000")) {
						// On success, the progress dialog is dismissed later, by userInfo(),
						// rather than here.
						userinfo = result;
						userInfo();

					} else {
						pdd.dismiss();
						// This task runs only while getUserInfoFlag is false, which means flag is
						// also false, so onClick never reads this null.
						userinfo = null;
						Toast.makeText(
								activity,
								new StringBuilder().append(result.rtn_msg)
										.append(getString(R.string.contact_number))
										.toString(), Toast.LENGTH_LONG).show();
						CommonUtils
								.loadErr(
										activity,
										"3002",
										"3002,获取个人信息失败,浪潮服务接口返回信息："
												+ result.rtn_msg);
					}
				} else {
					pdd.dismiss();
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		};
		userInfoTask.execute();
	}

	/**
	 * Copies the dealer, management and bank fields from the cached SaveData.userInfo onto the
	 * fresh reply. Only when that cache exists does it unlock the screen; otherwise
	 * getUserInfoFlag stays false and the next onResume retries.
	 */
	private void userInfo() {
		if (SaveData.userInfo != null) {
			userinfo.short_code = SaveData.userInfo.short_code;
			userinfo.cust_name = SaveData.userInfo.cust_name;
			userinfo.short_name = SaveData.userInfo.short_name;
			userinfo.busi_addr = SaveData.userInfo.busi_addr;
			userinfo.manager = SaveData.userInfo.manager;
			userinfo.order_tel = SaveData.userInfo.order_tel;
			userinfo.cust_tel = SaveData.userInfo.cust_tel;
			userinfo.sale_center_name = SaveData.userInfo.sale_center_name;
			userinfo.sale_dept_name = SaveData.userInfo.sale_dept_name;
			userinfo.slsman_name = SaveData.userInfo.slsman_name;
			userinfo.slsman_mobile = SaveData.userInfo.slsman_mobile;
			userinfo.license_code = SaveData.userInfo.license_code;
			userinfo.license_date = SaveData.userInfo.license_date;
			userinfo.rtl_cust_type = SaveData.userInfo.rtl_cust_type;
			userinfo.cust_geo_type = SaveData.userInfo.cust_geo_type;
			userinfo.cust_size = SaveData.userInfo.cust_size;
			userinfo.cust_lmt_type = SaveData.userInfo.cust_lmt_type;
			userinfo.weekday = SaveData.userInfo.weekday;
			userinfo.pay_type = SaveData.userInfo.pay_type;
			userinfo.bank_name = SaveData.userInfo.bank_name;
			userinfo.account = SaveData.userInfo.account;
			userinfo.status = SaveData.userInfo.status;
			// Publishes the bank account and company id on the shared PreManager instance for
			// other screens.
			PreManager.instance().bankId = SaveData.userInfo.account;
			PreManager.instance().comId = SaveData.userComId;
			getUserInfoFlag = true;
			flag = true;

			// The headers appear only now; onCreate and the flag gate keep them unusable before
			// this point.
			findViewById(R.id.base_info).setVisibility(View.VISIBLE);
			findViewById(R.id.Administration_information).setVisibility(
					View.VISIBLE);
			findViewById(R.id.M_info).setVisibility(View.VISIBLE);
			findViewById(R.id.balance).setVisibility(View.VISIBLE);
			findViewById(R.id.flow_rate).setVisibility(View.VISIBLE);
			findViewById(R.id.modify_pass).setVisibility(View.VISIBLE);
			findViewById(R.id.show).setVisibility(View.VISIBLE);
			findViewById(R.id.cgt_show_modle).setVisibility(View.VISIBLE);
		}

		// Dismissed in both cases, since this is the only place the success path closes the
		// dialog.
		pdd.dismiss();

	}

	private void getBalance() {
		// Placeholder text shown while the request runs; every outcome below overwrites it.
		four_b.setText("正在获取");
		AsyncTask<Void, Void, ResultMsg> getUserBlankInfo = new AsyncTask<Void, Void, ResultMsg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				BalanceMsg mms = null;
				try {
					// The BalanceMsg is returned as a ResultMsg; every exception is caught, so any
					// failure becomes the null branch.
					mms = NewJsonHelper.instance().getBalance(activity);
				} catch (Exception e) {
					Log.e("", "Exception", e);
				}
				return mms;
			};

			@Override
			protected void onPostExecute(ResultMsg result) {

				if (result != null) {
					// The literal-first equals also covers a null rtn_code, which falls through to
					// the last branch.
					if ("1000".equals(result.rtn_code)) {
						Toast.makeText(activity, "获取余额失败", Toast.LENGTH_SHORT).show();

						four_b.setText("获取余额失败");
						CommonUtils
								.loadErr(activity, "1500",
										"1500,获取银行余额失败,浪潮服务接口无响应");

					} else if (result.rtn_code != null
							&& result.rtn_code.equals("0000")) {
						// Caching here lets showBalance_information skip the request from now on;
						// the two failure branches cache nothing, so the next opening tries again.
						SaveData.balance = result.bank_acc;
						userinfo.bank_acc = result.bank_acc;
						four_b.setText(result.bank_acc);

					} else {
						userinfo.bank_acc = "获取银行账号信息失败";
						four_b.setText(userinfo.bank_acc);
						CommonUtils
								.loadErr(activity, "1501",
										"1501,获取银行余额失败,浪潮服务接口异常");

					}
				} else {
					four_b.setText("获取余额失败");
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}

		};
		getUserBlankInfo.execute();
	}

	/**
	 * 修改密码
	 */
	private void modifyPwdTask() {
		// The old and new passwords go through CommonUtils.encryption before being sent; the
		// repeat field is used only for the local equality check.
		AsyncTask<Void, Void, ResultMsg> modifyPwdTask = new AsyncTask<Void, Void, ResultMsg>() {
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
				pd.setMessage(getString(R.string.modify_pwd_msg));
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg resultMsg = null;
				try {
					resultMsg = NewJsonHelper.instance().modifyPwd(activity,
							CommonUtils.encryption(ole_pwss.getText()
									.toString()),
							CommonUtils.encryption(new_pwss.getText()
									.toString()));
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
				}
				return resultMsg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				// Dismissed first, so the progress dialog closes whatever the outcome.
				pd.dismiss();
				if (result != null) {
					if (result.rtn_code != null
							&& "2020".equals(result.rtn_code)) {
						showDialog(DO_NOE_USER);
					} else if ("1000".equals(result.rtn_code)) {
						// 超时未响应
						Toast.makeText(
								activity,
								new StringBuilder().append(result.rtn_msg)
										.append(getString(R.string.contact_number))
										.toString(), Toast.LENGTH_SHORT).show();
						CommonUtils
								.loadErr(activity, "4000",
										"4000,获取银行余额失败,浪潮服务接口无响应");

					} else if (result.rtn_code != null
							&& "0000".equals(result.rtn_code)) {
						// Stored before showDialog because both onCreateDialog and onPrepareDialog
						// read rtn_msg from this field.
						midyResultMsg = result;
						showDialog(MS_DETAIL_DIALOG_ID);
					} else {
						Toast.makeText(activity,
								new StringBuilder().append(result.rtn_msg)
										.append(getString(R.string.contact_number))
										.toString(), Toast.LENGTH_LONG).show();
						CommonUtils
								.loadErr(activity, "4002",
										"4002,修改密码失败,浪潮服务接口异常");

					}
				} else {
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		};
		modifyPwdTask.execute();
	}

	/**
	 * 全关闭
	 */
	private void allGone() {

		// Points every arrow up and hides every panel, leaving the headers themselves visible.
		image_one.setBackgroundResource(R.drawable.up);
		image_tow.setBackgroundResource(R.drawable.up);
		image_three.setBackgroundResource(R.drawable.up);
		image_four.setBackgroundResource(R.drawable.up);
		image_five.setBackgroundResource(R.drawable.up);
		image_six.setBackgroundResource(R.drawable.up);
		image_flow_rate.setBackgroundResource(R.drawable.up);
		show_modle.setBackgroundResource(R.drawable.up);
		liu_liang.setVisibility(View.GONE);
		cgt_show_modle_linearLayout.setVisibility(View.GONE);
		tow.setVisibility(View.GONE);
		one.setVisibility(View.GONE);
		three.setVisibility(View.GONE);
		four.setVisibility(View.GONE);
		five_tow.setVisibility(View.GONE);
		six.setVisibility(View.GONE);

		// Resetting these toggles makes the next click on any of these headers open its section,
		// whichever one was open before.
		one_flag = true;
		tow_flag = true;
		three_flag = true;
		four_flag = true;
		five_flag = true;
		flow_rate_flag = true;
		cgt_show_modle_flag = true;
		
	}

	/**
	 * 初始化软件介绍
	 */
	private void initGalleryAdapter() {
		
		// The adapter reads list.list live, so getCount and the positions track that list; getItem
		// and getItemId both just return the position.
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return list.list.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled row when the gallery supplies one and inflates a new row
				// only when convertView is null.
				LinearLayout view = (LinearLayout) convertView;
				if (view == null) {
					LayoutInflater factory = (LayoutInflater) getBaseContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = (LinearLayout) factory.inflate(
							R.layout.show_pram_down_item, parent, false);
				}
				TextView tvTitle = (TextView) view
						.findViewById(R.id.pram_show_name);
				tvTitle.setText(list.list.get(position).name);

				WebImageView iView = (WebImageView) view
						.findViewById(R.id.pram_show_icon);
				// Icons are cached in the app cache directory as name + ".png", so two entries
				// with the same name share one file.
				File file = new File(activity.getCacheDir(), list
						.list.get(position).name
						+ ".png");
				// A cached icon is loaded from the file; otherwise the default icon shows while
				// setImageUrl is given both the remote icon and the cache file.
				if (file.exists()) {
					iView.setImageUrl(file);
				} else {
					iView.setImageResource(R.drawable.default_icon);
					iView.setImageUrl(list.list.get(position).icon, file);
				}

				return view;
			}
		};

		// The adapter is only built here; attaching it is left to the handler's 288 branch, since
		// the handler is bound to the main thread that created the activity.
		Message message = new Message();
		message.what = 288;
		handler.sendMessage(message);

	}

	/**
	 * The download runs on a new thread, and a result of 1 posts message 272 carrying the file
	 * name, so the installer is started from the handler.
	 */
	private void showSoftwareInfo(final String url, final String name) {
		Toast.makeText(activity, "开始下载...", 800).show();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				int result = new HttpDownloader().downAllFile(activity, url, name);
				if (result == 1) {
					// 下载完成
					Message message = new Message();
					message.what = 272;
					message.obj = name;
					handler.sendMessage(message);
				} else if (result == 2) {
					Toast.makeText(activity, "应用已存在...", 800).show();
				} else if (result == 2) {
					Toast.makeText(activity, "下载失败", 1500).show();
				}

			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	private void installationPram(String name) {
		MainActivity.isHomeKeyDown = false;
		// Expects the APK directly under the external storage root, using the same name taken from
		// the download url.
		String path = Environment.getExternalStorageDirectory() + "/" + name;
		MainActivity.isHomeKeyDown=false;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("file://" + path);
		intent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there,
	 * which lets the branches below touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 256 comes from onCreate's fetch; the adapter is built on another thread, which then
			// posts 288.
			if (msg.what == 256) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						initGalleryAdapter();
					}
				};
				Thread thread = new Thread(runnable);
				thread.start();
			}
			if (msg.what == 272) {
				Toast.makeText(activity, "下载完成", 800).show();
				try {
					// Pauses the main thread for 500 ms after the "下载完成" toast before the
					// installer opens.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				installationPram(msg.obj.toString());
			}

			if (msg.what == 288) {
				gallery.setAdapter(adapter);
				// Centres the selection on the middle entry: with 5 items, 5 / 2 = 2 selects the
				// third.
				gallery.setSelection(list.list.size() / 2);
			}
		};
	};
}
