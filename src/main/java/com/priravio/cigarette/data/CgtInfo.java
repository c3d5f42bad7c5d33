/*
 * Describes one cigarette product along with inherited result status. It holds identity codes and
 * names, packaging codes, maker, smoke measurements, wholesale and retail prices, and a
 * description. Every value, including prices and measurements, is a String, so callers parse
 * numbers themselves and must handle null.
 */
package com.priravio.cigarette.data;

public class CgtInfo extends ResultMsg
{

	/**
	 * Declared here as well, so this class keeps its own stream id, separate from the private one
	 * in ResultMsg.
	 */
	private static final long	serialVersionUID	= -6159446190788438019L;
	/**
	 * 卷烟代码
	 */
	public String cgt_code;

	/**
	 * 卷烟名称
	 */
	public String cgt_name;

	/**
	 * 卷烟简码
	 */
	public String short_name;
	/***
	 *卷烟品牌名称
	 */

	public String com_cgt_brand_name;

	/**
	 * 卷烟包装规格代码
	 */

	public String com_cgt_carton_code;
	/***
	 *卷烟卷烟类别名称
	 */
	public String com_cgt_type_name;
	/***
	 *卷烟生产厂家
	 */
	public String com_cgt_mfr_name;

	
	/***
	 *卷烟烟碱量
	 */
	public String com_cgt_gas_nicotine;

	/**
	 * 卷烟包装规格代码
	 */

	public String com_cgt_packet_code;
	/***
	 *卷烟一氧化碳量
	 */
	public String com_cgt_co_cont;
	/***
	 *卷烟颜色
	 */
	public String com_cgt_color;
	/***
	 *卷烟焦油量
	 */

	public String com_cgt_tar_val;
	/***
	 *卷烟滤嘴色标
	 */
	public String com_cgt_filter_color;
	/***
	 *卷烟批发价格
	 */
	public String com_cgt_price;
	/***
	 *卷烟零售价格
	 */
	public String com_cgt_rtl_price;
	/***
	 *卷烟包装种类
	 */
	public String com_cgt_pak_kind;
	/**
	 * 卷烟描述
	 */

	public String com_cgt_desc;
}
