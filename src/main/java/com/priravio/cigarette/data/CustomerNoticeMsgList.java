/*
 * Result message that adds the Customer_notice list of CgtMs items, null until assigned.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

/**
 * 市场信息，数据库消息类型
 *
 */
public class CustomerNoticeMsgList  extends ResultMsg implements Serializable 
{
	public List<CgtMs> Customer_notice;
}
