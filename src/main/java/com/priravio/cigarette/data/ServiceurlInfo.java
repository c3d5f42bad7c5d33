/*
 * Result message for one service endpoint: code, id, name, type, service and forced-upgrade
 * addresses, and the server time as a Date.
 */
package com.priravio.cigarette.data;

import java.util.Date;

public class ServiceurlInfo extends ResultMsg
{
	public String code;
	/**
	 * 服务对象id
	 */
	public String id;
	/**
	 * 服务对象名称
	 */
	public String name;
	/**
	 * 类型 DOWNLOAD：下载即更新；COMMAND：命令
	 */
	public String type;
	/**
	 * 服务对象地址
	 */
	public String serviceurl;
	/**
	 * 强制升级地址
	 */
	public String forceurl;
	/**
	 * 服务器时间
	 */
	public Date servertime;
}
