/*
 * Result message that adds the Order_information list of CgtMs items, null until assigned.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

/**
 * 产品信息，数据库消息类型
 *
 */
public class OrderInformationMsgList extends ResultMsg implements Serializable
{
	public List<CgtMs> Order_information;
}
