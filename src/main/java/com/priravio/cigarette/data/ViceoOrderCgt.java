/*
 * Holds a CgtCodeAndOrderNum list, a creation date String and orderDetailList, JSON kept unparsed
 * as text.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

public class ViceoOrderCgt extends ResultMsg implements Serializable 
{
	public List<CgtCodeAndOrderNum> list_Cgt_Viceo_order;
	
	public String createDate;
	
	/*该数据类型为JSON*/
	public String orderDetailList;  
}
