/*
 * Callback opening order or delete dialogs by item position and list size.
 */
package com.priravio.cigarette.util;

public interface OrderDialogCallBack {
  public void showOrderDialog(int position,int itemSize);
  public void deleteOrderDialog(int position,int itemSize);
}
