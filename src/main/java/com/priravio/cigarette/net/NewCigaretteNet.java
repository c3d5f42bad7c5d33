/*
 * Talks to two servers through one shared commons-httpclient client and returns each raw response
 * body as a String, or null when a request fails. Central-server calls use the base URL from
 * PreManager, or the fixed test URL when PreManager's test flag is set. Province calls use the
 * host in rusURL, which login sets. get and post pass one session cookie between calls: each
 * response's Set-Cookie value is stored and sent back as Cookie on the next request, so
 * landService must succeed before the province calls. landService runs random code, login, scene
 * check, token check and customer info in that order, and stores the results in PreManager,
 * SaveData and static fields.
 */
package com.priravio.cigarette.net;

import android.app.Activity;
import android.util.Log;

import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.RecommMsg;
import com.priravio.cigarette.data.ResultMsg;
import com.priravio.cigarette.data.SaveData;
import com.priravio.cigarette.data.ShopCartCgtListMsg;
import com.priravio.cigarette.data.SubmitCgtInfo;
import com.priravio.cigarette.data.UserInfo;
import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.PreManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.http.client.ClientProtocolException;

public class NewCigaretteNet {
	/**
	 * 测试服务器地址
	 */
	private static String testUrl =   "http://192.168.3.53/Tobacco_IServer4.2";
	/**
	 * HttpClient实例
	 */
	private static HttpClient httpclient;
	/**
	 * Lazily created singleton; it holds the client and the context that every request uses.
	 */
	private static NewCigaretteNet instance;
	/**
	 * Header name used to send the stored cookie; the next constant is the header read back from
	 * responses.
	 */
	private static final String setCookinValue = "Cookie";
	private static final String getCookinValue = "Set-Cookie";
	/**
	 * Last Set-Cookie value received, shared by all calls. An empty value means no Cookie header
	 * is sent. It is replaced only when a response carries Set-Cookie, so a response without one
	 * keeps the previous session.
	 */
	private static String cookin = "";
	/**
	 * Activity from the first instance() call, used for PreManager lookups, traffic statistics and
	 * error logging. Later calls with another Activity do not replace it, because the constructor
	 * runs only once.
	 */
	private static Activity activity;
	/**
	 * Central-server base URL, assigned only by initParam, which runs at the start of landService;
	 * getNoticeToShow, getNoticeDetail and getUserInfo use it directly.
	 */
	protected String textXsmUrl = null;// 服务器地址
	/**
	 * Province host without a scheme, taken from the login reply's app_url. Province methods
	 * reload it from PreManager whenever it is null or empty, for example after a restart.
	 */
	protected String rusURL = "";// 省地址
	protected String mainVersion = null;
	protected String mainVersionType = null;
	/**
	 * Parameters of the shared connection manager; outTimeParm rewrites them before every request.
	 */
	private static HttpConnectionManagerParams connectionManagerParams;
	/**
	 * 超市返回的map集合
	 */
	public static HashMap<String, String> map_Supermarket;
	/**
	 * comId from the last successful login, kept both here and in PreManager.
	 */
	public static String compId;

	/**
	 * Private, so instances come only from instance(); it builds the one client that get and post
	 * share.
	 */
	private NewCigaretteNet(Activity activity) {
		httpclient = new HttpClient(new MultiThreadedHttpConnectionManager()); // the screens' threads share it
		NewCigaretteNet.activity = activity;
	}



	/**
	 * 实例化
	 */
	public synchronized static NewCigaretteNet instance(Activity activity) {
		if (instance == null) {
			instance = new NewCigaretteNet(activity);
		}
		return instance;
	}

	/**
	 * Drops the shared client; get builds a new one the next time it finds the field null.
	 */
	public static void setNull() {
		if (null != httpclient) {
			httpclient = null;
		}
	}

	/**
	 * Loads the central base URL and the fixed version strings that userLogin sends; it always
	 * returns true.
	 */
	private boolean initParam() {
		textXsmUrl = PreManager.instance().getLangChaoSERVERURL(
				activity);
		mainVersionType = "OtaYL";
		mainVersion = "1.20110520";
		return true;

	}

	/**
	 * True for 301, 302, 303 and 307, the statuses get and post follow by hand.
	 */
	private static boolean isRedirect(int statusCode) {
		return statusCode == HttpStatus.SC_MOVED_PERMANENTLY
				|| statusCode == HttpStatus.SC_MOVED_TEMPORARILY
				|| statusCode == HttpStatus.SC_SEE_OTHER
				|| statusCode == HttpStatus.SC_TEMPORARY_REDIRECT;
	}
	
	/**
	 * Sets 30-second connect and read timeouts on the shared connection manager, so the values
	 * apply to every request made through this client.
	 */
	private static void outTimeParm(){
		if(null!=httpclient){
			connectionManagerParams = httpclient.getHttpConnectionManager().getParams();
			// 设置连接超时时间(单位毫秒)   
			connectionManagerParams.setConnectionTimeout(30000);
			// 设置读数据超时时间(单位毫秒)
			connectionManagerParams.setSoTimeout(30000);
		}
	}

