package com.priravio.cigarette;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.FileUtils;
import com.priravio.cigarette.util.PreManager;

import java.util.ArrayList;

public class SplashActivity extends Activity {

	private Activity activity;
	private int installRecommendcount = 0;
	private int installcount = 0;
	private AsyncTask<Void, Void, Boolean> checkNetTask;
	private ArrayList<String> list = new ArrayList<String>();
	private ArrayList<String> bindList = new ArrayList<String>();
	private TextView tvHint;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 256) {
				if (installRecommendcount < list.size()) {
					checkPramHasInstallAndIsExist(list.get(installRecommendcount), installRecommendcount);
				} else {
					if (list.size() > 0) {
						String recommendPramInfo = "";
						if (list.size() == 1) {
							recommendPramInfo += list.get(0);
						} else {
							for (int i = 0; i < list.size(); i++) {
								if (i < list.size() - 1) {
									recommendPramInfo += list.get(i) + ";";
								} else {
									recommendPramInfo += list.get(i);
								}
							}
						}
						PreManager.instance().saveRecommendPramNameAndPageName(activity, recommendPramInfo);
					} else {
						PreManager.instance().saveRecommendPramNameAndPageName(activity, "");
					}

					checkBindList();
				}
			}

			if (msg.what == 272) {
				if (installcount < bindList.size()) {
					checkBindPramInstall(bindList.get(installcount), installcount);
				} else {
					if (bindList.size() > 0) {
						String bindUrls = "";
						if (bindList.size() == 1) {
							bindUrls = bindList.get(0);
						} else {
							for (int i = 0; i < bindList.size(); i++) {
								if (i < bindList.size() - 1) {
									bindUrls = bindUrls + bindList.get(i) + ";";
								} else {
									bindUrls = bindUrls + bindList.get(i);
								}
							}
						}
						PreManager.instance().saveBindUrl(activity, bindUrls);
					} else {
						PreManager.instance().saveBindUrl(activity, "");
					}
					LoginActivity.invoke(activity, getIntent().getStringExtra("com.priravio.cigarette"));
					finish();
				}
			}
		};
	};

	private void checkBindList() {
		String bindUrl = PreManager.instance().getBindUrl(activity);
		if (!"".equals(bindUrl)) {
			String[] urls;
			if (bindUrl.indexOf(";") != -1) {
				urls = bindUrl.split(";");
			} else {
				urls = new String[] { bindUrl };
			}
			for (int i = 0; i < urls.length; i++) {
				bindList.add(urls[i]);
			}
			checkBindPramInstall(bindList.get(0), installcount);
		} else {
			LoginActivity.invoke(activity, getIntent().getStringExtra("com.priravio.cigarette"));
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		activity = this;
		tvHint = (TextView) findViewById(R.id.tvHint);
		checkNet();
	}

	private void checkNet() {
		checkNetTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				tvHint.setText("检查网络中");
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return CommonUtils.isNetWorkAvailable(activity);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					if (CommonUtils.isExistsSDCard()) {
						String recommendInfo = PreManager.instance().getRecommendPramNameAndPageName(activity);
						if (!"".equals(recommendInfo)) {
							String[] names;
							if (recommendInfo.indexOf(";") != -1) {
								names = recommendInfo.split(";");
							} else {
								names = new String[] { recommendInfo };
							}
							for (int i = 0; i < names.length; i++) {
								list.add(names[i]);
							}
							checkPramHasInstallAndIsExist(list.get(installRecommendcount), installRecommendcount);
						} else {
							Message message = new Message();
							message.what = 256;
							handler.sendMessage(message);
						}
					} else {
						LoginActivity.invoke(activity, getIntent().getStringExtra("com.priravio.cigarette"));
						finish();
					}
				} else {
					new AlertDialog.Builder(activity).setTitle("提示").setMessage("无网络连接,是否设置网络？")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
				}
				super.onPostExecute(result);
			}

		};
		checkNetTask.execute();
	}

	@Override
	protected void onRestart() {
		// Back from the installer, the check already under way goes on; only a check that never
		// reached the lists (back from the network settings) runs again.
		if (list.isEmpty() && bindList.isEmpty())
			checkNet();
		super.onRestart();
	}

	private void installDialog(final String name) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.dialog_sys_title);
		dialog.setMessage("新的应用" + name + "下载完成是否安装?");
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				installPram(name);
				dialog.dismiss();
				installcount++;
				android.os.Message message = new android.os.Message();
				message.what = 272;
				handler.sendMessage(message);
			}
		});
		dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				installcount++;
				android.os.Message message = new android.os.Message();
				message.what = 272;
				handler.sendMessage(message);
			}
		});
		dialog.show();
	}

	private void installRecommendPramDialog(final String name) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.dialog_sys_title);
		dialog.setMessage("您有新的应用" + name + "未安装,是否安装?");
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				installPram(name);
				dialog.dismiss();
				installRecommendcount++;
				android.os.Message message = new android.os.Message();
				message.what = 256;
				handler.sendMessage(message);
			}
		});
		dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				installRecommendcount++;
				android.os.Message message = new android.os.Message();
				message.what = 256;
				handler.sendMessage(message);
			}
		});
		dialog.show();
	}

	private void installPram(String name) {
		String path = Environment.getExternalStorageDirectory() + "/" + name;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivityForResult(intent, 0);
	}

	private void checkPramHasInstallAndIsExist(final String info, final int num) {
		final String[] parts = info.split(",");
		if (CommonUtils.isApkInstalled(activity, parts[0])) {
			if (CommonUtils.isFileExist(activity, parts[1])) {
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						FileUtils fileUtils = new FileUtils(activity);
						fileUtils.del(parts[1]);
						list.remove(num);
						android.os.Message message = new android.os.Message();
						message.what = 256;
						handler.sendMessage(message);
					}
				};
				Thread thread = new Thread(runnable);
				thread.start();
			} else {
				list.remove(num);
				android.os.Message message = new android.os.Message();
				message.what = 256;
				handler.sendMessage(message);
			}
		} else {
			if (CommonUtils.isFileExist(activity, parts[1])) {
				installRecommendPramDialog(parts[1]);
			} else {
				installRecommendcount++;
				android.os.Message message = new android.os.Message();
				message.what = 256;
				handler.sendMessage(message);
			}
		}
	}

	private void checkBindPramInstall(final String bindInfo, final int count) {
		final String[] parts = bindInfo.split(",");
		final String apk = parts[0].substring(parts[0].lastIndexOf("/") + 1, parts[0].length());
		if (CommonUtils.isApkInstalled(activity, parts[1])) {
			if (CommonUtils.isFileExist(activity, apk)) {
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						FileUtils fileUtils = new FileUtils(activity);
						fileUtils.del(apk);
						bindList.remove(count);
						android.os.Message message = new android.os.Message();
						message.what = 272;
						handler.sendMessage(message);
					}
				};
				Thread thread = new Thread(runnable);
				thread.start();
			} else {
				bindList.remove(count);
				android.os.Message message = new android.os.Message();
				message.what = 272;
				handler.sendMessage(message);
			}
		} else {
			if (CommonUtils.isFileExist(activity, apk)) {
				installDialog(apk);
			} else {
				bindList.remove(count);
				android.os.Message message = new android.os.Message();
				message.what = 272;
				handler.sendMessage(message);
			}
		}
	}

}
