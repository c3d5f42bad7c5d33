/*
 * Result message that adds one quota quantity, kept as a string.
 */
package com.priravio.cigarette.data;

public class CgtLmtMsg extends ResultMsg
{
	private static final long serialVersionUID = 4618832957061419832L;
	/**
	 * 配额数量
	 */
	public String qty_lmt;
}
