package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

/**
 * 卷烟消息组
 *
 */
public class New_order_list_Group implements Serializable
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
	 * 消息列表
	 */
	public List<PeriodorderCgtInfo> periodorderCgtInfo;
	/**
	 * 产品信息
	 */
	public List<ShopCartCgtListMsg> shopCartCgtListMsg;
	/**
	 * 针对一组Group的构造函数
	 * @param id					ID
	 * @param groupName				组名
	 * @param periodorderCgtInfo	订单品规列表
	 * @param shopCartCgtListMsg	购物车品规列表
	 */
	public New_order_list_Group(String id,
			String groupName,
			List<PeriodorderCgtInfo> periodorderCgtInfo,
			List<ShopCartCgtListMsg> shopCartCgtListMsg)
	{
		super();
		// Lists are kept by reference, not copied; null arguments are stored as null.
		this.groupName = groupName;
		this.id = id;
		this.shopCartCgtListMsg = shopCartCgtListMsg;
		this.periodorderCgtInfo = periodorderCgtInfo;
	}
	
}
