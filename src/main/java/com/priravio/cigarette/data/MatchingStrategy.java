/*
 * Serializable line of a distribution order: short and carton codes, name, quantity, retail and
 * trade prices, and a sales order number, all strings.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class MatchingStrategy implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	public String CGT_SHORT_CODE;

	public String CGT_CARTON_CODE;
	
	public String CGT_NAME;
	
	public String QTY;
	
	public String RETAIL_PRICE;
	
	public String TRADE_PRICE;
	
	public String salseOrderNum;

}
