/*
 * Wraps one SQLite database behind a lazily created singleton that getInstance opens writable on
 * first use, with a single shared db handle that every method uses. It manages four tables: the
 * cigarette catalogue, period-order items, shopping-cart items, and a parameter table whose sort
 * column drives one catalogue ordering. Each save method deletes its table's rows and then inserts
 * the new list inside one transaction, so after a non-null list the table holds only that list.
 * Read methods turn cursors back into data objects, and CommonUtils.toCigarette maps the catalogue
 * rows. The order returned by getAllCgts comes from a show mode stored in PreManager.
 */
package com.priravio.cigarette.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.priravio.cigarette.data.CgtParameter;
import com.priravio.cigarette.data.CgtParameterInfo;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.PeriodorderCgtInfo;
import com.priravio.cigarette.data.ShopCartCgtListMsg;
import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.PreManager;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter
{
    public final static String LOG_TAG = DBAdapter.class.getSimpleName();

    /* 单例对象 */
    private static DBAdapter adapterInstance;

    /* 数据库对象 */
    private SQLiteDatabase db;

    /**
     * Only the first caller's context is kept, because later getInstance calls reuse the instance;
     * it builds the helper and reads the show mode in getAllCgts.
     */
    private Context context;

    /* 数据库操作辅助类 */
    private DBHelper tvmDBHelper;

    /**
     * Private, so instances come only from getInstance; the constructor builds the helper but does
     * not open the database.
     */
    private DBAdapter(Context context)
    {
        this.context = context;
        this.tvmDBHelper = new DBHelper(this.context);
    }

    /**
     * <p>获取单例对象
     *
     * @param context
     * @return DBAdapter单例对象
     */
    public static synchronized DBAdapter getInstance(Context context)
    {
        // synchronized makes the null check and the creation atomic, so concurrent first calls
        // create one adapter; once it exists the context argument is ignored.
        if (adapterInstance == null)
        {
            adapterInstance = new DBAdapter(context);
            // Opened writable at once, so the returned adapter can be used without opening it
            // first.
            adapterInstance.openWriteable();
        }

        return adapterInstance;
    }

    /**
     * Replaces the shared handle with a writable one from the helper; any SQLException reaches the
     * caller.
     */
    public void openWriteable() throws SQLException
    {
        db = tvmDBHelper.getWritableDatabase();
    }

    /**
     * Swaps in a readable handle that every later call, including the delete and insert methods,
     * uses until openWriteable runs again.
     */
    public void openReadable() throws SQLException
    {
        db = tvmDBHelper.getReadableDatabase();
    }

    /**
     * Closes the helper and clears both the helper and the singleton, so the next getInstance
     * opens a fresh database.
     */
    public void close()
    {
        if (tvmDBHelper != null)
        {
            tvmDBHelper.close();
            tvmDBHelper = null;
            adapterInstance = null;
        }
    }

    /**
     * <p>删除所有卷烟信息
     *
     * @return 是否删除了记录
     */
    public boolean deleteAllCgt()
    {
        // True only if at least one row was removed, so an already empty table gives false.
        return db.delete("cigarette", null, null) > 0;
    }
    
    /**
     * Picks the catalogue query for a show-mode id: 0 joins parameter_table and orders by its sort
     * column descending, 1 and 2 both order by e, 3 by a, 4 by m and 5 by l, and any other id
     * returns null.
     */
    private Cursor getAllOrdrBy(int id)
	{
		Cursor cursor = null;
		switch(id)
		{
			case 0:
				// The left join keeps cigarettes that have no matching parameter row; their param
				// columns are NULL, which SQLite sorts last in a descending order.
				String sql = "select tabacco.* ,param.* FROM  cigarette tabacco left join parameter_table param on  tabacco.b = param.tabCode  order by param.sort desc";
				cursor = db.rawQuery(sql, null);
				break;
				
			case 1:
				cursor = db.query("cigarette", null, null, null, null, null, "e");
				break;
				
			case 2:
				// Mode 2 runs the same ascending query as mode 1; getAllCgts reverses the list
				// afterwards.
				cursor = db.query("cigarette", null, null, null, null, null, "e");
				break;
				
			case 3:
				cursor = db.query("cigarette", null, null, null, null, null, "a");
				break;
				
			case 4:
				cursor = db.query("cigarette", null, null, null, null, null, "m");
				break;
				
			case 5:
				cursor = db.query("cigarette", null, null, null, null, null, "l");
				break;
				
			/*未知模式不查询*/
			default:
				break;										
		}
		return cursor;		
	}
    
    /**
     * Reads the show mode from PreManager, runs the matching query and maps each row with
     * CommonUtils.toCigarette; an empty table gives an empty list.
     */
    public ArrayList<CigaretteInfo> getAllCgts()
    {
    	CigaretteInfo item;
    	int id = PreManager.instance().getCgtShowMode(context);
    	Cursor cursor = getAllOrdrBy(id);
    	// An unknown mode leaves the cursor null, and null is returned rather than an empty list,
    	// so callers must check for it.
    	if(null == cursor)
    	{
    		return null;
    	}
    		
    	ArrayList<CigaretteInfo> array = new ArrayList<CigaretteInfo>();
        while (cursor.moveToNext())
        {
            item = CommonUtils.toCigarette(cursor);
            array.add(item);
        }
        cursor.close();
        // The ascending e order is reversed by copying from the last index down; for example, rows
        // with e of 1.0, 2.5 and 3.0 come back as 3.0, 2.5, 1.0.
        if(id == 2)/*降序*/
        {
        	ArrayList<CigaretteInfo> temp = new ArrayList<CigaretteInfo>();
        	int size = array.size();
        	for(int i = size - 1; i >= 0; i--)
        	{
        		temp.add(array.get(i));
        	}
        	array.clear();
        	array.addAll(temp);
        	return array;
        }
        return array;
    }

    /**
     * Builds the WHERE clause starting from the caller's price text, which goes in as raw SQL,
     * then appends terms that each begin with " and ". price must therefore be a complete
     * condition on its own, while every other value is bound as a ? argument.
     */
    private Cursor search(String cgtCode, String spell, String jianMa, String name, String mfrType,
        String cgtType, String brdType, String price, boolean isPromote)
    {
        StringBuffer sb = new StringBuffer();
        List<String> args = new ArrayList<String>();
        sb.append(price);
        // The value 全部 for manufacturer, type or brand skips that filter; these three must not be
        // null, because equals is called on them.
        if (!mfrType.equals("全部"))
        {
            sb.append(" and m=?");
            args.add(mfrType);
        }
        if (!cgtType.equals("全部"))
        {
            sb.append(" and l=?");
            args.add(cgtType);
        }
        if (!brdType.equals("全部"))
        {
            sb.append(" and n=?");
            args.add(brdType);
        }
        // Each text filter is skipped when null, otherwise it matches as a substring: a cgtCode of
        // "12" becomes "%12%", and any % or _ in the input still act as LIKE wildcards.
        if (cgtCode != null)
        {
            sb.append(" and b like ?");
            args.add("%" + cgtCode + "%");
        }
        if (spell != null)
        {
            sb.append(" and o like ?");
            args.add("%" + spell + "%");
        }
        if (jianMa != null)
        {
            sb.append(" and s like ?");
            args.add("%" + jianMa + "%");
        }
        if (name != null)
        {
            sb.append(" and a like ?");
            args.add("%" + name + "%");
        }
        // Keeps only rows whose c is not the empty string; rows where c is NULL are dropped too,
        // because NULL <> '' is not true in SQL.
        if (isPromote)
        {
            sb.append(" and c<>''");
        }
        // The log shows the clause with its ? placeholders, not the bound values.
        Log.i("SQL语句", sb.toString());
        // Each term and its argument are appended together, so the array order matches the
        // placeholder order.
        return db.query(
            "cigarette",
            null, sb.toString(), args.toArray(new String[args.size()]), null, null, null);
    }

    /**
     * Maps every row that search returns into a CigaretteInfo and closes the cursor; when nothing
     * matches the result is an empty list.
     */
    public ArrayList<CigaretteInfo> searchCgt(String cgtCode, String spell, String jianMa,
        String name, String mfrType, String cgtType, String brdType, String price, boolean isPromote)
    {
        Cursor cursor = search(cgtCode, spell, jianMa, name, mfrType, cgtType, brdType, price, isPromote);
        ArrayList<CigaretteInfo> array = new ArrayList<CigaretteInfo>();
        CigaretteInfo item;
        while (cursor.moveToNext())
        {
            item = CommonUtils.toCigarette(cursor);
            array.add(item);
        }
        cursor.close();
        return array;
    }

    /**
     * Returns distinct (_id, s) pairs, and the caller must close the cursor; because _id is unique
     * per row, distinct removes no rows.
     */
    public Cursor getShortCode()
    {
        return db.query(true, "cigarette",
            new String[]{"_id", "s"}, null, null, null,
            null, null, null);
    }

    /**
     * buf is used as the raw selection and args bind its ? placeholders, so their counts must
     * match; the cursor returns _id and b.
     */
    public Cursor getFilterShortCode(StringBuilder buf, String[] args)
    {
        return db.query(true, "cigarette",
            new String[]{"_id", "b"}, buf.toString(), args,
            null, null, null, null);
    }

    public Cursor getSpell()
    {
        return db.query(true, "cigarette",
            new String[]{"_id", "o"}, null, null, null,
            null, null, null);
    }

    /**
     * Same contract as getFilterShortCode, but returns the o column.
     */
    public Cursor getFilterSpell(StringBuilder buf, String[] args)
    {
        return db.query(true, "cigarette",
            new String[]{"_id", "o"}, buf.toString(),
            args, null, null, null, null);
    }

    /**
     * <p>插入一系列的卷烟信息：注意每次插入前都要先删除数据库中原来的卷烟信息
     *
     * @param cigarettes 传入的卷烟信息
     * @return 插入的条数
     */
    public long insertCigarette(List<CigaretteInfo> cigarettes)
    {
        // Runs before the null check and outside the transaction, so a null list still empties the
        // table and returns 0.
        deleteAllCgt();

        int count = 0;
        if (cigarettes != null)
        {
            // All inserts share one transaction and are committed together at
            // setTransactionSuccessful and endTransaction.
            db.beginTransaction();
            ContentValues intialValues;
            for (CigaretteInfo aCgt : cigarettes)
            {
                intialValues = new ContentValues();
                // _id is the item's 1-based position, so ids run 1 to n in list order, and count,
                // the return value, is the number of items processed.
                count++;
                intialValues.put("_id", count);

                intialValues.put("a", aCgt.A);
                intialValues.put("b", aCgt.B);
                intialValues.put("c", aCgt.C);
                intialValues.put("d", aCgt.D);
                try
                {
                    // e is stored as a float so that ordering by e is numeric. Text that does not
                    // parse, or none, is stored as 0.0.
                    intialValues.put("e",
                        Float.parseFloat(aCgt.E));
                }
                catch (NumberFormatException | NullPointerException e)
                {
                    // For example, an E of "12.5" stores 12.5, while "abc" stores 0.0.
                    intialValues.put("e", 0.0);
                }
                intialValues.put("f", aCgt.F);
                intialValues.put("g", aCgt.G);
                intialValues.put("h", aCgt.H);
                intialValues.put("i", aCgt.I);
                intialValues.put("j", aCgt.J);
                intialValues.put("k", aCgt.K);
                intialValues.put("l", aCgt.L);
                intialValues.put("m", aCgt.M);
                intialValues.put("n", aCgt.N);
                intialValues.put("o", aCgt.O);
                // A null S is stored as an empty string, while the other columns are written
                // exactly as given, null included.
                intialValues.put("s", (aCgt.S == null ? "":aCgt.S));

                db.insert("cigarette", null, intialValues);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return count;
    }
    
    
    /**
     * Selects rows whose b equals code and passes the unpositioned cursor to
     * CommonUtils.toCigarette; a null code becomes the text "null" through String.valueOf.
     */
    public CigaretteInfo getCgtInfo(String code)
    {
    	CigaretteInfo cgt = null;
    	Cursor cursor = db.query("cigarette",null,"b=?",
    	new String[]{String.valueOf(code)}, null, null, null);
    	cgt = CommonUtils.toCigarette(cursor);
    	cursor.close();
    	return cgt;
    }
    
    /*******************订购卷烟品种接口*************************/
    /**
     * 删除原来的订购品种信息
     *
     * @return 删除的条数
     */
    public int deleteAllperiodorderCgtInfo()
    {
        // Returns the number of rows removed.
        return db.delete("period_order",null,null);
    }

    /**
     *  插入一系列的可以订货的品种信息：注意每次插入前都要先删除数据库中和原来的品种信息
     *
     * @param periodorderCgtInfo 传入的品种信息
     * @return 插入的条数
     */
    public long savePeriodorderCgtInfo(Activity activity,List<PeriodorderCgtInfo> periodorderCgtInfo)
    {
    	// A null list returns 0 and leaves the table untouched; otherwise period_order is cleared
    	// and every item is inserted in one transaction.
    	long crow = 0;
    	if (periodorderCgtInfo == null)
        {
            return crow;
        }
    	deleteAllperiodorderCgtInfo();
        db.beginTransaction();
        ContentValues initialValues;
        
        for (PeriodorderCgtInfo Periodorder : periodorderCgtInfo)
        {
        	initialValues = new ContentValues();
        	
        	initialValues.put("cgt_code",Periodorder.order_cgt_code);
        	initialValues.put("cgt_name",Periodorder.order_cgt_name);
        	
        	// Both values start at 0, and parsing stops at the first failure, null included: a bad
        	// ord_qty leaves both at 0, and a bad req_qty leaves only reqQty at 0.
        	int ordQty = 0;
        	int reqQty = 0;
            try
            {
            	ordQty = Integer.parseInt(Periodorder.order_ord_qty);
            	reqQty = Integer.parseInt(Periodorder.order_req_qty);
            }
            catch (NumberFormatException e)
            {
            }
        	initialValues.put("ord_qty",Periodorder.order_ord_qty);
        	// When ordQty exceeds reqQty the ord text is copied into req_qty: ord 10 with req 6
        	// stores 10, while ord 4 with req 6 keeps 6. The stored values are the original text,
        	// not the parsed numbers.
        	if(ordQty > reqQty)
        	{
        		initialValues.put("req_qty",Periodorder.order_ord_qty);
        	}
        	else
        	{
        		initialValues.put("req_qty",Periodorder.order_req_qty);
        	}
            db.insert("period_order", null, initialValues);
            crow++;
        }

        db.setTransactionSuccessful();
        db.endTransaction();   
        return crow;
    }
    
    /**
     * 查找所有要显示的品种信息
     *
     * @return 品种信息列表
     */
    public List<PeriodorderCgtInfo> getAllPeriodorderCgtInfo(Activity activity)
    {
        // Reads every period_order row back into a PeriodorderCgtInfo with its four fields as
        // Strings; an empty table gives an empty list.
        Cursor cursor =  db.query("period_order",null, null, null,
            null,null,null);
        
        List<PeriodorderCgtInfo> periodorderCgtInfoList = new ArrayList<PeriodorderCgtInfo>();
        if (cursor != null)
        {
        	try
        	{
            	if (cursor != null)
            	{
            		// moveToFirst runs before the count check, so with zero rows the do-while,
            		// which would otherwise read a row that does not exist, is skipped.
            		cursor.moveToFirst();
            		if (cursor.getCount() != 0)
            		{
                    	PeriodorderCgtInfo periodorderCgtInfo;
	                	do
           				{
           					periodorderCgtInfo = new PeriodorderCgtInfo();

		                    // Indexes are looked up by column name on each row, so the column
		                    // order of the table does not matter.
		                    int periodorder_cgt_name = cursor.getColumnIndex("cgt_name");
		                    periodorderCgtInfo.order_cgt_name = cursor.getString(periodorder_cgt_name);

		                    int periodorder_cgt_code = cursor.getColumnIndex("cgt_code");
		                    periodorderCgtInfo.order_cgt_code = cursor.getString(periodorder_cgt_code);
		                    
		                    int periodorder_ord_qty = cursor.getColumnIndex("ord_qty");
		                    periodorderCgtInfo.order_ord_qty = cursor.getString(periodorder_ord_qty);
		                    
		                    int periodorder_req_qty = cursor.getColumnIndex("req_qty");
		                    periodorderCgtInfo.order_req_qty = cursor.getString(periodorder_req_qty);
		                    
		                    periodorderCgtInfoList.add(periodorderCgtInfo);
	                	}
	                	while (cursor.moveToNext());
                	}
                	cursor.close();
            	}
   	 
        	}	
        	finally
        	{
            	// The finally block closes the cursor even when reading throws.
            	if (cursor != null)
            	{
                	cursor.close();
            	}
        	}       	
        	return periodorderCgtInfoList;
        }
        return null;
    }
    /*******************购物车卷烟接口*************************/
    /**
     * 删除原来的购物车信息
     *
     * @return 删除的条数
     */
    public int deleteAllShopcartCgtInfo()
    {
        // Returns the number of rows removed.
        return db.delete("cart_shop_table",null,null);
    }
    
    /**
     *  插入一系列的购物车品种信息：注意每次插入前都要先删除数据库中原来的购物车信息
     *
     * @param shopCartCgtListMsg 传入的购物车信息
     * @return 插入的条数
     */
    public long saveShopcartCgtInfo(Activity activity,List<ShopCartCgtListMsg> shopCartCgtListMsg)
    {
    	// A null list returns 0 with the table untouched; otherwise cart_shop_table is replaced in
    	// one transaction by the code and the two quantities of each item, stored as given.
    	long crow = 0;
    	if (shopCartCgtListMsg == null)
        {
            return crow;
        }
    	deleteAllShopcartCgtInfo();
        db.beginTransaction();
        ContentValues initialValues;
        
        for (ShopCartCgtListMsg ShopCart : shopCartCgtListMsg)
        {
        	initialValues = new ContentValues();
        	
        	initialValues.put("cart_shop_cgt_code",ShopCart.cgtcart_cgt_code);
        	initialValues.put("cart_shop_ord_qty",ShopCart.cgtcart_ord_qty);
        	initialValues.put("cart_shop_req_qty",ShopCart.cgtcart_req_qty);
            db.insert("cart_shop_table", null, initialValues);
            crow++;  
        }

        db.setTransactionSuccessful();
        db.endTransaction();   

        return crow;    
    }
    
    /**
     * 查找购物车中的所有品种信息
     *
     * @return 购物车品种信息列表
     */
    public List<ShopCartCgtListMsg> getAllShopcartCgtInfo(Activity activity)
    {
        // Mirrors getAllPeriodorderCgtInfo for the cart table: an empty table gives an empty list,
        // and the cursor is always closed.
        Cursor cursor =  db.query("cart_shop_table",null, null, null, 
        null,null,null);
        
        List<ShopCartCgtListMsg> shopCartCgtListMsg = new ArrayList<ShopCartCgtListMsg>();
        if (cursor != null)
        {
        	try
        	{
            	if (cursor != null)
            	{	
            		// Positions the cursor on the first row before the count check, so the
            		// do-while reads rows only when some exist.
            		cursor.moveToFirst();
            		if (cursor.getCount() != 0)
            		{
                    	ShopCartCgtListMsg shopCart;
	                   	
	                	do
           				{ 	
           					shopCart = new ShopCartCgtListMsg();

		                    int cgtcode = cursor.getColumnIndex("cart_shop_cgt_code");
		                    shopCart.cgtcart_cgt_code = cursor.getString(cgtcode);
		                    
		                    int ordqty = cursor.getColumnIndex("cart_shop_ord_qty");
		                    shopCart.cgtcart_ord_qty = cursor.getString(ordqty);
		                    
		                    int reqqty = cursor.getColumnIndex("cart_shop_req_qty");
		                    shopCart.cgtcart_req_qty = cursor.getString(reqqty);     
		                    
		                    shopCartCgtListMsg.add(shopCart);
	                	}
	                	while (cursor.moveToNext());
                	}
                	cursor.close();
            	}
        	}
        	
        	finally
        	{
            	if (cursor != null)
            	{
                	cursor.close();
            	}
        	}        	
        	return shopCartCgtListMsg;
        }
        return null;
    }
    
    /*******************当前帐号的参数品牌接口*************************/
    /**
     * 删除原来的品牌
     *
     * @return 删除的条数
     */
    public int deleteAllParameterInfo()
    {
        // Returns the number of rows removed.
        return db.delete("parameter_table",null,null);
    }
    
    /**
     * 插入最新的品牌信息
     *
     * @param result 品牌参数信息
     * @return 插入的条数
     */
    public long savegetCgtParameterInfo(CgtParameterInfo result)
    {
    	// result itself must not be null, because its list field is read first; a null list
    	// returns 0 and keeps the old rows.
    	long crow = 0;
    	
    	if (result.list_Cgt_Parameter == null)
        {
            return crow;
        }
    	
    	deleteAllParameterInfo();
        db.beginTransaction();
        ContentValues initialValues;
        
       for (CgtParameter cgtParameter : result.list_Cgt_Parameter)
		{
        	initialValues = new ContentValues();
            
        	initialValues.put("tabCode", cgtParameter.tabCode);
        	initialValues.put("mnemonicCode", cgtParameter.mnemonicCode);
        	initialValues.put("tabTCode", cgtParameter.tabTCode);
        	initialValues.put("spellCode", cgtParameter.spellCode);
        	// sort is the column that mode 0 of getAllOrdrBy orders by, descending, and tabCode is
        	// the value it matches against cigarette.b.
        	initialValues.put("sort", cgtParameter.sort);
        	
            db.insert("parameter_table", null, initialValues);
            crow++;
		}

		// Commits every parameter row together; the returned crow equals the number of list items.
		db.setTransactionSuccessful();
        db.endTransaction();   
        
        return crow;
    }
}
