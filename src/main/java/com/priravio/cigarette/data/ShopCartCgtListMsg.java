/*
 * One product in the shopping cart: names, flags, prices, code, quantities, quota, unit and short
 * code, all strings. It declares no serialVersionUID, so the JVM computes one from the class
 * shape, and any field change alters it.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class ShopCartCgtListMsg  implements Serializable
{
	public String				cgtcart_brd_type_name;
	public String				cgtcart_mfr_name;
	public String				cgtcart_cgt_type_name;
	public String				cgtcart_cgt_name;
	/**
	 * 多订标记
	 */
	public String				cgtcart_is_multi;

	/**
	 * 多订标记
	 */
	public String				cgtcart_is_co_multi;

	/**
	 * 限订标记
	 */
	public String				cgtcart_promote;
	public String				cgtcart_price;
	public String				cgtcart_cgt_code;
	public String				cgtcart_rtlprice;
	public String				cgtcart_req_qty;
	public String				cgtcart_ord_qty;
	
	/**
	 * 是否限订
	 */
	public String				cgtcart_is_co_lmt;

	/**
	 * 配额数量
	 */
	public String				cgtcart_qty_lmt;
	
	/**
	 * 卷烟单位
	 */
	public String				cgtcart_umid;
	/**
	 * 助记符
	 */
	public String				cgtcart_short_code;
}
