package com.priravio.cigarette.data;

import java.io.Serializable;

/**
 * resp_code is text, so compare it to "000000" as a string; parsed as a number it would become 0.
 */
public class QryPhone implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * 返回码 “000000”表示成功 （大于1000为第三方支付平台 usdk 报错，查询错误码）
	 */
	public String				resp_code;

	/***
	 * 联通座机号码
	 */
	public String				resp_msg;
}
