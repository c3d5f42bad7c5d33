/*
 * Serializable cart line for one product: code, name, requested and ordered quantities, and price,
 * all kept as strings.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class CgtCart implements Serializable
{
	/**
	 * A fixed id keeps older serialized carts readable after compatible field changes.
	 */
	private static final long	serialVersionUID	= -993589410315193189L;
	public String				cgtcart_cgt_code;
	public String				cgtcart_cgt_name;
	public String				cgtcart_req_qty;
	public String				cgtcart_ord_qty;
	public String				cgtcart_price;
}
