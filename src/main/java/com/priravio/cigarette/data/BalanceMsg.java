package com.priravio.cigarette.data;

import java.io.Serializable;

/**
 * 卷烟账户余额
 */
public class BalanceMsg extends ResultMsg implements Serializable
{
	/**
	 * 账户余额
	 */
	public String balance;
}
