/*
 * Period order as a result message. It holds order number, product count, status, quantity and
 * amount totals, payment status, creation date and time, note, order date and its
 * PeriodorderCgtInfo lines. The totals are strings, and nothing here recomputes them from the
 * list.
 */
package com.priravio.cigarette.data;

import java.util.List;

public class Periodorder extends ResultMsg
{
	/**
	 * 订单编号
	 */
	public String co_num;
	/**
	 * 品规数量
	 */
	public String order_cgt_count;
	/**
	 * 成品烟订单状态
	 */
	public String status;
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
	public String note;
	public String order_date;
	public List<PeriodorderCgtInfo> list_Periodorder;
}
