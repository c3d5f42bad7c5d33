/*
 * Bundles lookup lists for brands, manufacturers, cigarette types and sale policies with the
 * cigarette catalogue, the ordering limits and multiples, and the current order's header and
 * lines. It extends ResultMsg and is Serializable with a fixed serialVersionUID. Apart from
 * req_qty_lmt, which is an int, every scalar is held as a String, so numeric flags and limits must
 * be parsed before use.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

public class SynchInfo extends ResultMsg implements Serializable 
{
	
    private static final long serialVersionUID = -2190476307384542843L;
		
	/* 品牌类型 */
	public List<BrdType> List_brd_types;

	/* 卷烟厂家 */	
	public List<MfrType> List_cgt_mfr_names;

	/* 卷烟类型 */	
	public List<CgtType> List_cgt_types;
	
	/* [卷烟零售户类型]销售政策 */
	public List<SalePloy> List_sale_ploys;

	/* [卷烟零售户类型]销售政策品种数量 */
	public String List_sale_ploy_count;
	
	/* 卷烟数量 */
	public String com_cgt_count;

	/* 卷烟信息 */
	public List<CigaretteInfo> com_cgts;
	
	/* 数量控制依据 */
	public int req_qty_lmt;
	
	/* 1 倍率 */
	public String LP;
	
	/* 2 倍率 */
	public String LQ;
	
	/* 3 倍率 */
	public String LR;	
	
	public String is_whse;
	
	public String crt_date;
	
	public String is_del_co;
		
	public String order_date;
	
	public String end_date_time;
	
	public String status;
	
	public String bank_acc;
	
	public String is_balance_check;
	
	public String co_num;
	
	public String is_order;
	
	public String has_order;
	
	public String pmt_status;
	
	public String co_min_qty;
	
	public String co_max_qty;
	
	public String co_qty_multi;
	
	public String co_qty_multip;
	
	public String is_co_qty_multi;		
	
	public String is_co_lmt_tip;
	
	public String is_cgt_qty_mulit;
	
	public String crt_time;
	
	public String begin_date_time;
	
	public String ord_qty_sum;
	
	public String note;
	
	public String vfy_qty_sum;
	
	public String ord_amt_sum; 
	
	public String order_cgt_count;
	
	public String req_qty_sum;
	
	public String is_saleploy_chk;
	
	public String is_show_replace_cgt;
	
	public String is_cgt_qty_multi;
	
	public String list_cgtcart_count;
	
	public String cgt_qty_multi;	
	
	public List<OrderInfo> order_cgts;
}
