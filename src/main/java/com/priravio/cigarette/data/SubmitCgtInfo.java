/*
 * Holds one cigarette line of a submitted order, with every price and quantity kept as a String,
 * so any arithmetic, such as the order amount noted below, needs the text parsed first.
 */
package com.priravio.cigarette.data;

public class SubmitCgtInfo 
{
	public String cgt_short_code;
	public String retail_price;
	public String cgt_carton_code;
	public String cgt_name;
	public String unit_sale_name;
	
	/* 数量控制依据 */
	public String qty_control;
	
	/* 提交订货量 */
	public String qty_order;
	
	/* 配送订货量 */
	public String qty_demand;	
	
	/* 确认配送量 */
	public String qty_confirm; 
	
	
	public String trade_price;
	
	/* 订货额 = 提交订货量 * 价格(trade_price)*/
	public String amt_order;

}
