/*
 * Stores the app's settings and cached lists so they survive restarts. Most methods come in pairs:
 * one writes a single value into the default SharedPreferences under a key taken from string
 * resources, and the other reads it back with a fixed fallback for when nothing was saved. Writes
 * call commit(), so each one finishes before the method returns. Larger data is written with Java
 * serialization to fixed file names in the Activity's cache directory: the sync object, three name
 * arrays that always begin with the "all" label, and a most-recent-first user list capped at three
 * entries. The file readers log and swallow every exception, then return null, a one-element array
 * or an empty list.
 */
package com.priravio.cigarette.util;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.BrdType;
import com.priravio.cigarette.data.CgtType;
import com.priravio.cigarette.data.MfrType;
import com.priravio.cigarette.data.SynchInfo;
import com.priravio.cigarette.data.UserInof;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

/*
 * Preference（默认的）管理类
 */
public class PreManager {
	 
	
    /**
     * Tag used by every Log.e call in the cache-file methods, so all their swallowed exceptions
     * can be found under one name.
     */
    private static final String LOG_TAG = PreManager.class.getSimpleName();
    //记住登陆功能使用
    public static  String comId=null;
    /**
     * Together with comId above, these are plain static fields. They are shared by the whole
     * process, are never written to preferences, and reset to null when the process restarts. The
     * persisted value behind saveComId/getComId is separate from the static comId.
     */
    public static  String custCode=null;
    public static  String bankId=null;
    /**
     * Private so that instances come only from instance().
     */
    private PreManager() {
    }

    /**
     * Created lazily on the first instance() call. The object holds no fields of its own; all
     * state lives in preferences or cache files reached through the Context passed to each method.
     */
    private static PreManager preManager;

    /**
     * synchronized so that two threads calling this for the first time cannot both see null and
     * build two instances.
     */
    public static synchronized PreManager instance() {
        if (null == preManager) {
            preManager = new PreManager();
        }
        return preManager;
    }

    //保存预启动期
    public void savePeriods(Context context, String trdAccount) {
        // The key is resolved with context.getString on every call, so reads and writes must use
        // the same resource. The parameter is named trdAccount, but it is stored as the periods
        // value. commit()'s boolean result is ignored, so a failed write goes unnoticed.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.Periods), trdAccount).commit();
    }

    public String getPeriods(Context context) {
        // Returns "" when savePeriods was never called, so an empty string means "not set" as well
        // as an empty saved value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.Periods), "");
    }

