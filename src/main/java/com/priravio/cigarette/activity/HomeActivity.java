/*
 * Shows a swipeable row of icon pages, or one line of text, built from the "iconUrl" extra, then
 * fetches the latest notice in two background steps and offers to open it. onCreate decides how to
 * split the extra, init builds one pager page and one indicator dot per entry, and the adapter
 * loads each page's image asynchronously when the pager asks for it. Meanwhile a progress dialog
 * stays up while a thread requests the notice list, and the handler either reports the outcome or
 * starts the detail request, then rewrites the detail as HTML and prompts the user.
 */
package com.priravio.cigarette.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.MainActivity;
import com.priravio.cigarette.R;
import com.priravio.cigarette.data.NoticeDetail;
import com.priravio.cigarette.data.NoticeToShow;
import com.priravio.cigarette.data.SaveData;
import com.priravio.cigarette.net.NewJsonHelper;
import com.priravio.cigarette.net.ResolveXML;
import com.priravio.cigarette.util.AsyncImageLoader;
import com.priravio.cigarette.util.PreManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class HomeActivity extends Activity{
	/**
	 * Holds this instance so anonymous callbacks and threads can pass it as a Context.
	 */
	private HomeActivity activity;
	/**
	 * Page views in pager order; the adapter's count and items come from this list, so init must
	 * fill it before the adapter is attached.
	 */
	private ArrayList<View> pageViews;
	private ViewGroup main;
	private ViewGroup group;
	private ViewPager viewPager;
	private int count = 0;
	private GuidePageAdapter guidePageAdapter;
	private ImageView imageView;
	private ImageView show_icon;
	/**
	 * One indicator dot per page, at the same index as its page in pageViews.
	 */
	private ImageView[] imageViews;
	private ProgressDialog pd;
	private String icon_url = "";
	private AsyncImageLoader asyncImageLoader = null;
	private PopupWindow popup;
	private LayoutInflater inflater;
	@Override
	public void onAttachedToWindow() {
		// Marking the window as a keyguard window is what lets KEYCODE_HOME reach onKeyDown below
		// on the Android versions that allow it (before 4.0); later ones throw for an added window.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}

	/* 屏蔽HOME键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home: sends the "home.key.down" broadcast and closes this screen, but the key is still
		// passed to super afterwards.
		if (KeyEvent.KEYCODE_HOME == keyCode) {
			Intent intent = new Intent();
			intent.setAction("home.key.down");
			sendBroadcast(intent);
			finish();
		}
		// Back only closes an open popup here; the key still reaches super, which handles back as
		// usual.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which init calls, or the no-title request is rejected.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		activity = this;
		// Flag in shared SaveData, set each time this screen is created.
		SaveData.has_get_cig_msg = true;
		asyncImageLoader = new AsyncImageLoader();
		inflater = getLayoutInflater();
		main = (ViewGroup) inflater.inflate(R.layout.new_main, null);

		group = (ViewGroup) main.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) main.findViewById(R.id.guidePages);
		pageViews = new ArrayList<View>();
		icon_url = getIntent().getStringExtra("iconUrl");
		if (icon_url != null && !"".equals(icon_url)) {
			// Only show-info "2" treats the extra as a comma list, e.g. "a,b" gives two pages; any
			// other value keeps "a,b" as one entry.
			if ("2".equals(PreManager.instance().getShowInfo(activity))) {
				if (icon_url.indexOf(",") != -1) {
					String[] res = icon_url.split(",");
					init(res);
				} else {
					String[] res = { icon_url };
					init(res);
				}
			} else {
				String[] res = { icon_url };
				init(res);
			}
		} else {

			// No extra gives a single page with the default drawable.
			init(null);
		}
		// The progress dialog stays up until the handler dismisses it on one of its result codes.
		this.pd = new ProgressDialog(activity);
		pd.setMessage("正在获取公告信息...");
		pd.show();
		this.getNoticeToShow();
	}

	private void init(String[] res) {
		guidePageAdapter = new GuidePageAdapter(res);
		if (res != null) {
			// Show-info "1" replaces the pager with a text layout showing the first entry as text,
			// so no pages or dots are built.
			if (!"1".equals(PreManager.instance().getShowInfo(activity))) {
				int resSize = res.length;
				imageViews = new ImageView[resSize];
				for (int i = 0; i < resSize; i++) {
					View view = getLayoutInflater().inflate(R.layout.item, null, false);
					show_icon = (ImageView) view.findViewById(R.id.show_icon);
					show_icon.setBackgroundResource(R.drawable.b);
					pageViews.add(view);
					imageView = new ImageView(this);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
					imageView.setPadding(15, 2, 15, 2);
					imageViews[i] = imageView;
					// Only the first dot starts highlighted, matching page 0 shown first.
					if (i == 0) {
						imageViews[i].setBackgroundResource(R.drawable.boll_show);
					} else {
						imageViews[i].setBackgroundResource(R.drawable.boll_no_show);
					}
					group.addView(imageViews[i]);
				}
				setContentView(main);
				viewPager.setAdapter(guidePageAdapter);
				viewPager.setOnPageChangeListener(new GuidePageChangeListener());
			} else {
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.main_show_text, null);
				setContentView(layout);
				TextView show_txet = (TextView) layout.findViewById(R.id.show_txet);
				show_txet.setText("       " + res[0]);

			}
		} else {
			// Fallback for no entries: one page, one highlighted dot, and a null string array in
			// the adapter.
			imageViews = new ImageView[1];
			View view = getLayoutInflater().inflate(R.layout.item, null, false);
			show_icon = (ImageView) view.findViewById(R.id.show_icon);
			show_icon.setBackgroundResource(R.drawable.b);
			pageViews.add(view);
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
			imageView.setPadding(15, 2, 15, 2);
			imageViews[0] = imageView;
			imageViews[0].setBackgroundResource(R.drawable.boll_show);
			group.addView(imageViews[0]);
			setContentView(main);
			viewPager.setAdapter(guidePageAdapter);
			viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		}
	}

	private Drawable downLoad(String iconUrl) {
		URL url = null;
		URLConnection con = null;
		InputStream is = null;
		try {
			url = new URL(iconUrl);
			con = url.openConnection();
			con.connect();
			is = con.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at one eighth of the width and height, so 1/64 of the pixels.
		options.inSampleSize = 8;
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		return new BitmapDrawable(bitmap);
	}

	/* 滑动加载页面 **/
	class GuidePageAdapter extends PagerAdapter {
		/**
		 * Image URLs by page index; null when there were no entries.
		 */
		private String[] str = null;

		public GuidePageAdapter(String[] res) {
			this.str = res;
		}

		@Override
		public int getCount() {
			// Page count follows pageViews, not str, so both must have the same length.
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			final View view = pageViews.get(arg1);
			try {
				final ImageView imageView = (ImageView) view.findViewById(R.id.show_icon);
				// Null array, null or empty entry all fall back to drawable b without loading.
				if (str == null || str[arg1] == null || str[arg1].equals("")) {
					imageView.setBackgroundResource(R.drawable.b);
				} else {
					String imageUrl = str[arg1];
					if (imageUrl != null && !imageUrl.equals("")) {
						// Tags the view with its URL before the asynchronous load starts.
						imageView.setTag(imageUrl);
						asyncImageLoader.loadDrawable(imageUrl,
								new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Drawable imageDrawable, String imageUrl) {
										// Looks the image view up again inside the callback; a
										// null drawable from the loader restores the default
										// drawable b.
										ImageView imageView = (ImageView) view.findViewById(R.id.show_icon);
										if (imageDrawable != null) {
											if (imageView != null) {
												imageView.setBackgroundDrawable(imageDrawable);
											}
										} else {
											if (imageView != null) {
												imageView.setBackgroundResource(R.drawable.b);
											}
										}
									}
								});
					}
				}
			} catch (Exception e) {
			}
			((ViewPager) arg0).addView(view);
			return view;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/* 指引页面更改事件监听器 **/
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < imageViews.length; i++) {

				// Marks the selected page's dot and turns off every other dot, e.g. selecting 1 of
				// 3 highlights dot 1 and clears dots 0 and 2.
				imageViews[arg0].setBackgroundResource(R.drawable.boll_show);

				if (arg0 != i) {

					imageViews[i].setBackgroundResource(R.drawable.boll_no_show);

				}

			}
		}
	}

	/*
	 * 显示新公告
	 */

	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 2457) {// 找到最新的公告
				NoticeToShow noticeToShow = ResolveXML.getNoticeList();
				// Without both comId and seq no detail request can be made; retCode "0000" means
				// the request worked but no notice exists.
				if (noticeToShow == null || noticeToShow.comId == null
						|| noticeToShow.seq == null) {
					if (pd != null && pd.isShowing() && !HomeActivity.this.isFinishing()) {
						pd.dismiss();
					}
					if(noticeToShow!=null&&noticeToShow.retCode!=null&&"0000".equals(noticeToShow.retCode)){
						Toast.makeText(activity, "获取公告信息成功，当前无公告信息...", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(activity, "获取公告信息失败...", Toast.LENGTH_SHORT).show();
					}
				} else {
					// The only path to the detail request; its result is handled under code 1911
					// below.
					getNoticeDetail(noticeToShow.comId, noticeToShow.seq);
					SaveData.noticeToShow = noticeToShow;
				}

			}
			if (msg.what == 2184) {// 获取最新公告信息失败
				if (pd != null && pd.isShowing() && !HomeActivity.this.isFinishing()) {
					pd.dismiss();
				}
				Toast.makeText(activity, "获取公告信息失败...", Toast.LENGTH_SHORT).show();
			}

			if (msg.what == 1911) {
				if (pd != null && pd.isShowing() && !HomeActivity.this.isFinishing()) {
					pd.dismiss();
				}
				NoticeDetail noticeDetail = ResolveXML.getDetail();
				String str = (noticeDetail != null && noticeDetail.noticeContent != null)
						? noticeDetail.noticeContent.toString() : null;
				if (noticeDetail == null || str == null) {
					Toast.makeText(activity, "获取失败", Toast.LENGTH_SHORT).show();
				} else {
					// Turns encoded sequences back into characters, e.g. "a%20%3Cb%3E" becomes "a
					// <b>"; note "%22" becomes a single quote.
					str = str.replaceAll("%26", "&");
					str = str.replaceAll("%2F", "/");
					str = str.replaceAll("%3C", "<");
					str = str.replaceAll("%20", " ");
					str = str.replaceAll("%22", "'");
					str = str.replaceAll("%3E", ">");
					str = str.replaceAll("xsm039", "'");
					// replaceAll takes a regular expression, so the dot in "0.5pt" matches any
					// character.
					str = str.replaceAll("black 0.5pt solid", "1px solid black");
					str = str.replaceAll("windowtext 0.5pt solid", "1px solid black");
					noticeDetail.noticeContent = str;
					StringBuffer buffer = new StringBuffer();
					// Wraps the content as a full HTML page, e.g. "a <b>" becomes
					// "<html><head></head><body>a <b></body></html>".
					buffer.append("<html><head></head><body>");
					buffer.append(str);
					buffer.append("</body></html>");
					noticeDetail.noticeContent = buffer.toString();
					SaveData.noticeDetail = noticeDetail;
					// No dialog over a screen that is closing: this tab's host, or this screen
					// when it runs alone.
					Activity shown = getParent() != null ? getParent() : HomeActivity.this;
					if (!shown.isFinishing())
						viceoSearchDialog();
				}
			}
		};
	};

	/**
	 * Asks whether to view the new notice now; "later" only closes the dialog, and the detail
	 * stays in SaveData.
	 */
	private void viceoSearchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("温馨提示");
		builder.setMessage("有新公告信息");
		builder.setPositiveButton("立即查看", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Clears this flag before opening the notice screen.
				MainActivity.isHomeKeyDown = false;
				Intent finishIntent = new Intent(HomeActivity.this, ShowNoticeMsgActivity.class);
				startActivity(finishIntent);
			}
		});
		builder.setNegativeButton("稍后查看", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/*
	 * 获取最新公告
	 */

	private void getNoticeToShow() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Runs the network call off the main thread so onCreate returns and the progress
				// dialog can stay up.
				NewJsonHelper.instance().getNoticeToShow(activity);
			}
		};

		Thread t = new Thread(r);
		t.start();
	}

	/*
	 * 获取最新公告具体信息
	 */
	private void getNoticeDetail(final String comId, final String seq) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// comId and seq come from the parsed notice list in the handler.
				NewJsonHelper.instance().getNoticeDetail(activity, comId, seq);
			}
		};

		Thread t = new Thread(r);
		t.start();
	}
}
