/*
 * Product line of a period order, with the same fields as OrderInfo except order_cgt_type_name.
 * Unlike OrderInfo it extends ResultMsg, so each line also carries result status fields.
 */
package com.priravio.cigarette.data;

public class PeriodorderCgtInfo  extends ResultMsg
{
	public String				order_brd_type_name;
	public String				order_mfr_name;
	public String				order_cgt_name;
	public String				cgtcart_promote;
	public String				order_ord_amt;
	public String				order_req_qty;
	public String				order_ord_qty;
	public String				order_price;
	public String				order_qty_lmt;
	public String				order_cgt_code;
	public String				order_cgt_short_code;
	public String				order_is_multi;
	public String				order_rtl_price;
	public String				order_is_co_multi;
	public String				order_is_co_lmt;
	public String				order_um_sale_name;
}
