/*
 * Serializable holder of a product code and two order-number strings, all null until assigned.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class AddPerCgtToYingLi implements Serializable
{
	/**
	 * 品规代码
	 */
	public String tabCode;
	
	/**
	 * 进销存单号
	 */
	public String ordNum;
	
	/**
	 * 订单流水号
	 */
	public String reqNum;
}
