/*
 * Serializable wrapper around one string field P.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class MfrType  implements Serializable
{
	private static final long		serialVersionUID	= -8215520393200977559L;
	public String					P;

	/**
	 * Copies the argument into P; the empty constructor leaves P null.
	 */
	public MfrType(String mfrType)
	{
		super();
		this.P = mfrType;
	}

	public MfrType() {}
}
