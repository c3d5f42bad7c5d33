/*
 * Result message with a history count string and a list of HisOrder entries.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

public class HisOrderMsg extends ResultMsg implements Serializable
{
	/**
	 * 历史订单长度
	 */
	public String			list_his_count;
	/**
	 * 历史订单列表
	 */
	public List<HisOrder>	list_hiss;

}
