/*
 * Result message that adds the customer_CareMsg list of CgtMs items, null until assigned.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

/**
 * 品规消息，消息列表成员 对应数据库消息类型
 *
 */
public class CustomerCareMsgList  extends ResultMsg implements Serializable 
{
	public List<CgtMs> customer_CareMsg;
}
