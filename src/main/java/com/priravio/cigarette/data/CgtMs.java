/*
 * One message item with inherited result fields: id, title, category, content, author, creation
 * date and type, all strings.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class CgtMs extends ResultMsg implements Serializable
{
	public String	msgId;
	/**
	 * 标题
	 */
	public String	title;
	public String	category;
	/**
	 * 内容
	 */
	public String	content;
	/**
	 * 作者
	 */
	public String	author;
	/***
	 * 创建时间
	 */
	public String	crtDate;
	/**
	 * 消息类型
	 */
	public String	type;
}
