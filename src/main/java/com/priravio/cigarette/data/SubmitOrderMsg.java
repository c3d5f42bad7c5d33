/*
 * Carries the result of an order submission: the fields inherited from ResultMsg, order header
 * values such as number, status, dates and summed quantities, all as Strings, and two lists,
 * order_cgts and cgt_changes, whose element types are declared elsewhere.
 */
package com.priravio.cigarette.data;

import java.util.List;

public class SubmitOrderMsg extends ResultMsg
{
    private static final long serialVersionUID = 8163110045598633746L;
    
    public String note;
	
	/*订货单号*/
	public String co_num;
	
	/*状态*/
	public String status; 
	
	/*付款状态(系统错误、成功、失败、处理中)*/
	public String pmt_status;	
	
	/*订货日期*/
	public String order_date;
	
	public String crt_time;
	
	/*所选卷烟品种数量*/
	public String order_cgt_count;
	
	public String cgt_change_count;
	
	public String co_num_1; 
	
	public String crt_date;
	
	public String ord_qty_sum;
	
	public String req_qty_sum; 
	
	public String vfy_qty_sum; 
	
	public String order_change_amt_sum; 
	
	public String ord_change_qty_sum;
	
	public List<OrderInfo> order_cgts;
	
	public List<CgtChange> cgt_changes;
}
