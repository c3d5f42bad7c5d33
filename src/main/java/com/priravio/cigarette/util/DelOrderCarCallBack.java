/*
 * Callback pair for showing the assist dialog and submitting the order list.
 */
package com.priravio.cigarette.util;

public interface DelOrderCarCallBack {

	public void showAssistDialog();
	public void submitOrderList();
}
