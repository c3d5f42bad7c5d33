/*
 * Sends the app's requests to the backend as blocking HTTP POSTs. Each public request method
 * formats a JSON body from a string resource, filled with values from PreManager, PhoneHelper or
 * its arguments. It then passes the body to one of four senders, which differ only in target URL
 * and in whether they throw or swallow errors. Each sender builds a fresh DefaultHttpClient from
 * the shared params, posts the body as a StringEntityUTF8, and turns the reply into a string with
 * PostResponseHandler. It then records request and reply sizes through
 * CommonUtils.calculationNetFlowrate. Callers reach everything through the singleton returned by
 * instance().
 */
package com.priravio.cigarette.net;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.priravio.cigarette.LoginActivity;
import com.priravio.cigarette.R;
import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.PhoneHelper;
import com.priravio.cigarette.util.PreManager;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 服务器端访问接口
 */
public class CigaretteNet {
	
	/**
	 * Created lazily by instance(); every request method reaches the senders through it.
	 */
	private static CigaretteNet instance;
	private static final String serverLuYouUrl = "http://router.example/service/service.aspx";//路由地址
	public static final String VERSION = "6.6";
	private String serverUrl = "";
 
	/**
	 * Used as both the connect timeout and the read timeout. One call can therefore wait up to
	 * 60,000 ms to connect, and again up to 60,000 ms between received bytes.
	 */
	private final int CONNECTION_TIMEOUT = 60*1000;
	/**
	 * The handler keeps no fields, so one instance serves every request.
	 */
	private PostResponseHandler responseHandler = new PostResponseHandler();
	private HttpParams params;
	
	/**
	 * The params are built once and reused by every client that getHttpClient creates. Turning off
	 * expect-continue sends the body in the first request instead of waiting for a 100 reply.
	 */
	private CigaretteNet() {
		params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
		HttpProtocolParams.setContentCharset(params, "UTF_8");
		HttpProtocolParams.setUseExpectContinue(params, false);
	}
	
	/**
	 * synchronized ensures that two threads calling this for the first time cannot each create an
	 * instance.
	 */
	public synchronized static CigaretteNet instance(){
		if(instance == null){
			instance = new CigaretteNet();
		}
		return instance;
	}
	
	/**
	 * Each call returns a new client, so connections are not reused between requests.
	 */
	public DefaultHttpClient getHttpClient() throws UnknownHostException {
		return new DefaultHttpClient(params);
	}

