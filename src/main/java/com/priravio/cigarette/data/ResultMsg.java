/*
 * Shared base for reply types. Subclasses inherit Serializable and the return code, message,
 * account, command type, strategy and hasNew strings.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class ResultMsg implements Serializable
{
	
	private static final long	serialVersionUID	= 1968809143666777751L;

	public String rtn_code;
	
	public String rtn_msg;
	/**
	 * 卷烟交易账号
	 */
	public String bank_acc;
	/**
	 * -1：服务平台需要更新；0：客户端需要更新；1：原请求继续执行
	 */
	public String cmd_type;
	/**
	 * 配货单号
	 */
	public String strategys;
	public String hasNew;
}
