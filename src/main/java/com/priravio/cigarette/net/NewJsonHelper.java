/*
 * Converts the raw text replies of NewCigaretteNet calls into the app's typed result objects:
 * limits, cigarette details, favorites, orders, shopping cart, user, balance and sales-mix data.
 * Each public method takes the calling Activity, forwards its arguments to the matching
 * NewCigaretteNet method, and then classifies the reply. A null reply makes every method return
 * null. In most methods, a reply without the text rtn_code becomes a local failure code, and a
 * reply holding the re-login message becomes code 2020. Any other reply is flattened by
 * CommonUtils.split into a key-value map whose repeated items carry an index suffix such as _0 or
 * _1. The shared instance keeps no fields, so calls need no particular order; the two notice
 * methods instead hand the reply to ResolveXML and signal the HomeActivity handler when nothing
 * arrives.
 */
package com.priravio.cigarette.net;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.priravio.cigarette.activity.HomeActivity;
import com.priravio.cigarette.data.BalanceMsg;
import com.priravio.cigarette.data.CgtChange;
import com.priravio.cigarette.data.CgtInfo;
import com.priravio.cigarette.data.CgtLmtMsg;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.DescriptionCgtMsg;
import com.priravio.cigarette.data.Favorite;
import com.priravio.cigarette.data.FavoriteMsg;
import com.priravio.cigarette.data.HisOrder;
import com.priravio.cigarette.data.HisOrderMsg;
import com.priravio.cigarette.data.MatchingStrategy;
import com.priravio.cigarette.data.OrderDetailMsg;
import com.priravio.cigarette.data.OrderInfo;
import com.priravio.cigarette.data.ResultMsg;
import com.priravio.cigarette.data.SalesMixStrategy;
import com.priravio.cigarette.data.ShopCartCgtListMsg;
import com.priravio.cigarette.data.ShopCartMsg;
import com.priravio.cigarette.data.SubmitCgtInfo;
import com.priravio.cigarette.data.SubmitOrderMsg;
import com.priravio.cigarette.data.UserInfo;
import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.PreManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has no instance fields besides the static singleton, so every method works only on its
 * arguments, its locals and the objects it creates.
 */
public class NewJsonHelper {
	
	/**
	 * Server reply code for success. The parsers below compare against the literal 0000, which
	 * equals this value, so changing it here alone does not change how replies are read.
	 */
	public final static String SUCCESS_CODE = "0000";
	/**
	 * Code returned by getLmt when the network layer hands back an empty string; in this class it
	 * is used only there.
	 */
	public final static String FAILED_CODE = "0001";
	
	/**
	 * Private, so instances come only from instance().
	 */
	private NewJsonHelper() {};
	
	private static NewJsonHelper instance;
	/**
	 * Lazily creates the single instance on first call; synchronized so two threads racing on the
	 * first call cannot each create one.
	 */
	public static synchronized NewJsonHelper instance() {
		if(instance == null) {
			instance = new NewJsonHelper();
		}
		return instance;
	}
	
	/**
	 * Asks the server for the quantity limit of one cigarette code. A null reply returns null and
	 * an empty reply returns FAILED_CODE. Only a parsed rtn_code of 0000 fills qty_lmt; for any
	 * other server code the message text is copied, but rtn_code is not written by this method.
	 */
	public CgtLmtMsg getLmt(Activity activity,String cgt_code) {
		String result = NewCigaretteNet.instance(activity).getLmt(cgt_code);
		
		CgtLmtMsg msg = null;
		// Null and empty are split apart here. Null skips both branches and returns null, while
		// the empty string falls to the else branch below.
		if (result != null && !"".equals(result)) {
			msg = new CgtLmtMsg();
		
		// The rtn_code presence test runs before the re-login text test, so a reply lacking
		// rtn_code reports 1000 even if it also contains the re-login message.
		if (result.indexOf("rtn_code") == -1) {
			
				
				msg.rtn_code = "1000";
				msg.rtn_msg = "获取限量失败";
			} else if (result.indexOf("您的身份已失效，请重新登录!") != -1) {
				msg.rtn_msg = "您的身份已失效，请重新登录!";
				msg.rtn_code = "2020";
				
			} else {
				HashMap<String, String> getLimite_Map = CommonUtils
						.split(result);
				
				// An empty HashMap prints as {}, so comparing the map's string form treats a reply
				// that parsed into no pairs as failure 1000, with rtn_msg left unset.
				if (getLimite_Map == null
						|| "{}".equals("" + getLimite_Map)) {
					
					msg.rtn_code = "1000";
				} else {

					if(getLimite_Map.get("rtn_code") != null){
						if(getLimite_Map.get("rtn_code").equals("0000")){
							msg.rtn_code = getLimite_Map.get("rtn_code");
							msg.qty_lmt = getLimite_Map.get("qty_lmt");
							
						}
					}
					msg.rtn_msg = getLimite_Map.get("msg");
				}
			}
		} else {
			// Reached for null or empty replies; only the empty string builds a result, so a null
			// reply still returns null.
			if("".equals(result)) {
				msg = new CgtLmtMsg();
				msg.rtn_code = FAILED_CODE;
				msg.rtn_msg = "获取限量失败";
			}
		 
		}
		return msg;
	}
	
