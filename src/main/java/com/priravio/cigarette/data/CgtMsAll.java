/*
 * Result message holding a list of CgtMs items, null until assigned.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

/**
 * 卷烟全部消息列表
 *
 */
public class CgtMsAll extends ResultMsg implements Serializable
{

	public List<CgtMs> cgtAllList;
	
}
