/*
 * Mutable holder of five strings filled through setters. code, msg and is_allow can be read back,
 * while trans_time and desc have setters only.
 */
package com.priravio.cigarette.data;

/**
 * Answer of the allowPhone call, filled by IsPayOrderHandler from the XSM and DATASET attributes.
 */
public class isPayOrders {

	private String code;
	private String msg;
	private String trans_time;
	private String is_allow;
	private String desc;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setTrans_time(String trans_time) {
		this.trans_time = trans_time;
	}

	/**
	 * null until setIs_allow is called; it holds whatever text was given.
	 */
	public String getIs_allow() {
		return is_allow;
	}

	public void setIs_allow(String is_allow) {
		this.is_allow = is_allow;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
