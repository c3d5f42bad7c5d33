/*
 * Serializable sales rule pairing a slow-selling product code and quantity with a fast-selling
 * code and quantity, plus a tip text.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class SalePloy implements Serializable
{
	private static final long	serialVersionUID	= -3293289315934642875L;

	/**
	 * 滞销品规代码
	 */
	public String				unsale_cgt_code;
	/**
	 * 滞销品规数量
	 */
	public String				unsale_qty;
	/**
	 * 旺销品规代码
	 */
	public String				sale_cgt_code;
	/**
	 * 旺销品规数量
	 */
	public String				sale_qty;
	/**
	 * 关联策略提示语
	 */
	public String				rule_tip;
}
