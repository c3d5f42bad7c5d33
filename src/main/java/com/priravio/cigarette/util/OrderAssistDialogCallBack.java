/*
 * Callback that shows an assist dialog for the given OrderHelp data.
 */
package com.priravio.cigarette.util;

import com.priravio.cigarette.data.OrderHelp;

public interface OrderAssistDialogCallBack {

	public void showAssistDialog(OrderHelp helpInfo);
}