	/**
	 *获取卷烟信息
	 */
public CgtInfo getCgtInfo(Activity activity,String cgt_code) {
		
		// Fetches full details for one cigarette code. Only null is rejected up front; an empty
		// string simply lacks rtn_code and yields 1000 with the failure text.
		String result = NewCigaretteNet.instance(activity).getCgtInfo(cgt_code);
		CgtInfo msg = null;
		if (result != null) {
			msg = new CgtInfo();
		
		if (result.indexOf("rtn_code") == -1) {
				
				msg.rtn_code = "1000";
				msg.rtn_msg = "获取卷烟信息失败";
			} else if (result.indexOf("您的身份已失效，请重新登录!") != -1) {
				msg.rtn_msg = "您的身份已失效，请重新登录!";
				msg.rtn_code = "2020";
				
			} else {
				HashMap<String, String> getCgtInfo_Map = CommonUtils
						.split(result);
				
				if (getCgtInfo_Map == null
						|| "{}".equals("" + getCgtInfo_Map)) {
					
					msg.rtn_code = "1000";
				} else {

					// On 0000 every detail field is copied from the key of the same name, and any
					// key missing from the map leaves that field null. Any other server code sets
					// only a fixed failure text, and the server's own msg is not copied.
					if(getCgtInfo_Map.get("rtn_code") != null && getCgtInfo_Map.get("rtn_code").equals("0000")){
							msg.rtn_code = getCgtInfo_Map.get("rtn_code");
							msg.rtn_msg = getCgtInfo_Map.get("msg");
							msg.cgt_code = getCgtInfo_Map.get("cgt_code");
							msg.cgt_name = getCgtInfo_Map.get("cgt_name");
							msg.short_name = getCgtInfo_Map.get("short_name");
							msg.com_cgt_carton_code = getCgtInfo_Map.get("com_cgt_carton_code");
							msg.com_cgt_packet_code = getCgtInfo_Map.get("com_cgt_packet_code");
							msg.com_cgt_filter_color = getCgtInfo_Map.get("com_cgt_filter_color");
							msg.com_cgt_tar_val = getCgtInfo_Map.get("com_cgt_tar_val");
							msg.com_cgt_gas_nicotine = getCgtInfo_Map.get("com_cgt_gas_nicotine");
							msg.com_cgt_co_cont = getCgtInfo_Map.get("com_cgt_co_cont");
							msg.com_cgt_color = getCgtInfo_Map.get("com_cgt_color");
							msg.com_cgt_pak_kind = getCgtInfo_Map.get("com_cgt_pak_kind");
							msg.com_cgt_type_name = getCgtInfo_Map.get("com_cgt_type_name");
							msg.com_cgt_brand_name = getCgtInfo_Map.get("com_cgt_brand_name");
							msg.com_cgt_mfr_name = getCgtInfo_Map.get("com_cgt_mfr_name");
							msg.com_cgt_price = getCgtInfo_Map.get("com_cgt_price");
							msg.com_cgt_rtl_price = getCgtInfo_Map.get("com_cgt_rtl_price");
							
					}else{
						msg.rtn_msg = "获取失败...";
					}
					
				}
			}
		}
		return msg;
	}
	/**
	 * 获取卷烟描述
	 * */
	public DescriptionCgtMsg DescriptionCgtMsg(Activity activity,String cgt_code) {
		// Same classification as getLmt, except an empty reply returns null instead of a failure
		// result, and success fills desc.
		String result = NewCigaretteNet.instance(activity).DescriptionCgtMsg(cgt_code);
		DescriptionCgtMsg msg = null;
		if (result != null && !"".equals(result)) {
			msg = new DescriptionCgtMsg();
		
		if (result.indexOf("rtn_code") == -1) {
				
				msg.rtn_code = "1000";
				msg.rtn_msg = "获取卷烟描述失败";
			} else if (result.indexOf("您的身份已失效，请重新登录!") != -1) {
				msg.rtn_msg = "您的身份已失效，请重新登录!";
				msg.rtn_code = "2020";
				
			} else {
				HashMap<String, String> getLimite_Map = CommonUtils
						.split(result);
				
				if (getLimite_Map == null
						|| "{}".equals("" + getLimite_Map)) {
					
					msg.rtn_code = "1000";
				} else {

					if(getLimite_Map.get("rtn_code") != null){
						if(getLimite_Map.get("rtn_code").equals("0000")){
							msg.rtn_code = getLimite_Map.get("rtn_code");
							msg.desc = getLimite_Map.get("desc");
							
						}
					}
					msg.rtn_msg = getLimite_Map.get("msg");
				}
			}
		}
		return msg;
	}
	/**
	 * 添加到收藏夹
	 */
	public ResultMsg addFavorite(Activity activity,String list_fav_count,List<CigaretteInfo> infoLists) {
		// Sends the favorite count and cigarette list to the server. The reply carries only a
		// status, so success sets rtn_code to 0000 and every non-empty parsed reply copies msg.
		String result = NewCigaretteNet.instance(activity).addFavorite(list_fav_count, infoLists);

		ResultMsg msg = null;
		if (result != null) {
			msg = new ResultMsg();
			if (result.indexOf("rtn_code") == -1) {
				msg.rtn_code = "1000";
				msg.rtn_msg = "添加到收藏夹失败";
				
			} else if (result.indexOf("您的身份已失效，请重新登录!") != -1) {
				msg.rtn_msg = "您的身份已失效，请重新登录!";
				msg.rtn_code = "2020";
				
			} else {
				HashMap<String, String> addFavorite_Map = CommonUtils
						.split(result);
				
				if (addFavorite_Map == null
						|| "{}".equals("" + addFavorite_Map)) {
					
					msg.rtn_code = "1000";
				} else {

					if(addFavorite_Map.get("rtn_code") != null){
						if(addFavorite_Map.get("rtn_code").equals("0000")){
							msg.rtn_code = addFavorite_Map.get("rtn_code");
							
						}
					}
					msg.rtn_msg = addFavorite_Map.get("msg");
				}
			}
		} 
		return msg;
	}
	
