/*
 * Serializable wrapper around one string field Q.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class CgtType implements Serializable
{
	private static final long	serialVersionUID	= 4132687491723079001L;
	public String				Q;

	/**
	 * Copies the argument into Q; the empty constructor leaves Q null.
	 */
	public CgtType(String cgtType)
	{
		super();
		this.Q = cgtType;
	}
	
	public CgtType() {}
}
