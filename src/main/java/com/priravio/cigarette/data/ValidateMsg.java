/*
 * Login reply that adds one public string field to whatever ResultMsg carries.
 */
package com.priravio.cigarette.data;

/**
 * 
 * 描述：登录序列化类
 *
 */
public class ValidateMsg extends ResultMsg {

	private static final long serialVersionUID = -1661765928521562181L;

	public String bussserviceurl;
}
