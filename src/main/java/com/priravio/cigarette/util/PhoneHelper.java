/*
 * Lazily creates one shared wrapper around the telephony service, built from the first context
 * passed in. It reads the SIM serial number and the device identifier from that service.
 */
package com.priravio.cigarette.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneHelper {

	private TelephonyManager telManager;

	private PhoneHelper(Context context) {
		telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static PhoneHelper instance;

	public static PhoneHelper instance(Context ctx) {
		if (null == instance) {
			instance = new PhoneHelper(ctx);
		}
		return instance;
	}

	/**
	 * 获取SIM序列号
	 * 
	 * @return
	 */
	public String getICCID() {
		return telManager.getSimSerialNumber();
	}

	/**
	 * 手机唯一标识
	 * 
	 * @return
	 */
	public String getIMEI() {
		return telManager.getDeviceId();
	}

}
