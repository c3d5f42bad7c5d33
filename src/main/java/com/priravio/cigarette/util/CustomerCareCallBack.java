/*
 * Callback for showing a recommendation dialog for one item at a position.
 */
package com.priravio.cigarette.util;

import com.priravio.cigarette.data.CgtMs;

public interface CustomerCareCallBack {
  public void showRecommendDialog(CgtMs cgtMs,int position,int recommendType);
  
}