	/**
	 * Sends data as a form POST with the stored cookie, follows one redirect by hand, decodes the
	 * body as UTF-8, records traffic and stores any new Set-Cookie value. Any exception is printed
	 * and swallowed, so the caller sees null and most callers then retry once.
	 */
	public String post(String url, NameValuePair data[]) {
		/**
		 * 流量统计
		 */
		String pran="";//参数集合
		// Only the field values are joined, without their names; this string and the reply are
		// what calculationNetFlowrate counts as traffic.
		for (NameValuePair nameValuePair : data) {
			pran+=nameValuePair.getValue();
		}
		outTimeParm();
		PostMethod postmethod = null;
		String resString = null;
		GetMethod getMethod = null;
		try {
			postmethod = new PostMethod(url);
	
			postmethod.setRequestBody(data);
			if (!(null == cookin || "".equals(cookin))) {
				postmethod.setRequestHeader(setCookinValue, cookin);
			}
			byte[] responseBody = null;

			int statusCode = httpclient.executeMethod(postmethod);
			// On a redirect the body comes from a GET to the Location value. The form fields are
			// not sent again, and a blank Location becomes "/".
			if (isRedirect(statusCode)) {
				Header locationheader = postmethod.getResponseHeader("location");
				String redirectUrl = locationheader.getValue();
				if (redirectUrl == null || redirectUrl.equals("")) {
					redirectUrl = "/";
				}
				getMethod = new GetMethod(redirectUrl);
				httpclient.executeMethod(getMethod);
				responseBody = getMethod.getResponseBody();
			} else {
				responseBody = postmethod.getResponseBody();
			}
			// The body is read as UTF-8 whatever charset the server declares.
			resString = new String(responseBody, "UTF-8");
			/**
			 * 流量统计
			 */
			CommonUtils.calculationNetFlowrate(activity,pran,resString);
			
			Header head = null;
			try {
				// The cookie is read from the POST response, not from the redirected GET. When the
				// header is missing, the exception is ignored and the old cookie stays.
				head = postmethod.getResponseHeader(getCookinValue);
				cookin = head.getValue();
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both methods are released in finally, so connections return to the shared manager
			// even when the request throws.
			if (postmethod != null) {
				postmethod.releaseConnection();
			}
			if (getMethod != null) {
				getMethod.releaseConnection();
			}
		}
		return resString;
	}

	/**
	 * Runs a GET with the stored cookie and automatic redirects turned off, so that at most one
	 * redirect hop is followed here. Traffic is recorded, a new Set-Cookie is stored, and any
	 * exception makes the result null.
	 */
	public String get(String url) {
		/**
		 * 流量统计
		 */
		if (null == httpclient) {
			 httpclient = new HttpClient(new MultiThreadedHttpConnectionManager());
		}
		String resString = null;
		GetMethod getmethod = null;
		outTimeParm();
		try {
			getmethod = new GetMethod(url);
			getmethod.setFollowRedirects(false);
			// Only the text before the first "path" is sent. For example "JSESSIONID=abc; path=/"
			// becomes "JSESSIONID=abc; ".
			String[] splitString = cookin.split("path");// 取有用cookin字符串
			if (!(null == cookin || "".equals(cookin))) {
				getmethod.setRequestHeader(setCookinValue, splitString[0]);// 使用指定 Cookie 串
			}
			Log.v("tag", "url:"+url);
			int statusCode = httpclient.executeMethod(getmethod);
			/**
			 * 303、302、301、307
			 */
			if (isRedirect(statusCode)) {
				Header locationheader = getmethod.getResponseHeader("location");
				// 无location头时读取原请求的响应
				if (locationheader != null) {
					String redirectUrl = locationheader.getValue();
					if (redirectUrl == null || redirectUrl.equals(""))
						redirectUrl = "/";
					// The first method is released before the variable is reused, because finally
					// releases only whatever the variable holds at the end.
					getmethod.releaseConnection();
					getmethod = new GetMethod(redirectUrl);
					httpclient.executeMethod(getmethod);
				}
			}
			// If a redirect had no Location header, this reads the body of the original 3xx
			// response.
			byte[] responseBody = getmethod.getResponseBody();
			resString = new String(responseBody, "UTF-8");
			Header head = null;
			try {
				// The cookie is taken from the final response, so a redirect target can replace
				// the session.
				head = getmethod.getResponseHeader(getCookinValue);
				cookin = head.getValue();
			} catch (Exception e) {
			}
			/**
			 * 流量统计
			 */
			CommonUtils.calculationNetFlowrate(activity,url,resString);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 释放连接
			if (getmethod != null) {
				getmethod.releaseConnection();
			}
		}
		Log.v("tag","返回："+resString);
		return resString;
	}

	// ==============对外提供的接口
	// =================================================================================

	/**
	 * 用户登录
	 * 
	 * @throws IOException
	 * @throws HttpException
	 */
	public ResultMsg landService(String account, String mobile, String password)
			throws HttpException, IOException {
		initParam();
		RecommMsg recommMsg = new RecommMsg();
		String ht = getRandomCode();// 随机码
		System.out.println("获取随机码返回---------->" + ht);
		// A reply counts as parseable only if it contains the literal text rtn_code;
		// CommonUtils.split then turns it into a key/value map.
		if (null != ht && !ht.equals("")) {
			if (null != ht && ht.indexOf("rtn_code") == -1) {
				recommMsg.rtn_code = "1000";
				recommMsg.rtn_msg = "获取随机码失败";
				CommonUtils.loadErr(activity, "0001", "0001随机码获取异常");
				return recommMsg;
			}
			HashMap<String, String> map_ht = CommonUtils.split(ht);
			if (map_ht.get("rtn_code") != null
					&& map_ht.get("rtn_code").equals("0000")) {
				// rand_num is the value userLogin mixes into the password hash, so it must come
				// from this same session.
				String randCode = map_ht.get("rand_num");
				String user_Info = userLogin(account, mobile, password,
						randCode);// 登录
				Log.v("tag", "登录浪潮返回---------->" + user_Info);
				if (null != user_Info && !user_Info.equals("")) {
					if (user_Info.indexOf("rtn_code") == -1) {
						recommMsg.rtn_code = "1000";
						recommMsg.rtn_msg = "登录失败";
						CommonUtils.loadErr(activity, "0002", "0002登录系统异常,浪潮服务接口异常");
						return recommMsg;
					}
					HashMap<String, String> map_userInfo = CommonUtils
							.split(user_Info);
					if (map_userInfo.get("rtn_code") != null
							&& map_userInfo.get("rtn_code").equals("0000")) {
						// 省站URL判断
						rusURL = map_userInfo.get("app_url");
						System.out.println("省站地址--------->"+rusURL);
						if (!"".equals(rusURL)) {
							PreManager.instance().saveRusURL(activity, rusURL);
							
						}
						String comId = map_userInfo.get("comId");
						compId = comId;
						PreManager.instance().saveComId(activity, comId);
						String com_name = map_userInfo.get("com_name");
						String user_id = map_userInfo.get("refId");
						String signatureValue = map_userInfo
								.get("signatureValue");
						SaveData.userComId = map_userInfo.get("comId")
								.toString();
						String domain_url = map_userInfo.get("domain_url");
						domain_url = domain_url.substring(domain_url
								.indexOf("//") + 2, domain_url.lastIndexOf("/"));
						PreManager.instance().saveDoMainUrl(activity,
								domain_url);
						String scene = checkScene();// 场景验证
						System.out.println("场景验证返回---------->" + scene);
						if (null != scene && !"".equals(scene)) {
							
							if (null != scene && scene.indexOf("rtn_code") == -1) {
								recommMsg.rtn_code = "1000";
								recommMsg.rtn_msg = "场景验证失败";
								CommonUtils.loadErr(activity, "1013", "1013场景验证失败,浪潮服务接口异常");
								return recommMsg;
							}
							
							HashMap<String, String> map_checkScene = CommonUtils
									.split(scene);
							if (map_checkScene.get("rtn_code") != null
									&& map_checkScene.get("rtn_code").equals(
											"0000")) {
								
								String is_cs_open = map_checkScene
										.get("is_cs_open");
								// The scene flag is saved only when it is "1"; any other value
								// leaves the stored setting unchanged.
								if(is_cs_open.equals("1")){
									PreManager.instance().saveScene(activity,
											is_cs_open);
								}
								// 令牌验证
								String ec_token = checkToken(signatureValue);
								System.out
										.println("ec令牌验证返回---------->" + ec_token);
								// Here only the presence of rtn_code is checked; a null or
								// unusable token reply falls to the "1000" branch.
								if (null != ec_token && ec_token.indexOf("rtn_code")!=-1) {
									HashMap<String, String> map_ec = CommonUtils
											.split(ec_token);
									if (null != map_ec
											&& map_ec.get("rtn_code").equals(
													"0000")) {
										String custInfo_Str = getCustomerInfo(
												account, comId, com_name,
												user_id);
										System.out
												.println("获取ec个人信息返回---------->"
														+ custInfo_Str);
										if (null != custInfo_Str && !custInfo_Str.equals("")) {
											if (custInfo_Str.indexOf("rtn_code") == -1) {
												recommMsg.rtn_code = "1000";
												recommMsg.rtn_msg = "获取ec个人信息失败";
												CommonUtils.loadErr(activity, "0006", "0006,获取ec个人信息异常,浪潮获取ec个人信息接口异常");
												return recommMsg;
											}
											
											HashMap<String, String> map_ecInfo = CommonUtils
													.split(custInfo_Str);
											if (map_ecInfo.get("rtn_code") != null
													&& map_ecInfo.get(
															"rtn_code")
															.equals("0000")) {
												UserInfo userInfo = new UserInfo();
												// A failure to save the billing period is ignored,
												// so it cannot stop the login.
												try {
													//账期
													PreManager.instance().savePreTime(activity, map_ecInfo.get("periods"));
												} catch (Exception e) {
												}
												userInfo.short_code = map_ecInfo
														.get("short_code");
												userInfo.cust_name = map_ecInfo
														.get("cust_name");
												userInfo.short_name = map_ecInfo
														.get("short_name");
												userInfo.busi_addr = map_ecInfo
														.get("busi_addr");
												userInfo.manager = map_ecInfo
														.get("manager");
												userInfo.order_tel = map_ecInfo
														.get("order_tel");
												userInfo.cust_tel = map_ecInfo
														.get("cust_tel");
												userInfo.sale_center_name = map_ecInfo
														.get("sale_center_name");
												userInfo.sale_dept_name = map_ecInfo
														.get("sale_dept_name");
												userInfo.slsman_name = map_ecInfo
														.get("slsman_name");
												userInfo.slsman_mobile = map_ecInfo
														.get("slsman_mobile");
												userInfo.license_code = map_ecInfo
														.get("license_code");
												userInfo.license_date = map_ecInfo
														.get("license_date");
												userInfo.rtl_cust_type = map_ecInfo
														.get("rtl_cust_type");
												userInfo.cust_geo_type = map_ecInfo
														.get("cust_geo_type");
												userInfo.cust_size = map_ecInfo
														.get("cust_size");
												userInfo.cust_lmt_type = map_ecInfo
														.get("cust_lmt_type");
												userInfo.weekday = map_ecInfo
														.get("weekday");
												String order_periods = map_ecInfo
														.get("order_periods");
												Log.v("tag", "order_periods==="+order_periods);
												String prd_st_date = map_ecInfo.get("prd_st_date");
												userInfo.pay_type = map_ecInfo
														.get("pay_type");
												userInfo.bank_name = map_ecInfo
														.get("bank_name");
												userInfo.account = map_ecInfo
														.get("account");
												userInfo.status = map_ecInfo
														.get("status");
												// The parsed profile becomes SaveData.userInfo; the
												// order periods and the cycle start date go to
												// PreManager after the result is marked successful.
												SaveData.userInfo = userInfo;
												recommMsg.rtn_code = "0000";
												PreManager.instance().savePeriods(activity,order_periods);
												PreManager.instance().saveCycleStartDate(activity, prd_st_date);
											} else {
												recommMsg.rtn_msg = map_ecInfo.get("msg");
												recommMsg.rtn_code = "1111";

												CommonUtils.loadErr(activity,
														"0006",
														"0006,获取ec个人信息 失败,浪潮返回信息："
																+ map_ecInfo.get("msg"));
											}
										} else {
											// An empty customer-info reply yields null rather than
											// a message object, as the other empty-reply branches
											// do.
											recommMsg = null;
											CommonUtils.loadErr(activity, "0006", "0006,获取ec个人信息异常,浪潮获取ec个人信息接口异常");
											return recommMsg;
										}
									} else {
										recommMsg.rtn_code = "1111";
										recommMsg.rtn_msg = map_ec
												.get("msg");
										CommonUtils.loadErr(activity, "0005",
												"0005,ec令牌验证失败,浪潮返回信息："
														+ map_ec.get("msg"));
									}
								} else {
									recommMsg.rtn_code = "1000";
									recommMsg.rtn_msg = "令牌验证失败";
									CommonUtils.loadErr(activity, "0005", "0005,ec令牌验证失败,浪潮服务令牌接口异常");
								}
							} else {
								recommMsg.rtn_code = "1111";
								recommMsg.rtn_msg = map_checkScene
										.get("msg");
								CommonUtils.loadErr(activity, "1013",
										"1013,ec令牌验证失败,浪潮返回信息："
												+ map_checkScene.get("msg"));
							}
						} else {
							recommMsg = null;
							CommonUtils.loadErr(activity, "1013", "1013场景验证失败,浪潮服务接口异常");
							return recommMsg;
						}
					} else {
						recommMsg.rtn_code = "1111";
						recommMsg.rtn_msg = map_userInfo.get("msg");
						CommonUtils.loadErr(activity, "0002",
								"0002,登录浪潮失败,浪潮返回信息："
										+ map_userInfo.get("msg"));
					}
				} else {
					recommMsg = null;
					CommonUtils.loadErr(activity, "0002", "0002登录系统异常,浪潮服务接口异常");
					return recommMsg;
				}
			} else {
				recommMsg.rtn_msg = map_ht.get("msg");
				recommMsg.rtn_code = "1000";
				CommonUtils.loadErr(activity, "0001",
						"0001,登录浪潮失败,浪潮返回信息："
								+ map_ht.get("msg"));
			}
		} else {
			recommMsg = null;
			CommonUtils.loadErr(activity, "0001", "0001随机码获取异常");					
			return recommMsg;
		}
		return recommMsg;
	}

	/**
	 * 登录超市
	 * @throws IOException 
	 * @throws HttpException 
	 */
	public ResultMsg xsm_enterSuperMarket() throws HttpException, IOException {
		ResultMsg resultMsg = new ResultMsg();
		String enterSucMark = enterSuperMarket();
		Log.v("tag", "登录超市返回---enterSuperMarket------->" + enterSucMark);
		if (null != enterSucMark && !enterSucMark.equals("")) {
			if (null != enterSucMark && enterSucMark.indexOf("rtn_code") == -1) {
				resultMsg.rtn_code = "1000";
				resultMsg.rtn_msg = "进入超市失败";
				CommonUtils.loadErr(activity, "1014", "1014,同步烟品信息失败,浪潮服务接口异常");
				return resultMsg;
			}
			map_Supermarket = CommonUtils.split(enterSucMark);
			if (map_Supermarket.get("rtn_code") != null && map_Supermarket.get("rtn_code").equals("0000")) {
				resultMsg.rtn_code = "0000";
				resultMsg.rtn_msg = enterSucMark;
			} else {
				resultMsg.rtn_msg = map_Supermarket.get("msg");
				resultMsg.rtn_code = "1111";
				CommonUtils.loadErr(activity, "1014",
						"1014,同步烟品信息失败,浪潮返回信息："
								+ map_Supermarket.get("msg"));
			}
		} else {
			CommonUtils.loadErr(activity, "1014", "1014,同步烟品信息失败,浪潮服务接口异常");
			return null;
		}
		return resultMsg;
	}

	/**
	 * 获取随机码
	 * 
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private String getRandomCode() throws ClientProtocolException, IOException {
		String ss;
		if (!PreManager.instance().getIsTesVersion(activity)) {
			// 正式
			ss = String.format("%s/%s", textXsmUrl, "st/users/forlogin/mobile");
			Log.v("tag", "/正式获取随机码===" + ss);
		} else {
			ss = String.format("%s/%s", PreManager.instance().getFixedUrl(activity, testUrl), "st/users/forlogin/mobile");
			Log.v("tag", "测试获取随机码===" + ss);
		}
		String resString = get(ss);
		if (null == resString || "".equals(resString)) {
			String resString3 = get(ss);
			if (null != resString3) {
				return resString3;
			}
		} else {
			return resString;
		}
		return null;
	}

	/**
	 * 用户登录系统
	 * 
	 * @param account
	 *            用户名
	 * @param mobile
	 *            手机
	 * @param password
	 *            密码
	 * @param randCode
	 *            随机码
	 * @return
	 * @throws IOException
	 * @throws HttpException
	 */
	private String userLogin(String account, String mobile, String password,
			String randCode) throws HttpException, IOException {
		String ss;
		String md5 = CommonUtils.encryption(password);
		String newMd5 = CommonUtils.encryption(md5 + randCode);
		if (!PreManager.instance().getIsTesVersion(activity)) {
			// 正式
			ss = String
					.format("%s/%s",
							textXsmUrl,
							"st/users/dologin/mobile?user_id=%s&user_pwd=%s&main_version=%s&main_version_type=%s&handphone=%s&validate=%s");
			ss = String.format(ss, account, newMd5, mainVersion,
					mainVersionType, mobile, "1");
			Log.v("tag", "用户登录===" + ss);
		} else {
			ss = String
					.format("%s/%s",
							PreManager.instance().getFixedUrl(activity, testUrl),
							"st/users/dologin/mobile?user_id=%s&user_pwd=%s&main_version=%s&main_version_type=%s&handphone=%s&validate=%s");
			ss = String.format(ss, account, newMd5, mainVersion,
					mainVersionType, mobile, "1");
			Log.v("tag", "用户登录=测试==" + ss);
		}
		String resString = get(ss);
		if (null == resString) {
			String resString3 = get(ss);
			if (null != resString3) {
				return resString3;
			}
		} else {
			return resString;
		}
		return null;
	}

	/**
	 * 判断场景
	 * 
	 * @return
	 * @throws IOException
	 * @throws HttpException
	 */
	private String checkScene() throws HttpException, IOException {
		String ss;
		if (!PreManager.instance().getIsTesVersion(activity)) {
			ss = String.format("%s/%s", textXsmUrl,
					"sc/cm/csCheck/csCheck");
		} else {
			ss = String.format("%s/%s", PreManager.instance().getFixedUrl(activity, testUrl),
					"sc/cm/csCheck/csCheck");
		}
		Log.v("tag", "场景检测=="+ss);
		String resString = get(ss);
		if (null == resString) {
			String resString3 = get(ss);
			if (null != resString3) {
				return resString3;
			}
		} else {
			return resString;
		}
		return null;
	}

	/**
	 * 获取客户个人信息
	 * 
	 * @throws IOException
	 * @throws HttpException
	 */
	private String getCustomerInfo(String account, String comId,
			String com_name, String user_id) throws HttpException, IOException {
		String ss;
		NameValuePair data[] = new NameValuePair[] {
				new NameValuePair("org_code", comId),
				new NameValuePair("cust_code", user_id),
				new NameValuePair("user_id", account),
				new NameValuePair("com_name", com_name) };
		ss = String.format("%s/%s", "http://" + rusURL,
				"ecweb/pm/customerinfo/getCustomerInfo");
		String str = post(ss, data);
		if (null != str) {
			return str;
		} else {
			String strr = post(ss, data);
			if (null != strr) {
				return strr;
			}
		}
		return null;
	}

	/**
	 * 判断令牌，保存信息
	 * 
	 * @return
	 * @throws IOException
	 * @throws HttpException
	 */
	private String checkToken(String singValue) throws HttpException,
			IOException {
		String ss;
		ss = String.format("http://%s/%s", rusURL,
				"ecweb/tokenconsumer?xmlStr=%s&shouji=%s");
		ss = String.format(ss, singValue, "1");
		String resString = get(ss);
		if (null == resString || "".equals(resString)) {
			String resString3 = get(ss);
			if (null != resString3 && !"".equals(resString3)) {
				return resString3;
			}
		} else {
			return resString;
		}
		return null;
	}

	/**
	 * 登录超市
	 * 
	 * @return
	 * @throws IOException
	 */
	private String enterSuperMarket() throws IOException {
		String ss;
		NameValuePair data[] = new NameValuePair[] {
				new NameValuePair("pageEnable", "0"),
				new NameValuePair("reqPageNo", "1"),
				new NameValuePair("flag", "0") };
		ss = String.format("%s/%s", "http://" + rusURL,
				"ecweb/pm/cgtsupermarket/enterCgtSuperMarket");
		Log.v("tag", "登录超市-----646---->"+ss);
		String str = post(ss, data);
		if (null != str) {
			return str;
		} else {
			String strr = post(ss, data);
			if (null != strr) {
				return strr;
			}
		}
		return null;
	}

	/**
	 * 获取公告提示数量和公告标题接口
	 * 
	 * @return
	 */
	public String getNoticeToShow() {
		String ss = String.format("%s/%s", textXsmUrl,
				"sc/mail/scnotice/getNoticeToShowInterface");
		String str = get(ss);
		if (null != str) {
			return str;
		} else {
			str = get(ss);
			if (null == str) {
				return null;
			} else {
				return str;
			}
		}
	}

	/**
	 * 获取公告详情接口
	 * 
	 * @return
	 */
	public String getNoticeDetail(String comId, String seq) {
		// org_code/seq
		String ss = String.format("%s/%s", textXsmUrl,
				"sc/mail/scnotice/detailInterface/");
		String ss2 = ss + comId + "/" + seq;
		String str = get(ss2);
		if (null != str) {
			return str;
		} else {
			str = get(ss2);
			if (null == str) {
				return null;
			} else {
				return str;
			}
		}
	}

	/**
	 * 获取客户卷烟级别
	 * 
	 * @param cgt_code
	 *            卷烟编码
	 * @return
	 */
	public String getLmt(String cgt_code) {
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		String ss;
		NameValuePair data[] = new NameValuePair[] { new NameValuePair(
				"cgt_code", cgt_code) };
		ss = String.format("http://%s/%s", rusURL,
				"ecweb/pm/searchcgtopt/getCgtLmt");
		String str = post(ss, data);// 获取客户卷烟级别
		if (null != str) {
			return str;
		}
		str = post(ss, data);
		if (null == str) {
			return null;
		} else {
			return str;
		}
	}

	/**
	 * 随便看看
	 * 
	 * @param cgt_code
	 * @return
	 */
	public String getCgtInfo(String cgt_code) {
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		String ss = "";
		ss = String.format("http://%s/%s?cgt_code=%s", rusURL,
				"ecweb/pm/cgtsupermarket/getCgtByCgtCode", cgt_code);
		String str = get(ss);
		if (null != str) {
			return str;
		} else {
			return null;
		}
	}

	/**
	 * 得到烟品描述信息
	 * 
	 * @param cgt_code
	 * @return
	 */
	public String DescriptionCgtMsg(String cgt_code) {
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		String ss = "";
		ss = String.format("http://%s/%s?cgt_code=%s", rusURL,
				"ecweb/pm/cgtsupermarket/getDesc", cgt_code);
		String str = get(ss);
		if (null != str) {
			return str;
		} else {
			return null;
		}
	}

	/**
	 * 添加收藏夹
	 * 
	 * @param list
	 */
	public String addFavorite(String list_fav_count,
			List<CigaretteInfo> list) {
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		String ss = "";
		int countList = list.size();
		ss += String.format("list_fav_count=%s&", list_fav_count);
		for (int i = 0; i < list.size(); i++) {
			if (i < countList - 1) {
				ss += String.format("cgt_code_" + i + "=%s&cgt_name_" + i
						+ "=%s", list.get(i).B,
						URLEncoder.encode(list.get(i).A.toString()));
				ss += "&";
			} else {
				ss += String.format("cgt_code_" + i + "=%s&cgt_name_" + i
						+ "=%s", list.get(i).B,
						URLEncoder.encode(list.get(i).A.toString()));
			}
		}
		String s2 = String.format("http://%s/%s?", rusURL,
				"ecweb/pm/favlist/addCgtFav");
		ss = s2 + ss;
		String str = get(ss);
		if (null != str) {
			return str;
		} else {
			str = get(ss);
			if (null == str) {
				return null;
			} else {
				return str;
			}
		}
	}

	/**
	 * 获取收藏框的烟品
	 */
	public String listFavorite() {
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		String ss = String.format("http://%s/%s", rusURL,
				"ecweb/pm/favlist/getCgtFav");
		String str = get(ss);
		if (null != str) {
			return str;
		} else {
			str = get(ss);
			if (null == str) {
				return null;
			} else {
				return str;
			}
		}
	}

	/**
	 * 删除收藏
	 */
	public String deleteFavorite(String list_fav_count, String cgt_code) {
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		String ss = String.format("http://%s/%s"
				+ "?list_fav_count=%s&cgt_code_0=%s", rusURL,
				"ecweb/pm/favlist/delCgtFav", list_fav_count, cgt_code);
		String str = get(ss);
		if (null != str) {
			return str;
		} else {
			return null;
		}
	}

	/**
	 * 订单提交
	 * 
	 * @param orderInfo
	 *            烟品信息
	 * @return
	 */
	public String SubmitOrderMsg(String is_add,
			ArrayList<SubmitCgtInfo> orderInfo) {
		String str = "";
		boolean excep = false;// 判断提交接口是否出现异常
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		int orderInfoLength = orderInfo.size();

		String ss = "";
		int numberIndex = 11;
		int numberAdd = 2;
		int length = orderInfoLength * numberIndex + numberAdd;
		ss = String.format("http://%s/%s", rusURL,
				"ecweb/pm/cgtsupermarket/submitCo");
		NameValuePair data[] = new NameValuePair[length];
		for (int i = 0; i < orderInfoLength; i++) {
			try {
				data[i * numberIndex + 0] = new NameValuePair(
						"cgt_carton_code_" + i,
						orderInfo.get(i).cgt_carton_code);
				data[i * numberIndex + 1] = new NameValuePair("cgt_name_" + i,
						URLEncoder.encode(orderInfo.get(i).cgt_name));
				data[i * numberIndex + 2] = new NameValuePair(
						"cgt_short_code_" + i, orderInfo.get(i).cgt_short_code);

			} catch (Exception e) {
				excep = true;
				str += "(烟品编码："+orderInfo.get(i).cgt_carton_code+",烟品名称：" + orderInfo.get(i).cgt_name + "\n";
			}
			// A missing, empty or "null" demand quantity is replaced by the order quantity,
			// changing the caller's object.
			if (null == orderInfo.get(i).qty_demand
					|| "".equals(orderInfo.get(i).qty_demand)
					|| "null".equals(orderInfo.get(i).qty_demand)) {
				orderInfo.get(i).qty_demand = orderInfo.get(i).qty_order;
			}
			try {
				// The demand is raised to at least the order quantity; for example demand "5" with
				// order "8" becomes "8". Unparsable numbers also fall back to the order quantity.
				orderInfo.get(i).qty_demand = Integer.parseInt(orderInfo
						.get(i).qty_demand) < Integer.parseInt(orderInfo.get(i).qty_order) ? orderInfo
						.get(i).qty_order : orderInfo.get(i).qty_demand;
			} catch (Exception e) {
				orderInfo.get(i).qty_demand = orderInfo.get(i).qty_order;
			}

			try {
				data[i * 11 + 3] = new NameValuePair("qty_demand_" + i,
						orderInfo.get(i).qty_demand);
				data[i * 11 + 4] = new NameValuePair("qty_confirm_" + i,
						orderInfo.get(i).qty_confirm);
				data[i * 11 + 5] = new NameValuePair("qty_order_" + i,
						orderInfo.get(i).qty_order);
				data[i * 11 + 6] = new NameValuePair("trade_price_" + i,
						orderInfo.get(i).trade_price);
				data[i * 11 + 7] = new NameValuePair("retail_price_" + i,
						orderInfo.get(i).retail_price);
				data[i * 11 + 8] = new NameValuePair("qty_control_" + i,
						orderInfo.get(i).qty_control);
				data[i * 11 + 9] = new NameValuePair("amt_order_" + i,
						orderInfo.get(i).amt_order);
				data[i * 11 + 10] = new NameValuePair("unit_sale_name_" + i,
						URLEncoder.encode(orderInfo.get(i).unit_sale_name));
			} catch (Exception e) {
				excep = true;
				str += "(烟品编码："+orderInfo.get(i).cgt_carton_code+",烟品名称：" + orderInfo.get(i).cgt_name + "\n";
			}
		}
		String strMsg;
		if (excep) {
			strMsg = "rtn_code=-110" + "&msg=" + "烟品数据异常,请联系烟草客户经理"
					+ "\n" + str;
		} else {
			// The trailing slots are filled only on the sending path, which is the only path where
			// the array is used.
			data[data.length - 2] = new NameValuePair("is_add", is_add);
			data[data.length - 1] = new NameValuePair("List_cgt_count",
					String.format("%s", orderInfoLength));
			strMsg = post(ss, data);
			if (null == strMsg || "".equals(strMsg)) {
				strMsg = post(ss, data);
			}
		}
		return strMsg;
	}

	/**
	 * 删除订单
	 * 
	 * @param co_num
	 *            订单号
	 * @return
	 */
	public String deleteOrder(String co_num, String orderDate) {
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		String ss = String.format("http://%s/%s?co_num=%s&orderDate=%s",
				rusURL, "ecweb/pm/cgtsupermarket/delCo", co_num, orderDate);
		String str = get(ss);
		if (null != str) {
			return str;
		} else {
			return null;
		}
	}

	/**
	 * 获取历史订单
	 * 
	 * @param begin_date
	 *            开始日期
	 * @param end_date
	 *            结束日期
	 * @return
	 */
	public String historyOrder(String begin_date, String end_date) {
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		String ss;
		NameValuePair data[] = new NameValuePair[] {
				new NameValuePair("begin_date", begin_date),
				new NameValuePair("end_date", end_date) };
		ss = String.format("http://%s/%s", rusURL,
				"ecweb/pm/historyordopt/getHisOrderHead");
		String str = post(ss, data);
		Log.v("tag", "获取历史订单"+ss);
		Log.v("tag", "获取历史订单str=="+str);
		if (null != str) {
			return str;
		} else {
			String strr = post(ss, data);
			if (null != strr) {
				return strr;
			}
		}
		return null;
	}

	/**
	 * 获取历史订单详情
	 * 
	 * @param co_num
	 * @return
	 */
	public String historyOrderDetail(String co_num) {
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		String ss = String.format("http://%s/%s?co_num=%s", rusURL,
				"ecweb/pm/historyordopt/getHisOrderLine", co_num);
		String str = get(ss);
		if (null != str) {
			return str;
		} else {
			return null;
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param md5_old_pwd
	 *            原密码
	 * @param md5_new_pwd
	 *            新密码
	 * @return
	 */
	public String modifyPwd(String md5_old_pwd, String md5_new_pwd) {
		String account = PreManager.instance().getAccount(activity);
		String account2 = account.toString();
		NameValuePair[] data = {
				new NameValuePair("user_id", account2),
				new NameValuePair("md5_old_pwd", md5_old_pwd),
				new NameValuePair("md5_new_pwd", md5_new_pwd) };
		String ss;
		if (!PreManager.instance().getIsTesVersion(activity)) {
			// 正式
			ss = String.format("%s/%s", textXsmUrl,
					"st/users/selfservice/changepassword");
		} else {
			ss = String.format("%s/%s", PreManager.instance().getFixedUrl(activity, testUrl),
					"st/users/selfservice/changepassword");
		}
		String str = post(ss, data);
		if (null != str) {
			return str;
		}
		str = post(ss, data);
		if (null == str) {
			return null;
		} else {
			return str;
		}
	}

	/**
	 * Appended to every input of hashed before digesting.
	 */
	public static final String key = "HASH_SALT_PLACEHOLDER";

	/**
	 * Returns the lowercase hex MD5 of plainText followed by key, 32 characters long. The bytes
	 * come from the platform default charset. Each byte is shifted into 0 to 255 and padded to two
	 * digits, so -1 becomes "ff" and 10 becomes "0a". If the digest is unavailable, the result is
	 * "".
	 */
	public static String hashed(String plainText) {
		byte[] secretBytes = null;
		StringBuffer md5code = new StringBuffer();
		plainText = plainText + key;
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			md.update((plainText).getBytes());
			secretBytes = md.digest();
			for (int i = 0; i < secretBytes.length; i++) {
				int value = secretBytes[i];
				if (value < 0) {
					value += 256;
				}
				if (value < 16) {
					md5code.append("0");
				}
				md5code.append(Integer.toHexString(value));
			}
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return md5code.toString();
	}

	/**
	 * 获取购物车中的卷烟
	 */
	public String getShopCartInfo() {
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		String ss = String.format("http://%s/%s", rusURL,
				"ecweb/pm/cgtcartopt/getCgtCart");
		String str = get(ss);
		if (null != str) {
			return str;
		} else {
			return null;
		}
	}

	/**
	 * 删除购物车卷烟
	 * 
	 * @param count
	 * @param list
	 * @return
	 */
	public String deleteShopCart(int count, ArrayList<String> list) {
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		String ss;
		String cgtcode = "";
		for (int i = 0; i < count; i++) {
			if (i < count - 1) {
				cgtcode += String.format("cgt_code_" + i + "=%s", list.get(i)
						.toString());
				cgtcode += "&";
			} else {
				cgtcode += String.format("cgt_code_" + i + "=%s", list.get(i)
						.toString());
			}

		}
		ss = String.format("http://%s/%s?list_cgt_count=%s&%s", rusURL,
				"ecweb/pm/cgtcartopt/delFromCgtCart", count, cgtcode);
		String str = get(ss);
		if (null != str) {
			return str;
		} else {
			return null;
		}
	}

	/**
	 * 添加卷烟到购物车
	 */
	public String addCgtToShopCart(List<ShopCartCgtListMsg> shopCartCgt) {
		String strUrl;
		int lengthOfCgt = shopCartCgt.size();
		String cgt_code = "cgt_code_";
		String name = "cgt_name_";
		String req = "req_qty_";
		String ord = "ord_qty_";
		int numIndex = 4;//每个烟品的参数个数
		int length = numIndex * lengthOfCgt + 1;
		NameValuePair data[] = new NameValuePair[length];
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		String ss = String.format("http://%s/%s", rusURL,
				"ecweb/pm/cgtcartopt/addToCgtCart");
		for (int i = 0; i < lengthOfCgt; i++) {
			data[i * numIndex + 0] = new NameValuePair(cgt_code + i,
					shopCartCgt.get(i).cgtcart_cgt_code);
			String v = shopCartCgt.get(i).cgtcart_cgt_name;
			try {
				v = URLEncoder.encode(shopCartCgt.get(i).cgtcart_cgt_name,
						"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			data[i * numIndex + 1] = new NameValuePair(name + i, v);
			try {
				int req_qty = Integer
						.parseInt(shopCartCgt.get(i).cgtcart_req_qty);
				int ord_qty = Integer
						.parseInt(shopCartCgt.get(i).cgtcart_ord_qty);
				// A requested quantity of zero, or one below the ordered quantity, is replaced by
				// the ordered quantity, so "0" with "3" becomes "3". Unparsable values fall back
				// the same way, changing the caller's items.
				if (req_qty == 0 || req_qty < ord_qty) {
					shopCartCgt.get(i).cgtcart_req_qty = shopCartCgt.get(i).cgtcart_ord_qty;
				}
			} catch (Exception e) {
				shopCartCgt.get(i).cgtcart_req_qty = shopCartCgt.get(i).cgtcart_ord_qty;
			}
			data[i * numIndex + 2] = new NameValuePair(req + i,
					shopCartCgt.get(i).cgtcart_req_qty);
			data[i * numIndex + 3] = new NameValuePair(ord + i,
					shopCartCgt.get(i).cgtcart_ord_qty);
		}
		data[data.length - 1] = new NameValuePair("list_cgt_count",
				String.format("%s", lengthOfCgt));
		strUrl = post(ss, data);
		if (null != strUrl && !strUrl.equals("")) {
			return strUrl;
		} else {
			String strr = post(ss, data);
			if (null != strr) {
				return strr;
			}
		}
		return null;
	}

	/**
	 * 人机交互界面返回国家接口
	 * 
	 * @return
	 */
	public String cancellationToCenter() {
		String ss;
		if (!PreManager.instance().getIsTesVersion(activity)) {
			// 正式
			ss = String.format("%s/%s", textXsmUrl, "st/users/logout/mobile");
		} else {
			ss = String.format("%s/%s", PreManager.instance().getFixedUrl(activity, testUrl), "st/users/logout/mobile");
		}
		String str = get(ss);
		if (null == str) {
			return null;
		} else {
			return str;
		}
	}

	/**
	 * 返回省站注销接口
	 * 
	 * @return
	 */
	public String cancellationToProvince() {
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		String ss = String.format("http://%s/%s", rusURL, "ecweb/pm/logout/doLogOut");
		String str = get(ss);
		if (null == str) {
			return null;
		} else {
			return str;
		}
	}

	/**
	 * 账户金额
	 * 
	 * @return
	 */
	public String getBalance() {
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		String ss = String.format("http://%s/%s", rusURL,
				"ecweb/pm/bankinfo/getBankAcc");
		String str = get(ss);
		if (null == str) {
			return null;
		} else {
			return str;
		}

	}

	/**
	 * 个人中心
	 * 
	 * @param org_code
	 * @param user_id
	 * @return
	 */
	public String getUserInfo(String org_code, String user_id) {
		String ss = String.format(
				"%s/%s?org_code=%s&user_id=%s",
				textXsmUrl, "scweb/cm/userInfo/getUserInfo",
				org_code, user_id);
		String str = get(ss);
		if (null == str) {
			return null;
		} else {
			return str;
		}
	}

	/**
	 * 销售组合策略
	 */
	public String getSalesMixStrategy(ArrayList<SubmitCgtInfo> orderInfo) {
		if ("".equals(rusURL) || null == rusURL) {
			rusURL = PreManager.instance().getRusURL(activity);
		}
		String ss = String.format("http://%s/%s", rusURL,
				"ecweb/pm/cgtsupermarket/getColloCgtInfo");
		int orderInfoLength = orderInfo.size();
		int numberIndex = 11;
		int numberAdd = 1;
		int length = orderInfoLength * numberIndex + numberAdd;
		NameValuePair data[] = new NameValuePair[length];
		for (int i = 0; i < orderInfoLength; i++) {
			data[i * numberIndex + 0] = new NameValuePair("cgt_carton_code_" + i, orderInfo.get(i).cgt_carton_code);
			data[i * numberIndex + 1] = new NameValuePair("cgt_name_" + i,
							URLEncoder.encode(orderInfo.get(i).cgt_name));
			data[i * numberIndex + 2] = new NameValuePair("cgt_short_code_" + i, orderInfo.get(i).cgt_short_code);
			data[i * numberIndex + 3] = new NameValuePair("unit_sale_name_" + i, orderInfo.get(i).unit_sale_name);
			if (null == orderInfo.get(i).qty_demand
					|| "".equals(orderInfo.get(i).qty_demand)
					|| "null".equals(orderInfo.get(i).qty_demand)) {
				orderInfo.get(i).qty_demand = orderInfo.get(i).qty_confirm;
			}
			try {
				orderInfo.get(i).qty_demand = Integer
						.parseInt(orderInfo.get(i).qty_demand) < Integer
						.parseInt(orderInfo.get(i).qty_confirm) ? orderInfo
						.get(i).qty_confirm : orderInfo.get(i).qty_demand;
			} catch (Exception e) {
				orderInfo.get(i).qty_demand = orderInfo.get(i).qty_confirm;
			}
			data[i * numberIndex + 4] = new NameValuePair("qty_demand_" + i,
					orderInfo.get(i).qty_demand);
			data[i * numberIndex + 5] = new NameValuePair("qty_confirm_" + i, orderInfo.get(i).qty_confirm);
			data[i * numberIndex + 6] = new NameValuePair("qty_order_" + i, orderInfo.get(i).qty_confirm);
			data[i * numberIndex + 7] = new NameValuePair("trade_price_" + i, orderInfo.get(i).trade_price);
			data[i * numberIndex + 8] = new NameValuePair("retail_price_" + i, orderInfo.get(i).retail_price);
			data[i * numberIndex + 9] = new NameValuePair("qty_control_" + i, orderInfo.get(i).qty_control);
			data[i * numberIndex + 10] = new NameValuePair("amt_order_" + i, orderInfo.get(i).amt_order);
		}
		data[data.length - 1] = new NameValuePair("List_cgt_count",
				String.format("%s", orderInfoLength));
		String str = post(ss, data);
		if (null == str || "".equals(str)) {
			return post(ss, data);
		} else {
			return str;
		}
	}
}
