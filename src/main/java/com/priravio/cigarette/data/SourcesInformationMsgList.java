/*
 * Result message that adds the Sources_information list of CgtMs items, null until assigned.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

/**
 * 工作动态，消息列表成员 对应数据库消息类型
 *
 */
public class SourcesInformationMsgList  extends ResultMsg implements Serializable
{
	public List<CgtMs> Sources_information;
}
