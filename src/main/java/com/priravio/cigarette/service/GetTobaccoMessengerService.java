/*
 * Asks the server through JsonHelper whether new messages exist. If they do, it posts a prepared
 * notification, saves a has-new flag and calls AutoSpeeker.playHasNewMsg. onCreate builds the
 * notification once, and onStartCommand either checks at once on a boot start or schedules
 * repeating checks unless notifications are turned off. Checks are skipped while
 * getProgramIsFunction returns true, and the Timer is replaced on every start.
 */
package com.priravio.cigarette.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.ResultMsg;
import com.priravio.cigarette.net.JsonHelper;
import com.priravio.cigarette.util.AutoSpeeker;
import com.priravio.cigarette.util.Constant;
import com.priravio.cigarette.util.PreManager;

import java.util.Timer;
import java.util.TimerTask;

public class GetTobaccoMessengerService extends Service {
	private Service service;
	private NotificationManager notificationManager;
	private Notification notify;
	static final int NOTIFICATION_ID = 0x1123;
	private Timer timer;
	
	
	/**
	 * Retries the query once if the first result is null; an exception in the first call skips the
	 * retry. Only rtn_code "0000" together with hasNew "1" triggers the alert, and any other
	 * value, including null, does nothing.
	 */
	private void getToMsg(){
		ResultMsg resultMsg = null;
		try {
			resultMsg = JsonHelper.getHasNewMsg(service,PreManager.instance().getAccount(service),
					PreManager.instance().getMobile(service));
			if (resultMsg == null) {
				resultMsg = JsonHelper.getHasNewMsg(service,PreManager.instance().getAccount(service),
						PreManager.instance().getMobile(service));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (resultMsg != null && resultMsg.rtn_code != null && "0000".equals(resultMsg.rtn_code)) {
			if(resultMsg.hasNew != null && "1".equals(resultMsg.hasNew)){//有新消息
				// The notify, save and play steps run on a new thread, separate from the Timer
				// thread or the caller's thread.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
					 	notificationManager.notify(NOTIFICATION_ID, notify);
					 	PreManager.instance().saveHasNewMsg(service, true);	
						AutoSpeeker autoSpeeker = new AutoSpeeker(service);
						autoSpeeker.playHasNewMsg();
					}
				};
				Thread thread = new Thread(runnable);
				thread.start();
			}
		}
	}
	
	/**
	 * Must run before getToMsg, which uses notify and notificationManager; onCreate ensures that
	 * order. The tap launches SplashActivity in this package. The when timestamp is fixed at
	 * creation, so every later alert reuses it.
	 */
	private void initNotification() {
		Intent intent = new Intent();
		intent.setClassName("com.priravio.cigarette", "com.priravio.cigarette.SplashActivity");
		PendingIntent pi = PendingIntent.getActivity(service,0,intent,0);
		notify = new Notification();
		notify.icon = R.drawable.new_msg;
		notify.tickerText = "烟草信使中有新的消息";
		notify.when = System.currentTimeMillis();
		notify.defaults = Notification.DEFAULT_SOUND;
		notify.defaults = Notification.DEFAULT_ALL;
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		notify.setLatestEventInfo(service, "烟草信使中有新的消息", "点击启动手机新商盟订烟软件", pi);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		service = this;
		initNotification();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancelling on each restart keeps at most one repeating task active for this service.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {	
				boolean f = PreManager.instance().getProgramIsFunction(service);
				if (!f) {	
					getToMsg();
				}
			}
		};
		
		// On a boot start the check runs once, synchronously, and no repeating task is scheduled.
		boolean ff =  PreManager.instance().getBootStartService(service);//boot时候开机启动的服务标识
		if (ff) {
			boolean f = PreManager.instance().getProgramIsFunction(service);
			if (!f) {	
				getToMsg();
			}
		}else {
			boolean flag=PreManager.instance().getDoNotify(service);
			if(!flag){
				// The first check runs after Constant.TIME milliseconds and then repeats every
				// Constant.TIME milliseconds.
				timer.schedule(task, Constant.TIME, Constant.TIME);
			}else{
				// With notifications disabled, the fresh timer is cancelled before it is ever
				// used.
				timer.cancel();
			}
		}

		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
