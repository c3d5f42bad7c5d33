/*
 * Serializable wrapper around one string field R.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class BrdType implements Serializable
{
	private static final long	serialVersionUID	= 2091675516489597017L;
	public String				R;

	/**
	 * Stores the argument in R unchanged; the empty constructor leaves R null.
	 */
	public BrdType(String brdType)
	{
		super();
		this.R = brdType;
	}
	
	public BrdType() {}
}
