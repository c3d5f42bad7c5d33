/*
 * Holds an activation reply: inherited result fields plus code, message and link id.
 */
package com.priravio.cigarette.data;

public class Activation extends ResultMsg
{
	public String code;
	/**
	 * 短信中的mac
	 */
	public String msg;
	public String linkid;
}
