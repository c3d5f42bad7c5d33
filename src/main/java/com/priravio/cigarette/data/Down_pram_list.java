/*
 * Reply holding a return code, a message and a list of Down_pram entries; it does not extend
 * ResultMsg.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Down_pram_list implements Serializable
{
	/**
	 * 返回码
	 */
	public String code;
	
	/**
	 * 返回信息
	 */
	public String msg;
	
	/**
	 * 下载参数列表
	 */
	public ArrayList<Down_pram> list;
}
