package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

/**
 * 中心平台品规参数信息
 *
 */
public class CgtParameterInfo extends ResultMsg implements Serializable
{
	
	/**
	 * 版本号
	 */
	public String version;
	/**
	 * 品规列表
	 */
	public List <CgtParameter> list_Cgt_Parameter;

}