	/**
	 * 获取收藏夹
	 * */
	@SuppressWarnings({ "unchecked", "unused" })
	public FavoriteMsg listFavorite(Activity activity) {
		// Builds the result and its empty list before looking at the reply, then discards it for a
		// null reply at the end. Callers therefore see null for no response and an empty list_favs
		// for every failure case.
		String result = NewCigaretteNet.instance(activity).listFavorite();

		FavoriteMsg msg = null;

		msg = new FavoriteMsg();
		msg.list_favs = new ArrayList();
		
		if (result != null && result.indexOf("rtn_code")==-1) {
			msg.rtn_code = "1000";
			msg.rtn_msg = "获取收藏夹失败";
		}  else  if (result != null) {
			
			// A reply that has rtn_code is scanned for this session text first. On a match it is
			// not parsed, and the result gets 2020 with the full re-login message.
			if (result.indexOf("身份失效，请重新登录!") != -1) {
				msg.rtn_msg = "您的身份已失效，请重新登录!";
				msg.rtn_code = "2020";
			}else{
				HashMap<String, String> listFavorite_Map = CommonUtils.split(result);
				if (listFavorite_Map == null
						|| "{}".equals("" + listFavorite_Map)) {
					
					msg.rtn_code = "1000";
				} else {
					
					if(listFavorite_Map.get("rtn_code") != null && listFavorite_Map.get("rtn_code").equals("0000")){
							msg.rtn_msg = listFavorite_Map.get("msg");
							msg.rtn_code = listFavorite_Map.get("rtn_code");
							msg.list_fav_count = listFavorite_Map.get("list_fav_count");
							// The item count sets how many indexed key groups are read:
							// list_fav_count 2 reads fav_cgt_code_0, fav_cgt_code_1 and their
							// sibling keys, adding two Favorite objects. A missing or non-numeric
							// count makes parseInt throw NumberFormatException out of this method.
							int fav_count = Integer.parseInt(listFavorite_Map.get("list_fav_count"));
							for (int i = 0; i < fav_count; i++) {
								Favorite fav = new Favorite();
								fav.fav_cgt_code = listFavorite_Map.get("fav_cgt_code_"+i);
								fav.fav_cgt_name = listFavorite_Map.get("fav_cgt_name_"+i);
								fav.fav_price = listFavorite_Map.get("fav_price_"+i);
								fav.fav_cgt_brd_name = listFavorite_Map.get("fav_cgt_brd_name_"+i);
								fav.fav_cgt_type_name = listFavorite_Map.get("fav_cgt_type_name_"+i);
								fav.fav_mfr_name = listFavorite_Map.get("fav_mfr_name_"+i);
								fav.fav_rtl_price = listFavorite_Map.get("fav_rtl_price_"+i);
								fav.fav_umid = listFavorite_Map.get("fav_umid_"+i);
								fav.fav_is_multi = listFavorite_Map.get("fav_is_multi_"+i);
								fav.fav_is_co_multi = listFavorite_Map.get("fav_is_co_multi_"+i);
								fav.fav_is_co_lmt = listFavorite_Map.get("fav_is_co_lmt_"+i);
								fav.fav_qty_lmt = listFavorite_Map.get("fav_qty_lmt_"+i);
								fav.fav_cgt_short_code = listFavorite_Map.get("fav_cgt_short_code_"+i);
								
								msg.list_favs.add(fav);
							}
					} else{
						// Other server codes pass through unchanged with their message, and
						// list_favs stays empty.
						msg.rtn_code = listFavorite_Map.get("rtn_code");
						msg.rtn_msg = listFavorite_Map.get("msg");
					}
				}
			}
		
		} else if (result == null) {
			msg = null;
		} 
		return msg;
	}
	
