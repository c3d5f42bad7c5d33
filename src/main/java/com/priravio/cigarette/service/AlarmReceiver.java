/*
 * Starts GetTobaccoMessengerService whenever any broadcast reaches this receiver; the intent's
 * action and extras are never read here.
 */
package com.priravio.cigarette.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到 arui.alarm.action 广播后启动新消息服务
 * @class: AlarmReceiver
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, GetTobaccoMessengerService.class));
	}
}
