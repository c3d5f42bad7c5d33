/*
 * A plain holder of a result code, a message and data, all Strings.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class payEasyData implements Serializable{
	public String result_code;
	public String result_msg;
	public String data;
}