	/**
	 *删除收藏夹 
	 */
	public ResultMsg deleteFavorite(Activity activity,String cgt_counts,String cgt_codes) {
		// Deletes favorites by passing the count and the codes string as given. The reply is read
		// like addFavorite's, so rtn_code is set only when the server returns 0000.
		String result = NewCigaretteNet.instance(activity).deleteFavorite(cgt_counts, cgt_codes);

		ResultMsg msg = null;

		if (result != null) {
			msg = new ResultMsg();
			if (result.indexOf("rtn_code") == -1) {
				msg.rtn_code = "1000";
				msg.rtn_msg = "删除收藏夹失败";
				
			} else if (result.indexOf("您的身份已失效，请重新登录!") != -1) {
				msg.rtn_msg = "您的身份已失效，请重新登录!";
				msg.rtn_code = "2020";
				
			} else {
				HashMap<String, String> DeleteFavorite_Map = CommonUtils
						.split(result);
				
				if (DeleteFavorite_Map == null
						|| "{}".equals("" + DeleteFavorite_Map)) {
					
					msg.rtn_code = "1000";
				} else {

					if(DeleteFavorite_Map.get("rtn_code") != null){
						if(DeleteFavorite_Map.get("rtn_code").equals("0000")){
							msg.rtn_code = DeleteFavorite_Map.get("rtn_code");
						}
					}
					msg.rtn_msg = DeleteFavorite_Map.get("msg");
				}
			}
		} 
		return msg;
	}
	/**
	 * 提交订单
	 * */
	@SuppressWarnings({ "unchecked"})
	public SubmitOrderMsg submitOrder(Activity activity,String is_add,ArrayList<SubmitCgtInfo> infoLists) {
		// Submits the cigarette lines of an order; is_add is passed through to the network layer
		// unchanged. The parsed reply may hold the placed order, a list of quantity changes, or
		// both.
		String result = NewCigaretteNet.instance(activity).SubmitOrderMsg(is_add, infoLists);

		Log.v("tag", "提交订单="+result);
		SubmitOrderMsg msg = null;
		if (result != null) {
			msg = new SubmitOrderMsg();
			if (result.indexOf("rtn_code") == -1) {
				// Failures detected locally in this method use 1111 rather than 1000, which keeps
				// them distinct from the server's 1000 reply handled further down.
				msg.rtn_code = "1111";
				msg.rtn_msg = "提交订单失败";
			} else if (result.indexOf("您的身份已失效，请重新登录!") != -1) {
				msg.rtn_msg = "您的身份已失效，请重新登录!";
				msg.rtn_code = "2020";
				
			} else {
				HashMap<String, String> SubmitOrder_Map = CommonUtils
						.split(result);
				
				if (SubmitOrder_Map == null
						|| "{}".equals("" + SubmitOrder_Map)) {
					
					msg.rtn_code = "1111";
				} else {

					if(SubmitOrder_Map.get("rtn_code") != null && SubmitOrder_Map.get("rtn_code").equals("0000")){
							msg.rtn_code = SubmitOrder_Map.get("rtn_code");
							msg.rtn_msg = SubmitOrder_Map.get("msg");
							msg.co_num = SubmitOrder_Map.get("co_num");
							msg.order_change_amt_sum = SubmitOrder_Map.get("order_change_amt_sum");
							msg.ord_change_qty_sum = SubmitOrder_Map.get("ord_change_qty_sum");
							msg.crt_date = SubmitOrder_Map.get("crt_date");
							msg.crt_time = SubmitOrder_Map.get("crt_time");
							msg.order_date = SubmitOrder_Map.get("order_date");
							msg.req_qty_sum = SubmitOrder_Map.get("req_qty_sum");
							msg.ord_qty_sum = SubmitOrder_Map.get("ord_qty_sum");
							msg.vfy_qty_sum = SubmitOrder_Map.get("vfy_qty_sum");
							msg.note = SubmitOrder_Map.get("note");
							msg.status = SubmitOrder_Map.get("status");
							msg.order_cgt_count = SubmitOrder_Map.get("order_cgt_count");
							
							msg.order_cgts = new ArrayList();
							int count = 0; 
							// A missing or malformed order_cgt_count is caught and leaves count at
							// 0, so order_cgts stays an empty list instead of the method failing.
							// A count of 3 reads the order_*_0 through order_*_2 key groups.
							try {
								count = Integer.parseInt(SubmitOrder_Map.get("order_cgt_count"));
							}catch (Exception e) {
								
							}
							for (int i = 0; i < count; i++) {
								OrderInfo orderInfo = new OrderInfo();     
								orderInfo.order_cgt_short_code = SubmitOrder_Map.get("order_cgt_short_code_"+i);
								orderInfo.order_cgt_code = SubmitOrder_Map.get("order_cgt_code_"+i);
								orderInfo.order_cgt_name = SubmitOrder_Map.get("order_cgt_name_"+i);
								orderInfo.order_ord_qty = SubmitOrder_Map.get("order_ord_qty_"+i);
								orderInfo.order_req_qty = SubmitOrder_Map.get("order_req_qty_"+i);
								orderInfo.order_um_sale_name = SubmitOrder_Map.get("order_um_sale_name_"+i);
								orderInfo.order_price = SubmitOrder_Map.get("order_price_"+i);
								orderInfo.order_ord_amt = SubmitOrder_Map.get("order_ord_amt_"+i);
								orderInfo.order_brd_type_name = SubmitOrder_Map.get("order_brd_type_name_"+i);
								orderInfo.cgtcart_promote = SubmitOrder_Map.get("cgtcart_promote_"+i);
								orderInfo.order_is_multi = SubmitOrder_Map.get("order_is_multi_"+i);
								orderInfo.order_is_co_lmt = SubmitOrder_Map.get("order_is_co_lmt_"+i);
								orderInfo.order_mfr_name = SubmitOrder_Map.get("order_mfr_name_"+i);
								orderInfo.order_qty_lmt = SubmitOrder_Map.get("order_qty_lmt_"+i);
								orderInfo.order_is_co_multi = SubmitOrder_Map.get("order_is_co_multi_"+i);
								orderInfo.order_rtl_price = SubmitOrder_Map.get("order_rtl_price_"+i);
								msg.order_cgts.add(orderInfo); 
							}
							//改变了数量或已有订单信息
							try {
								int cgt_change_count = Integer.parseInt(SubmitOrder_Map.get("cgt_change_count"));
								msg.cgt_changes = new ArrayList();
								for (int i = 0; i < cgt_change_count; i++) {
									CgtChange cgtChange = new CgtChange();
									cgtChange.cgt_change_code = SubmitOrder_Map.get("cgt_change_code_"+i);
									cgtChange.cgt_change_qty = SubmitOrder_Map.get("ord_change_qty_"+i);
									cgtChange.desc = SubmitOrder_Map.get("desc_"+i);
									msg.cgt_changes.add(cgtChange);
								}
							} catch (Exception e) {
							}
							
					}else if(SubmitOrder_Map.get("rtn_code") != null && SubmitOrder_Map.get("rtn_code").equals("1000")){//有变化！
							// Server code 1000 carries the cigarettes whose quantities changed.
							// This branch copies the message and the changes but does not write
							// rtn_code, so the result keeps the rtn_code that SubmitOrderMsg
							// starts with.
							msg.rtn_msg = SubmitOrder_Map.get("msg");
							int cgt_change_count = 0;
							try {
								 cgt_change_count = Integer.parseInt(SubmitOrder_Map.get("cgt_change_count"));
								 msg.cgt_changes = new ArrayList();
								 for (int i = 0; i < cgt_change_count; i++) {
										CgtChange cgtChange = new CgtChange();
										cgtChange.cgt_change_code = SubmitOrder_Map.get("cgt_change_code_"+i);
										cgtChange.cgt_change_qty = SubmitOrder_Map.get("ord_change_qty_"+i);
										cgtChange.desc = SubmitOrder_Map.get("desc_"+i);
										msg.cgt_changes.add(cgtChange);
									}
							} catch (Exception e) {
							}
					}else{
						// Any other server code and its message are copied as sent, with no order
						// lines read.
						msg.rtn_code = SubmitOrder_Map.get("rtn_code");
						msg.rtn_msg = SubmitOrder_Map.get("msg");
					}
				}
			}
		} 
		return msg;
	}
	/**
	 * 删除订单
	 * */
	public ResultMsg deleteOrder(Activity activity) {
		// The order number and date come from values PreManager stores for the activity, not from
		// arguments, so a caller must make sure they were stored before deleting.
		String coNum = PreManager.instance().getCoNum(activity);
		String orderDate = PreManager.instance().getOrderDate(activity);
		
		String result = NewCigaretteNet.instance(activity).deleteOrder(coNum, orderDate);

		ResultMsg msg = null;

		if (result != null) {
			msg = new ResultMsg();
			if (result.indexOf("rtn_code") == -1) {
				msg.rtn_code = "1000";
				// The local failure text here is the same one submitOrder uses for a failed
				// submission.
				msg.rtn_msg = "提交订单失败";
			} else if (result.indexOf("您的身份已失效，请重新登录!") != -1) {
				msg.rtn_msg = "您的身份已失效，请重新登录!";
				msg.rtn_code = "2020";
				
			} else {
				HashMap<String, String> DeleteOrder_Map = CommonUtils
						.split(result);
				
				if (DeleteOrder_Map == null
						|| "{}".equals("" + DeleteOrder_Map)) {
					
					msg.rtn_code = "1000";
				} else {

					if(DeleteOrder_Map.get("rtn_code") != null){
						if(DeleteOrder_Map.get("rtn_code").equals("0000")){
							msg.rtn_code = DeleteOrder_Map.get("rtn_code");
						}
					}
					msg.rtn_msg = DeleteOrder_Map.get("msg");
				}
			}
		} else {
			msg = null;
		}
		return msg;
	}
	/**
	 * 历史订单
	 * */@SuppressWarnings({ "unchecked" })
	public HisOrderMsg historyOrder(Activity activity,String beginDate,String endDate) {
		// Loads the user's orders between the two dates, which are passed to the network layer
		// unchanged. Failure results keep an empty list_hiss.
		String result = NewCigaretteNet.instance(activity).historyOrder(beginDate, endDate);

		HisOrderMsg msg = null;

		if (result != null) {
			msg = new HisOrderMsg();
			msg.list_hiss = new ArrayList();
			
			if (result.indexOf("rtn_code") == -1) {
				msg.rtn_code = "1000";
				msg.rtn_msg = "获取历史订单失败";
			} else if (result.indexOf("您的身份已失效，请重新登录!") != -1) {
				msg.rtn_msg = "您的身份已失效，请重新登录!";
				msg.rtn_code = "2020";
				
			} else {
				
				// The map goes straight to the code test. A map without rtn_code takes the else
				// branch, leaving rtn_code and rtn_msg null and list_hiss empty.
				HashMap<String, String> historyOrder_Map = CommonUtils.split(result);
				if(historyOrder_Map.get("rtn_code")!=null && historyOrder_Map.get("rtn_code").equals("0000")){
						msg.rtn_code = "0000";
						msg.rtn_msg = historyOrder_Map.get("msg");
						msg.list_his_count = historyOrder_Map.get("list_his_count");
						// list_his_count is parsed without a guard, so a missing or non-numeric
						// value throws NumberFormatException. With a count of 2 the loop reads
						// co_num_0, co_num_1 and the other _0 and _1 keys into two HisOrder
						// objects.
						int count = Integer.parseInt(historyOrder_Map.get("list_his_count"));
						for (int i = 0; i < count; i++) {
							HisOrder hisOrder = new HisOrder();
							hisOrder.co_num = historyOrder_Map.get("co_num_"+i);
							hisOrder.order_date = historyOrder_Map.get("order_date_"+i);
							hisOrder.pmt_status = historyOrder_Map.get("pmt_status_"+i);
							// order_ord_qty holds the order's total from ord_qty_sum_i.
							hisOrder.order_ord_qty = historyOrder_Map.get("ord_qty_sum_"+i);
							hisOrder.req_qty_sum = historyOrder_Map.get("req_qty_sum_"+i);
							hisOrder.vfy_qty_sum = historyOrder_Map.get("vfy_qty_sum_"+i);
							hisOrder.ord_amt_sum = historyOrder_Map.get("ord_amt_sum_"+i);
							hisOrder.note = historyOrder_Map.get("note_"+i);
							hisOrder.type = historyOrder_Map.get("type_"+i);
							msg.list_hiss.add(hisOrder);
						}
				}else{
					msg.rtn_msg = historyOrder_Map.get("msg");
					msg.rtn_code = historyOrder_Map.get("rtn_code");
				}
			}
		} else {
			msg = null;
		}
		return msg;
	}
	/**
	 * 历史订单详情
	 * */@SuppressWarnings({ "unchecked" })
	public OrderDetailMsg historyOrderDetail(Activity activity,String coNum) {
		// Fetches the cigarette lines of one order number. There is no scan for the re-login text;
		// instead the server's own 2020 code is checked after parsing.
		String result = NewCigaretteNet.instance(activity).historyOrderDetail(coNum);

		OrderDetailMsg msg = null;

		if (result != null) {
			msg = new OrderDetailMsg();
			msg.order_cgts = new ArrayList();
			if (result.indexOf("rtn_code") == -1) {
				msg.rtn_code = "1000";
				msg.rtn_msg = "获取历史订单详情失败";
			} else {
				
				HashMap<String, String> historyOrderDetail_Map = CommonUtils.split(result);
				if(historyOrderDetail_Map.get("rtn_code") != null && historyOrderDetail_Map.get("rtn_code").equals("2020")){
					msg.rtn_msg = historyOrderDetail_Map.get("msg");
					msg.rtn_code = "2020";
				}else if(historyOrderDetail_Map.get("rtn_code") != null && historyOrderDetail_Map.get("rtn_code").equals("0000")){
					msg.rtn_code = historyOrderDetail_Map.get("rtn_code");
					msg.rtn_msg = historyOrderDetail_Map.get("msg");
					msg.order_cgt_count = historyOrderDetail_Map.get("order_cgt_count");
					// order_cgt_count is parsed without a guard. Each OrderInfo here gets fewer
					// fields than in submitOrder, so its short code, promotion and limit fields
					// stay unset.
					int count = Integer.parseInt(historyOrderDetail_Map.get("order_cgt_count"));
					for (int i = 0; i < count; i++) {
						OrderInfo orderInfo = new OrderInfo();
						orderInfo.order_cgt_code = historyOrderDetail_Map.get("order_cgt_code_"+i);
						orderInfo.order_cgt_name = historyOrderDetail_Map.get("order_cgt_name_"+i);
						orderInfo.order_ord_qty = historyOrderDetail_Map.get("order_ord_qty_"+i);
						orderInfo.order_req_qty = historyOrderDetail_Map.get("order_req_qty_"+i);
						orderInfo.order_um_sale_name = historyOrderDetail_Map.get("order_um_sale_name_"+i);
						orderInfo.order_price = historyOrderDetail_Map.get("order_price_"+i);
						orderInfo.order_ord_amt = historyOrderDetail_Map.get("order_ord_amt_"+i);
						orderInfo.order_rtl_price = historyOrderDetail_Map.get("order_rtl_price_"+i);
						msg.order_cgts.add(orderInfo);
					}
				}else {
					// Any other server code copies only the message; rtn_code keeps
					// OrderDetailMsg's initial value.
					msg.rtn_msg = historyOrderDetail_Map.get("msg");
				}
				
				
			}
		} else {
			msg = null;
		}
		return msg;
	}
	
