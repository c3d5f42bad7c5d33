package com.priravio.cigarette.data;

import java.io.Serializable;

/**
 * 互动信息
 *
 */
public class RecomTabListInfo implements Serializable
{
	/**
	 * 推荐条码
	 */
	public String itemCode; 
	/**
	 * 推荐库存
	 */
	public String recomNum; 
	/**
	 * 推荐说明
	 */
	public String content;
}
