/*
 * Wraps a string as an HTTP request body whose text is always encoded as UTF-8.
 */
package com.priravio.cigarette.net;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * A request body sent as UTF-8 text.
 */
public class StringEntityUTF8 extends StringEntity
{
	public StringEntityUTF8(String s) throws UnsupportedEncodingException
	{
		super(s, "UTF-8");
	}
}
