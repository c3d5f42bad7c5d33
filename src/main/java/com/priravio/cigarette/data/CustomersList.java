/*
 * Holds an Integer code, a message and a customers list, read through getters only; code is boxed,
 * so it is null when never set.
 */
package com.priravio.cigarette.data;

import java.util.List;

/**
 * The phone-list answer, filled by gson from the keys code, msg and customers.
 */
public class CustomersList {

	private Integer code;
	private String msg;
	private List<customers> customers;

	public Integer getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public List<customers> getCustomers() {
		return customers;
	}
}