	/**
	 * 修改密码
	 */
	public ResultMsg modifyPwd(Activity activity,String md5_old_pwd,String md5_new_pwd) {
		// Passes both password arguments through unchanged. No re-login text scan is done, so
		// 2020, 0000 and every other server code reach the caller the same way.
		String result = NewCigaretteNet.instance(activity).modifyPwd(md5_old_pwd, md5_new_pwd);

		ResultMsg msg = null;
		if (result != null) {
			msg = new ResultMsg();
			if (result.indexOf("rtn_code") == -1) {
				msg.rtn_code = "1000";
				msg.rtn_msg = "修改密码失败";
			} else {
				HashMap<String, String> modifyPwd_Map = CommonUtils
						.split(result);
				
				// The code is copied here for every parsed reply, and the 2020 and 0000 checks
				// below assign that same value, so the final rtn_code equals whatever the server
				// sent.
				msg.rtn_code = modifyPwd_Map.get("rtn_code");
				msg.rtn_msg = modifyPwd_Map.get("msg");
				if(modifyPwd_Map.get("rtn_code") != null){
					if(modifyPwd_Map.get("rtn_code").equals("2020")){
						msg.rtn_code = modifyPwd_Map.get("rtn_code");
					}
				}
				if(modifyPwd_Map.get("rtn_code") != null){
					if(modifyPwd_Map.get("rtn_code").equals("0000")){
						msg.rtn_code = modifyPwd_Map.get("rtn_code");
					}
				}
				msg.rtn_msg = modifyPwd_Map.get("msg");
			}
		} else {
			msg = null;
		}
		return msg;
	}
	
