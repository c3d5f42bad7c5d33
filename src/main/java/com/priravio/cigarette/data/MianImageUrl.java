/*
 * Serializable reply for one image address, with a status code and a category value; it does not
 * extend ResultMsg.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class MianImageUrl  implements Serializable
{

	private static final long	serialVersionUID	= 1L;
	/**
	 * 0:获取成功；2:获取失败
	 */
	public String code;
	/**
	 * 图片站点
	 */
	public String msg;
	/**
	 * 轮播图图片地址
	 */
	public String content;
	/**
	 * 图片地址分类 1:轮播图；2:底部图
	 */
	public String category;
}
