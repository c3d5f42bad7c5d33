/*
 * Callback to open order or delete dialogs and to handle add_favorite and get_cgtInfo requests for
 * an item.
 */
package com.priravio.cigarette.util;

import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.OrderInfo;

public interface IDialogCallBack {

	public void showOrderDialog(CigaretteInfo cgtInfo);
	public void deleteOrderDialog(OrderInfo cgtInfo);
	public void add_favorite(CigaretteInfo cgtInfo);
	public void get_cgtInfo(CigaretteInfo cgtInfo);
}
