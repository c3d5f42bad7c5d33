/*
 * Result message for a server handshake, holding update and log links, a forced-update link,
 * server time, session and image-display settings.
 */
package com.priravio.cigarette.data;

import java.util.Date;

public class LandYLAllServer extends ResultMsg
{
	public String code;
	public String msg;
	/**
	 * 更新链接
	 */
	public String appurl;
	/**
	 * 日志url
	 */
	public String serviceurl;
	/**
	 * 强制更新
	 */
	public String forceurl;
	
	/**
	 * 服务端时间
	 */
	public Date servertime;
	
	/**
	 *  会话
	 */
	public String session;
	
	
	/**
	 * Starts as "0" when built with new; deserialization restores the stream value instead.
	 */
	public String isShowDraw = "0";
	/**
	 * 控制图片路径
	 */
	public String drawUrL = "";
	
	public String upturl;
}
