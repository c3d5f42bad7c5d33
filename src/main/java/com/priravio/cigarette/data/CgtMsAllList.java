/*
 * Result message holding a list of category entries, not the message items themselves.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

/**
 * 卷烟消息分类列表
 *
 */
public class CgtMsAllList  extends ResultMsg implements Serializable
{

	public List<CgtMsgListMsg> cgtAllList;
	
}
