/*
 * Result message that adds the Customer_notification list of CgtMs items, null until assigned.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

/**
 * 促销通知，消息列表成员 对应数据库消息类型
 *
 */
public class CustomerNotificationMsgList  extends ResultMsg implements Serializable
{
	public List<CgtMs> Customer_notification;
}
