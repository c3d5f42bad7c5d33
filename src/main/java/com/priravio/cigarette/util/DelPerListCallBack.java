/*
 * Single-method callback asking the implementer to show its deletion dialog.
 */
package com.priravio.cigarette.util;

public interface DelPerListCallBack {

	public abstract void shoDelPerListDialog();

}
