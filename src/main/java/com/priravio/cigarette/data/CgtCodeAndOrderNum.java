/*
 * Serializable pair of a product code and an order number, both strings.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class CgtCodeAndOrderNum implements Serializable
{
	/**
	 * 品规代码
	 */
	public String tabCode;
	
	/**
	 * 成品烟订单号
	 */
	public String ordNum;
	

}
