package com.priravio.cigarette.data;

import java.util.List;

/**
 * 单点登录
 *
 */
public class LoginMsg extends ResultMsg 
{
	
	private static final long	serialVersionUID	= -5624511078785731326L;
	public String serviceUrl;
	public String updateUrl;
	public String userId;
	/**
	 * 服务器时间 
	 * （服务器时间 格式  yyyy-MM-dd HH:mm:ss）
	 */
	public String sysDate;
	
	/**
	 * 1.升级 0.不升级
	 */
	public  String isupdata;
	
	/**
	 * 轮播图片路径
	 */
	public  List<String> imageURLlist;
	/**
	 * 登录令牌
	 */
	public String tokenname;
	/**
	 * Paired with tokenname; both are null until assigned.
	 */
	public String tokenvalue;
	/**
	 * 更新链接
	 */
	public String undataurl;
}
