package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

/**
 * 保存数据实体类
 * 例：登录后 保存重要数据  图标获取标记
 *
 */
public class SaveData extends ResultMsg implements Serializable
{
	/**
	 * 0 没开启状态  1 打开状态
	 */
	public static String				is_saleploy_chk			= "0";

	/**
	 * All fields here are static, so the whole process shares one copy, whatever SaveData instance
	 * is used.
	 */
	public static String				userComId				= null;
	/**
	 * 用户信息
	 */
	public static UserInfo				userInfo				= null;
	/**
	 * 重要通知
	 */
	public static NoticeToShow			noticeToShow			= null;
	/**
	 * 通知详细消息
	 */
	public static NoticeDetail			noticeDetail			= null;
	public static String				balance					= null;
	/**
	 * 已经获取消息 false  否 true 是
	 */
	public static boolean				has_get_cig_msg			= true;
	/**
	 * 是否需要收藏夹上传到服务器   true 需要上传  false 不需要上传
	 */
	public static boolean				has_add_fav_to_ser		= false;
	/**
	 * Both lists start null, so check for null before iterating.
	 */
	public static List<HisOrder>		list_hiss				= null;
	public static List<Favorite>		list_favs				= null;
	/**
	 * 购物车中卷烟
	 */
	public static List<ShopCartCgtListMsg>	get_order_list			= null;
}
