package com.priravio.cigarette.data;

import java.io.Serializable;

/**
 * 品规描述
 *
 */
public class DescriptionCgtMsg implements Serializable
{
	/**
	 * 返回码
	 */
	public String rtn_code;
	/**
	 * 返回信息
	 */
	public String rtn_msg;
	/**
	 * 品规描述
	 */
	public String desc;
}
