/*
 * Callback showing a recommendation dialog for a tab-list entry at a position.
 */
package com.priravio.cigarette.util;

import com.priravio.cigarette.data.RecomTabListInfo;

public interface RecommendDialogCallBack {

	void showRecommendDialog(RecomTabListInfo cgtMs,int position);
}
