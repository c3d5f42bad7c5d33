/*
 * Serializable pair of a message category code and its category text.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class CgtMsgListMsg implements Serializable
{
	/**
	 * 消息类别代码
	 */
	public String msgCategoryCode;
	/**
	 * 消息类别
	 */
	public String msgCategory;
	
	

}
