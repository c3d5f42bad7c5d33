package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐订单品规信息
 *
 */
public class RecommMsg extends ResultMsg implements Serializable
{
	/**
	 * 创建时间
	 */
	public String createDate;
	/**
	 * 有效期截至时间
	 */
	public String valitDate;
	/**
	 * 推荐品规列表
	 */
	public List<OrderHelp> OrderHelpList;
}
