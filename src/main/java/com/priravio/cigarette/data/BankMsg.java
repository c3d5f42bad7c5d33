package com.priravio.cigarette.data;

import java.io.Serializable;

/**
 * card_type is a String, so codes 1, 2 and 3 compare as text, not as numbers.
 */
public class BankMsg implements Serializable
{
	/**
	 * 客户stdID
	 */
	public String cust_id;
	/**
	 * 卡类型 1借记卡 2 贷记卡 3准贷记卡
	 */
	public String card_type;
	
	/**
	 * 卡名称
	 */
	public String card_name;
	/**
	 * 卡号
	 */
	public String card_number;
	/**
	 * 银行名称
	 */
	public String bank_name;
	/**
	 * 证件号码
	 */
	public String bind_cert_number;
	/**
	 * 绑定名称
	 */
	public String bind_user_name;
	/**
	 * 绑定手机
	 */
	public String user_mobile;
}
