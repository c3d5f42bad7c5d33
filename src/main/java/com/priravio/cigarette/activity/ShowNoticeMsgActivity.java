/*
 * Shows one notice held in SaveData.noticeDetail. onCreate fills the title, validity and sender
 * lines, then renders the notice HTML in a WebView with JavaScript off and network images blocked.
 * Two buttons step the WebView text size through fontLevel. A third button asks for the screen
 * orientation opposite to the one in the saved Configuration, and onConfigurationChanged updates
 * that button's label. The back key finishes the screen.
 */
package com.priravio.cigarette.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.MainActivity;
import com.priravio.cigarette.R;
import com.priravio.cigarette.data.SaveData;

public class ShowNoticeMsgActivity extends Activity implements
		OnClickListener {

	private WebView webView;// 显示公告内容

	private Activity activity;
	
	private TextView notice_title;// 公告标题
	
	private TextView notice_title_time;// 公告时间

	private TextView notice_sendUser; // 发布人
	
	private Button sceen_change;// 横竖屏
	
	private Button amplification;// 放大
	
	private Button narrow;// 缩小

	private Configuration config;

	/**
	 * Text size step from 1 to 5, as mapped in showChangeSize; the buttons keep it between 3 and
	 * 5, so only NORMAL, LARGER and LARGEST are ever reached.
	 */
	private int fontLevel = 3;// 表示当前字体级别
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView adds content, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_notie_layout);
		/*重置Home键标记*/
		MainActivity.isHomeKeyDown = false;
		activity = ShowNoticeMsgActivity.this;
		// Kept so that the orientation button and onConfigurationChanged can read the current
		// orientation later.
		config = getResources().getConfiguration();

		sceen_change = (Button) findViewById(R.id.sceen_change);
		
		amplification = (Button) findViewById(R.id.amplification);
		narrow = (Button) findViewById(R.id.narrow);
		
		amplification.setOnClickListener(this);
		narrow.setOnClickListener(this);
		
		sceen_change.setOnClickListener(this);
		
		notice_title = (TextView) findViewById(R.id.notice_title);
		notice_title.setFocusable(true);
		
		notice_title_time = (TextView) findViewById(R.id.notice_title_time);
		
		notice_sendUser = (TextView) findViewById(R.id.notice_sendUser);
		
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// Wide viewport plus overview mode open the page zoomed out to fit the screen width; the
		// zoom settings below then let the reader enlarge it.
		webView.getSettings().setUseWideViewPort(true);
		
		webView.getSettings().setUseWideViewPort(true);  
		webView.getSettings().setLoadWithOverviewMode(true); 
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(false);
		/*不加载网络图片*/
		webView.getSettings().setBlockNetworkImage(true);

		/*显示公告数据*/
		if (SaveData.noticeDetail != null) {
			notice_title.setText("公告标题：" + SaveData.noticeDetail.noticeTitle);
			notice_title_time.setText("有效期：" + SaveData.noticeDetail.effectTime+"至"+SaveData.noticeDetail.expireTime);
			notice_sendUser.setText("发布人："+SaveData.noticeDetail.sendUserName);
			/*实现本地加载html页面*/
			webView.loadDataWithBaseURL("about:blank", SaveData.noticeDetail.noticeContent, "text/html", "utf-8", null); 
		} else {
			// Without notice data the text views keep their layout text and the WebView stays
			// empty.
			Toast.makeText(activity, "暂无公告信息...", Toast.LENGTH_SHORT).show();
		}
		
		// Matches the starting level fontLevel = 3.
		webView.getSettings().setTextSize(TextSize.NORMAL);

	}

	/*判断屏幕旋转*/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Labels the button with the orientation a click would switch to: landscape offers
		// portrait and portrait offers landscape; any other orientation value leaves the label as
		// it is.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			sceen_change.setText("竖屏显示");
		}
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			sceen_change.setText("横屏显示");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/*横竖屏切换*/
		case R.id.sceen_change:
					// 竖屏
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Requests the opposite of the current orientation; when config reports neither
				// landscape nor portrait, neither branch runs and the click does nothing.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// 横屏
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		/*字体放大*/
		case R.id.amplification:
			// Example: from the start level 3, two clicks give 4 (LARGER) and then 5 (LARGEST); a
			// third click shows the maximum toast and leaves the size unchanged.
			if (fontLevel < 5) {
				fontLevel = fontLevel + 1;
				showChangeSize(fontLevel);
			} else {
				Toast.makeText(activity, "已是最大...", 1000).show();
			}
			break;

		case R.id.narrow:
			// Level 3 is the floor here, matching the NORMAL size set in onCreate, so shrinking
			// never goes below the starting size.
			if (fontLevel > 3) {
				fontLevel = fontLevel - 1;
				showChangeSize(fontLevel);
			} else {
				Toast.makeText(activity, "已是最小...", 1000).show();
			}
			break;
		default:
			break;
		}
		
	}
	
	/*点击返回键后关闭界面*/
	@Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
    	if (keyCode == KeyEvent.KEYCODE_BACK) {   
    		// finish() is requested, and the key event is still handed to the superclass so its
    		// default back handling also runs.
    		finish();
    	}
		return super.onKeyDown(keyCode, event);   
    }
	
	/**
	 * 调用字体大小的方法
	 * @param changeSzie
	 */
	private void showChangeSize(int changeSzie) {
		//changeSzie为字体的级别，SMALLEST=小号字，SMALLER=标准字，NORMAL=中等字,LARGER=大号字，LARGEST=超大号字
		if (changeSzie == 1) {
			// Each level picks one TextSize; a value outside 1 to 5 matches no branch and leaves
			// the size unchanged.
			webView.getSettings().setTextSize(TextSize.SMALLEST);
		}
		if (changeSzie == 2) {
			webView.getSettings().setTextSize(TextSize.SMALLER);
		}
		if (changeSzie == 3) {
			webView.getSettings().setTextSize(TextSize.NORMAL);
		}
		if (changeSzie == 4) {
			webView.getSettings().setTextSize(TextSize.LARGER);
		}
		if (changeSzie == 5) {
			webView.getSettings().setTextSize(TextSize.LARGEST);
		}
	}

}
