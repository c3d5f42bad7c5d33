/*
 * Cart reply with a count string and the list of cart products.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

public class ShopCartMsg extends ResultMsg implements Serializable
{
	/**
	 * 购物车品规数量
	 */
	public String	list_his_count;
	/**
	 * Redeclares the inherited rtn_code and rtn_msg, so a ResultMsg reference reads the separate
	 * superclass fields.
	 */
	public String	rtn_code;
	public String	rtn_msg;
	/**
	 * 购物车中的品牌列表
	 */
	public List<ShopCartCgtListMsg>		ShopCartCgt_list;
}
