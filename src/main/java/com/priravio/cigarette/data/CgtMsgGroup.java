package com.priravio.cigarette.data;

import java.io.Serializable;

/**
 * 卷烟消息组
 *
 */
public class CgtMsgGroup  implements Serializable 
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
	public CustomerCareMsgList CustomerCare;
	/**
	 * 产品信息
	 */
	public OrderInformationMsgList OrderInformation;
	/**
	 * 工作动态
	 */
	public SourcesInformationMsgList SourcesInformation;
	/**
	 * 促销通知
	 */
	public CustomerNotificationMsgList CustomerNotification;
	/**
	 * 市场信息
	 */
	public CustomerNoticeMsgList CustomerNotice;
	/**
	 * 品牌培育
	 */
	public BrandCultivationMsgList BrandCultivation;
	/**
	 * 针对一组Group的构造函数
	 * @param id						ID
	 * @param groupName			组名
	 * @param CustomerCare			对应消息列表
	 * @param OrderInformation		对应消息列表
	 * @param SourcesInformation	对应消息列表
	 * @param CustomerNotification	对应消息列表
	 * @param CustomerNotice		对应消息列表
	 * @param BrandCultivation		对应消息列表
	 */
	public CgtMsgGroup(String id,
			String groupName,
			CustomerCareMsgList CustomerCare,
			OrderInformationMsgList OrderInformation,
			SourcesInformationMsgList SourcesInformation,
			CustomerNotificationMsgList CustomerNotification,
			CustomerNoticeMsgList CustomerNotice,
			BrandCultivationMsgList BrandCultivation)
	{
		// Calls Object's constructor, as the class extends nothing else.
		super();
		// Arguments are stored as given, with no null checks and no copies, so a caller that later
		// changes a passed list changes this group too.
		this.id = id;
		this.groupName = groupName;
		this.CustomerCare = CustomerCare;
		this.OrderInformation = OrderInformation;
		this.SourcesInformation = SourcesInformation;
		this.CustomerNotification = CustomerNotification;
		this.CustomerNotice = CustomerNotice;
		this.BrandCultivation = BrandCultivation;
	}
	
}
