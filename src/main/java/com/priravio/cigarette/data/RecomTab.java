/*
 * Result message that adds a list of RecomTabListInfo recommendation entries.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

/**
 * 互动信息
 *
 */
public class RecomTab  extends ResultMsg  implements Serializable
{
	public List<RecomTabListInfo> recomTabListInfoList;
}
