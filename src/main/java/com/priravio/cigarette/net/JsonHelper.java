/*
 * Wraps the app's server calls and turns their text replies into data objects. Most methods ask
 * CigaretteNet or NewCigaretteNet for a reply string, parse it with Gson's JsonParser into a
 * JsonObject, then either map it onto a data class with Gson or hand it to a CommonUtils
 * converter. Payment calls instead fetch through doHttpsGet and read the reply by hand with
 * org.json, while order-lock and pay-permission calls read XML replies through SAX handlers.
 * Instance methods share the singleton's obj field, which holds the most recently parsed reply,
 * while static methods keep their own local copy.
 */
package com.priravio.cigarette.net;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.priravio.cigarette.adapter.ExampleHandler;
import com.priravio.cigarette.adapter.IsPayOrderHandler;
import com.priravio.cigarette.data.Activation;
import com.priravio.cigarette.data.BankMsg;
import com.priravio.cigarette.data.BankMsgs;
import com.priravio.cigarette.data.CSUrlMsg;
import com.priravio.cigarette.data.CgtMs;
import com.priravio.cigarette.data.CgtMsAll;
import com.priravio.cigarette.data.CgtMsAllList;
import com.priravio.cigarette.data.CgtParameterInfo;
import com.priravio.cigarette.data.CustomersList;
import com.priravio.cigarette.data.Down_pram_list;
import com.priravio.cigarette.data.LandYLAllServer;
import com.priravio.cigarette.data.LoginMsg;
import com.priravio.cigarette.data.MianImageUrl;
import com.priravio.cigarette.data.QryPhoneMsg;
import com.priravio.cigarette.data.QuerySurePay;
import com.priravio.cigarette.data.RecomTab;
import com.priravio.cigarette.data.RecommMsg;
import com.priravio.cigarette.data.ResultMsg;
import com.priravio.cigarette.data.SubmitOrderMsg;
import com.priravio.cigarette.data.UPOPResp;
import com.priravio.cigarette.data.ViceoOrderCgt;
import com.priravio.cigarette.data.WinnerList;
import com.priravio.cigarette.data.isPayOrders;
import com.priravio.cigarette.data.payEasyData;
import com.priravio.cigarette.data.phoneOrder_Lock;
import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.PreManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class JsonHelper {	
	/**
	 * Created lazily by instance() and then reused for the life of the process.
	 */
	private static JsonHelper instance;
	/**
	 * Scratch slot for the last parsed JSON reply, overwritten by each instance method before it
	 * is read back, and set to null by the payment calls when their reply is empty.
	 */
	private JsonObject obj;
	/**
	 * One Gson reused by instance methods; the static methods cannot reach it and build their own.
	 */
	private Gson gson = new Gson();
	/**
	 * Compared with result_code in parsePaySure to decide whether the data block is read.
	 */
	public static final String SUCCESS_CODE = "0000";
	public static final String FAILED_CODE = "0001";
	
	public static int HC_PARAM_SO_TIMEOUT = 5000;
	public static int HTTPS_PORT = 443;
	
	
	/**
	 * Private so that callers must go through instance().
	 */
	private JsonHelper(){}
	
	/**
	 * Synchronized so that two threads making the first call cannot each create an instance.
	 */
	public synchronized static JsonHelper instance(){
		if(instance == null) instance = new JsonHelper();
		return instance;
	}	

	/**
	 * 获取客服URL
	 * @param ctx
	 * @return 请查看CSUrlMsg类
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public CSUrlMsg getCsUrl(Activity ctx) throws ClientProtocolException, IOException{
		// The cast needs the reply to be a JSON object; an array or primitive reply raises
		// ClassCastException instead of a Gson exception.
		obj = (JsonObject) new JsonParser().parse(CigaretteNet.instance().getCsUrl(ctx));
		return gson.fromJson(obj, CSUrlMsg.class);
	}
	
	/**
	 * 激活
	 * @param ctx
	 * @return 请查看Activation类
	 * @throws JsonParseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public Activation activation(Activity ctx, String account, String password, String mobile) throws JsonParseException, ClientProtocolException, IOException{
		Activation msg = null;
		String url = CigaretteNet.instance().activation(ctx, account, password, mobile);
		// A null or empty reply yields null instead of a parse error, so callers must check the
		// result for null.
		if(url != null && !"".equals(url)){
			obj = (JsonObject) new JsonParser().parse(url);
			msg = gson.fromJson(obj, Activation.class);
		}	
		return msg;
	}
	
	/**
	 * 获取手机端列表
	 * @param ctx
	 * @param account
	 * @return 请查看CustomersList类
	 * @throws JsonParseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public CustomersList getPhoneList(Activity ctx, String account) throws JsonParseException, ClientProtocolException, IOException{
		CustomersList msg = null;
		String url = CigaretteNet.instance().customersList(ctx, account);
		// Same guard as activation: no reply means a null CustomersList, not an exception.
		if(url != null && !"".equals(url)){
			obj = (JsonObject) new JsonParser().parse(url);
			msg = gson.fromJson(obj, CustomersList.class);
		}
		return msg;
	}
	
	/**
	 * 向第三方服务中心申请对用户身份进行认证
	 * @param ctx
	 * @param account
	 * @return 对象
	 * @throws JsonParseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public LandYLAllServer authenticationToYL(Activity ctx, String account, String password, String mobile) throws JsonParseException, ClientProtocolException, IOException{
		LandYLAllServer msg = null;
		String url = CigaretteNet.instance().authenticationToYL(ctx, account, password, mobile);
		// Writes the whole raw reply to the verbose log before any check.
		Log.v("tag","英黎全业务中心站认证:"+url);
		
		if(url != null && !"".equals(url)){
			obj = (JsonObject) new JsonParser().parse(url);
			msg = gson.fromJson(obj, LandYLAllServer.class);
		}
		return msg;
	}
	/**
	 * 登录全业务中心(标准接口)
	 * @param ctx
	 * @param account
	 * @param password
	 * @return 对象
	 * @throws JsonParseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public LoginMsg loginAllBiz(Activity ctx, String account, String password, String mobile) throws JsonParseException, ClientProtocolException, IOException{
		// Has no empty-reply guard, so the reply must parse to a JSON object or the cast fails.
		obj = (JsonObject) new JsonParser().parse(CigaretteNet.instance().loginAllBiz(ctx, account, password, mobile));		
		// Building the LoginMsg is left to CommonUtils.loginToArrayList rather than plain Gson
		// mapping.
		return CommonUtils.loginToArrayList(obj);	
	}
	/**
	 * 修改密码
	 * @param ctx
	 * @param newPwd
	 * @return 请查看ResultMsg类
	 * @throws JsonParseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ResultMsg modifyPwd(Activity ctx, String newPwd) throws JsonParseException, ClientProtocolException, IOException{
		obj = (JsonObject) new JsonParser().parse(CigaretteNet.instance().modifyPwd(ctx, newPwd));
		return gson.fromJson(obj, ResultMsg.class);
	}
	
	/*
	 * 推荐品牌
	 * @param ctx
	 * @return 请查看RecomTab类
	 * @throws JsonSyntaxException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public RecomTab getRecommendCgt(Activity ctx)throws JsonSyntaxException, ClientProtocolException, IOException{
		
		// Assembling the RecomTab and its list is delegated to CommonUtils.
		obj = (JsonObject) new JsonParser().parse(CigaretteNet.instance().getRecommendCgt(ctx));	
		return CommonUtils.josnToArrayListRecomCgt(obj);
	}
	/*
	 * 卷烟订购助手
	 * @param ctx
	 * @return 请查看RecommMsg类
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public RecommMsg getOrderAssist(Activity ctx) throws ClientProtocolException, IOException{
		obj = (JsonObject) new JsonParser().parse(CigaretteNet.instance().getOrderAssist(ctx));
		// The RecommMsg is built by CommonUtils from the parsed object.
		return CommonUtils.josnToArrayList(obj);
	}
	
	/*
	 * 查询得到用户的购烟量和和中奖信息
	 * @param ctx
	 * @return 
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ViceoOrderCgt getViceoOrderMsg(Activity ctx) throws ClientProtocolException, IOException{
		obj = (JsonObject) new JsonParser().parse(CigaretteNet.instance().getViceoOrderMsg(ctx));
		// Purchase and prize data are assembled into a ViceoOrderCgt by CommonUtils.
		return CommonUtils.josnToArrayListToViceoOrderCgt(obj);
	}
	/**
	 * 用户收件箱列表
	 * @param ctx
	 * @return 请查看CgtMsAllList类
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public CgtMsAllList getUserMsgList(Activity ctx) throws JsonSyntaxException, ClientProtocolException, IOException{
		obj = (JsonObject) new JsonParser().parse(CigaretteNet.instance().getUserMsgList(ctx));
		// The inbox list is built from the parsed reply by CommonUtils.
		return CommonUtils.getUserMsgListToArrayListToArrayList(obj);
	}
	
	/**
	 * 显示卷烟消息列表（全局）
	 * @param ctx
	 * @return 全局对象
	 * @throws JsonSyntaxException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static CgtMsAll getUserMsg(Activity ctx, String pageNo, int messageCode) throws JsonSyntaxException, ClientProtocolException, IOException{
		// A static method, so it parses into a local obj and leaves the shared field alone.
		JsonObject obj = (JsonObject) new JsonParser().parse(CigaretteNet.instance().getUserMsg(ctx, pageNo, messageCode));
		return CommonUtils.userAllMsgjosnToArrayList(obj);
	}
	/**
	 * 用户信息详情页面
	 * @param ctx
	 * @param id
	 * @return 请查看CgtMs类
	 * @throws JsonSyntaxException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public CgtMs getUserMsgDetail(Activity ctx, String id) throws JsonSyntaxException, ClientProtocolException, IOException{
		obj = (JsonObject) new JsonParser().parse(CigaretteNet.instance().getUserMsgDetail(ctx, id));
		// Maps the reply fields straight onto CgtMs by name.
		return gson.fromJson(obj, CgtMs.class);
	}
	
	
	
	
	/**
	 * 提交订单
	 * @param ctx
	 * @param totalQty
	 * @param totalMoney
	 * @param orderParam json字符串
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ResultMsg submitOrder(Activity ctx, int totalQty, float totalMoney, String orderParam) throws ClientProtocolException, IOException{
		String url = CigaretteNet.instance().submitOrder(ctx, totalQty, totalMoney, orderParam);		
		// No empty-reply guard here; the reply must be a JSON object.
		obj = (JsonObject) new JsonParser().parse(url);
		// Maps onto SubmitOrderMsg, a ResultMsg subtype, so callers can downcast to read the extra
		// order fields.
		return gson.fromJson(obj, SubmitOrderMsg.class);		
	}
	
	/**
	 * 删除当前订单
	 * @param ctx
	 * @return 请查看ResultMsg类
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ResultMsg deleteOrder(Activity ctx)throws ClientProtocolException, IOException{
		obj = (JsonObject) new JsonParser().parse(CigaretteNet.instance().deleteOrder(ctx));
		return gson.fromJson(obj, ResultMsg.class);
	}
	
	/*
	 * 获取具体的卷烟参数、配送公司电话、订单验证码、等信息
	 * @param ctx
	 * @param orderId
	 * @param uin
	 * @return 请查看CgtParameterInfo类
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static CgtParameterInfo getCgtParameterInfo(Activity ctx, String orderId, String uin) throws ClientProtocolException, IOException{
		// Local obj again, since the method is static.
		JsonObject obj = (JsonObject) new JsonParser().parse(CigaretteNet.instance().getCgtParameterInfo(ctx, orderId, uin));
		return CommonUtils.CgtParameterInfoToArrayList(obj);
	}

	/*
	 * 异步查询是否存在新的消息
	 * @param s
	 * @return 
	 * @throws JsonSyntaxException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static ResultMsg getHasNewMsg(Context s, String orderId, String uin) throws JsonSyntaxException, ClientProtocolException, IOException{
		String url = CigaretteNet.instance().getHasNewMsg(s, orderId, uin);
		// Only a null reply is caught here; an empty string still reaches the parser.
		if(url == null)  return null;
		JsonObject obj = (JsonObject) new JsonParser().parse(url);
		Gson gs = new Gson();
		// Mapped as CgtMs and returned as ResultMsg, so callers wanting message fields must
		// downcast.
		return gs.fromJson(obj, CgtMs.class);
	}
	/*
	 * 卷烟是否显示搭配订单消息
	 * @param s
	 * @return 
	 */
	public static ResultMsg getIsShowCollocationMsg(Context s, String orderId, String uin){
		String url = CigaretteNet.instance().getIsShowCollocationMsg(s, orderId, uin);
		// A null reply yields null; any other reply must be a JSON object.
		if(url == null)  return null;
		JsonObject obj = (JsonObject) new JsonParser().parse(url);
		Gson gs = new Gson();
		return gs.fromJson(obj, ResultMsg.class);
	}
	public ResultMsg reportingErr(Context ctx,String xsmCode,String logInfo)throws JsonSyntaxException, ClientProtocolException, IOException{
	    // Sends the code and log text, then maps the server's answer onto ResultMsg.
	    obj =(JsonObject)new JsonParser().parse(CigaretteNet.instance().reportingErr(ctx, xsmCode, logInfo));
	    return gson.fromJson(obj, ResultMsg.class);	
	}
	/*
	 * 获取数据字典下载接口
	 * @param ctx
	 * @return 请查看Down_pram_list类
	 * @throws JsonSyntaxException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static Down_pram_list getDownPramInfo(Context ctx)throws JsonSyntaxException, ClientProtocolException, IOException{
		String url = CigaretteNet.instance().getDownPramInfo(ctx);
		// A null reply gives null; otherwise CommonUtils builds the Down_pram_list.
		if(url == null)  return null;
		JsonObject obj = (JsonObject) new JsonParser().parse(url);
		return CommonUtils.getDownPramInfo(obj);
	}
	/*
	 * 获取广告主页图
	 * @param ctx
	 * @return 请查看MianImageUrl类
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static MianImageUrl getMainImgUrl(Activity ctx) throws ClientProtocolException, IOException{
		String url = CigaretteNet.instance().getMainImgUrl(ctx);
		// A null reply gives null; otherwise the fields map onto MianImageUrl by name.
		if(url == null)  return null;
		JsonObject obj = (JsonObject) new JsonParser().parse(url);
		Gson gs = new Gson();
		return gs.fromJson(obj, MianImageUrl.class);
	}
	
	/**
	 * 订购的烟草中奖接口信息
	 * @param ctx
	 * @return 
	 * @throws JsonParseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public WinnerList getAwardsList(Context ctx, String account) throws JsonParseException, ClientProtocolException, IOException{
		WinnerList msg = null;
		String url = CigaretteNet.instance().getAwardsList(ctx, account);
		// The award list is only parsed when the reply has content; otherwise null is returned.
		if(url != null && !"".equals(url)){
			obj = (JsonObject) new JsonParser().parse(url);
			msg = gson.fromJson(obj, WinnerList.class);
		}
		return msg;
	}
	
	/**
	 * 判断是否是易付用户
	 * @param ctx
	 * @return 
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public payEasyData payEasyUser(Activity ctx, String refid) throws ClientProtocolException, IOException{
		payEasyData msg = null;
		// The base address comes from PreManager.getFixedUrl, which is given a default base; the
		// judge path is appended to it.
		String Url = PreManager.instance().getFixedUrl(ctx, "https://www.epay.example") + "/front/judgeByRefid";
		Map<String, String> params = new HashMap<String,String>();
		params.put("ref_id", refid);
		// doHttpsGet returns null on any network or read failure, and the check below treats that
		// the same as an empty body.
		String url =doHttpsGet(Url, params);
		Log.v("tag","是否是易付用户"+url);
		if(url != null && !"".equals(url)){
			msg = instance().parse(url);
		}
		return msg;
	}
/**
 * Reads result_code, result_msg and data one by one, so a missing key nulls only that field and
 * the rest are still kept. Returns null when the text does not start with a JSON object, since a
 * failed cast is caught with the tokenizer's errors.
 */
private payEasyData parse(String result) {
	payEasyData ped = new payEasyData();
	JSONTokener jsonParser = new JSONTokener(result);  
    JSONObject jsonObj = null;
	try {
		// nextValue can yield an array or a string; the cast throws for those and the catch turns
		// it into a null result.
		jsonObj = (JSONObject) jsonParser.nextValue();
	} catch (Exception e1) {
		e1.printStackTrace();
		return null;
	}  
    
    try {
		ped.result_code=jsonObj.getString("result_code");
		Log.v("tag",ped.result_code+"=======dddddd");
	} catch (JSONException e) {
		ped.result_code=null;
		e.printStackTrace();
	}
    try {
		ped.result_msg=jsonObj.getString("result_msg");
		Log.v("tag",ped.result_msg+"=======dddddd");
	} catch (JSONException e) {
		ped.result_msg=null;
		e.printStackTrace();
	}
    try {
		// data is kept as text; on Android getString turns a nested object into its JSON text
		// rather than failing.
		ped.data=jsonObj.getString("data");
	} catch (JSONException e) {
		ped.data =null;
		e.printStackTrace();
	}
	
    return ped; 
    
}

/**
 * Fetches with a plain default client and returns the body as UTF-8 text only for status 200; any
 * other status leaves the empty string.
 */
private String payEasyUserGet(Activity ctx, String url) {
	String result = "";  
	HttpGet get = new HttpGet(url);
	HttpResponse response = null;
	try {
		response = new DefaultHttpClient().execute(get);
	} catch (ClientProtocolException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}  
         //请求成功  
        if (response.getStatusLine().getStatusCode() == 200) {  
            HttpEntity entity = response.getEntity();  
			try {
				result = EntityUtils.toString(entity, "UTF-8");
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}  
        }  
		return result;  
	}
	
	
	/**
	 * 手机订单锁定
	 * @param ctx
	 * @param pamrs
	 * @return 对象
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public phoneOrder_Lock phoneOrdersLock(Activity ctx, String pamrs) throws ClientProtocolException, IOException{
		
		String Url;
		// A false test flag picks the production base from getLangChaoSERVERURL; otherwise a fixed
		// test base is used. pamrs is appended raw, so it must already carry its leading separator
		// and any encoding.
		if(!PreManager.instance().getIsTesVersion(ctx)){
			String Url2 = PreManager.instance().getLangChaoSERVERURL(ctx);
			Url = Url2+"/ecweb/copay/copay/requestForPhone"+pamrs;
			Log.v("tag","用户订单锁定==="+Url);
		}else{
			Url = PreManager.instance().getFixedUrl(ctx, "http://203.0.113.10:1110/Tobacco_IServer4.2") + "/ecweb/copay/copay/requestForPhone";
			Url = Url +pamrs;
			Log.v("tag","用户登录=测试=="+Url);
		}
			
        // The lock request itself goes through NewCigaretteNet, not doHttpsGet.
        String wmf = NewCigaretteNet.instance(ctx).get(Url);
        Log.v("tag","手机订单锁定url"+wmf);
        phoneOrder_Lock obj = null;
    	if(wmf != null && !wmf.equals("")){
    		try {
    			// The reply is XML; any parse failure is swallowed and leaves the result null.
    			obj = xmlParse(wmf);
    		} catch (Exception e) {
    		}

    	}
		return obj;
		
	
}
	
/**
 * qryphone支付结果校验
 * @param ctx
 * @param pamrs
 * @return
 * @throws ClientProtocolException
 * @throws IOException
 */
	public QryPhoneMsg qryPhone(Activity ctx, String pamrs) throws ClientProtocolException, IOException{
		
		String Url;
		// Same production-or-test choice of base as phoneOrdersLock, with pamrs appended
		// unchanged.
		if(!PreManager.instance().getIsTesVersion(ctx)){
			String url = PreManager.instance().getFixedUrl(ctx, "https://www.epay.example");
			Url = url+"/epay/order/pay/result/qryPhone"+pamrs;
			Log.v("tag","支付结果校验=正式=="+Url);
		}else{
			String url = PreManager.instance().getFixedUrl(ctx, "http://192.168.3.90:8080") + "/epay/order/pay/result/qryPhone";
			Url = url+pamrs;
			Log.v("tag","支付结果校验=测试=="+Url);
		}
			
        String wmf = NewCigaretteNet.instance(ctx).get(Url);
        Log.v("tag","支付结果校验url-"+wmf);
        QryPhoneMsg obj = null;
    	if(wmf != null && !wmf.equals("")){
    		try {
    			Gson s = new Gson();
    			// This reply is JSON and maps straight from the string; malformed text is
    			// swallowed and yields null.
    			obj = s.fromJson(wmf, QryPhoneMsg.class);
    		} catch (Exception e) {
    		}

    	}
		return obj;
		
	
}
	
	
	
/**
 * XSM返回数据
 * @param xml
 * @return
 */
	
	public static  phoneOrder_Lock xmlParse(String xml) {

		// Reads the XML text from memory, so no stream needs closing.
		StringReader read = new StringReader(xml);
		InputSource source = new InputSource(read);
		phoneOrder_Lock parsedData = null;
		try {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The handler collects fields while parse runs; getParsedData is read only after parse
			// returns.
			ExampleHandler myExampleHandler = new ExampleHandler();
			Log.v("tag", "xmlParse==XSM");
			xr.setContentHandler(myExampleHandler);
			xr.parse(source);
			parsedData = myExampleHandler.getParsedData();

		} catch (Exception e) {
			// Any parser or handler error goes to standard output and the method returns null.
			System.out.println("Error: " + e.getMessage());
		}
		return parsedData;
	}
	
	
/**
 * 是否允许支付
 * @param ctx
 * @return
 * @throws ClientProtocolException
 * @throws IOException
 */
	public isPayOrders getPayOrders(Activity ctx, String pamrs) throws ClientProtocolException, IOException{
		
		String Url;
		if(!PreManager.instance().getIsTesVersion(ctx)){
			PreManager.instance().getLangChaoSERVERURL(ctx);
			// The production address is built from getFixedUrl's default base plus the allowPhone
			// path, then pamrs is appended unchanged.
			Url = PreManager.instance().getFixedUrl(ctx, "http://203.0.113.20") + "/Android4/ecweb/copay/copay/allowPhone"+pamrs;
			Log.v("tag","4.3.3\t是否允许支付（对账）url:"+Url);
		}else{
			String ourl = PreManager.instance().getFixedUrl(ctx, "http://203.0.113.10:1110/Tobacco_IServer4.2") + "/ecweb/copay/copay/allowPhone";
			Url = ourl+pamrs;
			Log.v("tag","4.3.3\t是否允许支付（对账）:"+Url);
		}
        String wmf = NewCigaretteNet.instance(ctx).get(Url);
        Log.v("tag","是否允许支付结果："+wmf);
        isPayOrders obj = null;
    	if(wmf != null && !wmf.equals("")){
    		try {
    			// XML reply read by the IsPayOrderHandler variant; failures leave null.
    			obj = xmlParseIsPayOrders(wmf);
    		} catch (Exception e) {
    		}

    	}
		return obj;
	
}
	
	
/**
 * XSM返回数据
 * @param xml
 * @return
 */
	
	public static  isPayOrders xmlParseIsPayOrders(String xml) {

		// Same SAX setup as xmlParse, but IsPayOrderHandler fills an isPayOrders object.
		StringReader read = new StringReader(xml);
		InputSource source = new InputSource(read);
		isPayOrders parsedData = null;
		try {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			IsPayOrderHandler myExampleHandler = new IsPayOrderHandler();
			Log.v("tag", "xmlParse==XSM");
			xr.setContentHandler(myExampleHandler);
			xr.parse(source);
			// Read only after a parse that did not throw; otherwise the null set above is
			// returned.
			parsedData = myExampleHandler.getParsedData();

		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
		}
		return parsedData;
	}
	
/**
 * 获取银行卡信息
 * @param ctx
 * @param params
 * @return
 */
	public BankMsgs getBank(Activity ctx, Map<String,String> params){
		
		// The billcheck endpoint gets params as a query string through doHttpsGet.
		String Url = PreManager.instance().getFixedUrl(ctx, "https://www.epay.example") + "/epay/pay/billcheck";
		Log.v("tag","获取银行卡信息=url=633:"+Url);
		String url =  doHttpsGet(Url,params);
		Log.v("tag",url+"获取银行卡信息param--"+params);
		BankMsgs bm = null;
		if(url != null && !url.equals("")){
			bm = jsonBank(url);
		}else{
			// On an empty or failed reply the shared obj is also cleared, and bm stays null.
			obj = null;
		}
		return bm;
	}
	
	/**
	 * Strict reader: a missing result_code, result_msg, data, bill_acct_id or any card field
	 * throws JSONException and the whole result becomes null. A value that is not a string makes
	 * the String cast throw ClassCastException, which is not caught here.
	 */
	private BankMsgs jsonBank(String result) {
		BankMsgs bm = new BankMsgs();
		try { 
		JSONObject jsonObject = new JSONObject(result);
		bm.result_code = jsonObject.getString("result_code");
		bm.result_msg = jsonObject.getString("result_msg");
		bm.bill_acct_id = (String) jsonObject.getJSONObject("data")
				.get("bill_acct_id");
		JSONArray s = jsonObject.getJSONObject("data").getJSONArray("banklist");
		ArrayList<BankMsg> al = new ArrayList<BankMsg>();
		// Each banklist entry becomes one BankMsg, in order; for example two entries give a list
		// of size two, and an empty array gives an empty list rather than null.
		for(int i=0;i<s.length();i++){
			BankMsg msg = new BankMsg();
			msg.bank_name = (String) s.getJSONObject(i).get("bank_name");
			msg.card_type = (String) s.getJSONObject(i).get("card_type");
			msg.card_number = (String) s.getJSONObject(i).get("card_number");
			msg.user_mobile = (String) s.getJSONObject(i).get("user_mobile");
			msg.bind_cert_number = (String) s.getJSONObject(i).get("bind_cert_number");
			msg.bind_user_name = (String) s.getJSONObject(i).get("bind_user_name");
			msg.cust_id = (String) s.getJSONObject(i).get("cust_id");
			msg.card_name = (String) s.getJSONObject(i).get("card_name");
			al.add(msg);
		}
		bm.list = al;
		return bm;
	      
	    }
	    catch (JSONException e) 
	    { 
	    	bm = null;    	
	        e.printStackTrace(); 
	    }
	    return bm;
	}

/**
 * 向银联发起支付请求
 * @param ctx
 * @param params
 * @return
 */
	public payEasyData unionpayPayment(Activity ctx, Map<String,String> params){
		// Sends the payment params to the mobilepay endpoint and reads the reply with the same
		// field-by-field parse as payEasyUser.
		String Url = PreManager.instance().getFixedUrl(ctx, "https://www.epay.example") + "/epay/pay/mobilepay";
		Log.v("tag","向银联发起支付请求=url=633:"+Url);
		String url =  instance().doHttpsGet(Url,params);
		Log.v("tag","支付结果和通知结果"+url);
		payEasyData bm = null;
		if(url != null && !url.equals("")){
			bm = instance().parse(url);
		}else{
			obj = null;
		}
		return bm;
	}
	
	/**
	 * 发送支付结果确认结果
	 * @param ctx
	 * @param params
	 * @return
	 */
		public QuerySurePay morePay(Activity ctx, Map<String,String> params){
			// Queries the pay-result endpoint; an empty or failed reply clears obj and returns
			// null.
			String Url = PreManager.instance().getFixedUrl(ctx, "https://www.epay.example") + "/epay/order/pay/result/qry";
			Log.v("tag","本期订单中，能否支付结果"+Url);
			String url =  doHttpsGet(Url,params);
			Log.v("tag","本期订单中，能否支付结果"+url);
			QuerySurePay bm = null;
			if(url != null && !url.equals("")){
				bm = parsePaySure(url);
			}else{
				obj = null;
			}
			return bm;
		}
		/**
		 * Unlike parse, returns an empty QuerySurePay rather than null when the text is not a JSON
		 * object. data is filled only when result_code equals SUCCESS_CODE; FAILED_CODE and any
		 * other code leave it null.
		 */
		private QuerySurePay parsePaySure(String result) {
			QuerySurePay ped = new QuerySurePay();
			JSONTokener jsonParser = new JSONTokener(result);  
		    JSONObject jsonObj = null;
			try {
				jsonObj = (JSONObject) jsonParser.nextValue();
			} catch (Exception e1) {
				e1.printStackTrace();
				return ped;
			}  
		    
		    try {
				ped.result_code=jsonObj.getString("result_code");
				Log.v("tag","764==ped.result_code"+ped.result_code+"df="+ped.toString());
			} catch (JSONException e) {
				ped.result_code=null;
				e.printStackTrace();
			}
		    try {
				ped.result_msg=jsonObj.getString("result_msg");
			} catch (JSONException e) {
				ped.result_msg=null;
				e.printStackTrace();
			}
		    
		    try {
		    	if(FAILED_CODE.equals(ped.result_code)){
		    		ped.data =null;
		    	}else if(SUCCESS_CODE.equals(ped.result_code)){
		    		// getJSONObject throws when data is missing or not an object, and the catch
		    		// below then sets data to null. For example, result_code "0000" with data
		    		// {"resp_code":"00","resp_msg":"ok"} gives data.resp_code "00".
		    		if(jsonObj.getJSONObject("data") != null){
		    			ped.data = new UPOPResp();
		    			ped.data.setResp_code(jsonObj.getJSONObject("data").getString("resp_code")+"");
		    			ped.data.setResp_msg(jsonObj.getJSONObject("data").getString("resp_msg")+"");
		    		}else{
		    			ped.data =null;
		    		}
		    	}else{
		    		ped.data =null;
		    	}
			} catch (JSONException e) {
				ped.data =null;
				e.printStackTrace();
			}
		    return ped; 
		    
		}
	    /**
	     * Appends params as name=value pairs joined by "&"; only values are URI-encoded and a null
	     * value becomes an empty one. The pair order follows the map's iteration, so a HashMap
	     * gives no fixed order. Any failure aborts the request and returns null.
	     */
	    public static String doHttpsGet(String url, Map<String, String> params) {
	        // get请求
	        StringBuilder paramsb = new StringBuilder(512);
	        if (params != null && !params.isEmpty()) {
	            Iterator<String> names = params.keySet().iterator();
	            while (names.hasNext()) {
	                String name = names.next();
	                String value = params.get(name);
	                paramsb.append(name + "=")
	                        .append(value == null ? "" : Uri.encode(value)).append("&");
	            }
	        }
	        String paramstr = paramsb.toString();
	        // HttpGet方式请求参数拼接在url后面
	        String httpurl = url;
	        if (paramstr.length() > 0) {
	            // Drops the trailing "&", then joins with "?" or "&" depending on whether the URL
	            // already has a query. For example, ".../billcheck" with {a:"1 2"} becomes
	            // ".../billcheck?a=1%202".
	            paramstr = paramstr.substring(0, paramstr.length() - 1);
	            httpurl += ((httpurl.indexOf("?")) == -1 ? "?" : "&") + paramstr;
	        }
	        HttpGet httpget = new HttpGet(httpurl);
	        String source = null;
	        try {
	            HttpClient httpclient = httpsClient();
	            HttpResponse response = httpclient.execute(httpget);
	            HttpEntity entity = response.getEntity();
	            source = EntityUtils.toString(entity);
	            // The connection manager is shut down only after a successful read; the failure
	            // paths just abort the request.
	            httpclient.getConnectionManager().shutdown();
	        } catch (SocketTimeoutException e) {
	            source = null;
	            httpget.abort();
	        } catch (Exception e) {
	            source = null;
	            httpget.abort();
	        }
	        return source;
	    	}

	    /**
	     * 创建httpclient的安全连接
	     * 
	     * @return httpclient
	     */
	    public static DefaultHttpClient httpsClient() {
	        DefaultHttpClient httpClient = null;
	        try {
	            // Sets this verifier on the default SSL socket factory that getSocketFactory
	            // returns, then registers https on 443 and http on 80.
	            HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
	            SchemeRegistry registry = new SchemeRegistry();
	            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
	            socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
	            registry.register(new Scheme("https", socketFactory, 443));// https默认端口
	            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));// http默认端口

	            httpClient = new DefaultHttpClient();
	            SingleClientConnManager mgr = new SingleClientConnManager(httpClient.getParams(), registry);
	            new DefaultHttpClient(mgr, httpClient.getParams());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        // Null when setup throws before 834; the exception is only printed.
	        return httpClient;

	    }
}