    //保存订单有效金额
    public void saveOrderMoney(Context context, String orderMoney) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.OrderMoney), orderMoney).commit();
    }

    public String getOrderMoney(Context context) {
        // Stored and returned as a String; no number parsing happens here, so callers must convert
        // it themselves and handle the "" default.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.OrderMoney), "");
    }
    
    //保存订货周期_1
    public void saveOrderingCycle_1(Context context, String OrderingCycle) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.OrderingCycle), OrderingCycle).commit();
    }

    public String getOrderingCycle(Context context) {
        // Read under the OrderingCycle key, the same key that saveOrderingCycle_1 writes.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.OrderingCycle), "");
    }

    //保存当前订货周期开始日期
    public void saveCycleStartDate(Context context, String trdAccount) {
        // The parameter is named trdAccount but is saved as the cycle start date.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.CycleStartDate), trdAccount).commit();
    }

    public String getCycleStartDate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.CycleStartDate), "");
    }
    
    //保存登录账号

    public void  saveAccount(Context context, String account) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.account_pre_key), account).commit();
    }

    public String getAccount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.account_pre_key), "");
    }
  //保存登录密码

    public void  savePassword(Context context, String account) {
        // The parameter is named account, but it is written under the password key. The string is
        // saved exactly as passed in.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.password_pre_key), account).commit();
    }

    public String getPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.password_pre_key), "");
    }
    
        //保存手机号
        
        public void  saveMobile(Context context, String account) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(context.getString(R.string.mobile_pre_key), account).commit();
        }

        public String getMobile(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(
                    context.getString(R.string.mobile_pre_key), "");
        }
    
 //场景

    public void  saveScene(Context context, String account) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.scene), account).commit();
    }

    public String getScene(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.scene), "");
    }
    //保存是否显示用户额度信息  0：显示   1：不显示   默认：0

    public void  saveIsShowCustlmt(Context context, String is_show_custlmt) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.is_show_custlmt), is_show_custlmt).commit();
    }

    public String getIsShowCustlmt(Context context) {
        // Falls back to "0" rather than "", so an unset value already means the limit information
        // is shown.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.is_show_custlmt), "0");//默认显示用户额度信息
    }
    
  //是否启用用户化经营计划  默认："0"

    public void  saveHasUsered(Context context, String has_usered) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.has_usered), has_usered).commit();
    }

    public String getHasUsered(Context context) {
        // Falls back to "0" when the flag was never saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.has_usered), "0");
    }
  //客户订货烟条独立步调(0:联动 1:独立) 默认：1

    public void  saveCoQtyMulti(Context context, String co_qty_multi) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.co_qty_multi), co_qty_multi).commit();
    }

    public String getCoQtyMulti(Context context) {
        // Falls back to "1", unlike most string getters here that return "0" or "".
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.co_qty_multi), "1");
    }
    
    
    /*
     * 保存服务器返回的服务器（URL）
     */

    public void  saveRusURL(Context context, String rusURL) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.rusURL), rusURL).commit();
    }

    public String getRusURL(Context context) {
        // Falls back to null, not "", so callers must check for null before using the result as a
        // URL.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.rusURL), null);
    }
    
    /*
     * 保存服务器返回登录超时重登陆链接
     */

    public void  saveLangChaoSERVERURL(Context context, String rusURL) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.LangChaoSERVERURL), rusURL).commit();
    }

    public String getLangChaoSERVERURL(Context context) {
        // Also returns null when unset, matching getRusURL rather than the "" default used by
        // getServerUrl.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.LangChaoSERVERURL), null);
    }
    
    
    
    /*
     * 业务日期
     */

    public void  saveLandsysDate(Context context, String rusURL) {
        // Writes the sysDate key. getLandsysDate reads that key back; getFinishDate does not,
        // because it uses its own finishDate key.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.sysDate), rusURL).commit();
    }
    /*
     * 完成时间（日期）
     */
    public String  getFinishDate(Context context) {
        // Returns null when no finish date was ever saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.finishDate), null);
    }
    
    public void saveFinishDate(Context context, String finishDate) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.finishDate), finishDate).commit();
    }
    /*
     * 业务日期--登陆业务用
     */

    public String getLandsysDate(Context context) {
        // Reads the same sysDate key written by saveLandsysDate, with null as the fallback.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.sysDate), null);
    }
    
    /*
     * 上次订单日期
     */

    public void  saveLastOrderDate(Context context, String rusURL) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.lastOrderDate), rusURL).commit();
    }

    public String getLastOrderDate(Context context) {
        // Returns null when unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.lastOrderDate), null);
    }
    
    /*
     * 保存服务器返回的服务器（URL）
     */

    public void  saveServerUrl(Context context, String serverUrl) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.server_url_pre_key), serverUrl).commit();
    }

    public String getServerUrl(Context context) {
        // The server URL, the admin URL below and the route admin URL each use their own key and
        // all fall back to "". Saving one does not change the others.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.server_url_pre_key), "");
    }
    /*
     * 保存管理员访问的服务器（URL）
     */

    public void  saveAllServerUrl(Context context, String serverUrl) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.all_server_url_pre_key), serverUrl).commit();
    }

    public String getAllServerUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.all_server_url_pre_key), "");
    }
    
    /*
     * 保存管理员 配送路线功能 访问的服务器（URL）
     */

    public void  saveRouteAllServerUrl(Context context, String serverUrl) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.route_all_server_url_pre_key), serverUrl).commit();
    }

    public String getRouteAllServerUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.route_all_server_url_pre_key), "");
    }
    
    /*
     * 保存网络请求需要保存的信息（序列化到缓存文件）
     */

    public void  saveSynchInfo(Activity activity, SynchInfo synchInfo) {
    	// Sets com_cgts to null on the caller's own object before writing. That field is therefore
    	// never persisted, and the caller sees it cleared after this returns.
    	try {
			if (null != synchInfo) {
				synchInfo.com_cgts=null;
			}
			// The file name "synchinfo" is fixed, so each save replaces the one stored object.
			// Because it sits in the cache directory, it can be removed outside this class.
			File dist = new File(activity.getCacheDir(), "synchinfo");
			// The old file is deleted before the null check. Passing null therefore clears the
			// cache, and getSynchInfo will return null afterwards.
			if (dist.exists()){
				dist.delete();
			}
			if (null != synchInfo) {
				// By this point the old file is already gone, so if serialization throws partway,
				// the catch only logs the error and nothing valid remains on disk.
				FileOutputStream fos = new FileOutputStream(dist);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(synchInfo);
				oos.flush();
				oos.close();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
		}
    }

    public SynchInfo getSynchInfo(Activity activity) {
    	SynchInfo synchInfo = null;
    	try {
			// A missing file throws FileNotFoundException, which the catch turns into a null
			// return. Callers must treat null as "nothing cached".
			FileInputStream fis = new FileInputStream(new File(activity.getCacheDir(), "synchinfo"));
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The cast relies on the file holding a SynchInfo written by saveSynchInfo. A
			// different or changed class fails here and also ends in null.
			synchInfo=(SynchInfo) ois.readObject();
			ois.close();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
		}
    	return synchInfo;
    }

    public void  saveBrdType(Activity activity, List<BrdType> types) {
    	try {
    		// A null list leaves the existing file untouched, unlike saveSynchInfo, where null
    		// deletes the file.
    		if (null != types){
    			File dist = new File(activity.getCacheDir(), "brd_type");
				if (dist.exists()){
					dist.delete();
				}
				// The array is one slot longer than the list so that index 0 can hold the "all"
				// label. With two types it has length 3: [all, first.R, second.R].
				String brds[]=new String[types.size()+1];
				int i=0;
				//第一项为“全部”
				brds[i++]=activity.getString(R.string.type_all);
				for (BrdType cgt:types){
					brds[i++]=cgt.R;
				}
				// The old file was deleted above, so a failure from here on leaves no file, and
				// getBrdType then falls back to the single "all" entry.
				FileOutputStream fos = new FileOutputStream(dist);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(brds);
				oos.flush();
				oos.close();
    		}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
		}
    }

    public String[] getBrdType(Activity activity) {
    	String types[]=null;
    	try {
			FileInputStream fis = new FileInputStream(new File(activity.getCacheDir(), "brd_type"));
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The file holds a plain String[] written by saveBrdType, with the "all" label already
			// at index 0.
			types=(String[]) ois.readObject();
			ois.close();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
			// On any failure, including a file that was never written, this returns a one-element
			// array holding only the "all" label, so the result is never null.
			types=new String[]{activity.getString(R.string.type_all)};
		}
    	return types;
    }
    
    public void  saveCgtType(Activity activity, List<CgtType> types) {
    	try {
    		if (null != types){
    			// Same pattern as saveBrdType, but with its own "cgt_type" file and the Q field of
    			// each entry.
    			File dist = new File(activity.getCacheDir(), "cgt_type");
				if (dist.exists()){
					dist.delete();
				}
				String cgts[]=new String[types.size()+1];
				int i=0;
				// Slot 0 again holds the localized "all" label. That label is resolved when
				// saving, so the stored array keeps the language in use at save time.
				cgts[i++]=activity.getString(R.string.type_all);
				for (CgtType cgt:types){
					cgts[i++]=cgt.Q;
				}
				FileOutputStream fos = new FileOutputStream(dist);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(cgts);
				oos.flush();
				oos.close();
    		}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
		}
    }

    public String[]  getCgtType(Activity activity) {
    	String cgts[]=null;
    	try {
			FileInputStream fis = new FileInputStream(new File(activity.getCacheDir(), "cgt_type"));
			ObjectInputStream ois = new ObjectInputStream(fis);
			cgts=(String[]) ois.readObject();
			ois.close();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
			// The fallback matches getBrdType: a single "all" entry when the file is missing or
			// unreadable.
			cgts=new String[]{activity.getString(R.string.type_all)};
		}
    	return cgts;
    }
    
    public void  saveCgtMfr(Activity activity, List<MfrType> mfrs) {
    	try {
    		if (null != mfrs){
    			// Uses the "mfr_list" file and the P field of each entry. Otherwise it is built
    			// like the other two name arrays.
    			File dist = new File(activity.getCacheDir(), "mfr_list");
				if (dist.exists()){
					dist.delete();
				}
				String mfrTypes[]=new String[mfrs.size()+1];
				int i=0;
				mfrTypes[i++]=activity.getString(R.string.type_all);
				for (MfrType cgt:mfrs){
					mfrTypes[i++]=cgt.P;
				}
				FileOutputStream fos = new FileOutputStream(dist);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(mfrTypes);
				oos.flush();
				oos.close();
    		}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
		}
    }

    public String[]  getCgtMfr(Activity activity) {
    	String[] mfrs=null;
    	try {
			FileInputStream fis = new FileInputStream(new File(activity.getCacheDir(), "mfr_list"));
			ObjectInputStream ois = new ObjectInputStream(fis);
			mfrs=(String[]) ois.readObject();
			ois.close();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
			// Same single-entry "all" fallback as the other two array readers.
			mfrs=new String[]{activity.getString(R.string.type_all)};
		}
    	return mfrs;
    }

    //订单是否被修改。
    public void  saveOrderChange(Context context, boolean isChange) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.order_change_pre_key), isChange).commit();
    }

    public boolean  getOrderChange(Context context) {
        // Returns false when the flag was never saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.order_change_pre_key), false);
    }

    //老顾客是否有订单
    public void  saveHasOrder(Context context, boolean hasOrder) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.has_order_pre_key), hasOrder).commit();
    }

    public boolean  getHasOrder(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.has_order_pre_key), false);
    }

  //保存 CO_NUM，默认 "0"

    public void  saveCoNum(Context context, String co_num) {
        // Uses the literal key "co_num" rather than a string resource, so getCoNum must keep the
        // exact same literal.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("co_num", co_num).commit();
    }

    public String getCoNum(Context context) {
        // "0"+"" evaluates to "0", so the fallback is the string "0".
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
        		"co_num", "0"+"");
    }
    
  //保存本期订单日期

    public void  saveOrderDate(Context context, String order_date) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("order_date", order_date).commit();
        // Logs every saved date at verbose level under the tag "tag".
        Log.v("tag", "==saveOrderDate===保存本期订单日期："+order_date);
    }

    public String getOrderDate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
        		"order_date", "0"+"");
    }
    
    /*
     * 是否可以订货
     */
    public void  setOrderable(Context context, boolean orderable) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.orderable_pre_key), orderable).commit();
    }

    public boolean  getOrderable(Context context) {
        // Falls back to true, so ordering counts as allowed until setOrderable(false) has been
        // called.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.orderable_pre_key), true);
    }
    
    public void  setAF(Context context, boolean orderable) {
        // The parameter is named orderable, but it is written under the af key, which is separate
        // from orderable_pre_key.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.af), orderable).commit();
    }

    public boolean  getAF(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.af), false);
    }
    /*
     * 是否播放欢迎语音
     */
    public void  savePlayVoice(Context context, boolean orderable) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.play_voice), orderable).commit();
    }

    public boolean  getPlayVoice(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.play_voice), false);
    }
    
    /*
     * 是否自动带出收藏
     */
    public void  saveLoadFavo(Context context, boolean orderable) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.auto_load), orderable).commit();
    }

    public boolean  getLoadFavo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.auto_load), false);
    }
    
    /*
     * 烟号汇总显示开关
     */
    public void  saveShowSumScc(Context context, boolean orderable) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.show_sum_scc), orderable).commit();
    }

    public boolean  getShowSumScc(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.show_sum_scc), false);
    }
    
    public void  setReLogin(Context context, boolean reLogin) {
        // Stored under relogin_pre_key; getReLogin returns false until this has been called with
        // true.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.relogin_pre_key), reLogin).commit();
    }

    public boolean  getReLogin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.relogin_pre_key), false);
    }
    
    
    /**
     * 保存用户列表数据（最近使用的在前，最多3条）
     */
    public void saveUserinfo(Activity activity, UserInof userInfo) {
    	// A null userInfo is ignored, leaving the stored list as it was.
    	if (null != userInfo) {
    		try {
    			File dist = new File(activity.getCacheDir(),"user_info");
    			// If the file exists, the whole list is read, changed in memory, and written back.
    			// If reading fails, the catch runs before any write, so the old file stays as it
    			// was.
    			if (dist.exists()){
    				//存在就读取并记录条数
    				FileInputStream fis = new FileInputStream(dist);
        			ObjectInputStream ois = new ObjectInputStream(fis);
        			@SuppressWarnings("unchecked")
    				LinkedList<UserInof> list=(LinkedList<UserInof>) ois.readObject();
        			ois.close();
        			//检验是否已经存在
        			int index=-1;
        			// Entries count as the same user when their toString() results are equal.
        			// index ends at the last match, and only that one entry is removed.
        			int i=-1;
        			for (UserInof u:list){
        				i++;
        				if (u.toString().equals(userInfo.toString())) {
							index=i;
						}
        			}
        			// Removing the existing entry first means a saved user moves to the front
        			// instead of appearing twice.
        			if (index!=-1) {
						list.remove(index);
					}

        			//如果少于3条，直接填入数据
        			if (list.size()<3) {
        				list.addFirst(userInfo);
					}else {//否则填入数据后删除最后一条
						list.addFirst(userInfo);
						list.removeLast();
					}

	    			// FileOutputStream truncates the existing file, so the rewritten list fully
	    			// replaces the old contents.
	    			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(dist));
	    			oos.writeObject(list);
	    			oos.flush();
	    			oos.close();
    			}else {
					//如果不存在自建
    				LinkedList<UserInof> list=new LinkedList<UserInof>();
    				list.add(userInfo);
					ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(dist));
	    			oos.writeObject(list);
	    			oos.flush();
	    			oos.close();
				}
    		} catch (Exception e) {
    			Log.e(LOG_TAG, "Exception", e);
    		}
    	}
    }

    @SuppressWarnings("unchecked")
   	public LinkedList<UserInof> getUserinfo(Activity activity){
    	// Starts with an empty list, so a missing or unreadable file gives an empty list instead
    	// of null.
    	LinkedList<UserInof> list=new LinkedList<UserInof>();
       	try {
   			FileInputStream fis = new FileInputStream(new File(activity.getCacheDir(), "user_info"));
   			ObjectInputStream ois = new ObjectInputStream(fis);
   			// The unchecked cast relies on the file holding the LinkedList written by
   			// saveUserinfo, most recent user first.
   			list=(LinkedList<UserInof>) ois.readObject();
   			ois.close();
   		} catch (Exception e) {
   			Log.e(LOG_TAG, "Exception", e);
   		}
   		return list;
    }
   	
   	/*
     * 保存版本号：如果跟内部的版本一致，则不需要下载，如果不一致则更新下载
     */
    public void  saveVersion(Context context, int Version) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.Version), Version).commit();
    }

    public int  getVersion(Context context) {
        // Returns -1 when no version was saved, so any saved non-negative version differs from the
        // unset state.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                context.getString(R.string.Version), -1);
    }

    /*
     * 是否有新消息
     */
    public void  saveHasNewMsg(Context context, boolean hasStart) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.has_new_msg), hasStart).commit();
    }

    public boolean  getHasNewMsg(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.has_new_msg), false);
    }
    
    /*
     * 是否开机启动状态栏程序,默认否
     */
    public void  saveBootStartService(Context context, boolean hasStart) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.boot_start_service), hasStart).commit();
    }

    public boolean  getBootStartService(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.boot_start_service), false);
    }
    
    /**
     * 是否需要在状态栏通知（提示）
     */
    public void  saveDoNotify(Context context, boolean hasStart) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.do_notify), hasStart).commit();
    }

    public boolean  getDoNotify(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.do_notify), false);
    }
    
    
    /**
     * 保存还有多少条未读
     */
    public void  saveHasNotRead(Context context, int  hasnotread) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.has_not_read), hasnotread).commit();
    }

    public int  getHasNotRead(Context context) {
        // Returns 0 when no unread count was saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                context.getString(R.string.has_not_read), 0);
    }
    
    /**
     * 保存组名：决定map集合中取哪一组
     */
    public void  saveUsercombo(Context context, String  userCombo) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.user_combo), userCombo).commit();
    }

    public String  getUsercombo(Context context) {
        // Returns null when no group name was saved, so callers must handle null before using it
        // as a map key.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.user_combo), null);
    }
    
    /**
     * 保存session值
     */
    public void  saveSession(Context context, String  session) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.user_session), session).commit();
    }

    public String  getSession(Context context) {
        // Returns null when no session was saved, which lets callers tell "no session" apart from
        // an empty saved string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.user_session), null);
    }
    
    /*
     * 程序功能是否可用，默认是
     */
    public void  saveProgramIsFunction(Context context, boolean hasOrder) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.program_is_function), hasOrder).commit();
    }

    public boolean  getProgramIsFunction(Context context) {
        // Falls back to true, so functions stay enabled until saveProgramIsFunction(false) is
        // called.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.program_is_function), true);
    }
    
    /**
     * 保存绑定URL
     */
    public void  saveBindUrl(Context context, String bindUrl) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.bind_url), bindUrl).commit();
    }

    public String  getBindUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.bind_url), "");
    }
    
    
    /*
     * 保存推荐画面参数
     */
    public void  saveRecommendPramNameAndPageName(Context context, String recommendPramNameAndPageName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pramNameAndPageName), recommendPramNameAndPageName).commit();
    }

    public String  getRecommendPramNameAndPageName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.pramNameAndPageName), "");
    }
    
    /*
     * 是否显示：销量，售价，价格 0：全部显示，1：仅显示销量，2：销量，售价都不显示
     */
    public void  saveShowInfo(Context context, String showInfo) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.show_info), showInfo).commit();
    }

    public String  getShowInfo(Context context) {
        // Falls back to "2" when unset, which the comment above describes as hiding both sales and
        // price.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.show_info), "2");
    }
   
    /*
     * 保存最后一次登录用户
     */
    public void  saveLastLandUserAcc(Context context, String acc) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.last_land_user), acc).commit();
    }

    public String  getLastLandUser(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.last_land_user), "");
    }
    
	 /*
     * 是否删除客户
     */
    public void  saveIsDelCo(Context context, String acc) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.is_del_co), acc).commit();
    }

    public String  getIsDelCo(Context context) {
        // Falls back to "0" when unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.is_del_co), "0");
    }
     
    /*
     * 客户分流率
     */
    public void  saveAllNetFlowrate(Context context, String value) {
 
         // The value is stored as a String, and getAllNetFlowrate falls back to "0". No numeric
         // check happens here.
         PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.all_net_flow_rate), value).commit();
     }

     public String  getAllNetFlowrate(Context context) {
         return PreferenceManager.getDefaultSharedPreferences(context).getString(
                    context.getString(R.string.all_net_flow_rate), "0");
     }
 	
     
 	 /*
      * 保存是否结款
      */
     public void  saveIsBalanceSubmit(Context context, String acc) {
         PreferenceManager.getDefaultSharedPreferences(context).edit()
                 .putString(context.getString(R.string.is_balance_submit), acc).commit();
     }

     public String  getIsBalanceSubmit(Context context) {
         return PreferenceManager.getDefaultSharedPreferences(context).getString(
                 context.getString(R.string.is_balance_submit), "0");
     }
     
     
     /*
      * 保存卷烟显示模式，默认 0
      */
     public void  saveCgtShowMode(Context context, int acc) {
         PreferenceManager.getDefaultSharedPreferences(context).edit()
                 .putInt(context.getString(R.string.cgt_show_mode), acc).commit();
     }

     public int  getCgtShowMode(Context context) {
         // Stored as an int, not a String, and falls back to 0 when unset.
         return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                 context.getString(R.string.cgt_show_mode), 0);
     }
     
     /*
      * 保存订货开始时间
      */
     public void  saveBeginDateTime(Context context, String acc) {
         PreferenceManager.getDefaultSharedPreferences(context).edit()
                 .putString(context.getString(R.string.begin_order_time), acc).commit();
     }

     public String  getBeginDateTime(Context context) {
         // Begin and end times use separate keys and both fall back to "". Nothing here checks
         // that the begin time comes before the end time.
         return PreferenceManager.getDefaultSharedPreferences(context).getString(
                 context.getString(R.string.begin_order_time), "");
     }
     
     /*
      *  保存订货结束时间 
      */
     public void  saveEndDateTime(Context context, String acc) {
         PreferenceManager.getDefaultSharedPreferences(context).edit()
                 .putString(context.getString(R.string.end_order_time), acc).commit();
     }

     public String  getEndDateTime(Context context) {
         return PreferenceManager.getDefaultSharedPreferences(context).getString(
                 context.getString(R.string.end_order_time), "");
     }
     
     /*
      * 保存新APK名称
      */

     public void  saveNewApkName(Context context, String account) {
         PreferenceManager.getDefaultSharedPreferences(context).edit()
                 .putString(context.getString(R.string.new_apk_name), account).commit();
     }

     public String getNewApkName(Context context) {
         return PreferenceManager.getDefaultSharedPreferences(context).getString(
                 context.getString(R.string.new_apk_name), "");
     }
     
     
     /*
      * 是否 有新的APP下载成功 标记
      */

     public void saveIsNewAppDownSCC(Context context, String value ) {
         PreferenceManager.getDefaultSharedPreferences(context).edit()
                 .putString(context.getString(R.string.is_new_app_down_scc), value).commit();
     }

     public String  getIsNewAppDownSCC(Context context) {
         // Returns "" when unset, so callers comparing against a flag value must treat "" as "not
         // set".
         return PreferenceManager.getDefaultSharedPreferences(context).getString(
                 context.getString(R.string.is_new_app_down_scc), "");
     }
     
     /*
      * 预售前推送时间标记  preTime
      */

     public void savePreTime(Context context, String value ) {
         // Saves under the is_tow_time key. getPreTime reads the same key, whatever the method
         // name suggests.
         PreferenceManager.getDefaultSharedPreferences(context).edit()
                 .putString(context.getString(R.string.is_tow_time), value).commit();
     }

     public String  getPreTime(Context context) {
         return PreferenceManager.getDefaultSharedPreferences(context).getString(
                 context.getString(R.string.is_tow_time), "");
     }
  //记录订单状态：默认值：0未推送  1为已推送
     
     public void  saveOrderStatus(Context context, String value ) {
         PreferenceManager.getDefaultSharedPreferences(context).edit()
                 .putString(context.getString(R.string.order_status), value).commit();
     }
     public String  getOrderStatus(Context context) {
         // Falls back to "0", which the comment above describes as "not pushed".
         return PreferenceManager.getDefaultSharedPreferences(context).getString(
                 context.getString(R.string.order_status), "0");//默认未推送
     }
 	
   //保存：是否选择了预销量的开关标志  flag
     public void  saveCheckSalse(Context context, boolean flag) {
         PreferenceManager.getDefaultSharedPreferences(context).edit()
                 .putBoolean(context.getString(R.string.check_salse), flag).commit();
     }

     public boolean  getCheckSalse(Context context) {
         // Falls back to false when the switch was never saved.
         return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                 context.getString(R.string.check_salse), false);//默认预销量未打开
     }
 	
     
     /*
      *  定向抽奖活动开关是否开启（0：开启，1：关闭）
      */

     public void saveIsShowDraw(Context context, String isShow ) {
         PreferenceManager.getDefaultSharedPreferences(context).edit()
                 .putString(context.getString(R.string.is_show_draw), isShow).commit();
     }

     public String  getIsShowDraw(Context context) {
    	 //定向抽奖活动开关是否开启（默认：0：开启，1：关闭）
         return PreferenceManager.getDefaultSharedPreferences(context).getString(
                 context.getString(R.string.is_show_draw), "0");
     }
 	
     
     /*
      * 保存定向抽奖活动路径 URl
      */

     public void saveDrawUrl(Context context, String isShow ) {
         PreferenceManager.getDefaultSharedPreferences(context).edit()
                 .putString(context.getString(R.string.draw_url), isShow).commit();
     }

     public String getDrawUrl(Context context) {
         return PreferenceManager.getDefaultSharedPreferences(context).getString(
                 context.getString(R.string.draw_url), "");//定向抽奖活动路径 URl
     }
     
   //用户ID
     public void  saveComId(Context context, String comId) {
         // Persists the ID in preferences. This is separate from the static comId field, and this
         // method does not change that field.
         PreferenceManager.getDefaultSharedPreferences(context).edit()
                 .putString(context.getString(R.string.com_id), comId).commit();
     }
     public String  getComId(Context context) {
         return PreferenceManager.getDefaultSharedPreferences(context).getString(
                 context.getString(R.string.com_id), "");
     }
     
     
     
     /**
      * 是否为试用版本
      */
     public void saveIsTesVersion(Context context, boolean is_tes_version) {
         PreferenceManager.getDefaultSharedPreferences(context).edit()
                 .putBoolean(context.getString(R.string.is_tes_version), is_tes_version).commit();
     }

     public boolean getIsTesVersion(Context context) {
         // Returns false until saveIsTesVersion(true) has been called.
         return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                 context.getString(R.string.is_tes_version), false);
     }
     /**
      * 新用户订货需要处理的链接：域名
      */
     
     public String  getDoMainUrl(Context context) {
         // Returns "" when no domain URL was saved.
         return PreferenceManager.getDefaultSharedPreferences(context).getString(
                 context.getString(R.string.domain_url), "");
     }
 	
     public void  saveDoMainUrl(Context context, String comId) {
         PreferenceManager.getDefaultSharedPreferences(context).edit()
                 .putString(context.getString(R.string.domain_url), comId).commit();
     }

     /**
      * 代码中写定的服务器地址：设置以该地址为键，可指向别处，默认仍为该地址
      */
     public String getFixedUrl(Context context, String url) {
         // The given URL is used both as the preference key and as the fallback, so it comes back
         // unchanged unless a value was stored under that exact string. For example,
         // getFixedUrl(ctx, "x") returns "x" unless the default preferences contain a key "x". No
         // method in this class writes such a key.
         return PreferenceManager.getDefaultSharedPreferences(context).getString(url, url);
     }
    
}
