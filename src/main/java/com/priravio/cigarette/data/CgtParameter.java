package com.priravio.cigarette.data;

import java.io.Serializable;

/**
 * 中心平台品规参数信息
 *
 */
public class CgtParameter implements Serializable
{
	/**
	 * 排序
	 */
	public String sort;
	
	/**
	 * 中心平台品规代码
	 */
	public String tabCode;
	
	/***
	 * 中心平台品规名称
	 */
	public String tabTCode;
	
	/**
	 * 品规名称或品牌名称助记符
	 */
	public String mnemonicCode;
	/**
	 * 品规或品牌名称拼音码
	 */
	public String spellCode;
	
	
	
	

}
