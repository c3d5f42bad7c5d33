/*
 * Serializable value object for one catalogue item, with every field a String; besides the
 * single-letter fields it holds cart quantities and icon data.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

/**
 * One catalogue item. The letter fields are the columns a..t of the cigarette table and the keys
 * A<i>..T<i> of the sync message: A name, B code, C promotion, D limit, E trade price, F retail
 * price, G unit, H, I is_multi, J is_co_multi, K is_co_lmt, L type, M maker, N brand, O spell, S
 * short code, T flag.
 */
public class CigaretteInfo implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	public String				A;
	public String				B;
	public String				C;
	/**
	 * PeriodorderActivity parses D with Integer.parseInt, and treats null or empty as not yet
	 * fetched.
	 */
	public String				D;
	public String				E;
	public String				F;
	public String				G;
	public String				H;
	public String				I;
	public String				J;
	public String				K;
	public String				L;
	public String				M;
	public String				N;
	public String				O;
	public String				S;
	public String				T;
	/** ordered quantity */
	public String				com_cgt_cart_num;
	/** requested quantity */
	public String				shor_cart_cmt;
	public String				com_cgt_icon;
	public String				iconFileName;
}
