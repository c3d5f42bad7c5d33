/*
 * Serializable pair of response code and message strings, each with a setter; only resp_code has a
 * getter.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

/**
 * The data part of a payment-status answer.
 */
public class UPOPResp implements Serializable {

	private static final long serialVersionUID = 1L;
	private String resp_code;
	private String resp_msg;

	public String getResp_code() {
		return resp_code;
	}

	public void setResp_code(String resp_code) {
		this.resp_code = resp_code;
	}

	public void setResp_msg(String resp_msg) {
		this.resp_msg = resp_msg;
	}
}
