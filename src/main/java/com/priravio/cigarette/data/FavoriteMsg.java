/*
 * Result message with a favourites count and a list of Favorite entries. The count is its own
 * string and is not computed from the list size.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

public class FavoriteMsg extends ResultMsg implements Serializable
{
	/**
	 * 收藏夹长度
	 */
	public String	list_fav_count;

	/**
	 * 收藏夹列表
	 */
	public List<Favorite>	list_favs;
}
