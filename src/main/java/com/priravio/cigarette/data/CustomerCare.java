package com.priravio.cigarette.data;

import java.io.Serializable;

/**
 * 品规消息对象
 *
 */
public class CustomerCare implements Serializable
{
	/**
	 * 消息id
	 */
	public String	msgId;
	/**
	 * 标题
	 */
	public String	title;
	/**
	 * 发布时间
	 */
	public String	time;
	/**
	 * 内容
	 */
	public String	content;
	/**
	 * 发布者
	 */
	public String	author;
	/**
	 * 是否已读
	 */
	public String	has_read;
}
