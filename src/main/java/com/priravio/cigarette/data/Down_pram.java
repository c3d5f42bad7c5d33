/*
 * Serializable entry for one downloadable client: download url, icon, text, name and entry point,
 * all strings.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class Down_pram implements Serializable
{
	/**
	 * 下载路径
	 */
	public String url;
	/**
	 * 图标地址
	 */
	public String icon;
	/**
	 * 说明文字
	 */
	public String description;
	/**
	 * 第三方客户端名字
	 */
	public String name;
	/**
	 * 第三方客户端入口
	 */
	public String entrance;
}
