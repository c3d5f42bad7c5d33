/*
 * Wraps a bank-binding reply: account id, result code and message, a data string, and a list of
 * BankMsg entries. It does not extend ResultMsg, so it has its own status fields.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.ArrayList;

public class BankMsgs implements Serializable
{
	/**
	 * 账户id
	 */
	public String bill_acct_id;
	/**
	 * 	状态码
	 */
	public String result_code;
	/**
	 * 状态信息
	 */
	public String result_msg;
	/**
	 * 绑定类型
	 */
	public String data;
	
	/**
	 * 绑定银行简要信息列表
	 */
	public ArrayList<BankMsg> list;
	
	
}
