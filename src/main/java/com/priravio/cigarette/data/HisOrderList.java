/*
 * Compact serializable view of a past order: number, creation date, quantity sum and amount sum.
 * In code it is built only through its four-argument constructor.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class HisOrderList implements Serializable
{
	private static final long serialVersionUID = 1741295557784413300L;
	/**
	 * 订单号
	 */
	public String orderNum;
	/**
	 * 下单时间
	 */
	public String createDate;
	/**
	 * 订单总数
	 */
	public String ordSum;
	/**
	 * 订单总金额
	 */
	public String amtSum;
	
	/**
	 * Assigns each argument to the matching field without checks, so nulls are kept as given.
	 */
	public HisOrderList(String orderNum,String createDate,String ordSum,String amtSum)
	{
		this.orderNum = orderNum;
		this.createDate = createDate;
		this.ordSum = ordSum;
		this.amtSum = amtSum;
	}
}
