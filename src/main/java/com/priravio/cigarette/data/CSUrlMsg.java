package com.priravio.cigarette.data;

import java.io.Serializable;

/**
 * 获取卷烟系统URL接口
 */
public class CSUrlMsg extends ResultMsg implements Serializable
{
	/**
	 * URL列表，各url使用”;”分隔
	 */
	public String urls;
	
	/**
	 * 返回值描述
	 */
	public String msg;
	/**
	 * 返回值
	 */
	public String code;
}
