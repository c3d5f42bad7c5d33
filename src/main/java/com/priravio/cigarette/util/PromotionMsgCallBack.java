/*
 * Same single-method shape as OrderAssistDialogCallBack, showing an assist dialog for OrderHelp
 * data.
 */
package com.priravio.cigarette.util;

import com.priravio.cigarette.data.OrderHelp;

public interface PromotionMsgCallBack {

	public void showAssistDialog(OrderHelp helpInfo);
}
