/*
 * Serializable record of a saved login whose four strings are set only through the constructor and
 * never change afterwards.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

/**
 * A remembered login. toString gives the account, which PreManager uses to drop duplicates.
 */
public class UserInof implements Serializable {

	private static final long serialVersionUID = 1L;
	private String account;
	private String password;
	private String mobile;
	private String isSvaeCipher;

	public UserInof(String account, String password, String mobile, String isSvaeCipher) {
		this.account = account;
		this.password = password;
		this.mobile = mobile;
		this.isSvaeCipher = isSvaeCipher;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public String getMobile() {
		return mobile;
	}

	public String getIsSvaeCipher() {
		return isSvaeCipher;
	}

	/**
	 * Because only the account is returned, two records with the same account print alike,
	 * whatever their passwords or mobiles.
	 */
	@Override
	public String toString() {
		return account;
	}
}
