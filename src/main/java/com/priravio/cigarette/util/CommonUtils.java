/*
 * Static helpers for the Android client. The central path is `analytic`, which turns the server's
 * "key=value&key=value" sync message (parsed by `split`) into a cigarette table in `DBAdapter`,
 * deduplicated type lists, order state and many `PreManager` settings. The `josnTo…` and
 * `…ToArrayList` methods each map one Gson `JsonObject` reply into a result object, treating
 * `rtn_code` "0000" as success. Other helpers salt and MD5-hash strings, count traffic into a
 * persisted byte total, and check for, download or install an update APK kept in the cache
 * directory. BigDecimal string helpers do the money arithmetic.
 */
package com.priravio.cigarette.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import com.priravio.cigarette.LoginActivity;
import com.priravio.cigarette.data.BrdType;
import com.priravio.cigarette.data.CgtCodeAndOrderNum;
import com.priravio.cigarette.data.CgtMs;
import com.priravio.cigarette.data.CgtMsAll;
import com.priravio.cigarette.data.CgtMsAllList;
import com.priravio.cigarette.data.CgtMsgListMsg;
import com.priravio.cigarette.data.CgtParameter;
import com.priravio.cigarette.data.CgtParameterInfo;
import com.priravio.cigarette.data.CgtType;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.Down_pram;
import com.priravio.cigarette.data.Down_pram_list;
import com.priravio.cigarette.data.LoginMsg;
import com.priravio.cigarette.data.MfrType;
import com.priravio.cigarette.data.OrderHelp;
import com.priravio.cigarette.data.Periodorder;
import com.priravio.cigarette.data.PeriodorderCgtInfo;
import com.priravio.cigarette.data.RecomTab;
import com.priravio.cigarette.data.RecomTabListInfo;
import com.priravio.cigarette.data.RecommMsg;
import com.priravio.cigarette.data.SalePloy;
import com.priravio.cigarette.data.SaveData;
import com.priravio.cigarette.data.SynchInfo;
import com.priravio.cigarette.data.ViceoOrderCgt;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.net.CigaretteNet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.net.HttpURLConnection;

/**
 * Holds no instance state; the only mutable shared values are the static traffic counter and the
 * shared date formatter below.
 */
public class CommonUtils {
	/**
	 * md5加密密匙
	 */
	public static final String key = "YOUR_MD5_SALT";
	/**
	 * Running byte total added to by `calculationNetFlowrate`. Being a static field, it starts at
	 * 0 each time the process starts, unlike the total kept through `PreManager`.
	 */
	public static long nowNetNetFlowRate = 0;

	/**
	 * Shared 24-hour formatter used by `getStartTime`.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static final String MIDDLE_CIG = "_middle_cig.png";
	public static final String MIDDLE_LEFT = "_middle_left.png";
	public static final String MIDDLE_RIGHT = "_middle_right.png";
	public static final String MIDDLE_FACE = "_middle_face.png";
	public static final String MIDDLE_BODY = "_middle_body.png";
	public static final String MIDDLE_REAR = "_middle_rear.png";

	public static final String RECOMMEND_PRAM = ".png";

	/**
	 * Reads the whole file into a buffer sized by `File.length()` cast to int. It decodes the
	 * bytes with the platform default charset and inlines the text, unescaped, into a
	 * single-quoted object string next to `cust_id`. If reading fails, the trace is printed and
	 * the result is built from the buffer as it stands.
	 */
	public static String file(File f, String cust_id) {
		int len = (int) f.length();
		byte[] buf = new byte[len];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			in.readFully(buf);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String info = new String(buf);
		return "{'cust_id':'" + cust_id + "','file':'" + info + "'}";
	}

