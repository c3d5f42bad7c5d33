/*
 * Plain holder for an upgrade reply, with every field kept as a public string.
 */
package com.priravio.cigarette.data;

/**
 * 
 * 描述：升级
 *
 */
public class UpdateMsg {
	public String cmd_type;
	public String rtn_msg;
	public String isneedupdate;
	public String updatefileurl;
}
