/*
 * Payment confirmation reply: result code and message plus a UPOPResp payload.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class QuerySurePay implements Serializable
{
	public String result_code;
	public String result_msg;
	public UPOPResp	data;
}
