/*
 * Defines the local SQLite schema: column-name constants shared with query code, plus the CREATE
 * statements for four tables: cigarette, period_order, parameter_table and cart_shop_table.
 * onCreate runs each generated CREATE TABLE IF NOT EXISTS string. onUpgrade drops those same four
 * tables and then calls onCreate, so any version change discards all of their rows.
 * SQLiteOpenHelper chooses between the two by comparing DATABASE_VERSION with the version stored
 * in the database file.
 */
package com.priravio.cigarette.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/*********卷烟********/
	//卷烟表
	public static final String CIGARETTE_TABLE_NAME = "cigarette";
	public static final String CIGARETTE_KEY = "_id";
	public static final String CIGARETTE_A = "a";//卷烟品牌名称 
	public static final String CIGARETTE_B = "b";//卷烟品牌编码
	public static final String CIGARETTE_C = "c";//卷烟规格
	public static final String CIGARETTE_D = "d";//卷烟品牌标准代码
	public static final String CIGARETTE_E = "e";//卷烟价格
	public static final String CIGARETTE_F = "f";//图片表名 （已废弃）
	public static final String CIGARETTE_G = "g";//备注
	public static final String CIGARETTE_H = "h";//是否特供
	public static final String CIGARETTE_I = "i";//是否订货
	public static final String CIGARETTE_J = "j";//卷烟排序
	public static final String CIGARETTE_K = "k";//是否过期
	public static final String CIGARETTE_L = "l";//缺货带缺省量
	public static final String CIGARETTE_M = "m";//商圈
	public static final String CIGARETTE_N = "n";//多档级别
	public static final String CIGARETTE_O = "o";//是否一品多规(已废弃)
	public static final String CIGARETTE_S = "s";//多档级别关联品牌  用来得到多档级别下的品规
	public static final String CIGARETTE_T  = "t";//存的图片名称是a+m价格排序
	public static final String CIGARETTE_U = "u";
	/**
	 * Both prefixes end with a space so a table name can be appended directly. IF NOT EXISTS and
	 * IF EXISTS let the statements run whether or not the table is already present.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
	/*********期内订单********/
	public static final String PERIOD_ORDER_TABLE_NAME  = "period_order";
	public static final String PERIOD_ORDER_KEY         = "_id";
	public static final String PERIOD_ORDER_CODE        = "cgt_code";              // 期内订单品牌编码
	public static final String PERIOD_ORDER_NAME        = "cgt_name";              // 期内订单品牌名称
	public static final String PERIOD_ORDER_QTY         = "ord_qty";               // 期内订单品牌订货量
	public static final String PERIOD_ORDER_REQ_QTY     = "req_qty";               // 期内订单品牌建议量
	
	//购物车表
	/*********购物车********/
	public static final String SHOP_CART_TABLE_NAME   = "cart_shop_table";
	public static final String SHOP_CART_CGT_CODE     = "cart_shop_cgt_code";
	public static final String SHOP_CART_ORD_QTY      = "cart_shop_ord_qty";    // 期内订单品牌订货量
	public static final String SHOP_CART_REQ_QTY      = "cart_shop_req_qty";    // 期内订单品牌建议量
	
	//参数表
	/*********参数********/
	public static final String PARAMETER_TABLE      = "parameter_table";
	public static final String TABCODE              = "tabCode";           //种类
	public static final String MNEMONICCODE         = "mnemonicCode";      //助记码
	public static final String TABTCODE             = "tabTCode";          //内容
	public static final String SPELLCODE            = "spellCode";         //拼音码
	public static final String SORT                 = "sort";              //级别(sort就等于3,2,1 客户档级,区域,相关因子)
	
	//会话表
	/******** chat ********/
	public static final String MESSAGE_TABLE = "message_table";
	public static final String MESSAGE_ID = "_id"; //消息Id
	public static final String MESSAGE_TITLE = "ms_title"; //消息标题
	public static final String MESSAGE_CONTENT = "ms_content"; //消息内容
	public static final String MESSAGE_USER = "ms_user"; //消息发送人
	public static final String MESSAGE_AUTHOR = "ms_author"; // 消息所属人
	public static final String MESSAGE_CATEGORY = "ms_category"; //消息类型 0⇒广播、1⇒通知、2⇒消息
	public static final String MESSAGE_TIME = "ms_time"; //消息时间
	
	//消息详细信息表
	public static final String MESSAGE_DETAIL_TABLE = "ms_detail_table";
	public static final String MESSAGE_DETAIL_ID = "_id"; //消息详情Id
	public static final String MESSAGE_DETAIL_CONTENT = "ms_detail_content"; //个人消息详情

	public static final String DATABASE_NAME = "cigarette";//cigarette数据库
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open of an existing
	 * file, which wipes and rebuilds the four tables. Lowering it goes to the default onDowngrade,
	 * which this class does not override.
	 */
	public static final int DATABASE_VERSION = 10;



	/**
	 * Only the name and version are recorded here. The file is opened or created when
	 * getReadableDatabase or getWritableDatabase is first called.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table refers to another, so these four statements may run in any order.
		db.execSQL(createCigaretteSQL());
		db.execSQL(createPeriodOrderSQL());
		db.execSQL(createPARAMETERSQL());
		db.execSQL(createSHOPCARTSQL());
	  
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// oldVersion and newVersion are ignored, so an upgrade from any earlier version behaves
		// the same way and drops every row in these tables.
		db.execSQL(DROP_TABLE + CIGARETTE_TABLE_NAME );
		db.execSQL(DROP_TABLE + PERIOD_ORDER_TABLE_NAME);
		db.execSQL(DROP_TABLE + PARAMETER_TABLE);
		db.execSQL(DROP_TABLE + SHOP_CART_TABLE_NAME);
		
		// Calling onCreate keeps the schema defined in one place, so upgrade and fresh install
		// yield identical tables.
		onCreate(db);
	}


	private String createCigaretteSQL() {
		StringBuilder sb = new StringBuilder();

		sb.append(CREATE_TABLE);
		sb.append(CIGARETTE_TABLE_NAME);
		sb.append("(");

		// Without autoincrement, this column is an alias of rowid. Inserting an existing _id fails
		// with a constraint error, and ids of deleted rows may be reused.
		sb.append(CIGARETTE_KEY).append(" integer primary key,");//_id
		sb.append(CIGARETTE_A).append(" text,");
		sb.append(CIGARETTE_B).append(" text,");
		sb.append(CIGARETTE_C).append(" text,");
		sb.append(CIGARETTE_D).append(" text,");
		// Only e gets real affinity; every other column here is text. ORDER BY on a text column
		// compares strings, so "10" sorts before "9".
		sb.append(CIGARETTE_E).append(" real,");
		sb.append(CIGARETTE_F).append(" text,");
		sb.append(CIGARETTE_G).append(" text,");
		sb.append(CIGARETTE_H).append(" text,");
		sb.append(CIGARETTE_I).append(" text,");//是否智能订货
		sb.append(CIGARETTE_J).append(" text,");
		sb.append(CIGARETTE_K).append(" text,");
		sb.append(CIGARETTE_L).append(" text,");
		sb.append(CIGARETTE_M).append(" text,");
		sb.append(CIGARETTE_N).append(" text,");
		sb.append(CIGARETTE_O).append(" text,");
		sb.append(CIGARETTE_S).append(" text,");
		// The last column carries no trailing comma because SQLite rejects "text,)". Anyone
		// appending a column must move the comma.
		sb.append(CIGARETTE_T).append(" text");
		sb.append(")");

		return sb.toString();
	}

	private String createPeriodOrderSQL() {
		StringBuilder sb = new StringBuilder();

		sb.append(CREATE_TABLE);
		sb.append(PERIOD_ORDER_TABLE_NAME);
		sb.append("(");

		// autoincrement guarantees ids are never reused, even after rows are deleted.
		sb.append(PERIOD_ORDER_KEY).append(" integer primary key autoincrement,");
		sb.append(PERIOD_ORDER_CODE).append(" text,");
		sb.append(PERIOD_ORDER_NAME).append(" text,");
		// The default of 0 applies only when an insert omits the column; an explicit null is still
		// stored as null.
		sb.append(PERIOD_ORDER_QTY).append(" integer default 0,");
		sb.append(PERIOD_ORDER_REQ_QTY).append(" integer default 0");
		sb.append(")");

		return sb.toString();
	}


	/** 购物车表创建 */
	private String createSHOPCARTSQL() {
		StringBuilder sb = new StringBuilder();
		sb.append(CREATE_TABLE);
		sb.append(SHOP_CART_TABLE_NAME);
		sb.append("(");
		// Reusing PERIOD_ORDER_KEY gives the cart table the same "_id" key column name.
		sb.append(PERIOD_ORDER_KEY).append(" integer primary key autoincrement,");
		sb.append(SHOP_CART_CGT_CODE).append(" text,"); 
		// Unlike period_order, both quantities here are stored as text, so readers must parse them
		// before doing arithmetic.
		sb.append(SHOP_CART_ORD_QTY).append(" text,");   
		sb.append(SHOP_CART_REQ_QTY).append(" text");   
		sb.append(")");   
		return sb.toString();
	}

	private String createPARAMETERSQL() {
		StringBuilder sb = new StringBuilder();

		sb.append(CREATE_TABLE);
		sb.append(PARAMETER_TABLE);
		sb.append("(");

		sb.append(PERIOD_ORDER_KEY).append(" integer primary key autoincrement,");
		sb.append(TABCODE).append(" text,");
		sb.append(MNEMONICCODE).append(" text,");
		sb.append(TABTCODE).append(" text,");
		sb.append(SPELLCODE).append(" text,");
		// sort is the only integer column in this table, so comparisons on it are numeric.
		sb.append(SORT).append(" integer");
		sb.append(")");

		return sb.toString();
	}


}
