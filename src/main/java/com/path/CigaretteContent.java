/*
 * Serializable holder of one order's summary values, all kept as Strings; the Javadoc above each
 * field gives the key it carries, and companyID has none.
 */
package com.path;

import java.io.Serializable;

/**
 * The current order's figures that LoginActivity hands to CigarettePayActivity.
 */
public class CigaretteContent implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the field set stays the
	 * same.
	 */
	private static final long	serialVersionUID	= 1L;
	/** account */
	public String				xingshangmengID;
	public String				companyID;
	/** order_cgt_count */
	public String				type;
	/** pmt_status */
	public String				state;
	/** has_order */
	public String				what;
	/** vfy_qty_sum */
	public String				howmanyyes;
	/** req_qty_sum */
	public String				howmanyneed;
	/** ord_qty_sum */
	public String				howmanyorder;
	/** ord_amt_sum */
	public String				howmach;
	/** co_num */
	public String				orderNum;
}
