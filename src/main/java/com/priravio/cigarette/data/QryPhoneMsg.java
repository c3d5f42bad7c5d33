/*
 * Reply to a phone-number query: account id, result code and message, and a nested QryPhone with
 * its own response code and message.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class QryPhoneMsg implements Serializable
{

	private static final long	serialVersionUID	= 1L;
	/**
	 * 账户id
	 */
	public String				bill_acct_id;
	/**
	 * 	状态码
	 */
	public String				result_code;
	/**
	 * 状态信息
	 */
	public String				result_msg;
	/**
	 * 号码查询结果
	 */
	public QryPhone				data;
}