	public String httpPost(Context activity, String string) throws ClientProtocolException, IOException {
		
		System.out.println("请求");
		
		HttpClient client = getHttpClient();
		 
		 // The address is re-read from PreManager on every call, so a changed station address
		 // takes effect on the next request. It is also stored in the serverUrl field, which is
		 // overwritten each time.
		 serverUrl = PreManager.instance().getServerUrl(activity);
		 
		Log.v("tag", "示例科技业务中心站地址------------------->"+serverUrl);
		
		HttpPost httpPost = new HttpPost(serverUrl);
		StringEntityUTF8 strEntity = new StringEntityUTF8(string);
		httpPost.setEntity(strEntity);
		
		// execute throws HttpResponseException for status 300 and above, and IOException on
		// network failure. httpPost passes both to its caller.
		String result = client.execute(httpPost, responseHandler);
		
		// Reached only when execute returns normally. result can be null if the reply had no
		// entity.
		CommonUtils.calculationNetFlowrate(activity, string, result);
		
		return result;

	}
	
	
	/*****
	 * 认证和激活并返回城市编码使用
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 */
	public String authenticationAndActivationToYL(Context activity, String str) throws ClientProtocolException, IOException{
		
		System.out.println("请求");
		
		HttpClient client = getHttpClient();
		
		String url = PreManager.instance().getAllServerUrl(activity);
		
		Log.v("tag", "示例全业务中心站-----激活认证地址------------------->"+url);
		
		HttpPost httpPost = new HttpPost(url);
		
		StringEntityUTF8 strEntity = new StringEntityUTF8(str);
		httpPost.setEntity(strEntity);
		
		// Callers must treat "" as failure. null is also possible when a reply arrives without a
		// body.
		String result = "";
		try {
			result = client.execute(httpPost, responseHandler);
		} catch (Exception e) {
			// a failed request leaves the result empty
		}
		
		// This runs even after a swallowed failure, with "" as the reply.
		CommonUtils.calculationNetFlowrate(activity, str, result);
		
		return result;
	}
	
	
	/**
	 *  手机列表
	 * @param activity
	 * @param jsonStr
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String getCustomersList(Context activity, String jsonStr) throws ClientProtocolException, IOException {
		
		HttpClient client = getHttpClient();
		
		// The URL comes from the static phoneUrl field of LoginActivity at call time, not from
		// PreManager.
		String url = LoginActivity.phoneUrl;
		Log.v("tag", "手机获取列表--url----------------->"+url);
		HttpPost httpPost = new HttpPost(url);
		StringEntityUTF8 strEntity = new StringEntityUTF8(jsonStr);
		httpPost.setEntity(strEntity);
		
		String result = "";
		try {
			// Any exception, including an error status, is swallowed here, so a failure returns
			// "".
			result = client.execute(httpPost, responseHandler);
		} catch (Exception e) {
			
		}
		Log.v("tag", "手机获取列表--result----------------->"+result);
		CommonUtils.calculationNetFlowrate(activity, jsonStr, result);
		
		return result;
	}
	
	
	//用于验证用户验证
	public String httpPostValidate(Activity activity, String string) throws ClientProtocolException, IOException {
		
		System.out.println("请求"+string);
		
		HttpClient client = getHttpClient();
		// The target is whatever PreManager.getFixedUrl returns when given the constant router
		// address. Exceptions propagate, unlike the two senders above.
		HttpPost httpPost = new HttpPost(PreManager.instance().getFixedUrl(activity, serverLuYouUrl));
		
		StringEntityUTF8 strEntity = new StringEntityUTF8(string);
		httpPost.setEntity(strEntity);
		
		String result = client.execute(httpPost, responseHandler);
		
		CommonUtils.calculationNetFlowrate(activity, string, result);
		
		return result;
	}
	
	
	public String getCsUrl(Activity activity) throws ClientProtocolException, IOException{
		// The router's raw reply is returned unparsed for the caller to read.
		String s = instance().httpPostValidate(activity, activity.getString(R.string.url_router_new));
		Log.v("tag", "得到中心站地址---------->"+s);
		return s;
	} 
	
	//验证接口
	public String validate(Activity activity) throws ClientProtocolException, IOException {
		return instance().httpPostValidate(activity,
				String.format(activity.getString(R.string.validate_json), PhoneHelper.instance(activity).getICCID()));
	} 
	
	//激活接口
	public String activation(Activity activity, String username, String shopId, String customerId) throws ClientProtocolException, IOException {

		// Builds five comma-separated fields: IMEI, model, an empty field, "android", and the OS
		// release.
		String ss = PhoneHelper.instance(activity).getIMEI()+","+Build.MODEL+","+","+"android,"+Build.VERSION.RELEASE;
		// The number and order of arguments must match the placeholders in the lactivation_json
		// resource.
		String str = String.format(activity.getString(R.string.lactivation_json), username, shopId, customerId,VERSION,ss);
		Log.v("tag", "示例全业务中心站激活CigaretteNet237");
		return instance().authenticationAndActivationToYL(activity, str);
	}
	
	
	//手机获取列表接口
	public String customersList(Activity activity, String username) throws ClientProtocolException, IOException {
		String str = String.format(activity.getString(R.string.customersList_json), username);
		Log.v("tag", str+"==得到手机号json");
		return instance().getCustomersList(activity, str);
	}
	
	
	
	//验证并激活
	public String authenticationToYL(Activity activity, String username, String shopId, String customerId) throws ClientProtocolException, IOException {

		// Uses the same device string as activation, and adds the stored user combo before the
		// version.
		String ss = PhoneHelper.instance(activity).getIMEI()+","+Build.MODEL+","+","+"android,"+Build.VERSION.RELEASE;
		String str = String.format(activity.getString(R.string.authenticationToYL_json), username, shopId, customerId, PreManager.instance().getUsercombo(activity), VERSION, ss);
		return instance().authenticationAndActivationToYL(activity, str);
	}
	
	
	
	 /**
	  * 二.获得对客户端可下载信息接口 authenticationAndActivationToYL方法
	  * @param context
	  * @return
	  */
	public  String getDownPramInfo(Context context){
		 // Returns null if building the body throws, and "" if the request itself fails inside
		 // authenticationAndActivationToYL.
		 String s = null;
		try {
			s = instance().authenticationAndActivationToYL(context,
							 String.format(context.getString(R.string.get_down_pram_info),
									 PreManager.instance().getAccount(context),
									 PreManager.instance().getMobile(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	
	public  String getMainImgUrl(Activity activity){
		 String s = null;
		try {
			s = instance().authenticationAndActivationToYL(activity, 
					String.format(activity.getString(R.string.get_main_image_url),
							PreManager.instance().getUsercombo(activity)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("到示例全业务中心站获取首页图片地址返回------->"+s);
		return s;
	}
	
	/**
	 * Login goes through httpPost, so it targets the station URL held in PreManager, and network
	 * or status errors reach the caller.
	 */
	public String loginAllBiz(Activity activity,
			String username, String shopId, String customerId) throws ClientProtocolException, IOException {

		String s = String.format(activity.getString(R.string.login_json_new), 
				PhoneHelper.instance(activity).getIMEI(), Build.MODEL, customerId, username, shopId, VERSION
				);
		return instance().httpPost(activity, s);
	}
	
	public String modifyPwd(Activity activity, String newPwd) throws ClientProtocolException, IOException {
		return instance().httpPost(activity,
				String.format(activity.getString(R.string.modify_password_json), PreManager.instance().getAccount(activity), newPwd));
	}
	
	//提交订单
	public String submitOrder(Activity activity, int totalQty, float totalMoeny,String jsonStringOrder) throws ClientProtocolException, IOException {
		// This getString overload formats the resource with these six values. The result is a
		// prefix that stays open until the order fragment is appended.
		String strFmt = activity.getString(R.string.order_submit_json, PreManager.instance().getAccount(activity),  PreManager.instance().getMobile(activity), 
				PreManager.instance().getCoNum(activity), totalQty, totalMoeny, 
				PreManager.instance().getOrderDate(activity));
		// The order JSON is appended after the prefix and then one closing brace. jsonStringOrder
		// must therefore be a fragment valid at the point where the resource text ends.
		String ss = new StringBuilder(strFmt).append(jsonStringOrder).append("}").toString();
		return instance().httpPost(activity, ss);
	}
	
	//删除订单
	public String deleteOrder(Activity activity) throws ClientProtocolException, IOException {
		return instance().httpPost(activity,
				String.format(activity.getString(R.string.order_delete_json), 
						PreManager.instance().getAccount(activity),
						PreManager.instance().getCoNum(activity),
						PreManager.instance().getOrderDate(activity)));
	}
	
	
	//获得推荐品牌 
	public String getRecommendCgt(Activity activity) throws ClientProtocolException, IOException {
		return instance().httpPost(activity,
				String.format(activity.getString(R.string.recomm_cgt_new), 
						PreManager.instance().getAccount(activity),
						PreManager.instance().getMobile(activity)));
	}
	
	
	//下单协助
	public String getOrderAssist(Activity activity) throws ClientProtocolException, IOException {
		return instance().httpPost(activity,
				String.format(activity.getString(R.string.order_assist_new),
						PreManager.instance().getAccount(activity),
						PreManager.instance().getMobile(activity)));
	}
	
	
	public String getViceoOrderMsg(Activity activity) throws ClientProtocolException, IOException{
		return instance().httpPost(activity,
				String.format(activity.getString(R.string.get_viceo_order),//相关因子
						PreManager.instance().getAccount(activity),
						PreManager.instance().getMobile(activity)));
	}
	
	
	//获得新消息接口
	public String getUserMsgList(Activity activity) throws ClientProtocolException, IOException {
	
		return instance().httpPost(activity,
				String.format(activity.getString(R.string.user_msg_detail_list),
						PreManager.instance().getAccount(activity),
						PreManager.instance().getMobile(activity)));
	}
	
	public String getUserMsg(Activity activity, String type,
			int categoryCode) throws ClientProtocolException, IOException {
		// The literal arguments 0 and 1000 fill the fourth and fifth placeholders, between
		// categoryCode and type.
		return instance().httpPost(activity,
				String.format(activity.getString(R.string.user_msg_list_new),
						PreManager.instance().getAccount(activity),
						PreManager.instance().getMobile(activity),
						categoryCode, 
						 0, 1000, type));
	}
	
	//获得具体消息
	public String getUserMsgDetail(Activity activity, String microBlogId ) throws ClientProtocolException, IOException {
		return instance().httpPost(activity,
				String.format(activity.getString(R.string.user_msg_detail_new),
						PreManager.instance().getAccount(activity),
						PreManager.instance().getMobile(activity),
						microBlogId));
	}
	
	
	//获得卷烟参数信息接口
	public String getCgtParameterInfo(Activity activity, String username, String customerId) throws ClientProtocolException, IOException {
		
		int version;
		// The stored version is sent only when the has-used flag equals "1". Otherwise -1 is sent,
		// so a fresh install always sends -1.
		if (PreManager.instance().getHasUsered(activity).equals("1")) {
			version = PreManager.instance().getVersion(activity);
		} else {
			version = -1;
		}
		// 格式化json字符串
		String s = instance().httpPost(activity,
				String.format(activity.getString(R.string.get_cgt_parameter_info), username, customerId, "", version));
		System.out.println("获取卷烟参数信息返回------->"+s);
		return s;
	}
	
	
	/**
	 * Catches every exception and returns null, so callers cannot tell a network failure from a
	 * request that was never built.
	 */
	public  String getHasNewMsg(Context context,String account,String cid){
		 String s = null;
		try {
			s = instance().httpPost(context, 
							String.format(context.getString(R.string.get_has_new_msg),
									account, cid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("获得是否有新消息返回------->"+s);
		return s;
	}
	
	
	public String getIsShowCollocationMsg(Context context, String account, String cid){
		 String s = null;
		try {
			 s = instance().httpPost(context, 
					 String.format(context.getString(R.string.is_show_collocation_msg),
							 account, cid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public String getAwardsList(Context context, String cid) throws ClientProtocolException, IOException{
		String s = instance().httpPost(context,
				String.format(context.getString(R.string.get_awards_list_url),cid));
		 	System.out.println("s ---获取中奖列表----->"+s);
			return s;
	}
	
	
	
	public  String reportingErr(Context context,String jsCode,String jsContent){
		 String s = null;
		try {
			 s = instance().httpPost(context, 
							String.format(context.getString(R.string.reporting_err),
								PreManager.instance().getAccount(context),
								PreManager.instance().getMobile(context),
								jsCode, jsContent));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Static fire-and-forget variant of reportingErr. The reply is discarded and failures are only
	 * printed.
	 */
	public static  void loadErr(Context context,String jsCode,String jsContent){
		try {
			 instance().httpPost(context, 
							String.format(context.getString(R.string.reporting_err),
								PreManager.instance().getAccount(context),
								PreManager.instance().getMobile(context),
								jsCode, jsContent));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * An inner class, so each instance is tied to the enclosing singleton.
	 */
	class PostResponseHandler implements ResponseHandler<String> {

		@Override
		public String handleResponse(HttpResponse response) throws HttpResponseException,
				IOException {
			StatusLine statusLine = response.getStatusLine();
			// Any status of 300 or above, redirects included, becomes an exception carrying the
			// code and reason. For example, a 404 reaches httpPost callers as
			// HttpResponseException(404, ...), while the swallowing senders return "".
			if (statusLine.getStatusCode() >= 300) {
				throw new HttpResponseException(statusLine.getStatusCode(),
						statusLine.getReasonPhrase());
			}
			HttpEntity entity = response.getEntity();
			String responseBody = null;
			// With no entity the reply is null, even for a 200 status.
			if (entity != null) {
				// UTF-8 is used only when the response's content type names no charset. Otherwise
				// the declared charset wins.
				responseBody = EntityUtils.toString(entity,"UTF-8");
			}
			return responseBody;
		}
	}
}
