/*
 * One saved favourite product. It holds prices, unit, maker, type and brand names, codes, cart
 * quantity, quota, ordering flags and a per-order quantity. Every value is a String, so numbers
 * and flags arrive unparsed and may be null.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class Favorite implements Serializable
{
	/**
	 * A fixed stream id keeps serialized favourites readable across compatible field changes.
	 */
	private static final long	serialVersionUID	= -4562080846414830757L;
	/**
	 * 卷烟价格
	 */
	public String				fav_price;
	/**
	 * 卷烟零售价
	 */
	public String				fav_rtl_price;
	/**
	 * 卷烟单位
	 */
	public String				fav_umid;
	/**
	 * 卷烟生产厂家
	 */
	public String				fav_mfr_name;
	/**
	 * 卷烟类型名称
	 */
	public String				fav_cgt_type_name;
	/**
	 * 卷烟品牌名称
	 */
	public String				fav_cgt_brd_name;
	
	/**
	 * 卷烟代码
	 */
	public String				fav_cgt_code;

	/**
	 * 卷烟简码
	 */
	public String				fav_cgt_short_code;

	/**
	 * 卷烟名称
	 */
	public String				fav_cgt_name;

	/**
	 * 购物车订购数量
	 */
	public String				shor_cart_order_num;

	/**
	 * 配额数量
	 */
	public String				fav_qty_lmt;

	
	/**
	 * 卷烟是否支持多订
	 */
	public String				fav_is_multi;

	/**
	 * 卷烟是否支持多订
	 */
	public String				fav_is_co_multi;

	/**
	 * 卷烟是否支持限订
	 */
	public String				fav_is_co_lmt;
	
	/**
	 * 卷烟单次订购数量
	 */
	public String				per_order_num;
}
