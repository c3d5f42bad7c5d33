/*
 * Mutable holder of four strings. ExampleHandler sets code, msg and trans_time on XSM and is_syn
 * later on DATASET, so is_syn stays null when no DATASET element follows.
 */
package com.priravio.cigarette.data;

/**
 * Answer of the requestForPhone call, filled by ExampleHandler from the XSM and DATASET
 * attributes.
 */
public class phoneOrder_Lock {

	private String code;
	private String msg;
	private String trans_time;
	private String is_syn;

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

	public String getIs_syn() {
		return is_syn;
	}

	public void setIs_syn(String is_syn) {
		this.is_syn = is_syn;
	}
}
