/*
 * Callback opening an order dialog for an item, or a delete dialog with a size.
 */
package com.priravio.cigarette.util;

import com.priravio.cigarette.data.CigaretteInfo;

public interface PerioderCallBack {

	public void showOrderDialog(CigaretteInfo cgtInfo);

	public void deleteOrderDialog(CigaretteInfo cgtInfo, int size);
}