	/**
	 * 获取购物车
	 * */
	@SuppressWarnings({ "unused", "unchecked" })
	public ShopCartMsg getShopCartInfo(Activity activity) {
		
		// Reads the current shopping cart. Failure and re-login results keep an empty
		// ShopCartCgt_list.
		String result = NewCigaretteNet.instance(activity).getShopCartInfo();

		ShopCartMsg msg = null;
		
		
		if (result != null) {
			msg = new ShopCartMsg();
			msg.ShopCartCgt_list = new ArrayList();
			if (result != null && result.indexOf("rtn_code") == -1) {
				msg.rtn_code = "1000";
				msg.rtn_msg = "获取购物车失败";
			} else if (result != null && result.indexOf("您的身份已失效，请重新登录!") != -1) {
				msg.rtn_msg = "您的身份已失效，请重新登录!";
				msg.rtn_code = "2020";
				
			} else {
				HashMap<String, String> ShopCartInfo_Map = CommonUtils.split(result);
				if(ShopCartInfo_Map.get("rtn_code")!=null){
					if(ShopCartInfo_Map.get("rtn_code").equals("0000")){
						msg.rtn_code = ShopCartInfo_Map.get("rtn_code");
						// On 0000 the cart size comes from list_cgtcart_count, and a missing or
						// non-numeric value throws NumberFormatException. A count of 1 reads only
						// the cgtcart_*_0 keys.
						int	 count =	Integer.parseInt(ShopCartInfo_Map.get("list_cgtcart_count"));
						for (int i = 0; i < count; i++) {
							ShopCartCgtListMsg shopCartCgtList = new ShopCartCgtListMsg();
							shopCartCgtList.cgtcart_cgt_code = ShopCartInfo_Map.get("cgtcart_cgt_code_"+i);
							shopCartCgtList.cgtcart_req_qty = ShopCartInfo_Map.get("cgtcart_req_qty_"+i);
							shopCartCgtList.cgtcart_ord_qty = ShopCartInfo_Map.get("cgtcart_ord_qty_"+i);
							shopCartCgtList.cgtcart_cgt_name = ShopCartInfo_Map.get("cgtcart_cgt_name_"+i);
							shopCartCgtList.cgtcart_price = ShopCartInfo_Map.get("cgtcart_price_"+i);
							shopCartCgtList.cgtcart_brd_type_name = ShopCartInfo_Map.get("cgtcart_brd_type_name_"+i);
							shopCartCgtList.cgtcart_rtlprice = ShopCartInfo_Map.get("cgtcart_rtlprice_"+i);
							shopCartCgtList.cgtcart_umid = ShopCartInfo_Map.get("cgtcart_umid_"+i);
							shopCartCgtList.cgtcart_is_multi = ShopCartInfo_Map.get("cgtcart_is_multi_"+i);
							shopCartCgtList.cgtcart_is_co_multi = ShopCartInfo_Map.get("cgtcart_is_co_multi_"+i);
							shopCartCgtList.cgtcart_is_co_lmt = ShopCartInfo_Map.get("cgtcart_is_co_lmt_"+i);
							shopCartCgtList.cgtcart_short_code = ShopCartInfo_Map.get("cgtcart_short_code_"+i);
							shopCartCgtList.cgtcart_cgt_type_name = ShopCartInfo_Map.get("cgtcart_cgt_type_name_"+i);
							shopCartCgtList.cgtcart_mfr_name = ShopCartInfo_Map.get("cgtcart_mfr_name_"+i);
							shopCartCgtList.cgtcart_qty_lmt = ShopCartInfo_Map.get("cgtcart_qty_lmt_"+i);
							msg.ShopCartCgt_list.add(shopCartCgtList);
						}
					}
				}
				// These two assignments run for every parsed reply, so the returned code and
				// message equal the server's. For a code other than 0000 the list stays empty.
				msg.rtn_msg = ShopCartInfo_Map.get("msg");
				msg.rtn_code = ShopCartInfo_Map.get("rtn_code");
			}
		} else {
			msg = null;
		}
		return msg;
	}
	/**
	 * 删除购物车
	 * */
	public ResultMsg deleteShopCart(Activity activity,int num,ArrayList<String> strs) {
		// Removes cart entries; num and the code list go to the network layer as given.
		String result = NewCigaretteNet.instance(activity).deleteShopCart(num, strs);
		
		System.out.println("删除购物车返回信息------------->"+result);

		ResultMsg msg = null;

		if (result != null) {
			msg = new ResultMsg();
			if (result.indexOf("rtn_code") == -1) {
				msg.rtn_code = "1000";
				// num 1 selects the single-delete failure text; any other num, such as 0 or 5,
				// selects the clear-cart failure text.
				if (num == 1) {
					msg.rtn_msg = "删除失败";
				}else{
					msg.rtn_msg = " 清空失败";
				}
			} else if (result.indexOf("您的身份已失效，请重新登录!") != -1) {
				msg.rtn_msg = "您的身份已失效，请重新登录!";
				msg.rtn_code = "2020";
				
			} else {
				HashMap<String, String> deleteShopCart_Map = CommonUtils.split(result);
				if(deleteShopCart_Map.get("rtn_code")!=null){
					if(deleteShopCart_Map.get("rtn_code").equals("0000")){
						msg.rtn_code = deleteShopCart_Map.get("rtn_code");
					}
				}
				msg.rtn_msg = deleteShopCart_Map.get("msg");
			}
		} else {
			msg = null;
		}
		return msg;
	}
	/**
	 * 加入到购物车
	 */
	public ResultMsg addCgtToShopCart(Activity activity,List<ShopCartCgtListMsg> list) {
		// Adds the given entries to the server-side cart. The reply is read like deleteShopCart's,
		// so success sets 0000 and any parsed reply copies msg.
		String result = NewCigaretteNet.instance(activity).addCgtToShopCart(list);

		ResultMsg msg = null;
		if (result != null) {
			msg = new ResultMsg();
			if (result.indexOf("rtn_code") == -1) {
				msg.rtn_code = "1000";
				msg.rtn_msg = "添加到购物车失败";
			} else if (result.indexOf("您的身份已失效，请重新登录!") != -1) {
				msg.rtn_msg = "您的身份已失效，请重新登录!";
				msg.rtn_code = "2020";
				
			} else {
				HashMap<String, String> addCgtToShopCart_Map = CommonUtils.split(result);
				if(addCgtToShopCart_Map.get("rtn_code")!=null){
					if(addCgtToShopCart_Map.get("rtn_code").equals("0000")){
						msg.rtn_code = addCgtToShopCart_Map.get("rtn_code");
					}
				}
				msg.rtn_msg = addCgtToShopCart_Map.get("msg");
			}
		} else {
			msg = null;
		}
		return msg;
	}
	/**
	 * 注销登录到省中心
	 * @param activity
	 * @return
	 */
	public ResultMsg cancellation(Activity activity) {
		// Sends the cancellationToProvince logout. No substring tests are made: the reply is
		// parsed first, an empty parse gives 1000, and otherwise only 0000 is copied as the code,
		// together with the message.
		String result = NewCigaretteNet.instance(activity).cancellationToProvince();

		ResultMsg msg = null;
		if (result != null) {
			HashMap<String, String> CancellationT_Map = CommonUtils.split(result);
			msg = new ResultMsg();
			if(CancellationT_Map == null || "{}".equals(""+CancellationT_Map)){
				msg.rtn_code = "1000";
			}else{
				if(CancellationT_Map.get("rtn_code")!=null){
					if(CancellationT_Map.get("rtn_code").equals("0000")){
						msg.rtn_code = CancellationT_Map.get("rtn_code");
					}
				}
				msg.rtn_msg = CancellationT_Map.get("msg");
			}
		} else {
			msg = null;
		}
		return msg;
	}
	/**
	 * 注销退出中心站
	 */
	public ResultMsg cancellationToCenter(Activity activity) {
		// Sends the cancellationToCenter logout. The reply is parsed before the rtn_code text
		// test, so parsing also runs for replies that then count as failure 1000.
		String result = NewCigaretteNet.instance(activity).cancellationToCenter();

		ResultMsg msg = null;
		if (result != null) {
			HashMap<String, String> CancellationT_Map = CommonUtils.split(result);
			msg = new ResultMsg();
			if(result.indexOf("rtn_code")==-1){
				msg.rtn_code = "1000";
				msg.rtn_msg = "退出示例中心站注销失败";
			}else{
				if(CancellationT_Map.get("rtn_code")!=null){
					if(CancellationT_Map.get("rtn_code").equals("0000")){
						msg.rtn_code = CancellationT_Map.get("rtn_code");
					}
				}
				msg.rtn_msg = CancellationT_Map.get("msg");
			}
		} else {
			msg = null;
		}
		return msg;
	}
	/**
	 * 获取银行信息
	 * */
	public BalanceMsg getBalance(Activity activity) {
		// Fetches the bank account information. Only a 0000 reply fills bank_acc, and the reply is
		// parsed before the rtn_code text test.
		String result = NewCigaretteNet.instance(activity).getBalance();

		BalanceMsg msg = null;
		if (result != null) {
			HashMap<String, String> getBalance_Map = CommonUtils.split(result);
			msg = new BalanceMsg();
			
			if (result.indexOf("rtn_code") == -1) {
					
					msg.rtn_code = "1000";
					msg.rtn_msg = "获取银行信息失败";
				}  else {
					if(getBalance_Map.get("rtn_code") != null){
						if(getBalance_Map.get("rtn_code").equals("0000")){
							msg.rtn_code = getBalance_Map.get("rtn_code");
							msg.bank_acc = getBalance_Map.get("bank_acc");
						}
					}
					msg.rtn_msg = getBalance_Map.get("msg");
				}
		} else {
			msg = null;
		}
		return msg;
	}
	/**
	 * 获取用户信息
	 * */
	public UserInfo getUserInfo(Activity activity,String orgCode,String userId) {
		
		// Looks up a user by organization code and user id, both passed through unchanged.
		String result = NewCigaretteNet.instance(activity).getUserInfo(orgCode,userId);

		UserInfo msg = null;
		
		if (result != null) {
			msg = new UserInfo();
			if (result.indexOf("rtn_code") == -1) {
				msg.rtn_code = "1000";
				msg.rtn_msg = "获取用户信息失败";
			} else {
				if (result.indexOf("您的身份已失效，请重新登录!") != -1) {
					msg.rtn_msg = "您的身份已失效，请重新登录!";
					msg.rtn_code = "2020";
				}else{
				HashMap<String, String> getUserInfo_Map = CommonUtils
				.split(result);
					if(getUserInfo_Map.get("rtn_code") != null){
						if(getUserInfo_Map.get("rtn_code").equals("0000")){
							msg.rtn_msg = getUserInfo_Map.get("msg");
							msg.rtn_code = getUserInfo_Map.get("rtn_code");
							msg.nick_name = getUserInfo_Map.get("nick_name");
							msg.user_type_name = getUserInfo_Map.get("user_type_name");
							msg.user_type_id = getUserInfo_Map.get("user_type_id");
							msg.com_name = getUserInfo_Map.get("com_name");
							msg.phone = getUserInfo_Map.get("phone");
							msg.mobile = getUserInfo_Map.get("mobile");
							msg.mail = getUserInfo_Map.get("mail");
							msg.qq = getUserInfo_Map.get("qq");
							msg.msn = getUserInfo_Map.get("msn");
							msg.birthday = getUserInfo_Map.get("birthday");
							msg.meng_id = getUserInfo_Map.get("meng_id");
							msg.cust_code = getUserInfo_Map.get("cust_code");
							msg.user_level = getUserInfo_Map.get("user_level");
							msg.user_exp = getUserInfo_Map.get("user_exp");
							msg.farm_level = getUserInfo_Map.get("farm_level");
							msg.farm_exp = getUserInfo_Map.get("farm_exp");
							msg.game_score2 = getUserInfo_Map.get("game_score2");
							msg.active_score1 = getUserInfo_Map.get("active_score1");
							
							
						}
					}
					// These run after the success block for every parsed reply. rtn_code and
					// rtn_msg therefore end up equal to the server's values, even when the code is
					// not 0000 and no profile field was filled.
					msg.rtn_msg = getUserInfo_Map.get("msg");
					msg.rtn_code = getUserInfo_Map.get("rtn_code");
				}
			}
		} else {
			msg = null;
		}
		return msg;
	}
	/**
	 * Fetches the notices for the home screen. Parsing happens inside ResolveXML, created here
	 * with its flag false, and this method itself returns only the raw reply or null.
	 */
	public String getNoticeToShow(HomeActivity activity) {
		String result = NewCigaretteNet.instance(activity).getNoticeToShow();
		if (result != null) {
			//解析
			ResolveXML xml = new ResolveXML(activity,false);
			xml.Resolve(result);
		}else {
			// A null reply is reported to the activity's handler as a Message whose what is 2184.
			Message msg = new Message();
			msg.what = 2184;
			activity.handler.sendMessage(msg);
		}
		// Returns the raw reply text, or null when nothing was received.
		return result == null?null:result;
	}
	/**
	 * Same flow as getNoticeToShow, for one notice picked by comId and seq, but ResolveXML is
	 * created with its flag true.
	 */
	public String getNoticeDetail(HomeActivity activity,String comId, String seq) {
		
		String result = NewCigaretteNet.instance(activity).getNoticeDetail(comId, seq);
		if (result != null) {
			System.out.println("修改/查看公告明细------------------->"+result);
			//解析
			ResolveXML xml = new ResolveXML(activity,true);
			xml.Resolve(result);
		}else {
			Message msg = new Message();
			msg.what = 2184;
			activity.handler.sendMessage(msg);
		}
		return result == null?null:result;
	}
	

