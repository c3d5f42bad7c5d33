package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * list starts empty rather than null, and isShow starts at "0", which hides the list.
 */
public class SalesMixStrategy  implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	
	/**
	 * 配货单编号
	 */
	public String msg;
	/**
	 * 1 返回信息有配货单 0为无
	 */
	public String rtn_code;
	
	/**
	 * 配货单明细
	 */
	public ArrayList<MatchingStrategy> list = new ArrayList<MatchingStrategy>();
	
	/**
	 *是否显示 展开 配货单
	 *（默认全部不显示）（1显示）(2 空闲状态 无数据)(3 忙碌状态 有数据) 
	 */
	public String isShow = "0";
	
	
}
