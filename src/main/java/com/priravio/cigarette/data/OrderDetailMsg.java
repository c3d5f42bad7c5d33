/*
 * Result message with a list of OrderInfo lines and a separate count string.
 */
package com.priravio.cigarette.data;

import java.util.ArrayList;

public class OrderDetailMsg extends ResultMsg
{
	private static final long	serialVersionUID	= -5624511078785731326L;
	public ArrayList<OrderInfo> order_cgts;
	public String order_cgt_count;
}