	/**
	 * 获取销售搭配策略
	 * @param activity
	 * @param list 卷烟集合
	 * @return 销售搭配策略
	 */
	public SalesMixStrategy getSalesMixStrategy(Activity activity, ArrayList<SubmitCgtInfo> list) {
		// Asks for the sales-mix strategy for the given cigarette list. Null or empty replies
		// return null.
		System.out.println("---22222222");
		String result = NewCigaretteNet.instance(activity).getSalesMixStrategy(list);
		System.out.println("---str--->"+result);

		SalesMixStrategy msg = null;
		if (result != null && !"".equals(result)) {
			msg = new SalesMixStrategy();
			if (result.indexOf("rtn_code")==-1) {
				msg.rtn_code = "1000";
				msg.msg = "获取信息失败";
			}else if(result.indexOf("您的身份已失效，请重新登录!") != -1){
				msg.msg = "您的身份已失效，请重新登录!";
				msg.rtn_code = "2020";
			}else{
				HashMap<String, String> get_Map = CommonUtils.split(result);
				if(get_Map.get("rtn_code") != null){
					if(get_Map.get("rtn_code").equals("0000")){
						// COLLO_CGT_SIZE sets how many strategies to read, and their keys have no
						// underscore before the index: a size of 2 reads CGT_NAME0 and CGT_NAME1.
						// A missing or non-numeric size throws NumberFormatException. Each
						// strategy is appended to msg.list, which this method never creates, so
						// SalesMixStrategy must supply it.
						int size = Integer.parseInt(get_Map.get("COLLO_CGT_SIZE"));
						for (int i = 0; i < size; i++) {
							MatchingStrategy strategy = new MatchingStrategy();
							strategy.CGT_CARTON_CODE = get_Map.get("CGT_CARTON_CODE"+i);
							strategy.CGT_SHORT_CODE = get_Map.get("CGT_SHORT_CODE"+i);
							strategy.CGT_NAME = get_Map.get("CGT_NAME"+i);
							strategy.QTY = get_Map.get("QTY"+i);
							strategy.TRADE_PRICE = get_Map.get("TRADE_PRICE"+i);
							strategy.RETAIL_PRICE = get_Map.get("RETAIL_PRICE"+i);
							// salseOrderNum starts as the same string as QTY.
							strategy.salseOrderNum = strategy.QTY;
							msg.list.add(strategy);
						}
					}
					
				}
				// isShow defaults to 0 when the key is missing or empty; any other value is kept
				// as sent.
				if(get_Map.get("isShow")!=null&&!get_Map.get("isShow").equals("")){
					msg.isShow = get_Map.get("isShow");
				}else{
					msg.isShow = "0";
				}
				// Code and message are taken from the map for every parsed reply, so a code other
				// than 0000 arrives as sent, with no strategies added.
				msg.msg = get_Map.get("msg");
				msg.rtn_code = get_Map.get("rtn_code");
			}
		} else{
			msg = null;
		}
		return msg;
	}
}
