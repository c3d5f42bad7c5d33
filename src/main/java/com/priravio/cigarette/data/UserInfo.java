/*
 * Holds a retail customer's profile: account and customer identifiers, contact details, licence
 * and business data, sales staff contacts, and level and score values, all as public String fields
 * added to ResultMsg.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * removing a field makes instances serialized earlier unreadable.
 */
public class UserInfo extends ResultMsg implements Serializable 
{
    public String account;

    public String short_code;

    public String cust_code;

    public String short_name;

    public String order_tel;

    /* 签订日期 */
    public String license_date;

    public String status;

    /* 有效周期（星期）  */
    public String weekday;

    public String cust_size;

    public String pay_type;

    public String bank_name;

    public String busi_addr;

    public String sale_dept_name;

    /* (市场部)经理 */
    public String manager;

    public String qq;

    /* 客户类型id */
    public String rtl_cust_type;

    public String mail;

    /* 生日 */
    public String birthday;

    public String farm_level;

    public String phone;

    public String farm_exp;

    /*客户信誉度评定  */
    public String cust_lmt_type;

    public String com_name;

    public String active_score1;

    public String game_score2;

    public String nick_name;

    /* 客户类型名称 */
    public String user_type_name;

    public String meng_id;

    public String cust_name;

    public String user_type_id;

    public String msn;

    public String cust_geo_type;

    public String license_code;

    /* 营销中心名称 */
    public String sale_center_name;

    public String slsman_bobile;

    public String mobile;

    public String slsman_name;

    public String slsman_mobile;

    public String cust_tel;

    public String user_exp;

    public String user_level;
}