	/**
	 * True only for the exact `MEDIA_MOUNTED` state, so a read-only mount
	 * (`MEDIA_MOUNTED_READ_ONLY`) counts as no card.
	 */
	public static boolean isExistsSDCard() {
		if (Environment.getExternalStorageState(
		// * 获得SD卡状态
				).equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
  
	/**
	 * 获取SD卡路径
	 * @return
	 */
	public static String getSDCardPath() {
		// Stays null when no card is mounted, so callers must check before appending file names.
		String str = null;

		if (isExistsSDCard()) {
			// * 获取SD卡目录
			File f = Environment.getExternalStorageDirectory();

			// Trailing slash lets callers append a file name directly.
			str = f.getAbsolutePath() + "/";
		}
		return str;
	}
	
	/*
	 * 判断APK是否已安装
	 * */
	public static boolean isApkInstalled(Activity activity,String packageName) {

		// Installation is judged only by whether `getPackageInfo` throws `NameNotFoundException`;
		// flags 0 asks for no extra package details.
		boolean isApkInstalled = false;

		try {
			activity.getPackageManager().getPackageInfo(packageName,
					0);
			isApkInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {

			isApkInstalled = false;
		}
		return isApkInstalled;

	}

 

	/**
	 * 判断文件是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isFileExist(Context context,String fileName) {
		// How `fileName` is resolved (which directory) is decided by `FileUtils` built on this
		// context.
		FileUtils ut = new FileUtils(context);
		/*
		 * 先判断文件是否已存在
		 */
		return ut.isFileExist(fileName);
	}
 

	/**
	 * 获取一个月前的时间
	 * @return
	 */
	public static String getStartTime() {
		// The deprecated `Date` month fields are zero-based. January (0) therefore rolls back to
		// December of the previous year, and any other month is decremented. The day of month is
		// kept, so the 31st of March becomes the 31st of February, which `Date` normalises forward
		// into early March.
		Date d = new Date();
		if (d.getMonth() == 0) {
			d.setYear(d.getYear() - 1);
			d.setMonth(11);
		} else {
			d.setMonth(d.getMonth() - 1);
		}
		return  dateFormat.format(d);
	}

	/**
	 *  将数据转成CigaretteInfo
	 *  
	 * @param c
	 * @return
	 */
	public static CigaretteInfo toCigarette(Cursor c) {
		// Returns null for an empty cursor. With exactly one row it moves to that row itself; with
		// several rows it reads whichever row the cursor is already on, so the caller must
		// position it first. Columns "a" to "o" and "s" are read as strings.
		CigaretteInfo cig = null;
		if (c.getCount() == 0) {

			return cig;
		}
		if (c.getCount() == 1) {

			c.moveToFirst();
		}
		cig = new CigaretteInfo();

		cig.A = (c.getString(c.getColumnIndex("a")));
		cig.B = (c.getString(c.getColumnIndex("b")));
		cig.C = (c.getString(c.getColumnIndex("c")));
		cig.D = (c.getString(c.getColumnIndex("d")));
		cig.E = (c.getString(c.getColumnIndex("e")));
		cig.F = (c.getString(c.getColumnIndex("f")));
		cig.G = (c.getString(c.getColumnIndex("g")));
		cig.H = (c.getString(c.getColumnIndex("h")));
		cig.I = (c.getString(c.getColumnIndex("i")));
		cig.J = (c.getString(c.getColumnIndex("j")));
		cig.K = (c.getString(c.getColumnIndex("k")));
		cig.L = (c.getString(c.getColumnIndex("l")));
		cig.M = (c.getString(c.getColumnIndex("m")));
		cig.N = (c.getString(c.getColumnIndex("n")));
		cig.O = (c.getString(c.getColumnIndex("o")));
		cig.S = (c.getString(c.getColumnIndex("s")));
		return cig;

	}

 
	/**获取当前版本号*/
	public static String getVersion(Activity activity) {
		// Reads this app's own package; the empty string is returned only if the lookup throws.
		PackageManager pm = activity.getPackageManager();
		String versionName = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(
					activity.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * MD5加密码
	 * @param src
	 * @return
	 */
	public static String encryption(String src) {
		// Hashes the UTF-8 bytes of `src` followed by the constant `key`, so the same input always
		// gives the same digest.
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();

			md5.update((src + key).getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] src1 = md5.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		// Each digest byte is masked with 0xFF so a negative byte such as -1 becomes 255 and
		// prints as "ff" rather than "ffffffff". Single-digit results are padded, e.g. 0x0a gives
		// "a", then "0a", so the output is always 32 hex characters.
		for (int i = 0; i < src1.length; i++) {
			if (Integer.toHexString(0xFF & src1[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & src1[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & src1[i]));
		}
		return md5StrBuff.toString().replace("-", "").toLowerCase();

	}
	
    /**分离的字符串*/
	public static HashMap split(String strResult) {
		// Returns null for null input. Otherwise each '&'-separated pair becomes one map entry;
		// the first occurrence of a key wins and later duplicates are ignored.
		HashMap list =null;
 	 
		if(strResult != null && strResult != ""){
			 list = new HashMap();
			String[] result_list = strResult.split("&");
			
			for (int j = 0; j < result_list.length; j++) {
		 
				if(result_list[j] != null && result_list[j] != ""){
					// Splitting on '=' decides the case. "k=v" gives two parts and is stored
					// directly. "k=" gives one part and is dropped, as is a piece with no '='.
					// "k=a=b" gives three parts and keeps everything after the first '=', storing
					// k as "a=b".
					String[] list_son = result_list[j].split("=");
					if(list_son.length == 2){
						if (!list.containsKey(list_son[0])) {
							String key4 = list_son[0];
							String value4 = list_son[1];
							 list.put(key4, value4);
					       }
					}else if(list_son.length > 2){
						if (!list.containsKey(list_son[0])) {
							String key4 = list_son[0];
							// 值为第一个"="之后的全部内容
							String value4 = result_list[j].substring(result_list[j].indexOf("=") + 1);
							 list.put(key4, value4);
					       }
					}
				 
				}
		 
			}
		
		
		}
		return list;
		
	}
	
	/**正则表达式中的分组数*/
	public static int indexOf(String jiequ,String data){
		  // Compiles `data` as a regex and runs one `find` on `jiequ`. The returned count of
		  // capturing groups depends only on the pattern, not on whether anything matched; for
		  // example "(a)(b)" always gives 2.
		  Pattern p = Pattern.compile(data) ;
		  Matcher m = p.matcher(jiequ) ;
		  m.find() ;
		return m.groupCount();
	}

	/**解析报文*/
	public static String analytic(Activity activity,String strBC) {
	 	// The message must parse to a non-null map, so null input fails here with a
	 	// `NullPointerException`. Keys such as com_cgt_count, is_order, is_show_custlmt,
	 	// begin_date_time, end_date_time, is_cgt_qty_multi, is_co_qty_multi, req_qty_lmt and
	 	// is_co_lmt_tip are dereferenced or parsed without checks, so each must be present. When
	 	// the method completes it returns "true".
	 	SynchInfo syn_info = new SynchInfo();
		syn_info.com_cgts = new ArrayList<CigaretteInfo>();
		MfrType mfrtype = null;
	    CgtType cgttype = null;
	    BrdType brdtype = null;
	    syn_info.List_cgt_mfr_names = new ArrayList<MfrType>();
	    syn_info.List_cgt_types = new ArrayList<CgtType>();
	    syn_info.List_brd_types = new ArrayList<BrdType>();
	    HashMap<String, String> map_string = split(strBC);
		 
		// Three order states. has_order "1" with a positive order_cgt_count stores the order
		// header and its lines. "2" marks status 2 and sets the has-order flag but stores no
		// lines. Anything else clears the stored lines and resets co_num and order date to "0".
		// Because of short-circuiting, order_cgt_count is parsed only when has_order is "1", and
		// "1" with a count of 0 falls through to the reset branch.
		if(map_string.get("has_order") != null && map_string.get("has_order").equals("1") && Integer.parseInt(map_string.get("order_cgt_count")) > 0){
			PreManager.instance().saveOrderStatus(activity, "1");
			Periodorder period = new Periodorder();
	 		period.list_Periodorder = new ArrayList<PeriodorderCgtInfo>();
	 		period.co_num = map_string.get("co_num");
	 		period.crt_date = map_string.get("crt_date");
	 		period.crt_time = map_string.get("crt_time");
	 		period.order_date = map_string.get("order_date");
	 		period.pmt_status = map_string.get("pmt_status");
	 		period.req_qty_sum = map_string.get("req_qty_sum");
	 		period.ord_qty_sum = map_string.get("ord_qty_sum");
	 		period.vfy_qty_sum = map_string.get("vfy_qty_sum");
	 		period.ord_amt_sum = map_string.get("ord_amt_sum");//保存订货会金额
	 		period.order_cgt_count = map_string.get("order_cgt_count");
	 		period.status = map_string.get("status");
	 		period.note = map_string.get("note");
	 		PreManager.instance().saveOrderMoney(activity, period.ord_amt_sum);
	 		int all_period = Integer.parseInt(map_string.get("order_cgt_count"));
	 		// Order lines use underscore-indexed keys from 0, e.g. a count of 3 reads
	 		// order_cgt_code_0 to order_cgt_code_2. A missing key leaves that field null.
	 		for(int i = 0;i<all_period ;i++){
	 			PeriodorderCgtInfo cig_period = new PeriodorderCgtInfo();
	 			cig_period.order_cgt_code = map_string.get("order_cgt_code_"+i);
	 			cig_period.order_cgt_name = map_string.get("order_cgt_name_"+i);
	 			cig_period.order_ord_qty = map_string.get("order_ord_qty_"+i);
	 			cig_period.order_req_qty = map_string.get("order_req_qty_"+i);
	 			
	 			period.list_Periodorder.add(cig_period);
	 		}
	 		
 			DBAdapter.getInstance(activity).savePeriodorderCgtInfo(activity,period.list_Periodorder);
 			
 			PreManager.instance().saveHasOrder(activity, true);
 			PreManager.instance().saveCoNum(activity, map_string.get("co_num"));
 			Log.e("tag",map_string.get("co_num")+"=====保存本期订单日期："+map_string.get("order_date"));
 			PreManager.instance().saveOrderDate(activity, map_string.get("order_date"));
		}else if(map_string.get("has_order") != null && map_string.get("has_order").equals("2")){
			PreManager.instance().saveOrderStatus(activity, "2");
			PreManager.instance().saveHasOrder(activity, true);
		}else{
			PreManager.instance().saveOrderStatus(activity, "0");
			try {
				// A failure while clearing stored order lines is ignored so the rest of the sync
				// still runs.
				DBAdapter.getInstance(activity).deleteAllperiodorderCgtInfo();
			} catch (Exception e) {
			}
			PreManager.instance().saveHasOrder(activity, false);
 			PreManager.instance().saveCoNum(activity, "0");
			PreManager.instance().saveOrderDate(activity, "0");
		}
 		
	 	// Product records use keys with the index appended without an underscore, e.g. A0, B0 … T0
	 	// for the first record.
	 	int all_com = Integer.parseInt(map_string.get("com_cgt_count"));
	  
		for(int i = 0;i<all_com ;i++){
			 
			CigaretteInfo cigar = new CigaretteInfo();
			mfrtype = new MfrType();
			cgttype = new CgtType();
			brdtype = new BrdType();
			boolean  is_flaga = false;
			boolean  is_flagb = false;
			boolean  is_flagc = false;
			
		
			cigar.A = map_string.get("A" + i);
			cigar.B = map_string.get("B" + i);
			// A missing C is stored as an empty string, while a missing D stays null, the same
			// result as copying it directly.
			if(map_string.get("C"+i) == null){
				cigar.C = "";
			}else{
				cigar.C = map_string.get("C" + i);
			}
			if(map_string.get("D"+i) == null){
				cigar.D = null;
			}else{
				cigar.D = map_string.get("D" + i);
			}
			cigar.E = map_string.get("E" + i);
			cigar.F = map_string.get("F" + i);
			cigar.G = map_string.get("G" + i);
			cigar.H = map_string.get("H" + i);
			// I, J, K and T are normalised so any value other than "1" becomes "0". `equals` is
			// called on the looked-up value, so each of these keys must exist for every index.
			if((map_string.get("I" + i)).equals("1")){
				cigar.I = "1";
			}else{
				cigar.I = "0";
			}
		   if((map_string.get("J" + i)).equals("1")){
				cigar.J = "1";
			}else{
				cigar.J = "0";
			}
		   if((map_string.get("K" + i)).equals("1")){
				cigar.K = "1";
			}else{
				cigar.K = "0";
			}
			
     		// L, M and N are each copied both into the record and into a separate lookup object
     		// (`cgttype.Q`, `mfrtype.P`, `brdtype.R`) that feeds the deduplicated lists.
     		cigar.L = map_string.get("L" + i);//卷烟类型
    		cgttype.Q = map_string.get("L" + i);
    		cigar.M = map_string.get("M" + i);//卷烟厂家
    		mfrtype.P = map_string.get("M" + i);
    		cigar.N = map_string.get("N" + i);//卷烟品牌
    		brdtype.R = map_string.get("N" + i);
			
			cigar.O = map_string.get("O" + i);
	 		cigar.S = map_string.get("S" + i);
	 		if((map_string.get("T" + i)).equals("1")){
	 			cigar.T = "1";
			}else{
				cigar.T = "0";
			}
	 		
		   syn_info.com_cgts.add(cigar);
		   
		   // Linear scan keeps only the first object per distinct `P` value. Records with a null
		   // `P` are left out of this list entirely, whereas null `Q` and `R` values below are
		   // grouped under "其他".
		   if(mfrtype.P != null){
			   for(int m=0;m<syn_info.List_cgt_mfr_names.size();m++){
				   if(mfrtype.P.equals(syn_info.List_cgt_mfr_names.get(m).P)){
					   is_flaga = true;
					   break;
				   }
			   }
			   if(!is_flaga){
				   syn_info.List_cgt_mfr_names.add(mfrtype);
			   }
		   } 
		   
		    if(cgttype.Q == null){
		    	cgttype.Q = "其他";
		    }
		    
		   // Same first-wins linear dedup for `Q`; after the fallback above `Q` is never null, so
		   // `equals` is safe.
		   for(int e=0;e<syn_info.List_cgt_types.size();e++){
			   if(cgttype.Q.equals(syn_info.List_cgt_types.get(e).Q)){
				   is_flagb = true;
				   break;
			   }
		   }
		   if(!is_flagb){
			   syn_info.List_cgt_types.add(cgttype);
		   }
		   if(brdtype.R == null){
			   brdtype.R = "其他"; 
		   }
		   for(int k=0;k<syn_info.List_brd_types.size();k++){
			   if(brdtype.R.equals(syn_info.List_brd_types.get(k).R)){
				   is_flagc = true;
				   break;
			   }
		   }
		   if(!is_flagc){
			   syn_info.List_brd_types.add(brdtype);
		   }
		 
		}
 
		// All records are inserted in one call after the loop, then the three deduplicated lists
		// are stored.
		DBAdapter.getInstance(activity).insertCigarette(syn_info.com_cgts);
		   
		PreManager.instance().saveCgtMfr(activity, syn_info.List_cgt_mfr_names);
		PreManager.instance().saveCgtType(activity, syn_info.List_cgt_types);
		PreManager.instance().saveBrdType(activity, syn_info.List_brd_types);
			
	 
		if(map_string.get("is_order").equals("1")){//是否订货
  			syn_info.is_order = "1";
  			PreManager.instance().setOrderable(activity, true);
		}else{
  			syn_info.is_order = "0";
  			PreManager.instance().setOrderable(activity, false);
		}
		if(map_string.get("is_show_custlmt").equals("1")){
  			PreManager.instance().saveIsShowCustlmt(activity, "1");
		}else{
			PreManager.instance().saveIsShowCustlmt(activity, "0");
		}
		
  		syn_info.begin_date_time = map_string.get("begin_date_time");
		syn_info.end_date_time = map_string.get("end_date_time");
		String begin_date_time = map_string.get("begin_date_time");
  		String end_date_time = map_string.get("end_date_time");
  		// Spaces in the date-time strings are replaced with '%' before storage, e.g. "a b" becomes
  		// "a%b"; the `syn_info` fields keep the raw values.
  		String begin_date_time_ii = getUTF8XMLString(begin_date_time);
		String end_date_time_ii = getUTF8XMLString(end_date_time);
 		
 		PreManager.instance().saveBeginDateTime(activity, begin_date_time_ii );
		PreManager.instance().saveEndDateTime(activity, end_date_time_ii);
 
		syn_info.is_cgt_qty_multi = map_string.get("is_cgt_qty_multi");
		// The raw flag goes into `is_cgt_qty_multi`; the normalised pair
		// `is_cgt_qty_mulit`/`cgt_qty_multi` uses the server multiple only when the flag is "1"
		// and the value is present and not "0". Otherwise the multiple is forced to "1". For
		// example, flag "1" with value "0" gives `is_cgt_qty_mulit` "0" and multiple "1".
		if(map_string.get("is_cgt_qty_multi").equals("1")){
			if(map_string.get("cgt_qty_multi") != null && !map_string.get("cgt_qty_multi").equals("0")){
				syn_info.is_cgt_qty_mulit = "1";
				syn_info.cgt_qty_multi = map_string.get("cgt_qty_multi");
			}else{
				syn_info.is_cgt_qty_mulit = "0";
				syn_info.cgt_qty_multi = "1";
			}
		}else{
			syn_info.cgt_qty_multi = "1";
			syn_info.is_cgt_qty_mulit = "0";
		} 
		syn_info.is_co_qty_multi = map_string.get("is_co_qty_multi");
		// Without the flag the order multiple defaults to "1", so it divides every quantity.
		if(map_string.get("is_co_qty_multi").equals("1")){
			syn_info.co_qty_multi = map_string.get("co_qty_multi");
		}else{
			syn_info.co_qty_multi = "1";
		}
		PreManager.instance().saveCoQtyMulti(activity, (syn_info.co_qty_multi).toString());
 		syn_info.co_qty_multip = map_string.get("co_qty_multip");
  		// `req_qty_lmt` must be a decimal integer string or `parseInt` throws.
  		syn_info.req_qty_lmt = Integer.parseInt(map_string.get("req_qty_lmt"));
 		syn_info.co_min_qty = map_string.get("co_min_qty");
		syn_info.co_max_qty = map_string.get("co_max_qty");
		if(map_string.get("is_co_lmt_tip").equals("1")){
			syn_info.is_co_lmt_tip = "1";
		}else{
			syn_info.is_co_lmt_tip = "0";
		}
		// The `"1".equals(...)` form treats a missing key as "0" instead of throwing, unlike the
		// `equals` calls on map values above.
		if("1".equals(map_string.get("is_balance_check"))){
			syn_info.is_balance_check = "1";
		}else{
			syn_info.is_balance_check = "0";
		}
		if(map_string.get("is_collocation") != null && !map_string.get("is_collocation").equals("") && map_string.get("is_collocation").equals("1")){//是否搭配销售
			PreManager.instance().saveCheckSalse(activity, true);
		}else{
			PreManager.instance().saveCheckSalse(activity, false);
		}
		
		if(map_string.get("is_del_co") != null){
			PreManager.instance().saveIsDelCo(activity, map_string.get("is_del_co"));
		}else{
			PreManager.instance().saveIsDelCo(activity, "0");
		}
		if(map_string.get("is_balance_check") != null && "1".equals(map_string.get("is_balance_check"))){
			PreManager.instance().saveIsBalanceSubmit(activity, "1");
		}else{
			PreManager.instance().saveIsBalanceSubmit(activity, "0");
		}
		syn_info.bank_acc = map_string.get("bank_acc");
		
		if("1".equals(map_string.get("is_del_co"))){//是否删除订单
			syn_info.is_del_co = "1";
		}else{
			syn_info.is_del_co = "0";
		} 
		// The flag is also mirrored into the static `SaveData.is_saleploy_chk`, so it is visible
		// process-wide without reading `PreManager`.
		if(map_string.get("is_saleploy_chk") != null && (map_string.get("is_saleploy_chk")).equals("1")){
			syn_info.is_saleploy_chk = "1";
			SaveData.is_saleploy_chk = "1";
		}else{
			syn_info.is_saleploy_chk = "0";
			SaveData.is_saleploy_chk = "0";
		}
		
		syn_info.List_sale_ploys = new ArrayList<SalePloy>();
		
		// A missing or non-positive list_sale_ploy_count leaves an empty list. Entries use
		// underscore-indexed keys from 0.
		if(map_string.get("list_sale_ploy_count") != null && Integer.parseInt(map_string.get("list_sale_ploy_count")) > 0){
	 			int list_sale_ploy_count = Integer.parseInt(map_string.get("list_sale_ploy_count"));
	 			for(int i = 0;i<list_sale_ploy_count;i++){
	 				SalePloy saleploy = new SalePloy();
	 				saleploy.unsale_cgt_code = map_string.get("unsale_cgt_code_"+i);
	 				saleploy.sale_cgt_code = map_string.get("sale_cgt_code_"+i);
	 				saleploy.unsale_qty = map_string.get("unsale_qty_"+i);
	 				saleploy.sale_qty = map_string.get("sale_qty_"+i);
	 				saleploy.rule_tip = map_string.get("rule_tip_"+i);
	 				syn_info.List_sale_ploys.add(saleploy);
	 				Log.v("tag", "搭配策略="+saleploy.rule_tip);
	 			}
	 		} 
		 
		// Stored raw, so it stays null when the key is absent even though the list above is empty.
		syn_info.List_sale_ploy_count = map_string.get("list_sale_ploy_count");
 		// The assembled `SynchInfo` is saved last, after all the individual settings.
 		PreManager.instance().saveSynchInfo(activity, syn_info);
 		
		return "true";

	}

	/**
	 * Success requires `rtn_code` "0000", and `rtn_code` and `rtn_msg` must exist since `get`
	 * returns null for absent members. On failure `rtn_code` is null and the list stays empty. On
	 * success the list is null when orderDetailList is absent and filled otherwise.
	 */
	public static RecommMsg josnToArrayList(JsonObject json){
		RecommMsg  msg =  new RecommMsg();
		ArrayList<OrderHelp>  ohList = new ArrayList<OrderHelp>();
		msg.OrderHelpList = ohList;

		if (json.get("rtn_code").getAsString().equals("0000")) {
			msg.rtn_code = json.get("rtn_code").getAsString();
			msg.rtn_msg = json.get("rtn_msg").getAsString();
			if (json.has("orderDetailList")) {
				JsonArray builddataArr = json.getAsJsonArray("orderDetailList");
				int bjSize = builddataArr.size();
				for (int i = 0; i < bjSize; i++) {
						OrderHelp oh = new OrderHelp();
					JsonObject obj = (JsonObject) builddataArr.get(i);
					oh.cgt_code =  obj.get("tabCode").getAsString();
					oh.cgt_order_num =  obj.get("ordNum").getAsString();
					msg.OrderHelpList.add(oh);
				}
				// `valitDate` and `createDate` are read only when at least one detail exists, so
				// an empty list need not carry them.
				if(bjSize > 0){
					msg.valitDate = json.get("valitDate").getAsString();
					msg.createDate = json.get("createDate").getAsString();
				
				}
		
			}else {
				msg.OrderHelpList = null;
			}

		} else {
			msg.rtn_code = null;
			msg.rtn_msg = json.get("rtn_msg").getAsString();
		}
		return msg;
	}
	
	/**
	 * Same success and list rules as `josnToArrayList`, but each entry keeps `tabCode` and
	 * `ordNum` under their own names and no dates are read.
	 */
	public static ViceoOrderCgt josnToArrayListToViceoOrderCgt(JsonObject json){
		ViceoOrderCgt  msg =  new ViceoOrderCgt();
		ArrayList<CgtCodeAndOrderNum> ohList = new ArrayList<CgtCodeAndOrderNum>();
		msg.list_Cgt_Viceo_order = ohList;
		
		if (json.get("rtn_code").getAsString().equals("0000")) {
			msg.rtn_code = json.get("rtn_code").getAsString();
			msg.rtn_msg = json.get("rtn_msg").getAsString();
			if (json.has("orderDetailList")) {
				JsonArray builddataArr = json.getAsJsonArray("orderDetailList");
				int bjSize = builddataArr.size();
				for (int i = 0; i < bjSize; i++) {
					CgtCodeAndOrderNum cgon = new CgtCodeAndOrderNum();
					JsonObject obj = (JsonObject) builddataArr.get(i);
					cgon.tabCode =  obj.get("tabCode").getAsString();
					cgon.ordNum =  obj.get("ordNum").getAsString();
					msg.list_Cgt_Viceo_order.add(cgon);
				}
			}else {
				msg.list_Cgt_Viceo_order = null;
			}
			
		} else {
			msg.rtn_code = null;
			msg.rtn_msg = json.get("rtn_msg").getAsString();
		}
		return msg;
	}
	
	
	
	/**
	 * On success each recomTabList entry must carry `content`, `itemCode` and `recomNum`; the list
	 * is null when the key is absent.
	 */
	public static RecomTab josnToArrayListRecomCgt(JsonObject json){
		RecomTab  msg =  new RecomTab();
		ArrayList<RecomTabListInfo> rtList = new ArrayList<RecomTabListInfo>();
		msg.recomTabListInfoList = rtList;
		
		if (json.get("rtn_code").getAsString().equals("0000")) {
			msg.rtn_code = json.get("rtn_code").getAsString();
			msg.rtn_msg = json.get("rtn_msg").getAsString();
			if (json.has("recomTabList")) {
				JsonArray builddataArr = json.getAsJsonArray("recomTabList");
				int bjSize = builddataArr.size();
				for (int i = 0; i < bjSize; i++) {
					JsonObject obj = (JsonObject) builddataArr.get(i);
					RecomTabListInfo rtInfo = new RecomTabListInfo();
					rtInfo.content = obj.get("content").getAsString();
					rtInfo.itemCode =  obj.get("itemCode").getAsString();
					rtInfo.recomNum =  obj.get("recomNum").getAsString();
					msg.recomTabListInfoList.add(rtInfo);
				}
			}else {
				msg.recomTabListInfoList = null;
			}
			
		} else {
			msg.rtn_code = null;
			msg.rtn_msg = json.get("rtn_msg").getAsString();
		}
		return msg;
	}
	
	
	
	
	/**
	 * 获取CgtMsAllList
	 * @param 
	 * @return
	 */
	public static CgtMsAllList getUserMsgListToArrayListToArrayList(JsonObject json) {
 		// Unlike the parsers above, the list is null on success both when categoryList is absent
 		// and when it is an empty array.
 		CgtMsAllList cgtma = new CgtMsAllList();
	 	cgtma.cgtAllList = new ArrayList<CgtMsgListMsg>();
		if (json.get("rtn_code").getAsString() != null&& json.get("rtn_code").getAsString().equals("0000")) {
			cgtma.rtn_code = json.get("rtn_code").getAsString();
			cgtma.rtn_msg = json.get("rtn_msg").getAsString();
			if (json.has("categoryList") && json.getAsJsonArray("categoryList").size() > 0) {
				JsonArray builddataArr = json.getAsJsonArray("categoryList");
				int bjSize = builddataArr.size();
				for (int i = 0; i < bjSize; i++) {
					JsonObject obj = (JsonObject) builddataArr.get(i);
					CgtMsgListMsg cml =  new CgtMsgListMsg();
					cml.msgCategory = obj.get("category").getAsString();
					cml.msgCategoryCode = obj.get("categoryCode").getAsString();
					cgtma.cgtAllList.add(cml);
				}
			}else {
				cgtma.cgtAllList = null;
			}
		}else {
			cgtma.rtn_code = null;
			cgtma.rtn_msg = json.get("rtn_msg").getAsString();
		}
		return cgtma;
	}
	
	
	/**
	 * 获取CgtMsAll
	 * @param 
	 * @return
	 */
	public static CgtMsAll userAllMsgjosnToArrayList(JsonObject json) {
 		// `cgtAllList` is created only for a non-empty msgList. It is set to null when msgList is
 		// absent or empty on success, and left untouched on failure.
 		CgtMsAll cgtma = new CgtMsAll();
		if (json.get("rtn_code").getAsString() != null&& json.get("rtn_code").getAsString().equals("0000")) {
			cgtma.rtn_code = json.get("rtn_code").getAsString();
			cgtma.rtn_msg = json.get("rtn_msg").getAsString();
			if (json.has("msgList") && json.getAsJsonArray("msgList").size() > 0) {
				cgtma.cgtAllList = new ArrayList<CgtMs>();
				JsonArray builddataArr = json.getAsJsonArray("msgList");
				int bjSize = builddataArr.size();
				for (int i = 0; i < bjSize; i++) {
					JsonObject obj = (JsonObject) builddataArr.get(i);
					CgtMs ms =  new CgtMs();
					ms.msgId = obj.get("msgId").getAsString();
					ms.title = obj.get("title").getAsString();
					ms.author = obj.get("author").getAsString();
					ms.crtDate = obj.get("crtDate").getAsString();
					ms.type = obj.get("type").getAsString();
					ms.category = obj.get("category").getAsString();
					cgtma.cgtAllList.add(ms);
				}
			}else {
				cgtma.cgtAllList = null;
			}
		}else {
			cgtma.rtn_code = null;
			cgtma.rtn_msg = json.get("rtn_msg").getAsString();
		}
		return cgtma;
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * Reads the same keys with the same null and empty rules as `josnToArrayList`.
	 */
	public static RecommMsg NewCgtjosnToArrayList(JsonObject json){
		RecommMsg  msg =  new RecommMsg();
		ArrayList<OrderHelp>  ohList = new ArrayList<OrderHelp>();
		msg.OrderHelpList = ohList;
	
		if (json.get("rtn_code").getAsString().equals("0000")) {
			msg.rtn_code = json.get("rtn_code").getAsString();
			msg.rtn_msg = json.get("rtn_msg").getAsString();
			if (json.has("orderDetailList")) {
				JsonArray builddataArr = json.getAsJsonArray("orderDetailList");
				int bjSize = builddataArr.size();
				for (int i = 0; i < bjSize; i++) {
					OrderHelp oh = new OrderHelp();
					JsonObject obj = (JsonObject) builddataArr.get(i);
					oh.cgt_code =  obj.get("tabCode").getAsString();
					oh.cgt_order_num =  obj.get("ordNum").getAsString();
					msg.OrderHelpList.add(oh);
				}
				if(bjSize > 0){
					msg.valitDate = json.get("valitDate").getAsString();
	 				msg.createDate = json.get("createDate").getAsString();
				
				}
		
			}else {
				msg.OrderHelpList = null;
			}

		} else {
			msg.rtn_code = null;
			msg.rtn_msg = json.get("rtn_msg").getAsString();
		}
		return msg;
	}
		
	
	
	/**
	 * On success `version` is required; the parameter list is null when tabList is absent or empty
	 * and empty on failure.
	 */
	public static CgtParameterInfo CgtParameterInfoToArrayList(JsonObject json){
 		CgtParameterInfo  msg =  new CgtParameterInfo();
		msg.list_Cgt_Parameter = new ArrayList<CgtParameter>(); 
	    if (json.get("rtn_code").getAsString() != null&& json.get("rtn_code").getAsString().equals("0000")) {
			msg.rtn_code = json.get("rtn_code").getAsString();
			msg.rtn_msg = json.get("rtn_msg").getAsString();
			msg.version = json.get("version").getAsString();
			if (json.has("tabList") && json.getAsJsonArray("tabList").size() > 0) {
			   JsonArray builddataArr = json.getAsJsonArray("tabList");
				int bjSize = builddataArr.size();
				for (int i = 0; i < bjSize; i++) {
					JsonObject obj = (JsonObject) builddataArr.get(i);
		    		CgtParameter cp = new CgtParameter();
		    		cp.tabCode = obj.get("tabCode").getAsString();
		      		cp.mnemonicCode = obj.get("mnemonicCode").getAsString();
		      		cp.tabTCode = obj.get("tabTCode").getAsString();
		    		cp.spellCode = obj.get("spellCode").getAsString();
		    		cp.sort = obj.get("sort").getAsString();
		    		msg.list_Cgt_Parameter.add(cp);
		    	}
			}else {
				msg.list_Cgt_Parameter = null;
			}
	
		} else {
			msg.rtn_code = null;
			msg.rtn_msg = json.get("rtn_msg").getAsString();
		}
 		return msg;
 	}
	
	
	/**
	 * On success `userId`, `serviceUrl`, `updateUrl` and `sysDate` must all be present.
	 * `imageURLlist` becomes null when playUrlList is absent or empty, and otherwise holds each
	 * entry's `url` in order.
	 */
	public static LoginMsg loginToArrayList(JsonObject json){
		LoginMsg  msg =  new LoginMsg();
		ArrayList<String>  imgList = new ArrayList<String>();
		msg.imageURLlist = imgList;
		if (json.get("rtn_code").getAsString().equals("0000")) {
			msg.rtn_code = json.get("rtn_code").getAsString();
			msg.rtn_msg = json.get("rtn_msg").getAsString();
			msg.userId = json.get("userId").getAsString();
			msg.serviceUrl = json.get("serviceUrl").getAsString();
			msg.updateUrl = json.get("updateUrl").getAsString();
			msg.sysDate = json.get("sysDate").getAsString();
			if (json.has("playUrlList")) {
				JsonArray builddataArr = json.getAsJsonArray("playUrlList");
				int bjSize = builddataArr.size();
				if(bjSize > 0){
					for (int i = 0; i < bjSize; i++) {
						JsonObject obj = (JsonObject) builddataArr.get(i);
						String url = (obj.get("url").getAsString());
						msg.imageURLlist.add(url);
					}
 
				}else{
					msg.imageURLlist = null;
				}
		
			}else {
				msg.imageURLlist = null;
			}

		} else {
			msg.rtn_code = null;
			msg.rtn_msg = json.get("rtn_msg").getAsString();
		}
		return msg;
	}

	/**
	 * Builds a fresh formatter per call, giving compact year-month-day digits with no separators.
	 */
	public static String handleTiem(Date servertime) {
		SimpleDateFormat getti = new SimpleDateFormat("yyyyMMdd");
		return getti.format(servertime);
	}
 
	
	/**
	 * True only when an active network exists and reports itself connected, not merely connecting.
	 */
	public static boolean isNetWorkAvailable(Context context) {
		  ConnectivityManager cm = (ConnectivityManager) context  
		    .getSystemService(Context.CONNECTIVITY_SERVICE);  
		  NetworkInfo info = cm.getActiveNetworkInfo();  
		  return (info != null && info.isConnected());  
		} 

	
	/**
	 * 检测某Url是否连接可用
	 * 
	 * @param String
	 *            url : 检测的Url
	 * @return boolean : 连接可用返回true;反之返回false;
	 */
	public static boolean checkURL(String url) {
		// Performs a real HTTP request on the calling thread, so on Android it cannot run on the
		// main thread. Only status 200 counts as available; any other status or an exception gives
		// false.
		boolean result = false;
		try {
			URL mURL = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) mURL.openConnection();
			connection.setConnectTimeout(10 * 1000);//设置超时为10秒
			if (connection.getResponseCode() == 200) {
				result = true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
 
	
	/**
	 * This reply uses `code` "0" for success, not `rtn_code`. `code` and `msg` are set only on
	 * success, and the list is never null: it is empty on failure or when apps is absent.
	 */
	public static Down_pram_list getDownPramInfo(JsonObject json) {
		Down_pram_list dpl = new Down_pram_list();
		dpl.list = new ArrayList<Down_pram>();
		if (json.get("code").getAsString() != null&& json.get("code").getAsString().equals("0")) {
			dpl.code = json.get("code").getAsString();
			dpl.msg = json.get("msg").getAsString();
			if (json.has("apps") && json.getAsJsonArray("apps").size() > 0) {
				JsonArray builddataArr = json.getAsJsonArray("apps");
				int bjSize = builddataArr.size();
				for (int i = 0; i < bjSize; i++) {
					JsonObject obj = (JsonObject) builddataArr.get(i);
					Down_pram dp =  new Down_pram();
					dp.name = obj.get("name").getAsString();
					dp.icon = obj.get("icon").getAsString();
					dp.url = obj.get("url").getAsString();
					dp.description = obj.get("description").getAsString();
					dp.entrance = obj.get("entrance").getAsString();
					dpl.list.add(dp);
				}
			} 
		} 
		return dpl;
	}
	
	/**
	 * 计算当前网络流量
	 */
	public static void calculationNetFlowrate(Context context, String xmlReq,String xmlRes) {
		// Counts request plus response bytes in the default charset, e.g. request "abc" and
		// response "hello" add 8. The total is added both to the static counter and to the
		// persisted total, which must parse as a long.
		long basesize = 0;//一条数据包的流量
		if("".equals(xmlReq) || xmlReq.length() <= 0){
			if(xmlRes.length() > 0){
				byte[] data = xmlRes.getBytes();
		 		basesize+=data.length;
		 	}
		}else{
			if(xmlRes.length() > 0){
				byte[] data = xmlRes.getBytes();
		 		basesize+=data.length;
		 	}
			byte[] datax = xmlReq.getBytes();
			basesize+=datax.length;
		}
		
		nowNetNetFlowRate+=basesize;
		String rate = PreManager.instance().getAllNetFlowrate(context);
		rate = (Long.parseLong(rate)+basesize)+"";
		PreManager.instance().saveAllNetFlowrate(context, rate);
	}
	
	/**
	 * 发送异常信息
	 * @param context
	 * @param xsmCode 异常码
	 * @param xsmMsg  异常信息
	 * 
	 */
	public static void loadErr(final Context context,
			final String xsmCode,
			final String xsmMsg
			){
		// The report is sent on a new thread so the caller is never blocked; any exception is
		// swallowed and no result is returned.
		Runnable runnable = new Runnable() {
			   
			@Override
			public void run() {
			   try {
				   CigaretteNet .loadErr(context,xsmCode,xsmMsg);
			   }  catch (Exception e) {
				   
			   } 
			   
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
		
	}
	
	
	
	/**
	 * 身份失效的提示，确定后重新登录
	 */
	public static void dialogMsg(final Activity activity) {
		// The only button opens the login screen through `LoginActivity.invoke` with an empty
		// argument. Dismissing the dialog another way, e.g. with Back, leaves the user where they
		// are.
		new AlertDialog.Builder(activity).setTitle("系统提示")
				.setMessage("您的身份已失效，请重新登录!")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginActivity.invoke(activity, "");
					}
				}).show();
	}

	  /**
	   * 获取手机屏幕宽高
	   * 
	   */
	     public static String getDisplayWidthAndHeight(Activity activity){
	    	         // Returns "width,height" in pixels, e.g. "1080,1920", from the default
	    	         // display.
	    	         WindowManager wm = activity.getWindowManager();   
	    	         int width = wm.getDefaultDisplay().getWidth();     
	    	         int height = wm.getDefaultDisplay().getHeight();
	    	         return width+","+height;  
	    	        
	     }
	     
	     /**
			 * 修改权限
			 */
			public static void chmod(String permission, String path){
				 
				try{
					// Always runs chmod with mode 777 on `path`. `exec` returns once the process
					// starts, so the success message does not wait for chmod to finish or check
					// its exit code.
					String command = "chmod 777 " + path;
				  
					Runtime runtime = Runtime.getRuntime();
					runtime.exec(command);
					
					   System.out.println("修改权限成功");

				}catch(IOException e){
					  System.out.println("修改权限失败");
					e.printStackTrace();
				}     

			}
		
			/*****
			 * 启动安装APK*/
			public static void openApk(Context context,String fileName) {
			  	 // The APK is expected under the app cache directory with `fileName`.
			  	 // `FLAG_ACTIVITY_NEW_TASK` lets the install screen start from a non-Activity
			  	 // context.
			  	 Intent intent = new Intent();
  			  	 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  	   	 intent.setAction(android.content.Intent.ACTION_VIEW);
		  	   	 File file = new File(context.getCacheDir().getAbsoluteFile()+"/"+fileName);  
		  	   	 intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
		  	   	 context.startActivity(intent); 
			   
			}
		  
			/**
			 * 是否更新APk
			 * */
			public static void updateAppVersion(final Context context,
				final String appUrl,final String appName) {
				// A cached file with the same name short-circuits the download and offers
				// installation instead. Otherwise the download targets the same cache directory,
				// with a trailing slash so the name can be appended.
				boolean is_exit =   isExitUpFile(context,appName);
				if(is_exit){
					fileExit(context,appName);
				}else{
					DownLoadNotifiTool.downLoadThing(context, appUrl, context.getCacheDir().getAbsolutePath()+"/", appName);
				}
			}
			
		 
		 
			/**
		     * 文件已存在
		     * */
			public static void fileExit( final Context context, final String appName ) {
				
					// Building a dialog needs a context that can show windows, such as an
					// Activity. Only the install button acts; cancel just closes the dialog.
					new AlertDialog.Builder(context)
					.setMessage("检测到已下载新版本,是否安装！")
					.setPositiveButton("安装", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {  
						  	openApk(context,appName);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
					 

				 

	 
			}
			
	     /**
	     * 是否存在更新文件
	     * */
		public static boolean isExitUpFile(Context context,String apkName) {
				
				 // Presence alone decides, so a partial or older file with the same name also
				 // counts as downloaded.
				 File file   = new File(context.getCacheDir().getAbsolutePath()+"/"+apkName);
				 Log.v("tag","文件是否存在："+context.getCacheDir().getAbsolutePath()+"/"+apkName);
				 return (file.exists()?true:false);
				  
		}
		
		
		/**
		 * 将字符串中的空格替换为%
		 * @param xml
		 * @return
		 */
	   public static String getUTF8XMLString(String xml) {  
	       // Joins the space-separated pieces with '%'. "a b" becomes "a%b" and "a  b" becomes
	       // "a%%b". `String.split` drops trailing empty pieces, so "a b " also becomes "a%b";
	       // null input throws.
	       String[]  strList = xml.split(" ");
	       String xmlUTF8 = "";
	        for(int i = 0;i<strList.length;i++){
	        	if(i < strList.length-1){
	        		xmlUTF8+=strList[i]+"%";
	        	}else{
	        		xmlUTF8+=strList[strList.length-1];
	        	}
	        }
		  
			return xmlUTF8;

	   }
		   
		    
	   /**
	    * Returns the hash code of the package's first signature, or 0 when the package is not
	    * installed.
	    */
	   public static int hashValue(Context context,String name){
		  int has = 0;

		    try {
		        PackageInfo pi = context.getPackageManager().getPackageInfo(name, PackageManager.GET_SIGNATURES);
		        Signature s = pi.signatures[0];
		       Log.e("tag", "hashCode : " + s.hashCode());
		        
		        has =  s.hashCode();
		    } catch (PackageManager.NameNotFoundException e) {

		        e.printStackTrace();
		    }
		   return has;
		   
	   }
	   

	 
	   
	   /***
	    * 将钱数保留两位小数
	    * @param string
	    * @return
	    */
		public static String turnIntoRoundTwoDecimalPlaces(String string) {
			// The count is the number of digits after the dot. "12.5" gives substring "." of
			// length 1 and becomes "12.50". "12." gives 0 and becomes "12.00". "12.345" gives 3
			// and is rounded half-up to "12.35". A string with no dot, such as "5", becomes
			// "5.00". Input must not be null.
			String str = string;
			if (str.indexOf(".") == -1) {
				str += ".00";
			} else {
				int count = str.substring(str.indexOf("."), str.length() - 1)
						.length();
				if (count == 1) {
					str += "0";
				}
				if (count == 0) {
					str += "00";
				}
				if (count >= 3) {
					String[] strings = str.split("\\.");
					BigDecimal bi = new BigDecimal(str);
					BigDecimal temp = new BigDecimal("1");
					// 四舍五入保留两位
					str = bi.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
				}
			}
			return str;
		}
		
	   
	   
		
		// 提供精确的加法运算。  

        public static double add(double v1, double v2) {

            // Going through `Double.toString` builds each `BigDecimal` from the shortest decimal
            // text, so 0.1 + 0.2 returns 0.3 rather than 0.30000000000000004.
            BigDecimal b1 = new BigDecimal(Double.toString(v1));

            BigDecimal b2 = new BigDecimal(Double.toString(v2));

            return b1.add(b2).doubleValue();

        }
        
        
        /**
         * The result scale is the sum of the input scales, so "1.5" × "2.00" gives "3.000".
         * `BigDecimal.toString` can switch to exponent form for very small values, e.g. "1E-7".
         */
        public static String multiply(String v1, String v2 ) {

            BigDecimal b1 = new BigDecimal(v1);

            BigDecimal b2 = new BigDecimal(v2);

       
            
            return b1.multiply(b2).toString();

        } 
        

        // 提供精确的减法运算。  

        public static String subtract(String v1, String v2) {

            // The result scale is the larger input scale, so "5.00" − "1.5" gives "3.50".
            // Non-numeric input throws `NumberFormatException`.
            BigDecimal b1 = new BigDecimal(v1);

            BigDecimal b2 = new BigDecimal(v2);

            return b1.subtract(b2).toString();

        } 
	
}
