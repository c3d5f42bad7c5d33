/*
 * Summary of one past order. It holds status, product count and ordered quantity, request,
 * verified and order quantity totals, amount total, payment status, creation date and time, and
 * order number. It also holds order_date, type and note. All values are strings and may be null.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class HisOrder implements Serializable
{
	private static final long	serialVersionUID	= 2360495693140927853L;
	/**
	 * 品规数量
	 */
	public String				order_cgt_count;
	/**
	 * 成品烟订单状态
	 */
	public String				status;
	/***
	 * 历史订购品规总数量
	 */
	public String				order_ord_qty;

	public String				order_date;
	public String				type;
	public String				note;
	/**
	 * 订单请求数量
	 */
	public String				req_qty_sum;
	/**
	 * 审核数量总和
	 */
	public String				vfy_qty_sum;
	/**
	 * 订单数量之和
	 */
	public String				ord_qty_sum;
	/**
	 * 订单金额之和
	 */
	public String				ord_amt_sum;
	/**
	 * 支付状态
	 */
	public String				pmt_status;
	/**
	 * 订单日期
	 */
	public String				crt_date;
	/**
	 * 订单时间
	 */
	public String				crt_time;
	/**
	 * 订单编号
	 */
	public String				co_num;
}
