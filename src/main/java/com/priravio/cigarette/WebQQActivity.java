package com.priravio.cigarette;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebQQActivity extends Activity {
	WebView wv;
	ProgressDialog progDlg;

	Handler handler = new Handler();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen();
		setContentView(R.layout.activity_web_qq);

		wv = (WebView) findViewById(R.id.wv);

		WebSettings webSettings = wv.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		wv.addJavascriptInterface(new Object(){
			public void clickonAndroid(){
				handler.post(new Runnable(){
					@Override
					public void run() {
						wv.loadUrl("javascript:wave()");
						
					}
				});
			}
		}, "data");
		// Load Web QQ right away
		wv.loadUrl("https://web2.qq.com/webqq.html");

		// Setup the progress dialog
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (progDlg == null || !progDlg.isShowing()) {
					progDlg = new ProgressDialog(WebQQActivity.this);
					progDlg.setMessage("正在加载，请稍候。。。");
				}
				progDlg.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progDlg.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!wv.canGoBack()) {
				finish();
				return true;
			} else
				wv.goBack();

		}
		return false;
	}

	public void setFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	}
}
