/*
 * Result message that adds one list of CgtMs items, null until assigned.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

public class BrandCultivationMsgList extends ResultMsg implements Serializable
{
	public List<CgtMs> Brand_cultivation;
}
