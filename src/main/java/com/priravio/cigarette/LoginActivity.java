/*
 * Drives the login screen. It fills the account, mobile and password fields from a launching
 * intent extra or from saved user records, and reads typed characters aloud. A login starts in
 * checkLoginAndLogin, fetches a server address list when none is stored, and looks up the
 * account's phone numbers. It then activates or authenticates. On success two paths run side by
 * side: a store-sync chain (synchInfoTask, synchronizationCgtMsg, analyticAndSave) that ends in
 * CigarettePayActivity, and a business-login thread whose handler fan-out leads toward
 * MainActivity. All steps share one ProgressDialog pd, the ff and notLand flags, the spare-number
 * list customersList and values kept in PreManager, and failures either retry with the next spare
 * phone number or fall back to the next server address.
 */
package com.priravio.cigarette;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.activity.FavoriteActivity;
import com.priravio.cigarette.data.Activation;
import com.priravio.cigarette.data.CSUrlMsg;
import com.priravio.cigarette.data.CgtParameterInfo;
import com.priravio.cigarette.data.CustomersList;
import com.priravio.cigarette.data.HisOrder;
import com.priravio.cigarette.data.HisOrderMsg;
import com.priravio.cigarette.data.LandYLAllServer;
import com.priravio.cigarette.data.LoginMsg;
import com.priravio.cigarette.data.MianImageUrl;
import com.priravio.cigarette.data.OrderDetailMsg;
import com.priravio.cigarette.data.OrderInfo;
import com.priravio.cigarette.data.Periodorder;
import com.priravio.cigarette.data.PeriodorderCgtInfo;
import com.priravio.cigarette.data.ResultMsg;
import com.priravio.cigarette.data.UserInof;
import com.priravio.cigarette.data.customers;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.net.JsonHelper;
import com.priravio.cigarette.net.NewCigaretteNet;
import com.priravio.cigarette.net.NewJsonHelper;
import com.priravio.cigarette.util.AutoSpeeker;
import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.FileUtils;
import com.priravio.cigarette.util.PreManager;
import com.google.gson.JsonParseException;
import com.path.CigaretteContent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener {
	private static final String LOG_TAG = LoginActivity.class.getSimpleName();
	private Activity activity;
	private EditText etAccount, etPassword, etMobile;
	private ImageView saveCipher;
	private ProgressDialog pd;
	private AutoSpeeker autoSpeeker;
	/**
	 * Set to true once activation returns code "0" and the flow moves on to authentication.
	 */
	private boolean jihuo = false;
	/**
	 * Read by the handler's 0x111 branch, which opens MainActivity only while this is false;
	 * checkLoginAndLogin and pdBack both set it to true.
	 */
	private boolean notLand = false;
	/**
	 * While true, activation's onPreExecute leaves pd as it is instead of showing it. It is set
	 * when a step hands over with the dialog expected to be up already (getCsUrl, the 2005 branch,
	 * synchInfoTask start), and cleared on most failure paths.
	 */
	private boolean ff = false;
	/**
	 * True while a spoken read-out of the account or mobile is running; the paly_over receiver
	 * clears it, and checkLoginAndLogin refuses to start a login while it is set.
	 */
	private boolean has_play = false;
	/**
	 * Records that regBro registered paly_over, so the cancel and install paths call
	 * unregisterReceiver only after a registration has happened.
	 */
	private boolean has_regBro = false;
	/**
	 * Set when the typed account matches a saved record; the mobile watcher branches on it.
	 */
	private boolean falg = false;
	/**
	 * Remembers which step got no response, so judgeServerUrlAvailable reruns that same step on
	 * the next address: true reruns authenticationToYL, false reruns activation.
	 */
	private boolean authenticationOrActivation = false;
	/**
	 * Index of the next entry in the comma-separated route list to try. It only grows, so each
	 * address is tried at most once before judgeServerUrlAvailable falls back to getCsUrl.
	 */
	private int userServerUrlPosition = 0;
	/**
	 * Field lengths seen before the last edit. When a field grows past its stored length, only its
	 * newest character is spoken.
	 */
	private int inputNun = 0, phineInputNun = 0;
	/**
	 * Number of 0x111 messages received since checkLoginAndLogin last reset it to zero.
	 */
	private int count = 0;

	/**
	 * Holds the rtn_msg of a failed business login so the handler's 0x333 branch can put it into
	 * the error report.
	 */
	private String yingLiErr = "";
	/**
	 * Static copy of mainShowMsg, written at the end of getMainImgUrl.
	 */
	public static String passMsg;
	/**
	 * "1" means the password is stored with the saved user record; any other value stores an empty
	 * password (see getUserinfo).
	 */
	private String isSaveCipher = "0";
	private String mainShowMsg = "";
	/**
	 * Phone numbers of the account not yet tried. getPhoneList fills it, and the handler's 0x444
	 * branch takes the next one for a retry.
	 */
	public List<customers> customersList = new ArrayList<customers>();
	private AsyncTask<Void, Void, CustomersList> activation_a;
	private AsyncTask<Void, Void, Activation> activation;
	private AsyncTask<Void, Void, LandYLAllServer> authenticationToYL;
	// 已保存的用户信息
	private LinkedList<UserInof> userinofList;
	/**
	 * Task handles below are kept in fields so pdBack can cancel the running ones when the dialog
	 * is cancelled.
	 */
	private UserInof userInfo;
	private AsyncTask<Void, Void, ResultMsg> synchInfoTask;
	private AsyncTask<Void, Void, CSUrlMsg> getYingLiCenterUrl;
	private AsyncTask<Void, Void, ResultMsg> synchronizationCgtMsg;
	private AsyncTask<Void, Void, String> analyticAndSave;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		activity = this;
		PreManager.instance().saveProgramIsFunction(activity, true);
		autoSpeeker = new AutoSpeeker(activity);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.saveuserpassed).setOnClickListener(this);
		findViewById(R.id.saveCipher).setOnClickListener(this);
		findViewById(R.id.savepass).setOnClickListener(this);
		findViewById(R.id.tvUserId).setOnClickListener(this);
		findViewById(R.id.tvMobile).setOnClickListener(this);
		findViewById(R.id.tvUserPwd).setOnClickListener(this);
		TextView system_version = (TextView) findViewById(R.id.system_version);
		String version = android.os.Build.VERSION.RELEASE;
		// Keeps at most the first three characters of the release string, e.g. "4.4.2" becomes
		// "4.4" and "9" stays "9"; Math.min keeps substring in range for short values.
		system_version.setText("OS Android " + version.substring(0, Math.min(3, version.length())));

		etAccount = (EditText) this.findViewById(R.id.etUserId);
		etPassword = (EditText) findViewById(R.id.etUserPwd);
		etMobile = (EditText) findViewById(R.id.etMobile);
		saveCipher = (ImageView) findViewById(R.id.saveCipher);
		userinofList = new LinkedList<UserInof>();

		findViewById(R.id.paly_account).setOnClickListener(this);
		findViewById(R.id.paly_mobile).setOnClickListener(this);
		
		
		 //判断是否有服务    
	    boolean serviceRunning = serviceHasStart(activity);
	    // 获取路由服务器地址
	    phoneUrl=PreManager.instance().getRouteAllServerUrl(activity);  
	    Log.e("tag", "onCreate=="+phoneUrl);  
	    // The messenger service is stopped from a worker thread while the login screen is up. The
	    // cancel button later sends the alarm broadcast through startGetNewMsgService before
	    // finishing.
	    if(serviceRunning){
		Runnable runnable=new Runnable() {
			
			@Override
			public void run() {
				//停止服务      
				Intent i = new Intent();
				i.setAction("com.service.GetTobaccoMessengerService");
				stopService(i);
			}
		};
		Thread thread=new Thread(runnable);
		thread.start();
	    }
		// A non-empty value names a downloaded package, resolved against external storage by
		// installPram. When the SD card or the file is missing, the stored value is cleared so the
		// prompt does not come back on the next start.
		String str = PreManager.instance().getIsNewAppDownSCC(activity);

		if (!"".equals(str)) {
			if (FileUtils.isExistsSDCard()) { // 存在sd卡
				if (isFileExist(str)) { // 提示安装
					AlertDialog.Builder b = new AlertDialog.Builder(activity);
					// The dialog cannot be dismissed and offers only one button, so the user can
					// only start the install, which also finishes this activity.
					b.setCancelable(false);
					b.setTitle("温馨提示");
					b.setMessage("程序有新版本，请点击确定安装" + updateStr);
					b.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									installPram(PreManager.instance()
											.getIsNewAppDownSCC(activity));
								}
							});
					b.create().show();
				} else {
					str = "";
					PreManager.instance().saveIsNewAppDownSCC(activity, "");
				}
			} else {
				str = "";
				PreManager.instance().saveIsNewAppDownSCC(activity, "");
			}
		}

		// The extra is "account,mobile,password" joined by commas, as invoke passes it. E.g.
		// "u1,m1,p1" fills u1, m1 and p1 and starts a login at once. Fewer than three parts would
		// make the array indexing below throw.
		String intentValue = getIntent().getStringExtra(
				"com.priravio.cigarette");
		if (intentValue != null && !"".equals(intentValue)) {
			String[] acc_pass_tel = intentValue.split(",");
			etAccount.setText(acc_pass_tel[0]);
			etMobile.setText(acc_pass_tel[1]);
			etPassword.setText(acc_pass_tel[2]);
			Log.v("tag", "account=" + acc_pass_tel[0]);
			checkLoginAndLogin();
		} else {
			// Saved records are loaded only when no install is pending; while the install prompt
			// is up, the fields stay empty and the account watcher is not attached.
			if ("".equals(str)) {
				if (PreManager.instance().getHasUsered(activity).equals("1")) {// 是否登录或点过返回登陆功能！
					if (PreManager.instance().getUserinfo(this) != null
							&& PreManager.instance().getUserinfo(this).size() > 0) {
						userinofList.addAll(PreManager.instance()
								.getUserinfo(this));
					}
					// FavoriteActivity.FIRST ends up false when this device has logged in before
					// (HasUsered is "1") and true otherwise.
					FavoriteActivity.FIRST = false;
				} else {
					FavoriteActivity.FIRST = true;
				}
				// The first saved record is the prefill, and the save-password icon follows that
				// record's flag.
				if (userinofList.size() != 0) {
					etAccount.setText(userinofList.getFirst().getAccount());
					etPassword.setText(userinofList.getFirst().getPassword());
					etMobile.setText(userinofList.getFirst().getMobile());
					isSaveCipher = userinofList.getFirst().getIsSvaeCipher();
					if (isSaveCipher.equals("1")) {
						saveCipher.setImageResource(R.drawable.save);
					} else {
						saveCipher.setImageResource(R.drawable.notsave);
					}
					Log.v("tag",
							"isSaveCipher=" + isSaveCipher);
				}
				// The watcher is attached after the prefill, so the setText calls above do not
				// trigger the record lookup or speech.
				etAccount.addTextChangedListener(etAccountTextWatcher);
			}
		}
	}

	/**
	 * Builds the record that synchronizationCgtMsg saves after a successful sync. The password is
	 * kept only when isSaveCipher is "1" and is otherwise stored as an empty string; the result is
	 * also cached in userInfo.
	 */
	private UserInof getUserinfo() {
		userInfo = new UserInof(etAccount.getText().toString(),
				isSaveCipher.equals("1") ? etPassword.getText().toString() : "",
				etMobile.getText().toString(), isSaveCipher);
		return userInfo;
	}

	/**
	 * Dispatches all clickable views. The two play buttons start a read-out, or stop a running one
	 * with the "com.play.now" broadcast, and the three save views share one toggle.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paly_account:
			if (etAccount.getText().toString().length() == 0) {
				Toast.makeText(activity, R.string.account_null,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The first tap builds a fresh AutoSpeeker, registers paly_over and speaks on a worker
			// thread; has_play stays true until the receiver reports the end of playback.
			if (!has_play) {
				autoSpeeker = new AutoSpeeker(activity);
				regBro();

				findViewById(R.id.paly_account).setBackgroundResource(
						R.drawable.play_now);
				has_play = true;
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						autoSpeeker.playNum(etAccount.getText().toString());
					}
				};
				Thread thread = new Thread(runnable);
				thread.start();
			} else {
				findViewById(R.id.paly_mobile).setBackgroundResource(
						R.drawable.play);
				Intent i = new Intent();
				i.setAction("com.play.now");
				activity.sendBroadcast(i);
			}
			break;

		case R.id.paly_mobile:
			if (etMobile.getText().toString().length() == 0) {
				Toast.makeText(activity, R.string.mobile_null,
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!has_play) {
				findViewById(R.id.paly_mobile).setBackgroundResource(
						R.drawable.play_now);
				autoSpeeker = new AutoSpeeker(activity);
				regBro();
				has_play = true;
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						autoSpeeker.playNum(etMobile.getText().toString());

					}
				};
				Thread thread = new Thread(runnable);
				thread.start();

			} else {
				findViewById(R.id.paly_mobile).setBackgroundResource(
						R.drawable.play);
				Intent i = new Intent();
				i.setAction("com.play.now");
				activity.sendBroadcast(i);
			}
			break;

		case R.id.saveuserpassed:
		case R.id.savepass:
		case R.id.saveCipher:
			// A matched saved record can leave isSaveCipher null through afterTextChanged, so it
			// is reset to "0" before equals is called on it.
			if (isSaveCipher == null)
				isSaveCipher = "0";
			if (isSaveCipher.equals("1")) {
				saveCipher.setImageResource(R.drawable.notsave);
				isSaveCipher = "0";
			} else {
				saveCipher.setImageResource(R.drawable.save);
				isSaveCipher = "1";
			}
			break;

		case R.id.btnLogin:
			checkLoginAndLogin();
			break;
		// Speech is released only when the receiver was registered. The new-message notify flag is
		// turned off and the alarm broadcast is sent before the screen closes.
		case R.id.btnCancel:
			if (has_regBro) {
				unregisterReceiver(paly_over);
				if (autoSpeeker != null) {
					autoSpeeker.release();
				}
			}
			PreManager.instance().saveDoNotify(activity, false);
			startGetNewMsgService();
			finish();
			break;
		}
	}

	TextWatcher etAccountTextWatcher = new TextWatcher() {
		// Scratch values carried out of the lookup loop. They are reset to "" after use, so an
		// account that matches no record clears the mobile and password fields.
		String mobile = "";
		String password = "";
		String saveFlag = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Stores the length before the edit, so afterTextChanged can tell an insertion from a
			// deletion.
			inputNun = etAccount.getText().toString().length();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When several saved records share the account, the last match wins. With no match,
			// mobile and password are set to "" and isSaveCipher becomes "", which later counts as
			// not saving.
			if (userinofList.size() != 0) {
				for (UserInof userinfo : userinofList) {
					if (userinfo.getAccount().equals(s.toString())) {
						mobile = userinfo.getMobile();
						password = userinfo.getPassword();
						saveFlag = userinfo.getIsSvaeCipher();
						falg = true;
						// With phineInputNun at 11, the mobile watcher speaks nothing until that
						// field grows past 11 characters.
						phineInputNun = 11;
					}
				}
				etMobile.setText(mobile);
				etPassword.setText(password);
				isSaveCipher = saveFlag;
				if (saveFlag != null && saveFlag.equals("1")) {
					saveCipher.setImageResource(R.drawable.save);
				} else {
					saveCipher.setImageResource(R.drawable.notsave);
				}
				mobile = "";
				password = "";
				saveFlag = "";
			}
			// Only the newest character is spoken, and only when the field grew and voice is
			// enabled, e.g. "12" to "123" speaks "3". A deletion stays silent.
			if (inputNun < etAccount.getText().toString().length()) {
				if (PreManager.instance().getPlayVoice(activity)) {
					int size = etAccount.getText().toString().length();
					String str = etAccount.getText().toString();
					String ss = str.substring(size - 1, size);
					autoSpeeker.play(ss);
				}
			}
			inputNun = s.toString().length();
		}
	};

	TextWatcher etMobileTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Speaks the last character when the mobile field grew since the previous call, then
			// stores the new length so deletions stay silent.
			if (phineInputNun < etMobile.getText().toString().length()) {
				if (!falg) {
					if (PreManager.instance().getPlayVoice(activity)) {
						int size = etMobile.getText().toString().length();
						String str = etMobile.getText().toString();
						String ss = str.substring(size - 1, size);
						autoSpeeker.play(ss);
					}
				} else {
					if (phineInputNun < etMobile.getText().toString().length()) {
						if (PreManager.instance().getPlayVoice(activity)) {
							int size = etMobile.getText().toString().length();
							String str = etMobile.getText().toString();
							String ss = str.substring(size - 1, size);
							autoSpeeker.play(ss);
						}
					}
				}
			}
			phineInputNun = etMobile.getText().toString().length();
		}
	};

	/**
	 * Looks up the phone numbers of the account, using the pd created in checkLoginAndLogin. The
	 * first customer with ispay "1" is chosen, or the first entry if none has it, and the rest go
	 * to customersList for later retries. E.g. [A(0), B(1), C(0)] fills B and keeps A and C. A
	 * stored usercombo then leads to authentication, otherwise to activation.
	 */
	@SuppressWarnings("deprecation")
	private void getPhoneList() {
		activation_a = new AsyncTask<Void, Void, CustomersList>() {
			@Override
			protected void onPreExecute() {
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pdBack();
					}
				});
				pd.setMessage("正在查询手机号...");
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected CustomersList doInBackground(Void... params) {
				CustomersList result = null;
				try {
					result = JsonHelper.instance().getPhoneList(activity,
							etAccount.getText().toString());
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(CustomersList result) {
				int swithch = -1;
				pd.dismiss();
				if (result != null && !"".equals(result)) {
					if (result.getCode() != null && result.getCode() == 0
							&& result.getCustomers() != null) {
						if (!isFinishing()) {

							pd.dismiss();
						}
						if (result.getCustomers().size() > 0) {
							List<customers> list = new ArrayList<customers>();
							for (customers phone : result.getCustomers()) {
								if (phone.getIspay().equals("1")) {
									etMobile.setText(phone.getCell());
									list.add(phone);
									swithch = -2;
									break;
								}
							}
							if (swithch != -2) {
								etMobile.setText(result.getCustomers().get(0)
										.getCell());
								list.add(result.getCustomers().get(0));
							}
							result.getCustomers().removeAll(list);
							customersList.addAll(result.getCustomers());

							// A stored usercombo, saved from activation's linkid and cleared on
							// later failures, lets the flow skip activation and go straight to
							// authentication.
							if (PreManager.instance().getUsercombo(activity) != null
									&& !"".equals(PreManager.instance()
											.getUsercombo(activity))) {
								authenticationToYL();
							} else {
								activation();
							}
						} else {
							ff = false;
							if (!isFinishing()) {
								pd.dismiss();
							}
							Toast.makeText(
									activity,
									"手机号列表："
											+ result.getMsg()
											+ getString(R.string.contact_number),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						CommonUtils.loadErr(activity, "0012", "0012"
								+ result.getMsg());
						ff = false;
						if (!isFinishing()) {
							pd.dismiss();
						}
						Toast.makeText(
								activity,
								"手机号列表：" + result.getMsg()
										+ getString(R.string.contact_number),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (!isFinishing()) {
						pd.dismiss();
					}
					boolean flag = CommonUtils.isNetWorkAvailable(activity);
					if (flag) {
						Toast.makeText(activity, "请求无响应", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(activity, "手机号列表无响应，" + R.string.network_error,
								Toast.LENGTH_SHORT).show();
					}
				}
				super.onPostExecute(result);
			}

		};
		activation_a.execute();
	}

	/**
	 * Sends account, password and mobile for activation. Code "0" stores linkid as usercombo and
	 * continues to authenticationToYL. Any other code is posted as 0x444, so the handler retries
	 * with the next spare number. With no response while the network is up, a multi-address route
	 * list leads to the next address and a single address leads to refetching the list.
	 */
	@SuppressWarnings("deprecation")
	private void activation() {
		activation = new AsyncTask<Void, Void, Activation>() {
			@Override
			protected void onPreExecute() {
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pdBack();
					}
				});
				pd.setMessage("正在激活...");
				// ff is true here when the caller left the dialog up, so it is not shown a second
				// time.
				if (!ff) {
					pd.show();
				}
				super.onPreExecute();
			}

			@Override
			protected Activation doInBackground(Void... params) {
				Activation result = null;
				try {
					result = JsonHelper.instance().activation(
							activity,
							etAccount.getText().toString(),
							etPassword.getText().toString(),
							etMobile.getText().toString());
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Activation result) {
				if (!isFinishing()) {
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
				if (result != null && !"".equals(result)) {
					if (result.code != null && result.code.equals("0")) {
						PreManager.instance().saveUsercombo(activity,
								result.linkid); // 登录验证字段
						jihuo = true;
						authenticationToYL();
					} else {
						CommonUtils.loadErr(activity, "0012", "0012"
								+ result.msg);
						ff = false;
						if (!isFinishing()) {
							pd.dismiss();
						}
						Message message = new Message();
						message.what = 0x444;
						message.obj = result.msg
								+ getString(R.string.contact_number);
						handler.sendMessage(message);
					}
				} else {
					boolean flag = CommonUtils.isNetWorkAvailable(activity);
					if (flag) {
						String url = PreManager.instance().getRouteAllServerUrl(activity);
						if (url.indexOf(",") != -1) {
							String[] urls = url.split(",");
							// false makes judgeServerUrlAvailable rerun activation, not
							// authentication, on the next address.
							authenticationOrActivation = false;
							judgeServerUrlAvailable(urls);
						} else {
							getCsUrl();
						}
					} else {
						if (!isFinishing()) {
							pd.dismiss();
						}
						Toast.makeText(activity, R.string.network_error,
								Toast.LENGTH_SHORT).show();
					}
				}
				super.onPostExecute(result);
			}
		};
		activation.execute();
	}

	/**
	 * Authenticates the account, password and mobile. On code "0" it stores session, service URL,
	 * app URL and draw settings, then offers an update if one is announced, and finally starts
	 * synchInfoTask and loginTask together. Code 2005 goes back through activation. Other codes
	 * are posted as 0x444, and no response falls back to another server address.
	 */
	private void authenticationToYL() {
		authenticationToYL = new AsyncTask<Void, Void, LandYLAllServer>() {
			@Override
			protected void onPreExecute() {
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pdBack();
					}
				});
				pd.setMessage(getString(R.string.verification_msg));
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected LandYLAllServer doInBackground(Void... params) {
				LandYLAllServer res = null;
				try {
					res = JsonHelper.instance().authenticationToYL(activity,
							etAccount.getText().toString(),
							etPassword.getText().toString(),
							etMobile.getText().toString());
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception", e);
				}
				return res;
			}

			@Override
			protected void onPostExecute(LandYLAllServer result) {
				if (!isFinishing()) {
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
				if (result != null && !"".equals(result)) {

					if (result.code != null && result.code.equals("0")) { // status
																			// 返回成功

						PreManager.instance().saveSession(activity,
								result.session);
						PreManager.instance().saveLangChaoSERVERURL(activity,
								result.serviceurl);
						Log.v("tag", "支付地址：" + result.serviceurl);
						PreManager.instance().saveIsTesVersion(activity, false);
						PreManager.instance().saveServerUrl(activity,
								result.appurl);
						PreManager.instance().saveIsShowDraw(activity,
								result.isShowDraw);
						PreManager.instance().saveDrawUrl(activity,
								result.drawUrL);

						// Stores the login date and a window seven days before and after it, which
						// orderList later uses as its query range. E.g. a server time on day 10
						// gives day 3 and day 17, with Calendar rolling over month ends.
						if (result.servertime != null
								&& !"".equals(result.servertime)) {

							String str = CommonUtils.handleTiem(result.servertime);

							PreManager.instance().saveLandsysDate(activity, str);
							Calendar cal=Calendar.getInstance();				
							cal.setTime(result.servertime);
							cal.add(Calendar.DATE, -7);
							str = CommonUtils.handleTiem(cal.getTime());
							PreManager.instance().saveLastOrderDate(activity, str);				

							Calendar cal_finish=Calendar.getInstance();
							cal_finish.setTime(result.servertime);
							cal_finish.add(Calendar.DATE, 7);
							str = CommonUtils.handleTiem(cal_finish.getTime());
							PreManager.instance().saveFinishDate(activity, str);
						}

						// The package name is the part after the last slash of upturl. An already
						// downloaded package can be installed, which finishes the screen; every
						// other button still continues the login with synchInfoTask and loginTask.
						if (result.upturl != null && !"".equals(result.upturl)) {
							final String name = result.upturl.substring(result.upturl
									.lastIndexOf("/") + 1, result.upturl.length());

							if (CommonUtils.isExitUpFile(activity, name)) {
								new AlertDialog.Builder(activity)
										.setMessage("已下载新版本,点击安装！" + updateStr)
										.setPositiveButton(
												"安装",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														CommonUtils.openApk(
																activity,
																name);
														finish();
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														synchInfoTask();
														loginTask();
													}
												}).show();
							} else {
								AlertDialog.Builder dialog = new AlertDialog.Builder(
										activity);
								dialog.setTitle("温馨提示");
								dialog.setMessage("有新版本,请下载更新"
										+ updateStr);
								dialog.setCancelable(false);
								dialog.setPositiveButton(
										R.string.btn_confirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												String apkName = result.upturl
														.substring(
																result.upturl
																		.lastIndexOf("/") + 1,
																result.upturl
																		.length());
												CommonUtils
														.updateAppVersion(
																activity,
																result.upturl,
																apkName);
												synchInfoTask();
												loginTask();
											}
										});
								dialog.setNegativeButton(
										R.string.btn_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												synchInfoTask();
												loginTask();
											}
										});
								dialog.show();
							}
						} else {
							// With no update announced, a previously stored package is deleted
							// from the cache directory. Its name is cleared only when the delete
							// succeeds, and any exception is ignored so the login still goes on.
							try {
								if (!"".equals(PreManager.instance()
										.getNewApkName(activity))) {
									String path = activity.getCacheDir()
											.getAbsolutePath() + "/";
									if (FileUtils.delByPath(
											path,
											PreManager.instance()
													.getNewApkName(activity))) {
										PreManager.instance().saveNewApkName(
												activity, "");
									}
								}
							} catch (Exception e) {

							}
							synchInfoTask();
							loginTask();
						}
					} else {
						if (result.code != null && result.code.equals("2005")) {
							// Code 2005 reruns activation with ff set, so activation does not show
							// the dialog again.
							ff = true;
							activation();

						} else {
							if (!isFinishing()) {
								pd.dismiss();
							}
							CommonUtils.loadErr(activity, "0004", "0004" + "新中心站用户信息认证失败,"
									+ result.msg);
							Message message = new Message();
							message.what = 0x444;
							message.obj = result.msg
									+ getString(R.string.contact_number);
							handler.sendMessage(message);
						}
					}
				} else {
					boolean flag = CommonUtils.isNetWorkAvailable(activity);
					if (flag) {
						String url = PreManager.instance().getRouteAllServerUrl(activity);
						if (url.indexOf(",") != -1) {
							String[] urls = url.split(",");
							// true makes judgeServerUrlAvailable rerun authenticationToYL on the
							// next address.
							authenticationOrActivation = true;
							judgeServerUrlAvailable(urls);
						} else {
							getCsUrl();
						}
					} else {
						if (!isFinishing()) {
							pd.dismiss();
						}
						Toast.makeText(activity, R.string.network_error,
								Toast.LENGTH_SHORT).show();
					}
				}
				super.onPostExecute(result);
			}
		};
		authenticationToYL.execute();
	}

	/**
	 * Runs the business login on its own thread, calling loginAllBiz at most twice (one retry on a
	 * null result); an exception leaves the result null. "0000" posts 0x222, which starts getInfo.
	 * Anything else posts 0x333 with a message, and yingLiErr keeps the text for the error report.
	 */
	private void loginTask() {
		Runnable runnable = new Runnable() {
			public void run() {
				LoginMsg result = null;
				try {
					result = JsonHelper.instance().loginAllBiz(activity,
							etAccount.getText().toString(),
							etPassword.getText().toString(),
							etMobile.getText().toString());
					if (result == null) {
						result = JsonHelper.instance().loginAllBiz(activity,
								etAccount.getText().toString(),
								etPassword.getText().toString(),
								etMobile.getText().toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result != null) {
					if (result.rtn_code != null && result.rtn_code.equals("0000")) {
						Message message = new Message();
						message.what = 0x222;
						handler.sendMessage(message);
					} else {
						yingLiErr = result.rtn_msg;
						Message message = new Message();
						message.what = 0x333;
						message.obj = result.rtn_msg
								+ getString(R.string.contact_number);
						handler.sendMessage(message);
					}
				} else {
					yingLiErr = "示例业务中心站认证无响应或网络异常";
					Message message = new Message();
					message.what = 0x333;
					message.obj = getString(R.string.network_error);
					handler.sendMessage(message);
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there while
	 * worker threads post to it. 0x111 counts finished info fetches, 0x222 starts getInfo, 0x333
	 * reports a business-login failure and forwards it as 0x444, and 0x444 retries with a spare
	 * number or shows the message.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x111) {
				count += 1;
				// MainActivity opens only when the count hits exactly 4 while notLand is false;
				// the receiver is unregistered first if it was registered.
				if (count == 4) {
					if (!notLand) {
						if (has_regBro) {
							unregisterReceiver(paly_over);
						}
						MainActivity.invokeWithPaem(activity, mainShowMsg);
						finish();
					}
				}
			}
			if (msg.what == 0x222) {
				getInfo();
			}
			if (msg.what == 0x333) {

				// The failure is reported only while the dialog is still up; pdBack then sets
				// notLand, which blocks any later 0x111 navigation.
				if (pd != null && pd.isShowing() && !isFinishing()) {
					pd.dismiss();
					pdBack();
					CommonUtils
							.loadErr(activity, "1015", "1015" + ","
									+ "示例业务中心站激活认证失败" + "," + "示例业务中心站激活认证接口返回信息："
									+ yingLiErr + "，" + "或网络异常,联系示例科技业务中心站接口负责人");
				}
				Message message = new Message();
				message.what = 0x444;
				message.obj = msg.obj;
				handler.sendMessage(message);
			}
			if (msg.what == 0x444) {
				if (pd != null && pd.isShowing() && !isFinishing()) {
					pd.dismiss();
					pdBack();
				}
				int swithch = -1;
				// Uses the same choice rule as getPhoneList: prefer ispay "1", else the first
				// entry. The chosen number is removed so each spare number is tried once before
				// the message toast is shown.
				if (customersList.size() > 0) {
					pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							pdBack();
						}
					});
					pd.setMessage("再次登录...");
					pd.show();
					List<customers> list = new ArrayList<customers>();
					for (customers phone : customersList) {
						if (phone.getIspay().equals("1")) {
							etMobile.setText(phone.getCell());
							swithch = -2;
							list.add(phone);
							break;
						}
					}
					if (swithch != -2) {
						etMobile.setText(customersList.get(0).getCell());
						list.add(customersList.get(0));
					}
					customersList.removeAll(list);
					if (pd != null && pd.isShowing() && !isFinishing()) {
						pd.dismiss();
					}
					if (PreManager.instance().getUsercombo(activity) != null
							&& !"".equals(PreManager.instance().getUsercombo(
									activity))) {
						authenticationToYL();
					} else {
						activation();
					}
				} else
					Toast.makeText(activity, (String) msg.obj,
							2000).show();
			}
		}
	};

	/**
	 * Starts three independent fetches, each on its own thread with no order among them. Each
	 * posts one 0x111 when it ends, whether it succeeded or not.
	 */
	private void getInfo() {
		Runnable runnable = new Runnable() {
			public void run() {
				getCgtParameterInfo();
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();

		Runnable runnable2 = new Runnable() {
			public void run() {
				getMainImgUrl();
			}
		};
		Thread thread2 = new Thread(runnable2);
		thread2.start();

		Runnable runnable3 = new Runnable() {
			public void run() {
				getNewMsg();
			}
		};
		Thread thread3 = new Thread(runnable3);
		thread3.start();
	}

	/**
	 * Fetches the tobacco parameter list, retrying once on null. On "0000" it saves the list to
	 * the database and the version number in PreManager. Any other outcome clears usercombo, so
	 * the next login goes through activation again.
	 */
	private void getCgtParameterInfo() {

		CgtParameterInfo cgtParameterInfo = new CgtParameterInfo();
		try {
			cgtParameterInfo = JsonHelper.getCgtParameterInfo(activity,
					etAccount.getText().toString(), etMobile.getText()
							.toString());
			if (cgtParameterInfo == null) {
				cgtParameterInfo = JsonHelper.getCgtParameterInfo(activity,
						etAccount.getText().toString(), etMobile.getText()
								.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cgtParameterInfo != null && cgtParameterInfo.rtn_code != null
				&& cgtParameterInfo.rtn_code.equals("0000")) {
			if (cgtParameterInfo.list_Cgt_Parameter != null
					&& cgtParameterInfo.list_Cgt_Parameter.size() >= 0) {
				DBAdapter.getInstance(activity).savegetCgtParameterInfo(
						cgtParameterInfo);
			}
			PreManager.instance().saveVersion(activity,
					Integer.parseInt(cgtParameterInfo.version));
		} else {
			PreManager.instance().saveUsercombo(activity, "");
		}
		Message message = new Message();
		message.what = 0x111;
		handler.sendMessage(message);
	}

	/**
	 * Fetches the main-screen message, retrying once on null. Category "1" or "2" with non-empty
	 * content sets mainShowMsg and stores that category with saveShowInfo. Empty content, a
	 * non-zero code or no response sets it to null, while an unknown category keeps its earlier
	 * value.
	 */
	private void getMainImgUrl() {
		MianImageUrl mianImageUrl = new MianImageUrl();
		try {
			mianImageUrl = JsonHelper.getMainImgUrl(activity);
			if (mianImageUrl == null) {
				mianImageUrl = JsonHelper.getMainImgUrl(activity);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
		}
		if (mianImageUrl != null) {
			if (Integer.parseInt(mianImageUrl.code) == 0) {
				if (mianImageUrl.category != null
						&& "2".equals(mianImageUrl.category)) {
					if (mianImageUrl.content != null
							&& !"".equals(mianImageUrl.content)) {
						mainShowMsg = mianImageUrl.content;
						PreManager.instance().saveShowInfo(activity, "2");
					} else {
						mainShowMsg = null;
					}
				} else if (mianImageUrl.category != null
						&& "1".equals(mianImageUrl.category)) {
					if (mianImageUrl.content != null
							&& !"".equals(mianImageUrl.content)) {

						mainShowMsg = mianImageUrl.content;
						PreManager.instance().saveShowInfo(activity, "1");
					} else {
						mainShowMsg = null;
					}
				}
			} else {
				mainShowMsg = null;
			}
		} else {
			mainShowMsg = null;
		}
		passMsg = mainShowMsg;
		Message message = new Message();
		message.what = 0x111;
		handler.sendMessage(message);
	}

	/**
	 * Fetches the new-message flag, retrying once on null. hasNew "1" stores true and any other
	 * hasNew stores false. A non-"0000" code leaves the stored flag unchanged, and no response
	 * stores false.
	 */
	private void getNewMsg() {

		ResultMsg resultMsg = null;
		try {
			resultMsg = JsonHelper.getHasNewMsg(activity, etAccount.getText()
					.toString(), etMobile.getText().toString());
			if (resultMsg == null) {
				resultMsg = JsonHelper.getHasNewMsg(activity, etAccount
						.getText().toString(), etMobile.getText().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resultMsg != null) {
			if (resultMsg.rtn_code != null
					&& "0000".equals(resultMsg.rtn_code)) {
				if (resultMsg.hasNew != null && "1".equals(resultMsg.hasNew)) {
					PreManager.instance().saveHasNewMsg(activity, true);
				} else {
					PreManager.instance().saveHasNewMsg(activity, false);
				}
			}
		} else {
			PreManager.instance().saveHasNewMsg(activity, false);
		}
		Message message = new Message();
		message.what = 0x111;
		handler.sendMessage(message);
	}

	/**
	 * First step of the store-sync chain. It creates pd if needed, keeps it showing, and calls
	 * landService with account, mobile and password in that order. "0000" moves on to
	 * synchronizationCgtMsg. Other codes clear usercombo and post 0x444 for a spare-number retry,
	 * and no response clears usercombo and only toasts.
	 */
	private void synchInfoTask() {
		synchInfoTask = new AsyncTask<Void, Void, ResultMsg>() {

			@Override
			protected void onPreExecute() {
				if (pd == null) {
					pd = new ProgressDialog(activity);
				}
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						pdBack();

					}
				});
				pd.setMessage(getString(R.string.login_msg));
				if (!pd.isShowing()) {
					pd.show();

				}
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;

				try {
					result = NewCigaretteNet.instance(activity).landService(
							etAccount.getText().toString(),
							etMobile.getText().toString(),
							etPassword.getText().toString());

				} catch (IOException e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				// ff is set first, so only the "0000" path keeps it true while the dialog stays up
				// for the next step.
				ff = true;
				if (result != null) {
					if ("1000".equals(result.rtn_code)) {
						ff = false;
						PreManager.instance().saveUsercombo(activity, "");
						if (!isFinishing()) {
							pd.dismiss();
						}
						Message message = new Message();
						message.what = 0x444;
						message.obj = result.rtn_msg
								+ getString(R.string.contact_number);
						handler.sendMessage(message);
					} else {

						if (result.rtn_code.equals("0000")) {
							// 第二步 同步商超信息接口
							synchronizationCgtMsg();
						} else {
							ff = false;
							PreManager.instance().saveUsercombo(activity, "");
							if (!isFinishing()) {
								pd.dismiss();
							}
							Message message = new Message();
							message.what = 0x444;
							message.obj = result.rtn_msg
									+ getString(R.string.contact_number);
							handler.sendMessage(message);

						}
					}
				} else {
					PreManager.instance().saveUsercombo(activity, "");
					ff = false;
					if (!isFinishing()) {
						pd.dismiss();
					}
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}

				super.onPostExecute(result);
			}
		};
		synchInfoTask.execute();

	}

	/**
	 * Second step of the sync chain. It only changes the message of the dialog already showing. On
	 * "0000" it records the device as used, saves account, mobile, password, the user record and
	 * the last account, then passes rtn_msg to analyticAndSave. Failures clear usercombo and toast
	 * without a handler retry.
	 */
	private void synchronizationCgtMsg() {
		synchronizationCgtMsg = new AsyncTask<Void, Void, ResultMsg>() {

			@Override
			protected void onPreExecute() {
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pdBack();

					}
				});
				pd.setMessage(getString(R.string.synch_info_msg));

				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {

					result = NewCigaretteNet.instance(activity)
							.xsm_enterSuperMarket();

				} catch (Exception e) {
					e.printStackTrace();

				}
				return result;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				if (result != null) {
					if ("1000".equals(result.rtn_code)) {
						PreManager.instance().saveUsercombo(activity, "");
						Toast.makeText(
								activity,
								result.rtn_msg
										+ getString(R.string.contact_number),
								Toast.LENGTH_SHORT).show();
						if (!isFinishing()) {
							pd.dismiss();
						}
						ff = false;

					} else {

						if (result.rtn_code.equals("0000")) {
							PreManager.instance().saveHasUsered(activity, "1");
							PreManager.instance().saveAccount(activity,
									etAccount.getText().toString());
							PreManager.instance().saveMobile(activity,
									etMobile.getText().toString());
							PreManager.instance().savePassword(activity,
									etPassword.getText().toString());
							PreManager.instance().saveUserinfo(activity,
									getUserinfo());
							PreManager
									.instance()
									.saveLastLandUserAcc(
											activity,
											PreManager.instance().getAccount(
													activity).toString());
							analyticAndSave(result.rtn_msg);
						} else {
							ff = false;
							PreManager.instance().saveUsercombo(activity, "");
							if (!isFinishing()) {
								pd.dismiss();
							}
							Toast.makeText(
									activity,
									result.rtn_msg
											+ getString(R.string.contact_number),
									Toast.LENGTH_SHORT).show();

						}
					}
				} else {
					ff = false;
					PreManager.instance().saveUsercombo(activity, "");

					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_SHORT).show();
					if (!isFinishing()) {
						pd.dismiss();
					}
				}
				super.onPostExecute(result);
			}
		};
		synchronizationCgtMsg.execute();
	}

	/**
	 * Final step. CommonUtils.analytic processes the sync payload in the background and reports
	 * success as the string "true". When the stored order status is "2", the latest history order
	 * is fetched as well. On success the content from HadCode, overridden by that order's fields
	 * when present, goes to CigarettePayActivity and this screen finishes.
	 */
	private void analyticAndSave(final String str) {
		analyticAndSave = new AsyncTask<Void, Void, String>() {
			HisOrder order = null;

			@Override
			protected void onPreExecute() {
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pdBack();

					}
				});
				pd.setMessage(getString(R.string.save_info_msg)); // 信息存数据库中
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = CommonUtils.analytic(activity, str);

				if (PreManager.instance().getOrderStatus(activity)
						.equals("2")) { // 已经提交状态！
					order = orderList();

				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {

				if (result.equals("true")) {
					if (!isFinishing()) {

						pd.dismiss();

					}

					Intent intent = new Intent(LoginActivity.this,
							CigarettePayActivity.class);
					// An exception while building the extras is only logged, and the pay screen
					// still starts, without the "cc" extra if the failure came before
					// putSerializable.
					try {
						CigaretteContent cc = HadCode();
						Bundle b = new Bundle();
						if (PreManager.instance().getOrderStatus(activity)
								.equals("2")
								&& order != null) {
							cc.state = order.pmt_status;
							cc.howmach = order.ord_amt_sum;
							cc.howmanyneed = order.req_qty_sum;
							cc.howmanyorder = order.order_ord_qty;
							cc.howmanyyes = order.vfy_qty_sum;
							cc.orderNum = order.co_num;
							cc.type = order.order_cgt_count;
							PreManager.instance().saveOrderDate(activity,
									order.order_date);
							PreManager.instance().saveCoNum(activity,
									order.co_num);

						}
						b.putSerializable("cc", cc);
						intent.putExtras(b);
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(intent);
					finish();
				} else {
					PreManager.instance().saveUsercombo(activity, "");
					if (!isFinishing()) {

						pd.dismiss();
					}
					Toast.makeText(activity, "保存失败  ...", Toast.LENGTH_SHORT)
							.show();

				}

				super.onPostExecute(result);
			}
		};
		analyticAndSave.execute();

	}

	/**
	 * Appended to both update prompts.
	 */
	String updateStr = "\n更新内容:\n" + "1.新增支付校验按钮;\n"
			+ "2.默认为不进行语音播报，可在“设置”里进行设置";

	/**
	 * Starts the login screen with "account,mobile,password" in one extra, which onCreate splits
	 * and submits at once.
	 */
	public static void invoke(Activity activity,String intentValue) {
		Intent intent = new Intent(activity,LoginActivity.class);
		intent.putExtra("com.priravio.cigarette", intentValue);
		activity.startActivity(intent);
	}

	//判断是否有服务
	private boolean serviceHasStart(Context ctx) {  
		boolean isStart = false;  
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);  
		// Only the first 30 running services are scanned, so a matching service beyond that count
		// is not found.
		List<ActivityManager.RunningServiceInfo> servicesList=am.getRunningServices(30);   
		Iterator<ActivityManager.RunningServiceInfo> iterator =servicesList.iterator();  
		while (iterator.hasNext()) {  
		ActivityManager.RunningServiceInfo si = iterator.next();  
		if (si.service.getClassName().equals("com.priravio.cigarette.service.GetTobaccoMessengerService")) {  
		 isStart = true;  
		 break;  
		    }  
		}  
		return isStart;  
	}

	/**
	 * Sends the alarm action broadcast from a worker thread; only the cancel button calls it,
	 * right after the notify flag is turned off.
	 */
	private void startGetNewMsgService() {
		Runnable runnable=new Runnable() {		
			@Override
			public void run() {
				Intent i=new Intent();
				i.setAction("arui.alarm.action");
				activity.sendBroadcast(i);
			} 
		};
		Thread thread=new Thread(runnable);
		thread.start();
	}

	/**
	 * Receives the end-of-playback broadcast, clears has_play so logins and new read-outs are
	 * allowed again, and resets both play icons.
	 */
	private BroadcastReceiver paly_over = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			has_play = false;
			findViewById(R.id.paly_mobile).setBackgroundResource(R.drawable.play);
			findViewById(R.id.paly_account).setBackgroundResource(
					R.drawable.play);		
		}
	};

	/**
	 * has_regBro is set before registering so the cleanup paths know to unregister. Each new
	 * read-out registers the receiver again, and the high priority matters only for ordered
	 * broadcasts.
	 */
	private void regBro() {
		has_regBro = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("play.voice.over");
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(paly_over, filter);
	}

	/**
	 * Returns true when the package manager finds the package; NameNotFoundException leaves false.
	 */
	private boolean isApkInstalled(String pkgName) {
		boolean result = false;
		try {
			activity.getPackageManager().getPackageInfo(pkgName, 0);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return result;
	}

	private boolean isFileExist(String str) {
		FileUtils fileUtils = new FileUtils(activity);
		return fileUtils.isFileExist(str);
	}

	/**
	 * Called whenever the shared dialog is cancelled. It interrupts every stored task still
	 * running and sets notLand so pending 0x111 messages cannot open MainActivity.
	 */
	private void pdBack() {
		notLand = true;
		if (synchInfoTask != null) {
			synchInfoTask.cancel(true);
		}
		if (authenticationToYL != null) {
			authenticationToYL.cancel(true);
		}
		if (getYingLiCenterUrl != null) {
			getYingLiCenterUrl.cancel(true);
		}
		if (activation != null) {
			activation.cancel(true);
		}
		if (analyticAndSave != null) {
			analyticAndSave.cancel(true);
		}
		if (synchronizationCgtMsg != null) {
			synchronizationCgtMsg.cancel(true);
		}
	}

	/**
	 * Static copy of the route address list, set in onCreate from PreManager and again by
	 * getCsUrl.
	 */
	public static String phoneUrl = "";

	/**
	 * Fetches the server address list. On "0000" with a non-empty list, the first entry becomes
	 * the current server and the whole list becomes the route list, e.g. "a,b,c" stores "a" and
	 * "a,b,c". The flow then continues to getPhoneList with ff set. Every other outcome dismisses
	 * the dialog and toasts.
	 */
	private void getCsUrl() {
		getYingLiCenterUrl = new AsyncTask<Void, Void, CSUrlMsg>() {
			@Override
			protected void onPreExecute() {
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pdBack();
					}
				});
				pd.setMessage("获取服务器地址...");
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected CSUrlMsg doInBackground(Void... params) {
				CSUrlMsg result = null;
				try {
					result = JsonHelper.instance().getCsUrl(activity);
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(CSUrlMsg result) {
				if (result != null && !"".equals(result)) {
					if (result.code != null && result.code.equals("0000")) {
						if (result.urls != null && !"".equals(result.urls)) {
							String urlAdd;
							if(result.urls.indexOf(",") != -1){
								urlAdd = result.urls.split(",")[0];
							}else{
								urlAdd = result.urls;
							}
							PreManager.instance().saveAllServerUrl(activity,urlAdd);
							PreManager.instance().saveRouteAllServerUrl(activity,result.urls);
							ff = true;
							Log.e("tag", "phoneUrl:" + result.urls);
							phoneUrl = result.urls;
							getPhoneList();
						} else {
							if (!isFinishing()) {
								pd.dismiss();
							}
							Toast.makeText(
									activity,
									"服务器地址不可用"
											+ getString(R.string.contact_number),
									Toast.LENGTH_LONG).show();
						}
					} else {
						if (!isFinishing()) {
							pd.dismiss();
						}
						Toast.makeText(
								activity,
								result.rtn_msg
										+ getString(R.string.contact_number),
								Toast.LENGTH_LONG).show();
					}
				} else {
					if (!isFinishing()) {
						pd.dismiss();
					}
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		};
		getYingLiCenterUrl.execute();
	}

	/**
	 * Walks the route list from userServerUrlPosition, skipping an entry equal to the current
	 * server. The first different entry becomes current and the failed step is rerun. E.g. [a,b,c]
	 * with current a: a is skipped, b is tried (position 2), a later failure tries c, and after
	 * that getCsUrl runs. If every remaining entry equals the current address, the loop ends with
	 * no rerun.
	 */
	private void judgeServerUrlAvailable(String[] urls) {
		if (userServerUrlPosition < urls.length) {
			for (int i = userServerUrlPosition; i < urls.length; i++) {
				if (urls[userServerUrlPosition].equals(PreManager.instance()
						.getAllServerUrl(activity))) {
					userServerUrlPosition += 1;
				} else {
					PreManager.instance().saveAllServerUrl(activity,urls[userServerUrlPosition]);
					userServerUrlPosition += 1;
					if (authenticationOrActivation) {
						authenticationToYL();
					} else {
						activation();
					}
					break;
				}
			}
		} else {
			getCsUrl();
		}
	}

	/**
	 * Opens the package installer for the downloaded file on external storage. It then releases
	 * speech, clears the pending-install name and the notify flag, and finishes the screen.
	 */
	private void installPram(String str) {
		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ str);
		it.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(it);
		if (has_regBro) {
			unregisterReceiver(paly_over);
			if (autoSpeeker != null) {
				autoSpeeker.release();
			}
		}
		PreManager.instance().saveIsNewAppDownSCC(activity, "");
		PreManager.instance().saveDoNotify(activity, false);
		finish();
	}

	/**
	 * Entry point of a login. It is refused while a read-out plays. It resets count, sets notLand,
	 * makes a fresh dialog that outside touches cannot dismiss, and requires a non-empty account
	 * and password (the mobile is not checked). With no stored server it fetches addresses first,
	 * otherwise it goes straight to the phone list.
	 */
	private void checkLoginAndLogin() {
		if (!has_play) {
			count = 0;
			notLand = true;
			pd = new ProgressDialog(activity);
			pd.setCanceledOnTouchOutside(false);
			PreManager.instance().setReLogin(this, false);
			if (etAccount.getText().length() == 0) {
				Toast.makeText(activity, R.string.account_null,
						Toast.LENGTH_SHORT).show();
			} else if (etPassword.getText().length() == 0) {
				Toast.makeText(activity, R.string.password_null,
						Toast.LENGTH_SHORT).show();
			} else {
				if ("".equals(PreManager.instance().getAllServerUrl(activity))) {
					getCsUrl();
				} else {
					getPhoneList();
				}
			}
		} else {
			Toast.makeText(activity, "请等待语音播放完在登录...", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Queries history orders between the stored last-order and finish dates, retrying once on
	 * null; an empty start date sends no request. On "0000" it marks order_date and lets
	 * getOrderInfo pick the order. Any other code, no response or an exception returns null, which
	 * makes analyticAndSave skip the override.
	 */
	private HisOrder orderList() {
		HisOrder order = new HisOrder();
		try {

			String lastTime = PreManager.instance().getLastOrderDate(activity);
			String endTime = PreManager.instance().getFinishDate(activity);
			HisOrderMsg hisOrderMsg = null;
			if (lastTime != null && !lastTime.equals("")) {
				hisOrderMsg = NewJsonHelper.instance().historyOrder(activity,
						lastTime, endTime);
				if (hisOrderMsg == null) {
					hisOrderMsg = NewJsonHelper.instance().historyOrder(
							activity, lastTime, endTime);
				}
			}
			if (hisOrderMsg != null) {
				if (hisOrderMsg.rtn_code != null
						&& hisOrderMsg.rtn_code.equals("0000")) {
					order.order_date = "瓜瓜瓜";
					order = getOrderInfo(order, hisOrderMsg);
				} else
					order = null;
			} else
				order = null;

		} catch (Exception e) {
			order = null;
		}
		return order;
	}

	/**
	 * Picks the entry with the greatest co_num by String.compareTo, which is lexicographic, e.g.
	 * "9" beats "10". It fetches that order's details, retrying once, and on "0000" stores the
	 * line count and saves the period order. An empty list throws past the JsonParseException
	 * catch to orderList, which returns null.
	 */
	private HisOrder getOrderInfo(HisOrder order, HisOrderMsg hisOrderMsg) {
		try {
			int index = 0;
			String coNum = hisOrderMsg.list_hiss.get(index).co_num;
			order = hisOrderMsg.list_hiss.get(index);
			if (hisOrderMsg.list_hiss.size() > 1) {
				int i = 1;
				for (i = 1; i < hisOrderMsg.list_hiss.size(); i++) {
					if ((coNum.compareTo(hisOrderMsg.list_hiss.get(i).co_num)) < 0) {
						coNum = hisOrderMsg.list_hiss.get(i).co_num;
						order = hisOrderMsg.list_hiss.get(i);
					}
				}
			}
			OrderDetailMsg orderDetailMsg = NewJsonHelper.instance()
					.historyOrderDetail(activity, coNum);
			if (orderDetailMsg == null) {
				orderDetailMsg = NewJsonHelper.instance().historyOrderDetail(
						activity, coNum);
			}
			if (orderDetailMsg != null
					&& orderDetailMsg.rtn_code.equals("0000")) {
				order.order_cgt_count = "" + orderDetailMsg.order_cgts.size();
				// When the chosen entry carries the marker text in order_date, the first history
				// entry is used instead.
				if (order.order_date.equals("瓜瓜瓜")) {
					order = hisOrderMsg.list_hiss.get(0);
				}
				savePre(order, orderDetailMsg);

			}
		} catch (JsonParseException e) {

		}

		return order;
	}

	/**
	 * Fills the content passed to the pay screen from NewCigaretteNet's static compId and
	 * map_Supermarket, so it reflects whatever that class last stored there; the account is the
	 * one in the field.
	 */
	public CigaretteContent HadCode() { // 获取商超信息
		CigaretteContent cc = new CigaretteContent();
		cc.xingshangmengID = etAccount.getText().toString();
		cc.type = NewCigaretteNet.map_Supermarket.get("order_cgt_count");
		cc.companyID = NewCigaretteNet.compId;
		cc.state = NewCigaretteNet.map_Supermarket.get("pmt_status");
		cc.what = NewCigaretteNet.map_Supermarket.get("has_order");
		Log.v("tag", cc.state + "=01==HadCode()--" + cc.what);
		cc.howmanyyes = NewCigaretteNet.map_Supermarket.get("vfy_qty_sum");
		cc.howmanyneed = NewCigaretteNet.map_Supermarket.get("req_qty_sum");
		cc.howmanyorder = NewCigaretteNet.map_Supermarket.get("ord_qty_sum");
		cc.howmach = NewCigaretteNet.map_Supermarket.get("ord_amt_sum");
		cc.orderNum = NewCigaretteNet.map_Supermarket.get("co_num");
		return cc;
	}

	/**
	 * Copies the chosen history order and one line per detail entry (code, name, ordered and
	 * requested quantity). Only the line list goes to the database. The order itself is recorded
	 * through PreManager as has-order, co_num and order date.
	 */
	private void savePre(HisOrder hisOrder, OrderDetailMsg orderDetailMsg) {
		Periodorder periodorder = new Periodorder();
		periodorder.list_Periodorder = new ArrayList<PeriodorderCgtInfo>();
		periodorder.co_num = hisOrder.co_num;
		periodorder.crt_date = hisOrder.crt_date;
		periodorder.crt_time = hisOrder.crt_time;
		periodorder.order_date = hisOrder.order_date;
		periodorder.pmt_status = hisOrder.pmt_status;
		periodorder.req_qty_sum = hisOrder.req_qty_sum;
		periodorder.ord_qty_sum = hisOrder.ord_qty_sum;
		periodorder.vfy_qty_sum = hisOrder.vfy_qty_sum;
		periodorder.ord_amt_sum = hisOrder.ord_amt_sum;
		periodorder.order_cgt_count = hisOrder.order_cgt_count;
		periodorder.status = hisOrder.status;
		periodorder.note = hisOrder.note;
		int all_count = orderDetailMsg.order_cgts.size();
		for (int i = 0; i < all_count; i++) {
			OrderInfo orderInfo = orderDetailMsg.order_cgts.get(i);
			PeriodorderCgtInfo periodorderCgtInfo = new PeriodorderCgtInfo();
			periodorderCgtInfo.order_cgt_code = orderInfo.order_cgt_code;
			periodorderCgtInfo.order_cgt_name = orderInfo.order_cgt_name;
			periodorderCgtInfo.order_ord_qty = orderInfo.order_ord_qty;
			periodorderCgtInfo.order_req_qty = orderInfo.order_req_qty;
			periodorder.list_Periodorder.add(periodorderCgtInfo);
		}
		DBAdapter.getInstance(activity).savePeriodorderCgtInfo(activity,
				periodorder.list_Periodorder);
		PreManager.instance().saveHasOrder(activity, true);
		PreManager.instance().saveCoNum(activity, hisOrder.co_num);
		Log.v("tag", "==历史saveOrderDate===：" + hisOrder.order_date + ",订单号:"
				+ hisOrder.co_num);
		PreManager.instance().saveOrderDate(activity, hisOrder.order_date);

	}
}
