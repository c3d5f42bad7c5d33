/*
 * Result message pairing a product code with an order-number string.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class OrderHelp extends ResultMsg implements Serializable
{
	/**
	 * 品规代码
	 */
	public String cgt_code;
	/**
	 * 条码数据
	 */
	public String cgt_order_num;
	
}
