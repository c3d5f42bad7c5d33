/*
 * Opens a web page in a full-window WebView, built from a stored draw URL plus query parameters
 * read from PreManager. onCreate first finds the WebView, then configures it (JavaScript, zoom,
 * pop-up windows, a chrome client, a cleared cache), then loads the page. Each later step uses the
 * view found in the first, so this order must hold. When no URL is stored, only a toast is shown.
 */
package com.priravio.cigarette.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.priravio.cigarette.R;
import com.priravio.cigarette.util.PreManager;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class DrawActivity extends Activity{

	private WebView webView;
	private static final String add = "";
	private Context context;

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(aSavedInstanceState);

		setContentView(R.layout.draw_activity);
		// Kept for the PreManager reads and the toast in showWebView.
		context = this;
		initView();
		initWebView();
		showWebView();
	}



	private void initView() {

		webView = (WebView) findViewById(R.id.webView);
	}

	private void initWebView() {
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus();
		// Overrides the style set two lines above, so the outside-overlay style is the one kept.
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		// true also drops disk-cached files, so the page is fetched fresh each time this screen
		// opens.
		webView.clearCache(true);

		// Lets page scripts open new windows without a user gesture.
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new MyWebChomeClient());

	}

	private void showWebView(){
		// An empty stored URL stops here with the url_is_not_use message, and nothing is loaded.
		if("".equals(PreManager.instance().getDrawUrl(context))){
			Toast.makeText(context, getString(R.string.url_is_not_use),Toast.LENGTH_LONG).show();
		}else{
			String s = PreManager.instance().getBeginDateTime(context);
			String ss = PreManager.instance().getEndDateTime(context);
			// The stored date-times have "%" in place of the space; only the part before it is kept,
			// so orderCycle is "beginDate-endDate". A null begin or end value would throw here.
			String str = "?compId=" + PreManager.instance().getComId(context) + "&custId=" + PreManager.instance().getAccount(context) + "&cellPhone=" + PreManager.instance().getMobile(context) + "&orderCycle=" + s.split("%")[0] + "-" + ss.split("%")[0] + "&orderNum=" + PreManager.instance().getCoNum(context);
			// The printed and loaded address is the draw URL followed by str, for example
			// drawUrl?compId=C&custId=A&cellPhone=M&orderCycle=B-E&orderNum=N.
			System.out.println("抽奖------->"+PreManager.instance().getDrawUrl(context) + str);
			webView.loadUrl(PreManager.instance().getDrawUrl(context) + str);
		}
	}

	// Returning super's result keeps the WebView's default alert handling; setting a chrome client
	// at all is what lets JavaScript alerts appear.
	class MyWebChomeClient extends WebChromeClient{

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result){

			return super.onJsAlert(view, url, message, result);
		}
	}


}
