/*
 * Callback opening order or delete dialogs for an item along with a size.
 */
package com.priravio.cigarette.util;

import com.priravio.cigarette.data.CigaretteInfo;

public interface ShopCartCallBack {
	
	  public void showOrderDialog(CigaretteInfo cgtInfo,int size);
	  public void deleteOrderDialog(CigaretteInfo cgtInfo,int size);
	  
	  
}
