package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 互动信息组
 *
 */
public class InteractiveGroup  implements Serializable 
{
	/**
	 * ID
	 */
	public String id;
	/**
	 * 消息组名称
	 */
	public String groupName;
	/**
	 * 互动信息
	 */
	public RecomTab recomList;
	/**
	 * 推荐订单品规信息
	 */
	public RecommMsg orderList;
	/**
	 * 销售策略
	 */
	public List<String> list_sale_ploys = new ArrayList<String>();
	/**
	 * 针对一组Group的构造函数
	 * @param id				ID
	 * @param groupName			组名
	 * @param recomList			互动信息
	 * @param orderList			推荐订单品规信息
	 * @param list_sale_ploys	销售策略
	 */
	public InteractiveGroup(String id,
			String groupName,
			RecomTab recomList,
			RecommMsg orderList,
			List<String> list_sale_ploys)
	{
		super();
		this.groupName = groupName;
		this.id = id;
		this.recomList = recomList;
		this.orderList = orderList;
		// Replaces the default empty list with the argument, so passing null leaves
		// list_sale_ploys null.
		this.list_sale_ploys = list_sale_ploys;
	}
}
